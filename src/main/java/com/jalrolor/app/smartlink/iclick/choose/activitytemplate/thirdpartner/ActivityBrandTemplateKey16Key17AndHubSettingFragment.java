/*
 * Extends the plain setting page to list the remotes, scenes and rules held in settings in one
 * recycler view, and to hand the recovery session to the PelriRo sync screen. The first press of
 * save opens SyncDataToPelriRoDialogActivity. When a DeviceRecoveryStatusEvent with status 1
 * arrives on the main thread, syncStarted turns true and a dialog asks whether to go on to
 * startSyncToIclick, while cancel finishes the activity. After that, save shows the dialog again
 * instead of reopening the sync screen. syncStarted is the only state joining the click handler,
 * the event and the dialog.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.SceneRecord;
import app.device.command.RalviMex;

import app.address.DeviceBase;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.PelriRoOneKeyRecoveryFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import event.DeviceRecoveryStatusEvent;

import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import com.jalrolor.app.smartlink.R;

/**
 * 展示当前HUB下面的遥控器、场景和条件，并且进行同步操作
 */
public class ActivityBrandTemplateKey16Key17AndHubSettingFragment extends ActivityBrandTemplateKey16Key17SettingFragment {

    /**
     * Label and icon are hidden again on every bind because rows are reused. Only a remote with a
     * non-empty icon URL shows the icon.
     */
    public class SyncItemViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceBase> {
        public TextView labelView;
        public CachedAspectRatioImageView iconView;

        public SyncItemViewHolder(View itemView) {
            super(itemView);
            iconView = (CachedAspectRatioImageView) itemView.findViewById(R.id.avator);
            labelView = (TextView) itemView.findViewById(R.id.beizhu);
        }

        @Override
        public void bindData(DeviceBase item, int position) {
            super.bindData(item, position);
            labelView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            // Rows are told apart by runtime type. A remote shows its display name, a rule shows
            // "[if-then title] name", and a scene shows "[scene title] label--name".
            if (item instanceof DeviceControllerObject) {
                DeviceControllerObject remote = (DeviceControllerObject) item;
                textView.setText(remote.getDisplayName());
                if (!TextUtils.isEmpty(remote.deviceIcon)) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageUrl(remote.deviceIcon);
                }
            } else if (item instanceof RalviMex) {
                RalviMex ralviMex = (RalviMex) item;
                textView.setText(new StringBuilder("[").append(getString(R.string.title_if_then)).append("] ").append(ralviMex.ruleName));
            } else if (item instanceof SceneRecord) {
                SceneRecord sceneRecord = (SceneRecord) item;
                textView.setText(new StringBuilder("[").append(getString(R.string.title_scene)).append("] ").append(sceneRecord.label).append("--")
                        .append(sceneRecord.sceneName));
            }
        }
    }

    /**
     * Inflates the same choose-item layout for every row, whatever the viewType.
     */
    public class SyncItemAdapter extends RecyclerBaseAdapter<DeviceBase> {
        private Context context;
        public SyncItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SyncItemViewHolder(LayoutInflater.from(context).inflate(R.layout.iclick_xiaolei_choose_item, parent, false));
        }
    }

    private RecyclerBaseAdapter<DeviceBase> syncItemAdapter;

    /**
     * Stays false until the first recovery event with status 1. Once it is true, the save button
     * shows the confirm dialog instead of opening the sync screen.
     */
    private boolean syncStarted = false;


    /**
     * Runs once each time syncStarted goes from false to true. Here it only shows the confirm
     * dialog.
     */
    protected void onHubSyncReady() {

        showSyncConfirmDialog();
    }

    protected void showSyncConfirmDialog() {
        // The dialog cannot be cancelled, so the user must choose. Cancel finishes the host
        // activity, and OK calls startSyncToIclick from the parent class.
        new AlertDialogBuilder(getContext()).setMessage(R.string.iclick_activity_brand_template_key1_message_08fb).setPositiveButton(android.R.string.ok).setNegativeButton(android.R.string.cancel).setListener(
                new AlertDialogBuilder.DialogListener() {
                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        super.onNegativeButtonClick(dialog);
                        DebugLog.debugPrint("ActivityBrandTemplateKey16Key17AndHubSettingFragment", "showSyncToiCLICKFlowConfirm() onNegativeButtonClick() getActivity().finish()");
                        getActivity().finish();
                    }

                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        super.onPositiveButtonClick(dialog);
                        DebugLog.debugPrint("ActivityBrandTemplateKey16Key17AndHubSettingFragment", "showSyncToiCLICKFlowConfirm() startSyncToiCLICKFlow()");
                        startSyncToIclick();
                    }
                }

        ).setCancelable(false).show();
    }


    protected void startSyncActivity() {
        // Reset so the next status-1 event counts as a new completion.
        syncStarted = false;
        Bundle extras = new Bundle();
        extras.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_recovery_data);
        // The session goes through a static field of PelriRoOneKeyRecoveryFragment, set before the
        // launch rather than put in the extras.
        PelriRoOneKeyRecoveryFragment.recoveryInfo = settings.session;
        SyncDataToPelriRoDialogActivity.launch(getActivity(), extras);
    }


    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        ((TextView) view.findViewById(R.id.remotes_title)).setText(R.string.iclick_activity_brand_template_key1_text_0af5);
        QADKRecyclerView recyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerView);

        syncItemAdapter = new SyncItemAdapter(getContext());

        // Remotes come first, then scenes, then rules. Each part is added only when present, so
        // settings with none of them give an empty list.
        List<DeviceBase> allSyncs = new ArrayList<>(100);
        if (settings.devices != null) {
            allSyncs.addAll(settings.devices);
        }
        if (settings.session != null) {
            if (settings.session.hasScenes()) {
                allSyncs.addAll(settings.session.scenes);
            }
            if (settings.session.hasIfThens()) {
                allSyncs.addAll(settings.session.ifThens);
            }
        }
        syncItemAdapter.replaceItems(allSyncs);
        recyclerView.setAdapter(syncItemAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Save is handled here, and every other click goes to the parent handler.
        if(id==R.id.button_save){
            if (!syncStarted) {
                startSyncActivity();

            } else {
                showSyncConfirmDialog();
            }

        }else{
            super.onClick(v);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHubSyncFinish(final DeviceRecoveryStatusEvent event) {
        // Only status 1 counts, and only the first such event until startSyncActivity clears the
        // flag. Repeats before then are ignored.
        if (event.status == 1) {
            if (!syncStarted) {
                syncStarted = true;
                onHubSyncReady();
            }
        }
    }
}
