/*
 * Encrypts and decrypts with RSA using PKCS#1 v1.5 padding, and generates key pairs whose DER
 * encodings fit the encrypt and decrypt helpers. The built-in public key is decoded once and used
 * by encryptWithPublicKey, which Base64-encodes the ciphertext.
 */
package app.crypto.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

    public static final String KEY_ALGORITHM = "RSA";
    public static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    //密钥
    public static String PUBLIC_KEY_BASE64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK0/7M0UG6n/GH8Kl02dIvPqs0GI1rGFzaGnRl/mIg9Gg5Gml3UYcCNOlUexaPbETgR3KHEN058kdzao63/M60aNeg61+PJxZgPJCELaECVEtr9krdTfDWsqYp733qIwr5sOS26zOzD2jdMoUhetBWqnxvKo/EbQLbUMNKyjwdaQIDAQAB";
    /**
     * Computed once at class initialisation, so later assignments to PUBLIC_KEY_BASE64 do not
     * change the key used for encryption.
     */
    public static byte[] PUBLIC_KEY_BYTES = Base64.decode(PUBLIC_KEY_BASE64, Base64.DEFAULT);

    /**
     * 公钥加密
     */
    public static String encryptWithPublicKey(String text) {
        try {
            // The text becomes bytes in the platform default charset, and Base64.DEFAULT output
            // contains line breaks. Any failure, such as null text or input longer than the
            // padding allows, is printed and yields null.
            return Base64.encodeToString(encryptRsa(text.getBytes(), PUBLIC_KEY_BYTES), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects publicKey as an X.509 SubjectPublicKeyInfo DER encoding, the form
     * getPublicKeyEncoded returns. PKCS#1 padding caps data at the modulus byte length minus 11,
     * e.g. 117 bytes for a 1024-bit key, and longer input makes doFinal throw.
     */
    public static byte[] encryptRsa(byte[] data, byte[] publicKey) throws Exception {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey pub = keyFactory.generatePublic(x509KeySpec);
        Cipher cp = Cipher.getInstance(TRANSFORMATION);
        cp.init(Cipher.ENCRYPT_MODE, pub);
        return cp.doFinal(data);
    }

    /**
     * Expects a PKCS#8 DER private key, the form getPrivateKeyEncoded returns, and ciphertext made
     * by encryptRsa with the matching public key.
     */
    public static byte[] decryptRsa(byte[] encrypted, byte[] privateKey) throws Exception {
        KeySpec uk = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory kf = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey keyPrivate = kf.generatePrivate(uk);
        Cipher cp = Cipher.getInstance(TRANSFORMATION);
        cp.init(Cipher.DECRYPT_MODE, keyPrivate);
        return cp.doFinal(encrypted);
    }

    /**
     * keysize is the modulus length in bits, e.g. 2048.
     */
    public static KeyPair generateKeyPair(int keysize) throws NoSuchAlgorithmException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        kpg.initialize(keysize);
        return kpg.genKeyPair();
    }

    public static byte[] getPublicKeyEncoded(KeyPair kp) {
        RSAPublicKey rsaPublicKey = (RSAPublicKey) kp.getPublic();
        return rsaPublicKey.getEncoded();
    }


    public static byte[] getPrivateKeyEncoded(KeyPair kp) {
        RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) kp.getPrivate();
        return rsaPrivateKey.getEncoded();
    }
}
