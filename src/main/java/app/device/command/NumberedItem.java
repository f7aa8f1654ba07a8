/*
 * Bean holding an index, name, MAC and address; toString renders them as one numbered listing
 * line.
 */
package app.device.command;

import java.text.DecimalFormat;

public class NumberedItem {
    private String address;
    private int index;
    /**
     * Pads the index to at least two digits, so 3 prints as "03", while 123 stays "123".
     */
    private DecimalFormat indexFormat = new DecimalFormat("00");
    private String mac;
    private String name;

    public int getIndex() {
        return this.index;
    }

    public String getMac() {
        return this.mac;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        String indexString = this.indexFormat.format(this.index);
        String name = this.name;
        String mac = this.mac;
        String addressString = this.address;
        // Only the address is replaced when null; a null name or mac prints as the text "null".
        if (addressString == null) {
            addressString = "";
        }
        // Index 3, name "Lamp", mac "AA" and a null address give "03. Lamp  AA  ".
        return String.format("%s. %s  %s  %s", new Object[]{indexString, name, mac, addressString});
    }
}
