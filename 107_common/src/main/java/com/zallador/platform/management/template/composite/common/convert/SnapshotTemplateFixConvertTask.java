/*
 * Turns each fix identifier into a FixDTO carrying only an id and a version; the inventory base
 * task then marshals one XML entry per item into the metadata directory. Before that, the filter
 * can reduce the whole list to a single wildcard item.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.FixListDTO;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;

import java.util.Collection;
import java.util.Collections;

/**
 * Convert composite template fixes to template fixes.
 * 
 * @see SnapshotTemplateBaseConvertTask
 * 
 */
public class SnapshotTemplateFixConvertTask extends SnapshotTemplateInventoryBaseConvertTask<FixDTO> {

    public SnapshotTemplateFixConvertTask(Collection<String> fixes) {
        super(fixes, Types.FIXES);
    }

    @Override
    protected Class[] typesToConvert() {
        return new Class[] {
                Data.class, FixDTO.class, FixListDTO.class
        };
    }

    @Override
    protected FixDTO prepareDto(String item) {
        // The DTO's id and version come from the Artifact built from the raw item string; no other
        // field is set.
        Artifact artifact = new Artifact(item);
        FixDTO dto = new FixDTO();
        dto.setId(artifact.getId());
        dto.setVersion(artifact.getVersion());
        return dto;
    }

    @Override
    protected Collection<String> filterItems(Collection<String> inventoryItems) {
        // One "ALL" anywhere replaces every other item, so ["a:1", "ALL"] yields only "spro:all".
        // A null list throws NullPointerException here.
        if (inventoryItems.contains("ALL")) {
        	return Collections.singleton("spro:all");
        }
        return inventoryItems;
    }
}
