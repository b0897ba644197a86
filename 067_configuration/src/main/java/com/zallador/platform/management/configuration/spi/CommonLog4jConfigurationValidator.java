/*
 * Checks a proposed COMMON-LOG4J configuration for a runtime component before it is accepted. Both
 * validate methods follow the same order. First they reject duplicate "file" params among the new
 * appenders. Next they collect the files reached through categories and loggers and compare them
 * with files referenced by the CURRENT COMMON-LOG4J and COMMON-LOG configurations of the runtime
 * components listed by the inventory service. Finally, if any new file is referenced, they probe
 * each appender's directory for writability and free space. Each failure throws a
 * ConfigurationValidationException with one message, and success returns an empty collection.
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
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.log.WebmJournalLogging;
import com.zallador.platform.management.configuration.common.types.log4j.Appender;
import com.zallador.platform.management.configuration.common.types.log4j.AppenderRef;
import com.zallador.platform.management.configuration.common.types.log4j.Category;
import com.zallador.platform.management.configuration.common.types.log4j.Configuration;
import com.zallador.platform.management.configuration.common.types.log4j.Param;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * This is a configuration validator class to validate log4j configuration.
 *
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-LOG4J" })
public class CommonLog4jConfigurationValidator implements ConfigurationValidator {

	// Param name that holds an appender's log file path, matched case-insensitively.
	public static final String FILE_KEY = "file";
	// Start of the probe file's prefix; File.createTempFile needs a prefix of at least three
	// characters, which this alone satisfies.
	public static final String FILE_PREFIX = "test";
	// Squared it gives 1,048,576, the divisor that turns bytes into whole megabytes.
	public static final int KB_1 = 1024;
	// Shared across all instances and calls; java.util.Random may be used from several threads.
	public static final Random randomGenerator = new Random();
	// Minimum free space in megabytes, so 9 MB free fails and 10 MB passes.
	public static final int DISK_SPACE_TH = 10;

	// Both service holders start empty and are filled and cleared only by the DS bind and unbind
	// methods below, so no lock is needed.
	private AtomicReference<InventoryService> inventoryService = new AtomicReference<InventoryService>();
	private AtomicReference<ConfigurationService> configurationService = new AtomicReference<ConfigurationService>();
	private static final Logger logger = LoggerFactory.getSlf4jLogger(CommonLog4jConfigurationValidator.class);

	/**
	 * OSGi DS method for unsetting a <code>ConfigurationService</code> implementation.
	 *
	 * @param service
	 */
	public void unsetConfigurationService(final ConfigurationService service) {
		// Clears the holder only if it still holds the departing service, so a replacement bound
		// first under the dynamic policy is not wiped out.
		configurationService.compareAndSet(service, null);
	}

	/**
	 * OSGi DS method for unsetting a <code>InventoryService</code> implementation.
	 *
	 * @param service
	 */
	public void unsetInventoryService(final InventoryService service) {
		// Same compare-and-clear rule as for the configuration service.
		inventoryService.compareAndSet(service, null);
	}

	/**
	 * checks if there is no duplicate log file name among the various appender blocks
	 *
	 * @param appenderBeans
	 * @return
	 */
	private boolean checkIfLogFileNameIsUniqueAcrossAppenders(List<Appender> appenderBeans) {
		// Compares every pair once (i before k) and stops at the first clash. For example,
		// "logs/a.log" and "LOGS/A.log" count as duplicates.
		boolean isUnique = true;
		for (int i = 0; i < appenderBeans.size(); i++) {
			Appender appenderBean = appenderBeans.get(i);
			String fileName = getFileParamFromAppender(appenderBean);
			for (int k = i + 1; k < appenderBeans.size(); k++) {
				Appender restOfAppenderBean = appenderBeans.get(k);
				String restOfFileName = getFileParamFromAppender(restOfAppenderBean);
				// An appender without a file param never clashes: a null later name is skipped,
				// and a null earlier name makes equalsIgnoreCase return false.
				if ((restOfFileName != null) && restOfFileName.equalsIgnoreCase(fileName)) {
					isUnique = false;
					break;
				}
			}
			if (!isUnique) {
				break;
			}
		}
		return isUnique;
	}

	// Proves each appender's log directory is writable by creating and then deleting a temp file
	// in it. The first failure throws and stops the loop.
	private void checkIfLogFilesCanBeCreatedAcrossAppenders(List<Appender> appenderBeans) throws ConfigurationValidationException {
		for (Appender appenderBean : appenderBeans) {
			String logFileName = getFileParamFromAppender(appenderBean);
			if (logFileName != null) {
				File newFile = new File(logFileName);
				// A bare file name has no parent, so getParent is null and the File constructor
				// below throws NullPointerException, which the generic catch reports as
				// SPMCFGE0082.
				String logDir = newFile.getParent();

				File tempFile = null;
				try {
					String filePfx = FILE_PREFIX + randomGenerator.nextInt();
					tempFile = File.createTempFile(filePfx, null, new File(logDir));
				} catch (SecurityException secex) {
					// Caught before the generic handler so that permission denials get their own
					// message key.
					throwException(Severity.ERROR, "SPMCFGE0081", secex.getMessage(), null);
				} catch (Exception genex) {
					throwException(Severity.ERROR, "SPMCFGE0082", genex.getMessage(), new Object[] { logDir });
				} finally {
					if (tempFile != null) {
						// The finally block runs even when a catch has already thrown, so the
						// probe is always removed if it was created. A failed delete is only
						// logged.
						boolean ans = tempFile.delete();
						if (!ans) { // it did not get deleted
							CommonLog4jConfigurationValidator.logger.warn("Failed to delete temporary file {}.", tempFile.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	// Rejects any appender whose log directory has less than DISK_SPACE_TH megabytes free. It runs
	// after the creation probe, so missing directories have normally failed already.
	private void checkIfLogDirectoryDiskSpaceAdequateAcrossAppenders(List<Appender> appenderBeans) throws ConfigurationValidationException {
		for (Appender appenderBean : appenderBeans) {
			String logFileName = getFileParamFromAppender(appenderBean);
			if (logFileName != null) {
				File newLogFile = new File(logFileName);
				String logDirStr = newLogFile.getParent();
				File logDir = new File(logDirStr);
				// Integer division rounds down: 10,485,759 bytes gives 9 MB and fails, while
				// 10,485,760 gives 10 and passes. getFreeSpace returns 0 for a path that names no
				// partition, which also fails.
				long partitionSpaceMb = logDir.getFreeSpace() / (KB_1 * KB_1);
				if (partitionSpaceMb < DISK_SPACE_TH) {
					throwException(Severity.ERROR, "SPMCFGE0080", "Disk partition free space is less that 10Mb.", null);
				}
			}
		}
	}

	// Maps appender references to file paths: it keeps the file param of each appender whose name
	// appears in the refs, and skips appenders without one.
	private List<String> fetchLogFileNamesFromReferencedAppenders(List<AppenderRef> refLst, List<Appender> appenderBeans) {
		List<String> logFileNameLst = new ArrayList<String>();

		List<String> appenderReferences = new ArrayList<String>();
		for (AppenderRef aRef : refLst) {
			appenderReferences.add(aRef.getRef());
		}
		// With no references there is nothing to match, so the appender scan is skipped.
		if (!appenderReferences.isEmpty()) {
			for (Appender appBean : appenderBeans) {
				if (appenderReferences.contains(appBean.getName())) {
					String logFileName = getFileParamFromAppender(appBean);
					if (logFileName != null) {
						logFileNameLst.add(logFileName);
					}
				}
			}
		}

		return logFileNameLst;
	}

	// Returns the value of the last param named "file", in any case, or null if there is none.
	private String getFileParamFromAppender(Appender appenderBean) {
		String fileName = null;
		List<Param> appenderParams = appenderBean.getParam();
		for (Param param : appenderParams) {
			if (FILE_KEY.equalsIgnoreCase(param.getName())) {
				fileName = param.getValue();
			}
		}
		return fileName;
	}

	/**
	 * Each element is read as a category or a logger; any other element, or an empty list, adds
	 * nothing.
	 */
	private Set<String> logFileNamesReferenced(List<Object> catOrLoggerBean, List<Appender> appenderBeans) {
		// Merges the files reachable from every category and logger into one set, so an appender
		// shared by several of them counts once. These names are later compared exactly, unlike
		// the case-insensitive duplicate check.
		Set<String> logFileNameSet = new HashSet<String>();
		if (!catOrLoggerBean.isEmpty()) {
			Iterator<Object> iter = catOrLoggerBean.iterator();
			while (iter.hasNext()) {
				Object bean = iter.next();
				if (bean instanceof Category) {
					Category catBean = (Category) bean;
					List<AppenderRef> appenderRefs = catBean.getAppenderRef();
					logFileNameSet.addAll(fetchLogFileNamesFromReferencedAppenders(appenderRefs, appenderBeans));
				} else if (bean instanceof com.zallador.platform.management.configuration.common.types.log4j.Logger) {
					com.zallador.platform.management.configuration.common.types.log4j.Logger logBean = (com.zallador.platform.management.configuration.common.types.log4j.Logger) bean;
					List<AppenderRef> appenderRefs = logBean.getAppenderRef();
					logFileNameSet.addAll(fetchLogFileNamesFromReferencedAppenders(appenderRefs, appenderBeans));
				}
			}
		}

		return logFileNameSet;
	}

	// Never returns normally, so code after a call to it in a caller does not run. The localized
	// text is built from the key and substitutions, and details carries the raw text.
	private void throwException(Severity severity, String key, String details, Object[] substituions) throws ConfigurationValidationException {
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		errors.add(ValidationMessage.Factory.create(severity, Resources.getMessage(key, substituions, CommonLog4jConfigurationValidator.class), details));
		throw new ConfigurationValidationException(errors);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration)
			throws ConfigurationValidationException {

		// The cast is a precondition: any other object type raises ClassCastException instead of a
		// validation message.
		Configuration newLog4jConfigBean = (Configuration) newConfiguration;
		List<Object> catOrLoggerBean = newLog4jConfigBean.getCategoryOrLogger();
		List<Appender> appenderBeans = newLog4jConfigBean.getAppender();
		// Runs first, so a configuration with duplicate files fails before any service is
		// contacted.
		if (!checkIfLogFileNameIsUniqueAcrossAppenders(appenderBeans)) {
			throwException(Severity.ERROR, "SPMCFGE0078", "Duplicate log file name enteries within the configuration.", null);
		}
		Set<String> newLogFileNameSet = logFileNamesReferenced(catOrLoggerBean, appenderBeans);

		try {
			Set<String> existingLogFileNameSetAcrossRuntimes = new HashSet<String>();
			try {
				// Reads every runtime component, including the one being configured, so a new
				// configuration also conflicts with files already used by that same component.
				Collection<RuntimeComponent> runtimeComponents = inventoryService.get().getRuntimeComponents();
				for (RuntimeComponent rc : runtimeComponents) {
					populateExistingLogFileNameAcrossRuntime(existingLogFileNameSetAcrossRuntimes, rc);
				}
			} catch (PlatformManagerException e) {
				logger.error("Error during validation of Log4j configuration.", e);
				// Also catches PlatformManagerException from loading per-component configurations,
				// so those failures are reported with the inventory wording too.
				throwException(Severity.ERROR, "SPMCFGE0004", "Inventory Service is not available", null);
			}

			// Throws on the first clash found in HashSet iteration order, so only one conflicting
			// name is reported.
			if (!existingLogFileNameSetAcrossRuntimes.isEmpty() && !newLogFileNameSet.isEmpty()) {
				for (String newLogFileName : newLogFileNameSet) {
					if (existingLogFileNameSetAcrossRuntimes.contains(newLogFileName)) {
						throwException(Severity.ERROR, "SPMCFGE0079", "Log FileName " + newLogFileName + " already exists.", new Object[] { newLogFileName });
					}
				}
			}

			// validating disk space and log location if new file name is present
			if (!newLogFileNameSet.isEmpty()) { // new file name is present
				// Gated on any referenced file, but the checks then cover every appender with a
				// file param, including appenders no category or logger uses. Creation is probed
				// before space.
				checkIfLogFilesCanBeCreatedAcrossAppenders(appenderBeans);
				checkIfLogDirectoryDiskSpaceAdequateAcrossAppenders(appenderBeans);
			}
		} catch (IOException e) {
			// IOException from the configuration service calls ends here with its own detail text.
			logger.error("Error during validation of Log4j configuration.", e);
			throwException(Severity.ERROR, "SPMCFGE0004", "Configuration Service is not available", null);
		}
		// An empty collection means the configuration passed. Problems are never returned, only
		// thrown.
		return Collections.emptyList();
	}

	private void populateExistingLogFileNameAcrossRuntime(Set<String> existingLogFileNameSetAcrossRuntimes, RuntimeComponent rc) throws IOException,
			PlatformManagerException {
		// Only COMMON-LOG4J and COMMON-LOG instances are read, always in CURRENT status. Other
		// configuration types are ignored.
		for (ConfigurationInstance ci : configurationService.get().getConfigurationInstances(rc.getId())) {
			if ("COMMON-LOG4J".equals(ci.getConfigurationTypeId())) {
				Configuration existingLog4jConfigBean = (Configuration) configurationService.get().loadConfiguration(rc.getId(), ci.getId(),
						ConfigurationStatus.CURRENT);
				existingLogFileNameSetAcrossRuntimes.addAll(logFileNamesReferenced(existingLog4jConfigBean.getCategoryOrLogger(),
						existingLog4jConfigBean.getAppender()));
			} else if ("COMMON-LOG".equals(ci.getConfigurationTypeId())) {
				// COMMON-LOG uses a separate set of bean types, so it has its own extraction
				// helpers below.
				WebmJournalLogging existingLogConfigBean = (WebmJournalLogging) configurationService.get().loadConfiguration(rc.getId(), ci.getId(),
						ConfigurationStatus.CURRENT);
				existingLogFileNameSetAcrossRuntimes.addAll(logFileNamesReferencedForCommonLog(existingLogConfigBean.getCategoryOrLogger(),
						existingLogConfigBean.getAppender()));
			}

		}
	}

	// Mirrors logFileNamesReferenced for the COMMON-LOG bean types. Elements that are neither
	// category nor logger add nothing.
	private Set<String> logFileNamesReferencedForCommonLog(List<Object> categoryOrLoggerBean,
			List<com.zallador.platform.management.configuration.common.types.log.Appender> appender) {
		Set<String> logFileNameSet = new HashSet<String>();
		if (!categoryOrLoggerBean.isEmpty()) {
			Iterator<Object> iter = categoryOrLoggerBean.iterator();
			while (iter.hasNext()) {
				Object bean = iter.next();
				if (bean instanceof com.zallador.platform.management.configuration.common.types.log.Category) {
					com.zallador.platform.management.configuration.common.types.log.Category catBean = (com.zallador.platform.management.configuration.common.types.log.Category) bean;
					List<com.zallador.platform.management.configuration.common.types.log.AppenderRef> appenderRefs = catBean.getAppenderRef();
					logFileNameSet.addAll(fetchLogFileNamesFromReferencedAppendersForCommonLog(appenderRefs, appender));
				} else if (bean instanceof com.zallador.platform.management.configuration.common.types.log.Logger) {
					com.zallador.platform.management.configuration.common.types.log.Logger logBean = (com.zallador.platform.management.configuration.common.types.log.Logger) bean;
					List<com.zallador.platform.management.configuration.common.types.log.AppenderRef> appenderRefs = logBean.getAppenderRef();
					logFileNameSet.addAll(fetchLogFileNamesFromReferencedAppendersForCommonLog(appenderRefs, appender));
				}
			}
		}

		return logFileNameSet;
	}

	private List<String> fetchLogFileNamesFromReferencedAppendersForCommonLog(
			List<com.zallador.platform.management.configuration.common.types.log.AppenderRef> appenderRefs,
			List<com.zallador.platform.management.configuration.common.types.log.Appender> appender) {
		List<String> logFileNameLst = new ArrayList<String>();

		List<String> appenderReferences = new ArrayList<String>();
		for (com.zallador.platform.management.configuration.common.types.log.AppenderRef aRef : appenderRefs) {
			// A reference may be a plain appender name or an appender object, which is reduced to
			// its name. Any other type is dropped.
			if (aRef.getRef() instanceof String) {
				appenderReferences.add((String) aRef.getRef());
			} else if (aRef.getRef() instanceof com.zallador.platform.management.configuration.common.types.log.Appender) {
				appenderReferences.add(((com.zallador.platform.management.configuration.common.types.log.Appender) aRef.getRef()).getName());
			}
		}
		if (!appenderReferences.isEmpty()) {
			for (com.zallador.platform.management.configuration.common.types.log.Appender appBean : appender) {
				if (appenderReferences.contains(appBean.getName())) {
					String logFileName = getFileParamFromAppenderCommonLog(appBean);
					if (logFileName != null) {
						logFileNameLst.add(logFileName);
					}
				}
			}
		}

		return logFileNameLst;

	}

	// Same last-match rule as getFileParamFromAppender.
	private String getFileParamFromAppenderCommonLog(com.zallador.platform.management.configuration.common.types.log.Appender appBean) {
		String fileName = null;
		List<com.zallador.platform.management.configuration.common.types.log.Param> appenderParams = appBean.getParam();
		for (com.zallador.platform.management.configuration.common.types.log.Param param : appenderParams) {
			if (FILE_KEY.equalsIgnoreCase(param.getName())) {
				fileName = param.getValue();
			}
		}
		return fileName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
			Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
		// Perform configuration data validation.
		Configuration updateLog4jConfigBean = (Configuration) newConfiguration;
		// Same validation as for a new configuration, except for the runtime-component filter
		// below.
		List<Object> catOrLoggerBean = updateLog4jConfigBean.getCategoryOrLogger();
		List<Appender> appenderBeans = updateLog4jConfigBean.getAppender();
		if (!checkIfLogFileNameIsUniqueAcrossAppenders(appenderBeans)) {
			throwException(Severity.ERROR, "SPMCFGE0078", "Duplicate log file name enteries within the configuration.", null);
		}
		Set<String> newLogFileNameSet = logFileNamesReferenced(catOrLoggerBean, appenderBeans);
		Set<String> existingLogFileNameSetAcrossRuntimes = new HashSet<String>();

		try {
			try {
				Collection<RuntimeComponent> runtimeComponents = inventoryService.get().getRuntimeComponents();
				for (RuntimeComponent rc : runtimeComponents) {
					// Skips the component being updated, so its own current files, which the
					// update replaces, do not count as conflicts.
					if (!rc.getId().equals(runtimeComponent.getId())) {
						populateExistingLogFileNameAcrossRuntime(existingLogFileNameSetAcrossRuntimes, rc);
					}
				}
			} catch (PlatformManagerException e) {
				logger.error("Error during validation of Log4j configuration.", e);
				throwException(Severity.ERROR, "SPMCFGE0004", "Inventory Service is not available", null);
			}
			if (!existingLogFileNameSetAcrossRuntimes.isEmpty() && !newLogFileNameSet.isEmpty()) {
				for (String newLogFileName : newLogFileNameSet) {
					if (existingLogFileNameSetAcrossRuntimes.contains(newLogFileName)) {
						throwException(Severity.ERROR, "SPMCFGE0079", "Log FileName " + newLogFileName + " already exists.", new Object[] { newLogFileName });
					}
				}
			}

			// validating disk space and log location if new file name is present
			if (!newLogFileNameSet.isEmpty()) { // new file name is present
				checkIfLogFilesCanBeCreatedAcrossAppenders(appenderBeans);
				checkIfLogDirectoryDiskSpaceAdequateAcrossAppenders(appenderBeans);
			}
		} catch (IOException e) {
			logger.error("Error during validation of Log4j configuration.", e);
			throwException(Severity.ERROR, "SPMCFGE0004", "Configuration Service is not available", null);
		}
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
			Object configuration) {
		// Deletion is never blocked.
		return Collections.emptyList();
	}

	/**
	 * OSGi DS method for setting a <code>InventoryService</code> implementation.
	 *
	 * @param inventoryService
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
	public void setInventoryService(InventoryService inventoryService) {
		// Holds the latest bound service. The unset method clears it only if it is still this one.
		this.inventoryService.set(inventoryService);
	}

	/**
	 * OSGi DS method for setting a <code>ConfigurationService</code> implementation.
	 *
	 * @param configurationService
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService.set(configurationService);
	}
}
