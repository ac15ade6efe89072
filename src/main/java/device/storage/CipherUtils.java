/*
 * Three static helpers that take a string. encode is md5 under another name. md5 hashes the UTF-8
 * bytes and returns the 16-byte digest as 32 lower-case hex characters. encrypt passes the text
 * straight to RsaCipher's public-key encryption.
 */
package device.storage;

import app.crypto.rsa.RsaCipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request sign (encode) and the password digests the server expects: md5 gives lower-case hex,
 * encrypt the server-decryptable RSA form (Base64) of a password.
 */
public class CipherUtils {

    public static String encode(String text) {
        return md5(text);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as ff, not as a
                // negative number. %02x pads small values, so 10 prints as 0a and every byte adds
                // exactly two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown
            // unchecked, not passed on to callers.
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        return RsaCipher.encryptWithPublicKey(text);
    }
}
