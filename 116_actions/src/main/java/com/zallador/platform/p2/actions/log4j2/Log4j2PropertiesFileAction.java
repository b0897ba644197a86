/*
 * Edits a Log4j2 properties file in place for one action run: doExecute reads the file into
 * fileLines, asks the subclass whether to skip, lets it change the lines, then writes the file
 * back only if the content changed. While reading, readFile records for appender and logger lines
 * the insertion point after the last such line, the highest numeric logger id, and maps from each
 * configured name to its key prefix. Subclasses rely on that state to add or remove blocks, so
 * readFile must run before checkIfExecutionIsSkippable and doExecuteInternal. The instance holds
 * state for one file read, and nothing here resets it.
 */
package com.zallador.platform.p2.actions.log4j2;

import com.zallador.platform.p2.actions.EnvironmentDependentAction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class Log4j2PropertiesFileAction extends EnvironmentDependentAction {

    private static final String DEFAULT_LOG_CONF_LOCATION = "/configuration/logging/log4j2.properties";
    
    private static final String OPENING_BRACKET = "(";
    private static final String CLOSING_BRACKET = ")";
    
    protected static final String ELEMENT_SEPARATOR = ".";
    protected static final String PROP_SEPARATOR = "=";
    protected static final String APPENDER_PREFIX = "appender" + ELEMENT_SEPARATOR;
    protected static final String LOGGER_PREFIX = "logger" + ELEMENT_SEPARATOR;

    protected static final String PARAM_NAME = "name";
    protected static final String PARAM_INSTALL_FOLDER = "installFolder";
    protected static final String PARAM_TYPE = "type";
    
    /**
     * Holds the file's lines, but an added block is stored as one element with embedded line
     * separators.
     */
    protected List<String> fileLines = new ArrayList<String>();
    /**
     * Map from the value of a ".name" line to the key text before ".name", e.g. "IAM.Events" to
     * "logger.3".
     */
    protected Map<String, String> loggerToPrefixMap = new HashMap<String, String>();
    protected Map<String, String> appenderToPrefixMap = new HashMap<String, String>();

    /**
     * Each is the line count just after the last matching line, so inserting there puts a block
     * after it; 0 when none was found, which inserts at the top.
     */
    protected int lastOccurenceIdxOfAppender = 0;
    protected int lastOccurenceIdxOfLogger = 0;

    /**
     * Starts at 1, so a file without numeric logger ids makes AddLogger use id 2.
     */
    protected int lastLoggerIdx = 1;

    /**
     * Performs the generic steps needed during the logging configuration files
     * manipulation. Delegates the specific algorithm of each configuration to other
     * methods. <br>
     * 
     * @returns message that describes the result of this action
     * @throws Exception
     *             in case of an error while accessing or writing the log4j2.properties file
     */
    @Override
    protected String doExecute() throws Exception {
        // The skip check and the subclass work read the maps and indexes filled here, so reading
        // comes first.
        File logConfigFile = getLogConfigFile();

        // read the content of the project configuration file
        readFile(logConfigFile);

        // check if the configuration should be skipped
        List<String> initialfileLines = new ArrayList<String>(fileLines);
        String executionSkipMessage = checkIfExecutionIsSkippable();
        if (executionSkipMessage != null) {
            return executionSkipMessage;
        }
        
        // delegate the configuration change to the subclasses
        String message = doExecuteInternal();

        // write the content to the project configuration file
        if(areListsDifferent(initialfileLines, fileLines)) {
            writeFile(logConfigFile);
        }
        return message;
    }
    
    protected abstract String doExecuteInternal() throws Exception;

    protected abstract String checkIfExecutionIsSkippable();
    
    protected boolean isConfigurationPresent(Map<String, String> confMap, String confName) {
        Set<String> confNames = confMap.keySet();

        return confNames.contains(confName);        
    }
    
    /**
     * The leading separator puts a blank line before the inserted block; writeFile emits the
     * embedded separators as they are.
     */
    protected String transformConfToString(List<String> confList) {
        return System.lineSeparator() + confList.stream().collect(Collectors.joining(System.lineSeparator()));
    }
    
    protected void addConfToFileLines(String conf, int idxToAddTo) {
        fileLines.add(idxToAddTo, conf);
    }
    
    protected String removePrefixedConfFromFileLines(String prefix, String topParameter) {
        if(prefix != null) {
            List<String> linesForRemoval = new ArrayList<String>();
            int leadingSpaceIdx = 0;
            
            // Every line containing the prefix plus "." is collected; a blank line directly above
            // the block's topParameter line is also marked for removal.
            for(int i = 0; i < fileLines.size(); i++) {
                String line = fileLines.get(i);
                if(line.contains(prefix + ELEMENT_SEPARATOR)) {
                    linesForRemoval.add(line);
                    
                    if(line.contains(prefix + ELEMENT_SEPARATOR + topParameter)) {
                        int possibleLeadingSpaceIdx = i-1;
                        if(possibleLeadingSpaceIdx >= 0 && fileLines.get(possibleLeadingSpaceIdx).isEmpty()) {
                            leadingSpaceIdx = possibleLeadingSpaceIdx;
                        }
                    }
                }
            }
            
            // A blank line at index 0 is kept, since 0 also means none was found.
            if(leadingSpaceIdx > 0) {
                fileLines.remove(leadingSpaceIdx);
            }
            // Removes by value, so any line equal to a collected one is removed wherever it
            // appears.
            fileLines.removeAll(linesForRemoval);
            
            return transformConfToString(linesForRemoval);
        }
        
        return null;
    }
    
    protected File getLogConfigFile() {
        String installFolder = getParameter(String.class, PARAM_INSTALL_FOLDER);
        String defaultLogConfigPath = installFolder + DEFAULT_LOG_CONF_LOCATION;
        // An optional "target" parameter overrides the path built from installFolder.
        String logConfigPath = getParameter(String.class, "target", defaultLogConfigPath);
        return new File(logConfigPath);
    }
    
    protected void readFile(File logConfigFile) throws IOException {

        try (BufferedReader reader = new BufferedReader(new FileReader(logConfigFile))) {
            String line;

            while ((line = reader.readLine()) != null) {
                fileLines.add(line);
                int fileLinesSize = fileLines.size();

                // The appender test runs first; "appenderRef." lines inside logger keys do not
                // contain "appender." and fall through to the logger test.
                if (line.contains(APPENDER_PREFIX)) {
                    if(fileLinesSize > lastOccurenceIdxOfAppender) {
                        lastOccurenceIdxOfAppender = fileLinesSize;
                    }
                    fillNameToPrefixMaps(line, false);
                } else if (line.contains(LOGGER_PREFIX)) {
                    if(fileLinesSize > lastOccurenceIdxOfLogger) {
                        lastOccurenceIdxOfLogger = fileLinesSize;
                    }
                    
                    // Takes the text between "logger." and the next "."; e.g. "logger.3.name=x"
                    // gives "3", raising lastLoggerIdx to 3 if lower. Non-numeric ids such as
                    // "IAM-Events" are ignored.
                    String loggerIdxString = line.substring(LOGGER_PREFIX.length());
                    loggerIdxString = loggerIdxString.substring(0, loggerIdxString.indexOf(ELEMENT_SEPARATOR));
                    try {
                        int loggerIdx = Integer.valueOf(loggerIdxString);
                        if(loggerIdx > lastLoggerIdx) {
                            lastLoggerIdx = loggerIdx;
                        }
                    } catch (NumberFormatException nfe) {}

                    fillNameToPrefixMaps(line, true);
                }
            }

        } 
    }

    protected void writeFile(File logConfigFile) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logConfigFile))) {

            for (int i = 0; i < fileLines.size(); i++) {
                String line = fileLines.get(i);
                writer.write(line);

                // Separators go only between elements, so the written file ends without a trailing
                // line separator.
                if (i < fileLines.size() - 1) {
                    writer.newLine();
                }
            }
        }
    }

    /**
     * Separates the values from a String that describe multiple elements of the
     * same type, separated by the pipe symbol, e.g.: (element1|element2|...).
     *
     * @param elementsString
     *            Actual Elements string in the format: (element1|element2|...) or
     *            element1|element2|...
     * @return String[] with the end result of the separated elements.
     *         
     */
    protected String[] getPipeSeparatedElements(String elementsString) {
        // When both brackets appear anywhere, the first and last characters are dropped, e.g.
        // "(a|b)" becomes "a|b" and splits into "a" and "b"; split drops trailing empty elements.
        if (elementsString.contains(OPENING_BRACKET) && elementsString.contains(CLOSING_BRACKET)) {
            elementsString = elementsString.substring(1, elementsString.length() - 1);
        }

        return elementsString.split("\\|");
    }
    
    private void fillNameToPrefixMaps(String line, boolean loggerLine) {
        // The name is the text after the first "=", trimmed; the prefix is everything before
        // ".name".
        if(line.contains(ELEMENT_SEPARATOR + PARAM_NAME)) {
            String name = line.substring(line.indexOf(PROP_SEPARATOR)+1).trim();
            String prefix = line.substring(0, line.indexOf(ELEMENT_SEPARATOR + PARAM_NAME));

            if(loggerLine) {
                loggerToPrefixMap.put(name, prefix);
            } else {
                appenderToPrefixMap.put(name, prefix);
            }
        }
    }
    
    /**
     * Compares contents as sets: lines present in one list but not the other make them differ,
     * while order and repeat counts are ignored.
     */
    private boolean areListsDifferent(List<String> first, List<String> second) {
        List<String> firstForCompare = new ArrayList<String>(first);
        List<String> secondForCompare = new ArrayList<String>(second);
        
        firstForCompare.removeAll(second);
        secondForCompare.removeAll(first);

        return !firstForCompare.isEmpty() || !secondForCompare.isEmpty();
    }
}
