/*
 * Checks HomeAddress without any UI. writeToBundle puts a sample customer into a Bundle that both
 * AddressInfo.readFromBundle and HomeAddress.fromBundle read back. matches finds the customer by a
 * lower-case name or by a leading part of the phone, and fromBundle(null) yields a customer
 * without a uuid.
 */
package com.jalrolor.app.smartlink.kt.integrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.address.AddressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An integrator's customer: the editor's launch arguments carry it to both readers (the kit's
 * address form and HomeAddress.fromBundle), and the customer search finds it by name (any case) or phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeAddressTest {

    /**
     * One fixed customer for both tests; its name, phone, district and uuid are the values
     * asserted below.
     */
    private static HomeAddress customer() {
        return new HomeAddress("creator-1", "C01", "Shop 3", "2026-12-01", "uuid-7",
                "Li Lei", "13800000000", "Zhejiang", "Hangzhou", "Xihu", "Road 1");
    }

    @Test
    public void editorArgumentsCarryTheCustomerToBothReaders() {
        Bundle args = new Bundle();
        HomeAddress.Companion.writeToBundle(customer(), args);

        AddressInfo form = new AddressInfo();
        AddressInfo.readFromBundle(form, args);
        assertEquals("Li Lei", form.contactName);
        assertEquals("13800000000", form.contactPhone);
        assertEquals("Xihu", form.district);
        assertEquals("Road 1", form.detailAddress);

        // Reading the same Bundle back keeps the uuid and the note "Shop 3", which the address
        // form does not carry.
        HomeAddress back = HomeAddress.Companion.fromBundle(args);
        assertTrue(back.hasUuid());
        assertEquals("uuid-7", back.getUuid());
        assertEquals("Shop 3", back.getNote());
        assertEquals("Hangzhou", back.city);
        assertEquals("Li Lei", back.contactName);
    }

    @Test
    public void searchFindsTheCustomerByNameOrPhone() {
        HomeAddress c = customer();
        // Lower-case "li lei" still matches "Li Lei", and "13800" matches the start of the phone.
        assertTrue(c.matches("li lei"));
        assertTrue(c.matches("13800"));
        assertFalse(c.matches("nobody"));
        assertFalse(HomeAddress.Companion.fromBundle(null).hasUuid());
    }
}
