package handler;

/**
 * A screen (fragment) that wants the back key before its host activity. Screens name the hook
 * differently; each returns true when it took the key. isBackBlocked() true ignores the key.
 */
public interface BackKeyHandler {
    default boolean handleBackKey() { return false; }
    default boolean onBackPressed() { return false; }
    default boolean handleBackPressed() { return false; }
    default boolean onBackKeyPressed() { return false; }
    default boolean onBackKey() { return false; }
    default boolean handleBack() { return false; }
    default boolean isBackHandled() { return false; }
    default boolean isBlockingBack() { return false; }
    default boolean isBackBlocked() { return false; }
    /** A screen busy with a long job keeps the back key (it is ignored while busy). */
    default boolean isBusy() { return false; }
    default boolean isWorking() { return false; }
    /** Cancels a running install (firmware download/update); true when one was cancelled. */
    default boolean cancelInstallIfBusy() { return false; }

    /** True when one of the hooks took the key. */
    static boolean dispatch(BackKeyHandler handler) {
        return handler.isBackBlocked() || handler.isBlockingBack() || handler.isBusy() || handler.isWorking() || handler.handleBackKey() || handler.onBackPressed()
                || handler.handleBackPressed() || handler.onBackKeyPressed() || handler.onBackKey() || handler.handleBack()
                || handler.isBackHandled();
    }
}
