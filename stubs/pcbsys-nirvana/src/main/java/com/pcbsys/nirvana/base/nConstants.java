/* Stand-in for com.pcbsys.nirvana.base.nConstants of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the constants of the API. */
package com.pcbsys.nirvana.base;

public class nConstants {
    /** The names of the channel types, by type number. */
    public static final String[] CHAN_TYPES = { "Unknown", "Reliable", "Persistent", "Mixed", "Simple", "Transient", "Off_Heap", "Paged" };
}
