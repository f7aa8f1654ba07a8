/*
 * Shows the devices a photo capture query found and, when none fit, lets the user narrow the match
 * before querying again. The user first picks a device category, then a brand or a region. The
 * static lastResult holds the capture response whose image_path every new query sends, and
 * matchParams collects the chosen device name, protocol type, brand and admin code. For a
 * no-device tap the category list is loaded or reused from cache. A category then leads either to
 * RemotePinpaiImageListFragment, which replies with a BrandInfo event, or, for protocol type 3, to
 * a choice of location or address. A LocationChangeEvent is turned into an admin code that
 * triggers queryImageMatch. If settings or permissions block the location request, pendingLocation
 * defers it until onStart.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.DeviceList;

import app.device.command.BrandInfo;

import app.permission.ExpiringValue;
import app.permission.LanguageManager;
import app.permission.PermissionHelper;

import app.address.AddressInfo;
import app.address.DeviceBase;

import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import app.media.Cover;
import model.MatchParams;

import account.AccountInfo;

import account.AccountManager;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import androidx.activity.result.ActivityResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import location.LocationChangeEvent;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.baidu.location.BDLocation;
import com.melritor.app.kit.ui.fragment.AddressChooseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment;
import com.melritor.library.lbs.baidu.service.BaiduLocationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoterImageScanMatchResultFragment extends AbstractRemoteImageFindFragment {
    private PermissionHelper permissionHelper;
    /**
     * Static and set elsewhere. initData, queryStoredImage, the location handler and
     * AddressSelectListener all read it, and each new query reads json.image_path from it, so it
     * must hold a response with json first.
     */
    public static ApiResponse lastResult = null;
    /**
     * Static, so every instance shares the category list until isExpired reports it stale.
     */
    private static ExpiringValue<DeviceList.SpinnerItem> deviceCategories = new ExpiringValue<DeviceList.SpinnerItem>();
    /**
     * categoryDialog is built once from the cached list. loadDeviceCategories nulls both dialogs
     * so the next picker uses the fresh list.
     */
    private AlertDialog deviceDialog, categoryDialog;
    private AlertDialog iclickDialog;
    /**
     * Package-visible so LocationOptionListener can create and reuse the chooser.
     */
    AddressChooseDialogFragment addressDialog;

    protected BDLocation location;
    /**
     * Shared with the listeners and never reset, so values chosen in an earlier step, such as a
     * brand or admin code, are still sent with later queries.
     */
    MatchParams matchParams = new MatchParams();
    QADKSimpleProgressDialogFragment deviceProgress = null;
    /**
     * Created lazily in requestLocation and reused for later requests.
     */
    QADKSimpleProgressDialogFragment locationProgress = null;

    /**
     * Set when location services or permissions block a request, and consumed once by onStart.
     */
    private boolean pendingLocation = false;
    /**
     * Reruns the match on the stored capture's image path with the current matchParams.
     */
    private void queryStoredImage() {
        final ApiResponse result = lastResult;
        String imagePath = result.json.optString("image_path");
        queryImageMatch(matchParams, imagePath);
    }


    private void onDeviceChosen(String[] deviceText, String[] deviceValues, DialogInterface dialog, int which) {
        matchParams.deviceName = deviceText[which];
        String deviceType = deviceValues[which];
        // The category value is compared as text with 3, and both branches store it as
        // protocolType.
        if (deviceType.equals(String.valueOf(3))) {
            //机顶盒需要选择所在地区
            matchParams.protocolType = deviceType;
            if (iclickDialog == null) {
                // Built on first use and kept, so later type 3 choices reuse the same option list.
                iclickDialog = new AlertDialog.Builder(getActivity())
                        .setItems(R.array.cloudcodeplan_v1_capture_image_options, new LocationOptionListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            }
            iclickDialog.show();
        } else {
            //非机顶盒，需要选品牌
            matchParams.protocolType = deviceType;
            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_title", getString(R.string.ir_find_brand3));
            bundle.putInt("Intents:extra_theme", R.style.Theme_Appcompat_Dialog);
            // Integer.valueOf throws NumberFormatException unless the category value is numeric.
            bundle.putInt("cloudcodeplan.v1:protocol_type", Integer.valueOf(matchParams.protocolType));
            // The chosen brand comes back as a BrandInfo event to onPinpaiReturn.
            RemotePinpaiImageListFragment.launch(getActivity(), bundle);
        }
    }

    /**
     * 获取所有品类信息
     */
    private void loadDeviceCategories() {
        try {
            // The progress dialog cannot be cancelled and stays until onComplete dismisses it.
            deviceProgress.show2(getChildFragmentManager(), "iCLICKRemoteMatchResultFragment:requestDeviceDialogFragment");
            GatewayRequestHelper.requestAsync(true, GatewayRequestHelper.buildRequestChecked("app.cloudcode.remoter.category.list", new JSONObject(), true), new RequestHelper.RequestCallback() {

                @Override
                public void onResult(ApiResponse result) {
                    if (result.isSuccess()) {
                        try {
                            int length = result.dataArray.length();
                            List<DeviceList.SpinnerItem> list = new ArrayList<DeviceList.SpinnerItem>(length);
                            for (int i=0;i<length;i++) {
                                JSONObject jsonObject = result.dataArray.getJSONObject(i);
                                // Entries with protocol type 3 are dropped unless the app language
                                // is Simplified Chinese.
                                if (String.valueOf(3).equals(jsonObject.getString("protocol_type")) &&
                                        !LanguageManager.getInstance().isSimplifiedChinese()) {
                                    DebugLog.debugPrint("iCLICKRemoteMatchResultFragment", "requestDeviceCategory not SIMPLIFIED_CHINESE, ignore iCLICK_dalei_category_stb");
                                } else {
                                    // Each item keeps the loop index, the protocol type and the
                                    // display name. buildCategoryDialog later reads the protocol
                                    // type as value.
                                    list.add(DeviceList.SpinnerItem.createDefault(String.valueOf(i), jsonObject.getString("protocol_type"), jsonObject.getString("name")));
                                }
                            }
                            // Replaces the list shared by all instances; on a parse error it is
                            // not touched and the old list stays.
                            deviceCategories.setList(list);
                        } catch(Exception e) {
                            result.code = -1;
                            result.message = SmartLinkApplication.current().getMessage(e);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse result) {
                    deviceProgress.dismissIfShown();
                    if (result.isSuccess()) {
                        // Dropping the cached dialogs makes buildCategoryDialog rebuild from the
                        // new list.
                        categoryDialog = null;
                        deviceDialog = null;
                        showCategoryPicker();
                    } else {
                        // On failure no picker opens, and the error message is shown instead.
                        SmartLinkApplication.current().showMessage(getActivity(), result.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the image path, plus matchParams as image_extra, to the capture query and shows the
     * returned devices. refreshLayout spins until onComplete stops it.
     */
    final void queryImageMatch(MatchParams matchParams, String imagePath) {
        try {
            refreshLayout.setRefreshing(true);
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();

            JSONObject request = new JSONObject();
            request.put("uid", accountInfo.uid);
            request.put("pwd", accountInfo.pwd);
            request.put("image", imagePath);
            request.put("image_extra", matchParams.toJson());

            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("app.cloudcode.capture.query", request, false),
                    new RequestHelper.RequestCallback() {

                        @Override
                        public void onResult(ApiResponse result) {
                            if (result.isSuccess()) {
                                try {
                                    JSONArray devices = result.json.getJSONArray("CloudCodeDevice");
                                    // Parses the devices into Cover items; a missing array or a
                                    // bad entry sets code -1 for onComplete.
                                    result.result = ExpiringValue.of(DeviceBase.parseList(Cover.class, devices));
                                } catch (Exception e) {
                                    result.code = -1;
                                    result.message = SmartLinkApplication.current().getMessage(e);
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onComplete(ApiResponse result) {
                            refreshLayout.setRefreshing(false);
                            if (result.isSuccess()) {
                                try {
                                    ExpiringValue resultData = (ExpiringValue) result.result;
                                    // A null or empty list is passed on as null, so the view shows
                                    // an empty result.
                                    if (resultData != null && resultData.getList() != null && resultData.getList().size() > 0) {
                                        showDevices(resultData.getList());
                                    } else {
                                        showDevices(null);
                                    }
                                    // This message dialog follows every successful response,
                                    // whether devices were found or not, and the return skips the
                                    // toast.
                                    new AlertDialogBuilder(getActivity()).showMessage(getString(R.string.match_cloudcode_failed), "");
                                    return;
                                } catch (Exception e) {
                                    result.code = -1;
                                    result.message = SmartLinkApplication.current().getMessage(e);
                                    e.printStackTrace();
                                }
                            }
                            // Reached only for a failed response or a cast error, and toasts its
                            // message.
                            SmartLinkApplication.current().showToast(result.message);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        //拍照识别无下拉刷新功能
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void initData() {
        // Shows the devices already held in lastResult without a network call, and does nothing if
        // it is absent or failed.
        if (lastResult != null && lastResult.isSuccess()) {
            Object object = lastResult.result;
            if (object instanceof ExpiringValue) {
                showDevices(((ExpiringValue) object).getList());
                new AlertDialogBuilder(getActivity()).showMessage(getString(R.string.match_cloudcode_failed), "");
            }
        }
    }

    @Override
    protected Object loadDataInBackground() {
        // No background load; data comes only from lastResult and the explicit queries.
        return null;
    }

    /**
     * Reuses the cached categories until they expire, and otherwise reloads them first. Both paths
     * end in showCategoryPicker.
     */
    protected void noDeviceFindClick() {
        DebugLog.debugPrint("iCLICKRemoteMatchResultFragment", "noDeviceFindClick()");
        if (deviceCategories.isExpired()) {
            loadDeviceCategories();
        } else {
            showCategoryPicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        // Registration lasts from onCreate to onDestroy, so LocationChangeEvent and BrandInfo
        // events are still delivered while the fragment is stopped.
        EventBus.getDefault().register(this);
        deviceProgress = new QADKSimpleProgressDialogFragment();
        deviceProgress.setCancelable(false);
        deviceProgress.setMessage3(getString(R.string.client_cloudcode_device_category_loading_message));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationChangeEvent event) {
        DebugLog.debugPrint("iCLICKRemoteMatchResultFragment",
                "onEventBackgroundThread locationChangeEvent requestCode=" + event.requestCode + ", isReturnLocation()=" + event.isReturnLocation());
        locationProgress.dismissIfShown();
        if (event.isReturnLocation()) {
            BDLocation eventLocation = event.location;
            // A location with no address string is treated as unusable, and the request is
            // repeated with the same request code.
            if (eventLocation != null && !TextUtils.isEmpty(eventLocation.getAddrStr())) {
                location = event.location;
                // The province name, with the listed characters removed, is passed as both lookup
                // arguments.
                String adminCode = AddressInfo.findAdminCode(getContext().getContentResolver(),
                        location.getProvince().replaceAll("[\u7701|\u5e02]", ""),
                        location.getProvince().replaceAll("[\u7701|\u5e02]", ""));
                DebugLog.debugPrint("iCLICKRemoteMatchResultFragment", "refreshInBackground() adminCode=" + adminCode);
                // Without an admin code the user sees an error, and no query is sent.
                if (TextUtils.isEmpty(adminCode)) {
                    ApiResponse response = new ApiResponse();
                    response.code = -1;
                    response.message = getString(R.string.format_location_error_no_admin_code);
                    SmartLinkApplication.current().showMessage(getActivity(), response.message);
                    return;
                }
                matchParams.adminCode = adminCode;
                // Keeps the admin code in matchParams, so later brand queries send it too.
                queryImageMatch(matchParams, lastResult.json.optString("image_path"));
            } else {
                requestLocation(event.requestCode);
            }
        } else {
            // resultCode 300 shows the location's getLocType value in the error text, and 1 shows
            // the overtime message. Any other code shows nothing.
            int resultCode = event.resultCode;
            if (resultCode == 300) {
                DialogHelper.showMessage(getActivity(), getString(R.string.format_location_error, String.valueOf(event.location.getLocType())));
            } else if (resultCode == 1) {
                DialogHelper.showMessage(getActivity(), getString(R.string.format_location_error_overtime));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinpaiReturn(BrandInfo brandInfo) {
        matchParams.brand = brandInfo.brand;
        matchParams.brandIndex = brandInfo.brandIndex;
        // The new query runs 300 ms after the brand list has posted the event and finished its
        // activity.
        SmartLinkApplication.current().postDelayed(()-> {queryStoredImage();}, 300);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the flag first, so the retry after returning from settings or a permission prompt
        // runs only once. It always uses code 4000.
        if (pendingLocation) {
            pendingLocation = false;
            requestLocation(4000);
        }
    }

    /**
     * Checks location services first, then runtime permissions. Only when both pass does it show
     * the progress dialog and request a fix, which comes back as a LocationChangeEvent carrying
     * requestCode.
     */
    protected void requestLocation(final int requestCode) {
        if (!PermissionHelper.isLocationEnabled(getActivity())) {
            pendingLocation = true;
            // Turning location services on happens outside the app, so pendingLocation lets
            // onStart retry when the user comes back.
            PermissionHelper.showPermissionDialogWithDetail(getActivity(), getString(R.string.permission_location), PermissionHelper.createLocationSettingsIntent(), false);
            return;
        }
        if (permissionHelper.checkPermissions(getContext(), PermissionHelper.locationPermissions)) {
            if (locationProgress == null) {
                locationProgress = new QADKSimpleProgressDialogFragment();
            }
            locationProgress.setMessage3(getString(R.string.location_hint3));
            locationProgress.show2(getChildFragmentManager(), "iCLICKRemoteMatchResultFragment:locationDialog");
            BaiduLocationService.requestLocation(getActivity(), 60, requestCode);
        } else {
            permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> map) {
                    String permission = null;
                    // Records the first denied permission. An empty map leaves permission null,
                    // which TextUtils.isEmpty treats as all granted.
                    for (String key : map.keySet()) {
                        if (!map.get(key)) {
                            permission = key;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(permission)) {
                        pendingLocation = false;
                        if (locationProgress == null) {
                            locationProgress = new QADKSimpleProgressDialogFragment();
                        }
                        locationProgress.setMessage3(getString(R.string.location_hint3));
                        locationProgress.show2(getChildFragmentManager(), "iCLICKRemoteMatchResultFragment:locationDialog");
                        BaiduLocationService.requestLocation(getActivity(), 60, requestCode);
                    } else {
                        // On a denial pendingLocation is set, and the next onStart asks again.
                        pendingLocation = true;
                        PermissionHelper.showPermissionDialogWithDetail(getActivity(),
                                getString(R.string.permission_location_check), null, true);
                    }
                }
            });
        }
    }

    protected void buildCategoryDialog() {
        if (categoryDialog == null) {
            // The two arrays are filled in list order, so the same index, which, gives both the
            // name and the value.
            final String[] categoryValueList = new String[deviceCategories.getList().size()];
            final String[] categoryNameList = new String[deviceCategories.getList().size()];
            int i = 0;
            for (DeviceList.SpinnerItem item : deviceCategories.getList()) {
                categoryValueList[i] = item.value;
                categoryNameList[i] = item.displayText;
                i++;
            }
            // An empty list leaves the dialog null, and the code below then falls back to the
            // parent's noDeviceFindClick.
            if (deviceCategories.getList().size() > 0) {
                categoryDialog = new AlertDialog.Builder(getActivity())
                        .setItems(categoryNameList, (dialog, which) ->
                                onDeviceChosen(categoryNameList, categoryValueList, dialog, which))
                        .setTitle(R.string.ir_find_choose_category)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            }
        }

        if (categoryDialog != null) {
            categoryDialog.show();
        } else {
            super.noDeviceFindClick();
        }
    }

    protected void showCategoryPicker() {
        // A null or empty list shows error_load_remote_category instead of a picker.
        if (deviceCategories.getList() == null ||
                deviceCategories.getList().size() == 0) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.error_load_remote_category));
        } else {
            buildCategoryDialog();
        }
    }
}
