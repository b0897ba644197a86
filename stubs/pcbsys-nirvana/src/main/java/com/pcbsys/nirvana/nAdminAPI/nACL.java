/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nACL of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the access control list of a realm, channel or queue. */
package com.pcbsys.nirvana.nAdminAPI;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class nACL {
    final List<Object> entries;

    nACL(List<Object> entries) { this.entries = entries; }

    public Enumeration<Object> getEntries() { return Collections.enumeration(entries); }
}
