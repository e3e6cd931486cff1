/*
 * Bound service that checks whether downloaded content matches an expected version and starts a
 * background download thread. Local callers bind, get the instance through
 * DownloadBinder.getService, and call requestCoreDownload with a Handler. A Downloader then runs
 * on its own thread with this service and that handler. The version check parses the
 * .downloadConfig file inside the destination directory through ConfigHandler. requestCoreShutdown
 * only raises the flag that getSuppressErrorMessages reports.
 */
package edu.byu.scriptures15.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.app.CoreContentComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DownloadService extends Service {
	public static final String LOCAL_CONFIG_FILE = ".downloadConfig";
	/**
	 * These are ".downloadConfig_temp" and ".downloadConfig_filtered".
	 */
	public static final String LOCAL_CONFIG_FILE_TEMP = LOCAL_CONFIG_FILE + "_temp";
	public static final String LOCAL_FILTERED_FILE =
		LOCAL_CONFIG_FILE + "_filtered";

	public static final int MSG_CORE_DOWNLOAD_SUCCEEDED = 0;
	public static final int MSG_CORE_DOWNLOAD_FAILED = 1;
	public static final int MSG_CORE_REPORT_PROGRESS = 2;
	public static final int MSG_CORE_REPORT_VERIFYING = 3;
	public static final int MSG_CORE_REPORT_EXTRACTING = 4;
	public static final int MSG_CORE_REPORT_CLEANING_UP = 5;


	private final IBinder binder = new DownloadBinder();
	private NotificationManager noteMan;
	private Thread coreDownloader;
	private boolean suppressErrorMessages;

	/* ----- Lifecycle ----- */

	@Override
	public void onCreate() {
		noteMan = (NotificationManager) getSystemService(
			Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Removes any notification posted under this id when the service ends.
		noteMan.cancel(R.string.download_service_started);
	}

	public boolean ensureDownloaded(String version, String path) {
		File dest = new File(path);
		// Returns false when the directory is missing, when its config file is missing or
		// unreadable, or when the stored version differs.
		if (!dest.exists() || !versionMatches(dest, version)) {
			return false;
		}
		Log.i("SciApplication", "Versions match, no need to download.");
		return true;
	}

	public static Config getLocalConfig(File destPath, String configFilename) {
		File configPath = new File(destPath, configFilename);
		FileInputStream is;
		Config config = null;
		try {
			is = new FileInputStream(configPath);
		} catch(FileNotFoundException e) {
			// A missing config counts as not downloaded, so nothing is logged; only parse failures
			// are logged.
			return null;
		}
		try {
			config = ConfigHandler.parse(is);
		} catch (Exception e) {
			Log.e("SciApplication", "Unable to read local config file", e);
			return null;
		}
		finally {
			// Runs on both the success and the parse-failure path, so the stream is closed either
			// way.
			Utilities.quietClose(is);
		}
		return config;
	}

	private static boolean versionMatches(File dest, String version) {
		Config localConfig = getLocalConfig(dest, LOCAL_CONFIG_FILE);
		if (localConfig != null) {
			return localConfig.version.equals(version);
		}
		return false;
	}

	/* ----- Binder ----- */

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public void requestUpdateCheck() {
	}

	public void requestCoreDownload(Handler handler) {
		Downloader downloader = new Downloader(this, handler, 0);

		// Task 1 is set only when the local copy already matches CORE_VERSION; otherwise the
		// Downloader keeps the task 0 given to its constructor.
		boolean versionValid = ensureDownloaded(CoreContentComponent.CORE_VERSION, "/sdcard/sci/download");

		// Reset before the new thread starts, so a shutdown request from an earlier run does not
		// silence this run's errors.
		suppressErrorMessages = false;
		if (versionValid) {
			downloader.setTask(1);
		}

		coreDownloader = new Thread(downloader, "Downloader");
		// One step below normal priority, so the download yields to normal-priority threads such
		// as the UI.
		coreDownloader.setPriority(Thread.NORM_PRIORITY - 1);
		coreDownloader.start();
	}

	public boolean getSuppressErrorMessages() {
		return suppressErrorMessages;
	}

	public void requestBackgroundDownload() {
	}

	public void requestCoreShutdown() {
		// Only sets the flag; the running download thread is neither interrupted nor joined here.
		suppressErrorMessages = true;
	}
}
