/*
 * Holds a contact's home address plus record fields (creator, code, note, create time, uuid) on
 * top of AddressInfo, and converts it to and from Android Bundles and org.json objects. Two key
 * sets are in use: toBundle writes long flat keys such as contact_name and district, while the
 * nested bundle from writeToBundle and fromJson use short keys such as name, tel, prov and area.
 * fromBundle reads only the nested bundle, so a Bundle made by toBundle alone reads back as an
 * empty address. Every field defaults to an empty string, and only the note can change after
 * construction.
 */
package com.jalrolor.app.smartlink.kt.integrator

import android.os.Bundle
import app.address.AddressInfo
import search.SearchableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HomeAddress : AddressInfo, SearchableItem {

    private val creator : String
    private val code : String
    /**
     * The only var field; setNote replaces it, and toBundle, toJson and matches read the current
     * value.
     */
    private var note : String
    private val createTime : String
    private val uuid : String
    /**
     * fromBundle and fromJson pass arguments by position in this order, so reordering parameters
     * would silently move values between fields; with no arguments every field is empty, which is
     * the fallback both parsers return.
     */
    constructor(creator: String = "",
                code: String= "",
                note: String = "",
                create_time: String = "",
                uuid: String = "",
                name: String = "",
                tel: String = "",
                province: String = "",
                city: String = "",
                area: String = "",
                detailAddress: String = "")
            : super() {
        this.creator = creator
        this.code = code
        this.note = note
        this.createTime = create_time
        this.uuid = uuid

        // These properties come from AddressInfo and are set after its no-argument constructor
        // runs; the area argument is stored as district.
        this.contactName = name
        this.contactPhone = tel
        this.province = province
        this.city = city
        this.district = area
        this.detailAddress = detailAddress
    }

    // Name and phone are matched ignoring case, the address parts and the note with case
    override fun matches(lowerCaseFilter: String): Boolean {
        // The first two checks pass true and the rest pass false, so this flag decides case
        // matching per field.
        if (contactName.contains(lowerCaseFilter, true)
            || contactPhone.contains(lowerCaseFilter, true)
            || detailAddress.contains(lowerCaseFilter)
            || province.contains(lowerCaseFilter)
            || city.contains(lowerCaseFilter)
            || district.contains(lowerCaseFilter)
            || note.contains(lowerCaseFilter)
        ) {
            return true
        }
        return false
    }

    fun toBundle(): Bundle {
        // The area goes under "district" and the street part under "address", unlike the nested
        // bundle and JSON, which use "area".
        val bundle = Bundle().apply { putString("contact_name", contactName); putString("contact_phone", contactPhone); putString("province", province); putString("city", city); putString("district", district); putString("address", detailAddress) }
        bundle.putString("creator", creator)
        bundle.putString("code", code)
        bundle.putString("note", note)
        bundle.putString("create_time", createTime)
        bundle.putString("uuid", uuid)
        return bundle
    }

    fun hasUuid() : Boolean {
        // False for a default-built address and for one parsed from input that had no uuid key.
        return uuid.isNotEmpty()
    }
    fun getCreateTime() : String {
        return createTime
    }
    fun getNote() : String {
        return note
    }
    fun getUuid() : String {
        return uuid
    }

    fun setNote(newNote: String) {
        note = newNote
    }

    companion object {
        /**
         * Puts the address into launch arguments: the flat keys of toBundle for the edit form
         * (AddressInfo.readFromBundle) and the nested "HomeObjectBase" bundle that fromBundle reads.
         */
        fun writeToBundle(address: HomeAddress, bundle: Bundle) {
            // The flat keys are added first so both forms travel in one bundle; the nested copy
            // repeats the same eleven values under short keys.
            bundle.putAll(address.toBundle())
            val home = Bundle()
            home.putString("uuid", address.uuid)
            home.putString("name", address.contactName)
            home.putString("tel", address.contactPhone)
            home.putString("prov", address.province)
            home.putString("city", address.city)
            home.putString("area", address.district)
            home.putString("address", address.detailAddress)
            home.putString("creator", address.creator)
            home.putString("code", address.code)
            home.putString("note", address.note)
            home.putString("create_time", address.createTime)
            bundle.putBundle("HomeObjectBase", home)
        }

        // Reads the nested "HomeObjectBase" bundle; without it an empty address is returned
        fun fromBundle(data: Bundle?) : HomeAddress {
            // A null data argument and a missing HomeObjectBase entry both reach the empty-address
            // return; any absent key inside the bundle reads as empty through the getString
            // fallback.
            val homeBundle = data?.getBundle("HomeObjectBase")
            if (homeBundle != null) {
                val id = homeBundle.getString("uuid", "")
                val name = homeBundle.getString("name", "")
                val phone = homeBundle.getString("tel", "")
                val province = homeBundle.getString("prov", "")
                val city = homeBundle.getString("city", "")
                val area = homeBundle.getString("area", "")
                val address = homeBundle.getString("address", "")
                val creator = homeBundle.getString("creator", "")
                val code = homeBundle.getString("code", "")
                val note = homeBundle.getString("note", "")
                val createTime = homeBundle.getString("create_time", "")
         
                return HomeAddress(creator, code, note, createTime, id, name, phone, province, city, area, address)
            }
            return HomeAddress()
        }

        fun fromJson(jsonObject: JSONObject): HomeAddress {
            // optString gives an empty string for a missing key, so partial objects, such as those
            // toJson writes without creator, code and create_time, still build an address.
            val id = jsonObject.optString("uuid")
            val name = jsonObject.optString("name")
            val phone = jsonObject.optString("tel")
            val province = jsonObject.optString("prov")
            val city = jsonObject.optString("city")
            val area = jsonObject.optString("area")
            val address = jsonObject.optString("address")
            val creator = jsonObject.optString("creator")
            val code = jsonObject.optString("code")
            val note = jsonObject.optString("note")
            val createTime = jsonObject.optString("create_time")

            return HomeAddress(creator, code, note, createTime, id, name, phone, province, city, area, address)
        }

        @Throws(JSONException::class)
        fun listFromJson(jsonArray: JSONArray): java.util.ArrayList<HomeAddress> {
            // Capacity is set from the array length and order is kept; getJSONObject throws
            // JSONException for an element that is not an object, which aborts the whole list.
            val list = java.util.ArrayList<HomeAddress>(jsonArray.length())
            for (index in 0 until jsonArray.length()) {
                val homeJson = jsonArray.getJSONObject(index)
                val home = fromJson(homeJson)
                list.add(home)
            }
            return list
        }
    }
}
