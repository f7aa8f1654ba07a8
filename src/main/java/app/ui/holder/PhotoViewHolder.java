/*
 * Binds a RoomObject to a thumbnail and name, falling back to a bundled photo drawable when the
 * icon string is empty or null.
 */
package app.ui.holder;

import com.jalrolor.app.smartlink.R;

import app.device.command.RoomObject;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

public class PhotoViewHolder extends QADKRecyclerView.BaseViewHolder<RoomObject>{
	
	public CachedAspectRatioImageView thumbnail;
	
	public PhotoViewHolder(View itemView) {
		super(itemView);
		thumbnail = (CachedAspectRatioImageView) itemView.findViewById(R.id.thumbnail);
		// Reassigns the inherited textView to the name view, so bind writes the room name there.
		textView = (TextView) itemView.findViewById(R.id.name);
	}
	
	@Override
	public void bind(RoomObject item) {
		if (TextUtils.isEmpty(item.icon)) {
			thumbnail.setImageResource(R.drawable.ic_photo_large);
		} else {
			thumbnail.displayImage(item.icon);
		}
		textView.setText(item.name);
	}


}
