/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nInterfaceStatus of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an interface and whether it runs (1) or not (0); observers are told of each change. */
package com.pcbsys.nirvana.nAdminAPI;

import java.util.Observable;

public class nInterfaceStatus extends Observable {
    private nInterface iface;
    private int status;

    nInterfaceStatus(nInterface iface, int status) {
        this.iface = iface;
        this.status = status;
    }

    void set(nInterface iface, int status) {
        this.iface = iface;
        this.status = status;
        setChanged();
        notifyObservers(iface);
    }

    public nInterface getInterface() { return iface; }
    public int getStatus() { return status; }
}
