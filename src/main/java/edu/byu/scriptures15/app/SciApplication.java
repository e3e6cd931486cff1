package edu.byu.scriptures15.app;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import edu.byu.scriptures15.ScriptureBook;
import edu.byu.scriptures15.ScriptureBookCache;
import edu.byu.scriptures15.download.DownloadService;
import edu.byu.scriptures15.util.DeviceIdentity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This Scriptures 1.5 application class is responsible for maintaining our
 * various long-lived databases (open connections, preparation of cursors,
 * etc.), catching termination of the application, performing cleanup work, and
 * other such duties. It also holds references to a few singleton service
 * objects (such as the device identity and download service) which are
 * used by different Android activities.
 */
public class SciApplication extends Application {
    public final static String LOG_TAG = "SciApplication";

    /**
     * The leading and trailing slashes let component names be appended directly: external root +
     * "/sci/" + "core".
     */
    public static final String APP_STORAGE_DIR = "/sci/";

    /**
     * Known components include citations (the core), as well as some other
     * content libraries. In each case, the string represents the path within
     * the storage directory. The value after the colon is the description.
     */
    private static final String[] COMPONENTS = { "core:Scripture Citation Index", "tpjs:Teachings of the Prophet Joseph Smith", "jod:Journal of Discourses",
            "conf1942_1970:General Conference 1942-1970", "conf1971_2000:General Conference 1971-2000", "conf2001_2010:General Conference 2001-2010" };

    /**
     * Should we attempt to write to the SD card?
     */
    private boolean sdCardCanWrite;

    /**
     * If anyone requests it, we will keep a cache available of the scripture
     * books.
     */
    private ScriptureBookCache books;

    /**
     * The device identity is used for downloading content.
     */
    private DeviceIdentity deviceIdentity;

    /**
     * The download service manages run-time retrieval of archives and extracts
     * them to the SD card.
     */
    private DownloadService downloadService;

    /**
     * The core component is accessed by a large number of Activity objects in
     * the Scriptures.15 app. It holds the root of all content: namely, the Scripture
     * Citation Index.
     */
    private CoreContentComponent coreComponent;

    /**
     * Collection of content components (such as Conference or Journal of
     * Discourses). Only components whose database could be opened are added.
     */
    private Map<String, ContentComponent> components = new HashMap<String, ContentComponent>();

    private String  appRootDir;

    /**
     * During application initialization we keep track of the path to the
     * storage root on the external storage so as not to have to continually
     * query it.
     *
     * @return the path to the root of our content storage
     */
    public String getAppRootDir() {
        return appRootDir;
    }

    /**
     * The application initialization must determine whether the SD card is
     * present.
     *
     * @return true if the SD card is present and we can write to it.
     */
    public boolean canWriteSdCard() {
        return sdCardCanWrite;
    }

    /**
     * Allow components to verify that the core is available
     *
     * @return true if the core component is ready
     */
    public boolean coreIsAvailable() {
        // A non-null component is not enough; its database must also be open.
        if (coreComponent == null)
            return false;
        else
            return coreComponent.isValid();
    }

    /**
     * When the application starts, we view the storage area to determine which
     * content components are available.
     */
    private void detectComponents() {
        for (String componentString : COMPONENTS) {
            // Each entry splits at the colon, so "tpjs:Teachings of the Prophet Joseph Smith"
            // gives the path "tpjs" and its description. A description containing a colon would be
            // cut at that colon.
            String[] cparts = componentString.split(":");
            // Requires appRootDir to be set first. A component whose directory is absent is
            // skipped.
            File contentDirectory = new File(this.appRootDir + cparts[0]);
            ContentComponent component;

            if (contentDirectory.exists()) {
                // coreComponent is kept even when its database fails to open. This is why
                // coreIsAvailable also checks isValid.
                if (cparts[0].equals(CoreContentComponent.CORE_PATH)) {
                    this.coreComponent = new CoreContentComponent(this, cparts[0], cparts[1]);
                    component = this.coreComponent;
                } else {
                    component = new ContentComponent(this, cparts[0], cparts[1]);
                }

                // Only components with an open database are stored, so getComponent returns null
                // for the rest.
                if (component.isValid()) {
                    this.addComponent(cparts[0], component);
                }
            }
        }
    }

    /**
     * Look up a scripture book in the book cache, loading the cache first if
     * needed.
     *
     * @param index
     *            index of the book
     * @return the book, or null if the cache is unavailable
     */
    public ScriptureBook getBook(int index) {
        // The cache is built lazily on the first lookup.
        if (books == null)
            this.loadScriptureBookCache();

        if (books == null) {
            Log.e(LOG_TAG, "Books cache should not be null");
            return null;
        }

        return books.get(index);
    }

    /**
     * Look up a scripture book in the book cache, loading the cache first if
     * needed.
     *
     * @param name
     *            key of the book
     * @return the book, or null if the cache is unavailable
     */
    public ScriptureBook getBook(String name) {
        if (books == null)
            this.loadScriptureBookCache();

        if (books == null) {
            Log.e(LOG_TAG, "Books cache should not be null");
            return null;
        }

        return books.get(name);
    }

    /**
     * Hook for setting up query processing; currently does nothing.
     */
    public void openQueryProcessor() {
    }

    public ContentComponent getComponent(String key) {
        // Returns null for an unknown key, or for a component that was absent or failed to open.
        return components.get(key);
    }

    /**
     * Add a component to the collection.
     *
     * @param key
     * @param component
     */
    private void addComponent(String key, ContentComponent component) {
        this.components.put(key, component);
    }

    /**
     * Returns the core component reference, which is set during application
     * startup.
     *
     * @return the core component, or null if it has not been initialized
     */
    public CoreContentComponent getCoreComponent() {
        if (this.coreComponent == null)
            Log.d(LOG_TAG, "Core component is null");
        return this.coreComponent;
    }

    /**
     * The device identity is used for presenting credentials upon download.
     * The application object holds on to a long-term reference so that we can
     * get our identity at any time.
     *
     * @return reference to the device identity object
     */
    public DeviceIdentity getDeviceIdentity() {
        return deviceIdentity;
    }

    /**
     * The download service object can be shared by multiple activities.
     *
     * @return the download service reference
     */
    public DownloadService getDownloadService() {
        return this.downloadService;
    }

    /**
     * Order matters here. The device identity and root directory are set before detection, and the
     * core is reopened afterwards only when storage is mounted.
     */
    public void initializeApplication(Handler caller) {
        String sdStatus;

        this.deviceIdentity = new DeviceIdentity(this);

        File sdCard = Environment.getExternalStorageDirectory();
        // Without external storage, appRootDir stays null.
        if (sdCard != null) {
            this.appRootDir = sdCard.getAbsolutePath() + APP_STORAGE_DIR;
        }

        sdStatus = Environment.getExternalStorageState();

        /**
         * Now check the storage directory to see which content components are
         * available.
         */
        detectComponents();

        // Any state other than the two mounted ones leaves sdCardCanWrite false and the core as
        // detection left it.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            this.sdCardCanWrite = true;

            /**
             * If we can write to the core component, we also can read from it!
             */

            if (this.coreComponent != null)
                this.coreComponent.openCoreDatabase();
        } else if (sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            this.sdCardCanWrite = false;

            if (this.coreComponent != null)
                this.coreComponent.openCoreDatabase();
        }

        /**
         * As a last step, when all the components have been detected (and the
         * storage may be available), we initialize our query processor.
         */
        if (this.coreComponent != null)
            this.openQueryProcessor();
    }

    /**
     * Build the cache of scripture books from the core database.
     */
    public void loadScriptureBookCache() {
        // Replaces any existing cache. getDbCore first reopens the core database if it is closed.
        // Without a core component (none detected yet, or still being built) the cache stays.
        if (this.coreComponent != null)
            this.books = new ScriptureBookCache(this.coreComponent.getDbCore());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Android does not call onTerminate on production devices, so this cleanup runs only in
     * emulated processes.
     */
    @Override
    public void onTerminate() {
        Log.d(LOG_TAG, "onTerminate");

        try {
            /**
             * Now close, to free resources. If closing fails we only log it,
             * since the system releases resources upon our termination.
             */

            this.coreComponent.closeDatabases();
            this.stopService(new Intent(this, DownloadService.class));

        } catch (Exception ex) {
            Log.w(LOG_TAG, "Exception: " + ex);
        }
    }

    public void setDeviceIdentity(DeviceIdentity di) {
        this.deviceIdentity = di;
    }

    /**
     * The download service is managed at the application level so that it can
     * be shared among activities.
     *
     * @param service
     *            object to be used for managing downloads
     */
    public void setDownloadService(DownloadService service) {
        this.downloadService = service;
    }
}
