/*
 * Guides adding a BLE device through a start panel, an intro section that hosts a web page, and
 * then either a direct brand lookup or a brand chooser. When the arguments carry a BLE brand id,
 * Next queries that brand's devices, adds the only one or lets the user pick, fetches its BLE
 * address and launches a host activity to finish setup. Without a brand id, the chooser section
 * shows a BLE device-list fragment. IntroSection owns its browser child fragment: it adds the
 * fragment on activation and removes it on deactivation, including from onDestroy.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.ApiResponse;
import app.util.DebugLog;

import handler.BackKeyHandler;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;

import app.permission.LanguageManager;

import app.command.DeviceAddRouter;
import app.common.toast.SmartLinkApplication;
import app.device2.DeviceApi;

import app.pelriro.PelriRoHelper;

import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import section.BaseSection;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_ble;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBLEDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener, BackKeyHandler {

    private IntroSection introSection;
    private BleChooserSection chooserSection;

    private StartSection startSection;
    
    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ble_guild, container, false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deactivating here removes the intro browser fragment if one is attached. When the intro
        // was never shown, introBrowser is null and nothing is committed.
        introSection.setActive(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startSection = new StartSection(view.findViewById(R.id.start_section));
        introSection = new IntroSection(view.findViewById(R.id.code_input_section));
        chooserSection = new BleChooserSection(view.findViewById(R.id.chooser_section));

        startSection.setActive(true);
    }

    @Override
    public boolean handleBackPressed() {
        // The chooser returns to the start panel, not to the intro. On the intro step, while the
        // browser reports a custom view, back is consumed and the step is kept.
        if (chooserSection.isActive()) {
            chooserSection.setActive(false);
            startSection.setActive(true);
            return true;
        } else if (introSection.isActive()) {
            if (introSection.introBrowser.hasCustomView()) {
                return true;
            }
            introSection.setActive(false);
            startSection.setActive(true);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }
    
    private class StartSection extends BaseSection {

        public StartSection(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {
            view.findViewById(R.id.start_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_button:
                    setActive(false);
                    introSection.setActive(true);
                    break;
            }
        }
    }

    private class IntroSection extends BaseSection {

        private Button nextButton;
        /**
         * Package-private so the back handler can query it. It is set on each activation and
         * cleared on deactivation.
         */
        QADKBrowserFragment introBrowser;

        public IntroSection(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {
            nextButton = view.findViewById(R.id.intro_next_button);
            nextButton.setOnClickListener(this);
        }

        @Override
        public void setActive(boolean active) {
            super.setActive(active);
            if (active) {
                // The display language is appended as the lang query parameter. A new browser is
                // added, not replaced, on each activation, which the remove on deactivation
                // balances.
                String language = LanguageManager.getInstance().getDisplayName();
                introBrowser = new QADKBrowserFragment();
                introBrowser.setShowActionBar(false);
                Bundle args = QADKBrowserFragment.createDesktopArguments("https://www.vendor.example/instroduce/v11.html?lang=" + language, "", false);
                args.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                introBrowser.setArguments(args);
                getChildFragmentManager().beginTransaction().add(R.id.intro_container, introBrowser).commit();
            } else {
                if (introBrowser != null) {
                    // commitAllowingStateLoss lets this removal go through even when it runs from
                    // onDestroy after the state has been saved.
                    getChildFragmentManager().beginTransaction().remove(introBrowser).commitAllowingStateLoss();
                    introBrowser = null;
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.intro_next_button:
                    // Next is refused with a toast unless the current remote passes either the
                    // non-classic-device check or the Wi-Fi-hub check.
                    if (!ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote) && (!PelriRoHelper.isWifiHub(ICLickRemoteHelper.currentRemote))) {
                        SmartLinkApplication.current().showToast(getActivity(), getString(R.string.error_add_ir_not_support));
                        return;
                    }
                    if (getArguments() != null) {
                        // Both extras default to an empty string. Only the brand id chooses the
                        // path, and the xycode is optional and just overrides codeId later.
                        String bleBrandId = getArguments().getString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_CODE_ID", "");
                        String bleXyCodeId = getArguments().getString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_XYCODE", "");
                        if (!TextUtils.isEmpty(bleBrandId)) {
                            // The start panel is shown before the query starts, so the progress
                            // dialog and the picker appear over it.
                            setActive(false);
                            startSection.setActive(true);
                            queryBrandDevices(bleBrandId, bleXyCodeId);
                            return;
                        }
                    }

                    //没有指定brand code id，所以需要用户选择品牌

                    setActive(false);
                    // Without a brand id, the user picks the brand in the chooser section instead.
                    chooserSection.setActive(true);

                    break;
            }
        }

        private void queryBrandDevices(String extra_brand_id, String xycodeId) {
            showProgressDialog("");
            HashMap<String, String> extra = new HashMap<>();
            extra.put("brand_id", extra_brand_id);
            // The devices are fetched with a brand_id filter and a null first argument. The xycode
            // is captured in the lambda so it reaches onDevicesQueried.
            DeviceApi.fetchDevicesAsync(null, extra, result -> onDevicesQueried(xycodeId, result));
        }

        private void onDevicesQueried(String xycodeId, ApiResponse brandRecordList) {
            dismissProgressDialog();
            // This path reads data, not result. A success whose data is not a List is dropped
            // without any message. A failure shows the server message as a toast.
            if (brandRecordList.isSuccess()) {
                Object object = brandRecordList.data;
                if (object instanceof List) {
                    List<BrandRecord> result = (List<BrandRecord>) object;
                    for (BrandRecord record : result) {
                        if (!TextUtils.isEmpty(xycodeId)) {
                            // A non-empty xycode replaces codeId on every returned record before
                            // one is chosen.
                            record.codeId = xycodeId;
                        }
                    }
                    if (result.size() == 1) {
                        //只有一个，那么就添加这个
                        addDevice(result.get(0));
                    } else {
                        // Any size other than 1, including an empty list, opens a picker that
                        // lists each record's deviceName in list order.
                        String[] names = new String[result.size()];
                        for (int i = 0; i < result.size(); i++) {
                            names[i] = result.get(i).deviceName;
                        }
                        new AlertDialogBuilder(getContext()).setTitle(R.string.robotScript_select_device_title)
                                .setItems(names, (dialogInterface, i) -> {
                                    onDeviceChosen(result, dialogInterface, i);
                                })
                                .setNegativeButton(android.R.string.cancel).
                                show();
                    }
                }

            } else {
                SmartLinkApplication.current().showToast(getActivity(), brandRecordList.message);
            }
        }

        private void onDeviceChosen(List<BrandRecord> result, DialogInterface dialogInterface, int i) {
            // i is the tapped item index, which matches the list because names was filled in the
            // same order.
            addDevice(result.get(i));
        }


        private void addDevice(BrandRecord deviceBase) {
            showProgressDialog("");
            // Fetches the BLE address for the chosen record; onDetailQueried handles both success
            // and failure.
            DeviceApi.fetchBleAddress(getContext(), deviceBase, response -> onDetailQueried(response));

        }

        private void onDetailQueried(ApiResponse response) {
            dismissProgressDialog();
            if (response.isSuccess()) {
                Bundle extra = new Bundle();
                // On success, result is cast to DeviceControllerObject. Its JSON and the
                // edit-study-code-mode fragment class name are handed to the host activity, which
                // continues the setup.
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) response.result;
                extra.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                extra.putString("Intents:extra_title", getString(R.string.add_ble_device));
                extra.putString("Intents:extra_json_query", deviceControllerObject.json);
                extra.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());

                DebugLog.debugPrint("AddBLEDeviceQuickGuildFragment", "goAddBleDevice " + deviceControllerObject.json);

                DeviceAddRouter.launchHostActivity(getContext(), deviceControllerObject, extra);
            } else {
                DialogHelper.showMessage(getContext(), response.message);
            }
        }
    }

    /**
     * 蓝牙选择品牌设备
     */
    private class BleChooserSection extends BaseSection {

        /**
         * Template for the BLE category; its device_icon is overwritten at activation with the
         * helper's URL for type 4010.
         */
        private String deviceJson = "{\"protocol_type\":\"4010\"," +
                "\"device_name\":\"Ble设备\"," +
                "\"device_setname\":\"Ble设备\"," +
                "\"device_icon\":\"https:\\/\\/www.vendor.example\\/iclick\\/image\\/4010.png\"," +
                "\"record_id\":\"44\"," +
                "\"pinyin_sort\":\"kong_diao_\"" +
                "}";
        /**
         * Cached after the first activation, so later activations reuse the fragment already
         * placed and no new transaction is committed.
         */
        private iCLICKChooseXiaoleiListFragment_ble chooserFragment;

        public BleChooserSection(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {

        }

        @Override
        public void setActive(boolean active) {
            // Deactivation only calls super here, so the chooser fragment remains in
            // container_content.
            super.setActive(active);
            if (active) {
                if (chooserFragment == null) {
                    try {
                        Bundle extra = new Bundle();
                        JSONObject jsonObject = new JSONObject(deviceJson);
                        jsonObject.put("device_icon", ICLickRemoteHelper.getDeviceIconUrl(4010));
                        extra.putString("iCLICKAddDeviceHelper:extra_dalei_json", jsonObject.toString());
                        extra.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", R.id.studyDevice_iCLICK);
                        extra.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FIFTH);
                        extra.putInt("iCLICKChoosePinnedXiaoleiListFragment:extra_from", R.id.go_add_yikong_ble_device);
                        chooserFragment = new iCLICKChooseXiaoleiListFragment_ble();
                        chooserFragment.setArguments(extra);

                        // Uses getFragmentManager, the manager this fragment belongs to, rather
                        // than the child manager that the 2.4G chooser uses. The chooser therefore
                        // replaces container_content through that manager.
                        getFragmentManager()
                                .beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.container_content, chooserFragment)
                                .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {

        }
    }


}
