package address;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/** A text the user picked on a screen (e.g. the download address under the QR code), posted on the bus for whoever handles it; flag marks a user action. */
public class CommandResultEvent {
    public final String content;
    public boolean flag;
    public Context source;

    public CommandResultEvent(String content) {
        this.content = content;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void post(Context source) {
        this.source = source;
        EventBus.getDefault().post(this);
    }
}
