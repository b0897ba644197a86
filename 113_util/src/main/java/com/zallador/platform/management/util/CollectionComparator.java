package com.zallador.platform.management.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionComparator {

    public static <T> void compare(Collection<T> coll1, Collection<T> coll2, ChangeHandler<T> changeHandler) {
        compare(coll1, coll2, changeHandler, null);
    }

    /**
     * Compares two collections of the same objects and calls the appropriate ChangeHandler method if the second collection
     * contains new, updated, or deleted objects. The decision whether an object is updated is made by the UpdateComparator;
     * if none is set, no object is reported as updated. Use the UpdateComparator to exclude some fields from comparison.
     *
     * @param coll1
     * @param coll2
     * @param updateComparator
     * @param changeHandler
     */
    public static <T> void compare(Collection<T> coll1, Collection<T> coll2, ChangeHandler<T> changeHandler,
            UpdateComparator<T> updateComparator) {

        List<T> existingObjects = new ArrayList<T>();
        existingObjects.addAll(coll1);

        // try to find each object in the current collection
        for (T element : coll2) {
            // Matching uses equals. "Updated" means equal by equals but different according to
            // updateComparator. The cost is O(n*m).
            int indexOf = existingObjects.indexOf(element);

            if (indexOf == -1) {
                changeHandler.created(element);
            } else {
                // isUpdated is only called for elements present in both collections.
                if (updateComparator != null && updateComparator.isUpdated(existingObjects.get(indexOf), element)) {
                    changeHandler.updated(element);
                }
            }
            // Only the first equal element is removed. If coll1 holds an element twice and coll2
            // once, the spare copy is reported as deleted.
            existingObjects.remove(element);
        }

        // delete the remaining old objects
        for (T element : existingObjects) {
            changeHandler.deleted(element);
        }
    }

    public static <T, V> void compareMaps(Collection<Map.Entry<T, V>> coll1, Collection<Map.Entry<T, V>> coll2,
            ChangeHandler<Map.Entry<T, V>> changeHandler,
            UpdateComparator<Map.Entry<T, V>> updateComparator) {

        List<Map.Entry<T, V>> existingObjects = new ArrayList<>();
        existingObjects.addAll(coll1);

        // try to find each object in the current collection
        for (Map.Entry<T, V> coll2Entry : coll2) {
            boolean keyExists = false;
            Map.Entry<T, V> existingEntry = null;
            // No break, so the last entry with a matching key is the one compared for update.
            for (Map.Entry<T, V> existingObject : existingObjects) {
                if (coll2Entry.getKey().equals(existingObject.getKey())) {
                    existingEntry = existingObject;
                    keyExists = true;
                }
            }
            if (!keyExists) {
                changeHandler.created(coll2Entry);
            } else {
                if (updateComparator != null && updateComparator.isUpdated(existingEntry, coll2Entry)) {
                    changeHandler.updated(coll2Entry);
                }
            }
            // remove all entries with the key of the new entry
            Iterator<Map.Entry<T, V>> existingObjectsIter = existingObjects.iterator();
            while (existingObjectsIter.hasNext()) {
                // Every entry with this key is removed, so duplicate keys in coll1 count as one
                // match. A null key in coll2 throws a NullPointerException here.
                if (coll2Entry.getKey().equals(existingObjectsIter.next().getKey())) {
                    // here we use the fact that keys are not null
                    existingObjectsIter.remove();
                }
            }
        }

        // delete the remaining old objects
        for (Map.Entry<T, V> element : existingObjects) {
            changeHandler.deleted(element);
        }
    }

    /**
     * Handler that is called if a new, updated, or deleted object is found.
     *
     * @param <T>
     */
    public static class ChangeHandler<T> {
        /**
         * LinkedHashSet keeps reports in first-seen order. Repeated reports of an equal element
         * are stored once.
         */
        private Set<T> created = new LinkedHashSet<T>();
        private Set<T> deleted = new LinkedHashSet<T>();
        private Set<T> updated = new LinkedHashSet<T>();

        public Collection<T> getCreated() {
            return Collections.unmodifiableCollection(created);
        }

        public Collection<T> getDeleted() {
            return Collections.unmodifiableCollection(deleted);
        }

        public Collection<T> getUpdated() {
            return Collections.unmodifiableCollection(updated);
        }

        /**
         * Package-private, so only the comparator records changes. Callers only read the getters.
         */
        void created(T element) {
            created.add(element);
        }

        void deleted(T element) {
            deleted.add(element);
        }

        void updated(T element) {
            updated.add(element);
        }
    }

    /**
     * Used to specify which fields are compared for finding changed objects.
     *
     * @param <T>
     */
    public interface UpdateComparator<T> {
        boolean isUpdated(T existing, T current);
    }
}
