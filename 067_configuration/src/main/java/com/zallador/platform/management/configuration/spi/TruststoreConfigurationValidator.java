package com.zallador.platform.management.configuration.spi;

/**
 * This class represents a basic validator, that performs some basic checks on the
 * Common-TrustStores configuration type. For implementation details, see
 * {@link KeystoreConfigurationValidator}.
 * 
 */

public class TruststoreConfigurationValidator extends KeystoreConfigurationValidator {
}
