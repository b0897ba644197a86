package com.zallador.platform.audit.util;

import com.zallador.platform.audit.internal.AuditLoggerConstants;

import java.lang.reflect.Method;

/**
 * An utility class for managing the MDC regarding the audit properties.  
 */
public class AuditMDC {
	/**
	 * Looked up by name at each call, so this package needs no compile-time dependency on it.
	 */
	private static final String AUDIT_MDC_IMPL_FULL_NAME = "com.zallador.platform.audit.config.AuditMDCImpl";
	
	/**
	 * Puts the given <code>value</code> under the specified <code>key</code> in a thread (if the implementation requires) safe way.
	 * @param key The key in the MDC
	 * @param value The value to store under the key
	 */
	public static void put(String key, Object value) {
		try {
			// If the class or method is absent, put, get and remove all do nothing, and get
			// returns null.
			Class<?> auditMdcImplClazz = Class.forName(AUDIT_MDC_IMPL_FULL_NAME);
			Method putMethod = auditMdcImplClazz.getMethod("put", String.class, Object.class);
			putMethod.setAccessible(true);
			// The null target requires put to be a static method.
			putMethod.invoke(null, key, value);
		} catch (LinkageError | ReflectiveOperationException e) {
			// Boolean.getBoolean is true only when the system property equals "true", ignoring
			// case. Otherwise failures are silent.
			if (Boolean.getBoolean(AuditLoggerConstants.AUDIT_DEBUG)) {
				System.out.println("WARNING: Could not set AuditMDC property " + key + " due to missing implementation.");
			}
		} 
	}

	/**
	 * Gets the <tt>String</tt> value under the specified <code>key</code> in a thread (if the implementation requires) safe way. If there is
	 * no value for the given key the implementation should return a null value.
	 * @param key
	 * The key whose value we need
	 */
	public static Object get(String key) {
		// Declared as Object, but the value is only ever a String or null.
		return callMethodFromImplClass("get", key);
	}
	
	/**
	 *  Removes the given <code>key</code> from the thread (if the implementation requires) safe way.
	 * @param key
	 * Removing the <code>key</code> from the MDC.
	 */
	public static void remove(String key) {
		callMethodFromImplClass("remove", key);
	}

	/**
	 * Method for handling calls to the implementation class.
	 * @param methodName
	 * The method from the interface.
	 * @param methodParam
	 * The method param. We support only methods with one arguments here.
	 */
	private static String callMethodFromImplClass(String methodName, String methodParam) {
		// Loading the audit MDC implementation with the help of reflection so nothing breaks if the dependency missing.
		try {			
			Class<?> auditMdcImplClazz = Class.forName(AUDIT_MDC_IMPL_FULL_NAME);
			Method method = auditMdcImplClazz.getMethod(methodName, String.class);
			method.setAccessible(true);
			Object result = method.invoke(null, methodParam);
			// A non-String result throws ClassCastException, which the catch below does not
			// handle.
			return result == null ? null : (String) result;
		} catch (ReflectiveOperationException | LinkageError e) {
			if (Boolean.getBoolean(AuditLoggerConstants.AUDIT_DEBUG)) {
				System.out.println("WARNING: Could not " + methodName +" AuditMDC property " + methodParam + " due to missing implementation.");
			}
			return null;
		}
	}
}
