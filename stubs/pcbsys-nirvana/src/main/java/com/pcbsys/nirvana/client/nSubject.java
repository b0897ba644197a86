/* Stand-in for com.pcbsys.nirvana.client.nSubject of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a user or group a permission is given to. */
package com.pcbsys.nirvana.client;

public class nSubject {
    private final String name;

    public nSubject(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
