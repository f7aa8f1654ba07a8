package app.ui.holder;

import app.device.command.DeviceControllerObject;

import android.view.View;

import com.jalrolor.app.smartlink.widget.devicecheck.AbstractDeviceCheckView;
import com.melritor.app.kit.widget.QADKRecyclerView;

public class DeviceViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject>{
	
	public AbstractDeviceCheckView deviceView;
	
	public DeviceViewHolder(View itemView) {
		super(itemView);
		// The whole item view is used as the device widget, so the layout root must be a
		// AbstractDeviceCheckView.
		deviceView = (AbstractDeviceCheckView) itemView;
	}
	
	/**
	 * This is a separate method, not an override of bind.
	 */
	public void bindDevice(DeviceControllerObject item) {
		deviceView.setSmartDeviceControllerObject(item);
		deviceView.setDeviceName(item.getAliasOrName());
	}

	/** The row view's own buttons forward their clicks to the same listener (tagged with this holder). */
	@Override
	public void setClickListener(View.OnClickListener listener) {
		super.setClickListener(listener);
		deviceView.setOnClickListenerProxy(listener);
	}
	
}
