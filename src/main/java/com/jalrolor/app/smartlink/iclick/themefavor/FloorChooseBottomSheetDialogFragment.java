/*
 * Shows a bottom sheet listing each distinct floor found across all rooms known to
 * ControllerManager, with a checked radio button on the row equal to selectedFloor. Tapping a
 * different floor saves it under "key_default_floor", posts a DeviceChangeEvent with
 * event_floor_changed carrying the floor name, and dismisses; button1 only dismisses. The fragment
 * is registered on EventBus from onCreate to onDestroy and reloads the floor list when a
 * home-changed event arrives. The adapter is built and filled in onCreate, before any view exists,
 * and is attached to the recycler in onViewCreated.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import app.util.DebugLog;
import app.util.DensityUtil;

import app.device.command.RoomObject;

import app.address.AddressInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.permission.ThemeAttrUtil;

import event.DeviceChangeEvent;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.command.ControllerManager;
import app.command.AppPreferenceManager;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Bottom sheet that lets the user choose the default floor.
 */
public class FloorChooseBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {


  protected RecyclerBaseAdapter<String> adapter;
  protected QADKRecyclerView recyclerView;

  /**
   * Each row's bindData compares its floor against this value; while it is null, no row is
   * checked.
   */
  private String selectedFloor;

  /**
   * Keeps floor names in the order their rooms first appear and drops repeats, so rooms on floors
   * "1", "2", "1" give ["1", "2"]. The list replaces the adapter's contents, so the adapter must
   * already exist; onCreate builds it before its own call here.
   */
  public void refreshFloors2() {
    List<RoomObject> roomObjectList = ControllerManager.getInstance().getAllRoomObjectList();
    HashSet<String> tempFloorSet = new HashSet<String>(100);
    List<String> defaultFloorObjectList = new ArrayList<String>(100);
    for (RoomObject roomObject : roomObjectList) {
      // The set gives a quick repeat check, while the list keeps the first-seen order for display.
      if (tempFloorSet.contains(roomObject.floor)) {
        continue;
      }
      tempFloorSet.add(roomObject.floor);
      defaultFloorObjectList.add(roomObject.floor);
    }
    adapter.replaceItems(defaultFloorObjectList);
  }

  /**
   * Delivered on the main thread because the handler rebuilds adapter contents.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void homeChangeEvent(DeviceChangeEvent event) {
    if (event.eventId == R.id.event_home_changed) {
      if (event.data instanceof AddressInfo) {
        DebugLog.debugPrint("FloorChooseBottomSheetDialogFragment", "event_home_changed homeChangeEvent now home is " + ((AddressInfo) event.data).getName() + ", refreshFloors()");
        refreshFloors2();
      }
    }
  }


  public void setSelectedFloor(String selectedFloor) {
    this.selectedFloor = selectedFloor;
    // Before the view exists only the value is stored; the next bind of the rows still uses it.
    if (getView() != null) {
      refreshFloors2();
    }
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.item_layout) {
      // bindData stores the row's holder as the row view's tag, which is how the floor label is
      // recovered here.
      if (v.getTag() instanceof FloorOptionViewHolder) {
        String floor = ((FloorOptionViewHolder) v.getTag()).nameText.getText().toString().trim();
        // Only a real change is persisted and broadcast; tapping the floor that is already
        // selected just closes the sheet.
        if (!floor.equals(selectedFloor)) {
          selectedFloor = floor;
          // Rebinding every row moves the checked radio button to the new floor.
          adapter.notifyDataSetChanged();
          AppPreferenceManager.getInstance().putString3("key_default_floor", selectedFloor);
          DeviceChangeEvent event = new DeviceChangeEvent();
          event.eventId = R.id.event_floor_changed;
          event.data = selectedFloor;
          EventBus.getDefault().post(event);
        }
      }
      // Dismissing while allowing state loss avoids an exception if the click lands after the
      // host's state was saved.
      dismissAllowingStateLoss();
    } else if (i == R.id.button1) {
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    adapter = new RecyclerBaseAdapter<String>() {
      @Override
      public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FloorOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_floor_choose, parent, false));
      }
    };

    // Fills the adapter now, so the list is ready when onViewCreated attaches it.
    refreshFloors2();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_floor_choose, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.button1).setOnClickListener(this);
    recyclerView = view.findViewById(R.id.recyclerview);
    // 16 dp converted to pixels for the current screen density, then passed as the last two layout
    // arguments.
    int height = DensityUtil.dpToPx(getContext(), 16.0F);
    recyclerView.initLinearLayout(LinearLayoutManager.VERTICAL, -1, 1, ThemeAttrUtil.getColor(getContext(), R.attr.themedDividerColor), height, height);
    recyclerView.setAdapter(adapter);
  }


  private class FloorOptionViewHolder extends QADKRecyclerView.BaseViewHolder<String> {

    private TextView nameText;
    private RadioButton radioButton;

    public FloorOptionViewHolder(@NonNull View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.name_text);
      radioButton = itemView.findViewById(R.id.rbtn);
    }

    @Override
    public void bindData(String o) {
      nameText.setText(o);
      radioButton.setChecked(o.equals(selectedFloor));
      // The tag and the shared listener route every row's click to the fragment's onClick.
      itemView.setTag(this);
      itemView.setOnClickListener(FloorChooseBottomSheetDialogFragment.this);
    }
  }
}
