/*
 * Colours its text by the level of a reading: updateAqiLevel picks a ControllerHelper level
 * function by type, maps the returned level to a colour resource, applies it and keeps both values
 * for the two getters.
 */
package com.jalrolor.app.smartlink.widget;

import app.heatpump.ControllerHelper;

import android.content.Context;
import android.util.AttributeSet;

import com.alnorix.core.view.CheckedTextView;
import com.jalrolor.app.smartlink.R;

public class AqiLevelTextView extends CheckedTextView{
	
	private int aqiLevel;
	private int aqiLevelColor;

	public AqiLevelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getAqiLevel() {
		return aqiLevel;
	}
	
	public int getAqiLevelColor() {
		return aqiLevelColor;
	}
	
	/**
	 * levelType selects the ControllerHelper level function to use (1 to 8). Any other type leaves
	 * the level at Integer.MIN_VALUE, which keeps the default colour.
	 */
	public void updateAqiLevel(int levelType, float value) {
		// Locals shadow the fields, so both fields change together only at the end; the colour
		// starts as aqi_level_color_13.
		int aqiLevel = Integer.MIN_VALUE;
		int aqiLevelColor = getResources().getColor(R.color.aqi_level_color_13);
		switch(levelType) {
		case 1:
			aqiLevel = ControllerHelper.getPm2_5Level(value);
			break;
		case 2:
			aqiLevel = ControllerHelper.getTvocLevel(value);
			break;
		case 3:
			aqiLevel = ControllerHelper.getHchoLevel(value);
			break;
		case 4:
			aqiLevel = ControllerHelper.getWaterTempLevel(value);
			break;
		case 5:
			aqiLevel = ControllerHelper.getPressureLevel(value);
			break;
		case 6:
			aqiLevel = ControllerHelper.getPowerFactorLevel(value);
			break;
		case 7:
			aqiLevel = ControllerHelper.getEnergyLevel(value);
			break;
		case 8:
			aqiLevel = ControllerHelper.getVoltageLevel(value);
			break;
		}
		// Levels 1 to 6 take colours 1 to 6, and levels 100 to 105 take colours 7, 10, 8, 12, 9
		// and 11 in that order. Any other level, including Integer.MIN_VALUE from an unknown type,
		// keeps colour 13.
		switch(aqiLevel) {
		case 1:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_1);
			break;
		case 2:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_2);
			break;
		case 3:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_3);
			break;
		case 4:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_4);
			break;
		case 5:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_5);
			break;
		case 6:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_6);
			break;
		case 100:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_7);
			break;
		case 101:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_10);
			break;
		case 102:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_8);
			break;
		case 103:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_12);
			break;
		case 104:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_9);
			break;
		case 105:
			aqiLevelColor = getResources().getColor(R.color.aqi_level_color_11);
			break;
		}
		// Example: levelType 1 with a reading that getPm2_5Level rates 3 leaves aqiLevel 3 and the
		// aqi_level_color_3 colour here.
		this.aqiLevel = aqiLevel;
		this.aqiLevelColor = aqiLevelColor;
		setTextColor(aqiLevelColor);
		invalidate();
	}

}
