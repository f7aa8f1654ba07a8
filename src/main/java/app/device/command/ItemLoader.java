/*
 * Contract for building a list of name-value pairs from an Android Context.
 */
package app.device.command;

import android.content.Context;

import java.util.List;

public interface ItemLoader {
    List<NameValuePair> loadItems(Context context);
}
