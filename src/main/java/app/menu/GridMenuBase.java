package app.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window showing menu entries (ListItem) in a grid. Subclasses make and fill the cell views
 * (createView, bindView); the caller sets the entries, the column count and the click listener,
 * and shows the popup with the PopupWindow calls. Touching outside closes it.
 */
public abstract class GridMenuBase extends PopupWindow {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<ListItem> items = new ArrayList<>();
    protected final GridView gridView;
    /** -1 until a column count is set. */
    protected int columnCount = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    private final MenuAdapter adapter = new MenuAdapter();

    public GridMenuBase(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        gridView = new GridView(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(gridView);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Context getContext() {
        return context;
    }

    protected abstract View createView(int position, ViewGroup parent);

    protected abstract void bindView(ListItem item, View view);

    /** Shows these entries (the list is kept, not copied; null shows none). */
    public void setItems(List<ListItem> list) {
        items = list != null ? list : new ArrayList<ListItem>();
        adapter.notifyDataSetChanged();
    }

    public List<ListItem> getItems() {
        return items;
    }

    /** Counts of zero or less are ignored. */
    public void setColumnCount(int count) {
        if (count > 0) {
            columnCount = count;
            gridView.setNumColumns(count);
            adapter.notifyDataSetChanged();
        }
    }

    /** The popup's background (behind the grid). */
    public void setBackground(android.graphics.drawable.Drawable background) {
        setBackgroundDrawable(background);
    }

    /** The line between rows: drawn as the grid's background showing through the vertical spacing. */
    public void setDivider(android.graphics.drawable.Drawable divider) {
        int height = divider != null ? Math.max(1, divider.getIntrinsicHeight()) : 0;
        gridView.setVerticalSpacing(height);
        gridView.setBackground(divider);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return GridMenuBase.this.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createView(position, parent);
            }
            bindView(items.get(position), convertView);
            return convertView;
        }
    }
}
