/*
 * Shows titled, coloured items in a grid inside a popup window. The inner adapter reads the shared
 * items list on every request. It calls createView only when there is no view to reuse, then fills
 * the view through bindView. Grid clicks pass through the adapter to whatever listener has been
 * set. setItems and setColumnCount both notify the adapter, so the grid redraws after either call.
 */
package app.options;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import com.jalrolor.app.smartlink.R;

public class GridPopup extends PopupWindow {
    private AdapterView.OnItemClickListener itemClickListener;
    private GridAdapter adapter;
    protected List<Item> items = new ArrayList(10);
    private LayoutInflater inflater;
    private GridView grid;

    public GridPopup(Context paramContext) {
        super(paramContext);
        this.inflater = LayoutInflater.from(paramContext);
        View localView = this.inflater.inflate(R.layout.customer_pop_menu_gridview, null);
        setContentView(localView);
        this.grid = ((GridView) localView.findViewById(R.id.gridview));
        // The window background is a fully transparent colour (0), so the visible frame comes from
        // the grid's own background resource set below.
        super.setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        // -2 is WRAP_CONTENT, so the popup takes the size of its grid in both height and width.
        setHeight(-2);
        setWidth(-2);
        this.adapter = new GridAdapter();
        this.grid.setAdapter(this.adapter);
        // The adapter also acts as the click listener, so a listener set later through
        // setOnItemClickListener still receives clicks without registering again.
        this.grid.setOnItemClickListener(this.adapter);
        this.grid.setBackgroundResource(R.drawable.grid_popup_background);
    }

    protected void bindView(Item item, View view) {
        ItemViewHolder holder =
                (ItemViewHolder) view.getTag();
        holder.item = item;
        holder.text.setText(item.title);
        holder.text.setBackgroundColor(item.color);
    }

    protected View createView(int position, ViewGroup paramViewGroup) {
        // The root of the item layout must itself be a TextView, because it is cast directly
        // below.
        View localView = this.inflater.inflate(R.layout.color_panel_picker_item, paramViewGroup, false);
        ItemViewHolder holder = new ItemViewHolder();
        holder.text = ((TextView) localView);
        localView.setTag(holder);
        return localView;
    }

    public void setItems(List<Item> items) {
        // The list is kept by reference, so changes made to it later appear after the next notify.
        // A null list is allowed, and getCount then reports 0.
        this.items = items;
        this.adapter.notifyDataSetChanged();
    }

    public void setColumnCount(int columnCount) {
        // A column count of zero or below is ignored, and the previous column count stays.
        if (columnCount > 0) {
            this.grid.setNumColumns(columnCount);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class GridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private GridAdapter() {
        }

        public Item getItem(int position) {
            return GridPopup.this.items.get(position);
        }

        public int getCount() {
            return GridPopup.this.items == null ? 0 : GridPopup.this.items.size();
        }

        public long getItemId(int position) {
            long id = getItem(position).id;
            // An id of -1, which is the Item default, falls back to the position. For example, the
            // third item with no id set reports 2.
            if (id == -1L) {
                id = position;
            }
            return id;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = GridPopup.this.createView(position, parent);
            }
            GridPopup.this.bindView(getItem(position), view);
            return view;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A click is dropped when no listener has been set.
            if (GridPopup.this.itemClickListener != null) {
                GridPopup.this.itemClickListener.onItemClick(parent, view, position,
                        id);
            }
        }
    }

    public static class ItemViewHolder {
        public Item item;
        public TextView text;
    }

    public static final class Item {
        public int color = 0;
        public Object payload;
        public String title = "";
        public int index = 0;
        /**
         * -1 marks an item with no id, and getItemId replaces it with the position.
         */
        public long id = -1L;
    }
}
