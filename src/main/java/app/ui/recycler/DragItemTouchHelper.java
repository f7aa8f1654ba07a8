/*
 * Lets a vertical list reorder its rows by dragging and, while enabled, remove them by a sideways
 * swipe. The public helper wraps the listener in a private callback and keeps a reference to it,
 * so the two setters change flags that the callback reports whenever ItemTouchHelper asks. The
 * callback turns view holders into adapter positions before it calls the listener, and it forwards
 * selection and clear events only after the base class has handled them.
 */
package app.ui.recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a vertical list: an ItemTouchHelper whose callback hands the moves and the
 * drag states to a DragListener. Long-press drag and swipe can be switched on and off.
 */
public class DragItemTouchHelper extends ItemTouchHelper {

    /**
     * Implemented by the owner of the list data: onMove should move the item and return true when
     * it did, and onSwiped receives the adapter position of the swiped row.
     */
    public interface DragListener {
        void onSwiped(int position);

        void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        boolean onMove(int fromPosition, int toPosition);

        void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    }

    /**
     * The same object that is passed to super, kept so the setters can change its flags after
     * construction.
     */
    private final DragCallback callback;

    public DragItemTouchHelper(DragListener listener) {
        this(new DragCallback(listener));
    }

    /**
     * A second constructor lets one callback instance be handed to super and also stored in the
     * field.
     */
    private DragItemTouchHelper(DragCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        callback.longPressDrag = enabled;
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        callback.swipe = enabled;
    }

    private static class DragCallback extends ItemTouchHelper.Callback {
        private final DragListener listener;
        /**
         * Both flags default to on, and ItemTouchHelper reads them through isLongPressDragEnabled
         * and isItemViewSwipeEnabled below.
         */
        boolean longPressDrag = true;
        boolean swipe = true;

        DragCallback(DragListener listener) {
            this.listener = listener;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Dragging is always up or down; swiping gets START and END only while swipe is on, so
            // with swipe=false the second argument is 0 and no swipe direction is allowed.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipe ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Adapter positions are used rather than layout positions, so they match the list data
            // the listener edits.
            return listener.onMove(from.getAdapterPosition(), to.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            listener.onSwiped(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDrag;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipe;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The base call runs first so ItemTouchHelper finishes its own handling before the
            // listener reacts.
            super.onSelectedChanged(viewHolder, actionState);
            listener.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            listener.clearView(recyclerView, viewHolder);
        }
    }
}
