/* Stand-in for com.pcbsys.nirvana.nJMS.XAConnectionFactoryImpl of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): a JMS XA connection factory. */
package com.pcbsys.nirvana.nJMS;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAJMSContext;

public class XAConnectionFactoryImpl extends ConnectionFactoryImpl implements XAConnectionFactory {
    public XAConnectionFactoryImpl(DestinationImpl destination) {}

    @Override public XAConnection createXAConnection() throws JMSException { throw unsupported(); }
    @Override public XAConnection createXAConnection(String user, String password) throws JMSException { throw unsupported(); }
    @Override public XAJMSContext createXAContext() { throw new UnsupportedOperationException(); }
    @Override public XAJMSContext createXAContext(String user, String password) { throw new UnsupportedOperationException(); }
}
