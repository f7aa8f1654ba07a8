/*
 * Shows a device state's name/value pairs as rows in a single column. loadSections rebuilds the
 * shared items list from the state's ItemLoader and gives each row a view type taken from the
 * pair's sequence field. createView uses that type to choose between two row layouts, and bindView
 * writes the name into the title and the value into the subtitle.
 */
package app.options;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.heatpump.DeviceState;
import app.util.DensityUtil;

import app.menu.ListItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import com.jalrolor.app.smartlink.R;

public class HeaderMenuAdapter extends TextMenuAdapter {
    public HeaderMenuAdapter(Context context) {
        super(context);
        setColumnCount(1);
        // 10 dp is converted to pixels for the current screen density and used as the gap between
        // rows.
        int spacingPx = DensityUtil.dpToPx(context, 10.0F);
        this.gridView.setVerticalSpacing(spacingPx);
    }

    protected void bindView(ListItem item, View view) {
        SectionViewHolder holder =
                (SectionViewHolder) view.getTag();
        holder.item = item;
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(holder.item.subtitle);
    }

    protected View createView(int position, ViewGroup paramViewGroup) {
        SectionViewHolder holder =
                new SectionViewHolder();
        int type = getItemViewType(position);
        View view = null;
        // Both layouts provide title1 and title2, so bindView fills either row type in the same
        // way.
        if (type == ListItem.TYPE_COUNTER) {
            view = this.inflater.inflate(R.layout.more_status_row_item, paramViewGroup, false);
            holder.titleView =
                    (TextView) view.findViewById(R.id.title1);
            holder.subtitleView =
                    (TextView) view.findViewById(R.id.title2);
        } else if (type == ListItem.TYPE_INITIAL) {
            view = this.inflater.inflate(R.layout.more_status_row_category, paramViewGroup, false);
            holder.titleView =
                    (TextView) view.findViewById(R.id.title1);
            holder.subtitleView =
                    (TextView) view.findViewById(R.id.title2);
        }
        view.setTag(holder);
        return view;
    }

    public void loadSections(DeviceState deviceState) {
        // The list is cleared first, so a state that is not an ItemLoader ends with an empty list
        // instead of old rows.
        this.items.clear();
        if ((deviceState instanceof ItemLoader)) {
            Iterator iterator = ((ItemLoader) deviceState).loadItems(this.context).iterator();
            while (iterator.hasNext()) {
                NameValuePair nameValue = (NameValuePair) iterator.next();
                ListItem li =
                        new ListItem(nameValue.key, nameValue.value);
                // INITIAL_SEQUENCE pairs get TYPE_INITIAL and pairs equal to sequenceCounter get
                // TYPE_COUNTER; any other pair keeps the view type that ListItem gives it by
                // default.
                if (nameValue.sequence == NameValuePair.INITIAL_SEQUENCE) {
                    li.viewType = ListItem.TYPE_INITIAL;
                } else if (nameValue.sequence == NameValuePair.sequenceCounter) {
                    li.viewType = ListItem.TYPE_COUNTER;
                }
                this.items.add(li);
            }
        }
        // The column count is set back to one on every load, whatever it was changed to since
        // construction.
        setColumnCount(1);
        setItems(this.items);
    }

    public static class SectionViewHolder {
        public ListItem item;
        public TextView subtitleView;
        public TextView titleView;
    }
}
