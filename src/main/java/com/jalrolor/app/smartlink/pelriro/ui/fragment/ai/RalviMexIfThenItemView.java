/*
 * Shows one action row: its name, its device name, an icon and a 1-based "#n" index label.
 * bindItem fills the row, and a null action hides the content and clears the text. The icon is
 * loaded from deviceIcon when that is non-empty; otherwise a drawable is picked from the action's
 * type code. onFinishInflate must run before any bind call, because that is where the child views
 * are found.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import app.device.command.RalviMex;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolor.app.smartlink.pelriro.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

public class RalviMexIfThenItemView extends LinearLayout {


    private TextView nameText;
    private TextView descText;
    private CachedAspectRatioImageView iconImage;
    private View contentView;
    /**
     * Holds the action last passed to bindItem, which is null after binding null.
     */
    public RalviMex.RalviMexAction item;
    public TextView indexText;

    public RalviMexIfThenItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RalviMexIfThenItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(RalviMex.RalviMexAction action) {
        // Passing -1 hides the index label.
        bindItem(action, -1);
    }

    public void bindItem(RalviMex.RalviMexAction item, int index) {
        this.item = item;
        updateIndex(index);
        if (item == null) {
            contentView.setVisibility(View.GONE);
            nameText.setText("");
            descText.setText("");
            iconImage.setVisibility(View.INVISIBLE);
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        setTag(item);
        nameText.setText(item.actionName);
        descText.setText(item.deviceName);
        // For example, type 2 or 4 shows the device-key drawable, types 6 and 21 share the
        // semaphore drawable, and type 3 leaves the icon INVISIBLE, so it still keeps its space.
        if (!TextUtils.isEmpty(item.deviceIcon)) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.loadIcon(item.deviceIcon);
        } else {
            int modelCode = item.type;
            if (modelCode == 1) {
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(R.drawable.yzk_room_scene_card_image_00ca);
            } else if (modelCode == 2 || modelCode == 4) {

                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(R.drawable.if_then_icon_device_key);
            } else if (modelCode == 5) {

                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(R.drawable.if_then_icon_delay);
            } else if (modelCode == 6) {

                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(R.drawable.if_then_icon_semaphore);
            } else if (modelCode == 7) {
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(R.drawable.if_then_icon_uart);
            } else if (modelCode == 21) {
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(R.drawable.if_then_icon_semaphore);
            } else {
                iconImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateIndex(int index) {
        // Positions are shown 1-based, so 0 becomes "#1". For -1 the label is hidden, but its text
        // is still set to "#0".
        indexText.setVisibility(index == -1 ? View.GONE : View.VISIBLE);
        indexText.setText("#" + (index + 1));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) findViewById(R.id.action_name);
        descText = (TextView) findViewById(R.id.action_desc);
        iconImage = (CachedAspectRatioImageView) findViewById(R.id.action_icon);
        contentView = findViewById(R.id.action_content_layout);
        indexText = (TextView) findViewById(R.id.action_index);
    }
}
