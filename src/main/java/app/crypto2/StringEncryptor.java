/*
 * Holds a string key and passes it to SecretCrypto helpers to encrypt and decrypt strings with AES
 * and to wrap streams in cipher streams. The key comes from the one-argument constructor; the
 * no-argument constructor leaves it null. getIv returns null until encryptOutputStream has run,
 * and afterward holds the Base64 IV from the most recent call only.
 */
package app.crypto2;

import com.allator.probuild.app.util.SecretCrypto;
import com.allator.probuild.app.util.StringUtils;

import app.core.Logger2;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class StringEncryptor {
    private String key;
    private String iv;

    public StringEncryptor() {
    }

    public String decrypt(String s) throws CryptoException {
        return SecretCrypto.decryptAesWithSecret(key, s);
    }

    /**
     * Returns null both for null input and when decryption throws CryptoException (after logging
     * it), so callers cannot tell the two cases apart.
     */
    public String tryDecrypt(String encrypted) {
        try {
            String username = encrypted != null ? decrypt(encrypted) : null;
            return username;
        } catch (CryptoException e) {
            Logger2.error(e, "Failed to decrypt data.");
        }
        return null;
    }

    public String encrypt(String s) throws CryptoException {
        return SecretCrypto.encryptAesWithSecret(key, s);
    }

    public String getIv() {
        return iv;
    }

    public String getKey() {
        return key;
    }

    public StringEncryptor(String key) {
        this.key = key;
    }

    public InputStream decryptInputStream(InputStream inputStream, String ivString) {
        Cipher decryptCipher = SecretCrypto.createDecryptCipher(key, ivString);
        return new CipherInputStream(inputStream, decryptCipher);
    }

    // Remembers the IV of the new cipher so it can be read back through getIv().
    public OutputStream encryptOutputStream(OutputStream outputStream) throws CryptoException {
        Cipher encryptCipher = SecretCrypto.createEncryptCipher(key);
        iv = StringUtils.base64Encode(encryptCipher.getIV());
        return new CipherOutputStream(outputStream, encryptCipher);
    }
}
