/*
 * Turns each factory configuration delivered under this service PID into a pooled JDBC DataSource,
 * registered as an OSGi javax.sql.DataSource service, and tears it down when the configuration is
 * removed. The updated method first deletes any pool already held for the same pid, so each pid
 * maps to at most one pool, and synchronized methods guard the shared map. The inner lifecycle
 * object converts the dictionary to Properties, builds a plain or XA pool, and registers it; its
 * close unregisters before closing the pool. Deactivation deletes every remaining pid.
 */
package com.zallador.platform.jdbc.internal;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.apache.tomcat.jdbc.pool.XADataSource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedServiceFactory;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(property = "service.pid=" + DataSourceRegistry.PID)
public class DataSourceRegistry implements ManagedServiceFactory {
	private static final Logger LOG = LoggerFactory
			.getLogger(DataSourceRegistry.class);

	public static final String PID = "com.zallador.jdbc.pid";

	public static final String XA = "xa";

	private final BundleContext bc;

	/**
	 * Keyed by configuration pid; holds one lifecycle per live configuration.
	 */
	private final Map<String, DataSourceLifecycle> pools;

	@Activate
	public DataSourceRegistry(BundleContext bc) {
		this.bc = bc;
		this.pools = new HashMap<String, DataSourceLifecycle>();
	}

	@Deactivate
	public synchronized void close() {
		// Copies the keys first because deleted removes entries, and iterating the live key set
		// would throw ConcurrentModificationException.
		for (String pid : pools.keySet().toArray(new String[pools.size()])) {
			deleted(pid);
		}
	}

	public String getName() {
		return "DataSource Registry";
	}

	public synchronized void updated(String pid, Dictionary props)
			throws ConfigurationException {
		deleted(pid);
		DataSourceLifecycle lifecycle = new DataSourceLifecycle(props);
		// Stored before open, so if open fails partway the entry remains and a later deleted or
		// close still releases whatever was created.
		pools.put(pid, lifecycle);
		try {
			lifecycle.open();
		} catch (Exception e) {
			throw new ConfigurationException(null, "Failed to open DataSource",
					e);
		}
	}

	public synchronized void deleted(String pid) {
		DataSourceLifecycle lifecycle = pools.remove(pid);
		if (lifecycle == null) {
			return;
		}
		lifecycle.close();
	}

	private static Properties toProperties(Dictionary<String, Object> src) {
		Properties dest = new Properties();
		Enumeration<String> keys = src.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			Object val = src.get(key);
			// Pool properties are parsed from strings, so each value is stringified; a char array
			// would otherwise print as an array reference.
			if (val instanceof char[]) {
				// Convert char arrays to Strings
				val = new String((char[]) val);
			} else {
				val = val.toString();
			}
			dest.put(key, val);
		}
		return dest;
	}

	private class DataSourceLifecycle {
		private final Dictionary<String, Object> props;
		private ServiceRegistration<?> reg;
		private DataSource ds;

		public DataSourceLifecycle(Dictionary<String, Object> props) {
			this.props = props;
		}

		public void open() throws Exception {
			PoolConfiguration config = DataSourceFactory
					.parsePoolProperties(toProperties(props));
			LOG.debug("Opening DataSource: {}", config.getUrl());
			// A missing "xa" entry gives "null", which Boolean.valueOf treats as false, so a plain
			// DataSource is built. Only "true", in any case, selects XA.
			ds = Boolean.valueOf(String.valueOf(props.get(XA))) ? new XADataSource(
					config) : new DataSource(config);
			// Every configured key is also published as a service property.
			reg = bc.registerService(javax.sql.DataSource.class.getName(), ds,
					props);
		}

		public void close() {
			LOG.debug("Closing DataSource: {}", ds != null ? ds.getUrl() : null);
			if (reg != null) {
				try {
					// Throws if the registration is already gone, for example after the bundle
					// stopped; swallowing it still lets the pool close.
					reg.unregister();
				} catch (IllegalStateException e) {
					// Ignored
				}
			}
			if (ds != null) {
				ds.close();
			}
		}
	}
}
