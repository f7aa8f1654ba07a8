/*
 * Shows a bridge setup guide web page inside a child browser fragment and starts camera scanning
 * of a bridge code when the scan button is tapped, asking for camera permission first when it is
 * missing. The bridge type is read from the arguments in onCreate and is used twice: to choose the
 * module name in the guide page address, and as the scan source that a scanned code must match.
 * Scan results arrive as ScanCodeEvent on the main thread through EventBus, which is registered in
 * onCreate and unregistered in onDestroy. A matching code opens the add-device screen and finishes
 * the host activity; any other code shows a hint dialog.
 */
package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.R;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.BrandRecord;

import app.permission.LanguageManager;
import app.permission.PermissionHelper;

import guide.ModeUtils;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;

import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.Iterator;
import java.util.Map;

import app.command.SmartDeviceQrParser;
import app.command.StudyCodeCodec;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.device.edit.ICLICKAddDeviceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.ScanCodeEvent;
import dialog.DialogHelper;

/**
 * 这个是网络的
 *
 */
@Deprecated
public class AddBridgeDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener {

    private int bridgeType = 0;
    private PermissionHelper permissionHelper;

    private QADKBrowserFragment browserFragment;
    private View browserContainer;
    private View hintView;
    private ImageView iconView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ota_scan_button) {
            // If camera permission is already granted, scanning starts at once and the bridge type
            // is passed on; otherwise the scan waits for the permission result below.
            if (permissionHelper.checkPermission(getContext(), Manifest.permission.CAMERA)) {
                QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, bridgeType);
            } else {
                permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> buttonResult) {
                        // result ends up holding the first permission key mapped to false. For
                        // example, {CAMERA: false} yields the camera key and shows the permission
                        // dialog, while an all-true or empty map leaves result null and scanning
                        // starts.
                        String result = null;
                        Iterator<String> iterator = buttonResult.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (!buttonResult.get(key)) {
                                result = key;
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(result)) {
                            QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, bridgeType);
                        } else {
                            PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.permission_request_camera), null);
                        }
                    }
                });
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Falls back to 0 when the key is absent; getArguments() must not be null here.
        bridgeType = getArguments().getInt("BridgeModuleHelper:extra_bridge_type", 0);
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_bridge_quick_guide, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // browserFragment is only created in onViewCreated, so this call relies on the view having
        // been created.
        browserFragment.clearWebCache(true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browserContainer = view.findViewById(R.id.webpage_fragment_container);
        hintView = view.findViewById(R.id.webpager_hintview);
        iconView = view.findViewById(R.id.permission_camera_image);
        view.findViewById(R.id.ota_scan_button).setOnClickListener(this);

        ImageView iconView = view.findViewById(R.id.permission_camera_image);
        // The hint view is hidden and the browser container shown, so the guide page is the only
        // content.
        hintView.setVisibility(View.GONE);
        browserContainer.setVisibility(View.VISIBLE);
        String moduleName = ModeUtils.getModuleName(bridgeType);
        String lang = LanguageManager.getInstance().getDisplayName();
        // The module name comes from the bridge type and the language from the current display
        // language, so each bridge type and language gets its own guide page.
        String url = "https://www.vendor.example/guide/bridge.html?module=" + moduleName + "&lang=" + lang;
        browserFragment = new QADKBrowserFragment();
        // The page title and the action bar are both turned off, which lets the guide sit inside
        // this screen's own layout.
        Bundle bundle = QADKBrowserFragment.createDesktopArguments(url, "", false);
        bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
        browserFragment.setShowActionBar(false);
        browserFragment.setArguments(bundle);
        // commit() is asynchronous, so the browser fragment is attached after this method returns.
        getChildFragmentManager().beginTransaction()
                .add(R.id.webpage_fragment_container, browserFragment)
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCodeEvent(ScanCodeEvent scanCodeEvent) {
        // Events from any other source are ignored and show nothing.
        if (scanCodeEvent.source == 0 || scanCodeEvent.source == 1 || scanCodeEvent.source == 2 || scanCodeEvent.source == 4 || scanCodeEvent.source == 255) {
            DebugLog.debugPrint("AddBridgeDeviceQuickGuildFragment", "scanCodeEvent bridgeType=" + bridgeType + ", scanCodeEvent.src=" + scanCodeEvent.source);
            DeviceControllerObject deviceObject = SmartDeviceQrParser.parseQrcode(scanCodeEvent.content);
            // A code that fails to parse, or that carries a different protocol type, shows the
            // hint instead.
            if (deviceObject != null && deviceObject.protocolType.equals(String.valueOf(4009))) {
                int protocolIndex = StudyCodeCodec.parseProtocolIndexString(deviceObject.protocolIndex);
                // The protocol index encoded in the code must equal the event source. For example,
                // source 2 with index 2 proceeds, but source 2 with index 1 shows the hint.
                if (scanCodeEvent.source == protocolIndex) {
                    Bundle args = new Bundle();
                    // A String tag is forwarded as is; otherwise the bridge info the parser wrote
                    // (its RF address and type) is forwarded, and without either no "extra_scan_params" is set.
                    if (deviceObject.tag instanceof String) {
                        args.putString("extra_scan_params", (String) deviceObject.tag);
                    } else if (deviceObject instanceof BrandRecord && ((BrandRecord) deviceObject).bridgeInfo != null) {
                        args.putString("extra_scan_params", ((BrandRecord) deviceObject).bridgeInfo.toString());
                    }
                    // Tells the next screen not to show its guide again.
                    args.putBoolean("SuperiCLICKBridgeConfigFragment:extra_show_guild", false);
                    if (deviceObject instanceof BrandRecord) {
                        // Only a BrandRecord opens the add screen, but the activity finishes in
                        // either case.
                        ICLICKAddDeviceHelper.goToAddFragment(getActivity(), deviceObject, args);
                    }
                    getActivity().finish();
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.choose_wifi_bridge_hint1));
                }
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.choose_wifi_bridge_hint1));
            }
        }
    }

}
