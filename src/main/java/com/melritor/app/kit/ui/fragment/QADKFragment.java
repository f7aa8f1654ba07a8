package com.melritor.app.kit.ui.fragment;

import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import dialog.DialogHelper;
import handler.BackKeyHandler;

/**
 * The kit's fragment: a progress dialog to show while work runs, short message dialogs, an
 * "active" state for fragments that are pages of a pager or steps of a guide, and the back key
 * before the host (BackKeyHandler).
 */
public class QADKFragment extends Fragment implements BackKeyHandler {
    private ProgressDialog progressDialog;
    private boolean active;

    /** Hook for subclasses that look their views up in one place. */
    protected void bindViews(View view) {
    }

    protected void initView(View view) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void showProgressDialog(CharSequence message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showProgressDialog(int messageResId) {
        showProgressDialog(getString(messageResId));
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoading(int messageResId) { showProgressDialog(messageResId); }
    public void showProgress(int messageResId) { showProgressDialog(messageResId); }
    public void showProgress(CharSequence message) { showProgressDialog(message); }
    public void showRequestingDialog(CharSequence message) { showProgressDialog(message); }
    public void dismissRequestingDialog() { dismissProgressDialog(); }
    public void dismissProgressFragment() { dismissProgressDialog(); }
    public void hideLoading() { dismissProgressDialog(); }

    public void showDialog(CharSequence message) {
        DialogHelper.showMessage(getActivity(), message);
    }

    /** Dialog id of the wait dialog (showDialog/dismissDialog/removeDialog, as the screens call them). */
    public static final int DIALOG_PROGRESS = 10008;

    /** Shows the dialog with this id; DIALOG_PROGRESS is the "please wait" progress dialog. */
    public void showDialog(int id) {
        if (id == DIALOG_PROGRESS) {
            showProgressDialog(com.alnorix.core.R.string.msg_progressdialog_wait);
        }
    }

    public void dismissDialog(int id) {
        if (id == DIALOG_PROGRESS) {
            dismissProgressDialog();
        }
    }

    /** Dismisses the dialog with this id and drops it, so the next showDialog builds it again. */
    public void removeDialog(int id) {
        if (id == DIALOG_PROGRESS) {
            dismissProgressDialog();
            progressDialog = null;
        }
    }

    public void refreshOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        progressDialog = null;
        super.onDestroyView();
    }
}
