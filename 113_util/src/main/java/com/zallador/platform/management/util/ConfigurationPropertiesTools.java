package com.zallador.platform.management.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Class for handling key-value configuration files. For this a simple implementation
 * based on {@link Properties} is used.
 * 
 */
public class ConfigurationPropertiesTools {
	
	/**
	 * Reads the configuration for a given URL.
	 * 
	 * The {@link Properties} instance is freshly created and not a shared one (eg caching or singleton).
	 * 
	 * @param url The configuration file URL pointing to a configuration file.
	 * @return A Properties instance for a configuration file pointed to by url.
	 * @throws IOException
	 */
	public static Properties readConfiguration(final URL url) throws IOException {
        if (null == url) {
            throw new IllegalArgumentException("url is null");
        }
        Properties props = new Properties();
        // Reads through a UTF-8 Reader. Properties.load(InputStream) would assume ISO-8859-1
        // instead.
        try ( InputStreamReader inputReader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8) ) {
            try ( BufferedReader reader = new BufferedReader(inputReader) ) {
                props.load(reader);
            }
        }
        return props;
    }

    /**
     * Writes a {@link Properties} to a file.
     * 
     * Note that this will destroy any comments in the properties file.
     * 
     * @param url The target location of the properties file.
     * @param props The {@link Properties} to persist
     * @throws IOException
     */
    public static void writeConfiguration(final URL url, final Properties props) throws IOException {
        if (null == url) {
            throw new IllegalArgumentException("url is null");
        }
        if (null == props) {
            throw new IllegalArgumentException("props is null");
        }        
        // Only URLs that map to a local file work. An existing file is truncated.
        try ( FileOutputStream fileOuptutStream = new FileOutputStream(toFile(url)) ) {
            try (OutputStreamWriter outputWriter = new OutputStreamWriter(fileOuptutStream, StandardCharsets.UTF_8)) {
                try (Writer writer = new BufferedWriter(outputWriter)) {
                    // A null comment still leaves the timestamp line that store always writes.
                    props.store(writer, null);
                }
            }
        }
    }

    private static File toFile(final URL url) {
        File f = null;
        try {
            f = new File(url.toURI());
        } catch (URISyntaxException e) {
            // Fallback path: getPath keeps percent escapes, so "%20" stays literal in the file
            // name.
            f = new File(url.getPath());
        }
        return f;
    }

}
