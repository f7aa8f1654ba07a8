package popup;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/** Shows a popup menu over its anchor while the page is still on screen. */
public final class ModeUtils {
    private ModeUtils() {
    }

    public static void showPopupMenu(Activity activity, PopupMenu popupMenu, View anchor) {
        if (activity == null || activity.isFinishing() || popupMenu == null || anchor == null
                || anchor.getWindowToken() == null) {
            return;
        }
        popupMenu.show();
    }
}
