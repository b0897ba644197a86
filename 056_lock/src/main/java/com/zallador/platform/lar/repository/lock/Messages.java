package com.zallador.platform.lar.repository.lock;

/**
 * The codes are message keys that Resources resolves through this class's class loader.
 */
public final class Messages {
	private Messages() {
	}

	/**
	 * OGILARE0046 - Unable to sync the repository.
	 */
	public static final String ERROR_UNABLE_TO_SYNC = "OGILARE0046";

	/**
	 * OGILARE0047 - Interrupted while waiting for repository lock.
	 */
	public static final String ERROR_INTERRUPTED_WHILE_WAITING_FOR_LOCK = "OGILARE0047";
}
