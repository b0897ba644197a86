/*
 * UserCredentials falls back to CERTIFICATE when its method field is unset.
 */
package com.zallador.platform.management.common.security;

/**
 * Possible authentication methods.
 */
public enum AuthenticationMethod
{
	PASSWORD,
	INTERACTIVE,
    CERTIFICATE
}
