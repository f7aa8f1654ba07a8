/*
 * Push message entity with a status int that starts at 0.
 */
package event;

import com.umeng.message.entity.UMessage;

public class PushMessageEvent {
    public UMessage pushMessage;
    public int status = 0;
}
