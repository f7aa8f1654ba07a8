/*
 * Fills Android Spinners with SpinnerItem rows and reads them back by position or by value.
 * SpinnerItemAdapter keeps its own item array and overrides getItem and getCount, so rendering and
 * lookups follow that array rather than the list handed to ArrayAdapter. DeviceList builds or
 * reuses that adapter for a spinner, selects an entry by value, and compares values against
 * default and empty placeholders read from string resources.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alnorix.core.R;

public class DeviceList {
    /**
     * One spinner row: displayText is what the row shows, and value is what selection and validity
     * checks compare.
     */
    public static class SpinnerItem {
        public String displayText = "";
        public String value = "";
        public String code = "";
        public String name;
        public String hint;
        public int position;
        public Object data;
        public String label = "";
        public long id = -1;

        /**
         * Fills label, value and displayText and sets id to -1; the other fields keep their
         * defaults.
         */
        public static SpinnerItem create(int position, String label, String value, String displayText) {
            SpinnerItem item = new SpinnerItem();
            item.id = -1;
            item.displayText = displayText;
            item.value = value;
            item.label = label;

            return item;
        }

        public static SpinnerItem createDefault(String label, String value, String displayText) {
            return create(-1, label, value, displayText);
        }

        @Override
        public String toString() {
            return this.displayText;
        }
    }

    public static class SpinnerItemAdapter extends ArrayAdapter {
        private SpinnerItem[] items;

        public SpinnerItemAdapter(Context context, int resource, SpinnerItem[] items) {
            this(context, resource, android.R.id.text1, items);
        }

        public SpinnerItemAdapter(Context context, int resource, int textViewResourceId, SpinnerItem[] items) {
            super(context, resource, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Tagging each row view with its SpinnerItem lets callers get the item back from a view.
         */
        public void bindTag(int position, View view) {
            view.setTag(this.getItemAt(position));
        }

        /**
         * Swaps the array without touching ArrayAdapter's own list; the overridden getItem and
         * getCount make the new array take effect after the change notice.
         */
        public void setItems(SpinnerItem[] items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        /**
         * Linear search that returns the first position whose value matches, so with duplicate
         * values the earlier one wins; null or empty input and no match both give -1.
         */
        public int indexOfValue(String value) {
            if(TextUtils.isEmpty(value)) {
                return -1;
            } else {
                int count = this.getCount();
                if(count > 0) {
                    for(int index = 0; index < count; ++index) {
                        if(this.getValueAt(index).equals(value)) {
                            return index;
                        }
                    }
                }

                return -1;
            }
        }

        @Override
        public String getItem(int position) {
            return this.items[position].displayText;
        }

        public String getValueAt(int position) {
            return this.items[position].value;
        }

        public SpinnerItem getItemAt(int position) {
            return this.items[position];
        }

        @Override
        public int getCount() {
            return this.items != null?this.items.length:0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter builds the row view from getItem's text, and the view is then tagged;
            // getView does the same.
            convertView = super.getDropDownView(position, convertView, parent);
            this.bindTag(position, convertView);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            this.bindTag(position, convertView);
            return convertView;
        }
    }

    private Context context;
    private int dropDownLayout;
    private int itemLayout;
    /**
     * Placeholder values that isDefaultOrEmpty treats as no real choice; the public constructor
     * and reinitialize load them from string resources.
     */
    public String defaultValue = "";
    public String emptyValue = "";
    private static final DeviceList instance = new DeviceList();

    public DeviceList(Context context) {
        this.context = context;
        this.itemLayout = android.R.layout.simple_spinner_item;
        this.dropDownLayout = androidx.appcompat.R.layout.support_simple_spinner_dropdown_item;
        this.defaultValue = context.getString(R.string.spinner_item_default_value);
        this.emptyValue = context.getString(R.string.spinner_item_empty_value);
    }

    private DeviceList() {
    }

    /**
     * The shared instance comes from the private constructor and has a null context, so call
     * reinitialize before setItems has to build a new adapter.
     */
    public static DeviceList getInstance() {
        return instance;
    }

    public static SpinnerItemAdapter getSpinnerAdapter(Spinner spinner) {
        // Null when the spinner has no adapter or has an adapter of another type.
        return spinner.getAdapter() != null && spinner.getAdapter() instanceof SpinnerItemAdapter?(SpinnerItemAdapter)spinner.getAdapter():null;
    }

    public static SpinnerItem getSelectedItem(Spinner spinner) {
        return getItemAt(spinner, spinner.getSelectedItemPosition());
    }

    public static SpinnerItem getItemAt(Spinner spinner, int position) {
        // -1 is the spinner's no-selection position; positions at or beyond the count also give
        // null.
        if(position == -1) {
            return null;
        } else {
            SpinnerItemAdapter adapter = getSpinnerAdapter(spinner);
            return adapter != null && adapter.getCount() > position?adapter.getItemAt(position):null;
        }
    }

    /**
     * Valid means present and not one of the two placeholder values.
     */
    public boolean isValidItem(SpinnerItem item) {
        return item != null && !this.isDefaultOrEmpty(item.value);
    }

    public boolean isDefaultOrEmpty(String value) {
        return this.emptyValue.equals(value) || this.defaultValue.equals(value);
    }

    public void setItems(Spinner spinner, SpinnerItem[] items, String selectedValue) {
        // A reused adapter keeps its existing layouts; only a new adapter picks up this object's
        // item and drop-down layouts.
        SpinnerItemAdapter existingAdapter = getSpinnerAdapter(spinner);
        SpinnerItemAdapter adapter;
        if(existingAdapter != null) {
            existingAdapter.setItems(items);
            adapter = existingAdapter;
        } else {
            adapter = new SpinnerItemAdapter(this.context, this.itemLayout, items);
            adapter.setDropDownViewResource(this.dropDownLayout);
            spinner.setAdapter(adapter);
        }

        // An unmatched or empty selectedValue falls back to the first row; for values a, b and
        // selectedValue b the selection is 1, and for z it is 0.
        int index = adapter.indexOfValue(selectedValue);
        if(index > -1) {
            spinner.setSelection(index);
        } else {
            spinner.setSelection(0);
        }

    }

    /**
     * Same setup as the public constructor, applied to an existing instance such as the shared
     * one.
     */
    public void reinitialize(Context context) {
        this.context = context;
        this.setItemLayout(android.R.layout.simple_spinner_item);
        this.setDropDownLayout(androidx.appcompat.R.layout.support_simple_spinner_dropdown_item);
        this.defaultValue = context.getString(R.string.spinner_item_default_value);
        this.emptyValue = context.getString(R.string.spinner_item_empty_value);
    }

    public void setDropDownLayout(int layout) {
        this.dropDownLayout = layout;
    }

    public void setItemLayout(int layout) {
        this.itemLayout = layout;
    }
}
