package com.zallador.platform.management.common;

import org.slf4j.MDC;

/**
 * Constants representing a contract for data that a {@link JobDefinition} whose type is
 * {@link JobType#SYSTEM} provides through {@link Job#getJobDataMap()} and that is consumed
 * elsewhere within a different component.
 *
 */
public final class JobDataMappings {

    /**
     * Prefix for the key in the job data map for a list of log access entries of a job of type
     * {@link JobType#SYSTEM}.
     */
    public static final String PREFIX_LOG_ACCESS = "LOG_ACCESS"; //$NLS-NON$
    /**
     * Joins prefix, component id and log alias into one key, e.g.
     * "LOG_ACCESS/OSGI-SPM/installLog.txt".
     */
    public static final char DELIMITER = '/'; //$NLS-NON$

    //patterns
    public static final String GREEDY_ANY_STR_PATTERN = ".*"; //$NLS-NON$

    /**
     * e.g. ".*?\s+%s((\s+.*)|$)"
     */
    public static final String KEYWORD_CORRELATION_ID_PATTERN_FORMAT = System //
            .getProperty( //
                "job.data.mapping.corrid.pattern.fmt", //$NLS-NON$
                GREEDY_ANY_STR_PATTERN + "?\\s+%s((\\s+.*)|$)");
    /**
     * Matches any text containing the keyword. The keyword is inserted as is, so regex
     * metacharacters in it keep their meaning.
     */
    public static final String KEYWORD_PATTERN_FORMAT = GREEDY_ANY_STR_PATTERN + "?%s" + GREEDY_ANY_STR_PATTERN; //$NLS-NON$

    //data map entry templates
    public static final String PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT = String.format("%s"+JobDataMappings.DELIMITER+"%s"+JobDataMappings.DELIMITER+"%s", JobDataMappings.PREFIX_LOG_ACCESS, Constants.PLATFORM_MANAGER_OSGI_RUNTIME_COMPONENT_ID, "%s");

    //log access constants
    public static final String LOG_ACCESS_ENTRY_INSTALLER = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, InstallerLogs.INSTALLER_LOG_ALIAS);
    public static final String LOG_ACCESS_ENTRY_INSTALLER_UNINSTALL = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, InstallerLogs.INSTALLER_UNINSTALL_LOG_ALIAS);
    public static final String DEFAULT_LOG_ALIAS = "default.log";
    public static final String LOG_ACCESS_ENTRY_SUM_PROVISIONING = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, SumLogs.SUM_PROVISIONING_LOG_ALIAS);
    public static final String LOG_ACCESS_ENTRY_SUM_LAUNCHER = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, SumLogs.SUM_LAUNCHER_LOG_ALIAS);
    public static final String LOG_ACCESS_ENTRY_PROVISIONING_LOG = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, InstallerLogs.SD_PROVISION_LOG_ALIAS);
    public static final String LOG_ACCESS_DEFAULT_LOG = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, DEFAULT_LOG_ALIAS);
    public static final String MIGRATION_LOG_ALIAS = "migrationLog.txt";
    public static final String LOG_ACCESS_MIGRATION_LOG = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, MIGRATION_LOG_ALIAS);

    public static final String LOG_ACCESS_CORRELATION_ID_PREFIX_PROPERTY = "com.zallador.platform.management.diagnostics.correlationid.logprefix";
    /**
     * Read once when the class loads and put directly before the correlation id in log patterns.
     */
    public static final String LOG_ACCESS_CORRELATION_ID_PREFIX = System.getProperty(LOG_ACCESS_CORRELATION_ID_PREFIX_PROPERTY, "#"); //$NLS-NON$

    /**
     * Key in the {@link Job}'s data map for the default text log.
     */
    public static final String ENTRY_DEFAULT_JOB_LOG = "defaultJobLog";
    /**
     * Key in the {@link Job}'s data map for the internal job type.
     */
    public static final String ENTRY_INTERNAL_JOB_TYPE = "internalJobType";
    public static final String ENTRY_FOUND_ARTIFACTS = "foundArtifacts";
    public static final String JOB_TYPE_SYSTEM = "SYSTEM";

    /**
     * Builds a regex that selects log lines for the correlation id held in this thread's MDC. With
     * no id in the MDC, every line matches. With id "42" and default settings the result is
     * ".*?\s+#42((\s+.*)|$)": whitespace must precede the id, and the line must end there or
     * continue after whitespace.
     */
    public static String getKeywordCorrelationIdPattern() {
        final String correlationId = MDC.get(Constants.CC_CORRELATION_ID_KEY);
        if (correlationId == null) {
            return GREEDY_ANY_STR_PATTERN;
        }
        return String.format(JobDataMappings.KEYWORD_CORRELATION_ID_PATTERN_FORMAT, String.format("%s%s", JobDataMappings.LOG_ACCESS_CORRELATION_ID_PREFIX, correlationId));
    }

    /**
     * With a correlation id "42" in the MDC this returns "LOG_ACCESS/OSGI-SPM/sum_debug_42.log".
     * Without one it returns "LOG_ACCESS/OSGI-SPM/sum_debug.log".
     */
    public static String getSumDebugLogAccessEntry() {
        String sumDebugLogAlias = SumLogs.SUM_DEBUG_LOG_ALIAS;
        final String correlationId = MDC.get(Constants.CC_CORRELATION_ID_KEY);
        if (correlationId != null) {
            sumDebugLogAlias = String.format(SumLogs.SUM_DEBUG_CORRELATION_LOG_ALIAS_FORMAT, correlationId);
        }
        return String.format(PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, sumDebugLogAlias);
    }

    private JobDataMappings() {
        //not to be instantiated
    }
}
