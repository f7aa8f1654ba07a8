package com.melritor.app.kit.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import com.melritor.app.okpermission.PermissionRequest;

import androidx.fragment.app.Fragment;

import dialog.DialogHelper;
import handler.BackKeyHandler;
import util.CameraIntentHelper;
import util.GalleryIntentHelper;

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

    /** Callers pass a string resource or a plain dialog number (10008); the latter shows the dialog without a text. */
    public void showProgressDialog(int messageResId) {
        showProgressDialog(messageResId >>> 24 == 0x7f ? getString(messageResId) : "");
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

    /** Which picture request runs: 11001 file picker, 11002 camera, 11003 gallery (-1 none). */
    protected int requestType = -1;
    /** Where the camera writes the photo of the last requestCamera. */
    protected File cameraFile;
    private int pendingPhotoRequestCode = -1;

    /** Takes a photo (after the camera permission); the result comes to onPhotoTaken(requestCode) with cameraFile. */
    public void requestCamera(Context context, final int requestCode) {
        new PermissionRequest().with(this)
                .onGranted(() -> {
                    File dir = requireContext().getExternalCacheDir();
                    cameraFile = new File(dir != null ? dir : requireContext().getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                    startPictureRequest(11002, requestCode, CameraIntentHelper.createCameraIntent(requireContext(), cameraFile));
                })
                .onDenied(list -> onRequestDenied(requestCode))
                .request(Manifest.permission.CAMERA, null, null);
    }

    /** Picks any file; the result comes to onImagePicked(uri, requestCode). */
    public void requestFilePicker(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startPictureRequest(11001, requestCode, intent);
    }

    /** Picks a picture from the gallery; the result comes to onImagePicked(uri, requestCode). */
    public void requestGallery(Context context, int requestCode) {
        startPictureRequest(11003, requestCode, GalleryIntentHelper.createGalleryIntent());
    }

    private void startPictureRequest(int type, int requestCode, Intent intent) {
        requestType = type;
        pendingPhotoRequestCode = requestCode;
        try {
            startActivityForResult(intent, type);
        } catch (ActivityNotFoundException e) {
            pendingPhotoRequestCode = -1;
            onRequestDenied(requestCode);
        }
    }

    /** The camera wrote cameraFile. */
    protected void onPhotoTaken(int requestCode) {
    }

    protected void onImagePicked(Uri uri, int requestCode) {
    }

    /** The permission was refused, or no app can take or pick the picture. */
    protected void onRequestDenied(int requestCode) {
    }

    /** The user closed the picture-source dialog (or the picker) without a choice. */
    protected void onRequestDialogCancel(int requestCode, DialogInterface dialog) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 11001 && requestCode <= 11003 && requestCode == requestType && pendingPhotoRequestCode != -1) {
            int photoRequestCode = pendingPhotoRequestCode;
            pendingPhotoRequestCode = -1;
            if (resultCode != Activity.RESULT_OK) {
                onRequestDialogCancel(photoRequestCode, null);
            } else if (requestCode == 11002) {
                onPhotoTaken(photoRequestCode);
            } else {
                onImagePicked(data != null ? data.getData() : null, photoRequestCode);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean firstResumePending = true;

    /** False for screens that put nothing into the host's action bar (no options menu). */
    protected boolean useActionBar() {
        return true;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!useActionBar()) {
            setHasOptionsMenu(false);
        }
    }

    /** Runs once, at the first onResume. */
    protected void onFirstResume() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResumePending) {
            firstResumePending = false;
            onFirstResume();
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
