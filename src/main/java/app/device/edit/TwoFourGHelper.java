/*
 * Builds key data and display text for 2.4G channel keys. createKeyGroup puts four sub-keys around
 * an 8-character point and wraps them into one group key through DeviceKey.create. getComId reads
 * back the first value of a key and classifies it by its hex prefix into a port type and number.
 * buildDescription and format produce a multi-line tip that starts with a given code. The nested
 * key classes give named keys, some of which also carry a label that KeyLabelUtil reads through
 * the Labeled interface.
 */
package app.device.edit;

import app.util.DebugLog;

import app.device.command.DeviceKey;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import com.jalrolor.app.smartlink.R;

public class TwoFourGHelper {
    private static final String TAG = "App2_4GModuleHelper";

    /**
     * Returns the builder rather than a String so callers can keep appending; the code comes
     * first, then the two tip strings, each on its own line.
     */
    public static StringBuilder buildDescription(Context context, String code) {

        return new StringBuilder(code).append("\n")
                .append(context.getString(R.string.tip_central_gateway_2_4g_default_address))
                .append("\n")
                .append(context.getString(R.string.tip_living_room_gateway_2_4g_default_address));
    }
    /** The description of buildDescription as one text, for a label. */
    public static String format(Context context, String code) {
        return buildDescription(context, code).toString();
    }
    /**
     * Returns "0" for any input.
     */
    public static String defaultCode(String code) {
        return "0";
    }
    /**
     * Each sub-key value is a fixed 8-character prefix followed by point, so a valid point gives a
     * 16-character value. Only the last prefix digit changes, from 0 to 3, across the default key
     * and CH1 to CH3, and all four use the 2.4G target and format.
     */
    public static DeviceKey createKeyGroup(Context context, String point, int programID) {
        // Only the first two characters are parsed as hex: "03..." parses to 3 and passes, while
        // "02..." parses to 2 and returns null. A non-hex start such as "zz" throws
        // NumberFormatException instead of returning null, and a null point throws
        // NullPointerException.
        if (point.length() != 8 || Integer.valueOf(point.substring(0, 2), 16) < 0x03) {
            DebugLog.logError(TAG, "create2_4gCHPointKeyObject TARGET_2_4G_IR create powerHelpKey=" + null);
            return null;
        }

        // The list keeps insertion order: default, CH1, CH2, CH3.
        List<DeviceKey> listSub = new ArrayList<>(10);

        DeviceKey defaultKeyObject = new DeviceKey();
        defaultKeyObject.type = 3;
        defaultKeyObject.name = context.getString(R.string.two_four_g_group_default_key);
        DeviceKey.KeyValue defaultKey = new DeviceKey.KeyValue();
        defaultKey.target = DeviceKey.TARGET_2_4G;
        defaultKey.format = DeviceKey.FORMAT_2_4G;
        defaultKey.value = "0200f000" + point;
        DebugLog.debugPrint(TAG, "create2_4gCHPointKeyObject TARGET_2_4G_IR add defaultKeyObject " + defaultKeyObject);
        defaultKeyObject.values.add(defaultKey);
        listSub.add(defaultKeyObject);

        DeviceKey ch1Key = new DeviceKey();
        ch1Key.type = 4;
        ch1Key.name = "CH1";
        DeviceKey.KeyValue ch1Value = new DeviceKey.KeyValue();
        ch1Value.target = DeviceKey.TARGET_2_4G;
        ch1Value.format = DeviceKey.FORMAT_2_4G;
        ch1Value.value = "0200f001" + point;
        DebugLog.debugPrint(TAG, "create2_4gCHPointKeyObject TARGET_2_4G_IR add ch1Key " + ch1Key);
        ch1Key.values.add(ch1Value);
        listSub.add(ch1Key);

        DeviceKey ch2Key = new DeviceKey();
        ch2Key.type = 5;
        ch2Key.name = "CH2";
        DeviceKey.KeyValue ch2Value = new DeviceKey.KeyValue();
        ch2Value.target = DeviceKey.TARGET_2_4G;
        ch2Value.format = DeviceKey.FORMAT_2_4G;
        ch2Value.value = "0200f002" + point;
        DebugLog.debugPrint(TAG, "create2_4gCHPointKeyObject TARGET_2_4G_IR add ch2Key " + ch2Key);
        ch2Key.values.add(ch2Value);
        listSub.add(ch2Key);

        DeviceKey ch3Key = new DeviceKey();
        ch3Key.type = 5;
        ch3Key.name = "CH3";
        DeviceKey.KeyValue ch3Value = new DeviceKey.KeyValue();
        ch3Value.target = DeviceKey.TARGET_2_4G;
        ch3Value.format = DeviceKey.FORMAT_2_4G;
        ch3Value.value = "0200f003" + point;
        DebugLog.debugPrint(TAG, "create2_4gCHPointKeyObject TARGET_2_4G_IR add ch3Key " + ch3Key);
        ch3Key.values.add(ch3Value);
        listSub.add(ch3Key);

        DeviceKey powerHelpKey =DeviceKey.create(context, programID, context.getString(R.string.two_four_g_key_group), listSub, 10, null, 8, null);
        DebugLog.debugPrint(TAG, "create2_4gCHPointKeyObject TARGET_2_4G_IR create powerHelpKey=" + powerHelpKey);

        return powerHelpKey;
    }

    /**
     * With drawableWithText false it returns only the port number, which is empty for types that
     * have none. With it true it returns "type-number", or just the type. A key without values
     * gives "" in both modes.
     */
    public static String getComId(DeviceKey key, boolean drawableWithText){
      String type ="", id ="";
        if(key.hasKeyValues()) {
            DeviceKey.KeyValue keyValue =key.getKeyValue(0);

            // the USB header also starts with the UART prefix, so it is checked first
            if (keyValue.value.startsWith("001442000055ff80")) {
                // Characters 16 and 17 are parsed as hex and shown in decimal: "0a" becomes "10",
                // so the text form is "USB-10". A value shorter than 18 characters throws
                // StringIndexOutOfBoundsException.
                id = Integer.valueOf(keyValue.value.substring(16, 18), 16).toString();
                DebugLog.debugPrint(TAG, "get2_4gComID USB " + id);
                type = "USB";
            } else if(keyValue.value.startsWith("0014")){
                // Characters 10 and 11 choose the port: "f2" gives type RS232 with id 1, so the
                // text form is "RS232-1". F1 and F6 set no id, and any other pair is plain UART
                // with no number.
                String s =keyValue.value.substring(10, 12).toUpperCase();
                DebugLog.debugPrint(TAG, "get2_4gComID UART " + s);
                switch (s) {
                    case "F1":
                        type = "Hub RS232";
                        break;
                    case "F2":
                        type = "RS232";
                        id = "1";
                        break;
                    case "F3":
                        type = "RS232";
                        id = "2";
                        break;
                    case "F4":
                        type = "RS232";
                        id = "3";
                        break;
                    case "F5":
                        type = "RS232";
                        id = "4";
                        break;
                    case "F6":
                        type = "RS485";
                        break;
                    default:
                        type = "UART";
                        break;
                }
            } else if (keyValue.value.startsWith("0000")) {
                // Characters 4 and 5 are read the same way as in the UART case, but an unlisted
                // pair still reports IR, with no number.
                String s = keyValue.value.substring(4, 6).toUpperCase();
                DebugLog.debugPrint(TAG, "get2_4gComID IR " + s);
                switch (s) {
                    case "F1":
                        type = "Hub IR";
                        break;
                    case "F2":
                        type = "IR";
                        id = "1";
                        break;
                    case "F3":
                        type = "IR";
                        id = "2";
                        break;
                    case "F4":
                        type = "IR";
                        id = "3";
                        break;
                    case "F5":
                        type = "IR";
                        id = "4";
                        break;
                    default:
                        type = "IR";
                        break;
                }
            } else if (keyValue.value.startsWith("01") || keyValue.value.startsWith("02")) {
                // Values from createKeyGroup start with "02", so keys built there are classified
                // here as USB with no number.
                DebugLog.debugPrint(TAG, "get2_4gComID USB Bridge");
                type = "USB";
                id = "";
            }
        }
        // id is reused as the result. In text mode it becomes the combined label; for example,
        // type "Hub IR" with an empty id returns "Hub IR".
        if(drawableWithText) {
            if (!id.isEmpty()) {
                id = type + "-" + id;
            } else {
                id = type;
            }
        }
        return id;
    }

    /**
     * Holds the name common to all key kinds; only subclasses that implement Labeled add a second
     * text.
     */
    public static abstract class KeyBase {
        private String name;

        public KeyBase(String name){
            this.name =name;
        }

        public String getName(){
            return name;
        }
    }

    public static class PlainKey extends KeyBase{
        public PlainKey(String name){
            super(name);
        }

    }

    public static class BasicKey extends KeyBase{
        public BasicKey(String name){
            super(name);
        }

    }

    /**
     * KeyLabelUtil checks for this interface with instanceof, so a key counts as labeled by
     * implementing it, whatever its superclass.
     */
    public interface Labeled{
        String getLabel();
    }
    public static class LabeledKey extends KeyBase implements Labeled{

        String label;
         public LabeledKey(String name, String label){
             super(name);
             this.label =label;
         }

        @Override
        public String getLabel() {
            return label;
        }
    }
    /**
     * Stores its label the same way LabeledKey does, but also passes an instanceof BasicKey check.
     */
    public static class LabeledBasicKey extends BasicKey implements Labeled{

        String label;
         public LabeledBasicKey(String name, String label){
             super(name);
             this.label =label;
         }

        @Override
        public String getLabel() {
            return label;
        }
    }
}
