package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.common.template.Types;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipOutputStream;

/**
 * Base for inventory item producers (e.g. fixes) for a snapshot template archive.
 * The result of the {@link #execute(ZipOutputStream)} task is all archive items added to the given output stream.
 */
public abstract class SnapshotTemplateInventoryBaseConvertTask<T extends InventoryArtifact> extends SnapshotTemplateOptionBaseConvertTask {
    /**
     * Java's \w is ASCII letters, digits and "_". Everything except those, "-" and "." becomes
     * "_", so "fixA:1.0" is written as "fixA_1.0.xml".
     */
    private static final String VALID_FILE_NAME_REGEX_REPLACE = "[^\\w\\-.]";
    private Collection<String> inventoryItems;

    /**
     * @param inventoryItems
     *            the Inventory items to package within a template. May be {@code null}, in which case {@link #execute(ZipOutputStream)}
     *            receives {@code null} from {@link #filterItems(Collection)}
     * @param type
     *            the type of inventory items (i.e. packages or fixes)
     */
    protected SnapshotTemplateInventoryBaseConvertTask(Collection<String> inventoryItems, Types type) {
        super(type);

        // A null collection stays null and is passed as such to filterItems.
        if (inventoryItems != null) {
            this.inventoryItems = new ArrayList<>(inventoryItems);
        }
    }

    @Override
    public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException {
        // filterItems must not return null, or the loop throws NullPointerException. Items that
        // sanitize to the same file name produce entries with the same name.
        Collection<String> filteredItems = filterItems(inventoryItems);
        for (String inventoryItem : filteredItems) {
            String itemLocation = getItemLocation(inventoryItem);
            byte[] itemDtoBytes = getItemDtoBytes(inventoryItem);
            putZipEntry(zipOutputStream, itemLocation, itemDtoBytes);
        }
    }

    /**
     * Hook method to filter items to be converted.
     *
     * @param inventoryItems
     *            inventory items to filter
     * @return the inventory items to convert
     */
    protected abstract Collection<String> filterItems(Collection<String> inventoryItems);

    /**
     * Translates the inventory item to the DTO that will be marshalled and inserted within the template's metadata as an xml file.
     * 
     * @param item
     *            the ID (and optionally version) of the inventory item
     * 
     * @return the DTO describing the inventory item
     */
    protected abstract T prepareDto(String item);

    private byte[] getItemDtoBytes(String item) throws PlatformManagerException, IOException {
        // Subclasses decide the DTO; it must be one of the classes listed in typesToConvert to be
        // marshalled.
        T dto = prepareDto(item);
        return marshallAndGetBytes(dto);
    }

    private String getItemLocation(String item) {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
        result.append(File.separatorChar);

        result.append(getItemFileName(item));
        return result.toString();
    }

    private String getItemFileName(String item) {
        String modifiedFileName = item.replaceAll(VALID_FILE_NAME_REGEX_REPLACE, "_");
        return modifiedFileName + ".xml";
    }

}
