package study;

import android.text.TextUtils;

import com.alnorix.core.view.CheckedTextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

/**
 * The host of a study-mode key panel (the panel calls it to learn, test and send keys), and
 * through {@link #getInstance()} the one selection of the add-a-remote flow (type, brand,
 * record and device JSON chosen so far) that the choosing screens share.
 */
public interface StudyController {

    /** Starts learning key {@code keyIndex}; false when the host cannot start. */
    boolean startStudy(int keyIndex, int studyType);

    /** The AC match page's name for startStudy: starts learning the key; false when the host cannot start. */
    default boolean canStudy(int keyIndex, int studyType) {
        return startStudy(keyIndex, studyType);
    }

    /** A key can be tested once it holds a learned value. */
    default boolean canTest(DeviceKey key) {
        return key != null && key.values != null && key.values.size() > 0;
    }

    default boolean canSend(DeviceKey key) {
        return canTest(key);
    }

    /** Lets the host take over a study request; true means the panel must not go on. */
    default boolean interceptStudy(int studyType, CheckedTextView view) {
        return false;
    }

    default boolean isReady() {
        return true;
    }

    default boolean isStudyModeActive() {
        return isReady();
    }

    default boolean needShowWaiterDialog(int keyType, int studyType) {
        return true;
    }

    default boolean supportsKey(DeviceKey key) {
        return key != null;
    }

    default boolean supportsKeyOption(DeviceKey key) {
        return false;
    }

    /** Shows the options of a key the host offered them for (supportsKeyOption). */
    default void openKeyOption(DeviceKey key) {
    }

    default void testKey(DeviceKey key) {
        sendKey(key);
    }

    default void sendKey(DeviceKey key) {
    }

    default void send(DeviceKey key) {
        sendKey(key);
    }

    default void stop() {
        cancelStudy();
    }

    default void cancelStudy() {
    }

    default void exitStudy() {
        cancelStudy();
    }

    default void saveDevice(DeviceControllerObject device) {
        updateDeviceController(device);
    }

    default void submitRemote(DeviceControllerObject device) {
        updateDeviceController(device);
    }

    default void updateDeviceController(DeviceControllerObject device) {
    }

    /** A key of the panel is to be learnt; true when the host handled it. */
    default boolean onStudyKey(DeviceKey key) {
        return false;
    }

    /** An entry of the panel's key list was tapped; true when the host handled it. */
    default boolean onItemClick(int position, android.view.View view) {
        return false;
    }

    /** The panel asks to be closed. */
    default void onCloseRequested() {
    }

    /** A panel built a device (an auto-study run ended); true when the host took it over. */
    default boolean onDeviceSelected(DeviceControllerObject device) {
        return false;
    }

    static Session getInstance() {
        return Session.INSTANCE;
    }

    /** What the user picked so far while adding or learning a remote. */
    final class Session {
        static final Session INSTANCE = new Session();

        private boolean studyMode;
        private boolean captureRequired;

        public String typeCode = "";
        public String title = "";
        public String filter = "";
        public String deviceIcon = "";
        public String brand = "";
        public String brandId = "";
        public String brandName = "";
        public String modelId = "";
        public String protocolType = "";
        public String bleCode = null;
        public BrandRecord currentDevice;
        public BrandRecord selectedBrand;
        public BrandRecord selectedRecord;
        public BrandRecord matchedRecord;
        public BrandRecord studyData;

        private Session() {
        }

        /** Opens a study session (the study/device-library screens call it first). */
        public void init() {
            reset();
            studyMode = true;
        }

        /** Closes the study session (the device library page is gone): a capture opened elsewhere is no study capture. */
        public void close() {
            reset();
            studyMode = false;
        }

        /** Forgets every choice of an earlier flow; the study session itself stays open. */
        public void reset() {
            captureRequired = false;
            typeCode = "";
            title = "";
            filter = "";
            deviceIcon = "";
            brand = "";
            brandId = "";
            brandName = "";
            modelId = "";
            protocolType = "";
            bleCode = null;
            currentDevice = null;
            selectedBrand = null;
            selectedRecord = null;
            matchedRecord = null;
            studyData = null;
        }

        public boolean isStudyMode() {
            return studyMode;
        }

        public boolean isEnabled() {
            return studyMode;
        }

        public boolean isLoggedIn() {
            return studyMode;
        }

        /** A brand (its record) was picked in the brand list. */
        public boolean isBound() {
            return selectedRecord != null;
        }

        public boolean hasConfig() {
            return studyData != null;
        }

        public boolean hasBleCode() {
            return bleCode != null;
        }

        public boolean hasProtocolType() {
            return !TextUtils.isEmpty(protocolType);
        }

        public boolean isCloudCodePlan() {
            return !TextUtils.isEmpty(brandId);
        }

        public boolean isCaptureRequired() {
            return captureRequired;
        }

        public String getName() {
            return TextUtils.isEmpty(brandName) ? title : brandName + title;
        }

        /** The chosen category: its type code is its protocol type (the brand list's next step reads it as that). */
        public void setType(String typeCode, String typeName) {
            this.typeCode = typeCode == null ? "" : typeCode;
            this.protocolType = this.typeCode;
            this.title = typeName == null ? "" : typeName;
        }

        public void setAiBrand(String aiBrandId, boolean needAiPhoto) {
            this.brandId = aiBrandId == null ? "" : aiBrandId;
            this.captureRequired = needAiPhoto;
        }

        public void setBrand(BrandRecord record) {
            selectedBrand = record;
            if (record != null) {
                brand = record.brand;
                setAiBrand(record.aiBrandId, record.needAiPhoto);
            }
        }

        public void setRecord(BrandRecord record) {
            selectedRecord = record;
        }

        public void setStudyDevice(BrandRecord device) {
            currentDevice = device;
        }

        /** The device the cloud matched (code id, protocol): kept as the study data. */
        public void setDeviceJson(JSONObject json) {
            BrandRecord record = new BrandRecord();
            try {
                record.readFromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            studyData = record;
            protocolType = json.optString("protocol_type", protocolType);
        }

        /** Keeps the chosen category as the bound device of this session. */
        public void save(JSONObject json) throws JSONException {
            BrandRecord record = new BrandRecord();
            record.readFromJson(json);
            currentDevice = record;
        }
    }
}
