/* Stand-in for com.pcbsys.nirvana.nJMS.QueueImpl of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): a JMS queue on a realm queue. */
package com.pcbsys.nirvana.nJMS;

import javax.jms.Queue;

public class QueueImpl extends DestinationImpl implements Queue {
    public QueueImpl(String name) { super("Queue", name); }

    @Override public String getQueueName() { return name(); }
}
