/*
 * Binds a device to a grid cell showing its name and icon; createView inflates the grid layout
 * whose android.R.id.icon view the constructor casts to CachedAspectRatioImageView.
 */
package app.ui.holder;

import com.jalrolor.app.smartlink.R;

import app.device.command.DeviceControllerObject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

public class ThumbnailViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {
	
	public CachedAspectRatioImageView thumbnail;

	public ThumbnailViewHolder(View itemView) {
		super(itemView);
		thumbnail = (CachedAspectRatioImageView) itemView.findViewById(android.R.id.icon);
	}
	
	/**
	 * 创建对应ViewHolder的视图
	 * @param inGroupContext 是否是groupcontext，用在附在父容器之上
	 */
    public static View createView(Context parentContext, ViewGroup parent, boolean inGroupContext) {
		// inGroupContext is passed as attachToRoot; when true, the returned view is the parent,
		// not the new cell.
		return LayoutInflater.from(parentContext).inflate(R.layout.device_select_icon_grid_item, parent, inGroupContext);
	}

	@Override
	public void bind(DeviceControllerObject item) {
		super.bind(item);
		// Shows deviceName directly, not getAliasOrName as the other device holders do.
		textView.setText(item.deviceName);
		thumbnail.loadImage(item.deviceIcon, null);
	}
	

}
