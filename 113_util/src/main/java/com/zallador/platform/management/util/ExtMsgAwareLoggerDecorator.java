/*
 * Wraps an SLF4J logger so that a message given as a message key is replaced by its localised text
 * from Resources before the call is passed on. A message key is seven capital letters and four
 * digits, optionally in square brackets. Every logging overload routes its format through getMsg,
 * or through getKeyAndMsg at error level, and both funnel into msg, which leaves non-key strings
 * untouched. The level checks and getName delegate directly to the wrapped logger. The resource
 * bundle is chosen by findClass: a Class among the last two arguments wins, otherwise the class
 * given at construction is used.
 */
package com.zallador.platform.management.util;

import com.zallador.platform.management.common.l10n.Resources;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * A logger decorator, which is capable of replacing log message keys with localised messages. This
 * logger expects the localisation to occur according to the
 * {@link Resources#getMessage(Class, String, Object...)}.
 * <p>
 * The developers should use messages keys like
 * log.error(KEY_WITH_OR_WITHOUT_BRACKETS, Arg1, Arg2).
 * <p>
 * Error messages will be extended with the given key prepended.
 * 
 */
public final class ExtMsgAwareLoggerDecorator implements Logger {

    /**
     * The wrapped logger that receives every call; it is set only by the constructor, which
     * rejects null.
     */
    private Logger logger = null;

    /**
     * Examples of supported message keys:
     * <ul>
     * <li>ABCDEFG0002</li>
     * <li>[ABCDEFG0002]</li>
     * </ul>
     */
    private static final String MSG_KEY_REGEX = "^(?:\\[[A-Z]{7}[0-9]{4}\\])|(?:[A-Z]{7}[0-9]{4})$";

    /**
     * Fallback class handed to Resources.getMessage when findClass finds no Class among the
     * trailing arguments; the constructor rejects null here too.
     */
    private Class<?> classFromBundle = null;

    /**
     * Throws IllegalArgumentException for a null logger or class, so the unguarded dereferences of
     * both fields in every other method cannot meet null.
     */
    public ExtMsgAwareLoggerDecorator(Logger logger, Class<?> classFromBundle) {
        super();
        if (null == logger) {
            throw new IllegalArgumentException("logger cannot be null");
        }
        this.logger = logger;
        if (null == classFromBundle) {
            throw new IllegalArgumentException("classFromBundle cannot be null");
        }
        this.classFromBundle = classFromBundle;
    }

    @Override
    public void debug(String format) {
        // Localisation runs before the wrapped logger checks its level, so a disabled debug call
        // with a key still performs the resource lookup.
        logger.debug(getMsg(format));
    }

    @Override
    public void debug(String format, Object arg) {
        // The same arguments go both into the localisation and on to the wrapped logger, so the
        // localised text still serves as an SLF4J format and any {} left in it is filled from
        // them.
        logger.debug(getMsg(format, arg), arg);
    }

    @Override
    public void debug(String format, Object... arguments) {
        logger.debug(getMsg(format, arguments), arguments);
    }

    /**
     * With a Throwable, the key is localised without arguments, so findClass sees an empty array
     * and classFromBundle picks the bundle; the Throwable goes only to the wrapped logger.
     */
    @Override
    public void debug(String format, Throwable t) {
        logger.debug(getMsg(format), t);
    }

    @Override
    public void debug(Marker marker, String format) {
        logger.debug(marker, getMsg(format));
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        logger.debug(getMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        logger.debug(marker, getMsg(format, arg), arg);
    }

    @Override
    public void debug(Marker marker, String format, Object... argArray) {
        logger.debug(marker, getMsg(format, argArray), argArray);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        logger.debug(marker, getMsg(msg), t);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        logger.debug(marker, getMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public void error(String format) {
        // Unlike the other levels, error output carries the key itself ahead of the localised
        // text, e.g. error("[ABCDEFG0002]") logs "[ABCDEFG0002] " followed by the message.
        logger.error(getKeyAndMsg(format));
    }

    @Override
    public void error(String format, Object arg) {
        logger.error(getKeyAndMsg(format, arg), arg);
    }

    @Override
    public void error(String format, Object... arguments) {
        logger.error(getKeyAndMsg(format, arguments), arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        logger.error(getKeyAndMsg(msg), t);
    }

    @Override
    public void error(Marker marker, String format) {
        logger.error(marker, getKeyAndMsg(format));
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        logger.error(getKeyAndMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        logger.error(marker, getKeyAndMsg(format, arg), arg);
    }

    @Override
    public void error(Marker marker, String format, Object... argArray) {
        logger.error(marker, getKeyAndMsg(format, argArray), argArray);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        logger.error(marker, getKeyAndMsg(msg), t);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        logger.error(marker, getKeyAndMsg(format, arg1, arg2), arg1, arg2);
    }

    /**
     * The name and the is...Enabled checks come straight from the wrapped logger; no key
     * translation applies to them.
     */
    @Override
    public String getName() {
        return logger.getName();
    }

    @Override
    public void info(String format) {
        logger.info(getMsg(format));
    }

    @Override
    public void info(String format, Object arg) {
        logger.info(getMsg(format, arg), arg);
    }

    @Override
    public void info(String format, Object... arguments) {
        logger.info(getMsg(format, arguments), arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        logger.info(getMsg(msg), t);
    }

    @Override
    public void info(Marker marker, String format) {
        logger.info(marker, getMsg(format));
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        logger.info(getMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        logger.info(marker, getMsg(format, arg), arg);
    }

    @Override
    public void info(Marker marker, String format, Object... argArray) {
        logger.info(marker, getMsg(format, argArray), argArray);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        logger.info(marker, getMsg(msg), t);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        logger.info(marker, getMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return logger.isDebugEnabled(marker);
    }

    @Override
    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return logger.isErrorEnabled(marker);
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return logger.isInfoEnabled(marker);
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return logger.isTraceEnabled(marker);
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return logger.isWarnEnabled(marker);
    }

    @Override
    public void trace(String format) {
        logger.trace(getMsg(format));
    }

    @Override
    public void trace(String format, Object arg) {
        logger.trace(getMsg(format, arg), arg);
    }

    @Override
    public void trace(String format, Object... arguments) {
        logger.trace(getMsg(format, arguments), arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        logger.trace(getMsg(msg), t);
    }

    @Override
    public void trace(Marker marker, String format) {
        logger.trace(marker, getMsg(format));
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        logger.trace(getMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        logger.trace(marker, getMsg(format, arg), arg);
    }

    @Override
    public void trace(Marker marker, String format, Object... argArray) {
        logger.trace(marker, getMsg(format, argArray), argArray);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        logger.trace(marker, getMsg(msg), t);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        logger.trace(marker, getMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public void warn(String format) {
        logger.warn(getMsg(format));
    }

    @Override
    public void warn(String format, Object arg) {
        logger.warn(getMsg(format, arg), arg);
    }

    @Override
    public void warn(String format, Object... arguments) {
        logger.warn(getMsg(format, arguments), arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        logger.warn(getMsg(msg), t);
    }

    @Override
    public void warn(Marker marker, String format) {
        logger.warn(marker, getMsg(format));
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        logger.warn(getMsg(format, arg1, arg2), arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        logger.warn(marker, getMsg(format, arg), arg);
    }

    @Override
    public void warn(Marker marker, String format, Object... argArray) {
        logger.warn(marker, getMsg(format, argArray), argArray);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        logger.warn(marker, getMsg(msg), t);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        logger.warn(marker, getMsg(format, arg1, arg2), arg1, arg2);
    }

    /**
     * Prefixes the localised text with the key exactly as passed, brackets included, separated by
     * one space; a non-key comes back unchanged and without a prefix, because msg then skips
     * prefixFunc.
     */
    private String getKeyAndMsg(final String key, final Object... arguments) {
        return msg(m -> key + ' ' + m, key, arguments);
    }

    /**
     * Identity transform, so debug, info, trace and warn log the localised text alone.
     */
    private String getMsg(final String key, final Object... arguments) {
        return msg(m -> m, key, arguments);
    }

    /**
     * Returns the internationalised message.
     * 
     * @param prefixFunc
     *            the function that transforms the internationalised message as needed
     * @param key
     *            the message key
     * @param arguments
     *            the message arguments
     * @return the internationalised message or the given {@code key} if it is not a message key
     */
    private String msg(final Function<String, String> prefixFunc,
                       final String key, final Object... arguments) {
        if (isMsgKey(key)) {
            // The brackets are stripped only for the lookup; the full argument array is passed to
            // Resources, including any Class that findClass picked from it.
            final String msg = Resources.getMessage(findClass(arguments), extractKey(key), arguments);
            return prefixFunc.apply(msg);
        }
        // Null, plain text and ordinary SLF4J format strings fall through unchanged, so the
        // wrapped logger formats them as usual.
        return key;
    }

    private boolean isMsgKey(final String key) {
        // A null message is never a key; returning false here keeps key.matches from throwing.
        if (null == key) {
            return false;
        }
        // String.matches needs the whole input to match, so "ABCDEFG0002" and "[ABCDEFG0002]"
        // count as keys while "ABCDEFG0002 failed" or a lowercase key is treated as plain text.
        return key.matches(MSG_KEY_REGEX);
    }

    /**
     * Removes the marker brackets from the given {@code key}.
     * 
     * @param key
     * @return Returns {@code key} if the string does not have brackets or the string without the brackets.
     */
    private String extractKey(final String key) {
        // Callers reach this only after isMsgKey succeeds, so key has at least eleven characters
        // and charAt(0) cannot fail; "[ABCDEFG0002]" gives "ABCDEFG0002", while "ABCDEFG0002"
        // comes back as is.
        final int lastCharIndex = key.length() - 1;
        if (key.charAt(0) == '[' && key.charAt(lastCharIndex) == ']') {
            return key.substring(1, lastCharIndex);
        }
        return key;
    }

    private Class<?> findClass(final Object[] args) {
        final int argsLen = args.length;
        // The last argument wins if it is a Class: for error("ABCDEFG0002", "x", Other.class) the
        // arguments are ["x", Other.class], and Other.class selects the bundle.
        if (argsLen > 0 && args[argsLen - 1] instanceof Class) {
            return (Class<?>) args[argsLen - 1];
        }
        // Otherwise the argument before last is tried, so a Class may be followed by one more
        // value; a Class placed any earlier is ignored.
        if (argsLen >= 2 && args[argsLen - 2] instanceof Class) {
            return (Class<?>) args[argsLen - 2];
        }
        // With no Class in those two places, including an empty argument array, the class given at
        // construction is used.
        return classFromBundle;
    }

}
