package com.zallador.platform.management.common.inventory;

import java.io.File;
import java.util.Date;

/**
 * Information about a product
 * 
 */
public interface Product extends InventoryArtifact {

    /**
     * Canonical product ID, composed of the parent component id and the component id.
     */
    public String getCanonicalId();

    /**
     * Retrieve the product identifier.
     *
     * @return The identifier. 
     */
    @Override
    public String getId();

    /**
     * Retrieve the name of product.
     *
     * @return The name. 
     */
    public String getDisplayName();

    /**
     * Retrieve the version of product.
     * 
     * <p>
     * <i>Example:</i> "9.10.0.0".
     *
     * @return The version.
     */
    public Version getVersion(); 

    /**
     * Returns the identifier of the parent component, if any. If no parent is
     * found, returns the empty string.
     *
     * @return The parent identifier. 
     */
    public String getParentId();

    /**
     * Retrieve the name of the group. 
     * 
     * <p>
     * <i>Example:</i> "Process Engine".
     *
     * @return The name. 
     */
    public String getGroup();

    /**
     * Retrieves the product's profile directory path. The true base path of a
     * runtime component is the directory in which its installation namespace
     * is located. 
     *
     * @return The profile directory's path.
     */
    public File getProfileDir();

    /**
     * Retrieve the product code.
     *
     * @return The code.
     */
    public String getCode();

    /**
     * Returns the date and time when the product was installed.
     *
     * @return The installation time.
     */
    public Date getInstallTime();


}
