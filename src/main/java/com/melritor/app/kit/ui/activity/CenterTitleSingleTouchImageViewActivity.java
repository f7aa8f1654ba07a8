package com.melritor.app.kit.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melritor.app.kit.widget.SingleTouchImageView;

/**
 * Full-screen zoomable image with a wait indicator, under the centered title. The image is named
 * by the intent's "uri" extra; subclasses load it in loadImage. No uri closes the screen.
 */
public abstract class CenterTitleSingleTouchImageViewActivity extends QADKCenterTitleActivity {
    protected SingleTouchImageView imageView;
    protected ProgressBar progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        imageView = new SingleTouchImageView(this);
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
}
