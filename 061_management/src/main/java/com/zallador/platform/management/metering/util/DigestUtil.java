/*
 * Hashes a byte array with a named MessageDigest algorithm and returns the result as an uppercase
 * hex string; sha1 and sha256 only fix the algorithm name before calling digest.
 */
package com.zallador.platform.management.metering.util;

import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

public class DigestUtil {
	
	static final String SHA1_ALG     = "SHA1"; 
	static final String SHA256_ALG     = "SHA-256";  
	
	public static String sha1(byte[] bytes) throws Exception {
		return DigestUtil.digest(bytes, SHA1_ALG); 
	}
	
	public static String sha256(byte[] bytes) throws Exception {
		return DigestUtil.digest(bytes, SHA256_ALG);	
	}	
	
	public static String digest(byte[] bytes, String algorithm) throws Exception {
		// An unknown algorithm name throws here, and the exception passes out through the throws
		// clause.
		MessageDigest md = MessageDigest.getInstance(algorithm);
		md.update(bytes);
		byte[] digest = md.digest();
		return DatatypeConverter.printHexBinary(digest);
	}	
}
