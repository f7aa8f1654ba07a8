/*
 * Carries one name string, null until assigned.
 */
package event;

public class LanConfigSyncEvent {
    public String name;
}
