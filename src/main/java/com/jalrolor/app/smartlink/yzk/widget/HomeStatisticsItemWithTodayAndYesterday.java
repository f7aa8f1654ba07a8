/*
 * A LinearLayout row that shows two statistic cells, today and yesterday, each with a title, a
 * value followed by its unit and an optional trend arrow, plus an optional device name and right
 * arrow. onFinishInflate looks up the child views and then calls refreshViews. setStatistics
 * stores the two items and also calls refreshViews, which returns early while the views are
 * unbound, so data given before inflation finishes is drawn once onFinishInflate runs.
 * setDeviceName and setShowRightArrow write to views directly, so they need onFinishInflate to
 * have run first.
 */
package com.jalrolor.app.smartlink.yzk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.alnorix.core.view.DrawableTextView;

public class HomeStatisticsItemWithTodayAndYesterday extends LinearLayout {
    /**
     * Inflates with attachToRoot false, so the caller still has to add the row to the container.
     * The cast works only while the layout's root element is this class.
     */
    public static HomeStatisticsItemWithTodayAndYesterday create(Context context, ViewGroup container) {
        return (HomeStatisticsItemWithTodayAndYesterday) LayoutInflater.from(context).inflate(R.layout.home_statistics_item_with_today_and_yesterday_layout, container, false);
    }

    private DrawableTextView todayTitleView;
    private DrawableTextView yesterdayTitleView;
    private DrawableTextView todayValueView;
    private DrawableTextView yesterdayValueView;
    private LinearLayout todayLayout;
    private LinearLayout yesterdayLayout;
    private ImageView rightArrowView;
    private TextView deviceNameView;

    /**
     * A null item hides its cell instead of clearing its texts.
     */
    private StatisticsItem todayData;
    private StatisticsItem yesterdayData;

    public HomeStatisticsItemWithTodayAndYesterday(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void refreshViews() {
        // A null todayTitleView means onFinishInflate has not bound the views yet. The stored data
        // is drawn later, when onFinishInflate calls this method.
        if (todayTitleView == null) {
            return;
        }

        if (todayData == null) {
            // INVISIBLE rather than GONE keeps the cell's space, so the other cell does not shift
            // sideways.
            todayLayout.setVisibility(INVISIBLE);
        } else {
            todayLayout.setVisibility(VISIBLE);
            todayTitleView.setText(todayData.title);
            // Plain string concatenation. For example, value "23" and unit "kWh" give "23kWh", and
            // the default empty unit adds nothing.
            todayValueView.setText(todayData.value + todayData.unit);
            // A trendType of 2 picks the down arrow and 1 picks the up arrow. Any other value,
            // including the default 0, removes the arrow.
            if (todayData.trendType == 2) {
                // setCompoundDrawablesWithIntrinsicBounds gives the drawable its intrinsic bounds,
                // so the arrow is drawn at the resource's own size.
                todayValueView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_item_name_list_arrow_down), null);
            } else if (todayData.trendType == 1) {
                todayValueView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_item_name_list_arrow_up), null);
            } else {
                // Clears an arrow left over from an earlier call, since the same view is redrawn
                // each time the data changes.
                todayValueView.setCompoundDrawables(null, null, null, null);
            }
        }

        if (yesterdayData == null) {
            yesterdayLayout.setVisibility(INVISIBLE);
        } else {
            yesterdayLayout.setVisibility(VISIBLE);
            yesterdayTitleView.setText(yesterdayData.title);
            yesterdayValueView.setText(yesterdayData.value + yesterdayData.unit);
            if (yesterdayData.trendType == 2) {
                yesterdayValueView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_item_name_list_arrow_down), null);
            } else if (yesterdayData.trendType == 1) {
                yesterdayValueView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_item_name_list_arrow_up), null);
            } else {
                yesterdayValueView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Either item may be null, and that cell is then hidden.
     */
    public void setStatistics(StatisticsItem today, StatisticsItem yesterday) {
        todayData = today;
        yesterdayData = yesterday;
        refreshViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        todayTitleView = (DrawableTextView) findViewById(R.id.home_item_statistics_today_title);
        yesterdayTitleView = (DrawableTextView) findViewById(R.id.home_item_statistics_yesterday_title);
        todayValueView = (DrawableTextView) findViewById(R.id.home_item_statistics_today_value);
        yesterdayValueView = (DrawableTextView) findViewById(R.id.home_item_statistics_yesterday_value);
        todayLayout = (LinearLayout) findViewById(R.id.home_item_statistics_today_layout);
        yesterdayLayout = (LinearLayout) findViewById(R.id.home_item_statistics_yesterday_layout);
        rightArrowView = (ImageView) findViewById(R.id.arrow_right);

        deviceNameView = (TextView) findViewById(R.id.device_name);
        // The name stays hidden until setDeviceName supplies one.
        deviceNameView.setVisibility(GONE);
        // Draws any statistics that were set before inflation finished.
        refreshViews();
    }

    /**
     * deviceNameView is null until onFinishInflate, so this must be called after inflation.
     */
    public void setDeviceName(String deviceName) {
        deviceNameView.setText(deviceName);
        deviceNameView.setVisibility(VISIBLE);
    }

    public void setShowRightArrow(boolean show) {
        // GONE removes the arrow's space from the row, unlike the INVISIBLE used for the cells.
        rightArrowView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A plain value holder. This view reads only title, value, unit and trendType.
     */
    public static class StatisticsItem{
        public String title;
        public String value;
        public String hint = "";
        public int trendType = 0;
        public long timestamp = -1L;
        public String unit = "";
    }
}
