/*
 * Gives each grid item half the space on its left and right, the full space below it, and top
 * space only at adapter positions 0 and 1.
 */
package grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves space (px) around each item of a grid. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring halves add up to one gap: space 16 gives 8 + 8 between two cells. Positions
        // below 2 are the first row of a two-column grid.
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space;
        if (parent.getChildAdapterPosition(view) < 2) {
            outRect.top = space;
        }
    }
}
