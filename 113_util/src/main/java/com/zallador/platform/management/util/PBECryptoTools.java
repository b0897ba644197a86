package com.zallador.platform.management.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * The class is responsible for the chiphering and decyphering of clear text
 * passwords.
 * 
 * The ciphering process inserts the following information into each ciphered
 * password:
 * <ul>
 * <li>an identifier that defined the used encryption algorithm.</li>
 * <li>base64 encoded salt value.</li>
 * <li>base64 encoded initialization vector (iv) value.</li>
 * </ul>
 * The format of the ciphered password is as follows: {algorithm}{salt}{iv}
 * base64(ciphertext).
 * <p>
 * The decryption process expects the ciphered value to be in the format
 * described above.
 * </p>
 * If any of the steps above cannot be accomplished an exception of type
 * {@link CryptoException} is thrown.
 */
public final class PBECryptoTools
{

  /**
   * 32 random salt bytes, which are 44 characters once Base64-encoded, with one '=' pad.
   */
  private static final int SALT_LENGTH = 32;
  
  /**
   * 16 IV bytes encode to 24 Base64 characters ending in '=='.
   */
  private static final int IV_LENGTH = 16; // AES mode works with a block size of 16 bytes (128-bit) in CBC and all other modes.

  /**
   * Positions in the list of {...} groups: 0 is the algorithm, 1 the salt and 2 the IV.
   */
  private static final int SALT_PREFIX_INDEX = 1;
  private static final int IV_PREFIX_INDEX = 2;

  /**
   * The match is reluctant, so each {...} group is found on its own. Base64 never contains braces,
   * so a salt or IV cannot end a group early.
   */
  private static final String PREFIX_REGEX = "\\{.*?\\}";
  private static final int EXPECTED_PREFIXES = 3;

  /**
   * Changing the iteration count, key size or factory changes the derived key, and existing values
   * can then no longer be decrypted.
   */
  private static final int KEY_ITERATIONS = 1024;
  private static final int KEY_SIZE = 128;
  private static final String KEY_SPEC_ALGORITHM = "AES";
  private static final String KEY_FACTORY_ALGORITHM = "PBKDF2WithHmacSHA1";

  private static final String PREFIX_FORMAT = "{%s}";
  private static final String ENCRYPTION_RESULT_FORMAT = "%s%s%s%s";
  private static final String CRYPTO_ALGORITHM = "AES/CBC/PKCS5Padding";

  /**
   * Evaluates to "{AES/CBC/PKCS5Padding}" and starts every value this class produces.
   */
  public static final String CRYPTO_PREFIX = String.format(PREFIX_FORMAT, CRYPTO_ALGORITHM);

  private PBECryptoTools()
  {
  }

  /**
   * Method for encrypting the clearTextPassword with the parameter sharedSecret.
   * The resulting encrypted String is formatted in the following manner:
   * {algorithm}{salt}{iv}result
   * 
   * @param clearTextPassword
   *          the clear text password that is going to be encrypted
   * @param sharedSecret
   *          the key parameter for creating the Key
   * @return the encrypted clearTextPassword
   * @throws CryptoException
   */
  public static String encrypt(String clearTextPassword, String sharedSecret) throws CryptoException
  {
    if (clearTextPassword == null)
    {
      throw new IllegalArgumentException("Clear text password cannot be null.");
    }

    if (sharedSecret == null)
    {
      throw new IllegalArgumentException("Shared secret cannot be null.");
    }

    // A fresh salt and IV are made on every call, so encrypting the same text twice gives
    // different results.
    byte [] saltBytes = generateSecureRandom(SALT_LENGTH);
    byte [] ivBytes = generateSecureRandom(IV_LENGTH);

    byte [] encryptedPassword = null;
    Key key = generateKey(sharedSecret, saltBytes);

    Cipher cipher = initCipher(Cipher.ENCRYPT_MODE, key, ivBytes);
    encryptedPassword = cipherGetResultBytes(cipher, getBytes(clearTextPassword));

    String encryptedPasswordBase64 = DatatypeConverter.printBase64Binary(encryptedPassword);

    String saltPrefixBase64 = String.format(PREFIX_FORMAT, DatatypeConverter.printBase64Binary(saltBytes));
    String ivPrefixBase64 = String.format(PREFIX_FORMAT, DatatypeConverter.printBase64Binary(ivBytes));

    // Layout is the 22-character algorithm group, the 46-character salt group, the 26-character IV
    // group, then unbraced Base64 ciphertext. Padding rounds up to 16-byte blocks, so a 5-byte
    // password gives 16 bytes, which is 24 characters.
    return String.format(ENCRYPTION_RESULT_FORMAT, CRYPTO_PREFIX, saltPrefixBase64, ivPrefixBase64, encryptedPasswordBase64);
  }

  /**
   * Method for decrypting encrypted password.
   * 
   * @param encryptedPassword
   *          the encrypted password that is going to be decrypted
   * @param sharedSecret
   *          the key parameter for creating the Key
   * @return the decrypted password
   * @throws CryptoException
   */
  public static String decrypt(String encryptedPassword, String sharedSecret) throws CryptoException
  {
    if (encryptedPassword == null)
    {
      throw new IllegalArgumentException("Encrypted password cannot be null.");
    }

    if (sharedSecret == null)
    {
      throw new IllegalArgumentException("Shared secret cannot be null.");
    }

    List<String> prefixes = getEncryptedPasswordPrefixes(encryptedPassword);

    // Needs the algorithm prefix first and at least three {...} groups. Other input throws
    // IllegalArgumentException, not CryptoException.
    if (!encryptedPassword.startsWith(CRYPTO_PREFIX) || prefixes.size() < EXPECTED_PREFIXES)
    {
      throw new IllegalArgumentException("Illegal encrypted password format.");
    }

    byte [] saltBytes = getPrefixBytes(prefixes, SALT_PREFIX_INDEX);
    byte [] ivBytes = getPrefixBytes(prefixes, IV_PREFIX_INDEX);

    // Strips as many leading characters as each matched group is long, in match order.
    String encryptedPasswordWithoutPrefixes = removeEncryptedPassPrefixes(encryptedPassword, prefixes);

    Key key = generateKey(sharedSecret, saltBytes);
    Cipher cipher = initCipher(Cipher.DECRYPT_MODE, key, ivBytes);

    byte [] encryptedPasswordBytes = DatatypeConverter.parseBase64Binary(encryptedPasswordWithoutPrefixes);
    // With a wrong shared secret or altered text, the padding check usually fails here and
    // surfaces as CryptoException.
    byte [] decryptedPasswordBytes = cipherGetResultBytes(cipher, encryptedPasswordBytes);

    return getString(decryptedPasswordBytes);
  }

  private static byte [] cipherGetResultBytes(Cipher cipher, byte [] inputBytes) throws CryptoException
  {
    try
    {
      return cipher.doFinal(inputBytes);
    }
    catch (BadPaddingException | IllegalBlockSizeException e)
    {
      throw new CryptoException(e);
    }
  }

  private static Cipher initCipher(int mode, Key key, byte [] iv) throws CryptoException
  {
    Cipher cipher = null;
    try
    {
      cipher = Cipher.getInstance(CRYPTO_ALGORITHM);
      cipher.init(mode, key, new IvParameterSpec(iv));
    }
    catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e)
    {
      throw new CryptoException(e);
    }

    return cipher;
  }

  private static Key generateKey(String sharedSecret, byte [] salt) throws CryptoException
  {
    SecretKey tmpSecretKey = null;
    try
    {
      SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
      KeySpec spec = new PBEKeySpec(sharedSecret.toCharArray(), salt, KEY_ITERATIONS, KEY_SIZE);
      tmpSecretKey = factory.generateSecret(spec);
    }
    catch (NoSuchAlgorithmException | InvalidKeySpecException e)
    {
      throw new CryptoException(e);
    }

    // The factory's key is re-tagged as an AES key so that the AES cipher in initCipher accepts
    // its bytes.
    return new SecretKeySpec(tmpSecretKey.getEncoded(), KEY_SPEC_ALGORITHM);
  }

  private static String removeEncryptedPassPrefixes(String encryptedPassword, Collection<String> prefixes)
  {
    String encryptedPasswordWithoutPrefixes = encryptedPassword;
    for (String prefix : prefixes)
    {
      encryptedPasswordWithoutPrefixes = encryptedPasswordWithoutPrefixes.substring(prefix.length());
    }
    return encryptedPasswordWithoutPrefixes;
  }

  private static byte [] getPrefixBytes(List<String> prefixes, int position)
  {
    String prefix = prefixes.get(position);
    prefix = removePrefixBrackets(prefix);
    return DatatypeConverter.parseBase64Binary(prefix);
  }

  private static String removePrefixBrackets(String prefix)
  {
    // Drops exactly the first and last character, the enclosing braces.
    return prefix.substring(1, prefix.length() - 1);
  }

  private static List<String> getEncryptedPasswordPrefixes(String encryptedPassword)
  {
    List<String> prefixes = new ArrayList<>();
    Pattern pattern = Pattern.compile(PREFIX_REGEX);
    Matcher matcher = pattern.matcher(encryptedPassword);

    while (matcher.find())
    {
      prefixes.add(matcher.group());
    }

    return prefixes;
  }

  private static byte [] generateSecureRandom(int size)
  {
    // A new SecureRandom is made on each call, and it is used for both the salt and the IV.
    Random r = new SecureRandom();
    byte [] randomBytes = new byte [size];
    r.nextBytes(randomBytes);
    return randomBytes;
  }

  private static byte [] getBytes(String clearTextPassword)
  {
    return clearTextPassword.getBytes(StandardCharsets.UTF_8); // Cryptographic functions need to know the exact byte representation.
  }

  private static String getString(byte [] bytes)
  {
    // UTF-8 is used in both directions, so decrypt returns exactly the text that encrypt was
    // given.
    return new String(bytes, StandardCharsets.UTF_8);
  }

}
