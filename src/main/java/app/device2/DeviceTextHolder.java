/*
 * Binds a BrandRecord to a text row showing its model, with an optional label taken from the
 * record's tag and an icon that is hidden when no icon value is set. It inflates the same layout
 * as DeviceItemHolder.createImageTextViewHolder.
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

public class DeviceTextHolder extends QADKRecyclerView.BaseViewHolder<BrandRecord> {
    public CachedAspectRatioImageView icon;
    public TextView label;


    public DeviceTextHolder(View itemView) {
        super(itemView);
        icon = (CachedAspectRatioImageView) itemView.findViewById(R.id.icon_riv17);
        label = (TextView) itemView.findViewById(R.id.label_tv16);
    }



    public static DeviceTextHolder createTextViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.section_small_more_holder, parent, false);
        return new DeviceTextHolder(view);
    }

    @Override
    public void bindData(BrandRecord data, int position) {
        super.bindData(data, position);
        textView.setText(data.deviceModel);
        // The label is hidden first and shown only when tag is a String, such as the Desc value
        // set by ProductApi.parseBrandList; a null or non-String tag leaves it hidden.
        label.setVisibility(View.GONE);
        if (data.tag instanceof String) {
            label.setText(String.valueOf(data.tag));
            label.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(data.deviceIcon)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.loadImage(data.deviceIcon);
        }
    }
}
