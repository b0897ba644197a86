/*
 * Keeps configurations as .properties files in a directory in the data area of the OSGi
 * configuration area, creating the directory on activation if it is absent. New files are claimed
 * atomically with createNewFile: a plain PID gets pid.properties, and a factory PID gets
 * pid-<millis>.properties, the name shapes the base class parses back into PIDs. Writes replace
 * the whole file, and the file's last-modified time serves as the timestamp that list and update
 * report.
 */
package com.zallador.platform.config.store.props.internal;

import com.zallador.platform.config.store.ConfigurationStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ConfigurationStore.class, immediate = true,
		property = { "service.pid=file.property.loader",
				"service.description=Loads configurations from a set of property files" })
public class FileConfigurationStore extends AbstractConfigurationStore {
	private static final Logger LOG = LoggerFactory.getLogger(FileConfigurationStore.class);
	public static final String PID = "file.property.loader";
	public static final String DESCR = "Loads configurations from a set of property files";
	public static final String PROPS_DIR_LOCATION = "osgi.configuration.area";

	public static final String PROPS_DIR_NAME = "com.zallador.platform.config.propsloader";

	// Injected through setLocation before activate, which reads it.
	private Location loc;

	private File configDir;

	public FileConfigurationStore() {
		super(PID);
	}

	@Reference(target = "(type=" + PROPS_DIR_LOCATION + ")")
	public void setLocation(Location loc) {
		this.loc = loc;
	}

	@Activate
	public void activate() throws IOException, URISyntaxException {
		URL res = loc.getDataArea(PROPS_DIR_NAME);
		// Spaces are escaped so that URI.create can parse a data-area URL whose path contains
		// them.
		String escapedRes = res.toString().replaceAll(" ", "%20");

		configDir = URIUtil.toFile(URI.create(escapedRes));
		LOG.debug("Resolved property directory to {}", configDir);
		if (!configDir.exists()) {
			LOG.debug("Creating configuration store directory: {}", configDir);
			configDir.mkdirs();
		}
		// mkdirs may fail, or the path may name a plain file, so the directory check follows the
		// creation attempt.
		if (!configDir.isDirectory()) {
			throw new IllegalArgumentException("Config directory doesn't exist " + configDir);
		}

	}

	@Override
	protected URI createImpl(Map<String, Object> config) throws IOException {
		File file;
		if (!config.containsKey("service.pid")) {
			// In the factory case, the factory pid is the file name prefix
			String pid = ((String) config.get("service.factoryPid")).trim();
			while (true) {
				// this is a non-paranoid uniqueness guarantee
				String name = pid + "-" + System.currentTimeMillis() + ".properties";
				file = new File(configDir, name);
				if (file.createNewFile()){
					// claimed the name
					break;
				}
				LOG.trace("Failed to claim config file name {}.", name);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// The interrupt flag is restored before the failure is reported as an
					// InterruptedIOException.
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("Interrupted while claiming config file name for " + pid);
				}
			}
		} else {
			// assert: we have service.pid
			String name = ((String) config.get("service.pid")).trim() + ".properties";
			file = new File(configDir, name);
			// createNewFile fails if pid.properties already exists, so a second create for the
			// same PID is rejected.
			if(!file.createNewFile()) {
				throw new IOException("Config file " + file + " already created.");
			}
		}

		URI id = file.toURI().normalize();
		try {
			store(URIUtil.toFile(id), config);
		} catch (IOException | RuntimeException e) {
			// The claimed empty file is removed when writing fails, for example on an array value,
			// so no half-made configuration stays listed.
			file.delete();
			throw e;
		}
		return id;
	}

	@Override
	protected long updateImpl(URI id, Map<String, Object> config) throws IOException {
		File file = URIUtil.toFile(id);

		store(file, config);
		// The time after writing becomes the timestamp that the base class records for this
		// source.
		return file.lastModified();
	}

	@Override
	protected void deleteImpl(URI id) {
		File props = URIUtil.toFile(id);
		LOG.debug("Deleting configuration file " + props.getAbsolutePath());
		props.delete();
	}

	@Override
	protected Map<URI, Long> listImpl() {
		Map<URI, Long> sources = new HashMap<>();
		/*
		 * Search directory, looking for files with matching extension.
		 */
		LOG.trace("Searching Directory {}", configDir);
		String[] configs = configDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Only the extension is checked here; names the base pattern rejects are filtered
				// out later by list().
				return name.endsWith(".properties");
			}
		});
		for (String conf : configs) {
			File file = new File(configDir, conf);
			URI src = file.toURI();
			sources.put(src, file.lastModified());
		}
		return sources;
	}

	// Writes each non-marker entry as the string from its toString, replacing the file's previous
	// contents.
	private static void store(File file, Map<String, Object> config) throws IOException {
		Properties props = new Properties();
		for (Map.Entry<String, Object> e : config.entrySet()) {
			String key = e.getKey();
			if (MARKER_PROPERTIES.contains(key)) {
				// Filter out store-specific markers
				continue;
			}
			Object val = e.getValue();
			// No arrays. As a guideline - no arrays, only scalars.
			if (val.getClass().isArray()) {
				throw new IllegalArgumentException(key + " has a value of type Array. Only scalars are supported");
			}
			props.put(key, val.toString());
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			props.store(out, "#");
		}
	}

}
