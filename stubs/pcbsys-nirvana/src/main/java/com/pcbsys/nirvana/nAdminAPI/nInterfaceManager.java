/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nInterfaceManager of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the interfaces of a realm; observers are told of each added interface. */
package com.pcbsys.nirvana.nAdminAPI;

import java.util.Observable;
import java.util.Vector;

public class nInterfaceManager extends Observable {
    private final Vector<nInterfaceStatus> interfaces = new Vector<>();

    nInterfaceManager(String url) throws nAdminIllegalArgumentException {
        String protocol = url.substring(0, url.indexOf("://"));
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1).replaceAll("/.*", ""));
        nInterface first = protocol.startsWith("nh") ? new nHTTPInterface("0.0.0.0", port) : new nSocketInterface("0.0.0.0", port);
        first.protocol = protocol;
        interfaces.add(new nInterfaceStatus(first, 1));
    }

    public Vector<nInterfaceStatus> getInterfaces() { return new Vector<>(interfaces); }

    private nInterfaceStatus find(String name) {
        for (nInterfaceStatus s : interfaces) {
            if (s.getInterface().getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    public int getNumberOfSHM() {
        return (int) interfaces.stream().filter(s -> s.getInterface() instanceof nSharedMemoryInterface).count();
    }

    public nInterfaceStatus findInterface(String name) throws nAdminIllegalArgumentException {
        for (nInterfaceStatus s : interfaces) {
            if (s.getInterface().getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    public void addInterface(nInterface i) throws nAdminIllegalArgumentException, com.pcbsys.nirvana.client.nRequestTimedOutException, com.pcbsys.nirvana.client.nSessionPausedException, com.pcbsys.nirvana.client.nSessionNotConnectedException, com.pcbsys.nirvana.client.nUnexpectedResponseException {
        if (find(i.getName()) != null) {
            throw new nAdminIllegalArgumentException("Interface exists: " + i.getName());
        }
        nInterfaceStatus status = new nInterfaceStatus(i, 0);
        interfaces.add(status);
        setChanged();
        notifyObservers(status);
    }

    public void modInterface(nInterface i) throws nAdminIllegalArgumentException, com.pcbsys.nirvana.client.nRequestTimedOutException, com.pcbsys.nirvana.client.nSessionPausedException, com.pcbsys.nirvana.client.nSessionNotConnectedException, com.pcbsys.nirvana.client.nUnexpectedResponseException {
        nInterfaceStatus s = status(i);
        s.set(i, s.getStatus());
    }

    public void delInterface(nInterface i) throws nAdminIllegalArgumentException, com.pcbsys.nirvana.client.nRequestTimedOutException, com.pcbsys.nirvana.client.nSessionPausedException, com.pcbsys.nirvana.client.nSessionNotConnectedException, com.pcbsys.nirvana.client.nUnexpectedResponseException {
        interfaces.remove(status(i));
        setChanged();
        notifyObservers(i);
    }

    public void startInterface(nInterface i) throws nAdminIllegalArgumentException, com.pcbsys.nirvana.client.nRequestTimedOutException, com.pcbsys.nirvana.client.nSessionPausedException, com.pcbsys.nirvana.client.nSessionNotConnectedException { status(i).set(i, 1); }

    public void stopInterface(nInterface i) throws nAdminIllegalArgumentException, com.pcbsys.nirvana.client.nRequestTimedOutException, com.pcbsys.nirvana.client.nSessionPausedException, com.pcbsys.nirvana.client.nSessionNotConnectedException { status(i).set(i, 0); }

    private nInterfaceStatus status(nInterface i) throws nAdminIllegalArgumentException {
        nInterfaceStatus s = find(i.getName());
        if (s == null) {
            throw new nAdminIllegalArgumentException("No interface " + i.getName());
        }
        return s;
    }
}
