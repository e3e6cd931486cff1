package edu.byu.scriptures15.app;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import edu.byu.scriptures15.util.TimingTool;

public class CoreContentComponent extends ContentComponent {
    /**
     * Location and version of the core database. The version number is part
     * of the core database file name.
     */
    public static final String CORE_PATH = "core";
    public static final String CORE_VERSION = "2";
    /**
     * With CORE_VERSION "2" the file opened is core/core.2.db. Changing the version makes the app
     * look for a different file.
     */
    private static final String CORE_DB = "core." + CORE_VERSION + ".db";

    private SQLiteDatabase dbCore;
    private SciApplication app;

    /**
     * The superclass fields are set here rather than through its opening constructor. The
     * inherited database therefore stays null, and only dbCore is used.
     */
    public CoreContentComponent(SciApplication app, String aPath, String aDescription) {
        this.path = app.getAppRootDir() + aPath;
        this.description = aDescription;
        this.app = app;

        openCoreDatabase();
    }

    public void closeDatabases() {
        if (this.dbCore != null) {
            if (this.dbCore.isOpen())
                this.dbCore.close();
        }
    }

    /**
     * Check to see if our database objects are valid (or are capable of being
     * used).
     * 
     * @return true if the database objects are valid
     */

    @Override
    public boolean isValid() {
        if (dbCore == null)
            return false;

        return this.dbCore.isOpen();
    }

    /**
     * Retrieve a reference to the core database
     * 
     * @return reference to the core database object
     */
    public SQLiteDatabase getDbCore() {
        // Reopens on demand. If the reopen fails, the result is null.
        if (this.isValid() == false)
            openCoreDatabase();
        return this.dbCore;
    }


    /**
     * Open the core database if it is not already open. This is a convenience
     * function, allowing our application code to ignore some exceptions we may
     * encounter when opening our databases (such as an empty SD card).
     * <p/>
     * After our database connection has been made, the list of available
     * books is loaded into the application's book cache.
     */
    public void openCoreDatabase() {
        Log.d(SciApplication.LOG_TAG, "openCoreDatabases()");

        try {
            TimingTool timer = new TimingTool();
            String appRootDir = this.app.getAppRootDir();

            // An open handle is reused, but the book cache below is rebuilt on every call.
            if (this.dbCore == null || this.dbCore.isOpen() == false)
                this.dbCore = SQLiteDatabase.openDatabase(appRootDir + CORE_PATH + "/" + CORE_DB, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            timer.addEvent("Opened citations db");

            this.app.loadScriptureBookCache();

            timer.addEvent("Cached books info");
            Log.d(SciApplication.LOG_TAG, timer.toString());

        } catch (Exception ex1) {
            // Any failure, including one while building the book cache, closes a handle that did
            // open and leaves dbCore null, so isValid reports false.
            Log.d(SciApplication.LOG_TAG, "Unable to open database: " + ex1);
            this.closeDatabases();
            this.dbCore = null;
        }
    }
}
