/*
 * Lets the user test IR codes: a test panel is chosen by protocol type, and choosing a device
 * stacks a device-key panel over it on the child back stack, which back presses unwind again.
 * studyPanel holds whichever panel currently gets study callbacks, while modePanel keeps the test
 * panel so it can be restored. The Next button swaps the study panel in at once when a remote is
 * ready; otherwise it sets nextClicked and onConnectionEstablished does the same swap. Each step
 * sets menuVisible and then calls refreshOptionsMenu, so onPrepareOptionsMenu shows or hides the
 * test menu item.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.DebugLog;

import callback.DeviceCallback;

import app.device.command.DeviceControllerObject;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.AC_0_IRTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRACTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;

import app.command.StudyCodeCodec;

public class SuperiCLICKTestCodeModeFragment extends SuperiCLICKStudyCodeModeFragment {

	private IRTestCodeModePanelFragment modePanel;
	private StudyCodeModePanelFragment deviceKeyPanel;
	private boolean nextClicked = false, menuVisible = false;

	@Override
	protected void createPanelFragment() {
		// Protocol type 0 selects the AC_0 panel, 1 the IRAC panel, and any other value the
		// generic IR panel.
		int connectType = StudyCodeCodec.getProtocolType(remoteParams);
		if (connectType == 0) {
			modePanel = new AC_0_IRTestCodeModePanelFragment();
		} else if (connectType == 1) {
			modePanel = new IRACTestCodeModePanelFragment();
		} else {
			modePanel = new IRTestCodeModePanelFragment();
		}
		modePanel.setArguments(fragmentArgs);
		modePanel.setStudyManager(this);
		studyPanel = modePanel;
	}

	@Override
	public boolean onDeviceSelected(DeviceControllerObject deviceSelected) {
		// The mode panel is detached from study callbacks first, so that after the switch only the
		// device-key panel receives them.
		studyPanel.setStudyManager(null);
		// Copying fragmentArgs keeps the added JSON query out of the arguments the mode panel was
		// given.
		Bundle args = new Bundle(fragmentArgs);
		args.putString("Intents:extra_json_query", deviceSelected.json);
		getActivity().setTitle(R.string.supericlick_study_device_key_label);
		
		if (StudyCodeCodec.getProtocolType(deviceSelected) == 1) {
			deviceKeyPanel = new DeviceKeyWithStudyEditModePanelFragment.ACDeviceConfirmCodePanelFragment();
		} else {
			deviceKeyPanel = new DeviceKeyWithStudyEditModePanelFragment();
		}
		deviceKeyPanel.setArguments(args);
		// The test item stays hidden while device keys are shown; onBackPressed turns it back on.
		menuVisible = false;
		refreshOptionsMenu();
		// The panel is added and modePanel only hidden, under a back stack name, so popBackStack
		// in onBackPressed reveals the same mode panel instance again.
		getChildFragmentManager().beginTransaction().add(R.id.panel_container, deviceKeyPanel).addToBackStack("SuperiCLICK:DeviceKeyEditPanelFragment").hide(modePanel).commit();
		
		studyPanel = deviceKeyPanel;
		studyPanel.setStudyManager(SuperiCLICKTestCodeModeFragment.this);
		return true;
	}
	
	@Override
	protected void onConnectionEstablished() {
		DebugLog.debugPrint("SuperiCLICKTestCodeModeFragment", "onBluetoothDeviceReady nextClicked=" + nextClicked);
		// Acts only if Next was pressed before the connection came up; clearing the flag
		// afterwards stops later connections from repeating the swap.
		if (nextClicked) {
			panelContainer.removeAllViews();
			menuVisible = true;
			refreshOptionsMenu();
			getChildFragmentManager().beginTransaction().replace(R.id.panel_container, studyPanel).commit();
			// commit() runs asynchronously, so onEnterModeCleared is posted 200 ms later to give
			// the transaction time to attach the panel.
			SmartLinkApplication.getInstance().postIntoMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					studyPanel.onEnterModeCleared();
				}
			}, 200L);
			nextClicked = false;
		}
	}
	@Override
	protected void onBleServiceConnected() {
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_next) {
			DebugLog.debugPrint("SuperiCLICKTestCodeModeFragment",  "onClick nextClicked " + nextClicked);
			nextClicked = true;
			currentRemote = null;
			// Without a ready remote, the user picks and connects one, and nextClicked stays true
			// so that onConnectionEstablished performs the panel swap.
			if (!isRemoteReady()) {
				showRemoteListDialog(null, new DeviceCallback() {
					@Override
					public void onDeviceSelected(DeviceControllerObject object) {
						showFindAndConnectDialog(object);
					}});
			} else {
				menuVisible = true;
				refreshOptionsMenu();
				panelContainer.removeAllViews();
				getChildFragmentManager().beginTransaction().replace(R.id.panel_container, studyPanel).commit();
				SmartLinkApplication.getInstance().postIntoMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						studyPanel.onEnterModeCleared();
					}
				}, 200L);
				nextClicked = false;
			}
		} else {
			super.onClick(v);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The string resource id also serves as the item id, which onOptionsItemSelected and
		// onPrepareOptionsMenu use to match and find the item.
		MenuItem scanItem = menu.add(0, R.string.world_menu_test, 0, R.string.world_menu_test);
		scanItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ir_test_code_mode_layout, container, false);
		return view;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.world_menu_test) {
			menuVisible = false;
			refreshOptionsMenu();
			// A fresh mode panel is built, reassigning modePanel and studyPanel, before world mode
			// is set, and it is swapped in with replace, without a back stack entry.
			createPanelFragment();
			modePanel.setWorldMode(true);
			getChildFragmentManager().beginTransaction().replace(R.id.panel_container, studyPanel).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem scanItem = menu.findItem(R.string.world_menu_test);
		scanItem.setVisible(menuVisible);
	}
	
	@Override
	public boolean onBackPressed() {
		// Study mode and then the edit panel are each dismissed by one back press before the
		// stacked panel is popped.
		if (deviceKeyPanel != null && deviceKeyPanel instanceof DeviceKeyWithStudyEditModePanelFragment) {
			DeviceKeyWithStudyEditModePanelFragment panel = (DeviceKeyWithStudyEditModePanelFragment) deviceKeyPanel;
			if (panel.isInStudyMode()) {
				panel.cancelStudy2();
				return true;
			}
			if (panel.isEditPanelShown()) {
				panel.setEditPanelShown(false, true);
				return true;
			}
		}
		
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			// After the pop, the mode panel becomes the study target again, with its title and
			// menu item restored.
			if (deviceKeyPanel != null) {
				deviceKeyPanel = null;
				getActivity().setTitle(R.string.supericlick_study_selectdevice_label);
				modePanel.setStudyManager(this);
				studyPanel = modePanel;
				menuVisible = true;
				refreshOptionsMenu();
			}
			return true;
		} else {
			// Returning false leaves the back press to the caller.
			return false;
		}
	}
}
