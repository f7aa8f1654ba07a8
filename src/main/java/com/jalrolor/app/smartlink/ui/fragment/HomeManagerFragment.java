/*
 * Manages the logged-in account's homes, which are read from the local content store by
 * queryHomes. Tapping a home runs selectHome. That sets the static AddressInfo.current, saves the
 * home's id in the first-launch preferences and posts a DeviceChangeEvent with event_home_changed.
 * Other screens call ensureHomeSelected, or one of its aliases, to restore a current home: it
 * checks the login, queries the store, keeps the current home if it is still listed, and otherwise
 * picks the remembered id or the first home. NewHomeFragment sends the cloud request, saves the
 * returned home locally and posts it as an ObjectIntPair, which appGatewayBaseResultEvent answers
 * by reloading the list.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.ui.fragment.QADKRefreshHomeManagerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import account.Account;
import account.AccountManager;
import app.address.AddressInfo;
import app.address.DeviceBase;
import app.address.ObjectIntPair;
import app.command.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.PreferenceHelper;
import app.util.RequestHelper;
import dialog.DialogHelper;
import event.DeviceChangeEvent;
import holder.ItemViewHolder;

/**
 * The homes of the logged-in account: lists them from the local store and makes the tapped one the
 * current home (AddressInfo.current). The static helpers pick the current home for the other screens.
 */
public class HomeManagerFragment extends QADKRefreshHomeManagerFragment {
    /**
     * Preference key that holds the current home's homeId, or -1 when selectHome was given null.
     */
    static final String KEY_CURRENT_HOME = "key_current_home_id";

    /** A home as the cloud sends it (login answer "homes"). */
    public static AddressInfo parseHouseInfo(JSONObject json) {
        AddressInfo home = DeviceBase.fromJson(AddressInfo.class, json);
        // A home without a uid takes the logged-in account's uid, so isHomeOwner then counts it as
        // that account's home.
        if (home != null && TextUtils.isEmpty(home.uid)) {
            Account account = AccountManager.getInstance().getAccount();
            if (account != null) {
                home.uid = account.uid;
            }
        }
        return home;
    }

    /** The homes of the logged-in account kept in the local store. */
    public static List<AddressInfo> queryHomes(Context context) {
        List<AddressInfo> homes = new ArrayList<>();
        Account account = AccountManager.getInstance().getAccount();
        // Without an account the result is an empty list, never null, so callers can test isEmpty
        // directly.
        if (account == null) {
            return homes;
        }
        ContentResolver resolver = context.getContentResolver();
        // Only rows of the account's uid and the home type are read. The finally block closes the
        // cursor even if conversion throws, and rows that convert to null are skipped.
        Cursor cursor = DeviceBase.queryCursor(resolver, account.uid, AddressInfo.TYPE_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AddressInfo home = DeviceBase.fromCursor(cursor, AddressInfo.class);
                    if (home != null) {
                        homes.add(home);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return homes;
    }

    /** Makes the home current, remembers it and tells the screens. */
    public static void selectHome(AddressInfo home) {
        // Accepts null: the preference then stores -1 and the event carries null data.
        AddressInfo.current = home;
        PreferenceHelper.getInstance().firstLaunchPrefs.edit().putLong(KEY_CURRENT_HOME, home == null ? -1 : home.homeId).apply();
        DeviceChangeEvent event = new DeviceChangeEvent();
        event.eventId = R.id.event_home_changed;
        event.data = home;
        EventBus.getDefault().post(event);
    }

    /**
     * True when the logged-in account has a home; picks the remembered (or else the first) home as
     * current if none is. Without login or home it says why (when showTip) and returns false.
     */
    public static boolean ensureHomeSelected(Context context, boolean showTip) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            if (showTip) {
                DialogHelper.showMessage(context, context.getString(R.string.warn_login_first));
            }
            return false;
        }
        List<AddressInfo> homes = queryHomes(context);
        if (homes.isEmpty()) {
            if (showTip) {
                DialogHelper.showMessage(context, context.getString(R.string.message_add_device_hint));
            }
            return false;
        }
        // The current home is kept only if its homeId is still among the stored homes, matched by
        // id rather than by object.
        if (AddressInfo.current != null) {
            for (AddressInfo home : homes) {
                if (home.homeId == AddressInfo.current.homeId) {
                    return true;
                }
            }
        }
        long saved = PreferenceHelper.getInstance().firstLaunchPrefs.getLong(KEY_CURRENT_HOME, -1);
        // The first home is the fallback. The loop has no break, so with duplicate ids the last
        // match wins. Example: saved 7 with ids 3, 7 chooses 7; saved -1 with ids 3, 7 chooses 3.
        AddressInfo chosen = homes.get(0);
        for (AddressInfo home : homes) {
            if (home.homeId == saved) {
                chosen = home;
            }
        }
        // Reached whenever no listed home was current, so the change event is posted here even
        // when the remembered home is chosen again.
        selectHome(chosen);
        return true;
    }

    /**
     * checkHome, checkHomeReady, checkHomeSelected and ensureHomeCreated all delegate unchanged,
     * so they behave identically, including picking a home.
     */
    public static boolean checkHome(Context context, boolean showTip) {
        return ensureHomeSelected(context, showTip);
    }

    public static boolean checkHomeReady(Context context, boolean showTip) {
        return ensureHomeSelected(context, showTip);
    }

    public static boolean checkHomeSelected(Context context, boolean showTip) {
        return ensureHomeSelected(context, showTip);
    }

    public static boolean ensureHomeCreated(Context context, boolean showTip) {
        return ensureHomeSelected(context, showTip);
    }

    /**
     * Checks only the login, with no store query and no home selection.
     */
    public static boolean checkLogin(Context context, boolean showTip) {
        boolean loggedIn = AccountManager.getInstance().isLoggedIn();
        if (!loggedIn && showTip) {
            DialogHelper.showMessage(context, context.getString(R.string.warn_login_first));
        }
        return loggedIn;
    }

    /** True when a home is the current one. */
    public static boolean isHomeSelected() {
        // -1 is the same "no home" value that selectHome writes to the preference.
        return AddressInfo.current != null && AddressInfo.current.homeId != -1;
    }

    /** True when the logged-in account owns the home (its uid is the home's uid). */
    public static boolean isHomeOwner(AddressInfo home) {
        Account account = AccountManager.getInstance().getAccount();
        // A null uid on the account, or a null home, gives false. A null home uid also gives
        // false, through equals.
        return home != null && account != null && account.uid != null && account.uid.equals(home.uid);
    }

    /** The current home's id as the cloud requests take it ("" without a current home). */
    public static String getCurrentHomeId() {
        // Example: homeId 12 gives "12". The sentinel homeId -1 would give "-1", not "".
        return AddressInfo.current == null ? "" : String.valueOf(AddressInfo.current.homeId);
    }

    public static String getHomeId() {
        return getCurrentHomeId();
    }

    @Override
    protected List<AddressInfo> loadItems() {
        return queryHomes(getContext());
    }

    /** The pull-to-refresh (and first) load: the homes of the local store. */
    @Override
    protected Object loadDataInBackground() {
        return loadItems();
    }

    @Override
    protected void onItemClick(View v, ItemViewHolder viewHolder) {
        Object item = viewHolder.getItem();
        // Items that are not AddressInfo are ignored. After selecting a home, the host activity is
        // closed.
        if (item instanceof AddressInfo) {
            selectHome((AddressInfo) item);
            getActivity().finish();
        }
    }

    /** A home added by NewHomeFragment (value = the AddressInfo) joins the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appGatewayBaseResultEvent(ObjectIntPair pair) {
        // Any ObjectIntPair carrying an AddressInfo triggers a full reload from the store, not an
        // insert of that one home.
        if (pair.value instanceof AddressInfo) {
            loadData();
        }
    }

    /** The list's "add" item opens the form that adds a home. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu item's id is the string resource id, which onOptionsItemSelected compares
        // against.
        menu.add(0, R.string.menu_add, 0, R.string.menu_add).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.string.menu_add) {
            startNewHome(getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the form that adds a home. */
    public static void startNewHome(Context context) {
        Bundle bundle = new Bundle();
        // The host activity builds NewHomeFragment from this class name and shows the given title.
        bundle.putString("extra_className", NewHomeFragment.class.getName());
        bundle.putString("Intents:extra_title", context.getString(R.string.home_manager_title));
        FragmentHostActivity.startFragment(context, bundle);
    }

    /** Form for a new home: name and address, saved in the cloud and then in the local store. */
    public static class NewHomeFragment extends QADKFragment implements View.OnClickListener {
        private EditText nameInput;
        private EditText addressInput;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.ui_new_home_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            nameInput = view.findViewById(R.id.home_name_input);
            addressInput = view.findViewById(R.id.home_address_input);
            view.findViewById(R.id.home_save_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String name = nameInput.getText().toString().trim();
            // The name is required; the address may be left empty.
            if (TextUtils.isEmpty(name)) {
                DialogHelper.showMessage(getContext(), getString(R.string.home_name_empty));
                return;
            }
            Account account = AccountManager.getInstance().getAccount();
            try {
                // The request carries the account's uid and password along with the typed name and
                // address.
                JSONObject para = new JSONObject();
                para.put("uid", account.uid);
                para.put("pwd", account.pwd);
                para.put("home_name", name);
                para.put("address", addressInput.getText().toString().trim());
                // The resolver is taken before the request, so the save in the callback does not
                // depend on the fragment's context.
                final ContentResolver resolver = getContext().getContentResolver();
                // Only onComplete does work; onResult is left empty.
                GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.user.home.add", para), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                    }

                    @Override
                    public void onComplete(ApiResponse response) {
                        if (response.isSuccess() && response.data != null) {
                            AddressInfo home = parseHouseInfo(response.data);
                            // The typed name replaces whatever name the answer parsed to.
                            home.name = name;
                            home.save(resolver, null);
                            ObjectIntPair pair = new ObjectIntPair();
                            pair.value = home;
                            EventBus.getDefault().post(pair);
                            // The new home becomes current only when there is none yet, so an
                            // existing choice is kept.
                            if (AddressInfo.current == null) {
                                selectHome(home);
                            }
                            // The answer may arrive after the fragment is detached, so a missing
                            // activity is skipped.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            DialogHelper.showMessage(getContext(), response.message);
                        }
                    }
                });
            } catch (JSONException e) {
                // A failure to build the request JSON is shown as a message, and no request is
                // sent.
                DialogHelper.showMessage(getContext(), e.getMessage());
            }
        }
    }
}
