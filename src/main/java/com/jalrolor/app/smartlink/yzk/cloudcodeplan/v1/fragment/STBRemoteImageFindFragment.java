/*
 * Shows the set-top box remotes of the phone's region as a picture grid, and asks for location
 * first when the region is not yet known. A load without an admin code starts the location chain:
 * location services on, then the coarse-location permission, then the location request. The answer
 * comes back as an event, is turned into an admin code and stored in matchParams, and refresh()
 * loads again, this time sending the query. Every failure along the chain ends in
 * showDevices(null).
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.jalrolor.app.smartlink.R;
import com.melritor.library.lbs.baidu.service.BaiduLocationService;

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
import app.common.toast.SmartLinkApplication;
import app.media.Cover;
import app.permission.ExpiringValue;
import app.permission.PermissionHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import dialog.DialogHelper;
import location.LocationChangeEvent;
import model.MatchParams;

/**
 * Finds a set-top box remote by its picture. Box remotes differ by region (the TV operator), so
 * the screen first locates the phone (the answer comes as a LocationChangeEvent), looks the
 * province's admin code up and asks the cloud-code match ("app.cloudcode.capture.query", no
 * photo) for set-top box remotes (protocol type 3) of that region; the pictures fill the grid.
 * When no location can be had, the callback gets no result (the chooser goes the usual way).
 */
public class STBRemoteImageFindFragment extends AbstractRemoteImageFindFragment {
    /**
     * Tag for the debug log line written when a location result arrives.
     */
    private static final String TAG = "STBRemoteImageFindFragment";
    /**
     * Tags this screen's location requests; events carrying any other request code are ignored in
     * onEventMainThread.
     */
    private static final int REQUEST_LOCATION = 4003;

    /**
     * Match query sent as image_extra. Its protocolType is fixed in onCreate, and its adminCode
     * stays empty until a location has been resolved.
     */
    private final MatchParams matchParams = new MatchParams();
    /** Location services were off: ask again when the user comes back from the settings. */
    private boolean pendingLocation = false;

    /**
     * Registered as a field so the launcher exists before the fragment is started, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any load runs, so every query asks for protocol type 3.
        matchParams.protocolType = "3";
        // Registered for the whole fragment lifetime, paired with the unregister in onDestroy, so
        // location events are still delivered while the user is in a permission or settings
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before retrying. If services are still off, requestLocation sets it
        // again and shows the dialog once more.
        if (pendingLocation) {
            pendingLocation = false;
            requestLocation();
        }
    }

    /** Without the region yet, a load first locates the phone and loads again when it is known. */
    @Override
    protected Object loadDataInBackground() {
        // An empty or null admin code means no region yet. The request goes through
        // SmartLinkApplication.post rather than being made from the loader, and null is returned
        // so this load shows nothing.
        if (TextUtils.isEmpty(matchParams.adminCode)) {
            SmartLinkApplication.current().post(this::requestLocation);
            return null;
        }
        ApiResponse response;
        // Any exception here, including a missing account or a JSON error, is caught and turned
        // into a response with code -1 and the exception's message.
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject request = new JSONObject();
            request.put("uid", accountInfo.uid);
            request.put("pwd", accountInfo.pwd);
            request.put("image_extra", matchParams.toJson());
            response = GatewayRequestHelper.requestSync(false,
                    app.permission.GatewayRequestHelper.buildRequestChecked("app.cloudcode.capture.query", request, false));
            if (response.isSuccess()) {
                // Only a successful response gets a parsed result, the CloudCodeDevice array read
                // as Cover items. A failed response keeps its code and message with no result.
                response.result = ExpiringValue.of(DeviceBase.parseList(Cover.class, response.json.getJSONArray("CloudCodeDevice")));
            }
        } catch (Exception e) {
            response = new ApiResponse();
            response.code = -1;
            response.message = SmartLinkApplication.current().getMessage(e);
        }
        return response;
    }

    private void requestLocation() {
        // The call may come from a post or from onStart after the fragment has left its activity;
        // nothing is requested then.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (!PermissionHelper.isLocationEnabled(getActivity())) {
            pendingLocation = true;
            PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.okpermission_location),
                    PermissionHelper.createLocationSettingsIntent());
            return;
        }
        // Coarse location alone is enough to locate. Otherwise the helper's location permission
        // set is requested and the answer goes to onPermissionResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            BaiduLocationService.requestLocation(getActivity(), 60, REQUEST_LOCATION);
        } else {
            permissionLauncher.launch(PermissionHelper.locationPermissions);
        }
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // Granting any one of the requested permissions is enough to go on; refusing all of them
        // ends with no result.
        if (result.containsValue(Boolean.TRUE)) {
            BaiduLocationService.requestLocation(getActivity(), 60, REQUEST_LOCATION);
        } else {
            showDevices(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationChangeEvent event) {
        // A null context means the fragment is detached, and the resource and content-resolver
        // calls below need one.
        if (event.requestCode != REQUEST_LOCATION || getContext() == null) {
            return;
        }
        DebugLog.debugPrint(TAG, "location resultCode=" + event.resultCode + ", isReturnLocation()=" + event.isReturnLocation());
        if (!event.isReturnLocation()) {
            // An error result that carries a location reports its location type in the message.
            // Every other failure, including an error with no location, gets the overtime message.
            if (event.resultCode == BaiduLocationService.RESULT_ERROR && event.location != null) {
                DialogHelper.showMessage(getActivity(), getString(R.string.format_location_error, String.valueOf(event.location.getLocType())));
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.format_location_error_overtime));
            }
            showDevices(null);
            return;
        }
        BDLocation location = event.location;
        // Every character of the bracket set is removed from the province, and from the city its
        // own set. A null name becomes empty, so the lookup always gets strings.
        String province = location.getProvince() == null ? "" : location.getProvince().replaceAll("[\u7701|\u5e02]", "");
        String city = location.getCity() == null ? "" : location.getCity().replaceAll("[\u5e02]", "");
        String adminCode = AddressInfo.findAdminCode(getContext().getContentResolver(), province, city);
        if (TextUtils.isEmpty(adminCode)) {
            DialogHelper.showMessage(getActivity(), getString(R.string.format_location_error_no_admin_code));
            showDevices(null);
            return;
        }
        // Storing the code before refresh() is what lets the next loadDataInBackground pass its
        // empty check and send the query.
        matchParams.adminCode = adminCode;
        refresh();
    }
}
