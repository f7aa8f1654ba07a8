package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalrolor.app.smartlink.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.Map;

import account.AccountInfo;
import account.AccountManager;
import app.address.AddressInfo;
import app.address.DeviceBase;
import app.command.GatewayRequestHelper;
import app.permission.PermissionHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import dialog.DialogHelper;
import location.LocationChangeEvent;
import model.CloudCodeItem;

/**
 * Finds a set-top box's remote among the remote pictures of the user's region: the phone's
 * location (with the location permission) gives the province and city, the address table their
 * admin code, and the cloud-code search the pictures of the remotes used there. The plan key
 * "extra:CloudCodePlan.KeyString" ("3_gps": protocol type 3 by GPS) names the protocol type.
 */
public class STBRemoteImageFindFragment extends AbstractRemoteImageFindFragment {
    private static final String TAG = "STBRemoteImageFindFragment";
    /** The request code of the GPS location, as the photo match page uses it. */
    private static final int REQUEST_LOCATION = 4000;

    private PermissionHelper permissionHelper;
    private LocationClient locationClient;
    /** The admin code of the located region; the search runs only once it is known. */
    private String adminCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /** The protocol type the plan key names before its "_" (3, the set-top box, by default). */
    protected String getProtocolType() {
        String key = getArguments() == null ? null : getArguments().getString("extra:CloudCodePlan.KeyString");
        if (TextUtils.isEmpty(key)) {
            return "3";
        }
        int end = key.indexOf('_');
        return end < 0 ? key : key.substring(0, end);
    }

    @Override
    protected void initData() {
        requestLocation(REQUEST_LOCATION);
    }

    /** Locates the phone; without location services or the permission the finder reports no result. */
    protected void requestLocation(final int requestCode) {
        if (!PermissionHelper.isLocationEnabled(getActivity())) {
            PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.permission_location), PermissionHelper.createLocationSettingsIntent());
            showDevices(null);
            return;
        }
        if (permissionHelper.checkPermissions(getContext(), PermissionHelper.locationPermissions)) {
            startLocation(requestCode);
        } else {
            permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        startLocation(requestCode);
                    } else {
                        showDevices(null);
                    }
                }
            });
        }
    }

    /** One location with its address; the answer comes back as a LocationChangeEvent on the bus. */
    private void startLocation(final int requestCode) {
        refreshLayout.setRefreshing(true);
        if (locationClient == null) {
            locationClient = new LocationClient(getContext());
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            locationClient.setLocOption(option);
        }
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                locationClient.unRegisterLocationListener(this);
                locationClient.stop();
                LocationChangeEvent event = new LocationChangeEvent();
                event.requestCode = requestCode;
                event.location = location;
                EventBus.getDefault().post(event);
            }
        });
        locationClient.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationChangeEvent event) {
        if (event.requestCode != REQUEST_LOCATION || getContext() == null) {
            return;
        }
        BDLocation location = event.location;
        if (location != null && !TextUtils.isEmpty(location.getProvince())) {
            adminCode = AddressInfo.findAdminCode(getContext().getContentResolver(), location.getProvince(), location.getCity());
        }
        DebugLog.debugPrint(TAG, "onEventMainThread location=" + (location == null ? null : location.getProvince()) + ", adminCode=" + adminCode);
        if (TextUtils.isEmpty(adminCode)) {
            refreshLayout.setRefreshing(false);
            DialogHelper.showMessage(getActivity(), getString(R.string.format_location_error_no_admin_code));
            showDevices(null);
            return;
        }
        refresh();
    }

    /** The pictures of the remotes of the protocol type used in the located region. */
    @Override
    protected Object loadDataInBackground() {
        if (TextUtils.isEmpty(adminCode)) {
            return null;
        }
        ApiResponse result = new ApiResponse();
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            JSONObject imageExtra = new JSONObject();
            imageExtra.put("protocol_type", getProtocolType());
            imageExtra.put("admin_code", adminCode);
            JSONObject request = new JSONObject();
            request.put("uid", accountInfo.uid);
            request.put("pwd", accountInfo.pwd);
            request.put("image", "");
            request.put("image_extra", imageExtra);
            result = GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequestChecked("app.cloudcode.capture.query", request, false));
            if (result.isSuccess()) {
                result.result = DeviceBase.parseList(CloudCodeItem.class, result.json.getJSONArray("CloudCodeDevice"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            result.message = String.valueOf(e.getMessage());
        }
        return result;
    }
}
