/*
 * Display callbacks into which PanelHandler and its subclasses push setpoint items, fan, mode and
 * room temperature. Its own methods other than setWorkMode are abstract.
 */
package app.ac.panel;

public interface PanelView extends BaseView {
    void refreshValueView(PanelHandler.PanelValue panelValue);

    void setFanLevel(int fanSpeed, int level);

    void setFanSpeed(int fanSpeed);

    void setModeIndex(int modeIndex);

    void setOperatingMode(int mode);

    void setRoomTemp(float temperature);

    void setValueState(PanelHandler.PanelValue panelValue);

    /** Views without a work-mode display ignore it. */
    default void setWorkMode(int workMode) {
    }
}
