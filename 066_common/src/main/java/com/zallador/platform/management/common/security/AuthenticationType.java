package com.zallador.platform.management.common.security;

/**
 * Possible authentication types
 */
public enum AuthenticationType
{
	/**
	 * Set by the two-argument UserCredentials constructor. The no-argument constructor uses
	 * DELEGATED instead.
	 */
	BASIC,

	/**
	 * Equivalent to credentials = {null,null,DELEGATED}
	 */
	DELEGATED,

	NONE,

	TRUSTED,

	/**
	 * Unknown user.
	 */
	UNKNOWN;
}
