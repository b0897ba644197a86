/* Stand-in for com.pcbsys.nirvana.client.RealmStore of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the realm server itself: the in-memory state of a realm reached by URL (one per port, within this JVM): its channels and queues with their events, durables, ACLs, security groups, config groups, interfaces, zone, cluster, known realms and JNDI namespace; a realm of a realm folder runs while its RealmServer.lck names a live process. */
package com.pcbsys.nirvana.client;

import com.pcbsys.foundation.base.fStringEntry;
import com.pcbsys.foundation.drivers.configuration.fStreamHelper;
import com.pcbsys.foundation.io.fEventInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmStore {
    private static final Map<String, RealmStore> REALMS = new ConcurrentHashMap<>();

    public final String name;
    public final String url;
    /** The realm's data folder (RealmSpecific/adapters.nst and, while its server runs, RealmServer.lck); null for a port no realm folder has. */
    public final File dataDir;
    public final File adapters;
    public final Map<String, Store> stores = new LinkedHashMap<>();
    public final List<Object> realmAcls = new CopyOnWriteArrayList<>();
    public final Map<String, Object> groups = new LinkedHashMap<>();
    public final List<Object> configGroups = new ArrayList<>();
    public final Map<String, Object> jndi = new LinkedHashMap<>();
    public final List<RealmStore> knownRealms = new CopyOnWriteArrayList<>();
    public Object interfaceManager;
    public Object zone;
    public Object cluster;

    private RealmStore(String port, String url) {
        File[] found = locate(port);
        this.name = found == null ? "realm" + port : found[0].getName();
        this.url = url;
        this.dataDir = found == null ? null : found[1];
        this.adapters = dataDir == null ? null : new File(dataDir, "RealmSpecific/adapters.nst");
    }

    /** The realm listening on the URL's port (the host is not looked at: every realm is in this JVM). */
    public static RealmStore forUrl(String url) {
        String key = port(url);
        return REALMS.computeIfAbsent(key, k -> new RealmStore(k, url));
    }

    /**
     * Whether the realm's server runs: its RealmServer.lck names a live process. A realm of no realm folder
     * lives in this JVM only and always runs.
     */
    public boolean running() {
        if (dataDir == null) {
            return true;
        }
        try (Scanner lock = new Scanner(new File(dataDir, "RealmServer.lck"), "UTF-8")) {
            return ProcessHandle.of(lock.nextLong()).map(ProcessHandle::isAlive).orElse(false);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The realm server listening on the port: the folder under UniversalMessaging/server of the installation
     * (com.zallador.install.root) whose data folder's RealmSpecific/adapters.nst has an interface on that port
     * (its bin/Server_Common.conf names the data folder as -DDATADIR), and that data folder; else null.
     */
    static File[] locate(String port) {
        File[] servers = new File(System.getProperty("com.zallador.install.root", "."), "UniversalMessaging/server").listFiles();
        for (File server : servers == null ? new File[0] : servers) {
            try {
                Matcher m = Pattern.compile("-DDATADIR=([^\"\\s]+)").matcher(
                        new String(Files.readAllBytes(new File(server, "bin/Server_Common.conf").toPath()), StandardCharsets.UTF_8));
                if (!m.find()) {
                    continue;
                }
                try (fEventInputStream in = new fEventInputStream(new FileInputStream(new File(m.group(1), "RealmSpecific/adapters.nst")))) {
                    int version = in.readInt();
                    int size = version < 0 ? in.readInt() : version;
                    for (int i = 0; i < size; i++) {
                        if (port.equals(Integer.toString(fStreamHelper.read(in, version).getPort()))) {
                            return new File[] { server, new File(m.group(1)) };
                        }
                    }
                }
            } catch (IOException e) {
                // not a realm folder, or no readable interfaces: not this one
            }
        }
        return null;
    }

    public static RealmStore byName(String name) {
        for (RealmStore r : REALMS.values()) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    static String port(String url) {
        String rest = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        return rest.contains(":") ? rest.substring(rest.lastIndexOf(':') + 1) : rest;
    }

    public static String key(String storeName) {
        return storeName.startsWith("/") ? storeName.substring(1) : storeName;
    }

    public synchronized Store find(String storeName) {
        return storeName == null ? null : stores.get(key(storeName));
    }

    public synchronized Store create(nChannelAttributes attributes, boolean queue) throws nChannelAlreadyExistsException {
        String k = key(attributes.getName());
        if (stores.containsKey(k)) {
            throw new nChannelAlreadyExistsException(attributes.getName());
        }
        Store store = new Store(this, attributes, queue);
        stores.put(k, store);
        return store;
    }

    public synchronized void remove(Store store) {
        stores.values().remove(store);
    }

    /** A channel or queue: its attributes, its events in order of event id, its ACL, durables, joins and listeners. */
    public static class Store {
        public final RealmStore realm;
        public nChannelAttributes attributes;
        public final boolean queue;
        public final List<nConsumeEvent> events = new CopyOnWriteArrayList<>();
        public final List<Object> acls = new CopyOnWriteArrayList<>();
        public final Map<String, nDurable> durables = new LinkedHashMap<>();
        public final List<Object[]> joins = new CopyOnWriteArrayList<>();
        /** Per subscription: the listener, its selector and the executor (one thread) that delivers to it. */
        public final List<Object[]> listeners = new CopyOnWriteArrayList<>();
        public long lastEid = -1;
        public long published;
        public long consumed;
        private final long created = System.currentTimeMillis();

        Store(RealmStore realm, nChannelAttributes attributes, boolean queue) {
            this.realm = realm;
            this.attributes = attributes;
            this.queue = queue;
        }

        public String getName() { return attributes.getName(); }

        public double ageSeconds() { return Math.max(1, System.currentTimeMillis() - created) / 1000.0; }

        /** Stores the event under the next event id and hands it to the listeners whose selector it matches (each on its subscription's thread). */
        public synchronized long publish(nConsumeEvent sent) {
            nConsumeEvent event = sent.stored();
            event.eid = ++lastEid;
            event.getHeader().setTimestamp(System.currentTimeMillis());
            events.add(event);
            this.published++;
            int max = attributes.getMaxEvents();
            while (max > 0 && events.size() > max) {
                events.remove(0);
            }
            for (Object[] l : listeners) {
                if (matches(event, (String) l[1])) {
                    ((ExecutorService) l[2]).execute(() -> ((nEventListener) l[0]).go(event));
                }
            }
            return event.eid;
        }

        public void purge(long from, long to, String selector) {
            events.removeIf(e -> e.eid >= from && e.eid <= to && matches(e, selector));
        }

        public nDurable addDurable(String name, String selector, boolean shared, boolean serial) {
            synchronized (durables) {
                return durables.computeIfAbsent(name, n -> new nDurable(this, n, selector, shared, serial));
            }
        }
    }

    /**
     * Whether the event passes the selector: empty matches all; otherwise terms "name = value" (value quoted or
     * not) joined by AND, each compared with the event's property, or the tag for "tag".
     */
    public static boolean matches(nConsumeEvent event, String selector) {
        if (selector == null || selector.trim().isEmpty()) {
            return true;
        }
        for (String term : selector.split("(?i)\\s+and\\s+")) {
            int eq = term.indexOf('=');
            if (eq < 0) {
                return false;
            }
            String name = term.substring(0, eq).trim();
            String value = term.substring(eq + 1).trim();
            if (value.length() >= 2 && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""))) {
                value = value.substring(1, value.length() - 1);
            }
            Object actual = "tag".equalsIgnoreCase(name) ? event.getEventTag()
                    : event.getProperties() == null ? null : event.getProperties().get(new fStringEntry(name));
            if (actual == null || !value.equals(String.valueOf(actual))) {
                return false;
            }
        }
        return true;
    }

    public static Iterator<nConsumeEvent> after(Store store, long eid) {
        List<nConsumeEvent> out = new ArrayList<>();
        for (nConsumeEvent e : store.events) {
            if (e.eid > eid) {
                out.add(e);
            }
        }
        return out.iterator();
    }
}
