/*
 * Holds integer IDs for the app's style and theme resources, one public static final field per
 * style, so Java code can pass a style wherever Android expects a resource ID. Every field is a
 * compile-time constant, so the Java compiler copies its value into each class that reads it, and
 * a changed value reaches those callers only when they are recompiled too. The class is final, has
 * a private constructor and no methods, and is used only through its static fields. Values are not
 * in declaration order and leave gaps, so each style must be referred to by its field name, never
 * by arithmetic on neighbouring IDs.
 */
package com.jalrolor.app.smartlink;

public final class R$style {
    /**
     * The three ActivityDeviceKeyConfig entries happen to take consecutive IDs, 2131951616 to
     * 2131951618; nothing here relies on that adjacency, and callers should not either.
     */
    public static final int ActivityDeviceKeyConfigButton = 2131951616;
    public static final int ActivityDeviceKeyConfigLabel = 2131951617;
    public static final int ActivityDeviceKeyConfigRow = 2131951618;
    public static final int AddDeviceConfigChoose = 2131951619;
    public static final int AddDeviceConfigCommitButton = 2131951620;
    public static final int AddDeviceConfigInput = 2131951621;
    /**
     * Java field names cannot hold dots, so an underscore here may stand for a dot in the style's
     * resource name; names such as bxk_edit_item show that an underscore can also be part of the
     * name itself.
     */
    public static final int AddDeviceConfigInput_EditText = 2131951622;
    public static final int AddDeviceConfigInput_Spinner = 2131951623;
    public static final int AddDeviceConfigInput_SpinnerContainer = 2131951624;
    public static final int AddDeviceConfigLabel = 2131951625;
    public static final int AddDeviceConfigLayout = 2131951626;
    public static final int AddDeviceConfigRow = 2131951627;
    public static final int AddDeviceConfigRowWithSpinner = 2131951628;
    public static final int AddDeviceConfigSpinner = 2131951629;
    public static final int AddDeviceConfigValue = 2131951630;
    /**
     * Values jump from 2131951630 to 2131951645 here, so no field of this class holds the IDs in
     * between.
     */
    public static final int AppClassicTheme = 2131951645;
    public static final int AppClassicTheme_Base = 2131951646;
    public static final int AppClassicTheme_Base_DialogActivity = 2131951647;
    public static final int AppClassicTheme_Base_NoActionBar = 2131951648;
    public static final int AppClassicTheme_Base_NoActionBar_MaterialToolbarActivity = 2131951649;
    public static final int AppClassicTheme_Base_NoActionBar_fullscreen = 2131951650;
    public static final int AppClassicTheme_Base_TransparentSystemUi = 2131951651;
    public static final int AppClassicTheme_Base_TransparentSystemUi_BrowserActivity = 2131951652;
    public static final int AppClassicTheme_Base_TransparentSystemUi_DeviceSettings = 2131951653;
    public static final int AppClassicTheme_Base_TransparentSystemUi_Home = 2131951654;
    public static final int AppClassicTheme_Base_TransparentSystemUi_NoActionBar = 2131951655;
    public static final int AppClassicTheme_Base_TransparentSystemUi_NoActionBar_Test = 2131951656;
    public static final int AppClassicTheme_Dialog = 2131951657;
    public static final int AppClassicTheme_Dialog_Alert = 2131951658;
    public static final int AppClassicTheme_PreviewImageActivityTheme = 2131951659;
    public static final int AppClassicTheme_WelcomeActivity = 2131951660;
    /**
     * This family also skips values, 2131951667 and 2131951669 among its dialog entries, so no
     * entry's ID can be computed from a base ID plus an offset.
     */
    public static final int AppKitTheme_Base = 2131951664;
    public static final int AppKitTheme_Base_AlertDialog = 2131951665;
    public static final int AppKitTheme_Base_AlertDialog_CombinationKey = 2131951666;
    public static final int AppKitTheme_Base_Dialog = 2131951668;
    public static final int AppKitTheme_Base_DialogActivity = 2131951670;
    public static final int AppKitTheme_Base_Home = 2131951671;
    public static final int AppKitTheme_Base_NoActionBar = 2131951672;
    public static final int AppKitTheme_Base_NoActionBar_BrowserActivity = 2131951673;
    public static final int AppKitTheme_Base_NoActionBar_MaterialToolbarActivity = 2131951674;
    public static final int AppKitTheme_Base_ProgressDialog = 2131951677;
    public static final int AppKitTheme_Base_TransparentSystemUi = 2131951680;
    public static final int AppKitTheme_Base_TransparentSystemUi_DeviceSettings = 2131951681;
    public static final int AppKitTheme_Base_TransparentSystemUi_NoActionBar = 2131951682;
    public static final int AppKitTheme_Base_WhiteTitle = 2131951683;
    public static final int AppMaterialButton2Style = 2131951684;
    public static final int AppMaterialButton3Style = 2131951685;
    public static final int AppMaterialButtonStyle = 2131951686;
    /**
     * Declared after AppMaterialButtonStyle at 2131951686, yet it holds 2131951663, and
     * App_StartingScreen_Base below holds the smaller 2131951644, so file order is not numeric
     * order.
     */
    public static final int AppKitTheme_App_Starting = 2131951663;
    public static final int App_StartingScreen_Base = 2131951644;
    public static final int BaseTheme_ActionBarCustomTitleTextStyle = 2131951967;
    public static final int BaseTheme_ActionBarStyle_iclick = 2131951969;
    public static final int BaseTheme_ActionBarTitleTextStyle_click = 2131951972;
    public static final int BaseTheme_WhiteActionBarStyle = 2131951975;
    public static final int BaseTheme_WhiteActionBarTitleTextStyle = 2131951976;
    public static final int BottomBuyButtonShapeAppearance = 2131951983;
    public static final int BottomBuyButtonStyle = 2131951984;
    public static final int CircleCheckButton = 2131951991;
    public static final int CircleCheckButtonShapeAppearance = 2131951992;
    public static final int DefaultProgressDialogFragmentButtonStyle = 2131952003;
    public static final int DefaultShapeButton_LoginBtn = 2131952009;
    public static final int DefaultShapeButton_iCLICK = 2131952014;
    public static final int DeviceKeyCheckedItem = 2131952015;
    public static final int DeviceNameItem = 2131952016;
    public static final int Material3_AppTheme = 2131952020;
    public static final int NuanTongDevicePanelHome = 2131952042;
    public static final int NuanTongDevicePanelHome_NoActionBar = 2131952043;
    public static final int RoundRectButton = 2131952062;
    /**
     * These four overlays hold 2131952145 to 2131952148, higher than the ShapeAppearance fields
     * declared after them at 2131952121 to 2131952125.
     */
    public static final int ShapeAppearanceOverlay_app_LargeComponent_BottomSheet = 2131952145;
    public static final int ShapeAppearanceOverlay_app_MediumComponent_BottomBar = 2131952146;
    public static final int ShapeAppearanceOverlay_app_SmallComponent_Button = 2131952147;
    public static final int ShapeAppearanceOverlay_app_SmallComponent_ListItem_Button = 2131952148;
    public static final int ShapeAppearance_app_MediumComponent = 2131952121;
    public static final int ShapeAppearance_app_MediumComponent_progressDialog = 2131952122;
    public static final int ShapeAppearance_app_SmallComponent_AboutQRImageView = 2131952123;
    public static final int ShapeAppearance_app_SmallComponent_iCLICKImageView = 2131952124;
    public static final int ShapeAppearance_circle = 2131952125;
    public static final int ShortcutKeyDivider = 2131952149;
    public static final int ShortcutKeyNameTitle = 2131952150;
    /**
     * The uppercase App overlays use 2131952396 and 2131952398, while the lowercase app overlays
     * below start at 2131952511 and leave 2131952512, 2131952513 and 2131952516 unused, so the
     * case of App versus app picks a different field.
     */
    public static final int ThemeOverlay_App_HighContrastText = 2131952396;
    public static final int ThemeOverlay_App_MaterialComponents_MaterialAlertDialog = 2131952398;
    public static final int ThemeOverlay_app_MaterialComponents_Button = 2131952511;
    public static final int ThemeOverlay_app_MaterialComponents_MaterialCardView = 2131952514;
    public static final int ThemeOverlay_app_MaterialComponents_Toolbar = 2131952515;
    public static final int ThemeOverlay_app_SearchView = 2131952517;
    /**
     * The lowercase-named styles fill 2131952902 to 2131952938 except 2131952921, 2131952923 and
     * 2131952936, which no field uses.
     */
    public static final int bxk_edit_item = 2131952902;
    public static final int bxk_edit_item_input = 2131952903;
    public static final int bxk_edit_item_label = 2131952904;
    public static final int bxk_edit_item_with_input_background = 2131952905;
    public static final int category_item_right_arrow_color_second_style = 2131952906;
    public static final int category_item_right_style = 2131952907;
    public static final int classic_theme_ActionBarTitleTextStyle = 2131952908;
    public static final int classic_theme_BottomSheet_Modal = 2131952909;
    public static final int classic_theme_CustomPreference = 2131952910;
    public static final int classic_theme_PopupMenu = 2131952911;
    public static final int classic_theme_TabStyle = 2131952912;
    public static final int classic_theme_ToolbarStyle = 2131952913;
    public static final int classic_theme_actionBarStyle = 2131952914;
    public static final int classic_theme_actionBarTheme = 2131952915;
    public static final int classic_theme_appDialogShapeStyle = 2131952916;
    public static final int classic_theme_bottomSheetDialogTheme = 2131952917;
    public static final int classic_theme_fakeCardViewStyle = 2131952918;
    public static final int classic_theme_materialCardViewStyle = 2131952919;
    public static final int classic_theme_shadowContainerStyle = 2131952920;
    public static final int control_panel_pop_icon_menu_style = 2131952922;
    public static final int edit_text = 2131952924;
    public static final int edit_text_r = 2131952925;
    public static final int iCLICK = 2131952926;
    /**
     * Holds 2131952929, after iCLICK_Home and iCLICK_WelcomeActivity at 2131952927 and 2131952928,
     * though it is declared before them.
     */
    public static final int iCLICKBorderless = 2131952929;
    public static final int iCLICK_Home = 2131952927;
    public static final int iCLICK_WelcomeActivity = 2131952928;
    public static final int label = 2131952930;
    public static final int label_m = 2131952931;
    public static final int pad_control_panel_pop_icon_menu_style = 2131952932;
    public static final int text = 2131952933;
    public static final int textViewStyle = 2131952934;
    public static final int textViewStyle_classic_theme = 2131952935;
    public static final int title_text = 2131952937;
    public static final int transparent_actionBarStyle = 2131952938;
    /**
     * Private so the class cannot be instantiated; it holds only constants, so an instance would
     * carry no state.
     */
    private R$style() {
    }
}
