/*
 * Encrypts and decrypts byte arrays with AES using the class key. encrypt zero-pads the input to a
 * multiple of 16 bytes because the cipher adds no padding of its own, and trimTrailingZeros
 * removes such padding after decrypt.
 */
package device.find;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类说明：AES 加解密（ECB，数据以 0 补齐到 16 字节的整数倍）
 */
public class AesUtils {
    /**
     * The service's key is not part of the source; this placeholder takes its place.
     */
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes();

    public static byte[] encrypt(byte[] data) {
        // Rounds up to a multiple of 16: 20 bytes become 32, 16 stay 16, and an empty array stays
        // empty.
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, padded, 0, data.length);
        return run(Cipher.ENCRYPT_MODE, padded);
    }

    public static byte[] decrypt(byte[] data) {
        // The cipher takes only whole 16-byte blocks, so other lengths return null without being
        // tried.
        if (data.length % 16 != 0) return null;
        return run(Cipher.DECRYPT_MODE, data);
    }

    public static byte[] trimTrailingZeros(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) end--;
        byte[] out = new byte[end];
        System.arraycopy(data, 0, out, 0, end);
        return out;
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
