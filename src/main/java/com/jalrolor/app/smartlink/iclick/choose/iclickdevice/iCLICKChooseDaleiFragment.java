/*
 * Shows a grid of device categories fetched from the gateway and, when one is tapped, routes to
 * the matching add or study-code screen. onCreate reads the entry source, study device, study mode
 * and category filters from the arguments. initViews reuses a per-source cached list younger than
 * ten minutes; otherwise onStart calls refresh, loadInBackground builds the list, and onLoadResult
 * shows and caches it. A tap goes through openDeviceSelection, which may open xiaoleiPanel to
 * choose a study mode and then pinpaiPanel to choose a study device, both handled in onClick
 * through the record stored in each panel's tag. A scan menu item starts a QR scan whose result
 * comes back as a ScanCodeEvent on the EventBus.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.DensityUtil;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.QueryParams;
import app.device.command.RoomObject;

import app.address.AddressInfo;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKZuheEditCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.bus.CWPConfigGuildFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddScanWifiDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.AppBrowserFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRSTBOrTVDeviceChooseFragment;
import com.jalrolor.app.swiperefreshlibrary.SimpleRefreshFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.command.DeviceAddRouter;
import app.command.SmartDeviceQrParser;
import app.command.StudyCodeCodec;

import androidx.activity.result.ActivityResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.toast.SmartLinkApplication;
import app.device.edit.GatewayRequestHelper;
import app.device.edit.ICLICKAddDeviceHelper;
import app.permission.PermissionHelper;
import app.ui.holder.ThumbnailViewHolder;

import dialog.DialogHelper;
import event.ScanCodeEvent;
import event.DeviceSelectEvent;

//学习码设备
@Deprecated
public class iCLICKChooseDaleiFragment extends SimpleRefreshFragment implements View.OnClickListener {

    /**
     * Cleared once a list is shown, either from a fresh cache hit in initViews or from a
     * successful load. While it stays true, every onStart calls refresh again, so a failed load is
     * retried on the next start.
     */
    private boolean needsLoad = true;
    /**
     * Taken from AccountManager in onCreate; its uid and pwd are the request parameters sent in
     * loadInBackground.
     */
    private Account userAccount;
    private QADKRecyclerView recyclerView;
    private PermissionHelper permissionHelper;
    private DaleiAdapter adapter;
    /**
     * The category record currently being acted on; set on a tap, and read again from the panel
     * tag when a mode or study-device button is clicked.
     */
    private BrandRecord selectedDevice;

    /**
     * Starts the host activity with this fragment. The default title goes in first so a caller's
     * bundle can override it through putAll, while extra_className is put last so the caller can
     * never replace the fragment class.
     */
    public static void launch(Context context, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("Intents:extra_title", context.getString(R.string.title_choose_category));
        if (bundle != null) {
            args.putAll(bundle);
        }
        args.putString("extra_className", iCLICKChooseDaleiFragment.class.getName());
        FragmentHostActivity.start(context, args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iclick_dalei_choose;
    }

    /**
     * Sets up the grid, the tap handling and both panels; the adapter attached here is the one
     * created in onCreate, and a fresh cached list is shown before any load happens.
     */
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        int p = DensityUtil.dipToPx(getContext(), 16.0F);
        recyclerView.setPadding(p, p, p, p);
        // Together with the padding above, clipToPadding false lets the grid content scroll into
        // the 16dp padding instead of being cut at it.
        recyclerView.setClipToPadding(false);
        recyclerView.initGridLayout(1, 3, -1, 8, 8, -1);
        recyclerView.setAdapter(adapter);

        // The cache is static and keyed by source, so a fragment opened again from the same entry
        // point can show the earlier list without a request.
        List<BrandRecord> cache = iCLICKChooseDaleiFragment.categoryCache.get(source);
        if (cache != null) {
            Date d = new Date();
            // A missing time counts as -1, and now minus -1 is far above ten minutes, so such a
            // cache is treated as stale. Example: a list cached 4 minutes ago gives 240000 ms,
            // below 600000, so it is shown and needsLoad is cleared, which skips the refresh in
            // onStart.
            long cacheTime = iCLICKChooseDaleiFragment.categoryTime.get(source) == null ? -1:iCLICKChooseDaleiFragment.categoryTime.get(source);
            //10分钟有效
            boolean isCacheOk = Math.abs(d.getTime() - cacheTime) < 1000 * 60 * 10;
            if (isCacheOk) {
                adapter.replaceItems(cache);
                needsLoad = false;
            }
        }
        recyclerView.addOnItemTouchListener(new QADKRecyclerView.GestureItemTouchListener(recyclerView) {
            @Override
            public void onItemSingleTap(RecyclerView.ViewHolder vh) {
                AddressInfo addressInfo = AddressInfo.current;
                // Until a home is chosen, a tap only shows a message. This check also means
                // AddressInfo.current is non-null when handleSpecialDevice reads its homeId during
                // the same tap.
                if (addressInfo == null || addressInfo.homeId == -1L) {
                    DialogHelper.show(iCLICKChooseDaleiFragment.this.getActivity(), iCLICKChooseDaleiFragment.this.getString(R.string.iclick_app_home_page_message_0531));
                    return;
                }
                ThumbnailViewHolder holder = (ThumbnailViewHolder) vh;
                final BrandRecord daleiObj = adapter.getItem(holder.getAdapterPosition());
                // protocolType is a string filled from category_id; Integer.valueOf throws
                // NumberFormatException if it is empty or not a number.
                int protocolCategory = Integer.valueOf(daleiObj.protocolType);
                if (isSelectionBlocked(protocolCategory, daleiObj)) {
                    return;
                }
                openDeviceSelection(protocolCategory, daleiObj);
            }

            @Override
            public void onItemReleased(RecyclerView.ViewHolder vh) {
            }
        });

        // Both panels are overlays in the layout. xiaoleiPanel offers the study modes and
        // pinpaiPanel the study-device choice, and the record they act on travels in each panel's
        // tag.
        xiaoleiPanel = rootView.findViewById(R.id.xiaolei_panel);
        xiaoleiPanel.setOnClickListener(this);
        pinpaiPanel = rootView.findViewById(R.id.pinpai_panel);
        pinpaiPanel.setOnClickListener(this);
        rootView.findViewById(R.id.choose_iclick_pinpai).setOnClickListener(this);
        rootView.findViewById(R.id.choose_yzk_pinpai).setOnClickListener(this);
        rootView.findViewById(R.id.choose_iclick_instudy).setOnClickListener(this);
        rootView.findViewById(R.id.choose_iclick_outstudy).setOnClickListener(this);
        rootView.findViewById(R.id.choose_ir_ac_control).setOnClickListener(this);
    }

    private View xiaoleiPanel, pinpaiPanel;

    /**
     * Receives the ApiResponse built by loadInBackground. On success the list replaces the grid
     * and is cached with the current time under source. On failure the message is shown and
     * needsLoad stays true.
     */
    @Override
    protected void onLoadResult(Object data) {
        if (data instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) data;
            if (apiResponse.isSuccess()) {
                needsLoad = false;
                List<BrandRecord> list = (List<BrandRecord>) apiResponse.result;
                categoryCache.put(source, list);
                categoryTime.put(source, new Date().getTime());
                this.recyclerView.scheduleLayoutAnimation();
                adapter.replaceItems(list);
            } else {
                DialogHelper.show(getActivity(), apiResponse.message);
            }
        }
    }

    /**
     * Requests the category list and turns each entry into a BrandRecord, keeping only entries
     * allowed by showCategoryIds or categoryFilter. result is set only on a successful response.
     * Any exception becomes code -1 with a readable message, so onLoadResult shows a dialog for
     * it.
     */
    @Override
    protected Object loadInBackground() {
        ApiResponse response = new ApiResponse();
        try {
            //发送请求，获取大类数据
            JSONObject params = new JSONObject();
            params.put("uid", userAccount.uid);
            params.put("pwd", userAccount.pwd);
            response = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.category.get", params));
            // These collect, per category id, which filter tags the server reported; they are
            // filled only when no showCategoryIds restriction is set.
            HashMap<Integer, Boolean> replaceB = new HashMap<>(100);
            HashMap<Integer, Boolean> replaceC = new HashMap<>(100);
            HashMap<Integer, Boolean> replaceD = new HashMap<>(100);
            if (response.isSuccess()) {
                JSONArray arrayDeviceList = response.dataArray;
                final int N = arrayDeviceList.length();
                List<BrandRecord> deviceList = new ArrayList<BrandRecord>(N);
                BrandRecord record;
                JSONObject tempJSONObject = null;
                JSONObject jsdeivce;
                JSONObject temp = new JSONObject();
                String filter;
                int protocolType;
                for (int i = 0; i < N; i++) {
                    jsdeivce = arrayDeviceList.getJSONObject(i);
                    record = new BrandRecord();
                    // The same JSONObject is reused for every entry. All five keys are put again
                    // on each pass, so no value from the previous entry is left under them when
                    // readFromJson runs.
                    tempJSONObject = temp;
                    tempJSONObject.put("protocol_type", jsdeivce.optString("category_id", ""));
                    tempJSONObject.put("device_name", jsdeivce.optString("category_name", ""));
                    tempJSONObject.put("device_setname", jsdeivce.optString("short_name", ""));
                    tempJSONObject.put("device_icon", jsdeivce.optString("category_icon", ""));
                    tempJSONObject.put("record_id", jsdeivce.optString("recordId", ""));
                    // filter is a free-text tag string. The checks below use substring matches, so
                    // a tag such as IRstudy matches anywhere in it.
                    filter = jsdeivce.optString("filter", "");
                    record.readFromJson(tempJSONObject);

                    // The value returned by getProtocolType is used as the category id below: it
                    // is the key checked in showCategoryIds and in the replace maps, and -1 means
                    // no usable id.
                    protocolType = StudyCodeCodec.getProtocolType(record);
                    // When explicit ids were passed in, only those ids are listed, and both the
                    // flag maps and categoryFilter are ignored. Example: showIds 3,5 keeps only
                    // the entries with id 3 or 5.
                    if (showCategoryIds.size() > 0) {
                        //对显示类型做限制
                        if (Boolean.TRUE.equals(showCategoryIds.get(protocolType))) {
                            deviceList.add(record);
                        }
                    } else {
                        // Entries with no usable id can still reach the list below, but they never
                        // set a flag.
                        if (protocolType != -1) {
                            if (filter.contains("IRtest")) {
                                replaceB.put(protocolType, true);
                            }
                            if (filter.contains("IRstudy")) {
                                replaceC.put(protocolType, true);
                            }
                            if (filter.contains("RFstudy")) {
                                replaceD.put(protocolType, true);
                            }
                        }
                        // With a categoryFilter, only entries whose filter contains it are kept,
                        // and an IRstudy entry with id 0 or 1 is dropped. Example: categoryFilter
                        // IRstudy and filter IRtest,IRstudy leave id 1 out but add id 7. With no
                        // filter, every entry is added.
                        if (!TextUtils.isEmpty(categoryFilter)) {
                            if (filter.contains(categoryFilter)) {
                                if (filter.contains("IRstudy")){
                                    if (protocolType == 1 || protocolType == 0) {
                                        //类别为0或1的IRstudy项不加入列表
                                    }else{
                                        deviceList.add(record);
                                    }
                                }else {
                                    deviceList.add(record);
                                }
                            }
                        } else {
                            deviceList.add(record);
                        }

                    }
                }
                // Each flag set is handed to StudyCodeCodec only when it is non-empty, so a
                // response without such tags leaves the codec's current flags untouched.
                // openDeviceSelection later reads them through isFlagB, isFlagC and isFlagD.
                if (replaceB.size() > 0) {
                    StudyCodeCodec.replaceFlagsB(replaceB);
                }
                if (replaceC.size() > 0) {
                    StudyCodeCodec.replaceFlagsC(replaceC);
                }
                if (replaceD.size() > 0) {
                    StudyCodeCodec.replaceFlagsD(replaceD);
                }
                // onLoadResult casts this result to List<BrandRecord>.
                response.result = deviceList;
            }


        } catch (Exception e) {
            e.printStackTrace();
            response.code = -1;
            response.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return response;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_choose_category);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.xiaolei_panel == id) {
            xiaoleiPanel.setVisibility(View.GONE);
        }else if(R.id.choose_iclick_instudy == id || R.id.choose_iclick_outstudy == id || R.id.choose_ir_ac_control == id) {
            xiaoleiPanel.setVisibility(View.GONE);
            // The tag is the record that openDeviceSelection or the options menu set when it
            // showed the panel.
            selectedDevice = (BrandRecord) xiaoleiPanel.getTag();
            int studyType = -1;
            if (id == R.id.choose_iclick_instudy) {
                studyType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
            } else if (id == R.id.choose_iclick_outstudy) {
                studyType = StudyCodeModePanelFragment.STUDY_TYPE_SECOND;
            } else if (id == R.id.choose_ir_ac_control) {
                studyType = StudyCodeModePanelFragment.STUDY_TYPE_THIRD;
            }
            if (isNoStudyDevice()) {
                // The chosen mode is kept for the later pinpaiPanel click, and the same record is
                // moved to pinpaiPanel's tag so that click can read it.
                pendingStudyType = studyType;
                pinpaiPanel.setTag(selectedDevice);
                pinpaiPanel.setVisibility(View.VISIBLE);
            } else {
                ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType,false, selectedDevice);
            }
        } else if (R.id.pinpai_panel == id) {
            pinpaiPanel.setVisibility(View.GONE);
        } else if (R.id.choose_iclick_pinpai == id || R.id.choose_yzk_pinpai == id) {
            pinpaiPanel.setVisibility(View.GONE);
            selectedDevice = (BrandRecord) pinpaiPanel.getTag();
            // Here the clicked button id is passed in the studyDeviceId position, and studyType is
            // the mode picked on xiaoleiPanel, else whatever the field currently holds.
            ICLICKAddDeviceHelper.goToStudyCode(getActivity(), id, pendingStudyType != -1 ? pendingStudyType : studyType,false, selectedDevice);
        }
    }

    /**
     * studyDeviceId comes from the arguments with -1 as its default, so a launch without a study
     * device always asks for one on pinpaiPanel.
     */
    protected boolean isNoStudyDevice() {
        return studyDeviceId == -1;
    }

    /**
     * Handles scan results on the main thread. Only events whose source equals the hash of this
     * class's canonical name are handled. That is the same value passed to requestCameraAndScan
     * from the options menu, so scans started elsewhere are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCodeEvent(ScanCodeEvent event) {
        if (event.source == getClass().getCanonicalName().hashCode()) {
            DeviceControllerObject object = SmartDeviceQrParser.parseQrcode(event.content);

            if (object != null) {
                // The parsed category decides the route. -1 opens the tag as a URL in the browser,
                // and -2 shows a message. A BrandRecord opens the add screen, category 1 opens
                // WiFi scan configuration, and any other category goes to DeviceAddRouter. A null
                // parse result shows a different message.
                if (object.protocolCategory == -1) {
                    AppBrowserFragment.startFragmentForUrl(getContext(), (String) object.tag, "");
                } else if (object.protocolCategory == -2) {
                    DialogHelper.show(getActivity(), getString(R.string.yzk_my_scan_qrcode_capture_mode_message_0a34));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_scan_params", (String) object.tag);
                    if (object instanceof BrandRecord) {
                        ICLICKAddDeviceHelper.goToAddFragment(getActivity(), object, bundle);
                    } else {
                        if (object.protocolCategory == 1) {
                            //打开扫码添加WiFi设备界面
                            bundle.putString("extra_className", AddScanWifiDeviceControllerFragment.class.getName());
                            bundle.putString("Intents:extra_title", getString(R.string.title_scan_wifi_config));
                            bundle.putString("Intents:extra_json_query", object.json);
                            FragmentHostActivity.start(getActivity(), bundle);
                        } else {
                            DeviceAddRouter.routeToDeviceFragment(getActivity(), object, bundle);
                        }
                    }
                }
            } else {
                DialogHelper.show(getActivity(), getString(R.string.yzk_my_scan_qrcode_capture_mode_message_0a33));
            }
        }
    }

    /**
     * Opens a dedicated screen for category ids with their own flow and returns true when it
     * handled the id, so openDeviceSelection stops. Ids 4000, 901 and 24 go to the RF panel, 4004
     * goes to the TV or set-top box chooser and 21 to the combo edit screen. Ids 1000 to 1999 are
     * consumed here, with a message only above 1004. Any other id returns false.
     */
    private boolean handleSpecialDevice(int protocolType, BrandRecord deviceObj) {
        //判断是否是特殊的设备，如果是则直接处理了
        if (protocolType == 4000 || protocolType == 901) {
            ICLICKAddDeviceHelper.goToRfPanel(getActivity(), deviceObj);
            return true;
        }


        if (protocolType == 4004) {
            //转到IR电视
            Bundle chooseParams = new Bundle();
            chooseParams.putString("Intents:extra_title", getString(R.string.title_choose_tv_or_stb_device));
            chooseParams.putInt("Intents:extra_theme", R.style.iCLICK);
            QueryParams queryParams = new QueryParams();
            // The chooser gets its category list as a comma-separated string, here 3,4,2, with a
            // trailing comma.
            queryParams.daleiList = 3 + "," + 4 + "," + 2 + ",";
            try {
                JSONObject chooseSTBParams = queryParams.toJson();
                chooseParams.putString("extra_choose_params", chooseSTBParams.toString());
                IRSTBOrTVDeviceChooseFragment.launch(getContext(), chooseParams);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            // true is returned even when building the JSON fails, so nothing else opens for this
            // tap.
            return true;
        }


        if (protocolType == 21) {
            try {
                JSONObject json = new JSONObject();
                // The edit screen gets the record's fields as a JSON query. Protocol category and
                // protocol are fixed at 0, isStudy is false and device_type is 20.
                json.put("device_name", deviceObj.deviceName);
                json.put("device_setname", deviceObj.setName);
                json.put("protocol_type", deviceObj.protocolType);
                json.put("device_pinpai", deviceObj.brand);
                json.put("device_icon", deviceObj.deviceIcon);
                json.put("pinpai_index", deviceObj.pinpaiIndex);
                json.put("record_id", deviceObj.recordId);
                json.put("protocol_index", deviceObj.protocolIndex);
                json.put("device_protocol_category", 0);
                json.put("device_protocol", 0);
                json.put("bxk_label", deviceObj.bxkLabel);
                RoomObject roomObj = RoomObject.instance;
                // When a room is set, its full name replaces the record's own bxk_label put just
                // above.
                if (roomObj != null) {
                    json.put("bxk_label", roomObj.getFullName());
                }
                json.put("home_id", AddressInfo.current.homeId);
                json.put("isStudy", false);
                json.put("device_mac", "");
                json.put("iclick_bt_mac", "");
                json.put("device_type", "20");
                Bundle addArgs = new Bundle();
                addArgs.putString("Intents:extra_json_query", json.toString());
                addArgs.putString("Intents:extra_title", getContext().getString(R.string.iclick_choose_xiaolei_list_fragment_title_05e0));
                addArgs.putString("extra_className", SuperiCLICKZuheEditCodeModeFragment.class.getName());
                addArgs.putInt("Intents:extra_theme", R.style.iCLICK);
                FragmentHostActivity.start(getContext(), addArgs);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return true;
        }


        if (protocolType == 24) {
            ICLICKAddDeviceHelper.goToRfPanel(getActivity(), deviceObj);
            return true;
        } else if (protocolType >= 1000 && protocolType < 2000) {
            // Example: 1003 returns true with no dialog, while 1500 shows the message and then
            // returns true.
            if (protocolType > 1004) {
                DialogHelper.show(getContext(), getString(R.string.iclick_choose_dalei_message_08e8));
            }
            return true;
        }


        return false;
    }

    private boolean isSelectionBlocked(int protocolType, BrandRecord deviceObj) {
        return false;
    }

    /**
     * Routes a tapped category first by source, then by the codec flags for its id. Each path
     * opens a screen, shows a panel or does nothing. pendingStudyType is reset so a mode chosen
     * for an earlier tap never carries over.
     */
    private void openDeviceSelection(int protocolType, BrandRecord deviceObj) {
        pendingStudyType = -1;
        // For this source, the chosen record is posted as a DeviceSelectEvent and the activity
        // closes, skipping all routing below.
        if (source == R.id.action_product_remoter) {
            DeviceSelectEvent.post(source, deviceObj);
            getActivity().finish();
            return;
        }

        selectedDevice = deviceObj;
        //处理大类情况
        if (source != R.id.menu_xuexima_device_add && source != R.id.menu_xuexima_ir_device_add) {
            if (handleSpecialDevice(protocolType, deviceObj)) {
                return;
            }
        }

        //学习码添加入口
        if (source == R.id.menu_xuexima_device_add || source == R.id.menu_xuexima_ir_device_add || source == R.id.action_add_controller_by_eventcategory) {
            // In study-code entries, a category flagged both C and D, or only D, needs a mode.
            // With none yet (-1), xiaoleiPanel asks for one; otherwise the study-device step runs.
            // A category with neither flag does nothing here.
            if (StudyCodeCodec.isFlagC(protocolType) && StudyCodeCodec.isFlagD(protocolType)) {
                if (studyType == -1) {
                    xiaoleiPanel.setTag(deviceObj);
                    xiaoleiPanel.setVisibility(View.VISIBLE);
                } else {
                    if (isNoStudyDevice()) {
                        pinpaiPanel.setTag(deviceObj);
                        pinpaiPanel.setVisibility(View.VISIBLE);
                    } else {
                        ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType,false, deviceObj);
                    }
                }
                return;
            } else if (StudyCodeCodec.isFlagC(protocolType)) {
                // C-only categories force STUDY_TYPE_FIRST. The public studyType field keeps that
                // value for later taps, and a later pinpaiPanel click uses it because
                // pendingStudyType is still -1.
                studyType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
                if (isNoStudyDevice()) {
                    pinpaiPanel.setTag(selectedDevice);
                    pinpaiPanel.setVisibility(View.VISIBLE);
                } else {
                    ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType,false, selectedDevice);
                    return;
                }
            } else if (StudyCodeCodec.isFlagD(protocolType)) {
                if (studyType == -1) {
                    xiaoleiPanel.setTag(deviceObj);
                    xiaoleiPanel.setVisibility(View.VISIBLE);
                } else {
                    if (isNoStudyDevice()) {
                        pinpaiPanel.setTag(deviceObj);
                        pinpaiPanel.setVisibility(View.VISIBLE);
                    } else {
                        ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType,false, deviceObj);
                    }
                    return;
                }
            }
            return;
        }

        // Outside study-code entries the flags are tested in the order E, B, then C or D, so a
        // category with several flags takes the first matching route.
        if (StudyCodeCodec.isFlagE(protocolType)) {
            //转到小类列表界面
            Bundle args = new Bundle();
            args.putString("iCLICKAddDeviceHelper:extra_dalei_json", deviceObj.json);
            args.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", studyDeviceId);
            args.putInt("extra_study_type", studyType);
            args.putInt("iCLICKChoosePinnedXiaoleiListFragment:extra_from", source);
            Fragment subFragment = null;
            // 4005 uses the 2.4G list, and 5000 leaves through a separate host activity, returning
            // before any fragment transaction. Other ids use the plain list.
            if (protocolType == 4005) {
                //2.4G
                subFragment = new iCLICKChooseXiaoleiListFragment_2_4g();
            } else if (protocolType == 5000) {
                args.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                args.putString("Intents:extra_title", deviceObj.setName);
                args.putString("Intents:extra_json_query", deviceObj.toString());
                args.putInt("Intents:extra_theme", R.style.iCLICK);
                args.putString("extra_className", CWPConfigGuildFragment.class.getName());
                DeviceAddRouter.launchHostActivity(getContext(), deviceObj, args);
                return;
            } else {
                subFragment = new iCLICKChooseXiaoleiListFragment();
            }
            subFragment.setArguments(args);
            // The title is added after setArguments; Fragment keeps the Bundle it was given, so
            // the title still reaches the new fragment.
            args.putString("Intents:extra_title", deviceObj.deviceName);
            // 4097: 打开片段的过渡动画
            getFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment_container, subFragment).addToBackStack("iCLICK.XiaoleiFragment").commit();
            return;
        } else if (StudyCodeCodec.isFlagB(protocolType)) {
            Bundle args = new Bundle();
            args.putString("iCLICKAddDeviceHelper:extra_dalei_json", deviceObj.json);
            args.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", studyDeviceId);
            // B categories always start with STUDY_TYPE_FIRST, whatever studyType holds.
            args.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FIRST);
            args.putInt("iCLICKChoosePinnedXiaoleiListFragment:extra_from", source);
            // Category 1 uses the AC list with its study menu hidden; other B categories open the
            // pinned brand list.
            if (protocolType == 1) {
                //空调
                args.putBoolean("iCLICKChoosePinnedXiaoleiListFragment:extra_show_study_menu", false);
                Fragment fragment = new iCLICKChooseXiaoleiListFragment_AC();
                fragment.setArguments(args);
                args.putString("Intents:extra_title", deviceObj.deviceName);
                getFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment_container, fragment).addToBackStack("iCLICK.XiaoleiFragment").commit();
            } else {
                Fragment fragment = new iCLICKChoosePinnedPinpaiListFragment();
                fragment.setArguments(args);
                args.putString("Intents:extra_title", deviceObj.deviceName);
                getFragmentManager().beginTransaction().setTransition(4097).replace(R.id.fragment_container, fragment).addToBackStack("iCLICK.XiaoleiFragment").commit();
            }
            return;
        } else if (StudyCodeCodec.isFlagC(protocolType) || StudyCodeCodec.isFlagD(protocolType)) {
            if (studyType == -1) {
                xiaoleiPanel.setTag(deviceObj);
                xiaoleiPanel.setVisibility(View.VISIBLE);
            } else {
                if (isNoStudyDevice()) {
                    pinpaiPanel.setTag(deviceObj);
                    pinpaiPanel.setVisibility(View.VISIBLE);
                } else {
                    ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType,false, deviceObj);
                }
            }
            return;
        }




        // This covers categories with no flag and no special route: above 24 a message is shown,
        // while 24 or below does nothing.
        if (protocolType > 24) {
            DialogHelper.show(getContext(), getString(R.string.iclick_choose_dalei_message_08e8));
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This loads only when initViews found no fresh cache and no load has succeeded yet.
        if (needsLoad) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in onCreate, and the grid then drops its adapter.
        EventBus.getDefault().unregister(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the scan item, always shown as an action; onOptionsItemSelected and
        // onPrepareOptionsMenu both check its id.
        menu.add(Menu.NONE, R.id.action_scan_add, 1, R.string.iclick_choose_dalei_menu_0747).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan_add) {
            // If camera permission is already held, the scan starts at once. Otherwise the result
            // callback starts it only when no requested permission was denied, and else explains
            // the need in a dialog.
            if (permissionHelper.checkPermission(getContext(), Manifest.permission.CAMERA)) {
                QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, getClass().getCanonicalName().hashCode());
            } else {
                permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> permissionResultMap) {
                        String pername = null;
                        // pername ends as the first denied permission; if it stays null, every
                        // permission was granted.
                        for (String temp : permissionResultMap.keySet()) {
                            if (!permissionResultMap.get(temp).booleanValue()) {
                                pername = temp;
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(pername)) {
                            QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, iCLICKChooseDaleiFragment.this.getClass().getCanonicalName().hashCode());
                        } else {
                            PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.need_camera_permission), null);
                        }
                    }
                });
            }
            return true;
        } else if (item.getItemId() == R.string.iclick_choose_dalei_text_05d4) {
            // Builds a bare record of category 20 and runs the same mode-then-device steps as a
            // study category.
            BrandRecord record = new BrandRecord();
            record.protocolType = String.valueOf(20);
            pendingStudyType = -1;
            if (studyType == -1) {
                xiaoleiPanel.setTag(record);
                xiaoleiPanel.setVisibility(View.VISIBLE);
            } else {
                if (isNoStudyDevice()) {
                    pinpaiPanel.setTag(record);
                    pinpaiPanel.setVisibility(View.VISIBLE);
                } else {
                    ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType,false, record);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // For the source where a tap only returns the chosen record, the scan entry is hidden.
        if (source == R.id.action_product_remoter) {
            menu.findItem(R.id.action_scan_add).setVisible(false);
        }

    }

    /**
     * Entry point id read from DaleiFragment:extra_from, or -1 when not given. It picks the
     * routing in openDeviceSelection and is the key of both static caches.
     */
    protected int source = -1;

    /**
     * Reads all launch arguments, so getArguments must be non-null here. It also registers with
     * the EventBus, which onDestroy undoes, and creates the adapter that initViews attaches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        userAccount = AccountManager.getInstance().getAccount();
        selectedDevice = null;
        adapter = new DaleiAdapter();
        studyDeviceId = getArguments().getInt("iCLICKAddDeviceHelper:extra_studyDeviceId", -1);
        studyType = getArguments().getInt("extra_study_type", -1);
        source = getArguments().getInt("DaleiFragment:extra_from", -1);
        categoryFilter = getArguments().getString("DaleiFragment:extra_category_filter_param", "");
        String showIds = getArguments().getString("DaleiFragment:extra_show_category_ids", "");
        showCategoryIds.clear();
        if (!TextUtils.isEmpty(showIds)) {
            // showIds is a comma-separated id list; for example 3,5,12 gives keys 3, 5 and 12.
            // Each part must be a plain integer, or Integer.valueOf throws NumberFormatException.
            String[] idsArray = showIds.split(",");
            for (String id : idsArray) {
                showCategoryIds.put(Integer.valueOf(id), true);
            }
        }
    }

    /**
     * Category ids allowed in the list; when it is empty there is no id restriction, and
     * categoryFilter applies instead.
     */
    private HashMap<Integer, Boolean> showCategoryIds = new HashMap<>(100);

    /**
     * onCreate replaces this initial value with extra_study_type, which defaults to -1. That means
     * no mode chosen yet, so xiaoleiPanel is shown for study categories.
     */
    public int studyType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
    // The mode picked on xiaoleiPanel for the study device picked next on pinpaiPanel; -1 when
    // pinpaiPanel was opened without that choice.
    private int pendingStudyType = -1;
    /**
     * -1 means no study device was given; see isNoStudyDevice.
     */
    protected int studyDeviceId = -1;
    /**
     * Substring that an entry's filter tag must contain; when empty, every entry is kept.
     */
    protected String categoryFilter = "";


    /**
     * These are static, so the cached lists and their load times, keyed by source, are shared by
     * every instance of this fragment.
     */
    private static HashMap<Integer, List<BrandRecord>> categoryCache = new HashMap<Integer, List<BrandRecord>>(10);
    private static HashMap<Integer, Long> categoryTime = new HashMap<Integer, Long>(10);

    /**
     * Grid adapter that creates ThumbnailViewHolder holders, the type the tap listener casts to.
     * It is an inner class so it can use the fragment's context.
     */
    public class DaleiAdapter extends RecyclerBaseAdapter<BrandRecord> {

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(ThumbnailViewHolder.createView(getContext(), parent, false));
        }
    }
}
