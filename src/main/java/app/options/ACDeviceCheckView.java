package app.options;

import android.content.Context;

/** Grid popup of AC mode options (OptionsBuilder fills it from a device state). */
public class ACDeviceCheckView extends TextMenuAdapter {
    public ACDeviceCheckView(Context context) {
        super(context);
    }

    /** The context the popup was made with (for texts and icons of the options). */
    public Context getHostContext() {
        return context;
    }
}
