/*
 * Adapts the inherited IR code-testing panel for one case: when the downloaded code array is
 * non-empty and the device's protocol type is zero, every entry becomes a candidate of a single
 * test key labelled with the monikey_button string, in place of the inherited key preparation.
 * Otherwise preparation is left to the parent. It also supplies its own layout, its progress text
 * and the gateway request that fetches the code array for the chosen brand record.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.command.StudyCodeCodec;
import app.command.GatewayRequestHelper;
import ir.prinorix.CustomCode;
import app.util.ApiResponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AC_0_IRTestCodeModePanelFragment extends IRTestCodeModePanelFragment {
    @Override
    protected void setStepText(TextView currentStepView, int testcodeIndex, int remainKeys) {
        // Fills the progress template with the current test code number, then the count of keys
        // still remaining.
        currentStepView.setText(getString(R.string.test_code_progress_info, testcodeIndex, remainKeys));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_code0_for_device_fragment, container, false);
    }

    @Override
    protected void prepareTestCodeKeys(TestCodeCache cache) throws JSONException {
        // Replaced on every call, so keys from an earlier preparation never carry over; four is
        // only the starting capacity.
        cache.keys = new ArrayList<TestKey>(4);
        // Only takes the custom path when codes exist and the protocol type is zero; any other case
        // falls through to the inherited preparation.
        if (cache.codeArray != null && cache.codeArray.length() > 0 && StudyCodeCodec.getProtocolType(deviceConfig) == 0) {

            TestKey testKey = new TestKey();
            testKey.displayName = getString(R.string.monikey_button);
            // Index zero, since this key is the only entry in cache.keys on this path.
            testKey.keyIndex = 0;
            cache.keys.add(testKey);

            final int count = cache.codeArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = cache.codeArray.getJSONObject(i);
                // Each array entry is parsed on its own and only its first parsed code is kept;
                // entries that parse to null are skipped, so the stored indexes can have gaps.
                List<CustomCode> keys = CustomCode.parseList(jsonObject);
                if (keys != null) {
                    CustomCode key = keys.get(0);
                    // Records the entry's position in codeArray, e.g. the third entry gets index
                    // 2, so a chosen candidate can be traced back to its source entry.
                    key.index = i;
                    testKey.uniqueValues.add(key);
                }
            }

            for (TestKey key : cache.keys) {
                //初始情况下候选值要等于所有值
                key.emptyCandidates.addAll(key.allCodes);
                key.candidates.addAll(key.uniqueValues);
                // The candidate sets and temporary groups are filled as separate collections, so
                // the source collections stay as built here.
                key.tempGroups.putAll(key.codeGroups);
            }
            for (TestKey key : cache.keys) {
                printTestCodeKey(key);
            }
            // Returning here skips the inherited preparation entirely.
            return;
        }
        super.prepareTestCodeKeys(cache);
    }

    @Override
    protected JSONArray fetchCodeIndexes() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", accountInfo.uid);
        jsonObject.put("pwd", accountInfo.pwd);
        jsonObject.put("category_id", deviceConfig.deviceType);
        jsonObject.put("protocol_type", deviceConfig.deviceType);
        jsonObject.put("recordId", brandRecord.recordId);
        ApiResponse data = GatewayRequestHelper.requestSync(true, GatewayRequestHelper.buildRequest("xygj.iclick.ac.detail.get", jsonObject));
        // A failed response yields null rather than an exception, so callers must handle a null
        // array.
        if (data.isSuccess()) {
            return data.dataArray;
        } else {
            return null;
        }
    }
}
