/*
 * Abstract base that ties an AcIrCode to a view. buildKeyChecked and buildKeyDefault forward to
 * AcIrCode.buildKey, restoreState copies the edited frame into code and asks the view to show the
 * last key, and saveState persists the frame. Only a view implementing PanelView is registered by
 * attachView and updated by refreshView.
 */
package ir.prinorix;

import app.device.command.DeviceKey;

import android.view.View;

public abstract class AcPanelController {
    public AcIrCode code;
    private int currentKey = -1;
    protected View view;
    public DeviceKey buildKeyChecked(int keyType, int value, boolean isPowerOn) {
        // currentKey is reset on every call and keeps keyType only while isPowerOn is true, so
        // restoreState passes -1 after a key pressed while off.
        this.currentKey = -1;
        if (isPowerOn) {
            this.currentKey = keyType;
        }
        return this.code.buildKey(keyType, value);
    }
    public DeviceKey buildKeyDefault(int keyType, boolean isPowerOn) {
        return buildKeyChecked(keyType, -1, isPowerOn);
    }

    public interface PanelListener {
        void onEvent(int action, Object data);
    }

    public void attachView(View view) {
        this.view = view;
        if (view instanceof PanelView) {
            ((PanelView) view).setIRAcPanelController(this);
        }
        refreshView(-1);
    }

    public void restoreState() {
        this.code.restoreBackup();
        refreshView(this.currentKey);
    }

    public void refreshView(int action) {
        if (this.view instanceof PanelView) {
            ((PanelView) this.view).setIndex(action);
        }
    }

    public void saveState() {
        AcIrCode acIrCode = this.code;
        if (acIrCode != null) {
            acIrCode.saveToPrefs();
        }
    }
    public void setCode(AcIrCode code) {
        this.code = code;
    }

    public interface PanelView {
        void setIRAcPanelController(AcPanelController acPanelController);

        void setIndex(int action);
    }
}
