package com.zallador.platform.management.common.util;

import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

/**
 * The Class DigestUtil.
 */
public class DigestUtil {
    
    /** The Constant SHA1_ALG. */
    final static String SHA1_ALG = "SHA1";
    
    /** The Constant SHA256_ALG. */
    final static String SHA256_ALG = "SHA-256";
    
    /**
     * This method returns SHA-1 digest as in hex format.
     *
     * @param data of type byte[]
     * @return String
     * @throws Exception the exception
     */
    public static String sha1(byte[] data) throws Exception {
        // The algorithm name "SHA1" is the form without a hyphen. The hex result is 40 characters
        // for the 20-byte digest.
        return digest(data, SHA1_ALG);
    }
    
    /**
     * This method returns SHA-256 digest as in hex format.
     *
     * @param data of type byte[]
     * @return String
     * @throws Exception the exception
     */
    public static String sha256(byte[] data) throws Exception {
        // The hex result is 64 characters for the 32-byte digest.
        return digest(data, SHA256_ALG);
    }
    
    /**
     * Digest.
     *
     * @param data the data
     * @param ALG the alg
     * @return the string
     * @throws Exception the exception
     */
    public static String digest(byte[] data, String ALG) throws Exception {
        // An unknown algorithm name fails here with NoSuchAlgorithmException, which reaches
        // callers through the declared Exception.
        MessageDigest md = MessageDigest.getInstance(ALG);
        md.update(data);
        byte[] digest = md.digest();
        // Output is uppercase hex, two characters per digest byte.
        return DatatypeConverter.printHexBinary(digest);
    }
    
}
