package app.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of a device-panel popup menu: the command it belongs to (an R.id), the mode or level
 * it picks, its position in the list, the value to send, its text and icon. Rows of a name/value
 * list (title, subtitle) use viewType to choose their layout.
 */
public class ListItem {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_INITIAL = 1;
    public static final int TYPE_COUNTER = 2;

    public int commandId;
    public int mode;
    public int index;
    public String title;
    public String subtitle;
    public Drawable icon;
    public int value;
    public int viewType = TYPE_DEFAULT;

    public ListItem(int commandId, int mode, int index, String title) {
        this.commandId = commandId;
        this.mode = mode;
        this.index = index;
        this.title = title;
    }

    public ListItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /** The command (an R.id) this entry belongs to. */
    public int getCommandId() {
        return commandId;
    }

    public int getId() {
        return commandId;
    }

    /** The mode, level or option type this entry picks. */
    public int getMode() {
        return mode;
    }

    public int getType() {
        return mode;
    }

    /** The entry's position among the device's choices (compared with the state's current index). */
    public int getCurrentValue() {
        return index;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        if (icon != null && icon.getBounds().isEmpty()) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        return icon;
    }
}
