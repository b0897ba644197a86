/*
 * Reorders the lines of a log42 properties file, written by an earlier migration step, so that
 * each migrated element ends up next to related ones. The file is read into a list of lines and
 * then edited in place by a fixed chain of passes. The first pass moves stray keys into their
 * logger or appender group. Later passes move static properties, filters, loggers and appenders,
 * and the passes insert or drop blank lines as they go. Each pass locates its target by scanning
 * the current list again, so positions always reflect earlier moves. The two property sets are
 * kept in fields so the static-property lookups can read them.
 */
package com.zallador.platform.migration.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.configuration.PropertiesConfiguration;

public class LogMigratorOrderer {
    /**
     * Replaced by the caller's sets on each call to orderMigratedProperties; the static and
     * additional property passes read the keys from these fields.
     */
    private PropertiesConfiguration migratedStaticProperties = new PropertiesConfiguration();
    private PropertiesConfiguration migratedAdditionalProperties = new PropertiesConfiguration();

    /**
     * Orders the migrated static properties, loggers, appenders, filters and additional properties from log42
     * 
     * @param firstAddedKey
     *            This is the first key of the added elements from log4 to log42, so it can find where the added
     *            elements begin. This would be needed in order to move the orphan elements into their appropriate place.
     *            If it is null, nothing is reordered.
     * @param targetConfigFile
     *            This is the target config file for log42
     * @param migratedStaticProperties
     *            This is the set of static properties that we added to the log42 file during the migration from log4
     * @param migratedAdditionalProperties
     *            This is the set of additional properties that were appended to the log42 file during the migration
     * @throws IOException
     *             This will be thrown if there is an IO error
     * @throws FileNotFoundException
     *             This will be thrown if the target config file cannot be opened
     */
    public void orderMigratedProperties(String firstAddedKey, File targetConfigFile,
            PropertiesConfiguration migratedStaticProperties, PropertiesConfiguration migratedAdditionalProperties)
            throws FileNotFoundException, IOException {

        // With no first added key the method returns before reading the file, so the file is left
        // unchanged.
        if (firstAddedKey == null) {
            return;
        }

        this.migratedStaticProperties.setDelimiterParsingDisabled(true);
        // The later passes read these fields, so they must be assigned before any ordering pass
        // runs.
        this.migratedStaticProperties = migratedStaticProperties;
        this.migratedAdditionalProperties.setDelimiterParsingDisabled(true);
        this.migratedAdditionalProperties = migratedAdditionalProperties;
        ArrayList<String> lines = new ArrayList<String>();
        // The whole file is held in memory, and every pass edits this list by index, shifting the
        // positions of later lines.
        try (BufferedReader br = new BufferedReader(new FileReader(targetConfigFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        }

        // The passes run in this order and share the same list. For example, getLastFilterIndex
        // falls back to the line of the last static property.
        orderOrphanElements(firstAddedKey, lines);
        orderMigratedFilters(lines);
        orderMigratedStaticProperties(lines);
        orderMigratedLoggers(lines);
        orderMigratedAppenders(lines);
        orderMigratedAdditionalProperties(lines);

        // Overwrites the target file with the reordered lines, using the platform default charset
        // and line separator.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetConfigFile)))) {
            for (String line : lines) {
                bw.write(line);
                bw.newLine();
            }
        }
    }

    /**
     * Starts at the first line containing firstAddedKey and walks forward. Complete logger or
     * appender groups are skipped, and any other key line is moved back into the earlier group
     * whose prefix it shares.
     */
    private void orderOrphanElements(String firstAddedKey, ArrayList<String> lines) {
        int nextAddedKeyIdx = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(firstAddedKey)) {
                nextAddedKeyIdx = i;
                break;
            }
        }

        // Each round skips blanks and comments, then one complete group, then blanks and comments
        // again, and treats the line it lands on as a possible orphan.
        while (nextAddedKeyIdx < lines.size()) {
            nextAddedKeyIdx = skipBlankAndComments(lines, nextAddedKeyIdx);
            if (nextAddedKeyIdx >= lines.size()) {
                break;
            }

            nextAddedKeyIdx = skipGroup(lines, nextAddedKeyIdx);
            if (nextAddedKeyIdx >= lines.size()) {
                break;
            }

            nextAddedKeyIdx = skipBlankAndComments(lines, nextAddedKeyIdx);
            if (nextAddedKeyIdx >= lines.size()) {
                break;
            }

            // The returned index is one past the examined line, whether or not that line was
            // moved.
            nextAddedKeyIdx = insertOrphanIntoGroup(lines, nextAddedKeyIdx);
        }
    }

    /**
     * Returns the first index at or after idx whose trimmed text is neither empty nor starts with
     * "#", or lines.size() if there is none.
     */
    private int skipBlankAndComments(ArrayList<String> lines, int idx) {
        while (idx < lines.size()) {
            if (lines.get(idx).trim().isEmpty() || lines.get(idx).trim().startsWith("#")) {
                idx++;
                continue;
            }

            break;
        }

        return idx;
    }

    /**
     * For "appender.console.type = Console" the group identifier is "appender.console.", and the
     * scan stops at the first following line that lacks it. The method returns idx unchanged when
     * the line is not a logger or appender key ending in type or name.
     */
    private int skipGroup(ArrayList<String> lines, int idx) {
        String line = lines.get(idx);
        String key = line.substring(0, line.indexOf("=")).trim();
        String prefix = line.substring(0, key.indexOf(".") + 1);
        if (!prefix.equals("logger.") && !prefix.equals("appender.")) {
            return idx;
        }

        String attr = getAttribute(key, prefix);
        if (!attr.equals("type") && !attr.equals("name")) {
            return idx;
        }

        // The trailing dot keeps "appender.console." from matching the lines of
        // "appender.console2.".
        String groupIdentifier = prefix + getIdentifier(key, prefix) + ".";
        idx++;

        while (idx < lines.size()) {
            if (lines.get(idx).contains(groupIdentifier)) {
                idx++;
            } else {
                break;
            }
        }

        return idx;
    }

    /**
     * For "appender.console.layout.type = X" the parent prefix is "appender.console.", and for a
     * rootLogger key it is "rootLogger.". The line moves only if an earlier line carries that
     * prefix.
     */
    private int insertOrphanIntoGroup(ArrayList<String> lines, int idx) {
        String line = lines.get(idx);
        String key = line.substring(0, line.indexOf("="));
        String prefix = line.substring(0, key.indexOf(".") + 1);
        String parentPrefix;

        if (prefix.contains("rootLogger.")) {
            parentPrefix = prefix;
        } else {
            String identifier = getIdentifier(key, prefix);
            parentPrefix = prefix + identifier + ".";
        }

        // Only lines before idx are searched, and the first match decides the target position.
        for (int i = 0; i < idx; i++) {
            if (lines.get(i).contains(parentPrefix)) {
                // Because i is below idx, removing the orphan first leaves index i pointing at the
                // same line.
                String orphan = lines.remove(idx);
                if (orphan.contains("rootLogger.")) {
                    // Root logger keys go directly after the first rootLogger line.
                    lines.add(i + 1, orphan);
                } else {
                    // If line i is not the type or name line of a group, skipGroup returns i, and
                    // the orphan is inserted just before it.
                    int endGroupIndex = skipGroup(lines, i);
                    lines.add(endGroupIndex, orphan);
                }
                break;
            }
        }

        // A moved line was removed at idx and inserted earlier, so the line that followed it is
        // still at idx + 1 in both cases.
        return idx + 1;
    }

    private void orderMigratedAppenders(ArrayList<String> lines) {
        orderElements(lines, "appender.", "appender-migrated");
    }

    private void orderMigratedLoggers(ArrayList<String> lines) {
        orderElements(lines, "logger.", "logger-migrated");
    }

    private void orderMigratedFilters(ArrayList<String> lines) {
        orderElements(lines, "filter.", "filter-migrated");
    }

    /**
     * Assumes the additional properties are the last lines of the file, one line per key.
     */
    private void orderMigratedAdditionalProperties(ArrayList<String> lines) {
        Iterator<String> additionalPropertiesKeys = migratedAdditionalProperties.getKeys();
        int countMigratedAdditionalProperties = 0;
        while (additionalPropertiesKeys.hasNext()) {
            String key = additionalPropertiesKeys.next();
            countMigratedAdditionalProperties++;
        }

        if (countMigratedAdditionalProperties != 0
                && !lines.get(lines.size() - countMigratedAdditionalProperties - 1).trim().isEmpty()) {
            addEmptyLine(lines, lines.size() - countMigratedAdditionalProperties);
        }
    }

    /**
     * Each static property is matched as "key = value". Every occurrence found after the first
     * filter or element line is moved to just before that line.
     */
    private void orderMigratedStaticProperties(ArrayList<String> lines) {
        Iterator<String> staticPropertiesKeys = migratedStaticProperties.getKeys();
        while (staticPropertiesKeys.hasNext()) {
            String key = staticPropertiesKeys.next();
            String value = migratedStaticProperties.getProperty(key).toString();
            String staticProperty = key + " = " + value;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).contains(staticProperty)) {
                    // The empty prefix makes getIndex return the first filter index, which falls
                    // back to the earliest rootLogger, logger or appender line.
                    if (i > getIndex(lines, "", 0)) {
                        // When a blank line precedes the block, it is removed so the moved
                        // property joins the properties above. That removal shifts the property
                        // from i to i - 1.
                        if (getIndex(lines, "", 0) > 0 && lines.get(getIndex(lines, "", 0) - 1).trim().isEmpty()) {
                            lines.remove(getIndex(lines, "", 0) - 1);
                            String line = lines.remove(i - 1);
                            lines.add(getIndex(lines, "", 0), line);
                        } else {
                            String line = lines.remove(i);
                            lines.add(getIndex(lines, "", 0), line);
                        }
                        // Drops a blank line left near the property's old position, if there is
                        // one.
                        removeEmptyLine(lines, i + 1);
                    }
                }
            }
        }
        // Ensures a single blank line separates the static properties from the following block.
        addEmptyLine(lines, getIndex(lines, "", 0));
    }

    /**
     * Handles keys such as "appender.appender-migrated2.type". Each contiguous run of lines for
     * one migrated element is moved to follow the element numbered one lower, with blank lines on
     * both sides.
     */
    private void orderElements(ArrayList<String> lines, String elementPrefix, String migratedPrefix) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(elementPrefix + migratedPrefix)) {
                String currentLine = lines.get(i);
                String key = currentLine.substring(0, currentLine.indexOf("=")).trim();
                String prefix = currentLine.substring(0, key.indexOf(".") + 1);
                String elementID = getIdentifier(key, prefix);
                // The number after the migrated prefix is parsed: "appender-migrated2" gives
                // 2 - 1 = 1, so the element goes after the lines of "appender-migrated1". A result
                // of 0 places it after the last unmigrated element of that kind.
                int counterMigratedElement = Integer.parseInt(elementID.substring(migratedPrefix.length())) - 1;
                // Makes sure a blank line follows the last line of the preceding element.
                boolean isAddedEmptyLine = addEmptyLine(lines,
                        getIndex(lines, elementPrefix, counterMigratedElement) + 1);
                // The blank line was inserted before the current line, so i is advanced to keep
                // pointing at it.
                if (isAddedEmptyLine) {
                    i++;
                }

                // Position +1 from the preceding element's last line holds the blank line, so
                // moved lines start at +2, then +3, and so on.
                int counter = 2;
                // The target index is recomputed on each move. Because each line is reinserted at
                // or before j, the next original line is again at j + 1.
                for (int j = i; j < lines.size(); j++) {
                    if (lines.get(j).contains(prefix + elementID)) {
                        String line = lines.remove(j);
                        lines.add(getIndex(lines, elementPrefix, counterMigratedElement) + counter, line);
                        counter++;
                    } else {
                        // Stops at the first line not belonging to this element and resumes the
                        // outer scan from there.
                        i = j;
                        break;
                    }
                }
                // Adds a blank line after the moved block unless the block reaches the end of the
                // list.
                if (getIndex(lines, elementPrefix, counterMigratedElement) + counter < lines.size()) {
                    addEmptyLine(lines, getIndex(lines, elementPrefix, counterMigratedElement) + counter);
                }
                // Removes a blank line left behind where the element's lines used to be.
                removeEmptyLine(lines, i + 1);
            }
        }
    }

    /**
     * Inserts an empty line at index unless the line there is already blank, and reports whether
     * it inserted one. The index must be below lines.size().
     */
    private boolean addEmptyLine(ArrayList<String> lines, int index) {
        if (!lines.get(index).trim().isEmpty()) {
            lines.add(index, "");
            return true;
        }
        return false;
    }

    /**
     * Unlike addEmptyLine, this checks the bounds, so an index that is out of range simply returns
     * false.
     */
    private boolean removeEmptyLine(ArrayList<String> lines, int index) {
        if (0 <= index && index < lines.size() && lines.get(index).trim().isEmpty()) {
            lines.remove(index);
            return true;
        }

        return false;
    }

    /**
     * Any prefix other than the three element kinds, including the empty string, yields the first
     * filter index.
     */
    private int getIndex(ArrayList<String> lines, String elementPrefix, int countMigratedElements) {
        if (elementPrefix.equals("appender.")) {
            return getLastAppenderIndex(lines, countMigratedElements);
        } else if (elementPrefix.equals("logger.")) {
            return getLastLoggerIndex(lines, countMigratedElements);
        } else if (elementPrefix.equals("filter.")) {
            return getLastFilterIndex(lines, countMigratedElements);
        } else {
            return getFirstFilterIndex(lines);
        }
    }

    /**
     * Appender lines exclude migrated, rootLogger and logger lines. Because contains is
     * case-sensitive, "rootLogger." lines never contain "logger.", so both exclusions are needed.
     */
    private int getFirstAppenderIndex(ArrayList<String> lines) {
        int firstAppenderIndex = -1;

        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains("appender.") && !lines.get(i).contains("appender-migrated")
                    && !lines.get(i).contains("rootLogger.") && !lines.get(i).contains("logger.")) {
                firstAppenderIndex = i;
                break;
            }
        }

        if (firstAppenderIndex == -1) {
            firstAppenderIndex = getFirstLoggerIndex(lines);
        }

        return firstAppenderIndex;
    }

    /**
     * With a count of 0 the result is the last unmigrated appender line. With a count of N it is
     * the last line containing "appender-migratedN.", where the dot stops "migrated1." from
     * matching "migrated10.". If nothing matches, the first logger line is used.
     */
    private int getLastAppenderIndex(ArrayList<String> lines, int countMigratedElements) {
        int lastAppenderIndex = -1;

        for (int i = 0; i < lines.size(); i++) {
            if (countMigratedElements == 0 && lines.get(i).contains("appender.")
                    && !lines.get(i).contains("appender-migrated") && !lines.get(i).contains("rootLogger.")
                    && !lines.get(i).contains("logger.")) {
                lastAppenderIndex = i;
            } else if (lines.get(i).contains("appender.")
                    && lines.get(i).contains("appender-migrated" + countMigratedElements + ".")
                    && !lines.get(i).contains("rootLogger.") && !lines.get(i).contains("logger.")) {
                lastAppenderIndex = i;
            }
        }

        if (lastAppenderIndex == -1) {
            lastAppenderIndex = getFirstLoggerIndex(lines);
        }

        return lastAppenderIndex;
    }

    /**
     * Returns the first line containing "logger.", or the root logger index if there is none.
     */
    private int getFirstLoggerIndex(ArrayList<String> lines) {
        int firstLoggerIndex = -1;

        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains("logger.")) {
                firstLoggerIndex = i;
                break;
            }
        }

        if (firstLoggerIndex == -1) {
            firstLoggerIndex = getRootLoggerIndex(lines);
        }

        return firstLoggerIndex;
    }

    /**
     * Follows the same counting rule as getLastAppenderIndex, but for logger keys, and falls back
     * to the root logger line.
     */
    private int getLastLoggerIndex(ArrayList<String> lines, int countMigratedElements) {
        int lastLoggerIndex = -1;

        for (int i = 0; i < lines.size(); i++) {
            if (countMigratedElements == 0 && lines.get(i).contains("logger.")
                    && !lines.get(i).contains("logger-migrated")) {
                lastLoggerIndex = i;
            } else if (lines.get(i).contains("logger.")
                    && lines.get(i).contains("logger-migrated" + countMigratedElements + ".")) {
                lastLoggerIndex = i;
            }
        }

        if (lastLoggerIndex == -1) {
            lastLoggerIndex = getRootLoggerIndex(lines);
        }

        return lastLoggerIndex;
    }

    private int getRootLoggerIndex(ArrayList<String> lines) {
        int rootLoggerIndex = -1;

        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains("rootLogger.")) {
                rootLoggerIndex = i;
                break;
            }
        }

        if (rootLoggerIndex == -1) {
            // When there is no rootLogger line, the result is lines.size() + 1, which is past the
            // end of the list.
            rootLoggerIndex = lines.size() + 1;
        }

        return rootLoggerIndex;
    }

    private int getFirstFilterIndex(ArrayList<String> lines) {
        int firstFilterIndex = -1;

        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains("filter.") && !lines.get(i).contains("filter-migrated")
                    && !lines.get(i).contains("appender.") && !lines.get(i).contains("logger.")) {
                firstFilterIndex = i;
                break;
            }
        }

        // Without an unmigrated filter, the earliest of the rootLogger, first logger and first
        // appender lines is chosen. Each of those lookups has its own fallback chain.
        if (firstFilterIndex == -1) {
            if (getRootLoggerIndex(lines) < getFirstLoggerIndex(lines)
                    && getRootLoggerIndex(lines) < getFirstAppenderIndex(lines)) {
                firstFilterIndex = getRootLoggerIndex(lines);
            } else if (getFirstLoggerIndex(lines) < getFirstAppenderIndex(lines)) {
                firstFilterIndex = getFirstLoggerIndex(lines);
            } else {
                firstFilterIndex = getFirstAppenderIndex(lines);
            }
        }

        return firstFilterIndex;
    }

    /**
     * Follows the same counting rule as the appender and logger lookups. When no filter matches,
     * it falls back to the last static property line.
     */
    private int getLastFilterIndex(ArrayList<String> lines, int countMigratedElements) {
        int lastFilterIndex = -1;

        for (int i = 0; i < lines.size(); i++) {
            if (countMigratedElements == 0 && lines.get(i).contains("filter.")
                    && !lines.get(i).contains("filter-migrated") && !lines.get(i).contains("appender.")
                    && !lines.get(i).contains("logger.")) {
                lastFilterIndex = i;
            } else if (lines.get(i).contains("filter.")
                    && lines.get(i).contains("filter-migrated" + countMigratedElements + ".")
                    && !lines.get(i).contains("appender.") && !lines.get(i).contains("logger.")) {
                lastFilterIndex = i;
            }
        }

        if (lastFilterIndex == -1) {
            lastFilterIndex = getLastStaticPropertyIndex(lines);
        }

        return lastFilterIndex;
    }

    private int getLastStaticPropertyIndex(ArrayList<String> lines) {
        // Keeps the "key = value" text of the last key returned by getKeys.
        Iterator<String> staticPropertiesKeys = migratedStaticProperties.getKeys();
        String lastStaticProperty = "";
        while (staticPropertiesKeys.hasNext()) {
            String key = staticPropertiesKeys.next();
            String value = migratedStaticProperties.getProperty(key).toString();
            lastStaticProperty = key + " = " + value;
        }

        // Returns 0 when there are no static properties or the last one is not found in the lines.
        int lastStaticPropertyIndex = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (!lastStaticProperty.isEmpty() && lines.get(i).contains(lastStaticProperty)) {
                lastStaticPropertyIndex = i;
            }
        }

        return lastStaticPropertyIndex;
    }

    /**
     * For key "appender.console.layout.type" and prefix "appender.", returns "layout.type".
     * Returns null when no dot follows the identifier or the dot is the last character.
     */
    private String getAttribute(String key, String prefix) {
        String value = key.substring(prefix.length());
        int identifierEnd = value.indexOf(".");
        if (identifierEnd == -1 || identifierEnd + 1 >= value.length()) {
            return null;
        }

        return value.substring(identifierEnd + 1);
    }

    /**
     * For key "appender.console.layout.type" and prefix "appender.", returns "console", or null if
     * no dot follows the identifier.
     */
    private String getIdentifier(String key, String prefix) {
        String value = key.substring(prefix.length());
        int identifierEnd = value.indexOf(".");
        if (identifierEnd == -1) {
            return null;
        }
        return value.substring(0, identifierEnd);
    }
}
