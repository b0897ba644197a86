/* Stand-in for com.pcbsys.nirvana.client.nSessionFactory of the messaging realm server's client library (com.pcbsys.*, not served anywhere): makes sessions to a realm. */
package com.pcbsys.nirvana.client;

public class nSessionFactory {
    public static nSession create(nSessionAttributes attributes) { return new nSession(attributes, System.getProperty("user.name")); }
    public static nSession create(nSessionAttributes attributes, String user) { return new nSession(attributes, user); }
}
