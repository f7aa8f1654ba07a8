/*
 * Lays its radio buttons out in a grid of columnNum equal columns, with 1-pixel gaps around and
 * between cells. onMeasure gives every child the same width and sizes the group to the number of
 * rows needed, and onLayout places child i at column i % columnNum in reading order.
 */
package com.jalrolor.app.smartlink.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.jalrolor.app.smartlink.R;

public class GridRadioGroup extends RadioGroup {

    private int columnNum = 2;

    public GridRadioGroup(Context context, AttributeSet atts) {
        super(context, atts);


        TypedArray a = context.getTheme().obtainStyledAttributes(atts, R.styleable.GridRadioGroup, 0, 0);

        try {
            // columnNum must stay at least 1, since measuring and layout divide by it.
            columnNum = a.getInt(0, 2);
        } finally {

            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int row = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int col = i % columnNum;
            if (i > 0 && col == 0) {
                row++;
            }
            int colSpliter = col + 1;
            int rowSpliter = row + 1;
            // The left edge is col * (w + 1) + 1 and the right edge is (col + 1) * (w + 1), so
            // with w = 149 column 0 spans 1 to 150 and column 1 spans 151 to 300; rows work the
            // same way with h.
            child.layout(
                    col * w + colSpliter,
                    row * h + rowSpliter,
                    colSpliter + w * colSpliter,
                    rowSpliter + h * rowSpliter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        //平分父窗口
        int spliter = columnNum + 1;

        // Example: a width of 301 with 2 columns gives (301 - 3) / 2 = 149 per child.
        int childWidth = (viewWidth - spliter) / columnNum;
        int childHeight = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), 0);
            // Only the last child's height is kept, and it is used for every row.
            childHeight = child.getMeasuredHeight();
        }

        int row = count % columnNum == 0 ? count / columnNum : count / columnNum + 1;

        int verticalSpliter = row + 1;

        int view_height = childHeight * row + verticalSpliter;
        setMeasuredDimension(widthMeasureSpec, view_height);
    }

    public void setColumnNum(int columnNum) {
        // Only stores the value; it takes effect at the next measure and layout.
        this.columnNum = columnNum;
    }
}
