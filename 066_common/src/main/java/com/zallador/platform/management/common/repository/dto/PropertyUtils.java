/*
 * Loads and saves java.util.Properties as UTF-8 text, reading from any URL and writing through a
 * local file path derived from the URL.
 */
package com.zallador.platform.management.common.repository.dto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertyUtils {
	
	public static Properties readConfiguration(URL url) throws IOException {
		Properties props = new Properties();
		// A null URL returns an empty Properties object instead of failing.
		if (url != null) {
			try (Reader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
				props.load(reader);
			}
		}
		return props;
	}

	
	public static void writeConfiguration(URL url, Properties props) throws IOException {
		// The target file is overwritten; Properties.store writes a timestamp comment line and,
		// with null comments, no other header.
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(toFile(url)), StandardCharsets.UTF_8))) {
			props.store(writer, null);
		}
	}
	
	/**
	 * new File(URI) throws IllegalArgumentException for a URI that is not an absolute file: URI,
	 * and that is not caught here.
	 */
	private static File toFile(URL url) {
		File f = null;
		try {
			f = new File(url.toURI());
		} catch (URISyntaxException e) {
			f = new File(url.getPath());
		}
		return f;
	}
}
