/*
 * Lists the stored timer groups of one device and opens the add screen for new ones. onCreate
 * reads the device from the Intents:extra_json_query argument and registers on the default
 * EventBus. onViewCreated builds the list, and loadGroups fills it from the current account's
 * stored rows whose MAC matches the device. onClick seeds a TimerEventGroup with the device's
 * identity and starts TimerEventAddFragment. When a successful-add DeviceChangeEvent arrives, the
 * group gets the account uid, is inserted, and the list is reloaded.
 */
package com.jalrolor.app.smartlink.ui.fragment.timerevent;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import account.Account;
import account.AccountManager;
import app.address.AddressInfo;
import app.address.DeviceBase;
import app.device.command.DeviceControllerObject;
import app.device.command.TimerEventGroup;
import event.DeviceChangeEvent;

/**
 * The timer events of one AC device (Intents:extra_json_query), kept in the local store; the add
 * button opens TimerEventAddFragment for this device and a saved event joins the list.
 */
public class TimerEventListFragment extends QADKFragment implements View.OnClickListener {
    private DeviceControllerObject device;
    /**
     * Kept in the same order as the adapter's rows; loadGroups rebuilds it from scratch each time.
     */
    private final List<TimerEventGroup> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = new DeviceControllerObject();
        // The fragment must be created with arguments that hold the device JSON under this key.
        device.initFromJson(getArguments().getString("Intents:extra_json_query"));
        // Registered for the whole fragment lifetime, so an event can arrive before onViewCreated,
        // while adapter is still null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_timer_event_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.timer_event_list);
        emptyView = view.findViewById(R.id.timer_event_empty);
        view.findViewById(R.id.timer_event_add_button).setOnClickListener(this);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        loadGroups();
    }

    /** The stored timer groups of this device. */
    private void loadGroups() {
        groups.clear();
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            // The query filters only by uid and record type; a fresh TimerEventGroup is made here
            // just to read its typeName.
            Cursor cursor = DeviceBase.queryCursor(getContext().getContentResolver(), account.uid, new TimerEventGroup().typeName);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        TimerEventGroup group = DeviceBase.fromCursor(cursor, TimerEventGroup.class);
                        // The device filter happens here, comparing MACs without regard to case.
                        if (group != null && group.mac.equalsIgnoreCase(device.mac)) {
                            groups.add(group);
                        }
                    }
                } finally {
                    // In finally, so the cursor is closed even if reading a row throws.
                    cursor.close();
                }
            }
        }
        // Also runs when there is no account, so the list empties and the empty view shows.
        showGroups();
    }

    private void showGroups() {
        adapter.clear();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (TimerEventGroup group : groups) {
            // A timeStart of zero or less counts as unset and shows no time. An enabled group with
            // timeStart 0 shows two spaces followed by its repeat description, and a disabled
            // group gets " (-)" appended.
            String time = group.timeStart > 0 ? format.format(new Date(group.timeStart)) : "";
            adapter.add(time + "  " + group.getRepeatDescription() + (group.enabled ? "" : " (-)"));
        }
        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        TimerEventGroup group = new TimerEventGroup();
        try {
            JSONObject json = new JSONObject();
            // The device id is stored as a string. The home id is an empty string when no home is
            // current.
            json.put("deviceinfo_userinfo_id", String.valueOf(device.id));
            json.put("protocol", device.protocol);
            json.put("protocol_category", device.protocolCategory);
            json.put("mac", device.mac);
            json.put("home_id", AddressInfo.current == null ? "" : String.valueOf(AddressInfo.current.homeId));
            group.initFromJson(json);
            group.json = json.toString();
        } catch (JSONException e) {
            // If building the seed fails, nothing opens.
            return;
        }
        TimerEventAddFragment.start(getContext(), group, null);
    }

    /** A timer event saved by TimerEventAddFragment is stored and listed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEventChange(DeviceChangeEvent event) {
        // Any other event id or payload is ignored. The group's MAC is not checked here, so a
        // group for another device is still stored, but loadGroups leaves it out of this list.
        if (event.eventId == R.id.action_device_timer_event_add_success && event.data instanceof TimerEventGroup) {
            TimerEventGroup group = (TimerEventGroup) event.data;
            Account account = AccountManager.getInstance().getAccount();
            if (account != null) {
                group.uid = account.uid;
            }
            group.insert(getContext().getContentResolver(), null);
            // The reload is skipped before the view exists; onViewCreated loads the list then
            // anyway.
            if (adapter != null) {
                loadGroups();
            }
        }
    }
}
