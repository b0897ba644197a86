package com.zallador.platform.management.common.exceptions;

/**
 * Exception type for an invalid runtime component id
 */
public class InvalidRuntimeComponentException extends InvalidInventoryItemException {
	private static final long serialVersionUID = 4433L;

	private static final String RUNTIME_COMPONENT_ID_NOT_FOUND ="SPMCOME0000";
	
	/**
	 * Exception type for an invalid runtime component id
	 *
	 * @param runtimeComponentId Runtime component id
	 */	
	public InvalidRuntimeComponentException(String runtimeComponentId) {
		// Passes the id first and the key second, the order the superclass constructor expects.
		super(runtimeComponentId, RUNTIME_COMPONENT_ID_NOT_FOUND);
	}
	

}
