// Stand-in for com.webmethods.sc.WmSecureString of the password manager library.
package com.webmethods.sc;

import java.util.Arrays;

/**
 * A secret held as characters that can be erased once used.
 */
public class WmSecureString {

    private char[] chars;

    public WmSecureString(String value) {
        this(value.toCharArray());
    }

    public WmSecureString(char[] value) {
        this.chars = value.clone();
    }

    /**
     * A copy of the characters; erasing this object leaves the copy as it is.
     */
    public char[] getChars() {
        return chars.clone();
    }

    public int length() {
        return chars.length;
    }

    public void erase() {
        Arrays.fill(chars, '\0');
        chars = new char[0];
    }

    @Override
    public String toString() {
        return new String(chars);
    }
}
