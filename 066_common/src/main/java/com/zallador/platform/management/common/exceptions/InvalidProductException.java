package com.zallador.platform.management.common.exceptions;

/**
 * Exception type for an invalid product id
 */
public class InvalidProductException extends InvalidInventoryItemException{
	private static final long serialVersionUID = 8878L;
	
	private static final String PRODUCT_ID_NOT_FOUND ="SPMCOME0001";

	/**
	 * Exception type for an invalid product id
	 *
	 * @param productId Product id
	 */
	public InvalidProductException(String productId) {
		// Id first, key second, the order InvalidInventoryItemException(String, String) expects.
		super(productId, PRODUCT_ID_NOT_FOUND);
	}

}
