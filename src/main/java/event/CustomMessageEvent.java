package event;

import com.umeng.message.entity.UMessage;

/** A custom (silent) push message from the push SDK; code is the R.id that names the kind. */
public class CustomMessageEvent {
    public UMessage message;
    public int code;
}
