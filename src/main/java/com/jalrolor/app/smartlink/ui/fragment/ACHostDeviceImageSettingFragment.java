/*
 * Shows a device's selectable images in a three-column grid and lets the user view one full screen
 * or make it the device image. onCreate looks the device up by the SID argument and copies its
 * imageUrls into ImageAdapter, and onViewCreated wires the grid to that adapter with this fragment
 * as click listener. A tap opens a two-item menu; choosing a different image sends a change
 * request through the gateway, and on success the device's image and keymap are updated and
 * stored, the grid is redrawn and a DeviceChangeEvent is posted. currentImage is shared state: the
 * adapter highlights the cell whose path equals it.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import account.AccountManager;
import account.AccountInfo;
import app.address.AddressInfo;
import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import event.DeviceChangeEvent;
import dialog.DialogHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.RequestHelper;

import org.greenrobot.eventbus.EventBus;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melritor.app.kit.ui.activity.SupportUrlSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/*** 选择智能设备图片
 */
public class ACHostDeviceImageSettingFragment extends QADKFragment implements AdapterView.OnItemClickListener {
	/**
	 * Null when the SID argument is missing or not positive, or when no controller matches it; the
	 * grid then stays empty.
	 */
	private DeviceControllerObject device;
	
	private GridView gridView;
	private ImageAdapter adapter; 
	/**
	 * Starts as an empty string so the equals() checks in showImageMenu and getView have a
	 * receiver before a device is loaded; onCreate replaces it with device.deviceImage.
	 */
	private String currentImage = "";

	/**
	 * Tag kept on each grid cell, pairing the cell's image view with the URL it currently shows so
	 * a click can recover both.
	 */
	public class ImageHolder{
		private CachedAspectRatioImageView imageView;
		private String imagePath;
	}
	/**
	 * Item 0 of the choices array opens a full-screen viewer for the tapped image. Item 1 selects
	 * it as the device image, but only when it differs from currentImage, so no request is sent
	 * for an unchanged choice.
	 */
	private void showImageMenu(final ImageHolder holder) {
		new AlertDialog.Builder(getActivity())
		.setItems(R.array.host_image_choices_1, new DialogInterface.OnClickListener() {                    
            @Override          
            public void onClick(DialogInterface dialog, int which) {
            	if (which==0) {
					SupportUrlSingleTouchImageViewActivity.start(getActivity(), holder.imagePath, holder.imageView);
				} else if (which==1) {
					if (!currentImage.equals(holder.imagePath)) {
						changeDeviceImage(holder.imagePath);
					}
				}
            }                    
        })   
	.setNegativeButton(android.R.string.cancel, null)
	.show();
	}
	
	private void changeDeviceImage(final String imageUrl) {
		// The progress dialog with id 10008 opened here is closed in onComplete; the request
		// carries the account credentials, the device id, the current home id and the chosen URL.
		showDialog(10008);
		try {
			AccountInfo userInfo = AccountManager.getInstance().getAccountInfo();
			JSONObject queryObject = new JSONObject();
			queryObject.put("uid", userInfo.uid);
			queryObject.put("pwd", userInfo.pwd);
			queryObject.put("deviceinfo_userinfo_id", device.id);
			queryObject.put("home_id", AddressInfo.current.homeId);
			queryObject.put("imageStr", imageUrl);
			GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.user.device.image.change", queryObject, false), new RequestHelper.RequestCallback() {
				
				@Override
				public void onComplete(ApiResponse response) {
					dismissDialog(10008);
					if (response.isSuccess()) {
						// Redraws the grid so the highlight moves to the cell matching
						// currentImage, which onResult sets.
						adapter.notifyDataSetChanged();
						SmartLinkApplication.current().showToast(response.message);
						DebugLog.debugPrint("ACHostDeviceImageSettingFragment", "updateHostImage deviceChangeEvent notify model_update_device_controller_device_image event "+device.getDisplayName());
						DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
						// Listeners of this event id receive the same device object whose image
						// fields onResult changed.
						deviceChangeEvent.eventId = R.id.model_update_device_controller_device_image;
						deviceChangeEvent.data = device;
						EventBus.getDefault().post(deviceChangeEvent);
					} else {
						DialogHelper.showMessageDialog(getActivity(), response.message);
					}
				}

				@Override
				public void onResult(ApiResponse response) {
					if (response.isSuccess()) {
						// Both fields change here so the grid highlight and the device object
						// follow the server's answer.
						currentImage = imageUrl;
						device.deviceImage = currentImage;
						try {
							// keymap must parse as a JSON object; otherwise the stored row is
							// not written, though the in-memory image has already changed.
							JSONObject extraJsonObject = new JSONObject(device.keymap);
							extraJsonObject.put("device_image", device.deviceImage);
							device.keymap = extraJsonObject.toString();
							// device.insert writes the updated record through the content
							// resolver; its return value is only logged.
							DebugLog.debugPrint("ACHostDeviceImageSettingFragment", "updateHostImage update local date "+device.insert(getActivity().getContentResolver(), null));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing SID reads as 0, which skips the lookup and leaves device null.
		long sid = args.getLong("Intents:extra_SID", 0);
		if (sid>0) {
			device = ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
		}
		
		adapter = new ImageAdapter();
		
		// The URL array is copied into a list for the adapter; a device without imageUrls leaves
		// the adapter empty, so getCount returns 0.
		if (device!=null && device.imageUrls != null) {
			currentImage = device.deviceImage;
			final int length = device.imageUrls.length;
			final ArrayList<String> imageUrls = new ArrayList<String>(length);
			for (int i=0;i<length;i++) {
				imageUrls.add(device.imageUrls[i]);
			}
			adapter.setImages(imageUrls);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_grid_view, container, false);
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag was set in ImageAdapter.getView, so it holds the path of the cell that was
		// tapped.
		showImageMenu((ImageHolder) view.getTag());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		// Three stretched columns with 10 dp gaps, converted to pixels for the screen density.
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setHorizontalSpacing(DensityUtil.dpToPx(getActivity(), 10.0F));
		gridView.setVerticalSpacing(DensityUtil.dpToPx(getActivity(), 10.0F));
		gridView.setAdapter(adapter);
	}
	
	private class ImageAdapter extends BaseAdapter {
		private ArrayList<String> images = null;
		
		/**
		 * Keeps the list by reference and asks the grid to redraw.
		 */
		public void setImages(ArrayList<String> images) {
			this.images = images;
			notifyDataSetChanged();
		}
		
		@Override
		public String getItem(int position) {
			return images.get(position);
		}
		
		/**
		 * Selected cells get the primary color as background, others a fully transparent one.
		 */
		public void setSelectedState(CachedAspectRatioImageView image, boolean selected) {
			if (selected) {
				image.setBackgroundResource(R.color.appColorPrimary);
			} else {
				image.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}
		
		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled cell and its holder when given one; the path, image and selection
		 * state are rewritten every time because a recycled cell may have shown another position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder imageHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.device_image_setting_gridview_item, parent, false);
				imageHolder = new ImageHolder();
				imageHolder.imageView = (CachedAspectRatioImageView) convertView;
				convertView.setTag(imageHolder);
			} else {
				imageHolder = (ImageHolder) convertView.getTag();
			}
			imageHolder.imagePath = getItem(position);
			imageHolder.imageView.setImageUrl(imageHolder.imagePath);
			setSelectedState(imageHolder.imageView, currentImage.equals(imageHolder.imagePath));
			return convertView;
		}

	}
}
