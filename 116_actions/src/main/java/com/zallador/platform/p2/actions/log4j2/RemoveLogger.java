package com.zallador.platform.p2.actions.log4j2;

public class RemoveLogger extends Log4j2PropertiesFileAction {

    /**
     * Removes an Log4j2 property configuration for a logger to the log4j2.properties
     * file. Specifically for a logger the following has to be removed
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
     *             in case of an error while removing of the logger config
     */  
    @Override
    protected String doExecuteInternal() throws Exception {
        String loggerName = getParameter(String.class, PARAM_NAME);
        // Non-null here because doExecute runs the skip check first, which ensures the name is in
        // the map.
        String loggerPrefix = loggerToPrefixMap.get(loggerName);
        // "name" is the first line AddLogger writes, so the blank line before the block goes with
        // it. The appended "." keeps prefix "logger.1" from matching "logger.10." lines.
        String removedLines = removePrefixedConfFromFileLines(loggerPrefix, PARAM_NAME);
        
        return "Removing logger with configuration: " + removedLines;
    }

    @Override
    protected String checkIfExecutionIsSkippable() {
        String loggerName = getParameter(String.class, PARAM_NAME);

        if (!isConfigurationPresent(loggerToPrefixMap, loggerName)) {
            return String.format("Logger with name '%s' will not be removed as it is not present", loggerName);
        } 

        return null;
    }

}
