/*
 * Hosts a third-party key template screen. onCreate loads a ThirdPartyCategory from the page
 * config label, and bindViews shows the key pairs 16/32 and 17/34 with a list of that category's
 * devices. Pressing save sends an erase command first when the category is connected; otherwise it
 * syncs straight to iCLICK. When the category has a token, startOtherFlow asks the study manager
 * to clear it and sets clearPending, so later save presses retry that clear request. Replies come
 * back through onSyncReceived and onSyncFailed, split by group id and command flag, and continue
 * through showResultMessage or showResultMessageOrDefault.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import app.util.ApiResponse;
import app.util.DebugLog;

import study.ClearTokenClient;
import study.EraseCommandClient;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import bridge.BridgeMessage;

import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateKey16Key17SettingFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.alnorix.core.view.CheckedTextView;

import java.util.List;

import app.remote.RemoteItem;
import app.remote.DeviceCategory;

public class ActivityBrandTemplateKey16Key17SettingFragment extends ActivityTemplateKey16Key17SettingFragment implements View.OnClickListener {
    protected QADKRecyclerView recyclerView = null;
    protected CheckedTextView key16Button;
    protected CheckedTextView key17Button;
	protected CheckedTextView key32Button;
    protected CheckedTextView key34Button;
    protected View group16Layout;
    protected View group32Layout;
    protected View group17Layout;

    /**
     * Category loaded in onCreate. getDevicesToSync, startOtherFlow, bindViews and onClick all
     * read it, so it must be set before the view is bound.
     */
    DeviceCategory.ThirdPartyCategory settings;

    /**
     * True from an accepted clear request until a flag-25 reply or failure arrives. While it is
     * true, save re-requests the clear instead of erasing or syncing. An undefined flag-25 reply
     * leaves it true.
     */
    protected boolean clearPending = false;

    private RecyclerBaseAdapter<DeviceControllerObject> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_brand_template_key16_key17_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = loadSettings();
    }

    @Override
    protected List<DeviceControllerObject> getDevicesToSync() {
        // Returns the category's own list, the same list the adapter shows.
        return settings.devices;
    }

    @Override
    protected ApiResponse saveConfigRequest() {
        return null;
    }

    @Override
    protected RemoteItem createPageConfig() {
        return new RemoteItem(100, null, "thirdPartner");
    }

    @Override
    protected void startGuideFlow() {
        DebugLog.debugPrint("ActivityBrandTemplateKey16Key17SettingFragment", "startGuildFlow");

        new AlertDialogBuilder(getContext()).setMessage(R.string.guide_msg_key16_key17_diy_template)
                .setPositiveButton(android.R.string.ok)
                .setListener(new AlertDialogBuilder.DialogListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        super.onPositiveClick(dialog);
                        DebugLog.debugPrint("ActivityBrandTemplateKey16Key17SettingFragment", "startGuildFlow() getActivity().finish()");
                        // Confirming the guide also closes the hosting activity. The dialog cannot
                        // be cancelled, so OK is the only way out.
                        getActivity().finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void startOtherFlow() {
        // Without a token the parent's flow runs; with one, the token must be cleared on the
        // device first.
        if (TextUtils.isEmpty(settings.token)) {
            super.startOtherFlow();
        } else {
            checkStudyCodeMatch();
        }
    }

    protected void checkStudyCodeMatch() {
        // A study manager that is not a ClearTokenClient makes this a no-op and leaves
        // clearPending unchanged.
        if (!(studyManager instanceof ClearTokenClient)) {
            return;
        }
        // The pending flag and progress dialog are set only when requestClear accepts; a false
        // return changes nothing.
        if (((ClearTokenClient) studyManager).requestClear(settings.token)) {
            clearPending = true;

			showProgressDialog(getString(R.string.product_diy_template_clear_prepare_msg));
        }
    }

    @Override
    protected void bindViews(View view) {
        key16Button = view.findViewById(R.id.key16_button);
        key32Button = view.findViewById(R.id.key32_button);
        key17Button = view.findViewById(R.id.key17_button);
        key34Button = view.findViewById(R.id.key34_button);
        group16Layout = view.findViewById(R.id.group16_layout);
        group32Layout = view.findViewById(R.id.group32_layout);
        group17Layout = view.findViewById(R.id.group17_layout);
        // All groups start hidden, so a template that is not a key template shows none of them.
        // For a key template group16 is always shown, even with no keys mapped.
        group16Layout.setVisibility(View.GONE);
        group32Layout.setVisibility(View.GONE);
        group17Layout.setVisibility(View.GONE);

        if (settings.isKeyTemplate()) {
            group16Layout.setVisibility(View.VISIBLE);
            // A pair is shown if either of its keys is mapped, and the missing key is bound to a
            // placeholder DeviceKey with an empty name. For example, a map holding only key 32
            // shows group32 and binds key16Button to DeviceKey(16, "").
            if (settings.keyMap.get(16, null) != null || settings.keyMap.get(32, null) != null) {
                group32Layout.setVisibility(View.VISIBLE);
                bindKey(key16Button, settings.keyMap.get(16, new DeviceKey(16, "")));
                bindKey(key32Button, settings.keyMap.get(32, new DeviceKey(32, "")));
            }
            if (settings.keyMap.get(17, null) != null || settings.keyMap.get(34, null) != null) {
                group17Layout.setVisibility(View.VISIBLE);
                bindKey(key17Button, settings.keyMap.get(17, new DeviceKey(17, "")));
                bindKey(key34Button, settings.keyMap.get(34, new DeviceKey(34, "")));
            }
        }

        view.findViewById(R.id.button_save).setOnClickListener(this);

        recyclerView = view.findViewById(R.id.list_view);
        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.initLinearLayout(1, -1, 1, -2, Gravity.TOP, 16);
        adapter = new TemplateAdapter(getContext());
        // The adapter gets the category's device list, the same one getDevicesToSync returns.
        adapter.replaceItems(settings.devices);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Empty text means success and continues into startSyncToIclick. Any other text is shown as a
     * message, and the flow stops there.
     */
    public void showResultMessage(String temp) {
        dismissProgressDialog();
        if (TextUtils.isEmpty(temp)) {
            startSyncToIclick();
        } else {
            SmartLinkApplication.current().showMessage(getActivity(), temp);
        }
    }

    /**
     * Same pattern as showResultMessage, but success continues into the parent's startOtherFlow,
     * which is the step that follows a token clear.
     */
    public void showResultMessageOrDefault(String temp) {
        dismissProgressDialog();

        if (!TextUtils.isEmpty(temp)) {
            SmartLinkApplication.current().showMessage(getActivity(), temp);
        } else {
            super.startOtherFlow();
        }
    }

    protected void sendClearCommand2() {
        DebugLog.debugPrint("ActivityBrandTemplateKey16Key17SettingFragment", "sendClearCommand() studyCodeModeClient=" + studyManager);
        // Only an EraseCommandClient sends the command. The progress dialog appears only when
        // sendEraseCommand accepts it, and nothing else happens otherwise.
        if (studyManager instanceof EraseCommandClient) {
            if (((EraseCommandClient) studyManager).sendEraseCommand("")) {
				showProgressDialog(getString(R.string.product_erase_content_progress_msg));
            }
        }
    }

	protected DeviceCategory.ThirdPartyCategory loadSettings() {
		// The category found for the page config label must be a ThirdPartyCategory, or the cast
		// throws ClassCastException.
		return (DeviceCategory.ThirdPartyCategory) DeviceCategory.forType(getPageConfig().label);
	}

    @Override
	public void onSyncReceived(BridgeMessage m) {
        // Here rssiValue carries the group id. group_sync and group_cmd are handled locally, and
        // any other group goes to the parent.
        switch (m.rssiValue) {
            case R.id.group_sync:
                //同步数据发送完毕
                dismissProgressDialog();
                // The reply is checked against command 37. Success passes empty text, so
                // showResultMessage starts startSyncToIclick. An undefined reply shows the generic
                // failure message instead.
                if (ICLickRemoteHelper.isCommandSuccess(m.fullStringData, 37)) {
                    showResultMessage("");
                } else {
                    if (ICLickRemoteHelper.isCommandUndefined(m.fullStringData, 37)) {
						showFailureMessage();
                    } else {
                        showResultMessage(getString(R.string.product_sync_data_send_failed));
                    }
                }
                break;
            case R.id.group_cmd:
                switch(m.commandFlag) {
                    // Only flag 25 is handled; other group_cmd flags are dropped without reaching
                    // the parent.
                    case 25:
                        dismissProgressDialog();
                        // An undefined reply keeps clearPending true, so the next save retries the
                        // clear request. Success or a failed reply resets it and hands over to
                        // showResultMessageOrDefault.
                        if (ICLickRemoteHelper.isCommandUndefined(m.fullStringData, m.commandFlag)) {
							showFailureMessage();
                        } else if (ICLickRemoteHelper.isCommandSuccess(m.fullStringData, m.commandFlag)) {
                            clearPending = false;
                            showResultMessageOrDefault("");
                        } else {
                            clearPending = false;
                            showResultMessageOrDefault(getString(R.string.product_erase_content_failed));
                        }
                        break;
                }
                break;
            default:
                super.onSyncReceived(m);
                break;
        }
    }

    public void showFailureMessage() {
		SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.product_cmd_undefined_message));
	}

    @Override
	public void onSyncFailed(BridgeMessage m) {
        // Mirrors onSyncReceived: a group_sync or flag-25 failure ends with a message, and only
        // the flag-25 case resets clearPending.
        switch (m.rssiValue) {
            case R.id.group_sync:
                dismissProgressDialog();
				showResultMessage(getString(R.string.product_sync_data_failed));
                break;
            case R.id.group_cmd:
                switch(m.commandFlag) {
                    case 25:
                        clearPending = false;
                        showResultMessageOrDefault(getString(R.string.product_sync_data_failed));
                        break;
                }
                break;
            default:
                super.onSyncFailed(m);
                break;
        }
    }

	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
            case R.id.button_save:
                // Save order: a pending clear is retried first, a connected category is erased
                // before syncing, and an unconnected one syncs at once.
                if (clearPending) {
                    checkStudyCodeMatch();
                } else {
                    if (settings.connected) {
						DebugLog.debugPrint("ActivityBrandTemplateKey16Key17SettingFragment", "button_save needClearFirst=true, request clear");
                        /**
                         * sync前需要先发送清除所有内容的命令
                         */
                        sendClearCommand2();
                    } else {
                        startSyncToIclick();
                    }
                }
                break;
            default:
                super.onClick(sender);
                break;
        }
	}

	/**
	 * Row for one device. The name goes into the base holder's textView, the hint is always
	 * hidden, and the icon is loaded only when deviceIcon is non-empty.
	 */
	private class ItemViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {
        public CachedAspectRatioImageView iconView;
        public TextView hintView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            hintView = itemView.findViewById(R.id.item_hint);
        }

        @Override
        public void bind(DeviceControllerObject item, int pos) {
            super.bind(item, pos);
            textView.setText(item.getDisplayName());

            hintView.setVisibility(View.GONE);

            if (TextUtils.isEmpty(item.deviceIcon)) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.loadImage(item.deviceIcon);
            }
        }
    }

	/**
	 * Row holders come from createItemViewHolder, so a subclass that overrides it changes the row
	 * layout without replacing the adapter.
	 */
	public class TemplateAdapter extends RecyclerBaseAdapter<DeviceControllerObject> {
        private Context context;
        
        public TemplateAdapter(Context context) {
            this.context = context;
        }
    
        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
        	return createItemViewHolder(inflater, parent, viewType);
        }
    }

    protected QADKRecyclerView.BaseViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.activity_brand_template_key_icon_text_item, parent, false));
    }
}
