package com.zallador.platform.p2.actions.log4j2;

public class RemoveAppender extends Log4j2PropertiesFileAction {

    /**
     * Removes an Log4j2 property configuration for an appender to the
     * log4j2.properties file. Specifically for an appender the following has to be removed
     *
     * appender.<appender-id>.type=...
     * appender.<appender-id>.name=...
     * appender.<appender-id>.<attributes>
     *
     * <br>
     * For example section:<br>
     * <code>
     * appender.ConsoleOut.type=console <br>
     * appender.ConsoleOut.name=ConsoleOut <br>
     * appender.ConsoleOut.layout.type=PatternLayout <br>
     * appender.ConsoleOut.layout.pattern=%d %-5p [UMC %-0c] %m%n
     * </code>
     *
     * @returns message that describes the result of this action
     * @throws Exception
     *             in case of an error while removing of the appender config
     */  
    @Override
    protected String doExecuteInternal() throws Exception {
        String appenderName = getParameter(String.class, PARAM_NAME);
        // Non-null here because doExecute runs the skip check first, which ensures the name is in
        // the map.
        String appenderPrefix = appenderToPrefixMap.get(appenderName);
        // Passing "type" also removes the blank line before the type line, which AddAppender
        // writes first after a blank line.
        String removedLines = removePrefixedConfFromFileLines(appenderPrefix, PARAM_TYPE);
        
        return "Removing appender with configuration: " + removedLines;
    }

    @Override
    protected String checkIfExecutionIsSkippable() {
        String appenderName = getParameter(String.class, PARAM_NAME);

        if (!isConfigurationPresent(appenderToPrefixMap, appenderName)) {
            return String.format("Appender with name '%s' will not be removed as it is not present", appenderName);
        } 

        return null;
    }

}
