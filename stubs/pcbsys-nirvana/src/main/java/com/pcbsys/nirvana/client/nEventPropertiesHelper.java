/* Stand-in for com.pcbsys.nirvana.client.nEventPropertiesHelper of the messaging realm server's client library (com.pcbsys.*, not served anywhere): access to the key and value of an event property entry. */
package com.pcbsys.nirvana.client;

import com.pcbsys.foundation.base.fStringEntry;

import java.util.Map;

public class nEventPropertiesHelper {
    public static String getKey(Map.Entry<fStringEntry, Object> entry) { return entry.getKey().toString(); }

    public static Object getValue(Map.Entry<fStringEntry, Object> entry) { return entry.getValue(); }
}
