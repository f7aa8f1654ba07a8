// Stand-in for the Umeng push message handler (UmengMessageHandler) behind the app's push package;
// the Umeng SDK is served by no registry. Only the callbacks the app overrides.
package push;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class PushMessageHandler {
    /** A custom (pass-through) message. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** A notification message. */
    public void onMessage(UMessage msg) {
    }
}
