/*
 * Holds a product id and an instance name for a migration as two strings, and JAXB can bind it to
 * and from XML through its public getter/setter pairs.
 */
package com.zallador.platform.management.template.common;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Migrate
{
    private String productId;
    private String instance;

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getInstance()
    {
        return instance;
    }

    /**
     * The argument is stored in the field instance, which getInstance returns.
     */
    public void setInstance(String instanceName)
    {
        instance = instanceName;
    }

    @Override
    public String toString()
    {
        return String.format("Migrate [productId=%s instance=%s]", productId, instance); //$NON-NLS-1$
    }
}
