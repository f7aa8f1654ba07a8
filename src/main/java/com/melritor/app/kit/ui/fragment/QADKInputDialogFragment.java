/*
 * Shows a dialog with one text input, a title, a note and up to three buttons (cancel, confirm,
 * neutral). Each fluent setter stores its value in a field and, if the view already exists, also
 * pushes it to the widget. onViewCreated applies every stored field once the layout is inflated,
 * and onStart applies the pending default text. A confirm click trims the input and runs it
 * through isInputValid, the empty check and the Validator, then notifies OnConfirmListener and
 * finally either the DialogCallback or dismiss().
 */
package com.melritor.app.kit.ui.fragment;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melritor.app.kit.R;

@SuppressWarnings("unused")
public class QADKInputDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Shared zero-length array, passed to setFilters to remove the length limit when maxLength is
     * zero or less.
     */
    protected static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];

    protected Button cancelButton;
    protected Button confirmButton;
    /**
     * When set, each button click goes to it with the matching DialogInterface button constant
     * instead of dismissing, so closing the dialog becomes its job; it also receives onCancel and
     * onDismiss.
     */
    protected DialogHelper.DialogCallback callback;
    protected Button neutralButton;

    @SuppressWarnings("FieldCanBeLocal")
    public CharSequence defaultText = "";
    public CharSequence hint = "";
    protected EditText inputView;

    @SuppressWarnings("FieldCanBeLocal")
    private int inputType = InputType.TYPE_NULL;

    /**
     * Called from onStart only when textPending is set; does nothing if the view is not yet
     * inflated.
     */
    protected void applyDefaultText() {
        if (inputView != null) {
            inputView.setText(defaultText);
            //将光标放在末尾
            inputView.setSelection(inputView.getText().length());
        }
    }

    /**
     * Subclass hook checked first on confirm; returning false keeps the dialog open before the
     * empty check or Validator run.
     */
    protected boolean isInputValid(CharSequence input) {
        return true;
    }

    /**
     * 设置是否允许输入空值
     */
    public QADKInputDialogFragment setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
        return this;
    }

    /**
     * When false, confirm does nothing for input that is empty after trimming, e.g. "   ".
     */
    protected boolean allowEmpty = false;


    /**
     * 设置是否可取消
     * @param showCancel true时显示取消按钮，否则隐藏
     */
    public QADKInputDialogFragment setCancelOptions(boolean cancelable, boolean showCancel) {
        // Calls the base setCancelable directly, so showCancel follows the second argument rather
        // than being tied to cancelable as in this class's override; cancelableSet stops onCreate
        // from forcing non-cancelable.
        super.setCancelable(cancelable);
        cancelableSet = true;

        this.showCancel = showCancel;
        if (this.cancelButton != null) {
            if (showCancel) {
                this.cancelButton.setVisibility(View.VISIBLE);
            } else {
                this.cancelButton.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * 设置默认文本
     */
    public QADKInputDialogFragment setDefaultText(CharSequence defaultText) {
        this.defaultText = defaultText;
        // setText here does not move the cursor, so the flag makes onStart apply the text again
        // and place the cursor at the end.
        this.textPending = true;
        if (inputView != null) {
            inputView.setText(defaultText);
        }
        return this;
    }

    /**
     * 设置提示文本
     */
    public QADKInputDialogFragment setHint(CharSequence hint) {
        this.hint = hint;
        if(inputView != null){
            inputView.setHint(hint);
        }
        return this;
    }

    /**
     * 设置输入类型
     */
    public QADKInputDialogFragment setInputType(int inputType) {
        this.inputType = inputType;
        if (inputView != null) {
            inputView.setInputType(inputType);
        }
        return this;
    }

    /**
     * 设置输入内容的最大长度
     * @param maxLength 最大长度，不大于0时无限制
     */
    public QADKInputDialogFragment setMaxLength(int maxLength) {
        // Kept for onViewCreated; setFilters replaces the whole filter array, so any filters set
        // on the EditText by the layout are dropped.
        this.maxLength = maxLength;
        if (inputView != null) {
            if (maxLength > 0) {
                inputView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxLength)
                });
            } else {
                inputView.setFilters(EMPTY_FILTERS);
            }
        }
        return this;
    }

    /**
     * 设置注释
     */
    public QADKInputDialogFragment setNote(CharSequence note) {
        this.note = note;
        if (noteView != null) {
            noteView.setText(note);
            // A null or empty note hides the view, so no blank line takes space.
            noteView.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置注释文本的字体大小
     * @param unit TypedValue 中的单位；-1 时使用 TypedValue.COMPLEX_UNIT_SP
     */
    public QADKInputDialogFragment setNoteTextSize(int unit, float textSize) {
        // Goes through TextSize so a unit of -1 becomes SP before use.
        this.textSize = new TextSize(unit, textSize);
        if (noteView != null) {
            noteView.setTextSize(this.textSize.unit, this.textSize.size);
        }
        return this;
    }

    protected TextView noteView;

    /**
     * 设置中立按钮的文本
     */
    public QADKInputDialogFragment setNeutralText(CharSequence text) {
        // Read only in onViewCreated, so it must be set before the view is created to have any
        // effect; the same holds for setConfirmText.
        this.neutralText = text;
        return this;
    }

    /**
     * 设置回调
     */
    public QADKInputDialogFragment setCallback(DialogHelper.DialogCallback callback) {
        this.callback = callback;
        return this;
    }


    protected Validator validator;

    /**
     * Returning true rejects the input and keeps the dialog open; changed is true when the trimmed
     * input differs from defaultText.
     */
    public interface Validator {
        /**
         * 验证输入内容
         * @param input 输入内容
         * @param changed 是否发生改变
         * @return true 表示验证不通过，弹窗不关闭
         */
        boolean validate(String input, boolean changed);
    }

    /**
     * 设置验证器
     * @param validator 验证器
     */
    public QADKInputDialogFragment setValidator(Validator validator) {
        this.validator = validator;
        return this;
    }


    protected OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        /**
         * 确认回调
         * @param input 输入内容
         * @param changed 是否发生改变
         */
        void onConfirm(String input, boolean changed);
    }

    /**
     * 设置确认回调
     * @param confirmListener 回调
     */
    public QADKInputDialogFragment setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Empty keeps the label defined in the layout.
     */
    private CharSequence confirmText = "";

    /**
     * 设置确认按钮的文本
     */
    public QADKInputDialogFragment setConfirmText(CharSequence text) {
        this.confirmText = text;
        return this;
    }

    private TextSize textSize;

    public QADKInputDialogFragment setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }


    public QADKInputDialogFragment() {
        setDialogStyle(2);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Unlike setCancelOptions, this ties cancel-button visibility to cancelable, so
        // setCancelable(false) also hides the cancel button.
        super.setCancelable(cancelable);
        cancelableSet = true;

        this.showCancel = cancelable;
        if (this.cancelButton != null) {
            if (cancelable) {
                this.cancelButton.setVisibility(View.VISIBLE);
            } else {
                this.cancelButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs on back press or outside touch when cancelable, after the base handling.
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel(dialog);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Without a callback the fragment dismisses itself; with one, the callback decides.
        if (viewId == R.id.button_cancel) {
            if(callback != null){
                callback.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
            } else {
                dismiss();
            }
        } else if (viewId == R.id.button_confirm) {
            // Trimming means " ab " is validated, compared and delivered as "ab".
            String text = inputView.getText().toString().trim();
            if (!isInputValid(text)) {
                return;
            }
            if (TextUtils.isEmpty(text) && !allowEmpty) {
                //不允许空值且值为空时不关闭弹窗
                return;
            }
            // changed example: defaultText "abc" and typed " abc " trims to "abc", so changed is
            // false.
            if (validator != null && validator.validate(text, !text.equals(defaultText))) {
                //验证不通过时不关闭弹窗
                return;
            }
            // The listener gets the value before the callback or dismiss() runs.
            if (confirmListener != null) {
                confirmListener.onConfirm(text, !text.equals(defaultText));
            }
            if(callback != null){
                callback.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        } else if (viewId == R.id.button_neutral) {
            if(callback != null){
                callback.onClick(getDialog(), DialogInterface.BUTTON_NEUTRAL);
            } else {
                dismiss();
            }
        }
    }

    private boolean cancelableSet = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is non-cancelable by default unless a cancel setter ran before onCreate; this
        // calls the base setter, so showCancel and the cancel button stay as they were.
        if (!cancelableSet) {
            //默认设置为不可取消
            super.setCancelable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide R.id.input and R.id.button_cancel, since onViewCreated uses both
        // without a null check.
        return inflater.inflate(R.layout.qadk_input_dialog_fragment, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            // The callback is notified after the base dismissal handling.
            callback.onDismiss(dialog);
        }
    }

    protected TextView titleView;

    //前置条件 - 在dialog创建后方可显示文本
    protected boolean textPending = false;

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared first so later onStart calls, e.g. after returning from the
        // background, do not overwrite what the user typed.
        if (textPending) {
            textPending = false;
            applyDefaultText();
        }
    }

    public CharSequence title;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Widgets are looked up here, and every stored setting is applied to them since setters
        // called before this point only saved values.
        titleView = view.findViewById(R.id.title);

        cancelButton = view.findViewById(R.id.button_cancel);
        noteView = view.findViewById(R.id.note);

        if(cancelButton != null){
            cancelButton.setOnClickListener(this);
        }
        if(showCancel){
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        confirmButton = view.findViewById(R.id.button_confirm);
        if(confirmButton != null) {
            confirmButton.setOnClickListener(this);
            //设置文本
            if (!TextUtils.isEmpty(confirmText)) {
                confirmButton.setText(confirmText);
            }
        }

        neutralButton = view.findViewById(R.id.button_neutral);
        if(neutralButton != null) {
            neutralButton.setOnClickListener(this);
            // Hidden by default and shown only when neutralText is non-empty.
            neutralButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(neutralText)) {
                //设置了文本才显示
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText(neutralText);
            }
        }

        inputView = view.findViewById(R.id.input);
        if (maxLength > 0) {
            inputView.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        } else {
            inputView.setFilters(EMPTY_FILTERS);
        }
        inputView.setHint(hint);
        if (inputType != InputType.TYPE_NULL) {
            inputView.setInputType(inputType);
        }

        if (titleView != null) {
            // An empty or null title hides the title view instead of showing a blank row.
            if(TextUtils.isEmpty(title)){
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }

        if(noteView != null) {
            noteView.setText(note);
            noteView.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);

            // Null means setNoteTextSize was never called, so the layout's text size is kept.
            if (textSize != null) {
                noteView.setTextSize(textSize.unit, textSize.size);
            }
        }
    }

    public CharSequence note = "";

    private CharSequence neutralText = "";

    /**
     * -1 (and any value up to 0) means no length limit.
     */
    public int maxLength = -1;

    /**
     * Defaults to true, so with no cancel setter called the cancel button is visible even though
     * onCreate makes the dialog non-cancelable.
     */
    protected boolean showCancel = true;

    private class TextSize {
        int unit;
        float size;

        private TextSize(int unit, float size) {
            // -1 maps to COMPLEX_UNIT_SP, so setNoteTextSize(-1, 12f) gives 12sp; any other unit
            // is kept as is.
            this.unit = unit == -1 ? TypedValue.COMPLEX_UNIT_SP : unit;
            this.size = size;
        }
    }
}
