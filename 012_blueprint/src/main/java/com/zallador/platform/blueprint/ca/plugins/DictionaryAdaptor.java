package com.zallador.platform.blueprint.ca.plugins;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapts a {@link Dictionary} to the {@link Map} interface.
 * {@link #put(Object, Object)} writes through to the dictionary. Entries are read from the dictionary on iteration,
 * and removal through the entry set iterator removes the entry from the dictionary.
 */
public class DictionaryAdaptor<K, V> extends AbstractMap<K, V> {
    /**
     * Wrap a {@link Dictionary} in {@link Map} adaptor
     * @param props
     * @return map wrapper
     */
    public static <K, V> Map<K, V> asMap(Dictionary<K, V> props) {
        return new DictionaryAdaptor<K, V>(props);
    }

    /**
     * All reads and writes go straight to this dictionary; the adaptor keeps no entries of its
     * own.
     */
    private final Dictionary<K, V> dict;

    private DictionaryAdaptor(Dictionary<K, V> dict) {
        this.dict = dict;
    }

    @Override
    public V put(K key, V val) {
        // Returns the previous value, as Map.put does.
        return dict.put(key, val);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // AbstractMap builds get, containsKey and remove(key) on scans of this set. Each call
        // takes a new key snapshot, and remove(key) ends in the iterator's remove().
        return new AbstractSet<Map.Entry<K,V>>() {
            @Override
            public Iterator<java.util.Map.Entry<K, V>> iterator() {
                // snapshot of keys. Note that a little extra memory is allocated for keys, but current entries are not copied upfront
                final List<K> keySnapshot = new ArrayList<K>(dict.size());
                // Copying the keys first lets remove() delete from the dictionary during
                // iteration. Keys added after this point are not visited.
                final Enumeration<K> keyEnum = dict.keys();
                while(keyEnum.hasMoreElements()){
                    keySnapshot.add(keyEnum.nextElement());
                }
                return new Iterator<Map.Entry<K, V>>() {
                    /** Iterator over the key snapshot. Values are read from the dictionary on each call to next() */
                    private final Iterator<K> keys = keySnapshot.iterator();
                    /** Last used key used for {@link #remove()} operation */
                    private K currentKey;
                    @Override
                    public boolean hasNext() {
                        return keys.hasNext();
                    }
                    
                    @Override
                    public Entry<K, V> next() {
                        currentKey = keys.next();
                        // The value is read now, not at snapshot time, so it reflects later
                        // changes to the dictionary.
                        V val = dict.get(currentKey);
                        // The entry is immutable and setValue throws
                        // UnsupportedOperationException, so values must be changed through put().
                        return new AbstractMap.SimpleImmutableEntry<K, V>(currentKey, val);
                    }
                    
                    @Override
                    public void remove() {
                        // Dictionary keys cannot be null, so null can mark that there is no
                        // current element.
                        if(currentKey==null){
                            throw new IllegalStateException("No current element. remove() was called without calling next() after or no initial call to next() made");
                        }
                        // remove entry from the snapshot and from the dictionary
                        keys.remove();
                        dict.remove(currentKey);
                        // disable further invocations of remove() without call to next() in between
                        currentKey = null;
                    }
                };
            }
            
            @Override
            public int size() {
                // The size is read live from the dictionary, not from any key snapshot.
                return dict.size();
            }
        };
    }

}
