package edu.byu.scriptures15.download;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a download config:
 * <pre>
 * &lt;config version="2"&gt;
 *   &lt;file src="core.2.zip" dest="core" md5="..." size="..."/&gt;
 *   &lt;file dest="other"&gt;&lt;part src="other.zip.1" md5="..." size="..."/&gt;...&lt;/file&gt;
 * &lt;/config&gt;
 * </pre>
 * A file's parts, joined in order, make one zip archive that is extracted under its dest.
 */
public class ConfigHandler extends DefaultHandler {
	private Config config = new Config();
	private ConfigFile file;

	public static Config parse(InputStream is) throws Exception {
		ConfigHandler handler = new ConfigHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		return handler.config;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("config")) {
			config.version = attributes.getValue("version");
		} else if (qName.equals("file")) {
			file = new ConfigFile(attributes.getValue("src"), attributes.getValue("dest"),
					attributes.getValue("md5"), size(attributes));
			config.files.add(file);
		} else if (qName.equals("part")) {
			file.parts.add(new ConfigFilePart(attributes.getValue("src"), attributes.getValue("md5"),
					size(attributes)));
		}
	}

	private static long size(Attributes attributes) {
		String size = attributes.getValue("size");
		return size == null ? 0 : Long.parseLong(size);
	}
}
