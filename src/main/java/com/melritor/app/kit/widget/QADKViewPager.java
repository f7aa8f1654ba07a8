/*
 * Gates the pager's touch handling on one flag: with slide false, both touch methods return false,
 * so swipes neither intercept child touches nor turn pages, while setCurrentItem still changes
 * pages.
 */
package com.melritor.app.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** ViewPager whose swipe paging can be switched off (setSlide(false)); pages still change by code. */
public class QADKViewPager extends ViewPager {
    private boolean slide = true;

    public QADKViewPager(Context context) {
        super(context);
    }

    public QADKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture with the child views instead of taking it for
        // paging.
        return slide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slide && super.onTouchEvent(ev);
    }
}
