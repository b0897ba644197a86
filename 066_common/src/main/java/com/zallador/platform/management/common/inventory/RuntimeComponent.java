package com.zallador.platform.management.common.inventory;

/**
 * Represents a runtime component.
 * 
 */
public interface RuntimeComponent {

	// runtime component id separator is "-"
	public static final String ID_SEPARATOR = "-";

    // Default root parent Id for all runtime components without parent
    public static final String ROOT_PARENT_ID = "";
	
    /**
     * Retrieve the runtime component identifier. 
     * <p>
     * <i>Prefix</i>: component product ID.
     * <p>
     * <i>Example</i>: hostname-primary
     *
     * @return The id. 
     */
    public String getId();

    /**
     * Retrieve the name of component to be displayed over GUI. 
     * <p>
     * <i>Example:</i> TestComponent.
     *
     * @return The name. 
     */
    public String getDisplayName();

    /**
     * Retrieve unique identifier of the product to which the component belongs.
     *
     * @return The product id. 
     */
    public String getProductId();

    /**
     * @return The runtime component category.
     */
    public Category getCategory();

    /**
     * Retrieve the runtime component parent id.
     * <p>
     * <i>Empty string:</i> if no runtime parent is found.
     *
     * @return The runtime parent id. 
     */
    public String getRuntimeParentId();

}
