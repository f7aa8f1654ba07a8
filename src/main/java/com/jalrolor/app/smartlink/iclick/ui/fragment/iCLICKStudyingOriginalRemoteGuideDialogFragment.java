/*
 * Shows a full-width dialog pinned to the bottom, without dim or background, holding one of two
 * guide icons chosen by the study panel mode. setPanelMode and setDismissListener are meant to be
 * called before showing: views are bound in onViewCreated and the mode is applied in onStart.
 * Tapping the good image either hands dismissal to the listener or closes the dialog directly.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import app.util.DebugLog;

import dialog.AlertDialogBuilder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

public class iCLICKStudyingOriginalRemoteGuideDialogFragment extends QADKDialogFragment implements View.OnClickListener {
    private AlertDialogBuilder.DialogListener dismissListener;
    private int panelMode;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private View hintView;

    public void setDismissListener(AlertDialogBuilder.DialogListener listener) {
        dismissListener = listener;
    }

    public void setPanelMode(int mode) {
        panelMode = mode;
    }

    @Override
    protected void adjustWindowAttributes() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DebugLog.debugPrint("QADKDialogFragment", "adjustWindowAttr() gravity " + params.gravity);
        params.gravity = Gravity.BOTTOM;
        // -1 is MATCH_PARENT, so the dialog spans the screen width; dimAmount 0 leaves the content
        // behind undimmed.
        params.width = -1;
        params.dimAmount = 0;
        window.setAttributes(params);
        View decorView = window.getDecorView();
        // Clears left, right and bottom padding of the decor view but keeps the top, so the
        // content sits flush with the screen's bottom edge.
        decorView.setPadding(0, decorView.getPaddingTop(), 0, 0);
        window.setBackgroundDrawable(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.good_image) {
            if (dismissListener != null) {
                // With a listener set, the fragment does not dismiss itself; the listener receives
                // the dialog and must close it.
                dismissListener.onDismiss(getDialog());
            } else {
                dismissIfShown();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_originalremote_studing_guide_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hint is hidden first and shown only in the first study mode; a mode that matches no
        // branch leaves both icons as the layout defines them.
        hintView.setVisibility(View.GONE);
        if (panelMode ==  StudyCodeModePanelFragment.STUDY_TYPE_FIRST) {
            firstIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        } else if (panelMode ==  StudyCodeModePanelFragment.STUDY_TYPE_THIRD || panelMode ==  StudyCodeModePanelFragment.STUDY_TYPE_SECOND) {
            firstIcon.setVisibility(View.GONE);
            secondIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstIcon = (ImageView) view.findViewById(R.id.first_icon);
        secondIcon = (ImageView) view.findViewById(R.id.second_icon);
        hintView = view.findViewById(R.id.hint);
        view.findViewById(R.id.good_image).setOnClickListener(this);
    }
}
