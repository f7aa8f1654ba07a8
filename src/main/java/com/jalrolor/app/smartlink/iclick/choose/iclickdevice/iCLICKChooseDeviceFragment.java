/*
 * Shows a grid of device categories for adding a device to an iCLICK gateway and routes each
 * tapped category to its next screen. The outer fragment only hosts a DaleiFragment child in its
 * container. It pops that child's back stack when the back key is pressed. DaleiFragment loads the
 * categories through a gateway request and caches them in static maps per dataset key for ten
 * minutes. On a tap it first makes sure a current remote is chosen, then writes the category into
 * the shared StudyController. It then either pushes a follow-up fragment into the same container
 * or opens a new hosted screen.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import account.Account;
import account.AccountManager;
import app.address.AddressInfo;
import app.command.ControllerManager;
import app.common.toast.SmartLinkApplication;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.edit.GatewayRequestHelper;
import app.device.edit.ICLICKAddDeviceHelper;
import app.media.Cover;
import app.permission.CacheContainerList;
import app.permission.LanguageManager;
import app.permission.PermissionHelper;
import app.pelriro.PelriRoHelper;
import app.transport.LocalTcpServerConfig;
import handler.BackKeyHandler;
import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import app.ui.holder.ThumbnailViewHolder;
import refresh.RecyclerAdapters;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddBLEDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.AddCentralHub2_4GDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.AddIRACDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan.iCLICKRemoteMatchResultFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.superbridge.ip.IPDevicePinpaiListFragment_withGeneral;
import com.jalrolor.app.smartlink.superbridge.uart.ChooseXiaoleiListFragment_uart_brand;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.AbstractRemoteImageFindFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.STBRemoteImageFindFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.jalrolor.app.swiperefreshlibrary.SimpleRefreshFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import iclick.remote.ICLickRemoteHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import study.StudyController;

/**
 * Hosts the iCLICK device category chooser.
 */
public class iCLICKChooseDeviceFragment extends QADKFragment implements BackKeyHandler {

    /**
     * Builds the host arguments in a fixed order. The default title is set first, so a caller's
     * bundle merged by putAll can override it. extra_className is written last, so the caller
     * cannot override it and FragmentHostActivity always gets this class.
     */
    public static void start(Context context, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("Intents:extra_title", context.getString(R.string.iclick_add_devide_by_options));
        if (bundle != null) {
            args.putAll(bundle);
        }
        args.putString("extra_className", iCLICKChooseDeviceFragment.class.getName());
        FragmentHostActivity.startFragment(context, args);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a child screen was popped, so at the category grid the back press
        // falls through to the activity.
        return popChildFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared StudyController is reset, so choices from an earlier add-device flow do not
        // leak into this one. A recreated chooser keeps them for its restored screens.
        if (savedInstanceState == null) {
            StudyController.getInstance().reset();
        }
    }

    /**
     * The holder layout supplies the R.id.fragment container into which the category grid and
     * every follow-up list are swapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_choose_device_holder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the existing child and its back
        // stack itself, so replacing it again would drop the restored screens.
        if (savedInstanceState != null) {
            return;
        }
        Fragment f = new DaleiFragment();
        Bundle args = getArguments();
        // The same argument bundle is handed on, so the dataset key extra read in
        // DaleiFragment.onCreate reaches the child.
        f.setArguments(args);
        // Added without addToBackStack, so the grid is the base of the child back stack and
        // popChildFragment never removes it.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, f).commit();
    }

    public boolean popChildFragment() {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        getChildFragmentManager().popBackStack();
        return true;
    }

    /**
     * Category grid. Its follow-up screens are pushed through getParentFragmentManager, which is
     * the host's child manager, so the host's back handling unwinds them.
     */
    public static class DaleiFragment extends SimpleRefreshFragment implements View.OnClickListener {
        protected QADKRecyclerView recyclerView;
        private DaleiAdapter adapter;
        private Account account;
        private PermissionHelper helper;
        private BrandRecord selectedItem;
        /**
         * Static, so every instance shares one cache, keyed by dataset key; the companion map
         * holds the load time in epoch milliseconds for the same key.
         */
        private static HashMap<Integer, List<BrandRecord>> dataListMap;
        private static HashMap<Integer, Long> dataTimeMap;
        private boolean needLoad = true;
        /**
         * Defaults to 0 when the arguments carry no dataset key, so callers without one share the
         * key-0 cache entry.
         */
        private int dataSetKey = 0;

        static {
            dataListMap = new HashMap<>(10);
            CacheContainerList.addMapContainer("DaleiFragment:dataListMap", 2, null, dataListMap);
            dataTimeMap = new HashMap<>(10);
        }

        /**
         * Continues a tap that was paused by the gateway choice dialog: the picked entry becomes
         * the current remote, and then the remembered selectedItem is opened.
         */
        private void onDialogItemClick(List<DeviceControllerObject> list, DialogInterface dialog, int which) {
            DeviceControllerObject item = list.get(which);
            ICLickRemoteHelper.setCurrentRemote(item);
            openItem(selectedItem, false);
        }

        /**
         * forceOpen skips the remote image search, which lets the image-search callback fall back
         * to the normal filter routing without looping back into the search.
         */
        private void openItem(BrandRecord item, boolean forceOpen) {
            // 复位之前的目标选择
            selectedItem = null;
            // Type, filter and icon are written to the shared controller before any route is
            // taken, so whichever screen opens next reads this category.
            StudyController.getInstance().setType(item.protocolType, item.deviceName);
            StudyController.getInstance().filter = item.filter;
            StudyController.getInstance().deviceIcon = item.icon;


            // The numeric protocol type picks between the AC and general brand lists and decides
            // whether the image search applies.
            int dlcode = Integer.valueOf(item.protocolType);
            // The brand_direct filters are compared against the whole filter string before it is
            // split. The first passes false as the second setAiBrand argument, and the test
            // variant passes the record's needAiPhoto.
            if ("brand_direct".equals(item.filter)) {
                StudyController.getInstance().setAiBrand(item.aiBrandId, false);
                StudyController.getInstance().brandName = item.brandName;
                StudyController.getInstance().selectedBrand = item;
                iCLICKRemoteMatchResultFragment.launch(getContext(), null, null);
                return;
            } else if ("brand_direct_hxd_test".equals(item.filter)) {
                StudyController.getInstance().setAiBrand(item.aiBrandId, item.needAiPhoto);
                StudyController.getInstance().brandName = item.brandName;
                StudyController.getInstance().selectedBrand = item;
                // When the controller's typeCode is the string "1", the AC quick guide opens; any
                // other type goes to the test-code screen with the selected brand.
                if (StudyController.getInstance().typeCode.equals(String.valueOf(1))) {
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", StudyController.getInstance().title);
                    args.putString("extra_className", AddIRACDeviceQuickGuildFragment.class.getName());
                    FragmentHostActivity.startFragment(getActivity(), args);
                } else {
                    ICLICKAddDeviceHelper.goToTestCode(getActivity(), R.id.studyDevice_iCLICK, StudyController.getInstance().selectedBrand);
                }
                return;
            } else if (!forceOpen && tryRemoteImageFind(dlcode, item)) {
                return;
            }

            // The filter is a comma-separated list tried in order, and each recognised token
            // returns at once. For example, "x,rf,brand" opens the rf list, because "x" is skipped
            // and "rf" comes before "brand". If no token matches, the tap does nothing.
            if (!TextUtils.isEmpty(item.filter)) {
                String[] filters = item.filter.split(",");
                for (String filter : filters) {
                    if (filter.equals("brand")) {
                        Fragment f;
                        // Protocol type 1 gets the AC brand list; every other type gets the
                        // general brand list. Both receive the category JSON.
                        if (dlcode == 1) {
                            f = new iCLICKChooseACDevicePinpaiListFragment_withGeneral();
                        } else {
                            f = new iCLICKChooseDevicePinpaiListFragment_withGeneral();
                        }
                        Bundle args = new Bundle();
                        args.putString("iCLICKAddDeviceHelper:extra_dalei_json", item.json);
                        // Fragment arguments hold the bundle by reference, so the title added
                        // after setArguments still reaches the new fragment.
                        f.setArguments(args);
                        args.putString("Intents:extra_title", item.brandName);
                        getActivity().setTitle(item.brandName);

                        // 4097 is the standard fragment-open transition. The back stack entry lets
                        // the host's popChildFragment return to this grid.
                        getParentFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment, f).addToBackStack("iCLICK.XiaoleiFragment").commit();
                        return;
                    } else if (filter.equals("other_ble")) {
                        // Other BLE devices are offered only when the current remote is a
                        // non-classic device or a Wi-Fi hub. Otherwise the current remote is
                        // cleared, so the next tap asks for a gateway again through
                        // checkDeviceSelection.
                        if (ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote) || PelriRoHelper.isWifiHub(ICLickRemoteHelper.currentRemote)) {
                            Bundle args = new Bundle();
                            args.putString("Intents:extra_title", getString(R.string.link_bluettooth_device_other));
                            args.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
                            FragmentHostActivity.startFragment(getActivity(), args);
                        } else {
                            ICLickRemoteHelper.currentRemote = null;
                            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.relink_blescreen_wifi_need_to_back));
                        }
                        return;
                    } else if (filter.equals("other_rf")) {
                        ICLICKAddDeviceHelper.goToAddRfDeviceGuide(getActivity());
                        return;
                    } else if (filter.equals("other_ir")) {
                        // Custom IR learning starts from an empty BrandRecord, which is also
                        // stored as the controller's brand so the study screen and the controller
                        // see the same record.
                        BrandRecord record = new BrandRecord();
                        StudyController.getInstance().setBrand(record);
                        ICLICKAddDeviceHelper.goToStudyCode(getActivity(), R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, record);
                        return;
                    } else if (filter.equals("rf")) {
                        Fragment f = new iCLICKChooseXiaoleiListFragment_rf();
                        Bundle args = new Bundle();
                        args.putString("iCLICKAddDeviceHelper:extra_dalei_json", item.json);
                        f.setArguments(args);

                        args.putString("Intents:extra_title", item.brandName);
                        getActivity().setTitle(item.brandName);

                        getParentFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment, f).addToBackStack("iCLICK.XiaoleiFragment").commit();
                        return;
                    } else if (filter.equals("blank_remote")) {
                        Bundle args = new Bundle();
                        args.putString("Intents:extra_json_query", item.json);
                        args.putString("Intents:extra_title", getActivity().getString(R.string.screen_remote_title));
                        args.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                        FragmentHostActivity.startFragment(getContext(), args);
                        return;
                    } else if (filter.equals("uart")) {
                        Bundle args = new Bundle();
                        args.putString("iCLICKAddDeviceHelper:extra_dalei_json", item.json);
                        Fragment f = new ChooseXiaoleiListFragment_uart_brand();
                        f.setArguments(args);

                        args.putString("Intents:extra_title", item.brandName);
                        getActivity().setTitle(item.brandName);

                        getParentFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment, f).addToBackStack("iCLICK.XiaoleiFragment").commit();
                        return;
                    } else if (filter.equals("other_uart")) {
                        // 进入串口白模页面
                        ICLICKAddDeviceHelper.goToUartCustomRemote(getContext(), "", "", "");
                        return;
                    } else if (filter.equals("extender_2_4g")) {
                        Bundle args = new Bundle();
                        args.putString("Intents:extra_title", getString(R.string.link_bluettooth_device_2_4_g));
                        args.putString("extra_className", AddCentralHub2_4GDeviceQuickGuildFragment.class.getName());
                        FragmentHostActivity.startFragment(getActivity(), args);
                        return;
                    } else if (filter.equals("ip")) {
                        Fragment f = new IPDevicePinpaiListFragment_withGeneral();
                        Bundle args = new Bundle();
                        args.putString("iCLICKAddDeviceHelper:extra_dalei_json", item.json);
                        f.setArguments(args);

                        args.putString("Intents:extra_title", item.brandName);
                        getActivity().setTitle(item.brandName);

                        getParentFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment, f).addToBackStack("iCLICK.XiaoleiFragment").commit();
                        return;
                    }
                }
            }

        }

        /**
         * Applies only to protocol type 3 while the app language is Simplified Chinese, and
         * returns true after pushing the search screen.
         */
        private boolean tryRemoteImageFind(int typeCode, BrandRecord item) {
            if (typeCode == 3 && LanguageManager.getInstance().isSimplifiedChinese()) {
                DebugLog.debugPrint("DaleiFragment", "supportRemoteImageFind true for isAppSIMPLIFIED_CHINESE");
                STBRemoteImageFindFragment remoteImageFindFragment = new STBRemoteImageFindFragment();
                remoteImageFindFragment.setCallback(new AbstractRemoteImageFindFragment.RemoteImageFindCallback() {
                    @Override
                    public void onResult(List<Cover> result) {
                        // An empty or null result pops the search screen and reopens the same
                        // category with forceOpen, so the user lands on the filter route instead.
                        // A non-empty result leaves this callback doing nothing.
                        if (result == null || result.size() == 0) {
                            getParentFragmentManager().popBackStack();
                            openItem(item, true);
                        }
                    }
                });

                // Copies this fragment's own arguments, dataset key included, and adds the search
                // key, which here is always "3_gps".
                Bundle args = new Bundle(getArguments());
                args.putString("extra:CloudCodePlan.KeyString", typeCode + "_gps");
                args.putString("Intents:extra_title", item.brandName);
                getActivity().setTitle(item.brandName);
                args.putString("extra:CloudCodePlan.from", "iCLICKDeviceChoose");
                remoteImageFindFragment.setArguments(args);
                getParentFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment, remoteImageFindFragment).addToBackStack("iCLICK.XiaoleiFragment").commit();
                return true;
            }
            return false;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_iclick_thumb_image;
        }

        @Override
        protected void initViews(View rootView) {
            super.initViews(rootView);

            recyclerView = (QADKRecyclerView) rootView.findViewById(R.id.recyclerView);
            // isDragEnabled returns true here, so pull-to-refresh is wired to the list. A subclass
            // returning false gets a disabled refresh layout.
            if(isDragEnabled()) {
                RecyclerAdapters.attachRefreshLayout(recyclerView, swipeRefreshLayout);
            }else{
                swipeRefreshLayout.setEnabled(false);
            }
            // 16 dp of padding on all sides, with clipToPadding off, so grid items scroll through
            // the padding area instead of being cut at it.
            int padding = DensityUtil.dpToPx(getContext(), 16f);
            recyclerView.setPadding(padding, padding, padding, padding);
            recyclerView.setClipToPadding(false);
            // Vertical grid of three columns.
            recyclerView.initGridLayout(RecyclerView.VERTICAL, 3, -1, 8,8, -1);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new QADKRecyclerView.GestureItemTouchListener(recyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder) {
                    // A tap does nothing but show a message until an address is current and its id
                    // is not -1.
                    if (AddressInfo.current == null || AddressInfo.current.id == -1L) {
                        DialogHelper.showMessage(getActivity(), getString(R.string.ivygw_device_please_add_device_failure));
                    } else {
                        ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
                        // selectedItem is kept even when the gateway check below stops the tap, so
                        // the choice dialog can open it later through onDialogItemClick.
                        selectedItem = ((BrandRecord) adapter.getItem(viewHolder.getAdapterPosition()));
                        if (!checkDeviceSelection()) {
                            return;
                        }

                        openItem(selectedItem, false);
                    }
                }

                @Override
                public void onItemLongClick(RecyclerView.ViewHolder holder) {
                }
            });

            // Restores the grid's own title, which follow-up screens replace with a brand name
            // through setActivity title.
            getActivity().setTitle(R.string.iclick_add_devide_by_options);
        }

        @Override
        protected void onLoadResult(Object data) {
            // Results of other types are ignored. On failure needLoad stays true, so the next
            // onStart retries the load.
            if (data instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) data;
                if (response.isSuccess()) {
                    needLoad = false;
                    List<BrandRecord> items = (List<BrandRecord>) response.result;
                    // The list and its load time are stored together, so onCreate always finds a
                    // timestamp next to any cached list.
                    dataListMap.put(dataSetKey, items);
                    dataTimeMap.put(dataSetKey, new Date().getTime());

                    recyclerView.scheduleLayoutAnimation();
                    adapter.replaceItems(items);
                } else {
                    DialogHelper.showMessage(getActivity(), response.message);
                }
            }
        }

        @Override
        protected Object loadInBackground() {
            // Starts as a fresh response, so if an exception occurs before the request returns,
            // the code and message are set on this object instead.
            ApiResponse apiResponse = new ApiResponse();

            try {
                JSONObject params = new JSONObject();
                params.put("uid", account.uid);
                params.put("pwd", account.pwd);
                params.put("version", "3.0");
                // Synchronous gateway call that sends the account credentials and version "3.0",
                // and reads the category list from dataArray on success.
                apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.category.get_v7", params));

                if (apiResponse.isSuccess()) {
                    int len = apiResponse.dataArray.length();
                    List<BrandRecord> dataList = new ArrayList<BrandRecord>(len);
                    // One JSON object is reused for every entry. All six keys are overwritten on
                    // each pass, so no field carries over from the previous category.
                    JSONObject recordJson = new JSONObject();
                    for (int i = 0; i < len; i++) {
                        JSONObject itemJson = apiResponse.dataArray.getJSONObject(i);
                        // 解析js
                        BrandRecord item = new BrandRecord();
                        // Missing fields become empty strings, and short_name is renamed to
                        // device_setname before BrandRecord parses the object.
                        recordJson.put("protocol_type", itemJson.optString("protocol_type", ""));
                        recordJson.put("device_name", itemJson.optString("device_name", ""));
                        recordJson.put("device_setname", itemJson.optString("short_name", ""));
                        recordJson.put("device_icon", itemJson.optString("device_icon", ""));
                        recordJson.put("device_protocol_category", itemJson.optString("device_protocol_category", ""));
                        recordJson.put("filter", itemJson.optString("filter", ""));
                        item.loadFromJson(recordJson);

                        dataList.add(item);
                    }

                    apiResponse.result = dataList;
                }
            } catch (Exception e) {
                e.printStackTrace();
                apiResponse.code = -1;
                apiResponse.message = SmartLinkApplication.current().getExceptionText(e);
            }

            return apiResponse;
        }

        /**
         * Returns true when the tap may go on at once. Selection runs only when there is no
         * current remote or the remote was switched. Home remotes are listed first; if there are
         * none, hub devices are listed in hub mode. None shows the exit dialog and returns false.
         * Exactly one becomes the current remote and returns true. Two or more open a choice
         * dialog and return false, and picking index 1 then sets list.get(1) and reopens
         * selectedItem.
         */
        protected boolean checkDeviceSelection() {
            // 确认是否已经选择终端设备
            if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
                List<DeviceControllerObject> list = ICLickRemoteHelper.getHomeRemotesByType("");
                boolean hubMode = false;
                if (list.isEmpty()) {
                    // 如果iClick网关下面没有绑定设备， 尝试去找SuperRepeater
                    list.addAll(PelriRoHelper.listHubDevices());
                    hubMode = true;
                }
                // Labels are built in list order, so a dialog index maps directly to the same list
                // position.
                String[] names = new String[list.size()];
                int index = 0;
                for (DeviceControllerObject item : list) {
                    if (PelriRoHelper.isPelriRo(item)) {
                        LocalTcpServerConfig serverConfig = ControllerManager.getInstance().getLocalTcpServerConfig(item.mac);
                        // A hub with no local TCP config counts as offline, the same as one whose
                        // config is marked offline.
                        names[index] = item.getDisplayName() + " (" + getString((serverConfig == null || serverConfig.isOffline) ? R.string.hub_mode_offline : R.string.hub_mode_online) + ")\nMac: " + item.mac;
                    } else {
                        // Other devices show their model and feature text when device info exists,
                        // and fall back to their MAC address otherwise.
                        String info = ICLickRemoteHelper.getDeviceInfo(item);
                        if (!TextUtils.isEmpty(info)) {
                            DeviceInfo deviceInfo = ICLickRemoteHelper.parseDeviceInfo(info);
                            names[index] = item.getAliasOrName() + "(" + deviceInfo.model + ICLickRemoteHelper.getFeatureText(deviceInfo.feature) + ")";
                        } else {
                            names[index] = item.getAliasOrName() + "\nMac: " + item.mac;
                        }
                    }
                    index++;
                }
                // Checked after the hub fallback, so the exit dialog appears only when neither
                // gateways nor hubs exist.
                if (list.isEmpty()) {
                    showExitDialog();
                    return false;
                } else if (list.size() == 1) {
                    ICLickRemoteHelper.setCurrentRemote(list.get(0));
                } else {
                    // 多个网关， 需要用户选择
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    // The dialog cannot be cancelled by touching outside it, so it closes only
                    // through the cancel button or an item choice; only an item choice resumes the
                    // tap.
                    builder.setTitle(hubMode ? R.string.choose_home_hub_prompt : R.string.choose_home_gateway_prompt).setCancelable(false).setNegativeButton(R.string.cancel)
                            .setItems(names, (dialog, which) -> {
                                onDialogItemClick(list, dialog, which);
                            }).show();
                    return false;
                }
            }

            return true;
        }

        protected DaleiAdapter getAdapter() {
            return adapter;
        }

        /**
         * The dismiss listener finishes the activity however the dialog is closed, so leaving the
         * add-device flow is the only way out when no gateway exists.
         */
        protected void showExitDialog() {
            new AlertDialogBuilder(getActivity())
                    .setTitle(R.string.iclick_dialog_exit_message).setCancelable(false).setDialogListener(new AlertDialogBuilder.DialogListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            getActivity().finish();
                        }
                    })
                    .show(getString(R.string.iclick_dialog_exit_message), getString(R.string.cancel));
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }

        protected boolean isDragEnabled() {
            return true;
        }

        /**
         * Reuses the cached list for this dataset key if it was loaded less than ten minutes ago.
         * Loaded 4 minutes ago gives 240000 ms, under 600000, so it is shown and no load runs.
         * After 11 minutes, 660000 ms fails the test, and onStart refreshes.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            helper = new PermissionHelper(this);
            account = AccountManager.getInstance().getAccount();
            adapter = new DaleiAdapter();
            dataSetKey = getArguments().getInt("iCLICKChooseDeviceFragment:extra_dataset_key", 0);
            List<BrandRecord> dataList = dataListMap.get(dataSetKey);
            if (dataList != null) {
                long currentTime = new Date().getTime();
                Long lastLoadTime = dataTimeMap.get(dataSetKey);
                // 10分整
                if (Math.abs(currentTime - (lastLoadTime != null ? lastLoadTime : -1)) < 1000L * 60 * 10) {
                    adapter.replaceItems(dataList);
                    needLoad = false;
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Detaches this fragment from the EventBus on destroy. The adapter is dropped and the shared
            // StudyController is reset, so a later chooser starts clean.
            EventBus.getDefault().unregister(this);
            // The view may never have been created, so the list is detached only when one exists.
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }
            StudyController.getInstance().reset();
        }

        /**
         * Loads only when neither a fresh cache entry nor a successful load has filled the grid
         * for this instance, so returning from a follow-up screen does not refetch.
         */
        @Override
        public void onStart() {
            super.onStart();
            if (needLoad) {
                refresh();
            }
        }

        /**
         * Creates only ThumbnailViewHolder, which the item click listener relies on when it casts
         * the tapped holder.
         */
        public class DaleiAdapter extends RecyclerBaseAdapter<BrandRecord> {

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ThumbnailViewHolder(ThumbnailViewHolder.createView(DaleiFragment.this.getContext(), parent, false));
            }
        }
    }


}
