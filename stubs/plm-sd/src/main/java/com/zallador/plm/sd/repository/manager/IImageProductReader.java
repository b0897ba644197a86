package com.zallador.plm.sd.repository.manager;

import java.util.List;
import java.util.Set;

import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.repository.units.ProductLP;

/** Stand-in for com.zallador.plm.sd.repository.manager.IImageProductReader: the content of a product image. */
public interface IImageProductReader {

    List<Product> getAllProducts();

    Set<ProductLP> getLanguagePacks();

    /** The products of the image that the given ones need, beside them. */
    Set<Product> collectRequiredProducts(Set<Product> products);

    /** The platform codes the image is made for, comma-separated. */
    String getImagePlatform();

    /** The release of the image. */
    String getImageVersion();
}
