package edu.byu.scriptures15;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.byu.scriptures15.citations.CitationBookGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on the Robolectric host, run by the README's start command (the plain test
 * command skips it): the launcher opens SplashActivity with the SD card at /sdcard, each activity
 * the app starts is opened in turn, and each screen's name and visible text are printed, the
 * splash's download progress as it changes. It ends at the book grid.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Activity screen = Device.start();
        print(screen);
        while (!(screen instanceof CitationBookGridActivity)) {
            Intent next = null;
            String shown = "";
            long end = System.currentTimeMillis() + 120000;
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            while (next == null && System.currentTimeMillis() < end) {
                // One message at a time, so each step of the splash's progress is seen.
                if (main.isIdle()) {
                    Thread.sleep(5);
                } else {
                    main.runOneTask();
                }
                next = shadowOf(screen.getApplication()).getNextStartedActivity();
                String progress = progress(screen);
                if (!progress.equals(shown)) {
                    System.out.println("  " + progress);
                    shown = progress;
                }
            }
            if (next == null) {
                System.out.println("No screen opened after " + screen.getClass().getSimpleName());
                return;
            }
            screen = Device.open(next);
            print(screen);
        }
    }

    private static String progress(Activity splash) {
        TextView title = splash.findViewById(R.id.activityTitle);
        if (title == null || title.getVisibility() != View.VISIBLE) {
            return "";
        }
        ProgressBar bar = splash.findViewById(R.id.progress_horizontal);
        TextView message = splash.findViewById(R.id.progressMessage);
        return title.getText() + " [" + bar.getProgress() + "%] " + message.getText();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(Device.visibleText(screen));
    }
}
