/* Stand-in for com.pcbsys.nirvana.nJMS.DestinationImpl of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): a destination held in the realm's JNDI namespace. */
package com.pcbsys.nirvana.nJMS;

import javax.jms.Destination;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

public abstract class DestinationImpl implements Destination {
    private final String name;
    private final String kind;

    DestinationImpl(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    String name() { return name; }

    /** A reference whose address of type Topic or Queue holds the channel or queue name. */
    public Reference getReference() {
        Reference ref = new Reference(getClass().getName());
        ref.add(new StringRefAddr(kind, name));
        return ref;
    }
}
