package com.zallador.platform.management.util;

import java.nio.charset.Charset;

/**
 * This class provides general useful constants of character.
 *
 */
public final class CharacterTools {

    /**
     * Unix line feed.
     */
    public static final char LINE_FEED = 10;

    /**
     * Unix line feed byte.
     */
    public static final byte LINE_FEED_BYTE = 10;

    /**
     * Windows carriage return.
     */
    public static final char CARRIAGE_RETURN = 13;

    /**
     * Windows carriage byte.
     */
    public static final byte CARRIAGE_RETURN_BYTE = 13;

    /**
     * Java null character.
     */
    public static final char NULL_CHAR = '\0';

    /**
     * A null character.
     */
    public static final char NULL_CHAR_BYTE = '\0';

    /**
     * A line is terminated by a carriage return character (U+000D), followed by a line feed
     * character (U+000A).
     *
     * <br />
     * CarriageReturn: <code>decimal: 13; hexa: 0x0D; escape sequence: \r; Octal: \015</code> <br />
     * LineFeed: <code>decimal: 10; hexa: 0x0A; escape sequence: \n; Octal: \012</code>
     */
    public static final String WIN_LINE_SEPARATOR = new StringBuffer(2).append(CARRIAGE_RETURN).append(LINE_FEED).toString();

    /**
     * On Linux systems line separator should be '\n'.
     */
    public static final String UNIX_LINE_SEPARATOR = new StringBuffer(1).append(LINE_FEED).toString();

    /**
     * Null string. We recognize the term "null" as: "no valid value".
     */
    public static final String NULL_STR = "null";

    /**
     * System property to override the default unicode charset name.
     * <br /> The syntax is: <code>com.zallador.platform.management.default.unicode.charset</code>
     */
    public static final String DEFAULT_UNICODE_CHARSET_NAME = System.getProperty(
            "com.zallador.platform.management.default.unicode.charset", "UTF-8");

    /**
     * Constant for the UNICODE charset, named by {@link #DEFAULT_UNICODE_CHARSET_NAME}.
     */
    public static final Charset UNICODE_CHARSET = Charset.forName(DEFAULT_UNICODE_CHARSET_NAME);

    /**
     * Private constructor to avoid instantiation.
     */
    private CharacterTools() {

    }

}
