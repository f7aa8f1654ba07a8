/*
 * Maps style and theme names to int resource ids, for applying themes and styles by id.
 * Underscores in names such as AppKitTheme_Base_Dialog stand for the dots of the style names, and
 * the values rise with those dotted names in character-code order. Four fields are set in the
 * static block, so they are not compile-time constants; the rest are inlined into callers.
 */
package com.melritor.app.kit;

public final class R$style {
    /**
     * The three AlertBlue styles take consecutive ids 2131951631 to 2131951633, the lowest in this
     * class.
     */
    public static final int AlertBlueDialogWindowTitleStyle = 2131951631;
    public static final int AlertBlueDialogWindowTitleTextAppearanceStyle = 2131951632;
    public static final int AlertBlueTitleStyle = 2131951633;
    public static final int AppKitTheme = 2131951662;
    public static final int AppKitTheme_Base = 2131951664;
    public static final int AppKitTheme_Base_AlertDialog;
    public static final int AppKitTheme_Base_AlertDialog_NoActionBar = 2131951667;
    public static final int AppKitTheme_Base_Dialog = 2131951668;
    /**
     * Declared before AppKitTheme_Base_Dialog_Transparent yet one higher, 2131951670 against
     * 2131951669. Ordering runs on the dotted names, and the dot in Dialog.Transparent sorts
     * before the A of DialogActivity.
     */
    public static final int AppKitTheme_Base_DialogActivity = 2131951670;
    public static final int AppKitTheme_Base_Dialog_Transparent = 2131951669;
    public static final int AppKitTheme_Base_Home = 2131951671;
    public static final int AppKitTheme_Base_NoActionBar = 2131951672;
    public static final int AppKitTheme_Base_NoActionBar_BrowserActivity;
    public static final int AppKitTheme_Base_NoActionBar_MaterialToolbarActivity = 2131951674;
    public static final int AppKitTheme_Base_NoActionBar_Translucent = 2131951675;
    public static final int AppKitTheme_Base_NoActionBar_fullscreen = 2131951676;
    public static final int AppKitTheme_Base_ProgressDialog;
    public static final int AppKitTheme_Base_ToolbarTheme = 2131951678;
    public static final int AppKitTheme_Base_TransparentActionBar = 2131951679;
    /**
     * App_MaterialSwitchStyle (2131951643) is lower than AppKitTheme (2131951662) because App.
     * sorts before AppK, with the dot coming before any letter.
     */
    public static final int App_MaterialSwitchStyle = 2131951643;
    public static final int BaseTheme_ActionBarCustomTitleTextStyle = 2131951967;
    public static final int BaseTheme_ActionBarStyle = 2131951968;
    public static final int BaseTheme_ActionBarTheme = 2131951970;
    public static final int BaseTheme_ActionBarTitleTextStyle = 2131951971;
    public static final int BaseTheme_TransparentActionBarStyle = 2131951973;
    public static final int BaseTheme_TransparentActionBarTitleTextStyle = 2131951974;
    public static final int BaseTheme_alertDialogTheme = 2131951977;
    public static final int BaseTheme_alertDialogTheme_textAppearanceButton = 2131951978;
    public static final int BaseToolbar = 2131951979;
    public static final int Borderless = 2131951980;
    public static final int Borderless_Dark = 2131951981;
    public static final int Borderless_light = 2131951982;
    public static final int CaptureActivityTheme = 2131951987;
    public static final int CustomCirclePageIndicator = 2131951994;
    public static final int CustomPreference = 2131951996;
    public static final int CustomPreferenceTitle = 2131951997;
    public static final int DefaultShapeButton = 2131952004;
    /**
     * The DefaultShapeButton colour variants run from 2131952005 to 2131952013 in name order. Each
     * is its own style id, not an offset from DefaultShapeButton at 2131952004.
     */
    public static final int DefaultShapeButton_Black = 2131952005;
    public static final int DefaultShapeButton_Blue = 2131952006;
    public static final int DefaultShapeButton_Green = 2131952008;
    public static final int DefaultShapeButton_Orange = 2131952010;
    public static final int DefaultShapeButton_Red = 2131952011;
    public static final int DefaultShapeButton_RoundRect = 2131952012;
    public static final int DefaultShapeButton_White = 2131952013;
    public static final int DialogActivityWindowAnimationStyle = 2131952017;
    public static final int DropDownItemTextAppearance = 2131952018;
    public static final int MyDrawerArrowStyle = 2131952041;
    public static final int PreviewImageActivityTheme;
    public static final int ProCityDisPopViewAnimation = 2131952059;
    public static final int ProCityDisPopViewInput = 2131952060;
    public static final int SpinnerBlackItemStyle = 2131952151;
    public static final int SpinnerBlackItemTextAppearance = 2131952152;
    public static final int SpinnerDropDownItemStyle = 2131952153;
    public static final int SpinnerItemStyle = 2131952154;
    public static final int SpinnerItemTextAppearance = 2131952155;
    public static final int SpinnerStyle = 2131952156;
    public static final int SpinnerWhiteItemStyle = 2131952157;
    public static final int SpinnerWhiteItemTextAppearance = 2131952158;
    public static final int TextAppearance_PagerTabs = 2131952285;
    /**
     * ThemeOverlay_App_MaterialComponents_AlertDialog (2131952397) sorts before this one
     * (2131952401) even though it is declared after it, because App. precedes AppCompat. The
     * lower-case ThemeOverlay_app_ styles come later still, from 2131952512.
     */
    public static final int ThemeOverlay_AppCompat_BlackSpinnerItemStyle = 2131952401;
    public static final int ThemeOverlay_App_MaterialComponents_AlertDialog = 2131952397;
    public static final int ThemeOverlay_app_MaterialComponents_ElevationOverlayDisabled = 2131952512;
    public static final int ThemeOverlay_app_MaterialComponents_ElevationOverlayEnabled = 2131952513;
    public static final int ThemeOverlay_app_MaterialComponents_appDialogShapeStyle = 2131952516;
    public static final int TickRadioButtonStyle = 2131952518;
    public static final int WifiActivityTheme = 2131952900;
    /**
     * dialog_date_picker, at 2131952923, is the highest id here, placed after WifiActivityTheme
     * because lower-case names sort after capitals.
     */
    public static final int dialog_date_picker = 2131952923;

    static {
        // These four blank finals must each be set exactly once before initialisation ends. As
        // non-constants, they cannot be case labels or annotation values.
        AppKitTheme_Base_AlertDialog = 2131951665;
        AppKitTheme_Base_NoActionBar_BrowserActivity = 2131951673;
        AppKitTheme_Base_ProgressDialog = 2131951677;
        PreviewImageActivityTheme = 2131952058;
    }

    /**
     * No instance can be made from other classes.
     */
    private R$style() {}
}
