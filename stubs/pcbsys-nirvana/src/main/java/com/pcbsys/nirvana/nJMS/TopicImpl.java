/* Stand-in for com.pcbsys.nirvana.nJMS.TopicImpl of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): a JMS topic on a channel. */
package com.pcbsys.nirvana.nJMS;

import javax.jms.Topic;

public class TopicImpl extends DestinationImpl implements Topic {
    public TopicImpl(String name) { super("Topic", name); }

    @Override public String getTopicName() { return name(); }
}
