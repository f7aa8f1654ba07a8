/*
 * Gives the attribute IDs that the app's custom views read from layout XML: each int[] field lists
 * the attribute resource IDs for one view, and each int field prefixed with that view's name is an
 * index into its array. Android's obtainStyledAttributes returns a TypedArray in the same order as
 * the array passed to it, so index N reads the attribute at element N. In each group the indexes
 * start at 0 and run without gaps to the array length minus one.
 */
package com.jalrolor.app.smartlink;

public final class R$styleable {
    /**
     * ArcProgressBar_indicatorColor is 4, so it selects ArcProgressBar[4], 2130969176, and the
     * TypedArray built from that array yields that attribute's value at position 4.
     */
    public static final int ArcProgressBar_arcVRadius = 0;
    public static final int ArcProgressBar_arc_maxProgress = 1;
    public static final int ArcProgressBar_arc_minProgress = 2;
    public static final int ArcProgressBar_arc_progress = 3;
    public static final int ArcProgressBar_indicatorColor = 4;
    public static final int ArcProgressBar_indicatorShape = 5;
    public static final int ArcProgressBar_indicatorWidth = 6;
    public static final int ArcProgressBar_progressBackgroundColor = 7;
    public static final int ArcProgressBar_progressBackgroundWidth = 8;
    /**
     * Nine IDs match the nine index constants 0 to 8 above; an added attribute needs both an
     * element and an index, or the index would point past the array's end.
     */
    public static final int[] ArcProgressBar = {2130968637, 2130968638, 2130968639, 2130968640, 2130969176, 2130969180, 2130969182, 2130969554, 2130969555};
    public static final int Battery_batteryBorderColor = 0;
    public static final int Battery_batteryBorderWidth = 1;
    public static final int Battery_batteryHighColor = 2;
    public static final int Battery_batteryLowColor = 3;
    public static final int Battery_batteryLowValue = 4;
    public static final int Battery_batteryMiddleColor = 5;
    public static final int Battery_batteryOrientation = 6;
    /**
     * Battery_batteryPower is 7, the last valid index of this eight-element array, selecting
     * 2130968692.
     */
    public static final int Battery_batteryPower = 7;
    public static final int[] Battery = {2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692};
    public static final int DashboardWidget_panelBackgroud = 0;
    public static final int DashboardWidget_panelBackgroudHeight = 1;
    public static final int DashboardWidget_panelBackgroudWidth = 2;
    public static final int DashboardWidget_panelFourgroudText = 3;
    public static final int DashboardWidget_panelFourgroudTextColor = 4;
    public static final int DashboardWidget_panelFourgroudTextSize = 5;
    public static final int DashboardWidget_panelPointer = 6;
    public static final int DashboardWidget_panelPointerHeight = 7;
    public static final int DashboardWidget_panelPointerRadius = 8;
    public static final int DashboardWidget_panelPointerWidth = 9;
    public static final int DashboardWidget_pointerDirection = 10;
    public static final int DashboardWidget_pointerMaxRotateValue = 11;
    public static final int DashboardWidget_pointerMaxValue = 12;
    public static final int DashboardWidget_pointerStartValue = 13;
    /**
     * Fourteen IDs serve indexes 0 to 13; the values ascend but skip, as 2130969511 is followed by
     * 2130969513, so entries are found by index, not ID arithmetic.
     */
    public static final int[] DashboardWidget = {2130969509, 2130969510, 2130969511, 2130969513, 2130969514, 2130969515, 2130969518, 2130969519, 2130969520, 2130969521, 2130969539, 2130969540, 2130969541, 2130969542};
    public static final int DialProgressBoardView_dial_backgroundColor = 0;
    public static final int DialProgressBoardView_dial_blockAngle = 1;
    public static final int DialProgressBoardView_dial_currentProgress = 2;
    public static final int DialProgressBoardView_dial_currentProgressBlinkDuration = 3;
    public static final int DialProgressBoardView_dial_currentProgressColor = 4;
    public static final int DialProgressBoardView_dial_endDegree = 5;
    public static final int DialProgressBoardView_dial_innerColor = 6;
    public static final int DialProgressBoardView_dial_innerRadius = 7;
    public static final int DialProgressBoardView_dial_maxProgress = 8;
    public static final int DialProgressBoardView_dial_minProgress = 9;
    public static final int DialProgressBoardView_dial_progressColor = 10;
    public static final int DialProgressBoardView_dial_progressCount = 11;
    public static final int DialProgressBoardView_dial_setProgress = 12;
    public static final int DialProgressBoardView_dial_setProgressColor = 13;
    public static final int DialProgressBoardView_dial_startDegree = 14;
    public static final int DialProgressBoardView_dial_strokeGap = 15;
    public static final int DialProgressBoardView_dial_strokeWidth = 16;
    /**
     * These 17 IDs run without a gap from 2130968954 to 2130968970, so index N equals the first ID
     * plus N here, which the other groups do not share.
     */
    public static final int[] DialProgressBoardView = {2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970};
    public static final int GridRadioGroup_columnNum = 0;
    /**
     * A one-element array: GridRadioGroup_columnNum is 0 and reads its only ID, 2130968884, as
     * WifiEncryptionState below does with 2130969672.
     */
    public static final int[] GridRadioGroup = {2130968884};
    public static final int WifiEncryptionState_state_encrypted = 0;
    public static final int[] WifiEncryptionState = {2130969672};
    private R$styleable() {
    }
}
