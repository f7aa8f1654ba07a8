/*
 * Edits a meter's electricity price setting: peak, normal and valley prices, plus a 24-row table
 * that assigns each hour a bucket. onCreate reads the account and the device JSON from the
 * arguments. onViewCreated binds the views and calls loadSettings, whose response fills the form
 * from the private setting, else the public one, else blanks. A public setting, when present, is
 * kept in the apply button's tag so onClick can refill the form from it. saveSettings checks the
 * prices, joins the row buckets into a time string and posts everything; on success the activity
 * finishes.
 */
package com.jalrolor.app.smartlink.ui.fragment.electrovalence;

import app.util.ApiResponse;
import app.util.RequestHelper;

import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;


import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;

import app.options.TimeBucketRow;

import account.Account;
import account.AccountManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;

import dialog.DialogHelper;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DianbiaoPriceSettingFragment extends QADKFragment implements View.OnClickListener{

    private Account account;
    private EditText peakPriceInput, normalPriceInput, valleyPriceInput;
    private TableLayout timeTable;
    private DeviceControllerObject deviceInfo;
    /**
     * Rows are kept in hour order; saveSettings concatenates them in this order, so the order sets
     * the position of each hour in the time string.
     */
    private List<TimeBucketRow> timeBuckets = new ArrayList<TimeBucketRow>(24);
    private Button applyButton, saveButton;
    private ScrollView scrollView;

    /**
     * Rebuilds the table from scratch on every call: it clears the list and the views, then
     * inflates 24 new rows.
     */
    private void fillSettings(JSONObject settingJson) {
        peakPriceInput.setText(settingJson.optString("peak_time_price", ""));
        normalPriceInput.setText(settingJson.optString("normal_price", ""));
        valleyPriceInput.setText(settingJson.optString("valley_time_price", ""));
        String timeString = settingJson.optString("time");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        timeBuckets.clear();
        timeTable.removeAllViews();
        // Bucket 2 is used when the time string is empty or missing. Otherwise each character is
        // the digit for that hour, so "221…" gives hours 1 and 2 bucket 2 and hour 3 bucket 1.
        int timeType = 2;
        for(int i = 0; i < 24; i++) {
            TimeBucketRow row = (TimeBucketRow) inflater.inflate(R.layout.time_bucket_row, timeTable, false);
            if (!TextUtils.isEmpty(timeString)) {
                try {
                    // When the string has fewer than 24 characters, the index error is caught and
                    // the hour keeps the previous hour's value. With a 20-character string, hours
                    // 21 to 24 repeat hour 20's bucket.
                    timeType = Integer.valueOf(String.valueOf(timeString.charAt(i)));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // Rows are numbered 1 to 24, not from 0.
            row.setValues(i + 1, timeType);
            timeTable.addView(row);
            timeBuckets.add(row);
        }
    }

    /**
     * Checks the prices in the order peak, normal, valley. The first empty one shows a toast and
     * returns before any request is built.
     */
    private void saveSettings() {
        String pricePeak = peakPriceInput.getText().toString().trim();
        if (TextUtils.isEmpty(pricePeak)) {
            SmartLinkApplication.current().showToast(R.string.error_empty_input_check1);
            return;
        }
        String priceShop = normalPriceInput.getText().toString().trim();
        if (TextUtils.isEmpty(priceShop)) {
            SmartLinkApplication.current().showToast(R.string.error_empty_input_check1);
            return;
        }

        String priceLow = valleyPriceInput.getText().toString().trim();
        if (TextUtils.isEmpty(priceLow)) {
            SmartLinkApplication.current().showToast(R.string.error_empty_input_check1);
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("uid", account.uid);
            params.put("pwd", account.pwd);
            params.put("home_id", AddressInfo.current.homeId);
            params.put("deviceinfo_userinfo_id", deviceInfo.id);
            params.put("peak_time_price", pricePeak);
            params.put("valley_time_price", priceLow);
            params.put("normal_price", priceShop);
            // The time string is one bucket per row in hour order, the same format that
            // fillSettings parses.
            StringBuilder timeStringBuilder = new StringBuilder();
            for (TimeBucketRow timeBucketRow : timeBuckets) {
                timeStringBuilder.append(timeBucketRow.getTimeBucket());
            }
            params.put("time", timeStringBuilder.toString());
            // The same dialog id is dismissed in onComplete.
            showDialog(10008);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.user.electrovalence.setting.add", params), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse result) {
                    result.isSuccess();
                }

                @Override
                public void onComplete(ApiResponse result) {
                    dismissDialog(10008);
                    // The fragment may be detached by the time the async response arrives; in that
                    // case no UI work is done.
                    if (getActivity() == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        SmartLinkApplication.current().showToastMessage(result.message);
                        // On success the host activity is closed after the server message is
                        // shown.
                        getActivity().finish();
                    } else {
                        DialogHelper.showMessage(getActivity(), result.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadSettings() {
        showDialog(10008);
        try {
            JSONObject params = new JSONObject();
            params.put("uid", account.uid);
            params.put("pwd", account.pwd);
            params.put("home_id", AddressInfo.current.homeId);
            params.put("admin_code", AddressInfo.current.adminCode);
            params.put("deviceinfo_userinfo_id", deviceInfo.id);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.user.electrovalence.setting.get", params), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse result) {
                    result.isSuccess();
                }

                @Override
                public void onComplete(ApiResponse result) {
                    dismissDialog(10008);
                    if (getActivity() == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        // The private setting takes priority over the public one when both come
                        // back.
                        JSONObject publicSetting = result.data.optJSONObject("public_setting");
                        JSONObject privateSetting = result.data.optJSONObject("private_setting");
                        if (publicSetting != null) {
                            // The apply button becomes visible only when a public setting exists;
                            // onViewCreated hides it by default.
                            applyButton.setVisibility(View.VISIBLE);
                            applyButton.setTag(publicSetting);
                        }
                        if (privateSetting != null) {
                            fillSettings(privateSetting);
                        } else if (publicSetting != null) {
                            fillSettings(publicSetting);
                        } else {
                            // An empty object blanks all three prices and puts every hour at the
                            // default bucket.
                            fillSettings(new JSONObject());
                        }
                    } else {
                        DialogHelper.showMessage(getActivity(), result.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save : {
                saveSettings();
            }
            break;
            case R.id.apply : {
                // The tag is set only in loadSettings, together with making the button visible.
                JSONObject publicSetting = (JSONObject) view.getTag();
                fillSettings(publicSetting);
                // Posted so the scroll runs after the rebuilt table has been laid out.
                SmartLinkApplication.current().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getInstance().getCurrentAccount();
        // When the argument is missing, the device object stays unparsed, and its id is still sent
        // in both requests.
        deviceInfo = new DeviceControllerObject();
        String json = getArguments().getString("Intents:extra_json_query");
        if (!TextUtils.isEmpty(json)) {
            deviceInfo.parseJson(json);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dianbiao_price_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        timeTable = (TableLayout) view.findViewById(R.id.time_tabel);
        peakPriceInput = (EditText) view.findViewById(R.id.peak_price);
        normalPriceInput = (EditText) view.findViewById(R.id.normal_price);
        valleyPriceInput = (EditText) view.findViewById(R.id.valley_price);
        applyButton = (Button) view.findViewById(R.id.apply);
        saveButton = (Button) view.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // Hidden until loadSettings finds a public setting.
        applyButton.setVisibility(View.GONE);
        timeTable.removeAllViews();

        loadSettings();
    }
}
