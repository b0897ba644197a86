package com.zallador.platform.p2.actions.log4j2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one appender block after the last line mentioning "appender.", unless an appender with the
 * same name is already present.
 */
public class AddAppender extends Log4j2PropertiesFileAction {

    private static final String PARAM_ATTRIBUTES = "attributes";
    
    private static final String FILE_NAME_ATTR = "fileName";
    private static final String FILE_PATTERN_ATTR = "filePattern";
    
    /**
     * Adds an Log4j2 property configuration for an appender to the
     * log4j2.properties file. Specifically for an appender the following has to be added:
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
     *             in case of an error while adding the appender config
     */    
    @Override
    protected String doExecuteInternal() throws Exception {
        String appenderType = getParameter(String.class, PARAM_TYPE);
        String appenderName = getParameter(String.class, PARAM_NAME);
        String appenderAttributes = getParameter(String.class, PARAM_ATTRIBUTES);
        
        // Property keys use a lowercased id with dots turned into underscores, e.g. name
        // "UMC.FileOut" gives keys under "appender.umc_fileout.".
        String appenderId = appenderName.toLowerCase().replace('.', '_');
        List<String> appenderConfList = new ArrayList<String>();
        appenderConfList.add(APPENDER_PREFIX + appenderId + ELEMENT_SEPARATOR + PARAM_TYPE + PROP_SEPARATOR + appenderType);
        appenderConfList.add(APPENDER_PREFIX + appenderId + ELEMENT_SEPARATOR + PARAM_NAME + PROP_SEPARATOR + appenderName);
        
        String[] attributes = getPipeSeparatedElements(appenderAttributes);
        for (int i = 0; i < attributes.length; i++) {
            String attribute = attributes[i].trim();
            
            // Backslash is an escape character in properties files, so paths are written with
            // forward slashes, e.g. "fileName=C:\logs\a.log" becomes "fileName=C:/logs/a.log".
            if (attribute.startsWith(FILE_NAME_ATTR) || attribute.startsWith(FILE_PATTERN_ATTR)) {
                attribute = attribute.replace('\\', '/');
            }
            
            appenderConfList.add(APPENDER_PREFIX + appenderId + ELEMENT_SEPARATOR + attribute);
        }
        
        String appenderConf = transformConfToString(appenderConfList);
        addConfToFileLines(appenderConf, lastOccurenceIdxOfAppender);
        return "Adding appender with configuration: " + appenderConf;
    }

    @Override
    protected String checkIfExecutionIsSkippable() {
        String appenderName = getParameter(String.class, PARAM_NAME);

        // Matched against the exact, case-sensitive values of ".name" lines, not against the
        // derived id.
        if (isConfigurationPresent(appenderToPrefixMap, appenderName)) {
            return String.format("Appender with name '%s' will not be added as it is already present", appenderName);
        } 

        return null;
    }

}
