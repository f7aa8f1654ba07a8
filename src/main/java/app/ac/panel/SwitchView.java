/*
 * Control view with a fan toggle, set by InternalUnitStatePanelHandler.
 */
package app.ac.panel;

public interface SwitchView extends ControlView {
    void setFanEnabled(boolean enabled);
}
