package com.zallador.platform.management.diagnostics.logretrieval.filter;

import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.util.MathTools;

import java.util.regex.Pattern;

/**
 * Static entry points that pair a filter type with a pivot sign, and optionally a pattern.
 */
public class LogFilterBuilder {

    /**
     * Builds LogFilter with type entry number and pattern. A negative number retrieves up from the end of log, any
     * other number retrieves from the begin of log.
     * 
     * @param logEntries number of entries; negative to go up from the end of log
     * @param patternString filter pattern in regex format or null
     * @return LogFilter description
     */
    public static LogFilter logEntryNumber(Long logEntries, String patternString) {
        Pattern pattern = null;
        if (null != patternString) {
            // An invalid regex throws PatternSyntaxException here, before any filter is built.
            pattern = Pattern.compile(patternString);
        }
        // logEntries must not be null, since it is unboxed here. Zero takes the head branch. For
        // example, -50 goes to tail with 50 and is stored as -50.
        if (0 > logEntries) {
            return tailLogEntryNumber(MathTools.safeAbs(logEntries), pattern);
        } else {
            return headLogEntryNumber(MathTools.safeAbs(logEntries), pattern);
        }
    }

    /**
     * Builds LogFilter with type entry number. Retrieve beginning at the begin of log.
     * 
     * @param logEntries number of entries to go further down from the begin of log
     * @return LogFilter description
     */
    public static LogFilter headLogEntryNumber(Long logEntries) {
        return headLogEntryNumber(logEntries, null);
    }

    /**
     * Builds LogFilter with type entry number and pattern. Retrieve beginning at the begin of log.
     * 
     * @param logEntries number of entries to go further down from the begin of log
     * @param pattern filter pattern in regex format or null
     * @return LogFilter description
     */
    public static LogFilter headLogEntryNumber(Long logEntries, Pattern pattern) {
        return build(logEntries, pattern, new HeadEntryNumberBuilder());
    }

    /**
     * Builds LogFilter with type entry number for retrieving log from the end of file. Retrieve backwards from the
     * end of log.
     * 
     * @param logEntries number of entries to go up from the end of log
     * @return LogFilter description
     */
    public static LogFilter tailLogEntryNumber(Long logEntries) {
        return tailLogEntryNumber(logEntries, null);
    }

    /**
     * Builds LogFilter with type entry number and pattern for retrieving log from the end of file. Retrieve
     * backwards from the end of log.
     * 
     * @param logEntries number of entries to go up from the end of log
     * @param pattern filter pattern in regex format or null
     * @return LogFilter description
     */
    public static LogFilter tailLogEntryNumber(Long logEntries, Pattern pattern) {
        return build(logEntries, pattern, new TailEntryNumberBuilder());
    }

    /**
     * Builds LogFilter with type entry timestamp. Retrieve beginning at the begin of log.
     * 
     * @param timestamp number interpreted as timestamp
     * @return LogFilter description
     */
    public static LogFilter headLogEntryTimestamp(Long timestamp) {
        return headLogEntryTimestamp(timestamp, null);
    }

    /**
     * Builds LogFilter with type entry timestamp and pattern. Retrieve beginning at the begin of log.
     * 
     * @param timestamp number interpreted as timestamp
     * @param pattern filter pattern in regex format or null
     * @return LogFilter description
     */
    public static LogFilter headLogEntryTimestamp(Long timestamp, Pattern pattern) {
        return build(timestamp, pattern, new HeadEntryTimestampBuilder());
    }

    /**
     * Builds LogFilter with type entry timestamp for retrieving log from the end of file. Retrieve backwards from
     * the end of log.
     * 
     * @param timestamp number interpreted as timestamp
     * @return LogFilter description
     */
    public static LogFilter tailLogEntryTimestamp(Long timestamp) {
        return tailLogEntryTimestamp(timestamp, null);
    }

    /**
     * Builds LogFilter with type entry timestamp and pattern for retrieving log from the end of file. Retrieve
     * backwards from the end of log.
     * 
     * @param timestamp number interpreted as timestamp
     * @param pattern filter pattern in regex format or null
     * @return LogFilter description
     */
    public static LogFilter tailLogEntryTimestamp(Long timestamp, Pattern pattern) {
        return build(timestamp, pattern, new TailEntryTimestampBuilder());
    }

    /**
     * Every filter gets its type, then its pivot, then its pattern, and the builder's own filter
     * object is returned.
     */
    private static LogFilter build(Long pivot, Pattern pattern, AbstractLogFilterBuilder builder) {
        builder.buildLogFilterType();
        builder.buildLogFilterPivot(pivot);
        builder.buildLogFilterPattern(pattern);
        return builder.getLogFilter();
    }
}
