/*
 * Lets the user name a Bluetooth remote, pick one of six colour tags and save it to the server for
 * the current home, either as a new record or as an update to an existing one. The device comes
 * from the fragment arguments on creation. A new one (recordId at or below zero) gets its device
 * info from a child dialog, delivered as an EventBus DeviceInfo event, and OK will not proceed
 * without it; an existing one reuses the info stored with it. On OK the keymap gets that info and
 * a gateway request is sent. The saved result is cached, broadcast as a DeviceChangeEvent and made
 * the current remote where needed. A newly added remote whose model has guide images shows a guide
 * dialog before the host closes.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.address.AddressInfo;
import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;

import app.command.GatewayRequestHelper;

import app.command.ControllerManager;

import iclick.remote.ICLickRemoteHelper;

import dialog.DialogHelper;

import account.AccountManager;

import account.AccountInfo;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKGetDeviceInfoFragment;
import com.jalrolor.app.smartlink.ui.fragment.ImageViewGuildDialogFragment;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.alnorix.core.view.CheckedImageView;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

//绑定iCLICK遥控
public class iCLICKRemoteBindFragment extends QADKFragment implements View.OnClickListener{

    /**
     * Six toggles that act as one choice; selectedColorView holds the checked one so the next
     * click can uncheck it, and stays null until the first pick.
     */
    private CheckedImageView redCheck, orangeCheck, blueCheck, greenCheck, blackCheck, whiteCheck, selectedColorView;
    private TextView tipText;
    private EditText nameInput;
    /**
     * Remote being bound, parsed from the "EXTRA_iCLICK_JSON" argument and edited in place before
     * addRemoteDevice sends it; recordId at or below zero marks a new remote.
     */
    public DeviceControllerObject device;
    /**
     * Info dialog that is open now; its dismiss or cancel event clears it, so showDeviceInfoDialog
     * can create a fresh one.
     */
    private QADKDialogFragment deviceInfoDialog;
    /**
     * Device info that gates OK: parsed from stored data for existing remotes, or set by
     * onOtaDeviceInfoEvent for new ones; while null, OK reopens the info dialog instead of saving.
     */
    private DeviceInfo otaDeviceInfo;
    /**
     * Maps model keys to image resource arrays; "pl" and "plp" share one image.
     */
    private static final HashMap<String, int[]> sTips = new HashMap<String, int[]>();
    /**
     * 向导图的资源ID
     */
    private static final HashMap<String, int[]> gudieImageIds = new HashMap<String, int[]>();
    static {
        sTips.put("pl", new int[]{R.drawable.iclick_remote_bind_image_0390});
        sTips.put("plp", new int[]{R.drawable.iclick_remote_bind_image_0390});
        sTips.put("zs", new int[]{R.drawable.iclick_remote_bind_image_058e});

        // Keys must match what ICLickRemoteHelper.getRemoteModel returns for the saved remote; a
        // model with no entry gets no guide, and the host closes straight away.
        gudieImageIds.put("pl",  new int[]{R.drawable.iclick_remote_bind_image_0391});
        gudieImageIds.put("plp",  new int[]{R.drawable.iclick_remote_bind_image_0391});
        gudieImageIds.put("zs",  new int[]{R.drawable.iclick_remote_bind_image_058f});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving for the whole
        // fragment lifetime, including while the info dialog covers the view.
        EventBus.getDefault().register(this);
        device = new DeviceControllerObject();
        // getArguments() must be non-null; a missing key loads from an empty string.
        device.loadFromJson(getArguments().getString("EXTRA_iCLICK_JSON", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_remote_bind_dialog, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        tipText = (TextView) view.findViewById(R.id.hint_text);
        nameInput = (EditText) view.findViewById(R.id.nickname);
        redCheck = (CheckedImageView) view.findViewById(R.id.red);
        orangeCheck = (CheckedImageView) view.findViewById(R.id.orange);
        blueCheck = (CheckedImageView) view.findViewById(R.id.blue);
        greenCheck = (CheckedImageView) view.findViewById(R.id.green);
        blackCheck = (CheckedImageView) view.findViewById(R.id.black);
        whiteCheck = (CheckedImageView) view.findViewById(R.id.white);
        redCheck.setOnClickListener(this);
        blueCheck.setOnClickListener(this);
        greenCheck.setOnClickListener(this);
        orangeCheck.setOnClickListener(this);
        blackCheck.setOnClickListener(this);
        whiteCheck.setOnClickListener(this);

        view.findViewById(R.id.cancel_button).setOnClickListener(this);
        view.findViewById(R.id.ok_button).setOnClickListener(this);
        // For a new remote the default name is offered only if no remote in the home already shows
        // it. For example, if an existing remote's alias equals the default text, the field stays
        // blank and the user must type a name.
        if (device.recordId <= 0) {
            device.setName = "";
            String defaultName = getString(R.string.iclick_remote_bind_text_0589);
            // 已有同名遥控时不填默认名称
            boolean nameTaken = false;
            for (DeviceControllerObject one : ICLickRemoteHelper.getHomeRemotes()) {
                if (one.getAliasOrName().equals(defaultName)) {
                    nameTaken = true;
                    break;
                }
            }
            if (!nameTaken) {
                nameInput.setText(defaultName);
            }
            // A new remote has no stored device info, so the info dialog is requested at once;
            // cancelling it finishes the activity.
            showDeviceInfoDialog();
        } else {
            // The name is filled before colours are restored, so the replayed click in
            // restoreColorSelection finds a non-empty field and keeps the name, unless the saved
            // name is empty.
            nameInput.setText(device.getAliasOrName());
            restoreColorSelection();
            // An existing remote takes its device info from stored data, so OK works without the
            // dialog; if parsing gives null, OK falls back to opening the dialog.
            String deviceInfoString = ICLickRemoteHelper.getDeviceInfo(device);
            otaDeviceInfo = ICLickRemoteHelper.parseDeviceInfo(deviceInfoString);
        }
    }

    /**
     * Replays a click on the toggle that matches the saved deviceIcon, so onClick sets
     * selectedColorView and deviceIcon just as a tap would; an empty or unknown value leaves every
     * toggle unchecked.
     */
    private void restoreColorSelection() {
        if (!TextUtils.isEmpty(device.deviceIcon)) {
            if (device.deviceIcon.equals("red")) {
                redCheck.performClick();
            } else if (device.deviceIcon.equals("orange")) {
                orangeCheck.performClick();
            } else if (device.deviceIcon.equals("blue")) {
                blueCheck.performClick();
            } else if (device.deviceIcon.equals("green")) {
                greenCheck.performClick();
            } else if (device.deviceIcon.equals("black")) {
                blackCheck.performClick();
            } else if (device.deviceIcon.equals("white")) {
                whiteCheck.performClick();
            }
        }
    }

    /**
     * Builds the info dialog only when none exists, passing a copy of this fragment's arguments
     * plus the alert-dialog theme; a call while one already exists does nothing.
     */
    private void showDeviceInfoDialog() {
        if (deviceInfoDialog == null) {
            Bundle bundle = new Bundle(getArguments());
            bundle.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog);
            deviceInfoDialog = QADKDialogFragment.newInstance2(getChildFragmentManager(),
                    "iCLICKRemoteBindFragment:"+iCLICKGetDeviceInfoFragment.class.getSimpleName(),
                    iCLICKGetDeviceInfoFragment.class, bundle, false);
        }
    }

    /**
     * Returns the first checked toggle in the fixed order red, orange, blue, green, black, white,
     * or "" when none is checked; onClick keeps at most one checked.
     */
    private String getSelectedColor() {
        String color = "";
        if (redCheck.isChecked()) {
            color = "red";
        } else if (orangeCheck.isChecked()) {
            color = "orange";
        } else if (blueCheck.isChecked()) {
            color = "blue";
        } else if (greenCheck.isChecked()) {
            color = "green";
        } else if (blackCheck.isChecked()) {
            color = "black";
        } else if (whiteCheck.isChecked()) {
            color = "white";
        }
        return color;
    }

    /**
     * Accepts any DeviceInfo posted on the default bus, not only one from this fragment's dialog,
     * and the latest event wins.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaDeviceInfoEvent(DeviceInfo deviceInfo) {
        DebugLog.debugPrint("iCLICKRemoteBindFragment", "onOtaDeviceInfoEvent " + deviceInfo.info);
        otaDeviceInfo = deviceInfo;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogCancelEvent(BaseDialogFragment.CancelEvent cancelEvent) {
        // The identity check ignores cancels of other dialogs. Cancelling the info dialog ends the
        // whole activity, because a new remote cannot be saved without device info.
        if (cancelEvent.dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint("iCLICKRemoteBindFragment", "onDialogCancelEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
            getActivity().finish();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogDismissEvent(BaseDialogFragment.DismissEvent dismissEvent) {
        // Dismissal only drops the reference, so the next OK press can create the dialog again.
        if (dismissEvent.dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint("iCLICKRemoteBindFragment", "onDialogDismissEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                BaseDialogFragment.dismissHostFragment(this);
                break;
            case R.id.ok_button:
                // Checks run in order: login, then device info, then a non-empty trimmed name;
                // each failure returns before any field of device changes.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    SmartLinkApplication.current().showToast(R.string.msg_need_login_please);
                    return;
                }
                if (otaDeviceInfo == null) {
                    showDeviceInfoDialog();
                    return;
                }
                String nickName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    SmartLinkApplication.current().showToast(R.string.yzk_i_c_l_i_c_k_remote_panel_message_05b7);
                    return;
                }
                device.setName = nickName;
                // Only new remotes get the info merged into the keymap: other keys already in the
                // keymap are kept and "device_info" is replaced. A JSONException is only logged,
                // and the request still goes out with the old keymap.
                if (device.recordId <= 0) {
                    try {
                        JSONObject keymap = !TextUtils.isEmpty(device.keymap) ? new JSONObject(device.keymap) : new JSONObject();
                        keymap.put("device_info", otaDeviceInfo.info);
                        device.keymap = keymap.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                addRemoteDevice();
                break;
            case R.id.red:
            case R.id.orange:
            case R.id.blue:
            case R.id.green:
            case R.id.black:
            case R.id.white:
                // Behaves like a radio group: tapping the checked toggle keeps it checked, and
                // tapping another unchecks the previous one.
                if (selectedColorView != v) {
                    if (selectedColorView != null) {
                        selectedColorView.setChecked(false);
                    }
                    selectedColorView = (CheckedImageView) v;
                    selectedColorView.setChecked(true);
                }
                device.deviceIcon = getSelectedColor();

                // An empty name field is filled with the colour's name, so picking blue with no
                // name typed names the remote after that colour.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    nameInput.setText(ICLickRemoteHelper.getColorName(getActivity(), device.deviceIcon));
                }
                break;
        }
    }

    /**
     * Builds {"method": ..., "para": {...}} and sends it asynchronously. A JSONException while
     * building is logged and nothing is sent, and because showLoading comes after the puts, no
     * loading indicator is left showing.
     */
    private void addRemoteDevice() {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject object = new JSONObject();
            object.put("method", "xygj.iclick.add.remote");
            JSONObject params = new JSONObject();
            params.put("uid", accountInfo.uid);
            params.put("pwd", accountInfo.pwd);
            params.put("home_id", AddressInfo.current.homeId);
            long recordId = device.recordId;
            // -1 is sent as 0 and every other value passes unchanged; for example, recordId 42
            // updates record 42.
            if (recordId == -1) {
                recordId = 0;
            }
            params.put("record_id", recordId);
            params.put("device_mac", device.mac);
            params.put("device_setname", device.setName);
            params.put("bxk_label", "");
            params.put("protocol_index", device.protocolIndex);
            params.put("keymap", device.keymap);
            params.put("ykmessageStr", device.ykMessage);
            // The colour is read from the toggles rather than from device.deviceIcon; onClick
            // keeps the two equal.
            params.put("device_icon", getSelectedColor());
            object.put("para", params);

            DebugLog.debugPrint("iCLICKRemoteBindFragment", "doInBackground queryObject "+object.toString());
            showLoading(10008);
            // onResult parses and broadcasts the saved remote; onComplete then reads
            // response.result, which is set only when that parse succeeded.
            GatewayRequestHelper.requestAsync(false, object, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            DeviceControllerObject object = DeviceBase
                                    .fromJson(DeviceControllerObject.class, response.data);
                            ControllerManager.getInstance().addOrUpdateSmartDevice(object);
                            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                            deviceChangeEvent.data = object;
                            deviceChangeEvent.eventId = R.id.model_add_iclick_remote;
                            // Only a positive record id posts the update event id; both 0 and -1
                            // post the add id.
                            if (device.recordId > 0) {
                                deviceChangeEvent.eventId = R.id.model_update_iclick_remote;
                            }
                            EventBus.getDefault().post(deviceChangeEvent);
                            response.result = object;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    hideLoading();
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showToast(response.message);
                        long oldRecordId = device.recordId;
                        // For an existing record, the current remote is replaced only if it is
                        // that same record; for -1 the saved remote always becomes current.
                        if (oldRecordId != -1) {
                            if (ICLickRemoteHelper.currentRemote != null && ICLickRemoteHelper.currentRemote.recordId == oldRecordId) {
                                //更新当前遥控器
                                ICLickRemoteHelper.setCurrentRemote((DeviceControllerObject) response.result);
                            }
                        } else {
                            ICLickRemoteHelper.setCurrentRemote((DeviceControllerObject) response.result);
                        }
	                    // Only a remote added from recordId -1 can get a guide. Its model key
	                    // picks image IDs, each written followed by ";"; for example, a single ID
	                    // 123 becomes "123;". The guide cannot be cancelled and its button closes
	                    // the host, while every other path closes the host at once.
	                    if (device.recordId == -1) {
		                    //新添加的遥控器先显示匹配引导图，点击后再关闭
		                    String feature = ICLickRemoteHelper.getRemoteModel((DeviceControllerObject) response.result);
		                    DebugLog.debugPrint("iCLICKRemoteBindFragment", "ImageViewGuildDialogFragment deviceFeature "+feature);
		                    if (!TextUtils.isEmpty(feature)) {
			                    int[] ids = gudieImageIds.get(feature);
			                    if (ids != null) {
				                    Bundle intents = new Bundle();
				                    intents.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog);
				                    StringBuilder sb = new StringBuilder();
				                    for(int i : ids) {
					                    sb.append(i);
					                    sb.append(";");
				                    }
				                    DebugLog.debugPrint("iCLICKRemoteBindFragment", "ImageViewGuildDialogFragment EXTRA_IMAGES "+sb);
				                    intents.putString("ImageViewGuildDialogFragment:extra_images", sb.toString());
				                    ImageViewGuildDialogFragment imageViewGuildDialogFragment = new ImageViewGuildDialogFragment();
				                    imageViewGuildDialogFragment.setCancelable(false);
				                    imageViewGuildDialogFragment.setArguments(intents);
				                    imageViewGuildDialogFragment.setButtonClickListener(
						                    v -> BaseDialogFragment.dismissHostFragment(iCLICKRemoteBindFragment.this));
				                    imageViewGuildDialogFragment.show(getChildFragmentManager(), "iCLICKRemoteBindFragment:"+ ImageViewGuildDialogFragment.class.getSimpleName());
			                    } else {
				                    BaseDialogFragment.dismissHostFragment(iCLICKRemoteBindFragment.this);
			                    }
		                    } else {
			                    BaseDialogFragment.dismissHostFragment(iCLICKRemoteBindFragment.this);
		                    }
	                    } else {
		                    BaseDialogFragment.dismissHostFragment(iCLICKRemoteBindFragment.this);
	                    }
                    } else {
                        // On failure the server message is shown and the fragment stays open, so
                        // the user can press OK again.
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
