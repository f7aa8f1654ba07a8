/*
 * Encrypts a byte array with DES in CBC mode with PKCS5 padding, using a key built from a string
 * and a fixed IV, and returns the ciphertext as one unwrapped Base64 line, or null if any step
 * throws.
 */
package app.util;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES算法
 */
public class DesEncryptor {

    private final static byte[] iv = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};

    public static String encrypt(byte[] source, String key) {
        try {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec takes the first 8 bytes of the key's default-charset encoding and throws
            // when there are fewer, which ends in the null return.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, securekey, paramSpec);
            // Padding always adds 1 to 8 bytes: 5 input bytes give 8 bytes of ciphertext, 8 give
            // 16.
            byte[] newSource = cipher.doFinal(source);
            return android.util.Base64.encodeToString(newSource, 2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
