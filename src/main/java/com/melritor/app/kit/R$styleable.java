/*
 * Pairs each attribute set, an int[] of attr ids, with index constants giving each attribute's
 * position in that array. In the usual Android pattern, the array is passed when obtaining styled
 * attributes and each value is read back by its index, so index n must name the attr at slot n.
 * The ids in every array are in ascending order and equal the R$attr values of the same names.
 */
package com.melritor.app.kit;

public final class R$styleable {
    /**
     * Indices 0 to 8 follow the AbstractWheelView array. For example, visibleItems is index 8,
     * matching slot 8, 2130969945, the largest id in that array.
     */
    public static final int AbstractWheelView_isAllVisible = 0;
    public static final int AbstractWheelView_isCyclic = 1;
    public static final int AbstractWheelView_itemOffsetPercent = 2;
    public static final int AbstractWheelView_itemsDimmedAlpha = 3;
    public static final int AbstractWheelView_itemsPadding = 4;
    public static final int AbstractWheelView_selectionDivider = 5;
    public static final int AbstractWheelView_selectionDividerActiveAlpha = 6;
    public static final int AbstractWheelView_selectionDividerDimmedAlpha = 7;
    public static final int AbstractWheelView_visibleItems = 8;
    /**
     * AppImmersiveWindow uses indices 0 to 4. immersiveWindowEnabled is 1, assigned in the static
     * block, matching 2130969172 at slot 1.
     */
    public static final int AppImmersiveWindow_immersiveWindowClipPaddingToSystemWindow = 0;
    public static final int AppImmersiveWindow_immersiveWindowEnabled;
    public static final int AppImmersiveWindow_immersiveWindowSystemWindowScrim = 2;
    public static final int AppImmersiveWindow_showNavigationBar = 3;
    public static final int AppImmersiveWindow_showStatusBar = 4;
    /**
     * These seven CircleStepProgressBar indices, like the IndentTextView and LetterSideBar ones
     * below, are set in the static block to 0 through 6, so they are not constant expressions.
     */
    public static final int CircleStepProgressBar_progressStrokeSize;
    public static final int CircleStepProgressBar_stepProgress;
    public static final int CircleStepProgressBar_stepProgressColor;
    public static final int CircleStepProgressBar_stepProgressCount;
    public static final int CircleStepProgressBar_stepProgressRadius;
    public static final int CircleStepProgressBar_stepProgressStepLength;
    public static final int CircleStepProgressBar_stepSecondProgressColor;
    public static final int IndentTextView_firstLineIndent;
    public static final int IndentTextView_restLineIndent;
    public static final int LetterSideBar_letterColor;
    public static final int LetterSideBar_letterTextSize;
    public static final int LetterSideBar_letterVerticalSpace;
    public static final int LetterSideBar_slidebarColor;
    public static final int LetterSideBar_slidebarPressColor;
    public static final int LetterSideBar_slidebarPressSelectedLetterColor;
    public static final int LetterSideBar_slidebarPressUnselectedLetterColor;
    /**
     * ShadowContainerFrameLayout has five slots, and shadowContainerStyle is absent from them. So
     * shadowDx is index 2, though its attr id 2130969604 comes two after shadowColor's 2130969602.
     */
    public static final int ShadowContainerFrameLayout_shadowBackgroundColor = 0;
    public static final int ShadowContainerFrameLayout_shadowColor = 1;
    public static final int ShadowContainerFrameLayout_shadowDx = 2;
    public static final int ShadowContainerFrameLayout_shadowDy = 3;
    public static final int ShadowContainerFrameLayout_shadowRadius = 4;
    /**
     * Single-attribute sets such as VerticalTextView, WheelHorizontalView and WheelVerticalView
     * each have only index 0.
     */
    public static final int VerticalTextView_textDirection = 0;
    public static final int WheelHorizontalView_selectionDividerWidth = 0;
    public static final int WheelVerticalView_selectionDividerHeight = 0;
    /**
     * The array fields are assigned in the static block. A static final array is never a
     * compile-time constant, so callers read it from this class after initialisation.
     */
    public static final int[] AbstractWheelView;
    public static final int[] AppImmersiveWindow;
    public static final int[] CircleStepProgressBar;
    public static final int[] IndentTextView;
    public static final int[] LetterSideBar;
    public static final int[] ShadowContainerFrameLayout;
    public static final int[] VerticalTextView;
    public static final int[] WheelHorizontalView;
    public static final int[] WheelVerticalView;

    static {
        AppImmersiveWindow_immersiveWindowEnabled = 1;
        CircleStepProgressBar_progressStrokeSize = 0;
        CircleStepProgressBar_stepProgress = 1;
        CircleStepProgressBar_stepProgressColor = 2;
        CircleStepProgressBar_stepProgressCount = 3;
        CircleStepProgressBar_stepProgressRadius = 4;
        CircleStepProgressBar_stepProgressStepLength = 5;
        CircleStepProgressBar_stepSecondProgressColor = 6;
        IndentTextView_firstLineIndent = 0;
        IndentTextView_restLineIndent = 1;
        LetterSideBar_letterColor = 0;
        LetterSideBar_letterTextSize = 1;
        LetterSideBar_letterVerticalSpace = 2;
        LetterSideBar_slidebarColor = 3;
        LetterSideBar_slidebarPressColor = 4;
        LetterSideBar_slidebarPressSelectedLetterColor = 5;
        LetterSideBar_slidebarPressUnselectedLetterColor = 6;
        // Each array's order must keep matching its index constants. Inserting an id in the middle
        // shifts every later slot, and every index constant after it must shift too.
        AbstractWheelView = new int[]{2130969185, 2130969186, 2130969202, 2130969222, 2130969223, 2130969594, 2130969595, 2130969596,
                2130969945};
        AppImmersiveWindow = new int[]{2130969171, 2130969172, 2130969173, 2130969625, 2130969627};
        CircleStepProgressBar = new int[]{2130969558, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686};
        IndentTextView = new int[]{2130969076, 2130969574};
        // The three letter attrs fill slots 0 to 2 and the four slidebar attrs fill slots 3 to 6,
        // matching LetterSideBar_letterColor = 0 through
        // LetterSideBar_slidebarPressUnselectedLetterColor = 6.
        LetterSideBar = new int[]{2130969316, 2130969317, 2130969318, 2130969641, 2130969642, 2130969643, 2130969644};
        ShadowContainerFrameLayout = new int[]{2130969601, 2130969602, 2130969604, 2130969605, 2130969606};
        VerticalTextView = new int[]{2130969784};
        WheelHorizontalView = new int[]{2130969598};
        WheelVerticalView = new int[]{2130969597};
    }

    /**
     * No instance can be made from other classes.
     */
    private R$styleable() {}
}
