/* Stand-in for com.pcbsys.foundation.collections.SortedObject of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a named object kept in sorted order. */
package com.pcbsys.foundation.collections;

public abstract class SortedObject implements Comparable<SortedObject> {
    public abstract String getName();

    @Override
    public int compareTo(SortedObject o) { return getName().compareTo(o.getName()); }
}
