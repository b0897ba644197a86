/*
 * Returns the inherited environment map unchanged and ignores the credentials, so no
 * authentication entry is added.
 */
package com.zallador.platform.management.core.jmx.impl;

import com.zallador.platform.management.common.security.UserCredentials;

import java.util.Map;

public class NoneJMXCredentialsHandlerImpl extends BaseJMXCredentialsHandlerImpl {

	@Override
	public Map<String, Object> handleCredentials(UserCredentials credentials) {
		return jmxEnvironment;
	}	
}
