/*
 * Wraps a product reference and a RuntimeComponentDTO that the constructor fills once. The id,
 * name, category and parent id come from the caller, and the product id is copied from the
 * product. The getters read through to the DTO, while getProduct returns the stored reference.
 * Equality and hashing look only at the DTO, and toString caches the DTO's text.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.dto.RuntimeComponentDTO;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

/**
 * An Immutable implementation of a {@link RuntimeComponentEx}.
 */
public class RuntimeComponentImpl implements RuntimeComponentEx {

    private final ProductEx      product;

    /**
     * Holds every value the getters return except the product object; equals and hashCode compare
     * only this object, so the product matters only through its copied id.
     */
    private final RuntimeComponentDTO   data;

    /** The String representation of the data. */
    private String stringRepresentation;

    public RuntimeComponentImpl(ProductEx product,            
            String id, 
            String displayName,
            Category category,
            String runtimeParentId) {
        this.product = product;
        data = new RuntimeComponentDTO();
        data.setId(id);
        data.setDisplayName(displayName);
        data.setCategory(category);
        data.setRuntimeParentId(runtimeParentId);
        // A null product is accepted here and gives an empty product id, although
        // RuntimeComponentFactory.createRuntimeComponent rejects a null product before calling
        // this constructor.
        if(product!=null) {
            data.setProductId(product.getId());
        } else {
            data.setProductId("");
        }
    }
   
    
    public String getId() { 
        return data.getId();
    }
    
   
	public String getDisplayName() {
        return data.getDisplayName();
    }
    
    
	public String getProductId() {
        return data.getProductId();
    }
    
    
	public Category getCategory() {
        return data.getCategory();    
    }
    
    
	public ProductEx getProduct() {
        return product;
    }
    
    
	public String toString() {
        // Built on the first call and reused afterwards; nothing in this class changes data after
        // the constructor, so the cached text stays current.
        if(stringRepresentation == null) {
            stringRepresentation = data.toString();
        }
        return stringRepresentation;
    }
    
    
	public String getRuntimeParentId() {
        return data.getRuntimeParentId();  
    }

    
	public int hashCode() {
        return HashTools.getHashCode(new Object[]{data});
    }
    
    
	/**
	 * An object of another class never matches. A same-class object matches when it is this object
	 * or has an equal DTO, so two components holding different product objects with the same id
	 * compare equal.
	 */
	public boolean equals(Object other) {
        return EqualityTools.isSameClass(this, other) 
            && (EqualityTools.isSameObject(this, other) || isLogicallyEqual((RuntimeComponentImpl)other));
    }

    
    private boolean isLogicallyEqual(RuntimeComponentImpl other) {
        return EqualityTools.nullAgnosticEquals(data, other.data);
    }
}
