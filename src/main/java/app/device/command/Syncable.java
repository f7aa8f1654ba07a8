package app.device.command;

/**
 * Marks a stored record that is kept in step with the cloud copy of the same record.
 */
public interface Syncable {
}
