package action;

/**
 * A delete the UART listen-rule screen has asked for and still waits to finish: whether the rule
 * is also to be removed from the hub itself.
 */
public class PendingDeleteAction {
    public boolean deleteFromDevice;
}
