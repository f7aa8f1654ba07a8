/*
 * Shows a DeviceKey name in a checkable label and, when the background is a LevelListDrawable,
 * picks a level from the key's first value: 4 for the highlight type or either highlight code, 5
 * for the marked code, otherwise 1.
 */
package app.ui.holder;

import com.jalrolor.app.smartlink.R;

import app.device.command.DeviceKey;

import android.graphics.drawable.LevelListDrawable;
import android.view.View;

import com.melritor.app.kit.widget.QADKRecyclerView;
import com.alnorix.core.view.CheckedTextView;

public class LabelViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceKey>{
	
	public CheckedTextView label;
	
	public LabelViewHolder(View itemView) {
		super(itemView);
		// label reuses the base holder's textView, so the layout's text view must be a
		// CheckedTextView.
		label = (CheckedTextView) textView;
		label.setBackgroundResource(R.drawable.select_list_selector_holo_light);
	}
	
	@Override
	public void bind(DeviceKey item) {
		super.bind(item);
		label.setText(item.name);
		itemView.setTag(item);
		if (label.getBackground() instanceof LevelListDrawable) {
			LevelListDrawable ld = (LevelListDrawable) label.getBackground();
			ld.setLevel(1);
			if (item.hasKeyValues()) {
				// 按第一个键码选择背景层级
				if (item.values.get(0).type == DeviceKey.TYPE_HIGHLIGHT
						|| item.values.get(0).keyCode == DeviceKey.CODE_HIGHLIGHT
						|| item.values.get(0).keyCode == DeviceKey.CODE_HIGHLIGHT_ALT) {
					ld.setLevel(4);
				} else if (item.values.get(0).keyCode == DeviceKey.CODE_MARKED) {
					ld.setLevel(5);
				}
			}
		}
	}


}
