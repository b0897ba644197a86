/* Stand-in for com.pcbsys.nirvana.client.nQueueReaderContext of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the settings of a queue reader. */
package com.pcbsys.nirvana.client;

public class nQueueReaderContext {
}
