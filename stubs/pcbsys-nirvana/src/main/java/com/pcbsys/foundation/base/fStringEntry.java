/* Stand-in for com.pcbsys.foundation.base.fStringEntry of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the key of an event property. */
package com.pcbsys.foundation.base;

public class fStringEntry {
    private final String value;

    public fStringEntry(String value) { this.value = value; }

    @Override public String toString() { return value; }
    @Override public boolean equals(Object o) { return o instanceof fStringEntry && value.equals(((fStringEntry) o).value); }
    @Override public int hashCode() { return value.hashCode(); }
}
