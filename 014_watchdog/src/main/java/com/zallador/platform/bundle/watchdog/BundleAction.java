package com.zallador.platform.bundle.watchdog;

/**
 * Type of action that will be / was performed as the result of changes to
 * deployed artifacts.
 */
public enum BundleAction {
	/** New bundle installation */
	INSTALL,
	/** Bundle uninstall */
	UNINSTALL,
	/** Existing bundle replaced */
	UPDATE,
	/** Bundle started */
	START,
	/** Bundle stopped */
	STOP
}
