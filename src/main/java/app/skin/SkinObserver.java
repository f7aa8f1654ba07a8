/*
 * Extends Observer with a skin-change callback carrying the observer and data.
 */
package app.skin;

import java.util.Observer;

public interface SkinObserver extends Observer {
    
    void onSkinChanged(SkinObserver what, Object data);

}
