package com.zallador.platform.management.common.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Similar to {@link Map} except has values of a collection.
 *
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 */
public class MultiMap<K, V> {

	/**
	 * Default {@link CollectionsFactory} implementation. Creates {@link ArrayList} as value
	 * collections and {@link ConcurrentHashMap} as master {@link Map}.
	 */
	private static final class DefaultMultiMapValuesCollectionFactory<K, V> implements CollectionsFactory<K, V> {
		/** {@inheritDoc} */
		@Override
		public Collection<V> createValuesCollection() {
			return new ArrayList<V>();
		}

		/** {@inheritDoc} */
		@Override
		public Map<K, Collection<V>> createMap() {
			// ConcurrentHashMap rejects null keys: get and remove throw NullPointerException for
			// them, and put and putAll return false instead.
			return new ConcurrentHashMap<K, Collection<V>>();
		}
	}

	/**
	 * This interface allows clients to specify the used Collection implementations and How the
	 * master {@link Map} is created.
	 *
	 * @param <K>
	 *            key type used in the target {@link MultiMap}
	 * @param <V>
	 *            value type used in the target {@link MultiMap}
	 */
	public interface CollectionsFactory<K, V> {

		/**
		 *
		 * @return a new value collection of generic type {@link V}
		 */
		Collection<V> createValuesCollection();

		/**
		 *
		 * @return a new 'master' map used. The {@link Map} implementation should be associated with
		 *         generic types {@link K} and {@link Collection} of type {@link V}.
		 */
		Map<K, Collection<V>> createMap();
	}

	/** Stores the entries. */
	private final Map<K, Collection<V>> multiMap;

	/** The collections factory used by the {@link MultiMap}. */
	private final CollectionsFactory<K, V> multiMapValuesCollectionFactory;

	/**
	 * Creates a {@link MultiMap} instance using the {@link ArrayList} and {@link Map}, where {@link Map} is created using
	 * {@link ConcurrentHashMap}.
	 */
	public MultiMap() {
		this(new DefaultMultiMapValuesCollectionFactory<K, V>());
	}

	/**
	 * Creates {@link MultiMap} with the {@link CollectionsFactory} provided.
	 *
	 * @param multiMapValuesCollectionFactory
	 *            the factory for the used {@link Collection} instances - may not be null
	 */
	public MultiMap(CollectionsFactory<K, V> multiMapValuesCollectionFactory) {
		this.multiMapValuesCollectionFactory = multiMapValuesCollectionFactory;
		// The same factory makes every value collection, including the copies made on put and
		// remove.
		multiMap = multiMapValuesCollectionFactory.createMap();
	}

	/**
	 * Returns the values collection associated with the specified key in {@link MultiMap}. The return collection is 'live'
	 * with the master map and should not be directly modified.
	 *
	 * @return the values collection associated with the specified key in
	 *         {@link MultiMap} or null if the key doesn't exist.
	 */
	public Collection<V> get(K key) {
		// Unsynchronized read. A later put stores a new copy, so this collection does not see
		// values added after it was returned.
		return multiMap.get(key);
	}

	/**
	 * Returns the values contained in the {@link MultiMap}.
	 *
	 * @return a new {@link Collection} with the contents of the values collections held in the {@link MultiMap} instance
	 */
	public Collection<V> values() {
		// Snapshot built in a fresh collection; a value stored under several keys appears once per
		// key.
		Collection<Collection<V>> values = multiMap.values();
		Collection<V> copiedValues = multiMapValuesCollectionFactory.createValuesCollection();
		for (Collection<V> collection : values) {
			copiedValues.addAll(collection);
		}
		return copiedValues;
	}

	/**
	 * Returns an unmodifiable {@link Collection} of the keys contained in the {@link MultiMap}.
	 *
	 * @return an unmodifiable {@link Collection} of keys
	 */
	public Collection<K> keys() {
		// Read-only but still backed by the master map, so it reflects later puts and removes.
		return Collections.unmodifiableCollection(multiMap.keySet());
	}

	/**
	 * Returns an unmodifiable {@link Set} of the mappings from key to value collection contained in the master map.
	 *
	 * @return an unmodifiable {@link Set} of entries
	 */
	public Set<Map.Entry<K, Collection<V>>> getEntries() {
		return Collections.unmodifiableSet(multiMap.entrySet());
	}

	/**
	 * Puts the given key=value pair into {@link MultiMap}. If there is already a value for the supplied key then {@code value} is added
	 * to the end of the underlying collection.
	 *
	 * @param key
	 *            the key to store the value against
	 * @param value
	 *            the value to store
	 * @return true if this collection changed as a result of the call; false otherwise
	 */
	public synchronized boolean put(K key, V value) {
		if (key == null) {
			return false;
		}

		// The key is always bound to a freshly made collection before the value is added to it.
		Collection<V> values = initKeyIfNeeded(key);

		return values.add(value);
	}

	/**
	 * Puts the given key and collection of values into the {@link MultiMap}. If there is already a value for the supplied key then any
	 * previous values are retained and the supplied collection appended.
	 *
	 * @param key
	 *            the key to store the values against
	 * @param valuesToAdd
	 *            the values to store against the key
	 * @return true if this collection changed as a result of the call;
	 */
	public synchronized boolean putAll(K key, Collection<V> valuesToAdd) {
		if (key == null) {
			return false;
		}
		Collection<V> values = initKeyIfNeeded(key);
		// Even an empty valuesToAdd leaves the key mapped, to an empty collection.
		return values.addAll(valuesToAdd);
	}

	/**
	 * Initializes the {@link Collection} for the given key in their master {@link MultiMap}, if not already set.
	 *
	 * @param key
	 *            the key to initialize.
	 *
	 * @return a new collection for the key, containing the values that were already set
	 */
	private Collection<V> initKeyIfNeeded(K key) {
		Collection<V> oldCollectionValues = multiMap.get(key);
		// An empty stored collection is treated like a missing one and replaced.
		if (oldCollectionValues == null || oldCollectionValues.isEmpty()) {
			oldCollectionValues = multiMapValuesCollectionFactory.createValuesCollection();
		} else {
			Collection<V> newValuesCollection = multiMapValuesCollectionFactory.createValuesCollection();
			newValuesCollection.addAll(oldCollectionValues);
			oldCollectionValues = newValuesCollection;
		}
		// Stored before the caller adds to it, so the add lands in the collection the map now
		// holds.
		multiMap.put(key, oldCollectionValues);
		return oldCollectionValues;
	}

	/**
	 * Removes the values and associated key stored against {@code theKey}, if present.
	 *
	 * @param theKey
	 *            which is to be removed
	 * @return previous values associated with key, or null if there was no mapping for the key
	 */
	public synchronized Collection<V> remove(String theKey) {
		// Takes the key with all its values in one step.
		return multiMap.remove(theKey);
	}

	/**
	 * Clears all entries from the map.
	 */
	public synchronized void clear() {
		multiMap.clear();
	}

	/**
	 * Removes the underlying {@link Collection} entry with the supplied {@code key} and {@code value}, if present.
	 *
	 * @param k
	 *            the key to remove
	 * @param v
	 *            the value to remove
	 * @return true if a value was removed
	 */
	public synchronized boolean remove(K k, V v) {
		Collection<V> oldValuesCollection = multiMap.get(k);
		if (oldValuesCollection == null) {
			return false;
		} else if (oldValuesCollection.isEmpty()) {
			// Drops an empty entry such as one left by putAll with no values.
			multiMap.remove(k);
			return false;
		} else {
			// Removes one equal element from a copy; a collection obtained earlier from get
			// keeps it. Duplicates need one call each.
			Collection<V> newValuesCollection = multiMapValuesCollectionFactory.createValuesCollection();
			newValuesCollection.addAll(oldValuesCollection);
			boolean removed = newValuesCollection.remove(v);
			if (removed) {
				if (newValuesCollection.isEmpty()) {
					// A key is never left mapped to an empty collection after a successful
					// removal.
					multiMap.remove(k);
				} else {
					multiMap.put(k, newValuesCollection);
				}
			}
			return removed;
		}
	}
}
