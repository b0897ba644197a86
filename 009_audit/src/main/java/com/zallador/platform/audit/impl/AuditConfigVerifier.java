/*
 * Checks a log4j properties configuration before the audit logger starts. It first groups
 * appender.* properties by appender name, then requires every appender to set ignoreExceptions to
 * exactly "false", ending the process otherwise. It then compares one appender group against the
 * expected rolling file type, pattern layout, file path suffix and full layout pattern, and checks
 * that logger.audit.level is "OFF"; these two checks only print a message on mismatch.
 */
package com.zallador.platform.audit.impl;

import com.zallador.platform.audit.internal.AuditLoggerConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class AuditConfigVerifier {
	
	// APPENDER CONFIGS
	private static final Pattern APPENDER_KEY_SPLIT = Pattern.compile("appender\\.([^.]+)(?:\\.(.*))?");
	private static final String APPENDER_TYPE = "type";
	private static final String EXPECTED_AUDIT_APPENDER_TYPE = RollingFileAppender.PLUGIN_NAME;
	
	private static final String FILE_APPENDER_FILE_LOCATION = "fileName";
	private static final String EXPECTED_AUDIT_APPENDER_FILE_LOCATION = "/logs/audit/sag-audit.log";
	
	private static final String APPENDER_LAYOUT = "layout.type";
	private static final String EXPECTED_AUDIT_APPENDER_LAYOUT = PatternLayout.class.getSimpleName();
	
	private static final String APPENDER_LAYOUT_CONVERSION_PATTERN = "layout.pattern";
	private static final String EXPECTED_AUDIT_APPENDER_LAYOUT_PATTERN = "%d{ISO8601} %-5p - Correlation ID:[%X{AUDIT_CORRELATION_ID}] Audit Type:[%X{AUDIT_TYPE}] ID:[User:[%X{AUDIT_USER_NAME}] with remote endpoint:[%X{AUDIT_REMOTE_ENDPOINT}]] Action:[%m] Component:[%X{AUDIT_COMPONENT_NAME}] User permissions:[%X{AUDIT_USER_PERMISSIONS}] local endpoint:[%X{AUDIT_LOCAL_ENDPOINT}] Additional details:[%X{AUDIT_ADDITIONAL_DETAILS}]%n";
	
	private static final String IGNORE_EXCEPTIONS_KEY = "ignoreExceptions";
	private static final String EXPECTED_IGNORE_EXCEPTIONS_VALUE = "false";
	
	// LOGGER CONFIGS
	private static final String AUDIT_LOGGER_CONF = "logger.audit.level";
	private static final String EXPECTED_AUDIT_LOGGER_CONF = "OFF";
	
	/**
	 * The ignoreExceptions check runs first and can end the process before the other checks print
	 * anything.
	 */
	protected void verifyConfiguration(Properties log4jProps) {
		Map<String, Map<String, String>> appenders = extractAppenderConfiguration(log4jProps);
		appenders.forEach(AuditConfigVerifier::verifyAppender);
		verifyAuditAppender(appenders);
		verifyAuditLogger(log4jProps);
	}

	private static void verifyAppender(String name, Map<String, String> config) {
		// A missing, empty or differently cased value such as "False" also fails, and the process
		// then exits with the audit exit code.
		if (!isValueExpected(config, IGNORE_EXCEPTIONS_KEY, EXPECTED_IGNORE_EXCEPTIONS_VALUE)) {
			String error = String.format("Invalid exception ignore configuration for audit appender: %s. Expected: %s. Actual: %s",
										 name, EXPECTED_IGNORE_EXCEPTIONS_VALUE, config.get(IGNORE_EXCEPTIONS_KEY));
			new Throwable(error).printStackTrace();
			System.exit(AuditLoggerConstants.AUDIT_LOGGER_EXIT_CODE);
		}
	}

	private static void verifyAuditAppender(Map<String, Map<String, String>> appenders) {
		Map<String, String> config = appenders.get(APPENDER_TYPE);
		// The && chain stops at the first failing check, and a missing group makes the result
		// invalid; either way only a message is printed and startup continues.
		boolean valid = config != null && 
				isFileAppenderExpected(config) && 
				isFileLayoutExpected(config) && 
				isFileLocationExpected(config) &&
				isFileLayoutPatternExpected(config);
		if (!valid) {
			System.out.printf("Unexpected audit appender configuration: %s\n", config);
		}
	}
	
	private static void verifyAuditLogger(Properties log4jProps) {
		String auditLogger = log4jProps.getProperty(AUDIT_LOGGER_CONF);
		
		// Comparison is case sensitive, so "off" is reported as unexpected.
		if(isNullOrEmpty(auditLogger) || !auditLogger.equals(EXPECTED_AUDIT_LOGGER_CONF))
		{
			System.out.printf("Unexpected audit logger %s configuration. Expected: %s, Actual: %s\n", AUDIT_LOGGER_CONF, EXPECTED_AUDIT_LOGGER_CONF, auditLogger);
		}
	}
		
	private static boolean isNullOrEmpty(String stringForCheck) {
		return stringForCheck == null || stringForCheck.isEmpty();
	}
			
	private static boolean isValueExpected(Map<String, String> config, String propKey, String expectedValue) {
		String propValue = config.get(propKey);
		return !isNullOrEmpty(propValue) && propValue.equals(expectedValue);
	}
	
	private static boolean isFileAppenderExpected(Map<String, String> appenderConfig) {
		return isValueExpected(appenderConfig, APPENDER_TYPE, EXPECTED_AUDIT_APPENDER_TYPE);
	}
	
	private static boolean isFileLocationExpected(Map<String, String> appenderConfig) {
		String fileLocation = appenderConfig.get(FILE_APPENDER_FILE_LOCATION);
		
		// Only the suffix is checked, so any directory prefix is accepted, e.g.
		// "/opt/app/logs/audit/sag-audit.log" passes.
		return !isNullOrEmpty(fileLocation)  && fileLocation.endsWith(EXPECTED_AUDIT_APPENDER_FILE_LOCATION);
	}
	
	private static boolean isFileLayoutExpected(Map<String, String> appenderConfig) {
		return isValueExpected(appenderConfig, APPENDER_LAYOUT, EXPECTED_AUDIT_APPENDER_LAYOUT);
	}
	
	private static boolean isFileLayoutPatternExpected(Map<String, String> appenderConfig) {
		return isValueExpected(appenderConfig, APPENDER_LAYOUT_CONVERSION_PATTERN, EXPECTED_AUDIT_APPENDER_LAYOUT_PATTERN);
	}

	protected static Map<String, Map<String, String>> extractAppenderConfiguration(Properties log4jProps) {
		Map<String, Map<String, String>> appenders = new HashMap<>();
		log4jProps.forEach((key, val) -> {
			// Keys and values are cast to String, so a non-string entry in the Properties causes a
			// ClassCastException.
			Matcher match = APPENDER_KEY_SPLIT.matcher((String) key);
			if (!match.matches()) {
				return;
			}
			String appenderName = match.group(1);
			String propertyName = match.group(2);
			// A key with no suffix, e.g. "appender.console=x", is stored under the appender's own
			// name: appenders["console"]["console"]="x".
			if (propertyName == null) {
				propertyName = appenderName;
			}
			String propertyVal = (String) val;
			// Properties of the same appender accumulate in one inner map, e.g.
			// "appender.audit.layout.type=PatternLayout" puts "layout.type" into
			// appenders["audit"].
			Map<String, String> appenderConf = appenders.computeIfAbsent(appenderName, ignore -> new HashMap<>());
			appenderConf.put(propertyName, propertyVal);
		});
		return appenders;
	}

}
