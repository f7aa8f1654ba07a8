/*
 * Shows and edits a climate panel with power, mode, fan speed, swing and temperature. Clicks
 * become numeric key codes sent, with an optional value, to the listener from
 * setIRAcPanelViewOnKeyPressed. The controller calls setIndex with a code to redraw the matching
 * part from controller.code. setIRAcPanelController must come before setIndex, updateSwingIcon or
 * a temperature tap, since those read controller.code. Tinted icons are built once per value and
 * cached.
 */
package ir.zendebex;

import com.jalrolor.app.smartlink.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.slider.BaseOnSliderTouchListener;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.alnorix.core.view.DrawableTextView;

import ir.prinorix.AcPanelController;

import java.util.HashMap;

public class IrAcPanelView extends LinearLayout implements View.OnClickListener, AcPanelController.PanelView{
    private AcPanelController controller;

    /**
     * The icon caches hold white-tinted copies keyed by value; modeDrawables and fanDrawables hold
     * the drawables loaded in initViews, keyed by mode or fan value.
     */
    private HashMap<Integer, Drawable> modeIconCache =new HashMap<>(10);
    private HashMap<Integer, Drawable> modeDrawables =new HashMap<>(10);
    private HashMap<Integer, Drawable> fanIconCache =new HashMap<>(10);
    private HashMap<Integer, Drawable> fanDrawables =new HashMap<>(10);
    private HashMap<Integer, Drawable> swingIconCache =new HashMap<>(10);
    private ImageView fanIcon, swingIcon, powerIcon;
    private TextView tempText;
    private View upButton, downButton, timerPanel;
    private Slider tempSlider;
    private ImageView modeIcon;
    private AcPanelController.PanelListener keyListener;

    private DrawableTextView fanLabel;

    protected Context context;
    /**
     * Posted 5000 ms after a temperature tap or slider release, and removed when the slider is
     * touched or confirmed, so the panel stays open while dragging.
     */
    private Runnable hideTimerTask =new Runnable() {
        @Override
        public void run() {
            timerPanel.setVisibility(GONE);
        }
    };

    public IrAcPanelView(Context context){
        this(context, null);
    }

    public IrAcPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    public void setIndex(int index) {
        // Index -1 refreshes every part. Any other index is one of the numbers onClick sends and
        // selects one part; for example, 46 after a confirm redraws the temperature from byte 4 of
        // the code.
        if(index == -1){
//初始化各显示相关的属性
            setPowerState(controller.code.getPowerState() == 1);
            updateMode(controller.code.getTempMode());
            updateFanSpeed(controller.code.getFanMode());
            setTemperatureText(controller.code.byteAt(4));
            updateSwingIcon();
            return;
        }
        if(index == 2){// 关或者开
            setPowerState(controller.code.getPowerState() == 1);
        } else if(index == 41 || index == 42 ||
             index == 43 || index == 45 ||
             index == 44){// 初始化模式
            // Any of 41 to 45 redraws the mode icon, including 43 and 45, which come from the
            // swing and speed items.
            updateMode(controller.code.getTempMode());
        } else if(index == 9){
            updateFanSpeed(controller.code.getFanMode());
        } else if(index == 6 || index == 5 || index == 46){
            setTemperatureText(controller.code.byteAt(4));
        } else if(index == 7 || index == 8){
            updateSwingIcon();
        }
    }

    protected void initViews() {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and root is this view.
        View root = LayoutInflater.from(context).inflate(R.layout.ir_ac_s1_panel_view, this, true);
        tempText = root.findViewById(R.id.temp);
        tempText.setOnClickListener(this);
        upButton = root.findViewById(R.id.up);
        upButton.setOnClickListener(this);
        downButton = root.findViewById(R.id.down);
        downButton.setOnClickListener(this);

        modeIcon = root.findViewById(R.id.mode_icon);
        fanIcon = root.findViewById(R.id.speed_icon);
        swingIcon = root.findViewById(R.id.swing_icon);
        // Stays hidden until updateSwingIcon runs with byte 7 of the code not equal to 1.
        swingIcon.setVisibility(View.INVISIBLE);

        root.findViewById(R.id.less_temp).setOnClickListener(this);
        root.findViewById(R.id.more_temp).setOnClickListener(this);
        root.findViewById(R.id.speed_item).setOnClickListener(this);
        root.findViewById(R.id.mode_item).setOnClickListener(this);
        root.findViewById(R.id.swing_item).setOnClickListener(this);
        fanLabel = root.findViewById(R.id.tv_fan_speed);
        fanLabel.setOnClickListener(this);
        powerIcon = root.findViewById(R.id.power);
        powerIcon.setOnClickListener(this);

        modeDrawables.clear();
        // Only mode values 8, 4, 1, 7 and 3 have drawables.
        modeDrawables.put(8, getResources().getDrawable(R.drawable.ir_ac_auto));
        modeDrawables.put(4, getResources().getDrawable(R.drawable.ir_ac_mode_4));
        modeDrawables.put(1, getResources().getDrawable(R.drawable.ir_ac_mode_1));
        modeDrawables.put(7, getResources().getDrawable(R.drawable.ir_ac_mode_7));
        modeDrawables.put(3, getResources().getDrawable(R.drawable.ir_ac_mode_3));

        fanDrawables.clear();
        // fanSpeedKeys and fanSpeedIcons are declared further down, but as field initializers they
        // are set before the constructor body calls initViews.
        for(int i =0; i < fanSpeedKeys.length; i ++){
            fanDrawables.put(fanSpeedKeys[i], getResources().getDrawable(fanSpeedIcons[i]));
        }

        timerPanel =root.findViewById(R.id.timer_panel);
        tempSlider =root.findViewById(R.id.temp_slider);
        tempSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider){
                removeCallbacks(hideTimerTask);
            }

            @Override
            public void onStopTrackingTouch(Slider slider){
                // Releasing the slider restarts the five-second hide; touching it cancels the
                // pending hide.
                postDelayed(hideTimerTask, 5000);
            }
        });
        tempSlider.setLabelFormatter(new LabelFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Shows the raw float; for example, 24 appears as "24.0".
                return String.valueOf(v);
            }
        });
        root.findViewById(R.id.confirm).setOnClickListener(this);
        root.findViewById(R.id.temp_decrease).setOnClickListener(this);
        root.findViewById(R.id.temp_increase).setOnClickListener(this);

    }

    public void setPowerState(boolean on){
        powerIcon.setImageResource(on ? R.drawable.ir_ac_power_on : R.drawable.ir_ac_power_off);
    }

    public void setTemperatureText(float temp){
        // Formats with one decimal in the default locale, so 24 becomes "24.0".
        if(tempText != null) tempText.setText(String.format("%.1f", temp));
    }

    public void updateSwingIcon(){
        int type;
        // A 1 in byte 7 hides the icon and skips the swing lookup.
        if(controller.code.byteAt(7) == 1){
            swingIcon.setVisibility(INVISIBLE);
            return;
        } else {
            swingIcon.setVisibility(VISIBLE);
        }
        type =controller.code.getSwingMode();
        Drawable icon =swingIconCache.get(type);

        // Swing types other than 0, 1 and 2 leave icon null. The null is cached and the icon is
        // cleared.
        if(icon == null){
            switch (type){
                case 1:
                    icon =getResources().getDrawable(R.drawable.ir_ac_swing_1);
                    break;
                case 2:
                    icon =getResources().getDrawable(R.drawable.ir_ac_swing_2);
                    break;
                case 0:
                    icon =getResources().getDrawable(R.drawable.ir_ac_swing_0);
                    break;
            }
            swingIconCache.put(type, icon);
        }
        swingIcon.setImageDrawable(icon);

    }
    /**
     * Parallel arrays: the icon at position i belongs to fan value fanSpeedKeys[i], and value 0
     * reuses the auto mode drawable.
     */
    private int[] fanSpeedKeys =new int[]{0, 1, 2, 3},
            fanSpeedIcons =new int[]{R.drawable.ir_ac_auto, R.drawable.ir_ac_fan_level_1, R.drawable.ir_ac_fan_level_2, R.drawable.ir_ac_fan_level_3};
    /**
     * Levels outside 0 to 3 find no icon and no label drawable, so both images are cleared. Each
     * drawable is mutated before tinting so the white tint doesn't alter drawables shared through
     * Resources.
     */
    public void updateFanSpeed(int level){
        Drawable icon =fanIconCache.get(level);
        Drawable textDrawable =fanDrawables.get(level);
        if(icon == null){
            for(int i =0; i < fanSpeedKeys.length; i ++){
                if(fanSpeedKeys[i] == level){
                    icon =getResources().getDrawable(fanSpeedIcons[i]).mutate();
                    icon = DrawableCompat.wrap(icon);
                    icon.setTint(Color.WHITE);

                    fanIconCache.put(level, icon);
                    break;
                }
            }

        }
        fanIcon.setImageDrawable(icon);
        fanLabel.setCompoundDrawables(null, textDrawable, null, null);
    }

    public void updateMode(int modeValue){
        Drawable icon =modeIconCache.get(modeValue);
        Drawable textDrawable =modeDrawables.get(modeValue);

        if(icon == null){
            // modeValue must be a key of modeDrawables; any other value leaves textDrawable null,
            // and mutate then throws NullPointerException.
            icon =textDrawable.mutate();
            icon = DrawableCompat.wrap(icon);
            icon.setTint(Color.WHITE);
            modeIconCache.put(modeValue, icon);
        }
        modeIcon.setImageDrawable(icon);

    }

    @Override
    public void onClick(View v) {
        // -1 marks a view with no key, so no event is sent; value stays null except for confirm.
        int key =-1;
        Integer value= null;
        switch (v.getId()) {
            case R.id.less_temp:
                key =41;
                break;
            case R.id.more_temp:
                key =42;
                break;
            case R.id.mode_item:
                key =44;
                break;
            case R.id.speed_item:
                key =45;
                break;
            case R.id.swing_item:
                key =43;
                break;
            case R.id.temp:
                // Opens the panel at the current temperature from byte 4 and returns without
                // sending a key.
                timerPanel.setVisibility(VISIBLE);
                tempSlider.setValue(controller.code.byteAt(4));
                postDelayed(hideTimerTask, 5000);
                return;
            case R.id.up:
                key =6;
                break;
            case R.id.down:
                key =5;
                break;
            case R.id.tv_fan_speed:
                key = 9;
                break;
            case R.id.power:
                key = 2;
                break;
            case R.id.confirm:
                removeCallbacks(hideTimerTask);

                timerPanel.setVisibility(GONE);
                // The slider value is truncated to an int, so 24.5 sends 24.
                value =(int)tempSlider.getValue();
                key =46;
                break;
            case R.id.temp_decrease:
                key = 7;
                break;
            case R.id.temp_increase:
                key = 8;
                break;
        }
        if(keyListener != null && key != -1){
            keyListener.onEvent(key, value);
        }
    }

    @Override
    public void setIRAcPanelController(AcPanelController controller) {
       this.controller =controller;
    }

    /**
     * Replaces any earlier listener; passing null stops events, because onClick checks for null.
     */
    public void setIRAcPanelViewOnKeyPressed(final AcPanelController.PanelListener listener) {
        this.keyListener =listener;
    }
}
