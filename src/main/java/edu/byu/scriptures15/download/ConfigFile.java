/*
 * One destination path with its parts. The total size counts only parts whose size is positive, so
 * sizes 100 and -1 give 100.
 */
package edu.byu.scriptures15.download;

import java.util.ArrayList;
import java.util.List;

public class ConfigFile {
	public List<ConfigFilePart> parts;
	public String dest;

	public ConfigFile(String src, String dest, String md5, long size) {
		parts = new ArrayList<ConfigFilePart>();
		// A null src leaves the part list empty, and getSize then returns 0.
		if (src != null) {
			parts.add(new ConfigFilePart(src, md5, size));
		}
		this.dest = dest;
	}

	public long getSize() {
		long size = 0;
		for (ConfigFilePart part : parts) {
			if (part.getSize() > 0) {
				size += part.getSize();
			}
		}
		return size;
	}
}
