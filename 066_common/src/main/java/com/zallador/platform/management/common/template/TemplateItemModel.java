/*
 * Container of template items of type T with add, remove and clear operations, metadata and data
 * directories that may throw IOException, and a comparator that can be set.
 */
package com.zallador.platform.management.common.template;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;

public interface TemplateItemModel<T> {

    void addItem(T item);

    void removeItem(T item);

    boolean hasItems();

    void addItems(Collection<T> items);

    File getMetadataDir() throws IOException;

    File getDataDir() throws IOException;

    Collection<T> getItems();

    void clear();

    void setComparator(Comparator<T> comparator);
}
