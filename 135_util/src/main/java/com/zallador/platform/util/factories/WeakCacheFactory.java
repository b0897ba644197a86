/*
 * Abstract factory that tracks each item it creates through a weak reference, so callers can take
 * a snapshot of live items, and disposing the factory disposes those still reachable. getInstance
 * builds an item via newInstance and registers its reference with a queue that the collector fills
 * once the item becomes unreachable; cleanDeadRefrences drains that queue to drop stale entries.
 * The disposing flag and the recheck in getInstance keep an item created during dispose from
 * escaping undisposed.
 */
package com.zallador.platform.util.factories;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WeakCacheFactory<T extends Disposable> extends AbstractDisposable
{
    private final static Logger                     LOG       = LoggerFactory.getLogger(WeakCacheFactory.class);
    private final ReferenceQueue<Object>            deadItems = new ReferenceQueue<>();
    private final ConcurrentLinkedQueue<WeakReference<T>> items = new ConcurrentLinkedQueue<>();
    // Set before doDispose drains items; the disposed flag is set only after the drain.
    private volatile boolean                        disposing = false;

    protected final T getInstance(Object... args) throws Exception
    {
        // Stale references are purged on each creation and snapshot, so the item queue does not
        // keep growing with collected items.
        cleanDeadRefrences();
        checkDisposed();
        T item = newInstance(args);
        // Registering with deadItems makes the collector enqueue this reference once the item is
        // only weakly reachable.
        WeakReference<T> ref = new WeakReference<T>(item, deadItems);
        items.add(ref);
        try
        {
            // Catches a dispose that started before the item was added; the new item is then disposed
            // and the exception rethrown.
            if (disposing)
            {
                throw new IllegalStateException(getClass().getSimpleName() + " is disposed");
            }
            return item;
        }
        catch (IllegalStateException e)
        {
            LOG.debug("Factory closed while new item was being created. Disposing item {}", item);
            // remove is false when doDispose already polled this reference, in which case
            // doDispose disposes the item itself.
            if (items.remove(ref))
            {
                disposeItem(item);
            }
            throw e;
        }
    }

    protected final Set<T> getSnapshot()
    {
        checkDisposed();
        cleanDeadRefrences();
        Set<T> res = new HashSet<>();
        for (WeakReference<T> ref : items)
        {
            T item = ref.get();
            if (item != null)
            {
                res.add(item);
            }
        }
        return res;
    }

    protected abstract T newInstance(Object... args) throws Exception;

    // --- AbstractDisposable methods --------------------------------------

    /**
     * Disposes all items created by this factory that are still reachable.
     */
    @Override
    protected void doDispose()
    {
        // Set before draining so that a concurrent getInstance which adds its item after the drain
        // sees the flag and disposes that item.
        disposing = true;
        while (true)
        {
            WeakReference<T> ref = items.poll();
            if (ref == null)
            {
                return;
            }
            T service = ref.get();
            if (service != null)
            {
                disposeItem(service);
            }
        }

    }

    private static <S extends Disposable> void disposeItem(S item)
    {
        try
        {
            item.dispose();
        }
        catch (Exception e)
        {
            LOG.debug("Failed to dispose " + item, e);
        }
    }

    private void cleanDeadRefrences()
    {
        while (true)
        {
            Reference<?> ref = deadItems.poll();
            if (ref == null)
            {
                return;
            }
            // WeakReference does not override equals, so remove matches this exact reference
            // object.
            items.remove(ref);
        }
    }
}
