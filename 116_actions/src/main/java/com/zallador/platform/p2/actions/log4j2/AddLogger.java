package com.zallador.platform.p2.actions.log4j2;

import java.util.ArrayList;
import java.util.List;

public class AddLogger extends Log4j2PropertiesFileAction {

    private static final String PARAM_LEVEL = "level";
    private static final String PARAM_ADDITIVITY = "additivity";
    private static final String PARAM_APPENDER_REFS = "appenderRefs";
    
    private static final String APPENDER_REF = ELEMENT_SEPARATOR + "appenderRef" + ELEMENT_SEPARATOR;
    private static final String REF = ELEMENT_SEPARATOR + "ref";

    /**
     * Adds an Log4j2 property configuration for a logger to the log4j2.properties
     * file. Specifically for a logger the following has to be added:
     * 
     * logger.<logger-id>.name=...
     * logger.<logger-id>.level=...
     * <optional logger.<logger-id>.additivity=...>
     * <optional logger.<logger-id>.appenderRef.<ref-id>.ref=...>
     *
     * <br>
     * For example section:<br>
     * <code>
     * logger.IAM-Events.name=IAM.Events <br>
     * logger.IAM-Events.level=info <br>
     * logger.IAM-Events.additivity=false <br>
     * logger.IAM-Events.appenderRef.ConsoleOut.ref=ConsoleOut <br>
     * logger.IAM-Events.appenderRef.UMCFileOut.ref=UMCFileOut
     * </code>
     *
     * @returns message that describes the result of this action
     * @throws Exception
     *             in case of an error while adding the logger config
     */    
    @Override
    protected String doExecuteInternal() throws Exception {
        String loggerName = getParameter(String.class, PARAM_NAME);
        String loggerLevel = getParameter(String.class, PARAM_LEVEL);
        String loggerAdditivity = getParameter(String.class, PARAM_ADDITIVITY, "true");
        String loggerAppenderRefs = getParameter(String.class, PARAM_APPENDER_REFS, "");

        // New loggers get the next numeric id. With "logger.3" and "logger.IAM-Events" in the
        // file, the id is "4". Non-numeric ids are ignored and the count starts at 1, so the
        // lowest id given is "2".
        String loggerIdx = String.valueOf(lastLoggerIdx + 1);
        List<String> loggerConfList = new ArrayList<String>();
        String loggerNameKeyValue = PARAM_NAME + PROP_SEPARATOR + loggerName;
        loggerConfList.add(LOGGER_PREFIX + loggerIdx + ELEMENT_SEPARATOR + loggerNameKeyValue);
        loggerConfList.add(LOGGER_PREFIX + loggerIdx + ELEMENT_SEPARATOR + PARAM_LEVEL + PROP_SEPARATOR + loggerLevel);

        // Log4j2 defaults additivity to true, so the line is only written for values other than
        // "true", in any letter case.
        if (!Boolean.parseBoolean(loggerAdditivity)) {
            loggerConfList
                    .add(LOGGER_PREFIX + loggerIdx + ELEMENT_SEPARATOR + PARAM_ADDITIVITY + PROP_SEPARATOR + loggerAdditivity);
        }

        // The empty default adds no appenderRef lines.
        if (!loggerAppenderRefs.isEmpty()) {
            String[] appenderRefs = getPipeSeparatedElements(loggerAppenderRefs);

            for (int i = 0; i < appenderRefs.length; i++) {
                String appenderRefName = appenderRefs[i].trim();
                // The ref id is derived like the appender id, e.g. "UMC.FileOut" gives
                // "logger.4.appenderRef.umc_fileout.ref=UMC.FileOut".
                String appenderRefId = appenderRefName.toLowerCase().replace('.', '_');
                loggerConfList
                        .add(LOGGER_PREFIX + loggerIdx + APPENDER_REF + appenderRefId + REF + PROP_SEPARATOR + appenderRefName);
            }
        }

        String loggerConf = transformConfToString(loggerConfList);
        // Inserted after the last line mentioning "logger.". With no such line, the block goes to
        // the top of the file.
        addConfToFileLines(loggerConf, lastOccurenceIdxOfLogger);
        return "Adding logger with configuration: " + loggerConf;

    }

    @Override
    protected String checkIfExecutionIsSkippable() {
        String loggerName = getParameter(String.class, PARAM_NAME);

        if (isConfigurationPresent(loggerToPrefixMap, loggerName)) {
            return String.format("Logger with name '%s' will not be added as it is already present", loggerName);
        }

        return null;
    }

}
