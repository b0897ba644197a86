/*
 * Reads a static field named by a dotted path, loading the class through the target bundle.
 */
package com.zallador.platform.blueprint.getters;

import java.lang.reflect.Field;

import org.osgi.framework.Bundle;

public class ConstantGetter {
	private final String path;
	private final Bundle target;

	public ConstantGetter(String path, Bundle target) {
		this.path = path;
		this.target = target;
	}

	public String getPath() {
		return path;
	}

	public Object get() throws Exception {
		// Splits at the last dot: "p.C.NAME" gives class "p.C" and field "NAME"; a path without a
		// dot throws StringIndexOutOfBoundsException.
		int lastDot = path.lastIndexOf('.');
		String className = path.substring(0, lastDot);
		String constName = path.substring(lastDot + 1);

		Class<?> type = target.loadClass(className);
		Field field = type.getDeclaredField(constName);
		return field.get(null);
	}
}
