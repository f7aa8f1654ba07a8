package com.melritor.app.kit.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melritor.app.kit.widget.SingleTouchImageView;

/**
 * Full-screen zoomable image with a wait indicator, under the centered title. The image is named
 * by the intent's "uri" extra; subclasses load it in loadImage. No uri closes the screen.
 * A long press on the image opens the bottom sheet a subclass builds in createDialog/setupDialog;
 * the sheet's views may use this activity as their click listener (onClick).
 */
public abstract class CenterTitleSingleTouchImageViewActivity extends QADKCenterTitleActivity
        implements View.OnClickListener, View.OnLongClickListener {
    protected SingleTouchImageView imageView;
    protected ProgressBar progressView;
    /** The long-press sheet, built on the first long press. */
    protected BottomSheetDialog bottomSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        imageView = new SingleTouchImageView(this);
        imageView.setOnLongClickListener(this);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(this);
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        String uri = getIntent().getStringExtra("uri");
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }
        loadImage(uri);
    }

    protected abstract void loadImage(String uri);

    /** The sheet a long press on the image opens; null (the default) opens none. */
    protected BottomSheetDialog createDialog() {
        return null;
    }

    /** Fills the sheet once before it first shows; false drops it. */
    protected boolean setupDialog(BottomSheetDialog dialog) {
        return true;
    }

    protected void dismissBottomSheet() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (bottomSheet == null) {
            BottomSheetDialog dialog = createDialog();
            if (dialog == null || !setupDialog(dialog)) {
                return false;
            }
            bottomSheet = dialog;
        }
        bottomSheet.show();
        return true;
    }

    @Override
    public void onClick(View v) {
    }
}
