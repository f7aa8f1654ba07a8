/*
 * Shows the child devices stored inside one connected remote as a card list, and edits them over
 * Bluetooth: it queries, deletes, clears, reorders by drag, syncs the list back and sends a power
 * level picked in a dialog. Each action builds a command, sends it through the inherited
 * sendCommand and shows the one shared progress dialog. logReceivedData matches each reply by the
 * command id carried in rssiValue, dismisses the dialog and updates the list; onDataTimeout and
 * handleWriteFailure dismiss the dialog when a command fails. Cards are linked to locally stored
 * devices through deviceIdMap, which device-change events keep current. The needsRefresh flag
 * decides whether connecting, starting or a copy-finish event triggers a fresh query.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.BeepVibrator;
import app.util.DebugLog;
import app.util.PreferenceHelper;

import app.bluetooth.GattEvent;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import app.device.edit.ICLICKAddDeviceHelper;

import app.command.ControllerManager;
import app.command.FabScrollController;

import account.AccountManager;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import bridge.BridgeMessage;

import event.CopyDeviceFinishEvent;
import event.DeviceChangeEvent;
import event.OtaStatusEvent;
import org.greenrobot.eventbus.Subscribe;

import app.ui.holder.CardViewHolder;

import iclick.remote.ICLickRemoteHelper;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.recycler.DragItemTouchHelper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuWrapperFragmentV2;
import com.jalrolor.app.smartlink.ui.fragment.RF433PowerSettingDialogFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备-编辑-编辑该设备内部已经添加的子设备
 */
public class iCLICKRemoteInnerDeviceManageFragment extends iCLICKSimpleConfigFragment {
    private static final String TAG = "iCLICKRemoteInnerDeviceManageFragment";
    protected QADKRecyclerView recyclerView;
    protected RecyclerBaseAdapter<CardViewHolder.ParsedName> adapter;
    /**
     * A single theme attribute, read once in onCreate to get the card colour used while a card is
     * being dragged.
     */
    private static final int[] themeAttrs = {R.attr.themeCardBackgroundColor};
    /**
     * Locally stored remotes, loaded in onCreate. deviceChangeEvent keeps this list and
     * deviceIdMap in step.
     */
    private List<DeviceControllerObject> deviceList;
    /**
     * One dialog instance shared by every command. Each successful send shows it, and each reply
     * branch, timeout or write failure dismisses it.
     */
    private QADKProgressDialogFragment progressDialog;
    private int defaultCardColor;
    /**
     * Colour of the dragged card before the drag started. onSelectedChanged captures it and
     * clearView restores it, so only one card's colour is held at a time.
     */
    private ColorStateList savedCardColor;

    /**
     * Tracks one drag gesture. fromPosition is the start of the first move and toPosition the
     * target of the latest move, both -1 when no drag is in progress. snapshotList keeps the list
     * as it was before the first move, so both positions can be mapped back to the items they
     * meant.
     */
    private class SwapState {
        int fromPosition = -1;
        int toPosition = -1;
        CardViewHolder.ParsedName fromItem;
        CardViewHolder.ParsedName toItem;
        private List<CardViewHolder.ParsedName> snapshotList = new ArrayList<CardViewHolder.ParsedName>();
    }

    /**
     * Created in onCreate. The drag callback, doSwapPosition and the sort reply handler all read
     * and reset it.
     */
    private SwapState swapState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding the service this early lets onBleServiceConnected open the find-and-connect
        // dialog as soon as the service is available.
        bindBleService();
        TypedArray a = getContext().getTheme().obtainStyledAttributes(themeAttrs);
        defaultCardColor = a.getColor(0, Color.WHITE);
        // A TypedArray must be recycled after its values are read.
        a.recycle();
        swapState = new SwapState();
        progressDialog = new QADKProgressDialogFragment();
        progressDialog.setCancelableOnTouchOutside(false);
        progressDialog.setButtonTexts("", "", "");

        // A null type asks for remotes of every type. The list is later matched against the items
        // the remote reports.
        this.deviceList = ICLickRemoteHelper.getRemotesByType(null);
        // The map is created with the instance, so clearing it here only drops entries left from
        // an earlier onCreate of this same object.
        deviceIdMap.clear();
        StringBuilder stringBuilder = new StringBuilder();
        for (DeviceControllerObject deviceControllerObject : deviceList) {
            stringBuilder.setLength(0);
            // The key is the label without hyphens, the alias or name and the protocol type,
            // joined by underscores. For example, label "A-B", name "Fan" and protocol 3 give
            // "AB_Fan_3". Cards look devices up by comparing ParsedName.path against this key. If
            // two devices give the same key, the later one wins.
            stringBuilder.append(deviceControllerObject.getBxkLabel().replace("-","")).append("_").append(deviceControllerObject.getAliasOrName()).append("_").append(deviceControllerObject.protocolType);
            deviceIdMap.put(stringBuilder.toString(), deviceControllerObject.id);
        }

        setHasOptionsMenu(true);
        adapter = new RecyclerBaseAdapter<CardViewHolder.ParsedName>() {
            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                CardViewHolder.ParsedName item = adapter.getItem(position);
                // A card with no matching key falls back to -1, so the controller lookup always
                // receives an id.
                Long deviceRowId = deviceIdMap.get(item.path);
                if (deviceRowId == null) {
                    deviceRowId = -1L;
                }
                DeviceControllerObject ditem = ControllerManager.getInstance().findSmartDeviceControllerObject(deviceRowId);
                // Both icons and the container carry the holder as their tag, so onClick can
                // recover the holder and its adapter position from the clicked view.
                cardViewHolder.cardContainer.setTag(cardViewHolder);
                cardViewHolder.leftIcon.setTag(cardViewHolder);
                cardViewHolder.leftIcon.setOnClickListener(iCLICKRemoteInnerDeviceManageFragment.this);
                cardViewHolder.rightIcon.setTag(cardViewHolder);
                cardViewHolder.rightIcon.setOnClickListener(iCLICKRemoteInnerDeviceManageFragment.this);
                cardViewHolder.rightIcon.setVisibility(View.VISIBLE);
                cardViewHolder.leftIcon.setVisibility(View.VISIBLE);
                // Holders are recycled, so the default cover is set first and then replaced below
                // as needed.
                cardViewHolder.coverView.setImageResource(R.drawable.default_device_cover);

                // The name must contain at least one underscore, because ps[1] is read. For
                // example, "Living_Fan" shows "Fan" as the title and "Living" as the subtitle.
                String[] ps = item.name.split("_");

                cardViewHolder.textView.setText(ps[1]);
                cardViewHolder.subtitleView.setText(ps[0]);
                // A matched device with an icon loads that icon. A matched device with an empty
                // icon keeps the default cover, and an unmatched card has its cover cleared.
                if (ditem != null) {
                    if (!TextUtils.isEmpty(ditem.deviceIcon)) {
                        cardViewHolder.coverView.loadImage(ditem.deviceIcon);
                    }
                } else {
                    cardViewHolder.coverView.setImageDrawable(null);
                }
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CardViewHolder cardViewHolder = new CardViewHolder(CardViewHolder.createView(getActivity(), parent, false));
                // The fragment is the click listener for the whole card, so card taps go through
                // onClick and then the parent class.
                cardViewHolder.setClickListener(iCLICKRemoteInnerDeviceManageFragment.this);
                return cardViewHolder;
            }
        };
        refreshOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycleview_view);
        // Sets up a vertical linear list. The recycler view, icon and text views looked up here
        // must exist in the cardview_recyclerview layout.
        recyclerView.initLinearLayout(RecyclerView.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, 10, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);

        ImageView image = view.findViewById(android.R.id.icon);
        // The header shows the icon and name of remoteParams, which is inherited and can be
        // replaced by deviceChangeEvent.
        image.setImageResource(ICLickRemoteHelper.getRemoteIconRes(remoteParams));

        TextView name = view.findViewById(android.R.id.text1);
        name.setText(remoteParams.getAliasOrName());

        roomButton = view.findViewById(R.id.btn_room);
        roomButton.setOnClickListener(this);
        // The room, prev and next buttons stay hidden until onConnectionEstablished reveals them.
        // INVISIBLE keeps the space for prev and next in the layout.
        roomButton.setVisibility(View.GONE);

        syncButton = view.findViewById(R.id.btn_sync);
        syncButton.setOnClickListener(this);

        prevButton = view.findViewById(R.id.btn_prev);
        nextButton = view.findViewById(R.id.btn_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);

        // Long press starts a drag and swiping is turned off. All drag callbacks go to
        // dragCallback, which records the move in swapState.
        DragItemTouchHelper helper = new DragItemTouchHelper(dragCallback);
        helper.setLongPressDragEnabled(true);
        helper.setItemViewSwipeEnabled(false);
        helper.attachToRecyclerView(recyclerView);

        if (fab != null) {
            fab.setOnClickListener(v -> openRoomChooser(v));
            // The button stays hidden until a query reply arrives, and logReceivedData shows it
            // again then.
            fab.hide();
            new FabScrollController().bindScrollListener(recyclerView, fab);
        }
    }

    @Override
    public void onDestroy() {
        // The device is reset and the service unbound before super.onDestroy. The dialogs use the
        // state-loss variant because the fragment's state may already be saved at this point.
        onDeviceReset();
        unbindBleService();
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
        if (rf433Dialog != null && rf433Dialog.isAdded()) {
            rf433Dialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    /**
     * Turns drag gestures into a single sort command: the list moves on screen during the drag,
     * and doSwapPosition sends the command only when the drag is released.
     */
    private DragItemTouchHelper.DragListener dragCallback = new DragItemTouchHelper.DragListener() {

        // Swipe is not used here.
        @Override
        public void onSwiped(int position) {
        }

        // Restores the card colour once the dragged item is released.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder != null && viewHolder instanceof CardViewHolder) {
                ((CardViewHolder) viewHolder).card.setCardBackgroundColor(savedCardColor);
            }
        }

        // Item moved while dragging.
        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            DebugLog.debugPrint(TAG, "onMove fromPosition=" + fromPosition + " toPosition=" + toPosition);
            // Only the first move of a gesture records the start position and snapshot. For
            // example, dragging row 4 up to row 1 calls onMove(4,3), (3,2) and (2,1), which leaves
            // fromPosition 4 and toPosition 1.
            if (swapState.fromPosition == -1) {
                swapState.fromPosition = fromPosition;
                swapState.snapshotList.clear();
                swapState.snapshotList.addAll(adapter.getItems());
            }
            swapState.toPosition = toPosition;

            // The adapter moves the item at once for visual feedback. The device is told only on
            // release.
            adapter.moveItem(fromPosition, toPosition);
            return true;
        }

        // Drag state changed: 2 is dragging, 0 is idle.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == 2) {
                DebugLog.debugPrint(TAG, "onSelectedChanged ACTION_STATE_DRAG " + viewHolder);
            } else if (actionState == 0) {
                DebugLog.debugPrint(TAG, "onSelectedChanged ACTION_STATE_IDLE " + viewHolder);
            }

            // The current colour is saved before the default colour is applied, so clearView can
            // put it back.
            if (actionState != 0 && viewHolder instanceof CardViewHolder) {
                CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
                savedCardColor = cardViewHolder.card.getCardBackgroundColor();
                cardViewHolder.card.setCardBackgroundColor(defaultCardColor);
            }

            // A new drag clears the previous gesture, so that the next onMove takes a fresh
            // snapshot.
            if (viewHolder != null && actionState == 2) {
                swapState.fromItem = null;
                swapState.toItem = null;
                swapState.fromPosition = -1;
                swapState.toPosition = -1;
            } else if (viewHolder == null && actionState == 0) {
                // On release, no command is sent if the item ended where it began. This also
                // covers the case where no onMove happened and both positions are still -1.
                if (swapState.fromPosition != swapState.toPosition) {
                    doSwapPosition();
                }
            }
        }
    };

    /**
     * Builds a "from/to," payload from the pre-drag snapshot. Items with a raw value are placed
     * after the target item, and items without one are sent as a pair of indexes.
     */
    private void doSwapPosition() {
        DebugLog.debugPrint(TAG, "doSwapPosition fromPosition=" + swapState.fromPosition + ", toPosition=" + swapState.toPosition);

        swapState.fromItem = swapState.snapshotList.get(swapState.fromPosition);
        StringBuilder payloadBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(swapState.fromItem.raw)) {
            // Dropping at the top sends the raw value with an empty target. With snapshot
            // [A,B,C,D], dragging D to 0 sends "D/," and means the head of the list.
            if (swapState.toPosition == 0) {
                swapState.toItem = null;
            } else {
                if (swapState.toPosition < swapState.fromPosition) {
                    // Moving up means the item is placed after the one before the drop slot. With
                    // [A,B,C,D], dragging D to 1 makes toPosition 0, so the payload is "D/A," and
                    // the result is [A,D,B,C]. Dragging A down to 2 uses C itself and gives
                    // "A/C,". The adjusted toPosition stays in swapState.
                    swapState.toPosition -= 1;
                }
                swapState.toItem = swapState.snapshotList.get(swapState.toPosition);
            }
            if (swapState.toItem == null) {
                DebugLog.debugPrint(TAG, "doSwapPosition from " + swapState.fromItem.raw + " toHead");
                payloadBuilder.append(swapState.fromItem.raw).append("/");
            } else {
                DebugLog.debugPrint(TAG, "doSwapPosition from " + swapState.fromItem.raw + " toItem=" + swapState.toItem.raw);
                payloadBuilder.append(swapState.fromItem.raw).append("/").append(swapState.toItem.raw);
            }
            payloadBuilder.append(",");
        } else {
            swapState.toItem = swapState.snapshotList.get(swapState.toPosition);
            // Items without a raw value send their own index fields, taken from the snapshot at
            // the unadjusted positions, for example "3/1,".
            payloadBuilder.append(swapState.fromItem.index).append("/").append(swapState.toItem.index).append(",");
        }
        // The reply to this command is matched by this command id and checked with the same code
        // 13 in logReceivedData.
        CommandList.Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_iclick_remote_sort_child_device, 13, payloadBuilder.toString());
        if (!sendCommand(command)) {
            // When the write fails, only a toast appears. The list keeps the local drag order
            // until the next query.
            SmartLinkApplication.current().showToast(R.string.message_iclick_sort_command_write_error);
            return;
        }
        progressDialog.setMessage2(getString(R.string.message_iclick_sort_command_progress));
        progressDialog.show(getFragmentManager(), TAG);
    }


    /**
     * 跳转到房间选择
     */
    private void openRoomChooser(View anchor) {
        iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
        Bundle args = new Bundle();
        // Action id 4 is the same value that the room and select-room buttons pass. The static
        // study device id is set before each launch.
        args.putInt("RoomChooseFragment:extra_action_id", 4);
        RoomChooseFragment.launch(getActivity(), args);
    }

    private void sendClearCommand() {
        DebugLog.debugPrint(TAG, "sendClearCommand()");
        // The reply branch in logReceivedData accepts only a message whose commandFlag is 18. On
        // success it empties the list and queries the device again.
        CommandList.Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_iclick_remote_clear_shortcut_devices, 18, "");
        command.isSetCommand = true;
        if (!sendCommand(command)) {
            // Unlike the other senders, a write failure here is reported in a message dialog
            // rather than a toast.
            DialogHelper.showMessage(getContext(), getString(R.string.message_iclick_command_write_error));
        } else {
            progressDialog.setMessage2(getString(R.string.message_iclick_delete_command_progress));
            progressDialog.show(getFragmentManager(), TAG);
        }
    }

    private void sendDeleteCommand(CardViewHolder.ParsedName item, int itemPosition, boolean fromDialog) {
        String index = null;
        // Items without a raw value are deleted by index, and items with one by their raw value.
        // Either way the payload ends with a comma, for example "7,".
        if (TextUtils.isEmpty(item.raw)) {
            index = String.valueOf(item.index);
            DebugLog.debugPrint(TAG, "sendDeleteInnerDeviceCommand() " + item.index + ", position" + itemPosition);
        } else {
            index = item.raw;
        }
        CommandList.Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_iclick_remote_shortcut_delete_device, 5, index + ",");
        // The tapped row position is stored on the command. The manual delete menu passes -1
        // because it has no row.
        command.sid = itemPosition;
        command.isSetCommand = true;
        command.resultCode = itemPosition;
        // sendState marks whether the delete came from a dialog. Both callers here pass false.
        command.sendState = fromDialog ? 1 : 0;
        if (!TextUtils.isEmpty(item.raw)) {
            // Only raw-identified items set subDevice.
            command.subDevice = item.raw;
        }
        if (!sendCommand(command)) {
            SmartLinkApplication.current().showToast(R.string.message_iclick_command_write_error);
            return;
        }
        progressDialog.setMessage2(getString(R.string.message_iclick_delete_command_progress));
        progressDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Starts true, so the first connection or start queries the device. It is cleared when a query
     * is scheduled, and set again by an OTA event or by a copy-finish event that arrives while the
     * fragment is not started.
     */
    private boolean needsRefresh = true;

    private void queryDeviceList() {
        // The reply branch accepts only a message with commandFlag 11 and a payload starting with
        // "11;".
        CommandList.Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_iclick_remote_query_shortcut_devices, 11, "");
        command.isSetCommand = false;
        command.isSetCommand = false;
        // The send waits 300 ms, and isAdded stops it if the fragment has been removed in the
        // meantime. The command is built beforehand and captured by the runnable.
        SmartLinkApplication.current().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                if (!sendCommand(command)) {
                    SmartLinkApplication.current().showToast(R.string.message_iclick_command_query_error);
                } else {
                    // The dialog may still be showing from an earlier command, so it is dismissed
                    // before the same instance is shown again with the query message.
                    if (progressDialog.isAdded()) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                    progressDialog.setMessage2(getString(R.string.message_iclick_command_query_progress));
                    progressDialog.show(getFragmentManager(), TAG);
                }
            }
        }, 300L);
    }

    /**
     * Runs on the main thread and keeps deviceList and deviceIdMap matching the stored devices.
     * Entries are matched by id, not by key, because the key includes the name, which may have
     * changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        DeviceControllerObject deviceControllerObject = null;
        switch (event.eventId) {
            case R.id.model_add_child_icclicker:
            case R.id.model_add2_child_icclicker:
            case R.id.model_update_child_icclicker:
            case R.id.model_delete_child_icclicker: {
                if (event.data instanceof DeviceControllerObject) {
                    deviceControllerObject = (DeviceControllerObject) event.data;
                    DebugLog.debugPrint(TAG, "deviceChangeEvent() " + deviceControllerObject.getDisplayName());
                    DeviceControllerObject existingDevice = null;
                    for (DeviceControllerObject item : deviceList) {
                        if (item.id == deviceControllerObject.id) {
                            existingDevice = item;
                            break;
                        }
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    if (event.eventId == R.id.model_add2_child_icclicker || event.eventId == R.id.model_add_child_icclicker) {
                        // An added device replaces any entry with the same id. The old key is
                        // removed first, because it was built from the old label and name.
                        if (existingDevice != null) {
                            deviceList.remove(existingDevice);
                            stringBuilder.setLength(0);
                            stringBuilder.append(existingDevice.getBxkLabel().replace("-", "")).append("_").append(existingDevice.getAliasOrName()).append("_").append(existingDevice.protocolType);
                            deviceIdMap.remove(stringBuilder.toString());
                        }
                        deviceList.add(deviceControllerObject);
                        stringBuilder.setLength(0);
                        stringBuilder.append(deviceControllerObject.getBxkLabel().replace("-", "")).append("_").append(deviceControllerObject.getAliasOrName()).append("_").append(deviceControllerObject.protocolType);
                        deviceIdMap.put(stringBuilder.toString(), deviceControllerObject.id);
                    } else if (event.eventId == R.id.model_update_child_icclicker || event.eventId == R.id.model_delete_child_icclicker) {
                        // Update and delete events both only remove the existing entry and its key
                        // here.
                        if (existingDevice != null) {
                            deviceList.remove(existingDevice);
                            stringBuilder.setLength(0);
                            stringBuilder.append(existingDevice.getBxkLabel().replace("-", "")).append("_").append(existingDevice.getAliasOrName()).append("_").append(existingDevice.protocolType);
                            deviceIdMap.remove(stringBuilder.toString());
                        }
                    }
                }
                break;
            }
            case R.id.model_add_iclick_remote:
            case R.id.model_update_iclick_remote: {
                if (event.data instanceof DeviceControllerObject) {
                    deviceControllerObject = (DeviceControllerObject) event.data;
                    DebugLog.debugPrint(TAG, "deviceChangeEvent() model_add_iclick_remote model_update_iclick_remote " + deviceControllerObject.getDisplayName());
                    // Replacing remoteParams changes what the prev and next buttons pass on. The
                    // header set in onViewCreated is not redrawn here.
                    remoteParams = deviceControllerObject;
                }
                break;
            }
        }
    }

    @Override
    protected void onConnectionEstablished() {
        super.onConnectionEstablished();
        DebugLog.debugPrint(TAG, "onBluetoothDeviceReady()");
        // Invalidating the menu makes onCreateOptionsMenu run again and re-check isRemoteReady,
        // which decides whether the refresh and shortcut items are added.
        getActivity().invalidateOptionsMenu();
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        roomButton.setVisibility(View.VISIBLE);
        // The sync button is shown only for remotes that ICLickRemoteHelper classes as classic,
        // which is the same test used for the shortcut menu item.
        if (ICLickRemoteHelper.isClassicRemote(currentRemote)) {
            syncButton.setVisibility(View.VISIBLE);
        }
        // A pending refresh is consumed here so that reconnecting does not query the device again
        // unless needsRefresh was set in the meantime.
        if (needsRefresh) {
            needsRefresh = false;
            queryDeviceList();
        }
    }

    @Override
    protected void logReceivedData(BridgeMessage bridgeMessage) {
        // The reply's command id is carried in rssiValue and selects the branch. Each branch
        // dismisses the progress dialog first.
        int commandId = bridgeMessage.rssiValue;
        if (commandId == R.id.command_id_iclick_remote_query_shortcut_devices) {
            progressDialog.dismissAllowingStateLoss();
            // A query reply with a different flag only closes the dialog.
            if (bridgeMessage.commandFlag != 11) {
                return;
            }
            DebugLog.debugPrint(TAG, "onReceive fullStringData=" + bridgeMessage.fullStringData);
            if (bridgeMessage.fullStringData.startsWith("11;")) {
                // The "11;" prefix is stripped and the rest is split on commas. For example,
                // "11;X,Y" gives the entries "X" and "Y". Entries that ParsedName.parse returns
                // null for are skipped, so the toast counts only parsed items.
                String line = bridgeMessage.fullStringData.substring(3);
                recyclerView.scheduleLayoutAnimation();
                if (line.length() > 0) {
                    String[] pa = line.split(",");
                    List<CardViewHolder.ParsedName> data = new ArrayList<CardViewHolder.ParsedName>(pa.length);
                    CardViewHolder.ParsedName item = null;
                    for (String p : pa) {
                        item = CardViewHolder.ParsedName.parse(p);
                        if (item != null) {
                            data.add(item);
                        }
                    }
                    adapter.replaceItems(data);
                    SmartLinkApplication.current().showToastText(getString(R.string.message_iclick_command_query_success, data.size()));
                } else {
                    // A payload that is empty after the prefix clears the list and reports zero
                    // items.
                    adapter.replaceItems(null);
                    SmartLinkApplication.current().showToastText(getString(R.string.message_iclick_command_query_success, 0));
                }
                if (fab != null) {
                    fab.show();
                }
            }
        } else if (commandId == R.id.command_id_iclick_remote_shortcut_delete_device) {
            progressDialog.dismissAllowingStateLoss();
            if (ICLickRemoteHelper.isCommandSuccess(bridgeMessage.fullStringData, 5)) {
                SmartLinkApplication.current().showToastText(getString(R.string.message_iclick_delete_command_success));
                try {
                    // A non-negative txPower with reply data removes that row locally, and a
                    // non-negative txPower with empty data re-queries. A negative txPower leaves
                    // the list as it is.
                    if (bridgeMessage.txPower >= 0) {
                        if (!TextUtils.isEmpty(bridgeMessage.fullStringData)) {
                            adapter.removeItem(bridgeMessage.txPower);
                        } else {
                            queryDeviceList();
                        }
                    }
                } catch (NumberFormatException e) {
                    showToast(e.getMessage());
                }
            } else {
                showToast(getString(R.string.message_iclick_command_set_fail));
            }
        } else if (commandId == R.id.command_id_iclick_remote_sort_child_device) {
            progressDialog.dismissAllowingStateLoss();
            if (ICLickRemoteHelper.isCommandSuccess(bridgeMessage.fullStringData, 13)) {
                SmartLinkApplication.current().showToastText(getString(R.string.message_iclick_delete_command_success));
                DebugLog.debugPrint(TAG, "doSwapPosition onReceive swap fromPosition=" + swapState.fromPosition + ", toPosition=" + swapState.toPosition);

                // Index-based moves are re-queried after success, since the device's indexes
                // shift. Raw-based moves keep the order already shown on screen.
                if (TextUtils.isEmpty(swapState.fromItem.raw)) {
                    queryDeviceList();
                }

                // Resetting swapState lets the next drag start clean.
                swapState.fromItem = null;
                swapState.toItem = null;
                swapState.fromPosition = -1;
                swapState.toPosition = -1;
            } else {
                showToast(getString(R.string.message_iclick_command_set_fail));
                // On failure the screen already shows the dragged order, so a query restores the
                // order the device actually has.
                queryDeviceList();
            }
        } else if (commandId == R.id.command_id_iclick_remote_shortcut_auto_create) {
            DebugLog.debugPrint(TAG, "onReceive 快速检索菜单同步完成");
            progressDialog.dismissAllowingStateLoss();
            if (ICLickRemoteHelper.isCommandSuccess(bridgeMessage.fullStringData, 22)) {
                SmartLinkApplication.current().showToastText(getString(R.string.message_iclick_delete_command_success));
            } else if (ICLickRemoteHelper.isCommandUndefined(bridgeMessage.fullStringData, 22)) {
                showToast(getString(R.string.message_iclick_not_support_error, "V1.2"));
            } else {
                showToast(getString(R.string.message_iclick_command_set_fail));
            }
        } else if (commandId == R.id.command_id_iclick_remote_433rf_transmit_power) {
            DebugLog.debugPrint(TAG, "onReceive 设置射频发射功率完成");
            progressDialog.dismissAllowingStateLoss();
            if (ICLickRemoteHelper.isCommandSuccess(bridgeMessage.fullStringData, 12)) {
                SmartLinkApplication.current().showToastText(getString(R.string.message_iclick_delete_command_success));
            } else {
                showToast(getString(R.string.message_iclick_command_set_fail));
            }
        } else if (commandId == R.id.command_id_iclick_remote_clear_shortcut_devices && bridgeMessage.commandFlag == 18) {
            progressDialog.dismissAllowingStateLoss();
            DebugLog.debugPrint(TAG, "onReceive command_id_clear fullStringData=" + bridgeMessage.fullStringData);
            if (ICLickRemoteHelper.isCommandSuccess(bridgeMessage.fullStringData, 18)) {
                SmartLinkApplication.current().showToast(R.string.message_iclick_delete_command_success);
                List<CardViewHolder.ParsedName> data = new ArrayList<CardViewHolder.ParsedName>();
                // The list is emptied at once. The query then runs after 200 ms plus the 300 ms
                // delay inside queryDeviceList, so about 500 ms later.
                adapter.replaceItems(data);
                SmartLinkApplication.current().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryDeviceList();
                    }
                }, 200L);
            } else {
                SmartLinkApplication.current().showToast(R.string.message_iclick_command_set_fail);
            }
        }

    }

    @Override
    protected void onDataTimeout(BridgeMessage bridgeMessage) {
        int commandId = bridgeMessage.rssiValue;
        // These command ids share one timeout path: the progress dialog is dismissed and showToast
        // is called without a message.
        if (commandId == R.id.command_id_iclick_remote_sort_child_device
                || commandId == R.id.command_id_iclick_remote_sort_shortcut_devices
                || commandId == R.id.command_id_iclick_remote_shortcut_delete_device
                || commandId == R.id.command_id_iclick_remote_query_shortcut_devices
                || commandId == R.id.command_id_iclick_remote_shortcut_auto_create
                || commandId == R.id.command_id_iclick_remote_433rf_transmit_power
                || commandId == R.id.command_id_iclick_remote_clear_shortcut_devices) {
            progressDialog.dismissAllowingStateLoss();
            showToast(null);
        }
    }

    /**
     * Maps the key built in onCreate and deviceChangeEvent (label without hyphens, name, protocol)
     * to a local device row id. 100 is only the initial capacity.
     */
    private HashMap<String, Long> deviceIdMap = new HashMap<String, Long>(100);

    @Override
    protected void onBleServiceConnected() {
        super.onBleServiceConnected();
        // Cancelling this dialog finishes the activity; see onDialogCancelEvent.
        showFindAndConnectDialog(currentRemote);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cardview_recyclerview, container, false);
    }

    @Override
    protected void handleWriteFailure(GattEvent gattEvent) {
        super.handleWriteFailure(gattEvent);
        // Without this, the progress dialog would stay up after a write that never reaches the
        // remote.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the card's first icon asks for confirmation and then deletes that item. The
        // position and item are taken now, so the delete refers to the row that was tapped.
        if (view.getId() == R.id.action_one) {
            // If the remote is not ready, the current command is cleared and nothing is sent.
            // checkNoPendingCommand stops the delete while another command is still outstanding.
            if (!ensureRemoteReady()) {
                clearCurrentCommand();
                return;
            }
            if (!checkNoPendingCommand(true)) {
                return;
            }

            CardViewHolder cardViewHolder = (CardViewHolder) view.getTag();

            final int alertDialogItemPosition = cardViewHolder.getAdapterPosition();
            // The item is read now, before the dialog opens, so a later list change does not alter
            // which item is deleted.
            final CardViewHolder.ParsedName alertDialogItem = adapter.getItem(alertDialogItemPosition);
            DialogHelper.showConfirm(getContext(), getString(R.string.message_iclick_delete_device_shortcut_confirm), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    sendDeleteCommand(alertDialogItem, alertDialogItemPosition, false);
                }
            });
            return;
        } else if (view.getId() == R.id.action_two) {
            final CardViewHolder cardViewHolder = (CardViewHolder) view.getTag();
            int alertDialogItemPosition = cardViewHolder.getAdapterPosition();
            CardViewHolder.ParsedName item = adapter.getItem(alertDialogItemPosition);
            // Uses the same key lookup and -1 fallback as onBindViewHolder to find the local
            // device behind the card.
            Long deviceRowId = deviceIdMap.get(item.path);
            if (deviceRowId == null) {
                deviceRowId = -1L;
            }
            final DeviceControllerObject deviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(deviceRowId);
            if (deviceControllerObject != null) {
                // The tips dialog shows while the preference is true, which is its default.
                // onAlternate opens the add flow and stores false so the tips stop appearing.
                // onConfirm only opens the flow.
                boolean showEditTips = PreferenceHelper.getInstance().getBoolean("key_show_iclick_remote_edit_action_tips", true);
                if (showEditTips) {
                    DialogHelper.show(getContext(), "", getString(R.string.message_iclick_remote_inner_edit_action_tips1), null, getString(android.R.string.ok), getString(android.R.string.cancel), getString(R.string.title_go_to_find_remote), false, new DialogHelper.DialogCallback() {
                        @Override
                        public void onAlternate(DialogInterface dialog) {
                            super.onAlternate(dialog);
                            ICLICKAddDeviceHelper.addDevice(getContext(), deviceControllerObject);
                            PreferenceHelper.getInstance().putBoolean("key_show_iclick_remote_edit_action_tips", false);
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            ICLICKAddDeviceHelper.addDevice(getContext(), deviceControllerObject);
                        }
                    });
                } else {
                    ICLICKAddDeviceHelper.addDevice(getContext(), deviceControllerObject);
                }
            } else {
                new AlertDialogBuilder(getActivity()).show(getString(R.string.message_iclick_remote_device_is_not_found), null);
            }
        } else if (view.getId() == R.id.btn_assign) {
            iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
            Bundle args = new Bundle();
            // Action id 3, whereas the room buttons and openRoomChooser pass 4.
            args.putInt("RoomChooseFragment:extra_action_id", 3);
            RoomChooseFragment.launch(getActivity(), args);
        } else if (view.getId() == R.id.btn_select_room) {
            iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
            Bundle args = new Bundle();
            args.putInt("RoomChooseFragment:extra_action_id", 4);
            RoomChooseFragment.launch(getActivity(), args);
        } else if (view.getId() == R.id.iclick_key16_key17_edit_btn) {
            // No action for this view.
        } else if (view.getId() == R.id.btn_prev || view.getId() == R.id.btn_next) {
            // Copies the fragment's own arguments and adds the remote JSON, a title chosen by the
            // button, the host class and theme. The clicked view's id is passed so the opened
            // screen receives which of the two buttons was pressed.
            Bundle args = new Bundle(getArguments());
            args.putString("Intents:extra_json_query", remoteParams.json);
            if (view.getId() == R.id.btn_prev) {
                args.putString("Intents:extra_title", getString(R.string.title_icclick_key16));
            } else {
                args.putString("Intents:extra_title", getString(R.string.title_icclick_key17));
            }
            args.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment.class.getName());
            args.putInt("Intents:extra_theme", R.style.AppTheme_NoActionBar);
            args.putInt("Intents:extra_id", view.getId());
            AdjustPanFragmentHostActivity.launch(getActivity(), args);
        } else if (view.getId() == R.id.btn_sync) {
            // Syncing an empty list is refused with a message. The shortcut menu item follows the
            // same path.
            if (adapter.getItemCount() == 0) {
                DialogHelper.showMessage(getContext(), getString(R.string.message_iclick_sync_interface_empty_error));
                return;
            }
            DialogHelper.showConfirm(getContext(), getString(R.string.button_sync), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    sendSyncCommand();
                }
            });
            return;
        } else if (view.getId() == R.id.btn_448rf_sync) {
            // The power dialog is created on first use and reused afterwards. The chosen level
            // goes to sendRf433Power.
            if (rf433Dialog == null) {
                rf433Dialog = new RF433PowerSettingDialogFragment();
                rf433Dialog.setConfirmListener(new RF433PowerSettingDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        sendRf433Power(which);
                    }
                });
            }
            rf433Dialog.show(getChildFragmentManager(), "iCLICKRemoteInnerDeviceManageFragmentRF433PowerSettingDialogFragment");
            return;
        } else if (view.getId() == R.id.btn_clear) {
            // Clearing requires a logged-in account and then a confirmation.
            if (!AccountManager.getInstance().checkLogin(null)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.message_iclick_clear_interface_not_login_error));
                return;
            }
            DialogHelper.showConfirm(getActivity(), getString(R.string.button_clear_inner_child_device), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);

                    sendClearCommand();
                }
            });
            return;
        } else if (view.getId() == R.id.btn_room) {
            iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
            Bundle args = new Bundle();
            args.putInt("RoomChooseFragment:extra_action_id", 4);
            RoomChooseFragment.launch(getActivity(), args);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Items are added only once the remote is ready. Their ids are string resource ids, which
        // onOptionsItemSelected compares against; the order values put the shortcut item before
        // refresh.
        if (isRemoteReady()) {
            if (ICLickRemoteHelper.isClassicRemote(currentRemote)) {
                MenuItem item = menu.add(Menu.NONE, R.string.title_remote_shortcut, 1, R.string.title_remote_shortcut);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuItem item = menu.add(Menu.NONE, R.string.refresh, 2, R.string.refresh);
            item.setIcon(R.drawable.ic_action_refresh);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogCancelEvent(BaseDialogFragment.CancelEvent event) {
        // Only cancelling the find-and-connect dialog closes the screen, since without a connected
        // remote nothing here can work. The reference is cleared before finishing.
        if (event.dialogFragment == findRemoteDialog) {
            DebugLog.debugPrint(TAG, "onDialogCancelEvent findAndConnectDialogFragment");
            findRemoteDialog = null;
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.refresh) {
            if (ensureRemoteReady()) {
                // The vibration confirms the tap. The query itself still waits 300 ms inside
                // queryDeviceList.
                BeepVibrator.getInstance().vibrateOrForce(300L, true);
                queryDeviceList();
            }
            return true;
        }

        if (item.getItemId() == R.string.title_iclick_device_order) {
            Bundle scheduleArgs = new Bundle();
            scheduleArgs.putInt("RoomChooseFragment:extra_action_id", 3);
            RoomChooseFragment.launch(getActivity(), scheduleArgs);
            return true;
        }

        if (item.getItemId() == R.string.iclick_firmware_update) {
            // Starts from a copy of fragmentArgs and passes the remote JSON under two different
            // keys to the firmware update screen. This branch and the delete branch do not return
            // early, so the super call at the end also runs for them.
            Bundle args = new Bundle(fragmentArgs);
            args.putString("Intents:extra_title", getString(R.string.iclick_firmware_update));
            args.putString("Intents:extra_json_query", currentRemote.json);
            args.putString("EXTRA_iCLICK_JSON", currentRemote.json);
            args.putInt("Intents:extra_theme", R.style.SetupWizardTheme);
            args.putString("extra_className", iCLICKDfuWrapperFragmentV2.class.getName());
            FragmentHostActivity.launch(getActivity(), args);
        } else if (item.getItemId() == R.string.title_delete_remote_shortcut_key) {
            QADKInputDialogFragment inputDialogFragment = new QADKInputDialogFragment();
            inputDialogFragment.setAllowEmpty(false);
            inputDialogFragment.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(String v, boolean allowEmpty) {
                    // The typed text becomes the raw identifier of an ad hoc item. Position -1
                    // means no row is tied to this delete.
                    CardViewHolder.ParsedName computerInfo = new CardViewHolder.ParsedName();
                    computerInfo.raw = v;
                    sendDeleteCommand(computerInfo, -1, false);
                }
            });
            inputDialogFragment.show(getChildFragmentManager(), TAG + ":DeleteInputDialogFragment");
        } else if (item.getItemId() == R.string.title_remote_shortcut) {
            if (adapter.getItemCount() == 0) {
                DialogHelper.showMessage(getContext(), getString(R.string.message_iclick_sync_interface_empty_error));
                return true;
            }
            DialogHelper.showConfirm(getContext(), getString(R.string.button_sync), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    sendSyncCommand();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaStatusEvent(OtaStatusEvent event) {
        DebugLog.debugPrint(TAG, "onOtaStatusEvent()  " + event);
        // An OTA update marks the remote not ready and asks for a refresh once it is usable again.
        setRemoteReady(false);
        needsRefresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back to the screen re-queries only if the remote is ready and a refresh was
        // requested while the screen was away.
        if (isRemoteReady() && needsRefresh) {
            needsRefresh = false;
            queryDeviceList();
        }
    }


    private void sendSyncCommand() {
        // Sends the adapter's current items in their on-screen order, so a drag already shown on
        // screen is included. The expiryOffset of 20000 is larger than the other commands here,
        // which set none.
        CommandList.Command command = ICLickRemoteHelper.buildPagedCommand(getConnectedDevice(), adapter.getItems());
        command.isSetCommand = true;
        command.expiryOffset = 20000L;
        if (!sendCommand(command)) {
            SmartLinkApplication.current().showToast(R.string.message_iclick_command_write_error);
            return;
        }
        progressDialog.setMessage2(getString(R.string.message_iclick_commanding_remote_shortcut));
        progressDialog.show(getFragmentManager(), TAG);
    }

    private ImageView roomButton;
    private ImageView prevButton;
    private ImageView nextButton;
    /**
     * Public, unlike the other buttons. It is shown only for classic remotes in
     * onConnectionEstablished.
     */
    public Button syncButton;

    private FloatingActionButton fab;

    private RF433PowerSettingDialogFragment rf433Dialog;

    /**
     * Appends a two-digit suffix to the fixed value for levels 0 to 2, so level 1 gives
     * "55AA03010601". Any other level sends the prefix alone.
     */
    private void sendRf433Power(int level) {
        DeviceKey deviceKey = new DeviceKey();
        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
        keyValue.type = DeviceKey.KEY_TYPE;
        keyValue.subType = DeviceKey.KEY_SUBTYPE;
        keyValue.value = "55AA030106";
        if (level == 0) {
            keyValue.value += "00";
        } else if (level == 1) {
            keyValue.value += "01";
        } else if (level == 2) {
            keyValue.value += "02";
        }
        deviceKey.values.add(keyValue);

        CommandList.Command command = ICLickRemoteHelper.buildSingleKeyCommand(getConnectedDevice(), deviceKey);
        command.isSetCommand = true;
        // Setting commandId explicitly routes the reply to the matching branch of logReceivedData
        // and to onDataTimeout.
        command.commandId = R.id.command_id_iclick_remote_433rf_transmit_power;
        if (!sendCommand(command)) {
            SmartLinkApplication.current().showToast(R.string.message_iclick_command_write_error);
            return;
        }
        progressDialog.setMessage2(getString(R.string.message_iclick_commanding_remote_433rf_power));
        progressDialog.show(getFragmentManager(), TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oniCLICKCopyInnerDeviceFinishEvent(CopyDeviceFinishEvent event) {
        DebugLog.debugPrint(TAG,"oniCLICKCopyInnerDeviceFinishEvent isStarted="+getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED));
        // When the fragment is started, the refresh runs now and needsRefresh stays cleared: 300
        // ms here plus 300 ms inside queryDeviceList, so the command is sent about 600 ms later.
        // Otherwise the flag is set and onStart queries the device later.
        if (getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            needsRefresh = false;
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        queryDeviceList();
                    }
                }
            }, 300L);
        } else {
            needsRefresh = true;
        }
    }
}
