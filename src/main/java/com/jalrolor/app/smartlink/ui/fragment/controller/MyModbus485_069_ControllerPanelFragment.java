/*
 * Drives a controller panel for devices whose state arrives as ProbeReadings: updateFromDevice
 * fills two gauges, six info lines, the power icon, a status line and the work-mode tile, while
 * handleCommand applies replies to commands already sent. Clicks go through onClick, which needs
 * controller to be ProbeReadings and, for its own buttons, isControllerReady(true) to pass. It
 * then sends commands through the CommandProvider held in deviceState, or through sendBoolCommand
 * and sendStateCommand. The work-mode popup and the value dialog are built on first use and kept
 * in fields for reuse. The commandPending flag is set by a successful command_291291bc_0 reply and
 * cleared one second later, and it blocks the confirm dialog meanwhile.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.device.command.CommandList;
import app.device.command2.CommandProvider;
import dialog.DialogHelper;
import app.heatpump.ControllerHelper;
import app.heatpump.DeviceState;
import app.heatpump.ProbeReadings;
import app.heatpump.ResourceMapper;
import app.menu.ListItem;
import app.common.toast.SmartLinkApplication;
import app.util.DebugLog;
import app.options.OptionsBuilder;
import app.options.TextMenuAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.MyBaseControllerPanelFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.alnorix.core.view.DrawableTextView;

/**
 * 控制面板界面， 分模块显示
 *
 */
public class MyModbus485_069_ControllerPanelFragment extends MyBaseControllerPanelFragment {

	private final static String TAG = "MyModbus485_069_ControllerPanelFragment";

	
	protected View workModeButton;
	protected ImageView workModeIcon;
	protected TextView workModeText;

	private View humidityButtonA;
	
	private ImageView alertIcon;
	
	protected View fanButton;
	protected View powerButton; // 开关按钮
	protected ImageView powerIcon;// 开关图标
	
	private ImageView gaugeIndicatorA;
	private ImageView gaugeIndicatorB;
	private TextView valueTextA;
	private TextView valueTextB;
	private TextView stateTextA;
	private TextView stateTextB;
	private TextView infoTextA;
	private TextView infoTextB;
	private TextView infoTextC;
	private TextView infoTextD;
	private TextView infoTextE;
	private TextView infoTextF;
	/**
	 * 故障描述
	 */
	private TextView statusText;
	
	
	public MyModbus485_069_ControllerPanelFragment() {
		super();
	}

	
	/**
	 * Built on the first mode_panel click and reused after that; bind is called with the current
	 * controller and deviceObject before every show.
	 */
	private OptionsBuilder workModePopup;
	
	/**
	 * Maps a reading to a pointer angle on a gauge split into bands of 52.5 degrees each. Band
	 * level starts at (level-1)*52.5, and the reading fills it in proportion to base, the band's
	 * upper limit; readings above base are clamped to it. Example: level 3, base 115, curr 100
	 * gives 105 + 100*52.5/115 ≈ 150.65, truncated to 150. A full level 6 reaches 315.
	 */
	private int computeAngle(int level, float base, float curr) {
        if (curr > base) {
            curr = base;
        }

        float step = 52.5F; // 每一档指针转过的角度
        double u = curr * 52.5 / base; // 当前档内指针转过的角度
        // When base and curr are both 0, as updateFromDevice passes for a level outside 1 to 6,
        // the division yields NaN, and the int cast turns the NaN sum into 0.
        int angle = (int) ((level - 1) * step + u);
        return angle;
    }
	
	/**
	 * True from a successful command_291291bc_0 reply until the delayed follow-up command is sent;
	 * while true, clicks on humid_panel_a are ignored.
	 */
	private boolean commandPending = false;
	
	/**
	 * A null view is skipped, so callers may pass an icon that findViewById did not find.
	 */
	private void setIndicatorImage(ImageView view, boolean ok) {
		if (view == null) {
			return;
		}
		
		int resId = R.drawable.ic_hint_fault;
		view.setImageResource(resId);
	}
	
	/**
     * 初始化用户操作view
     * 你可以使用CommandProvider提交参数给控制程序
     * @param view
     * @see CommandProvider
     */
	@Override
    public void initSubViews(View view) {
    	// mode_panel, humid_panel_a, fan_button and power_button must exist in the layout, because
    	// listeners are set on them without a null check; the other views are only stored for
    	// updateFromDevice.
    	statusText = (TextView) view.findViewById(R.id.status_text);
    	gaugeIndicatorB = (ImageView) view.findViewById(R.id.gauge_indicator_B);
    	valueTextA = (TextView) view.findViewById(R.id.value_text_A);
    	valueTextB = (TextView) view.findViewById(R.id.value_text_B);
    	gaugeIndicatorA = (ImageView) view.findViewById(R.id.gauge_indicator_A);
    	stateTextA = (TextView) view.findViewById(R.id.state_text_A);
    	stateTextB = (TextView) view.findViewById(R.id.state_text_B);
    	infoTextA =  (TextView) view.findViewById(R.id.info_text_A);
    	infoTextB =  (TextView) view.findViewById(R.id.info_text_B);
    	infoTextC =  (TextView) view.findViewById(R.id.info_text_C);
    	infoTextD =  (TextView) view.findViewById(R.id.info_text_D);
    	infoTextE =  (TextView) view.findViewById(R.id.info_text_E);
    	infoTextF =  (TextView) view.findViewById(R.id.info_text_F);

    	workModeButton = view.findViewById(R.id.mode_panel);
    	workModeIcon = (ImageView) view.findViewById(R.id.mode_icon);
    	workModeText =  (TextView) view.findViewById(R.id.mode_text);
        workModeButton.setOnClickListener(this);
        

        humidityButtonA = view.findViewById(R.id.humid_panel_a);
        humidityButtonA.setOnClickListener(this);
        
        alertIcon = (ImageView) view.findViewById(R.id.alert_icon);
        fanButton = view.findViewById(R.id.fan_button);
        fanButton.setOnClickListener(this);

        powerIcon = (ImageView) view.findViewById(R.id.power_icon);
        powerButton = view.findViewById(R.id.power_button);
        powerButton.setOnClickListener(this);
    }

    @Override
    protected void initWeatherViews(View view) {
        //先隐藏掉天气显示区域
        weatherLayout = view.findViewById(R.id.weather_layout);
        // The weather area is hidden, and its child views are bound, only when the layout has
        // weather_layout; otherwise this method assigns none of the weather fields.
        if(weatherLayout!=null){
        	weatherLayout.setVisibility(View.GONE);
        	areaText = (TextView) view.findViewById(R.id.area_text);
        	temperatureText = (TextView) view.findViewById(R.id.temp_text);
        	weatherIcon = (CachedAspectRatioImageView) view.findViewById(R.id.weather_icon);
        }
    }

    @Override
    public void updateOfflineState(boolean offline) {
        super.updateOfflineState(offline);
        // Only the offline case writes the status text; going back online leaves it until the next
        // valid updateFromDevice replaces it.
        if (offline) {
            statusText.setText(R.string.controller_offline);
        }
    }
    
    @Override
    public void updateFromDevice(DeviceState ds) {
        super.updateFromDevice(ds);
        
        // The base update runs for any state, but the panel views are only touched for valid
        // ProbeReadings, so an invalid packet leaves the previous values on screen.
        if (!(ds instanceof ProbeReadings) || !ds.stateValid) {
            return;
        }
        
        ProbeReadings data = (ProbeReadings) ds;
        StringBuilder builder = new StringBuilder();
        
        builder.append(data.formatTarget(true));
        stateTextA.setText(builder.toString());
        // The primary flow's level picks both the band text in stateTextB and the gauge A band
        // below.
        int level = ControllerHelper.getFlowRateLevel(data.primaryFlow);
        stateTextB.setText(ControllerHelper.getTimerStringId(level));
        
        // 指示器指针方向
        float base = 0, curr = data.primaryFlow;
        // Each level has an upper bound, base, for computeAngle; e.g. if the level is 1 and the
        // flow is 20, the pointer turns 20*52.5/35 = 30 degrees.
        if (level == 1) {
            base = 35F;
        } else if (level == 2) {
            base = 75F;
        } else if (level == 3) {
            base = 115F;
        } else if (level == 4) {
            base = 150F;
        } else if (level == 5) {
            base = 250F;
        } else if (level == 6) {
            base = 300F;
        } else {
            // Any other level zeroes both values so that computeAngle returns 0.
            curr = 0;
        }
        int angle = computeAngle(level, base, curr);
        rotateView(gaugeIndicatorA, angle);

        builder.setLength(0);
        builder.append(data.formatSetpoint(true));
        valueTextA.setText(builder.toString());
        // The secondary flow drives valueTextB and gauge B the same way, but curr and base are
        // reassigned only for levels 1 to 6.
        level = ControllerHelper.getFlowRateLevel(data.secondaryFlow);
        valueTextB.setText(ControllerHelper.getTimerStringId(level));
        
        // 指示器指针方向
        if (level >= 1 && level <= 6) {
            curr = data.secondaryFlow;
        }
        if (level == 1) {
            base = 35F;
        } else if (level == 2) {
            base = 75F;
        } else if (level == 3) {
            base = 115F;
        } else if (level == 4) {
            base = 150F;
        } else if (level == 5) {
            base = 250F;
        } else if (level == 6) {
            base = 300F;
        }
        angle = computeAngle(level, base, curr);
        rotateView(gaugeIndicatorB, angle);
        
        String content = null;
        
        // 电流
        content = data.formatCurrent(true);
        infoTextA.setText(content);
        // 输入功率
        content = data.formatPower(true);
        infoTextC.setText(content);
        // 温度
        content = data.formatWaterTemp(true);
        infoTextE.setText(content);
        // 湿度
        content = data.formatHumidity(true);
        infoTextF.setText(content);
        content = data.formatSaltDensity(true);
        infoTextB.setText(content);
        content = data.formatDryMatter(true);
        infoTextD.setText(content);

        // 开关机状态
        ControllerHelper.updateSwitchIcon(powerIcon, data.selectedCode==1);
        String text = data.getDisplayValue();
        
        // A non-empty display value is shown as the status text; otherwise the default text from
        // DeviceState is restored.
        if (!TextUtils.isEmpty(text)) {
        	statusText.setText(text);
            setIndicatorImage(alertIcon, true);
        } else {
            setIndicatorImage(alertIcon,  false);
            statusText.setText(DeviceState.getDefaultText());
        }
        
        // 显示工作模式
    	updateWorkMode(data.resolveMode());
    }
    
    /**
     * Builds a single-column popup whose rows are DrawableTextViews. bindView relies on the
     * ItemViewHolder tag set in createView.
     */
    protected OptionsBuilder createWorkModeMenu() {
    	OptionsBuilder popup = new OptionsBuilder(getActivity()) {
			@Override
			protected View createView(int position, ViewGroup parent) {
				View view = inflater.inflate(R.layout.textmenu_item, parent, false);
				TextMenuAdapter.ItemViewHolder holder = new TextMenuAdapter.ItemViewHolder();
				holder.label = (DrawableTextView) view;
				view.setTag(holder);
				return view;
			}
			@Override
			protected void bindView(ListItem item, View view) {
				TextMenuAdapter.ItemViewHolder holder = (TextMenuAdapter.ItemViewHolder) view.getTag();
				holder.item = item;
				holder.label.setText(item.getTitle());
				// setCompoundDrawables draws with the drawable's existing bounds, so each item's
				// icon needs its bounds set beforehand to appear at the left of the row.
				holder.label.setCompoundDrawables(holder.item.getIcon(), null, null, null);
			}
    	};
    	popup.setColumnCount(1);
    	popup.setDivider(getActivity().getResources().getDrawable(R.drawable.divider_horizontal_light));
		return popup;
    }
    
    
	/**
	 * 处理发送命令之后来自设备返回的消息
	 * @param cmd
	 * @see CommandList
	 */
	@Override
	public void handleCommand(CommandList.Command cmd, DeviceState dds) {

        // Replies with no command, or for a state that is not ProbeReadings, are ignored.
        if (cmd == null) {
            return;
        }
        
        if (!(dds instanceof ProbeReadings)) {
            return;
        }
        
        final ProbeReadings data = (ProbeReadings) dds;

        if (cmd.commandId == R.id.command_291291bc_2)
        {
        	// 开关机命令
			boolean on = cmd.resultCode == 1;
			// A resultCode of 1 counts as on.
			ControllerHelper.updateSwitchIcon(powerIcon, on);
		}else if (cmd.commandId == R.id.command_291291bc_0) {
            // A resultCode of 1 is success: command 0 from the provider is marked paused and
            // posted to the application with a 1000 ms delay, and commandPending stays true until
            // it runs.
            if (cmd.resultCode == 1) {
            	commandPending = true;
            	
                // 一秒后再发送下一条命令
                if (deviceState instanceof CommandProvider) {
                    final CommandList.Command next = ((CommandProvider) deviceState).getCommand(0);
                    next.paused = true;
                    SmartLinkApplication application = SmartLinkApplication.current();
                    application.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	// The flag is cleared before sending, so a click that arrives after
                        	// this runnable is accepted again.
                        	commandPending = false;
                            sendCommand(next);
                        }
                    }, 1000);
                }
            } else {
                // Any other result clears the alert and restores the default status text.
                setIndicatorImage(alertIcon,  false);
                statusText.setText(DeviceState.getDefaultText());
            }
        } else if (cmd.commandId == R.id.command_291291bc_a) {
        	
        	// The reply code is mapped to a mode with mapModeCode, whereas updateFromDevice uses
        	// resolveMode.
        	updateWorkMode(data.mapModeCode(cmd.resultCode));
        }
    }
	
	/**
	 * Handles a popup pick. Only items with id command_work_mode send anything, and only when
	 * their mode differs from resolveMode; the item's index is sent as the state. The cast needs
	 * no check because the popup is opened only from onClick after the ProbeReadings test.
	 */
	protected void onWorkModeSelected(ListItem i) {
		ProbeReadings data = (ProbeReadings)controller;
		//工作模式
		if (i.getId() == R.id.command_work_mode) {
			if(i.getMode()!=data.resolveMode()) {
				sendStateCommand(i.index, true);
			}else {
				DebugLog.logMessage(TAG, "onPopupOptionMenuSelected workMode not change, just ignore");
			}
		} 
	}
	
	
    /**
     * setRotation sets an absolute angle in degrees rather than adding to the current one, so
     * repeated updates do not accumulate.
     */
    protected void rotateView(View view, float angle) {
    	DebugLog.logMessage(TAG, "rotate " +angle);
        if (view == null) {
        	DebugLog.logError(TAG, "rotate indocator==null");
            return;
        }
        
        ViewCompat.setRotation(view, angle);
    }
    
    /**
     * measure(0, 0) measures the content with an UNSPECIFIED spec on both axes; the popup is then
     * shown centred over the activity's whole window.
     */
    protected void showPopupAt(final OptionsBuilder popup, View v) {
        View v1 = popup.getContentView();
        v1.measure(0, 0);
        // 显示为窗体效果
        popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    
	@Override
	public void onClick(View v) {
		//未接收到控制机的数据包则不发送命令
		if (!(controller instanceof ProbeReadings)) {
            // 数据实体不存在
            return;
        }
        
		ProbeReadings data = (ProbeReadings) controller;
        switch (v.getId()) {
    	case R.id.humid_panel_a:
        {
        	if (!isControllerReady(true)) {
                return;
            }
			
			// Blocked while the one-second follow-up from handleCommand is pending.
			if (commandPending) {
        		return;
        	}
			
        	data.hasDisplayContent();
            String extra = getString(R.string.login_dialog_m_0002);
            // Command 1 from the CommandProvider is sent only from onConfirm.
            DialogHelper.showConfirm(getActivity(), extra, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    
                    if (deviceState instanceof CommandProvider) {
                        CommandList.Command command = ((CommandProvider) deviceState).getCommand(1);
                        sendCommand(command);
                    }
                }
            });
        }
            break;
        case R.id.fan_button:
            if (!isControllerReady(true)) {
                return;
            }
        	
            // The dialog and its listener are created once and reused. The listener sends
            // getCommand with the chosen value.
            if (humidityDialog == null) {
            	humidityDialog = new HumidityInputDialogFragment();
            	humidityDialog.setValueListener(new HumiditySelectListener() {
					@Override
					public void onHumiditySelected(int value) {
						if (deviceState instanceof CommandProvider) {
			            	CommandList.Command command = ((CommandProvider) deviceState).getCommand(value);
			            	sendCommand(command);
			            }
					}
            	});
            }
            
            humidityDialog.show(getChildFragmentManager(), TAG+"_"+HumidityInputDialogFragment.class.getSimpleName());
            break;
        case R.id.power_button: // 开关机
            if (!isControllerReady(true)) {
                return;
            }
        	
            // selectedCode 0 sends true and 1 sends false, so the button requests the opposite of
            // the reported state.
            switch (data.selectedCode) {
            case 0:
            	sendBoolCommand(true, true);
                break;
            case 1:
            	sendBoolCommand(false, true);
                break;
            default: // 其他状态下的按钮无效
                return;
            }
            break;
        case R.id.mode_panel: // 工作模式
            if (!isControllerReady(true)) {
                return;
            }
        	
            // The item click listener reads the ListItem from the row's tag, which createView in
            // createWorkModeMenu stores.
            if (workModePopup == null) {
            	workModePopup = createWorkModeMenu();
            	workModePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
						TextMenuAdapter.ItemViewHolder holder = (TextMenuAdapter.ItemViewHolder) view.getTag();
			            onWorkModeSelected(holder.item);
					}
            	});
        	}
            workModePopup.bind(controller, deviceObject);
            showPopupAt(workModePopup, v);
            break;
         default:
        	 // Ids not handled here go to the base class.
        	 super.onClick(v);
        	 break;
        }
    }
	/**
	 * Created on the first fan_button click and reused; its listener reads this fragment's
	 * deviceState at the moment a value is chosen.
	 */
	private HumidityInputDialogFragment humidityDialog;
	/**
	 * Dialog for entering a whole number with a text field and two step arrows. OK passes an
	 * accepted value to valueListener and closes the dialog; Cancel only closes it.
	 */
	public static class HumidityInputDialogFragment extends DialogFragment implements View.OnClickListener{
		private HumiditySelectListener valueListener;
		
	    private EditText valueInput;
	    private ImageView minusButton;
	    private ImageView plusButton;
	    public HumidityInputDialogFragment() {
	    	setStyle(STYLE_NO_TITLE, R.style.AppKitTheme_Base_AlertDialog);
	    }
	    
	    /**
	     * Blank text reads as 0; text that is not an integer makes Integer.valueOf throw
	     * NumberFormatException.
	     */
	    private int readInputValue() {
	    	String temp = valueInput.getText().toString().trim();
	    	if (TextUtils.isEmpty(temp)) {
	    		return 0;
	    	} else {
	    		return Integer.valueOf(temp);
	    	}
	    }
	    
	    /**
	     * If no listener is set, OK still dismisses the dialog but the value goes nowhere.
	     */
	    public void setValueListener(HumiditySelectListener valueListener) {
	    	this.valueListener = valueListener;
	    }

	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_humidity_input, container, false);
	        return view;
	    }
	    
	    @Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        minusButton = (ImageView) view.findViewById(R.id.temp_arrow_left);
	        plusButton = (ImageView) view.findViewById(R.id.temp_arrow_right);
	        valueInput = (EditText) view.findViewById(R.id.humidity_value);
	        view.findViewById(R.id.dialog_ok).setOnClickListener(this);
	        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
	        plusButton.setOnClickListener(this);
	        minusButton.setOnClickListener(this);
	    }


		@Override
		public void onClick(View view) {
			switch (view.getId())
	        {
	        case R.id.dialog_ok: {//确定
	        	int value = readInputValue();
	        	// A value of 0 or anything above 100 keeps the dialog open and sends nothing; e.g.
	        	// 150 is rejected.
	        	if (value != 0 && value <= 100) {
		        	if (valueListener!=null) {
						valueListener.onHumiditySelected(value);
					}
		        	dismiss();
	        	}
	            break;
	        }
	        case R.id.dialog_cancel: {//取消
	        	dismiss();
	            break;
	        }
	        case R.id.temp_arrow_left: {//向左
	        	// The arrows step the value by one within 1 to 100. They normalise the text,
	        	// move the cursor to the end and update which arrow is visible.
	        	int value = readInputValue();
	        	// E.g. 1 stays 1 and hides the minus arrow; 2 becomes 1, but the minus arrow stays
	        	// visible until the next press.
	        	if(value>1){
	        		value--;
	        		valueInput.setText(String.valueOf(value));
	        		valueInput.setSelection(String.valueOf(value).length());
	        		minusButton.setVisibility(View.VISIBLE);
	        	}else{
	        		minusButton.setVisibility(View.INVISIBLE);
	        	}
	        	if (value<100) {
	        		plusButton.setVisibility(View.VISIBLE);
				}else{
					plusButton.setVisibility(View.INVISIBLE);
				}
	            break;
	        }
	        case R.id.temp_arrow_right: {//向右
	        	int value = readInputValue();
	        	// E.g. 99 becomes 100 with plus still visible, and a second press at 100 hides it;
	        	// blank text reads as 0, becomes 1, and the minus arrow is hidden.
	        	if (value<100) {
	        		value++;
	        		valueInput.setText(String.valueOf(value));
	        		valueInput.setSelection(String.valueOf(value).length());
	        		plusButton.setVisibility(View.VISIBLE);
				}else{
					plusButton.setVisibility(View.INVISIBLE);
				}
	        	if(value>1){
	        		minusButton.setVisibility(View.VISIBLE);
	        	}else{
	        		minusButton.setVisibility(View.INVISIBLE);
	        	}
	            break;
	        }
	        default: break;
	        }
			
		}
	}
	
	/**
	 * Receives the value accepted by the dialog's OK button.
	 */
	private interface HumiditySelectListener {
		void onHumiditySelected(int speed);
	}


	/**
	 * Sets both the icon and the text from one mode code; it is called from device updates and
	 * from command_291291bc_a replies.
	 */
	public void updateWorkMode(int currMode) {
        ResourceMapper.setIconForCode(workModeIcon, currMode);
        ResourceMapper.setTextForCode(workModeText, currMode);
    }

    /**
     * Supplies the layout that holds every id initSubViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_modbus485_069_controller_panel, container, false);
    }
	
}
