/*
 * Joins strings into comma-separated text and splits such text back into a set of strings.
 */
package com.zallador.platform.management.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class CsvConversionTools {

    public static final char COMMA = ',';

    public static String collectionToCsv(Collection<String> aliasesCollection) {
        StringBuilder aliasesCsv = new StringBuilder();
        for (String alias : aliasesCollection) {
            // Each value is written followed by a comma, and the last comma is removed afterwards:
            // ["a","b"] gives "a,b," and then "a,b". A null element becomes an empty field.
            DsvConversionTools.appendValue(aliasesCsv, alias, COMMA);
        }
        DsvConversionTools.removeTrailingDelimiter(aliasesCsv);
        return aliasesCsv.toString();
    }

    public static Set<String> csvToSet(String aliases) {
        Set<String> result = new HashSet<String>();
        if (aliases != null) {
            // StringTokenizer skips empty tokens, so "a,,b" gives {a, b}. Duplicates collapse into
            // one, and null input gives an empty set.
            StringTokenizer aliasesTokanizer = new StringTokenizer(aliases, Character.toString(COMMA));
            while (aliasesTokanizer.hasMoreTokens()) {
                result.add(aliasesTokanizer.nextToken());
            }
        }
        return result;
    }

}
