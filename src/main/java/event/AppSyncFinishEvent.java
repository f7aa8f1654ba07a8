/*
 * Sync result holder; indexes start at -1, message at empty.
 */
package event;

public class AppSyncFinishEvent {
    public int count = 0;
    public int lastIndex = -1;
    public int selectedIndex = -1;
    public String message = "";
}
