/*
 * Base for option tasks that write a whole collection of inventory item names as one marshalled
 * XML entry in the zip. execute first asks the subclass whether to accept the items. If it does,
 * prepareDto builds the DTO, the inherited JAXB marshaller turns it into bytes, and
 * getAggregatedItemLocation names the entry.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.Types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipOutputStream;

public abstract class SnapshotTemplateAggregatedInventoryConvertTask<T> extends SnapshotTemplateOptionBaseConvertTask {

    private Collection<String> inventoryItems;

    protected SnapshotTemplateAggregatedInventoryConvertTask(Collection<String> inventoryItems, Types type) {
        super(type);
        // Copies the collection so later changes by the caller are not seen. A null argument
        // leaves the field null, and accept and prepareDto then receive null.
        if (inventoryItems != null) {
            this.inventoryItems = new ArrayList<>(inventoryItems);
        }
    }

    @Override
    public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException {
        // When accept returns false, no entry is written and prepareDto is never called.
        if (accept(inventoryItems)) {
            String itemLocation = getAggregatedItemLocation();
            byte[] itemBytes = getAggregatedItemDtoBytes();
            putZipEntry(zipOutputStream, itemLocation, itemBytes);
        }
    }

    protected abstract boolean accept(Collection<String> items);

    protected abstract T prepareDto(Collection<String> items);

    protected abstract String getAggregatedItemLocation();

    private byte[] getAggregatedItemDtoBytes() throws PlatformManagerException, IOException {
        T dto = prepareDto(inventoryItems);
        return marshallAndGetBytes(dto);
    }
}
