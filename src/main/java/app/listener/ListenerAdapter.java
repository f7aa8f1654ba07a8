/*
 * Implements every Listener callback as a no-op, so subclasses override only what they need.
 */
package app.listener;

public class ListenerAdapter<T> implements Listener<T> { 

	@Override
	public void onEnter(T event) { 

	}

	@Override
	public void onExit(T event) { 

	}

	@Override
	public void onRequestStart() { 

	}

}
