/*
 * Reads a bundle context property, falling back to a default when it is unset or blank.
 */
package com.zallador.platform.blueprint.getters;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyGetter {
	private static final Logger LOG = LoggerFactory.getLogger(PropertyGetter.class);
	private final BundleContext bc;
	private final String name;
	private final String def;

	public PropertyGetter(BundleContext bc, String name) {
		this(bc, name, null);
	}

	public PropertyGetter(BundleContext bc, String name, String def) {
		this.bc = bc;
		this.name = name;
		this.def = def;
	}

	public String getName() {
		return name;
	}

	public String getDefault() {
		return def;
	}

	public String get() {
		String val = bc.getProperty(name);
        LOG.debug("Getting property " + name + "="+val+", with default "+def);
		// The value is returned trimmed, while the default is returned as given, e.g. "  " with
		// default "x" gives "x"; with no default, a missing or blank value throws.
		if (val != null) {
			val = val.trim();
			if (val.length() > 0)
				return val;
		}

		if (def != null)
			return def;

		throw new IllegalArgumentException("Property " + name + " is not set or empty.");
	}
}
