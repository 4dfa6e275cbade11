package common.config.tools.config;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the real config library, which no registry serves. The value is read as ConfigTools3
 * reads it and decrypted with AES/ECB/PKCS5Padding: the key is the first 16 bytes of the SHA-256 digest
 * of cryptKey's UTF-8 bytes (AES-128), the stored value is the cipher text in standard Base64, and the
 * plain text is UTF-8.
 */
public final class ConfigAESTools {

    private ConfigAESTools() {
    }

    public static String getAESString(String key, String cryptKey) {
        String value = ConfigTools3.getString(key);
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(cryptKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("config " + key + " cannot be decrypted", e);
        }
    }
}
