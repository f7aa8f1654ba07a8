/*
 * Quantity stepper made of a plus button, a minus button and an editable count, all kept in step
 * through the count field. Button taps and typed text both go through updateCount, which updates
 * visibility and notifies the listener only on a real change. onClick then rewrites the edit text,
 * and the watcher parses that same number back; updateCount ignores it because it is unchanged.
 * When the count is zero or less, only the plus button is shown.
 */
package com.jalrolor.app.smartlink.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalrolor.app.smartlink.R;

public class SkuItemCountView extends FrameLayout implements View.OnClickListener {
    private View minusButton;
    private View plusButton;
    private EditText countEditText;

    private int count = 0;
    private SkuItemCountView.CountChangeListener countChangeListener;

    private void focusCountEditText() {
        // Focus is requested only while the view is attached; onClick posts this call so it runs
        // after the tap has been handled.
        if (isAttachedToWindow()) {
            countEditText.requestFocus();
            countEditText.setSelection(countEditText.getText().length());
        }

    }

    private void updateCount(int newCount) {
        // Equal values are ignored, which stops the text echo from setText in onClick from
        // notifying the listener a second time.
        if (newCount != count) {
            count = newCount;
            updateViews();
            if (countChangeListener != null) {
                countChangeListener.onCountChanged(count);
            }
        }

    }

    private void updateViews() {
        // A negative count typed into the field is treated like zero here, so the field and minus
        // button are hidden.
        if (count <= 0) {
            countEditText.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
            plusButton.setVisibility(View.VISIBLE);
        } else {
            countEditText.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.VISIBLE);
        }
    }

    protected void initView(Context context) {
        View rootView = View.inflate(context, R.layout.widget_item_count_control_layout, this);
        plusButton = rootView.findViewById(R.id.buttonAdd);
        minusButton = rootView.findViewById(R.id.buttonSub);
        countEditText = (EditText) rootView.findViewById(R.id.editTextCount);

        countEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                // Empty text is left alone while typing; the focus listener turns it into zero
                // once focus leaves.
                if (input.isEmpty()) {
                    return;
                }
                try {
                    int v = Integer.parseInt(input);
                    updateCount(v);
                } catch (NumberFormatException e) {
                    updateCount(1);
                }
            }
        });
        countEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String input = countEditText.getText().toString().trim();
                    // Clearing the field and moving away drops the count to 0, which hides the
                    // field and the minus button.
                    if (input.isEmpty()) {
                        updateCount(0);
                    }
                }
            }
        });
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        // Sets the visibility for the starting count of 0 before any value is set.
        updateViews();
    }

    public SkuItemCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkuItemCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SkuItemCountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setCurrentCount(int count) {
        // The count is assigned before setText, so the watcher sees an equal value and the
        // listener is never called for counts set here.
        this.count = count;
        countEditText.setText(String.valueOf(this.count));
        updateViews();
    }

    public int getCurrentCount() {
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Example: from 0, plus calls updateCount(1), which notifies the listener with 1 and
            // shows the field; setText("1") then parses to 1, which is already current.
            case R.id.buttonAdd:
                updateCount(count + 1);
                if (!countEditText.isFocused()) {
                    post(() -> SkuItemCountView.this.focusCountEditText());
                }

                countEditText.setText(String.valueOf(count));
                countEditText.setSelection(countEditText.getText().length());
                break;
            case R.id.buttonSub:
                updateCount(count - 1);
                countEditText.setText(String.valueOf(count));
                countEditText.setSelection(countEditText.getText().length());
                // At zero the field is hidden, so focus is dropped along with it.
                if (count == 0) {
                    countEditText.clearFocus();
                }
                break;

        }
    }

    public void setCountChangeListener(CountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    public interface CountChangeListener {
        void onCountChanged(int n);
    }

}
