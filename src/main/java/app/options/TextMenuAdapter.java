/*
 * Shows each grid menu item as a single text view that holds the item's title, with its icon drawn
 * above the text. createView inflates the item layout and stores a holder in the view's tag.
 * bindView reads that holder back and fills it, so a reused view does not need its child looked up
 * again.
 */
package app.options;

import app.menu.GridMenuBase;
import app.menu.ListItem;

import com.alnorix.core.view.DrawableTextView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.jalrolor.app.smartlink.R;

public class TextMenuAdapter extends GridMenuBase {
    public TextMenuAdapter(Context context) {
        super(context);
    }

    protected void bindView(ListItem item, View view) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        holder.item = item;
        holder.label.setText(item.getTitle());
        // The icon goes in the top slot. setCompoundDrawables uses the drawable's own bounds, so
        // an icon that has no bounds set is drawn with zero size.
        holder.label.setCompoundDrawables(null, holder.item.getIcon(), null, null);
    }

    protected View createView(int position, ViewGroup paramViewGroup) {
        View v = this.inflater.inflate(R.layout.customer_pop_menu_gridview_item, paramViewGroup, false);
        ItemViewHolder holder = new ItemViewHolder();
        holder.label = ((DrawableTextView) v);
        v.setTag(holder);
        return v;
    }

    public static class ItemViewHolder {
        public DrawableTextView label;
        public ListItem item;
    }
}
