package app.heatpump;

/**
 * A Object with a Type characteristic
 */

public interface Typed {
	/**
	 * Returns the type code that identifies the implementing class.
	 */
	int getType();
}
