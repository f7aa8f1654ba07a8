/*
 * Test-code mode for the remote: picks an IR test panel by the query device's protocol type and
 * confirms the result on the test panel when a test code succeeds. When the user confirms a
 * device, a key-edit panel is added over the hidden test panel on the child back stack, and the
 * test panel is detached from this fragment. Back pops that entry and restores the test panel, the
 * title and the study-manager link. The reload button replaces the container's content with
 * whichever panel is active.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import handler.BackKeyHandler;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.heatpump.DeviceState;

import app.command.StudyCodeCodec;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.AC_0_IRTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRACTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;

/**
 * 测试码模式之超级转发器遥控器
 */
public class PelriRoTestCodeModeFragment extends PelriRoStudyCodeModeFragment implements BackKeyHandler {

  /**
   * Lives for the whole fragment; it is hidden, not removed, while the key-edit panel is on top.
   */
  private IRTestCodeModePanelFragment irTestPanel;
  /**
   * Non-null only while the key-edit panel is on the back stack; the back handlers use it to know
   * whether to restore the test panel.
   */
  private StudyCodeModePanelFragment keyEditPanel;
  /**
   * Set in onViewCreated and used by the reload button to clear the container.
   */
  private FrameLayout panelContainer;

  @Override
  public void onCommandExecuteSuccess(CommandList.Command command, DeviceState deviceState) {
    // Test-code successes are handled here; every other result goes to the study-code handling in
    // the parent.
    if (command.commandId == R.id.command_id_test_code) {
      DebugLog.debugPrint("PelriRoTestCodeModeFragment", "onCommandExecuteSuccess 测试码执行成功");
      SmartLinkApplication.current().showToast(R.string.success_command_execute);
      // Called on the test panel even when the key-edit panel is the active one.
      irTestPanel.onStudyModeStart();
    } else {
      super.onCommandExecuteSuccess(command, deviceState);
    }
  }

  @Override
  protected void createPanelFragment() {
    // Protocol type 0 selects the AC_0 panel and 1 selects the IR AC panel; any other value, such
    // as 2, selects the generic IR test panel.
    int protocolType = StudyCodeCodec.getProtocolType(queryDevice);
    if (protocolType == 0) {
      irTestPanel = new AC_0_IRTestCodeModePanelFragment();
    } else if (protocolType == 1) {
      irTestPanel = new IRACTestCodeModePanelFragment();
    } else {
      irTestPanel = new IRTestCodeModePanelFragment();
    }

    irTestPanel.setArguments(getArguments());
    irTestPanel.setStudyManager(PelriRoTestCodeModeFragment.this);
    // The parent's handlers and the reload button act on panelFragment, so it must point at the
    // test panel here.
    panelFragment = irTestPanel;
  }

  @Override
  public boolean onDeviceSelected(DeviceControllerObject deviceModel) {
    //首先进入按键编辑界面...
    irTestPanel.setStudyManager(null);
    // The arguments are copied so that only the edit panel sees the chosen device's JSON as its
    // query.
    Bundle bundle = new Bundle(getArguments());
    bundle.putString("Intents:extra_json_query", deviceModel.json);
    getActivity().setTitle(R.string.title_smartlink_remote_code_test_param);
    // Protocol type 1 gets the AC confirm-code variant of the edit panel.
    if (StudyCodeCodec.getProtocolType(deviceModel) == 1) {
      keyEditPanel = new DeviceKeyWithStudyEditModePanelFragment.ACDeviceConfirmCodePanelFragment();
    } else {
      keyEditPanel = new DeviceKeyWithStudyEditModePanelFragment();
    }
    keyEditPanel.setArguments(bundle);
    keyEditPanel.setStudyManager(PelriRoTestCodeModeFragment.this);
    FragmentManager childFragmentManager = getChildFragmentManager();
    FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
    fragmentTransaction.add(R.id.panel_container, keyEditPanel);
    // The back-stack entry lets a later popBackStack remove the edit panel and show the hidden
    // test panel again.
    fragmentTransaction.addToBackStack("PelriRo:DeviceKeyEditPanelFragment");
    fragmentTransaction.hide(irTestPanel);
    fragmentTransaction.commit();

    panelFragment = keyEditPanel;

    // Returning true tells the caller that the selection has been taken over.
    return true;
  }

  @Override
  public boolean onBackPressed() {
    FragmentManager childFragmentManager = getChildFragmentManager();
    int stackEntryCount = childFragmentManager.getBackStackEntryCount();
    // Pops one entry and returns true; with an empty back stack it returns false so the host
    // activity handles back.
    if (stackEntryCount > 0) {
      childFragmentManager.popBackStack();
      // The state is restored at once, although popBackStack itself runs asynchronously.
      if (keyEditPanel != null) {
        keyEditPanel = null;
        getActivity().setTitle(R.string.btn_smartlink_remote_code_test_title);
        irTestPanel.setStudyManager(PelriRoTestCodeModeFragment.this);
        panelFragment = irTestPanel;
      }
      return true;
    }
    return false;
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.btn_reload) {
      if (currentDevice == null) {
        DialogHelper.showMessage(getContext(), getString(R.string.device_control_title_failed_no_device_selected));
      } else {
        // Clears the container's views and then replaces its content with the active panel, which
        // re-attaches it.
        panelContainer.removeAllViews();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.panel_container, panelFragment).commit();
        // The mode is cleared only when the test panel is the active panel.
        if (panelFragment instanceof IRTestCodeModePanelFragment) {
          final IRTestCodeModePanelFragment tempFragment = (IRTestCodeModePanelFragment) panelFragment;
          // The commit runs asynchronously, so clearing the mode is posted 200 ms later instead of
          // being called at once.
          SmartLinkApplication.current().postDelayed(new Runnable() {
            @Override
            public void run() {
              tempFragment.onEnterModeCleared();
            }
          }, 200L);
        }
      }
    } else if (R.id.header_back == viewId) {
      getActivity().finish();
    } else {
      // Clicks on any other view go to the parent's handling.
      super.onClick(view);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_super_repeater_and_code_test_mode_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // super.onViewCreated is not called, so the parent's attach step does not run from here.
    panelContainer = (FrameLayout) view.findViewById(R.id.panel_container);
    view.findViewById(R.id.header_back).setOnClickListener(this);
    view.findViewById(R.id.btn_reload).setOnClickListener(this);
  }

  /**
   * Same body as onBackPressed, so back handling gives the same result whichever entry point the
   * host calls.
   */
  @Override
  public boolean isBackHandled() {
    FragmentManager childFragmentManager = getChildFragmentManager();
    int stackEntryCount = childFragmentManager.getBackStackEntryCount();
    if (stackEntryCount > 0) {
      childFragmentManager.popBackStack();
      if (keyEditPanel != null) {
        keyEditPanel = null;
        getActivity().setTitle(R.string.btn_smartlink_remote_code_test_title);
        irTestPanel.setStudyManager(PelriRoTestCodeModeFragment.this);
        panelFragment = irTestPanel;
      }
      return true;
    }
    return false;
  }
}
