package com.zallador.platform.management.inventory.spi;

/**
 * A runtime component which identifies the parent installation proxy instance and the product display name.
 */
public interface ProxyInstallationRuntimeComponentEx extends RuntimeComponentEx {
	
	/**
	 * Id of the installation proxy instance this component belongs to.
	 */
	String getParentInstallationProxyId();
	
	String getProductDisplayName();

}
