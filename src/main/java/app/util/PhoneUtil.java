package app.util;

/** Phone numbers typed outside China (the English UI): an international number. */
public class PhoneUtil {

    /**
     * An optional leading "+", then 7 to 15 digits (E.164 length); spaces and dashes between
     * digits are allowed.
     */
    public static boolean isValidPhone(String phone) {
        if (phone == null) {
            return false;
        }
        String digits = phone.trim().replaceAll("[\\s-]", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        return digits.matches("[0-9]{7,15}");
    }
}
