package com.alnorix.core;

/**
 * Holds style resource ids for buttons and one text theme overlay. DefaultShapeButton is the base
 * name, and its underscore-suffixed entries cover the colour, borderless and round-rectangle
 * variants.
 */
public final class R$style {
    public static final int AppMaterialButtonStyle = 2131951686;
    /**
     * DefaultButtonBarButtonStyle, DefaultProgressDialogFragmentButtonStyle and buttonBarNegative
     * are separate named styles for buttons in bars and dialogs.
     */
    public static final int DefaultButtonBarButtonStyle = 2131952002;
    public static final int DefaultProgressDialogFragmentButtonStyle = 2131952003;
    public static final int DefaultShapeButton = 2131952004;
    public static final int DefaultShapeButton_Black = 2131952005;
    public static final int DefaultShapeButton_Blue = 2131952006;
    public static final int DefaultShapeButton_Borderless = 2131952007;
    public static final int DefaultShapeButton_Green = 2131952008;
    public static final int DefaultShapeButton_Orange = 2131952010;
    public static final int DefaultShapeButton_Red = 2131952011;
    public static final int DefaultShapeButton_RoundRect = 2131952012;
    public static final int DefaultShapeButton_White = 2131952013;
    public static final int ThemeOverlay_App_HighContrastText = 2131952396;
    public static final int buttonBarNegative = 2131952901;

    private R$style() {
    }
}
