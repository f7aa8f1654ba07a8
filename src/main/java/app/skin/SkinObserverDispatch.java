package app.skin;

import java.util.Observable;

public final class SkinObserverDispatch {
    
    /**
     * Casts the observable to SkinObserver, so passing a plain Observable throws
     * ClassCastException.
     */
    public static void dispatchUpdate(SkinObserver observer, Observable observable, Object arg) {
        observer.onSkinChanged((SkinObserver) observable, arg);
    }

}
