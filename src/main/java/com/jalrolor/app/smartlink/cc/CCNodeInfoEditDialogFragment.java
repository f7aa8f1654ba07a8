/*
 * Edit dialog for one CEC node: onStart fills the name, address and remark fields from the node,
 * and OK hands the trimmed entries to the save callback. A playback node also gets an action
 * button that reports its physical address.
 */
package com.jalrolor.app.smartlink.cc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

public class CCNodeInfoEditDialogFragment extends QADKDialogFragment implements View.OnClickListener {
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText remarkEdit;

    /**
     * Must be set through setNodeInfo before the view is created, since onViewCreated reads it to
     * decide whether the action button shows.
     */
    private com.jalrolor.app.smartlink.cc.CecDevice nodeInfo;

    private SaveCallback saveCallback = null;

    @FunctionalInterface
    public interface SaveCallback {
        void save(String name, String address, String remark);
    }

    public void setNodeInfo(com.jalrolor.app.smartlink.cc.CecDevice device) {
        nodeInfo = device;
    }

    public void setSaveCallback(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    private ActionCallback actionCallback;

    public interface ActionCallback {
        void onAction(String address);
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void onClick(View v) {
        // Only Cancel closes the dialog here; OK and the action button leave it open.
        switch (v.getId()) {
            case R.id.button_cancel: {
                BaseDialogFragment.dismissHostFragment(this);
                break;
            }
            case R.id.button_ok: {
                String name = nameEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                String remark = remarkEdit.getText().toString().trim();

                // An empty address after trimming makes the tap do nothing: nothing is saved and
                // the dialog stays open.
                if (TextUtils.isEmpty(address)) {
                    break;
                }

                // Without a save callback, a valid OK does nothing.
                if (saveCallback != null) {
                    saveCallback.save(name, address, remark);
                }

                break;
            }
            case R.id.button_action: {
                // The action callback must be set before this button is tapped; the button shows
                // only for playback nodes.
                actionCallback.onAction(nodeInfo.physicalAddress);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cc_node_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) view.findViewById(R.id.edit_name);
        addressEdit = (EditText) view.findViewById(R.id.edit_address);
        remarkEdit = (EditText) view.findViewById(R.id.edit_remark);

        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        View actionButton = view.findViewById(R.id.button_action);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(nodeInfo.isPlayback() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fields are refilled from the node each time the dialog starts, so text typed before
        // a stop and restart is replaced.
        if (nodeInfo != null) {
            nameEdit.setText(nodeInfo.brand);
            addressEdit.setText(nodeInfo.getDisplayName());
            remarkEdit.setText(nodeInfo.model);
        }
    }
}
