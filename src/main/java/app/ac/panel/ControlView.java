package app.ac.panel;

/**
 * View whose two buttons, two panels and labels are driven by the device type.
 */
public interface ControlView extends PanelView {
    void setButtonStates(boolean primary, boolean secondary);

    void setPanelEnabled(boolean primary, boolean secondary);

    /**
     * Arguments are string resource ids.
     */
    void setTextResources(int firstTextRes, int secondTextRes);

    /** A status value shown by views that have one (the device check rows). */
    default void setStatusValue(int value) {
    }
}
