/*
 * Declares a generic callback contract for enter, exit and request-start events.
 */
package app.listener;

public interface Listener<T> { 
    void onEnter(T event); 
    void onExit(T event); 
    void onRequestStart(); 
}
