package app.heatpump;

/**
 * Value change listener
 */

public interface ValueListener {
	/**
	 * Receives the command id and its new raw value.
	 */
	public void onValueChanged(int commandId, int value);
}
