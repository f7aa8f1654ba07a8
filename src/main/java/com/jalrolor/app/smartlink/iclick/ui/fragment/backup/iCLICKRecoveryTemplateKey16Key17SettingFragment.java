/*
 * Lists backed-up remote devices and restores them, either into the device library or into a
 * chosen room, on top of the parent key-template settings screen. Tapping a row opens a mode
 * dialog that rebuilds the device from its stored JSON, or passes it to the add helper with an
 * empty label; both paths set restoreMode to 1 so later copy-finish events are ignored. The middle
 * action button offers two choices only when the loaded settings carry a backup_id: replace
 * through the parent, or restore into a room through a server request whose result is merged into
 * the controller manager. launch opens the host activity on the code-mode fragment and passes this
 * class's name to it.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment.backup;

import com.jalrolor.app.smartlink.R;
import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;

import app.remote.DeviceCategory;

import app.command.BackupRestoreHelper;
import app.command.ControllerManager;

import event.CopyDeviceFinishEvent;
import event.RoomChangeEvent;

import app.device.edit.ICLICKAddDeviceHelper;

import dialog.AlertDialogBuilder;



import iclick.remote.ICLickRemoteHelper;

import event.DeviceRecoveryStatusEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityBrandTemplateKey16Key17SettingFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKKey16Key17CodeModeFragment;
import com.jalrolor.app.smartlink.ui.fragment.RoomSelectDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iCLICKRecoveryTemplateKey16Key17SettingFragment extends ActivityBrandTemplateKey16Key17SettingFragment {

    /**
     * Stays -1 until an action sets it: 1 after a row restore, 3 after the middle button is
     * pressed; only the value 1 is ever checked, in oniCLICKCopyInnerDeviceFinishEvent.
     */
    private int restoreMode = -1;

    @Override
    protected void startGuideFlow() {
        DeviceRecoveryStatusEvent event = new DeviceRecoveryStatusEvent(1, "");
        event.post();
        new AlertDialogBuilder(getContext()).setMessage(R.string.program_remote_guide_for_backup).setPositiveButton(android.R.string.ok).setDialogListener(new AlertDialogBuilder.DialogListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                DebugLog.debugPrint("iCLICKRecoveryTemplateKey16Key17SettingFragment", "startGuildFlow() getActivity().finish()");
                getActivity().finish();
            }
        }).setCancelable(false).show();
    }

    @Override
    protected QADKRecyclerView.BaseViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Rows use the backup record layout, so each item is bound by BackupRecordViewHolder
        // instead of the parent's holder.
        return new BackupRecordViewHolder(inflater.inflate(R.layout.list_item_backup_record, parent, false));
    }

    @Override
    public void showFailureMessage() {
        SmartLinkApplication.current().showMessageDialog(getActivity(), getString(R.string.recovery_data_failure));
    }

    /**
     * Binds one backed-up device per row: its display name, a badge that is always hidden, and a
     * thumbnail shown only when an icon URL exists.
     */
    private class BackupRecordViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {

        private CachedAspectRatioImageView thumbView;
        private TextView badgeView;

        public BackupRecordViewHolder(View itemView) {
            super(itemView);
            thumbView = (CachedAspectRatioImageView) itemView.findViewById(R.id.device_thumb);
            badgeView = (TextView) itemView.findViewById(R.id.device_badge);
        }

        @Override
        public void bindData(final DeviceControllerObject object, int position) {
            super.bindData(object, position);
            // The holder is its own click listener, and the tag carries the bound object so
            // onClick can read it back from the view.
            itemView.setOnClickListener(this);
            itemView.setTag(object);
            textView.setText(object.getDisplayName());
            badgeView.setVisibility(View.GONE);
            // Rows are recycled, so both branches set visibility explicitly; a null or empty icon
            // hides the thumbnail.
            if (TextUtils.isEmpty(object.icon)) {
                thumbView.setVisibility(View.GONE);
            } else {
                thumbView.setVisibility(View.VISIBLE);
                thumbView.setImageUrl(object.icon);
            }
        }

        @Override
        public void onClick(View v) {

            // Only the device_item view starts a restore, and only when its tag is a
            // DeviceControllerObject; clicks on any other id go to the base holder.
            if (v.getId() == R.id.device_item) {
                if (v.getTag() instanceof DeviceControllerObject) {
                    final DeviceControllerObject device = (DeviceControllerObject) v.getTag();
                    new AlertDialogBuilder(getContext()).setTitle(R.string.backup_recovery_in_room).setItems(R.array.backup_model, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int modeIndex) {
                            // modeIndex is the position in the backup_model array: 0 rebuilds the
                            // device from its JSON, 1 adds it with an empty label, and any other
                            // index does nothing.
                            if (modeIndex == 0) {
                                boolean hasRoom = false;
                                List<RoomObject> roomList = ControllerManager.getInstance().getAllRoomObjectList();
                                // Looks up a local device with the same id before the room check;
                                // a null result makes the rebuilt device's record_id -1.
                                DeviceControllerObject found = ControllerManager.getInstance().findSmartDeviceControllerObject(device.id);
                                for (RoomObject room : roomList) {
                                    // Room matching is an exact comparison of each room's full
                                    // name with the stored label, for example a stored label
                                    // "Bedroom" matches only a room whose full name is exactly
                                    // "Bedroom".
                                    if (room.getFullName().equals(device.bxkLabel)) {
                                        hasRoom = true;
                                        break;
                                    }
                                }
                                try {
                                    DeviceControllerObject newDevice = new DeviceControllerObject();
                                    // If device.json cannot be parsed, the JSONException is caught
                                    // and logged, nothing is added and restoreMode keeps its old
                                    // value.
                                    JSONObject info = new JSONObject(device.json);
                                    if (!hasRoom) {
                                        // Without a matching room the label is blanked, so the
                                        // rebuilt device is not tied to a room that no longer
                                        // exists.
                                        info.put("bxk_label", "");
                                    }
                                    if (found == null) {
                                        info.put("record_id", -1);
                                    }
                                    // Set before addDevice, so any copy-finish event arriving
                                    // afterwards makes oniCLICKCopyInnerDeviceFinishEvent return
                                    // early.
                                    restoreMode = 1;
                                    newDevice.loadFromJson(info);
                                    ICLICKAddDeviceHelper.addDevice(getContext(), newDevice);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (modeIndex == 1) {
                                restoreMode = 1;
                                // The second mode passes the original object unchanged; the helper
                                // applies the empty label itself.
                                ICLICKAddDeviceHelper.addDeviceWithEmptyLabel(getContext(), device);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show();
                }
            } else  {
                super.onClick(v);
            }

        }

    }

    /**
     * Shows progress and sends the backup id and room label; onRestoreResult hides the progress
     * when the response arrives.
     */
    protected void startRestoreRequest(String restoreID, String lablel) {
        showProgress("");
        BackupRestoreHelper.restoreDeviceLibrary(restoreID, lablel, response -> onRestoreResult(response));
    }

    @Override
    protected void bindViews(View view) {

        super.bindViews(view);

        // The middle button is relabelled for recovery, and onClick below intercepts it; the hint
        // view may be missing from the layout, hence the null check.
        Button buttonMiddle = (Button) view.findViewById(R.id.action_middle);
        buttonMiddle.setText(R.string.backup_recovery);
        View hintYoutube = view.findViewById(R.id.hint_youtube_link);
        if (hintYoutube != null) {
            hintYoutube.setVisibility(View.GONE);
        }
    }

    /**
     * A failed response, or a successful one without a data array, shows the server's message;
     * otherwise every parsed device is added or updated.
     */
    private void onRestoreResult(ApiResponse response) {
        hideLoading();
        if (response.isSuccess()) {
            JSONArray jsonArray = response.dataArray;
            if (jsonArray != null) {
                List<DeviceControllerObject> list = DeviceBase.parseList(DeviceControllerObject.class, jsonArray);
                int savedCount = 0;
                // The second argument of addOrUpdateSmartDeviceSorted is true only for the last
                // element; with three devices the calls pass false, false, true, and an empty list
                // leaves lastDevice null and skips the loop.
                DeviceControllerObject lastDevice = list.isEmpty() ? null : list.get(list.size() - 1);
                for (DeviceControllerObject object : list) {
                    if (ControllerManager.getInstance().addOrUpdateSmartDeviceSorted(object, object == lastDevice)) {
                        savedCount++;
                    }
                }
                // savedCount counts the calls that returned true and is only logged; the success
                // dialog appears even when it is zero.
                DebugLog.debugPrint("iCLICKRecoveryTemplateKey16Key17SettingFragment", "restoreToDeviceLibrary saved devices " + savedCount);
                SmartLinkApplication.current().showMessageDialog(getActivity(), getString(R.string.restore_data_success));

            } else {
                SmartLinkApplication.current().showMessageDialog(getActivity(), response.message);
            }
        } else {
            SmartLinkApplication.current().showMessageDialog(getActivity(), response.message);
        }


    }


    @Override
    protected void saveKeyData() {
        DebugLog.debugPrint("iCLICKRecoveryTemplateKey16Key17SettingFragment", "prepareShortcutData");
        List<DeviceKey> validKeys = new ArrayList<>();
        deviceConfig = new DeviceControllerObject();
        deviceConfig.keymap = ICLickRemoteHelper.currentRemote.keymap;
        for (DeviceKey template : getCurrentKeys()) {
            if (template.isEnabled()) {
                validKeys.add(template);

            }
        }

        JSONArray jsonArray = new JSONArray();
        for (DeviceKey key : validKeys) {
            if (key.hasKeyValues()) {
                jsonArray.put(key.toJson());
            }
        }
        deviceConfig.ykMessage = jsonArray.toString();
    }



    @Override
    public void onClick(View v) {
        // restoreMode becomes 3 before any branching, even when the click falls through to the
        // parent; the popup appears only if the loaded settings include backup_id.
        if (v.getId() == R.id.action_middle) {
            restoreMode = 3;
            final DeviceCategory.ThirdPartyCategory category = loadSettings();
            if (category != null && category.config.has("backup_id")) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.RIGHT);
                Menu menu = popupMenu.getMenu();
                // Menu items use their string resource ids as item ids, which the click listener
                // compares against.
                menu.add(0, R.string.backup_recovery_replace, 0, R.string.backup_recovery_replace);
                menu.add(0, R.string.backup_recovery_in_room, 0, R.string.backup_recovery_in_room);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.string.backup_recovery_replace) {
                            // The explicit outer super call reaches the parent's handler for the
                            // same button from inside the anonymous listener.
                            iCLICKRecoveryTemplateKey16Key17SettingFragment.super.onClick(v);
                        } else if (item.getItemId() == R.string.backup_recovery_in_room) {

                            RoomSelectDialogFragment df = new RoomSelectDialogFragment();
                            df.setTitle(getString(R.string.choose_room));
                            // The room dialog's callback may pass null, which restoreBackupToRoom
                            // turns into a toast.
                            df.setCallback(roomObject -> restoreBackupToRoom(category, roomObject));
                            df.show(getChildFragmentManager(), "iCLICKRecoveryTemplateKey16Key17SettingFragment:RoomSelectDialogFragment");

                        }
                        return true;
                    }
                });
                popupMenu.show();
            } else {
                super.onClick(v);
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads backup_id again from the category config and uses the room's full name as the label; a
     * JSONException from getString is caught and no request is sent.
     */
    private void restoreBackupToRoom(DeviceCategory.ThirdPartyCategory category, RoomObject roomObject) {
        if (roomObject != null) {
            try {
                String restoreId = category.config.getString("backup_id");
                String lablel = roomObject.getFullName();
                startRestoreRequest(restoreId, lablel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SmartLinkApplication.current().showToast(R.string.yzk_clone_gateway_device_to_other_room_toast_0879);
        }
    }

    /**
     * Writes into the caller's bundle itself when one is given, adds a default title only if none
     * is present, and stores this class's name under the code-mode fragment's set-class key before
     * launching the host activity.
     */
    public static void launch(Context context, Bundle extras) {
        Bundle bd = extras;
        if (bd == null) {
            bd = new Bundle();
        }
        if (!bd.containsKey("Intents:extra_title")) {
            bd.putString("Intents:extra_title", context.getString(R.string.program_remote));
        }
        bd.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment.class.getName());
        bd.putString("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name", iCLICKRecoveryTemplateKey16Key17SettingFragment.class.getName());
        FragmentHostActivity.launch(context, bd);
    }

    @Override
    public void oniCLICKCopyInnerDeviceFinishEvent(CopyDeviceFinishEvent event) {
        DebugLog.debugPrint("iCLICKRecoveryTemplateKey16Key17SettingFragment", "oniCLICKCopyInnerDeviceFinishEvent restoreMode=" + restoreMode);
        if (1 == restoreMode) {
            return;
        }
        super.oniCLICKCopyInnerDeviceFinishEvent(event);
    }

    @Override
    public void onRoomChoose(RoomChangeEvent event) {
        DebugLog.debugPrint("iCLICKRecoveryTemplateKey16Key17SettingFragment", "onRoomChoose restoreMode=" + restoreMode);

    }
}
