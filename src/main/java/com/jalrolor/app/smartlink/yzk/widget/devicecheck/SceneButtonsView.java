/*
 * Row of up to five scene shortcut buttons plus a sixth button that opens the room's full scene
 * list. setSceneObjectList trims the input to five records, and refreshSceneButtons, called from
 * updatePanel, writes each record's shortened name into a label and stores the record as its
 * button's tag. A click reads that tag back: a scene with no items offers the editor, a scene
 * owned by the current gateway is sent as a command through commandListener, and a scene owned by
 * another device offers to sync it first. bindViews must run before refreshSceneButtons because it
 * fills both view arrays.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import app.controller.CommandException;
import app.command.CommandFactory;
import dialog.DialogHelper;
import app.device.command.CommandList;
import app.device.command.QueryParams;
import app.device.command.RoomObject;
import app.device.command.SceneRecord;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneListFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import com.jalrolor.app.smartlink.R;

public class SceneButtonsView extends DeviceCommandCheckView {
    private List<SceneRecord> sceneObjects = new ArrayList<SceneRecord>(10);
    private View[] sceneButtons;
    private TextView[] sceneNameButtons;
    private RoomObject roomObject;
    /**
     * Room filter serialised into the bundles for the scene list and the scene editor;
     * setRoomObject limits it to one room.
     */
    private QueryParams chooseParams = new QueryParams();

    public SceneButtonsView(Context context) {
        this(context, null);
    }

    public SceneButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The ids looked up in bindViews, button1 to button6 and text1 to text5, come from this
     * layout.
     */
    @Override
    protected int getLayout() {
        return R.layout.iclick_scene_list_device_check_view;
    }


    /**
     * 通过当前网关发送场景命令
     *
     * @param sceneObject 要执行的场景
     * @return 是否发送成功
     */
    public boolean requestSceneAction(final SceneRecord sceneObject) {
        // Without a gateway nothing is built or sent; the user sees a message and false is
        // returned.
        if (gateway == null) {
            DialogHelper.showMessage(getContext(), getResString(R.string.yzk_scene_buttons_message_05a5));
            return false;
        }

        // The command is built from the scene, then takes its target details from the gateway; sid
        // is the gateway id and the tag reads gatewayName:sceneName, so a gateway named Hall
        // running scene Movie gets the tag Hall:Movie.
        CommandList.Command command = CommandFactory.buildDeviceQueryCommand(sceneObject);
        command.updateFrom(gateway);
        command.sid = gateway.id;
        command.tag = gateway.getDisplayName() + ":" + sceneObject.sceneName;
        command.isSetCommand = true;
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        command.commandId = R.id.command_send_ir_or_rf433_to_gateway;
        command.paused = true;
        // The result is whatever commandListener reports; with no listener, or when it throws
        // CommandException, the method returns false.
        if (commandListener != null) {
            try {
                return commandListener.sendCommand(command);
            } catch (CommandException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public void showSyncDialog(final SceneRecord sceneObject) {
        // The confirm dialog appears only when a gateway exists and its MAC differs from the
        // scene's device MAC; confirming opens the sync dialog activity with the scene JSON and
        // the command_sync_home_scene id as its source.
        if (gateway != null && !sceneObject.deviceMac.equals(gateway.mac)){
            DialogHelper.showConfirm(getContext(), getResString(R.string.yzk_scene_buttons_confirm_08aa), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_json_query", sceneObject.json);
                    bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_home_scene);
                    SyncDataToPelriRoDialogActivity.launch(getContext(), bundle);
                }
            });
        }
    }


    public void refreshSceneButtons() {
        // Every label is cleared and every button disabled first, so slots beyond the current
        // record count stay blank and cannot be clicked.
        for (TextView text : sceneNameButtons) {
            text.setText("");
        }
        for (View button : sceneButtons) {
            button.setEnabled(false);
        }
        if (sceneObjects != null) {
            int index = 0;
            // The index stays within the five slots because setSceneObjectList keeps at most five
            // records.
            for (SceneRecord sceneObject : sceneObjects) {
                // Names longer than three characters are cut to their first three, so Bedtime is
                // shown as Bed.
                if (sceneObject.sceneName.length() > 3) {
                    sceneNameButtons[index].setText(sceneObject.sceneName.substring(0, 3));
                }else {
                    sceneNameButtons[index].setText(sceneObject.sceneName);
                }
                // A placeholder record fills a slot but leaves its button disabled; the tag set
                // next is what onClick reads back.
                sceneButtons[index].setEnabled(!sceneObject.isPlaceholder);
                sceneButtons[index].setTag(sceneObject);
                index++;
            }
        }
    }

    /**
     * 绑定View成员变量
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        // Array order matters: index i in refreshSceneButtons maps to button i+1 and text i+1
        // here.
        sceneButtons = new View[5];
        sceneNameButtons = new TextView[5];
        sceneButtons[0] = findViewById(R.id.button1);
        sceneButtons[1] = findViewById(R.id.button2);
        sceneButtons[2] = findViewById(R.id.button3);
        sceneButtons[3] = findViewById(R.id.button4);
        sceneButtons[4] = findViewById(R.id.button5);
        sceneNameButtons[0] = findViewById(R.id.text1);
        sceneNameButtons[1] = findViewById(R.id.text2);
        sceneNameButtons[2] = findViewById(R.id.text3);
        sceneNameButtons[3] = findViewById(R.id.text4);
        sceneNameButtons[4] = findViewById(R.id.text5);
        for (View sceneButton : sceneButtons) {
            sceneButton.setOnClickListener(this);
        }
        // button6 is not in the array, so refreshSceneButtons never clears or disables it.
        findViewById(R.id.button6).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
            case R.id.button2:
            case R.id.button3:
            case R.id.button4:
            case R.id.button5:
            case R.id.button6: {
                // button6 opens the room scene list and reads roomObject, so setRoomObject must
                // have been called first.
                if (v.getId() == R.id.button6) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_choose_params", chooseParams.toJson().toString());
                        bundle.putInt("RoomScene:extra_show_scene_mode", 1);
                        bundle.putString("extra_RoomObject_json_query", roomObject.json);
                        RoomSceneListFragment.launch(getContext(), bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Buttons 1 to 5 carry the SceneRecord that refreshSceneButtons stored as
                    // their tag.
                    final SceneRecord sceneObject = (SceneRecord) v.getTag();
                    // A scene with no items has nothing to run, so the user is asked whether to
                    // open it in the scene editor together with the room filter.
                    if (sceneObject.getItems().size() == 0) {
                        DialogHelper.showConfirm(getContext(), getResString(R.string.yzk_scene_buttons_confirm_08af), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                Bundle bundle = new Bundle();
                                bundle.putString("extra_scene_json_query", sceneObject.json);
                                try {
                                    bundle.putString("extra_choose_params", chooseParams.toJson().toString());
                                    SceneEditFragment.openSceneEditor(getContext(), bundle);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        // With a gateway, the scene runs directly only when the gateway's MAC
                        // matches the scene's device MAC, ignoring case; otherwise the sync prompt
                        // is shown.
                        if (gateway != null) {//请求当前网关发起请求
                            if (gateway.mac.equalsIgnoreCase(sceneObject.deviceMac)) {
                                requestSceneAction(sceneObject);
                            } else {//触发设备和执行设备不一致，提示是否同步到当前网关执行
                                showSyncDialog(sceneObject);
                            }
                        } else {
                            // With no gateway, requestSceneAction shows its no-gateway message and
                            // returns false.
                            requestSceneAction(sceneObject);
                        }
                    }
                }

            }
            break;
            default:
                // Any other id goes to the parent view's click handling.
                super.onClick(v);
        }
    }

    public void setRoomObject(RoomObject roomObject) {
        this.roomObject = roomObject;
        chooseParams.includeRoomOnly = true;
        chooseParams.room = roomObject.getFullName();
    }

    /**
     * Same five-record cap as the number of buttons: extra records are dropped, and null or empty
     * input leaves no scenes.
     */
    public void setSceneObjectList(List<SceneRecord> sceneObjectList) {
        this.sceneObjects.clear();
        if (sceneObjectList != null && sceneObjectList.size() > 0) {
            int index = 0;
            for (SceneRecord sceneObject : sceneObjectList) {
                if (index > 4) break;
                sceneObjects.add(sceneObject);
                index++;
            }
        }
    }

    @Override
    public void updatePanel() {
        // The base panel is refreshed first, then the buttons are redrawn from the stored records.
        super.updatePanel();
        refreshSceneButtons();
    }
}
