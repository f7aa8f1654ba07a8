package app.heatpump;

/**
 * A copyable
 */

public interface Copyable {
	/**
	 * Implementations copy only from their own type and ignore other objects.
	 */
	void copyFrom(Copyable obj);
}
