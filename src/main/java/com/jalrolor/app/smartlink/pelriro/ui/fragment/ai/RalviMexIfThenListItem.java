/*
 * A rule-list row built on RalviMexIfThenItem, showing the rule name, an enable switch and
 * expand/collapse arrows. show and hide call the parent first, then swap which arrow is visible.
 * setRalviMexObject sets the switch and the name from the rule. Only a user tap on the switch
 * reports the new state to the registered callback.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import app.device.command.RalviMex;

import app.ralvimex.view.RalviMexIfThenItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrolor.app.smartlink.pelriro.R;

public class RalviMexIfThenListItem extends RalviMexIfThenItem {

    public View rowView;
    public View checkboxArea;
    public View expandArea;
    public ImageView statusIcon;
    public View separatorView;
    public TextView nameText;
    public ImageView collapsedIcon;
    public ImageView expandedIcon;
    public SwitchCompat switchView;
    private CheckedChangeListener checkChangeListener;

    public RalviMexIfThenListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RalviMexIfThenListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Swaps the arrow icons to match the state set by the parent's show.
     */
    @Override
    public void show() {
        super.show();
        collapsedIcon.setVisibility(View.GONE);
        expandedIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // Mirrors show: the collapsed arrow becomes visible and the expanded one is hidden.
        super.hide();
        collapsedIcon.setVisibility(View.VISIBLE);
        expandedIcon.setVisibility(View.GONE);
    }

    /** Its views carry the ids the rule list's click handler dispatches on. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchView = (SwitchCompat) findViewById(R.id.auto_rule_switch);
        // The switch is optional in the layout; without it setChecked does nothing and no callback
        // is ever fired.
        if (switchView != null) {
            // A click listener is used rather than a checked-change listener, so the programmatic
            // setChecked in setRalviMexObject never reaches the callback. When a CompoundButton is
            // clicked, it toggles before calling its click listener, so isChecked already gives
            // the new state.
            switchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkChangeListener != null) {
                        checkChangeListener.onCheckedChanged(RalviMexIfThenListItem.this, switchView.isChecked());
                    }
                }
            });
        }
        rowView = findViewById(R.id.rule_row_view);
        checkboxArea = findViewById(R.id.rule_delete_icon);
        expandArea = findViewById(R.id.rule_delete_view);
        statusIcon = (ImageView) findViewById(R.id.check_sync_icon);
        separatorView = findViewById(R.id.rule_status_view_separator);
        nameText = (TextView) findViewById(R.id.rule_detail_view);
        collapsedIcon = (ImageView) findViewById(R.id.expand_icon);
        expandedIcon = (ImageView) findViewById(R.id.collapse_icon);
    }

    @Override
    public void setRalviMexObject(RalviMex rule) {
        super.setRalviMexObject(rule);
        // Only an enable value of 1 turns the switch on; any other value turns it off.
        setChecked(rule.enable == 1);
        nameText.setText(rule.ruleName);
    }

    public void setChecked(boolean checked) {
        if (switchView != null) {
            switchView.setChecked(checked);
        }
    }

    /**
     * A null listener silences switch taps.
     */
    public void setEnableCallback(CheckedChangeListener listener) {
        checkChangeListener = listener;
    }

    public interface CheckedChangeListener {

        /**
         * Receives the row that was tapped and the switch state after the tap.
         */
        void onCheckedChanged(RalviMexIfThenListItem rule, boolean checked);
    }
}
