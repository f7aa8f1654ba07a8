/*
 * Hosts the app's home screen: a six-page pager driven by a row of bottom tabs. A tab click moves
 * the pager, and the page-change listener then syncs each tab's checked state, the action-bar
 * title and the up button. On creation it starts and binds a Bluetooth LE service and a
 * center-control service. Once the control service connects, a LAN config load may be started, and
 * the LAN sync event is where a shortcut device passed in the launch intent gets opened. The up
 * button on the first tab picks a home remote, through a dialog if needed, and then opens the
 * camera code scanner after a permission check. On destroy it clears shared static state, saves
 * controller config, and unbinds and stops both services.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import com.jalrolor.app.smartlink.R;
import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import account.AccountInfo;
import app.address.AddressInfo;
import app.bluetooth.BleManager;
import app.bluetooth.BleService;
import androidx.activity.result.ActivityResultCallback;
import scene.ChooseViewModel;
import app.command.ChatRequester;
import app.command.ControllerManager;
import app.command.StudyCodeCodec;
import app.common.toast.SmartLinkApplication;
import app.controller.ControllerTcpService;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command.RoomObject;
import app.device.command.ShortcutInfo;
import event.DeviceChangeEvent;
import event.LanConfigSyncEvent;
import app.listener.ListenerAdapter;
import account.AccountManager;
import app.permission.LanguageManager;
import app.permission.PermissionHelper;
import iclick.remote.ICLickRemoteHelper;
import dialog.DialogHelper;
import app.util.ApiResponse;
import app.util.DebugLog;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.iCLICKAppGoodPlayFragment;
import com.jalrolor.app.smartlink.iclick.iCLICKAppHelpFragment;
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRemoteControlPanelModeFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.HomeRoomOverviewFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomIRACS1ControllerPanelFragment;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment;
import com.melritor.app.kit.widget.QADKViewPager;
import com.alnorix.core.view.DrawableTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * iCLICK App首页，底部导航切换页面
 * 0- 快速指南
 * 1- 使用帮助
 * 2- 家庭概览
 * 3- 品质好物
 * 4- iCLICK设置
 * 5- 意见反馈
 */
public class AppHomePageActivity extends AbstractHomePageActivity implements View.OnClickListener {
    /**
     * Position i in this array is pager page i. onPageSelected and showTitleForTab index it by
     * page position, so its order must match tabTitleIds, the branches in getItem and the values
     * in tabIdToPage.
     */
    private static final int[] tabIds = {
            R.id.tab_home,        // 0- 快速指南
            R.id.tab_help,        // 1- 使用帮助
            R.id.tab_favor_home,  // 2- 家庭概览
            R.id.tab_good_play,   // 3- 品质好物
            R.id.tab_setting,     // 4- 设置
            R.id.tab_feedback,    // 5- 意见反馈
    };

    // 各页的标题
    private static final int[] tabTitleIds = {
            R.string.super_remote,
            R.string.tab_online_service,
            R.string.iclick_tab_title_family_overview,
            R.string.iclick_tab_title_good_play,
            R.string.iclick_tab_title_settings,
            R.string.iclick_tab_title_feedback,
    };

    /**
     * Reverse lookup from a tab view id to its page index, used by onClick to move the pager. It
     * must agree with tabIds: for example, tab_setting sits at index 4 there and maps to 4 here.
     */
    private static final HashMap<Integer, Integer> tabIdToPage = new HashMap<>();

    static {
        tabIdToPage.put(R.id.tab_good_play, 3);//品质好物
        tabIdToPage.put(R.id.tab_home, 0);//快速指南
        tabIdToPage.put(R.id.tab_favor_home, 2);//家庭概览
        tabIdToPage.put(R.id.tab_help, 1);//使用帮助
        tabIdToPage.put(R.id.tab_setting, 4);//iCLICK设置
        tabIdToPage.put(R.id.tab_feedback, 5);//意见反馈

    }

    /**
     * The page the adapter last made primary, updated in setPrimaryItem; onBackPressed checks it
     * so a help page can go back in its own history first.
     */
    protected Fragment currentFragment;

    private DrawableTextView homeTab, goodPlayTab,  roomTab;
    private DrawableTextView settingsTab;
    private DrawableTextView helpTab;
    private DrawableTextView feedbackTab;

    private QADKViewPager viewPager;

    /**
     * Service references delivered by the two connections below; they are null until the bind
     * completes and again after a disconnect.
     */
    protected ControllerTcpService centerServiceBinder;
    protected BleService bluetoothServiceBinder;
    private QADKSimpleProgressDialogFragment progressDialog;

    /**
     * 权限管理类
     */
    private PermissionHelper permissionRequester;

    /**
     * Holds the tab view last clicked; onClick writes it but nothing here reads it.
     */
    private View lastClickedTab = null;


    protected ServiceConnection centerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast directly to ControllerTcpService.LocalBinder, so the service
            // bound in bindCenterControlService must hand out that type or this throws
            // ClassCastException.
            ControllerTcpService.LocalBinder binder = (ControllerTcpService.LocalBinder) service;
            centerServiceBinder = binder.getService();
            // Runs the LAN config check as soon as the live service instance is available, since
            // onCenterServiceReady needs it.
            onCenterServiceReady(centerServiceBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect; the binding itself is still released by
            // unbindCenterControlService.
            centerServiceBinder = null;
        }
    };

    protected ServiceConnection bluetoothServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Same pattern for the Bluetooth service; the binder must be a BleService.LocalBinder.
            BleService.LocalBinder binder = (BleService.LocalBinder) service;
            bluetoothServiceBinder = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothServiceBinder = null;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            DebugLog.debugPrint("AppHomePageActivity", "onPageSelected " + position);
            // Maps the page back to its tab id. For example, position 2 gives tab_favor_home, so
            // only roomTab ends up checked and every other tab is unchecked.
            int tabId = tabIds[position];
            boolean isGoodPlay = tabId == R.id.tab_good_play;//品质好物
            boolean isHome = tabId == R.id.tab_home; // 快速指南
            boolean isHelp = tabId == R.id.tab_help;//使用帮助
            boolean isSettings = tabId == R.id.tab_setting;
            boolean isRoom = tabId == R.id.tab_favor_home; // 家庭概览

            goodPlayTab.setChecked(isGoodPlay);
            feedbackTab.setChecked(tabId == R.id.tab_feedback);
            homeTab.setChecked(isHome);
            helpTab.setChecked(isHelp);
            settingsTab.setChecked(isSettings);
            roomTab.setChecked(isRoom);

            // Refreshes the options menu for the newly selected page, then updates its title and
            // up button.
            invalidateOptionsMenu();
            showTitleForTab(position);
        }
    };

    /**
     * 底部导航各页
     * 0- 快速指南
     * 1- 使用帮助
     * 2- 家庭概览
     * 3- 品质好物
     * 4- iCLICK设置
     * 5- 意见反馈
     */

    private PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            // One page per entry in tabIds, six in all.
            return AppHomePageActivity.tabIds.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Keeps currentFragment pointing at the visible page for onBackPressed.
            currentFragment = (Fragment) object;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the fragment for each page index; an index outside 0 to 5 falls through to an
            // empty Fragment.
            if (position == 0) {
                //快速指南
                return new UserQuickGuildFragment();
            } else if (position == 4) {
                //iCLICK设置
                Bundle bundle = new Bundle();
                // Passes the iCLICK theme to the settings page through its arguments.
                bundle.putInt("Intents:extra_theme", R.style.iCLICK);
                return iCLICKSettingsFragment.newInstance(bundle);
            } else if (position == 2) {
                //家庭概览
                return new HomeRoomOverviewFragment();
            } else if (position == 3) {
                //品质好物
                Fragment fragment = new iCLICKAppGoodPlayFragment();
                Bundle bundle = new Bundle();
                // The good-play page is a browser-style fragment: its own web title is hidden, and
                // the tab's title string is passed as its name.
                bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                bundle.putString("Intents:extra_name", getString(R.string.iclick_tab_title_good_play));
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 1) {
                //使用帮助
                Fragment fragment = new iCLICKAppHelpFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                bundle.putString("Intents:extra_name", getString(R.string.iclick_tab_title_feedback));
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 5) {
                //意见反馈
                Fragment fragment = new iCLICKAppHelpFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                bundle.putBoolean("QADKBrowserFragment:extra_need_display_close", false);//不显示关闭按钮
                bundle.putString("Intents:extra_name", getString(R.string.iclick_tab_title_feedback));
                fragment.setArguments(bundle);
                return fragment;
            }
            return new Fragment();
        }
    };

    /**
     * 打开二维码扫描Activity
     */
    private void openCloudCodeScanner() {
        // Opens the scanner straight away when camera permission is already granted; otherwise it
        // requests permission and decides in the callback.
        if (permissionRequester.checkPermission(getAppContext(), Manifest.permission.CAMERA)) {
            Bundle bundle = new Bundle();
            bundle.putInt("Intents:extra_theme", R.style.iCLICK);
            // Tags the scan as started from the account menu id, with the same extras the
            // permission callback below uses.
            bundle.putInt("extra_scan_task_from", R.id.menu_account);
            CloudCodeRemoteCaptureActivity.start(getAppContext(), bundle);
        } else {
            permissionRequester.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    //遍历申请权限的返回结果 检查一下权限有没有全部开启
                    Iterator<String> iterator = result.keySet().iterator();
                    // Stays null unless a requested permission came back false, and the loop stops
                    // at the first denied one. An empty result map also leaves it null, which
                    // opens the scanner.
                    String notEnablePermission = null;
                    while (iterator.hasNext()) {
                        String permission = iterator.next();
                        if (!result.get(permission)) { // 没有全部开启进入
                            notEnablePermission = permission;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(notEnablePermission)) {
                        //权限全部开启时打开扫描页面
                        Bundle bundle = new Bundle();
                        bundle.putInt("Intents:extra_theme", R.style.iCLICK);
                        bundle.putInt("extra_scan_task_from", R.id.menu_account);
                        CloudCodeRemoteCaptureActivity.start(getAppContext(), bundle);
                    } else {
                        //有未开启的权限时弹出提示
                        PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.need_camera_permission), null);
                    }
                }
            });
        }
    }

    /**
     * Sets action-bar state for a page. Only the quick-guide tab shows the up button, which
     * onOptionsItemSelected uses to start remote selection and scanning.
     */
    private void showTitleForTab(int position) {
        int tabId = tabIds[position];
        DebugLog.debugPrint("AppHomePageActivity", "showTitleWhenTabChange " + position);
        ActionBar abar = getSupportActionBar();
        if (abar != null) {
            if (tabId == R.id.tab_home) {// 快速指南
                abar.setDisplayHomeAsUpEnabled(true);
            } else {
                abar.setDisplayHomeAsUpEnabled(false);
            }
        }
        // The family-overview page gets no title from tabTitleIds here; every other page takes its
        // title by position, so position 4 shows iclick_tab_title_settings.
        if (tabId != R.id.tab_favor_home) {
            getActivity().setTitle(tabTitleIds[position]);
        }
    }

    @Override
    public void onAccountChanged(AccountInfo oldAccount) {
        super.onAccountChanged(oldAccount);
    }

    protected boolean bindCenterControlService() {
        // Both bind methods use the same action string. setClass picks the actual service, and
        // BIND_AUTO_CREATE creates it if it is not yet running.
        Intent intent = new Intent(getAppContext().getPackageName() + ".intent.action.BindCenterService");
        intent.setClass(getAppContext(), JalrolorCenterControlService.class);
        // The returned flag only says whether binding was started; the service reference arrives
        // later in centerServiceConnection.
        boolean binded = getActivity().bindService(intent, centerServiceConnection, Context.BIND_AUTO_CREATE);
        DebugLog.logMessage("AppHomePageActivity", "onCreate() bindService ControlCenterService " + binded);
        return binded;
    }

    protected boolean bindBluetoothLeService() {
        Intent intent = new Intent(getAppContext().getPackageName() + ".intent.action.BindCenterService");
        intent.setClass(getAppContext(), iCLICKBluetoothLeService.class);
        boolean binded = getActivity().bindService(intent, bluetoothServiceConnection, Context.BIND_AUTO_CREATE);
        DebugLog.logMessage("AppHomePageActivity", "bindiCLICKService " + binded);
        return binded;
    }

    /**
     * 选择当前家庭遥控，需要弹框选择或没有遥控时返回false
     */
    protected boolean selectHomeDevice(final int menuItemId) {
        // Selection is only needed when no remote is current yet or the helper flags a remote
        // switch; otherwise the current remote is kept and true is returned.
        if (null == ICLickRemoteHelper.currentRemote || ICLickRemoteHelper.remoteSwitched) {
            // Fetches all home remotes with an empty type filter and builds one dialog label per
            // remote, in the same order.
            final List<DeviceControllerObject> remotes = ICLickRemoteHelper.getHomeRemotesByType("");
            String[] names = new String[remotes.size()];
            int i = 0;
            for (DeviceControllerObject remote : remotes) {
                String deviceInfo = ICLickRemoteHelper.getDeviceInfo(remote);
                if (!TextUtils.isEmpty(deviceInfo)) {
                    DeviceInfo info = ICLickRemoteHelper.parseDeviceInfo(deviceInfo);
                    // With device info, a label reads alias-or-name followed by model and feature
                    // text in brackets; without it, the label is just the alias or name.
                    names[i] = remote.getAliasOrName() + "(" + info.model + ICLickRemoteHelper.getFeatureText(info.feature) + ")";
                } else {
                    names[i] = remote.getAliasOrName();
                }
                i++;
            }

            // One remote is selected silently, and true lets the caller open the scanner. Two or
            // more show a non-cancelable picker and return false, leaving the picker's item
            // handler to continue. None shows a toast and returns false.
            if (remotes.size() > 0) {
                if (remotes.size() == 1) {
                    //只有一个遥控时直接选中
                    ICLickRemoteHelper.setCurrentRemote(remotes.get(0));
                    return true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.title_default_iclick_choose_dialog)
                            .setCancelable(false)
                            .setNegativeButton(R.string.menu_back, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The picked index lines up with remotes because names was
                                    // filled in the same order.
                                    ICLickRemoteHelper.setCurrentRemote(remotes.get(which));
                                    // The scanner is opened here only when selection came from the
                                    // action-bar home button, matching what onOptionsItemSelected
                                    // does after a true return.
                                    if (menuItemId == android.R.id.home) {
                                        openCloudCodeScanner();
                                    }
                                }
                            });
                    builder.show();
                    return false;
                }
            } else {
                //没有任何遥控
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_toast_05b3));
                return false;

            }
        }
        return true;
    }

    protected void onCenterServiceReady(ControllerTcpService binder) {
        // Starts the LAN config load only when the service reports it is not ready and this
        // activity is still present and not finishing; 250L is passed through to the service
        // unchanged.
        if (!binder.isLanConfigReady2()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                DebugLog.debugPrint("AppHomePageActivity", "onServiceConnected startLoadLanConfigPlan loadLocalTcpConfigEvent");
                binder.startLoadLanConfigPlan2(250L);
            }
        }
    }

    public void initViews() {
        setContentView(R.layout.iclick_app_activity_home_page);
        viewPager = (QADKViewPager) findViewById(R.id.view_pager);
        viewPager.setSlide(false);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener is added before the adapter is set and the tabs are wired, so later page
        // changes sync tab and title state.
        viewPager.setAdapter(pagerAdapter);

        homeTab = (DrawableTextView) findViewById(R.id.tab_home); // 快速指南
        homeTab.setOnClickListener(this);
        // Clicks the quick-guide tab so onClick moves the pager to page 0. showTitleForTab(0) then
        // sets the first title and up button directly, rather than waiting on a page-change
        // callback.
        homeTab.performClick();
        showTitleForTab(0);

        goodPlayTab = (DrawableTextView) findViewById(R.id.tab_good_play);//品质好物
        goodPlayTab.setOnClickListener(this);

        feedbackTab = (DrawableTextView) findViewById(R.id.tab_feedback);//意见反馈
        feedbackTab.setOnClickListener(this);

        // In simplified or traditional Chinese, the good-play tab is hidden and the feedback tab
        // shown; other languages keep the layout's visibility.
        if(LanguageManager.getInstance().isSimplifiedChinese()||LanguageManager.getInstance().isTraditionalChinese()){
            //中文环境下隐藏品质好物，显示意见反馈
            goodPlayTab.setVisibility(View.GONE);
            feedbackTab.setVisibility(View.VISIBLE);
        }

        roomTab = (DrawableTextView) findViewById(R.id.tab_favor_home);//家庭概览
        roomTab.setOnClickListener(this);

        helpTab = (DrawableTextView) findViewById(R.id.tab_help);//使用帮助
        helpTab.setOnClickListener(this);

        settingsTab = (DrawableTextView) findViewById(R.id.tab_setting);//iCLICK设置
        settingsTab.setOnClickListener(this);
    }

    @Override
    protected boolean isIntentValid(Intent intent) {
        // Every launch intent is accepted.
        return true;
    }

    protected void unbindCenterControlService() {
        // Unbinds while the connection is still set. The connection is cleared afterwards, so a
        // second call does nothing.
        if (centerServiceConnection != null) {
            DebugLog.logMessage("AppHomePageActivity", "unbindService ControlCenterService");
            getActivity().unbindService(centerServiceConnection);
        }
        centerServiceConnection = null;
    }

    protected void unbindBluetoothLeService() {
        // Same pattern as unbindCenterControlService: the field is nulled after unbinding, so a
        // second call skips unbindService.
        if (bluetoothServiceConnection != null) {
            DebugLog.logMessage("AppHomePageActivity", "unbindiCLICKService");
            getActivity().unbindService(bluetoothServiceConnection);
        }
        bluetoothServiceConnection = null;
    }


    /**
     * 监听家庭改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeChangeEvent(DeviceChangeEvent event) {
        // Only home-changed events carrying an AddressInfo are handled, and only by logging the
        // new home's name.
        if (event.eventId == R.id.event_home_changed) {
            Object data = event.data;
            if (data instanceof AddressInfo) {
                AddressInfo addressInfo = (AddressInfo) data;
                DebugLog.debugPrint("AppHomePageActivity", "event_home_changed homeChangeEvent now home is " + addressInfo.getName());
            }
        }
    }

    /**
     * 后台加载局域网网络配置完毕(成功或者失败)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lanTcpConfigSyncFinishEvent(LanConfigSyncEvent event) {
        DebugLog.debugPrint("AppHomePageActivity", "lanTcpConfigSyncFinishEvent");
        // Ignores the event once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // A non-empty event name is shown as a toast.
        if (!TextUtils.isEmpty(event.name)) {
            SmartLinkApplication.current().showToast(event.name);
        }
        //处理Intent中携带的快捷方式设备
        Bundle extras = getIntent().getExtras();
        ShortcutInfo shortcutInfo = ShortcutInfo.fromBundle(extras);
        // A shortcut device id in the launch intent is handled once. Its data is cleared from the
        // extras and written back with replaceExtras, so a later sync event does not open the same
        // device again.
        if (shortcutInfo.isSidSet()) {
            ShortcutInfo.clearFromBundle(extras);
            getIntent().replaceExtras(extras);
            DeviceControllerObject deviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(shortcutInfo.sid);
            if (deviceControllerObject != null) {
                // Only devices that StudyCodeCodec says need the extra payload open a panel. Mode
                // 1 from the protocol type opens the IRACS1 panel, any other mode the PelriRo
                // panel, both with the full-key view turned off.
                if (StudyCodeCodec.needsExtraPayload(deviceControllerObject)) {
                    int mode = StudyCodeCodec.parseProtocolType(deviceControllerObject.protocolType);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("iCLICKDeviceFullKeyControllerFragment:extra_show", false);
                    if (mode == 1) {
                        RoomIRACS1ControllerPanelFragment.start(getAppContext(), deviceControllerObject, null, bundle);
                    } else {
                        PelriRoRemoteControlPanelModeFragment.launch(getAppContext(), deviceControllerObject, null, bundle);
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // When the visible page is a help page that reports canGoBack, Back steps back inside it
        // instead of leaving the activity.
        if (currentFragment instanceof iCLICKAppHelpFragment) {
            if (((iCLICKAppHelpFragment) currentFragment).canGoBack()) {
                ((iCLICKAppHelpFragment) currentFragment).goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * 处理底部导航的点击
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.tab_feedback://意见反馈
            case R.id.tab_favor_home: // 家庭概览
            case R.id.tab_setting://iCLICK设置
            case R.id.tab_feature:
            case R.id.tab_good_play://品质好物
            case R.id.tab_home: {//快速指南
                if (lastClickedTab != v) {
                    lastClickedTab = v;
                }
                // Looks up the page for the clicked tab and jumps to it without animation;
                // onPageSelected then updates checks and title.
                int page = tabIdToPage.get(id);
                viewPager.setCurrentItem(page, false);
                break;
            }

            // The help tab does not change page: it asks ChatRequester for a chat session and
            // opens the returned url in a separate browser screen.
            case R.id.tab_help: {//使用帮助
                ChatRequester.getInstance().requestChat(new ListenerAdapter<ApiResponse>() {

                    @Override
                    public void onEnter(ApiResponse data) {
                        super.onEnter(data);
                        // onRequestStart shows the progress dialog, and onEnter dismisses it
                        // before reading the response, on success and failure alike.
                        dismissProgressDialogFragment();
                        if (data.isSuccess()) {
                            // A missing url key yields an empty string, which is still passed on
                            // to the browser.
                            Bundle bundle = QADKBrowserFragment.createDesktopArguments(data.data.optString("url", ""),
                                    getString(R.string.user_guide_chat_online), false);
                            bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                            QADKBrowserFragment.startFragmentWithArgs(getAppContext(),
                                    bundle);
                        } else {
                            // On failure, the response message is shown as a toast.
                            SmartLinkApplication.current().showToast(getActivity(), data.message);
                        }
                    }

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showProgressDialog("");
                    }

                });
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews so that openCloudCodeScanner can check and request the camera
        // permission.
        permissionRequester = new PermissionHelper(this);
        // Resets ChooseViewModel's shared load timestamp to -1 on each creation.
        ChooseViewModel.lastLoadTime = -1L;
        DebugLog.debugPrint("AppHomePageActivity", "onCreate()");

        // Each service is started and then bound, and initViews runs after both binds are
        // requested; onDestroy unbinds each one before stopping it.
        iCLICKBluetoothLeService.startLeService(getAppContext());
        bindBluetoothLeService();
        JalrolorCenterControlService.startCenterControl(getAppContext());
        bindCenterControlService();

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.debugPrint("AppHomePageActivity", "onDestroy()");
        // Clears shared static state, so a new home page starts with no room object and no current
        // remote, which makes selectHomeDevice ask again.
        RoomObject.instance = null;
        ICLickRemoteHelper.currentRemote = null;

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Saves controller config before the services are unbound and stopped.
        ControllerManager.getInstance().saveControllerConfig();

        unbindCenterControlService();
        JalrolorCenterControlService.stopCenterControl(getAppContext());

        // BLE scan listeners and caches are cleared before the Bluetooth service is unbound and
        // stopped.
        BleManager.getInstance().clearLeScanListeners();
        BleManager.getInstance().clearCaches();
        unbindBluetoothLeService();
        iCLICKBluetoothLeService.stopLeService(getAppContext());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.debugPrint("AppHomePageActivity", "onNewIntent "+intent);

    }

    /**
     * 标题栏菜单的处理
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The up button shows only on the quick-guide tab. It opens the scanner when
        // selectHomeDevice returns true; otherwise the picker dialog or the no-remote toast takes
        // over.
        if (itemId == android.R.id.home) {
            DebugLog.debugPrint("AppHomePageActivity", "onOptionsItemSelected home menu");
            if (selectHomeDevice(itemId)) {
                openCloudCodeScanner();
            }
            return true;
        } else if (itemId == R.string.yzk_yzk_home_page_text_06ff) {
            AddressInfo addressInfo = AddressInfo.current;
            if (addressInfo != null && addressInfo.id != -1L) {
                if (AccountManager.getInstance().isLoggedIn(null)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intents:extra_type", R.id.menu_account);
                    bundle.putString("Intents:extra_title", getString(R.string.title_choose_dianqi));
                    iCLICKSupportedSmartDeviceControllerChooseFragment.start(this, bundle);
                } else {
                    DialogHelper.show(this, getString(R.string.iclick_app_home_page_message_0532));
                }
            } else {
                DialogHelper.show(this, getString(R.string.iclick_app_home_page_message_0531));
            }
        }
        // Other items, and the chooser branch, still go to the superclass; the home branch has
        // already returned true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the chooser's shared study-device id to the iCLICK one each time this activity
        // starts.
        iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            // dismissAllowingStateLoss avoids the error a normal dismiss can raise once state may
            // already be saved after onStop.
            progressDialog.dismissAllowingStateLoss();
        }
    }
}
