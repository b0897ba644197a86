/* Stand-in for com.pcbsys.nirvana.nJMS.ConnectionFactoryImpl of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): a JMS connection factory bound in the realm's JNDI namespace: its realm URL and durable type (connections are made by JMS clients, not here). */
package com.pcbsys.nirvana.nJMS;

import com.pcbsys.nirvana.client.nDurableAttributes.nDurableType;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

public class ConnectionFactoryImpl implements ConnectionFactory {
    private String rname;
    private nDurableType durableType = nDurableType.Named;

    public String getRNAME() { return rname; }
    public void setRNAME(String rname) { this.rname = rname; }
    public nDurableType getDurableType() { return durableType; }
    public void setDurableType(nDurableType type) { durableType = type; }

    protected JMSException unsupported() { return new JMSException("The realm stand-in makes no JMS connections"); }

    @Override public javax.jms.Connection createConnection() throws JMSException { throw unsupported(); }
    @Override public javax.jms.Connection createConnection(String user, String password) throws JMSException { throw unsupported(); }
    @Override public javax.jms.JMSContext createContext() { throw new UnsupportedOperationException(); }
    @Override public javax.jms.JMSContext createContext(String user, String password) { throw new UnsupportedOperationException(); }
    @Override public javax.jms.JMSContext createContext(String user, String password, int mode) { throw new UnsupportedOperationException(); }
    @Override public javax.jms.JMSContext createContext(int mode) { throw new UnsupportedOperationException(); }
}
