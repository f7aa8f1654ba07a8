package app.skin;

import java.util.Observable;

public final class SkinObserverDispatch {
    
    /** Routes an Observable's update to the observer's onSkinChanged. */
    public static void dispatchUpdate(SkinObserver observer, Observable observable, Object arg) {
        observer.onSkinChanged(observer, arg);
    }

}
