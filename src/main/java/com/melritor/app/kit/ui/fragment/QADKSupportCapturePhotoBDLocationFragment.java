package com.melritor.app.kit.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.alnorix.core.R;

import java.io.File;

import event.ImagePickEvent;

/**
 * Screen that lets the user take a photo or pick one from the gallery (choosePhoto). When one is
 * there, onPhotoResult(requestCode) runs; getPhotoSource() names it (the camera file's path or
 * the gallery uri) and the flags tell where it came from. Photos taken or picked through the host
 * activity arrive as ImagePickEvent (onImageGetEvent) when the screen is registered on the bus.
 */
public class QADKSupportCapturePhotoBDLocationFragment extends QADKFragment {
    protected boolean capturedFromCamera;
    protected boolean pickedFromGallery;
    protected File cameraPhotoFile;
    protected Uri galleryPhotoUri;

    /** Asks "camera or gallery" and starts the chosen one; cancelling calls onRequestDialogCancel. */
    public void choosePhoto(Context context, final int requestCode) {
        CharSequence[] sources = {context.getString(R.string.menu_picture_camera), context.getString(R.string.menu_picture_gallery)};
        new AlertDialog.Builder(context)
                .setItems(sources, (dialog, which) -> {
                    if (which == 0) {
                        requestCamera(context, requestCode);
                    } else {
                        requestGallery(context, requestCode);
                    }
                })
                .setOnCancelListener(dialog -> onRequestDialogCancel(requestCode, dialog))
                .show();
    }

    /** A photo is there (see getPhotoSource). */
    protected void onPhotoResult(int requestCode) {
    }

    /** The camera file's path or the gallery uri of the last photo; null when there is none. */
    protected String getPhotoSource() {
        if (capturedFromCamera && cameraPhotoFile != null) {
            return cameraPhotoFile.getAbsolutePath();
        }
        if (pickedFromGallery && galleryPhotoUri != null) {
            return galleryPhotoUri.toString();
        }
        return null;
    }

    @Override
    protected void onPhotoTaken(int requestCode) {
        capturedFromCamera = true;
        pickedFromGallery = false;
        cameraPhotoFile = cameraFile;
        onPhotoResult(requestCode);
    }

    @Override
    protected void onImagePicked(Uri uri, int requestCode) {
        if (uri == null) {
            onRequestDialogCancel(requestCode, null);
            return;
        }
        capturedFromCamera = false;
        pickedFromGallery = true;
        galleryPhotoUri = uri;
        onPhotoResult(requestCode);
    }

    public void onImageGetEvent(ImagePickEvent event) {
        if (event.file != null) {
            cameraFile = event.file;
            onPhotoTaken(event.requestCode);
        } else if (event.uri != null) {
            onImagePicked(event.uri, event.requestCode);
        }
    }

    /** The photo's upload is over: forget it, so getPhotoSource() names none until the next one. */
    protected void finishPhotoTask() {
        capturedFromCamera = false;
        pickedFromGallery = false;
        cameraPhotoFile = null;
        galleryPhotoUri = null;
    }
}
