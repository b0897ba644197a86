/* Stand-in for com.pcbsys.nirvana.client.nEventPropertiesIterator of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the iterator over the entries of event properties. */
package com.pcbsys.nirvana.client;

import java.util.Iterator;

public class nEventPropertiesIterator<T> implements Iterator<T> {
    private final Iterator<T> it;

    nEventPropertiesIterator(Iterator<T> it) { this.it = it; }

    @Override public boolean hasNext() { return it.hasNext(); }
    @Override public T next() { return it.next(); }
}
