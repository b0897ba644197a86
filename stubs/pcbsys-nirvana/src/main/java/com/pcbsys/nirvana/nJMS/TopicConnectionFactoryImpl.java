/* Stand-in for com.pcbsys.nirvana.nJMS.TopicConnectionFactoryImpl of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): a JMS topic connection factory. */
package com.pcbsys.nirvana.nJMS;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

public class TopicConnectionFactoryImpl extends ConnectionFactoryImpl implements TopicConnectionFactory {
    public TopicConnectionFactoryImpl(DestinationImpl destination) {}

    @Override public TopicConnection createTopicConnection() throws JMSException { throw unsupported(); }
    @Override public TopicConnection createTopicConnection(String user, String password) throws JMSException { throw unsupported(); }
}
