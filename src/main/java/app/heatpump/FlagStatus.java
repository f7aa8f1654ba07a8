/*
 * Builds display text from a flags word in which only bit 5 produces output: the result is either
 * the heatpump_flag_bit5 string resource or empty.
 */
package app.heatpump;

import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;

public class FlagStatus extends SensorReadings2 {
    /**
     * Starts at 0, so no text shows until a reading sets bit 5.
     */
    public int flags = 0;

    public FlagStatus() {
        this(63);
    }

    public FlagStatus(int type) {
        super(type);
    }

    @Override
    public String getDisplayValue() {
        StringBuilder builder = new StringBuilder();
        ByteUtils.extractBit(this.flags, 2);

        if (ByteUtils.extractBit(this.flags, 5) == 1) {
            if (builder.length() > 0) {
                builder.append(",");
            }

            builder.append(DeviceState.getString2(R.string.heatpump_flag_bit5));
        }

        return builder.toString();
    }
}
