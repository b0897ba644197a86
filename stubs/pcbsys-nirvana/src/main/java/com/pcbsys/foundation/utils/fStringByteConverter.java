/* Stand-in for com.pcbsys.foundation.utils.fStringByteConverter of the messaging realm server's client library (com.pcbsys.*, not served anywhere): conversion of text to and from UTF-8 bytes. */
package com.pcbsys.foundation.utils;

import java.nio.charset.StandardCharsets;

public class fStringByteConverter {
    public static byte[] convert(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    public static String convert(byte[] b) { return new String(b, StandardCharsets.UTF_8); }
}
