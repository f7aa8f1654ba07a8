/*
 * Lets the user pick one of five activity-template kinds and starts the matching flow. A hand-made
 * single selection over five radio buttons keeps the choice in checkedButton. The next-step button
 * then opens an example screen, starts a background build of a DeviceCategory from
 * ICLickRemoteHelper.getCustomRemotes, or offers the Bluetooth special devices. EventBus events
 * carry the longer flows on: a next-step event leads to room choice or to the light build, and a
 * room-choice event limits the media build to that room or opens the third-party web page. Each
 * build sorts devices by protocol type into numbered lists, then posts to the UI thread to dismiss
 * the progress dialog and launch a config container.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate;

import app.util.UrlBuilder;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;

import app.permission.LanguageManager;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.env.EnvActivityTemplateConfigContainerFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light.LightActivityTemplateConfigContainerFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light.LightActivityTemplateExampleFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media.MediaActivityTemplateConfigContainerFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media.MediaActivityTemplateExampleFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityBrandTemplateJSBridgeConfigFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseBatchReturnFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.melritor.app.kit.ui.activity.BrowserHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import event.RoomChangeEvent;

import event.DeviceChangeEvent;

import app.command.StudyCodeCodec;

import app.remote.DeviceCategory;

import app.device.edit.ICLICKAddDeviceHelper;

import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;

import account.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首先选择类别  <br>
 */
public class ActivityTemplateChooseCategoryFragment extends QADKFragment
        implements View.OnClickListener {


    private RadioButton movieSceneRadioButton;
    private RadioButton envSceneRadioButton;
    private RadioButton lightSceneRadioButton;
    private RadioButton bluetoothRadioButton;
    private RadioButton thirdPartnerRadioButton;


    /**
     * The selected radio button. It starts as movieSceneRadioButton, and the checked-change
     * listener in onViewCreated updates it.
     */
    private CompoundButton checkedButton;

    /**
     * 在后台线程中整理环境类设备，完成后打开配置界面
     */
    private void loadEnvTemplates() {
        // The dialog is dismissed by openEnvConfig, which the build posts to the UI thread when it
        // is done.
        showRequestingDialog("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device scan runs off the UI thread; all UI work waits for the posted
                // openEnvConfig.
                buildEnvCategories();
            }
        }).start();
    }


    private void loadLightTemplates() {
    	// Same pattern as the env path, ending in openLightConfig.
    	showRequestingDialog("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildLightCategories();
            }
        }).start();
    }

    private void loadMediaTemplates() {
    	// Called only after a room is chosen, because buildMediaCategories filters by the category
    	// device set in onRoomChoose.
    	showRequestingDialog("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildMediaCategories();
            }
        }).start();
    }
    
    private void openEnvConfig() {
    	// 关闭加载对话框
    	dismissRequestingDialog();
        // Runs on the UI thread, posted by buildEnvCategories after the category lists are filled.
        EnvActivityTemplateConfigContainerFragment.launch(getContext(), null);
    }

    /**
     * 构建环境配置的两个类别：空调(6)、窗帘(7)，
     * 未归类的设备同时加入这两个类别。
     */
    private void buildEnvCategories() {
        DeviceCategory category = DeviceCategory.forType("env");

        // reset and a fresh map drop the lists of any earlier build before keys 6 and 7 are
        // registered.
        category.reset();
        category.setItemsByType(new HashMap<Integer, List<DeviceControllerObject>>(20));
        List<DeviceControllerObject> air = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> curtain = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> other = new ArrayList<DeviceControllerObject>(100);
        // The lists are registered before they are filled; the loop below adds to these same list
        // objects.
        category.putItems(6, air);
        category.putItems(7, curtain);
            List<DeviceControllerObject> allDevice = ICLickRemoteHelper.getCustomRemotes();
            //盒子中所有的设备
            for (DeviceControllerObject iclickDevice : allDevice) {
                // Devices with protocolCategory 11 or protocol type 21 are left out of every list.
                if(11 == iclickDevice.protocolCategory){
                    //不在范围中的指令
                    continue;
                }
                int protocolType = StudyCodeCodec.getProtocolType(iclickDevice);
                if(21 == protocolType){
                    //不在范围中的指令
                    continue;
                } else if (1 == protocolType
                        || 46 == protocolType
                        ) {
                    air.add(iclickDevice);
                } else if (6 == protocolType
                        || 24 == protocolType
                        ) {
                    curtain.add(iclickDevice);
                } else if (!StudyCodeCodec.isSpecialDevice(iclickDevice)) {
                	// Without a decisive protocol type, the classification helpers decide. For
                	// example, a non-special device of type 5 that is neither AC nor curtain goes
                	// to other.
                	if (DeviceCategory.isAc(iclickDevice)) {
                		air.add(iclickDevice);
                	} else if (DeviceCategory.isCurtain(iclickDevice)) {
                		curtain.add(iclickDevice);
                	} else {
                		other.add(iclickDevice);
                	}
                }
            }
        //其它设备同时适用于空调和窗帘
        if (other.size() > 0) {
        	air.addAll(other);
        	curtain.addAll(other);
        }

        // Switches back to the UI thread to dismiss the dialog and launch the container.
        SmartLinkApplication.current().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //开始跳转
                openEnvConfig();
            }
        });
    }


    private void openLightConfig() {
    	dismissRequestingDialog();
    	LightActivityTemplateConfigContainerFragment.startContainer(getContext(), null);
    }
    
    /**
     * Fills key 5 of the "light" category. Unlike the env build there is no special-device check,
     * and only protocolCategory 11 and protocol type 21 are left out.
     */
    private void buildLightCategories() {
        DeviceCategory category = DeviceCategory.forType("light");

        category.reset();
        category.setItemsByType(new HashMap<Integer, List<DeviceControllerObject>>(20));
        List<DeviceControllerObject> light = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> otherList = new ArrayList<DeviceControllerObject>(100);
        category.putItems(5, light);
        List<DeviceControllerObject> allDevice = ICLickRemoteHelper.getCustomRemotes();
        //盒子中所有的设备
        for (DeviceControllerObject iclickDevice : allDevice) {
            if(11 == iclickDevice.protocolCategory){
                //不在范围中的指令
                continue;
            }
            int protocolType = StudyCodeCodec.getProtocolType(iclickDevice);
            if(21 == protocolType){
                //不在范围中的指令
                continue;
            } else if (5 == protocolType) {
                light.add(iclickDevice);
            } else {
            	if (DeviceCategory.isLight(iclickDevice)) {
                    light.add(iclickDevice);
                } else {
                    otherList.add(iclickDevice);
                }
            }
        }
        // Appending otherList makes light hold every device that was not left out, e.g. three
        // lights and two unknown devices give five entries with the lights first.
        if (otherList.size() > 0) {
            light.addAll(otherList);
        }

        SmartLinkApplication.current().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //开始跳转
            	openLightConfig();
            }
        });
    }

    private void openMediaConfig() {
    	// 关闭加载对话框
    	dismissRequestingDialog();
    	MediaActivityTemplateConfigContainerFragment.launchConfigContainer(getContext(), null);
    }
    
    private void buildMediaCategories() {
        // No reset is called here; the category's device, set in onRoomChoose, is read by the room
        // filter below.
        DeviceCategory category = DeviceCategory.forType("media");

        category.setItemsByType(new HashMap<Integer, List<DeviceControllerObject>>(20));
        List<DeviceControllerObject> tv = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> projector = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> audio = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> box = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> other = new ArrayList<DeviceControllerObject>(100);
        List<DeviceControllerObject> allInOne = new ArrayList<DeviceControllerObject>(100);

        // Only keys 1 to 4 are registered; projector and other have no key of their own and are
        // merged into these lists below.
        category.putItems(1, tv);
        category.putItems(2, audio);
        category.putItems(3, box);
        category.putItems(4, allInOne);
        
        List<DeviceControllerObject> allDevice = ICLickRemoteHelper.getCustomRemotes();
            //盒子中所有的设备
            for (DeviceControllerObject iclickDevice : allDevice) {
            	 // When a room is set, a device whose bxkLabel differs from the room's full name
            	 // is skipped; with no room, every device is considered.
            	 if (category.device != null && !category.device.getFullName().equals(iclickDevice.bxkLabel)) {
                     //不在所选房间中的设备
                     continue;
                 }
            	if(11 == iclickDevice.protocolCategory){
                    //不在范围中的指令
                    continue;
                }
                int protocolType = StudyCodeCodec.getProtocolType(iclickDevice);
                if (21 == protocolType) {
                    //不在范围中的指令
                    continue;
                } else if (2 == protocolType) {
                    tv.add(iclickDevice);
                } else if (7 == protocolType
                        || 44 == protocolType
                        ) {
                	projector.add(iclickDevice);
                } else if (14 == protocolType
                        || 42 == protocolType
                        ) {
                    audio.add(iclickDevice);
                } else if (3 == protocolType || 4 == protocolType || 22 == protocolType || 43 == protocolType) {
                    box.add(iclickDevice);
                } else if (26 == protocolType) {
                    allInOne.add(iclickDevice);
                } else {
                	// Types without an explicit mapping fall back to the DeviceCategory helpers,
                	// tried in the order TV, projector, audio, box.
                	if (DeviceCategory.isTv(iclickDevice)) {
                		tv.add(iclickDevice);
                	} else if (DeviceCategory.isProjector(iclickDevice)) {
                		projector.add(iclickDevice);
                	} else if (DeviceCategory.isAudio(iclickDevice)) {
                		audio.add(iclickDevice);
                	} else if (DeviceCategory.isBox(iclickDevice)) {
                		box.add(iclickDevice);
                	} else {
                		other.add(iclickDevice);
                	}
                }
            }
            // tv和audio设备同时加入allInOne
            for (DeviceControllerObject tvObject : tv) {
            	if (!allInOne.contains(tvObject)) {
            		allInOne.add(tvObject);
            	}
            }
            for (DeviceControllerObject audioObject : audio) {
            	if (!allInOne.contains(audioObject)) {
            		allInOne.add(audioObject);
            	}
            }
            // tv设备同时加入audio和box
            for (DeviceControllerObject tvObject : tv) {
            	if (!audio.contains(tvObject)) {
            		audio.add(tvObject);
            	}
            	if (!box.contains(tvObject)) {
            		box.add(tvObject);
            	}
            }
            // projector设备加入tv
            for (DeviceControllerObject projectoObject : projector) {
            	if (!tv.contains(projectoObject)) {
            		tv.add(projectoObject);
            	}
            }
            // Unclassified devices are appended to all four lists without a duplicate check.
            if (other.size() > 0) {
				tv.addAll(other);
				audio.addAll(other);
				box.addAll(other);
				allInOne.addAll(other);
            }


        SmartLinkApplication.current().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //开始跳转
            	openMediaConfig();
            }
        });
    }

    /**
     * 以所选设备的数据为模板创建并添加一个新设备
     */
    private void onTemplateItemSelected(List<DeviceControllerObject> list, DialogInterface dialog, int which) {
        // which indexes the list directly, matching the order in which onBluetoothDeviceChosen
        // built the names.
        DeviceControllerObject selectBaseIclickDevice = (DeviceControllerObject) list.get(which);


        try {
            // The new device is rebuilt from the template's JSON with record_id set to -1 and
            // bxk_label replaced, then added as a separate device; the template object is not
            // modified.
            DeviceControllerObject selectedIclickDevice = new DeviceControllerObject();
            JSONObject jSONObject = new JSONObject(selectBaseIclickDevice.json);
            jSONObject.put("record_id", -1);
            jSONObject.put("bxk_label", "");
            selectedIclickDevice.loadFromJson(jSONObject);
            ICLICKAddDeviceHelper.addDevice(getContext(), selectedIclickDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     *@param list 已添加的蓝牙iClick设备
     */
    private void onBluetoothDeviceChosen(final List<DeviceControllerObject> list,
                                         final DialogInterface dialog, final int which) {
        // which comes from the options array: 1 lists the existing special devices, 0 opens the
        // key chooser, and any other index does nothing.
        if (which == 1) {
            //从已添加的蓝牙设备中选择
            String[] array = new String[list.size()];
            // Names are collected in list order, so the clicked index maps back to the same
            // device.
            int j = 0;
            for (DeviceControllerObject tmp : list) {
                array[j] = tmp.getDisplayName();
                j++;
            }
            new AlertDialogBuilder(getContext()).setCancelable(false).setTitle(getString(R.string.iclick_activity_template_choose_cat_title_0228)).setNegativeText(getString(android.R.string.cancel)).setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onTemplateItemSelected(list, dialog, which);
                }
            }).show();
        } else if (which == 0) {
            Bundle data = new Bundle();
            data.putString("SceneAndDeviceKeyChooseFragment:EXTRA_NOTIFICATION", getString(R.string.iclick_activity_template_choose_cat_text_006a));
            // The notification text is passed under the chooser's extra key, together with the
            // current remote.
            SceneAndDeviceKeyChooseBatchReturnFragment.launch(getActivity(), data, ICLickRemoteHelper.currentRemote);
        }
    }


    public static void start(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // A caller-supplied title is kept; only a missing one gets the default.
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.title_activity_template_choose));
        }
        // extra_className names this fragment for FragmentHostActivity.
        bundle.putString("extra_className", ActivityTemplateChooseCategoryFragment.class.getName());
        FragmentHostActivity.start(context, bundle);
    }
    
    @Override
    public void onClick(View view) {
        // Row clicks only check the matching radio button, and the checked-change listener then
        // updates checkedButton. The scene_media row selects lightSceneRadioButton.
        switch (view.getId()) {
            case R.id.scene_movie:
            	movieSceneRadioButton.setChecked(true);
                break;
            case R.id.scene_living_room:
            	envSceneRadioButton.setChecked(true);
                break;
            case R.id.scene_media:
            	lightSceneRadioButton.setChecked(true);
                break;
            case R.id.scene_bluetooth://蓝牙(iclick device)
            	bluetoothRadioButton.setChecked(true);
                break;
            case R.id.scene_third_parther:
            	thirdPartnerRadioButton.setChecked(true);
                break;
            case R.id.btn_next_step://下一步
                // Next step branches on checkedButton. Bluetooth offers the special devices, movie
                // and light open example screens, env builds at once, and third partner opens room
                // choice.
                if (checkedButton == bluetoothRadioButton) {
                    //蓝牙设备，需要配对iClick设备
                    List<DeviceControllerObject> rows = ICLickRemoteHelper.getCustomRemotes();
                    final List<DeviceControllerObject> list = new ArrayList<DeviceControllerObject>(100);
                    for (DeviceControllerObject b : rows) {
                        // Only special devices count for the Bluetooth template.
                        if (StudyCodeCodec.isSpecialDevice(b)) {
                            list.add(b);
                        }
                    }
                    DebugLog.debugPrint("ActivityTemplateChooseCategoryFragment",
                            "allBluetoothiCLICKDeviceList "+list.size());
                    // With no special devices, the dialog is skipped and the key chooser opens
                    // directly, the same as option 0.
                    if (list.size() > 0) {
                        new AlertDialogBuilder(getContext()).setCancelable(false)
                                .setTitle(getString(R.string.iclick_activity_template_choose_cat_title_020c)).setNegativeText(getString(android.R.string.cancel))
                                .setItems(getResources().getStringArray(R.array.iclick_activity_template_choose_cat_options_0006), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBluetoothDeviceChosen(list, dialog, which);
                                    }
                                })
                                .show();
                    } else {
                        final Bundle data = new Bundle();
                        data.putString("SceneAndDeviceKeyChooseFragment:EXTRA_NOTIFICATION", getString(R.string.iclick_activity_template_choose_cat_text_006a));
                        SceneAndDeviceKeyChooseBatchReturnFragment.launch(getActivity(), data, ICLickRemoteHelper.currentRemote);
                    }

                } else if (checkedButton == movieSceneRadioButton) {
                    // The movie flow goes on in onNextStepEvent and onRoomChoose.
                    MediaActivityTemplateExampleFragment.launchExample(getContext(), null);
                } else if (checkedButton == envSceneRadioButton) {
                    loadEnvTemplates();

                } else if (checkedButton == lightSceneRadioButton) {
                    LightActivityTemplateExampleFragment.startExample(getContext(), null);

                } else if (checkedButton == thirdPartnerRadioButton) {
                	// Room choice for the third-party flow is offered only in simplified or
                	// traditional Chinese; in any other language this branch does nothing.
                	if (LanguageManager.getInstance().isSimplifiedChinese() || LanguageManager.getInstance().isTraditionalChinese()){
                		//选择房间
                		Bundle data = new Bundle();
                		data.putInt("RoomChooseFragment:extra_action_id", 9);
                		RoomChooseFragment.launch(getActivity(), data);
                	}
                }  else {
                	// Reached only when checkedButton matches none of the five buttons.
                	SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_activity_template_choose_cat_toast_0884));
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Done once per creation, before any category build runs.
        DeviceCategory.clearCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_template_choose_category, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextStepEvent(DeviceChangeEvent dv) {
        // Only operation_next_step is handled, and only for the movie and light choices. Movie
        // goes on to room choice with action id 9, and light starts the light build.
        if(dv.eventId == R.id.operation_next_step) {
            if (checkedButton == movieSceneRadioButton) {
                DebugLog.debugPrint("ActivityTemplateChooseCategoryFragment", "onNextStepEvent operation_next_step movieSceneRadioButton");
                //跳转到选择房间的地方，然后继续往下面走逻辑
                Bundle data = new Bundle();
                data.putInt("RoomChooseFragment:extra_action_id", 9);
                RoomChooseFragment.launch(getActivity(), data);
            } else if (checkedButton == lightSceneRadioButton) {
                DebugLog.debugPrint("ActivityTemplateChooseCategoryFragment", "onNextStepEvent operation_next_step lightSceneRadioButton");
                loadLightTemplates();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomChoose(RoomChangeEvent dv) {
        // The chosen room is stored as the category's device. For movie, it limits
        // buildMediaCategories to that room. For third partner, its full name and home id go into
        // the web page's query along with account and language values.
        if(dv.state == R.id.event_room_choose) {
            DebugLog.debugPrint("ActivityTemplateChooseCategoryFragment", "onRoomChoose event_room_choose " + dv.profile.getFullName());
            if (checkedButton == movieSceneRadioButton) {
            	DeviceCategory category = DeviceCategory.forType("media");
            	category.device = dv.profile;
            	loadMediaTemplates();
            } else if (checkedButton == thirdPartnerRadioButton) {
                DeviceCategory category = DeviceCategory.forType("thirdPartner");
                category.device = dv.profile;
            	// 打开第三方遥控配置网页
            	UrlBuilder url = new UrlBuilder("https://www.remote-portal.example/yzk").append("/mobile/other_remote.html");
            	url.append("?uid=").append(AccountManager.getInstance().getUid()).append("&pwd=").append(AccountManager.getInstance().getCurrentAccount().pwd)
            	.append("&bxk_label=").appendEncoded(category.device.getFullName()).append("&home_id=").append(category.device.homeId)
            	.append("&lang=").append(LanguageManager.getInstance().getDisplayName());
            	String webUrl = url.toString();
            	BrowserHostActivity.start(getActivity(), ActivityBrandTemplateJSBridgeConfigFragment.buildArguments(webUrl, ""));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //选择哪个配置指令集合

        view.findViewById(R.id.scene_movie).setOnClickListener(this);
        view.findViewById(R.id.scene_living_room).setOnClickListener(this);
        view.findViewById(R.id.scene_media).setOnClickListener(this);
        view.findViewById(R.id.scene_bluetooth).setOnClickListener(this);
        view.findViewById(R.id.scene_third_parther).setOnClickListener(this);
        // The smart-speaker row is hidden by default and shown only for simplified or traditional
        // Chinese.
        view.findViewById(R.id.scene_smart_speaker).setVisibility(View.GONE);
        if (LanguageManager.getInstance().isSimplifiedChinese() || LanguageManager.getInstance().isTraditionalChinese()) {
        	view.findViewById(R.id.scene_smart_speaker).setVisibility(View.VISIBLE);
		}
        view.findViewById(R.id.btn_next_step).setOnClickListener(ActivityTemplateChooseCategoryFragment.this);

        // Single selection is kept by hand: checking a new button unchecks the previous one, and
        // the isChecked test ignores the unchecked callback that follows.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (checkedButton != buttonView) {
                        //取消之前选中的按钮
                        checkedButton.setChecked(false);
                    }
                    checkedButton = buttonView;
                }
            }
        };
        movieSceneRadioButton = (RadioButton) view.findViewById(R.id.scene_movie_radiobtn);
        envSceneRadioButton = (RadioButton) view.findViewById(R.id.scene_living_room_radiobtn);
        lightSceneRadioButton = (RadioButton) view.findViewById(R.id.scene_media_radiobtn);
        bluetoothRadioButton = (RadioButton) view.findViewById(R.id.scene_bluetooth_radiobtn);
        thirdPartnerRadioButton = (RadioButton) view.findViewById(R.id.scene_third_parther_radiobtn);
        movieSceneRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        envSceneRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        lightSceneRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        bluetoothRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        thirdPartnerRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        // checkedButton must be set before setChecked; otherwise the listener would call
        // setChecked(false) on a null field.
        checkedButton = movieSceneRadioButton;
        movieSceneRadioButton.setChecked(true);
    }
}
