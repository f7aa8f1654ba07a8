/*
 * Switch-state device that adds three things to the inherited JSON form: whether the 0x1001
 * register status has been read, its raw hex string, and the selected switch value. toJson and
 * fromJson mirror each other: the read flag is always written, and the other two keys only when it
 * is true. isFresh also requires the status to have been read, and getDisplayValue yields text
 * only for a status code or a selected value of 4.
 */
package app.heatpump;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSwitchState extends RangeDevice implements ValueListener
{
    public boolean statusRead = false; ////寄存器0x1001状态是否已读取
    public String fullStateHex = "";    ////整个寄存器0x1001的返回HEX字符串


    public SystemSwitchState()
    {
        this(76);
    }

    public SystemSwitchState(int modelTypeA)
    {
        super(modelTypeA);

        // Starts at 3, the same default fromJson uses when the key is absent.
        selectedValue = 3;
    }



    @Override
    public JSONObject toJson() throws JSONException
    {

        JSONObject json = super.toJson();


        json.put("register_1001h_status_read", statusRead);

        // Without a read status the value and hex string are omitted, and fromJson then keeps its
        // current values for them.
        if (statusRead)
        {
            json.put("systemSwitchStatus", selectedValue);

            ////整个寄存器0x1001的返回HEX字符串
            json.put("register_1001h_fullStateByteHexString", fullStateHex);

        }


        return json;
    }



    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);
        statusRead = json.optBoolean("register_1001h_status_read", false);

        // When the flag is false both fields keep whatever they held before, such as 3 from the
        // constructor.
        if (statusRead)
        {
            fullStateHex = json.optString("register_1001h_fullStateByteHexString", "");

            selectedValue = json.optInt("systemSwitchStatus", 3);


        }
    }


    @Override
    public String getDisplayValue()
    {

        // A status code takes precedence over the selected value.
        if (hasStatusCode())
        {
            return getEmptyText();
        }

        String str = "";

        // Only value 4 produces text; every other value, including the default 3, returns "".
        if (selectedValue == 4)
        {
            str = DeviceState.getNoValueText();
            return str;
        }


        return str;
    }







    @Override
    public boolean isFresh()
    {
        // Both the inherited freshness and a read register status are required.
        return super.isFresh() && statusRead;
    }

    public void copyFrom(SystemSwitchState other)
    {
        // Copies only these three fields; the inherited state of this object is left unchanged.
        statusRead = other.statusRead;
        fullStateHex = other.fullStateHex;
        selectedValue = other.selectedValue;

    }






}
