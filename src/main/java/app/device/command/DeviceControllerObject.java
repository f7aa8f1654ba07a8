/*
 * Represents one user's controlled device as a record that can be filled from server JSON or from
 * a content provider cursor, stored through a ContentResolver, and queried back by account and
 * type. readFromJson maps many JSON keys onto public fields. It clears the literal text null and
 * fills blank fields from fallback keys, so the name, sort and image helpers only give useful
 * answers after it has run. insert copies the type, label, enabled flag, sort key and home id into
 * their own columns, so the static query helpers and selection strings can filter and order on
 * them. The remaining methods classify the device by its type string, protocol and protocol
 * category, and convert its hex bus address fields for display.
 */
package app.device.command;

import app.address.ColumnNames;
import app.address.DeviceBase;
import app.command.StudyCodeCodec;
import app.device.command2.ProtocolFactory;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.PinyinConverter;
import com.melritor.app.kit.database.AddressProvider;
import pinyin.DataException;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits uid, id, recordId, typeName, SELECTION_UID_AND_TYPE, DEFAULT_SORT_ORDER and the base
 * insert, cursor and JSON reading from DeviceBase.
 */
public class DeviceControllerObject extends DeviceBase {
    /**
     * Indexes into ColumnNames.COLUMNS for the columns this class fills; SELECTION_BY_UID
     * separately compares column 11 with the record id.
     */
    public static final int COLUMN_TYPE = 13;
    public static final int COLUMN_ENABLED = 14;
    public static final int COLUMN_SORT_KEY = 15;
    public static final int COLUMN_HOME_ID = 16;
    public static final int COLUMN_LABEL = 17;
    public static int COLUMN_EXTRA = 18;
    /**
     * Orders by the pinyin sort key first; the default order only decides between rows with equal
     * keys.
     */
    public static final String ORDER_BY_SORT = ColumnNames.COLUMNS[COLUMN_SORT_KEY] + " asc," + DEFAULT_SORT_ORDER;
    public static final String ORDER_BY_ENABLED = ColumnNames.COLUMNS[COLUMN_ENABLED] + " asc";

    /**
     * SELECTION_UID_AND_TYPE takes the uid and the type name as its first two arguments, as
     * queryByUid shows. Each string below therefore needs those two, then one argument per extra
     * placeholder: one here, two for the pair, three for the exclusion list, one for the single
     * exclusion.
     */
    public static final String SELECTION_BY_TYPE = SELECTION_UID_AND_TYPE + " and " + ColumnNames.COLUMNS[COLUMN_TYPE] + "=?";
    public static final String SELECTION_BY_TYPE_PAIR = SELECTION_UID_AND_TYPE + " and (" + ColumnNames.COLUMNS[COLUMN_TYPE] + "=? or " + ColumnNames.COLUMNS[COLUMN_TYPE] + "=?)";
    public static final String SELECTION_EXCLUDE_TYPES = SELECTION_UID_AND_TYPE + " and (" + ColumnNames.COLUMNS[COLUMN_TYPE] + "!=? and " + ColumnNames.COLUMNS[COLUMN_TYPE] + "!=?  and " + ColumnNames.COLUMNS[COLUMN_TYPE] + "!=?)";
    public static final String SELECTION_NOT_TYPE = SELECTION_UID_AND_TYPE + " and (" + ColumnNames.COLUMNS[COLUMN_TYPE] + "!=?)";
    /**
     * The third argument is compared with column 11; delete binds the record id there.
     */
    public static final String SELECTION_BY_UID = SELECTION_UID_AND_TYPE + " and " + ColumnNames.COLUMNS[11] + "=?";
    public static final String SELECTION_BY_HOME_ID = SELECTION_UID_AND_TYPE + " and " + ColumnNames.COLUMNS[COLUMN_HOME_ID] + "=?";

    public Object payload;

    public String producer = "";
    public String producingArea = "";
    public String dealer = "";
    public String salesArea = "";
    public String companyUrl = "";
    public String deviceName = "";
    public String devicePrice = "";
    public String deviceModel = "";
    public String deviceSn = "";
    public String brand = "";
    public String producingDate = "";
    public String mac = "";
    /**
     * -1 marks protocol and category as not yet read; the classification methods below compare
     * these with fixed codes.
     */
    public int protocol = -1;
    public int protocolCategory = -1;
    public String installGuide = "";
    public String usageGuide = "";
    public String venderService = "";
    public String deviceType = "";
    public String setName = "";
    public String modbusAddress = "";
    public String modbusMachineNo = "";
    public boolean isDefault = false;
    public String bxkNo = "";
    public String bxkLabel = "";
    public String roomId = "";
    public String contactName = "";
    public String contactPhone = "";
    public String contactAddress = "";
    public String buyPrice = "";
    public String buyDate = "";
    public String userFapiao = "";
    public String sellerPhone = "";
    public String scanCode = "";
    public String scanSsid = "";
    public String protocolBuyPrice = "";
    public String icon = "";
    public String remark = "";
    public String configGuide = "";
    public String productImage = "";
    public String machineCoding = "";
    public String hostId = "";
    /**
     * Epoch milliseconds from the server; a timeEnd of zero or less means no end, see isExpired.
     */
    public long timeStart = 0;
    public long timeEnd = 0;
    public String deviceId = "";
    /**
     * Starts at 1, but readFromJson sets it to 0 whenever device_host_linkage is absent or false.
     */
    public int hostLinkage = 1;
    public int hostTempLinkage = 0;
    public String bizCode = "";
    public String shareFromRecordId = "";
    public String shareFrom = "";
    public String hostTempCurve = "";
    public String deviceImage = "";
    /**
     * Null until readFromJson runs; after that it is never null, and an empty array when no image
     * list is given.
     */
    public String[] imageUrls = null;
    public String rfAddress = "";
    public String keymap = "";
    public String mainframeSeries = "";
    public String mainframeType = "";
    public String loopNumber = "";
    public String compressorNumber = "";
    public String sortByPinyin = "";
    public String bianbi = "";
    public String uartPort = "";
    public int defaultFlag = 1;
    public String homeId = "";
    public String importPicture = "";
    public String faultType = "";
    public String specification = "";
    public String ykMessage = "";
    public boolean isStudy = false;
    public String protocolIndex = "";
    public String deviceIcon = "";
    /**
     * Read from the server's did key, separately from id; getRecordIdOrDefault prefers it over id
     * when it is positive.
     */
    public long did = -1;
    public String fromShareCode = "";
    public String protocolType = "";
    public String btMac = "";
    public String codeId = "";
    public String note = "";
    /** Result of reading a device label's QR text: 0 read, -1 not a known device, -2 unreadable. */
    public int parseStatus = 0;
    /** The QR text a device was read from. */
    public String qrContent = "";
    /** Whatever a screen attaches to the record while showing it. */
    public Object tag;

    /**
     * The type name set here is the same string that delete and the query helpers bind as their
     * type argument, which keeps rows of this class apart from other record types under the same
     * content URI.
     */
    public DeviceControllerObject() {
        typeName = "com.jalrolor.app.smartlink.model.SmartDeviceControllerObject";
    }

    @Override
    public boolean insert(ContentResolver cr, ContentValues values) {
        // Defaults are built from the fields first, so that putAll lets any caller-supplied value
        // for the same column replace them.
        ContentValues defaultValues = new ContentValues();
        defaultValues.put(ColumnNames.COLUMNS[COLUMN_TYPE], this.deviceType);
        defaultValues.put(ColumnNames.COLUMNS[COLUMN_LABEL], this.bxkLabel);
        // The enabled column gets 0 only for device type "2", and 1 for every other type,
        // including an empty one.
        defaultValues.put(ColumnNames.COLUMNS[COLUMN_ENABLED], !this.deviceType.equals("2") ? 1 : 0);
        defaultValues.put(ColumnNames.COLUMNS[COLUMN_SORT_KEY], this.sortByPinyin);
        defaultValues.put(ColumnNames.COLUMNS[COLUMN_HOME_ID], this.homeId);
        if (values != null) {
            defaultValues.putAll(values);
        }
        return super.insert(cr, defaultValues);
    }

    @Override
    public int delete(ContentResolver cr) {
        // Matches the row by uid, this class's type name and the record id in column 11. The
        // result is the provider's count of deleted rows, and the log line reports whether exactly
        // one row went.
        int returnCode = cr.delete(AddressProvider.ProviderUris.CONTENT_URI, SELECTION_BY_UID, new String[]{
                uid,
                "com.jalrolor.app.smartlink.model.SmartDeviceControllerObject",
                String.valueOf(id)
        });
        DebugLog.debugPrint("SmartDeviceControllerObject", "deleteSelf deviceChangeEvent " + getDisplayName() + " " + (returnCode == 1));
        return returnCode;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // The sort key is taken from its column before the base class reads the rest of the row.
        this.sortByPinyin = cursor.getString(COLUMN_SORT_KEY);
        super.readFromCursor(cursor);
    }

    public boolean isExpired() {
        // A non-positive end time never expires. Otherwise the record expires once the current
        // epoch milliseconds pass timeEnd, so a timeEnd equal to now still counts as live.
        if (this.timeEnd <= 0) {
            return false;
        }
        Date date = new Date();
        long now = date.getTime();
        return this.timeEnd - now < 0;
    }

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        // Base fields are read first. The fields here come from the nested device object, the
        // nested controller_protocol object and the top level. Either nested object falls back to
        // the top level when absent, so flat and nested payloads both parse.
        super.readFromJson(json);
        this.deviceId = json.optString("deviceid", "");

        JSONObject deviceJSONObject = json.optJSONObject("device");
        if (deviceJSONObject == null) {
            deviceJSONObject = json;
        }
        this.producer = deviceJSONObject.optString("producer", "");
        this.producingArea = deviceJSONObject.optString("producing_area", "");
        this.dealer = deviceJSONObject.optString("dealer", "");
        this.salesArea = deviceJSONObject.optString("sales_area", "");
        this.companyUrl = deviceJSONObject.optString("company_url", "");

        // The server can send the literal text null; clearing it to empty makes the emptiness
        // checks and fallbacks below treat it as missing.
        if ("null".equalsIgnoreCase(this.producer)) {
            this.producer = "";
        }
        if ("null".equalsIgnoreCase(this.producingArea)) {
            this.producingArea = "";
        }
        if ("null".equalsIgnoreCase(this.dealer)) {
            this.dealer = "";
        }
        if ("null".equalsIgnoreCase(this.salesArea)) {
            this.salesArea = "";
        }
        if ("null".equalsIgnoreCase(this.companyUrl)) {
            this.companyUrl = "";
        }

        this.devicePrice = deviceJSONObject.optString("device_price", "");
        this.deviceModel = deviceJSONObject.optString("device_model", "");
        this.deviceSn = deviceJSONObject.optString("device_sn", "");
        this.producingDate = deviceJSONObject.optString("device_producing_date", "");

        if ("null".equalsIgnoreCase(this.producingDate)) {
            this.producingDate = "";
        }

        // The MAC comes from the top level rather than the device object, and is lowercased before
        // the null check.
        this.mac = json.optString("device_mac", "").toLowerCase();

        if ("null".equalsIgnoreCase(this.mac)) {
            this.mac = "";
        }

        this.installGuide = deviceJSONObject.optString("device_install_guild", "");
        this.usageGuide = deviceJSONObject.optString("device_usage_guild", "");
        this.venderService = deviceJSONObject.optString("device_vender_kefu", "");

        this.productImage = deviceJSONObject.optString("device_product_image", "");

        JSONObject controllerProtocolJSONObject = json.optJSONObject("controller_protocol");
        if (controllerProtocolJSONObject == null) {
            controllerProtocolJSONObject = json;
        }
        this.scanCode = controllerProtocolJSONObject.optString("device_scan_code", "");
        this.scanSsid = controllerProtocolJSONObject.optString("device_scan_ssid", "");
        this.protocolBuyPrice = controllerProtocolJSONObject.optString("device_buy_price", "");

        // Whitespace is trimmed because icon later becomes the fallback for both productImage and
        // deviceIcon.
        this.icon = controllerProtocolJSONObject.optString("icon", "").trim();

        this.configGuide = controllerProtocolJSONObject.optString("device_config_guild", "");

        if ("null".equalsIgnoreCase(this.configGuide)) {
            this.configGuide = "";
        }

        if (TextUtils.isEmpty(this.usageGuide)) {
            //如果usageGuide为空,将controllerProtocolJSONObject的introduction赋值给usageGuide
            this.usageGuide = controllerProtocolJSONObject.optString("introduction");
            // optString without a default gives an empty string for a missing key, so only the
            // literal null needs clearing here.
            if ("null".equalsIgnoreCase(this.usageGuide)) {
                this.usageGuide = "";
            }

            if (!TextUtils.isEmpty(this.usageGuide)) {
                DebugLog.debugPrint("SmartDeviceControllerObject", "initFromJsonObjectString device_usage_guild == null, reset as controller_protocol.introduction" + this.usageGuide);
            }
        }

        this.faultType = controllerProtocolJSONObject.optString("device_faultType", "");
        this.specification = controllerProtocolJSONObject.optString("device_specification", "");

        // productImage must be settled here, because deviceImage falls back to it further down.
        if (TextUtils.isEmpty(this.productImage)) {
            this.productImage = this.icon;
        }
        // These name fields must be read before the pinyin sort key is computed, since that
        // computation uses getDisplayName.
        this.deviceName = json.optString("device_name", "");
        this.setName = json.optString("device_setname", "");
        this.deviceType = json.optString("device_type", "");
        this.protocol = json.optInt("device_protocol", -1);
        this.protocolCategory = json.optInt("device_protocol_category", -1);
        this.modbusAddress = json.optString("modbus_address", "");
        this.modbusMachineNo = json.optString("modbus_machineno", "");
        // protocol 3 with an address but no machine number is treated as protocol 32
        if (this.protocol == 3 && !TextUtils.isEmpty(modbusAddress) && TextUtils.isEmpty(modbusMachineNo)) {
            this.protocol = 32;
        }
        this.uid = json.optString("uid", "");
        this.isDefault = json.optBoolean("is_default", false);
        this.bxkNo = json.optString("bxk_no", "");
        this.bxkLabel = json.optString("bxk_label", "");
        this.roomId = json.optString("room_id", "");
        this.contactName = json.optString("contact_name", "");
        this.contactPhone = json.optString("contact_phone", "");
        this.contactAddress = json.optString("contact_address", "");
        this.buyPrice = json.optString("buy_price", "");
        // An empty purchase price falls back to the device_price read from the device object.
        if(TextUtils.isEmpty(this.buyPrice)) {
            this.buyPrice = this.devicePrice;
        }
        this.buyDate = json.optString("buy_date", "");
        this.userFapiao = json.optString("user_fapiao", "");
        this.sellerPhone = json.optString("seller_phone", "");

        // The first key present wins, in the order record_id, deviceinfo_userinfo_id, recordId,
        // sid; if none is present, id keeps the value it already had.
        if (json.has("record_id")) {
            id = json.optLong("record_id", -1);
        } else if (json.has("record_id")) {
            id = json.optLong("record_id", -1);
        } else if (json.has("deviceinfo_userinfo_id")) {
            id = json.optLong("deviceinfo_userinfo_id", -1);
        } else if (json.has("recordId")) {
            id = json.optLong("recordId", -1);
        } else if (json.has("sid")) {
            id = json.optLong("sid", -1);
        }
        recordId = id; // the screens read the hub's record id as recordId (as fromCursor sets both)
        // did is read on its own and defaults to -1; see getRecordIdOrDefault.
        did = json.optLong("did", -1);
        this.machineCoding = json.optString("product_machine_coding", "");
        // With no machine coding, the serial number read from the device object is used instead.
        if (TextUtils.isEmpty(machineCoding)) {
            machineCoding = deviceSn;
        }
        this.hostId = json.optString("device_host_id", "");
        if ("null".equalsIgnoreCase(this.hostId)) {
            this.hostId = "";
        }
        timeStart = json.optLong("time_start", 0);
        timeEnd = json.optLong("time_end", 0);

        // Booleans are stored as 1 or 0; a missing key gives 0, not the field's initial 1.
        hostLinkage = json.optBoolean("device_host_linkage", false) ? 1 : 0;
        hostTempLinkage = json.optBoolean("device_host_temp_linkage", false) ? 1 : 0;
        shareFromRecordId = json.optString("shareFromRecordid", "");
        if ("null".equalsIgnoreCase(shareFromRecordId)) {
            shareFromRecordId = "";
        }
        shareFrom = json.optString("ShareFrom", "");
        // uid was read above from this same payload, so a record shared from the reading account
        // itself loses its share id, and isOwner and getShareId then treat it as owned.
        if (uid.equals(shareFrom)) {
            shareFromRecordId = "";
        }
        fromShareCode = json.optString("fromShareCode", "");
        if ("null".equalsIgnoreCase(fromShareCode)) {
            fromShareCode = "";
        }
        // String.split drops trailing empty entries, so "a,b," gives two URLs, while "a,,b" keeps
        // an empty middle entry.
        String imageUrlsString = controllerProtocolJSONObject.optString("device_image_info_str", "");
        if (!TextUtils.isEmpty(imageUrlsString)) {
            //多张图片地址，用逗号分割
            imageUrls = imageUrlsString.split(",");
        } else {
            imageUrls = new String[0];
        }
        // deviceImage takes the first non-empty of device_image, the first image URL and
        // productImage, which may itself be the icon.
        deviceImage = json.optString("device_image", "");
        if (TextUtils.isEmpty(deviceImage) && imageUrls != null && imageUrls.length > 0) {
            //如果不存在，尝试从第一张图片解析
            deviceImage = imageUrls[0];
        }
        if (TextUtils.isEmpty(deviceImage)) {
            deviceImage = this.productImage;
        }
        hostTempCurve = json.optString("host_temp_curve", "");
        rfAddress = json.optString("device_RFAddress", "");
        // This check uses equals, so only the lowercase text null is cleared here.
        if ("null".equals(rfAddress)) {
            rfAddress = "";
        }
        keymap = json.optString("keymap", "");
        mainframeSeries = json.optString("mainframe_series", "");
        mainframeType = json.optString("mainframe_type", "");
        loopNumber = json.optString("loop_number", "");
        compressorNumber = json.optString("compressor_number", "");
        // The sort key comes from sort_by_pinyin, then pinyin_sort, and only as a last step is
        // computed from the display name. A computed value is also written back into the passed-in
        // JSON under pinyin_sort, so the caller's object changes.
        sortByPinyin = json.optString("sort_by_pinyin", "");
        if(TextUtils.isEmpty(sortByPinyin)){
            sortByPinyin = json.optString("pinyin_sort","");
            if(TextUtils.isEmpty(sortByPinyin)){
                try {
                    sortByPinyin = PinyinConverter.toPinyinFull(getDisplayName(), "_", PinyinConverter.CaseMode.LOWERCASE, false);
                    json.put("pinyin_sort", sortByPinyin);
                } catch (DataException e) {
                    // If conversion fails, the sort key stays empty and parsing carries on.
                    e.printStackTrace();
                }
            }
        }

        bianbi = json.optString("bianbi", "");
        // uart_port is preferred over uart_id; when neither key exists, uartPort keeps its current
        // value.
        if (json.has("uart_port")) {
            uartPort = json.optString("uart_port", "");
        } else if (json.has("uart_id")) {
            uartPort = json.optString("uart_id", "");
        }
        if (uartPort.equalsIgnoreCase("null")) {
            uartPort = "";
        }
        homeId = json.optString("home_id", "");
        importPicture = json.optString("device_importPicture", "");
        this.brand = json.optString("device_pinpai", "");
        if ("null".equalsIgnoreCase(this.brand)) {
            this.brand = "";
        }

        this.ykMessage = json.optString("ykmessageStr", "");

        if ("null".equalsIgnoreCase(this.ykMessage)) {
            this.ykMessage = "";
        }
        this.isStudy = json.optBoolean("isStudy", false);
        protocolIndex = json.optString("protocol_index", "");

        deviceIcon = json.optString("device_icon", "");

        if ("null".equalsIgnoreCase(deviceIcon)) {
            deviceIcon = "";
        }
        if (TextUtils.isEmpty(deviceIcon)) {
            deviceIcon = this.icon;
        }
        this.btMac = json.optString("iclick_bt_mac", "");
        protocolType = json.optString("protocol_type", "");
        // Strips one leading zero from two-character codes only: "05" becomes "5", while "0", "5"
        // and "012" stay as they are.
        if (protocolType.length() == 2 && protocolType.startsWith("0")) {
            protocolType = protocolType.substring(1);
        }
        codeId = json.optString("code_id", "");
        note = json.optString("note", "");
    }

    public String getIdString() {
        return String.valueOf(id);
    }

    /**
     * Puts the label and a double dash in front when a label is set: label "A", empty alias and
     * name "Fan" give "A--Fan"; with no label the result is just "Fan".
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(bxkLabel)) {
            return getAliasOrName();
        }
        return bxkLabel + "--" + getAliasOrName();
    }

    /**
     * The user-set alias wins over the device name whenever it is non-empty.
     */
    public String getAliasOrName() {
        if (TextUtils.isEmpty(setName)) {
            return deviceName;
        } else {
            return setName;
        }
    }

    /**
     * Falls back to deviceName only when isSetName is true and the alias is empty; with isSetName
     * false it returns setName as it is, even when empty.
     */
    public String getNameOrAlias(boolean isSetName) {
        if (isSetName && TextUtils.isEmpty(setName)) {
            return deviceName;
        } else {
            return setName;
        }
    }

    public String getBxkLabel() {
        return bxkLabel;
    }


    /**
     * A positive did is returned as it is; otherwise id is used unless it is -1. Example: did 0
     * and id 42 give 42, did 0 and id -1 give 0, did -1 and id -1 give -1.
     */
    public long getRecordIdOrDefault() {
        long outId = this.did;
        if (outId <= 0) {
            outId = id != -1 ? id : outId;
        }
        return outId;
    }

    public boolean isProtocolTwentyDevice() {
        return isProtocolTwenty(protocolCategory);
    }

    public static boolean isProtocolTwenty(int protocolCategory) {
        return protocolCategory == 20;
    }

    public static boolean isInRange41To45(int value) {
        return value == 41 || value == 42 || value == 43 || value == 44 || value == 45;
    }

    /**
     * The code is checked only when protocolType is non-empty; StudyCodeCodec then supplies the
     * program type, and 5001 to 5500 inclusive counts as in range.
     */
    public boolean isInfraredRange() {
        if (!TextUtils.isEmpty(protocolType)) {
            int programType = StudyCodeCodec.getProtocolType(DeviceControllerObject.this);
            if (programType >= 5001 && programType <= 5500) {
                return true;
            }
        }
        return false;
    }

    /**
     * These checks compare deviceType as an exact string and protocol as an int, so a type read as
     * "03" does not match "3".
     */
    public boolean isLinkageTypeThree() {
        return deviceType.equals("3") && (protocol == 75 || protocol == 87);
    }

    public boolean isLinkageModel() {
        return deviceType.equals("18") && (protocol == 76 || protocol == 83 || protocol == 92 || protocol == 108);
    }

    public boolean isTypeThree() {
        return deviceType.equals("3");
    }

    public boolean isTypeOneTwoOrSix() {
        return deviceType.equals("1") || deviceType.equals("2") || deviceType.equals("6");
    }

    public boolean isModelB74() {
        return protocol == 74;
    }

    public boolean isTypeEight() {
        return deviceType.equals("8");
    }

    /**
     * Needs a protocol category of 1, 2, 3, 4, 5 or 20 and a builder in ProtocolFactory for the
     * protocol; a category outside that set is rejected without asking the factory.
     */
    public boolean isSupportedProtocol() {
        if (protocolCategory == 1 ||
                protocolCategory == 2 ||
                protocolCategory == 3 ||
                protocolCategory == 1 ||
                protocolCategory == 5 ||
                protocolCategory == 4 ||
                protocolCategory == 20) {
            return ProtocolFactory.findBuilderByType(protocol) != null;
        }
        return false;
    }

    public boolean isBasicProtocol() {
        return protocol == 1 || protocol == 8 || protocol == 2 || protocol == 9;
    }

    /**
     * Category 20 qualifies on its own; category 1 qualifies unless the device type is "3"; no
     * other category qualifies.
     */
    public boolean isDirectController() {
        if (isProtocolTwentyDevice()) {
            return true;
        }
        return (protocolCategory == 1 && !deviceType.equals("3")) ? true : false;
    }

    public boolean isTypeSix() {
        return deviceType.equals("6");
    }

    public boolean isBTypeZero() {
        return protocol == 0;
    }

    public boolean isCategoryZero() {
        return protocolCategory == 0;
    }

    /**
     * Sets both ids to -1, after which getRecordIdOrDefault also returns -1.
     */
    public void resetRecordIds() {
        did = -1;
        id = -1;
    }

    /**
     * For protocol 62 the address text is returned untouched; for every other protocol it is read
     * as hex and shown as decimal, so "1A" becomes "26".
     */
    public String getModbusAddressText() {
        if (protocol == 62) {
            return modbusAddress;
        }
        return hexToDecimalText(modbusAddress);
    }

    /**
     * For protocol 88 the machine number text is returned untouched; otherwise it goes through the
     * same hex-to-decimal conversion as the address.
     */
    public String getMachineNoText() {
        if (protocol == 88) {
            return modbusMachineNo;
        }
        return hexToDecimalText(modbusMachineNo);
    }

    /**
     * Unlike the text form, this throws NumberFormatException for empty or non-hex text, so
     * callers need a hex address; protocol 62 gives -1 without parsing.
     */
    public int getModbusAddressValue() {
        if (protocol == 62) {
            return -1;
        }
        return Integer.parseInt(modbusAddress, 16);
    }

    /**
     * Parses the machine number as hex and throws on empty or non-hex text; protocol 88 gives -1
     * without parsing.
     */
    public int getMachineNoValue() {
        if (protocol == 88) {
            return -1;
        }
        return Integer.parseInt(modbusMachineNo, 16);
    }

    /**
     * Returns "" for empty input or for text Integer.parseInt cannot read in base 16, such as "G1"
     * or anything above 7FFFFFFF; "ff" gives "255".
     */
    public static String hexToDecimalText(String hexText) {
        if (TextUtils.isEmpty(hexText)) {
            return "";
        }
        try {
            return String.valueOf(Integer.parseInt(hexText, 16));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses the hex address into an int and passes it to ByteUtils.toPaddedHex2. It throws
     * NumberFormatException on non-hex text, and protocol 62 gets an empty description.
     */
    public String getAddressDescription() {
        if (protocol == 62) {
            return "";
        }
        int intAddr = Integer.parseInt(modbusAddress, 16);
        return ByteUtils.toPaddedHex2(intAddr);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * A shared record is identified by its originating record id, an owned one by its own id as
     * text.
     */
    public String getShareId() {
        return !TextUtils.isEmpty(shareFromRecordId) ? shareFromRecordId : String.valueOf(id);
    }

    /** A CWP bus panel (protocol index 5500, the PelriRo CWP devices). */
    public boolean isCwp() {
        return "5500".equals(protocolIndex);
    }

    /** The account owns the record: it was not shared to it from another account (readFromJson clears a self-share). */
    public boolean isOwner() {
        return TextUtils.isEmpty(shareFromRecordId);
    }

    /**
     * Returns every row of this type for the account in DEFAULT_SORT_ORDER; queryAllByUid uses the
     * same filter with no sort order, leaving the order to the provider.
     */
    public static Cursor queryByUid(ContentResolver cr, String uid) {
        return cr.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, SELECTION_UID_AND_TYPE, new String[]{
                uid,
                "com.jalrolor.app.smartlink.model.SmartDeviceControllerObject"
        }, DEFAULT_SORT_ORDER);
    }

    public static Cursor queryAllByUid(ContentResolver cr, String uid) {
        return cr.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, SELECTION_UID_AND_TYPE, new String[]{
                uid,
                "com.jalrolor.app.smartlink.model.SmartDeviceControllerObject"
        }, null);
    }

    /**
     * Filters the type column on the exact deviceType string, with no sort order.
     */
    public static Cursor queryByUidAndType(ContentResolver cr, String uid, String deviceType) {
        return cr.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, SELECTION_BY_TYPE, new String[]{
                uid,
                "com.jalrolor.app.smartlink.model.SmartDeviceControllerObject",
                deviceType,
        }, null);
    }

    /**
     * Binds "3" to SELECTION_NOT_TYPE, so every row whose type is not "3" comes back, in the
     * default order.
     */
    public static Cursor queryExcludingTypeThree(ContentResolver cr, String uid) {
        return cr.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, SELECTION_NOT_TYPE, new String[]{
                uid,
                "com.jalrolor.app.smartlink.model.SmartDeviceControllerObject",
                "3"
        }, DEFAULT_SORT_ORDER);
    }
}
