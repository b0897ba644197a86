/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nCustomHeader of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a custom HTTP header of an interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nCustomHeader {
    private final String key, value, userAgents;

    public nCustomHeader(String key, String value, String userAgents) {
        this.key = key;
        this.value = value;
        this.userAgents = userAgents;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
    public String getUserAgents() { return userAgents; }
}
