/*
 * Wraps JCA calls for RSA, AES, PBKDF2, SHA-1 and the Android key store behind string-in,
 * string-out static methods, turning most failures into CryptoException. RSA keys travel as
 * "secrets": a base-36 modulus and a base-36 exponent joined by '_', made by generateSecretPair
 * and turned back into keys by the parse helpers. AES ciphertext is base64 IV and base64
 * ciphertext joined by '_', and RSA ciphertext is base64 blocks joined by ':', so each decrypt
 * method must get the output of its matching encrypt method. The key-store encrypt and decrypt
 * methods need an alias that wrapAesKeyWithKeyStore has already created.
 */
package com.allator.probuild.app.util;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;

import com.allator.probuild.app.data.SecretPair;

import app.crypto2.CryptoException;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import lombok.SneakyThrows;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public abstract class SecretCrypto {

  /** Bouncy Castle provider used for the crypto operations. */
  private static final BouncyCastleProvider provider = new BouncyCastleProvider();

  /** Logging handle. */
  private static final Logger logger = LoggerFactory.getLogger(SecretCrypto.class);

  static {
    // This runs on first class use, after the provider field is set, because static initialisers
    // run in text order. Lookups that name no provider, such as the Signature and KeyFactory ones,
    // take the highest-ranked provider that offers the algorithm, and addProvider puts this one
    // last.
    Security.addProvider(provider);
  }

  /**
   * Shared {@link SecureRandom} instance.
   */
  private static final SecureRandom secureRandom = new SecureRandom();

  /**
   * Encrypts with RSA OAEP in chunks under the public exponent; the result is meant for
   * decryptWithPrivateSecret with the matching private secret.
   */
  public static String encryptWithPublicSecret(final String publicSecret, final String data)
      throws CryptoException {
    if (isMalformedSecret(publicSecret)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    return encryptRsaOaepWithPublicKey(parsePublicSecret(publicSecret), data);
  }

  public static String encodePublicSecret(final String publicSecret) throws CryptoException {
    // Re-encodes the key from base-36 secret form into standard X.509 SubjectPublicKeyInfo bytes
    // in base64, the form parseX509PublicKey reads back.
    return StringUtils.base64Encode(((RSAPublicKey) parsePublicSecret(publicSecret)).getEncoded());
  }

  /**
   * Generates a shared secret suitable for encrypting data using AES.
   *
   * @return The String formatted key.
   */
  public static String generateAesKey() throws CryptoException {
    try {
      final KeyGenerator aesKeyGen = KeyGenerator.getInstance("AES", provider);
      aesKeyGen.init(256);
      final SecretKey key = aesKeyGen.generateKey();
      return StringUtils.base64Encode(key.getEncoded());
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /** Derives an AES key from the secret with PBKDF2, using the base-36 salt. */
  public static String deriveAesKey(final String secret, final String salt)
      throws CryptoException {
    try {
      // The salt is read as a base-36 number, and its big-endian two's-complement bytes are cut or
      // zero-padded to exactly 20. For salt "zz", 35·36+35 = 1295 = 0x050F, so the bytes are 05 0F
      // followed by 18 zeros.
      final BigInteger saltData = new BigInteger(salt, 36);
      final char[] secretChars = secret.toCharArray();
      final byte[] saltBytes = Arrays.copyOfRange(saltData.toByteArray(), 0, 20);
      // 100,000 PBKDF2 iterations give 256 bits, so the base64 result serves directly as an
      // AES-256 key for the WithSecret methods.
      final PBEKeySpec spec = new PBEKeySpec(secretChars, saltBytes, 100_000, 256);
      final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", provider);
      final SecretKey key = factory.generateSecret(spec);
      return StringUtils.base64Encode(key.getEncoded());
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /**
   * Generate secrets for use in encrypting and decrypting data. Secrets returned are in string
   * format.
   *
   * @return The public and private secrets.
   */
  @SneakyThrows
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  public static SecretPair generateSecretPair() {
    KeyPairGenerator kpg;
    try {
      final long start = System.currentTimeMillis();

      kpg = KeyPairGenerator.getInstance("RSA", provider);
      // 2048 bits makes each RSA block 256 bytes, which fixes the 214-byte OAEP chunk size used by
      // the encrypt methods.
      kpg.initialize(2048);
      final KeyPair keyPair = kpg.genKeyPair();

      final KeyFactory factory = KeyFactory.getInstance("RSA", provider);

      final RSAPublicKeySpec publicSpec =
          factory.getKeySpec(keyPair.getPublic(), RSAPublicKeySpec.class);
      // RSAPrivateKeySpec keeps only the modulus and private exponent, so the private secret
      // carries no CRT values and parsePrivateSecret rebuilds a key from just those two numbers.
      final RSAPrivateKeySpec privateSpec =
          factory.getKeySpec(keyPair.getPrivate(), RSAPrivateKeySpec.class);

      // Both secrets begin with the same modulus; only the exponent after '_' differs.
      final String publicSecret =
          encodeKeyParts(publicSpec.getModulus(), publicSpec.getPublicExponent());
      final String privateSecret =
          encodeKeyParts(privateSpec.getModulus(), privateSpec.getPrivateExponent());

      final long end = System.currentTimeMillis();
      logger.debug("Generated encryption secrets in " + (end - start) + "ms");
      final SecretPair pair = new SecretPair();
      pair.setPublicSecret(publicSecret);
      pair.setPrivateSecret(privateSecret);
      return pair;
    } catch (final Exception ex) {
      // With @SneakyThrows this checked exception escapes without a throws clause; callers still
      // receive a CryptoException.
      throw new CryptoException(ex);
    }
  }

  public static String hashSha1(final String input, final String salt) throws CryptoException {
    try {
      // The salt is appended, not prepended, before UTF-8 encoding; changing the order or charset
      // gives a different digest for the same inputs.
      final String joined = input + salt;
      final MessageDigest sha1 = MessageDigest.getInstance("SHA-1", provider);
      final byte[] digest = sha1.digest(joined.getBytes(StandardCharsets.UTF_8));
      return StringUtils.base64Encode(digest);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /** A secret is two base-36 numbers joined by '_'. */
  public static boolean isMalformedSecret(final String secret) {
    // split drops trailing empty strings, so "abc_" yields one part and counts as malformed.
    // "_abc" yields two parts and passes here, then fails later when the empty part is parsed as
    // base 36.
    return TextUtils.isEmpty(secret) || secret.split("_").length != 2;
  }

  public static boolean verifyChallenge(final String privateSecret, final String publicSecret)
      throws CryptoException {
    if (privateSecret == null || publicSecret == null) {
      return false;
    }
    // A fresh random challenge is encrypted with the private secret and decrypted with the public
    // one; only a matching pair reproduces it. Null secrets return false, but a malformed or
    // mismatched pair can surface as a CryptoException instead.
    final String challenge = generateChallenge();
    final String decrypted =
        decryptWithPublicSecret(privateSecret, encryptOaepWithPrivateSecret(publicSecret, challenge));
    return TextUtils.equals(challenge, decrypted);
  }

  /**
   * RSA-SHA512 signing. Takes a private secret in the format produced by
   * {@link #generateSecretPair()}. The data is signed and the signature returned as a base64
   * string.
   *
   * @param privateKey The private secret.
   * @param data The data to be signed.
   * @return The base64 encoded signature string.
   */
  @SneakyThrows
  public static String signData(final String privateKey, final String data) {
    if (isMalformedSecret(privateKey)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    final PrivateKey key = parsePrivateSecret(privateKey);
    try {
      // No provider is named, so the first registered provider that supports SHA512withRSA signs;
      // the data is encoded with the platform default charset.
      final Signature sig = Signature.getInstance("SHA512withRSA");
      sig.initSign(key);
      sig.update(data.getBytes());
      final byte[] signature = sig.sign();
      return StringUtils.base64Encode(signature);
    } catch (final Exception ex) {
      throw new CryptoException("Failed to sign data: " + data + ex.toString());
    }
  }

  public static InputStream createCipherInputStream(
      final InputStream decryptedInputStream, final Cipher decryptCipher) {
    return new CipherInputStream(decryptedInputStream, decryptCipher);
  }

  public static OutputStream createCipherOutputStream(
      final OutputStream outputStream, final Cipher encryptCipher) {
    // Closing this stream runs the cipher's final step and writes the last padded block, so output
    // is complete only after close.
    return new CipherOutputStream(outputStream, encryptCipher);
  }

  @SneakyThrows
  public static Cipher createDecryptCipher(final String aesKey, final String iv) {
    // The IV must be the base64 form of the one the encrypting cipher generated.
    if (TextUtils.isEmpty(iv)) {
      throw new CryptoException("Missing IV data.");
    }
    try {
      final byte[] key = StringUtils.base64Decode(aesKey);
      final byte[] vector = StringUtils.base64Decode(iv);
      final SecretKey secret = new SecretKeySpec(key, "AES");
      final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider);
      cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(vector));
      return cipher;
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  public static Cipher createEncryptCipher(final String aesKey) throws CryptoException {
    try {
      final byte[] key = StringUtils.base64Decode(aesKey);
      final SecretKey secret = new SecretKeySpec(key, "AES");
      final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider);
      // No IV is passed, so the cipher generates a random one. The caller must read it from
      // getIV() and keep it for createDecryptCipher, or the data cannot be decrypted.
      cipher.init(Cipher.ENCRYPT_MODE, secret);
      return cipher;
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /** Creates a key pair in the Android key store under the alias and wraps the AES key with it. */
  public static String wrapAesKeyWithKeyStore(
      final Context context, final String alias, final String aesKey) throws CryptoException {
    try {
      // store keypair
      final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      // The Android key store is loaded with null because it reads from no stream.
      keyStore.load(null);
      final Calendar start = new GregorianCalendar();
      final Calendar end = new GregorianCalendar();
      // The certificate is valid from now for 100 years.
      end.add(Calendar.YEAR, 100);
      final KeyPairGeneratorSpec spec =
          new KeyPairGeneratorSpec.Builder(context)
              .setAlias(alias)
              .setSubject(new X500Principal("CN=" + alias))
              .setSerialNumber(BigInteger.ONE)
              .setStartDate(start.getTime())
              .setEndDate(end.getTime())
              .build();

      final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
      generator.initialize(spec);
      // Generating stores the new pair in the key store under the alias; the entry is read back on
      // the next line, so the returned pair is not kept.
      generator.generateKeyPair();

      final KeyStore.PrivateKeyEntry keyEntry =
          (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

      // decode the AES key to wrap
      final byte[] key = StringUtils.base64Decode(aesKey);
      final Key secretKey = new SecretKeySpec(key, "AES");

      // RSA PKCS#1 wrapping under the entry's certificate public key; only the private key of the
      // same alias, as used by decryptAesFromKeyStore and encryptAesFromKeyStore, can unwrap the
      // returned string.
      final Cipher wrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      wrapCipher.init(Cipher.WRAP_MODE, keyEntry.getCertificate().getPublicKey());
      final byte[] encodedWrappedKey = wrapCipher.wrap(secretKey);
      return StringUtils.base64Encode(encodedWrappedKey);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /**
   * Generate a RSA public key encoded only the X509 way.
   *
   * @param x509PublicKey The public key encoded.
   * @return The key.
   */
  public static PublicKey parseX509PublicKey(final String x509PublicKey) {
    try {
      final byte[] key = StringUtils.base64Decode(x509PublicKey);
      final KeyFactory kf = KeyFactory.getInstance("RSA");
      return kf.generatePublic(new X509EncodedKeySpec(key));
    } catch (final Exception c) {
      logger.error("Failed to construct public key.", c);
    }
    // Failures are logged and give null rather than an exception, so callers must check for null.
    return null;
  }

  /**
   * Generate a secure 256 bit challenge token in base 36.
   *
   * @return The challenge.
   */
  public static String generateChallenge() {
    final int nbits = 256;
    // 256 random bits written in base 36 take at most 50 characters, since 36^50 exceeds 2^256,
    // and fewer when leading digits are zero.
    return new BigInteger(nbits, secureRandom).toString(36);
  }

  private static PrivateKey parsePrivateSecret(final String privateSecret) throws CryptoException {
    if (isMalformedSecret(privateSecret)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    try {
      if (!TextUtils.isEmpty(privateSecret)) {
        final String[] encodedParts = privateSecret.split("_");
        // Part 0 is the modulus and part 1 the exponent, both base 36, as written by
        // encodeKeyParts.
        final BigInteger modulus = new BigInteger(encodedParts[0], 36);
        final BigInteger privateExponent = new BigInteger(encodedParts[1], 36);
        final RSAPrivateKeySpec spec = new RSAPrivateKeySpec(modulus, privateExponent);
        final KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePrivate(spec);
      }
      return null;
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  private static PublicKey parsePublicSecret(final String publicSecret) throws CryptoException {
    if (isMalformedSecret(publicSecret)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    try {
      if (!TextUtils.isEmpty(publicSecret)) {
        final String[] encodedParts = publicSecret.split("_");
        final BigInteger modulus = new BigInteger(encodedParts[0], 36);
        final BigInteger publicExponent = new BigInteger(encodedParts[1], 36);
        final RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
        final KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(spec);
      }
      return null;
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /** Decrypts data in the "iv_cipherText" format produced by {@link #encryptAes(Key, String)}. */
  public static String decryptAes(final Key secret, final String cipherText)
      throws CryptoException {
    // Expects exactly two '_'-separated base64 parts: the IV, then the ciphertext.
    if (TextUtils.isEmpty(cipherText) || cipherText.split("_").length != 2) {
      throw new CryptoException("Provided data was not properly encrypted.");
    }
    try {
      final String[] data = cipherText.split("_");
      final byte[] iv = StringUtils.base64Decode(data[0]);
      final byte[] text = StringUtils.base64Decode(data[1]);
      final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider);
      cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
      final byte[] decrypted = cipher.doFinal(text);
      // Bytes become text with the platform default charset, the same charset getBytes() uses in
      // encryptAes.
      return new String(decrypted);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  public static String decryptAesWithSecret(final String aesKey, final String cipherText)
      throws CryptoException {
    if (TextUtils.isEmpty(aesKey)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    try {
      final byte[] key = StringUtils.base64Decode(aesKey);
      final SecretKey secretKey = new SecretKeySpec(key, "AES");
      // A CryptoException from decryptAes is caught below and wrapped again, so its cause sits one
      // level deeper.
      return decryptAes(secretKey, cipherText);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /** Unwraps the AES key with the key store entry under the alias and decrypts with it. */
  @SneakyThrows
  public static String decryptAesFromKeyStore(
      final String alias, final String encodedWrappedKey, final String cipherText) {
    try {
      final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      if (!keyStore.containsAlias(alias)) {
        // This exception is caught below and reaches the caller wrapped in a CryptoException.
        throw new IllegalArgumentException("Data has never been encrypted with alias " + alias);
      }

      final KeyStore.PrivateKeyEntry keyEntry =
          (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

      final byte[] wrappedKey = StringUtils.base64Decode(encodedWrappedKey);
      final Cipher unwrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      unwrapCipher.init(Cipher.UNWRAP_MODE, keyEntry.getPrivateKey());
      final SecretKey secretKey =
          (SecretKey) unwrapCipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
      // The unwrapped AES key never leaves this method; the ciphertext must be in the
      // "iv_cipherText" format of encryptAes.
      return decryptAes(secretKey, cipherText);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  public static String decryptRsaWithPrivateKey(
      final PrivateKey privateKey, final String cipherData) throws CryptoException {
    if (TextUtils.isEmpty(cipherData)) {
      throw new CryptoException("Cannot decrypt empty data.");
    }
    try {
      final Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding", provider);
      cipher.init(Cipher.DECRYPT_MODE, privateKey);

      final String[] split = cipherData.split(":");
      final StringBuilder sb = new StringBuilder();

      for (final String data : split) {
        // Each ':'-separated part is one RSA block, decrypted on its own, and the plaintexts are
        // joined in order. doFinal resets the cipher, so one instance serves every part.
        sb.append(new String(cipher.doFinal(StringUtils.base64Decode(data))));
      }

      return sb.toString();
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  public static String decryptWithPrivateSecret(final String privateSecret,
      final String cipherText) throws CryptoException {
    if (isMalformedSecret(privateSecret)) {
      throw new CryptoException("Provided key doesn't contain valid key information.");
    }
    return decryptRsaWithPrivateKey(parsePrivateSecret(privateSecret), cipherText);
  }

  public static String decryptRsaWithPublicKey(final PublicKey publicKey, final String cipherData)
      throws CryptoException {
    if (TextUtils.isEmpty(cipherData))
    {
      throw new CryptoException("Cannot decrypt empty data.");
    }
    try {
      final Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding", provider);
      // Decrypting with a public key reverses encryptOaepWithPrivateSecret, which verifyChallenge
      // relies on.
      cipher.init(Cipher.DECRYPT_MODE, publicKey);

      String[] split = cipherData.split(":");
      StringBuilder sb = new StringBuilder();

      for (String part : split)
      {
        sb.append(new String(cipher.doFinal(StringUtils.base64Decode(part))));
      }

      return sb.toString();
    }
    catch (final Exception ex)
    {
      throw new CryptoException(ex);
    }
  }

  public static String decryptWithPublicSecret(final String publicSecret,
      final String cipherText) throws CryptoException {
    if (isMalformedSecret(publicSecret)) {
      throw new CryptoException("Provided key doesn't contain valid key information.");
    }
    return decryptRsaWithPublicKey(parsePublicSecret(publicSecret), cipherText);
  }

  public static void deleteKeyStoreEntry(final String alias) throws CryptoException {
    try {
      final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      // Once the pair is gone, keys wrapped under this alias can no longer be unwrapped.
      keyStore.deleteEntry(alias);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  private static String encodeKeyParts(final BigInteger modulus, final BigInteger exponent) {
    // Example: modulus 35 and exponent 3 give "z_3".
    return modulus.toString(36) + "_" + exponent.toString(36);
  }

  @SneakyThrows
  public static String encryptTimestampedWithPrivateSecret(
      final String key, final String cipherText) {
    if (isMalformedSecret(key)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    if (!TextUtils.isEmpty(cipherText)) {
      final String timeStamp = DateTimeUtils.formatIso8601(new Date());
      // An underscore and the current ISO-8601 time are appended before PKCS#1 encryption with the
      // private key; empty input returns null instead of throwing.
      return encryptPkcs1WithPrivateSecret(key, cipherText + "_" + timeStamp);
    }
    return null;
  }

  public static String encryptAes(final Key secret, final String plaintext)
      throws CryptoException {
    if (TextUtils.isEmpty(plaintext)) {
      throw new CryptoException("Empty data can not be encrypted.");
    }
    try {
      final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider);
      // Init without an IV makes the cipher create a random one, which is read back and placed
      // before the ciphertext so decryptAes can rebuild it.
      cipher.init(Cipher.ENCRYPT_MODE, secret);
      final byte[] cipherText = cipher.doFinal(plaintext.getBytes());
      return StringUtils.base64Encode(cipher.getIV())
          + "_"
          + StringUtils.base64Encode(cipherText);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  public static String encryptAesWithSecret(final String aesKey, final String plainText)
      throws CryptoException {
    if (TextUtils.isEmpty(aesKey)) {
      throw new CryptoException("Provided key doesn't contain valid key " + "information.");
    }
    try {
      final byte[] key = StringUtils.base64Decode(aesKey);
      final SecretKey secretKey = new SecretKeySpec(key, "AES");
      // A CryptoException from encryptAes, such as for empty text, is wrapped again by the catch
      // below.
      return encryptAes(secretKey, plainText);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /** Unwraps the AES key with the key store entry under the alias and encrypts with it. */
  public static String encryptAesFromKeyStore(
      final String alias, final String wrappedKey, final String plaintext)
      throws CryptoException {
    try {
      final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      if (!keyStore.containsAlias(alias)) {
        throw new IllegalArgumentException("Data has never been encrypted with alias " + alias);
      }

      final KeyStore.PrivateKeyEntry keyEntry =
          (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

      final Cipher unwrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      unwrapCipher.init(Cipher.UNWRAP_MODE, keyEntry.getPrivateKey());
      final byte[] encodedWrappedKey = StringUtils.base64Decode(wrappedKey);
      final SecretKey unwrapped =
          (SecretKey) unwrapCipher.unwrap(encodedWrappedKey, "AES", Cipher.SECRET_KEY);
      // The key comes from wrapAesKeyWithKeyStore; a missing alias throws
      // IllegalArgumentException, which the catch turns into a CryptoException.
      return encryptAes(unwrapped, plaintext);
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  /** Encrypts in roughly equal chunks of at most 214 characters, joined by ':'. */
  public static String encryptRsaChunked(
      final String transformation, final PrivateKey privateKey, final String plainText)
      throws CryptoException {
    if (TextUtils.isEmpty(plainText)) {
      throw new CryptoException("Cannot encrypt empty data.");
    }
    try {
      // 214 bytes is the OAEP SHA-1 payload limit for a 2048-bit key: 256 − 2·20 − 2. The PKCS#1
      // caller uses the same size.
      final int chunkSize = 214;
      final int chunks = (int) Math.ceil(plainText.length() / (double) chunkSize);
      final Cipher cipher = Cipher.getInstance(transformation, provider);
      cipher.init(Cipher.ENCRYPT_MODE, privateKey);
      final String[] cipherChunks = new String[chunks];
      int offset = 0;
      // Every chunk but the last has length/chunks characters, and the last takes the rest: 500
      // characters give ceil(500/214) = 3 chunks of 166, 166 and 168.
      int length = plainText.length() / chunks;
      for (int c = 0; c < chunks; c++) {
        final String plainChunk;
        if (c < chunks - 1) {
          plainChunk = plainText.substring(offset, offset + length);
        } else {
          plainChunk = plainText.substring(offset);
        }
        // Each chunk is encrypted as its own RSA block and base64-encoded; the ':' joins are what
        // the decrypt methods split on.
        cipherChunks[c] = StringUtils.base64Encode(cipher.doFinal(plainChunk.getBytes()));
        offset += length;
      }
      return StringUtils.joinArray(cipherChunks, ":");
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

  public static String encryptRsaOaepPrivate(final PrivateKey privateKey, final String plainText)
      throws CryptoException {
    // OAEP output from a private key decrypts with decryptRsaWithPublicKey.
    return encryptRsaChunked("RSA/NONE/OAEPWithSHA1AndMGF1Padding", privateKey, plainText);
  }

  public static String encryptOaepWithPrivateSecret(
      final String privateSecret, final String plainText) throws CryptoException {
    if (isMalformedSecret(privateSecret)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    return encryptRsaOaepPrivate(parsePrivateSecret(privateSecret), plainText);
  }

  @SneakyThrows
  public static String encryptPkcs1WithPrivateSecret(
      final String privateSecret, final String plainText) {
    if (isMalformedSecret(privateSecret)) {
      throw new CryptoException("Provided secret doesn't contain valid secret " + "information.");
    }
    return encryptRsaPkcs1Private(parsePrivateSecret(privateSecret), plainText);
  }

  public static String encryptRsaPkcs1Private(final PrivateKey privateKey, final String plainText)
      throws CryptoException {
    // Same chunking as OAEP, but with PKCS#1 v1.5 padding.
    return encryptRsaChunked("RSA/ECB/PKCS1Padding", privateKey, plainText);
  }

  /** Encrypts in roughly equal chunks of at most 214 characters, joined by ':'. */
  public static String encryptRsaOaepWithPublicKey(
      final PublicKey publicKey, final String plainText) throws CryptoException {
    if (TextUtils.isEmpty(plainText)) {
      throw new CryptoException("Cannot encrypt empty data.");
    }
    try {
      final int chunkSize = 214;
      final int chunks = (int) Math.ceil(plainText.length() / (double) chunkSize);
      final Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding", provider);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      final String[] cipherChunks = new String[chunks];
      int offset = 0;
      // Same chunk arithmetic as encryptRsaChunked: 215 characters give 2 chunks of 107 and 108,
      // and 214 or fewer stay one chunk.
      int length = plainText.length() / chunks;
      for (int c = 0; c < chunks; c++) {
        final String plainChunk;
        if (c < chunks - 1) {
          plainChunk = plainText.substring(offset, offset + length);
        } else {
          plainChunk = plainText.substring(offset);
        }
        cipherChunks[c] = StringUtils.base64Encode(cipher.doFinal(plainChunk.getBytes()));
        offset += length;
      }
      return StringUtils.joinArray(cipherChunks, ":");
    } catch (final Exception ex) {
      throw new CryptoException(ex);
    }
  }

}
