/*
 * Shows a device image with a bottom sheet whose next button, or a menu item, continues adding a
 * remote control for the CloudCodeDevice read from the launching intent's JSON extra.
 * handleNextStep picks the path from deviceType and protocolType: a cloud-code mode panel, the
 * add-device guide, test or learn screens for types 2, 16 and 17, or a gateway query. The query's
 * onResult parses the reply into a DeviceKey list and sets _ProtocolIndex, and onComplete then
 * hands both to openTestCodeMode. openTestCodeMode builds the controller JSON, stores it in
 * StudyController and opens the test screen. The mode panel reports back through onQueryResult,
 * which adds the returned controller.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;
import app.util.StringUtils;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;


import app.common.toast.SmartLinkApplication;

import account.AccountManager;
import account.AccountInfo;
import cloudcode.CloudCodeDevice;
import ir.prinorix.ChecksumUtil;
import ir.prinorix.DirectIrKey;
import ir.prinorix.IrKey;
import iclick.remote.ICLickRemoteHelper;
import androidx.appcompat.app.AlertDialog;
import dialog.DialogHelper;
import app.command.StudyCodeCodec;
import app.command.GatewayRequestHelper;
import app.address.AddressInfo;
import app.device.edit.ICLICKAddDeviceHelper;
import study.StudyController;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalrolor.app.smartlink.iclick.AddBLEDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.CloudCodeModePanelFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKCloudCodeTestModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudCodeRemoteTouchImageViewActivity extends com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity {
  /**
   * Filled in onCreate and read by every later step; a successful query reply overwrites its
   * deviceType and codeIndex.
   */
  private CloudCodeDevice _CloudCodeDevice;

  /**
   * Stays null unless a successful query reply leaves a List in response.result.
   */
  private List<DeviceKey> _CloudCodeKeyList = null;
  /**
   * Starts empty and is set only while a query reply is parsed, so the type 1 mode panel receives
   * whatever value it holds at that moment.
   */
  String _ProtocolIndex = "";
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    _CloudCodeDevice = new CloudCodeDevice();
    // The device arrives as a JSON string under this extra, and its json field is passed on under
    // the same key to the mode panel and the test screen.
    _CloudCodeDevice.readFromJsonString(getIntent().getStringExtra("CloudCodeDevice:extra_json_query"));
  }

  @Override
  protected com.google.android.material.bottomsheet.BottomSheetDialog createDialog() {
    // The layout supplies button_next, which setupDialog wires to this activity.
    com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
    dialog.setContentView(R.layout.cloud_code_remote_find_big_image_bottomsheet);
    return dialog;
  }

  @Override
  protected boolean setupDialog(com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
    super.setupDialog(dialog);
    // Registering the activity as listener routes the button into onClick; any other view id there
    // falls through to the superclass.
    dialog.findViewById(R.id.button_next).setOnClickListener(this);
    return true;
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_next:
        // The sheet closes on every tap of next, whether the flow goes on or goes to login.
        dismissBottomSheet();
        //先查询数据, 保存到新建的控制器
        // Types 2, 3, 16 and 17 are learnt or added without the cloud; the others query it with
        // the account's credentials, so a signed-out user goes to login first.
        int type = _CloudCodeDevice.deviceType;
        if(AccountManager.getInstance().isLogin() || type == 2 || type == 3 || type == 16 || type == 17){
          handleNextStep();
        }else{
          SmartLinkApplication.current().startLogin(this);
        }
        break;

      default:
        super.onClick(v);
    }
  }

  @Override
  public boolean onLongClick(View v) {
    return super.onLongClick(v);
  }

  /**
   * Used for deviceType 3. For a non-classic current remote it opens
   * AddBLEDeviceQuickGuildFragment inside FragmentHostActivity with a title and finishes this
   * activity; otherwise it only shows a message and the activity stays open.
   */
  private void openAddDeviceGuide() {
    if (ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
      Bundle b = new Bundle();
      b.putString("Intents:extra_title", getString(com.melritor.app.kit.R.string.title_support_add_exist_device));
      b.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());


      FragmentHostActivity.open(this, b);
      androidx.core.app.ActivityCompat.finishAfterTransition(this);
    } else {
      SmartLinkApplication.current().showMessage(this, getString(com.melritor.app.kit.R.string.label_not_add_supported_device));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The item id reuses the string resource id R.string.button_next, and onOptionsItemSelected
    // matches on that same id.
    menu.add(0, R.string.button_next, 0, R.string.button_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.string.button_next) {
      // Unlike the bottom sheet button, this path demands login for every device type.
      if(AccountManager.getInstance().isLogin()){
        handleNextStep();
      }else{
        SmartLinkApplication.current().startLogin(this);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Types 1, 4 and 5 go to the cloud: type 1 with a protocolType other than 1 opens the no-test
   * mode panel, and everything else queries. Type 3 opens the guide, types 2, 16 and 17 open test
   * or learn screens, and any other type queries. For example, deviceType 4 with protocolType 1
   * ends in queryCloudCodes.
   */
  private void handleNextStep() {


    if(_CloudCodeDevice.deviceType == 1 || _CloudCodeDevice.deviceType == 4
        || _CloudCodeDevice.deviceType == 5){
      if(_CloudCodeDevice.deviceType == 1 && _CloudCodeDevice.protocolType != 1){
        try {

          // Carries the same controller fields as openTestCodeMode, but with no ykmessageStr key
          // list and no device_protocol_category, and with device_name set to the brand instead of
          // the model name.
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("deviceinfo_userinfo_id", -1);
          jsonObject.put("device_icon", _CloudCodeDevice.icon);
          jsonObject.put("device_pinpai", _CloudCodeDevice.brand);
          jsonObject.put("device_name", _CloudCodeDevice.brand);
          jsonObject.put("device_setname", _CloudCodeDevice.brand);
          jsonObject.put("isStudy", false);
          jsonObject.put("protocol_type", _CloudCodeDevice.protocolType);
          jsonObject.put("device_protocol", 0);
          jsonObject.put("record_id", -1);
          jsonObject.put("device_mac", "");
          jsonObject.put("iclick_bt_mac", "");
          jsonObject.put("device_type", "20");
          jsonObject.put("home_id", AddressInfo.current.homeId);
          jsonObject.put("protocol_index", _ProtocolIndex);
          jsonObject.put("code_id", _CloudCodeDevice.codeId);


          // The JSON goes both into StudyController and, as a string, into the panel's arguments.
          StudyController.getInstance().setDeviceJson(jsonObject);

          Bundle b = new Bundle();
          b.putString("Intents:extra_json_query", jsonObject.toString());
          b.putString("CloudCodeDevice:extra_json_query", _CloudCodeDevice.json);

          CloudCodeModePanelFragment.NotNeedTestCode fragment = new CloudCodeModePanelFragment.NotNeedTestCode();
          fragment.setArguments(b);
          // Whatever the panel reports is routed to onQueryResult.
          fragment.setResultListener(result -> onQueryResult(result));
          fragment.show2(getSupportFragmentManager(), "CloudCodeRemoteTouchImageViewActivity:CloudCodeModePanelFragment");

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }else{
        queryCloudCodes();
      }

    }else{
	  //直接根据获取到的设备类型, 来选择是否要創建控制器
      if(_CloudCodeDevice.deviceType == 3){
        openAddDeviceGuide();
      }
      else if(_CloudCodeDevice.deviceType == 2){
        // deviceName and setName both come from modelName; protocolType is stored as a string.
        BrandRecord ykControlSocketIdObj = new BrandRecord();
        ykControlSocketIdObj.deviceIcon = _CloudCodeDevice.icon;
        ykControlSocketIdObj.brand = _CloudCodeDevice.brand;
        ykControlSocketIdObj.protocolType = String.valueOf(_CloudCodeDevice.protocolType);
        ykControlSocketIdObj.deviceName = _CloudCodeDevice.modelName;
        ykControlSocketIdObj.setName = _CloudCodeDevice.modelName;

        //添加
        StudyController.getInstance().setStudyDevice(ykControlSocketIdObj);

        // A non-empty codeIndex offers a choice between testing and learning; without it, learning
        // opens directly.
        if(!StringUtils.isNullOrEmpty(_CloudCodeDevice.codeIndex)){

          // Item 0 opens code testing with codeIndex passed as the test code index list, and item
          // 1 opens learning with STUDY_TYPE_SECOND. The activity finishes after any item is
          // picked.
          new AlertDialog.Builder(this).setItems(R.array.yzk_cloud_code_remote_touch_image_view_items_0018, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case 0:
                  Bundle b = new Bundle();
                  b.putString("IRTestCodeModePanelFragment:extra_test_code_index_list", _CloudCodeDevice.codeIndex);


                  ICLICKAddDeviceHelper.goToTestCodeWithBundle(CloudCodeRemoteTouchImageViewActivity.this, R.id.studyDevice_iCLICK, ykControlSocketIdObj, b);

                  break;
                case 1:
                  //学习控制器
                  ICLICKAddDeviceHelper.goToStudyCode(CloudCodeRemoteTouchImageViewActivity.this, R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_SECOND, false, ykControlSocketIdObj);
                  break;
              }
              androidx.core.app.ActivityCompat.finishAfterTransition(CloudCodeRemoteTouchImageViewActivity.this);
            }
          }).show();


        }else{
          //学习控制器
          ICLICKAddDeviceHelper.goToStudyCode(CloudCodeRemoteTouchImageViewActivity.this, R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_SECOND, false, ykControlSocketIdObj);
          androidx.core.app.ActivityCompat.finishAfterTransition(CloudCodeRemoteTouchImageViewActivity.this);
        }



      }
      else if(_CloudCodeDevice.deviceType == 17){
        // Type 17 goes straight to learning with STUDY_TYPE_THIRD and offers no test choice, even
        // if codeIndex is set.
        BrandRecord ykControlSocketIdObj = new BrandRecord();
        ykControlSocketIdObj.deviceIcon = _CloudCodeDevice.icon;
        ykControlSocketIdObj.brand = _CloudCodeDevice.brand;
        ykControlSocketIdObj.protocolType = String.valueOf(_CloudCodeDevice.protocolType);
        ykControlSocketIdObj.deviceName = _CloudCodeDevice.modelName;
        ykControlSocketIdObj.setName = _CloudCodeDevice.modelName;
        //添加
        StudyController.getInstance().setStudyDevice(ykControlSocketIdObj);

        ICLICKAddDeviceHelper.goToStudyCode(CloudCodeRemoteTouchImageViewActivity.this, R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_THIRD, false, ykControlSocketIdObj);
        androidx.core.app.ActivityCompat.finishAfterTransition(CloudCodeRemoteTouchImageViewActivity.this);

      }

      else if(_CloudCodeDevice.deviceType == 16){
        // Type 16 is the same as type 17 but learns with STUDY_TYPE_FIRST.
        BrandRecord ykControlSocketIdObj = new BrandRecord();
        ykControlSocketIdObj.deviceIcon = _CloudCodeDevice.icon;
        ykControlSocketIdObj.brand = _CloudCodeDevice.brand;
        ykControlSocketIdObj.protocolType = String.valueOf(_CloudCodeDevice.protocolType);
        ykControlSocketIdObj.deviceName = _CloudCodeDevice.modelName;
        ykControlSocketIdObj.setName = _CloudCodeDevice.modelName;
        //添加
        StudyController.getInstance().setStudyDevice(ykControlSocketIdObj);

        ICLICKAddDeviceHelper.goToStudyCode(CloudCodeRemoteTouchImageViewActivity.this, R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, ykControlSocketIdObj);
        androidx.core.app.ActivityCompat.finishAfterTransition(CloudCodeRemoteTouchImageViewActivity.this);

      }
      else{
        // Any type not matched above queries the cloud as well.
        queryCloudCodes();
      }

    }
  }

  /**
   * Posts the account uid and pwd, protocol type, code id, the current remote's mac and its
   * category (as template_id) to app.cloudcode.codeid.query_v4 asynchronously. Progress dialog
   * 10008 is shown until onComplete. If building the request throws JSONException, the exception
   * is printed and nothing is sent. Only types other than 2, 3, 16 and 17 get here, and both entry
   * points admit those types only when the user is logged in.
   */
  private void queryCloudCodes() {
    try {
      AccountManager jalrolorCloudAccount = AccountManager.getInstance();
      AccountInfo account = jalrolorCloudAccount.getAccountInfo();
      JSONObject requestJson = new JSONObject();
      requestJson.put("uid", account.uid);
      requestJson.put("pwd", account.pwd);
      requestJson.put("type", _CloudCodeDevice.protocolType);
      requestJson.put("code_id", _CloudCodeDevice.codeId);
      requestJson.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);
	  
      //标识所使用的模板ID
      requestJson.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));

      showDialog(10008);
      GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("app.cloudcode.codeid.query_v4", requestJson, false), new RequestHelper.RequestCallback() {


        @Override
        public void onComplete(ApiResponse response) {
          // The progress dialog is removed first, whatever the outcome.
          removeDialog(10008);
          if (response.isSuccess()) {
            // On the first query, if onResult left no List here, the key list stays null.
            if(response.result instanceof List){
              _CloudCodeKeyList = (List<DeviceKey>) response.result;
            }

            // On success the test screen opens and this activity finishes. On failure
            // response.message is shown; when parsing threw, onResult has already set code to -1
            // and put the error text there.
            openTestCodeMode(_ProtocolIndex, _CloudCodeKeyList);

            androidx.core.app.ActivityCompat.finishAfterTransition(CloudCodeRemoteTouchImageViewActivity.this);
          } else {
            DialogHelper.showMessage(CloudCodeRemoteTouchImageViewActivity.this, response.message);
          }
        }

        @Override
        public void onResult(ApiResponse response) {

          if (response.isSuccess()) {

            // onResult runs before onComplete; it rewrites deviceType and codeIndex from the reply
            // and puts the parsed key list into response.result, which onComplete then reads.
            _CloudCodeDevice.deviceType = response.json.optInt("device_type");
            _CloudCodeDevice.codeIndex = response.json.optString("code_index", "");

            try{
              // The reply is read in one of three formats: protocolType 1 as checksum codes for
              // the remote's generation, device types 4 and 5 as one field per key name, and
              // anything else as direct IR keys. The deviceType tested here is the value just read
              // from this reply.
              if(_CloudCodeDevice.protocolType == 1){
                List<ChecksumUtil> codeListWithChecksum = ChecksumUtil.parseList(response.json, ICLickRemoteHelper.getRemoteGeneration(ICLickRemoteHelper.currentRemote));
                if(codeListWithChecksum.size() >0){

                  // The first checksum entry's code becomes the protocol index; with no entries
                  // the previous value is kept.
                  _ProtocolIndex = codeListWithChecksum.get(0).code;
                }

                List<DeviceKey> keyList = DeviceKey.fromJsonWithRemote(response.json, ICLickRemoteHelper.getRemoteGeneration(ICLickRemoteHelper.currentRemote));
                // The parsed keys are also written onto the current remote, not only returned.
                ICLickRemoteHelper.updateRemoteKeys(ICLickRemoteHelper.currentRemote, keyList);
                response.result = keyList;

              }
              else if(_CloudCodeDevice.deviceType == 4 || _CloudCodeDevice.deviceType == 5){

                // Type 4 maps to the UART category and type 5 to BUS; this is each key's category
                // unless its value carries its own.
                int _type = _CloudCodeDevice.deviceType == 4 ? DeviceKey.TYPE_UART : DeviceKey.TYPE_BUS;
                List<DeviceKey> parsedKeyList = new ArrayList<>(39);

                response.json.optInt("protocol_type", -1);
                _ProtocolIndex = response.json.optString("protocol_index", "");

                // Each known key name is looked up as a reply field holding "name:value". Missing
                // or empty fields are skipped, and so are values that do not split into exactly
                // two parts on ":". keyIndex comes from KEY_INDEX_MAP for the field name, and
                // keyCode copies it.
                for(String key_name : DeviceKey.KEY_NAMES){
                  String key_value = response.json.optString(key_name, "");
                  if(StringUtils.isNullOrEmpty(key_value)){
                    DebugLog.debugPrint("CloudCodeRemoteTouchImageViewActivity", "parse skip empty key, keyName=" + key_name);
                    continue;
                  }
                  DeviceKey ykMessageObj = new DeviceKey();
                  DeviceKey.KeyValue ykMessageValue = new DeviceKey.KeyValue();
                  ykMessageObj.values.add(ykMessageValue);

                  // For example, "Power:37/6/7b0f000030010000fe980e00" gives the name "Power" and
                  // the value "37/6/7b0f000030010000fe980e00". The slash step below then sets
                  // keyType 37, category 6 and value "7b0f000030010000fe980e00".
                  String[] key_valueArray = key_value.split(":");
                  if(key_valueArray.length == 2){
                    ykMessageObj.name = key_valueArray[0];
                    ykMessageObj.keyIndex = DeviceKey.KEY_INDEX_MAP.get(key_name);
                    ykMessageObj.keyCode = ykMessageObj.keyIndex;
                    ykMessageValue.keyType = DeviceKey.DEFAULT_KEY_TYPE;
                    ykMessageValue.category = _type;
                    ykMessageValue.value = key_valueArray[1].trim();

                    DebugLog.debugPrint("CloudCodeRemoteTouchImageViewActivity", "parse find KEY key_name=" + ykMessageObj.name + ", key_value=" + key_valueArray[1]);


                    // A value that is empty after trimming drops the key, even though its name was
                    // already set.
                    if(StringUtils.isNullOrEmpty(ykMessageValue.value)) {
                      continue;
                    }

                    //37/6/7b0f000030010000fe980e00
                    if(ykMessageValue.value.contains("/")){
                      key_valueArray = ykMessageValue.value.split("/");
                      // With exactly three slash parts, key type and category are replaced by the
                      // first two. With any other count, the whole value is kept with the default
                      // key type and the reply's category. A non-numeric type or category makes
                      // Integer.valueOf throw, and the outer catch then fails the whole reply.
                      if(key_valueArray.length == 3){
                        ykMessageValue.keyType = Integer.valueOf(key_valueArray[0]);
                        ykMessageValue.category = Integer.valueOf(key_valueArray[1]);
                        ykMessageValue.value = key_valueArray[2];
                        parsedKeyList.add(ykMessageObj);
                      }else{
                        parsedKeyList.add(ykMessageObj);
                      }
                    }else{
                      parsedKeyList.add(ykMessageObj);
                    }
                  }
                }

                // Extra keys listed in "more" get indexes counted from 100, take their name from
                // key_name and their value from hxd_value, and use the same slash format.
                if(response.json.has("more")){
                  JSONArray keyNamesJsonArray = response.json.optJSONArray("more");
                  if(keyNamesJsonArray != null){
                    int remindIndex = 100;
                    int size = keyNamesJsonArray.length();
                    for(int i=0;i<size;i++){
                      DeviceKey ykMessageObj = new DeviceKey();
                      DeviceKey.KeyValue ykMessageValue = new DeviceKey.KeyValue();
                      ykMessageObj.values.add(ykMessageValue);

                      JSONObject keyMessage = keyNamesJsonArray.optJSONObject(i);
                      if(keyMessage != null){
                        ykMessageObj.name = keyMessage.optString("key_name", "");

                        ykMessageObj.keyIndex = remindIndex;
                        ykMessageObj.keyCode = remindIndex;
                        // The counter advances for every non-null entry before the empty-value
                        // check. For entries [empty value, "x"], the first is skipped and "x" gets
                        // index 101.
                        remindIndex++;
                        ykMessageValue.keyType = DeviceKey.DEFAULT_KEY_TYPE;
                        ykMessageValue.category = _type;
                        ykMessageValue.value = keyMessage.optString("hxd_value", "");

                        DebugLog.debugPrint("CloudCodeRemoteTouchImageViewActivity", "parse find KEY key_name=" + ykMessageObj.name + ", key_value=" + ykMessageValue.value);


                        if(StringUtils.isNullOrEmpty(ykMessageValue.value)) {
                          continue;
                        }

                        //37/6/7b0f000030010000fe980e00
                        if(ykMessageValue.value.contains("/")){
                          String[] key_valueArray = ykMessageValue.value.split("/");
                          if(key_valueArray.length == 3){
                            ykMessageValue.keyType = Integer.valueOf(key_valueArray[0]);
                            ykMessageValue.category = Integer.valueOf(key_valueArray[1]);
                            ykMessageValue.value = key_valueArray[2];
                            parsedKeyList.add(ykMessageObj);
                          }else{
                            parsedKeyList.add(ykMessageObj);
                          }
                        }else{
                          parsedKeyList.add(ykMessageObj);
                        }
                      }

                    }
                  }

                }

                // onComplete reads this list as the key list.
                response.result = parsedKeyList;
              }


              else{
                // In the direct IR format, the protocol index is taken from the first key and the
                // keys are converted to DeviceKey.
                List<IrKey> irKeys = DirectIrKey.parseKeys(response.json);
                if(irKeys.size() >0){
                  _ProtocolIndex = irKeys.get(0).protocolIndex;
                }
                response.result = DeviceKey.fromIrKeys(irKeys);
              }
            }catch (Exception e){
              // After a parse failure, deviceType, codeIndex and any _ProtocolIndex already
              // written stay changed, while code and message mark the reply as failed.
              response.code = -1;
              response.message = SmartLinkApplication.current().getErrorMessage(e);
              e.printStackTrace();
            }


          }
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }


  }
  /**
   * Serializes every key into ykmessageStr and builds the controller JSON, then stores it in
   * StudyController. It then opens SuperiCLICKCloudCodeTestModeFragment inside
   * FragmentHostActivity with a title. It does not finish this activity; the query's onComplete
   * does that after calling it.
   */
  protected void openTestCodeMode(String protocol_index, List<DeviceKey> codeList){
    DebugLog.debugPrint("CloudCodeRemoteTouchImageViewActivity", "goTestCode " + protocol_index);

    try{
      JSONArray ykmessageStrArray = new JSONArray();
      for(DeviceKey ykMessage : codeList){
        ykmessageStrArray.put(ykMessage.toJson());
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("deviceinfo_userinfo_id", -1);
      jsonObject.put("device_icon", _CloudCodeDevice.icon);
      jsonObject.put("device_pinpai", _CloudCodeDevice.brand);
      String deviceName = _CloudCodeDevice.modelName;
      // Everything from the last "(" onward is cut, so "X100 (white)" becomes "X100 " with its
      // trailing space kept. A name that starts with "(" has index 0 and stays whole.
      int index = deviceName.lastIndexOf("(");
      if(index > 0){
        deviceName = _CloudCodeDevice.modelName.substring(0, index);
      }
      jsonObject.put("device_name", deviceName);
      jsonObject.put("device_setname", _CloudCodeDevice.brand);
      // When the brand is empty, device_setname falls back to the protocol's secondary name if
      // that name is non-empty; otherwise the empty brand stays.
      String protocolName = StudyCodeCodec.getSecondaryName(_CloudCodeDevice.protocolType);
      if(StringUtils.isNullOrEmpty(_CloudCodeDevice.brand) && !StringUtils.isNullOrEmpty(protocolName)){
        jsonObject.put("device_setname", protocolName);
      }
      jsonObject.put("isStudy", false);
      jsonObject.put("protocol_type", _CloudCodeDevice.protocolType);

      // deviceType 1 gets category 7, and every other type gets 4.
      if(_CloudCodeDevice.deviceType == 1){
        jsonObject.put("device_protocol_category", 7);
      }else{
        jsonObject.put("device_protocol_category", 4);
      }
      jsonObject.put("device_protocol", 0);
      jsonObject.put("record_id", -1);
      jsonObject.put("device_mac", "");
      jsonObject.put("iclick_bt_mac", "");
      jsonObject.put("device_type", "20");
      jsonObject.put("home_id", AddressInfo.current.homeId);
      jsonObject.put("protocol_index", protocol_index);
      jsonObject.put("ykmessageStr", ykmessageStrArray);
      jsonObject.put("code_id", _CloudCodeDevice.codeId);


      // StudyController receives the same JSON that the fragment gets as a string in its bundle.
      StudyController.getInstance().setDeviceJson(jsonObject);

      Bundle b = new Bundle();
      b.putString("Intents:extra_json_query", jsonObject.toString());
      b.putString("CloudCodeDevice:extra_json_query", _CloudCodeDevice.json);
      b.putString("Intents:extra_title", getString(R.string.yzk_cloud_code_remote_touch_image_view_title_05df));
      b.putString("extra_className", SuperiCLICKCloudCodeTestModeFragment.class.getName());

      FragmentHostActivity.open(this, b);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }
  
  /**
   * On success the panel's result.result is cast to DeviceControllerObject and handed to
   * ICLICKAddDeviceHelper.addDevice; otherwise result.message is shown.
   */
  private void onQueryResult(final ApiResponse result) {

    if (result.isSuccess()) {
      DeviceControllerObject controls = (DeviceControllerObject) result.result;
      ICLICKAddDeviceHelper.addDevice(this, controls);
    } else {
      SmartLinkApplication.current().showMessage(this, result.message);
    }

  }
}
