/*
 * Callback for refresh requests and for delivering a list of state strings.
 */
package app.ui.callback;

import java.util.List;

public interface ItemCallback {
    
    public void onRefresh();
    
    public void onResult(List<String> states);

}
