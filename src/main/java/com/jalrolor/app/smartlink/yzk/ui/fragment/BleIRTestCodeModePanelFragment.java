/*
 * Runs a guided test of brand codes: it downloads per-key code lists for a brand and category,
 * links each key that has codes into a doubly linked chain, and lets the user send codes one at a
 * time and confirm the one the device answers. bindKeyViews starts the download through
 * ControlPanel; on success the view slides to TestKeyPanel, which starts at the chain head. Yes
 * records the current code as that node's match and moves on; No sends the next code or, at a
 * list's end, moves to the next key. When the chain runs out, finishWithResult collects the
 * matches and posts them on the event bus before closing the activity.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.TaskCanceller;

import app.device.command.BrandInfo;
import app.device.command.DeviceKey;

import androidx.transition.TransitionManager;
import androidx.transition.Visibility;
import androidx.transition.Slide;

import dialog.DialogHelper;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;

import panel.BasePanel;

import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import account.AccountManager;

import account.AccountInfo;

import iclick.remote.ICLickRemoteHelper;

import android.content.DialogInterface;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleIRTestCodeModePanelFragment extends StudyCodeModePanelFragment {
    
    /**
     * Created in bindKeyViews; its current node is the one being tested and is also read by
     * finishWithResult.
     */
    protected TestKeyPanel testKeyPanel;
    /** The panels' parent: their slide-in transition runs in it. */
    protected ViewGroup targetDevice;
    /**
     * Chooses the progress text in showProgress: 1 uses the study-code template, any other value
     * the test-code one.
     */
    protected int testMode = 0;

    private ControlPanel controlPanel;

    /**
     * Nodes left through Yes, or through No at the end of their list, are appended here; this
     * class only writes to it.
     */
    private ArrayList<KeyNode> visitedKeys = new ArrayList<KeyNode>(20);

    //综合品牌的品牌信息
    protected BrandInfo deviceBrand;
    
    /**
     * One test key in the chain: its display name, the codes to try, the position reached among
     * them and the code the user confirmed, if any.
     */
    public static class KeyNode {
        //指令名称
        public String name;
        //指令组的索引
        public int index = 0;
        //指令组
        public List<DeviceKey> codes = new ArrayList<DeviceKey>(200);
        
        //找到正确指令后，存放在这里
        public DeviceKey matchedKey = null;
        
        /**
         * Links to the neighbouring keys that have codes; null at either end of the chain.
         */
        public KeyNode next;
        public KeyNode prev;
    }

    
    @Override
    public void onStudyModeStart() {
        // Shows the Yes and No buttons, which the prev, next, yes, no and send clicks hide again.
        testKeyPanel.yesButton.setVisibility(View.VISIBLE);
        testKeyPanel.noButton.setVisibility(View.VISIBLE);
    }

    /**
     * Steps through one node's codes and through the chain of nodes; current and its index decide
     * which code the send button transmits.
     */
    public class TestKeyPanel extends BasePanel {
        private TextView progressText;
        private TextView nameText;
        
        private ImageView prevButton;
        private ImageView testButton;
        private ImageView nextButton;
        
        private Button yesButton;
        private Button noButton;
        private Button skipButton;
        
        public KeyNode current;
        
        public KeyNode first;
        
        public TestKeyPanel(ViewGroup container) {
            super(container);
            progressText = (TextView) container.findViewById(R.id.keycode_progress_info);
            nameText = (TextView) container.findViewById(R.id.keycode_name_text);
            prevButton = (ImageView) container.findViewById(R.id.prev_button);
            testButton = (ImageView) container.findViewById(R.id.send_button);
            nextButton = (ImageView) container.findViewById(R.id.next_button);
            yesButton = (Button) container.findViewById(R.id.yes);
            noButton = (Button) container.findViewById(R.id.no);
            skipButton = (Button) container.findViewById(R.id.skip_button);
            skipButton.setOnClickListener(this);
            // The skip button listens but stays invisible, and its clicks reach only the default
            // branch of onClick.
            skipButton.setVisibility(View.INVISIBLE);
            
            prevButton.setOnClickListener(this);
            testButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            yesButton.setVisibility(View.GONE);
            // Yes and No stay hidden until onStudyModeStart shows them.
            noButton.setVisibility(View.GONE);
        }
        
        /**
         * Only follows next; the download task never links a node without codes, so a returned
         * node has at least one code.
         */
        private KeyNode getNext(KeyNode keyNode) {
            return keyNode.next;
        }

        /**
         * Makes the node current and shows its code at its stored index; the index is not reset
         * here, so a node resumes where it was left.
         */
        private void showKey(KeyNode keyNode) {
            current = keyNode;
            yesButton.setVisibility(View.INVISIBLE);

            nameText.setText(current.name);
            showCode(current.index);
        }

        /**
         * Entry point after the download: remembers the head of the chain and restarts it at its
         * first code.
         */
        public void startFrom(KeyNode keyNode) {
            first = keyNode;
            keyNode.index = 0;
            showKey(keyNode);
        }

        /**
         * Progress is shown 1-based, e.g. step 0 of 5 codes reads 1 of 5; Prev appears only past
         * the first code, Next only before the last, and an empty list disables sending.
         */
        private void showCode(int step) {
            showProgress(progressText, step + 1, current.codes.size());
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            testButton.setEnabled(true);
            if (current.codes.size() == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                testButton.setEnabled(false);
            } else {
                if (step > 0) {
                    prevButton.setVisibility(View.VISIBLE);
                }
                if (step < current.codes.size() - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // When an interceptor is set and returns true, the click is consumed before any branch
            // runs.
            if (interceptor != null && interceptor.intercept(v)) {
                return;
            }
            switch (v.getId()) {
                case R.id.prev_button:
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.yesButton.setVisibility(View.INVISIBLE);
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.noButton.setVisibility(View.INVISIBLE);
                    // The index moves before the code is shown; Prev is only visible when the
                    // index is above zero, which keeps it in range.
                    showCode(--current.index);
                    break;
                case R.id.next_button:
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.yesButton.setVisibility(View.INVISIBLE);
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.noButton.setVisibility(View.INVISIBLE);
                    // Next is only visible before the last code, so the incremented index stays
                    // inside the list.
                    showCode(++current.index);
                    break;
                case R.id.yes:
                    // Confirms the code at the current index as this key's match before moving on.
                    current.matchedKey = current.codes.get(current.index);
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.yesButton.setVisibility(View.INVISIBLE);
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.noButton.setVisibility(View.INVISIBLE);
                    // A matched last key ends the test; otherwise the matched node is recorded as
                    // visited and the next key is shown at its stored index.
                    if (current.next == null) {
                        DebugLog.debugPrint("BleIRTestCodeModePanelFragment", "有响应, 已经是最后一个测试键，试码成功");
                        finishWithResult();
                    } else {
                        DebugLog.debugPrint("BleIRTestCodeModePanelFragment", "有响应, 尝试找下一个测试键");
                        KeyNode nextKeyNode = getNext(current);
                        if (nextKeyNode != null) {
                            visitedKeys.add(current);
                            showKey(nextKeyNode);
                        } else {
                            finishWithResult();
                        }
                    }
                    break;
                case R.id.no:
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.yesButton.setVisibility(View.INVISIBLE);
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.noButton.setVisibility(View.INVISIBLE);
                    // Compares against the last valid index, e.g. with 4 codes a No on index 3
                    // leaves this key without a match and moves to the next key.
                    if (current.index == current.codes.size() - 1) {
                        //到了当前分组的末尾
                        //尝试找下一个分组
                      
                        KeyNode nextKeyNode = getNext(current);
                        if (nextKeyNode != null) {
                            DebugLog.debugPrint("BleIRTestCodeModePanelFragment", "尝试找到下一个按键【" + nextKeyNode.name + "】的测试码个数" + nextKeyNode.codes.size());
                            visitedKeys.add(current);
                            showKey(nextKeyNode);
                        } else {
                            finishWithResult();
                        }
                    } else {
                        DebugLog.debugPrint("BleIRTestCodeModePanelFragment", "显示并发送下一个测试码");
                        TestKeyPanel panel = BleIRTestCodeModePanelFragment.this.testKeyPanel;
                        // Advances and at once sends the next code by simulating a click on the
                        // send button, so one No both rejects a code and tests the following one.
                        panel.showCode(++panel.current.index);
                        testButton.performClick();
                    }
                    break;
                case R.id.send_button:
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.yesButton.setVisibility(View.INVISIBLE);
                    BleIRTestCodeModePanelFragment.this.testKeyPanel.noButton.setVisibility(View.INVISIBLE);
                    // Keeps the code being sent in selectedKey and sends the code at the current
                    // index through the inherited studyManager.
                    selectedKey = current.codes.get(current.index);
                    studyManager.testKey(selectedKey);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows download status and offers a retry; the start button comes back only after a failure.
     */
    private class ControlPanel extends BasePanel {
        private TextView statusText;
        private Button stopButton, startButton;
        private ProgressBar progressBar;

        public ControlPanel(ViewGroup container) {
            super(container);
            statusText = (TextView) container.findViewById(R.id.status_text);
            stopButton = (Button) container.findViewById(R.id.stop_button);
            startButton = (Button) container.findViewById(R.id.start_button);
            progressBar = (ProgressBar) container.findViewById(R.id.progress_bar);
            stopButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
        }

        private void startDownload() {
            statusText.setText(R.string.guide_download_pinpai_code);
            progressBar.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);

            // Cancels any earlier download before starting a new one, so only one task at a time
            // fills the panels.
            TaskCanceller.cancelIfRunning(downloadTask);
            downloadTask = new DownloadPinpaiCodeTask();
            downloadTask.execute(new Void[0]);
        }

        /**
         * Shows the message, hides the spinner and brings back the start button as a retry.
         */
        private void showError(String errorMessage) {
            statusText.setText(errorMessage);
            progressBar.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.stop_button:
                    studyManager.stop();
                    break;
                case R.id.start_button:
                    startDownload();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the brand codes in doInBackground and builds the key chain there; onPostExecute then
     * either shows the error or hands the chain head to the test panel.
     */
    private class DownloadPinpaiCodeTask extends BaseAsyncTask<Void, Void, ApiResponse> {
    
        @Override
        protected ApiResponse doInBackground(Void... params) {
            // Only a successful response is parsed; a failed one passes through with its own code
            // and message.
            ApiResponse apiResponse = requestBrandModel();
            if (apiResponse.isSuccess()) {
                //获取json数据后, 然后再解析里面的指令
                JSONObject codeObject = apiResponse.json;
                KeyNode firstKeyNode = null;
                if (codeObject != null) {
                    //1.获取key数组
                    String[] keysName = { 
                            "power", //开关
                            "close",
                            "open",
                            "volumeup",
                            "volumedown",
                            "setting", 
                            "source",
                            "subtitle",
                            "sound_track"};

                    //保持一个命令名字的数组
                    String[] viewNameArray = getResources().getStringArray(R.array.pinpai_key_name_array);
                    String mPinpaiName = getString(R.string.device_model_type2_1);
                    // Advanced for every key name, including empty ones, so display names stay
                    // aligned with keysName: if close is empty, open still takes the third display
                    // name.
                    int viewNameIndex = 0;
                    KeyNode lastKeyNode = null;
                    //2.接着开始遍历
                    for (int i = 0; i < keysName.length; i++) {
                        String keyName = keysName[i];
                      
                        // A missing key reads as empty and is skipped the same way.
                        String keyCodes = apiResponse.json.optString(keyName, "");
                      
                        if (!TextUtils.isEmpty(keyCodes)) {
                            //有些指令是空的，我们这里跳过去
                            KeyNode keyNode = new KeyNode();
                            // The display name array must have at least as many entries as
                            // keysName, nine here.
                            keyNode.name = viewNameArray[viewNameIndex];
                            //keyCodes格式是: code1,code2,code3,...这样
                            String[] codes = keyCodes.split(",");
                            for (String code1 : codes) {
                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue deviceKeyValue = new DeviceKey.KeyValue();
                                // Every code of a key carries the same combined name: the model
                                // label, the helper's separator and the key's display name.
                                deviceKey.name = mPinpaiName + ICLickRemoteHelper.getSeparator() + keyNode.name;
                                // A code in the form a/b/code carries its own group and type; a
                                // plain code gets the defaults. A slash form with other than three
                                // parts adds a value with no code set.
                                if (code1.contains("/")) {
                                    String[] codeStrings = code1.trim().split("/");
                                    if (codeStrings.length == 3) {
                                        DebugLog.debugPrint("BleIRTestCodeModePanelFragment", "DownloadPinpaiCodeTask find a/b/code keyValue " + code1);
                                        // E.g. 1/2/ABCD sets group 1, type 2 and value ABCD; only
                                        // the whole string is trimmed, not each part, and a
                                        // non-numeric group or type makes Integer.valueOf throw.
                                        deviceKeyValue.group = Integer.valueOf(codeStrings[0]);
                                        deviceKeyValue.type = Integer.valueOf(codeStrings[1]);
                                        deviceKeyValue.value = codeStrings[2];
                                    }
                                } else {
                                    deviceKeyValue.value = code1.trim();
                                    deviceKeyValue.group = DeviceKey.DEFAULT_MAJOR;
                                    deviceKeyValue.type = DeviceKey.DEFAULT_MINOR;
                                }
                                // Added whether or not a value was set, so each piece of the split
                                // becomes one DeviceKey.
                                deviceKey.values.add(deviceKeyValue);
                                keyNode.codes.add(deviceKey);
                            }
                            // A string of only commas splits into no pieces, which leaves the node
                            // empty and keeps it out of the chain.
                            if (keyNode.codes.size() > 0) {
                                // 把有测试码的按键串成双向链表
                                if (firstKeyNode == null) {
                                    firstKeyNode = keyNode;
                                }
                                if (lastKeyNode != null) {
                                    lastKeyNode.next = keyNode;
                                    keyNode.prev = lastKeyNode;
                                }
                                // lastKeyNode trails the chain so each new node is linked after
                                // the previous one that had codes.
                                lastKeyNode = keyNode;
                            }
                        }
                        viewNameIndex ++;
                    }
                }
                
                // Logs the whole chain; if no key had codes, the success is turned into an error
                // with code -1 and the cannot-find message.
                if (firstKeyNode != null) {
                    KeyNode nextKeyNode = firstKeyNode;
                    while (nextKeyNode != null) {
                        logKeys(nextKeyNode);
                        nextKeyNode = nextKeyNode.next;
                    }
                    // The chain head goes back to onPostExecute through result.
                    apiResponse.result = firstKeyNode;
                } else {
                    apiResponse.code = -1;
                    apiResponse.message = getString(R.string.input_error_cannot_find_order);
                }
            }
            return apiResponse;
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            if (!apiResponse.isSuccess()) {
                // A failure without a message falls back to the same cannot-find text.
                if (TextUtils.isEmpty(apiResponse.message)) {
                    apiResponse.message = getString(R.string.input_error_cannot_find_order);
                }
                controlPanel.showError(apiResponse.message);
            } else {
                Visibility gatewayCommand = new Slide(5);
                gatewayCommand.setMode(1);
                // The transition is started on targetDevice before the two visibility changes
                // below, so the swap from control panel to test panel is animated.
                TransitionManager.beginDelayedTransition(targetDevice, gatewayCommand);
                
                controlPanel.setVisible(false);
                testKeyPanel.setVisible(true);
                // The cast holds because result is only set to a KeyNode in doInBackground.
                testKeyPanel.startFrom((KeyNode) apiResponse.result);
            }
        }
    }

    private DownloadPinpaiCodeTask downloadTask;

    /**
     * The code last passed to studyManager.testKey by the send button; null until the first send.
     */
    protected DeviceKey selectedKey = null;

    /**
     * Builds the request from the logged-in account and the brand parsed in onCreate; a JSON error
     * becomes a response with code -1 and the application's error message instead of an exception.
     */
    protected ApiResponse requestBrandModel() {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            jsonObject.put("brand", deviceBrand.brand);
            jsonObject.put("category", deviceBrand.categoryId);
            return GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequestChecked("app.get.brandandmodel.powercode", jsonObject, false));
        } catch (JSONException e) {
            e.printStackTrace();
            ApiResponse ret = new ApiResponse();
            ret.code = -1;
            ret.message = SmartLinkApplication.current().getErrorMessage(e);
            return ret;
        }
    }

    /**
     * Logs only the first key value of each code.
     */
    protected void logKeys(KeyNode keyNode) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("测试键 ").append(keyNode.name).append("\n");
        sb.append("测试码有").append(keyNode.codes.size()).append("条, 分别是").append("\n");
        for (DeviceKey code : keyNode.codes) {
            sb.append(code.getKeyValue(0).value).append(",");
        }
        DebugLog.debugPrint("BleIRTestCodeModePanelFragment", "printTestCodeKey " + sb.toString());
    }
    
    /**
     * Called with the inflated root: builds both panels, hides the test panel and starts the
     * download at once, so the test begins without any user action.
     */
    @Override
    protected void bindKeyViews(View rootView) {
        targetDevice = (ViewGroup) rootView;
        controlPanel = new ControlPanel((ViewGroup) rootView.findViewById(R.id.body_control_panel));
        controlPanel.setVisible(false);
       
        testKeyPanel = new TestKeyPanel((ViewGroup) rootView.findViewById(R.id.body_test_key_panel));
        testKeyPanel.setVisible(false);
       
        controlPanel.setVisible(true);
        controlPanel.startDownload();
    }

    /**
     * Fills the chosen template with the 1-based code number and the number of codes for the
     * current key.
     */
    protected void showProgress(TextView progressText, int currentKeyIndex, int testCodeSize) {
        if (testMode == 1) {
            progressText.setText(getString(R.string.do_studycode_keyindex_info, currentKeyIndex, testCodeSize));
        } else {
            progressText.setText(getString(R.string.test_code_progress_info, currentKeyIndex, testCodeSize));
        }
        
    }

    /**
     * Walks back to the chain head, then forward up to the current node, collecting each match in
     * chain order; nodes after current are not read. With no matches it shows a notice and closes
     * the activity; otherwise it lists the matched names and, on confirm, posts the codes in a
     * DeviceChangeEvent.
     */
    private void finishWithResult() {
        KeyNode keyNode = testKeyPanel.current;
        List<DeviceKey> result = new ArrayList<DeviceKey>(100);
        StringBuilder sb = new StringBuilder();
      
        while (keyNode.prev != null) {
            keyNode = keyNode.prev;
        }
        //回到了第一个保存的KeyNode, 然后开始从头遍历到当前固定的位置
        while (keyNode != null) {
            if (keyNode.matchedKey != null) {
                result.add(keyNode.matchedKey);
                sb.append(keyNode.name).append(",");
            }

            if (keyNode == testKeyPanel.current) {
                //到了最终的位置
                break;
            }

            keyNode = keyNode.next;
        }
        if (result.size() == 0) {
            DialogHelper.showMessage(getActivity(), getString(R.string.test_key_no_all), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    getActivity().finish();
                }
            });
        } else {
            // Drops the trailing comma, e.g. power,volumeup, becomes power,volumeup; result is
            // non-empty here, so sb holds at least one comma.
            sb.deleteCharAt(sb.length() - 1);
           

            DialogHelper.showDialog(getContext(), "", getString(R.string.testcode_result_keys_info, sb.toString()), getString(android.R.string.ok), "", false, new
                    DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                            // Receivers tell this event apart by its eventId, and data carries the
                            // matched codes in chain order.
                            deviceChangeEvent.eventId = R.id.model_choose_iclick_device_key;

                            deviceChangeEvent.data = result;
                            EventBus.getDefault().post(deviceChangeEvent);
                            getActivity().finish();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The brand for requestBrandModel comes from the fragment arguments as JSON; an absent
        // entry passes an empty string to BrandInfo.fromJson.
        deviceBrand = BrandInfo.fromJson(getArguments().getString("com.jalrolor.app.smartlink.model:DevicePinpaiObject", ""));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ble_test_code_key_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a download still running when the fragment is destroyed.
        TaskCanceller.cancelIfRunning(downloadTask);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item id is the string resource id itself, which onOptionsItemSelected compares
        // against.
        menu.add(0, R.string.menu_debug, 0, R.string.menu_debug).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The debug item is consumed without any further action.
        if (item.getItemId() == R.string.menu_debug) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
