package com.melritor.app.kit.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.fragment.AddressChooseDialogFragment;

import app.address.AddressInfo;

/**
 * The address part of the home form: the province/city/district line (a tap opens the
 * province-city-district picker, AddressChooseDialogFragment) and the detail address input.
 * The projections read the region table (province at column 3, city 4, district 5, admin_code).
 */
public class ProCityDisEditPopView {
    public static final String[] ADDRESS_PROJECTION = {"_id", "admin_code", "region_code", "province", "city", "region_name"};
    public static final String[] CITY_PROJECTION = ADDRESS_PROJECTION;
    public static final String[] PROVINCE_PROJECTION = ADDRESS_PROJECTION;

    private final FragmentActivity activity;
    private final TextView regionView;
    private final EditText detailInput;
    private AddressInfo address = new AddressInfo();

    public ProCityDisEditPopView(FragmentActivity activity, View root) {
        this.activity = activity;
        this.regionView = root.findViewById(R.id.edit_city);
        this.detailInput = root.findViewById(R.id.edit_place_detail);
        if (regionView != null) {
            regionView.setOnClickListener(v -> showPicker());
        }
    }

    /** Opens the picker; the chosen province, city, district and admin code replace the address's. */
    public void showPicker() {
        AddressChooseDialogFragment picker = new AddressChooseDialogFragment();
        picker.setOnAddressConfirmedListener(result -> {
            address.province = result.province;
            address.city = result.city;
            address.district = result.district;
            address.adminCode = result.adminCode;
            showRegion();
        });
        picker.show(activity.getSupportFragmentManager(), "ProCityDisEditPopView:AddressChooseDialogFragment");
    }

    public void setAddress(AddressInfo address) {
        this.address = address != null ? address : new AddressInfo();
        showRegion();
        if (detailInput != null) {
            detailInput.setText(this.address.detailAddress);
        }
    }

    /** The address with the detail text as typed (trimmed). */
    public AddressInfo getAddress() {
        if (detailInput != null) {
            address.detailAddress = detailInput.getText().toString().trim();
        }
        return address;
    }

    private void showRegion() {
        if (regionView != null) {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{address.province, address.city, address.district}) {
                if (part != null && part.length() > 0) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(part);
                }
            }
            regionView.setText(text);
        }
    }
}
