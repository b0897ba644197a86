/*
 * Adds a trusted-assertion login to the JMX environment. It issues a SAML assertion for the fixed
 * user "Administrator" through the injected token service and stores the user and assertion as the
 * remote credentials. Without a token service it throws IllegalStateException, and a security
 * failure while issuing the assertion becomes a PlatformManagerException.
 */
package com.zallador.platform.management.core.jmx.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.util.trusted.TrustedAssertionHelper;
import com.zallador.security.identity.InternalSecurityTokenService;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.util.Map;

public class TrustedJMXCrendetialsHandlerImpl extends BaseJMXCredentialsHandlerImpl {

	private InternalSecurityTokenService securityTokenService;
		
	public TrustedJMXCrendetialsHandlerImpl(InternalSecurityTokenService securityTokenService) {
		super();
		this.securityTokenService = securityTokenService;
	}

	@Override
	public Map<String, Object> handleCredentials(UserCredentials credentials) throws PlatformManagerException {
		
		if (securityTokenService == null) {
		    throw new IllegalStateException("Cannot handle TRUSTED auth because required services are not available");            
		} else {
		    
		    try {
           
                String samlAssertion = TrustedAssertionHelper.issueAssertion(securityTokenService, "Administrator");
                // "jmx.remote.credentials" is the standard JMXConnector credentials key; the pair
                // takes the form of a user name and password array, with the assertion in the
                // password slot.
                jmxEnvironment.put("jmx.remote.credentials", new String[]{"Administrator", samlAssertion});
            } catch (SagGeneralSecurityException e) {
                throw new PlatformManagerException(e);
            }                
		}

		return jmxEnvironment;

	}		
}
