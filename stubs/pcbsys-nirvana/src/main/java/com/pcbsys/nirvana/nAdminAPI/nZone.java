/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nZone of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a zone: a named set of realms. */
package com.pcbsys.nirvana.nAdminAPI;

public class nZone {
    private final String name;

    nZone(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public boolean equals(Object o) { return o instanceof nZone && name.equals(((nZone) o).name); }
    @Override public int hashCode() { return name.hashCode(); }
}
