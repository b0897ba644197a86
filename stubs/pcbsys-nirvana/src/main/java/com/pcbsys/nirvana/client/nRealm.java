/* Stand-in for com.pcbsys.nirvana.client.nRealm of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a realm named by its URLs. */
package com.pcbsys.nirvana.client;

public class nRealm {
    private final String name;
    private final String[] urls;

    public nRealm(String name, String[] urls) {
        this.name = name;
        this.urls = urls;
    }

    public String getName() { return name; }
    public String[] getUrls() { return urls; }
}
