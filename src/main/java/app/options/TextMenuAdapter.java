package app.options;

import app.menu.GridMenuBase;
import app.menu.ListItem;

import com.alnorix.core.view.DrawableTextView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.jalrolor.app.smartlink.R;

/**
 * Grid menu cell: a text view with the item's icon drawn above its title.
 */
public class TextMenuAdapter extends GridMenuBase {
    public TextMenuAdapter(Context paramContext) {
        super(paramContext);
    }

    protected void bindView(ListItem paramListItem, View paramView) {
        ItemViewHolder localItemViewHolder = (ItemViewHolder) paramView.getTag();
        localItemViewHolder.item = paramListItem;
        localItemViewHolder.label.setText(paramListItem.getTitle());
        // The icon goes in the top slot; setCompoundDrawables uses the drawable's bounds as
        // already set.
        localItemViewHolder.label.setCompoundDrawables(null, localItemViewHolder.item.getIcon(), null, null);
    }

    protected View createView(int paramInt, ViewGroup paramViewGroup) {
        View v = this.inflater.inflate(R.layout.customer_pop_menu_gridview_item, paramViewGroup, false);
        ItemViewHolder localItemViewHolder = new ItemViewHolder();
        localItemViewHolder.label = ((DrawableTextView) v);
        v.setTag(localItemViewHolder);
        return v;
    }

    public static class ItemViewHolder {
        public DrawableTextView label;
        public ListItem item;
    }
}
