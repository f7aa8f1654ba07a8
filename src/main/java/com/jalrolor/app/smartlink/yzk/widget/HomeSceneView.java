/*
 * A home-screen panel with four scene slots, a camera button and a menu button. onFinishInflate
 * binds the fixed slot views, collects cameras (devices where isModelB74 is true), and paints the
 * slots. setSceneObjectList keeps up to four scenes but does not repaint, so callers follow it
 * with refreshSlots, or use updateSceneSlot for one scene. Tapping a filled slot either sends a
 * set-scene command through the listener from setOnSendCommand, when the scene's MAC matches a
 * sub-device, or offers to sync the scene to a chosen sub-device. deviceList is loaded from
 * ControllerManager only while it is null, so the first load is reused afterwards.
 */
package com.jalrolor.app.smartlink.yzk.widget;

import app.util.DebugLog;
import app.util.BeepVibrator;

import callback.DeviceCallback;
import listener.ControllerCommandListener;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;
import app.device.command.CommandList;
import app.device.command.SceneRecord;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.MyHomeSceneListFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment;

import dialog.DialogHelper;

import app.controller.CommandException;

import app.command.ControllerManager;
import app.command.CommandFactory;

import java.util.ArrayList;
import java.util.List;

public class HomeSceneView extends LinearLayout implements View.OnClickListener {
    /**
     * slotViews and slotLabels are parallel arrays of four, created in onFinishInflate. The label
     * at index i belongs to the button at index i and to sceneList entry i.
     */
    private View[] slotViews;
    private TextView[] slotLabels;

    /**
     * When filled through setSceneObjectList this holds at most four scenes, matching the four
     * slots.
     */
    public List<SceneRecord> sceneList = new ArrayList<SceneRecord>(10);
    /**
     * cameraList is filled in onFinishInflate and kept current by addCamera and deleteCamera. It
     * is matched by device id.
     */
    private List<DeviceControllerObject> cameraList = new ArrayList<DeviceControllerObject>(10);

    /**
     * chooseButton is the camera button. It is enabled only while cameraList is non-empty.
     */
    private View chooseButton;

    protected BeepVibrator config;

    /**
     * deviceList stays null until a method first needs sub-devices, and then caches
     * ControllerManager's list.
     */
    private List<DeviceControllerObject> deviceList = null;
    protected SharedPreferences preferences;
    /**
     * Four placeholder scenes named from application string resources. They are built once at
     * class load, so the application instance must already be available then.
     */
    public final static List<SceneRecord> defaultSceneNames = new ArrayList<SceneRecord>(10);

    static {
        defaultSceneNames.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_default_name_1)));
        defaultSceneNames.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_default_name_2)));
        defaultSceneNames.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_default_name_3)));
        defaultSceneNames.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_default_name_4)));
    }
    /**
     * Only the XML-inflation constructor exists, and all view setup happens in onFinishInflate.
     */
    public HomeSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no cameras a message is shown and the callback is never called. With exactly one camera
     * the callback gets it at once, without a dialog. With more, a non-cancelable list is shown.
     */
    private void chooseCamera(final DeviceCallback callback) {
        String[] names = new String[cameraList.size()];
        int i = 0;
        for (DeviceControllerObject o : cameraList) {
            names[i] = o.getDisplayName();
            i++;
        }
        if (cameraList.size() == 0) {
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.scene_camera_list_no_item_hint));
        } else if (cameraList.size() == 1) {
            if (callback != null) {
                callback.onDeviceSelected(cameraList.get(0));
            }
        } else {
            //提示选择哪个摄像头
            new AlertDialog.Builder(HomeSceneView.this.getContext())
                    .setTitle(R.string.please_choose_camera)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the dialog reports null, so callers must handle no
                            // selection.
                            if (callback != null) {
                                callback.onDeviceSelected(null);
                            }
                        }
                    })
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // names was filled in cameraList order, so the tapped index maps
                            // straight back. For example, with cameras [A, B], tapping the second
                            // row gives which = 1, which selects B.
                            DeviceControllerObject deviceControllerObject = cameraList.get(which);
                            if (callback != null) {
                                callback.onDeviceSelected(deviceControllerObject);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Works like chooseCamera but over the cached sub-device list, which is loaded here on first
     * use.
     */
    private void chooseDevice(final DeviceCallback callback) {
        if (deviceList == null) {
            deviceList = ControllerManager.getInstance().getSubDeviceList();
        }
        String[] names = new String[deviceList.size()];
        int i = 0;
        for (DeviceControllerObject o : deviceList) {
            names[i] = o.getDisplayName();
            i++;
        }
        if (deviceList.size() == 0) {
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.scene_device_list_no_item_hint));
        } else if (deviceList.size() == 1) {
            if (callback != null) {
                callback.onDeviceSelected(deviceList.get(0));
            }
        } else {
            //提示选择哪个设备
            new AlertDialog.Builder(HomeSceneView.this.getContext())
                    .setTitle(R.string.please_choose_device_para)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onDeviceSelected(null);
                            }
                        }
                    })
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeviceControllerObject deviceControllerObject = deviceList.get(which);
                            if (callback != null) {
                                callback.onDeviceSelected(deviceControllerObject);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Replaces the entry with the same id in place, otherwise appends. For example, with ids [5,
     * 7], adding id 7 leaves position at 1 and overwrites that entry, keeping the order. The
     * argument must not be null, because its id is read.
     */
    public void addCamera(DeviceControllerObject deviceControllerObject) {
        int position = 0;
        DeviceControllerObject target = null;
        for (DeviceControllerObject o : cameraList) {
            if (deviceControllerObject.id == o.id) {
                target = o;
                break;
            }
            position++;
        }
        if (target != null) {
            cameraList.set(position, deviceControllerObject);
            DebugLog.debugPrint("HomeSceneView", "addCamera cameraList更新位置 " + position + ", 新设备是 " + deviceControllerObject.getDisplayName());
        } else {
            cameraList.add(deviceControllerObject);
            DebugLog.debugPrint("HomeSceneView", "addCamera cameraList添加 " + deviceControllerObject.getDisplayName());
        }
        if (chooseButton != null) {
            chooseButton.setEnabled(cameraList.size() > 0);
        }
    }

    /**
     * Removes the first entry whose id matches. If none matches, the list and the button state are
     * left untouched.
     */
    public void deleteCamera(DeviceControllerObject deviceControllerObject) {
        DeviceControllerObject target = null;
        for (DeviceControllerObject o : cameraList) {
            if (deviceControllerObject.id == o.id) {
                target = o;
                break;
            }
        }
        if (target != null) {
            boolean removeCameraResult = cameraList.remove(target);
            DebugLog.debugPrint("HomeSceneView", "deleteCamera 从cameraList移除" + target.getDisplayName() + " " + removeCameraResult);
            if (chooseButton != null) {
                chooseButton.setEnabled(cameraList.size() > 0);
            }
        }
    }

    /**
     * Returns false after showing a message when no device is given, and also when no listener is
     * set or the listener throws. Otherwise it returns the listener's result.
     */
    public boolean sendSceneCommand(DeviceControllerObject deviceControllerObject, SceneRecord sceneRecord) {
        if (deviceControllerObject == null) {
            //提示用户配置监控设备信息
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.please_config_onvif_device_detail));
            return false;

        } else {
            // The command is built from the scene, then filled with the device's fields and
            // addressed to its id. Its tag joins the device and scene names, so a device "Hall"
            // with scene "Away" gives "Hall:Away".
            CommandList.Command command = CommandFactory.buildDeviceQueryCommand(sceneRecord);
            command.updateFrom(deviceControllerObject);
            command.sid = deviceControllerObject.id;
            command.tag = deviceControllerObject.getDisplayName() + ":" + sceneRecord.sceneName;
            command.isSetCommand = true;
            command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
            command.commandId = R.id.model_cmd_set_scene;
            command.paused = true;
            if (sendCommandListener != null) {
                try {
                    return sendCommandListener.sendCommand(command);
                } catch (CommandException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                DebugLog.logError("HomeSceneView", "send onSendCommand == null");
                return false;
            }
        }
    }

    /**
     * Does nothing but show a hint when there are no sub-devices. Otherwise the user must confirm,
     * then be signed in, then pick a device, and only then is the sync activity launched.
     */
    public void syncSceneToPelriRo(final SceneRecord sceneRecord) {
        if (deviceList == null) {
            deviceList = ControllerManager.getInstance().getSubDeviceList();
        }

        if (deviceList.size() > 0) {
            DialogHelper.showConfirmDialog(getContext(), getResources().getString(R.string.super_repeater_sync_scene_hint_title), new DialogHelper.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialogInterface) {
                    super.onPositiveClick(dialogInterface);
                    if (!AccountManager.getInstance().isSignedIn()) {
                        DialogHelper.showMessage(HomeSceneView.this.getContext(), HomeSceneView.this.getResources().getString(R.string.please_login_user_account));
                        return;
                    }

                    chooseDevice(new DeviceCallback() {
                        @Override
                        public void onDeviceSelected(DeviceControllerObject deviceControllerObject) {
                            // A null selection, from the dialog's close button, ends the flow
                            // without launching anything.
                            if (deviceControllerObject != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("Intents:extra_json_query", sceneRecord.json);
                                bundle.putString("extra_super_repeater_json_string", deviceControllerObject.json);
                                bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.menu_super_repeater_scene_import_item);
                                SyncDataToPelriRoDialogActivity.launch(HomeSceneView.this.getContext(), bundle);
                            }
                        }
                    });
                }

            });
        } else {
            //提示用户配置智能设备
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.scene_device_list_no_item_hint));

        }
    }

    /**
     * Finds the slot by sceneId and updates its stored scene, label, tag and enabled state in
     * place. An unknown sceneId changes nothing. sceneRecord.sceneId must not be null, because
     * equals is called on it.
     */
    public synchronized void updateSceneSlot(SceneRecord sceneRecord) {
        int position = 0;
        SceneRecord target = null;
        for (SceneRecord sceneObject : sceneList) {
            if (sceneRecord.sceneId.equals(sceneObject.sceneId)) {
                target = sceneObject;
                break;
            }
            position++;
        }
        if (target != null) {
            sceneList.set(position, sceneRecord);
            // Labels show at most three characters, so "Morning" is shown as "Mor".
            if (sceneRecord.sceneName.length() > 3) {
                slotLabels[position].setText(sceneRecord.sceneName.substring(0, 3));
            } else {
                slotLabels[position].setText(sceneRecord.sceneName);
            }
            slotViews[position].setTag(sceneRecord);
            slotViews[position].setEnabled(true);
        }
    }

    /**
     * Every label is cleared and every slot disabled first, so slots beyond the current list end
     * up blank and unclickable.
     */
    public void refreshSlots() {
        for (TextView textView : slotLabels) {
            textView.setText("");
        }

        for (View v : slotViews) {
            v.setEnabled(false);
        }

        //添加默认值
        List<SceneRecord> showedList = new ArrayList<SceneRecord>(100);
        // With no scenes the four defaults fill the slots by name only. They are placeholders, so
        // their slots stay disabled.
        if (sceneList.size() == 0) {
            showedList.addAll(defaultSceneNames);
        } else {
            showedList.addAll(sceneList);
        }
        int position = 0;
        for (SceneRecord sceneRecord : showedList) {
            // The loop stops at the number of slots, so a longer list cannot index past the four
            // views.
            if (position >= slotLabels.length) {
                break;
            }
            if (sceneRecord.sceneName.length() > 3) {
                slotLabels[position].setText(sceneRecord.sceneName.substring(0, 3));
            } else {
                slotLabels[position].setText(sceneRecord.sceneName);
            }
            slotViews[position].setEnabled(!sceneRecord.isPlaceholder);
            // The tag holds the record that onClick reads back when the slot is tapped.
            slotViews[position].setTag(sceneRecord);
            position++;
        }
    }

    /**
     * sendCommandListener is assigned by setOnSendCommand and used only by sendSceneCommand.
     */
    protected ControllerCommandListener sendCommandListener;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The login check comes before any other handling, so no button does anything while logged
        // out.
        if (!AccountManager.getInstance().isLoggedIn()) {
            //提示登录
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.msg_need_login_please));
            return;
        }
        if (id == R.id.scene_auto_btn_1 || id == R.id.scene_auto_btn_2 || id == R.id.scene_auto_btn_3 || id == R.id.scene_auto_btn_4 || id == R.id.scene_camera_btn || id == R.id.scene_show_menu_btn) {
            DeviceControllerObject cameraDevice = null;
            if (id == R.id.scene_show_menu_btn) {
                // The shared static RoomObject.instance is reset before the scene list screen
                // opens.
                RoomObject.instance = null;
                MyHomeSceneListFragment.launch(getContext(), null);
            } else  if (id == R.id.scene_camera_btn) {
                //枚举并选择设备
                chooseCamera(new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject deviceControllerObject) {

                    }
                });
            } else {
                // Disabled slots receive no clicks, so a tapped slot carries a non-placeholder
                // record set by refreshSlots or updateSceneSlot.
                final SceneRecord sceneRecord = (SceneRecord) v.getTag();
                RoomObject.instance = null;
                // A scene with no items offers to open the editor and stops there, without sending
                // or syncing.
                if (sceneRecord.getItems().size() == 0) {
                    //提示编辑
                    DialogHelper.showConfirmDialog(getContext(), getResources().getString(R.string.scene_no_item_hint), new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositiveClick(DialogInterface dialogInterface) {
                            super.onPositiveClick(dialogInterface);
                            //编辑情景

                            Bundle bundle = new Bundle();
                            bundle.putString("extra_scene_json_query", sceneRecord.json);
                            SceneEditFragment.openSceneEditor(HomeSceneView.this.getContext(), bundle);
                        }
                    });
                    return;
                }
                // The scene's deviceMac is matched against the sub-device list by MAC. A blank MAC
                // skips the search, so cameraDevice stays null.
                if (!TextUtils.isEmpty(sceneRecord.deviceMac)) {
                    if (deviceList == null) {
                        deviceList = ControllerManager.getInstance().getSubDeviceList();
                    }
                    for (DeviceControllerObject o : deviceList) {
                        if (sceneRecord.deviceMac.equals(o.mac)) {
                            cameraDevice = o;
                            break;
                        }
                    }
                }
                // A matched device gets the scene command directly. With no match the scene is
                // offered for syncing instead.
                if (cameraDevice != null) {
                    sendSceneCommand(cameraDevice, sceneRecord);
                } else {
                    syncSceneToPelriRo(sceneRecord);
                }
            }
        }
    }
    /**
     * Runs after the child views are inflated, so the findViewById calls below can resolve the
     * slot, label and button views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        config = BeepVibrator.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        slotViews = new View[4];
        slotLabels = new TextView[4];
        slotViews[0] = findViewById(R.id.scene_auto_btn_1);
        slotViews[1] = findViewById(R.id.scene_auto_btn_2);
        slotViews[2] = findViewById(R.id.scene_auto_btn_3);
        slotViews[3] = findViewById(R.id.scene_auto_btn_4);

        slotLabels[0] = (TextView) findViewById(R.id.scene_auto_label_1);
        slotLabels[1] = (TextView) findViewById(R.id.scene_auto_label_2);
        slotLabels[2] = (TextView) findViewById(R.id.scene_auto_label_3);
        slotLabels[3] = (TextView) findViewById(R.id.scene_auto_label_4);

        chooseButton = findViewById(R.id.scene_camera_btn);
        chooseButton.setOnClickListener(this);
        for (View v : slotViews) {
            v.setOnClickListener(this);
        }
        View showMenuButton = findViewById(R.id.scene_show_menu_btn);
        showMenuButton.setOnClickListener(this);
        // Cameras are picked from a copy of all devices with isModelB74 and replace any earlier
        // contents of cameraList.
        List<DeviceControllerObject> deviceControllerObjects = ControllerManager.getInstance().getAllDevicesCopy();
        cameraList.clear();
        for (DeviceControllerObject o : deviceControllerObjects) {
            if (o.isModelB74()) {
                cameraList.add(o);
            }
        }

        chooseButton.setEnabled(cameraList.size() > 0);
        // If sceneList is still empty at this point, the four default placeholders are painted.
        refreshSlots();
    }


    public void setOnSendCommand(ControllerCommandListener listener) {
        sendCommandListener = listener;
    }

    /**
     * The list is cleared first, so null or empty input leaves it empty. Only the first four
     * records are kept, so six records become the first four. The slots are not repainted here.
     */
    public void setSceneObjectList(List<SceneRecord> sceneRecordList) {
        sceneList.clear();
        if (sceneRecordList == null || sceneRecordList.size() <= 0) {
            return;
        }
        int position = 0;
        for (SceneRecord sceneRecord : sceneRecordList) {
            if (position >= 4) {
                break;
            }
            sceneList.add(sceneRecord);
            position ++;
        }
    }
}
