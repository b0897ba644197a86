/* Stand-in for com.pcbsys.foundation.collections.ByteArrayWrapper of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a byte array compared by content. */
package com.pcbsys.foundation.collections;

import java.util.Arrays;

public class ByteArrayWrapper {
    private final byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) { this.bytes = bytes; }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayWrapper && Arrays.equals(bytes, ((ByteArrayWrapper) o).bytes); }
    @Override public int hashCode() { return Arrays.hashCode(bytes); }
}
