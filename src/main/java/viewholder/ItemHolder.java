package viewholder;

import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.QADKRecyclerView;

import app.device.command.BusCwpRule;

/**
 * A row of the bus-rule (CWP) lists: keeps its rule in {@link #item}, shows the rule's protocol name and
 * hands clicks on the row's action views to the list, each view tagged with this holder.
 */
public class ItemHolder extends QADKRecyclerView.BaseViewHolder<BusCwpRule> {
    private static final int[] ACTION_VIEW_IDS = {R.id.btnDeviceAdd, R.id.btnDeviceEdit, R.id.cwp_sync_device_list,
            R.id.device_danger_action_layout, R.id.button_new, R.id.button_sync, R.id.itemRoot};

    public BusCwpRule item;

    public ItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(BusCwpRule item) {
        this.item = item;
        if (textView != null) {
            textView.setText(item.protocolName);
        }
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        super.setClickListener(listener);
        for (int id : ACTION_VIEW_IDS) {
            View view = itemView.findViewById(id);
            if (view != null) {
                view.setTag(this);
                view.setOnClickListener(listener);
            }
        }
    }
}
