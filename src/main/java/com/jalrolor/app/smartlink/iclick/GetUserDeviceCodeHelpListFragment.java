/*
 * Shows the signed-in account's device-code help requests as a refreshable list of cards and lets
 * the user act on each one. loadInBackground fetches the list synchronously from the gateway,
 * onLoadResult passes it to the adapter, and onShown reruns that load each time the page appears.
 * Each HelpItemViewHolder tags its clickable views with itself, so the fragment's single onClick
 * can recover the tapped record and its adapter position. Accept, cancel and find-model actions
 * send asynchronous gateway requests behind a blocking progress dialog, then replace or remove the
 * row at the captured position. Accepting a human order goes on to load the device and open its
 * test-mode screen.
 */
package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.R;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.address.DeviceBase;
import app.util.ApiResponse;
import app.util.DensityUtil;
import app.util.RequestHelper;

import account.AccountManager;
import account.AccountInfo;
import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKGetUserCodeTestModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDeviceCodeHelpListFragment extends AbstractSimpleRecyclerViewRefreshFragment implements View.OnClickListener {
    /**
     * Created in onCreate with no items and attached in setupRecyclerView, so onCreate must run
     * first. Every load result and action callback edits rows through it.
     */
    private RecyclerBaseAdapter<DeviceCodeHelpItem> adapter;

    /**
     * One help request record, filled from gateway JSON by DeviceBase.parseObject. Every field
     * defaults to an empty string or zero, so binding never reads null.
     */
    public static class DeviceCodeHelpItem extends DeviceBase {
        public String recordId = "";
        public String phone = "";
        public String deviceId = "";
        public String statusDesc = "";
        /**
         * 0 means waiting to be accepted and 1 means accepted. bindData and onClick decide which
         * buttons and taps apply from these two values.
         */
        public int status = 0;
        public String createTime = "";
        public String modelName = "";
        public String brandName = "";
        public String imgPath = "";
        public String note = "";
        public String userNote = "";
        public int orderType = 0;//订单类型。0:真人, 1:机器人

        public String accountId = "";
        public String lang = "";

        @Override
        public void readFromJson(final JSONObject jsonObject) throws JSONException {
            super.readFromJson(jsonObject);
            recordId = jsonObject.optString("record_id", "");
            phone = jsonObject.optString("phone", "");
            deviceId = jsonObject.optString("device_id", "");
            statusDesc = jsonObject.optString("status_desc", "");
            createTime = jsonObject.optString("create_time_str", "");
            status = jsonObject.optInt("status", 0);
            modelName = jsonObject.optString("model_name", "");
            brandName = jsonObject.optString("brand_name", "");
            imgPath = jsonObject.optString("imgPath", "");
            note = jsonObject.optString("note", "");
            userNote = jsonObject.optString("usr_note", "");
            // The literal text "null" is cleared, so the empty check in bindData hides the note
            // button for it.
            if ("null".equals(userNote)) {
                userNote = "";
            }
            orderType = jsonObject.optInt("order_type", 0);
            accountId = jsonObject.optString("account_id", "");
            lang = jsonObject.optString("lang", "");
        }

        /**
         * Active covers waiting (0) and accepted (1), and only active rows get a cancel button.
         * Any other status, such as 2, counts as not active.
         */
        public boolean isActive() {
            return status == 0 || status == 1;
        }
    }

    /**
     * Non-static, so it can call the fragment's getString and reach the fragment instance. It
     * keeps the last bound item, so a click handler reads the record currently shown in this row.
     */
    public class HelpItemViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceCodeHelpItem> {
        private DeviceCodeHelpItem item;

        private TextView brandLabel, modelLabel, deviceIdLabel, phoneLabel, timeLabel, statusLabel, orderTypeLabel;
        private View acceptButton, cancelButton, noteButton, findModelButton;
        private CachedAspectRatioImageView photoView;

        public HelpItemViewHolder(View view) {
            super(view);

            brandLabel = (TextView) view.findViewById(R.id.qadk_brand_label);
            modelLabel = (TextView) view.findViewById(R.id.qadk_model_place_label);
            deviceIdLabel = (TextView) view.findViewById(R.id.qadk_device_id_label);
            phoneLabel = (TextView) view.findViewById(R.id.qadk_phone_label);
            timeLabel = (TextView) view.findViewById(R.id.qadk_time_label);
            statusLabel = (TextView) view.findViewById(R.id.qadk_status_label);

            acceptButton = view.findViewById(R.id.qadk_accept_button);
            findModelButton = view.findViewById(R.id.qadk_findmodel_button);
            cancelButton = view.findViewById(R.id.qadk_cancel_button);
            noteButton = view.findViewById(R.id.qadk_note_button);

            photoView = (CachedAspectRatioImageView) view.findViewById(R.id.qadk_photo_sku_imageview);

            orderTypeLabel = (TextView) view.findViewById(R.id.qadk_order_label);
        }

        @Override
        public void bindData(DeviceCodeHelpItem item, int position) {
            super.bindData(item, position);
            this.item = item;

            // Each clickable view carries this holder as its tag. The fragment's onClick casts the
            // tag back to reach item and getAdapterPosition.
            itemView.setOnClickListener(this);
            itemView.setTag(this);
            acceptButton.setOnClickListener(this);
            acceptButton.setTag(this);
            cancelButton.setOnClickListener(this);
            cancelButton.setTag(this);
            noteButton.setOnClickListener(this);
            noteButton.setTag(this);
            findModelButton.setOnClickListener(this);
            findModelButton.setTag(this);

            cancelButton.setVisibility(View.GONE);
            statusLabel.setText(this.item.statusDesc);
            // Accept appears only for waiting requests. A status-0 row shows both accept and
            // cancel, while a status-1 row shows only cancel.
            if (this.item.status == 0) { // 等待受理
                acceptButton.setVisibility(View.VISIBLE);
            } else {
                acceptButton.setVisibility(View.GONE);
            }
            if (this.item.isActive() == true) {
                cancelButton.setVisibility(View.VISIBLE);
            }
            noteButton.setVisibility(TextUtils.isEmpty(this.item.userNote) ? View.GONE : View.VISIBLE);

            brandLabel.setText(getString(R.string.feedback_format_brand_name, this.item.brandName));
            modelLabel.setText(getString(R.string.feedback_format_model, this.item.modelName));
            deviceIdLabel.setVisibility(View.GONE);
            phoneLabel.setText(getString(R.string.feedback_format_contact_phone, this.item.phone));
            timeLabel.setText(getString(R.string.feedback_format_create_time, this.item.createTime));

            // The placeholder is set before loading, so a recycled row does not keep the previous
            // record's photo. It stays in place when imgPath is empty.
            photoView.setImageResource(R.drawable.lib_core_device_placeholder);
            if (!TextUtils.isEmpty(this.item.imgPath)) {
                photoView.loadImage(this.item.imgPath);
            }

            findModelButton.setVisibility(View.GONE);
            // Human orders (0) show the device id. Robot orders (1) keep it hidden and show the
            // find-model button only once accepted (status 1). Any other order type shows neither.
            if (this.item.orderType == 0) {
                deviceIdLabel.setText(getString(R.string.feedback_format_device_id, this.item.deviceId));
                deviceIdLabel.setVisibility(View.VISIBLE);
            } else if (this.item.orderType == 1) {
                if (item.status == 1) {
                    findModelButton.setVisibility(View.VISIBLE);
                }
            }
            // For example, orderType 1 gives the robot label, while orderType 5 gives -1 and an
            // empty label, since -1 is not a string resource to pass to setText.
            int orderTypeRes = getOrderTypeLabelRes(item.orderType);
            if (orderTypeRes == -1) {
                orderTypeLabel.setText("");
            } else {
                orderTypeLabel.setText(orderTypeRes);
            }


            setClickListener(GetUserDeviceCodeHelpListFragment.this);
        }
    }

    /**
     * Maps an order type to its label string resource, with -1 as the no-label marker that
     * bindData checks. It is protected, so a subclass can override the mapping.
     */
    protected int getOrderTypeLabelRes(int orderType) {
        switch (orderType) {
            case 0:
                return R.string.feedback_label_order_for_human;
            case 1:
                return R.string.feedback_label_order_for_robot;
            default:
                return -1;
        }
    }

    /**
     * Sends the accept call for one record with the account's uid and pwd. position is the adapter
     * index captured at tap time and is where the returned record is written back.
     */
    private void acceptHelpRequest(final int position, final DeviceCodeHelpItem item) {
        showNonCancelableProgress("");

        try {
            JSONObject jsonObject = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            jsonObject.put("record_id", item.recordId);
            // The request runs asynchronously. onResult parses the body into a new
            // DeviceCodeHelpItem, and onComplete then updates the UI, so parsing is finished
            // before the UI step reads result.
            GatewayRequestHelper.requestAsync(false,
                    app.permission.GatewayRequestHelper.buildRequest("app.user.device.code.help.accept", jsonObject),
                    new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            response.result = DeviceBase.parseObject(DeviceCodeHelpItem.class, response.body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure clears the success code, so onComplete shows the
                            // message as an error instead of casting an unset result.
                            response.code = 0;
                            response.message = SmartLinkApplication.current().getExceptionMessage(e);
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    if (response.isSuccess()) {
                        DeviceCodeHelpItem newItem = (DeviceCodeHelpItem) response.result;
                        // The row is overwritten in place with the server's updated record, so its
                        // new status redraws the buttons.
                        adapter.replaceItem(position, newItem);
                        SmartLinkApplication.current().showToast(response.message);
                        // For a human order the progress dialog is left up, because
                        // openDeviceTestMode shows its own and dismisses it when the device lookup
                        // ends. openDeviceTestMode is passed the record as tapped, not newItem, so
                        // it looks up that record's device id. Robot orders end here.
                        if (newItem.orderType == 0) {
                            openDeviceTestMode(item);
                        } else {
                            dismissProgressDialog();
                        }
                    } else if (response.code == 2) {
                        dismissProgressDialog();
                        SmartLinkApplication.current().showErrorToast(response.message);
                    } else {
                        dismissProgressDialog();
                        SmartLinkApplication.current().showErrorToast(response.message);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the request are only printed, and no callback runs.
            e.printStackTrace();
        }
    }


    // 取消订单申请
    private void cancelHelpRequest(final int position, DeviceCodeHelpItem item, String note) {
        // Sends the cancel call with the reason the user typed as note. On success the row is
        // removed locally at the given position without reloading the list.
        showNonCancelableProgress("");

        try {
            JSONObject jsonObject = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            jsonObject.put("record_id", item.recordId);
            jsonObject.put("note", note);
            GatewayRequestHelper.requestAsync(false,
                    app.permission.GatewayRequestHelper.buildRequest("app.user.device.code.help.cancel", jsonObject),
                    new RequestHelper.RequestCallback() {

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    // Progress is dismissed first on both outcomes, before any toast is shown.
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        adapter.removeItem(position);
                        SmartLinkApplication.current().showToast(response.message);
                    } else {
                        SmartLinkApplication.current().showErrorToast(response.message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 提交手动匹配结果: 找到 / 没找到
    private void showFindModelChoice(final int position, final DeviceCodeHelpItem item) {
        final String[] options = new String[]{
                getString(R.string.get_device_code_found_model_label),
                getString(R.string.get_device_code_nofound_model_label),
        };

        // Parallel to options and indexed by the picked row. which 0 (found) sends find_result 1,
        // and which 1 (not found) sends 0.
        final int[] findResults = new int[]{1, 0};
        new AlertDialog.Builder(getContext())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Progress appears only after the user picks an option, so closing the
                        // dialog with cancel sends nothing.
                        showNonCancelableProgress("");
                        try {
                            JSONObject jsonObject = new JSONObject();
                            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                            jsonObject.put("uid", accountInfo.uid);
                            jsonObject.put("pwd", accountInfo.pwd);
                            jsonObject.put("record_id", item.recordId);
                            jsonObject.put("find_result", findResults[which]);
                            GatewayRequestHelper.requestAsync(false,
                                    app.permission.GatewayRequestHelper.buildRequest("app.user.device.code.help.findmodel.result", jsonObject),
                                    new RequestHelper.RequestCallback() {
                                @Override
                                public void onResult(ApiResponse response) {
                                    if (response.isSuccess()) {

                                    }
                                }

                                @Override
                                public void onComplete(ApiResponse response) {
                                    dismissProgressDialog();
                                    if (response.isSuccess()) {
                                        // Once a result is reported, the record is removed from
                                        // the list locally.
                                        adapter.removeItem(position);
                                        SmartLinkApplication.current().showToast(response.message);
                                    } else {
                                        SmartLinkApplication.current().showErrorToast(response.message);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Created on the first cancel tap and reused after that. Its settings are fixed once, but its
     * confirm listener is replaced on every tap.
     */
    private QADKInputDialogFragment cancelReasonDialog;

    @Override
    public void onClick(View v) {
        // All row views route here. The view id picks the action, and the tag set in bindData
        // gives the holder.
        switch (v.getId()) {
            case R.id.qadk_accept_button:
                if (v.getTag() instanceof HelpItemViewHolder) {
                    final HelpItemViewHolder holder = (HelpItemViewHolder) v.getTag();
                    // getAdapterPosition is read at tap time, so the later callback updates the
                    // index the row had when it was tapped.
                    acceptHelpRequest(holder.getAdapterPosition(), holder.item);
                }
                break;
            case R.id.qadk_findmodel_button:
                final HelpItemViewHolder tappedHolder = (HelpItemViewHolder) v.getTag();
                // Repeats bindData's rule, so only robot orders open the found or not-found
                // choice.
                if (tappedHolder.item.orderType == 1) {
                    showFindModelChoice(tappedHolder.getAdapterPosition(), tappedHolder.item);
                }
                break;
            case R.id.qadk_cancel_button:
                if (v.getTag() instanceof HelpItemViewHolder) {
                    final HelpItemViewHolder holder = (HelpItemViewHolder) v.getTag();
                    if (cancelReasonDialog == null) {
                        cancelReasonDialog = new QADKInputDialogFragment();
                        // Empty input is refused, so a cancel always carries a reason.
                        cancelReasonDialog.setAllowEmpty(false);
                        cancelReasonDialog.setNote(getString(R.string.iclick_code_help_input_reason_nodie));
                        cancelReasonDialog.setTitle(getString(R.string.iclick_code_help_input_reason_title));
                        cancelReasonDialog.setDefaultText(getString(R.string.content_default));
                        cancelReasonDialog.setCancelOptions(false, true);
                    }
                    // Set on each tap, so confirming cancels the row tapped now and not the row
                    // from the dialog's first use.
                    cancelReasonDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(String promptValue, boolean isDefaultValue) {
                            cancelHelpRequest(holder.getAdapterPosition(), holder.item, promptValue);
                        }
                    });
                    cancelReasonDialog.show(getChildFragmentManager(), "GetUserDeviceCodeHelpListFragment:CancelReasonInputDialogFragment");
                }

                break;
            case R.id.qadk_note_button:
                final HelpItemViewHolder holder3 = (HelpItemViewHolder) v.getTag();
                // Shows the requester's note. The button is visible only when userNote is
                // non-empty.
                DialogHelper.showNoteDialog(getContext(), holder3.item.userNote, null);
                break;
            case R.id.qadk_parent_layout_view:
                if (v.getTag() instanceof HelpItemViewHolder) {
                    final HelpItemViewHolder holder = (HelpItemViewHolder) v.getTag();
                    // A tap on a card opens test mode only for an accepted human order. Taps on
                    // other cards do nothing.
                    if (holder.item.orderType == 0 && holder.item.status == 1) {
                        openDeviceTestMode(holder.item);
                    }
                }
                break;
        }
    }

    /**
     * Loads the full device record by device_id. On success it opens the test-mode screen in
     * FragmentHostActivity, passing the target fragment class, a title and the device JSON in the
     * bundle.
     */
    private void openDeviceTestMode(DeviceCodeHelpItem item) {
        showNonCancelableProgress("");
        try {
            JSONObject jsonObject = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            jsonObject.put("device_id", item.deviceId);
            GatewayRequestHelper.requestAsync(false,
                    app.permission.GatewayRequestHelper.buildRequest("app.user.device.get", jsonObject),
                    new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // A parse failure sets code to 0, so onComplete takes the error path
                            // instead of casting missing data.
                            response.result = DeviceBase.parseObject(DeviceControllerObject.class, response.body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            response.code = 0;
                            response.message = SmartLinkApplication.current().getExceptionMessage(e);
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    // This also closes the progress dialog left open by acceptHelpRequest when
                    // test mode follows an accept.
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_className", SuperiCLICKGetUserCodeTestModeFragment.class.getName());
                        bundle.putString("Intents:extra_title", getString(R.string.get_user_code_test));
                        bundle.putString("Intents:extra_json_query", ((DeviceControllerObject) response.result).json);
                        FragmentHostActivity.launch(getActivity(), bundle);
                    } else {
                        SmartLinkApplication.current().showErrorToast(response.message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onShown() {
        super.onShown();
        refresh();
    }

    @Override
    protected void onLoadResult(Object result) {
        if (result instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) result;
            if (response.isSuccess()) {
                List<DeviceCodeHelpItem> items = (List<DeviceCodeHelpItem>) response.result;
                adapter.replaceItems(items);
            } else {
                adapter.replaceItems(null);
            }
        }

    }

    @Override
    protected Object loadInBackground() {
        ApiResponse response = new ApiResponse();
        try {
            JSONObject jsonObject = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            response = GatewayRequestHelper.requestSync(true,
                    app.permission.GatewayRequestHelper.buildRequest("app.user.device.code.help.list", jsonObject));
            if (response.isSuccess()) {
                // Entries are parsed in server order. One entry that fails to parse throws out of
                // the loop, so no partial list is set as result.
                List<DeviceCodeHelpItem> list = new ArrayList<>(response.dataArray.length());
                for (int i = 0, len = response.dataArray.length(); i < len; i++) {
                    DeviceCodeHelpItem item = DeviceBase.parseObject(DeviceCodeHelpItem.class, response.dataArray.getJSONObject(i));
                    list.add(item);
                }
                response.result = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.code = -1;
            response.message = SmartLinkApplication.current().getExceptionMessage(e);
        }
        return response;
    }

    @Override
    protected void setupRecyclerView(View root, QADKRecyclerView recyclerView) {
        // 12 dp converted to pixels and used as padding on all four sides.
        int space = DensityUtil.dpToPx(getContext(), 12.0F);
        recyclerView.initLinearLayout(1, -1, 12, -1);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(space, space, space, space);
        // With clipToPadding off, cards scroll through the padded edge instead of being cut off at
        // it.
        recyclerView.setClipToPadding(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is built here, before the view exists, so setupRecyclerView can attach it.
        // The inflater is captured once and reused for every row.
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        adapter = new RecyclerBaseAdapter<DeviceCodeHelpItem>(null) {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HelpItemViewHolder(inflater.inflate(R.layout.qadk_lib_feedback_item_device_code_help, parent, false));
            }
        };
    }
}
