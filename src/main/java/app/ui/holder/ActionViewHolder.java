/*
 * Binds one device-controller row in a recycler list: bind resets every icon and the subtitle to a
 * default state, then picks one of two layouts depending on whether StudyCodeCodec reports that
 * the item needs an extra payload. Each clickable view gets this holder as both its click listener
 * and its tag, so one shared handler can tell which holder's view was tapped.
 */
package app.ui.holder;

import com.jalrolor.app.smartlink.R;

import app.device.command.DeviceControllerObject;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

import app.command.StudyCodeCodec;

public class ActionViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject>{
	
	private TextView subtitleView;
	private CachedAspectRatioImageView iconView;
	private TextView badgeView;
	public ImageView primaryIcon, secondaryIcon, downloadIcon, deleteIcon;
	protected View container;
	
	public ActionViewHolder(View itemView) {
		super(itemView);
		subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
		iconView = (CachedAspectRatioImageView) itemView.findViewById(android.R.id.icon);
		badgeView = (TextView) itemView.findViewById(R.id.badge);
		primaryIcon = (ImageView) itemView.findViewById(R.id.button_more);
		secondaryIcon = (ImageView) itemView.findViewById(R.id.button_copy);
		downloadIcon = (ImageView) itemView.findViewById(R.id.button_share);
		deleteIcon = (ImageView) itemView.findViewById(R.id.button_delete);
		container = itemView.findViewById(R.id.itemRoot);
	}
	

	@Override
	public void bind(DeviceControllerObject item) {
		super.bind(item);
		container.setOnClickListener(this);
		primaryIcon.setOnClickListener(this);
		downloadIcon.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);
		secondaryIcon.setOnClickListener(this);
		
		// Defaults are reapplied on every bind because holders are recycled; without this, icons
		// shown for one item would stay visible on the next.
		subtitleView.setVisibility(View.GONE);
		primaryIcon.setVisibility(View.VISIBLE);
		downloadIcon.setVisibility(View.INVISIBLE);
		deleteIcon.setVisibility(View.INVISIBLE);
		secondaryIcon.setVisibility(View.INVISIBLE);
		
		// Payload items show secondaryIcon and deleteIcon and use the brand as subtitle when it is
		// set; other items show downloadIcon and deleteIcon instead.
		if (StudyCodeCodec.needsExtraPayload(item)) {
			secondaryIcon.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
			StudyCodeCodec.getProtocolType(item);
			if (!TextUtils.isEmpty(item.brand)) {
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(item.brand);
			}
			textView.setText(item.getAliasOrName());
			badgeView.setVisibility(View.GONE);
		} else {
			textView.setText(item.getAliasOrName());
			secondaryIcon.setVisibility(View.INVISIBLE);
			downloadIcon.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
			if (item.isTypeThree()) {
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(itemView.getContext().getString(R.string.mac_title_format, item.mac));
			}
			// Both checks write the same MAC-format subtitle, so an item matching both still ends
			// with one identical subtitle.
			if (item.isModelB74()) {
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(itemView.getContext().getString(R.string.mac_title_format, item.mac));
				primaryIcon.setVisibility(View.VISIBLE);
			}
		}
		// An empty or null icon URL falls back to a bundled drawable rather than leaving the
		// previous row's image in place.
		if (!TextUtils.isEmpty(item.deviceIcon)) {
			iconView.displayImage(item.deviceIcon);
		} else {
			iconView.setImageResource(R.drawable.ic_remote_class_other);
		}
		
		// The tags let the shared click listener map the clicked view back to this holder.
		deleteIcon.setTag(this);
		primaryIcon.setTag(this);
		secondaryIcon.setTag(this);
		downloadIcon.setTag(this);
		container.setTag(this);
	}
}
