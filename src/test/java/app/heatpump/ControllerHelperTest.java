/*
 * Calls ControllerHelper's static helpers with sample readings. The cases cover the band edges of
 * the flow-rate level, the missing-value marker that gives no level and a "--" text, and the
 * formatted text of a real temperature.
 */
package app.heatpump;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level bands and value text that the controller panels show for a parsed reading. */
public class ControllerHelperTest {

    @Test
    public void flowRateBandsIncludeTheirUpperBound() {
        // 35 still gives level 1 while 35.5 gives 2, so a band includes its upper bound. Likewise
        // 250 is the top of level 5 and 251 falls in level 6.
        assertEquals(1, ControllerHelper.getFlowRateLevel(35f));
        assertEquals(2, ControllerHelper.getFlowRateLevel(35.5f));
        assertEquals(5, ControllerHelper.getFlowRateLevel(250f));
        assertEquals(6, ControllerHelper.getFlowRateLevel(251f));
    }

    @Test
    public void missingReadingHasNoLevelAndShowsDashes() {
        // Float.MIN_VALUE, the smallest positive float, serves as the missing-reading marker here.
        // It gives Integer.MIN_VALUE as the level.
        assertEquals(Integer.MIN_VALUE, ControllerHelper.getFlowRateLevel(Float.MIN_VALUE));
        assertEquals(Integer.MIN_VALUE, ControllerHelper.getPowerFactorLevel(Float.MIN_VALUE));
        assertEquals("--", ControllerHelper.formatValue(Float.MIN_VALUE, true));
        // The expected text is built with String.format in the default locale, so the decimal
        // separator matches whatever the helper produces under that same locale.
        assertEquals(String.format("%.1f°C", 21.5f), ControllerHelper.formatValue(21.5f, true));
    }
}
