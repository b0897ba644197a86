/*
 * Stores, reads and removes per-thread audit values in log4j's ThreadContext; put stores
 * non-strings as their String.valueOf text, so null becomes "null".
 */
package com.zallador.platform.audit.config;

import org.apache.logging.log4j.ThreadContext;

// Delegates to the logging library's MDC implementation
public class AuditMDCImpl {

	public static void put(String key, Object o) {
		String value = null;
		if (o instanceof String) {
			value = (String) o;
		} else {
			value = String.valueOf(o);
		}
		ThreadContext.put(key, value);
	}
	
	public static Object get(String key) {
		return ThreadContext.get(key);
	}
	
	public static void remove(String key) {
		ThreadContext.remove(key);
	}
	
}
