/*
 * Adapter that creates every row, whatever the view type, with
 * DeviceItemHolder.createImageTextViewHolder, which inflates section_small_more_holder.
 */
package app.device2;

import app.device.command.BrandRecord;

import android.content.Context;
import android.view.ViewGroup;

import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

public class ImageDeviceAdapter extends RecyclerBaseAdapter<BrandRecord> {
    private Context context;

    public ImageDeviceAdapter(Context context) {
        this.context = context;
    }



    @Override
    public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DeviceItemHolder.createImageTextViewHolder(context, parent);
    }
}
