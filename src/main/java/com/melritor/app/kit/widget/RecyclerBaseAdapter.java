package com.melritor.app.kit.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items bound through QADKRecyclerView.BaseViewHolder.bindData; the
 * subclass makes the holders. An empty view given to setEmptyView shows while the list is empty.
 */
public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<QADKRecyclerView.BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    protected final List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private View emptyView;
    private OnItemClickListener onItemClickListener;

    public RecyclerBaseAdapter() {
    }

    public RecyclerBaseAdapter(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, final int position) {
        // Item click listeners read the row's holder from its tag (StaticIPListFragment); a holder
        // that tags its row with its data in bindData keeps that tag.
        holder.itemView.setTag(holder);
        holder.bindData(getItem(position), position);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, p);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Shows these items instead of the current ones (none for null). */
    public void replaceItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
        updateEmptyView();
    }

    public void replaceItem(int position, T item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void addItem(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
        updateEmptyView();
    }

    public void insertItem(int position, T item) {
        addItem(position, item);
    }

    /** Appends the item. */
    public void addItem(T item) {
        addItem(items.size(), item);
    }

    public void add2(T item) {
        addItem(items.size(), item);
    }

    /** Removes every item. */
    public void clear() {
        replaceItems(null);
    }

    public T removeItem(int position) {
        T removed = items.remove(position);
        notifyItemRemoved(position);
        updateEmptyView();
        return removed;
    }

    public void moveItem(int from, int to) {
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setEmptyView(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** The empty view shows instead of the list while there are no items. */
    public void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        boolean empty = items.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
