/*
 * Table row for one time slot: a seek bar, a label with the slot number, and a text view that
 * mirrors the bar's value. The child views are found after inflation, and bind fills them.
 * getTimeTemp reads the value back from the text view rather than the bar. User drags below a
 * lower bound snap back to it, and bar events are forwarded to an optional outside listener.
 */
package com.jalrolor.app.smartlink.ui.fragment.tempcurve;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.jalrolor.app.smartlink.R;

public class TimeBucketTempConfigTableRow extends TableRow {
    private AppCompatSeekBar seekBar;
    private TextView labelView;
    private TextView valueView;
    private SeekBar.OnSeekBarChangeListener progressListener;
    private int minProgress = 0;
    public TimeBucketTempConfigTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the child views found in onFinishInflate. The bar's own lower end stays 0: min is only
     * kept in minProgress and enforced for user drags, so a progress below min passed here is
     * shown as given.
     */
    public void bind(int id, int progress, int min, int max) {

        labelView.setText(getResources().getString(R.string.text_temp_curve_config_label, String.valueOf(id)));
        valueView.setText(String.valueOf(progress));
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        minProgress = min;
    }

    /**
     * Empty value text gives 0; non-numeric text would make Integer.valueOf throw.
     */
    public int getTimeTemp() {
        String str = valueView.getText().toString();
        if (str.length()>0) {
            return Integer.valueOf(str);
        }
        return 0;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (AppCompatSeekBar) findViewById(R.id.temp_curve_seek_bar);
        labelView = (TextView) findViewById(R.id.temp_curve_label);
        valueView = (TextView) findViewById(R.id.temp_curve_value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueView.setText(String.valueOf(progress));
                // The text is set before this check, so a drag to 12 with a minimum of 16 shows 12
                // briefly. setProgress then fires this callback again with fromUser false, which
                // sets the text to 16 and forwards 16. The return keeps 12 from reaching the
                // outside listener.
                if (fromUser && progress<minProgress) {
                    seekBar.setProgress(minProgress);
                    return;
                }

                if (progressListener!=null) {
                    progressListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressListener!=null) {
                    progressListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener!=null) {
                    progressListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        progressListener = changeListener;
    }
}
