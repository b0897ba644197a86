/*
 * Builds FixDTO objects from Fix instances, either one at a time or for a whole collection.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.inventory.Fix;

import java.util.Collection;
import java.util.HashSet;

public final class FixDTOFactory
{
    private FixDTOFactory() {}

    public static FixDTO create(Fix fix)
    {
        FixDTO dto = new FixDTO();

        dto.setDisplayName(fix.getDisplayName());
        dto.setGroup(fix.getGroup());
        dto.setId(fix.getId());
        dto.setVersion(fix.getVersion());
        dto.setInstallDate(fix.getInstallDate());
        // Products go into a new HashSet, so duplicate ids collapse, and a null source list yields
        // an empty set rather than null.
        HashSet<String> productIds = new HashSet();
        if (fix.getProductIds() != null) {
            for (String p : fix.getProductIds()) {
                productIds.add(p);
            }
        }
        dto.setProductIds(productIds);
        dto.setFixID(fix.getFixID());

        return dto;
    }

    public static Collection<FixDTO> create(Collection<Fix> fixes)
    {
        // The HashSet uses FixDTO equality, so fixes that share an id end up as one DTO; two
        // inputs with id A give a result holding one element.
        Collection<FixDTO> dtos = new HashSet();
        for (Fix f : fixes) {
            dtos.add(create(f));
        }
        return dtos;
    }
}
