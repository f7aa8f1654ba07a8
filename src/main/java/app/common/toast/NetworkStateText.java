/*
 * Maps a network DetailedState to display text by indexing a string array resource with the
 * state's ordinal, choosing the peer array when a peer device name is given and returning null
 * when no text exists.
 */
package app.common.toast;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;

import com.jalrolor.app.smartlink.R;

public class NetworkStateText {
	public static final String getStateText(Context context, DetailedState state) {
		return getStateTextFor(context, null, state);
	}
	
	public static final String getStateTextFor(Context context, String peerDeviceName, DetailedState state) {
		int id = peerDeviceName == null ?
				R.array.netstate_gen : R.array.netstate_p2p;
		String[] stateText = context.getResources().getStringArray(id);
		// Example: a state with ordinal 3 reads the fourth entry; an ordinal past the array's end
		// or an empty entry gives null, and a null peer name is passed to String.format as is.
		int pos = state.ordinal();
        if (pos < stateText.length) {
        	String text = stateText[pos];
      	  	if (text.length() != 0) {
                return String.format(text, peerDeviceName);
            }
        }
        return null;
	}
}
