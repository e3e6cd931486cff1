package edu.byu.scriptures15;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import edu.byu.scriptures15.download.DownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the device's part under Robolectric, for the tests and the Launcher: the SD card mounted at
 * /sdcard (the path the app's download service and provider name), the real DownloadService's
 * binder handed to bindService, the main looper run, and each activity the app starts opened.
 */
public class Device {
    public static final File SCI = new File("/sdcard/sci");

    public static void mountSdCard(String state) {
        new File("/sdcard").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(new File("/sdcard").toPath());
        ShadowEnvironment.setExternalStorageState(state);
    }

    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DownloadService.class), new ComponentName(app, DownloadService.class),
                service.onBind(null));
    }

    /** A device with a mounted SD card, the download service and the launcher's splash screen. */
    public static Activity start() {
        mountSdCard(Environment.MEDIA_MOUNTED);
        bindDownloadService();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the main looper until the app starts an activity; null if none starts in time. */
    public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Opens the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the next activity that the app starts. */
    public static <T extends Activity> T openNext() throws Exception {
        return open(nextStarted(20000));
    }

    /** Runs the main looper until the condition holds, for at most the timeout. */
    public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Builds a database from the download server's core data (stubs/core.sql). */
    public static void buildCore(File db) throws Exception {
        db.getParentFile().mkdirs();
        db.delete();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        for (String line : Files.readAllLines(new File("stubs/core.sql").toPath())) {
            if (!line.startsWith("--") && !line.isEmpty()) {
                sql.execSQL(line);
            }
        }
        sql.close();
    }

    public static void installCore() throws Exception {
        buildCore(new File(SCI, "core/core.2.db"));
    }

    /** Starts the download server's stand-in on a free port and returns its base URL. */
    public static Process startDownloadServer(String[] url) throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/download-server", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url[0] = line.substring(line.indexOf("http"));
        return server;
    }

    public static void wipe(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                wipe(child);
            }
        }
        file.delete();
    }

    /** The screen's visible text, a line a view, a row of buttons for a grid or list. */
    public static String visibleText(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), text);
            }
            text.append('\n');
        } else if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value.length() > 0) {
                text.append(value.toString().replace('\n', ' ')).append(view instanceof Button ? " | " : "\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
