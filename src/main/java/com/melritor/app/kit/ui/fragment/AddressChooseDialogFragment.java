/*
 * Shows a bottom-sheet picker with three wheels for province, city and district, filled from the
 * address content provider. onViewCreated loads every province into wheel 1 and triggers a change
 * for the first one. A province change loads that province's cities into wheel 2 and cascades to
 * the first city, and a city change loads its districts into wheel 3. City and district lists are
 * cached per province and city. On confirmation the dialog builds an AddressInfo, looks up its
 * admin code, dismisses itself and notifies the listener.
 */
package com.melritor.app.kit.ui.fragment;

import app.util.DebugLog;

import app.address.AddressInfo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.R;
import com.melritor.app.kit.database.AddressProvider.AddressTable;
import com.melritor.app.kit.widget.ProCityDisEditPopView;
import com.melritor.app.kit.widget.wheel.AddressWheelPickerPanel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.MainHandler;

/** 省市区三级地址选择底部弹窗 */
public class AddressChooseDialogFragment extends BottomSheetDialogFragment {
	
	/**
	 * The inflated root view itself, set in onViewCreated.
	 */
	private AddressWheelPickerPanel wheelPicker;
	private OnAddressConfirmedListener listener;
	
	/**
	 * Keys are "city_" plus the province, and "area_" plus the province, "_" and the city. A null
	 * list, stored when the query returned no cursor, reads back as null and so is queried again.
	 */
	private HashMap<String, List<String>> addressCache = new HashMap<>();

	
	private AddressWheelPickerPanel.OnAddressChangeListener changeListener = new AddressWheelPickerPanel.OnAddressChangeListener() {
		@Override
		public void onAddressSelected(CharSequence pro, CharSequence city, CharSequence dis) {
			AddressInfo result = new AddressInfo();
			result.province = pro.toString();
			result.city = city.toString();
			result.district = dis.toString();
			// Matches the row with all three selected names.
			String where = "province='"+pro+"' and city='"+city+"' and region_name='"+dis+"'";
			Cursor cursor = getContext().getContentResolver().query(AddressTable.CONTENT_URI, ProCityDisEditPopView.ADDRESS_PROJECTION, where, null, null);
			// The first matching row supplies admin_code. With no match, adminCode stays unset.
			if (cursor.moveToNext()) {
				result.adminCode = cursor.getString(cursor.getColumnIndex("admin_code"));
			}
			cursor.close();
			
			
			// The dialog is dismissed before the listener is called.
			dismiss();
			if (listener != null) {
				listener.onAddressConfirmed(result);
			}
			DebugLog.debugPrint("AddressChooseDialogFragment", "onAddressConfirmed "+result.adminCode);
			
		}

		@Override
		public void onCancel() {
			dismiss();
		}

		@Override
		public void onWheelChanged(int wheel, CharSequence text) {
			// Wheels 1, 2 and 3 hold province, city and district, matching the setWheelData calls.
			if (wheel == 1) {
				//pro changed, update city wheel
				List<String> cityList = addressCache.get("city_"+text);
				if (cityList == null) {
					// GROUP BY city gives one row per city of the province.
					String where = "province='"+text+"' and (city IS NOT NULL) GROUP BY (city)";
					
					Cursor cursor = getContext().getContentResolver().query(AddressTable.CONTENT_URI, ProCityDisEditPopView.CITY_PROJECTION, where, null, null);
					if (cursor != null) {
						cityList = new ArrayList<>(cursor.getCount());
						while (cursor.moveToNext()) {
							// The city name is read from column 4 of CITY_PROJECTION.
							cityList.add(cursor.getString(4));
						}
						cursor.close();
					}
					addressCache.put("city_"+text, cityList);
				}
				wheelPicker.setWheelData(2, cityList);
				if (cityList != null && cityList.size() > 0) {
					// Cascades into the wheel 2 branch for the first city, so the district wheel
					// always belongs to the new province.
					onWheelChanged(2, cityList.get(0));
				}
				
			} else if (wheel == 2) {
				//city changed, update area wheel
				List<String> areaList = addressCache.get("area_"+wheelPicker.getSelectedText(1)+"_"+text);
				// Both the key and the query use the province currently selected on wheel 1.
				if (areaList == null) {

					String where = "province='"+wheelPicker.getSelectedText(1)+"' and city='"+text+"'";
					// Districts are ordered by region_code, and the name is read from column 5.
					Cursor cursor = getContext().getContentResolver().query(AddressTable.CONTENT_URI, ProCityDisEditPopView.ADDRESS_PROJECTION, where, null, "region_code");
					if (cursor != null) {
						areaList = new ArrayList<>(cursor.getCount());
						while (cursor.moveToNext()) {
							areaList.add(cursor.getString(5));
						}
						cursor.close();
					}
					addressCache.put("area_"+wheelPicker.getSelectedText(1)+"_"+text, areaList);
				}
				// The district wheel is the last level, so there is nothing further to cascade.
				wheelPicker.setWheelData(3, areaList);
				
			}
		}
		
	};

	public void setOnAddressConfirmedListener(OnAddressConfirmedListener listener) {
        this.listener = listener;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.address_wheel_picker_panel, container, false);
	}

	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout's root must be an AddressWheelPickerPanel, or this cast fails.
		this.wheelPicker = (AddressWheelPickerPanel) view;
		wheelPicker.setOnAddressChangeListener(changeListener);
		
		//一次性获得所有的省
		Cursor cursor = getContext().getContentResolver().query(AddressTable.CONTENT_URI, ProCityDisEditPopView.PROVINCE_PROJECTION, "(province IS NOT NULL) GROUP BY (province)", null, null);
		// Stays null only when the query returns no cursor. An empty result still gives an empty
		// list.
		List<String> proList = null;
		if (cursor != null) {
			proList = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				proList.add(cursor.getString(3));
			}
			cursor.close();
		}
		
		// Without a cursor there is nothing to pick, so a message is shown and the sheet closes.
		if (proList == null) {
			MainHandler.getInstance().showMessage(R.string.no_addresses_data);
			dismiss();
		} else {
			wheelPicker.setWheelData(1, proList);
			if (proList.size() > 0) {
				// Triggers the cascade for the first province, so the city and district wheels are
				// filled when the sheet opens.
				changeListener.onWheelChanged(1, proList.get(0));
			}
		}
	}

	/**
	 * Receives the chosen address. adminCode may be unset if no matching row was found.
	 */
	public interface OnAddressConfirmedListener {

    	/**
    	 * 用户完成了地址的选择
		 * @param result 包括用户的选择地址
		 */
	    void onAddressConfirmed(AddressInfo result);
    }

}
