package com.alnorix.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.util.ObjectsCompat;

/**
 * Root view container with fitsSystemWindow set to true that consumes the window insets
 * 
 *
 */

public class ConsumedFitWindowsFrameLayout extends FrameLayout {
    WindowInsetsCompat lastInsets;

    public ConsumedFitWindowsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumedFitWindowsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Nothing is drawn by this layout itself, so onDraw can be skipped.
        this.setWillNotDraw(true);

        //fits windows all the way
        this.setFitsSystemWindows(true);


        //consume the window insets
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // The default fitting still runs, so the insets become this layout's padding.
                ViewCompat.onApplyWindowInsets(v, insets);
                return consumeInsets(insets);
            }
        });


    }

    WindowInsetsCompat consumeInsets(WindowInsetsCompat insets) {
        // With fitsSystemWindows off, the stored insets are null.
        WindowInsetsCompat newInsets = ViewCompat.getFitsSystemWindows(this)?insets:null;
        // Layout is requested only when the insets differ from the stored ones, which avoids a
        // layout pass on every repeat dispatch.
        if (!ObjectsCompat.equals(lastInsets, newInsets)) {
            lastInsets = newInsets;
            requestLayout();
        }
        // The consumed result is returned, so views below this one do not receive these insets.
        return insets.consumeSystemWindowInsets();
    }
}
