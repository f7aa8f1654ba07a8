/*
 * Binds a RemoteItem to one inflated list row: the text shows the device display name, and the
 * delete button sends its clicks to this holder.
 */
package app.remote;

import com.jalrolor.app.smartlink.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.widget.QADKRecyclerView;

public class ItemViewHolder extends QADKRecyclerView.BaseViewHolder<RemoteItem>{
	private View deleteButton;
	public RemoteItem item;
	
	public ItemViewHolder(View itemView) {
		super(itemView);
		deleteButton = itemView.findViewById(R.id.btn_delete);
	}
	
    public static ItemViewHolder create(ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView adds the row itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_remote_section, parent, false));
    }

	@Override
	public void bindData(RemoteItem data, int pos) {
		super.bindData(data, pos);
		textView.setText(data.device.getDisplayName());
		// The holder is both the listener and the tag, so a click handler can reach the holder and
		// its item.
		deleteButton.setOnClickListener(this);
		deleteButton.setTag(this);
		item = data;
	}


}
