/*
 * Identifies layout resources to inflate, including the wheel date and time picker dialogs and the
 * number picker with its indicator and item rows, as inlined int constants.
 */
package com.alnorix.core;

public final class R$layout {
    public static final int activity_login_or_update_layout = 2131492927;
    public static final int content_frame = 2131493015;
    public static final int dialog_use_mobile_confirm = 2131493048;
    public static final int list_menu_item_view = 2131493261;
    public static final int wheel_date_picker_dialog = 2131493501;
    public static final int wheel_number_picker = 2131493502;
    public static final int wheel_number_picker_indicator = 2131493503;
    public static final int wheel_number_picker_item = 2131493504;
    public static final int wheel_time_picker_dialog = 2131493505;

    private R$layout() {
    }
}
