/*
 * Holds fixed text settings for one web context and exposes them through read-only MBean getters;
 * no setters exist, so values never change after construction. The five-argument constructor also
 * builds a JMX object name from the trimmed short name, falling back to a DEFAULT name when the
 * short name is null.
 */
package com.zallador.platform.web.configuration;

/** 
 * The implementation of the ContextConfiguration MBean. 
 */  
public class ContextConfiguration implements ContextConfigurationMBean {
	private String contextRelativeUrl;
	private String productShortName;
	private String productFullName;
	private String description;
	private String logoUrl;
	private String objectName;
	
	
	/**
	 * Sets every text field to empty but leaves objectName null, so getObjectName returns null for
	 * instances built this way.
	 */
	public ContextConfiguration() {
		this.contextRelativeUrl = "";
		this.productShortName = "";
		this.productFullName = "";
		this.description = "";
		this.logoUrl = "";
	}
	
	public ContextConfiguration(String url, String shortName, String fullName, String description, String logo) {
		this.contextRelativeUrl = url;
		this.productShortName = shortName;
		this.productFullName = fullName;
		this.description = description;
		this.logoUrl = logo;
		
		if(this.productShortName != null) {
			// Example: a short name of " Shop " gives the key name=Shop, because trim removes the
			// surrounding spaces.
			this.objectName = "com.zallador.platform.web.configuration:type=ContextConfiguration,name="+this.productShortName.trim();
		}
		else {
			System.out.println("Add a value to your product short name!!!");
			this.objectName = "com.zallador.platform.web.configuration:type=ContextConfiguration,name=DEFAULT";
		}
		
		
		
		
	}
	@Override
	/** 
     * @see ContextConfigurationMBean#getContextRelativeUrl()
     */
	public String getContextRelativeUrl() {
		return this.contextRelativeUrl;
	}

	@Override
	/** 
     * @see ContextConfigurationMBean#getProductShortName()
     */
	public String getProductShortName() {
		return this.productShortName;
	}

	@Override
	/** 
     * @see ContextConfigurationMBean#getProductFullName()
     */
	public String getProductFullName() {
		return this.productFullName;
	}

	@Override
	/** 
     * @see ContextConfigurationMBean#getDescription()
     */
	public String getDescription() {
		return this.description;
	}

	@Override
	/** 
     * @see ContextConfigurationMBean#getLogoUrl()
     */
	public String getLogoUrl() {
		return this.logoUrl;
	}
	
	/**
	 * Not declared in ContextConfigurationMBean, so a standard MBean built from that interface
	 * does not expose it as an attribute.
	 */
	public String getObjectName() {
		return this.objectName;
	}

}
