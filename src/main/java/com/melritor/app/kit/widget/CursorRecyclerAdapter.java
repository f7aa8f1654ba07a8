package com.melritor.app.kit.widget;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List adapter over a database cursor: each row's holder gets the cursor moved to its position
 * (bindData(cursor)). swapCursor replaces the cursor and closes the old one (null on destroy).
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<QADKRecyclerView.BaseViewHolder> {
    private Cursor cursor;

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows this cursor's rows (none for null) and closes the previous cursor. */
    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    public int getItemCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            holder.bindData(cursor, position);
        }
    }
}
