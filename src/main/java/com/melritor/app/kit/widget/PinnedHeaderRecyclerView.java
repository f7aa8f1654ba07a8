/*
 * Keeps a separately supplied header view drawn over the top of the list, outside the normal
 * children: onMeasure measures it, onLayout places it at the top and calls updatePinnedHeader with
 * the layout manager's first visible position, and dispatchDraw draws it after the rows so it sits
 * on top. updatePinnedHeader asks the adapter, which must implement PinnedHeaderAdapter, whether
 * the header is hidden, fixed at the top or being pushed up by the first visible row, and lets it
 * bind content and alpha. Nothing happens until both a header view and an adapter are set.
 */
package com.melritor.app.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可支持header吸附的RecyclerView
 */
public class PinnedHeaderRecyclerView extends QADKRecyclerView {
    /** 固定的头部view */
    private View pinnedHeaderView;
    private PinnedHeaderAdapter pinnedAdapter;

    /** 头部宽度 */
    private int headerWidth;
    /** 头部高度 */
    private int headerHeight;
    /** 是否显示头部 */
    private boolean headerVisible;

    public PinnedHeaderRecyclerView(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 刷新可以吸顶的view
     *
     * @param position 当前最上面的item位置
     */
    public void updatePinnedHeader(int position) {
        // Returns early until both setPinnedHeaderView and setAdapter have supplied their parts.
        if (pinnedHeaderView == null || pinnedAdapter == null) {
            return;
        }

        int state = pinnedAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                headerVisible = false;
                break;

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                pinnedAdapter.bindPinnedHeader(pinnedHeaderView, position, 255);

                // Re-lays out only when the header was moved, e.g. after a push-up left it at a
                // negative top.
                if (pinnedHeaderView.getTop() != 0) {
                    pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
                }

                headerVisible = true;
                break;

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                // The local headerHeight below is the header's current height and shadows the
                // measured field, which the layout call reads as this.headerHeight.
                View firstView = getChildAt(0);
                // 要显示的item的底部
                int bottom = firstView.getBottom();
                // 显示的头部高度
                int headerHeight = pinnedHeaderView.getHeight();
                int y;
                int alpha;

                // 头部即将消失
                if (bottom < headerHeight) {
                    // 头部消失的进度
                    y = (bottom - headerHeight);
                    // Worked example: header height 100 and first row bottom 40 give y=-60 and
                    // alpha 255*40/100=102, so the header spans -60 to 40 and fades as the row
                    // scrolls away; once the row bottom reaches the header height it stays at 0,
                    // fully opaque.
                    alpha = 255 * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }

                pinnedAdapter.bindPinnedHeader(pinnedHeaderView, position, alpha);

                if (pinnedHeaderView.getTop() != y) {
                    // Unlike the other layout calls, this one insets the header by the list's left
                    // and right padding.
                    pinnedHeaderView.layout(getPaddingLeft(), y,
                            headerWidth - getPaddingRight(), this.headerHeight + y);
                }

                headerVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // 头部可见才需要绘制
        if (headerVisible) {
            // The header is not an added child, so it is drawn by hand after the rows.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (pinnedHeaderView != null) {
            // Resets the header to the top before the state update may move it again.
            pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                updatePinnedHeader(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
            } else if (layoutManager instanceof GridLayoutManager) {
                updatePinnedHeader(((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeaderView != null) {
            // Measured with the list's own specs, so the header can take up to the list's size.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeaderView.getMeasuredWidth();
            headerHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    public void setAdapter(RecyclerBaseAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException unless the adapter also implements PinnedHeaderAdapter.
        this.pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    /**
     * 设置头部视图
     */
    public void setPinnedHeaderView(View pinnedHeaderView) {
        this.pinnedHeaderView = pinnedHeaderView;

        if (this.pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }

        // Requests layout so onMeasure and onLayout size and place the new header.
        requestLayout();
    }

    public interface PinnedHeaderAdapter {
        /** 头部隐藏 */
        int PINNED_HEADER_GONE = 0;
        /** 头部可见 */
        int PINNED_HEADER_VISIBLE = 1;
        /** 滚动时头部被推着向上移动 */
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Receives the header view, the top row's position and an alpha: 255 when fully shown,
         * lower while pushed up.
         */
        void bindPinnedHeader(View headerView, int position, int alpha);

        /**
         * 根据位置获取头部状态
         */
        int getPinnedHeaderState(int position);
    }
}
