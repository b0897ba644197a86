/*
 * Accepts a file name only when the whole name matches one of a comma-separated list of patterns,
 * where each asterisk becomes a lazy any-characters regex; DefaultLogAccess uses it to choose
 * which log files to list.
 */
package com.zallador.platform.management.diagnostics.logretrieval;

import java.io.File;
import java.io.FilenameFilter;

class LogsFilenameFilter implements FilenameFilter {

    private final static String WILD_CARD_REGEX = "\\*";
    private final static String REPLACEMENT_REGEX = ".*?";
    private final static char LOGS_PATTERN_SEPARATOR_CHAR = ',';
    private String[] includes = null;

    LogsFilenameFilter(String includes) {
        if (includes != null) {
            // Only asterisks are rewritten, so other characters keep their regex meaning; "*.log,
            // app*" becomes ".*?.log" and " app.*?".
            String regexIncludes = includes.replaceAll(WILD_CARD_REGEX, REPLACEMENT_REGEX);
            this.includes = regexIncludes.split(String.valueOf(LOGS_PATTERN_SEPARATOR_CHAR));
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        if (includes != null) {
            for (String include : includes) {
                // Trimming here drops the space left after a comma.
                if (name.matches(include.trim())) {
                    return true;
                }
            }
        }
        // A null list accepts no name.
        return false;
    }

}
