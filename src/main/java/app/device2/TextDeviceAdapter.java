/*
 * Adapter that creates every row, whatever the view type, with
 * DeviceItemHolder.createImageViewHolder, which inflates view_small_holder; rows are bound by
 * DeviceItemHolder.bindData.
 */
package app.device2;

import app.device.command.BrandRecord;

import android.content.Context;
import android.view.ViewGroup;

import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

public class TextDeviceAdapter extends RecyclerBaseAdapter<BrandRecord> {
    private Context context;

    public TextDeviceAdapter(Context context) {
        this.context = context;
    }


    @Override
    public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DeviceItemHolder.createImageViewHolder(context, parent);
    }
}
