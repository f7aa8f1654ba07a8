/*
 * Hosts the app's home screen. On first launch it shows a user-guide fragment; otherwise it builds
 * a five-page pager, driven by a row of tab views, and a right-hand drawer that can hold a floor
 * list. Tab clicks move the pager, and the pager's page-selected callback then updates each tab's
 * checked state and the action bar, so the pager position decides what the tabs show. The forum
 * tab opens a link instead of a page; when someone is signed in, it first logs the current account
 * into the forum through a gateway request. onCreate starts the LE and center-control services,
 * and onDestroy stops them and clears shared remote and BLE state.
 */
package com.jalrolor.app.smartlink.yzk.ui.activity;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.PreferenceHelper;
import app.util.RequestHelper;

import app.bluetooth.BleManager;

import event.DeviceChangeEvent;

import app.device.command.RoomObject;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.address.AddressInfo;
import app.address.ForumLink;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;


import app.ui.callback.ItemCallback;

import account.Account;
import account.AccountManager;

import account.AccountInfo;

import dialog.DialogHelper;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.jalrolor.app.smartlink.ui.fragment.RoomListFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.FloorListFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.HomeRoomOverviewFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.LuntanAccountFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.MyHomeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.TabDeviceManagerFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkSettingsFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.userguild.UserGuildEntryFragment;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.QADKViewPager;
import com.alnorix.core.view.DrawableTextView;

import iclick.remote.ICLickRemoteHelper;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as an ItemCallback: onRefresh toggles or fills the right drawer, and onResult passes a
 * list of floor names to the floor list fragment.
 */
@Deprecated
public class YzkHomePageActivity extends AbstractHomePageActivity implements View.OnClickListener, ItemCallback{
    private static final String TAG = "YzkHomePageActivity";

    /**
     * Within this class it is assigned only in the adapter's destroyItem, so it holds the page
     * fragment destroyed most recently, not the visible one.
     */
    protected Fragment currentFragment;

    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private DrawableTextView homeTab, deviceTab, myHomeTab, forumTab, settingsTab;

    /**
     * tabViewIds, tabTitleIds and tabIndexById must stay parallel: index i of both arrays and the
     * map value for an id describe the same page, and the array length sets the pager's page
     * count. For example, tab_myhome maps to 2, so its title is tabTitleIds[2], myhome_title.
     */
    private static final int[] tabViewIds = new int[]{R.id.tab_home, R.id.tab_device_manager, R.id.tab_myhome, R.id.tab_luntan_index,
            R.id.tab_settings};
    private static final int[] tabTitleIds = new int[]{R.string.home_title, R.string.category_choose_title, R.string.myhome_title, R.string.luntan_activity_title,
            R.string.settings_title};

    /**
     * Maps a tab view id back to its pager position; onClick unboxes the result to an int.
     */
    private static final HashMap<Integer, Integer> tabIndexById = new HashMap<Integer, Integer>();
    static {
        tabIndexById.put(R.id.tab_home, 0);
        tabIndexById.put(R.id.tab_device_manager, 1);
        tabIndexById.put(R.id.tab_myhome, 2);
        tabIndexById.put(R.id.tab_luntan_index, 3);
        tabIndexById.put(R.id.tab_settings, 4);
    }

    private QADKViewPager pager;

    /**
     * Created lazily by showFloorList and then kept, so the drawer reuses one instance and its
     * floor listener.
     */
    private FloorListFragment floorListFragment;
    /**
     * The fragment currently placed in the right drawer container. onRefresh uses it to choose
     * between toggling the drawer and installing the floor list. It is set back to null when the
     * drawer content is swapped out or the home changes.
     */
    private Fragment activeFragment;

    /**
     * Called from the drawer toggle's onDrawerOpened once a drawer has fully opened.
     */
    public void onDrawerMenuOpened(View drawerView) {
        refreshDrawerState();
    }

    @Override
    public void onUserInfoChanged(AccountInfo account) {
        super.onUserInfoChanged(account);
    }

    /**
     * Sends the current account's uid and pwd to the gateway. On success it stores the forum name
     * and password returned by the server on the account, marks the link as no longer needing
     * login and takes the link's URL from the response. Dialog 10008 is shown before the request
     * and removed in onComplete. onComplete then opens the link, or shows the server message; for
     * code -1 it also opens the forum account settings page once that confirm dialog is dismissed.
     */
    public void loginToForum(final ForumLink link){
        try {
            final Account account = AccountManager.getInstance().getCurrentAccount();
            JSONObject data = new JSONObject();
            data.put("uid", account.uid);
            data.put("pwd", account.pwd);

            showDialog(10008);

            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.luntan.home", data, false), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        // org.json's optString yields an empty string for a missing key, so absent
                        // fields compare and save as empty strings.
                        String luntanPwd = response.data.optString("luntan_pwd");
                        String luntanName = response.data.optString("luntan_name", "");
                        String encodedLuntanName = response.data.optString("luntan_name_encoded", "");

                        // The account is saved only when the server's forum name or password
                        // differs from the stored one; the stored values must be non-null for
                        // these equals calls.
                        if (!account.luntanName.equals(luntanName) || !account.luntanPwd.equals(luntanPwd)) {
                            account.luntanName = luntanName;
                            account.luntanPwd = luntanPwd;
                            account.save(getAppContext().getContentResolver(), null);
                            DebugLog.debugPrint(TAG, "asyncDiscuzLogin  accountObject.saveInDatebase luntan_name=" + luntanName);
                        }
                        link.needLogin = false;

                        // Overwrites whatever URL the caller set; a response without "url" leaves
                        // it empty.
                        link.url = response.data.optString("url", "");
                        DebugLog.debugPrint(TAG, "asyncDiscuzLogin _url="+link.url);
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    // Removed before the outcome is checked, so the progress dialog goes away on
                    // success and failure alike.
                    removeDialog(10008);
                    if (response.isSuccess()) {
                        link.open(getAppContext());
                    } else {
                        if (response.code == -1) {
                            //论坛登陆失败, 我们打开论坛账号设置
                            DialogHelper.showConfirm(getAppContext(), response.message, new DialogHelper.DialogCallback() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    super.onDismiss(dialog);
                                    // These extras tell FragmentHostActivity which fragment class
                                    // to host, with what theme and title.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("Intents:extra_theme", R.style.BaseTheme);
                                    bundle.putString("extra_className", LuntanAccountFragment.class.getName());
                                    bundle.putString("Intents:extra_title", getString(R.string.luntan_account_index_title));
                                    FragmentHostActivity.startFragment(getAppContext(), bundle);
                                }
                            });
                        } else {
                            DialogHelper.showMessage(getAppContext(), response.message);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // If either data.put throws, it does so before showDialog, so no progress dialog is
            // left open.
            e.printStackTrace();
        }
    }

    /**
     * Used by the forum tab when nobody is signed in. The URL is read after reset and must be
     * non-empty and not the text "null" in any case. The link is then opened only when it reports
     * not being logged in; an unusable URL is only logged.
     */
    protected void openAd(ForumLink link) {
        link.reset();
        String url = link.url;
        if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
            if (!link.isLoggedIn()) {
                link.open(getActivity());
            }
        } else {
            DebugLog.logError(TAG, "onAdsClick url=" + url);
        }
    }

    protected void onDrawerClosed(View drawerView) {
        refreshDrawerState();
    }

    /**
     * Builds the tabbed main UI. onCreate calls it only when the guide is not shown, so pager,
     * tabs and drawerLayout stay null while the guide is up. The pager's listener and adapter are
     * attached, and homeTab's click listener is set, before performClick, so that click reaches
     * onClick and asks the pager for page 0.
     */
    public void initMainView() {
        setContentView(R.layout.yzk_home_page_activity);
        pager = (QADKViewPager) findViewById(R.id.pager_container);
        pager.setSlide(false);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);

        homeTab = (DrawableTextView) findViewById(R.id.tab_home);
        homeTab.setOnClickListener(this);
        homeTab.performClick();
        deviceTab = (DrawableTextView) findViewById(R.id.tab_device_manager);
        deviceTab.setOnClickListener(this);
        myHomeTab = (DrawableTextView) findViewById(R.id.tab_myhome);
        myHomeTab.setOnClickListener(this);
        forumTab = (DrawableTextView) findViewById(R.id.tab_luntan_index);
        forumTab.setOnClickListener(this);
        settingsTab = (DrawableTextView) findViewById(R.id.tab_settings);
        settingsTab.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two string resources are the toggle's open and close accessibility descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.action_settings) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                onDrawerMenuOpened(drawerView);
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                YzkHomePageActivity.this.onDrawerClosed(view);
            }
        };

        // With the drawer indicator off, the toggle draws no icon of its own, and the custom up
        // indicator set below is shown instead.
        drawerToggle.setDrawerIndicatorEnabled(false);

        // Posted so the toggle syncs only after the drawer layout has been laid out and any
        // restored drawer state is known.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.addDrawerListener(drawerToggle);
        // Locked closed, the drawers cannot be swiped open; they open only through code such as
        // onRefresh's openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);//锁定左侧的抽屉
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);//锁定右侧的抽屉

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_drawer_dark);
            // The drawer icon gets a 10 dp inset on every side, converted to pixels for this
            // screen.
            actionBar.setHomeAsUpIndicator(new InsetDrawable(drawable, DensityUtil.dipToPx(this, 10.0F)));
        }
    }

    @Override
    protected boolean isIntentValid(Intent intent) {
        return true;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            DebugLog.debugPrint(TAG, "onPageSelected " + position);
            final int id = tabViewIds[position];
            homeTab.setChecked(id == R.id.tab_home);
            deviceTab.setChecked(id == R.id.tab_device_manager);
            forumTab.setChecked(id == R.id.tab_luntan_index);
            settingsTab.setChecked(id == R.id.tab_settings);
            myHomeTab.setChecked(id == R.id.tab_myhome);

            refreshDrawerState();
            updateActionBarForTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * FragmentStatePagerAdapter creates pages through getItem and may destroy and recreate them
     * later, so each page must be buildable from scratch.
     */
    private PagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return tabViewIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            currentFragment = (Fragment) object;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3, the forum tab, gets a blank Fragment, because that tab opens a link
            // instead of showing a page.
            if (position == 1) {
                return new TabDeviceManagerFragment();
            } else if (position == 4) {
                Bundle args = new Bundle();
                args.putInt("Intents:extra_theme", R.style.BaseTheme);
                return YzkSettingsFragment.newInstance(args);
            } else if (position == 0) {
                return new HomeRoomOverviewFragment();
            } else if (position == 2) {
                return new MyHomeFragment();
            }
            return new Fragment();
        }
    };

    /**
     * Only the home page shows the up icon, which onOptionsItemSelected turns into the cloud-code
     * capture screen. The other pages take their title from tabTitleIds at the same position, and
     * home leaves the title unchanged.
     */
    private void updateActionBarForTab(int pagerPosition) {
        final int tabId = tabViewIds[pagerPosition];

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (tabId == R.id.tab_home) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        if(tabId != R.id.tab_home) {
            getActivity().setTitle(tabTitleIds[pagerPosition]);
        }
    }


    /**
     * If the floor list already sits in the right drawer, this only toggles that drawer. Otherwise
     * it makes sure the floor list exists, swaps it into drawer_host_container and opens the
     * drawer. onFloorSelected calls back here, which closes the open drawer before the
     * floor-change event is posted.
     */
    @Override
    public void onRefresh() {
        if (activeFragment instanceof FloorListFragment) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        } else {
            showFloorList();
            activeFragment = floorListFragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_host_container, activeFragment).commit();
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Delivered on the main thread. When the current home changes while the drawer holds a
     * RoomListFragment, activeFragment is cleared so the next onRefresh installs the floor list;
     * the fragment itself stays in the container until then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeChangeEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.event_home_changed) {
            Object obj = event.data;
            if (obj instanceof AddressInfo) {
                AddressInfo addressInfo = (AddressInfo) obj;
                DebugLog.debugPrint(TAG, "event_home_changed homeChangeEvent now home is " + addressInfo.getName());

                if (activeFragment instanceof RoomListFragment) {
                    activeFragment = null;
                }
            }
        }
    }

    // Creates the floor list fragment once, on first use
    private void showFloorList() {
        if (floorListFragment == null) {
            floorListFragment = new FloorListFragment();
            floorListFragment.setOnFloorSelectedListener(new FloorListFragment.OnFloorSelectedListener() {
                @Override
                public void onFloorSelected(String floor) {
                    onRefresh();
                    // Other screens learn of the new floor from this event, whose data is the
                    // selected floor string.
                    DeviceChangeEvent event = new DeviceChangeEvent();
                    event.eventId = R.id.event_floor_changed;
                    event.data = floor;
                    EventBus.getDefault().post(event);//通知全局, 楼层改变
                }
            });
        }
    }

    /**
     * Back closes the right drawer first, then the left one, and only then leaves; the null check
     * covers the guide screen, where drawerLayout is never set.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.tab_home || id == R.id.tab_settings || id == R.id.tab_device_manager || id == R.id.tab_myhome) {
            // Every id reaching this line is one of the four matched above, and each is a key in
            // tabIndexById, so the unboxing always has a value.
            final int position = tabIndexById.get(id);
            pager.setCurrentItem(position);
            // Leaving home clears the floor list from the drawer by putting an empty Fragment
            // there. activeFragment goes back to null so a later onRefresh installs the floor list
            // again.
            if (id != R.id.tab_home) {
                if (activeFragment instanceof FloorListFragment) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.drawer_host_container, new Fragment()).commit();
                    activeFragment = null;
                }
            }
        } else if (id == R.id.tab_luntan_index) {
            // The forum tab never changes page. It builds a link with a fixed URL and the title at
            // position 3. A signed-in user gets the URL replaced by the server's, while everyone
            // else goes through openAd.
            final int position = tabIndexById.get(id);
            ForumLink link = new ForumLink();
            link.url = "http://www.forum.example/bao/forum.php?mod=viewthread&tid=1";
            link.title = getString(tabTitleIds[position]);
            if (AccountManager.getInstance().isLoggedIn()) {
                loginToForum(link);
            } else {
                openAd(link);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.debugPrint(TAG, "onCreate()");

        // Clears the shared static room instance before the services start.
        RoomObject.instance = null;

        //开启蓝牙服务
        iCLICKBluetoothLeService.startLeService(getAppContext());

        //开启指令中控台服务
        JalrolorCenterControlService.startCenterControl(getAppContext());

        // key_first_open defaults to true, so a fresh install shows the guide. In that case
        // initMainView does not run, and the null checks on pager and drawerLayout in
        // onBackPressed, onDestroy and onOptionsItemSelected allow for this.
        if (PreferenceHelper.getInstance().firstLaunchPrefs.getBoolean("key_first_open", true)) {
            setContentView(R.layout.activity_user_guild_fragment);
            setTitle(R.string.title_activity_user_guild);

            UserGuildEntryFragment fragment = new UserGuildEntryFragment();
            // Tagged so the guide fragment can be found again through the fragment manager.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, "YzkHomePageActivity:UserGuildEntryFragment").commit();

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
            }

        } else {
            initMainView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debugPrint(TAG, "onDestroy()");
        if (pager != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }

        ICLickRemoteHelper.currentRemote = null;

        ControllerManager.getInstance().saveControllerConfig();

        iCLICKBluetoothLeService.stopLeService(getAppContext());

        BleManager.getInstance().clearLeScanListeners();
        BleManager.getInstance().clearCaches();

        JalrolorCenterControlService.stopCenterControl(getAppContext());

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.debugPrint(TAG, "onNewIntent " + intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Order matters: the home item is handled first, even with a drawer open. Any other item
        // chosen while the right or left drawer is open only closes that drawer and is consumed.
        final int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            DebugLog.debugPrint(TAG, "onOptionsItemSelected home menu");
            Bundle args = new Bundle();
            args.putInt("Intents:extra_theme", R.style.BaseTheme);
            args.putInt("extra_scan_task_from", R.id.cloudcode_remote_page);
            CloudCodeRemoteCaptureActivity.start(getAppContext(), args);
            return true;
        }

        // drawerLayout is null while the user guide is showing, hence the checks.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        }

        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }

        // This item is matched against a string resource id. It goes on only when a current home
        // exists with an id other than -1 and requireLogin(null) returns true. Unlike the branches
        // above, it then falls through to super.
        if(itemId == R.string.yzk_yzk_home_page_text_06ff) {
            AddressInfo info = AddressInfo.current;
            if (info != null && info.id != -1) {
                if (AccountManager.getInstance().requireLogin(null)) {
                    Bundle args = new Bundle();
                    args.putInt("Intents:extra_type", R.id.cloudcode_remote_page);
                    args.putString("Intents:extra_title", getString(R.string.home_action_add_iclick_remote));
                    iCLICKSupportedSmartDeviceControllerChooseFragment.start(this, args);
                } else {
                    DialogHelper.showMessage(this, getString(R.string.message_class_of_quick_login));
                }
            } else {
                DialogHelper.showMessage(this, getString(R.string.cannot_add_remote_summbit_home));
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        // Resets the current remote and the study device id each time the activity starts, so
        // choices made on other screens do not carry over.
        super.onStart();
        ICLickRemoteHelper.currentRemote = null;
        iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
    }

    @Override
    public void onResult(List<String> data) {
        showFloorList();
        floorListFragment.setFloors(data);
    }

}
