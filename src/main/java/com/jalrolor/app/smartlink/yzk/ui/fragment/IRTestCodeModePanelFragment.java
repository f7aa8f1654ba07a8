/*
 * Runs an infrared code test that narrows a brand's candidate code groups by sending test codes
 * and asking the user whether the device responded. onCreate picks where the codes come from: an
 * argument list, a static per-brand cache, or a later gateway fetch. bindKeyViews shows the status
 * panel and starts TestCodeLoadTask, which fetches if needed and calls prepareTestCodeKeys to
 * group the codes under each test key. KeyPanel then walks the keys: send pushes the current
 * candidate through studyManager, and the match and no-match answers call findNextKey to narrow
 * the following key to compatible groups. ConfirmPanel and ResultPanel end the flow through
 * saveSelectedCode, which writes the chosen group into deviceConfig.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.TaskCanceller;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import androidx.transition.TransitionManager;
import androidx.transition.Visibility;
import androidx.transition.Slide;

import panel.BasePanel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

import ir.prinorix.BaseKey;
import ir.prinorix.ChecksumUtil;
import ir.prinorix.CustomCode;
import ir.prinorix.IrKey;

import app.common.toast.SmartLinkApplication;

import iclick.remote.ICLickRemoteHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.command.StudyCodeCodec;

import app.command.GatewayRequestHelper;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试码面板: 逐个发送测试码, 根据用户的响应反馈匹配遥控码.
 */
public class IRTestCodeModePanelFragment extends StudyCodeModePanelFragment {

	private StatusPanel statusPanel;
	protected KeyPanel keyPanel;
	protected ConfirmPanel confirmPanel;
	protected ResultPanel resultPanel;
	/**
	 * Holds the raw code array, the parsed test keys and the fetch time. When it comes from
	 * cacheMap it is one shared instance, so a later fragment with the same cache key sees the
	 * same object and its parsed keys.
	 */
	protected IRTestCodeModePanelFragment.TestCodeCache testCodeCache;
	/**
	 * Cleared when the arguments carry a non-empty code array, or when the cache already has keys
	 * fetched within the last hour; while it stays true the load task contacts the gateway.
	 */
	private boolean needsFetch = true;

	// 最多缓存5组测试码, 超出时移除最早的
	private static HashMap<String, IRTestCodeModePanelFragment.TestCodeCache> cacheMap = new LinkedHashMap<String, IRTestCodeModePanelFragment.TestCodeCache>(5) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, IRTestCodeModePanelFragment.TestCodeCache> eldest) {
			// removeEldestEntry is consulted after every put, so inserting a sixth entry makes
			// size 6 and drops the earliest inserted one; this LinkedHashMap is built with only a
			// capacity, so it keeps insertion order, not access order.
			if (size() > 5) {
				return true;
			}
			return super.removeEldestEntry(eldest);
		}
	};

	/**
	 * startLoading cancels any running task before replacing this reference and onDestroy cancels
	 * it, so at most one load is tracked at a time.
	 */
	private TestCodeLoadTask loadTask;
	/**
	 * History of keys the user moved forward from; the back button pops the most recent one and
	 * shows the new top in the hint.
	 */
	private ArrayList<TestKey> keyStack = new ArrayList<>(20);
	/**
	 * One reusable command sent for every test. onCreate gives it exactly one value, and each send
	 * overwrites that value's type and payload with the current candidate.
	 */
	protected DeviceKey remoteCommand = new DeviceKey();

	/**
	 * Selects fetchOldBrandCodes instead of fetchCodeIndexes and adds a _world suffix to the cache
	 * key; the suffix only applies if the flag is set before onCreate runs.
	 */
	public boolean worldMode = false;
	/** The panels' parent: their slide-in transition runs in it. */
	protected ViewGroup copyDeviceButton;
	/**
	 * The serialized key list written by the most recent saveSelectedCode.
	 */
	protected String lastYkMessage;
	/**
	 * Only the value 1 matters: setStepText then formats with the alternate step string.
	 */
	protected int backRow = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The single value that every send click fills in; it carries the command's keyId so the
		// payload belongs to that key.
		DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
		keyValue.keyId = remoteCommand.keyId;
		remoteCommand.values.add(keyValue);

		// A code array passed in the arguments takes priority over both the static cache and the
		// gateway.
		String value = getArguments().getString("IRTestCodeModePanelFragment:extra_test_list", "");
		if (!TextUtils.isEmpty(value)) {
			try {
				JSONArray testArray = new JSONArray(value);
				testCodeCache = new IRTestCodeModePanelFragment.TestCodeCache();
				testCodeCache.codeArray = testArray;
				// An empty array still produces a cache here, so the static cache is skipped, but
				// needsFetch stays true and the load task fetches into this private cache.
				if (testArray.length() > 0) {
					needsFetch = false;
				}
			} catch (JSONException e) {
				// On malformed JSON testCodeCache stays null and the lookups below take over.
				e.printStackTrace();
			}
		}

		// Reached only when no code array could be built from the arguments.
		if (testCodeCache == null) {
			String testCodeIndexList = getArguments().getString("IRTestCodeModePanelFragment:extra_test_code_index_list", "");
			// A comma-separated index list in the arguments gets a private cache, since its
			// contents depend on those indexes; without one the cache is shared per protocol type,
			// brand record and world mode.
			if (TextUtils.isEmpty(testCodeIndexList)) {
				// Example: protocol type 2 with a record id of 17 in world mode gives the key
				// 2_17_world.
				String key = deviceConfig.protocolType + "_" + brandRecord.recordId + (worldMode ? "_world" : "");
				testCodeCache = cacheMap.get(key);
				if (testCodeCache == null) {
					testCodeCache = new IRTestCodeModePanelFragment.TestCodeCache();
					cacheMap.put(key, testCodeCache);
				}
			} else {
				testCodeCache = new IRTestCodeModePanelFragment.TestCodeCache();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ir_test_code_mode_panel, container, false);
	}

	/**
	 * The cache key reads this flag in onCreate, while the fetch choice reads it later when the
	 * load task runs.
	 */
	public void setWorldMode(boolean w) {
		worldMode = w;
	}

	@Override
	public void onStudyModeStart() {
	    // Reveals the answer buttons once a test is under way; KeyPanel hides them again whenever
	    // one of its buttons is pressed, so the user answers once per send.
	    keyPanel.matchButton.setVisibility(View.VISIBLE);
	    keyPanel.noMatchButton.setVisibility(View.VISIBLE);
    }

	@Override
	protected void bindKeyViews(View view) {
		// onPostExecute and showSuccess start their transitions in this view, so it must be set
		// before the load task finishes.
		copyDeviceButton = (ViewGroup) view;
		statusPanel = new StatusPanel((ViewGroup) view.findViewById(R.id.status_panel));
		keyPanel = new KeyPanel((ViewGroup) view.findViewById(R.id.key_panel));
		confirmPanel = new ConfirmPanel((ViewGroup) view.findViewById(R.id.confirm_panel));
		resultPanel = new ResultPanel((ViewGroup) view.findViewById(R.id.result_panel));
		// All four panels start hidden, leaving only the status panel shown below during loading.
		statusPanel.setVisible(false);
		keyPanel.setVisible(false);
		confirmPanel.setVisible(false);
		resultPanel.setVisible(false);

		// A cache whose keys were filled less than 3,600,000 ms (one hour) ago is reused without a
		// fetch. Example: a fetch 30 minutes ago gives a difference of 1,800,000, under the limit,
		// so needsFetch becomes false.
		if (testCodeCache.keys != null && Math.abs(new Date().getTime() - testCodeCache.timestamp) < 60 * 60 * 1000) {
			needsFetch = false;
		}
		// Loading starts whether or not a fetch is needed, because the task also rebuilds the test
		// keys from the code array.
		statusPanel.setVisible(true);
		statusPanel.startLoading();
	}

	/**
	 * Shows load progress, or an error with a retry button; cancel stops the whole study flow
	 * through studyManager.
	 */
	private class StatusPanel extends BasePanel {
		private TextView statusText;
		private Button cancelButton;
		private Button retryButton;
		private ProgressBar progressBar;

		public StatusPanel(ViewGroup container) {
			super(container);
			statusText = (TextView) container.findViewById(R.id.status_text);
			cancelButton = (Button) container.findViewById(R.id.cancel_button);
			retryButton = (Button) container.findViewById(R.id.retry_button);
			progressBar = (ProgressBar) container.findViewById(R.id.progress_bar);
			cancelButton.setOnClickListener(this);
			retryButton.setOnClickListener(this);
		}

		/**
		 * Hides the spinner and offers retry; the cancel button is left as it was.
		 */
		private void showError(String message) {
			statusText.setText(message);
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
		}

		/**
		 * Resets the panel to its loading look and starts a fresh task. Retry also comes here, so
		 * each retry cancels the previous task first.
		 */
		private void startLoading() {
			statusText.setText(R.string.test_status_loading);
			progressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);

			TaskCanceller.cancelIfRunning(loadTask);
			loadTask = new TestCodeLoadTask();
			loadTask.execute();
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.cancel_button:
					studyManager.stop();
					break;

				case R.id.retry_button:
					startLoading();
					break;

			}
		}
	}

	/**
	 * 从网关获取测试码并显示第一个测试键
	 */
	private class TestCodeLoadTask extends BaseAsyncTask<Void, Void, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(Void... params) {
			// Runs off the main thread; code 1 means success, and -1 means failure with a message
			// for the status panel.
			ApiResponse apiResponse = new ApiResponse();
			// Without a fetch the stored codeArray is parsed again, so keys are rebuilt from
			// scratch on every load and no narrowing from an earlier run survives.
			if (!needsFetch) {
				// 使用已有的测试码
				apiResponse.code = 1;
				try {
					prepareTestCodeKeys(testCodeCache);
					// A single key with no code groups counts as no codes. This catches the
					// protocol type 1 layout when no checksum entry could be parsed.
					if (testCodeCache.keys.size() == 0
							|| (testCodeCache.keys.size() == 1 && testCodeCache.keys.get(0).codeGroups.size() == 0)) {
						apiResponse.code = -1;
						apiResponse.message = getString(R.string.error_no_code);
					}
				} catch (JSONException e) {
					// A parse error becomes a failure message rather than propagating out of the
					// task.
					e.printStackTrace();
					apiResponse.code = -1;
					apiResponse.message = SmartLinkApplication.current().describe(e);
				}
				return apiResponse;
			}

			try {
				// World mode uses the single brand-wide request; otherwise codes are fetched
				// through an index list.
				JSONArray array = worldMode ?
						fetchOldBrandCodes() : fetchCodeIndexes();

				// A null or empty array, as returned when a request does not succeed, counts as no
				// codes.
				if (array != null && array.length() != 0) {
					apiResponse.code = 1;
					// The timestamp is set only on a non-empty fetch, and bindKeyViews compares
					// against it for the one-hour reuse window.
					testCodeCache.timestamp = new Date().getTime();
					testCodeCache.codeArray = array;
					prepareTestCodeKeys(testCodeCache);
					// Same no-codes check as on the path that skips the fetch.
					if (testCodeCache.keys.size() == 0
							|| (testCodeCache.keys.size() == 1 && testCodeCache.keys.get(0).codeGroups.size() == 0)) {
						apiResponse.code = -1;
						apiResponse.message = getString(R.string.error_no_code);
					}
				} else {
					apiResponse.code = -1;
					apiResponse.message = getString(R.string.error_no_code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				apiResponse.code = -1;
				apiResponse.message = SmartLinkApplication.current().describe(e);
			}

			return apiResponse;
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			super.onPostExecute(response);

			// Runs on the main thread; an empty failure message falls back to the generic no-code
			// text.
			if (!response.isSuccess()) {
				if (TextUtils.isEmpty(response.message)) {
					response.message = getString(R.string.error_no_code);
				}
				statusPanel.showError(response.message);
			} else {
				Visibility command = new Slide(5);
				command.setMode(1);
				// The visibility changes below must follow beginDelayedTransition so that the
				// slide animates them.
				TransitionManager.beginDelayedTransition(copyDeviceButton, command);

				statusPanel.setVisible(false);
				confirmPanel.setVisible(false);

				keyPanel.setVisible(true);
				resultPanel.setVisible(false);
				// bindCache reads keys.get(0); the success path guarantees a non-empty list
				// because an empty one was turned into a failure.
				keyPanel.bindCache(testCodeCache);
			}
		}
	}

	/**
	 * Makes up to two synchronous gateway calls from the load task's background thread: one to get
	 * a comma-separated index list, unless the arguments supply it, and one to fetch the codes for
	 * those indexes. Returns null if no indexes were found or the second call fails.
	 */
	protected JSONArray fetchCodeIndexes() throws JSONException {
		String codeIndexes = getArguments().getString(
				"IRTestCodeModePanelFragment:extra_test_code_index_list", "");
		JSONArray code_indexsJSONArray = new JSONArray();
		if (TextUtils.isEmpty(codeIndexes)) {

			JSONObject params = new JSONObject();
			params.put("uid", accountInfo.uid);
			params.put("pwd", accountInfo.pwd);
			params.put("category_id", deviceConfig.protocolType);
			params.put("protocol_type", deviceConfig.protocolType);
			params.put("recordId", brandRecord.recordId);
			DeviceControllerObject remoteObject = ICLickRemoteHelper.currentRemote;
			// Remote-specific fields are sent only when a remote is currently selected.
			if (remoteObject != null) {
				params.put("iclick_mac", remoteObject.mac);
				params.put("template_id",
						ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
				params.put("iCLICK_Type", ICLickRemoteHelper.parseRemoteInfo(ICLickRemoteHelper.currentRemote).model);
			}
			ApiResponse apiResponse = GatewayRequestHelper.requestSync(
					false,
					GatewayRequestHelper.buildRequest(
							"xygj.yzk.pinpai.get_v6_test", params));
			if (apiResponse.isSuccess()) {
				// Example: a protocol_index of "3,7,12" becomes the array ["3","7","12"]; the
				// entries stay strings and are not trimmed.
				String indexes = apiResponse.json.optString("protocol_index", "");
				if (!TextUtils.isEmpty(indexes)) {
					String[] codeIndexsArray = indexes.split(",");
					for (String s : codeIndexsArray) {
						code_indexsJSONArray.put(s);
					}
				}
			}
		} else {
			// Indexes from the arguments are split the same way as those from the gateway.
			String[] indexParts = codeIndexes.split(",");
			for (String s : indexParts) {
				code_indexsJSONArray.put(s);
			}
		}
		DebugLog.debugPrint("IRTestCodeModePanelFragment", "getTestCodeJSONArray code_indexsJSONArray=" + code_indexsJSONArray.toString());
		// With no indexes the second request is skipped and the method returns null.
		if (code_indexsJSONArray.length() > 0) {

			JSONObject params = new JSONObject();
			params.put("uid", accountInfo.uid);
			params.put("pwd", accountInfo.pwd);
			params.put("code_indexs", code_indexsJSONArray.toString());
			params.put("protocol_type", deviceConfig.protocolType);
			params.put("template_id",
					ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));

			String apiName = "xygj.iclick.code.get_v6";
			ApiResponse apiResponse = GatewayRequestHelper.requestSync(true,
					GatewayRequestHelper.buildRequest(apiName,
							params));
			if (apiResponse.isSuccess()) {
				// Each entry of this array is one code group; its position becomes the index that
				// parsed codes carry and that saveSelectedCode reads back.
				return apiResponse.dataArray;
			}
		}
		return null;
	}

	/**
	 * One synchronous request by brand and record; returns the response's data array on success
	 * and null otherwise.
	 */
	protected JSONArray fetchOldBrandCodes() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("uid", accountInfo.uid);
		params.put("pwd", accountInfo.pwd);
		params.put("category_id", deviceConfig.protocolType);
		params.put("protocol_type", deviceConfig.protocolType);
		params.put("recordId", brandRecord.recordId);
		params.put("brand", deviceConfig.brand);
		params.put("template_id",
				ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));

		ApiResponse apiResponse = GatewayRequestHelper.requestSync(
				true,
				GatewayRequestHelper.buildRequest(
						"xygj.iclick.old.pinpai.get_v6", params));
		if (apiResponse.isSuccess()) {
			return apiResponse.dataArray;
		}
		return null;
	}

	/**
	 * codeArray is the raw list of code groups, keys the test keys parsed from it, and timestamp
	 * the epoch millis of the last successful fetch, or -1 if none.
	 */
	public static class TestCodeCache {
		public JSONArray codeArray;
		public long timestamp = -1;
		public ArrayList<TestKey> keys;
	}

	/**
	 * Drives the key-by-key test. It shows the current key and candidate position, sends the
	 * candidate, and on a match or a no-match moves forward by narrowing the next key's candidates
	 * through findNextKey.
	 */
	public class KeyPanel extends BasePanel {

		private TextView stepText;
		private TextView keyNameText;
		private ImageView prevButton;
		private ImageView sendButton;
		private ImageView nextButton;
		private Button matchButton;
		private Button noMatchButton;
		private Button backButton;
		/**
		 * Copy of the cache's keys in keyIndex order, so keyList.get(i) is the key whose keyIndex
		 * is i.
		 */
		public ArrayList<TestKey> keyList;

		/**
		 * ResultPanel and ConfirmPanel read this to pick the code to save.
		 */
		public TestKey currentKey;

		public KeyPanel(ViewGroup container) {
			super(container);
			stepText = (TextView) container.findViewById(R.id.key_step_text);
			keyNameText = (TextView) container.findViewById(R.id.key_name_text);
			prevButton = (ImageView) container.findViewById(R.id.prev_image_button);
			sendButton = (ImageView) container.findViewById(R.id.send_image_button);
			nextButton = (ImageView) container.findViewById(R.id.next_image_button);
			matchButton = (Button) container.findViewById(R.id.match_button);
			noMatchButton = (Button) container.findViewById(R.id.no_match_button);
			backButton = (Button) container.findViewById(R.id.back_button);

			backButton.setOnClickListener(this);
			// Back stays hidden until a key has been pushed on keyStack.
			backButton.setVisibility(View.INVISIBLE);

			prevButton.setOnClickListener(this);
			sendButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			matchButton.setOnClickListener(this);
			noMatchButton.setOnClickListener(this);

			// The answer buttons stay hidden until onStudyModeStart reveals them.
			matchButton.setVisibility(View.GONE);
			noMatchButton.setVisibility(View.GONE);
		}

		/**
		 * Starts the test at the first key and its first candidate; cache.keys must be non-empty
		 * for the get(0) below.
		 */
		public void bindCache(IRTestCodeModePanelFragment.TestCodeCache cache) {
			keyList = new ArrayList<>(cache.keys.size());
			for(TestKey key : cache.keys) {
				keyList.add(key);
			}
			TestKey key = keyList.get(0);
			key.valueIndex = 0;
			showKey(key);
		}

		/**
		 * Shows a key at whatever valueIndex it already holds, so returning through back resumes
		 * at the candidate the user left.
		 */
		private void showKey(TestKey key) {
			currentKey = key;
			matchButton.setVisibility(View.INVISIBLE);
			keyNameText.setText(currentKey.getDisplayName());
			updateStepIndicator(currentKey.valueIndex);
		}

		/**
		 * Shows back labelled with the key it returns to, or hides it when key is null.
		 */
		private void showBackHint(TestKey key) {
			backButton.setVisibility(View.INVISIBLE);
			if (key != null) {
				backButton.setVisibility(View.VISIBLE);
				backButton.setText(getString(R.string.test_hint_return_to, key.getDisplayName()));
			}
		}

		/**
		 * Shows index+1 of the candidate count and shows prev and next only where a neighbor
		 * exists; with no candidates send is disabled. Example: index 0 of 3 shows 1 of 3 with
		 * only next visible, and index 2 shows 3 of 3 with only prev.
		 */
		private void updateStepIndicator(int index) {
			setStepText(stepText, index + 1, currentKey.candidates.size());
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			sendButton.setEnabled(true);

			if( currentKey.candidates.size() == 0) {
				prevButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
				sendButton.setEnabled(false);
			} else {
				if (index > 0) {
					prevButton.setVisibility(View.VISIBLE);
				}
				if (index < currentKey.candidates.size() - 1) {
					nextButton.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// When an interceptor is set and returns true for the view, the click is consumed and
			// nothing below runs.
			if (interceptor != null
					&& interceptor.intercept(v)) {
				return;
			}
			switch (v.getId()) {
				case R.id.back_button:
					{
						matchButton.setVisibility(View.INVISIBLE);
						noMatchButton.setVisibility(View.INVISIBLE);
						// Pops the last key left behind and shows it, with the hint naming the key
						// now on top of the stack; with an empty stack the click only hides the
						// answer buttons.
						if (keyStack.size() > 0) {
							IRTestCodeModePanelFragment.TestKey key = keyStack
									.remove(keyStack.size() - 1);
							showKey(key);
							if (keyStack.size() > 0) {
								showBackHint(keyStack.get(keyStack.size() - 1));
							} else {
								showBackHint(null);
							}
						}
					}
					break;
				case R.id.send_image_button: {
					matchButton.setVisibility(View.INVISIBLE);
					noMatchButton.setVisibility(View.INVISIBLE);

					// The candidate at valueIndex is converted by its concrete type: IrKey and
					// ChecksumUtil become hex frame bytes, and CustomCode is sent as its text
					// code.
					BaseKey m = currentKey.candidates.get(currentKey.valueIndex);
					DeviceKey.KeyValue keyValue = remoteCommand.values.get(0);
					if (m instanceof IrKey) {
						byte[] data = IrKey.toFrameBytes((IrKey) m, true);
						keyValue.type = DeviceKey.TYPE_FRAME;
						keyValue.value = ByteUtils.bytesToHex(data, "");
					} else if (m instanceof ChecksumUtil) {
						byte[] data = ChecksumUtil.toBytes((ChecksumUtil)m, true);
						keyValue.type = DeviceKey.TYPE_FRAME;
						keyValue.value = ByteUtils.bytesToHex(data, "");
					} else if (m instanceof CustomCode) {
						CustomCode customCode = (CustomCode) m;
						keyValue.type = DeviceKey.TYPE_TEXT;
						keyValue.value = customCode.code;
					}
					// The user's answer to this send arrives through the match and no-match
					// buttons.
					studyManager.testKey(remoteCommand);
					break;
				}
				case R.id.prev_image_button:
					matchButton.setVisibility(View.INVISIBLE);
					noMatchButton.setVisibility(View.INVISIBLE);
					// prev is shown only when valueIndex is above 0, which keeps this decrement in
					// range.
					updateStepIndicator(--currentKey.valueIndex);
					break;
				case R.id.next_image_button:
					matchButton.setVisibility(View.INVISIBLE);
					noMatchButton.setVisibility(View.INVISIBLE);
					// next is shown only below the last candidate, which keeps this increment in
					// range.
					updateStepIndicator(++currentKey.valueIndex);
					break;
				case R.id.no_match_button: {
					matchButton.setVisibility(View.INVISIBLE);
					noMatchButton.setVisibility(View.INVISIBLE);
					// The flow leaves this key only after its last candidate fails; before that it
					// moves to the next candidate and sends it at once.
					if (currentKey.valueIndex == currentKey.candidates.size() - 1) {
						// 已经是最后一个

						if (keyList.size() == 1) {
							// 只有一个测试按键
							DebugLog.debugPrint("IRTestCodeModePanelFragment", "无响应， 只有一个测试按键，提示试码失败");
							// With a single test key there is nothing to fall back on, so the
							// result panel opens without the save option.
							resultPanel.setResultVisible(false);
							resultPanel.setVisible(true);
						} else if (currentKey.keyIndex < keyList.size() - 1 && currentKey.emptyCandidates.size() > 0) {
							DebugLog.debugPrint("IRTestCodeModePanelFragment", "无响应， 测试键有空值测试码 " + currentKey.emptyCandidates.size() + "个");
							// No coded candidate worked, but value-less candidates exist and a
							// later key remains: they become this key's candidates, and the next
							// key is derived from all of them with allEmpty true.
							currentKey.candidates = currentKey.emptyCandidates;
							currentKey.valueIndex = 0;
							// findNextKey clears and refills the next key, so any candidates it
							// held before are replaced.
							TestKey key = findNextKey(currentKey, true);
							DebugLog.debugPrint("IRTestCodeModePanelFragment", "尝试找到下一个按键【" + key.getDisplayName() + "】的测试码个数" + key.candidates.size());
							// If the next key has candidates the test moves on and this key is
							// kept for back; otherwise it ends in the result panel.
							if (key.candidates.size() > 0) {
								keyStack.add(currentKey);
								showKey(key);
							} else {
								// A keyIndex of 3 or more, the fourth key or later, shows the save
								// option; keys 0 to 2 show the panel without it.
								if (currentKey.keyIndex >= 3) {
									// 提示用户保存或跳过
									resultPanel.setResultVisible(true);
									resultPanel.setVisible(true);
								} else {
									// 提示用户试码不通过
									resultPanel.setResultVisible(false);
									resultPanel.setVisible(true);
								}
							}
						} else {
							// Same threshold as above, for a failed last candidate with no
							// value-less fallback or no later key.
							if (currentKey.keyIndex >= 3) {
								// 提示用户保存或跳过
								resultPanel.setResultVisible(true);
								resultPanel.setVisible(true);
							} else {
								// 提示用户试码不通过
								resultPanel.setResultVisible(false);
								resultPanel.setVisible(true);
							}
						}
					} else {
						DebugLog.debugPrint("IRTestCodeModePanelFragment", "显示并发送下一个测试码");
						updateStepIndicator(++currentKey.valueIndex);
						// performClick runs the send case right away, so each no-match immediately
						// tests the next code.
						sendButton.performClick();
					}
				}
				break;
				case R.id.match_button: {
					matchButton.setVisibility(View.INVISIBLE);
					noMatchButton.setVisibility(View.INVISIBLE);
					// A match on the last key completes the test.
					if (currentKey.keyIndex == keyList.size() - 1) {
						// 是最后一个键
						DebugLog.debugPrint("IRTestCodeModePanelFragment", "有响应, 已经是最后一个测试键，试码成功");
						showSuccess();
					} else {
						DebugLog.debugPrint("IRTestCodeModePanelFragment", "有响应, 尝试找下一个测试键");
						// Narrows the next key to codes from the same groups as the matched one;
						// findNextKey may skip over keys whose outcome is forced, so the key
						// returned can lie several positions ahead.
						TestKey key = findNextKey(currentKey, false);
						if (key != null) {
							// finished means the remaining keys need no testing.
							if (key.finished) {
								showSuccess();
								return;
							} else if (key.candidates.size() > 0) {
								keyStack.add(currentKey);
								showBackHint(currentKey);
								showKey(key);
							} else {
								// Here the threshold is keyIndex 2, so a match from the third key
								// on can offer saving when the next key has no candidates.
								if (currentKey.keyIndex >= 2) {
									// 提示用户保存或跳过
									resultPanel.setResultVisible(true);
									resultPanel.setVisible(true);
								} else {
									// 提示用户试码不通过
									resultPanel.setResultVisible(false);
									resultPanel.setVisible(true);
								}
							}
						} else {
							// 提示用户试码不通过
							resultPanel.setResultVisible(false);
							resultPanel.setVisible(true);
						}
					}
					break;
				}
			}
		}

		/**
		 * Resets the key after current and fills it with codes from groups still compatible with
		 * current, keeping one candidate per full key (duplicates only join tempGroups) and
		 * value-less codes in emptyCandidates. With allEmpty false the groups are those in
		 * current's tempGroups entry for the matched code; with true every current candidate
		 * counts as matched. Then it recurses past keys whose outcome is forced and marks the last
		 * key finished when no choice remains. It is only reached when a key after current exists.
		 */
		private TestKey findNextKey(TestKey current, boolean allEmpty) {
			TestKey nextKey = keyList.get(current.keyIndex + 1);
			// Clearing here means a key reached again through a different path is rebuilt from
			// scratch.
			nextKey.candidates.clear();
			nextKey.tempGroups.clear();
			nextKey.emptyCandidates.clear();
			nextKey.finished = false;

			DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 当前【" + current.getDisplayName() + "】的下一个测试键【" + nextKey.getDisplayName() + "】");

			if (allEmpty == false) {

				// list holds every group whose code for current has the same full key as the
				// matched code, so each of them is still possible.
				BaseKey m = current.candidates.get(current.valueIndex);
				List<BaseKey> list = current.tempGroups.get(m.getFullKey());

				// This cast assumes the matched code is an IrKey; ChecksumUtil entries only come
				// from the single-key protocol type 1 and 0 layout, which never reaches this method.
				IrKey irKey = (IrKey)m;
				DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 匹配的按键是" + irKey.keyName + ", code特征是" + irKey.getFullKey());

				// For each surviving group, the next key's codes with the same prefix and group
				// index are gathered. Example: if groups 4 and 9 both survive and share the same
				// next-key code, one candidate is shown and tempGroups lists both groups under it.
				for (BaseKey km : list) {
					// 找出相同组的下一个键
					for (BaseKey key : nextKey.uniqueValues) {
						if (key.getPrefix().equals(km.getPrefix())) {
							List<BaseKey> nextValue = nextKey.codeGroups.get(key.getFullKey());
							for (BaseKey value : nextValue) {
								if (value.index == km.index) {
									String codeCharacteristic = value.getFullKey();

									List<BaseKey> valueMapList = nextKey.tempGroups.get(codeCharacteristic);
									if (valueMapList == null) {
										valueMapList = new ArrayList<>(100);
										nextKey.tempGroups.put(codeCharacteristic, valueMapList);
										DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey temp_valueMaps  valueMapList == null, codeCharacteristic=" + codeCharacteristic);
									}
									valueMapList.add(value);
									DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey temp_valueMaps add 组ID " + value.index + ", key_name=" + value.primaryText + ", code特征是" + value.getFullKey());
									if (valueMapList.size() > 1) {
										DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey temp_values 忽略重复 codeCharacteristic=" + codeCharacteristic + ",重复个数=" + valueMapList.size());
									} else {
										nextKey.candidates.add(value);
									}
								}
							}
						}
					}
				}

				// Value-less codes of the next key from a surviving group, with the matched code's
				// prefix, become emptyCandidates.
				for (BaseKey key : nextKey.allCodes) {
					for (BaseKey km : list) {
						if (key.index == km.index && key.getPrefix().equals(m.getPrefix())) {
							DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey all_empty_values 找到组ID " + key.index + "的 " + key.primaryText + ", code特征是" + key.getFullKey());
							nextKey.emptyCandidates.add(key);
						}
					}
				}
			} else {
				DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 当前【" + current.getDisplayName() + "】有多个测试码匹配，个数是" + current.candidates.size());
				// Every current candidate is treated as matched; in this branch each code in the
				// next key's group for a same-prefix value is added without a group-index check.
				for (BaseKey k : current.candidates) {
					// 找出相同组的下一个键
					String prev = k.getPrefix();

					for (BaseKey key : nextKey.uniqueValues) {
						if (key.getPrefix().equals(prev)) {
							List<BaseKey> keys = nextKey.codeGroups.get(key.getFullKey());
							for (BaseKey value : keys) {
								String codeChara = value.getFullKey();
								List<BaseKey> valueMapList = nextKey.tempGroups.get(codeChara);
								if (valueMapList == null) {
									valueMapList = new ArrayList<>(100);
									nextKey.tempGroups.put(codeChara, valueMapList);
									DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey temp_valueMaps  valueMapList == null, codeCharacteristic=" + codeChara);
								}
								DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey temp_valueMaps add 组ID " + value.index + ", key_name=" + value.primaryText + ", code特征是" + value.getFullKey());
								valueMapList.add(value);
								if (valueMapList.size() > 1) {
									DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey temp_values  忽略重复 codeCharacteristic=" + codeChara + ", 重复个数=" + valueMapList.size());
								} else {
									nextKey.candidates.add(value);
								}
							}
						}
					}

					// Value-less codes of the next key with this candidate's group index and
					// prefix become emptyCandidates.
					for (BaseKey key : nextKey.allCodes) {
						if (key.index == k.index && key.getPrefix().equals(prev)) {
							DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey all_empty_values 找到 相同组ID " + k.index + "的 " + key.primaryText + ", code特征是" + key.getFullKey());
							nextKey.emptyCandidates.add(key);
						}
					}
				}
			}

			DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 下一个按键【" + nextKey.getDisplayName() + "】含有" + nextKey.candidates.size() + "个测试码, " + nextKey.emptyCandidates.size() + "个空值测试码");
			// Before the last key, three forced outcomes skip testing this key by recursing: one
			// candidate and no empties (take it), only empties (treat all as matching), or nothing
			// at all (carry current's state forward). Any other mix is returned for the user to
			// test.
			if (nextKey.keyIndex < keyList.size() - 1) {
				if (nextKey.candidates.size() == 1 && nextKey.emptyCandidates.size() == 0) {
					// 只有一个值，就选它，如果不成功就换另外的值
					DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 下一个按键【" + nextKey.getDisplayName() + "】只有一个测试码并且没有空值测试码, 认为是试码成功的, 继续找下一个");
					nextKey.valueIndex = 0;
					return findNextKey(nextKey, false);
				} else if (nextKey.candidates.size() == 0 && nextKey.emptyCandidates.size() > 0) {
					DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 下一个按键【" + nextKey.getDisplayName() + "】只有空值测试码, 认为都是试码成功的, 继续找下一个");
					nextKey.candidates = nextKey.emptyCandidates;
					nextKey.valueIndex = 0;
					return findNextKey(nextKey, true);
				} else if (nextKey.candidates.size() == 0 && nextKey.emptyCandidates.size() == 0) {
					DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 下一个按键【" + nextKey.getDisplayName() + "】没有测试码，并且也没有空值测试码, 我们跳过这个测试键, 继续找下一个");
					// With nothing to narrow by, the next key inherits current's candidates,
					// empties and groups, and the search continues from it as if it were current.
					nextKey.candidates.clear();
					nextKey.candidates.addAll(current.candidates);
					nextKey.emptyCandidates.clear();
					nextKey.emptyCandidates.addAll(current.emptyCandidates);
					nextKey.tempGroups.clear();
					nextKey.tempGroups.putAll(current.tempGroups);
					nextKey.valueIndex = 0;
					return findNextKey(nextKey, false);
				}
			} else {
				// 最后一个测试键: 判断是否已经完全匹配
				if (nextKey.candidates.size() == 0 && nextKey.emptyCandidates.size() == 0) {
					DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 下一个按键【" + nextKey.getDisplayName() + "】是最后一个测试键，没有测试码，也没有空值测试码, 我们认为到当前测试键已经完全匹配了");
					nextKey.valueIndex = 0;
					nextKey.finished = true;
					return nextKey;
				} else if (nextKey.candidates.size() == 1 && nextKey.emptyCandidates.size() == 0) {
					// 只有一个值，就选它，
					BaseKey k = nextKey.candidates.get(0);
					List<BaseKey> list = nextKey.tempGroups.get(k.getFullKey());
					// Counts the distinct full keys among the groups listed under the one
					// candidate; exactly one finishes the test.
					HashMap<String, BaseKey> normalMaps = new HashMap<>(100);
					for (BaseKey o : list) {
						normalMaps.put(o.getFullKey(), o);
					}
					if (normalMaps.size() == 1) {
						DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 下一个按键【" + nextKey.getDisplayName() + "】是最后一个测试键，含有" + list.size() + "个非空值测试码, 相同code特征是" + k.getFullKey());
						DebugLog.debugPrint("IRTestCodeModePanelFragment", "findNextTestCodeKey 我们认为已经完全匹配了，不需要再测试其他按键");
						nextKey.valueIndex = 0;
						nextKey.finished = true;
					}
				}
			}
			// A returned key may still need testing; callers check finished and then candidates.
			return nextKey;
		}
	}

	/**
	 * One key to test and its codes: allCodes holds value-less codes, codeGroups maps each full
	 * key to every group having it, and uniqueValues holds the first code per full key;
	 * candidates, emptyCandidates and tempGroups are the working copies that findNextKey narrows.
	 */
	public static class TestKey {
		public String name;
		public String displayName;
		/**
		 * Set by findNextKey when the last key needs no further test.
		 */
		public boolean finished = false;
		/**
		 * Position in the key list; findNextKey reads keyIndex + 1 to find the following key.
		 */
		public int keyIndex = 0;
		/**
		 * Position in candidates of the code that is shown and sent.
		 */
		public int valueIndex = 0;

		public List<BaseKey> candidates = new ArrayList<>(200);

		public List<BaseKey> uniqueValues = new ArrayList<>(200);
		public List<BaseKey> emptyCandidates = new ArrayList<>(200);
		public List<BaseKey> allCodes = new ArrayList<>(200);
		public HashMap<String, List<BaseKey>> codeGroups = new HashMap<>(100);
		public HashMap<String, List<BaseKey>> tempGroups = new HashMap<>(100);

		/**
		 * Falls back to name when displayName is empty; protocol type 1 sets only displayName,
		 * while other types copy it from the first matching code's key name.
		 */
		public String getDisplayName() {
			if (!TextUtils.isEmpty(displayName)) {
				return displayName;
			}
			return name;
		}
	}



	/**
	 * Shown when testing stops short of a full match; setResultVisible chooses between a plain
	 * failure and one with a message and a save button.
	 */
	private class ResultPanel extends BasePanel {

		private Button saveButton;
		private Button noButton;
		private TextView messageText;

		public ResultPanel(ViewGroup container) {
			super(container);
			saveButton = (Button) container.findViewById(R.id.save_button);
			saveButton.setOnClickListener(this);

			noButton = (Button) container.findViewById(R.id.no_button);
			noButton.setOnClickListener(this);

			messageText = (TextView) container.findViewById(R.id.result_message);
			messageText.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}

		private void setResultVisible(boolean visible) {

			messageText.setVisibility(visible ? View.VISIBLE : View.GONE);
			saveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.no_button:
					// Hides the panel and leaves the user on the current key.
					resultPanel.setVisible(false);
					break;
				case R.id.save_button:
					// Saves the candidate currently selected on the current key.
					TestKey testKey = keyPanel.currentKey;
					BaseKey m = testKey.candidates.get(testKey.valueIndex);
					saveSelectedCode(m);
					break;
			}
		}

	}

	/**
	 * Looks up the full code group of the chosen code (m.index is its position in codeArray),
	 * converts it to DeviceKey objects, stores the serialized list and the protocol index in
	 * deviceConfig, reloads the config from its JSON with those two fields replaced, and hands it
	 * to studyManager.
	 */
	protected void saveSelectedCode(BaseKey m) {
		try {
			deviceConfig.protocolIndex = m.extra;
			JSONObject json = testCodeCache.codeArray.getJSONObject(m.index);
			List<DeviceKey> ircodes = null;
			int iCLICK_Type = json.optInt("protocol_type", -1);
			// A group whose own protocol_type is 1 is decoded with the current remote's
			// generation; any other type, including -1 when the field is absent, goes through
			// fromJsonWithType.
			if (iCLICK_Type == 1) {
				ircodes = DeviceKey.fromJsonWithRemote(json, ICLickRemoteHelper.getRemoteGeneration(ICLickRemoteHelper.currentRemote));
			} else {
				ircodes = DeviceKey.fromJsonWithType(json, iCLICK_Type);
			}
			JSONArray ykMessageArray = new JSONArray();
			for(DeviceKey irCode : ircodes) {
				ykMessageArray.put(irCode.toJson());
			}
			deviceConfig.ykMessage = lastYkMessage = ykMessageArray.toString();

			// The new values are written into a copy of the config JSON and loaded back, so
			// deviceConfig's state is taken from that JSON.
			JSONObject session = new JSONObject(deviceConfig.json);
			session.put("protocol_index", deviceConfig.protocolIndex);
			session.put("ykmessageStr", deviceConfig.ykMessage);

			deviceConfig.loadFromJson(session);

			studyManager.onDeviceSelected(deviceConfig);
		} catch (JSONException e) {
			// A JSON failure leaves the fields already assigned above in place and does not notify
			// studyManager.
			e.printStackTrace();
		}
	}

	/**
	 * Replaces testCodeCache.keys with a new list built from codeArray. Each test key gets its
	 * coded entries grouped by full key, with the first of each group in uniqueValues and
	 * value-less entries in allCodes; candidates, emptyCandidates and tempGroups then start as
	 * copies. An empty codeArray leaves the list empty.
	 */
	protected void prepareTestCodeKeys(IRTestCodeModePanelFragment.TestCodeCache testCodeCache) throws JSONException {
		DebugLog.debugPrint("IRTestCodeModePanelFragment", "prepareTestCodeKeys pinpaiCache.hxCodeJSONArray=" + testCodeCache.codeArray.toString());
		ArrayList<TestKey> keyList = new ArrayList<TestKey>(4);
		// The list is assigned before it is filled, so an exception midway leaves a partly built
		// list in the cache.
		testCodeCache.keys = keyList;
		ArrayList<TestKey> normalList = new ArrayList<TestKey>(10);

		int keyIndex = 0;
		if (testCodeCache.codeArray != null && testCodeCache.codeArray.length() > 0) {
			int protocolType = StudyCodeCodec.getProtocolType(deviceConfig);
			// Protocol types 1 and 0 share this path, but only 1 creates a key; 0 leaves keyList empty,
			// which the load task reports as no codes.
			if (protocolType == 1 || protocolType == 0) {

				if (protocolType == 1) {
					TestKey key = new TestKey();
					key.displayName = getString(R.string.power_button);
					key.keyIndex = keyIndex++;
					keyList.add(key);

					int size = testCodeCache.codeArray.length();
					// The remote generation is passed to each parse; entries that yield null are
					// skipped.
					int timeRatio = ICLickRemoteHelper.getRemoteGeneration(ICLickRemoteHelper.currentRemote);
					// 分析红外码
					for (int i = 0; i < size; i++) {
						ChecksumUtil checksumUtil = ChecksumUtil.parseTestKey(testCodeCache.codeArray.getJSONObject(i), timeRatio);
						if (checksumUtil != null) {
							// index records the group's position in codeArray for
							// saveSelectedCode.
							checksumUtil.index = i;

							// The first three characters of classIndex (the group number) are
							// dropped when grouping, so codes of one class share one group.
							String codeCharacteristic = checksumUtil.classIndex.substring(3);

							List<BaseKey> valueMapList = key.codeGroups.get(codeCharacteristic);
							if (valueMapList == null) {
								valueMapList = new ArrayList<>(100);
								key.codeGroups.put(codeCharacteristic, valueMapList);
								DebugLog.debugPrint("IRTestCodeModePanelFragment", "valueMapList == null, codeCharacteristic=" + codeCharacteristic);
							}
							valueMapList.add(checksumUtil);
							// The first entry with a given characteristic becomes a unique value
							// and later ones only extend its group, so each distinct code is
							// tested once.
							if (valueMapList.size() > 1) {
								DebugLog.debugPrint("IRTestCodeModePanelFragment", "相同的codeCharacteristic=" + codeCharacteristic + ",valueMapList.size()= " + valueMapList.size());
							} else {
								key.uniqueValues.add(checksumUtil);
							}
						}
					}
				}

				// allCodes is never filled on this path, so emptyCandidates stays empty.
				for (TestKey testKey : keyList) {
					testKey.emptyCandidates.addAll(testKey.allCodes);
					testKey.candidates.addAll(testKey.uniqueValues);

					// putAll copies map entries, not the lists, so tempGroups and codeGroups share
					// the same group lists.
					testKey.tempGroups.putAll(testKey.codeGroups);
				}

			} else {
				// Each protocol type selects a fixed ordered list of key names to test. The order
				// sets index, and so the order in which keys filter the groups.
				if (protocolType == 2) {

					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "静音";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "输入";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "菜单";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "上";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "确定";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "音量+";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "音量-";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "下";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "左";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "右";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 3) {
					TestKey key = new TestKey();
					key.name = "音量+";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "菜单";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "返回";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 4) {

					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "静音";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "音量+";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "返回";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 7) {

					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "静音";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "菜单";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "退出";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 14) {

					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "静音";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "菜单";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "返回";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 22) {

					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "静音";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "菜单";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "暂停";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 15) {

					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "风速";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "摇头";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "定时";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 9) {
					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 12) {
					TestKey key = new TestKey();
					key.name = "电源";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				} else if (protocolType == 13) {
					TestKey key = new TestKey();
					key.name = "开机";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "关机";
					key.keyIndex = keyIndex++;
					keyList.add(key);

					key = new TestKey();
					key.name = "回充";
					key.keyIndex = keyIndex++;
					keyList.add(key);

				}

				// Protocol types with no branch above leave keyList empty, so the loop adds nothing and
				// the load task reports no codes.
				int size = testCodeCache.codeArray.length();

				// 分析红外码
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = testCodeCache.codeArray.getJSONObject(i);
					List<IrKey> irKeyList = IrKey.parseKeys(jsonObject);

					// Each test key takes at most one code per group: the first parsed code whose
					// keyName equals the key's name, after which break moves on to the next test
					// key.
					for (TestKey key : keyList) {
						for (IrKey irKey : irKeyList) {
							String codeCharacteristic = irKey.getFullKey();
							// index is set on every parsed code before the name check; it is the
							// group's position in codeArray.
							irKey.index = i;
							if (key.name.equals(irKey.keyName)) {
								if (TextUtils.isEmpty(key.displayName)) {
									key.displayName = irKey.keyName;
								}
								// A code with an empty valueCode goes to allCodes; only coded
								// entries are grouped and tested directly.
								if (TextUtils.isEmpty(irKey.valueCode)) {
									key.allCodes.add(irKey);
								} else {

									List<BaseKey> valueMapList = key.codeGroups.get(codeCharacteristic);
									if (valueMapList == null) {
										valueMapList = new ArrayList<>(100);
										key.codeGroups.put(codeCharacteristic, valueMapList);
										DebugLog.debugPrint("IRTestCodeModePanelFragment", "valueMapList == null, codeCharacteristic=" + codeCharacteristic);
									}
									valueMapList.add(irKey);
									if (valueMapList.size() > 1) {
										DebugLog.debugPrint("IRTestCodeModePanelFragment", "相同的codeCharacteristic=" + codeCharacteristic + ",valueMapList.size()= " + valueMapList.size());
									} else {
										key.uniqueValues.add(irKey);
										DebugLog.debugPrint("IRTestCodeModePanelFragment", "key_name=" + key.name + ", all_values add " + irKey.getFullKey());
									}
								}
								break;
							}
						}
					}
				}

				// Each key starts with every unique code as a candidate and every value-less code
				// as a fallback.
				for(TestKey key : keyList) {
					key.emptyCandidates.addAll(key.allCodes);
					key.candidates.addAll(key.uniqueValues);

					key.tempGroups.putAll(key.codeGroups);
				}
			}
		}

		// Logging only; the keys are not changed.
		for (TestKey key : keyList) {
			printTestCodeKey(key);
		}
	}

	/**
	 * Builds a debug dump of a key's unique codes and, for each, the indexes of the groups sharing
	 * it.
	 */
	protected void printTestCodeKey(TestKey key) {
		StringBuilder builder = new StringBuilder();
		builder.append("\n");
		builder.append("测试键 ");
		builder.append(key.getDisplayName());
		builder.append("\n");
		builder.append("测试码有");
		builder.append(key.uniqueValues.size());
		builder.append("条, 分别是");
		builder.append("\n");
		for (BaseKey value : key.uniqueValues) {
			builder.append(value.getFullKey());
			builder.append(",");
		}
		for (BaseKey value : key.uniqueValues) {
			List<BaseKey> group = key.codeGroups.get(value.getFullKey());
			if (group != null) {
				builder.append("\n");
				builder.append("测试码");
				builder.append(value.getFullKey());
				builder.append("存在相同的遥控组数:");
				builder.append(group.size());
				builder.append("，组索引分别是");
				builder.append("\n");
				for (BaseKey sameKey : group) {
					builder.append(sameKey.index);
					builder.append(",");
				}
			}
		}
		DebugLog.debugPrint("IRTestCodeModePanelFragment", "printTestCodeKey " + builder.toString());
	}

	/**
	 * Slides in the confirm panel; only its visibility changes, and the key panel is left as it
	 * is.
	 */
	protected void showSuccess() {
		Visibility command = new Slide(5);
		command.setMode(1);
		TransitionManager.beginDelayedTransition(copyDeviceButton, command);

		confirmPanel.setVisible(true);
	}

	/**
	 * Offered after a full match: save stores the current key's selected candidate, and skip only
	 * hides the panel.
	 */
	public class ConfirmPanel extends BasePanel {

		private Button saveButton;
		private Button skipButton;

		public ConfirmPanel(ViewGroup container) {
			super(container);
			saveButton = (Button) container.findViewById(R.id.confirm_save_button);
			saveButton.setOnClickListener(this);
			skipButton = (Button) container.findViewById(R.id.skip_button);
			skipButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (interceptor != null
					&& interceptor.intercept(v)) {
				return;
			}
			switch (v.getId()) {
				case R.id.skip_button:
					setVisible(false);
					break;
				case R.id.confirm_save_button:
					TestKey testKey = keyPanel.currentKey;
					BaseKey m = testKey.candidates.get(testKey.valueIndex);
					saveSelectedCode(m);
					break;
			}
		}
	}

	/**
	 * Formats a position such as 2 of 5 with one of two strings, chosen by backRow.
	 */
	protected void setStepText(TextView stepText, int stepIndex, int stepCount) {
		if (backRow == 1) {
			stepText.setText(getString(R.string.test_code_step_text2, stepIndex, stepCount));
		} else {
			stepText.setText(getString(R.string.test_code_step_text, stepIndex, stepCount));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any running load together with the fragment.
		TaskCanceller.cancelIfRunning(loadTask);
	}
}
