/*
 * Hot-water and heat-recovery setpoint displays and their step-button states, driven by
 * HeatRecoveryPanelHandler.
 */
package app.ac.panel;

public interface HeatRecoveryView extends AcView {
    void setHotButtons(boolean canIncrease, boolean canDecrease);

    void setHotTemp(float temperature);

    void setRecoveryButtons(boolean canIncrease, boolean canDecrease);

    void setRecoveryTemp(float temperature);
}
