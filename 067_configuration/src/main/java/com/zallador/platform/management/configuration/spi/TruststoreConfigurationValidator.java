package com.zallador.platform.management.configuration.spi;

import org.osgi.service.component.annotations.Component;

/**
 * This class represents a basic validator, that performs some basic checks on the
 * Common-TrustStores configuration type. For implementation details, see
 * {@link KeystoreConfigurationValidator}.
 * 
 */

@Component(service = { ConfigurationValidator.class, SecureConfigurationValidator.class }, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-TRUSTSTORES" })
public class TruststoreConfigurationValidator extends KeystoreConfigurationValidator {
}
