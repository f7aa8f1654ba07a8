/*
 * Base for AC panels. It builds the primary, secondary and tertiary option popups with identical
 * single-column text rows and a divider, and maps controller values onto the shared icon and label
 * views. Mode and fan-speed text come from a HeatPumpBase controller when there is one, otherwise
 * from ResourceMapper's default mapping. Subclasses must bind the views used here, such as
 * topLabel, fanIcon and swingIcon, in initSubViews before these updates arrive.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.heatpump.ControllerHelper;
import app.heatpump.HeatPumpBase;
import app.heatpump.ResourceMapper;
import app.menu.ListItem;
import app.options.ChoiceMenu;
import app.options.MenuItemFactory;
import app.options.OptionsBuilder;
import app.options.TextMenuAdapter.ItemViewHolder;

import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.BxkViewFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractACControllerPanelFragment;
import com.alnorix.core.view.DrawableTextView;

/**
 * Base class for AC controller panels that adds custom popup configuration,
 * icon updates, and interaction helpers on top of
 * {@link AbstractACControllerPanelFragment}.
 */
public abstract class MyAbstractACControllerPanelFragment extends AbstractACControllerPanelFragment {

    /**
     * Creates the primary mode popup and customizes its view binding.
     *
     * @return configured {@link ChoiceMenu} for primary mode selection.
     */
    @Override
    protected ChoiceMenu createPrimaryPopup() {
        // createView stores an ItemViewHolder in each row's tag, and bindView reads it back, so
        // the two overrides must change together. The item's icon is drawn on the left with
        // setCompoundDrawables, which uses the drawable's existing bounds.
        final ChoiceMenu menu = new ChoiceMenu(getActivity()) {
            @Override
            protected void bindView(ListItem item, View view) {
                final ItemViewHolder holder = (ItemViewHolder) view.getTag();
                holder.item = item;
                holder.label.setText(item.getTitle());
                holder.label.setCompoundDrawables(holder.item.getIcon(), null, null,
                        null);
            }

            @Override
            protected View createView(int position, ViewGroup parent) {
                final View view = inflater.inflate(
                        R.layout.textmenu_list_item, parent, false);
                final ItemViewHolder holder = new ItemViewHolder();
                holder.label = (DrawableTextView) view;
                view.setTag(holder);
                return view;
            }

        };

        // The same one-column layout and divider are applied to all three popups.
        menu.setColumnCount(1);
        menu.setDivider(getActivity().getResources().getDrawable(
                R.drawable.popup_menu_divider));
        return menu;
    }

    /**
     * Creates the secondary options popup and customizes its view binding.
     *
     * @return configured {@link MenuItemFactory} for secondary popup.
     */
    @Override
    protected MenuItemFactory createSecondaryPopup() {
        // Rows are built and bound exactly as in the primary popup.
        final MenuItemFactory menu = new MenuItemFactory(getActivity()) {
            @Override
            protected void bindView(ListItem item, View view) {
                final ItemViewHolder holder = (ItemViewHolder) view.getTag();
                holder.item = item;
                holder.label.setText(item.getTitle());
                holder.label.setCompoundDrawables(holder.item.getIcon(), null, null,
                        null);
            }

            @Override
            protected View createView(int position, ViewGroup parent) {
                final View view = inflater.inflate(
                        R.layout.textmenu_list_item, parent, false);
                final ItemViewHolder holder = new ItemViewHolder();
                holder.label = (DrawableTextView) view;
                view.setTag(holder);
                return view;
            }

        };

        menu.setColumnCount(1);
        menu.setDivider(getActivity().getResources().getDrawable(
                R.drawable.popup_menu_divider));
        return menu;
    }

    /**
     * Creates the tertiary options popup and customizes its view binding.
     *
     * @return configured {@link OptionsBuilder} for tertiary popup.
     */
    @Override
    protected OptionsBuilder createTertiaryPopup() {
        // Rows are built and bound exactly as in the primary popup.
        final OptionsBuilder menu = new OptionsBuilder(getActivity()) {
            @Override
            protected void bindView(ListItem item, View view) {
                final ItemViewHolder holder = (ItemViewHolder) view.getTag();
                holder.item = item;
                holder.label.setText(item.getTitle());
                holder.label.setCompoundDrawables(holder.item.getIcon(), null, null,
                        null);
            }

            @Override
            protected View createView(int position, ViewGroup parent) {
                final View view = inflater.inflate(
                        R.layout.textmenu_list_item, parent, false);
                final ItemViewHolder holder = new ItemViewHolder();
                holder.label = (DrawableTextView) view;
                view.setTag(holder);
                return view;
            }

        };

        menu.setColumnCount(1);
        menu.setDivider(getActivity().getResources().getDrawable(
                R.drawable.popup_menu_divider));
        return menu;
    }

    @Override
    public void updatePrimaryTempLevel(float value) {
        // The value is shown as digits across the mode, power and lock icons. The dial listener in
        // MyACControllerPanelFragment reuses the first two of these icons.
        ControllerHelper.updateDigitIcons(modeIcon, powerIcon, lockIcon, value);
    }

    @Override
    public void setPowerSwitch(boolean isOn) {
        // The power state is shown only through the swing icon's switch image.
        ControllerHelper.updateSwitchIcon(swingIcon, isOn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_switcher_btn: {
                // ac_switcher_btn opens BxkViewFragment for this device; every other id goes to
                // the superclass.
                BxkViewFragment.launch(getActivity(), deviceObject, null);
            }
            break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void setModeIndex(int value) {
        // 根据模式下标索引找到文字显示和图标显示
        if (controller instanceof HeatPumpBase) {
            // A HeatPumpBase supplies its own label and label index for the raw mode value. Other
            // controllers fall back to the code-based text and icon mapping.
            final HeatPumpBase heatPumpBase = (HeatPumpBase) controller;
            ResourceMapper.setTextOrCode(topLabel, value, heatPumpBase.getModeLabel(value));
            ResourceMapper.setIconOrCode(topIcon, value, heatPumpBase.getModeLabelIndex(value));
        } else {
            ResourceMapper.setTextForCode(topLabel, value);
            ResourceMapper.setIconForCode(topIcon, value);
        }
    }

    @Override
    public void setFanSpeed(int value) {
        // The base class handles the fan speed first. The icon is then chosen by value, and the
        // label comes from the controller's name or from the default text table.
        super.setFanSpeed(value);
        // 根据风速确定图标
        ResourceMapper.setIconFromIconIds(fanIcon, value);

        // 需要根据风速获取合适的风速文字进行显示
        if (controller instanceof HeatPumpBase) {
            final HeatPumpBase heatpump = (HeatPumpBase) controller;
            ResourceMapper.setTextOrDefault(fanLabel, value, heatpump.getModeNameFor(value));
        } else {
            ResourceMapper.setTextFromTextIds(fanLabel, value);
        }
    }
}
