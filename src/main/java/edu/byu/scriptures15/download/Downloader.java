/*
 * Brings the core content onto the SD card in three stages: fetch any part that is missing or
 * fails its MD5, check it again after fetching, then extract each file's zip archive under the app
 * root. Stage changes and progress go to the handler as messages. lastProgress is shared by the
 * fetch and extraction stages and reset between them. For task 0 the fetched config replaces the
 * local one only at the end, after every part has been checked and extracted. Any exception ends
 * the run with a single failure message, unless the service suppresses error messages.
 */
package edu.byu.scriptures15.download;

import android.os.Handler;
import android.util.Log;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.app.CoreContentComponent;
import edu.byu.scriptures15.app.SciApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the core content from the download server into the download folder, checks each part
 * against its md5, extracts each file's zip archive into the app's sci/ folder and reports every
 * step to the handler with DownloadService's MSG_CORE_* codes.
 */
public class Downloader implements Runnable {
	/**
	 * The download server; the system property sci.download.url points it elsewhere.
	 */
	private static final String DEFAULT_BASE_URL = "http://downloads.example/ldssci/";
	/**
	 * The name carries the core version, so a new core version asks the server for a different
	 * config.
	 */
	private static final String CONFIG_NAME = "core." + CoreContentComponent.CORE_VERSION + ".xml";
	/**
	 * Progress runs from 0 to 10000, so each step is a hundredth of a percent of the total.
	 */
	private static final int MAX_PROGRESS = 10000;
	private static final int BUFFER_SIZE = 16384;

	private DownloadService service;
	private Handler handler;
	private int task;
	private int lastProgress;

	public Downloader(DownloadService service, Handler handler, int task) {
		this.service = service;
		this.handler = handler;
		this.task = task;
	}

	/**
	 * Task 0 fetches the server's config first; task 1 uses the local config, whose version
	 * already matches, and fetches only the parts that are missing or damaged.
	 */
	public void setTask(int task) {
		this.task = task;
	}

	public void run() {
		try {
			String sciDir = ((SciApplication) service.getApplication()).getAppRootDir();
			File downloadDir = new File(sciDir, "download");
			// Checking isDirectory first matters because mkdirs returns false for a folder that
			// already exists.
			if (!downloadDir.isDirectory() && !downloadDir.mkdirs()) {
				throw new DownloaderException("unable to create " + downloadDir);
			}
			// The base should end in a slash: new URL(base, name) replaces the last path segment
			// of the base with the name.
			String baseUrl = System.getProperty("sci.download.url", DEFAULT_BASE_URL);

			String configName = DownloadService.LOCAL_CONFIG_FILE;
			if (task == 0) {
				configName = DownloadService.LOCAL_CONFIG_FILE_TEMP;
				// A total of 0 means no progress messages while the config itself is fetched.
				fetch(new URL(new URL(baseUrl), CONFIG_NAME), new File(downloadDir, configName), 0, 0);
			}
			Config config = DownloadService.getLocalConfig(downloadDir, configName);
			if (config == null) {
				throw new DownloaderException("the download configuration could not be read");
			}

			long total = config.getSize();
			long done = 0;
			for (ConfigFile file : config.files) {
				for (ConfigFilePart part : file.parts) {
					File local = new File(downloadDir, part.src);
					// Parts already present with a matching MD5 are kept, so a run that was cut
					// short resumes where it stopped. The comparison ignores case, so upper-case
					// sums in the config still match.
					if (!local.isFile() || !part.md5.equalsIgnoreCase(md5(local))) {
						fetch(new URL(new URL(baseUrl), part.src), local, done, total);
						send(DownloadService.MSG_CORE_REPORT_VERIFYING, 0);
						// The check is repeated on the fetched bytes; a damaged part is deleted
						// before the run fails.
						if (!part.md5.equalsIgnoreCase(md5(local))) {
							local.delete();
							throw new DownloaderException(part.src + " arrived damaged (its checksum does not match)");
						}
					}
					// done grows by the declared size whether the part was fetched or kept, so the
					// next fetch's progress starts after all earlier parts.
					done += part.getSize();
				}
			}

			// Reset to match the 0 sent just below, so the first nonzero extraction value is
			// always reported.
			lastProgress = 0;
			send(DownloadService.MSG_CORE_REPORT_EXTRACTING, 0);
			long extracted = 0;
			for (ConfigFile file : config.files) {
				// extracted is carried from file to file, so extraction progress counts against
				// the same total as the download.
				extracted = extract(file, downloadDir, new File(sciDir, file.dest), extracted, total);
			}

			send(DownloadService.MSG_CORE_REPORT_CLEANING_UP, 0);
			if (task == 0) {
				File localConfig = new File(downloadDir, DownloadService.LOCAL_CONFIG_FILE);
				// The old config is removed first, because File.renameTo's behaviour with an
				// existing target depends on the platform.
				localConfig.delete();
				if (!new File(downloadDir, configName).renameTo(localConfig)) {
					throw new DownloaderException("unable to save the download configuration");
				}
			}
			send(DownloadService.MSG_CORE_DOWNLOAD_SUCCEEDED, 0);
		} catch (Exception e) {
			Log.w("SciApplication", "Download failed", e);
			// DownloaderException messages are already readable; any other exception is shown by
			// toString, which includes its class name.
			String reason = e instanceof DownloaderException ? e.getMessage() : e.toString();
			if (!service.getSuppressErrorMessages()) {
				handler.obtainMessage(DownloadService.MSG_CORE_DOWNLOAD_FAILED,
						service.getString(R.string.download_activity_download_failure, reason)).sendToTarget();
			}
		}
	}

	private void send(int what, int arg1) {
		handler.obtainMessage(what, arg1, 0).sendToTarget();
	}

	/**
	 * Reports progress as done of total in units of 0..MAX_PROGRESS, only when the value changes.
	 */
	private void progress(int what, long done, long total) {
		// For example, done 3,000,000 of total 12,000,000 gives 2500. Math.min caps the value at
		// 10000 when more bytes arrive than the sizes declare, and a total of 0 or less gives 0.
		int progress = total <= 0 ? 0 : (int) Math.min(MAX_PROGRESS, done * MAX_PROGRESS / total);
		if (progress != lastProgress) {
			lastProgress = progress;
			send(what, progress);
		}
	}

	/**
	 * Copies the URL into the file; with a total, download progress counts on from done.
	 */
	private void fetch(URL url, File file, long done, long total) throws DownloaderException {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// Any status but 200 fails, including redirects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new DownloaderException("the server answered " + connection.getResponseCode() + " for " + url);
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				if (total > 0) {
					progress(DownloadService.MSG_CORE_REPORT_PROGRESS, done, total);
				}
			}
		} catch (IOException e) {
			// IOExceptions are wrapped so that the user's message names the URL that failed.
			throw new DownloaderException("unable to fetch " + url + " (" + e + ")");
		} finally {
			Utilities.quietClose(in);
			Utilities.quietClose(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Joins the file's parts and extracts the zip archive they make under dest, reporting
	 * extraction progress by the bytes read; returns extracted plus those bytes.
	 */
	private long extract(ConfigFile file, File downloadDir, File dest, final long extracted, final long total)
			throws IOException {
		List<InputStream> parts = new ArrayList<InputStream>();
		for (ConfigFilePart part : file.parts) {
			parts.add(new FileInputStream(new File(downloadDir, part.src)));
		}
		// A one-element array, because the anonymous stream below must change the count and
		// captured locals must be effectively final.
		final long[] read = { extracted };
		// Counting sits beneath the ZipInputStream, so it measures the compressed bytes of the
		// parts, the same unit as total.
		ZipInputStream zip = new ZipInputStream(new FilterInputStream(
				new SequenceInputStream(Collections.enumeration(parts))) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					read[0] += n;
					progress(DownloadService.MSG_CORE_REPORT_EXTRACTING, read[0], total);
				}
				return n;
			}
		});
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made here too, because an archive need not hold entries for
				// its folders.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					// zip.read returns -1 at the end of the current entry, so this loop copies
					// exactly one entry.
					for (int n; (n = zip.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					Utilities.quietClose(out);
				}
			}
		} finally {
			Utilities.quietClose(zip);
		}
		return read[0];
	}

	private static String md5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
		} finally {
			Utilities.quietClose(in);
		}
		// Signum 1 reads the digest as a positive number. %032x restores leading zeros that
		// BigInteger drops: a digest beginning with byte 0x0f would otherwise print as 31 digits.
		return String.format("%032x", new BigInteger(1, digest.digest()));
	}
}
