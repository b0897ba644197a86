package com.zallador.platform.management.template.common;

/**
 * Where a template file belongs in the installation: a {@code file:} URL whose path is taken relative
 * to the suite install directory of the product {@code productId} (an absolute one stays absolute).
 */
public class Path
{
    public enum Type
    {
        SUITE_INSTALL_RELATIVE
    }

    private String value;
    private Type type;
    private String productId;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    @Override
    public String toString()
    {
        return String.format("Path [value=%s type=%s productId=%s]", value, type, productId); //$NON-NLS-1$
    }
}
