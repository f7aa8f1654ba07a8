/*
 * Shows a web report for the current account's meter devices, with one tab per device when there
 * is more than one. loadInitialUrl queries the account's devices on a background task and keeps
 * those of type "4" in reports. onPostExecute then builds tabs, loads the single device's URL
 * directly, or shows a message when there is none, and it adds a settings menu item when any
 * device exists. Both tab selection and that menu item use selectedReport; the menu item opens
 * DianbiaoPriceSettingFragment for that device. The activity's action bar is hidden while this
 * fragment is attached, and onDetach shows it again only if it was showing before.
 */
package com.jalrolor.app.smartlink.ui.fragment.electrovalence;

import app.util.TaskRunner;
import app.util.ApiResponse;
import app.util.TaskCanceller;

import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;
import app.address.DeviceBase;

import app.common.toast.ApiUrls;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.google.android.material.tabs.TabLayout;

import dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DianbiaoReportFragment extends QADKBrowserFragment {

    private DeviceControllerObject selectedReport;//当前选择的设备
    private Account account;
    private TabLayout tabLayout;
    private List<DeviceControllerObject> reports;
    /**
     * The handle is kept so onDestroy can cancel the load.
     */
    private TaskRunner.TaskHandle taskHandle;
    /**
     * Records whether the bar was visible before being hidden, so onDetach restores it only in
     * that case.
     */
    protected boolean actionBarShowing = false;
    protected ActionBar actionBar;

    /**
     * Passes the device JSON under the key that DianbiaoPriceSettingFragment reads in onCreate.
     */
    private void openPriceSettingPage(DeviceControllerObject deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_title", getString(R.string.action_item_title_dianbiao_price_setting));
        bundle.putString("Intents:extra_json_query", deviceInfo.json);
        bundle.putString("extra_className", DianbiaoPriceSettingFragment.class.getName());
        FragmentHostActivity.startFragment(getActivity(), bundle);
    }

    @Override
    protected void bindViews(View rootLayout) {
        super.bindViews(rootLayout);
        finishButton = null;
        navigationIcon = null;
        toolbar.setBackgroundResource(R.color.wt);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void loadInitialUrl() {
        taskHandle = TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                ApiResponse result = new ApiResponse();
                // The returned response carries only this preset code. The device list goes back
                // to onPostExecute through the reports field, not through the return value.
                result.code = 1;
                // Without an account, reports stays null and onPostExecute changes nothing beyond
                // its first check.
                if (account != null) {
                    Cursor cursor = DeviceControllerObject.queryByUid(getActivity().getContentResolver(), account.uid);
                    if (cursor != null) {
                        DeviceControllerObject device = null;
                        reports = new ArrayList<DeviceControllerObject>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            device = DeviceBase.fromCursor(cursor, DeviceControllerObject.class);
                            // Devices are kept only when their type is the string "4".
                            if (device != null && device.deviceType.equals("4")) {//电表
                                reports.add(device);
                            }
                        }
                        cursor.close();
                    }
                }
                return result;
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof ApiResponse && ((ApiResponse) result).isSuccess()) {
                    // Tabs stay hidden unless there is more than one device.
                    tabLayout.setVisibility(View.GONE);
                    if (reports != null) {
                        int size = reports.size();
                        if (size > 1) {
                            DeviceControllerObject device = null;
                            tabLayout.setVisibility(View.VISIBLE);
                            int index = 0;
                            for (Iterator<DeviceControllerObject> iterator = reports.iterator(); iterator.hasNext();) {
                                device = iterator.next();
                                // Only the first tab is added as selected. In the several-device
                                // case, no URL is loaded here; loading is left to the tab
                                // listener.
                                tabLayout.addTab(tabLayout.newTab().setText(device.getDisplayName()), index == 0);
                                index++;
                            }
                        } else if (size == 1) {
                            selectedReport = reports.get(0);
                            // A shared device uses its share record id in the URL instead of its
                            // own id, the same rule that onTabSelected applies.
                            if (!TextUtils.isEmpty(selectedReport.shareFromRecordId)) {
                                url = ApiUrls.buildElectLineUrl(account.uid, account.pwd, String.valueOf(selectedReport.shareFromRecordId), String.valueOf(AddressInfo.current.homeId), AddressInfo.current.adminCode);
                            } else {
                                url = ApiUrls.buildElectLineUrl(account.uid, account.pwd, String.valueOf(selectedReport.id), String.valueOf(AddressInfo.current.homeId), AddressInfo.current.adminCode);
                            }
                            loadUrl(url);
                        }
                        // Zero devices shows a message; one device loads its URL and adds the
                        // item; three devices add three tabs and the item.
                        if (size > 0) {
                            menuView.setPopupTheme(R.style.DialogPopupStyle);
                            // The item id is a string resource id, and onOptionsItemSelected
                            // matches against that same id.
                            MenuItemCompat.setShowAsAction(menuView.getMenu().add(1, R.string.menu_setting, 0, R.string.menu_setting), MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else {
                            DialogHelper.showMessage(getActivity(), getString(R.string.message_err_no_dianbiao_device));
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onRequestStart() {
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an AppCompat host is checked for a support action bar.
        if (activity instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                actionBarShowing = actionBar.isShowing();
                actionBar.hide();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getInstance().getCurrentAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dianbiao_report, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the device query if it is still running when the fragment is destroyed.
        TaskCanceller.cancelIfRunning(taskHandle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (actionBarShowing && actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_setting) {
            openPriceSettingPage(selectedReport);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // A tab's position is used directly as the index into reports, because the tabs
                // were added in list order.
                selectedReport = reports.get(position);
                if (!TextUtils.isEmpty(selectedReport.shareFromRecordId)) {
                    url = ApiUrls.buildElectLineUrl(account.uid, account.pwd, String.valueOf(selectedReport.shareFromRecordId), String.valueOf(AddressInfo.current.homeId), AddressInfo.current.adminCode);
                } else {
                    url = ApiUrls.buildElectLineUrl(account.uid, account.pwd, String.valueOf(selectedReport.id), String.valueOf(AddressInfo.current.homeId), AddressInfo.current.adminCode);
                }

                loadUrl(url);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
