/*
 * Hashes the string's default-charset bytes with MD5 and returns 32 lowercase hex digits, logging
 * both input and result; any exception, including one from a null input, yields null.
 */
package app.util;

import java.security.MessageDigest;

/**
 * 安全工具类
 */
public class Md5Util {

    public final static String md5(String in) {
        try {
            byte[] bytes = in.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            bytes = md5.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                int val = (0xFF & bytes[i]);
                // Pads values below 0x10 so each byte gives two digits, e.g. 0x0a becomes "0a"
                // rather than "a".
                if (val < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(val));
            }
            String result = hexString.toString().toLowerCase();
            DebugLog.debugPrint("SecurityUtils", "md5 encode " + in + " to " + result);
            return result;
        } catch (Exception ex) {

        }
        return null;
    }

}
