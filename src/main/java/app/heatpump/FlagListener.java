package app.heatpump;

/**
 * Flag change listener
 */

public interface FlagListener {
	/**
	 * Receives the index of the flag that changed.
	 */
	public void onFlagChanged(int flag);
}
