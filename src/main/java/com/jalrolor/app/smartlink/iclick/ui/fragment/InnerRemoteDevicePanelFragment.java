/*
 * Shows inner remote items as cards, links each card to a controller object through a lookup key,
 * and lets the user reorder cards by long-press drag, delete or edit them, or start adding a
 * device. onCreate reads the drag highlight color, builds the idByName map from the remotes and
 * creates swapState and the adapter; onViewCreated attaches the adapter and the drag helper.
 * During a drag the callbacks record the start and end positions plus a snapshot of the list in
 * swapState, and on drop doSwapPosition turns them into an order string for the Listener,
 * restoring the snapshot if saving fails. Saving, deleting and editing all go through the
 * Listener, which setListener must supply first.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import app.util.DebugLog;
import app.util.PreferenceHelper;

import app.device.command.DeviceControllerObject;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;

import app.device.edit.ICLICKAddDeviceHelper;

import app.ui.holder.CardViewHolder;

import iclick.remote.ICLickRemoteHelper;

import dialog.DialogHelper;
import dialog.AlertDialogBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.recycler.DragItemTouchHelper;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InnerRemoteDevicePanelFragment extends QADKFragment implements View.OnClickListener {
    /**
     * Read in onCreate to get the background color for a card while it is being dragged.
     */
    private static final int[] themeAttrs = {R.attr.dragColor};
    protected QADKRecyclerView recyclerView;
    private int dragColor;
    private ImageView headerImage;
    /**
     * Background color the card had when a drag began, put back by clearView.
     */
    private ColorStateList savedCardColor;
    private SwapState swapState;
    private RecyclerBaseAdapter<CardViewHolder.ParsedName> adapter;
    private List<DeviceControllerObject> devices;
    /**
     * Maps a lookup key to a controller id; the key joins the device label with hyphens removed,
     * its alias or name, and its protocol type with underscores, so label AB-12 and alias TV give
     * AB12_TV_ followed by the protocol type. findDevice looks cards up here by their path; 100 is
     * only the starting capacity.
     */
    private HashMap<String, Long> idByName = new HashMap<String, Long>(100);
    /**
     * Null until setListener runs; doSwapPosition, sendDeleteCommand and onClick call it without a
     * null check.
     */
    private Listener listener = null;
    private DragItemTouchHelper.DragListener dragCallback = new DragItemTouchHelper.DragListener() {
        // Nothing to do here: createItemTouchHelper turns swiping off.
        @Override
        public void onSwiped(int state) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Puts back the color saved in onSelectedChanged; holders of other types were never
            // recolored.
            if (viewHolder == null || !(viewHolder instanceof CardViewHolder)) return;
            ((CardViewHolder) viewHolder).card.setCardBackgroundColor(savedCardColor);
        }

        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            DebugLog.debugPrint("InnerRemoteDevicePanelFragment", "onMove fromPosition=" + fromPosition + " toPosition=" + toPosition);
            // fromPosition is -1 only on the first move after a drag starts, so the start position
            // and a copy of the list before any move are taken once; later moves only update
            // toPosition. Dragging a card from 1 to 2 and on to 3 ends with fromPosition 1 and
            // toPosition 3.
            if (swapState.fromPosition == -1) {
                swapState.fromPosition = fromPosition;
                swapState.items.clear();
                swapState.items.addAll(adapter.getItems());
            }
            swapState.toPosition = toPosition;
            // The adapter is reordered live and true accepts each step, so swapState.items is the
            // only record of the old order.
            adapter.moveItem(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder dndDestination, int i) {
            // 2 and 0 are ItemTouchHelper's ACTION_STATE_DRAG and ACTION_STATE_IDLE.
            if (i == 2) {
                DebugLog.debugPrint("InnerRemoteDevicePanelFragment", "onSelectedChanged ACTION_STATE_DRAG " + dndDestination);
            } else if (i == 0) {
                DebugLog.debugPrint("InnerRemoteDevicePanelFragment", "onSelectedChanged ACTION_STATE_IDLE " + dndDestination);
            }
            // Any non-idle state on a card saves its current color and paints it with dragColor.
            if (i != 0 && dndDestination instanceof CardViewHolder) {
                final CardViewHolder cardV = (CardViewHolder) dndDestination;
                savedCardColor = cardV.card.getCardBackgroundColor();
                cardV.card.setCardBackgroundColor(dragColor);
            }
            if (dndDestination != null && i == 2) {
                //开始拖动的时候，重置交换状态
                swapState.fromItem = null;
                swapState.toItem = null;
                swapState.fromPosition = -1;
                swapState.toPosition = -1;
            } else if (dndDestination == null && i == 0) {
                // A drop with no move leaves both positions at -1, and a card brought back to
                // where it started has equal positions, so neither case saves a swap.
                if (swapState.fromPosition != swapState.toPosition) {
                    doSwapPosition();
                }
            }
        }
    };


    /**
     * Builds the order string from the snapshot, not the live list. Items with no raw label use
     * index mode, "fromIndex/toIndex,", so indexes 2 and 5 give "2/5,". Items with a raw label
     * name the item the moved card should follow, and toPosition 0 means the head, written
     * "raw/,".
     */
    private void doSwapPosition() {
        DebugLog.debugPrint("InnerRemoteDevicePanelFragment", "doSwapPosition fromPosition=" + swapState.fromPosition + ", toPosition=" + swapState.toPosition);

        swapState.fromItem = swapState.items.get(swapState.fromPosition);
        // raw 为空时采用索引交换，否则采用 raw 标签交换
        final StringBuilder swapOrder = new StringBuilder();

        if (TextUtils.isEmpty(swapState.fromItem.raw)) {
            swapState.toItem = swapState.items.get(swapState.toPosition);
            swapOrder.append(swapState.fromItem.index).append("/").append(swapState.toItem.index).append(",");
        } else {
            if (swapState.toPosition == 0) {
                swapState.toItem = null;
            } else {
                // Moving up, the card lands before the snapshot item at toPosition, so the item it
                // follows is one earlier; moving down, it follows the item at toPosition itself.
                // With snapshot A,B,C,D, dragging D from 3 to 1 gives toPosition 0, item A and
                // "D/A,"; dragging A from 0 to 2 gives item C and "A/C,". This also changes
                // swapState.toPosition, which the listener receives.
                if (swapState.toPosition < swapState.fromPosition) {
                    swapState.toPosition--;
                }
                swapState.toItem = swapState.items.get(swapState.toPosition);
            }
            if (swapState.toItem == null) {
                DebugLog.debugPrint("InnerRemoteDevicePanelFragment", "doSwapPosition from " + swapState.fromItem.raw + " toHead");
                swapOrder.append(swapState.fromItem.raw).append("/").append(",");
            } else {
                DebugLog.debugPrint("InnerRemoteDevicePanelFragment", "doSwapPosition from " + swapState.fromItem.raw + " toItem=" + swapState.toItem.raw);
                swapOrder.append(swapState.fromItem.raw).append("/").append(swapState.toItem.raw).append(",");
            }
        }

        // The last argument is true in index mode. If saving fails, the adapter is refilled from
        // the snapshot, undoing the live moves; on success the snapshot is left in swapState.
        if (!listener.saveSwap(swapState, swapOrder.toString(), TextUtils.isEmpty(swapState.fromItem.raw))) {
            SmartLinkApplication.current().showToast(R.string.hint_iclick_innerdevice_order_edit_failed2);
            //失败，替换回原来的状态
            adapter.replaceItems(swapState.items);
            swapState.items.clear();
        }
    }

    /**
     * Identifies the item by its index when it has no raw label, otherwise by the raw label.
     */
    private void sendDeleteCommand(CardViewHolder.ParsedName item, int position, boolean deleteRawGroup) {
        final String flag;
        if (TextUtils.isEmpty(item.raw)) {
            DebugLog.debugPrint("InnerRemoteDevicePanelFragment", "sendDeleteInnerDeviceCommand() " + item.index + ", position" + position);
            flag = String.valueOf(item.index);
        } else {
            flag = item.raw;
        }
        // Position is passed only for raw-labelled items, which the list removes in place; index-based
        // items get -1, so the list is queried again (their indexes change).
        if (!listener.sendCommand(flag, deleteRawGroup, TextUtils.isEmpty(item.raw) ? -1 : position)) {
            SmartLinkApplication.current().showToast(R.string.error_command_failed);
        }
    }

    /**
     * Drag starts on long press and swiping is off; onViewCreated attaches the result only when it
     * is not null.
     */
    protected androidx.recyclerview.widget.ItemTouchHelper createItemTouchHelper() {
        DragItemTouchHelper helperCallback = new DragItemTouchHelper(dragCallback);
        helperCallback.setLongPressDragEnabled(true);
        helperCallback.setItemViewSwipeEnabled(false);
        return helperCallback;
    }

    /**
     * Every row is a CardViewHolder; bindItem and the click handlers cast to it.
     */
    protected QADKRecyclerView.BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(CardViewHolder.createView(getActivity(), parent, false));
    }


    /**
     * Returns positions and items to the no-drag state; with clearList true the adapter is first
     * refilled from the snapshot, with a count toast, before the snapshot is cleared.
     */
    public void resetSwap(boolean clearList) {
        swapState.fromItem = null;
        swapState.toItem = null;
        swapState.fromPosition = -1;
        swapState.toPosition = -1;
        if (clearList) {
            clearListWithToast(swapState.items);
        }
        swapState.items.clear();
    }

    protected Listener getListener() {
        return listener;
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    /**
     * Fills a card from a parsed name and its matched device; tags on the container and both icons
     * hold the holder so onClick can recover its position from the clicked view.
     */
    public void bindItem(QADKRecyclerView.BaseViewHolder cardHolder, CardViewHolder.ParsedName item, int position) {
        final CardViewHolder holder = (CardViewHolder) cardHolder;
        holder.setClickListener(InnerRemoteDevicePanelFragment.this);
        final DeviceControllerObject device = findDevice(item.path);
        holder.cardContainer.setTag(holder);
        holder.leftIcon.setTag(holder);
        holder.leftIcon.setOnClickListener(this);
        if (holder.rightIcon != null) {
            holder.rightIcon.setTag(holder);
            holder.rightIcon.setOnClickListener(this);
            holder.rightIcon.setVisibility(View.VISIBLE);
        }
        holder.leftIcon.setVisibility(View.VISIBLE);
        holder.coverView.setImageResource(R.drawable.ic_image_placeholder);
        // The second underscore-separated part is the title and the first the subtitle, so
        // Living_TV shows TV over Living; a name with no underscore makes names[1] throw
        // ArrayIndexOutOfBoundsException.
        final String[] names = item.name.split("_");
        holder.textView.setText(names[1]);
        holder.subtitleView.setText(names[0]);
        // A matched device with an icon URL replaces the placeholder, one without keeps it, and no
        // match clears the image.
        if (device != null) {
            if (!TextUtils.isEmpty(device.deviceIcon)) {
                holder.coverView.setImageUrl(device.deviceIcon);
            }
        } else {
            holder.coverView.setImageDrawable(null);
        }
    }

    public void removeItemAt(int position) {
        adapter.removeItem(position);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Looks the path up in idByName, then the id in ControllerManager; an unknown path gives null
     * without asking ControllerManager.
     */
    protected DeviceControllerObject findDevice(String path) {
        final Long localId = idByName.get(path);
        return localId == null ? null : ControllerManager.getInstance().findSmartDeviceControllerObject(localId);
    }

    /**
     * Uses the holder's current adapter position, which follows any moves made since binding.
     */
    protected CardViewHolder.ParsedName getItemAt(CardViewHolder v) {
        return adapter.getItem(v.getAdapterPosition());
    }

    protected DeviceControllerObject findDeviceOf(CardViewHolder holder) {
        String path = adapter.getItem(holder.getAdapterPosition()).path;
        return findDevice(path);
    }

    /**
     * Replaces the adapter's items with names and toasts how many there are; null or empty shows
     * 0, three names show 3.
     */
    public void clearListWithToast(List<CardViewHolder.ParsedName> names) {
        adapter.replaceItems(names);
        if (names == null || names.isEmpty()) {
            SmartLinkApplication.current().showToastText(getString(R.string.hint_iclick_cardholder_item_count, 0));
        } else {
            SmartLinkApplication.current().showToastText(getString(R.string.hint_iclick_cardholder_item_count, names.size()));
        }
    }

    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.action_one) {
            // Deletion happens only when the listener allows it; the position and item are
            // captured before the dialog opens, and confirming deletes that item with
            // deleteRawGroup false.
            if (listener.canDelete()) {
                final CardViewHolder holder = (CardViewHolder) v.getTag();
                final int position = holder.getAdapterPosition();
                final CardViewHolder.ParsedName item = adapter.getItem(position);
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.yzk_remote_delete_hint), new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        sendDeleteCommand(item, position, false);
                    }
                });
            }
        } else if (id == R.id.action_two) {
            final CardViewHolder holder = (CardViewHolder) v.getTag();
            final int position = holder.getAdapterPosition();
            final CardViewHolder.ParsedName item = adapter.getItem(position);
            // Editing needs a device matched by the card's path; otherwise only a not-found
            // message is shown.
            final DeviceControllerObject device = findDevice(item.path);
            if (device != null) {
                final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                // The tip dialog shows while the preference is unset or true: OK edits the device,
                // the neutral button adds it through ICLICKAddDeviceHelper and is the only choice
                // that turns the tip off, and cancel does nothing.
                if (preferenceHelper.getBoolean("key_show_iclick_remote_edit_action_tips", true)) {
                    DialogHelper.show(getContext(), "", getString(R.string.hint_iclick_remote_edit_message), null, getString(android.R.string.ok),
                            getString(android.R.string.cancel), getString(R.string.hint_iclick_remote_device_add_by_zigbee), false, new DialogHelper.DialogCallback() {
                                @Override
                                public void onNeutral(DialogInterface dialog) {
                                    super.onNeutral(dialog);
                                    ICLICKAddDeviceHelper.addDevice(getContext(), device);
                                    preferenceHelper.putBoolean("key_show_iclick_remote_edit_action_tips", false);
                                }

                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    listener.editDevice(device);
                                }
                            });
                } else {
                    //编辑当前按键,同样走添加逻辑
                    listener.editDevice(device);
                }
            } else { //显示请添加控制设备
                new AlertDialogBuilder(getActivity()).showMessage(getString(R.string.hint_iclick_cardholder_device_not_found), null);
            }
        } else if (id == R.id.empty_view) {
            // All three add entries set the static studyDeviceId, shared by every user of that
            // class, then open room selection; the empty view passes action id 3, the other two
            // pass 4.
            iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
            Bundle extra = new Bundle();
            extra.putInt("RoomChooseFragment:extra_action_id", 3);
            //进入房间选择页面
            RoomChooseFragment.launch(getActivity(), extra);
        } else if (id == R.id.cardholder_inner_device_add) {
            iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
            Bundle extra = new Bundle();
            extra.putInt("RoomChooseFragment:extra_action_id", 4);
            //进入房间选择页面
            RoomChooseFragment.launch(getActivity(), extra);
        } else if (id == R.id.add_btn) {
            iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
            Bundle extra = new Bundle();
            extra.putInt("RoomChooseFragment:extra_action_id", 4);
            //进入房间选择页面
            RoomChooseFragment.launch(getActivity(), extra);
        }
    }

    /**
     * Must run before any drag or resetSwap, since it creates swapState and the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(themeAttrs);
        // Falls back to opaque white when the theme does not define dragColor.
        dragColor = typedArray.getColor(0, 0xffffffff);
        typedArray.recycle();

        swapState = new SwapState();
        devices = ICLickRemoteHelper.getRemotesByType(null);
        // The map is rebuilt from scratch; if two devices produce the same key, the later one's id
        // wins.
        idByName.clear();
        StringBuilder sb = new StringBuilder();
        for (DeviceControllerObject device : devices) {
            sb.setLength(0);
            sb.append(device.getBxkLabel().replace("-", "")).append("_").append(device.getAliasOrName()).append("_").append(device.protocolType);
            idByName.put(sb.toString(), device.id);
        }
        setHasOptionsMenu(true);
        adapter = new RecyclerBaseAdapter<CardViewHolder.ParsedName>() {
            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                // Binding goes through bindItem, which is public and can be overridden.
                bindItem(viewHolder, adapter.getItem(position), position);
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return InnerRemoteDevicePanelFragment.this.createViewHolder(parent, viewType);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_inner_remote_device_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.initLinearLayout(1, -1, 10, -1);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);
        // The add button is wired to onClick but hidden at start.
        headerImage = (ImageView) view.findViewById(R.id.add_btn);
        headerImage.setOnClickListener(this);
        headerImage.setVisibility(View.GONE);

        androidx.recyclerview.widget.ItemTouchHelper helper = createItemTouchHelper();
        if (helper != null) {
            helper.attachToRecyclerView(recyclerView);
        }
    }


    /**
     * Callbacks the host supplies for delete commands, order saving and editing; a false return
     * from sendCommand or saveSwap makes this fragment show a failure toast, and a false saveSwap
     * also restores the old order.
     */
    public interface Listener {

        boolean sendCommand(String command, boolean deleteRawGroup, int position);

        boolean canDelete();

        /**
         * order holds one "from/to," pair as built by doSwapPosition; deleteRawGroup is true in
         * index mode.
         */
        boolean saveSwap(SwapState swapState, String order, boolean deleteRawGroup);

        void editDevice(DeviceControllerObject device);
    }

    /**
     * Drag bookkeeping: positions are -1 when no drag is pending, and items is the list as it was
     * before the first move.
     */
    public static class SwapState {
        CardViewHolder.ParsedName fromItem;
        CardViewHolder.ParsedName toItem;
        int fromPosition = -1;
        int toPosition = -1;
        private List<CardViewHolder.ParsedName> items = new ArrayList<CardViewHolder.ParsedName>();

        private SwapState() {
        }
    }
}
