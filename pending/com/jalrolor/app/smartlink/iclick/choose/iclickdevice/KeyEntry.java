package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

/** One key of an RS232 model as the cloud lists it: k, v, key_index, key_id. */
public class KeyEntry {
    public String key;
    public String value;
    public int keyIndex;
    public int keyId;
}
