/*
 * Holds one air-conditioner IR frame as bytes, writes commands into fixed byte offsets, and
 * returns hex strings with an optional checksum. Instances come from getOrCreate or forDevice,
 * which look first in a static map keyed by device id, then in default preferences, then in the
 * supplied base code; fromBaseCode alone builds instances that are not cached. code is the state
 * read by byteAt and the getters, backupCode is the working copy edited by buildKey, and
 * restoreBackup copies the working copy back into code. buildKey fills and returns one static
 * DeviceKey shared by every instance, so a caller must read it before the next call.
 */
package ir.prinorix;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.util.PreferenceHelper;
import app.util.ByteUtils;
import app.util.DebugLog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AcIrCode {
    /**
     * Static, so an instance found here is reused by forDevice and getOrCreate for the life of the
     * process; nothing in this class removes entries.
     */
    private static final HashMap<String, AcIrCode> instanceCache = new HashMap<>();
    /**
     * Returned by every buildKey call on any instance; only keyType, keyIndex and the template's
     * value change between calls.
     */
    private static DeviceKey sharedResult = new DeviceKey();
    /**
     * The single value inside sharedResult; buildKey writes each hex frame into its value field.
     */
    private static DeviceKey.KeyValue keyTemplate = new DeviceKey.KeyValue();
    /**
     * Preferences key set by getOrCreate to ir_ac_baseCodeString_ plus the device id, and used by
     * saveToPrefs; an instance from fromBaseCode alone leaves it null.
     */
    private String cacheKey;
    /**
     * Frame bytes: applyCommand writes offset 4 for commands 06 and 07, 5 for 03, 6 and 7 for 04
     * and 05, 8 for 01, 10 for 02, and the command number into 9, so the frame needs at least 11
     * bytes.
     */
    public byte[] code;
    public byte[] backupCode;

    static {
        // the shared result always carries this single template value
        keyTemplate.type = DeviceKey.TYPE_CODE;
        keyTemplate.format = DeviceKey.FORMAT_HEX;
        sharedResult.values.add(keyTemplate);
    }

    /**
     * Used by getFanMode on byte 5: 2 gives 1, 3 gives 2, 4 gives 3, and any other value, 1
     * included, gives 0.
     */
    public static int decodeMode(int n) {
        if (n == 2) return 1;
        if (n == 3) return 2;
        if (n == 4) return 3;
        return 0;
    }

    /**
     * Used by getSwingMode on byte 6: 1 gives 0, 3 gives 2, and every other value, 2 included,
     * gives 1.
     */
    public static int decodeSwingMode(int n) {
        if (n == 1) return 0;
        if (n == 3) return 2;
        return 1;
    }

    /**
     * Used by getTempMode on byte 10: 2 gives 1, 3 gives 7, 4 gives 3, 5 gives 4, and any other
     * value, 1 included, gives 8.
     */
    public static int decodeFanSpeed(int n) {
        if (n == 2) return 1;
        if (n == 3) return 7;
        if (n == 4) return 3;
        if (n == 5) return 4;
        return 8;
    }

    /**
     * The hex is decoded once and copied into a new array of the same length, so edits to one
     * array do not reach the other until restoreBackup.
     */
    private AcIrCode(String baseCode) {
        byte[] bytes = ByteUtils.hexToBytes(baseCode);
        code = bytes;
        byte[] backup = new byte[bytes.length];
        backupCode = backup;
        System.arraycopy(bytes, 0, backup, 0, bytes.length);
    }

    public static AcIrCode forDevice(DeviceControllerObject controllerObject) {
        AcIrCode acIrCode = instanceCache.get(controllerObject.getIdString());
        if (acIrCode != null) {
            DebugLog.debugPrint("HXD_AC_IR_sender", "newInstance find from InstanceHashMap key=" + controllerObject.getIdString());
            return acIrCode;
        }
        try {
            // ykMessage must hold a JSON array of keys; a parse failure is printed and yields null
            // instead of throwing.
            List<DeviceKey> keys = DeviceKey.parseList(new JSONArray(controllerObject.ykMessage));
            String baseCode = "";
            for (DeviceKey deviceKey : keys) {
                // Takes the first key whose keyType is not -1, that has exactly one value, and
                // whose value is a code in base-code format; the break ignores any later match.
                if (deviceKey.keyType != -1 && deviceKey.values.size() == 1) {
                    DeviceKey.KeyValue keyValue = deviceKey.values.get(0);
                    if (keyValue.type == DeviceKey.TYPE_CODE && keyValue.format == DeviceKey.FORMAT_BASE_CODE) {
                        int valueType = keyValue.type;
                        int codeType = DeviceKey.TYPE_CODE;
                        if (valueType == codeType) {
                            baseCode = keyValue.value;
                            break;
                        }
                    }
                }
            }
            // With no matching key, null is returned and nothing is cached, so the next call
            // parses ykMessage again.
            if (!TextUtils.isEmpty(baseCode)) {
                return getOrCreate(controllerObject.getIdString(), baseCode);
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static AcIrCode fromBaseCode(String baseCode) {
        // A code beginning 3000, for example, or any code containing an underscore yields null; a
        // null argument throws from startsWith.
        if (!baseCode.startsWith("3001") || baseCode.contains("_")) {
            return null;
        }
        return new AcIrCode(baseCode);
    }

    public static AcIrCode getOrCreate(String idString, String baseCode) {
        // An empty baseCode returns null at once, even when an instance for idString is already
        // cached or stored.
        if (TextUtils.isEmpty(baseCode)) {
            return null;
        }
        AcIrCode acIrCode = instanceCache.get(idString);
        if (acIrCode != null) {
            DebugLog.debugPrint("HXD_AC_IR_sender", "newInstance find from InstanceHashMap key=" + idString + ", baseCodeString=" + baseCode);
            return acIrCode;
        }
        // A code stored in preferences wins over the baseCode passed in, so a frame written by
        // saveToPrefs is picked up again on a later call.
        String prefsKey = "ir_ac_baseCodeString_" + idString;
        String cachedCode = PreferenceHelper.getInstance().defaultPrefs.getString(prefsKey, "");
        if (!TextUtils.isEmpty(cachedCode)) {
            DebugLog.debugPrint("HXD_AC_IR_sender", "newInstance find from cached baseCodeString = " + cachedCode);
            AcIrCode cached = fromBaseCode(cachedCode);
            if (cached != null) {
                cached.cacheKey = prefsKey;
                instanceCache.put(idString, cached);
            }
            // If fromBaseCode rejects the stored code, null is returned without falling back to
            // baseCode, and nothing is cached.
            return cached;
        }
        if (TextUtils.isEmpty(baseCode)) {
            return null;
        }
        DebugLog.debugPrint("HXD_AC_IR_sender", "newInstance " + baseCode);
        AcIrCode created = fromBaseCode(baseCode);
        if (created != null) {
            created.cacheKey = prefsKey;
            instanceCache.put(idString, created);
        }
        return created;
    }

    /**
     * Writes one command in place. value is cast to a byte, and an unknown command leaves the
     * array untouched. For example, command 06 with value 33 stores 30 at offset 4 and 6 at offset
     * 9.
     */
    public static void applyCommand(byte[] bytes, String command, int value) {
        if (command.equals("07")) {
            // Command 07 only raises values below 16, so 12 becomes 16 while 40 passes unchanged.
            bytes[4] = (byte) (value < 16 ? 16 : value);
            bytes[9] = Byte.valueOf("07");
            return;
        }
        if (command.equals("06")) {
            // Command 06 only caps at 30, so values below 16 pass unchanged.
            bytes[4] = (byte) (value > 30 ? 30 : value);
            bytes[9] = Byte.valueOf("06");
            return;
        }
        if (command.equals("01")) {
            bytes[8] = (byte) value;
            bytes[9] = Byte.valueOf("01");
            return;
        }
        if (command.equals("03")) {
            bytes[5] = (byte) value;
            bytes[9] = Byte.valueOf("03");
            return;
        }
        if (command.equals("04")) {
            bytes[6] = (byte) value;
            // Command 04 also clears byte 7, the byte that command 05 sets.
            bytes[7] = 0;
            bytes[9] = Byte.valueOf("04");
            return;
        }
        if (command.equals("05")) {
            bytes[7] = (byte) value;
            bytes[9] = Byte.valueOf("05");
            return;
        }
        if (command.equals("02")) {
            bytes[10] = (byte) value;
            bytes[9] = Byte.valueOf("02");
            return;
        }
        // Commands 09, 08, 104 and 103 rewrite offsets 4 to 8 and 10 together and record 01 in
        // byte 9. They differ only in byte 8 (1 for 09 and 08, 0 for 104 and 103) and in byte 10
        // (5 for 09 and 104, 2 for 08 and 103).
        if (command.equals("09")) {
            bytes[8] = 1;
            bytes[10] = 5;
            bytes[4] = (byte) value;
            bytes[7] = 0;
            bytes[6] = 1;
            bytes[5] = 4;
            bytes[9] = Byte.valueOf("01");
            return;
        }
        if (command.equals("08")) {
            bytes[8] = 1;
            bytes[10] = 2;
            bytes[4] = (byte) value;
            bytes[7] = 0;
            bytes[6] = 1;
            bytes[5] = 4;
            bytes[9] = Byte.valueOf("01");
            return;
        }
        if (command.equals("104")) {
            bytes[8] = 0;
            bytes[10] = 5;
            bytes[4] = (byte) value;
            bytes[7] = 0;
            bytes[6] = 1;
            bytes[5] = 4;
            bytes[9] = Byte.valueOf("01");
            return;
        }
        if (command.equals("103")) {
            bytes[8] = 0;
            bytes[10] = 2;
            bytes[4] = (byte) value;
            bytes[7] = 0;
            bytes[6] = 1;
            bytes[5] = 4;
            bytes[9] = Byte.valueOf("01");
        }
    }

    /**
     * Works on a fresh copy, so neither stored frame is changed. When withChecksum is true, a
     * one-byte checksum is appended as two hex digits.
     */
    public String buildCode(String command, int value, boolean withChecksum) {
        byte[] bytes = new byte[code.length];
        System.arraycopy(code, 0, bytes, 0, code.length);
        applyCommand(bytes, command, value);
        if (withChecksum) {
            byte num = ChecksumUtil.checksum(bytes);
            // Masking with 255 turns a negative checksum byte into 0 to 255 before formatting, so
            // -13 becomes f3.
            return ByteUtils.bytesToHex(bytes, "") + ByteUtils.toPaddedHex2(num & 255);
        }
        return ByteUtils.bytesToHex(bytes, "");
    }

    /**
     * A value of -1 means derive the value from the saved state in code. The edit is made on
     * backupCode, so repeated presses build on each other until restoreBackup or saveToPrefs is
     * called.
     */
    public DeviceKey buildKey(int keyType, int value) {
        // The same static object is filled on every call, and keyIndex always mirrors keyType.
        DeviceKey result = sharedResult;
        result.keyType = keyType;
        result.keyIndex = keyType;
        DeviceKey.KeyValue key = keyTemplate;
        // Every byteAt read below uses code, not the edited backupCode. Until restoreBackup copies
        // the edits back, repeated presses of a toggle or cycle therefore derive the same next
        // value.
        if (keyType == 2) {
            if (value == -1) {
                // Toggles byte 8: a stored 1 gives 0, and anything else gives 1.
                value = byteAt(8) == 1 ? 0 : 1;
            }
            key.value = buildBackupCode("01", value, true);
        } else if (keyType == 3) {
            if (value == -1) {
                // Without a value, commands 08 and 09 put 26 and 27 into byte 4.
                key.value = buildBackupCode("08", 26, true);
            } else {
                key.value = buildBackupCode("08", value, true);
            }
        } else if (keyType == 4) {
            if (value == -1) {
                key.value = buildBackupCode("09", 27, true);
            } else {
                key.value = buildBackupCode("09", value, true);
            }
        } else if (keyType == 5) {
            if (value == -1) {
                // Raises byte 4 by one, or by value, and caps the result at 30; byte 4 at 29 with
                // value 3 gives 32, which is sent as 30.
                value = byteAt(4) + 1;
            } else {
                value += byteAt(4);
            }
            if (value > 30) {
                value = 30;
            }
            key.value = buildBackupCode("06", value, true);
        } else if (keyType == 46) {
            // Sets byte 4 directly, clamped to the range 16 to 30, so 35 becomes 30 and 10 becomes
            // 16.
            value = value < 16 ? 16 : value > 30 ? 30 : value;
            key.value = buildBackupCode("06", value, true);
        } else if (keyType == 6) {
            if (value == -1) {
                // Lowers byte 4 by one, or by value, with a floor of 16; byte 4 at 18 with value 5
                // gives 13, which is sent as 16.
                value = byteAt(4) - 1;
            } else {
                value = byteAt(4) - value;
            }
            if (value < 16) {
                value = 16;
            }
            key.value = buildBackupCode("07", value, true);
        } else if (keyType == 7) {
            if (value == -1) {
                // Cycles byte 6 through 1, 2, 3 and back to 1. When byte 7 is 1, or byte 6 holds
                // any other value, byte 6 is resent unchanged.
                int byte7 = byteAt(7);
                value = byteAt(6);
                if (byte7 != 1) {
                    if (value == 1) {
                        value = 2;
                    } else if (value == 2) {
                        value = 3;
                    } else if (value == 3) {
                        value = 1;
                    }
                }
            }
            key.value = buildBackupCode("04", value, true);
        } else if (keyType == 8) {
            if (value == -1) {
                // Without a value, command 05 sets byte 7 to 1.
                value = 1;
            }
            key.value = buildBackupCode("05", value, true);
        } else if (keyType == 9) {
            if (value == -1) {
                // Cycles byte 5 through 1, 2, 3, 4 and back to 1; any other value is resent
                // unchanged.
                value = byteAt(5);
                if (value == 1) {
                    value = 2;
                } else if (value == 2) {
                    value = 3;
                } else if (value == 3) {
                    value = 4;
                } else if (value == 4) {
                    value = 1;
                }
            }
            key.value = buildBackupCode("03", value, true);
        } else if (keyType == 10) {
            if (value == -1) {
                int byte10 = byteAt(10);
                // Cycles byte 10 in the order 1, 2, 5, 4, 3 and back to 1; any other value is
                // resent unchanged.
                value = byte10 == 1 ? 2 : byte10 == 2 ? 5 : byte10 == 5 ? 4 : byte10 == 4 ? 3 : byte10 == 3 ? 1 : byte10;
            }
            key.value = buildBackupCode("02", value, true);
        } else if (keyType == 31) {
            key.value = buildBackupCode("103", 26, true);
        } else if (keyType == 32) {
            key.value = buildBackupCode("104", 27, true);
        } else if (keyType == 41) {
            // Keys 41 to 45 set byte 10 to fixed values: 5, 2, 4, 3 and 1 in turn.
            key.value = buildBackupCode("02", 5, true);
        } else if (keyType == 42) {
            key.value = buildBackupCode("02", 2, true);
        } else if (keyType == 43) {
            key.value = buildBackupCode("02", 4, true);
        } else if (keyType == 44) {
            key.value = buildBackupCode("02", 3, true);
        } else if (keyType == 45) {
            key.value = buildBackupCode("02", 1, true);
        }
        // For a keyType not listed above, the template keeps the value from the previous call on
        // any instance.
        return result;
    }

    /**
     * Gives the same output format as buildCode, but writes into backupCode itself instead of a
     * copy.
     */
    public String buildBackupCode(String command, int value, boolean withChecksum) {
        applyCommand(backupCode, command, value);
        if (withChecksum) {
            byte num = ChecksumUtil.checksum(backupCode);
            return ByteUtils.bytesToHex(backupCode, "") + ByteUtils.toPaddedHex2(num & 255);
        }
        return ByteUtils.bytesToHex(backupCode, "");
    }

    public int byteAt(int offset) {
        // Bytes come back sign-extended, so a stored 0xff reads as -1, the same result as an
        // offset past the end.
        if (offset < code.length) {
            return code[offset];
        }
        return -1;
    }

    public int getPowerByte() {
        return code[8];
    }

    public int getPowerState() {
        return toPowerState(getPowerByte());
    }

    public int toPowerState(int powerByte) {
        // Only a byte 8 of exactly 1 gives 1; every other value gives 0.
        return powerByte == 1 ? 1 : 0;
    }

    public int getFanByte() {
        return code[5];
    }

    public int getFanMode() {
        return decodeMode(getFanByte());
    }

    public int getSwingByte() {
        return code[6];
    }

    public int getSwingMode() {
        return decodeSwingMode(getSwingByte());
    }

    public int getTempByte() {
        return code[10];
    }

    public int getTempMode() {
        return decodeFanSpeed(getTempByte());
    }

    public void saveToPrefs() {
        // Persists code, not backupCode, so edits are saved only after restoreBackup has copied
        // them in. commit writes synchronously, and its result is only logged.
        String baseCode = ByteUtils.bytesToHex(code, "");
        boolean commit = PreferenceHelper.getInstance().defaultPrefs.edit().putString(cacheKey, baseCode).commit();
        DebugLog.debugPrint("HXD_AC_IR_sender", "save cachedkey " + cacheKey + " baseCodeString=" + baseCode + ", ok? " + commit);
    }

    public void restoreBackup() {
        // Copies the working copy over code; both arrays have the same length from the
        // constructor.
        System.arraycopy(backupCode, 0, code, 0, backupCode.length);
    }

}
