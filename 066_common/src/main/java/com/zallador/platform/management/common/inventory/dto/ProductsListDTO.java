/*
 * Holds a collection of ProductDTO objects for output: in XML as product elements inside a
 * products wrapper under an inventory root, and in CSV/TSV as an element list.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "inventory")
@CsvTsvRootElement
public class ProductsListDTO
{
    /**
     * Stays null until setProducts runs; after that, the getter returns the same collection that
     * was passed in.
     */
    private Collection<ProductDTO> products;

    
    @XmlElementWrapper(name = "products")
    @XmlElement(name = "product")
    @CsvTsvElementWrapper
    public Collection<ProductDTO> getProducts()
    {
        return this.products;
    }

    public void setProducts(Collection<ProductDTO> products)
    {
        if (this.products == null) {
            this.products = new ArrayList();
        }
        this.products = products;
    }
}
