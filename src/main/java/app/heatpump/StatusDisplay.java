/*
 * Represents a unit's status word, stateIndex, and gives static helpers that put matching text and
 * icon resources into views. getMode, getState and getFault cut four-bit fields out of stateIndex.
 * getModeIndex maps the state field through mapModeIndexFor to 10 or 8, and toIndex maps those
 * same values to slots 0 and 1 of the alt arrays. For example, state 0 gives index 10, then alt
 * slot 0, the high-temperature water text and its icon.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.widget.ImageView;
import android.widget.TextView;

import app.util.ByteUtils;

public class StatusDisplay extends HeatPumpBase {
    /**
     * Parallel with iconResIds: index i selects both the text and the icon.
     */
    public static final int[] textResIds = new int[]{
            R.string.timed_power_off,
            R.string.string_anti_ice,
            R.string.string_in_shutdown
    };
    public static final int[] iconResIds = new int[]{
            R.drawable.ic_timer_black_18dp,
            R.drawable.ic_ac_unit_white_18dp,
            R.drawable.ic_warning_white_18dp
    };
    /**
     * Parallel with altIconResIds, indexed by toIndex.
     */
    public static final int[] altTextResIds = new int[]{
            R.string.string_high_temp_water,
            R.string.string_water_in_melting_ice
    };
    public static final int[] altIconResIds = new int[]{
            R.drawable.ic_flash_auto_white_18dp,
            R.drawable.ic_local_drink_white_18dp
    };
    /**
     * -1 means no status word is stored, and the three field getters then return -1.
     */
    public int stateIndex = -1;
    public float primaryValue;
    public float secondaryValue;

    public StatusDisplay() {
        super(37);
        // Both values start at the default temperature until the parser fills them.
        this.primaryValue = this.secondaryValue = ResourceMapper.defaultTemperature;
    }

    /** The set temperature the unit reports (the panels read it here; the parser fills primaryValue). */
    @Override
    public float getSetTemp() {
        return primaryValue;
    }

    /** The room temperature the unit reports (secondaryValue). */
    @Override
    public float getIndoorTemp() {
        return secondaryValue;
    }

    /**
     * Inverse of mapModeIndexFor: 10 gives slot 0, 8 gives slot 1, and anything else gives -1.
     */
    public static int toIndex(int mode) {
        if (mode == 10) {
            return 0;
        } else {
            return mode == 8 ? 1 : -1;
        }
    }

    public static void setIcon(ImageView view, int index) {
        // A null view or an index outside 0 to 2 leaves the view unchanged.
        if (view != null && index > -1 && index <= textResIds.length - 1) {
            view.setImageResource(iconResIds[index]);
        }

    }

    public static void setText(TextView view, int index) {
        if (view != null && index > -1 && index <= textResIds.length - 1) {
            view.setText(textResIds[index]);
        }

    }

    public static void setAltIcon(ImageView view, int mode) {
        // Negative modes are rejected before toIndex, and modes that toIndex cannot map also leave
        // the view unchanged.
        if (view != null && mode > -1) {
            int index = toIndex(mode);
            if (index != -1) {
                view.setImageResource(altIconResIds[index]);
            }
        }

    }

    public static void setAltText(TextView view, int mode) {
        if (view != null && mode > -1) {
            int index = toIndex(mode);
            if (index != -1) {
                view.setText(altTextResIds[index]);
            }
        }

    }

    @Override
    public int mapFanSpeedCode(int fanSpeed) {
        // No fan speed codes here, so every input maps to -1.
        return -1;
    }

    @Override
    public int getModeIndex() {
        return this.mapModeIndexFor(this.getState());
    }

    @Override
    public int mapModeIndexFor(int state) {
        // State 0 gives index 10, state 1 gives 8, and anything else, including -1 from an unset
        // word, gives -1.
        if (state == 0) {
            return 10;
        } else {
            return state == 1 ? 8 : -1;
        }
    }

    public int getMode() {
        // Four bits at offset 0; getState and getFault use offsets 4 and 7.
        return this.stateIndex != -1 ? ByteUtils.extractFourBits(this.stateIndex, 0) : -1;
    }

    public int getState() {
        return this.stateIndex != -1 ? ByteUtils.extractFourBits(this.stateIndex, 4) : -1;
    }

    public int getFault() {
        return this.stateIndex != -1 ? ByteUtils.extractFourBits(this.stateIndex, 7) : -1;
    }
}
