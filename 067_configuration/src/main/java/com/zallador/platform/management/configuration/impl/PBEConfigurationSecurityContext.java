/*
 * Encrypts and decrypts configuration passwords with password-based encryption keyed by a shared
 * secret. Values that do not carry the PBECryptoTools prefix pass through decryption unchanged.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.exceptions.EncryptionException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.WrongSharedSecretException;
import com.zallador.platform.management.util.CryptoException;
import com.zallador.platform.management.util.PBECryptoTools;

/**
 * Implementation of {@link ConfigurationSecurityContext}, which uses PBE password based encryption
 * based on a shared secret.
 */
public class PBEConfigurationSecurityContext implements ConfigurationSecurityContext
{

    /**
     * Never reassigned after construction; every encrypt and decrypt call uses it as the key.
     */
    private String sharedSecret;

    private static final String WRONG_SHARED_SECRET_MESSAGE = "SPMCFGE0195";

    public PBEConfigurationSecurityContext(String sharedSecret)
    {
        this.sharedSecret = sharedSecret;
    }

    @Override
    public String encrypt(String clearTextPassword) throws PlatformManagerException
    {
        try
        {
            return PBECryptoTools.encrypt(clearTextPassword, sharedSecret);
        }
        catch (CryptoException e)
        {
            // CryptoException is rewrapped so that the failure surfaces as EncryptionException,
            // with the original exception wrapped inside.
            throw new EncryptionException(e);
        }
    }

    @Override
    public String decrypt(String password) throws PlatformManagerException
    {
        // Null and values without the crypto prefix are treated as clear text and returned
        // unchanged, so stored passwords need not all be encrypted.
        if (password == null || !password.startsWith(PBECryptoTools.CRYPTO_PREFIX))
        {
            return password;
        }

        try
        {
            return PBECryptoTools.decrypt(password, sharedSecret);
        }
        catch (CryptoException e)
        {
            // Any failure while decrypting a prefixed value is reported as a wrong shared secret,
            // with the original exception attached.
            throw new WrongSharedSecretException(WRONG_SHARED_SECRET_MESSAGE, e,
                PBEConfigurationSecurityContext.class);
        }
    }

}
