/*
 * Extends DeviceBase with display text fields, a level and an enabled flag; getRecordId exposes
 * the recordId field, which is inherited rather than declared here.
 */
package app.device.command;

import app.address.DeviceBase;

public class DeviceCard extends DeviceBase {
    public String code = "";
    public String description = "";
    public boolean enabled = false;
    public String extra = "";

    public int level = 0;
    public String note = "";
    public String subtitle = "";
    public String title = "";

    public String getDescription() {
        return this.description;
    }

    public long getRecordId() {
        return this.recordId;
    }
}
