/*
 * Presents buttons that each open a guide or list for adding one kind of accessory. Before any
 * target opens, handleAccessorySelection makes sure ICLickRemoteHelper has a current remote. If
 * none is set or a switch is flagged, it lists the home's remotes: one remote is picked
 * automatically; several bring up a picker whose choice sets the remote and then opens the target;
 * none brings up a dialog that closes the screen. The cc and plc buttons are hidden but still
 * wired to the same click handler.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import app.device.command.DeviceInfo;
import app.device.command.DeviceControllerObject;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.cc.Add2_4GCCDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.Add2_4GDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.Add2_4G_CECDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.AddCentralHub2_4GDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.AddDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_TV_Bridge;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_rf;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.List;

import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;

public class MyAccessoriesNavigationFragment extends QADKFragment implements View.OnClickListener {

  /**
   * Picker callback: which is an index into list, in the same order as the option labels built in
   * handleAccessorySelection.
   */
  private void onAccessoryChosen(List list, int id, DialogInterface dialog, int which) {
    DeviceControllerObject currentRemote = (DeviceControllerObject) list.get(which);
    ICLickRemoteHelper.setCurrentRemote(currentRemote);
    openTarget(id);
  }

  /**
   * A null bundle is replaced with a new one; otherwise the caller's bundle gets this class name
   * added, telling the host activity which fragment to show.
   */
  public static void launch(Context context, Bundle bundle) {
    if (bundle == null) {
      bundle = new Bundle();
    }
    bundle.putString("extra_className", MyAccessoriesNavigationFragment.class.getName());
    FragmentHostActivity.launch(context, bundle);
  }

  @Override
  public void onClick(View v) {
    // True means a remote is ready and the target opens now; false means a dialog has taken over.
    if (handleAccessorySelection(v.getId())) {
      openTarget(v.getId());
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_my_accessories_navigation, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.choose_add_peripheral_wf_btn).setOnClickListener(this);
    view.findViewById(R.id.choose_add_central_hub_wf_btn).setOnClickListener(this);
    View btn2 = view.findViewById(R.id.choose_add_peripheral_cc_btn);
    // Hidden but still given a listener, so only its visibility needs changing to enable it.
    btn2.setVisibility(View.GONE);
    btn2.setOnClickListener(this);
    view.findViewById(R.id.usb_add_peripheral_btn).setOnClickListener(this);
    view.findViewById(R.id.choose_add_peripheral_cec_btn).setOnClickListener(this);
    view.findViewById(R.id.choose_yz_tv_option).setOnClickListener(this);
    View btn = view.findViewById(R.id.choose_add_peripheral_plc_btn);
    btn.setOnClickListener(this);
    btn.setVisibility(View.GONE);
  }

  protected boolean handleAccessorySelection(int id) {
    if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
      List<DeviceControllerObject> deviceControllerObjects = ICLickRemoteHelper.getHomeRemotesByType("");
      // Labels are index-aligned with deviceControllerObjects. When device info exists, the label
      // is the alias or name followed by the parsed model and feature text in parentheses;
      // otherwise it is the alias or name alone.
      String[] optionStrings = new String[deviceControllerObjects.size()];
      int i = 0;
      for (DeviceControllerObject deviceControllerObject : deviceControllerObjects) {
        String cover = ICLickRemoteHelper.getDeviceInfo(deviceControllerObject);
        if (!TextUtils.isEmpty(cover)) {
          DeviceInfo info = ICLickRemoteHelper.parseDeviceInfo(cover);
          optionStrings[i] = deviceControllerObject.getAliasOrName() + "(" + info.model + ICLickRemoteHelper.getFeatureText(info.feature) + ")";
        } else {
          optionStrings[i] = deviceControllerObject.getAliasOrName();
        }
        i++;
      }

      if (deviceControllerObjects.size() > 0) {
        if (deviceControllerObjects.size() == 1) {
          // A single remote is chosen without asking, and returning true lets onClick open the
          // target at once.
          ICLickRemoteHelper.setCurrentRemote(deviceControllerObjects.get(0));
          return true;
        }
        // Not cancelable, so the only ways out are choosing a remote or the negative button, which
        // opens nothing.
        new AlertDialogBuilder(getActivity()).setTitle(R.string.controller_choose_title).setCancelable(false)
            .setNegativeButton(R.string.choose_cancel)
            .setItems(optionStrings, (dialog, which) -> {
              onAccessoryChosen(deviceControllerObjects, id, dialog, which);
            }).show();
      } else {
        showNoAccessoryDialog();
      }
      // Both the picker and the no-remote branches return false, so onClick does not open the
      // target now; the picker opens it later through onAccessoryChosen.
      return false;
    }
    // A remote is already set and no switch is pending, so no prompt is needed.
    return true;
  }

  /**
   * Maps a button id to its screen, and an unknown id does nothing. The usb button opens the RF
   * list with its not-found flag set to false. Each of the others launches FragmentHostActivity
   * with a title and the fragment class to show.
   */
  protected void openTarget(int id) {
    if (id == R.id.usb_add_peripheral_btn) {
      Bundle args = new Bundle();
      args.putBoolean("iCLICKChooseXiaoleiListFragment_rf:EXTRA:NOT_FOUND", false);
      iCLICKChooseXiaoleiListFragment_rf.launchRfList(getActivity(), args);
    } else if (id == R.id.choose_add_peripheral_wf_btn) {
      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_wf_peripheral));
      args.putString("extra_className", Add2_4GDeviceQuickGuildFragment.class.getName());
      FragmentHostActivity.launch(getActivity(), args);
    } else if (id == R.id.choose_add_central_hub_wf_btn) {
      // 中控连接
      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_wf_peripheral));
      args.putString("extra_className", AddCentralHub2_4GDeviceQuickGuildFragment.class.getName());
      FragmentHostActivity.launch(getActivity(), args);
    } else if (id == R.id.choose_add_peripheral_cc_btn) {
      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_cc_peripheral));
      args.putString("extra_className", Add2_4GCCDeviceQuickGuildFragment.class.getName());
      FragmentHostActivity.launch(getActivity(), args);
    } else if (id == R.id.choose_add_peripheral_cec_btn) {
      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_cec_peripheral));
      args.putString("extra_className", Add2_4G_CECDeviceQuickGuildFragment.class.getName());
      FragmentHostActivity.launch(getActivity(), args);
    } else if (id == R.id.choose_add_peripheral_plc_btn) {
      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_plc_peripheral));
      args.putString("extra_className", AddDeviceQuickGuildFragment.class.getName());
      FragmentHostActivity.launch(getActivity(), args);
    } else if (id == R.id.choose_yz_tv_option) {
      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_yz_peripheral));
      args.putString("extra_className", iCLICKChooseXiaoleiListFragment_TV_Bridge.class.getName());
      FragmentHostActivity.launch(getActivity(), args);
    }
  }

  protected void showNoAccessoryDialog() {
    // When this dialog is dismissed, the hosting activity is finished, because no target can open
    // without a remote.
    new AlertDialogBuilder(getActivity()).setTitle(R.string.controller_plcaeholder_title).setCancelable(false).setDialogListener(new AlertDialogBuilder.DialogListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        getActivity().finish();
      }
    }).show(getString(R.string.controller_plcaeholder_title), getString(R.string.choose_cancel));
  }

}
