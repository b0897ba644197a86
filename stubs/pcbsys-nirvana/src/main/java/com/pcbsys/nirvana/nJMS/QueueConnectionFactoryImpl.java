/* Stand-in for com.pcbsys.nirvana.nJMS.QueueConnectionFactoryImpl of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): a JMS queue connection factory. */
package com.pcbsys.nirvana.nJMS;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class QueueConnectionFactoryImpl extends ConnectionFactoryImpl implements QueueConnectionFactory {
    public QueueConnectionFactoryImpl(DestinationImpl destination) {}

    @Override public QueueConnection createQueueConnection() throws JMSException { throw unsupported(); }
    @Override public QueueConnection createQueueConnection(String user, String password) throws JMSException { throw unsupported(); }
}
