/*
 * Binds a BrandRecord to a list row that shows its device name, its brand in a secondary label and
 * its icon, hiding the label or icon when the value is empty. The two factories inflate different
 * layouts into the same holder, so both layouts need the icon_riv17 and label_tv16 ids.
 */
package app.device2;

import com.jalrolor.app.smartlink.R;

import app.device.command.BrandRecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

/**
 * 带图片和文字的Item
 *
 */
public class DeviceItemHolder extends QADKRecyclerView.BaseViewHolder<BrandRecord> {
    public CachedAspectRatioImageView icon;
    public TextView label;

    public DeviceItemHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated layout lacks the id, and bindData would then
        // fail on setVisibility.
        icon = (CachedAspectRatioImageView) itemView.findViewById(R.id.icon_riv17);
        label = (TextView) itemView.findViewById(R.id.label_tv16);
    }

    public static DeviceItemHolder createImageViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_small_holder, parent, false);
        return new DeviceItemHolder(view);
    }

    public static DeviceItemHolder createImageTextViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.section_small_more_holder, parent, false);
        return new DeviceItemHolder(view);
    }

    @Override
    public void bindData(BrandRecord data, int position) {
        super.bindData(data, position);
        textView.setText(data.deviceName);
        // Each branch sets visibility explicitly, so binding the holder again to another record
        // does not keep the previous record's shown or hidden state.
        if (!TextUtils.isEmpty(data.brand)) {
            label.setVisibility(View.VISIBLE);
            label.setText(data.brand);
        } else {
            label.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(data.deviceIcon)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.loadImage(data.deviceIcon);
        }
    }
}
