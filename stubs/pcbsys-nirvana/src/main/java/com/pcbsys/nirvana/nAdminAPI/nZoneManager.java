/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nZoneManager of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the zone a realm belongs to. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;

/**
 * The zone lives only in this process's RealmStore, not on a realm server as in the admin library.
 */
public class nZoneManager {
    private final RealmStore realm;

    nZoneManager(RealmStore realm) { this.realm = realm; }

    public static nZone createZone(String name) { return new nZone(name); }

    public nZone getZone() throws nSessionNotConnectedException { return (nZone) realm.zone; }

    public void joinZone(nZone zone) throws nAdminIllegalArgumentException {
        if (realm.zone != null && !realm.zone.equals(zone)) {
            throw new nAdminIllegalArgumentException(realm.name + " is already in zone " + ((nZone) realm.zone).getName());
        }
        realm.zone = zone;
    }

    public void leaveZone(nZone zone) throws nAdminIllegalArgumentException, nSessionNotConnectedException {
        if (realm.zone == null || !realm.zone.equals(zone)) {
            throw new nAdminIllegalArgumentException(realm.name + " is not in zone " + zone.getName());
        }
        realm.zone = null;
    }
}
