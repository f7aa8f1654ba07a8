/*
 * Declares no members and behaves exactly as DeviceCommandBuilder.
 */
package app.device.command2;

public class DefaultCommands extends DeviceCommandBuilder {
}
