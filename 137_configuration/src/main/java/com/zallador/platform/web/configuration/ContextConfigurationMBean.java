package com.zallador.platform.web.configuration;

/**
 * An MBean interface for the context relative scoped configuration
 */
public interface ContextConfigurationMBean {

	
	/** 
     * Get the context relative URL. 
     * @see ContextConfiguration
     */  
	String getContextRelativeUrl();
	/** 
     * Get the product short name. 
     * @see ContextConfiguration
     */
	String getProductShortName();
	/** 
     * Get the product full name. 
     * @see ContextConfiguration
     */
	String getProductFullName();
	/** 
     * Get the description. 
     * @see ContextConfiguration
     */
	String getDescription();
	/** 
     * Get the logo URL. 
     * @see ContextConfiguration
     */
	String getLogoUrl();
}
