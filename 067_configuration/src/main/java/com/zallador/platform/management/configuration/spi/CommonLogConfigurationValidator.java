/*
 * Validates a COMMON-LOG logging configuration before it is stored, both when it is new and when
 * it is updated. Each validate method follows the same order. First it warns about a relative log
 * file path, then it rejects duplicate file names within the configuration. Next it gathers the
 * file names that categories and loggers reference and compares them with the names used by the
 * COMMON-LOG and COMMON-LOG4J configurations of every other runtime component. Last, it probes
 * each appender's directory for writability and at least 10 MB of free space. Warnings collect in
 * a returned list, and errors are thrown as ConfigurationValidationException. The two service
 * fields come from OSGi dynamic references and must be bound before validation runs.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.log.Appender;
import com.zallador.platform.management.configuration.common.types.log.AppenderRef;
import com.zallador.platform.management.configuration.common.types.log.Category;
import com.zallador.platform.management.configuration.common.types.log.Logger;
import com.zallador.platform.management.configuration.common.types.log.Param;
import com.zallador.platform.management.configuration.common.types.log.WebmJournalLogging;
import com.zallador.platform.management.configuration.common.types.log4j.Configuration;
import com.zallador.platform.management.inventory.spi.InventoryExService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Registered for any runtime component id, and only for configurations of type COMMON-LOG.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-LOG" })
public class CommonLogConfigurationValidator implements
		ConfigurationValidator {

	private static final String        FILE                = "file";
	private static final String        TEMP_FILE_PREFIX    = "temp";
	// Supplies the random part of the temporary file prefix used by the writability probe.
	public static final Random         RANDOM_GENERATOR    = new Random();
	private static final int           FILE_SIZE           = 1024;
	// Bound and cleared by the OSGi reference methods below, and used to list all runtime
	// components when looking for peers.
	private InventoryExService inventoryService;
	// Bound and cleared by the OSGi reference methods below, and used to load the current
	// configurations of peer runtime components.
	private ConfigurationService configurationService;
	// Compared with the free space of each log directory after it has been converted from bytes to
	// whole megabytes.
	private static final int MIN_FREE_SPACE = 10; //In MB

	/**
	 * 
	 * @param commonLogAppenders
	 *            , the data which is to be validated
	 */

	private void checkIfLogDirectoryDiskSpaceAdequateAcrossAppenders(List<Appender> commonLogAppenders) throws ConfigurationValidationException {
	    // Appenders without a "file" parameter are skipped, and the first directory below the
	    // threshold aborts the loop with an exception.
	    for (Iterator<Appender> i = commonLogAppenders.iterator(); i.hasNext();) {
		Appender appenderBean = i.next();
		String logFileName = getFileParamFromAppender(appenderBean);
		if (logFileName != null) {
		    //
		    // Get parent directory and its free space
		    //
		    String logDirStr = new File(logFileName).getParent();
		    File logDir = new File(logDirStr);
		    // Both divisions truncate, so 10,485,759 bytes becomes 10239 KB and then 9 MB, which
		    // fails the check even though it is only one byte short of 10 MB. File.getFreeSpace
		    // returns 0 when the path names no partition, so a directory that does not exist also
		    // fails.
		    long partitionSpaceMb = (logDir.getFreeSpace()/1024)/1024;
		    if (partitionSpaceMb < MIN_FREE_SPACE) {
			throwException("SPMCFGE0080", "Disk partition free space is less that " + MIN_FREE_SPACE + "Mb.", null);
		    }
		}
	    }
	}
	
	/**
	 * 
	 * @param categoryOrLoggerBean, Logger Bean
	 * @param commonLogAppenders,Appender beans
	 * @return Set<String> , the logFileNames referenced by the categoryOrLoggerBean
	 *         maps with appenders referenced by the categoryOrLoggerBean.
	 */
	private Set<String> logFileNamesReferenced(
			List<Object> categoryOrLoggerBean,
			List<Appender> commonLogAppenders) {
		// A set removes duplicates when several categories or loggers point to the same appender
		// file.
		final Set<String> logFileNameSet = new HashSet<String>();
		if (!categoryOrLoggerBean.isEmpty()) {
			for (final Iterator<Object> i = categoryOrLoggerBean.iterator(); i
					.hasNext();) {
				final Object bean = i.next();
				// Only Category and Logger elements contribute, and any other element type in the
				// list is ignored.
				if (bean instanceof Category) {
					final Category catBean = (Category) bean;
					final List<AppenderRef> appenderRefs = catBean
							.getAppenderRef();
					logFileNameSet.addAll(fetchLogFileNamesFromReferencedAppenders(appenderRefs, commonLogAppenders));
				} else if (bean instanceof Logger) {
					final Logger logBean = (Logger) bean;
					final List<AppenderRef> appenderRefs = logBean
							.getAppenderRef();
					logFileNameSet.addAll(fetchLogFileNamesFromReferencedAppenders(appenderRefs, commonLogAppenders));
				}
			}
		}
		return logFileNameSet;
	}

    /**
     * 
     * @param categoryOrLoggerBean, Logger Bean
     * @param log4jAppenders,Appender beans
     * @return Set<String> , the logFileNames referenced by the categoryOrLoggerBean
     *         maps with appenders referenced by the categoryOrLoggerBean.
     */
    private Set<String> logFileNamesReferencedForLog4j(
	    List<Object> categoryOrLoggerBean,
	    List<com.zallador.platform.management.configuration.common.types.log4j.Appender> log4jAppenders) {
	// This mirrors logFileNamesReferenced for the log4j bean types, which are used when reading
	// peers' COMMON-LOG4J configurations.
	final Set<String> logFileNameSet = new HashSet<String>();
	if (!categoryOrLoggerBean.isEmpty()) {
	    for (final Iterator<Object> i = categoryOrLoggerBean.iterator(); i
		    .hasNext();) {
		final Object bean = i.next();
		if (bean instanceof com.zallador.platform.management.configuration.common.types.log4j.Category) {
		    final com.zallador.platform.management.configuration.common.types.log4j.Category catBean = (com.zallador.platform.management.configuration.common.types.log4j.Category) bean;
		    final List<com.zallador.platform.management.configuration.common.types.log4j.AppenderRef> appenderRefs = catBean
			    .getAppenderRef();
		    logFileNameSet.addAll(fetchLogFileNamesFromReferencedLog4jAppenders(appenderRefs, log4jAppenders));
		} else if (bean instanceof com.zallador.platform.management.configuration.common.types.log4j.Logger) {
		    final com.zallador.platform.management.configuration.common.types.log4j.Logger logBean = (com.zallador.platform.management.configuration.common.types.log4j.Logger) bean;
		    final List<com.zallador.platform.management.configuration.common.types.log4j.AppenderRef> appenderRefs = logBean
			    .getAppenderRef();
		    logFileNameSet.addAll(fetchLogFileNamesFromReferencedLog4jAppenders(appenderRefs, log4jAppenders));
		}
	    }
	}
	return logFileNameSet;
    }	
    
    // Each reference is resolved to an Appender object, and the appender list is then scanned in
    // its own order. An appender is kept when it is in the referenced list (by equals) and has a
    // "file" parameter, so the result follows the order of the appender list rather than the order
    // of the references.
    private List<String> fetchLogFileNamesFromReferencedAppenders (
		List<AppenderRef> appenderRefs, List<Appender> commonLogAppenders ) {
		final List<String> logFileNameLst = new ArrayList<String>();
		final List<Appender> appenderReferences = new ArrayList<Appender>();
		for (final Iterator<AppenderRef> i = appenderRefs.iterator(); i
				.hasNext();) {
			final AppenderRef aRef = i.next();
			appenderReferences.add((Appender)aRef.getRef());
		}
		// With no references there is nothing to match, so the scan of all appenders is skipped.
		if (!appenderReferences.isEmpty()) {
			for (final Iterator<Appender> i = commonLogAppenders.iterator(); i
					.hasNext();) {
				final Appender appBean = i.next();
			if (appenderReferences.contains(appBean)) {
		    	final String logFileName = getFileParamFromAppender(appBean);
		      	if ( logFileName != null )
						logFileNameLst.add(logFileName);
		      }
			}
		}
		return logFileNameLst;
	}

    // Log4j references are plain strings, so appenders are matched by their name rather than by
    // object identity.
    private List<String> fetchLogFileNamesFromReferencedLog4jAppenders(
	    List<com.zallador.platform.management.configuration.common.types.log4j.AppenderRef> appenderRefs,
	    List<com.zallador.platform.management.configuration.common.types.log4j.Appender> commonLog4jAppenders) {
	final List<String> logFileNameLst = new ArrayList<String>();
	final List<String> appenderReferences = new ArrayList<String>();
	for (final Iterator<com.zallador.platform.management.configuration.common.types.log4j.AppenderRef> i = appenderRefs
		.iterator(); i.hasNext();) {
	    final com.zallador.platform.management.configuration.common.types.log4j.AppenderRef aRef = i
		    .next();
	    appenderReferences.add(aRef.getRef());
	}
	if (!appenderReferences.isEmpty()) {
	    for (final Iterator<com.zallador.platform.management.configuration.common.types.log4j.Appender> i = commonLog4jAppenders
		    .iterator(); i.hasNext();) {
		final com.zallador.platform.management.configuration.common.types.log4j.Appender appBean = i
			.next();
		if (appenderReferences.contains(appBean.getName())) {
		    final String logFileName = getFileParamFromAppenderLog4j(appBean);
		    if (logFileName != null)
			logFileNameLst.add(logFileName);
		}
	    }
	}
	return logFileNameLst;
    }

    // Returns the first "file" parameter, matched by name without regard to case, whose path is
    // relative (for example "logs/app.log"). Returns null when every such path is absolute or no
    // appender has one.
    private File checkIfLogFilePathIsFullyQualified (List<Appender> commonLogAppenders) {
	  String filePath = null;
	  for (Iterator<Appender> ij = commonLogAppenders.iterator(); ij.hasNext();) {
 		Appender appender = ij.next();
 		List<Param> appenderParams = appender.getParam();
 		for (final Iterator<Param> ik = appenderParams.iterator(); ik.hasNext();) {
 			Param param = ik.next();
 			if(FILE.equalsIgnoreCase(param.getName())){
 				filePath = param.getValue();
 				File file = new File (filePath);
 				if(!file.isAbsolute()){
 					return file;
 				}
 			}
	    }
      }
	  return null;
    	
    }
    /**
     * @param commonLogAppenders
     * @return commonLogAppenders check if LogFile names are
     *         unique across the appenders
     */
	private boolean checkIfLogFileNameIsUniqueAcrossAppenders(List<Appender> commonLogAppenders) {
		boolean isUnique = true;
		for (int i = 0; i < commonLogAppenders.size(); i++) {
			final Appender logAppender = commonLogAppenders.get(i);
			final String fileName = getFileParamFromAppender(logAppender);
			for (int j = i + 1; j < commonLogAppenders.size(); j++) {
				final Appender restOfLogAppender = commonLogAppenders.get(j);
				final String restOfFileName = getFileParamFromAppender(restOfLogAppender);
				if (restOfFileName != null
						&& restOfFileName.equalsIgnoreCase(fileName)) {
					isUnique = false;
					break;
				}
			}
			if (!isUnique)
				break;
		}
		return isUnique;
	}

    // Proves that each appender's log directory accepts new files by creating a temporary file in
    // it and then deleting it again.
    private void checkIfLogFilesCanBeCreatedAcrossAppenders(List<Appender> commonLogAppenders) throws ConfigurationValidationException {
	for (Iterator<Appender> ij = commonLogAppenders.iterator(); ij.hasNext();) {
	    Appender appender = ij.next();
	    String logFileName = getFileParamFromAppender(appender);
	    if (logFileName != null) {
		// Extract the directory path out of it.
		String logFileDir = new File(logFileName).getParent();
		File tempFile = null;
		// For example "temp" + -12345 gives "temp-12345". File.createTempFile needs a prefix of at
		// least three characters, which "temp" already meets, and a null suffix gives the default
		// ".tmp".
		String filePrefix = CommonLogConfigurationValidator.TEMP_FILE_PREFIX
			+ CommonLogConfigurationValidator.RANDOM_GENERATOR.nextInt();
		try {
		    tempFile = File
			    .createTempFile(
				    filePrefix,
				    null,
				    new File(logFileDir));
		} catch (SecurityException secex) {
		    throwException("SPMCFGE0081", secex.getMessage(), null);
		} catch (Exception ioex) {
		    throwException ("SPMCFGE0082", ioex.getMessage(), new Object[] {logFileDir});
		} finally {
		    // Runs whether or not creation succeeded, and deletes only a file that was actually
		    // created. The same literal text is used as both message key and details.
		    if (tempFile != null && !tempFile.delete()) {
			throwException("Unable to delete the temporary file", "Unable to delete the temporary file", null);
		    }
		}
	    }
	}
    }
    
	// Matches the parameter name "file" case-sensitively. If the name repeats, the last value
	// wins, and the method returns null when no such parameter exists.
	private String getFileParamFromAppender(Appender commonLogAppender) {
		String fileName = null;
		List<Param> appenderParams = commonLogAppender.getParam();
		for (final Iterator<Param> ik = appenderParams.iterator(); ik.hasNext();) {
			final Param param = ik.next();
			if (FILE.equals(param.getName())) {
				fileName = param.getValue();
			}
		}
		return fileName;
	}
    
    // This is the same lookup for log4j appender parameters: case-sensitive, last match wins, and
    // null when absent.
    private String getFileParamFromAppenderLog4j(com.zallador.platform.management.configuration.common.types.log4j.Appender commonLog4jAppender) {
	String fileName = null;
	List<com.zallador.platform.management.configuration.common.types.log4j.Param> appenderParams = commonLog4jAppender.getParam();
	for (final Iterator<com.zallador.platform.management.configuration.common.types.log4j.Param> ik = appenderParams.iterator(); ik.hasNext();) {
	    final com.zallador.platform.management.configuration.common.types.log4j.Param param = ik.next();
	    if (FILE.equals(param.getName())) {
		fileName = param.getValue();
	    }
	}
	return fileName;
}
    
    // Never returns normally. It wraps one ERROR message, whose text is looked up from the key and
    // substitutions, together with the raw details, and throws it.
    private void throwException(String key, String details, Object[] substituions) throws ConfigurationValidationException {
    	Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
	    errors.add(ValidationMessage.Factory.create(Severity.ERROR, 
                        Resources.getMessage(key, substituions, CommonLogConfigurationValidator.class),details));  
        throw new ConfigurationValidationException(errors);    	
	}

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(
			RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration)
			throws ConfigurationValidationException {
		// Any object other than WebmJournalLogging fails here with a ClassCastException.
		final WebmJournalLogging newCommonLogConfiguration = (WebmJournalLogging) newConfiguration;
		final List<Object> categoryOrLoggerBeans = newCommonLogConfiguration
				.getCategoryOrLogger();
		final List<Appender> commonLogAppenders = newCommonLogConfiguration
				.getAppender();
	    final List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
	    // A relative path only produces a warning, and validation continues.
	    File file = checkIfLogFilePathIsFullyQualified(commonLogAppenders);
	    if(null != file) {
	    	validationMessages.add (ValidationMessage.Factory.create(Severity.WARNING,  Resources.getMessage("SPMCFGW0083", new String[] {file.toString()},
                CommonLogConfigurationValidator.class), "Log file path is not fully qualified"));    
	    }
	    
		if (!checkIfLogFileNameIsUniqueAcrossAppenders(commonLogAppenders)) {
			throwException("SPMCFGE0078", "Duplicate Log FileName enteries within the configuration.", null);
		}
		
		// Only appenders reached through a category or logger contribute names here. Every
		// appender still goes through the uniqueness check above and the file checks below.
		final Set<String> newLogFileNameSet = logFileNamesReferenced(
				categoryOrLoggerBeans, commonLogAppenders);

		
	      
	    try {
	      Collection<RuntimeComponent> runtimeComponents = inventoryService.getRuntimeComponents () ;	
	      Set<String> existingLogFileNameSetAcrossRuntimes = new HashSet<String>();	
		// Peer configurations are merged into one set before any comparison, so a name used by any
		// other runtime counts as taken.
		for (RuntimeComponent rc : runtimeComponents) {
		    if (!rc.getId().equals(runtimeComponent.getId())) {
			//
			// Only check the peer runtime components; not the component being validated.
			//
			checkExistingLogConfigurations(existingLogFileNameSetAcrossRuntimes, rc);		    
		    }
		}
		
		// The first new name already used by a peer throws, and any remaining names are not
		// examined.
		if (!existingLogFileNameSetAcrossRuntimes.isEmpty()
				&& !newLogFileNameSet.isEmpty()) {
		    for (Iterator<String> ie = newLogFileNameSet.iterator(); ie.hasNext();) {
				String newLogFileName = ie.next();
				if (existingLogFileNameSetAcrossRuntimes.contains(newLogFileName)) {
					throwException("SPMCFGE0079", "Log FileName "
						+ newLogFileName + " already exists.",
						new Object[] { newLogFileName });
				}
		    }
		}

		// The file probes run only when at least one file name is referenced, but they then check
		// every appender that has a "file" parameter.
		if (!newLogFileNameSet.isEmpty()) {
		    try {
				checkIfLogFilesCanBeCreatedAcrossAppenders(
			commonLogAppenders);
		    checkIfLogDirectoryDiskSpaceAdequateAcrossAppenders(commonLogAppenders);
		    } catch (ConfigurationValidationException cve) {
		    	validationMessages.addAll(cve.getErrors());
		    	throw new ConfigurationValidationException(validationMessages);
		    }
		}
		return validationMessages;
		
	    }  catch (PlatformManagerException pme) {
	    	validationMessages.add(ValidationMessage.Factory.create(Severity.ERROR,  pme.getMessage(), null));
	    	throw new ConfigurationValidationException(validationMessages);
	    } catch (IOException ioe) {
	    	validationMessages.add(ValidationMessage.Factory.create(Severity.ERROR,  ioe.getMessage(), null));
	    	throw new ConfigurationValidationException(validationMessages);
	    }

	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(
			final RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance,
			Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {
		
		// Only newConfiguration is examined; its checks run in the same order as for a new
		// configuration.
		final WebmJournalLogging updateCommonLogConfiguration = (WebmJournalLogging) newConfiguration;
		final List<Object> categoryOrLoggerBeans = updateCommonLogConfiguration
				.getCategoryOrLogger();
		final List<Appender> commonLogAppenders = updateCommonLogConfiguration
				.getAppender();
	    final List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
	    File file = checkIfLogFilePathIsFullyQualified(commonLogAppenders);
	    if(null != file) {
	    	validationMessages.add (ValidationMessage.Factory.create(Severity.WARNING,  Resources.getMessage("SPMCFGW0083", new String[] {file.toString()},
                CommonLogConfigurationValidator.class), "Log file path is not fully qualified"));    
	    }
	    
		if (!checkIfLogFileNameIsUniqueAcrossAppenders(commonLogAppenders)) {
			throwException("SPMCFGE0078", "Duplicate Log FileName entries within the configuration.", null);
		}
		
		final Set<String> newLogFileNameSet = logFileNamesReferenced(
				categoryOrLoggerBeans, commonLogAppenders);
		
	      // Declared outside the try block so that the names collected from peers remain available
	      // to the collision loop after it.
	      Set<String> existingLogFileNameSetAcrossRuntimes = new HashSet<String>();	
	    try {
	      Collection<RuntimeComponent> runtimeComponents = inventoryService.getRuntimeComponents () ;	
		for (RuntimeComponent rc : runtimeComponents) {
		    if (!rc.getId().equals(runtimeComponent.getId())) {
			//
			// Only check the peer runtime components; not the component being validated.
			//
			checkExistingLogConfigurations(existingLogFileNameSetAcrossRuntimes, rc);		    
		    }
		}
	    }  catch (PlatformManagerException pme) {
	    	validationMessages.add(ValidationMessage.Factory.create(Severity.ERROR,  pme.getMessage(), null));
	    	throw new ConfigurationValidationException(validationMessages);
	    } catch (IOException ioe) {
	    	validationMessages.add(ValidationMessage.Factory.create(Severity.ERROR,  ioe.getMessage(), null));
	    	throw new ConfigurationValidationException(validationMessages);
	    }

		// An empty set of new names simply skips this loop, so no separate isEmpty guard is
		// needed.
		for (String newLogFileName : newLogFileNameSet) {
			if (existingLogFileNameSetAcrossRuntimes.contains(newLogFileName)) {
				throwException("SPMCFGE0079", "Log FileName "
					+ newLogFileName + " already exists.",
					new Object[] { newLogFileName });
			}
		}
	
		if (!newLogFileNameSet.isEmpty()) {
		    try {
			checkIfLogFilesCanBeCreatedAcrossAppenders(
				commonLogAppenders);
		    checkIfLogDirectoryDiskSpaceAdequateAcrossAppenders(commonLogAppenders);
		    } catch (ConfigurationValidationException cve) {
		    	validationMessages.addAll(cve.getErrors());
		    	throw new ConfigurationValidationException(validationMessages);
		    }
		}
		return validationMessages;
	}

    // Adds into the caller's set the file names referenced by each configuration instance of rc,
    // read from its CURRENT version. COMMON-LOG instances are read as WebmJournalLogging and
    // COMMON-LOG4J instances as log4j Configuration. Instances of any other type are ignored.
    private void checkExistingLogConfigurations(
	    Set<String> existingLogFileNameSetAcrossRuntimes, RuntimeComponent rc) throws IOException, PlatformManagerException {
	for ( ConfigurationInstance ci: configurationService.getConfigurationInstances(rc.getId()) ) {
	    if ("COMMON-LOG".equals(ci.getConfigurationTypeId())){
		final Object existingLogConfig = configurationService.loadConfiguration(rc.getId(), ci.getId(), ConfigurationStatus.CURRENT);
		final WebmJournalLogging existingLogConfigBean = (WebmJournalLogging) existingLogConfig;
		existingLogFileNameSetAcrossRuntimes.addAll(logFileNamesReferenced(existingLogConfigBean
			.getCategoryOrLogger(), existingLogConfigBean.getAppender()));
	    } else if ("COMMON-LOG4J".equals(ci.getConfigurationTypeId())) {
		final Object existingLogConfig = configurationService.loadConfiguration(rc.getId(), ci.getId(), ConfigurationStatus.CURRENT);
		final Configuration existingLogConfigBean = (Configuration) existingLogConfig;
		existingLogFileNameSetAcrossRuntimes.addAll(logFileNamesReferencedForLog4j(existingLogConfigBean
			.getCategoryOrLogger(), existingLogConfigBean.getAppender()));		
	    }
	}
    }
	
	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(
			RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance,
			Object configuration) {
	    // Deletion runs no checks and returns null instead of a message list.
	    return null;
	}

	// With a dynamic policy the service can be swapped or removed while this component stays
	// active.
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
	public void setInventoryService(InventoryExService invSvc) {
		inventoryService = invSvc;
	}

	public void unsetInventoryService(InventoryExService invSvc) {
		// Clears the reference only when it still holds the instance passed in.
		if (inventoryService == invSvc) {
			inventoryService = null;
		}
	}
	
	  // Same dynamic binding as the inventory service; the unbind method clears the field only
	  // when it still holds the instance being removed.
	  @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
	  public void setConfigurationService (final ConfigurationService configSvc) {
		  this.configurationService = configSvc;
	  }
	  
	  public void unsetConfigurationService ( final ConfigurationService confSvc) {
		  if (this.configurationService == confSvc) {
			  this.configurationService = null;
		  }
	  }

}
