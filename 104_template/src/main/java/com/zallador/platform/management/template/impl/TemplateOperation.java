package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.JobExecutionException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;

import java.util.Collection;

import org.slf4j.Logger;

/**
 * Abstract class for various template operations that concentrates shared functionalities.
 *
 */
abstract class TemplateOperation<T> implements JobCallable<Void> {

	/** The logger. */
	private static final Logger logger = LoggerFactory.getSlf4jLogger(TemplateOperation.class);

	/* sd-provisioning log files */
	private static final String SD_PROVISIONING_LOG_FILE_APPENDER = "sd-provisioning.log";

	/** The template alias String displayed if no alias is specified. */
	private final static String NOT_AVAILABLE_TEMPLATE_LOG_ALIAS = "NotAvailable";

	/** The log name for Platform Manager. */
	private static final String PLATFORM_MANAGER_LOG_NAME_TEMPLATES = "wrapper.log";

	/** the access definition for the Platform Manager log file. */
	private static final String LOG_ACCESS_TEMPLATES = String.format(
			JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, PLATFORM_MANAGER_LOG_NAME_TEMPLATES);

	/**
	 * The operation type.
	 */
	public enum Type {

		/** Create. */
		CREATE,

		/** Apply. */
		APPLY,

		/** Import. */
		IMPORT,

		/** Export . */
		EXPORT
	}

	/** The executed operation type. */
	protected final Type operation;

	/** The template metadata object for the current operation. */
	protected final TemplateMetadata templateMetadata;

	/** The result of this operation after completion (success). Can be used by the caller. */
	private T operationResult;

	/**
	 * The hidden enclosing constructor.
	 *
	 * @param operation        the type of the operation.
	 * @param templateMetadata the metadata object for the current operation.
	 */
	protected TemplateOperation(Type operation, TemplateMetadata templateMetadata) {
		// Nothing is validated here; templateMetadata may be null, and call() and
		// addLogAccessEntries check for that before using it.
		this.operation = operation;
		this.templateMetadata = templateMetadata;

	}

	/**
	 * Short description of current operation that can be used for user log messages.
	 *
	 * @return the short string describing this operation.
	 */
	public String getDescription() {
		// Uses the enum constant name, e.g. "Perform Template Operation APPLY".
		return String.format("Perform Template Operation %s", operation);
	}

	/**
	 * Checks that the specified value is neither null nor empty.
	 *
	 * @param value the value to be checked.
	 */
	protected void assertNotNullOrEmpty(String value, String _message) {
		// Only null and "" fail; a whitespace-only value passes.
		if (value != null && (!value.isEmpty()))
			return;
		throw new IllegalArgumentException(_message);
	}

	/**
	 * Throws {@link IllegalArgumentException} if template alias is {@code null} or empty.
	 */
	protected void assertAliasNotEmpty() {
		// Dereferences templateMetadata, so it must not be null here;
		// assertTemplateMetadataAndOptions is the check that reports null metadata with its own
		// message.
		assertNotNullOrEmpty(this.templateMetadata.getAlias(), getMessage("SPMTEME0022"));
	}

	/**
	 * Throws {@link IllegalArgumentException} if template metadata is {@code null} or has no options.
	 */
	protected void assertTemplateMetadataAndOptions() {
		if (this.templateMetadata == null) {
			throw new IllegalArgumentException(getMessage("SPMTEME0023"));
		}
		// Metadata whose options are all null, such as alias-only metadata, is refused.
		if (!this.templateMetadata.hasOptions()) {
			throw new IllegalArgumentException(getMessage("SPMTEME0024"));
		}
	}

	private String getMessage(String messageKey) {
		// Keys are resolved against this class, whereas reportWarnings resolves its key against
		// TemplateServiceImpl.
		return Resources.getMessage(messageKey, TemplateOperation.class);
	}

	/**
	 * Assembles warnings and throws a translated exception with warnings and operation.
	 *
	 * @param warnings the warnings to be reported.
	 * @param msgKey the resource bundle key for the exception.
	 * @param operationName name of the operation.
	 */
	protected void reportWarnings(Collection<String> warnings, String msgKey, String operationName) {
		// Null or empty warnings return normally; any warning at all aborts the operation by
		// throwing.
		if (warnings != null && !warnings.isEmpty()) {
			final StringBuilder warningMessage = new StringBuilder();
			for (String warning : warnings) {
				// Each warning ends with a line separator, the last one included, e.g. ["a", "b"]
				// gives "a\nb\n" on Unix.
				warningMessage.append(warning);
				warningMessage.append(PlatformTools.LINE_SEPARATOR);
			}

			// The joined warnings are message argument 0 and the operation name argument 1; msgKey
			// must exist in the resources of TemplateServiceImpl. As this method declares no
			// checked exception, JobExecutionException is unchecked and passes through call()
			// without being wrapped.
			throw new JobExecutionException(Resources.getMessage(msgKey,
					new String[]{warningMessage.toString(), operationName}, TemplateServiceImpl.class));
		}

	}

	/**
	 * Checks and initializes the operation.
	 *
	 * @throws PlatformManagerException
	 */
	protected abstract void init() throws PlatformManagerException;

	/**
	 * Performs the actual logic of the current operation. The returned value is stored as the
	 * {@link #operationResult}.
	 *
	 * @return the result of the operation.
	 * @throws PlatformManagerException
	 */
	protected abstract T execute() throws PlatformManagerException;

	/**
	 * Invokes the current operation, handles and maps exceptions.
	 *
	 * @param jobContext the job context for logging the messages into.
	 */
	@Override
	public Void call(JobContextEx jobContext) throws PlatformManagerException {

		// init() is not called here; TemplateServiceImpl calls it before starting the job, so
		// call() runs only after init() succeeded.
		jobContext.setCustomStatusDescription(String.format("Start of Template Operation %s", operation));
		// Log access entries are registered before execute() so that logs written during the
		// operation can be collected into the job result.
		addLogAccessEntries(jobContext);
		logger.info("Start of Template Operation {}.", operation);

		try {
			// The result is stored only on success; after a failure getResult() keeps returning
			// null.
			setOperationResult(execute());
		} catch (PlatformManagerException e) {
			// The placeholder alias covers operations built without metadata.
			logger.error("[SPMTEME0019]", operation,
					(templateMetadata != null) ? templateMetadata.getAlias() : NOT_AVAILABLE_TEMPLATE_LOG_ALIAS, e);
			// Every PlatformManagerException from execute() is wrapped with the operation type and
			// alias; unchecked exceptions propagate unchanged.
			throw new PlatformManagerException("SPMTEME0019",
					new Object[]{operation, (templateMetadata != null) ? templateMetadata.getAlias()
							: NOT_AVAILABLE_TEMPLATE_LOG_ALIAS},
					e, this);
		} finally {
			// Runs on success and on failure alike, so a failed job still reports an end status
			// and 100 percent progress.
			jobContext.setCustomStatusDescription(String.format("End of Template Operation %s", operation));
			jobContext.setProgress(100);
			logger.info("End of Template Operation {}", operation);
		}
		return null;
	}

	/**
	 * Adds log access entries to job context. These access entries will be used to collect messages from the
	 * appropriate log files into a job result.
	 *
	 * @param jobContext the current job context.
	 */
	private void addLogAccessEntries(JobContextEx jobContext) {
		// LOG_ACCESS_DEFAULT_LOG must be in data map.
		String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();
		// Each entry maps a log access key to a regex; correlationIdPattern selects only lines of
		// this job, while ".*" further down selects whole files.
		jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);

		// defaultJobLog specifies log to display as default to user.
		jobContext.putData("defaultJobLog", JobDataMappings.LOG_ACCESS_DEFAULT_LOG);

		// Platform Manager log.
		jobContext.putData(LOG_ACCESS_TEMPLATES, correlationIdPattern);

		// Extra logs are added only for APPLY with metadata present, and only for the option types
		// that metadata carries.
		if (this.templateMetadata != null && operation == Type.APPLY) {
			if (this.templateMetadata.hasOptionForType(Types.PRODUCTS)) {
				// sd-provisioning.log is written using Logback. Selection of log by correlation id clearly dealt with.
				final String sdLog = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT,
						SD_PROVISIONING_LOG_FILE_APPENDER);
				jobContext.putData(sdLog, correlationIdPattern);
				// Add regex to display content of additional log file in "universe", i.e. Snapshot Deployer Provisioning log file.
				final String sdProvisioningScriptLog = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT,
						"sd-provisioning-from-image.log");
				jobContext.putData(sdProvisioningScriptLog, ".*");
				jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_INSTALLER, ".*");
			}
			// For TemplateMetadataImpl this is also true when only a patches option is set.
			if (this.templateMetadata.hasOptionForType(Types.FIXES)) {
				final String sumLogAccessEntry = JobDataMappings.getSumDebugLogAccessEntry();
				jobContext.putData(sumLogAccessEntry, ".*");
				jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_SUM_LAUNCHER, ".*");
				jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_SUM_PROVISIONING, correlationIdPattern);
			}
			if (this.templateMetadata.hasOptionForType(Types.MIGRATION)) {
				jobContext.putData(JobDataMappings.LOG_ACCESS_MIGRATION_LOG, ".*");
			}

		}
	}

	/**
	 * Sets the operation result.
	 *
	 * @param result the {@link #operationResult} object to set.
	 */
	private synchronized void setOperationResult(T result) {
		// Written by the job thread and read by the caller through getResult; synchronizing both
		// sides makes the value visible across threads.
		this.operationResult = result;
	}

	/**
	 * Gets the result of the specified operation.
	 *
	 * @return the result of the specified operation.
	 */
	public synchronized T getResult() {
		return operationResult;
	}

}
