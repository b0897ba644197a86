/*
 * Turns single wrapper configuration lines into property objects. parse rejects null or empty
 * input, then recognises '#' directive lines, then splits key=value at the first '=' and picks a
 * subtype by matching the key against the two additional-property patterns, falling back to a
 * plain WrapperProperty. The helpers read the numeric index from the first regex group.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.util.LoggerFactory;

import java.text.ParseException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class WrapperPropertyFactory {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(WrapperPropertyFactory.class);

    /**
     * Both patterns are applied with matches() on the whole key, so the plain pattern never
     * matches a stripquotes key and group(1) holds the index digits.
     */
    static Pattern KEY_REGEX_WRAPPER_JAVA_ADDITIONAL = Pattern.compile("wrapper\\.java\\.additional\\.(\\d+)"); //$NON-NLS-1$
    static Pattern KEY_REGEX_WRAPPER_JAVA_ADDITIONAL_STRIPQUOTES = Pattern.compile("wrapper\\.java\\.additional\\.(\\d+)\\.stripquotes"); //$NON-NLS-1$
    /**
     * Prefix that the stripquotes property uses to rebuild its persistent key.
     */
    static final String KEY_PREFIX_WRAPPER_JAVA_ADDITIONAL = "wrapper.java.additional"; //$NON-NLS-1$

    /**
     * Names accepted directly after '#'; matching is by prefix, so include also accepts any line
     * beginning #include, such as #include.required.
     */
    static final String[] KEY_WRAPPER_DIRECTIVES = new String[] {"encoding", "include","include.required", "include.debug", "properties.debug" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /**
     * Parse and produce {@link WrapperProperty} from valid Wrapper format line.
     * 
     * @param wrapperPropertyLine a single line from a Wrapper configuration file
     * @return {@link WrapperProperty} , which corresponds to the read line.
     * @throws ParseException if the line cannot be parsed.
     */
    WrapperProperty parse( String wrapperPropertyLine ) throws ParseException {
        // Checked first because isWrapperDirective reads charAt(0), which would fail on an empty
        // string.
        if( wrapperPropertyLine == null || wrapperPropertyLine.isEmpty() ) {
            throw new ParseException(String.format("Unsupported wrapper property line format \"%s\".", wrapperPropertyLine), 0); //$NON-NLS-1$
        }
        // Directives are tested before the '=' check, so a line like #include ../conf/x.conf needs
        // no '='.
        if( isWrapperDirective(wrapperPropertyLine)) {
            logger.trace("Recognized as Wrapper Directive."); //$NON-NLS-1$
            return new WrapperDirective(wrapperPropertyLine);
        }
        if( wrapperPropertyLine.indexOf('=') == -1) {
            throw new ParseException(String.format("Unsupported wrapper property line format \"%s\".", wrapperPropertyLine), 0); //$NON-NLS-1$
        }
        logger.trace("Parsing property line \"{}\"...", wrapperPropertyLine); //$NON-NLS-1$
        // Splitting at the first '=' keeps any later '=' in the value:
        // wrapper.java.additional.3=-Dfoo=bar gives key wrapper.java.additional.3 and value
        // -Dfoo=bar. A line starting with '=' yields an empty key.
        String key = wrapperPropertyLine.substring(0, wrapperPropertyLine.indexOf('='));
        String value = wrapperPropertyLine.substring(wrapperPropertyLine.indexOf('=') + 1, wrapperPropertyLine.length());
        logger.trace("Initial split key={} value={}", key, value); //$NON-NLS-1$
        Matcher keyMatcher = KEY_REGEX_WRAPPER_JAVA_ADDITIONAL.matcher(key);
        Matcher stripQuotesMatcher = KEY_REGEX_WRAPPER_JAVA_ADDITIONAL_STRIPQUOTES.matcher(key);
        if( stripQuotesMatcher.matches() ) {
            logger.trace("Recognized as Additional Wrapper Property Stripquotes."); //$NON-NLS-1$
            return parseWrapperAdditionalStripQuotesProperty(key, value, stripQuotesMatcher);
        } else if( keyMatcher.matches() ) {
            logger.trace("Recognized as Additional Wrapper Property."); //$NON-NLS-1$
            return parseWrapperAdditionalProperty(value, keyMatcher);
        } else {
            logger.trace("Recognized as Wrapper Property."); //$NON-NLS-1$
            return new WrapperProperty(key, value);
        }
    }

    private boolean isWrapperDirective( String wrapperPropertyLine ) {
        if( wrapperPropertyLine.charAt(0) == '#'){
            for(String directive : KEY_WRAPPER_DIRECTIVES) {
                if( wrapperPropertyLine.startsWith(directive, 1)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Splits the value again at its first '=': -Dfoo=bar becomes key -Dfoo, value bar, index 3,
     * while a value without '=' such as -Xmx512m becomes the key with a null value. A digit run
     * too large for int makes Integer.parseInt throw NumberFormatException.
     */
    protected WrapperProperty parseWrapperAdditionalProperty( String value, MatchResult keyMatcher ) {
        String propertyIndex = keyMatcher.group(1);
        int index = Integer.parseInt(propertyIndex);
        String key = value;
        String parsedValue = null;
        int indexOf = value.indexOf('=');
        if( indexOf != -1 ) {
            key = value.substring(0, indexOf);
            parsedValue = value.substring(indexOf + 1, value.length());
        }
        return new WrapperAdditionalProperty(key, parsedValue, index);

    }

    /**
     * Keeps the full matched key and the raw value, adding only the index parsed from group(1).
     */
    private WrapperProperty parseWrapperAdditionalStripQuotesProperty( String key, String value, MatchResult stripQuotesMatcher ) {
        String propertyIndex = stripQuotesMatcher.group(1);
        int index = Integer.parseInt(propertyIndex);
        return new WrapperAdditionalStripQuotesProperty(key, value, index);
    }

}
