/*
 * Holds an ordered, in-memory list of items of one template content type together with that type's
 * directories. The metadata directory sits under the template root and the data directory inside
 * the metadata directory. Each is created on disk on first request and then cached.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.util.FileSystemTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TemplateItemModelImpl<T> implements TemplateItemModel<T> {

    private File metadataDir;
    private final List<T> inventoryItems = new ArrayList<>();
    private final File templateRoot;
    private final String defaultDir;
    private final String defaultDataDir;
    private File dataDir;

    /**
     * Passes no data directory name to the full constructor.
     */
    public TemplateItemModelImpl(String defaultDir, File templateRoot) {
        this(defaultDir, null, templateRoot);
    }

    public TemplateItemModelImpl(String defaultDir, String defaultDataDir, File templateRoot) {
        this.templateRoot = templateRoot;
        this.defaultDir = defaultDir;
        this.defaultDataDir = defaultDataDir;
    }

    @Override
    public File getMetadataDir() throws IOException {
        if (metadataDir == null) {
            // Cached after the first call, so later calls do not check the disk again.
            metadataDir = initDir(templateRoot, defaultDir);
        }
        return metadataDir;
    }

    @Override
    public File getDataDir() throws IOException {
        if (dataDir == null) {
            // Goes through getMetadataDir, so asking for the data directory also creates its
            // parent.
            dataDir = initDir(getMetadataDir(), defaultDataDir);
        }
        return dataDir;
    }

    @Override
    public Collection<T> getItems() {
        // Callers get a read-only view that still reflects later additions and removals.
        return Collections.unmodifiableList(inventoryItems);
    }

    @Override
    public void addItem(T item) {
        add(inventoryItems, item);
    }

    @Override
    public void addItems(Collection<T> toAdd) {
        add(inventoryItems, toAdd);
    }

    @Override
    public boolean hasItems() {
        return hasContents(inventoryItems);
    }

    @Override
    public void removeItem(T toRemove) {
        // List.remove drops only the first equal item.
        inventoryItems.remove(toRemove);
    }

    @Override
    public void clear() {
        inventoryItems.clear();

    }

    @Override
    public void setComparator(final Comparator<T> comparator) {
        // Sorts only the items present now; items added later are appended at the end and not kept
        // in order.
        Collections.sort(inventoryItems, comparator);
    }

    private File initDir(File parentDir, String subDir) throws IOException {
        File dirToInit = new File(parentDir, subDir);
        // createDir runs only when nothing exists at the path; anything already there is returned
        // as is.
        if (!dirToInit.exists()) {
            FileSystemTools.createDir(dirToInit);
        }
        return dirToInit;
    }

    private boolean hasContents(Collection<T> container) {
        return !container.isEmpty();
    }

    private void add(Collection<T> container, T toAdd) {
        container.add(toAdd);
    }

    private void add(Collection<T> container, Collection<T> toAdd) {
        container.addAll(toAdd);
    }
}
