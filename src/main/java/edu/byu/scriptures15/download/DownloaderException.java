/*
 * Checked exception that carries only a text message, with no cause.
 */
package edu.byu.scriptures15.download;

public class DownloaderException extends Exception {
	private static final long serialVersionUID = -2071762945893454428L;

	public DownloaderException(String message) {
		super(message);
	}
}
