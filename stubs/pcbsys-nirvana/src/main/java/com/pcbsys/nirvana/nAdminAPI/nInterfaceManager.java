/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nInterfaceManager of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the interfaces of a realm, as its server loads them from adapters.nst and writes them back there after each add, change and delete; observers are told of each added interface. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.foundation.drivers.configuration.fBaseSSLConfig;
import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.pcbsys.foundation.drivers.configuration.fStreamHelper;
import com.pcbsys.foundation.io.fEventInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

public class nInterfaceManager extends Observable {
    private final Vector<nInterfaceStatus> interfaces = new Vector<>();
    private final File adapters;

    /** The interfaces of the realm's adapters.nst (all running); without that file, the one of the URL. */
    nInterfaceManager(String url, File adapters) throws nAdminIllegalArgumentException {
        this.adapters = adapters;
        if (adapters != null && adapters.isFile()) {
            try (fEventInputStream in = new fEventInputStream(new FileInputStream(adapters))) {
                int version = in.readInt();
                int size = version < 0 ? in.readInt() : version;
                for (int i = 0; i < size; i++) {
                    interfaces.add(new nInterfaceStatus(toInterface(fStreamHelper.read(in, version)), 1));
                }
                return;
            } catch (IOException e) {
                throw new nAdminIllegalArgumentException("Unreadable " + adapters + ": " + e.getMessage());
            }
        }
        String protocol = url.substring(0, url.indexOf("://"));
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1).replaceAll("/.*", ""));
        nInterface first = protocol.startsWith("nh") ? new nHTTPInterface("0.0.0.0", port) : new nSocketInterface("0.0.0.0", port);
        first.protocol = protocol;
        interfaces.add(new nInterfaceStatus(first, 1));
    }

    private static nInterface toInterface(fDriverConfig c) throws nAdminIllegalArgumentException {
        nInterface i;
        if ("shm".equals(c.getProtocol())) {
            nSharedMemoryInterface shm = new nSharedMemoryInterface(c.getAuthTimeOut());
            shm.setDirectoryPath(c.getAdapter());
            shm.setBufferSize(c.getPort());
            return shm;
        } else if ("nsps".equals(c.getProtocol())) {
            i = new nSSLInterface(c.getAdapter(), c.getPort());
        } else if ("nhps".equals(c.getProtocol())) {
            i = new nHTTPSInterface(c.getAdapter(), c.getPort());
        } else if ("nhp".equals(c.getProtocol())) {
            i = new nHTTPInterface(c.getAdapter(), c.getPort());
        } else {
            i = new nSocketInterface(c.getAdapter(), c.getPort());
        }
        if (c instanceof fBaseSSLConfig) {
            fBaseSSLConfig ssl = (fBaseSSLConfig) c;
            nSSLInterfaceAPI api = (nSSLInterfaceAPI) i;
            api.setKeyStore(ssl.getKeyStore());
            api.setKeyStorePassword(ssl.getKeyStorePassword());
            api.setTrustStore(ssl.getTrustStore());
            api.setTrustStorePassword(ssl.getTrustStorePassword());
            api.setAlias(ssl.getAlias());
        }
        return i;
    }

    /** Writes the interfaces to the realm's adapters.nst. */
    private void save() throws nAdminIllegalArgumentException {
        if (adapters == null) {
            return;
        }
        List<String[]> entries = new ArrayList<>();
        for (nInterfaceStatus s : interfaces) {
            entries.add(s.getInterface().entry());
        }
        try {
            fStreamHelper.write(adapters, entries);
        } catch (IOException e) {
            throw new nAdminIllegalArgumentException("Cannot write " + adapters + ": " + e.getMessage());
        }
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
        save();
        setChanged();
        notifyObservers(status);
    }

    public void modInterface(nInterface i) throws nAdminIllegalArgumentException, com.pcbsys.nirvana.client.nRequestTimedOutException, com.pcbsys.nirvana.client.nSessionPausedException, com.pcbsys.nirvana.client.nSessionNotConnectedException, com.pcbsys.nirvana.client.nUnexpectedResponseException {
        nInterfaceStatus s = status(i);
        s.set(i, s.getStatus());
        save();
    }

    public void delInterface(nInterface i) throws nAdminIllegalArgumentException, com.pcbsys.nirvana.client.nRequestTimedOutException, com.pcbsys.nirvana.client.nSessionPausedException, com.pcbsys.nirvana.client.nSessionNotConnectedException, com.pcbsys.nirvana.client.nUnexpectedResponseException {
        interfaces.remove(status(i));
        save();
        setChanged();
        notifyObservers(i);
    }

    /**
     * Only sets the status held here and tells that status's observers; the library's class sends
     * a start request to the realm server.
     */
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
