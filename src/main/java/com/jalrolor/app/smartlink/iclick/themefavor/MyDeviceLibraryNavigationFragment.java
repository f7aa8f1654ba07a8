/*
 * Shows an entry screen with three buttons. One opens the accessories navigation screen with a
 * title, one opens the device chooser inside FragmentHostActivity, and one sets the study device
 * id and then goes to room selection. StudyController is initialised in onCreate and closed in
 * onDestroy, so it stays active for the whole life of this fragment.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import app.device.command.RoomObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDeviceFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomDeviceCategoryManageActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import study.StudyController;

import java.util.List;

import app.command.ControllerManager;

public class MyDeviceLibraryNavigationFragment extends QADKFragment implements View.OnClickListener {

  @Override
  public void onClick(@NonNull View view) {
    int id = view.getId();
    if (id == R.id.btn_yz) {
      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_register_peripheral));
      // Goes through MyAccessoriesNavigationFragment.launch, which adds that fragment's class name
      // to this bundle.
      MyAccessoriesNavigationFragment.launch(getActivity(), args);
    } else if (id == R.id.btn_smart_device1) {

      Bundle args = new Bundle();
      args.putString("Intents:extra_title", getString(R.string.my_accessories_plc_peripheral));
      args.putString("extra_className", iCLICKChooseDeviceFragment.class.getName());
      FragmentHostActivity.launch(getActivity(), args);
    } else if (id == R.id.btn_smart_device3) {
      // Stored in a static field rather than passed in the intent or bundle that follows.
      iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
      // 跳转到选择房间

      List<RoomObject> roomObjectList = ControllerManager.getInstance().getAllRoomObjectList();
      // With exactly one room, that room is stored in RoomObject.instance and its category
      // management screen opens directly. Zero or several rooms go to the room chooser with action
      // id 2 instead.
      if (roomObjectList.size() == 1) {
        RoomObject.instance = roomObjectList.get(0);
        Intent intent = new Intent(getContext(), YzkRoomDeviceCategoryManageActivity.class);
        ContextCompat.startActivity(getContext(), intent, null);
      } else {
        Bundle roomArgs = new Bundle();
        roomArgs.putInt("RoomChooseFragment:extra_action_id", 2);
        roomArgs.putString("Intents:extra_title", getString(R.string.basedevice_room_choose_title));
        RoomChooseFragment.launch(getActivity(), roomArgs);
      }

    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the close call in onDestroy.
    StudyController.getInstance().init();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    StudyController.getInstance().close();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_my_device_library_navigation, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.btn_smart_device1).setOnClickListener(this);
    view.findViewById(R.id.btn_yz).setOnClickListener(this);
    view.findViewById(R.id.btn_smart_device3).setOnClickListener(this);
  }
}
