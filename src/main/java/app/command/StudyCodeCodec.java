/*
 * Compresses and expands learned hex codes and keeps the static lookup tables used with them:
 * per-id enable flags, key-index names, command names, device-type names, status names and
 * protocol names. decodeStudyCodesV2 expands the underscore-separated run markers that
 * encodeStudyCodesV2 writes. extractMatchPart rejects bad characters, expands the code and then
 * cuts out the part matched by BaseKey.PATTERN. The tables start empty and are filled by
 * loadAllTables, called from init or from the reload callback registered in the static block; each
 * table is cleared and refilled under its own lock. The parse helpers turn string fields into ints
 * with fallback values instead of throwing.
 */
package app.command;

import com.jalrolor.app.smartlink.R;

import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.permission.CacheContainerList;
import app.util.ByteUtils;
import app.util.DebugLog;
import ir.prinorix.BaseKey;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 学码的编码解码包含下面的设定值
 * 
 * 
 */
public class StudyCodeCodec {

    private final static HashMap<Integer, Boolean> enabledFlagsB = new HashMap<Integer, Boolean>();

    private final static HashMap<Integer, Boolean> enabledFlagsC = new HashMap<Integer, Boolean>();

    private final static HashMap<Integer, Boolean> enabledFlagsD = new HashMap<Integer, Boolean>();
    private final static HashMap<Integer, Boolean> enabledFlagsE = new HashMap<Integer, Boolean>();
    private final static HashMap<Integer, String> keyIndexNames = new HashMap<Integer, String>();
    private final static HashMap<Integer, String> commandNames = new HashMap<Integer, String>();
    private final static HashMap<Integer, String> deviceTypeNames = new HashMap<Integer, String>();
    private final static HashMap<Integer, String> statusNames = new HashMap<Integer, String>();
    /**
     * extractMatchPart returns group 1 of this pattern's first match.
     */
    private final static Pattern matchPattern = BaseKey.PATTERN;


    private final static HashMap<Integer, String> protocolNames = new HashMap<Integer, String>();
    public final static Pattern invalidCharPattern = Pattern.compile("[;:,.]|__"); //匹配;:,.或__

    static {
        // Registers keyIndexNames under this key together with reloadTables, which refills every
        // table from the application context, not just this one.
        CacheContainerList.addMapContainer("iCLICKCommandBuilder:acKeyIndexAndKeyNameMap", 2, () -> reloadTables(), keyIndexNames);
    }
    public static boolean isFlagD(int value){
        // The lock is needed because loadAllTables and replaceFlagsD clear and refill this map. An
        // id with no entry reads as false, the same as an explicit false.
        synchronized (enabledFlagsD){
            Boolean bvalue = enabledFlagsD.get(value);
            return bvalue == null ? false : bvalue;
        }
    }

    public static boolean isFlagB(int value){
        synchronized (enabledFlagsB){
            // 1 始终启用
            if (value == 1) {
                return true;
            }
            Boolean bvalue = enabledFlagsB.get(value);
            return bvalue == null ? false : bvalue;
        }
    }

    public static boolean isFlagE(int value){
        synchronized (enabledFlagsE){
            Boolean bvalue = enabledFlagsE.get(value);
            return bvalue == null ? false : bvalue;
        }
    }

    /**
     * 判断设备的扩展值是否为4010或4011
     */
    public static boolean isSpecialDevice(DeviceControllerObject deviceControllerObject) {
        return isSpecialDeviceCode(deviceControllerObject.protocolType);
    }
    /**
     * 扩展值是否为4010或4011
     */
    public static boolean isSpecialDeviceCode(String extendString) {
        // The extend value is parsed with the same rules as the protocol type. Empty or non-numeric
        // input gives 20, so it never matches 4010 or 4011.
        int deviceIndex = parseProtocolType(extendString);
        return deviceIndex == 4010 || deviceIndex == 4011;
    }
    public static boolean isFlagC(int value){
        synchronized (enabledFlagsC){
            Boolean bvalue = enabledFlagsC.get(value);
            return bvalue == null ? false : bvalue;
        }
    }

    public static String decodeStudyCodes(String studyCode) {
        return decodeStudyCodesV2(studyCode);
    }

    /**
     * 对_压缩段解码处理,V2版本
     *
     * @param studyCodes
     */
    public static String decodeStudyCodesV2(String studyCodes) {
        // Worked example: "0A_00000003_FF" splits into "0A", "00000003" and "FF". The middle piece
        // starts with 0000 and its rest "0003" is hex 3, so three "00" are written, giving
        // "0a000000ff" after lowercasing.
        StringBuilder sb = new StringBuilder();
        // Segments split on ';' are decoded one by one and rejoined with ';'. Dots are stripped
        // from each segment first.
        String[] studyCodeArray = studyCodes.split(";");
        for (String studyCode : studyCodeArray) {
            studyCode = studyCode.replaceAll("\\.", "");
            if (studyCode.contains("_")) {
                String[] dataArray = studyCode.split("_");
                for (String data : dataArray) {
                    // Any piece starting with 0000 or FFFF is read as a run marker whose remaining
                    // digits are a hex count, so a literal piece with that prefix is expanded too.
                    // A non-hex remainder throws NumberFormatException. Empty pieces from "__" add
                    // nothing.
                    if (data.startsWith("0000")) {
                        String number = data.substring(4);
                        int loop = Integer.parseInt(number, 16);
                        for (int i = 0; i < loop; i++) {
                            sb.append("00");
                        }
                    } else if (data.startsWith("FFFF")) {
                        String number = data.substring(4);
                        int loop = Integer.parseInt(number, 16);
                        for (int i = 0; i < loop; i++) {
                            sb.append("FF");
                        }
                    } else {
                        sb.append(data);
                    }
                }
            } else {
                sb.append(studyCode);
            }
            sb.append(";");
        }
        // Removes the ';' written after the last segment. The result is always lowercase, whatever
        // the input case.
        sb.deleteCharAt(sb.length() - 1);
        String result = sb.toString().toLowerCase();
        DebugLog.debugPrint("iCLICKCommandBuilder", "decodeStudyCodesV2 result=" + result);
        return result;
    }

    public static String encodeStudyCodes(String studyCode) {
        return encodeStudyCodesV2(studyCode);
    }

    /**
     *		学码编码，V2版本
     */
    public static String encodeStudyCodesV2(String studyCode) {
        // Takes one hex string with no separators and needs at least one byte, because byte 0
        // seeds the first run. Only repeated 00 or FF bytes are compressed, and each run is capped
        // at 255 so its count fits the single hex byte written after the 0000 or FFFF prefix.
        byte[] studyCodeBuffer = ByteUtils.hexToBytes(studyCode);
        StringBuilder sb = new StringBuilder(230);
        int preIndex = studyCodeBuffer[0] & 0xff;
        int nextIndex = -1;
        int loopCount = 1;
        for (int i = 1; i < studyCodeBuffer.length; i++) {
            nextIndex = (int) studyCodeBuffer[i] & 0xff;
            // Worked example: bytes 0A 00 00 00 FF. The zero at index 1 differs from 0A, so 0A is
            // written. The next two zeros raise loopCount to 3. The FF then flushes "_0000" plus
            // the hex of 3 plus "_", and the trailing FF is written after the loop.
            if (nextIndex == preIndex && (nextIndex == 0 || nextIndex == 255) && loopCount < 255) {
                // A 256th equal byte falls to the else branch, which flushes a count of 255 and
                // starts a new run with that byte.
                loopCount++;
            } else {
                // A run longer than one is wrapped in underscores so that decodeStudyCodesV2 sees
                // it as a separate piece. A single 00 or FF is written as plain hex.
                if (loopCount > 1) {
                    if (preIndex == 0) {
                        sb.append("_");
                        System.out.print('_');
                        System.out.print("0000" + ByteUtils.toHex((byte) loopCount));
                        sb.append("0000").append(ByteUtils.toHex((byte) loopCount));
                        sb.append("_");
                        System.out.print('_');
                    } else if (preIndex == 255) {
                        sb.append("_");
                        System.out.print('_');
                        System.out.print("FFFF" + ByteUtils.toHex((byte) loopCount));
                        sb.append("FFFF").append(ByteUtils.toHex((byte) loopCount));
                        sb.append("_");
                        System.out.print('_');
                    }
                } else if (loopCount == 1) {
                    System.out.print(ByteUtils.toHex((byte) preIndex));
                    sb.append(ByteUtils.toHex((byte) preIndex));
                }
                loopCount = 1;
                preIndex = nextIndex;
            }
        }
        // 输出最后一段（可能是连续的00或FF）
        if (loopCount > 1 && preIndex == 0) {
            sb.append("_").append("0000").append(ByteUtils.toHex((byte) loopCount));
        } else if (loopCount > 1 && preIndex == 255) {
            sb.append("_").append("FFFF").append(ByteUtils.toHex((byte) loopCount));
        } else {
            sb.append(ByteUtils.toHex((byte) preIndex));
        }
        String result = sb.toString();
        System.out.println("\n");
        System.out.println("encodeStudyCodeV2 result=" + result);
        return result;
    }

    /**
     * Returns "" rather than null for an unknown index or an empty name.
     */
    public static String getKeyIndexName(int study) {
        String name = keyIndexNames.get(study);
        return TextUtils.isEmpty(name) ? "" : name;
    }
    /**
     * This method and getSecondaryName return null for an id with no entry. getSecondaryName reads
     * protocolNames, which holds the third field of each protocol entry.
     */
    public static String getCommandName(int commandId){
        synchronized (commandNames) {
            return commandNames.get(commandId);
        }
    }
    public static String getSecondaryName(int typeId){
        synchronized (protocolNames) {
            return protocolNames.get(typeId);
        }
    }

    /***
     * 截取学码中匹配的部分，含非法字符时返回null
     * 	 */
    public static String extractMatchPart (String studyCodes) {
        // Collapsing doubled underscores first lets the encoder's adjacent run markers pass the
        // check below. A run of three underscores still leaves "__" and is rejected, as is any of
        // ;:,.
        studyCodes = studyCodes.replaceAll("__", "_"); //对所有__替换为_
        Matcher errorMatcher = invalidCharPattern.matcher(studyCodes);

        if (errorMatcher.find()) {
            DebugLog.debugPrint("iCLICKCommandBuilder", "getStudyCodeMatchPart  errorMatcher " + errorMatcher.group());
            return null;
        }
        // Only underscore-marked codes are expanded, which also lowercases them; a code without
        // underscores is matched as given. Returns "" when the pattern finds nothing.
        if (studyCodes.contains("_")) {
            studyCodes = StudyCodeCodec.decodeStudyCodesV2(studyCodes);
        }
        String matchPart = "";
        Matcher matcher = matchPattern.matcher(studyCodes);
        if (matcher.find()) {
            matchPart = matcher.group(1);
        }
        return matchPart;
    }

    /**
     * Example: 5 becomes 100005.
     */
    public static int toExtendedIndex(int realIndex) {
        return 100000+realIndex;
    }
    /**
     * 解析协议序号
     * @param deviceControllerObject
     */
    public static int parseProtocolIndex(DeviceControllerObject deviceControllerObject) {
        try {
            // The literal text "null" is treated like an empty value. Any other non-number is
            // logged and also gives 0.
            if (TextUtils.isEmpty(deviceControllerObject.protocolIndex) || "null".equals(deviceControllerObject.protocolIndex)) {
                return 0;
            }
            return Integer.valueOf(deviceControllerObject.protocolIndex);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            DebugLog.logError("iCLICKCommandBuilder", "guessProtocolIndex NumberFormatException " + e.getMessage() + ", protocol_index="
                    + deviceControllerObject.protocolIndex);
            return 0;
        }
    }


    public static int parseProtocolIndexString(String protocolIndex) {
        try {
            // Unlike parseProtocolIndex, "null" is not checked here, but it still ends in the
            // catch and gives 0.
            if (TextUtils.isEmpty(protocolIndex)) {
                return 0;
            }
            return Integer.valueOf(protocolIndex);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            DebugLog.logError("iCLICKCommandBuilder", "guessProtocolIndex NumberFormatException " + e.getMessage() + ", protocol_index="
                    + protocolIndex);
            return 0;
        }
    }
    /**
     * The bridge type a bridge record's protocol index names (the index itself, as the QR parser
     * stores it under "bridge_type"); -1 when the index is empty or not a number.
     */
    public static int toBridgeType(String protocolIndex) {
        return CodeUtils.getBridgeType(protocolIndex);
    }
    public static int getProtocolType(DeviceControllerObject dco2) {
        return parseProtocolType(dco2.protocolType);
    }

    public static int parseProtocolType(String extendString) {
        // Empty or non-numeric input silently keeps the default 20; for example "abc" gives 20 and
        // "4010" gives 4010.
        int protocolType = 20; //默认20
        try {
            if (!TextUtils.isEmpty(extendString)) {
                protocolType = Integer.valueOf(extendString);
            }
        } catch (NumberFormatException e) {
        }
        return protocolType;
    }

    /*****************************载入表数据********************************************************/
    /** Loads the code tables at the program's start (FavorConfigImpl). */
    public static void init(Context context) {
        loadAllTables(context);
    }

    /**
     * Each table is cleared and refilled inside its own lock, so a reader holding the same lock
     * never sees it half filled. The tables are not swapped together, so a reader may see one
     * table reloaded and another not yet.
     */
    public static void loadAllTables(Context context) {
        loadProtocolNames(context);
        loadEnabledFlagsB(context);

        // This local alias fills enabledFlagsC, the table isFlagC reads. Id 6 is stored as false,
        // which isFlagC reports the same as an absent id.
        HashMap<Integer, Boolean> enabledD = enabledFlagsC;
        synchronized (enabledD){
            enabledD.clear();
            enabledD.put(2, true);
            enabledD.put(3, true);
            enabledD.put(4, true);
            enabledD.put(5, true);
            enabledD.put(6, false);
            enabledD.put(15, true);
            enabledD.put(8, true);
            enabledD.put(14, true);
            enabledD.put(23, true);
            enabledD.put(13, true);
            enabledD.put(9, true);
            enabledD.put(7, true);
            enabledD.put(12, true);
            enabledD.put(22, true);
            enabledD.put(20, true);
        }

        // These fixed lists, like the C list above, overwrite anything set earlier through
        // replaceFlagsC or replaceFlagsD.
        synchronized (enabledFlagsD){
            enabledFlagsD.clear();
            enabledFlagsD.put(5, true);
            enabledFlagsD.put(6, true);
            enabledFlagsD.put(19, true);
            enabledFlagsD.put(20, true);
			enabledFlagsD.put(900, true);
			enabledFlagsD.put(901, true);
            enabledFlagsD.put(3000, true);

        }

        synchronized (enabledFlagsE){
            enabledFlagsE.clear();
            enabledFlagsE.put(5, true);
            enabledFlagsE.put(3000, true);
            enabledFlagsE.put(6, true);
            enabledFlagsE.put(4005, true);
            enabledFlagsE.put(5000, true);
        }
        //加载使用手机上的键值中
        synchronized(keyIndexNames){
            // Each resource entry is "id:name". A non-numeric id throws NumberFormatException and
            // an entry without a colon throws ArrayIndexOutOfBoundsException, leaving this table
            // partly filled and the later tables not loaded. A later duplicate id overwrites an
            // earlier one.
            keyIndexNames.clear();
            String[] keyIndexNameArrays = context.getResources().getStringArray(R.array.ak347_RC_keyIndexNameArrays);
            for(String arr : keyIndexNameArrays){
                String[] s = arr.split(":");
                keyIndexNames.put(Integer.valueOf(s[0]), s[1]);
            }
        }

        synchronized (commandNames){
            commandNames.clear();
            String[] commandNameArrays = context.getResources().getStringArray(R.array.ak347_RC_servelCommands);
            for(String arr : commandNameArrays){
                String[] s = arr.split(":");
                commandNames.put(Integer.valueOf(s[0]), s[1]);
            }
        }

        synchronized (deviceTypeNames){
            deviceTypeNames.clear();
            String[] commandNameArrays = context.getResources().getStringArray(R.array.ak347_RC_deviceTypeNames);
            for(String arr : commandNameArrays){
                String[] s = arr.split(":");
                deviceTypeNames.put(Integer.valueOf(s[0]), s[1]);
            }
        }

        synchronized (statusNames){
            statusNames.clear();
            String[] statusNameArrays = context.getResources().getStringArray(R.array.ak347_RC_statusDefines);
            for(String arr : statusNameArrays){
                String[] s = arr.split(":");
                statusNames.put(Integer.valueOf(s[0]), s[1]);
            }
        }
    }

    public static void loadProtocolNames(Context context) {
        synchronized (protocolNames){
            protocolNames.clear();
            String[] protocolNamesArr = context.getResources().getStringArray(R.array.ak347_RC_protocolNames);
            for (String arr : protocolNamesArr) {
                // Entries need at least three colon-separated fields. The id comes from the first
                // field and the stored name from the third; the second is not read.
                String[] s = arr.split(":");
                protocolNames.put(Integer.valueOf(s[0]), s[2]);
            }
        }
    }

    public static void loadEnabledFlagsB(Context context) {
        synchronized (enabledFlagsB){
            enabledFlagsB.clear();
            // Only the id before the first colon is read, and every listed id is stored as true,
            // so the resource cannot turn a B entry off.
            String[] arrs = context.getResources().getStringArray(R.array.ak347_RC_enabledFlags_B);
            for(String arr : arrs){
                String[] noFlags = arr.split(":");
                enabledFlagsB.put(Integer.valueOf(noFlags[0]), true);
            }
        }
    }
    /**
     * True only for device type "20" outside category 6 with a non-empty ykMessage. A null object
     * gives false, but deviceType must be non-null.
     */
    public static boolean needsExtraPayload(DeviceControllerObject dco) {
        if (dco != null) {
            if (dco.deviceType.equals("20")) {
                if (dco.protocolCategory != 6) {
                    if (!TextUtils.isEmpty(dco.ykMessage)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * True for device type "20" in category 6, so for type 20 it never agrees with
     * needsExtraPayload. dco must be non-null.
     */
    public static boolean isSpecialModeSix(DeviceControllerObject dco){
        if(dco.deviceType.equals("20")){
            if (dco.protocolCategory == 6){
                return true;
            }
        }
        return false;
    }
    /**
     * Refills every table, not only keyIndexNames, using the context from
     * SmartLinkApplication.current().
     */
    private static void reloadTables(){
        Context context = SmartLinkApplication.current();
        loadAllTables(context);
    }
    /**
     * Copies the given entries into the live table under its lock, so later changes to the
     * argument do not reach it. The next loadAllTables overwrites the result.
     */
    public static void replaceFlagsC(HashMap<Integer, Boolean> value){
        synchronized (enabledFlagsC) {
            enabledFlagsC.clear();
            enabledFlagsC.putAll(value);
        }
    }

	public static void replaceFlagsD(HashMap<Integer, Boolean> value){
        synchronized (enabledFlagsD) {
            enabledFlagsD.clear();
            enabledFlagsD.putAll(value);
        }
	}
    public static void replaceFlagsB(HashMap<Integer, Boolean> value){
        synchronized (enabledFlagsB) {
            enabledFlagsB.clear();
            enabledFlagsB.putAll(value);
        }
    }
}
