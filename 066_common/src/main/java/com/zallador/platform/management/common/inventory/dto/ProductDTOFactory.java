/*
 * Copies any Product into a new ProductDTO, field by field.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.inventory.Product;

public final class ProductDTOFactory
{
    private ProductDTOFactory() {}

    public static ProductDTO createProduct(Product pr)
    {
        ProductDTO productDTO = new ProductDTO();
        productDTO.setProfileDir(pr.getProfileDir());
        productDTO.setParentId(pr.getParentId());
        
        // The version is rebuilt from its string form through VersionDTOFactory; a null version
        // leaves the DTO's version null.
        if (pr.getVersion() != null)
        {
            VersionDTO versionDTO = VersionDTOFactory.createVersion(pr.getVersion().getString());
            productDTO.setVersion(versionDTO);
        }
        productDTO.setId(pr.getId());
        productDTO.setGroup(pr.getGroup());
        productDTO.setDisplayName(pr.getDisplayName());
        productDTO.setCode(pr.getCode());
        productDTO.setCanonicalId(pr.getCanonicalId());

        // setInstallTime stores a copy of the date, and a null install time leaves the new DTO's
        // value null.
        productDTO.setInstallTime(pr.getInstallTime());

        return productDTO;
    }
}
