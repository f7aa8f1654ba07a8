/*
 * An Observable whose notifyChanged marks itself changed first, so notifyObservers actually
 * delivers.
 */
package app.skin;

import java.util.Observable;

public class SkinSubject extends Observable { 
    
    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }
    
}
