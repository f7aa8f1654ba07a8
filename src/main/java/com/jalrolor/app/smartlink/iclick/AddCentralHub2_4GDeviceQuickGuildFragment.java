/*
 * Runs a panel-based flow for adding a 2.4G device to a central hub: a scan panel, a code input
 * panel and a device choice panel, each a PanelView switched with setActive. Committing an
 * 8-character code and a port moves from code input to the device panel. The device panel's
 * setActive(true) builds the arguments and places a device list fragment in the child container,
 * and setActive(false) puts back a placeholder. The back key steps from the device panel to code
 * input. DeviceInfo events delivered through EventBus are stored in the code panel and bring it to
 * the front, while dialog cancel and dismiss events clear the dialog reference; the subscription
 * lives from onCreate to onDestroy.
 */
package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.R;
import app.util.DebugLog;

import app.device.command.DeviceInfo;

import handler.BackKeyHandler;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_central_hub_2_4g;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.EmptyFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import iclick.remote.ICLickRemoteHelper;

import panel.PanelView;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 2.4G方式
 */

public class AddCentralHub2_4GDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener, BackKeyHandler {

    /**
     * Cleared whenever the dialog it refers to reports cancel or dismiss; the match is by object
     * identity.
     */
    private QADKDialogFragment deviceInfoDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_central_hub_2_4g, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogCancelEvent(BaseDialogFragment.CancelEvent cancelEvent) {
        // Cancel events from other dialogs leave the reference untouched.
        if (cancelEvent.dialogFragment == deviceInfoDialogFragment) {
            DebugLog.debugPrint("AddCentralHub2_4GDeviceQuickGuildFragment","onDialogCancelEvent getDeviceInfoDialogFragment");
            deviceInfoDialogFragment = null;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaDeviceInfoEvent(DeviceInfo deviceInfo) {
        DebugLog.debugPrint("AddCentralHub2_4GDeviceQuickGuildFragment", "onOtaDeviceInfoEvent " + deviceInfo.info);
        // Needs onViewCreated to have run first, because that is where the panels are built; the
        // info is kept for later and the flow switches to code input.
        codeInputPanel.setOtaInfo(deviceInfo);
        scanPanel.setActive(false);
        codeInputPanel.setActive(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQADKDialogFragmentDismissFinishEvent(BaseDialogFragment.DismissEvent dismissEvent) {
        // Works the same way as the cancel handler, so the reference is cleared whichever way the
        // dialog closes.
        if (dismissEvent.dialogFragment == deviceInfoDialogFragment) {
            DebugLog.debugPrint("AddCentralHub2_4GDeviceQuickGuildFragment", "onDialogDismissEvent getDeviceInfoDialogFragment");
            deviceInfoDialogFragment = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three panels are created here. Only scan and code input are switched, so the flow
        // starts on code input and no device list is placed until a code is committed.
        scanPanel = new ScanButtonPanel(view.findViewById(R.id.configure_2_4g_device_scan_panel));
        codeInputPanel = new CodeInputPanel(view.findViewById(R.id.configure_2_4g_device_code_input_panel));
        devicePanel = new ChooseDevicePanel(view.findViewById(R.id.configure_2_4g_device_choose_panel));
        scanPanel.setActive(false);
        codeInputPanel.setActive(true);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returns true when the key was handled, which stops further back handling.
        return handleBackKey();
    }

    /**
     * 设备选择面板显示时返回到编码输入面板
     */
    @Override
    public boolean handleBackKey() {
        // isActive(): the device panel is showing. Back then returns to code input
        // and consumes the key; otherwise the key is passed on.
        if (devicePanel.isActive()) {
            devicePanel.setActive(false);
            codeInputPanel.setActive(true);
            return true;
        }
        return false;
    }

    /**
     * The first step of the flow; tapping its button hands over to code input.
     */
    private ScanButtonPanel scanPanel;

    @Override
    public void onClick(View v) {
    }

    private class ScanButtonPanel extends PanelView {

        public ScanButtonPanel(View view) {
            super(view);
        }

        @Override
        protected void initView(View view) {
            // The panel is its own listener, so clicks are handled by its onClick below.
            view.findViewById(R.id.ota_scan_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ota_scan_button) {
                // Hides this panel first so that only the code input panel stays visible.
                setActive(false);
                codeInputPanel.setActive(true);
            }
        }
    }

    private CodeInputPanel codeInputPanel;

    private class CodeInputPanel extends PanelView {
        private EditText codeInput;
        /**
         * Set by the DeviceInfo event; it is only stored here and is not read when a code is
         * committed.
         */
        private DeviceInfo otaInfo;
        /**
         * Filled only after a commit that passes the length check; until then getCode() returns
         * null.
         */
        private String code;
        /**
         * One of "01", "02" or "03", taken from the checked radio button.
         */
        private String port;
        private RadioGroup portGroup;
        private TextView statusText;

        public CodeInputPanel(View view) {
            super(view);
        }

        @Override
        protected void initView(View view) {
            view.findViewById(R.id.code_input_commit_button).setOnClickListener(this);
            codeInput = (EditText) view.findViewById(R.id.code_input);
            statusText = view.findViewById(R.id.code_input_tutorial);
            portGroup = view.findViewById(R.id.code_input_port_radiogroup);
            String tellphoneString = getString(R.string.c2i_ble_tutorial_text3);
            String powerString = getString(R.string.c2i_ble_tutorial_text4);
            String decodeString = getString(R.string.c2i_ble_tutorial_text5);
            // Joins the three tutorial strings with line breaks so each step shows on its own
            // line.
            statusText.setText(tellphoneString + "\n" + powerString + "\n" + decodeString);
        }

        public String getCode() {
            return code;
        }

        public String getPort() {
            return port;
        }

        public void setOtaInfo(DeviceInfo otaInfo) {
            this.otaInfo = otaInfo;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.code_input_commit_button) {
                // Input is trimmed before checking. " 1A2B3C4D " becomes "1A2B3C4D" (8 characters)
                // and is accepted, while a 7-character entry is ignored without any message.
                String code = codeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(code) && code.length() == 8) {
                    int checkedId = portGroup.getCheckedRadioButtonId();
                    // When no listed button is checked (for example -1, meaning none), port keeps
                    // its earlier value, which is null on the first commit.
                    switch (checkedId) {
                        case R.id.code_input_port_radiobutton_port1:
                            port = "01";
                            break;
                        case R.id.code_input_port_radiobutton_port2:
                            port = "02";
                            break;
                        case R.id.code_input_port_radiobutton_port3:
                            port = "03";
                            break;
                    }
                    // The trimmed local value is copied into the field that getCode() returns.
                    this.code = code;
                    DebugLog.debugPrint("AddCentralHub2_4GDeviceQuickGuildFragment", "2.4G code=" + this.code + ", port=" + port);
                    // Switching panels is what opens the device list, because
                    // ChooseDevicePanel.setActive(true) builds it from getCode() and getPort().
                    codeInputPanel.setActive(false);
                    devicePanel.setActive(true);
                }
            }
        }
    }

    private ChooseDevicePanel devicePanel;

    private class ChooseDevicePanel extends PanelView {

        /**
         * A template for the device entry; its device_icon is overwritten before use.
         */
        private String deviceJson = "{\"protocol_type\":\"4015\",\"device_name\":\"2.4G设备\",\"device_setname\":\"2.4G设备\",\"device_icon\":\"https:\\/\\/www.vendor.example\\/iclick\\/image\\/4005.png\",\"record_id\":\"44\",\"pinyin_sort\":\"kong_diao_\"}";

        public ChooseDevicePanel(View view) {
            super(view);
        }

        @Override
        protected void initView(View view) {

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void setActive(boolean active) {
            // The base visibility change runs first, then the child container is swapped to match.
            super.setActive(active);
            if (active) {
                JSONObject deviceJsonObject = null;
                try {
                    Bundle b = new Bundle();
                    deviceJsonObject = new JSONObject(deviceJson);
                    // Replaces the template icon with the URL the helper returns for this device
                    // id.
                    deviceJsonObject.put("device_icon", ICLickRemoteHelper.getDeviceIconUrl(4005));
                    b.putString("iCLICKAddDeviceHelper:extra_dalei_json", deviceJsonObject.toString());
                    b.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", R.id.studyDevice_iCLICK);
                    b.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FOURTH);
                    b.putInt("iCLICKChoosePinnedXiaoleiListFragment:extra_from", R.id.model_ble_2_4g_device);
                    // The entered code is sent as the 2.4G address and the chosen port next to it,
                    // so the list fragment receives both values as entered.
                    b.putString("iCLICKChooseXiaoleiListFragment_2_4g:extra_ble_2_4g_address", codeInputPanel.getCode());
                    b.putString("iCLICKChooseXiaoleiListFragment_2_4g:extra_2_4g_port", codeInputPanel.getPort());
                    Fragment fragment = null;
                    fragment = new iCLICKChooseXiaoleiListFragment_central_hub_2_4g();
                    fragment.setArguments(b);
                    DebugLog.debugPrint("AddCentralHub2_4GDeviceQuickGuildFragment", "show iCLICKChooseXiaoleiListFragment_ble_2_4g 2.4G code=" + codeInputPanel.getCode());
                    // replace() drops any earlier list or placeholder, so the container holds one
                    // fragment at a time; commit() is asynchronous.
                    getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.fragment_container, fragment).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // When the panel is deactivated, for example by the back key, the list fragment is
                // swapped for an empty placeholder.
                getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.fragment_container, new EmptyFragment.PlaceholderFragment()).commit();
            }
        }
    }
}
