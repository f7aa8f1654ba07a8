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

/**
 * Single-column list of title and value rows loaded from the device state, with a 10 dp gap
 * between rows.
 */
public class HeaderMenuAdapter extends TextMenuAdapter {
    public HeaderMenuAdapter(Context paramContext) {
        super(paramContext);
        setColumnCount(1);
        int i = DensityUtil.dpToPx(paramContext, 10.0F);
        this.gridView.setVerticalSpacing(i);
    }

    protected void bindView(ListItem paramListItem, View paramView) {
        SectionViewHolder localSectionViewHolder =
                (SectionViewHolder) paramView.getTag();
        localSectionViewHolder.item = paramListItem;
        localSectionViewHolder.titleView.setText(paramListItem.getTitle());
        localSectionViewHolder.subtitleView.setText(localSectionViewHolder.item.subtitle);
    }

    protected View createView(int paramInt, ViewGroup paramViewGroup) {
        SectionViewHolder localSectionViewHolder =
                new SectionViewHolder();
        int type = getItemViewType(paramInt);
        View view = null;
        // Any view type other than these two leaves view null, and setTag then throws.
        if (type == ListItem.TYPE_COUNTER) {
            view = this.inflater.inflate(R.layout.more_status_row_item, paramViewGroup, false);
            localSectionViewHolder.titleView =
                    (TextView) view.findViewById(R.id.title1);
            localSectionViewHolder.subtitleView =
                    (TextView) view.findViewById(R.id.title2);
        } else if (type == ListItem.TYPE_INITIAL) {
            view = this.inflater.inflate(R.layout.more_status_row_category, paramViewGroup, false);
            localSectionViewHolder.titleView =
                    (TextView) view.findViewById(R.id.title1);
            localSectionViewHolder.subtitleView =
                    (TextView) view.findViewById(R.id.title2);
        }
        view.setTag(localSectionViewHolder);
        return view;
    }

    public void loadSections(DeviceState paramDeviceState) {
        // The list is cleared first, so a state that is not an ItemLoader leaves the menu empty.
        this.items.clear();
        if ((paramDeviceState instanceof ItemLoader)) {
            Iterator instance = ((ItemLoader) paramDeviceState).loadItems(this.context).iterator();
            while (instance.hasNext()) {
                NameValuePair nameValue = (NameValuePair) instance.next();
                ListItem li =
                        new ListItem(nameValue.key, nameValue.value);
                // Pairs that match neither sequence keep the ListItem's default view type.
                if (nameValue.sequence == NameValuePair.INITIAL_SEQUENCE) {
                    li.viewType = ListItem.TYPE_INITIAL;
                } else if (nameValue.sequence == NameValuePair.sequenceCounter) {
                    li.viewType = ListItem.TYPE_COUNTER;
                }
                this.items.add(li);
            }
        }
        setColumnCount(1);
        setItems(this.items);
    }

    public static class SectionViewHolder {
        public ListItem item;
        public TextView subtitleView;
        public TextView titleView;
    }
}
