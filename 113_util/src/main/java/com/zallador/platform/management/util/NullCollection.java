package com.zallador.platform.management.util;

import java.util.AbstractList;
import java.util.Collection;

/**
 * A shared empty collection that stands for "not given": callers compare against get() by
 * identity, so it differs from any other (even empty) collection.
 */
public final class NullCollection extends AbstractList<Object> {

    private static final NullCollection INSTANCE = new NullCollection();

    private NullCollection() {
    }

    public static Collection<?> get() {
        return INSTANCE;
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    @Override
    public int size() {
        return 0;
    }
}
