/*
 * Holds a list of files and a version string, and reports their total size.
 */
package edu.byu.scriptures15.download;

import java.util.ArrayList;
import java.util.List;

public class Config {
	public List<ConfigFile> files;
	public String version;

	public Config() {
		files = new ArrayList<ConfigFile>();
	}

	public long getSize() {
		long size = 0;
		for (ConfigFile file : files) {
			size += file.getSize();
		}
		return size;
	}
}
