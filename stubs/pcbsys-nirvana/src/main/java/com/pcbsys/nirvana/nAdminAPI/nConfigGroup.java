/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nConfigGroup of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a group of realm configuration entries. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.foundation.collections.SortedObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class nConfigGroup extends SortedObject {
    private final String name;
    private final String description;
    private final List<nConfigEntry> items;

    nConfigGroup(String name, String description, nConfigEntry... items) {
        this.name = name;
        this.description = description;
        this.items = Arrays.asList(items);
    }

    /** The groups a new realm starts with. */
    static List<nConfigGroup> defaults() {
        return Arrays.asList(
                new nConfigGroup("GlobalValues", "Realm wide configuration",
                        new nConfigEntry("MaxNoOfConnections", "-1", nConfigEntry.NUMBER, -1, Integer.MAX_VALUE, false),
                        new nConfigEntry("EnableDNSLookups", "true", nConfigEntry.BOOLEAN, 0, 0, false),
                        new nConfigEntry("fLoggerLevel", "4", nConfigEntry.NUMBER, 0, 6, true)),
                new nConfigGroup("Event Storage", "Event storage settings",
                        new nConfigEntry("ActiveDelay", "1000", nConfigEntry.NUMBER, 100, 60000, true),
                        new nConfigEntry("CacheAge", "86400000", nConfigEntry.NUMBER, 1000, Integer.MAX_VALUE, false)));
    }

    @Override public String getName() { return name; }
    public String getDescription() { return description; }
    public boolean isReadOnly() { return false; }
    public Enumeration<nConfigEntry> getItems() { return Collections.enumeration(items); }

    public nConfigEntry find(String entry) throws nAdminIllegalArgumentException {
        for (nConfigEntry e : items) {
            if (e.getName().equals(entry)) {
                return e;
            }
        }
        return null;
    }
}
