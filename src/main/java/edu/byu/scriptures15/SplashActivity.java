package edu.byu.scriptures15;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.byu.scriptures15.app.CoreContentComponent;
import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.citations.CitationBookGridActivity;
import edu.byu.scriptures15.download.DownloadService;
import edu.byu.scriptures15.util.Analytics;
import edu.byu.scriptures15.util.TimingTool;

public class SplashActivity extends Activity {

    /**
     * Progress arrives in units of 0..10000. onReportProgress divides by 100 for the bar.
     */
    private static final int MAX_PROGRESS = 10000;
    private static final int MIN_ELAPSED_PROGRESS = 50;
    private static final int MIN_ELAPSED_SECONDS = 3;
    public static final long MS_PER_DAY = 86400000;
    public static final long MS_PER_HOUR = 3600000;
    public static final long MS_PER_MINUTE = 60000;
    public static final long MS_PER_SECOND = 1000;

    private TextView activityTitle;
    private TextView progressMessage;
    private long startTime;
    private ProgressBar progressBar;
    private ServiceConnection serviceConnection;

    private boolean coreAvailable = false;
    private boolean started = false;

    /**
     * Message handler to communicate with DownloadService
     */
    private final Handler downloadHandler = new Handler() {
        /**
         * Handle a message from the downloader service
         */
        @Override
        public void handleMessage(Message message) {
            // The codes are DownloadService's MSG_CORE_*; a failure's obj carries the text. Any
            // other code throws.
            switch (message.what) {
                case DownloadService.MSG_CORE_REPORT_PROGRESS:
                    onReportProgress(message.arg1, message.what);
                    break;
                case DownloadService.MSG_CORE_REPORT_VERIFYING:
                    onReportVerifying();
                    break;
                case DownloadService.MSG_CORE_REPORT_EXTRACTING:
                    onReportProgress(message.arg1, message.what);
                    break;
                case DownloadService.MSG_CORE_REPORT_CLEANING_UP:
                    onReportCleaningUp();
                    break;
                case DownloadService.MSG_CORE_DOWNLOAD_FAILED:
                    onDownloadFailed((String) message.obj);
                    break;
                case DownloadService.MSG_CORE_DOWNLOAD_SUCCEEDED:
                    onDownloadSucceeded();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message id " + message.what);
            }

        }
    };

    /**
     * Runs initialization off the main thread. It sets coreAvailable, which
     * requestRootDisplayIfAvailable reads. A new one starts on every onStart.
     */
    private class Initializer extends Thread {
        /**
         * Helper thread to initialize the application.
         */
        @Override
        public void run() {
            TimingTool timer = new TimingTool();
            SciApplication app = (SciApplication) getApplication();
            app.initializeApplication(downloadHandler);
            Analytics.report(app, "sci_splash", "");

            coreAvailable = app.coreIsAvailable();
            // The connection must exist before bindService, and onStop unbinds this same object.
            // Both run under the activity's lock, so a splash already stopped binds nothing.
            synchronized (SplashActivity.this) {
                if (started) {
                    createServiceConnection(downloadHandler);
                    timer.addEvent("Created service connection");
                    bindService(new Intent(SplashActivity.this, DownloadService.class),
                            serviceConnection, Context.BIND_AUTO_CREATE);
                    timer.addEvent("Requested bindService()");
                }
            }

            // The fatal dialog appears only when the SD card is not writable and the core is also
            // missing. In every other case startup continues.
            if (!app.canWriteSdCard() && !coreAvailable) {
                // A dialog can only be made on the UI thread.
                runOnUiThread(new Runnable() { public void run() {
                AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this).setTitle(
                        R.string.dialog_fatal_title).setMessage(R.string.dialog_fatal_message)
                        .setPositiveButton(R.string.dialog_ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Nothing to do but exit.
                                        System.exit(-1);
                                    }
                                }).create();
                dialog.show();
                } });
            } else {
                timer.addEvent("Checked app core");
                // Without the core this starts nothing, and the splash waits for the download
                // handler to report success.
                requestRootDisplayIfAvailable();
                timer.addEvent("Requested root display");
                Log.d("SciApplication", timer.toString());
            }
        }
    }

    /**
     * Construct a service connection object.
     * 
     * @param downloadHandler Message handler to communicate with the download
     *            service
     */
    public void createServiceConnection(final Handler downloadHandler) {
        serviceConnection = new ServiceConnection() {
            /**
             * Just after the bind call, this method is called with the
             * IBinder parameter so we can access the service.
             */
            public void onServiceConnected(ComponentName component, IBinder iBinder) {
                // Assumes the binder is the DownloadService's own DownloadBinder.
                DownloadService dService = ((DownloadService.DownloadBinder) iBinder).getService();
                ((SciApplication) getApplication()).setDownloadService(dService);
                Log.d("SciApplication", "Download service connected");
                try {
                    SciApplication app = (SciApplication) getApplication();
                    CoreContentComponent coreComp = app.getCoreComponent();
                    // A missing or invalid core is fetched in the foreground with progress sent to
                    // downloadHandler. Otherwise the download runs in the background.
                    if (coreComp == null || coreComp.isValid() == false) {
                        dService.requestCoreDownload(downloadHandler);

                    } else {
                        // If the core content is okay, then download
                        // in the background.
                        dService.requestBackgroundDownload();
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, which leaves the splash showing.
                    Log.w("SciApplication", "Exception: " + e);
                }

            }

            /**
             * When the service disconnects, this method sets services to null.
             */
            public void onServiceDisconnected(ComponentName component) {
                ((SciApplication) getApplication()).setDownloadService(null);
                Log.d("SciApplication", "Download service disconnected");
            }
        };
    }

    /**
     * Given the number of milliseconds since the downloader started and the
     * number of units that have been completed, estimates the time remaining
     * and returns it as a string
     * 
     * @param elapsed milliseconds of elapsed time
     * @param progress units completed (out of a MAX of 10000)
     * @return a string with a nice representation of the time remaining
     */
    private String estimateTimeRemaining(long elapsed, int progress) {
        // No estimate in the first 3 s, or until progress exceeds 50 of 10000 units (0.5%). This
        // also keeps progress above zero for the division below.
        if (elapsed <= MIN_ELAPSED_SECONDS * MS_PER_SECOND || progress <= MIN_ELAPSED_PROGRESS) {
            return "";
        }
        // Projects total time linearly: 20000 ms elapsed at 2500 units gives 80000 ms total, so
        // 60000 ms remain.
        long totalTime = ((long) MAX_PROGRESS) * elapsed / ((long) progress);
        long remaining = totalTime - elapsed;
        // Clamps to zero when progress exceeds 10000 and the projection falls below elapsed.
        remaining = Math.max(0, remaining);
        // The thresholds are strict, so exactly 60000 ms shows as "60" seconds. Each unit rounds
        // up, so 60001 ms shows as 2 minutes.
        if (remaining > MS_PER_DAY) {
            long days = (remaining + MS_PER_DAY - 1) / MS_PER_DAY;
            return Long.toString(days)
                    + " "
                    + getString(R.string.download_activity_time_remaining_days);
        } else if (remaining > MS_PER_HOUR) {
            long hours = (remaining + (MS_PER_HOUR - 1)) / MS_PER_HOUR;
            return Long.toString(hours)
                    + " "
                    + getString(R.string.download_activity_time_remaining_hours);
        } else if (remaining > MS_PER_MINUTE) {
            long minutes = (remaining + (MS_PER_MINUTE - 1)) / MS_PER_MINUTE;
            return Long.toString(minutes)
                    + " "
                    + getString(R.string.download_activity_time_remaining_minutes);
        } else {
            long seconds = (remaining + (MS_PER_SECOND - 1)) / MS_PER_SECOND;
            return Long.toString(seconds)
                    + " "
                    + getString(R.string.download_activity_time_remaining_seconds);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TimingTool timer = new TimingTool();
        super.onCreate(savedInstanceState);
        timer.addEvent("Called super");
        setContentView(R.layout.splash);
        timer.addEvent("Set content view");
        Log.d("SciApplication", timer.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The download failed. Notify the user.
     */
    private void onDownloadFailed(String message) {
        Log.e("SciApplication", "Download failed: " + message);
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(R.string.download_activity_download_stopped);
        alert.setMessage(message);
        // If the app or the download service is gone, Retry closes the splash instead.
        alert.setButton(getString(R.string.download_activity_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SciApplication app = (SciApplication) getApplication();
                        if (app == null || app.getDownloadService() == null) {
                            finish();
                            return;
                        }
                        app.getDownloadService().requestCoreDownload(downloadHandler);
                    }
                });
        alert.setButton2(getString(R.string.download_activity_quit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // show() throws when the activity's window token is no longer valid.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            // Window is no longer valid; ignore
        }
    }

    /**
     * The download succeeded. Notify the user.
     */
    private void onDownloadSucceeded() {
        // Relaunching the splash reruns initialization, which now finds the core and opens the
        // book grid.
        progressMessage.setText("Download succeeded");
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Handle a notification that cleanup is happening.
     */
    private void onReportCleaningUp() {
        progressMessage.setText(getString(R.string.download_activity_cleaning_up));
    }

    /**
     * Handle a progress report
     * 
     * @param progress The number of units completed out of a maximum of 10000
     */
    private void onReportProgress(int progress, int id) {
        // Maps 10000 units onto 0..100.
        progressBar.setProgress(progress / 100);

        long now = SystemClock.elapsedRealtime();
        // Restarts the timer on the first report, or whenever progress drops back to 0 (for
        // example when extraction follows the download). The extracting code selects its title.
        if (startTime == 0 || progress <= 0) {
            if (id == DownloadService.MSG_CORE_REPORT_EXTRACTING) {
                activityTitle.setText(getString(R.string.download_activity_extract_title));
            } else {
                activityTitle.setText(getString(R.string.download_activity_title));
            }
            startTime = now;
            progressMessage.setText("");
        }

        // Estimate the time remaining and display that.
        long timeElapsed = now - startTime;
        // The progress views become visible only with the first progress report.
        if (activityTitle.getVisibility() != View.VISIBLE) {
            activityTitle.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressMessage.setVisibility(View.VISIBLE);
        }
        progressMessage.setText(estimateTimeRemaining(timeElapsed, progress));
    }

    /**
     * Handle a notification that verification is happening.
     */
    private void onReportVerifying() {
        progressMessage.setText(getString(R.string.download_activity_verifying));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        TimingTool timer = new TimingTool();
        super.onStart();
        activityTitle = (TextView) findViewById(R.id.activityTitle);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        progressMessage = (TextView) findViewById(R.id.progressMessage);
        timer.addEvent("Cached views");

        // Started on every onStart, so each return to the foreground reinitializes and rebinds.
        // onStop unbinds.
        started = true;
        Thread initializer = new Initializer();
        initializer.start();

        timer.addEvent("Built initializer");
        Log.d("SciApplication", timer.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the binding made by Initializer, if it has bound yet.
        synchronized (this) {
            started = false;
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection = null;
            }
        }
        Log.d("SciApplication", "onStop");
    }

    /**
     * If we already have the core, then go to the root of the book grids.
     * Otherwise, wait until we have the core before proceeding.
     */
    private void requestRootDisplayIfAvailable() {
        if (coreAvailable) {
            startActivity(new Intent(this, CitationBookGridActivity.class));
            // Back from the book grid then leaves the app.
            finish();
        }
    }
}
