package com.zallador.platform.management.common.configuration;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Interface of the utility providing symmetric encryption/decryption.
 */
public interface ConfigurationSecurityContext {

    /**
     * Encrypts the given clear text string.
     * 
     * @param clearText
     *            string to be encrypted
     * 
     * @return encrypted string
     * 
     * @throws PlatformManagerException
     *             in case an error occurs during the encryption, e.g. when the secret key is not available.
     */
    String encrypt( String clearText ) throws PlatformManagerException;

    /**
     * Decrypts the given encrypted string.
     * 
     * @param encryptedText
     *            string to be decrypted
     * 
     * @return decrypted string
     * 
     * @throws PlatformManagerException
     *             in case an error occurs during the decryption, e.g. when a provided string is not encrypted.
     */
    String decrypt( String encryptedText ) throws PlatformManagerException;
}
