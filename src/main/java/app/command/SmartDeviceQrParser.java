/*
 * Turns scanned QR text into a device object by trying four text formats in a fixed order: a
 * SUPERROOM record, then three vendor URL patterns needing at least five, four and three dashes
 * after "m=". Each recognised format fills a JSONObject with device fields and adds the current
 * room from RoomObject.instance when that is set. The object is then loaded into a BrandRecord,
 * DeviceInfo2 or DeviceControllerObject. Remote key lists come from RemoteKeyFactory, and icon
 * URLs come from sharedBuilder or fixed links. Text that matches a stricter URL pattern also
 * matches the looser ones. So once a format matches without yielding a device, the looser patterns
 * are skipped and null is returned.
 */
package app.command;

import app.common.toast.SmartLinkApplication;
import app.util.DebugLog;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;
import app.device.command2.ProtocolFactory;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class SmartDeviceQrParser {
    /**
     * Both builders start as the same instance from the static block. parseQrcode reads only
     * sharedBuilder. Both fields are public and non-final, so either can be replaced at runtime.
     */
    public static ScanImageUrlBuilder defaultBuilder;
    /**
     * Captures five fields from the "m=" value and skips the fourth dash-separated field. For
     * "m=0011-4-5-X-AB12-5:2", groups are "0011", "4", "5", "AB12", "5:2". The last group takes
     * the rest of the text, dashes included.
     */
    static Pattern iclickPattern = Pattern.compile("https?://www\\.vendor\\.example/c\\.aspx\\?m=(.*?)-(.*?)-(.*?)-.*?-(.*?)-(.*)");
    /**
     * Captures four groups and skips the fourth field. For "m=0011-1-1-X-ab12", groups are "0011",
     * "1", "1", "ab12". The last group takes everything after the skipped field.
     */
    static Pattern pinpaiPattern = Pattern.compile("https?://www\\.vendor\\.example/c\\.aspx\\?m=(.*?)-(.*?)-(.*?)-.*?-(.*)");
    /**
     * Group 1 is everything after the share prefix.
     */
    public static Pattern remoteSharePattern = Pattern.compile("yzk://remote/device/share/(.*)");
    /**
     * Captures the brand, the protocol and then everything after the third field. For
     * "m=0011-1-X-ab12", groups are "0011", "1", "ab12".
     */
    static Pattern scanCodePattern = Pattern.compile("https?://www\\.vendor\\.example/c\\.aspx\\?m=(.*?)-(.*?)-.*?-(.*)");
    public static ScanImageUrlBuilder sharedBuilder;
    /**
     * Four lazy fields then the rest. For "SUPERROOM:a-2-FA9-0-01:AB12", groups are "a", "2",
     * "FA9", "0", "01:AB12".
     */
    public static Pattern superRoomPattern = Pattern.compile("SUPERROOM:(.*?)-(.*?)-(.*?)-(.*?)-(.*)");
    /**
     * Group 1 is the remainder of the text after the backup path.
     */
    public static Pattern backupPattern = Pattern.compile("https://www.vendor.example/wxminiapp/iclick/backup/(.*)");

    /**
     * Maps a device type to an icon URL. It works either from a numeric code or from a name such
     * as "4009_0", which parseQrcode builds from the protocol type and index.
     */
    public interface ScanImageUrlBuilder {
        String buildImageUrl(int deviceTypeCode);

        String buildImageUrlByName(String deviceTypeName);
    }

    static {
        // The code is written in decimal, so 3003 gives a URL ending in "3003.png". A name is
        // inserted unchanged.
        ScanImageUrlBuilder builder = new ScanImageUrlBuilder() {
            @Override
            public String buildImageUrl(int deviceTypeCode) {
                return "https://www.vendor.example/scan/" + deviceTypeCode + ".png";
            }

            @Override
            public String buildImageUrlByName(String deviceTypeName) {
                return "https://www.vendor.example/scan/" + deviceTypeName + ".png";
            }
        };
        defaultBuilder = builder;
        sharedBuilder = builder;
    }

    /**
     * Returns null when nothing matches, or when a recognised format fails to yield a device.
     * Parse errors are caught and printed, never thrown. A null qrText throws NullPointerException at
     * trim.
     */
    public static DeviceControllerObject parseQrcode(String qrText) {
        // The patterns use find, so the matching text may sit anywhere inside the scanned string.
        String trim = qrText.trim();
        // Set once a known QR format matched but yielded no device; later formats are then skipped
        boolean formatMatched = false;
        // Tried first. Its outcome only sets formatMatched, and that flag is not read until after
        // the iCLICK step.
        Matcher matcher = superRoomPattern.matcher(trim);
        if (matcher.find()) {
            BrandRecord brandRecord = new BrandRecord();
            try {
                // Only mode "2" builds a device. Any other mode skips to formatMatched = true
                // without throwing.
                if (Integer.parseInt(matcher.group(2)) == 2) {
                    // Type and index are hexadecimal. "FA9" becomes 4009, "BBB" becomes 3003 and
                    // "385" becomes 901, and the branches below compare these decimal results.
                    int protocolType = Integer.parseInt(matcher.group(3), 16);
                    int protocolIndex = Integer.parseInt(matcher.group(4), 16);
                    String data = matcher.group(5);
                    DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find cloudcodedevice protocol_index=" + protocolType + ", data=" + data);
                    JSONObject deviceJson = new JSONObject();
                    deviceJson.put("device_mac", "");
                    deviceJson.put("device_type", "20");
                    deviceJson.put("device_protocol_category", 4);
                    deviceJson.put("recordid", -1);
                    deviceJson.put("isStudy", false);
                    // Data is "dataType:rfAddress", such as "01:AB12". Data without a colon throws
                    // on parts[1]. The catch below handles it and the flag is set.
                    String[] parts = data.split(":");
                    String dataType = parts[0];
                    String rfAddress = parts[1];
                    List<DeviceKey> keys = null;

                    // Only data type "01" can produce keys. Any other data type, or any protocol
                    // type not listed here, leaves keys null.
                    if (dataType.equals("01")) {
                        if (protocolType == 5) {
                            deviceJson.put("protocol_type", 5);
                            deviceJson.put("protocol_index", 1);
                            deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_three_key_switch));
                            deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_three_key_switch));
                            keys = RemoteKeyFactory.getThreeButtonKeys(rfAddress);
                        } else if (protocolType == 6) {
                            deviceJson.put("protocol_type", 6);
                            // Protocol 6 with an index other than 1 or 2 leaves keys null.
                            if (protocolIndex == 1) {
                                deviceJson.put("protocol_index", 1);
                                deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_motor_jw));
                                deviceJson.put("device_pinpai", SmartLinkApplication.current().getString(R.string.qr_device_brand_jw));
                                deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_motor_jw));
                                keys = RemoteKeyFactory.getJwDianjiDeviceKeys(rfAddress);
                            } else if (protocolIndex == 2) {
                                deviceJson.put("protocol_index", 2);
                                deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_motor_dy));
                                deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_motor_dy));
                                deviceJson.put("device_pinpai", SmartLinkApplication.current().getString(R.string.qr_device_brand_dy));
                                keys = RemoteKeyFactory.getDyDianjiDeviceKeys(rfAddress);
                            }
                        } else if (protocolType == 24) {
                            deviceJson.put("protocol_type", 24);
                            deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_drying_rack));
                            deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_drying_rack));
                            keys = RemoteKeyFactory.getLiangyijiDeviceKeys(rfAddress);
                        } else if (protocolType == 901) {
                            deviceJson.put("protocol_type", 901);
                            deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_rf433_remote));
                            deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_rf433_remote));
                            keys = RemoteKeyFactory.createRf433KeysFromArray(rfAddress);
                        } else if (protocolType == 3003) {
                            // For 3003 and 3005 the stored protocol_type is 3000. The actual code
                            // goes into protocol_index.
                            deviceJson.put("protocol_type", 3000);
                            deviceJson.put("protocol_index", protocolType);
                            deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_buzzer_alarm));
                            deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_buzzer_alarm));
                            keys = RemoteKeyFactory.getTwoButtonKeys(rfAddress);
                        } else if (protocolType == 3005) {
                            deviceJson.put("protocol_type", 3000);
                            deviceJson.put("protocol_index", protocolType);
                            deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_manipulator));
                            deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_manipulator));
                            keys = RemoteKeyFactory.getTwoButtonKeysAlt(rfAddress);
                        } else if (protocolType == 4009) {
                            // Indexes 0, 1, 2 and 255 each set keys and an icon looked up by the
                            // name "4009_<index>".
                            if (protocolIndex == 0) {
                                deviceJson.put("protocol_type", 4009);
                                deviceJson.put("protocol_index", protocolIndex);
                                deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_mi_bridge));
                                deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_mi_bridge));
                                keys = RemoteKeyFactory.getMiBridgeDeviceKeys(rfAddress);
                                deviceJson.put("device_icon", sharedBuilder.buildImageUrlByName(protocolType + "_" + protocolIndex));
                            } else if (protocolIndex == 1) {
                                deviceJson.put("protocol_type", 4009);
                                deviceJson.put("protocol_index", protocolIndex);
                                deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_bridge_27_keys));
                                deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_bridge_27_keys));
                                keys = RemoteKeyFactory.getSmartHomeBridgeDeviceKeys(rfAddress, 27);
                                deviceJson.put("device_icon", sharedBuilder.buildImageUrlByName(protocolType + "_" + protocolIndex));
                            } else if (protocolIndex == 2) {
                                deviceJson.put("protocol_type", 4009);
                                deviceJson.put("protocol_index", protocolIndex);
                                deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_bridge_18_keys));
                                deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.qr_device_bridge_18_keys));
                                keys = RemoteKeyFactory.getSmartHomeBridgeDeviceKeys(rfAddress, 18);
                                deviceJson.put("device_icon", sharedBuilder.buildImageUrlByName(protocolType + "_" + protocolIndex));
                            } else if (protocolIndex == 255) {
                                deviceJson.put("protocol_type", 4009);
                                deviceJson.put("protocol_index", protocolIndex);
                                deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.iclick_add_device_quick_guild_title_0213));
                                deviceJson.put("device_name", SmartLinkApplication.current().getString(R.string.iclick_add_device_quick_guild_title_0213));
                                keys = RemoteKeyFactory.getSmartHomeBridgeDeviceKeysWithSid(rfAddress, 8, 7);
                                deviceJson.put("device_icon", sharedBuilder.buildImageUrlByName(protocolType + "_" + protocolIndex));
                            }
                            // Bridge details are attached for any 4009 index. An index not handled
                            // above still ends in the null return below, because keys stays null.
                            JSONObject bridgeJson = new JSONObject();
                            bridgeJson.put("bridge_rf_address", rfAddress);
                            bridgeJson.put("bridge_type", protocolIndex);
                            brandRecord.bridgeInfo = bridgeJson;
                        }
                    } else {
                        dataType.equals("02");
                    }
                    // Returns from the whole method, so the URL formats are never tried for this
                    // text.
                    if (keys == null) {
                        return null;
                    }
                    // Only the 4009 branches set an icon. All other types get the icon built from
                    // the decimal protocol type.
                    if (!deviceJson.has("device_icon")) {
                        deviceJson.put("device_icon", sharedBuilder.buildImageUrl(protocolType));
                    }
                    // Without a current room, the record has no bxk_label or home_id.
                    if (RoomObject.instance != null) {
                        deviceJson.put("bxk_label", RoomObject.instance.getFullName());
                        deviceJson.put("home_id", RoomObject.instance.homeId);
                    }
                    JSONArray keyArray = new JSONArray();
                    for (DeviceKey key : keys) {
                        keyArray.put(key.toJson());
                    }
                    // All keys are serialised into one JSON array string stored under
                    // ykmessageStr.
                    deviceJson.put("ykmessageStr", keyArray.toString());
                    brandRecord.loadFromJson(deviceJson);
                    return brandRecord;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when the mode is not 2 or when parsing threw.
            formatMatched = true;
        }
        // Tried before the pinpai and scan-code patterns because any text it matches also matches
        // both of them.
        Matcher iclickMatcher = iclickPattern.matcher(trim);
        if (iclickMatcher.find()) {
            BrandRecord brandRecord = new BrandRecord();
            try {
                // These codes are decimal, unlike the hexadecimal fields of the SUPERROOM format.
                int categoryCode = Integer.parseInt(iclickMatcher.group(2));
                int protocolCode = Integer.parseInt(iclickMatcher.group(3));
                String endPart = iclickMatcher.group(5);
                DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find iCLICK device protocolCategoryCode=" + categoryCode + ", protocolCode=" + protocolCode + ", endPart=" + endPart);
                JSONObject deviceJson = new JSONObject();
                deviceJson.put("device_mac", "");
                deviceJson.put("device_type", "20");
                deviceJson.put("device_protocol", protocolCode);
                deviceJson.put("device_protocol_category", categoryCode);
                deviceJson.put("recordid", -1);
                deviceJson.put("isStudy", false);
                if (RoomObject.instance != null) {
                    deviceJson.put("bxk_label", RoomObject.instance.getFullName());
                    deviceJson.put("home_id", RoomObject.instance.homeId);
                }
                // An end part such as "5:2" gives parts ["5", "2"]. A non-numeric parts[0] throws,
                // and the catch below sets the flag.
                String[] parts = endPart.trim().split(":");
                // Stored first as a string. The three known branches overwrite it with an int,
                // while any other type keeps the string.
                deviceJson.put("protocol_type", String.valueOf(parts[0]));
                int protocolType = Integer.valueOf(parts[0]).intValue();
                // parts[1] sets the number of switch keys: "5:2" calls getButtonKeys with the
                // address group and 2. This branch forces category 4, which overrides the category
                // parsed from the URL.
                if (protocolType == 5) {
                    deviceJson.put("device_icon", "https://www.vendor.example/iclick/image/灯.png");
                    int switchCount = Integer.valueOf(parts[1]).intValue();
                    String rfAddress = iclickMatcher.group(4);
                    DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find Light rf433Address " + rfAddress + ", switchCount=" + switchCount);
                    List<DeviceKey> keys = RemoteKeyFactory.getButtonKeys(rfAddress, switchCount);
                    JSONArray keyArray = new JSONArray();
                    for (DeviceKey key : keys) {
                        keyArray.put(key.toJson());
                    }
                    deviceJson.put("ykmessageStr", keyArray.toString());
                    deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_light_switch));
                    deviceJson.put("protocol_type", 5);
                    deviceJson.put("device_protocol_category", 4);
                } else if (protocolType == 3003) {
                    deviceJson.put("device_icon", "https://www.vendor.example/iclick/image/3003.png");
                    // parts[1] must be present and numeric or the parse throws. Here the count is
                    // only logged; the key list does not depend on it.
                    int switchCount = Integer.valueOf(parts[1]).intValue();
                    String rfAddress = iclickMatcher.group(4);
                    DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find 蜂鸣报警器 rf433Address " + rfAddress + ", switchCount=" + switchCount);
                    List<DeviceKey> keys = RemoteKeyFactory.getTwoButtonKeys(rfAddress);
                    JSONArray keyArray = new JSONArray();
                    for (DeviceKey key : keys) {
                        keyArray.put(key.toJson());
                    }
                    deviceJson.put("ykmessageStr", keyArray.toString());
                    deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_two_key_rf));
                    deviceJson.put("protocol_type", 3000);
                    deviceJson.put("protocol_index", protocolType);
                    deviceJson.put("device_protocol_category", 4);
                } else if (protocolType == 3005) {
                    deviceJson.put("device_icon", "https://www.vendor.example/iclick/image/3005.png");
                    int switchCount = Integer.valueOf(parts[1]).intValue();
                    String rfAddress = iclickMatcher.group(4);
                    DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find 机械手 rf433Address " + rfAddress + ", switchCount=" + switchCount);
                    List<DeviceKey> keys = RemoteKeyFactory.getTwoButtonKeysAlt(rfAddress);
                    JSONArray keyArray = new JSONArray();
                    for (DeviceKey key : keys) {
                        keyArray.put(key.toJson());
                    }
                    deviceJson.put("ykmessageStr", keyArray.toString());
                    deviceJson.put("device_setname", SmartLinkApplication.current().getString(R.string.qr_device_two_key_rf));
                    deviceJson.put("protocol_type", 3000);
                    deviceJson.put("protocol_index", protocolType);
                    deviceJson.put("device_protocol_category", 4);
                } else {
                    // Unknown types still return a record, marked with category -2, that has no
                    // keys and no icon.
                    deviceJson.put("device_protocol_category", -2);
                }
                // Success returns directly, so only an exception in this block sets formatMatched.
                brandRecord.loadFromJson(deviceJson);
                return brandRecord;
            } catch (Exception e) {
                e.printStackTrace();
                formatMatched = true;
            }
        }
        // Stops here after a failed SUPERROOM record or a failed iCLICK parse.
        if (formatMatched) {
            return null;
        }
        Matcher pinpaiMatcher = pinpaiPattern.matcher(trim);
        // Reached only when the iCLICK pattern did not match. Any match here ends the method,
        // either with a return or with the flag set below.
        if (pinpaiMatcher.find()) {
            DeviceInfo2 deviceInfo2 = new DeviceInfo2();
            String brandCode = pinpaiMatcher.group(1);
            // Brand "0012" is returned unparsed, with parseStatus -1 and the whole matched text as
            // qrContent.
            if (brandCode.equals("0012")) {
                DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find pinpaiCode=" + brandCode);
                deviceInfo2.parseStatus = -1;
                deviceInfo2.qrContent = pinpaiMatcher.group(0);
                return deviceInfo2;
            }
            try {
                int categoryCode = Integer.parseInt(pinpaiMatcher.group(2));
                int protocolCode = Integer.parseInt(pinpaiMatcher.group(3));
                // The address is trimmed and lower-cased before it is logged or stored.
                String mac = pinpaiMatcher.group(4).trim().toLowerCase();
                DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find pinpaiCode=" + brandCode + ", protocolCategoryCode=" + categoryCode + ", protocolCode=" + protocolCode + ", xxxxx=" + mac);
                // Other brands and negative codes fall through to formatMatched, so the method
                // returns null.
                if (brandCode.equals("0011") &&
                        categoryCode >= 0 && protocolCode >= 0) {
                    // When the factory returns null, the object is still returned with parseStatus
                    // -1 and no JSON loaded.
                    if (ProtocolFactory.createMessage(protocolCode) != null) {
                        JSONObject deviceJson = new JSONObject();
                        deviceJson.put("device_protocol", protocolCode);
                        deviceJson.put("device_protocol_category", categoryCode);
                        deviceJson.put("recordid", -1);
                        if (RoomObject.instance != null) {
                            deviceJson.put("bxk_label", RoomObject.instance.getFullName());
                            deviceJson.put("home_id", RoomObject.instance.homeId);
                        }
                        // Category 1 stores the address. Protocol 1 gives device_type "1" and
                        // protocol 0 gives "3", while other protocols get no type.
                        if (categoryCode == 1) {
                            deviceJson.put("device_mac", mac);
                            if (protocolCode == 1) {
                                deviceJson.put("device_type", "1");
                            } else if (protocolCode == 0) {
                                deviceJson.put("device_type", "3");
                            }
                        } else if (categoryCode == 4 && DeviceControllerObject.isInRange41To45(protocolCode)) {
                            deviceJson.put("device_type", "8");
                        }
                        deviceInfo2.loadFromJson(deviceJson);
                    } else {
                        deviceInfo2.parseStatus = -1;
                    }
                    return deviceInfo2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            formatMatched = true;
        }
        if (formatMatched) {
            return null;
        }
        // Reached only when none of the earlier patterns matched. Exceptions here set no flag and
        // simply lead to the final null.
        Matcher scanCodeMatcher = scanCodePattern.matcher(trim);
        if (scanCodeMatcher.find()) {
            DeviceControllerObject device = new DeviceControllerObject();
            try {
                String brandCode = scanCodeMatcher.group(1);
                int protocolCode = Integer.parseInt(scanCodeMatcher.group(2));
                String mac = scanCodeMatcher.group(3).trim().toLowerCase();
                DebugLog.debugPrint("SmartDeviceQRParser", "scanCodeEvent find pinpaiCode=" + brandCode + ", protocolCode=" + protocolCode + ", xxxxx=" + mac);
                // Brand "0012", or brand "0011" with protocol 20, is returned unparsed with
                // parseStatus -1 and the matched text.
                if (brandCode.equals("0012") || (brandCode.equals("0011") && protocolCode == 20)) {
                    DebugLog.debugPrint("SmartDeviceQRParser", "parseDeviceQrcodeContent find pinpaiCode=" + brandCode);
                    device.parseStatus = -1;
                    device.qrContent = scanCodeMatcher.group(0);
                    return device;
                } else if (brandCode.equals("0011") && protocolCode >= 0 && !TextUtils.isEmpty(mac)) {
                    if (ProtocolFactory.createMessage(protocolCode) != null) {
                        JSONObject deviceJson = new JSONObject();
                        deviceJson.put("device_protocol", protocolCode);
                        deviceJson.put("recordid", -1);
                        if (RoomObject.instance != null) {
                            deviceJson.put("bxk_label", RoomObject.instance.getFullName());
                            deviceJson.put("home_id", RoomObject.instance.homeId);
                        }
                        // Protocols 1, 8 and 10 give type "1" and protocol 0 gives type "3". Both
                        // store category 1 and the address. Other protocols store only the
                        // protocol code and the room.
                        if (protocolCode == 1 || protocolCode == 8 || protocolCode == 10) {
                            deviceJson.put("device_type", "1");
                            deviceJson.put("device_protocol_category", 1);
                            deviceJson.put("device_mac", mac);
                        } else if (protocolCode == 0) {
                            deviceJson.put("device_type", "3");
                            deviceJson.put("device_protocol_category", 1);
                            deviceJson.put("device_mac", mac);
                        }
                        device.loadFromJson(deviceJson);
                    } else {
                        // A null from the factory marks this path with parseStatus -2, unlike the
                        // -1 used for the same case in the pinpai branch.
                        device.parseStatus = -2;
                    }
                    return device;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned when no pattern matched, the brand or address did not qualify, or the scan-code
        // parse threw.
        return null;
    }
}
