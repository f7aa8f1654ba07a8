/*
 * Hosts a five-tab home screen: a view pager whose pages are built by position, bottom tab views
 * kept checked in step with the selected page, and a right-hand drawer that shows a floor list. On
 * creation it starts the Bluetooth and center-control services, binds the center service, and
 * shows a progress dialog while that service loads the LAN configuration. The LanConfigSyncEvent
 * handler dismisses the dialog and may open a device panel named by shortcut data in the launch
 * intent. The action-bar home button makes sure a current remote is chosen before opening a camera
 * scan. Destruction clears shared static state and stops the services.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.DebugLog;
import app.util.DensityUtil;

import event.DeviceChangeEvent;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command.RoomObject;
import app.device.command.ShortcutInfo;

import app.permission.PermissionHelper;

import app.address.AddressInfo;

import app.controller.ControllerTcpService;

import app.common.toast.SmartLinkApplication;

import app.bluetooth.BleManager;

import app.command.ControllerManager;
import app.command.StudyCodeCodec;

import scene.ChooseViewModel;

import event.LanConfigSyncEvent;

import iclick.remote.ICLickRemoteHelper;

import dialog.DialogHelper;

import account.AccountManager;

import androidx.activity.result.ActivityResultCallback;

import account.AccountInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ui.callback.ItemCallback;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.jalrolor.app.smartlink.ui.fragment.RoomListFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.FloorListFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.HomeRoomOverviewFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomIRACS1ControllerPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkSettingsFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.iCLICKDeviceFullKeyControllerFragment;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment;
import com.melritor.app.kit.widget.QADKViewPager;
import com.alnorix.core.view.DrawableTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

@Deprecated()
public class iCLICKHomePageActivity extends AbstractHomePageActivity implements View.OnClickListener, ItemCallback {
	/**
	 * The index in this array is the pager position, so tabTitles, the tabIdToIndex values and the
	 * positions hard-coded in getItem must all follow the same order; for example, position 2 is
	 * tab_room_overview, which builds HomeRoomOverviewFragment.
	 */
	private static final int[] tabIds = {R.id.tab_quickguide, R.id.zhy_tab_help,
			R.id.tab_room_overview,
			R.id.tab_app_rec,
			R.id.zhy_tab_settings

	};
	/**
	 * Titles are parallel to tabIds by index and are read by showTitleForTab.
	 */
	private static final int[] tabTitles = {R.string.zhy_title_quickguide,
			R.string.zhy_title_tab_help,
			R.string.RoomDevicesManangeActivity_title,
			R.string.app_rec_title,
			R.string.zhy_settings};

	/**
	 * Reverse lookup used by onClick to turn a tab view id into a pager position; each value must
	 * equal that id's index in tabIds, for example zhy_tab_help maps to 1.
	 */
	private static final HashMap<Integer, Integer> tabIdToIndex = new HashMap<Integer, Integer>();

	static {
		tabIdToIndex.put(R.id.tab_app_rec, 3);
		tabIdToIndex.put(R.id.tab_quickguide, 0);
		tabIdToIndex.put(R.id.tab_room_overview, 2);
		tabIdToIndex.put(R.id.zhy_tab_help, 1);
		tabIdToIndex.put(R.id.zhy_tab_settings, 4);
	}

	private DrawableTextView tabGoodPlay;
	private DrawableTextView tabQuickGuide;
	private DrawableTextView tabRoomOverview;
	private DrawableTextView tabHelp;
	private DrawableTextView tabSettings;
	private QADKViewPager pager;
	protected DrawerLayout drawerLayout;
	/**
	 * create toggle button for drawer
	 */
	private ActionBarDrawerToggle drawerToggle;
	protected ControllerTcpService centerService;
	private boolean centerServiceBound;
	/**
	 * Set by the adapter's setPrimaryItem to the fragment of the page on screen, and read by
	 * onBackPressed.
	 */
	protected Fragment currentFragment;
	/**
	 * The fragment this activity last put into the drawer content frame, or null; onRefresh uses
	 * it to choose between toggling the drawer and installing the floor list.
	 */
	private Fragment contentFragment;

	private QADKSimpleProgressDialogFragment progressDialog;
	private PermissionHelper permissionHelper;
	/**
	 * Created once by ensureFloorListFragment and then reused, so floors passed to onResult
	 * persist between drawer openings.
	 */
	private FloorListFragment floorListFragment;

	/**
	 * If camera permission is already granted, it opens the scan screen at once. Otherwise it
	 * requests permission, and the callback opens the scan only when no entry in the result map is
	 * false. An empty map therefore counts as granted, while the first denied permission found
	 * leads to the explanation dialog instead.
	 */
	private void requestScanWithCameraPermission() {
		if (permissionHelper.checkPermission(getContext(), android.Manifest.permission.CAMERA)) {
			Bundle args = new Bundle();
			args.putInt("Intents:extra_theme", R.style.Theme_IHCBlackBg_Dark);
			args.putInt("extra_scan_task_from", R.id.model_home);
			CloudCodeRemoteCaptureActivity.start(getContext(), args);
		} else {
			permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
				@Override
				public void onActivityResult(Map<String, Boolean> permissionsResults) {
					String permissionDeniedWithCallback = null;
					Set<String> keySet = permissionsResults.keySet();
					for (String permissionKey : keySet) {
						boolean hasPermission = permissionsResults.get(permissionKey);
						if (!hasPermission) {
							permissionDeniedWithCallback = permissionKey;
							break;
						}
					}
					// permissionDeniedWithCallback stays null when nothing was denied, and
					// TextUtils.isEmpty(null) is true, so this branch means every permission was
					// granted.
					if (TextUtils.isEmpty(permissionDeniedWithCallback)) {
						Bundle args = new Bundle();
						args.putInt("Intents:extra_theme", R.style.Theme_IHCBlackBg_Dark);
						args.putInt("extra_scan_task_from", R.id.model_home);
						CloudCodeRemoteCaptureActivity.start(getContext(), args);
					} else {
						PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.dialog_msg_permission_camera_denied_with_callback), null);
					}

				}
			});
		}
	}

	/**
	 * Creates the floor list and its listener only once. Choosing a floor calls onRefresh; because
	 * the floor list is then the drawer content, this closes an open drawer before the
	 * floor_changed event is posted with the floor name.
	 */
	private void ensureFloorListFragment() {
		if (floorListFragment == null) {
			floorListFragment = new FloorListFragment();
			floorListFragment.setOnFloorSelectedListener(new FloorListFragment.OnFloorSelectedListener() {
				@Override
				public void onFloorSelected(String floorName) {
					onRefresh();
					DeviceChangeEvent event = new DeviceChangeEvent();
					event.eventId = R.id.event_floor_changed;
					event.data = floorName;
					EventBus.getDefault().post(event);
				}
			});
		}
	}

	@Override
	public void onResult(List<String> floors) {
		// onResult can arrive before the drawer has ever been opened, so the fragment is created
		// here to store the floors.
		ensureFloorListFragment();
		floorListFragment.setFloors(floors);
	}

	/**
	 * centerService is non-null only between connect and disconnect; unbindCenterService relies
	 * on centerServiceBound instead.
	 */
	protected ServiceConnection centerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the service returns ControllerTcpService.LocalBinder, which holds
			// only for a service running in this process.
			centerService = ((ControllerTcpService.LocalBinder) service).getService();
			onCenterServiceConnected(centerService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is dropped; centerServiceBound stays true, so unbindCenterService
			// still releases the binding later.
			centerService = null;
		}
	};

	/**
	 * Binds through an intent whose action is derived from the package name and whose class is set
	 * explicitly. It records whether the bind succeeded in centerServiceBound and returns the same
	 * value.
	 */
	protected boolean bindCenterService() {
		Intent controlCenterService = new Intent(getContext().getPackageName() + ".intent.action.BindCenterService");
		controlCenterService.setClass(getContext(), JalrolorCenterControlService.class);
		boolean bindService = getActivity().bindService(controlCenterService, centerServiceConnection, Context.BIND_AUTO_CREATE);
		centerServiceBound = bindService;
		DebugLog.logMessage("iCLICKHomePageActivity", "onCreate() bindService ControlCenterService " + bindService);
		return bindService;
	}

	/**
	 * On each page selection it checks only the tab whose id equals tabIds[position], refreshes
	 * the options menu, and applies that tab's action-bar state and title.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			DebugLog.debugPrint("iCLICKHomePageActivity", "onPageSelected " + position);
			final int menuId = tabIds[position];
			tabGoodPlay.setChecked(menuId == R.id.tab_app_rec);
			tabQuickGuide.setChecked(menuId == R.id.tab_quickguide);
			tabHelp.setChecked(menuId == R.id.zhy_tab_help);
			tabSettings.setChecked(menuId == R.id.zhy_tab_settings);
			tabRoomOverview.setChecked(menuId == R.id.tab_room_overview);
			invalidateOptionsMenu();
			showTitleForTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	};

	/**
	 * Only the quick-guide tab shows the home-as-up button, which initViews gives a custom icon
	 * and which leads to the scan flow. The action bar is hidden on the two web tabs. The
	 * room-overview tab leaves the window title unchanged.
	 */
	private void showTitleForTab(int position) {
		final int tab = tabIds[position];
		DebugLog.debugPrint("iCLICKHomePageActivity", "showTitleWhenTabChange " + position);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (tab == R.id.tab_quickguide) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}

			if (tab == R.id.tab_app_rec || tab == R.id.zhy_tab_help) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}
		if (tab != R.id.tab_room_overview) {
			getActivity().setTitle(tabTitles[position]);
		}
	}

	/**
	 * getItem is called only when the fragment manager has no fragment for a position yet, so each
	 * position gets a new fragment once. Any position outside 0 to 4 gets an empty Fragment.
	 */
	private PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new UserQuickGuildFragment();
			} else if (position == 4) {
				Bundle args = new Bundle();
				args.putInt("Intents:extra_theme", R.style.Theme_IHCBlackBg_Dark);
				return YzkSettingsFragment.newInstance(args);
			} else if (position == 2) {
				return new HomeRoomOverviewFragment();
			} else if (position == 3) {
				// The web tabs turn off the page-supplied title and pass a fixed name through
				// their arguments.
				Fragment fragment = new iCLICKAppGoodPlayFragment();
				Bundle args = new Bundle();
				args.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
				args.putString("Intents:extra_name", getString(R.string.app_rec_title));
				fragment.setArguments(args);
				return fragment;
			} else if (position == 1) {
				Fragment fragment = new iCLICKAppHelpFragment();
				Bundle args = new Bundle();
				args.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
				args.putString("Intents:extra_name", getString(R.string.zhy_title_tab_help));
				fragment.setArguments(args);
				return fragment;
			}
			return new Fragment();
		}

		@Override
		public int getCount() {
			return tabIds.length;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			currentFragment = (Fragment) object;
		}
	};

	@Override
	protected boolean isIntentValid(Intent intent) {
		// Every intent is accepted.
		return true;

	}

	/**
	 * Returns true when a current remote already exists and has not been switched, or when exactly
	 * one home remote exists, which is then selected. It returns false when it shows a dialog.
	 * With several remotes, the choice arrives later in the dialog callback, which starts the scan
	 * itself when menuId is the home button. With no remotes, it shows the no-home dialog instead.
	 */
	protected boolean selectCurrentHome(final int menuId) {
		if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
			final List<DeviceControllerObject> remotes = ICLickRemoteHelper.getHomeRemotesByType("");
			String[] items = new String[remotes.size()];
			DeviceInfo deviceInfo;
			String deviceInfoStr;
			int index = 0;
			for (DeviceControllerObject device : remotes) {
				deviceInfoStr = ICLickRemoteHelper.getDeviceInfo(device);
				if (TextUtils.isEmpty(deviceInfoStr)) {
					items[index] = device.getAliasOrName();
				} else {
					deviceInfo = ICLickRemoteHelper.parseDeviceInfo(deviceInfoStr);
					// A remote with device info is labelled alias(model plus feature text), for
					// example name(M1 plus its feature text); one without device info shows only
					// its alias or name.
					items[index] = device.getAliasOrName() + "(" + deviceInfo.model + ICLickRemoteHelper.getFeatureText(deviceInfo.feature) + ")";
				}
				index++;
			}
			if (remotes.size() > 0) {
				if (remotes.size() == 1) {
					ICLickRemoteHelper.setCurrentRemote(remotes.get(0));
				} else {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dialog_title_choose_location)
					.setCancelable(false)
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {

								// Cancelling leaves the current remote unchanged and starts no
								// scan.
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
								}
							})
					.setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									ICLickRemoteHelper.setCurrentRemote(remotes.get(which));
									if (menuId == android.R.id.home) {
										requestScanWithCameraPermission();
									}
								}
							}).show();
					return false;
				}
			} else {
				showNoHomeDialog();
				return false;
			}
		}
		return true;
	}

	protected void showNoHomeDialog() {
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.dialog_msg_no_home_defined_server)
		.setCancelable(false)
		.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
					}
				}).show();
	}

	protected void onDrawerClosedCleanup(View drawerView) {
		invalidateOptionsMenu();
	}

	/**
	 * Unbinds whenever a bind succeeded, whether or not the service is currently connected.
	 */
	protected void unbindCenterService() {
		if (centerServiceBound) {
			centerServiceBound = false;
			DebugLog.logMessage("iCLICKHomePageActivity", "unbindService ControlCenterService");
			getActivity().unbindService(centerServiceConnection);
		}
	}

	/**
	 * The progress dialog is shown only when the LAN configuration is not ready and the activity
	 * is still alive. Loading then starts with the 250 argument, and the dialog is dismissed by
	 * lanTcpConfigSyncFinishEvent or onStop.
	 */
	protected void onCenterServiceConnected(ControllerTcpService service) {
		if (!service.isLanConfigReady2() && getActivity() != null && !getActivity().isFinishing()) {
			getProgressDialog().show(getSupportFragmentManager(), "iCLICKHomePageActivity:waitLoadLanConfigDialog");
			DebugLog.debugPrint("iCLICKHomePageActivity", "onServiceConnected startLoadLanConfigPlan loadLocalTcpConfigEvent");
			service.startLoadLanConfigPlan2(250L);
		}
	}

	/**
	 * Lazily builds a single cancelable dialog that is reused for every LAN configuration wait.
	 */
	protected QADKSimpleProgressDialogFragment getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new QADKSimpleProgressDialogFragment();
			progressDialog.setMessage3(getString(R.string.progressdialog_msg_get_lan_config));
			progressDialog.setCancelable(true);
		}
		return progressDialog;
	}

	@Override
	public void onAccountChanged(AccountInfo accountInfo) {
		super.onAccountChanged(accountInfo);
	}

	/**
	 * The adapter is set before the tabs are wired. The quick-guide click moves to position 0,
	 * where the pager already starts, so no page-selected callback fires; that is why
	 * showTitleForTab(0) is called directly.
	 */
	public void initViews() {
		setContentView(R.layout.activity_iclick_homepage_layout);
		pager = (QADKViewPager) findViewById(R.id.id_view_pager);
		pager.setSlide(false);
		// Keeps one page on each side of the current page alive.
		pager.setOffscreenPageLimit(1);
		pager.addOnPageChangeListener(pageChangeListener);
		pager.setAdapter(pagerAdapter);

		tabQuickGuide = (DrawableTextView) findViewById(R.id.tab_quickguide);
		tabQuickGuide.setOnClickListener(this);
		tabQuickGuide.performClick();
		showTitleForTab(0);

		tabGoodPlay = (DrawableTextView) findViewById(R.id.tab_app_rec);
		tabGoodPlay.setOnClickListener(this);
		tabRoomOverview = (DrawableTextView) findViewById(R.id.tab_room_overview);
		tabRoomOverview.setOnClickListener(this);
		tabHelp = (DrawableTextView) findViewById(R.id.zhy_tab_help);
		tabHelp.setOnClickListener(this);
		tabSettings = (DrawableTextView) findViewById(R.id.zhy_tab_settings);
		tabSettings.setOnClickListener(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this,               /* host Activity */
				drawerLayout,                  /* DrawerLayout object */
				R.string.drawer_open,
				R.string.drawer_close
		) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				onDrawerMenuOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				onDrawerClosedCleanup(drawerView);
			}
		};
		// The drawer indicator is turned off so the custom home-as-up icon shows; syncState is
		// posted to run after the layout pass.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
		drawerLayout.addDrawerListener(drawerToggle);
		// Both drawers are locked closed, so swipes cannot open them; onRefresh still opens the
		// right drawer from code, which the lock allows.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			Drawable roomManageDrawable = getResources().getDrawable(R.drawable.ic_action_room_manage_dark);
			// Insets the room-manage icon by 10dp on every side.
			roomManageDrawable = new InsetDrawable(roomManageDrawable, DensityUtil.dip2px(this, 10));
			actionBar.setHomeAsUpIndicator(roomManageDrawable);
		}
	}

	/**
	 * The home button runs selectCurrentHome and starts the scan only if that returns true, and
	 * the event is always consumed. For other items, an open drawer is closed first and the item
	 * is consumed. Otherwise, the add-device path needs a current address with a homeId other than
	 * -1 and a bound account before it opens the controller chooser.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			DebugLog.debugPrint("iCLICKHomePageActivity", "onOptionsItemSelected home menu");
			if (selectCurrentHome(id)) {
				requestScanWithCameraPermission();
			}
			return true;
		} else {
			/* 侧滑菜单响应 */
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
				return true;
			} else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				return true;
			}
			if (id == R.string.yzk_yzk_home_page_text_06ff) {
				AddressInfo addressInfo = AddressInfo.current;
				if (addressInfo != null && addressInfo.homeId != -1L) {
					if (!AccountManager.getInstance().hasBoundAccount(null)) {
						DialogHelper.showInfo(this, getString(R.string.iclick_info_no_bind_account));
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("Intents:extra_type", R.id.model_home);
						bundle.putString("Intents:extra_title", getString(R.string.dialog_title_zhy_remote_choose_type));
						iCLICKSupportedSmartDeviceControllerChooseFragment.start(this, bundle);
					}
				} else {
					DialogHelper.showInfo(this, getString(R.string.iclick_info_add_device_no_room));
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void onDrawerMenuOpened(View drawerView) {
		invalidateOptionsMenu();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tab_app_rec:
		case R.id.tab_quickguide:
		case R.id.tab_room_overview:
		case R.id.zhy_tab_settings:
		case R.id.zhy_tab_help:
		case R.id.floor_manage: {
			// After a tab other than floor_manage is chosen, an installed floor list is replaced
			// with an empty fragment and contentFragment is cleared, so the next onRefresh
			// installs the floor list again.
			int position = tabIdToIndex.get(id);
			pager.setCurrentItem(position);
			if (id != R.id.floor_manage) {
				if (contentFragment instanceof FloorListFragment) {
					/**
					 * 这里重新初始化contentFragment
					 */
					getSupportFragmentManager().beginTransaction().replace(R.id.drawer_layout_content_frame, new Fragment()).commit();
					contentFragment = null;
				}
			}
			break;
		}
		}
	}

	/**
	 * If the floor list is already the drawer content, this toggles the right drawer; otherwise it
	 * installs the floor list and opens the drawer.
	 */
	@Override
	public void onRefresh() {
		if (contentFragment instanceof FloorListFragment) {
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		} else {
			ensureFloorListFragment();
			contentFragment = floorListFragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.drawer_layout_content_frame, contentFragment).commit();
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	/**
	 * Back first closes an open drawer, then moves back in the help page's web history if it can,
	 * and only then falls back to the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
				return;
			} else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				return;
			}
		}
		if (currentFragment instanceof iCLICKAppHelpFragment) {
			QADKBrowserFragment fragment = (QADKBrowserFragment) currentFragment;
			if (fragment.canGoBack()) {
				fragment.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void homeChangeEvent(DeviceChangeEvent event) {
		if (event.eventId == R.id.event_home_changed) {
			final Object data = event.data;
			if (data instanceof AddressInfo) {
				AddressInfo addressInfo = (AddressInfo) data;
				DebugLog.debugPrint("iCLICKHomePageActivity", "event_home_changed homeChangeEvent now home is " + addressInfo.getName());
				if (contentFragment instanceof RoomListFragment) {
					contentFragment = null;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void lanTcpConfigSyncFinishEvent(LanConfigSyncEvent event) {
		DebugLog.debugPrint("iCLICKHomePageActivity", "lanTcpConfigSyncFinishEvent");
		getProgressDialog().dismissAllowingStateLoss();
		if (!TextUtils.isEmpty(event.name)) {
			/** 同步结果提示 */
			SmartLinkApplication.current().showToast(event.name);
		}
		Bundle bundle = getIntent().getExtras();
		ShortcutInfo shortcutInfo = ShortcutInfo.fromBundle(bundle);
		if (shortcutInfo.isSidSet()) {
			/**
			 * 清除快捷方式跳转的Intent携带的数据
			 */
			ShortcutInfo.clearFromBundle(bundle);
			getIntent().replaceExtras(bundle);

			DeviceControllerObject device = ControllerManager.getInstance().findSmartDeviceControllerObject(shortcutInfo.sid);
			if (device != null) {
				if (StudyCodeCodec.needsExtraPayload(device)) {
					int controllerType = StudyCodeCodec.parseProtocolType(device.protocolType);
					DeviceControllerObject controllerObject;
					if (controllerType == 4013) {
						controllerObject = device;
					} else {
						controllerObject = ControllerManager.getInstance().findSmartDeviceByCode(device.getBxkLabel());
					}
					if (controllerObject != null) {
						Bundle args = new Bundle();
						args.putBoolean("iCLICKDeviceFullKeyControllerFragment:extra_show", false);
						if (controllerType == 1) {
							RoomIRACS1ControllerPanelFragment.start(getContext(), device, controllerObject, args);
						} else {
							iCLICKDeviceFullKeyControllerFragment.start(getContext(), device, controllerObject, args);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Resets this shared static value each time the activity starts, so the chooser uses this
		// screen's study device id.
		iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismisses with state loss allowed because the activity's state may already have been
		// saved by this point.
		if (progressDialog != null) {
			progressDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugLog.debugPrint("iCLICKHomePageActivity", "onNewIntent " + intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initViews, because the menu and scan paths use permissionHelper.
		permissionHelper = new PermissionHelper(this);
		/**
		 * 重置选中的位置
		 */
		ChooseViewModel.lastLoadTime = -1L;
		DebugLog.debugPrint("iCLICKHomePageActivity", "onCreate()");
		iCLICKBluetoothLeService.startLeService(getContext());
		JalrolorCenterControlService.startCenterControl(getContext());
		// The services are started before binding, so the center service runs independently of
		// this binding.
		bindCenterService();
		initViews();
	}

	@Override
	public void onDestroy() {
		// Clears static state shared with other screens, then unbinds the center service before
		// stopping it.
		super.onDestroy();
		DebugLog.debugPrint("iCLICKHomePageActivity", "onDestroy()");
		RoomObject.instance = null;
		ICLickRemoteHelper.currentRemote = null;
		if (pager != null) {
			pager.removeOnPageChangeListener(pageChangeListener);
		}
		ControllerManager.getInstance().clearDeviceCaches();
		iCLICKBluetoothLeService.stopLeService(getContext());
		BleManager.getInstance().stopLeScan2();
		BleManager.getInstance().clearCaches();
		unbindCenterService();
		JalrolorCenterControlService.stopCenterControl(getContext());
	}

}
