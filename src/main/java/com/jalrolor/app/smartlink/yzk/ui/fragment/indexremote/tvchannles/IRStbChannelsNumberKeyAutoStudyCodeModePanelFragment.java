/*
 * Sets up and saves the number keys of a set-top-box channel panel built on the inherited
 * auto-study panel. onCreate refills backSwitch with ten DeviceKey entries labelled "0" to "9".
 * saveChannelKeys merges the keys gathered in batteryIndicatorSwitch into otaMacText, numbers
 * them, sorts the list, stores it in resultJson as a JSON array and finishes the panel.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles;

import android.os.Bundle;

import app.device.command.DeviceKey;

import com.jalrolor.app.smartlink.yzk.ui.fragment.IRAutoStudyCodeModePanelFragment;

import ir.prinorix.IrKey;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment extends IRAutoStudyCodeModePanelFragment{

    public void saveChannelKeys(){
        JSONArray jsonArray = new JSONArray();
        if (this.batteryIndicatorSwitch.size() > 0) {
            // Entries picked out by filterValid are dropped from otaMacText first, so maxIndex is
            // taken over the keys that remain.
            List<DeviceKey> filterValid = IrKey.KeyTypeUtil.filterValid(this.otaMacText);
            if (filterValid.size() > 0) {
                this.otaMacText.removeAll(filterValid);
            }
            // Newly learned keys are numbered after the highest existing index
            int maxIndex = IrKey.KeyTypeUtil.maxIndex(this.otaMacText);
            // Each new key gets the next index in turn: with a highest index of 4 and two new
            // keys, they become 5 and 6.
            for (DeviceKey deviceKey : this.batteryIndicatorSwitch) {
                maxIndex++;
                deviceKey.keyIndex = maxIndex;
            }
            this.otaMacText.addAll(this.batteryIndicatorSwitch);
        }
        // Keys are sorted and serialized even when nothing new was learned, so resultJson always
        // reflects the current list.
        DeviceKey.sortKeys(this.otaMacText);
        Iterator<DeviceKey> it = this.otaMacText.iterator();
        while (it.hasNext()) {
            jsonArray.put(it.next().toJson());
        }
        this.resultJson = jsonArray.toString();
        finishPanel();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.otaContainer = IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment.class.getName();
        // Cleared first so that only these ten keys remain, whatever the list held after
        // super.onCreate.
        this.backSwitch.clear();
        this.backSwitch.add(new DeviceKey(1, "0"));
        this.backSwitch.add(new DeviceKey(3, "1"));
        this.backSwitch.add(new DeviceKey(4, "2"));
        this.backSwitch.add(new DeviceKey(7, "3"));
        this.backSwitch.add(new DeviceKey(8, "4"));
        this.backSwitch.add(new DeviceKey(2, "5"));
        this.backSwitch.add(new DeviceKey(5, "6"));
        this.backSwitch.add(new DeviceKey(6, "7"));
        this.backSwitch.add(new DeviceKey(9, "8"));
        this.backSwitch.add(new DeviceKey(10, "9"));
    }
}
