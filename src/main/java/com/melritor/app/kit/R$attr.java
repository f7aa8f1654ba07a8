/*
 * Lists the int resource ids of attributes by name. Many of these values reappear in the
 * R$styleable arrays, where a view's attributes are grouped as one ascending set, so an id here
 * must match the same name there. appDialogShapeStyle and onColorSurfaceListDivider are set in the
 * static block, so they are not compile-time constants.
 */
package com.melritor.app.kit;

public final class R$attr {
    public static final int abcCustomTitleTextStyle = 2130968576;
    /**
     * abstractWheelViewStyle is not part of any R$styleable array in this package, unlike wheel
     * attributes such as isAllVisible and visibleItems.
     */
    public static final int abstractWheelViewStyle = 2130968577;
    public static final int appButton1Style = 2130968630;
    public static final int appButton2Style = 2130968631;
    public static final int appButton3Style = 2130968632;
    public static final int appDialogShapeStyle;
    public static final int appToolBarColor = 2130968634;
    public static final int fakeCardViewStyle = 2130969068;
    public static final int firstLineIndent = 2130969076;
    public static final int immersiveWindowClipPaddingToSystemWindow = 2130969171;
    public static final int immersiveWindowEnabled = 2130969172;
    public static final int immersiveWindowSystemWindowScrim = 2130969173;
    /**
     * isAllVisible, isCyclic, itemOffsetPercent, itemsDimmedAlpha and itemsPadding fill the first
     * five slots of R$styleable.AbstractWheelView, in this ascending order.
     */
    public static final int isAllVisible = 2130969185;
    public static final int isCyclic = 2130969186;
    public static final int itemOffsetPercent = 2130969202;
    public static final int itemsDimmedAlpha = 2130969222;
    public static final int itemsPadding = 2130969223;
    public static final int letterColor = 2130969316;
    public static final int letterTextSize = 2130969317;
    public static final int letterVerticalSpace = 2130969318;
    public static final int onColorSurfaceListDivider;
    public static final int progressStrokeSize = 2130969558;
    public static final int restLineIndent = 2130969574;
    public static final int selectionDivider = 2130969594;
    public static final int selectionDividerActiveAlpha = 2130969595;
    public static final int selectionDividerDimmedAlpha = 2130969596;
    public static final int selectionDividerHeight = 2130969597;
    public static final int selectionDividerWidth = 2130969598;
    public static final int shadowBackgroundColor = 2130969601;
    public static final int shadowColor = 2130969602;
    /**
     * shadowContainerStyle lies between shadowColor and shadowDx in value but is left out of the
     * ShadowContainerFrameLayout array, so that array's shadowDx index is 2, not 3.
     */
    public static final int shadowContainerStyle = 2130969603;
    public static final int shadowDx = 2130969604;
    public static final int shadowDy = 2130969605;
    public static final int shadowRadius = 2130969606;
    public static final int showNavigationBar = 2130969625;
    public static final int showStatusBar = 2130969627;
    public static final int slidebarColor = 2130969641;
    public static final int slidebarPressColor = 2130969642;
    public static final int slidebarPressSelectedLetterColor = 2130969643;
    public static final int slidebarPressUnselectedLetterColor = 2130969644;
    /**
     * The stepProgress group, together with progressStrokeSize, makes up the seven-entry
     * CircleStepProgressBar array. 2130969558 comes first there because it is the smallest of the
     * seven.
     */
    public static final int stepProgress = 2130969681;
    public static final int stepProgressColor = 2130969682;
    public static final int stepProgressCount = 2130969683;
    public static final int stepProgressRadius = 2130969684;
    public static final int stepProgressStepLength = 2130969685;
    public static final int stepSecondProgressColor = 2130969686;
    public static final int textDirection = 2130969784;
    public static final int visibleItems = 2130969945;

    static {
        appDialogShapeStyle = 2130968633;
        onColorSurfaceListDivider = 2130969490;
    }

    private R$attr() {}
}
