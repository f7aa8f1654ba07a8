/*
 * Plays an enter animation that makes the image view appear to grow out of a source element on the
 * previous screen, but only when the launching intent sets the boolean extra
 * "support_share_element". In that case onCreate makes the window lay out behind a transparent
 * status bar and waits for the image view's first global layout. It then reads the element's
 * bounds from the extras and computes a starting scale and translation that place the view over
 * that element. runEnterAnimation then animates the view from that pose over 300 ms.
 */
package com.melritor.app.kit.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

@Deprecated
public class SupportAnimatorUrlSingleTouchImageViewActivity extends SupportUrlSingleTouchImageViewActivity {
    /**
     * Read from the intent extras in onCreate; when false, no layout listener is registered and no
     * animation runs.
     */
    private boolean sharedElementEnabled = false;

    private Bundle transitionExtras;
    int elementX;
    int elementY;
    int elementWidth;
    int elementHeight;
    int elementCenterX;
    int elementCenterY;

    /**
     * Measured size and computed start pose, filled in once by the layout listener before
     * runEnterAnimation reads the scales.
     */
    private float imageWidth;
    private float imageHeight;
    private float initialTranslationX;
    private float initialTranslationY;
    private float initialScaleX;
    private float initialScaleY;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void runEnterAnimation() {
        // Four independent animators start back to back, so x, y, scaleY and scaleX run in
        // parallel with equal 300 ms durations. Position goes from the current x or y to 0, and
        // scale goes to 1.
        ValueAnimator translationXAnim = ValueAnimator.ofFloat(imageView.getX(), 0);
        translationXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageView.setX((Float) animation.getAnimatedValue());
            }
        });
        translationXAnim.setDuration(300);
        translationXAnim.start();

        ValueAnimator translationYAnim = ValueAnimator.ofFloat(imageView.getY(), 0);
        translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageView.setY((Float) animation.getAnimatedValue());
            }
        });
        translationYAnim.setDuration(300);
        translationYAnim.start();

        ValueAnimator scaleYAnim = ValueAnimator.ofFloat(initialScaleY, 1);
        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageView.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        scaleYAnim.setDuration(300);
        scaleYAnim.start();

        ValueAnimator scaleXAnim = ValueAnimator.ofFloat(initialScaleX, 1);
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageView.setScaleX((Float) animation.getAnimatedValue());
            }
        });
        scaleXAnim.setDuration(300);
        scaleXAnim.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getBoolean returns false when the key is missing, but the extras bundle itself must be
        // present for this call to succeed.
        transitionExtras = getIntent().getExtras();

        sharedElementEnabled = transitionExtras.getBoolean("support_share_element");

        if (sharedElementEnabled) {
            // lay out behind a transparent status bar
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0x00000000);
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the setup run once; otherwise each later
                    // layout pass would reset the pose and restart the animation.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    elementX = transitionExtras.getInt("e_x", 0);
                    elementY = transitionExtras.getInt("e_y", 0);
                    elementHeight = transitionExtras.getInt("e_h", 0);
                    elementWidth = transitionExtras.getInt("e_w", 0);
                    // Integer division, so an odd width or height rounds the center down; for
                    // example x 100 and width 201 give center 200.
                    elementCenterX = elementX + (elementWidth / 2);
                    elementCenterY = elementY + (elementHeight / 2);
                    int[] screenLocation = new int[2];
                    imageView.getLocationOnScreen(screenLocation);
                    imageHeight = imageView.getHeight();
                    imageWidth = imageView.getWidth();
                    // Float division of element width by view width, for example 200 / 1080 ≈
                    // 0.185. The Y scale reuses it so the image keeps its aspect ratio.
                    initialScaleX = (float) elementWidth / imageWidth;
                    initialScaleY = initialScaleX;
                    float centerScreenX = screenLocation[0] + imageWidth / 2f;
                    float centerScreenY = screenLocation[1] + imageHeight / 2f;
                    // The offset moves the view's center onto the element's center; for example,
                    // element center 200 minus view center 0 + 1080 / 2 = 540 gives -340.
                    initialTranslationX = elementCenterX - centerScreenX;
                    initialTranslationY = elementCenterY - centerScreenY;
                    imageView.setTranslationX(initialTranslationX);
                    imageView.setTranslationY(initialTranslationY);
                    imageView.setScaleX(initialScaleX);
                    imageView.setScaleY(initialScaleY);
                    runEnterAnimation();
                }
            });

        }

    }


}
