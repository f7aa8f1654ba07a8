/*
 * Returns a key's label only when the key implements Labeled and its label differs from name
 * ignoring case; otherwise returns an empty string.
 */
package app.device.edit;

public final class KeyLabelUtil {

    public static String nameDifferentFrom(TwoFourGHelper.KeyBase key, String name) {
        if (key instanceof TwoFourGHelper.Labeled) {
            TwoFourGHelper.Labeled labeled =(TwoFourGHelper.Labeled) key;
            if(!labeled.getLabel().equalsIgnoreCase(name)){
                return labeled.getLabel();
            }
        }
        return "";
    }
}
