/*
 * Binds an expandable device row: bind wires every action view to this holder as click listener
 * and tag, builds the title from the alias plus any remote info from ICLickRemoteHelper, then
 * hides all optional views and reveals only those called for by the item's id, MAC and hub check.
 * bind always hides the footer without reading selected, so a row set expanded shows collapsed
 * again until setExpanded(true) is called after bind.
 */
package app.ui.holder;

import com.jalrolor.app.smartlink.R;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritor.app.kit.widget.QADKRecyclerView;

import iclick.remote.ICLickRemoteHelper;

public class ExpandableViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject>{
	
	private boolean selected = false;
	
	public ImageView iconView;
	public View menuRow, itemRow;
	public ImageView topIcon, middleIcon, bottomIcon;
	public Button optionButton, infoButton, detailButton;
	public Button primaryButton;
	private View footer;
	public TextView statusView, titleView;
	public ImageView extraIcon;
	
	public ExpandableViewHolder(View itemView) {
		super(itemView);
		this.iconView = (ImageView) itemView.findViewById(android.R.id.icon);
		this.itemRow = itemView.findViewById(R.id.divider);
		// The menu row, icons and primaryButton are looked up inside itemRow (the divider view),
		// so the layout must nest them there.
		this.menuRow = this.itemRow.findViewById(R.id.layout_down);
		this.topIcon = (ImageView) this.itemRow.findViewById(R.id.action_one);
		this.middleIcon = (ImageView) this.itemRow.findViewById(R.id.action_two);
		this.bottomIcon = (ImageView) this.itemRow.findViewById(R.id.action_three);
		this.extraIcon = (ImageView) this.itemRow.findViewById(R.id.button_shortcut);
		this.primaryButton = (Button) this.itemRow.findViewById(R.id.button_access);
		this.titleView = (TextView) itemView.findViewById(R.id.title);
		this.statusView = (TextView) itemView.findViewById(R.id.status);
		this.footer = itemView.findViewById(R.id.footer);
		this.detailButton = (Button) itemView.findViewById(R.id.go_to_device);
		this.optionButton = (Button) itemView.findViewById(R.id.share);
		this.infoButton = (Button) itemView.findViewById(R.id.help);
	}
	
	@Override
	public void bind(DeviceControllerObject item) {
		super.bind(item);
		menuRow.setOnClickListener(this);
		topIcon.setOnClickListener(this);
		middleIcon.setOnClickListener(this);
		bottomIcon.setOnClickListener(this);
		extraIcon.setOnClickListener(this);
		footer.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		// optionButton is null-checked here and below, so a layout without the share view still
		// binds; the other lookups are used unchecked.
		if (optionButton != null) {
			optionButton.setOnClickListener(this);
			optionButton.setTag(this);
		}
		primaryButton.setOnClickListener(this);
		// The list's row actions (find, rename, delete, settings, disconnect, devices, hub, update) reach its listener too.
		for (int actionId : new int[]{R.id.button_call, R.id.button_rename, R.id.button_delete, R.id.button_setting, R.id.button_disconnect, R.id.button_manage, R.id.button_scene, R.id.ota_checking_status}) {
			// Ids missing from the layout are skipped, so one holder serves layouts that contain
			// only some of these actions.
			View action = itemView.findViewById(actionId);
			if (action != null) {
				action.setOnClickListener(this);
				action.setTag(this);
			}
		}
		
		// An empty or null info string keeps the plain alias; otherwise the title becomes
		// "Alias(model feature)" built from the parsed info.
		String remoteInf = ICLickRemoteHelper.getDeviceInfo(item);
		textView.setText(item.getAliasOrName());
		if (!TextUtils.isEmpty(remoteInf)) {
			DeviceInfo remoteInfo = ICLickRemoteHelper.parseDeviceInfo(remoteInf);
			textView.setText(item.getAliasOrName() + "(" + remoteInfo.model + " " + ICLickRemoteHelper.getFeatureText(remoteInfo.feature) + ")");
		}
		int remoteIconId = ICLickRemoteHelper.getRemoteIconRes(item);
		iconView.setImageResource(remoteIconId);
		itemView.setTag(this);
		
		bottomIcon.setTag(this);
		topIcon.setTag(this);
		middleIcon.setTag(this);
		menuRow.setTag(this);
		extraIcon.setTag(this);
		footer.setTag(this);
		detailButton.setTag(this);
		primaryButton.setTag(this);
		
		// Every optional view is reset to GONE before the per-item rules, because a recycled
		// holder keeps the previous row's visibility.
		bottomIcon.setVisibility(View.GONE);
		topIcon.setVisibility(View.GONE);
		middleIcon.setVisibility(View.GONE);
		menuRow.setVisibility(View.GONE);
		extraIcon.setVisibility(View.GONE);
		detailButton.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
		statusView.setVisibility(View.GONE);
		if (optionButton != null) {
			optionButton.setVisibility(View.GONE);
		}
		
		// An id of zero or below shows the menu row; a positive id shows the detail button and, if
		// present, optionButton.
		if (item.id <= 0L) {
			menuRow.setVisibility(View.VISIBLE);
		} else {
			detailButton.setVisibility(View.VISIBLE);
			if (optionButton != null) {
				optionButton.setVisibility(View.VISIBLE);
			}
		}
		if (TextUtils.isEmpty(item.mac)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			// The MAC is upper-cased before it is placed into the mac_title_format string.
			titleView.setText(titleView.getResources().getString(R.string.mac_title_format, item.mac.toUpperCase()));
		}
		
		bottomIcon.setVisibility(View.GONE);
		infoButton.setVisibility(View.GONE);
		primaryButton.setVisibility(View.VISIBLE);
		// Hub remotes swap primaryButton for infoButton; infoButton's listener and tag are set
		// only on this path.
		if (ICLickRemoteHelper.isHubRemote(item)) {
			infoButton.setOnClickListener(this);
			infoButton.setTag(this);
			infoButton.setVisibility(View.VISIBLE);
			primaryButton.setVisibility(View.GONE);
		}
	}

	public void setExpanded(boolean b) {
		this.selected = b;
		if (footer != null && b) {
			footer.setVisibility(View.VISIBLE);
		} else {
			footer.setVisibility(View.GONE);
		}
	}

}
