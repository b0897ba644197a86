package com.zallador.platform.management.common.exceptions;

/**
 * Base exception type for invalid inventory items
 */
public class InvalidInventoryItemException extends PlatformManagerException {
	private static final long serialVersionUID = 1L;

	/**
	 * Exception type for an invalid id for any inventory item of the Platform Manager
	 *
	 * @param itemId Inventory item id
	 * @param key    The message's key
	 */
	public InvalidInventoryItemException(String itemId, String key) {
		// Argument order is id first, key second, the reverse of the constructor below.
		super(key, new String[]{itemId}, InvalidInventoryItemException.class);
	}

  /**
   * Key first here; the thrower's runtime class owns the message bundle.
   */
  public InvalidInventoryItemException(final String key, final Object thrower) {
    super(key, thrower);
  }
}
