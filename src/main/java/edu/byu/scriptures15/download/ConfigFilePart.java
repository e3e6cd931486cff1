package edu.byu.scriptures15.download;

/**
 * One piece of a downloadable file: its name on the server (and in the download folder), its md5
 * and its size in bytes.
 */
public class ConfigFilePart {
	public String src;
	public String md5;
	private long size;

	public ConfigFilePart(String src, String md5, long size) {
		this.src = src;
		this.md5 = md5;
		this.size = size;
	}

	public long getSize() {
		return size;
	}
}
