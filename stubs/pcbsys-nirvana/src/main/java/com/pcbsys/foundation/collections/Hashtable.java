/* Stand-in for com.pcbsys.foundation.collections.Hashtable of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the library's own hashtable. */
package com.pcbsys.foundation.collections;

public class Hashtable<K, V> extends java.util.Hashtable<K, V> {
    private static final long serialVersionUID = 1L;
}
