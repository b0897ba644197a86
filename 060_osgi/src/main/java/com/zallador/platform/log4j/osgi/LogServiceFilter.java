/*
 * Log4j filter that sorts each log event by whether its context data holds an osgi.bundleId key,
 * returning the configured match result if it does and the mismatch result if not.
 */
package com.zallador.platform.log4j.osgi;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAliases;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;

@Plugin(name = "LogServiceFilter", category = "Core", elementType = "filter", printObject = false)
@PluginAliases("LogServiceFilter")
public class LogServiceFilter extends AbstractFilter {

    public LogServiceFilter(Result onMatch, Result onMismatch) {
        super(onMatch, onMismatch);
    }

    @Override
    public Result filter(LogEvent event) {
        // Only the key's presence is tested; its value is never read.
        if (event.getContextData().containsKey("osgi.bundleId")) {
            return getOnMatch();
        } else {
            return getOnMismatch();
        }
    }

    /**
     * Log4j calls this factory for a LogServiceFilter configuration element; attributes left out
     * default to ACCEPT on match and NEUTRAL on mismatch, so unmatched events go on to later
     * filters.
     */
    @PluginFactory
    public static LogServiceFilter createFilter(@PluginAttribute(value = "onMatch", defaultString = "ACCEPT") Result match,
                                                @PluginAttribute(value = "onMismatch", defaultString = "NEUTRAL") Result mismatch) {
        return new LogServiceFilter(match, mismatch);
    }
}
