/*
 * Shows the models of one brand, named by the arguments extra_brand_en and extra_brand, and turns
 * a tapped model into a device setup flow. Loaded lists go into a static map keyed
 * "<brand_en>_<brand>". cachedModels is the single list source that onShown, onLoadResult, the
 * search filter and SearchTask all read; loadInBackground and setModels write it. Typing in the
 * search view filters that list with a background task. A tap either opens the BLE guide, shows a
 * code-mode panel, or queries the cloud for the model's keys and then opens test mode. When a list
 * is handed in through setModels, the cache lookup and pull-to-refresh are skipped.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.TaskCanceller;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.permission.ExpiringValue;
import app.permission.ThemeAttrUtil;

import app.command.GatewayRequestHelper;

import app.address.AddressInfo;
import app.address.DeviceBase;

import app.common.toast.FavorConfigImpl;
import app.common.toast.SmartLinkApplication;

import account.AccountInfo;
import account.AccountManager;
import study.StudyController;
import dialog.DialogHelper;
import cloudcode.CloudCodeDevice;
import ir.prinorix.DirectIrKey;
import ir.prinorix.IrKey;
import iclick.remote.ICLickRemoteHelper;
import app.device.edit.ICLICKAddDeviceHelper;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.jalrolor.app.smartlink.iclick.AddBLEDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SearchDeviceCodeModePanelFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKSearchDeviceCodeTestModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * 从型号库中获取型号列表
 */
public class FromModelLibFindCommonDeviceBrandModelListFragment extends AbstractSimpleRecyclerViewRefreshFragment implements View.OnClickListener{
    /**
     * Shared by all instances and accessed only inside synchronized(modelCache), because
     * loadInBackground writes it while onShown reads it. Example key: brand_en "Foo" and brand
     * "Bar" give "Foo_Bar".
     */
    private static HashMap<String, ExpiringValue<CloudCodeDevice>> modelCache = new HashMap<>(100);
    private RecyclerBaseAdapter<CloudCodeDevice> adapter;
    /**
     * Set only by setModels; while it is non-null the fragment shows that list and never loads one
     * itself.
     */
    private List<CloudCodeDevice> models = null;
    /**
     * The current list source. It comes either from modelCache, a fresh load, or setModels; a
     * failed load sets it to null.
     */
    private ExpiringValue<CloudCodeDevice> cachedModels;
    /**
     * Strong reference to the list loaded by this fragment, so the weakly cached list stays
     * reachable while the fragment shows it.
     */
    private List<CloudCodeDevice> loadedModels;
    private String query;
    /**
     * Starts empty and is overwritten by the first IR key's index after a protocol-1 code query.
     * The code-mode panel branch therefore sends the index from the most recent query, or "" if
     * there has been none.
     */
    private String protocolIndex = "";
    /**
     * At most one filter runs at a time; startSearch cancels the previous one before starting a
     * new one.
     */
    private SearchTask searchTask;
    private class ModelViewHolder extends QADKRecyclerView.BaseViewHolder<CloudCodeDevice> {

        public ModelViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(CloudCodeDevice item, int pos) {
            super.bindData(item, pos);
            getView().setOnClickListener(FromModelLibFindCommonDeviceBrandModelListFragment.this);
            getView().setTag(item);
            // textView comes from the base holder and is the single text view of
            // android.R.layout.simple_list_item_1.
            textView.setText(item.modelName);
            // The text colour is set on each bind so recycled rows always use the theme's primary
            // text colour.
            textView.setTextColor(ThemeAttrUtil.getColor(getContext(), android.R.attr.textColorPrimary));
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        // A list given through setModels skips both the cache and the network.
        if (hasNoModels()) {
            synchronized (modelCache) {
                cachedModels = modelCache.get(getArguments().getString("extra_brand_en")+"_"+getArguments().getString("extra_brand"));
            }
            // A reload is needed when the brand has no entry, the entry has expired, or its list
            // reference is null. Only otherwise is the cached list shown without a request.
            if (cachedModels == null || cachedModels.isExpired() || cachedModels.getListRef() == null) {
                refresh();
            } else {
                adapter.replaceItems(cachedModels.getListRef());
            }
        }
    }

    @Override
    protected void onLoadResult(Object response) {
        setRefreshing(false);
        if (response instanceof ApiResponse) {
            final ApiResponse apiResponse = (ApiResponse) response;
            if (apiResponse.isSuccess()) {
                // The count toast appears only for a non-empty list. A successful reply with zero
                // entries leaves cachedModels as loadInBackground found it, so that value is what
                // gets shown.
                if (cachedModels != null && cachedModels.getListRef() != null && cachedModels.getListRef().size() != 0) {
                    SmartLinkApplication.current().showToast(getString(R.string.iclick_remote_config_message_081d, cachedModels.getListRef().size()));
                }
                adapter.replaceItems(cachedModels != null ? cachedModels.getListRef() : null);
            } else {
                // On failure the list is cleared before the message is shown, so stale models are
                // not left on screen.
                adapter.replaceItems(null);
                SmartLinkApplication.current().showMessage(getActivity(), apiResponse.message);
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("method", "app.get.search.device.info.list");
            JSONObject json = new JSONObject();
            final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            json.put("brand_en", getArguments().getString("extra_brand_en"));
            json.put("brand", getArguments().getString("extra_brand"));
            jsonRequest.put("para", json);


            FavorConfigImpl.getInstance().addCommonParams(jsonRequest, json);
            final ApiResponse apiResponse = GatewayRequestHelper.requestSync(true, jsonRequest);
            if (apiResponse.isSuccess()) {
                final int count = apiResponse.dataArray.length();
                if (count > 0) {
                    List<CloudCodeDevice> list = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        try {
                            JSONObject model = apiResponse.dataArray.getJSONObject(i);
                            // The server's guid is copied into code_id before DeviceBase.fromJson
                            // runs, so the parsed device gets its code id from guid.
                            model.put("code_id", model.optString("guid"));
                            CloudCodeDevice modelInfo = DeviceBase.fromJson(CloudCodeDevice.class, model);
                            list.add(modelInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ExpiringValue<CloudCodeDevice> expiringValue = new ExpiringValue<>();
                    expiringValue.setListWeak(list);
                    // The list is kept in a field before it is published, so the fragment still
                    // holds it after setListWeak stores it.
                    loadedModels = list;
                    cachedModels = expiringValue;
                    synchronized (modelCache) {
                        modelCache.put(getArguments().getString("extra_brand_en")+"_"+getArguments().getString("extra_brand"), cachedModels);
                    }
                }
            } else {
                cachedModels = null;
                synchronized (modelCache) {
                    modelCache.remove(getArguments().getString("extra_brand_en")+"_"+getArguments().getString("extra_brand"));
                }
            }
            return apiResponse;
        } catch (Exception e) {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
            return apiResponse;
        }
    }

    /**
     *
     * @return true表示还没有返回型号信息
     */
    private boolean hasNoModels() {
        // models is assigned only in setModels, so this stays true for an instance that loads its
        // own list.
        return models == null;
    }

    @Override
    protected void setupRecyclerView(View root, QADKRecyclerView recyclerView) {
        // Pull-to-refresh is enabled only when this fragment loads its own list; a list passed in
        // through setModels cannot be reloaded.
        swipeRefreshLayout.setEnabled(hasNoModels());
        int padding = getResources().getDimensionPixelSize(R.dimen.iclick_from_model_lib_find_common_d_padding_00bf);
        recyclerView.setPadding(padding, padding, padding, padding);
        // Turning off clipping lets rows scroll through the padding area instead of being cut off
        // at the padded edge.
        recyclerView.setClipToPadding(false);
        recyclerView.initLinearLayout(
                1,
                -1,
                1,
                -2);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only rows bound by ModelViewHolder carry a CloudCodeDevice tag.
        if (view.getTag() instanceof CloudCodeDevice) {
            CloudCodeDevice cloudCodeDevice = (CloudCodeDevice) view.getTag();
            DebugLog.debugPrint("FromModelLibFindCommonDeviceBrandModelListFragment", "onClick " + cloudCodeDevice.modelName);
            // Device type 3 goes to the BLE quick guide with the model's xyCode and bleCodeId, and
            // skips code selection entirely.
            if (cloudCodeDevice.deviceType == 3) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
                bundle.putString("Intents:extra_title", getString(R.string.iclick_remoteai_match_result_title_01fd));
                bundle.putString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_XYCODE", cloudCodeDevice.xyCode);
                bundle.putString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_CODE_ID", cloudCodeDevice.bleCodeId);
                FragmentHostActivity.startFragment(getContext(), bundle);
                return;
            }
            selectDeviceCode(cloudCodeDevice);
        }
    }


    /**
     * 用户选择了设备
     * @param cloudCodeDevice
     */
    private void selectDeviceCode(final CloudCodeDevice cloudCodeDevice) {
        // Any protocol type other than 1 opens the code-mode panel directly. Protocol 1 first
        // queries the cloud for the model's keys and then opens test mode.
        if (cloudCodeDevice.protocolType != 1) {
            SearchDeviceCodeModePanelFragment.NotNeedTestCode fragment = new SearchDeviceCodeModePanelFragment.NotNeedTestCode();
            try {
                JSONObject process = new JSONObject();
                process.put("deviceinfo_userinfo_id", -1);
                process.put("device_icon", cloudCodeDevice.icon);
                process.put("device_pinpai", cloudCodeDevice.brand);
                process.put("device_name", cloudCodeDevice.brand);
                process.put("device_setname", cloudCodeDevice.brand);
                process.put("isStudy", false);/*是否是自学习*/
                process.put("protocol_type", cloudCodeDevice.protocolType);
                process.put("device_protocol", 0);
                process.put("record_id", -1);
                process.put("device_mac", "");/*device mac*/
                process.put("iclick_bt_mac", ""); /*绑定ICLICK mac*/
                process.put("device_type", "20");
                process.put("home_id", AddressInfo.current.homeId);
                process.put("protocol_index", protocolIndex);
                // code_id takes xyCode here; the codeId field is used only by the protocol-1 query
                // below.
                process.put("code_id", cloudCodeDevice.xyCode);//code_id

                // The same JSON is stored in StudyController and also passed to the panel in its
                // arguments.
                StudyController.getInstance().setDeviceJson(process);


                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_json_query", process.toString());
                bundle.putString("CloudCodeDevice:extra_json_query", cloudCodeDevice.json);
                fragment.setArguments(bundle);
                // The panel's result is handed to applyCodeResult, which adds the device on
                // success.
                fragment.setResultListener(response -> applyCodeResult(response));
                fragment.show(getChildFragmentManager(), "FromModelLibFindCommonDeviceBrandModelListFragment:SearchDeviceCodeModePanelFragment");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            JSONObject json = new JSONObject();
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            json.put("code_id", cloudCodeDevice.codeId);
            // Reads ICLickRemoteHelper.currentRemote, so a current remote must be set before a
            // protocol-1 model is tapped.
            json.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);
            json.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            // The dialog cannot be dismissed by the user; it is closed in onComplete.
            showNonCancelableProgress("");
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequestChecked("app.search.cloudcode.codeid.query_v2", json, false), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissProgressDialog();
                    if (apiResponse.isSuccess()) {
                        // onComplete expects result to hold the DeviceKey list built in onResult.
                        // If result is not a List, the progress dialog just closes and nothing
                        // else happens.
                        if (apiResponse.result instanceof List) {
                            List<DeviceKey> keys = (List<DeviceKey>) apiResponse.result;
                            launchTestMode(cloudCodeDevice, protocolIndex, keys);
                        }
                    } else {
                        DialogHelper.showMessage(getActivity(), apiResponse.message);
                    }

                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        // The tapped device is updated in place, so a later test-mode launch sees
                        // the deviceType and codeIndex from this reply.
                        cloudCodeDevice.deviceType = apiResponse.json.optInt("device_type");
                        cloudCodeDevice.codeIndex = apiResponse.json.optString("code_index", "");
                        try {
                            List<IrKey> irKeys = DirectIrKey.parseKeys(apiResponse.json);
                            // An empty key list leaves protocolIndex unchanged from any earlier
                            // query.
                            if (irKeys.size() > 0) {
                                protocolIndex = irKeys.get(0).protocolIndex;
                            }
                            apiResponse.result = DeviceKey.fromIrKeys(irKeys);
                        } catch (Exception e) {
                            // A parse failure turns the success into a code -1 response, so
                            // onComplete shows the message instead of launching test mode.
                            apiResponse.code = -1;
                            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存用户选中的遥控码
     * @param response
     */
    private void applyCodeResult(ApiResponse response) {
        // On success, result is cast to DeviceControllerObject and passed to ICLICKAddDeviceHelper
        // to add the device.
        if (response.isSuccess()) {
            DeviceControllerObject deviceControllerObject = (DeviceControllerObject) response.result;
            ICLICKAddDeviceHelper.addDevice(getContext(), deviceControllerObject);
        } else {
            SmartLinkApplication.current().showMessage(getActivity(), response.message);
        }
    }

    /**
     * 进入遥控码测试界面
     * @param cloudCodeDevice
     * @param message
     */
    private void launchTestMode(CloudCodeDevice cloudCodeDevice, String protocolIndex, List<DeviceKey> message) {
        // Builds the same process JSON as the code-mode panel branch, plus ykmessageStr, which
        // holds the queried keys as a JSON array. The protocolIndex parameter shadows the field,
        // and the caller passes the field's current value.
        try {
            JSONArray keysJsonArray = new JSONArray();
            for(DeviceKey key: message) {
                keysJsonArray.put(key.toJson());
            }
            JSONObject process = new JSONObject();
            process.put("deviceinfo_userinfo_id", -1);
            process.put("device_icon", cloudCodeDevice.icon);
            process.put("device_pinpai", cloudCodeDevice.brand);
            process.put("device_name", cloudCodeDevice.brand);
            process.put("device_setname", cloudCodeDevice.brand);
            process.put("isStudy", false);/*是否是自学习*/
            process.put("protocol_type", cloudCodeDevice.protocolType);
            process.put("device_protocol", 0);
            process.put("record_id", -1);
            process.put("device_mac", "");/*device mac*/
            process.put("iclick_bt_mac", ""); /*绑定ICLICK mac*/
            process.put("device_type", "20");
            process.put("home_id", AddressInfo.current.homeId);
            process.put("protocol_index", protocolIndex);
            process.put("ykmessageStr", keysJsonArray);
            process.put("code_id", cloudCodeDevice.xyCode);

            // Stored in StudyController before the test screen starts; the same JSON also goes
            // into the screen's arguments.
            StudyController.getInstance().setDeviceJson(process);


            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_title", getString(R.string.yzk_cloud_code_remote_touch_image_view_title_05df));
            bundle.putString("extra_className", SuperiCLICKSearchDeviceCodeTestModeFragment.class.getName());
            bundle.putString("Intents:extra_json_query", process.toString());
            bundle.putString("CloudCodeDevice:extra_json_query", cloudCodeDevice.json);
            FragmentHostActivity.startFragment(getActivity(), bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        adapter = new RecyclerBaseAdapter<CloudCodeDevice>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return new ModelViewHolder(layoutInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false));
            }
        };
        // Passing models here means a list given to setModels before onCreate still reaches the
        // adapter.
        adapter.replaceItems(models);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem fakeSearchView = menu.add(Menu.NONE, R.string.menu_search, Menu.NONE, R.string.menu_search);
        // The SearchView is inflated by hand and set as the menu item's action view further down.
        SearchView searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.menu_search_view, null);
        searchView.setIconifiedByDefault(true);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);

        searchView.setQueryHint(getString(R.string.iclick_from_model_lib_find_common_d_hint_0681));//设置提示文字
        try {
            // The field is looked up by its internal name "mSearchSrcTextView". If that name is not found, the
            // exception is caught and the default suggestion threshold stays in place.
            Field mSearchSrcTextField = SearchView.class.getDeclaredField("mSearchSrcTextView");
            mSearchSrcTextField.setAccessible(true);
            SearchView.SearchAutoComplete tView = (SearchView.SearchAutoComplete) mSearchSrcTextField.get(searchView);
            // A threshold of 1 starts suggestions after a single typed character.
            tView.setThreshold(1);//用户键入一个字符就提示关键词
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Apostrophes are stripped before filtering, e.g. "it's" becomes "its".
                FromModelLibFindCommonDeviceBrandModelListFragment.this.query = newText.replaceAll("[']", "");
                List<CloudCodeDevice> cloudCodeDeviceList = cachedModels == null ? null : cachedModels.getListRef();
                // Filtering happens only when a non-empty list is loaded; otherwise the query is
                // stored but the list is left alone.
                if (cloudCodeDeviceList != null && cloudCodeDeviceList.size() > 0) {
                    DebugLog.debugPrint("FromModelLibFindCommonDeviceBrandModelListFragment", "onQueryTextChange " + query + ", cloudCodeDeviceList.size()=" + cloudCodeDeviceList.size());
                    // An empty query cancels any running filter and restores the full list.
                    // Pull-to-refresh is switched off during a search and back on afterwards, but
                    // only for an instance that loads its own list.
                    if (query.length() == 0) {
                        TaskCanceller.cancelIfRunning(searchTask);
                        adapter.replaceItems(cloudCodeDeviceList);
                        if (hasNoModels())
                            swipeRefreshLayout.setEnabled(true);
                    } else {
                        startSearch(query);
                        if (hasNoModels())
                            swipeRefreshLayout.setEnabled(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because filtering already follows each keystroke.
                return true;
            }
        });
        fakeSearchView.setActionView(searchView);
        fakeSearchView.collapseActionView();
        fakeSearchView.setIcon(R.drawable.yzk_device_key_with_study_edit_mode_panel_image_0255);
        // COLLAPSE_ACTION_VIEW keeps the search field hidden behind the icon until the item is
        // tapped.
        fakeSearchView.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_search) {
            // The item is consumed here; expanding the search view is handled by the action view
            // itself.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SearchTask extends BaseAsyncTask<String, Void, List<CloudCodeDevice>> {
        @Override
        protected List<CloudCodeDevice> doInBackground(String... params) {
            String query = params[0];
            List<CloudCodeDevice> models = cachedModels.getListRef();
            if (models != null) {
                List<CloudCodeDevice> searchList = new ArrayList<>(models.size());
                for (CloudCodeDevice model : models) {
                    if (model.modelName.toLowerCase().contains(query.toLowerCase())) {
                        searchList.add(model);
                    }
                }
                return searchList;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CloudCodeDevice> searchList) {
            super.onPostExecute(searchList);
            adapter.replaceItems(searchList);
        }

    }

    private void startSearch(String query) {
        // Cancelling first means a slower, older filter cannot overwrite the result for the newer
        // query.
        TaskCanceller.cancelIfRunning(searchTask);
        searchTask = new SearchTask();
        searchTask.execute(query);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the recycler view once the fragment is destroyed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Wrapping the list in an ExpiringValue makes search and load results read the same source as
     * a loaded list. Setting models also makes hasNoModels false, so onShown skips the cache and
     * setupRecyclerView disables refresh. If the adapter does not exist yet, onCreate picks up
     * models instead.
     */
    public void setModels(List<CloudCodeDevice> models) {
        this.models = models;
        ExpiringValue<CloudCodeDevice> expiringValue = new ExpiringValue<>();
        expiringValue.setListWeak(models);
        cachedModels = expiringValue;
        if (adapter != null) {
            adapter.replaceItems(this.models);
        }
    }
}
