/*
 * Walks the user through adding a 2.4G device in three steps: a start panel, a panel where an
 * 8-character code is typed, and a chooser panel that hosts a device-list child fragment given
 * that code. Each step is a BaseSection wrapped around one view of the inflated layout. Going
 * forward deactivates one section and activates the next, and back presses walk the same chain in
 * reverse. The fragment is an EventBus subscriber from onCreate to onDestroy. A DeviceInfo event
 * jumps straight to the code step, and dialog cancel or dismiss events clear the tracked
 * device-info dialog.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.DebugLog;

import handler.BackKeyHandler;

import app.device.command.DeviceInfo;

import app.common.toast.SmartLinkApplication;

import section.BaseSection;

import iclick.remote.ICLickRemoteHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_ble_2_4g;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.SuperiCLICK24GCommandKt;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.EmptyFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Add2_4GDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener, BackKeyHandler {

    /**
     * The sections are created in onViewCreated, so the back handler and the DeviceInfo subscriber
     * dereference them on the assumption that the view has been built.
     */
    private CodeInputSection codeSection;
    private ChooserSection chooserSection;

    private StartSection startSection;

    /**
     * Compared by identity in the cancel and dismiss subscribers, which set it back to null when
     * that dialog goes away.
     */
    private QADKDialogFragment deviceInfoDialog;
    
    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unregister is in onDestroy, so the subscriber methods below receive events
        // for the whole fragment lifetime rather than only while the view exists.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ble_guild_app, container, false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogCancelEvent(BaseDialogFragment.CancelEvent event) {
        // Identity check, so cancel events from any other dialog leave the field untouched.
        if (event.dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint("Add2_4GDeviceQuickGuildFragment", "onDialogCancelEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaDeviceInfoEvent(DeviceInfo deviceInfo) {
        DebugLog.debugPrint("Add2_4GDeviceQuickGuildFragment", "onOtaDeviceInfoEvent " + deviceInfo.info);
        // Forces the code step whatever step was showing. The chooser is only deactivated when it
        // is active, so its placeholder swap transaction runs only when a chooser list is actually
        // displayed.
        codeSection.setDeviceInfo(deviceInfo);
        startSection.setActive(false);
        if (chooserSection.isActive()) {
            chooserSection.setActive(false);
        }
        codeSection.setActive(true);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQADKDialogFragmentDismissFinishEvent(BaseDialogFragment.DismissEvent event) {
        if (event.dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint("Add2_4GDeviceQuickGuildFragment", "onDialogDismissEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startSection = new StartSection(view.findViewById(R.id.start_section));
        codeSection = new CodeInputSection(view.findViewById(R.id.code_input_section));
        chooserSection = new ChooserSection(view.findViewById(R.id.chooser_section));

        // Only the start section is activated here, and the other two start out inactive.
        startSection.setActive(true);
    }

    @Override
    public boolean handleBackPressed() {
        if (chooserSection.isActive()) {
            chooserSection.setActive(false);
            codeSection.setActive(true);
            return true;
        } else if (codeSection.isActive()) {
            codeSection.setActive(false);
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
            view.findViewById(R.id.scan_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_button:
                    setActive(false);
                    codeSection.setActive(true);
                    break;
                case R.id.scan_button:
                    // Opens the modify-address page with a null second argument and leaves the
                    // active section unchanged.
                    SuperiCLICK24GCommandKt.openModifyAddressPage(getContext(), null);
                    break;
            }
        }
    }

    private class CodeInputSection extends BaseSection {

        private EditText codeEdit;
        private String code;
        private DeviceInfo deviceInfo;

        public CodeInputSection(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {
            view.findViewById(R.id.next_button).setOnClickListener(this);

            codeEdit = view.findViewById(R.id.code_edit);
        }

        /**
         * Returns the last code that passed validation, or null until Next has succeeded once;
         * ChooserSection reads it when it activates.
         */
        public String getCode() {
            return code;
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next_button:
                    String code = codeEdit.getText().toString().trim();
                    // the 2.4G code must be exactly 8 characters long
                    if (TextUtils.isEmpty(code) || code.length() != 8) {
                        // For example, "AB12" (length 4) gets the toast and the step stays put,
                        // while " 12345678 " is trimmed to 8 characters and passes.
                        SmartLinkApplication.current().showToast(getActivity(), getString(R.string.invalid_code_id));
                        return;
                    }
                    // Stored before the chooser is activated, because ChooserSection.setActive
                    // reads it through getCode to build the child fragment's arguments.
                    this.code = code;
                    DebugLog.debugPrint("Add2_4GDeviceQuickGuildFragment", "2.4G code=" + code);
                    // Uses the outer field, which is this same instance, so the back handler sees
                    // the code section as inactive.
                    codeSection.setActive(false);
                    chooserSection.setActive(true);
                    break;
            }
        }
    }

    private class ChooserSection extends BaseSection {

        /**
         * Template for the parent device category; its device_icon is overwritten at activation
         * with the helper's URL for type 4005.
         */
        private String deviceJson = "{\"protocol_type\":\"4005\"," +
                "\"device_name\":\"2.4G设备\"," +
                "\"device_setname\":\"2.4G设备\"," +
                "\"device_icon\":\"https:\\/\\/www.vendor.example\\/iclick\\/image\\/4005.png\"," +
                "\"record_id\":\"44\"," +
                "\"pinyin_sort\":\"kong_diao_\"" +
                "}";

        public ChooserSection(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {

        }

        @Override
        public void setActive(boolean active) {
            // Every activation builds a new chooser fragment and replaces whatever is in
            // container_content, so the list starts over each time and picks up the current code.
            super.setActive(active);
            if (active) {
                try {
                    Bundle extra = new Bundle();
                    JSONObject jsonObject = new JSONObject(deviceJson);
                    jsonObject.put("device_icon", ICLickRemoteHelper.getDeviceIconUrl(4005));
                    extra.putString("iCLICKAddDeviceHelper:extra_dalei_json", jsonObject.toString());
                    extra.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", R.id.studyDevice_iCLICK);
                    extra.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FOURTH);
                    extra.putInt("iCLICKChoosePinnedXiaoleiListFragment:extra_from", R.id.go_add_yikong_device);
                    // Hands the entered code to the list fragment under its address key; this is
                    // where the typed code leaves this screen.
                    extra.putString("iCLICKChooseXiaoleiListFragment_2_4g:extra_ble_2_4g_address", codeSection.getCode());
                    Fragment fragment = new iCLICKChooseXiaoleiListFragment_ble_2_4g();
                    fragment.setArguments(extra);
                    DebugLog.debugPrint("Add2_4GDeviceQuickGuildFragment", "show iCLICKChooseXiaoleiListFragment_ble_2_4g 2.4G code=" + codeSection.getCode());
                    getChildFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.container_content, fragment)
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On deactivation a placeholder replaces the chooser fragment, which drops the
                // list and its state.
                getChildFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.container_content, new EmptyFragment.PlaceholderFragment())
                        .commit();
            }
        }

        @Override
        public void onClick(View v) {

        }
    }


   

}
