/*
 * Hosts the logged-in home screen: four tabs swap the main content fragment, two side drawers hold
 * a room list and the device list of the current room, and three action-bar items that open them
 * or start adding a device are visible only while the controller tab is checked. mSelectedTab,
 * mCurrentRoom and the two cached drawer fragments are shared by the click handlers, the menu
 * callbacks and three EventBus subscribers that run on the main thread. Device events redraw the
 * controller panel, room events move from the room list to that room's device list, and home
 * events reset the room and drop the cached drawer fragments. The current room starts from the
 * "key_default_room" preference written at login.
 */
package com.jalrolor.app.smartlink.ui.activity;

import app.util.DebugLog;

import event.DeviceChangeEvent;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;

import app.device.command2.ProtocolFactory;

import app.command.ControllerManager;
import app.command.AppPreferenceManager;

import account.AccountManager;

import account.AccountInfo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.DevicesCheckFragment;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.jalrolor.app.smartlink.ui.fragment.MySettingsFragment;
import com.jalrolor.app.smartlink.ui.fragment.RemoterEmptyFragment;
import com.jalrolor.app.smartlink.ui.fragment.RoomDeviceListFragment;
import com.jalrolor.app.smartlink.ui.fragment.RoomListFragment;
import com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.ControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyLightControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.UnSupportControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.electrovalence.DianbiaoReportFragment;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.alnorix.core.view.DrawableTextView;

import event.RoomChangeEvent;

import dialog.DialogHelper;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class MyHomePageActivity extends AbstractHomePageActivity implements View.OnClickListener {
	/** Drawer layout. */
	protected DrawerLayout mDrawerLayout;
	/** Drawer toggle button. */
	private ActionBarDrawerToggle mDrawerToggle;
	/** Action bar. */
	private ActionBar mActionBar;

	/**
	 * Same view as the controller tab; the switch-controller event clicks it to return to that
	 * tab.
	 */
	private View mMenuButton;

	/**
	 * mRightFragment holds the RoomListFragment shown in the left drawer and mLeftFragment the
	 * RoomDeviceListFragment shown in the right drawer; they are kept so a menu tap toggles the
	 * existing drawer, and set to null to force a rebuild.
	 */
	private Fragment mLeftFragment, mRightFragment;

	/**
	 * Tab whose content is on screen; null until the first tab click, and compared by id to gate
	 * the menu group and the device events.
	 */
	private DrawableTextView mSelectedTab;
	/**
	 * Only its name is set until a room event arrives; that name is compared with controller
	 * labels and passed to the room device list.
	 */
	private RoomObject mCurrentRoom;

	@Override
	protected int getLayoutId() {
		return R.layout.my_home_page_activity;
	}
	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Back closes the right drawer first, then the left one, and leaves the activity only when
		// neither is open.
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			return;
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);

			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.tab_devicescontroller:
			case R.id.tab_selfcenter:
			case R.id.tab_power2_report:
			case R.id.tab_device:
				// Tapping the tab that is already checked keeps the current content; only the menu
				// is refreshed.
				if (mSelectedTab != v) {
					if (mSelectedTab != null) {
						mSelectedTab.setChecked(false);
					}
					mSelectedTab = (DrawableTextView) v;
					mSelectedTab.setChecked(true);
					// The null check matters because onCreate clicks the controller tab before
					// mDrawerLayout is assigned.
					if (mDrawerLayout != null) {
						mDrawerLayout.closeDrawers();
					}
					if (id == R.id.tab_devicescontroller) {
						// Shows the latest-used device chosen at login, or the empty panel when
						// there is none.
						showControllerPanel(ControllerManager.getInstance().getLatestUsedDevice());
					} else if (id == R.id.tab_selfcenter) {
						replaceContentFragment(new MySettingsFragment());
					} else if (id == R.id.tab_device){
						DevicesCheckFragment fragment = null;
						try {
							// DevicesCheckFragment.fragmentClass is instantiated reflectively; on
							// either reflection failure the base class is created instead.
							fragment = DevicesCheckFragment.fragmentClass.newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
							fragment = new DevicesCheckFragment();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
							fragment = new DevicesCheckFragment();
						}
						replaceContentFragment(fragment);
					} else if (id == R.id.tab_power2_report) {
						replaceContentFragment(new DianbiaoReportFragment());
					}
				}
				// Reruns onPrepareOptionsMenu so the controller menu group follows the selected
				// tab.
				invalidateOptionsMenu();
				break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the login screen is started and this activity finishes without building
		// any views.
		if (AccountManager.getInstance().isLoggedIn()) {
			setContentView(R.layout.activity_home_main);
			mActionBar = getSupportActionBar();
			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(false);
			}
			
			View tabController = findViewById(R.id.tab_devicescontroller);
			tabController.setOnClickListener(this);
			
			mMenuButton = findViewById(R.id.tab_devicescontroller);
			mMenuButton.setOnClickListener(this);
			findViewById(R.id.tab_power2_report).setOnClickListener(this);
			findViewById(R.id.tab_device).setOnClickListener(this);
			findViewById(R.id.tab_selfcenter).setOnClickListener(this);
			
			// The placeholder room carries only the name saved at login, or an empty string when
			// none was saved.
			mCurrentRoom = new RoomObject();
			mCurrentRoom.name = AppPreferenceManager.getInstance().getString("key_default_room", "");
			// Selecting the controller tab here fills the content area before the drawer is set
			// up.
			tabController.performClick();
			
			//Drawer layout
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_context_menu, R.string.close_context_menu) {
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					onDrawerMenuOpened(drawerView);
				}
				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					onDrawerMenuClosed(drawerView);
				}
			};
			// syncState is posted to the view's queue so the toggle reads the drawer state after
			// layout rather than during onCreate.
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerToggle.syncState();
	
				}
			});
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// 1: locked closed
			mDrawerLayout.setDrawerLockMode(1, Gravity.LEFT);
			// Both drawers are locked closed against swipes; they open only through the openDrawer
			// calls in the menu and event handlers.
			mDrawerLayout.setDrawerLockMode(1, Gravity.RIGHT);
		} else {
			LoginFragment.start(this, null);
			finish();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All three items share the group id R.id.tab_devicescontroller so onPrepareOptionsMenu
		// can show or hide them together, and each uses its string resource id as item id, which
		// onOptionsItemSelected compares against.
		MenuItem addItem = menu.add(R.id.tab_devicescontroller, R.string.abc_action_menu_add, 0, R.string.abc_action_menu_add);
        addItem.setIcon(R.drawable.ic_action_add);
        MenuItemCompat.setShowAsAction(addItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        MenuItem roomsItem = menu.add(R.id.tab_devicescontroller, R.string.abc_action_menu_room_list, 1, R.string.abc_action_menu_room_list);
        roomsItem.setIcon(R.drawable.abc_ic_ab_room_list);
        MenuItemCompat.setShowAsAction(roomsItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        MenuItem devicesInRoomItem = menu.add(R.id.tab_devicescontroller, R.string.abc_action_menu_device_list, 2, R.string.abc_action_menu_device_list);
        devicesInRoomItem.setIcon(R.drawable.abc_ic_ab_device_list);
        MenuItemCompat.setShowAsAction(devicesInRoomItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        

        return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Controller and local TCP server settings are written out when the activity is destroyed.
		ControllerManager.getInstance().saveControllerConfig();
		ControllerManager.getInstance().saveLocalTcpServerConfig();
	}

	/**
	 * Both drawer callbacks refresh the menu through onPrepareOptionsMenu.
	 */
	protected void onDrawerMenuClosed(View view) {
		invalidateOptionsMenu();
	}

	public void onDrawerMenuOpened(View view) {
		invalidateOptionsMenu();
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// While either drawer is open, any menu item only closes it and the event is consumed, so
		// the branches below run with both drawers closed.
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			return true;
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);

			return true;
		}
		if (id == android.R.id.home) {
		    // The drawer toggle button.
		} else if (id == R.string.abc_action_menu_room_list) {
			// An existing room list is toggled; otherwise a new one is created and shown in the
			// left drawer.
			if (mRightFragment !=null && mRightFragment instanceof RoomListFragment) {
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(Gravity.LEFT, true);
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			} else {
				mRightFragment = new RoomListFragment();
				showDrawerContent(Gravity.LEFT, mRightFragment);
			}
		} else if (id == R.string.abc_action_menu_add){
			AddressInfo addressInfo = AddressInfo.current;
			// Adding a device needs a current home whose id is not -1 and a logged-in account;
			// each missing step shows its own hint dialog.
			if (addressInfo == null || addressInfo.id == -1) {
				//先去选择配置房屋
				DialogHelper.show(MyHomePageActivity.this, getString(R.string.message_add_device_hint));
			} else {
				if (AccountManager.getInstance().checkLogin(null)) {
					Bundle bundle = new Bundle();
					// The choose screen gets the same extra type, R.id.model_home, that the empty
					// panel receives.
					bundle.putInt("Intents:extra_type", R.id.model_home);
					SupportedSmartDeviceControllerChooseFragment.launch(this, bundle);
				} else {
					//先登录
					DialogHelper.show(MyHomePageActivity.this, getString(R.string.message_login_please_hint));
				}
			}
		} else if (id == R.string.abc_action_menu_device_list) {
			// The device list is built for mCurrentRoom once and reused until a room, home or
			// controller switch event clears mLeftFragment.
			if (mLeftFragment != null && mLeftFragment instanceof RoomDeviceListFragment) {
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					mDrawerLayout.closeDrawer(Gravity.RIGHT, true);
				} else {
					mDrawerLayout.openDrawer(Gravity.RIGHT);
				}
			} else {
				mLeftFragment = RoomDeviceListFragment.newInstance(mCurrentRoom, null);
				showDrawerContent(Gravity.RIGHT, mLeftFragment);
			}
		}
		// The superclass still sees every item that passed the drawer check, including the home
		// button.
		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The controller group is visible only while the controller tab is checked; with no tab
		// selected it is hidden.
		if (mSelectedTab != null && mSelectedTab.getId() == R.id.tab_devicescontroller) {
			menu.setGroupVisible(R.id.tab_devicescontroller, true);	
		} else {
			menu.setGroupVisible(R.id.tab_devicescontroller, false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onLoginResult(AccountInfo accountInfo) {
		// Refreshes the menu after a login result.
		invalidateOptionsMenu();
	}
	
    /**
     * Replaces the drawer content on the given side and opens that drawer.
     * @param gravity Gravity of the drawer.
     * @param fragment Fragment to show in the drawer.
     */
    public void showDrawerContent(int gravity, Fragment fragment) {
    	
        // contentFragment is inherited; until a content fragment exists the drawer is neither
        // filled nor opened.
        if (contentFragment == null) {
        	DebugLog.logError("MyHomePageActivity", "showDrawerLayout contentFragment="+contentFragment);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Gravity.LEFT content goes into the container with id drawer_layout_right and any other
        // gravity into drawer_layout_left; the gravity passed to openDrawer decides which drawer
        // slides in.
        if (gravity == Gravity.LEFT) {
            transaction.replace(R.id.drawer_layout_right, fragment);
        } else {
        	transaction.replace(R.id.drawer_layout_left, fragment);
        }

        // commit is asynchronous, so the drawer may start opening before the new fragment is
        // attached.
        transaction.commit();

        // Need to open drawer.
        mDrawerLayout.openDrawer(gravity, true);
    }
    
	/**
	 * Both this method and homeChangeEvent subscribe to DeviceChangeEvent, so each event reaches
	 * both and each filters by eventId.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deviceChangeEvent(DeviceChangeEvent event) {
		// Add and update events act only on the controller tab and only for controllers whose
		// label equals the current room name; event.data must then be a DeviceControllerObject.
		if (mSelectedTab != null && mSelectedTab.getId() == R.id.tab_devicescontroller && (event.eventId == R.id.model_add_device_controller || event.eventId == R.id.model_update_device_controller)) {
			DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;
			DebugLog.debugPrint("MyHomePageActivity", "deviceChangeEvent add or update a controller " +deviceControllerObject.getDisplayName());
			if (mCurrentRoom.name.equals(deviceControllerObject.getBxkLabel())) {//房间名字相同
				if (!deviceControllerObject.isTypeOneTwoOrSix()) {
					DebugLog.debugPrint("MyHomePageActivity", "deviceChangeEvent add or update a controller which has no SingleControllerPanel, ignore");
					return;
				}
				// Panel choice matches showControllerPanel: a known protocol builder gives the
				// light panel for type "8" and the general panel otherwise, and an unknown
				// protocol gives the unsupported panel.
				if (ProtocolFactory.findBuilderByType(deviceControllerObject.protocol) != null) {
					if (deviceControllerObject.deviceType.equals("8")) {
						Fragment panelFragment = null;
						panelFragment = new MyLightControllerPanelContainerFragment();
						panelFragment.setArguments(AbstractControllerPanelFragment.buildArguments(deviceControllerObject));
						replaceContentFragment(panelFragment);
					} 
					else {
						Fragment panelFragment = null;
						panelFragment = new ControllerPanelContainerFragment();
						panelFragment.setArguments(AbstractControllerPanelFragment.buildArguments(deviceControllerObject));
						replaceContentFragment(panelFragment);
					}
					
				} 
				else {
					Fragment panelFragment = new UnSupportControllerPanelFragment();
					panelFragment.setArguments(AbstractControllerPanelFragment.buildArguments(deviceControllerObject));
					replaceContentFragment(panelFragment);
				}
				invalidateOptionsMenu();
			} 
			else {
				DebugLog.debugPrint("MyHomePageActivity", "deviceChangeEvent add or update a controller which not in current room "+mCurrentRoom.name+", ignore");
			}
		} 
		else if (event.eventId == R.id.model_delete_default_device_controller) {
			DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;
			// Deleting the default controller leaves the empty panel, but only while the
			// controller tab is on screen.
			if (mSelectedTab != null && mSelectedTab.getId() == R.id.tab_devicescontroller) {
				showControllerPanel(null);
			}
		} else if (event.eventId == R.id.model_switch_device_controller) {
			DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;
			// From another tab, clicking the controller tab shows the latest-used device from
			// ControllerManager rather than event.data; on the controller tab the event's
			// controller is shown directly after the drawers close. Nothing happens when no tab is
			// selected.
			if (mSelectedTab != null && mSelectedTab.getId() != R.id.tab_devicescontroller) {
				mMenuButton.performClick();
			} else if (mSelectedTab != null && mSelectedTab.getId() == R.id.tab_devicescontroller) {
				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawers();
					// Dropping the cached device list makes the next device-list tap rebuild it.
					mLeftFragment = null;
				}
				showControllerPanel(deviceControllerObject);
			}
		}
	}
	
	/**
	 * A null controller shows RemoterEmptyFragment with extra type R.id.model_home. Otherwise the
	 * protocol decides: with a builder, type "8" gets MyLightControllerPanelContainerFragment and
	 * any other type ControllerPanelContainerFragment; without one,
	 * UnSupportControllerPanelFragment. Each panel receives the controller through buildArguments.
	 */
	private void showControllerPanel(DeviceControllerObject selectedController) {
		if (selectedController != null) {
			if (ProtocolFactory.findBuilderByType(selectedController.protocol) != null) {
				if (selectedController.deviceType.equals("8")) {
					Fragment panelFragment = new MyLightControllerPanelContainerFragment();
					panelFragment.setArguments(AbstractControllerPanelFragment.buildArguments(selectedController));
					replaceContentFragment(panelFragment);
				} else {
					Fragment panelFragment =  new ControllerPanelContainerFragment();
					panelFragment.setArguments(AbstractControllerPanelFragment.buildArguments(selectedController));
					replaceContentFragment(panelFragment);
				}
			} 
			else {
				Fragment panelFragment = new UnSupportControllerPanelFragment();
				panelFragment.setArguments(AbstractControllerPanelFragment.buildArguments(selectedController));
				replaceContentFragment(panelFragment);
			}
		} else {
			Fragment fragment = new RemoterEmptyFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("Intents:extra_type", R.id.model_home);
	        fragment.setArguments(bundle);
			replaceContentFragment(fragment);
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void roomChangeEvent(RoomChangeEvent event) {
		// A room picked while the room list is the cached left-drawer fragment closes that drawer
		// and opens the right one on the new room's device list; otherwise only mCurrentRoom
		// changes.
		if (event.state == R.id.event_room_changed) {
			if (event.profile instanceof RoomObject) {
				DebugLog.debugPrint("MyHomePageActivity", "roomChangeEvent now room is "+event.profile.name);
				mCurrentRoom = event.profile;
				if (mRightFragment instanceof RoomListFragment) {
					// Clearing it means the next room-list tap builds a fresh list.
					mRightFragment = null;
					mDrawerLayout.closeDrawer(Gravity.LEFT, true);
					mLeftFragment = RoomDeviceListFragment.newInstance(mCurrentRoom, null);
					showDrawerContent(Gravity.RIGHT, mLeftFragment);
				}
			}
			
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void homeChangeEvent(DeviceChangeEvent event) {
		if (event.eventId == R.id.event_home_changed) {
			if (event.data instanceof AddressInfo) {
				AddressInfo addressInfo = (AddressInfo) event.data;
				DebugLog.debugPrint("MyHomePageActivity", "homeChangeEvent now home is "+addressInfo.getName());
				// A home change resets the room to the saved default name and forgets both cached
				// drawer fragments, so the next menu taps rebuild them for the new home; fragments
				// already in the drawers stay until then.
				mCurrentRoom = new RoomObject();
				mCurrentRoom.name = AppPreferenceManager.getInstance().getString("key_default_room", "");
				
				if (mLeftFragment instanceof RoomDeviceListFragment) {
					mLeftFragment = null;
				}
				if (mRightFragment instanceof RoomListFragment) {
					mRightFragment = null;
				}
			}
		}
	}
}
