/*
 * Shows the bus CWP rules whose protocol type matches the rule passed in the arguments, and lets
 * the user edit a rule, delete it, add devices to it or publish it to the gateway. The list comes
 * from DeviceCache when the cache is loaded and holds devices. Otherwise refresh() leads through
 * the base fragment to loadDataInBackground, which fetches "app.user.buscwp.list", rewrites the
 * local store and the cache, and returns the response to onRefreshResult for redrawing. Changes
 * made elsewhere arrive as DeviceChangeEvent posts on the main thread; these reload the list from
 * the cache and, for adds and updates, offer to publish. onCreate must parse pelriRo and
 * busCWPObject from the arguments before the list, the refresh or the menu reads them.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import account.AccountInfo;
import account.AccountManager;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.DeviceCache;
import app.device.command.BusCwpRule;
import app.device.command.DeviceControllerObject;

import app.address.ColumnNames;
import app.address.DeviceBase;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.List;

import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;
import dialog.DialogHelper;
import event.DeviceChangeEvent;

import account.Account;
import viewholder.ItemHolder;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 配置型设备的列表
 */

public class CWPListFragment extends AbstractSimpleRecyclerViewRefreshFragment implements View.OnClickListener {


    /**
     * Gateway device parsed from "extra_super_repeater_json_string". It stays null when that
     * argument is missing or empty, and adding a device or publishing a rule then shows the
     * scan-gateway message instead of going on.
     */
    private DeviceControllerObject pelriRo;
    /**
     * Rule parsed from "extra_BusCWPObject". Its protocolType filters the list and picks the
     * config screen for the menu add, and its deviceProtocol and protocolIndex are sent in the
     * list request.
     */
    private BusCwpRule busCWPObject;

    /**
     * Set in onCreate from the host activity; the adapter's onCreateViewHolder inflates every row
     * with it.
     */
    private LayoutInflater inflater;

    /**
     * The cached rules are shown at once only when the cache is both loaded and non-empty; an
     * unloaded or empty cache forces a network refresh instead.
     */
    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        if (DeviceCache.getInstance().isLoaded() && DeviceCache.getInstance().hasDevices()) {
            adapter.replaceItems(DeviceCache.getInstance().listByRoom(busCWPObject.protocolType));
        } else {
            refresh();
        }
    }

    /**
     * Only an ApiResponse is handled. On success the list is rebuilt from DeviceCache, which
     * loadDataInBackground has just replaced, not from the response body; on failure the server
     * message is shown.
     */
    @Override
    protected void onRefreshResult(Object o) {
        if (o instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) o;
            if (response.isSuccess()) {
                adapter.replaceItems(DeviceCache.getInstance().listByRoom(busCWPObject.protocolType));
            } else {
                SmartLinkApplication.current().showError(getActivity(), response.message);
            }
        }
    }

    /**
     * Sends the list request synchronously and, on a success that carries a data array, replaces
     * the local store and the cache. Any exception, including JSON or account errors, becomes an
     * ApiResponse with code -1 and a readable message, so onRefreshResult always receives a
     * response object.
     */
    @Override
    protected Object loadDataInBackground() {
        try {

            Account accountInfo = AccountManager.getInstance().getCurrentAccount();

            JSONObject json = new JSONObject();

            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);

            // protocol_type is sent as an empty string, while device_protocol and protocol_index
            // come from the rule given in the arguments.
            json.put("protocol_type", "");
            json.put("device_protocol", busCWPObject.deviceProtocol);
            json.put("protocol_index", busCWPObject.protocolIndex);


            ApiResponse response = GatewayRequestHelper.requestSync(true, GatewayRequestHelper.buildRequest("app.user.buscwp.list", json));


            // A success without a data array leaves both the store and the cache untouched, so
            // onRefreshResult redraws the previous rules.
            if (response.isSuccess() && response.dataArray != null) {
                //刷新本地之前，先得清空数据
                DebugLog.debugPrint("CWPListFragment", "refreshInBackground parseBusCWP delete oldRecords " + DeviceBase.deleteAll(SmartLinkApplication.current().getContentResolver(), accountInfo.uid, "com.jalrolor.app.smartlink.model.BusCWPObject"));
                // The deleted row count is only logged. The parse runs after the store for this
                // uid and key has been cleared.
                List<BusCwpRule> busCWPs = DeviceBase.parseList(BusCwpRule.class, response.dataArray);

                // Every saved row gets the account uid in ColumnNames.columns[10], the same uid
                // that deleteAll and delete are called with.
                ContentValues values = new ContentValues();
                values.put(ColumnNames.columns[10], accountInfo.uid);
                DebugLog.debugPrint("CWPListFragment", "refreshInBackground parseBusCWP save busCWPs " + DeviceBase.saveAll(busCWPs, SmartLinkApplication.current().getContentResolver(), values));
                // The cache is replaced after the store, so the list drawn in onRefreshResult
                // shows what was just saved.
                DeviceCache.getInstance().replaceAll(busCWPs);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.code = -1;
            response.message = SmartLinkApplication.current().getErrorMessage(e);
            return response;
        }
    }

    @Override
    protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
        recyclerView.setDivider(1, -1, 1, -1);
    }

    /**
     * Holds BusCwpRule items. Each bound row sends its clicks to this fragment's onClick, which
     * expects the clicked view's tag to be an ItemHolder.
     */
    private RecyclerBaseAdapter<BusCwpRule> adapter = new RecyclerBaseAdapter<BusCwpRule>() {
        @Override
        public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setClickListener(CWPListFragment.this);
        }

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.home_bus_cwp_row, parent, false));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        inflater = LayoutInflater.from(getActivity());
        Bundle bundle = getArguments();
        // Without arguments, both pelriRo and busCWPObject remain null.
        if (bundle != null) {
            String pelriRoString = bundle.getString("extra_super_repeater_json_string", "");
            if (!TextUtils.isEmpty(pelriRoString)) {
                pelriRo = new DeviceControllerObject();
                pelriRo.initFromJson(pelriRoString);
            }
            String busCWPObjectString = bundle.getString("extra_BusCWPObject", "");
            if (!TextUtils.isEmpty(busCWPObjectString)) {
                busCWPObject = new BusCwpRule();
                busCWPObject.initFromJson(busCWPObjectString);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only to rule add, update and delete events whose data is a BusCwpRule. All three
     * reload the list from the cache; only add and update lead to the publish prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusCWPObjectEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_update_bus_cwp || event.eventId == R.id.model_add_bus_cwp || event.eventId == R.id.model_delete_bus_cwp) {
            if (event.data instanceof BusCwpRule) {
                BusCwpRule cwpObject = (BusCwpRule) event.data;
                DebugLog.debugPrint("CWPListFragment", "onBusCWPObjectEvent model_add_bus_cwp model_update_bus_cwp " + cwpObject.protocolName);
                adapter.replaceItems(DeviceCache.getInstance().listByRoom(busCWPObject.protocolType));
                //询问是否需要配置网关
                if (event.eventId == R.id.model_update_bus_cwp || event.eventId == R.id.model_add_bus_cwp) {
                    confirmSyncToPelriRo(cwpObject, true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on views without an ItemHolder tag are ignored; each branch works on the row's
        // rule, holder.item.
        int viewId = view.getId();
        if (view.getTag() instanceof ItemHolder) {
            final ItemHolder holder = (ItemHolder) view.getTag();
            switch (viewId) {
                //进配置页面
                case R.id.btnDeviceEdit: {
                    // Copies this fragment's arguments, so the config screen also gets the gateway
                    // and title, then replaces the rule with the clicked row's. For example,
                    // protocolType 5002 opens CWPCurtainConfigFragment. A type outside 5001 to
                    // 5004 leaves extra_className as it was in the copied arguments.
                    Bundle b = new Bundle(getArguments());
                    b.putString("extra_BusCWPObject", holder.item.json);
                    switch (holder.item.protocolType) {
                        case 5003: {
                            b.putString("extra_className", CWPAcConfigFragment.class.getName());
                            break;
                        }
                        case 5001:
                        case 5004: {
                            b.putString("extra_className", CWPLightConfigFragment.class.getName());
                            break;
                        }
                        case 5002: {
                            b.putString("extra_className", CWPCurtainConfigFragment.class.getName());
                            break;
                        }

                    }
                    FragmentHostActivity.launch(getContext(), b);

                    break;
                }
                // Tapping the row itself offers to publish that rule to the gateway.
                case R.id.itemRoot: {
                    confirmSyncToPelriRo(holder.item, true);
                    break;
                }
                // After confirmation, sends "app.user.buscwp.delete" with the record id.
                // onComplete posts a delete event so the list reloads, then shows the server
                // message. onResult deletes the local row and removes the rule from the cache only
                // when a row was actually deleted. Exceptions while building the request are only
                // printed.
                case R.id.device_danger_action_layout: {
                    DialogHelper.showConfirm(getContext(), getString(R.string.mudule_device_bus_cwp_delete), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            try {
                                final AccountInfo account = AccountManager.getInstance().getCurrentAccount();
                                JSONObject json = new JSONObject();
                                json.put("uid", account.uid);
                                json.put("pwd", account.pwd);
                                json.put("record_id", holder.item.recordId);

                                GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("app.user.buscwp.delete", json), new RequestHelper.RequestCallback() {
                                    @Override
                                    public void onComplete(ApiResponse response) {
                                        if (response.isSuccess()) {
                                            DeviceChangeEvent mDeviceChangeEvent = new DeviceChangeEvent();
                                            mDeviceChangeEvent.data = holder.item;
                                            mDeviceChangeEvent.eventId = R.id.model_delete_bus_cwp;
                                            EventBus.getDefault().post(mDeviceChangeEvent);

                                            SmartLinkApplication.current().showToast(response.message);

                                        } else {
                                            SmartLinkApplication.current().showError(getActivity(), response.message);
                                        }
                                    }

                                    @Override
                                    public void onResult(ApiResponse response) {
                                        if (response.isSuccess()) {
                                            int delete = DeviceBase.delete(SmartLinkApplication.current().getContentResolver(), account.uid, "com.jalrolor.app.smartlink.model.BusCWPObject", String.valueOf(holder.item.recordId));
                                            DebugLog.debugPrint("CWPListFragment", "delete BusCWPObject#" + delete);
                                            if (delete > 0) {
                                                DeviceCache.getInstance().removeDevice(holder.item);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    break;
                }
                // Adding a device needs a gateway; without one the user is asked to scan for it.
                case R.id.btnDeviceAdd: {
                    if (pelriRo == null) {
                        DialogHelper.showMessage(getContext(), getResources().getString(R.string.message_scan_gateway));
                    } else {
                        openAddModbus485Device(holder.item, pelriRo);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Builds a query JSON from the gateway (mac, label, home id) and the rule (index, type, icon,
     * name), with fixed device type, protocol category and protocol values. It then launches
     * CWPAddModbus485DeviceControllerFragment with a copy of the arguments, the rule JSON and a
     * title. A JSONException stops the launch and only prints the stack trace.
     */
    protected void openAddModbus485Device(BusCwpRule rule, DeviceControllerObject pelriRo) {
        try {
            Bundle arg = new Bundle(getArguments());
            JSONObject extraJson = new JSONObject();
            extraJson.put("device_mac", pelriRo.mac);
            extraJson.put("bxk_label", pelriRo.bxkLabel);
            extraJson.put("home_id", pelriRo.homeId);
            extraJson.put("device_type", "20");
            extraJson.put("device_protocol_category", 2);
            extraJson.put("device_protocol", 0);
            extraJson.put("protocol_index", rule.protocolIndex);
            extraJson.put("protocol_type", rule.protocolType);
            extraJson.put("device_icon", rule.protocolIcon);
            extraJson.put("device_name", rule.protocolName);

            arg.putString("Intents:extra_json_query", extraJson.toString());
            arg.putString("extra_BusCWPObject", rule.json);
            arg.putString("Intents:extra_title", getString(R.string.module_cwp_modbus_485_device_add_title));
            arg.putString("extra_className", CWPAddModbus485DeviceControllerFragment.class.getName());
            FragmentHostActivity.launch(getContext(), arg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before publishing. On confirm with a gateway, it opens SyncDataToPelriRoDialogActivity
     * with the rule JSON, the gateway JSON and the cwp_publish_to_super_repeater origin id.
     * Without a gateway, showErrorMessage decides whether the scan-gateway message appears; both
     * callers here pass true.
     */
    public void confirmSyncToPelriRo(final BusCwpRule rule, final boolean showErrorMessage) {
        DialogHelper.showConfirm(getContext(), getResources().getString(R.string.message_publish_cwp_to_super_repeater), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                if (pelriRo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_BusCWPObject", rule.json);
                    bundle.putString("extra_super_repeater_json_string", pelriRo.json);
                    //当前的函数可能被点击操作触发，也可能被事件总线发送的消息触发
                    bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.cwp_publish_to_super_repeater);
                    SyncDataToPelriRoDialogActivity.launch(getContext(), bundle);
                } else {
                    if (showErrorMessage) {
                        DialogHelper.showMessage(getContext(), getResources().getString(R.string.message_scan_gateway));
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String title = getArguments().getString("Intents:extra_title");
        // The title joins the CWP nav title and the "Intents:extra_title" argument with "--". If
        // that argument is missing, string concatenation puts the text null after the separator.
        activity.setTitle(getString(R.string.nav_item_cwp_title) + "--" + title);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item id reuses R.string.menu_add, which onOptionsItemSelected matches on, and the
        // item always shows in the action bar.
        MenuItem menuItem = menu.add(0, R.string.menu_add, 0,
                getString(R.string.menu_add_new_bus_cwp));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Opens the config screen for the list's protocol type with a copy of the arguments. That copy
     * still holds the list's own rule under extra_BusCWPObject, not a row's rule. It returns true
     * for this item, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_add) {
            Bundle bundle = new Bundle(getArguments());
            switch (busCWPObject.protocolType) {
                case 5003:
                    bundle.putString("extra_className", CWPAcConfigFragment.class.getName());
                    break;
                case 5001:
                case 5004:
                    bundle.putString("extra_className", CWPLightConfigFragment.class.getName());
                    break;
                case 5002:
                    bundle.putString("extra_className", CWPCurtainConfigFragment.class.getName());
                    break;
            }
            FragmentHostActivity.launch(getContext(), bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
