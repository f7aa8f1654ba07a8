/*
 * Pairs a button code with a RemoteItem; the label is the device alias or name, or empty without
 * one.
 */
package app.remote;

import app.device.command.LabelProvider;

public class KeyItem extends LabelProvider{
	public int code;
	public RemoteItem item;
	
	public KeyItem(int code,RemoteItem item) {
		this.code = code;
		this.item = item;
	}
		
	@Override
	public String getLabel() {
		if(item != null && item.device != null) {
			return item.device.getAliasOrName();
		}
		return "";
	}
	
}
