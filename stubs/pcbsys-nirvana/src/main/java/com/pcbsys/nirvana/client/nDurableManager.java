/* Stand-in for com.pcbsys.nirvana.client.nDurableManager of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the durables of a channel. */
package com.pcbsys.nirvana.client;

/**
 * Works on the store's in-memory map and throws only nNameDoesNotExistException; the library asks
 * the realm server and can raise the other declared errors.
 */
public class nDurableManager {
    private final RealmStore.Store store;

    nDurableManager(RealmStore.Store store) { this.store = store; }

    public nDurable[] getAll() throws nIllegalArgumentException, nSecurityException, nSessionPausedException, nChannelNotFoundException, nSessionNotConnectedException, nRequestTimedOutException, nUnexpectedResponseException {
        synchronized (store.durables) {
            return store.durables.values().toArray(new nDurable[0]);
        }
    }

    public void delete(nDurable durable) throws nNameDoesNotExistException, nIllegalArgumentException, nSecurityException, nSessionPausedException, nChannelNotFoundException, nSessionNotConnectedException, nRequestTimedOutException, nUnexpectedResponseException {
        synchronized (store.durables) {
            if (store.durables.remove(durable.getName()) == null) {
                throw new nNameDoesNotExistException("Durable not found: " + durable.getName());
            }
        }
    }
}
