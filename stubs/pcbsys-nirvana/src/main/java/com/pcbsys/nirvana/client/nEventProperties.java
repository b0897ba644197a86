/* Stand-in for com.pcbsys.nirvana.client.nEventProperties of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the properties of an event. */
package com.pcbsys.nirvana.client;

import com.pcbsys.foundation.base.fStringEntry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps every typed put boxed in one insertion-ordered map keyed by fStringEntry. get wraps a key
 * that is not an fStringEntry through String.valueOf, and getEntrySet walks the map's live entries
 * in insertion order.
 */
public class nEventProperties {
    private final Map<fStringEntry, Object> map = new LinkedHashMap<>();

    public void put(String key, Object value) { map.put(new fStringEntry(key), value); }
    public void put(String key, String value) { put(key, (Object) value); }
    public void put(String key, String[] value) { put(key, (Object) value); }
    public void put(String key, boolean value) { put(key, (Object) value); }
    public void put(String key, boolean[] value) { put(key, (Object) value); }
    public void put(String key, byte value) { put(key, (Object) value); }
    public void put(String key, byte[] value) { put(key, (Object) value); }
    public void put(String key, char value) { put(key, (Object) value); }
    public void put(String key, char[] value) { put(key, (Object) value); }
    public void put(String key, double value) { put(key, (Object) value); }
    public void put(String key, double[] value) { put(key, (Object) value); }
    public void put(String key, float value) { put(key, (Object) value); }
    public void put(String key, float[] value) { put(key, (Object) value); }
    public void put(String key, int value) { put(key, (Object) value); }
    public void put(String key, int[] value) { put(key, (Object) value); }
    public void put(String key, long value) { put(key, (Object) value); }
    public void put(String key, long[] value) { put(key, (Object) value); }
    public void put(String key, short value) { put(key, (Object) value); }
    public void put(String key, short[] value) { put(key, (Object) value); }

    public Object get(Object key) { return map.get(key instanceof fStringEntry ? key : new fStringEntry(String.valueOf(key))); }

    public nEventPropertiesIterator<Map.Entry<fStringEntry, Object>> getEntrySet() {
        return new nEventPropertiesIterator<>(map.entrySet().iterator());
    }
}
