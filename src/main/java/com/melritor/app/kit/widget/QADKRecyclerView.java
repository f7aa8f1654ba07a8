/*
 * Wraps RecyclerView setup: the linear variants set a LinearLayoutManager and, for a positive
 * divider size, a DividerItemDecoration, while the grid variants set a GridLayoutManager with a
 * GridSpaceDecoration. Each setup call adds its decoration on top of any added before.
 * GestureItemTouchListener feeds every intercepted event to a GestureDetector and passes taps,
 * long presses and releases on the item under the finger to overridable hooks, without consuming
 * the events. BaseViewHolder chains its bind methods so a subclass can override whichever level it
 * needs.
 */
package com.melritor.app.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with one-call list and grid setups (layout manager plus spacing/divider), the
 * kit's view holder and touch helpers for item clicks.
 */
public class QADKRecyclerView extends RecyclerView {

    public QADKRecyclerView(Context context) {
        super(context);
    }

    public QADKRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QADKRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A list in the orientation; rows are parted by a divider of dividerSize px in dividerColor
     * (no divider for a size of 0 or less). dividerLength is the divider's extent (MATCH_PARENT
     * for the full row).
     */
    public void initLinearLayout(int orientation, int dividerLength, int dividerSize, int dividerColor) {
        // Passes zero insets, so the divider runs from padding edge to padding edge.
        initLinearLayout(orientation, dividerLength, dividerSize, dividerColor, 0, 0);
    }

    /** As above, the divider inset by insetStart and insetEnd px. */
    public void initLinearLayout(int orientation, int dividerLength, int dividerSize, int dividerColor, int insetStart, int insetEnd) {
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
        // A size of 0 or less sets only the layout manager and leaves the items touching.
        if (dividerSize > 0) {
            DividerItemDecoration divider = new DividerItemDecoration(getContext(), orientation, dividerSize, dividerColor);
            divider.insetStart = insetStart;
            divider.insetEnd = insetEnd;
            addItemDecoration(divider);
        }
    }

    public void initLayout(int orientation, int dividerLength, int dividerSize, int dividerColor) {
        initLinearLayout(orientation, dividerLength, dividerSize, dividerColor);
    }

    public void configLayout(int orientation, int dividerLength, int dividerSize, int dividerColor) {
        initLinearLayout(orientation, dividerLength, dividerSize, dividerColor);
    }

    public void setupLayout(int orientation, int spanCount, int layoutAnimation, int hSpace, int vSpace, int color) {
        // layoutAnimation is an animation resource id; 0 skips loading one.
        initGridLayout(orientation, spanCount, -1, hSpace, vSpace, color);
        if (layoutAnimation != 0) {
            setLayoutAnimation(android.view.animation.AnimationUtils.loadLayoutAnimation(getContext(), layoutAnimation));
        }
    }

    public void setDivider(int orientation, int dividerLength, int dividerSize, int dividerColor) {
        // Unlike initLinearLayout, this adds the divider even for a size of 0, with no insets, and
        // leaves the layout manager as it is.
        addItemDecoration(new DividerItemDecoration(getContext(), orientation, dividerSize, dividerColor));
    }

    /** A grid of spanCount columns (rows for horizontal), cells spaced hSpace and vSpace px apart. */
    public void initGridLayout(int orientation, int spanCount, int dividerLength, int hSpace, int vSpace, int color) {
        setLayoutManager(new GridLayoutManager(getContext(), spanCount, orientation, false));
        // The grid's spacing is left empty between cells, not drawn.
        addItemDecoration(new GridSpaceDecoration(spanCount, hSpace, vSpace));
    }

    public void setupGridLayout(int orientation, int spanCount, int dividerLength, int hSpace, int vSpace, int color) {
        initGridLayout(orientation, spanCount, dividerLength, hSpace, vSpace, color);
    }

    /** Spaces the cells of a grid evenly. */
    static class GridSpaceDecoration extends ItemDecoration {
        private final int spanCount;
        private final int hSpace;
        private final int vSpace;

        GridSpaceDecoration(int spanCount, int hSpace, int vSpace) {
            this.spanCount = spanCount;
            this.hSpace = hSpace;
            this.vSpace = vSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            // column is the cell's index across the span: with spanCount 3, position 7 is column
            // 1.
            int column = position % spanCount;
            // GridLayoutManager extends LinearLayoutManager, so this reads the grid's own
            // orientation.
            boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                    && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == HORIZONTAL;
            if (horizontal) {
                // Horizontal grids split vSpace across the rows the same way vertical grids split
                // hSpace across columns, and put hSpace before every column after the first.
                outRect.top = column * vSpace / spanCount;
                outRect.bottom = vSpace - (column + 1) * vSpace / spanCount;
                // Only items past the first line get the gap, so nothing sits before the first
                // column.
                if (position >= spanCount) {
                    outRect.left = hSpace;
                }
                return;
            }
            // Each cell gives up hSpace*(spanCount-1)/spanCount in total, so all cells keep equal
            // width. Example with spanCount 3 and hSpace 30: column 0 gets left 0 and right 20,
            // column 1 gets 10 and 10, column 2 gets 20 and 0, leaving 30 px between neighbours.
            outRect.left = column * hSpace / spanCount;
            outRect.right = hSpace - (column + 1) * hSpace / spanCount;
            // Only rows after the first get vSpace on top, so there is no gap above the first row.
            if (position >= spanCount) {
                outRect.top = vSpace;
            }
        }
    }

    /** A line of size px in color between the items of a list. */
    public static class DividerItemDecoration extends ItemDecoration {
        private final int orientation;
        private final int size;
        private final Paint paint = new Paint();
        int insetStart;
        int insetEnd;

        public DividerItemDecoration(Context context, int orientation, int size, int color) {
            this.orientation = orientation;
            this.size = size;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // The first item gets no offset, so a divider sits only between items and never before
            // the list.
            if (parent.getChildAdapterPosition(view) == 0) {
                return;
            }
            // VERTICAL is RecyclerView's constant, the same value LinearLayoutManager uses for its
            // orientation.
            if (orientation == VERTICAL) {
                outRect.top = size;
            } else {
                outRect.left = size;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            // Fills the gap reserved by getItemOffsets: the size px strip just above (or left of)
            // each visible child, inset from the parent's padding.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Tests the adapter position, not the child index, since the first visible child
                // may be a later item scrolled into view.
                if (parent.getChildAdapterPosition(child) == 0) {
                    continue;
                }
                if (orientation == VERTICAL) {
                    c.drawRect(parent.getPaddingLeft() + insetStart, child.getTop() - size,
                            parent.getWidth() - parent.getPaddingRight() - insetEnd, child.getTop(), paint);
                } else {
                    c.drawRect(child.getLeft() - size, parent.getPaddingTop() + insetStart,
                            child.getLeft(), parent.getHeight() - parent.getPaddingBottom() - insetEnd, paint);
                }
            }
        }
    }

    /** Reports taps (and long presses) on the items of a RecyclerView. */
    public static class GestureItemTouchListener implements OnItemTouchListener {
        private final RecyclerView recyclerView;
        private final GestureDetector detector;

        public GestureItemTouchListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    ViewHolder vh = holderUnder(e);
                    if (vh != null) {
                        // A tap reports onItemClick and then onItemSingleTap for the same holder;
                        // the true result goes only to the detector.
                        onItemClick(vh);
                        onItemSingleTap(vh);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    ViewHolder vh = holderUnder(e);
                    if (vh != null) {
                        onItemLongClick(vh);
                    }
                }
            });
        }

        /**
         * Uses the event's coordinates within the RecyclerView; a touch in a gap between items
         * yields null, and then no hook runs.
         */
        private ViewHolder holderUnder(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            return child == null ? null : recyclerView.getChildViewHolder(child);
        }

        /**
         * These hooks do nothing by default; a subclass overrides the ones it needs.
         */
        public void onItemClick(ViewHolder vh) {
        }

        public void onItemSingleTap(ViewHolder vh) {
        }

        public void onItemLongClick(ViewHolder vh) {
        }

        /** The finger left the item (touch up or cancel). */
        public void onItemReleased(ViewHolder vh) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            detector.onTouchEvent(e);
            int action = e.getActionMasked();
            // The release hook gets the item under the finger at up or cancel, which can differ
            // from the item first touched.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                ViewHolder vh = holderUnder(e);
                if (vh != null) {
                    onItemReleased(vh);
                }
            }
            // Returning false leaves every event to the list and its items, so scrolling and the
            // items' own click listeners keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public static class ItemClickListener extends GestureItemTouchListener {
        public ItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }
    }

    /**
     * The kit's view holder: the adapter binds each item through bindData (which calls bind, which
     * calls bindItem: a subclass overrides the one it likes). A click on the item view goes to the
     * listener given to setClickListener, with this holder as the view's tag.
     */
    public static class BaseViewHolder<T> extends ViewHolder implements OnClickListener {
        protected OnClickListener clickListener;
        /** The row's title text: the item view itself when it is a TextView, else its android.R.id.text1 (may be null). */
        public TextView textView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            textView = itemView instanceof TextView ? (TextView) itemView : (TextView) itemView.findViewById(android.R.id.text1);
        }

        /**
         * The one-argument chain runs bindData(item) to bind(item) to bindItem(item); the
         * adapter's two-argument bindData goes through bind(item, position), which falls back to
         * bindData(item).
         */
        public void bindData(T item) {
            bind(item);
        }

        /** What the adapter calls. */
        public void bindData(T item, int position) {
            bind(item, position);
        }

        /**
         * Drops the position and rejoins the one-argument chain, so an override of bindData(item)
         * that calls bind(item, position) would loop.
         */
        public void bind(T item, int position) {
            bindData(item);
        }

        public void bind(T item) {
            bindItem(item);
        }

        /**
         * Does nothing by default, so a holder that overrides no level binds nothing.
         */
        public void bindItem(T item) {
        }

        /** The row's view (holders inside fragments call it to tag and wire their row). */
        public View getView() {
            return itemView;
        }

        public void setClickListener(OnClickListener listener) {
            this.clickListener = listener;
            // Tagging the row with this holder lets a shared listener reach it through v.getTag();
            // a null listener also clears the view's click handler.
            itemView.setTag(this);
            itemView.setOnClickListener(listener == null ? null : this);
        }

        public void setOnItemClickListener(OnClickListener listener) {
            setClickListener(listener);
        }

        @Override
        public void onClick(View v) {
            // Passes the clicked view, not the holder; listeners read the holder from the view's
            // tag.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }
}
