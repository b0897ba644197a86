/*
 * Writes audit events through a dedicated log4j LoggerContext built from the URI in the
 * audit.properties.uri property. The constructor verifies the configuration and loads the context,
 * ending the process if the URI is missing or loading throws. Each audit call fills ThreadContext
 * values read by the layout pattern, then logs the action with the audit marker at a level named
 * by the result. The success and failure methods only fix the result and pass down through the
 * overloads to the four-argument audit.
 */
package com.zallador.platform.audit.impl;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.AuditLoggerException;
import com.zallador.platform.audit.AuditResult;
import com.zallador.platform.audit.config.AuditMDCImpl;
import com.zallador.platform.audit.internal.AuditLoggerConstants;
import com.zallador.platform.audit.util.AuditType;

import java.net.URI;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.spi.ExtendedLogger;

public class AuditLoggerImpl implements AuditLogger {
	
	private static final String NAME = AuditLogger.class.getSimpleName();
	
	public static final Marker AUDIT_MARKER = MarkerManager.getMarker("Audit");
	
	// Fully qualified name of the logger facade, used to locate the caller
	private static final String FQCN = AuditLogger.class.getName(); 

	private static final String UNKNOWN = "unknown";
	
	/**
	 * Built once at class load from the values of AuditType's public fields; a field that cannot
	 * be read adds null to the set.
	 */
	private static final Set<String> predefinedAuditTypes = getPredefinedAuditTypes();
	
	static final String AUDIT_ADDITIONAL_DETAILS = "AUDIT_ADDITIONAL_DETAILS";
	static final String AUDIT_TYPE = "AUDIT_TYPE";
	static final String AUDIT_COMPONENT_NAME = "AUDIT_COMPONENT_NAME";
	
	private ExtendedLogger auditLogger;
	private String componentName;
	private LoggerContext ctx;
	
	public AuditLoggerImpl(String componentName, Properties auditConfig) {
		
		this.componentName = componentName;
		
		System.out.println("Initializing audit logger for component with name: " + componentName);
		String auditConfLocationURI = auditConfig.getProperty("audit.properties.uri");
		if (auditConfLocationURI == null)
		{
			System.out.println("No audit configuration url found.");
			System.exit(AuditLoggerConstants.AUDIT_LOGGER_EXIT_CODE);
		}
		
		AuditConfigVerifier auditConfVerifier = new AuditConfigVerifier();
		// Verification runs before the context is created and can itself end the process.
		auditConfVerifier.verifyConfiguration(auditConfig);		
		try {
			ctx = new LoggerContext(NAME);
			// A malformed URI raises URISyntaxException, which is caught below and ends the
			// process.
			ctx.setConfigLocation(new URI(auditConfLocationURI));
			auditLogger = ctx.getLogger(NAME);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(AuditLoggerConstants.AUDIT_LOGGER_EXIT_CODE);
		}	
	}

	@Override
	public void audit(AuditResult result, String action)
			throws AuditLoggerException {
		
		audit(result, action, null);
	}

	@Override
	public void audit(AuditResult result, String action, String auditType)
			throws AuditLoggerException {

		audit(result, action, auditType, null);
	}

	@Override
	public void audit(AuditResult result, String action, String auditType,
			String additionalDetails) throws AuditLoggerException {
		
		if (result == null)
			throw new IllegalArgumentException("The audit status should not be null");
		
		if (action == null || action.isEmpty())
			throw new IllegalArgumentException("The audit action should not be null or empty");
		
		Object userName = AuditMDCImpl.get("AUDIT_USER_NAME");
		// Missing or empty user and endpoint values default to "unknown"; these defaults are not
		// removed afterwards, so they stay in the thread's context for later calls.
		if(userName == null || userName.toString().isEmpty())
			AuditMDCImpl.put("AUDIT_USER_NAME", UNKNOWN);
		
		Object remoteIpAddress = AuditMDCImpl.get("AUDIT_REMOTE_ENDPOINT");
		if(remoteIpAddress == null || remoteIpAddress.toString().isEmpty())
			AuditMDCImpl.put("AUDIT_REMOTE_ENDPOINT", UNKNOWN);
		
		Object localIpAddress = AuditMDCImpl.get("AUDIT_LOCAL_ENDPOINT");
		if(localIpAddress == null || localIpAddress.toString().isEmpty())
			AuditMDCImpl.put("AUDIT_LOCAL_ENDPOINT", UNKNOWN);	
		
		// A type outside the predefined set fails before anything is logged, and null defaults to
		// "APP"; the type is not removed afterwards but is overwritten on every call.
		if(auditType != null) {
			if(!predefinedAuditTypes.contains(auditType))
				throw new AuditLoggerException("The given audit type is not from the predefined audit types");
				
			AuditMDCImpl.put(AUDIT_TYPE, auditType);
		} else {
			AuditMDCImpl.put(AUDIT_TYPE, "APP");
		}	
		
		// Details are only set when non-empty; otherwise the layout shows whatever the thread's
		// context already holds, if anything.
		if(additionalDetails != null && !additionalDetails.isEmpty())
			AuditMDCImpl.put(AUDIT_ADDITIONAL_DETAILS, additionalDetails);

		AuditMDCImpl.put(AUDIT_COMPONENT_NAME, componentName);
		
		// Uses the level whose name is the result's text, creating it with intLevel 0 if no level
		// of that name exists yet.
		Level auditLevel = Level.forName(result.getAuditResult(), 0);
		try {
			// A stopped context, e.g. after a log4j shutdown, is restarted so the call still logs.
			if (ctx.isStopped()) {
				// Reload configuration since LoggerContext has been shutdown prior
				ctx.start();
			}
			auditLogger.logIfEnabled(FQCN, auditLevel, AUDIT_MARKER, action);
		} catch (Throwable e) {
			// Any failure, including an unchecked one, is rethrown as AuditLoggerException keeping
			// the original message and cause.
			throw new AuditLoggerException(e.getMessage(), e);
		} finally {
			// Clean up any MDC keys specific to this component
			AuditMDCImpl.remove(AUDIT_COMPONENT_NAME);
			AuditMDCImpl.remove(AUDIT_ADDITIONAL_DETAILS);
		}
	}

	@Override
	public void auditSuccess(String action) throws AuditLoggerException {
		audit(AuditResult.SUCCESS, action);
	}

	@Override
	public void auditSuccess(String action, String auditType)
			throws AuditLoggerException {

		audit(AuditResult.SUCCESS, action, auditType);
	}

	@Override
	public void auditSuccess(String action, String auditType,
			String additionalDetails) throws AuditLoggerException {

		audit(AuditResult.SUCCESS, action, auditType, additionalDetails);
	}

	@Override
	public void auditFailure(String action) throws AuditLoggerException {
		
		audit(AuditResult.FAILURE, action);
	}

	@Override
	public void auditFailure(String action, String auditType)
			throws AuditLoggerException {

		audit(AuditResult.FAILURE, action, auditType);
	}

	@Override
	public void auditFailure(String action, String auditType,
			String additionalDetails) throws AuditLoggerException {

		audit(AuditResult.FAILURE, action, auditType, additionalDetails);
	}
	
	private static Set<String> getPredefinedAuditTypes() {
		return Arrays.asList(AuditType.class.getFields())
			.stream()
			.map(f -> {
				try {
					return (String) f.get(null);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();
					return null;
				}
			})
			.collect(Collectors.toSet());
	}

}
