/*
 * Holds one product instance as four strings: product id, container product id, data and runtime
 * component id. Being an @XmlRootElement with public getter/setter pairs, JAXB can bind it to and
 * from XML through those properties.
 */
package com.zallador.platform.management.template.common;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Instance
{
    private String productId;
    private String containerProductId;
    private String data;
    private String runtimeComponentId;

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getContainerProductId()
    {
        return containerProductId;
    }

    public void setContainerProductId(String containerProductId)
    {
        this.containerProductId = containerProductId;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getRuntimeComponentId()
    {
        return runtimeComponentId;
    }

    public void setRuntimeComponentId(String runtimeComponentId)
    {
        this.runtimeComponentId = runtimeComponentId;
    }

    @Override
    public String toString()
    {
        // The runtime component id is printed under the label instanceName, and data is printed
        // last, so the argument order differs from the field order.
        return String.format("Instance [productId=%s containerProductId=%s instanceName=%s data=%s]", //$NON-NLS-1$
                productId, containerProductId, runtimeComponentId, data);
    }
}
