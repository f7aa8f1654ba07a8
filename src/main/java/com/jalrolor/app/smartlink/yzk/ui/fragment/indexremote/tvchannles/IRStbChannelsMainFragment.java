/*
 * Shows the set-top-box channel list stored on the server for one IR remote, lets the user add and
 * delete channels, and in bulk mode turns the selected channels into remote keys. onCreate reads
 * the device from the arguments and binds it to an entry in a static expiring cache. onStart then
 * either calls refresh(), whose data comes from loadInBackground and lands in onLoadResult, or
 * shows the cached channels. Ticked channels are kept by record id in checkedStates. In
 * "action_choose" mode they become macro keys built from the device's parsed digit keys and are
 * posted as a TvChannelsResultEvent; otherwise they become key-code keys packed into a new device
 * with protocol type 4003. EventBus handlers for device changes, copy completion and renames chain
 * the add, copy and resend steps together.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.permission.ExpiringValue;

import app.common.toast.SmartLinkApplication;

import app.device.edit.ICLICKAddDeviceHelper;

import app.address.AddressInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStbChannelsNumberKeyStudyModeFragment;
import com.jalrolor.app.swiperefreshlibrary.SimpleRefreshFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import event.CopyDeviceFinishEvent;
import event.NameChangeEvent;
import event.TvChannelsResultEvent;

import ir.prinorix.IrKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.command.GatewayRequestHelper;
import app.command.StudyCodeCodec;

import iclick.remote.ICLickRemoteHelper;

import event.DeviceChangeEvent;

import account.AccountInfo;

import account.AccountManager;

import dialog.DialogHelper;

import callback.DeviceCallback;

import tvchannel.ModeUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IRStbChannelsMainFragment extends SimpleRefreshFragment implements
        View.OnClickListener {

    /**
     * Multi-select action bar; onClick shows it in place of normalBar while in bulk mode and hides
     * it again on leaving.
     */
    private LinearLayout navLayout;
    /**
     * Remote whose channels are shown. Its id keys the static cache and the gateway requests, and
     * its ykMessage supplies the keys that parseChannels reads; onDeviceChanged replaces it when
     * an update for the same id arrives.
     */
    private DeviceControllerObject device;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_ir_tv_channels;
    }
    private Button bulkButton;
    /**
     * Read by ChannelViewHolder.bind to pick which row controls are visible, so every change is
     * followed by adapter.notifyDataSetChanged().
     */
    private int mode = MODE_NORMAL;
    private static final int MODE_NORMAL = 1, MODE_BULK = 2;
    /**
     * Record ids of ticked rows. Unticking removes the key instead of storing false, so size()
     * equals the number of ticked rows; the 1..8 limit in onClick and the list capacities in the
     * build methods rely on that. Cleared each time bulk mode is entered.
     */
    private HashMap<Long, Boolean> checkedStates = new HashMap<Long, Boolean>(100);
    /**
     * Set in onCreate when the cached list is expired or empty and cleared after a successful
     * load; onStart reads it to choose between a network reload and the cache.
     */
    private boolean needsRefresh = false;
    /**
     * One channel row. It keeps the bound channel so the delete click can reach it through the
     * view tag, and it records its checkbox changes in checkedStates.
     */
    public class ChannelViewHolder extends QADKRecyclerView.BaseViewHolder<ModeUtils> implements CompoundButton.OnCheckedChangeListener{
        private View itemLayout;
        public String title = "";
        private ModeUtils channel;
        public ImageView deleteIcon, moveIcon;
        private CheckBox checkBox;
        private View dragHandle;
        public ChannelViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            deleteIcon = (ImageView)itemView.findViewById(R.id.delete);
            moveIcon = (ImageView)itemView.findViewById(R.id.move);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }

        /**
         * Wires the row's clickable views to this holder and sets their tags to the holder, so
         * onClick can cast v.getTag() back to ChannelViewHolder. It then sets control visibility
         * from mode and restores the checkbox from checkedStates.
         */
        @Override
        public void bind(ModeUtils item, final int position) {
            super.bindData(item);
            deleteIcon.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
            itemLayout.setTag(this);

            textView.setText(item.getDisplayName());
            channel = item;
            deleteIcon.setTag(this);
            moveIcon.setOnClickListener(this);
            moveIcon.setTag(this);
            // Bulk mode shows only the checkbox; normal mode shows the delete icon and drag
            // handle. The move icon is hidden again just below in both cases.
            if (mode == MODE_BULK) {
                deleteIcon.setVisibility(View.GONE);
                moveIcon.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                dragHandle.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
                moveIcon.setVisibility(View.VISIBLE);
                dragHandle.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }
            //上下移动图标隐藏
            moveIcon.setVisibility(View.GONE);

            // The listener is detached before the stored state is applied, so setChecked on a
            // recycled row does not run onCheckedChanged. It is attached again only after the tag
            // and state are set.
            checkBox.setOnCheckedChangeListener(null);
            // The record id is stored as a boxed Long; onCheckedChanged casts the tag back to Long
            // to find the entry.
            checkBox.setTag(item.recordId);
            Boolean isChecked = checkedStates.get(item.recordId);
            if (isChecked != null && isChecked) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(this);
        }

        /**
         * Adds the row's record id on tick and removes it on untick, which keeps checkedStates
         * holding true values only.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Long id = (Long)buttonView.getTag();
            if (isChecked == true) {
                checkedStates.put(id, true);
            } else {
                checkedStates.remove(id);
            }
        }
    }

    /**
     * Channel cache keyed by device id and shared by every instance of this fragment in the
     * process, so a reopened screen can reuse the last list. The map uses insertion order, and
     * removeEldestEntry drops the earliest inserted entry once a put makes the size 51, capping it
     * at 50 devices.
     */
    private static final LinkedHashMap<Long, ExpiringValue<CacheEntry>> fragmentCache = new LinkedHashMap<Long, ExpiringValue<CacheEntry>>(50) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, ExpiringValue<CacheEntry>> eldest) {
            if (size() > 50)
                return true;
            // The base implementation returns false, so nothing is evicted at 50 entries or fewer.
            return super.removeEldestEntry(eldest);
        }
    };

    /**
     * Built in onCreate and attached to the RecyclerView in initViews, which depends on onCreate
     * having run first.
     */
    protected RecyclerBaseAdapter<ModeUtils> adapter;

    private QADKRecyclerView recyclerView;

    /**
     * Wraps channelCache. Load, add, delete and rename all change that same CacheEntry object in
     * place, so their changes stay in the static cache.
     */
    private ExpiringValue<CacheEntry> cacheEntry;
    private CacheEntry channelCache;

    private View normalBar;
    /**
     * Opens FragmentHostActivity with this class name and the channel-edit title added to the
     * bundle; a null bundle is replaced by an empty one first.
     */
    public static void start(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("extra_className", IRStbChannelsMainFragment.class.getName());
        bundle.putString("Intents:extra_title", context.getString(R.string.remote_channel_edit_title));
        FragmentHostActivity.start(context, bundle);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        recyclerView = (QADKRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.initLinearLayout(1, -1, 5, -1);
        recyclerView.setAdapter(adapter);

        normalBar = rootView.findViewById(R.id.action_bar);
        bulkButton = (Button) rootView.findViewById(R.id.action_bulk);
        bulkButton.setOnClickListener(this);
        // Starts in normal mode with the multi-select bar hidden; onClick swaps the two bars.
        normalBar.setVisibility(View.VISIBLE);
        navLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_multi);
        navLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.master_select_clear_botton).setOnClickListener(this);
        rootView.findViewById(R.id.action_copy).setOnClickListener(this);
        View action_close = rootView.findViewById(R.id.action_close);
        action_close.setOnClickListener(this);

        // In "action_choose" mode the close button replaces the bulk button. Both buttons enter
        // bulk mode in onClick, but in this mode action_copy returns macro keys instead of
        // creating a device.
        if ("action_choose".equals(getArguments().getString("IRStbChannelsMainFragment:extra_action", ""))) {
            action_close.setVisibility(View.VISIBLE);
            bulkButton.setVisibility(View.GONE);
        } else {
            action_close.setVisibility(View.GONE);
            bulkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ApiResponse results are handled. On success the adapter gets the channel list; on
     * failure the server message is shown in a dialog.
     */
    @Override
    protected void onLoadResult(Object o) {
        if (o instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) o;
            if (apiResponse.isSuccess()) {
                //刷新完成后更新列表
                adapter.replaceItems((List<ModeUtils>) apiResponse.result);
            } else {
                DialogHelper.showMessage(getContext(), apiResponse.message);
            }
        }
    }

    /**
     * Sends a synchronous channel query with the account credentials, this device's id and the
     * current home id. On success it parses "channels" into the cache and takes "index_name" as
     * the cached name. The returned response carries the list in result, which stays null when
     * "channels" does not parse.
     */
    @Override
    protected Object loadInBackground() {
        //请求数据
        ApiResponse apiResponse = new ApiResponse();
        List<ModeUtils> list = null;
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "app.remote.channel.collections.query");
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", accountInfo.uid);
            paraObject.put("pwd", accountInfo.pwd);

            paraObject.put("device_id", String.valueOf(device.id));
            paraObject.put("home_id", String.valueOf(AddressInfo.current.id));
            queryObject.put("para", paraObject);
            DebugLog.debugPrint("IRStbChannelsMainFragment", "loadHomeDefenceConfig device_id " + device.id);
            apiResponse = GatewayRequestHelper.requestSync(false, queryObject);
            if (apiResponse.isSuccess()) {
                list = ModeUtils.fromJsonArray(apiResponse.json.optJSONArray("channels"));
                if (list != null) {
                    //重新更新数据
                    channelCache.channels = list;
                    channelCache.name = apiResponse.json.optString("index_name", "");
                    // A missing or empty "index_name" is replaced with the default remote name
                    // string.
                    if (TextUtils.isEmpty(channelCache.name)) {
                        channelCache.name = getString(R.string.mine_defence_remote_default_name);
                    }
                    // The mutated entry is stored back into the ExpiringValue held in the static
                    // cache.
                    cacheEntry.setValue(channelCache);
                }
                // Cleared on any successful response, even when no list could be parsed.
                needsRefresh = false;
                apiResponse.result = list;
            }
        }catch (JSONException e) {
            e.printStackTrace();
            // A JSON error becomes a response with code -1 and the exception's message, so the
            // caller gets a response instead of an exception.
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return apiResponse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, including while no view exists.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        device = new DeviceControllerObject();
        device.loadFromJson(getArguments().getString("Intents:extra_json_query", ""));

        // On a cache miss a fresh entry with channels still null is inserted, which makes
        // needsRefresh true below.
        cacheEntry = fragmentCache.get(device.id);
        if (cacheEntry == null) {
            cacheEntry = new ExpiringValue<CacheEntry>();
            channelCache = new CacheEntry();
            cacheEntry.setValue(channelCache);
            fragmentCache.put(device.id, cacheEntry);
        } else {
            channelCache = cacheEntry.getValue();
        }

        //设置adapter
        adapter = new RecyclerBaseAdapter<ModeUtils>() {
            // Each row inflates simple_edit_text_item, and setClickListener routes the holder's
            // clicks to this fragment's onClick.
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(
                    ViewGroup parent, int viewType) {
                QADKRecyclerView.BaseViewHolder viewHolder =
                        new ChannelViewHolder(LayoutInflater.from(IRStbChannelsMainFragment.this.getContext()).inflate(R.layout.simple_edit_text_item, parent, false));
                viewHolder.setClickListener(IRStbChannelsMainFragment.this);
                return viewHolder;
            }
        };
        // Example: a new cache entry has channels == null, so needsRefresh is true and onStart
        // calls refresh(); an unexpired entry with 5 channels sets it false and onStart shows the
        // cached list.
        if (cacheEntry.isExpired() || channelCache.channels == null || channelCache.channels.size() == 0) {
            needsRefresh = true;
        } else {
            needsRefresh = false;
        }
        //设置新添加频道的默认参数
        addRequest.homeId = String.valueOf(AddressInfo.current.id);
        // Template handed to the add dialog as remoteInfo. It carries the current home id, this
        // device id and record id 0; the same object is reused for every add.
        addRequest.deviceId = String.valueOf(device.id);
        addRequest.recordId = 0L;
    }

    /**
     * Cached per-device data. name is written by loadInBackground and onNameChangeEvent; channels
     * is the list that the build methods, adds and deletes work on.
     */
    private static class CacheEntry {
        String name = "";
        private List<ModeUtils> channels;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the "add channel" action, which onOptionsItemSelected handles by its menu_add id.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_add, 0, R.string.series_list_add_channel);
        menuItem.setIcon(R.drawable.ic_action_add_2);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private ModeUtils addRequest = new ModeUtils();

    /**
     * 根据勾选的频道，动态生成按键顺序，发送给iclick，在iclick创建遥控器
     * @return 频道对应的按键列表，没有勾选的频道时返回null
     */
    public List<DeviceKey> buildKeyCodeChannels() {
        // Walks channelCache.channels in list order and emits a key for each ticked channel, with
        // keyIndex starting at 3 and rising by one per emitted key. Each digit of the channel
        // number is replaced by a fixed two-character code and any other character is dropped.
        // Example: ticked channels "12" and "5" give keyIndex 3 with value "03"+"04"="0304", then
        // keyIndex 4 with value "02". If the ticked ids match no cached channel, the list comes
        // back empty rather than null.
        if (checkedStates.size() > 0) {
            List<DeviceKey> channels = new ArrayList<DeviceKey>(checkedStates.size());
            try {
                Boolean isChecked = null;
                //递增生成
                int recordKeyId = 3;
                // Reused across channels; setLength(0) below clears it for each one.
                StringBuilder stringBuilder = new StringBuilder();
                for (ModeUtils modeUtils : channelCache.channels) {
                    isChecked = checkedStates.get(modeUtils.recordId);
                    if (isChecked != null && isChecked == true) {
                        DeviceKey deviceKey = new DeviceKey();
                        deviceKey.name = modeUtils.name;
                        deviceKey.keyIndex = recordKeyId;
                        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                        keyValue.type = DeviceKey.TYPE_KEY_CODE;
                        keyValue.param = DeviceKey.DEFAULT_PARAM;
                        stringBuilder.setLength(0);
                        String code = modeUtils.number;
                        int codeLength = code.length();
                        // Maps one digit at a time, so a three-digit number yields a six-character
                        // value.
                        for (int i = 0; i < codeLength; i++) {
                            char c = code.charAt(i);
                            if (c == '0') {
                                stringBuilder.append("01");
                            } else if (c == '1') {
                                stringBuilder.append("03");
                            } else if (c == '2') {
                                stringBuilder.append("04");
                            } else if (c == '3') {
                                stringBuilder.append("07");
                            } else if (c == '4') {
                                stringBuilder.append("08");
                            } else if (c == '5') {
                                stringBuilder.append("02");
                            } else if (c == '6') {
                                stringBuilder.append("05");
                            } else if (c == '7') {
                                stringBuilder.append("06");
                            } else if (c == '8') {
                                stringBuilder.append("09");
                            } else if (c == '9') {
                                stringBuilder.append("0a");
                            }
                        }
                        keyValue.value = stringBuilder.toString();
                        deviceKey.values.add(keyValue);
                        channels.add(deviceKey);
                        recordKeyId++;
                    }
                }
            } catch (Exception e) {
                // Any exception while building, such as a null channel list or a null number,
                // makes the method return null instead of a partial list.
                e.printStackTrace();
                return null;
            }
            return channels;
        }
        return null;
    }

    /**
     * 根据勾选的频道，使用已有的0-9数字按键为每个频道生成一个宏定义按键
     *
     * @return 宏定义按键列表，没有勾选的频道时返回null
     */
    public List<DeviceKey> buildMacroChannels() {
        // Needs this.channels filled by parseChannels, which checkChannelCount calls beforehand.
        // Keys are looked up by name using each single digit as a string, so the digit keys must
        // be named "0" to "9". Key ids start at "extra_key_index_start" from the arguments, or 3
        // when absent. Example: number "15" with keys "1" and "5" gives param 2, value
        // "t/p:v;t/p:v;" built from each key's first value, and macroKeyNames "1;5;".
        if (checkedStates.size() > 0) {
            List<DeviceKey> channels = new ArrayList<DeviceKey>(checkedStates.size());
            try {
                //数字按键只有10个，事先初始化大小
                HashMap<String, DeviceKey> keyCodeMaps = new HashMap<String, DeviceKey>(10);
                // When two keys share a name, the later one overwrites the earlier one in the map.
                for (DeviceKey deviceKey : this.channels) {
                    keyCodeMaps.put(deviceKey.name, deviceKey);
                }

                Boolean isChecked = null;
                //递增生成
                int recordKeyId = getArguments().getInt("extra_key_index_start", 3);
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder nameBuilder = new StringBuilder();
                StringBuilder valueBuilder = new StringBuilder();
                for (ModeUtils modeUtils : channelCache.channels) {
                    isChecked = checkedStates.get(modeUtils.recordId);
                    if (isChecked != null && isChecked == true) {
                        DeviceKey deviceKey = new DeviceKey();
                        deviceKey.name = modeUtils.name;
                        deviceKey.keyId = recordKeyId;
                        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                        keyValue.type = DeviceKey.TYPE_MACRO;
                        stringBuilder.setLength(0);
                        // param is the full digit count, even for digits that get no matching key
                        // below.
                        keyValue.param = modeUtils.number.length();
                        nameBuilder.setLength(0);
                        valueBuilder.setLength(0);
                        DeviceKey tempkeyItem = null;

                        //动态生成宏定义，使用Name和KeyValue两个数组
                        for (int i = 0; i < keyValue.param; i++) {
                            tempkeyItem = keyCodeMaps.get(String.valueOf(modeUtils.number.charAt(i)));
                            // A digit whose key is missing or has no values adds nothing to either
                            // the names or the value string.
                            if (tempkeyItem != null && tempkeyItem.hasValues()) {
                                DeviceKey.KeyValue tempKeyValue = tempkeyItem.getKeyValue(0);
                                nameBuilder.append(tempkeyItem.name).append(";");
                                valueBuilder.append(tempKeyValue.type).append("/").append(tempKeyValue.param).append(":").append(tempKeyValue.value).append(";");
                            }
                        }
                        keyValue.value = valueBuilder.toString();
                        keyValue.extra = new JSONObject();
                        // A failure here is only logged, so the key is still emitted without
                        // macroKeyNames.
                        try {
                            keyValue.extra.put("macroKeyNames", nameBuilder.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        deviceKey.values.add(keyValue);
                        channels.add(deviceKey);
                        recordKeyId++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return channels;
        }
        return null;
    }

    /**
     * 检查是否已有0-9共10个数字按键
     *
     * @param isShowDialog 不满足时是否弹出提示窗口
     * @return 是否已有10个数字按键
     */
    protected boolean checkChannelCount(boolean isShowDialog) {
        // Parses the device keys and accepts only a count of exactly 10 valid keys, whatever their
        // names. On failure with isShowDialog set, confirming the dialog opens the number-key
        // study screen with a copy of the arguments, a new title and the class-name hash as an
        // origin marker. It returns false whether or not the dialog is shown.
        parseChannels();
        if (channels.size() != 10) {
            if (isShowDialog) {
                DialogHelper.showConfirm(getContext(), getString(R.string.super_iclick_channel_at_least_3_index), new DialogHelper.DialogCallback(){
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        Bundle args = new Bundle(getArguments());
                        args.putString("Intents:extra_title", getString(R.string.stb_edit_number_title));
                        args.putInt("IRAutoStudyCodeModePanelFragment:extra_from", IRStbChannelsMainFragment.class.getName().hashCode());
                        SuperiCLICKStbChannelsNumberKeyStudyModeFragment.start(getContext(), args);
                    }
                });
            }
            return false;
        }
        return true;
    }
    /**
     * Valid keys parsed from device.ykMessage. parseChannels replaces the whole list with the
     * filterValid result rather than filling this instance.
     */
    private List<DeviceKey> channels = new ArrayList<DeviceKey>(100);
    /**
     * Guards parseChannels so it parses once. onDeviceChanged resets it when this device is
     * updated.
     */
    private boolean channelsLoaded = false;
    //将按键从字符串转成对象，放到内存中。每次更新完遥控器都需要重新加载
    private synchronized void parseChannels() {
        // The flag is set even after a parse exception, so a failed parse is not retried until the
        // flag is reset.
        if (channelsLoaded == false) {
            channels.clear();
            try {
                // An empty ykMessage leaves the list cleared, so checkChannelCount then fails with
                // a count of 0.
                if (!TextUtils.isEmpty(device.ykMessage)) {
                    JSONArray jsonArray = new JSONArray(device.ykMessage);
                    int length = jsonArray.length();
                    List<DeviceKey> list = new ArrayList<DeviceKey>(length);
                    for (int i = 0;i<length;i++) {
                        list.add(DeviceKey.fromJson(jsonArray.getJSONObject(i)));
                    }
                    channels = IrKey.KeyTypeUtil.filterValid(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelsLoaded = true;
        }
    }
    /**
     * Builds key-code keys and does nothing when there are none. Otherwise it copies this device's
     * JSON, overrides the name, record_id -1, protocol type 4003, key list and device name, and
     * hands the result to ICLICKAddDeviceHelper.addDevice. The DeviceChangeEvent for that new
     * device is what later leads onDeviceChanged to openCopyActivity.
     */
    private void sendSelectedChannels() {
        List<DeviceKey> channelList = buildKeyCodeChannels();
        if (channelList != null && channelList.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (DeviceKey deviceKey : channelList) {
                    jsonArray.put(deviceKey.toJson());
                }

                // Starting from the current device's JSON carries over every field not overridden
                // below.
                JSONObject yk_code_json = new JSONObject(device.json);
                yk_code_json.put("device_setname", getString(R.string.super_iclick_select_channel_index_edit_title));
                yk_code_json.put("record_id", -1);
                yk_code_json.put("protocol_type", 4003);
                yk_code_json.put("ykmessageStr", jsonArray.toString());
                yk_code_json.put("device_name", device.getAliasOrName());
                DeviceControllerObject channelsDevice = new DeviceControllerObject();
                channelsDevice.loadFromJson(yk_code_json);
                ICLICKAddDeviceHelper.addDevice(getContext(), channelsDevice);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or adding is shown to the user as a toast with the
                // exception message.
                SmartLinkApplication.current().showMessageToast(e.getMessage());
            }
        }
    }

    /**
     * Adding a channel requires the 10 digit keys to exist; other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_add) {
            if(checkChannelCount(true)) {
                IRStbChannelAddDialogFragment dialogFragment = new IRStbChannelAddDialogFragment();
                dialogFragment.setTitle(getString(R.string.series_list_add_channel));
                dialogFragment.setHint(getString(R.string.joyshu_server_input_channel_name_hit));
                dialogFragment.remoteInfo = addRequest;
                dialogFragment.setListener(new IRStbChannelAddDialogFragment.OnChannelAddedListener() {
                    @Override
                    public void onChannelAdded(ModeUtils modeUtils) {
                        // The new channel goes to index 0 of both the adapter and the cache list,
                        // keeping their positions aligned for the index-based removal in
                        // deleteChannel.
                        adapter.addItem(0, modeUtils);
                        // The cache list is still null when no load has succeeded yet.
                        if (channelCache.channels == null) {
                            channelCache.channels = new ArrayList<ModeUtils>();
                        }
                        channelCache.channels.add(0, modeUtils);
                        SmartLinkApplication.current().showToast(R.string.joyshu_server_add_channel_finish);
                    }
                });
                dialogFragment.show(getChildFragmentManager(), "IRStbChannelsMainFragment");
            }
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Runs every time the fragment starts. With a valid cache it re-shows the cached list without
     * a network call.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (needsRefresh) {
            //远程加载数据
            refresh();
        } else {
            //加载缓存数据
            adapter.replaceItems(channelCache.channels);
        }
    }

    /**
     * 列出指定类型的遥控器供选择，已选择过遥控器时直接回调
     * @param deviceType 遥控器类型
     * @param callback 回调
     */
    protected void chooseRemoteDevice(final String deviceType, final DeviceCallback callback) {
        // A previously chosen targetDevice is returned at once without a dialog. The candidate
        // remotes are fetched only while remoteDevices is null and reused after that. With no
        // candidates a message is shown and the callback is never called.
        if (targetDevice != null) {
            callback.onDeviceSelected(targetDevice);
            return;
        }
        if (remoteDevices == null) {
            remoteDevices = ICLickRemoteHelper.getHomeRemotesByType(deviceType);
        }
        // 弹出选择遥控器的对话框
        String[] remoteNames = new String[remoteDevices.size()];
        int index = 0;
        for (DeviceControllerObject remote : remoteDevices) {
            remoteNames[index++] = remote.getAliasOrName();
        }
        // The name array is built before this check, which is harmless with zero remotes.
        if (remoteDevices.size() == 0) {
            DialogHelper.showMessage(getContext(), getString(R.string.remoter_none_suitable_remote));
            return;
        }
        // The dialog is not cancelable, so it closes only through the cancel button, which reports
        // null, or through a list item, which reports that remote.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.popup_update_select_target_remote_dialog_title)
                .setCancelable(false)
                .setPositiveButton(R.string.ir_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDeviceSelected(null);
                        }
                    }
                })
                .setItems(remoteNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceControllerObject deviceControllerObject = remoteDevices.get(which);
                        if (callback != null) {
                            callback.onDeviceSelected(deviceControllerObject);
                        }
                    }
                }).show();
    }
    /**
     * Candidate remotes for chooseRemoteDevice; in this class it is only assigned while null.
     */
    List<DeviceControllerObject> remoteDevices;
    /**
     * Remote chosen in the copy flow. openCopyActivity reads its JSON, and onDeviceChanged acts on
     * protocol 4003 devices only while it is set.
     */
    private DeviceControllerObject targetDevice;
    /**
     * Dispatches by view id: row delete, the two buttons that enter bulk mode, copy/confirm of the
     * selection, and leaving bulk mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete) {
            // The tag was set to the holder in bind; the holder's current adapter position is
            // passed to deleteChannel.
            ChannelViewHolder channelViewHolder = (ChannelViewHolder) v.getTag();
            //请求服务器删除
            deleteChannel(channelViewHolder.channel, channelViewHolder.getAdapterPosition());
        } else if (id == R.id.action_close) {
            // action_close and action_bulk both enter bulk mode when the list is non-empty and
            // differ only in the toast. Swipe refresh is disabled so a reload cannot replace the
            // list during selection.
            if (adapter.getItemCount() == 0) {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning_tip_sync_channel_empty));
                return;
            }
            swipeRefreshLayout.setEnabled(false);
            navLayout.setVisibility(View.VISIBLE);
            normalBar.setVisibility(View.GONE);
            checkedStates.clear();
            mode = MODE_BULK;
            adapter.notifyDataSetChanged();
        } else if (id == R.id.action_bulk) {
            if (adapter.getItemCount() == 0) {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning_tip_sync_channel_empty));
                return;
            }
            swipeRefreshLayout.setEnabled(false);
            navLayout.setVisibility(View.VISIBLE);
            normalBar.setVisibility(View.GONE);
            checkedStates.clear();
            mode = MODE_BULK;
            adapter.notifyDataSetChanged();
            SmartLinkApplication.current().showToast(R.string.super_iclick_minimum_select_channel_index);
        } else if (id == R.id.action_copy) {
            // Choose-mode flow: it needs exactly 10 digit keys, at least one ticked channel and
            // non-null macro keys, then posts the keys and closes the host activity. When the key
            // check fails, its dialog is shown and no toast follows.
            if ("action_choose".equals(getArguments().getString("IRStbChannelsMainFragment:extra_action", ""))) {
                if (checkChannelCount(true)){
                    if (checkedStates.size() > 0) {
                        List<DeviceKey> macroKeys = buildMacroChannels();
                        if (macroKeys != null){
                            TvChannelsResultEvent keyValue = new TvChannelsResultEvent();
                            keyValue.keys = macroKeys;
                            keyValue.actionId = R.id.model_choose_tv_channel;
                            EventBus.getDefault().post(keyValue);
                            getActivity().finish();
                            return;
                        }
                    }
                    SmartLinkApplication.current().showToast(R.string.super_iclick_minimum_select_choose_tv_channel_action_chooser_middle);
                }
                return;
            }


            // Device-creation flow accepts 1 to 8 ticked channels. Example: 9 ticked gives only
            // the toast, and 0 does the same.
            if (checkedStates.size() > 0 && checkedStates.size() <= 8) {
                if(checkChannelCount(true)) {
                    // Clearing the earlier choice makes chooseRemoteDevice show the picker again
                    // instead of reusing it.
                    targetDevice = null;
                    chooseRemoteDevice(null, new DeviceCallback() {
                        @Override
                        public void onDeviceSelected(DeviceControllerObject selectedDevice) {
                            // The cancel button reports null, which ends the flow here.
                            if (selectedDevice != null) {
                                targetDevice = selectedDevice;
                                sendSelectedChannels();
                            }
                        }
                    });
                }
            } else {
                SmartLinkApplication.current().showToast(R.string.super_iclick_minimum_select_channel_index);
            }
        } else if (id == R.id.master_select_clear_botton) {
            // Leaves bulk mode without clearing checkedStates; the selection is cleared the next
            // time bulk mode is entered.
            navLayout.setVisibility(View.GONE);
            normalBar.setVisibility(View.VISIBLE);
            mode = MODE_NORMAL;
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Sends an asynchronous delete for the channel's home and record id while dialog 10008 is
     * shown, and onComplete removes the dialog. showDialog comes after every put that can throw,
     * so a JSONException only logs and never leaves the dialog open. On success the item is
     * removed from the cache and the adapter at the position captured at click time.
     */
    private void deleteChannel(final ModeUtils channel, final int position) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "app.remote.channel.collections.delete");
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", accountInfo.uid);
            paraObject.put("pwd", accountInfo.pwd);
            paraObject.put("home_id", channel.homeId);
            paraObject.put("record_id", channel.recordId);

            queryObject.put("para", paraObject);
            DebugLog.debugPrint("IRStbChannelsMainFragment", "deleteChannel record_id " + channel.recordId);
            showDialog(10008);
            // All handling is in onComplete; onResult is left empty.
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    removeDialog(10008);
                    if (apiResponse.isSuccess()) {
                        //重新更新列表
                        channelCache.channels.remove(position);
                        adapter.removeItem(position);
                        SmartLinkApplication.current().showMessageToast(apiResponse.message);
                    } else {
                        //删除频道失败
                        DialogHelper.showMessage(getContext(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to add and update events carrying a device. An update to this device swaps it in
     * and forces a re-parse so the digit-key checks see the new keys. A protocol 4003 device saved
     * while a target is chosen is copied onto that target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_add_device_controller || event.eventId == R.id.model_update_device_controller) {
            //收到同步或者添加新遥控器或者更新同步的遥控器成功
            if(event.data instanceof DeviceControllerObject) {
                DeviceControllerObject device = (DeviceControllerObject) event.data;
                DebugLog.debugPrint("IRStbChannelsMainFragment", "onFunDeviceListChanged model_add_device_controller model_update_device_controller " + device.getDisplayName());
                if (device.id == this.device.id) {
                    //更新了当前遥控器，需要重新加载按键数据
                    this.device = device;
                    channelsLoaded = false;
                    parseChannels();
                } else if (StudyCodeCodec.needsExtraPayload(device)) {
                    try {
                        int protocolType = StudyCodeCodec.getProtocolType(device);
                        // 4003 matches the protocol_type written by sendSelectedChannels.
                        if (protocolType == 4003 && targetDevice != null) {
                            DebugLog.debugPrint("IRStbChannelsMainFragment", "索引遥控器保存成功 " + device.getAliasOrName());
                            openCopyActivity(device);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Opens the copy screen with the saved device as source and targetDevice as destination,
     * without a confirm dialog. It needs targetDevice to be non-null, which its only caller
     * checks.
     */
    private void openCopyActivity(DeviceControllerObject sourceDevice) {
        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_json_query", sourceDevice.json);
        bundle.putString("EXTRA_iCLICK_JSON", targetDevice.json);
        bundle.putBoolean("extra_show_confirm_dialog", false);
        iCLICKCopyDeviceToRemoteActivity.launch(getContext(), bundle);
    }

    /**
     * Handled only while attached, because registration lasts until onDestroy and
     * sendSelectedChannels needs the context and string resources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oniCLICKCopyInnerDeviceFinishEvent(CopyDeviceFinishEvent event) {
        DebugLog.debugPrint("IRStbChannelsMainFragment", "oniCLICKCopyInnerDeviceFinishEvent isAdded="+isAdded());
        if (isAdded()) {
            if (StudyCodeCodec.needsExtraPayload(event.device)) {
                try {
                    int protocolType = StudyCodeCodec.getProtocolType(event.device);
                    // When this device finishes copying with protocol type 4002, the selected
                    // channels are sent again, which starts another add and copy through
                    // onDeviceChanged. A 4003 result is only logged.
                    if (event.device.id == device.id && protocolType == 4002) {
                        //同步索引源遥控器成功
                        DebugLog.debugPrint("IRStbChannelsMainFragment", "同步索引源遥控器成功");
                        sendSelectedChannels();
                    } else if (protocolType == 4003) {
                        //同步索引遥控器到iclick成功
                        DebugLog.debugPrint("IRStbChannelsMainFragment", "同步索引遥控器成功");
                    }
                } catch (NumberFormatException e) {
                    // A protocol type that does not parse is logged and the event is ignored.
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * A rename from the device dialog for this device updates the shared cached name in place, so
     * later instances using the same cache entry see it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameChangeEvent(NameChangeEvent event) {
        if (event.source == R.id.delegate_FunDeviceDialogFragment) {
            if (event.deviceId == device.id) {
                channelCache.name = event.name;
                DebugLog.debugPrint("IRStbChannelsMainFragment", "onNameChangeEvent new index source name " + event.name);
            }
        }
    }
}
