/* Stand-in for com.pcbsys.foundation.drivers.configuration.fStreamHelper of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the reader and writer of interface entries in adapters.nst. The stand-in's format: a negative version, the entry count, then per entry the UTF strings protocol, name, adapter, the int port, and for nsps/nhps the UTF strings keystore, keystore password, truststore, truststore password, alias (empty for none). write(...) writes such a file (the interface manager after each change), and so does main(...). */
package com.pcbsys.foundation.drivers.configuration;

import com.pcbsys.foundation.io.fEventInputStream;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class fStreamHelper {
    public static fDriverConfig read(fEventInputStream in, int version) throws IOException {
        String protocol = in.readUTF();
        fDriverConfig config = protocol.endsWith("ps") ? new fBaseSSLConfig() : "shm".equals(protocol) ? new fDriverConfig() : new fBaseDriverConfig();
        config.protocol = protocol;
        config.name = in.readUTF();
        config.adapter = in.readUTF();
        config.port = in.readInt();
        if (config instanceof fBaseSSLConfig) {
            fBaseSSLConfig ssl = (fBaseSSLConfig) config;
            ssl.keyStore = in.readUTF();
            ssl.keyStorePassword = in.readUTF();
            ssl.trustStore = in.readUTF();
            ssl.trustStorePassword = in.readUTF();
            ssl.alias = in.readUTF();
        }
        return config;
    }

    /** Writes an adapters file: per entry protocol, name, adapter, port and, for nsps/nhps, keystore, kspass, truststore, tspass, alias (null or missing: empty). */
    public static void write(File file, List<String[]> entries) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(-1);
            out.writeInt(entries.size());
            for (String[] e : entries) {
                out.writeUTF(e[0]);
                out.writeUTF(e[1]);
                out.writeUTF(e[2] == null ? "" : e[2]);
                out.writeInt(Integer.parseInt(e[3]));
                if (e[0].endsWith("ps")) {
                    for (int j = 4; j < 9; j++) {
                        out.writeUTF(j < e.length && e[j] != null ? e[j] : "");
                    }
                }
            }
        }
    }

    /** Writes an adapters file: args are the file, then protocol adapter port [keystore kspass truststore tspass alias] per interface, separated by "--"; each is named protocol+port. */
    public static void main(String[] args) throws IOException {
        java.util.List<String[]> entries = new java.util.ArrayList<>();
        java.util.List<String> cur = new java.util.ArrayList<>();
        for (int i = 1; i <= args.length; i++) {
            if (i == args.length || "--".equals(args[i])) {
                cur.add(1, cur.get(0) + cur.get(2));
                entries.add(cur.toArray(new String[0]));
                cur.clear();
            } else {
                cur.add(args[i]);
            }
        }
        write(new File(args[0]), entries);
    }
}
