package com.zallador.platform.audit;

import static com.zallador.platform.audit.internal.AuditLoggerConstants.AUDIT_CONF_LOCATION_PROP;
import static com.zallador.platform.audit.internal.AuditLoggerConstants.AUDIT_IMPLEMENTATION;
import static com.zallador.platform.audit.internal.AuditLoggerConstants.AUDIT_IMPL_CLASS_FULL_NAME;
import static com.zallador.platform.audit.internal.AuditLoggerConstants.AUDIT_PROPERTIES_FILE_URI_KEY;
import static com.zallador.platform.audit.internal.AuditLoggerConstants.DEFAULT_AUDIT_CONF_LOCATION;
import static com.zallador.platform.audit.internal.AuditLoggerConstants.DEFAULT_AUDIT_CONF_NAME;
import static com.zallador.platform.audit.internal.AuditLoggerConstants.OSGI_INSTALL_AREA;

import com.zallador.platform.audit.internal.AuditLoggerConstants;
import com.zallador.platform.audit.internal.NoOpAuditLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The <tt>AuditLoggerFactory</tt> is responsible creating an instance of the auditing implementation. It will create instances of the dummy implementation or
 * of the platform auditing implementation if configured. It will cache instances of AuditLogger objects such that every component gets the same instance.
 */
public class AuditLoggerFactory {
	/**
	 * Values from the audit properties file. 
	 */
	private static Properties auditConfig = new Properties();
	/**
	 * A concurrent hash map to store different instances of the audit loggers
	 */
	private final static ConcurrentHashMap<String, AuditLogger> auditLoggers = new ConcurrentHashMap<String, AuditLogger>();
	
	/**
	 * Gets the auditing configuration. 
	 */
	private static synchronized void getAuditConfiguration() {
		// Runs only while no properties are loaded. If no file is found the config stays empty, so
		// every getAuditLogger call repeats the search and prints the messages again.
		if (auditConfig.isEmpty()) {
			File auditConfFile = null;
			// Set only for a classpath entry that is not a plain file; it is read from this URL.
			URL auditConfUrl = null;

			// We will look for the audit conf in several places:
			// 1. It can be specified as system property with key audit.configuration .
			// 2. We try to look as default location in the configuration folder of the OSGi install area.
			// 3. We try to look in classpath.
			String auditConfLocation = System.getProperty(AUDIT_CONF_LOCATION_PROP);
			String osgiProfileRoot = System.getProperty(OSGI_INSTALL_AREA);
			// Precedence: the audit.configuration property wins over the OSGi install area. The
			// classpath is tried only when neither property is set, so an install area without the
			// file never falls back to the classpath.
			if (auditConfLocation != null) {
				System.out.println("INFO: Getting audit config from system property: " + AUDIT_CONF_LOCATION_PROP);
				auditConfFile = new File(auditConfLocation);
			} else if (osgiProfileRoot != null ) {
				try {
					System.out.println("INFO: Getting audit  config from it's default location.");
					
					// We need to escape the spaces with %20 so they are not misunderstood by the the URI object.
					// like in the example: file:///C:/Program%20Files/.
					osgiProfileRoot = osgiProfileRoot.replace(" ", "%20");
					// Example: "file:/C:/Program%20Files" plus
					// "/configuration/audit/audit_config.properties" gives the file under the
					// install area's configuration folder.
					URI auditConfLocationURI = new URI(osgiProfileRoot + DEFAULT_AUDIT_CONF_LOCATION);
					auditConfFile = new File(auditConfLocationURI);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					// Configuration failures end the JVM with exit code 1 instead of falling back
					// to the no-op logger.
					System.exit(AuditLoggerConstants.AUDIT_LOGGER_EXIT_CODE);
				}
			} else {
				System.out.println("INFO: Getting audit config from the classpath.");
				URL auditConfFromClasspath = AuditLoggerFactory.class.getClassLoader().getResource(DEFAULT_AUDIT_CONF_NAME);
				if (auditConfFromClasspath != null ) {
					try {
						auditConfFile = new File(auditConfFromClasspath.toURI());
					} catch (URISyntaxException | IllegalArgumentException e) {
						// Not a plain file on the classpath (e.g. inside a jar).
						auditConfUrl = auditConfFromClasspath;
					}
				}
			}
			
			// Loading the audit conf, if it's found.
			if (auditConfUrl != null || (auditConfFile != null && auditConfFile.exists())) {				
				System.out.println("INFO: Using audit config file " + (auditConfUrl != null ? auditConfUrl : auditConfFile.getAbsolutePath()));	
				try (InputStream in = auditConfUrl != null ? auditConfUrl.openStream() : new FileInputStream(auditConfFile)) {
					auditConfig.load(in);
					// Adding this key makes the config non-empty even for an empty file, so a
					// found file always selects the reflective implementation.
					auditConfig.setProperty(AUDIT_PROPERTIES_FILE_URI_KEY, auditConfUrl != null ? auditConfUrl.toString() : auditConfFile.toURI().toString());					
				} catch (IOException e) {
					new Throwable("Audit configuration exists, but could not be loaded.", e).printStackTrace();
					System.exit(AuditLoggerConstants.AUDIT_LOGGER_EXIT_CODE);
				}
			} else {
				System.out.println("WARNING: Audit configuration neither exists, nor could be found on the classpath. Auditing will not work.");
			}
		}
	}
	
	/**
	 * Gets the instance for the <tt>componentName</tt>. If it doesn't exist it will create it.
	 * 
	 * @param componentName
	 *            the name of the component from which the request were made
	 * @return  Returns an instance of audit logger
	 */
	public static synchronized AuditLogger getAuditLogger(String componentName) {
		if (componentName == null) {
			throw new IllegalArgumentException("The component name associated with the audit logger should not be null");
		} else {
			getAuditConfiguration();
			
			// Instances are cached per component name and never removed. Later calls get the same
			// instance even if the configuration is cleared.
			AuditLogger auditLogger = auditLoggers.get(componentName);
			if (auditLogger == null) {
				if (!auditConfig.isEmpty()){
					// Loading the audit logger implementation with the help of reflection.
					try {
						// The class must implement AuditLogger and have a public (String,
						// Properties) constructor. It receives the shared auditConfig object
						// itself.
						Class<?> auditImplClazz = Class.forName(getAuditImplementation());
						Constructor<?> cons = auditImplClazz.getConstructor(String.class, Properties.class);
						auditLogger = (AuditLogger) cons.newInstance(componentName, auditConfig);
						System.out.println("INFO: Using platform audit implementation.");
					} catch (LinkageError | ReflectiveOperationException e) {
						new Throwable("Error during audit initialization.", e).printStackTrace();
						// Any class or constructor problem ends the JVM with exit code 1 rather
						// than using the no-op logger.
						System.exit(AuditLoggerConstants.AUDIT_LOGGER_EXIT_CODE);
					} 
				} else {
					//Dummy audit implementation and associate it with the component name
					auditLogger = new NoOpAuditLogger(componentName);
					System.out.println("INFO: Using dummy audit implementation.");
				}
				auditLoggers.put(componentName, auditLogger);
				return auditLogger;
			} else {
				return auditLogger;
			}
		}
	}

	/**
	 * Finds out the audit implementation. 
	 * @return the class name of the audit logger implementation.
	 */
	private static String getAuditImplementation() {
		// An absent audit.implementation key selects the default implementation class.
		return auditConfig.containsKey(AUDIT_IMPLEMENTATION) ? auditConfig.getProperty(AUDIT_IMPLEMENTATION) : AUDIT_IMPL_CLASS_FULL_NAME;
	}

	/**
	 * Clears the audit configuration properties. Should not be use in general but used in the test for clearing older properties.
	 */
	@SuppressWarnings("unused")
	private static void clearAuditConfProps() {
		// Replacing the object makes the next lookup reload the file. Loggers already cached keep
		// the Properties they were given.
		auditConfig = new Properties();
	}
}
