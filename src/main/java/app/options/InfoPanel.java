/*
 * Writes the fields of a device code held by the base class as formatted text into six labels.
 * attachView looks up the labels and has to run before refreshView can show anything. refreshView
 * reads raw bytes and decoded modes from the code, turns them into text through ResourceMapper
 * where needed, and fills each label's string resource.
 */
package app.options;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.heatpump.ResourceMapper;
import ir.prinorix.AcPanelController;
import com.jalrolor.app.smartlink.R;

public class InfoPanel extends AcPanelController {
    private Context context;
    private TextView autoWindDirectionView;
    private TextView tempView;
    private TextView modeView;
    private TextView manualWindDirectionView;
    private TextView windView;
    private TextView powerView;

    public InfoPanel(Context paramContext) {
        this.context = paramContext;
    }

    /**
     * Each label is looked up by id in the given view. A label missing from the layout stays null
     * and is skipped on refresh.
     */
    public void attachView(View paramView) {
        this.windView = ((TextView) paramView.findViewById(R.id.wind_input));
        this.tempView = ((TextView) paramView.findViewById(R.id.temp_input));
        this.modeView = ((TextView) paramView.findViewById(R.id.mode_input));
        this.powerView = ((TextView) paramView.findViewById(R.id.power_input));
        this.manualWindDirectionView = ((TextView) paramView.findViewById(R.id.wind_directory_manual_input));
        this.autoWindDirectionView = ((TextView) paramView.findViewById(R.id.wind_directory_auto_input));
        super.attachView(paramView);
    }

    public Context getContext() {
        return this.context;
    }

    public void refreshView(int paramInt) {
        // Nothing happens until both the base class's code and view are set. The argument is
        // overwritten with byte 8, and the value passed in is not used.
        if ((this.code != null) && (this.view != null)) {
            paramInt = this.code.byteAt(8);
            if (this.powerView != null) {
                // Only the value 1 selects the first text; every other value of byte 8 selects the
                // second.
                if (paramInt == 1) {
                    this.powerView.setText(getContext()
                            .getString(R.string.yzk_ac_info_panel_byte8_0415,
                                    new Object[]{getContext().getString(R.string.yzk_ac_info_panel_byte8_one_0a9e)}));
                } else {
                    this.powerView.setText(getContext()
                            .getString(R.string.yzk_ac_info_panel_byte8_0415,
                                    new Object[]{getContext().getString(R.string.yzk_ac_info_panel_byte8_other_0a9d)}));
                }
            }
            if (this.windView != null) {
                this.windView.setText(getContext().getString(R.string.yzk_ac_info_panel_fan_mode_0417,
                        new Object[]{ResourceMapper.getModeText(getContext(), this.code.getFanMode())}));
            }
            if (this.tempView != null) {
                // Byte 4 is shown as a plain decimal number.
                this.tempView.setText(getContext()
                        .getString(R.string.yzk_ac_info_panel_byte4_0416,
                                new Object[]{String.valueOf(this.code.byteAt(4))}));
            }
            if (this.modeView != null) {
                // The temperature mode is turned into text by getFaultText, while the swing mode
                // below is turned into text by getLevelText.
                this.modeView.setText(getContext()
                        .getString(R.string.yzk_ac_info_panel_temp_mode_0414,
                                new Object[]{ResourceMapper.getFaultText(getContext(), this.code.getTempMode())}));
            }
            if (this.manualWindDirectionView != null) {
                this.manualWindDirectionView.setText(getContext()
                        .getString(R.string.yzk_ac_info_panel_swing_mode_0419,
                                new Object[]{ResourceMapper.getLevelText(getContext(), this.code.getSwingMode())}));
            }
            if (this.autoWindDirectionView != null) {
                // Byte 7 equal to 1 shows level text 3; any other value shows level text 4.
                if (this.code.byteAt(7) == 1) {
                    this.autoWindDirectionView.setText(getContext().getString(R.string.yzk_ac_info_panel_byte7_0418,
                            new Object[]{ResourceMapper.getLevelText(getContext(), 3)}));
                } else {
                    this.autoWindDirectionView.setText(getContext().getString(R.string.yzk_ac_info_panel_byte7_0418,
                            new Object[]{ResourceMapper.getLevelText(getContext(), 4)}));
                }
            }
        }
    }
}
