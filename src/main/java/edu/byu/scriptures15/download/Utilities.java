package edu.byu.scriptures15.download;

import java.io.Closeable;
import java.io.IOException;

public class Utilities {
	/**
	 * Closes the stream, ignoring null and any failure to close.
	 */
	public static void quietClose(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
