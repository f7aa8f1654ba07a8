/*
 * Shows a frameless dialog with a progress bar, an optional message and up to three optional
 * buttons. Message and button texts are kept in fields, so the setters may be called before or
 * after the view exists. Each setter updates views that have already been found, and onViewCreated
 * reapplies the stored values once the views are looked up. A tap on any button reports a Dialog
 * button constant to the ActionListener, if one is set, and then dismisses the dialog.
 */
package com.melritor.app.kit.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritor.app.kit.R;

public class QADKProgressDialogFragment
        extends BaseDialogFragment implements
        View.OnClickListener {
    protected TextView messageView;
    private CharSequence message;
    protected ProgressBar progressBar;

    protected Button firstButton;
    protected Button secondButton;
    protected Button thirdButton;

    private CharSequence firstButtonText;
    private CharSequence secondButtonText;
    private CharSequence thirdButtonText;
    private View actionsView;

    /**
     * Optional; while null, button taps only dismiss the dialog.
     */
    private ActionListener listener = null;

    public QADKProgressDialogFragment() {
        setDialogStyle(STYLE_NO_FRAME);
    }


    /**
     * Null or empty text hides that button. Example: ("Retry", null, "Cancel") shows button1 and
     * button3, hides button2, and keeps the action row visible.
     */
    public void setButtonTexts(CharSequence firstButtonText, CharSequence secondButtonText, CharSequence thirdButtonText) {
        this.firstButtonText = firstButtonText;
        this.secondButtonText = secondButtonText;
        this.thirdButtonText = thirdButtonText;
        updateButtons();
    }

    /**
     * Null button references are skipped, so a call before onViewCreated changes no views; the
     * click listener is attached even to hidden buttons.
     */
    private void updateButtons() {
        boolean hasActions = false;
        if (firstButton != null) {
            firstButton.setText(firstButtonText);
            firstButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(firstButtonText)) {
                firstButton.setVisibility(View.VISIBLE);
                hasActions = true;
            } else {
                firstButton.setVisibility(View.GONE);
            }
        }

        if (secondButton != null) {
            secondButton.setText(secondButtonText);
            secondButton.setOnClickListener(this);
            if (TextUtils.isEmpty(secondButtonText)) {
                secondButton.setVisibility(View.GONE);
            } else {
                secondButton.setVisibility(View.VISIBLE);
                hasActions = true;
            }
        }

        if (thirdButton != null) {
            thirdButton.setText(thirdButtonText);
            thirdButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(thirdButtonText)) {
                thirdButton.setVisibility(View.VISIBLE);
                hasActions = true;
            } else {
                thirdButton.setVisibility(View.GONE);
            }
        }

        // The action container is hidden when no button has text, so an empty row takes no space.
        if (actionsView != null) {
            actionsView.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses may return another layout; views under the ids read in onViewCreated must have
     * the matching types or the casts fail, while missing ones stay null and are skipped.
     */
    protected int getLayoutResId() {
        return R.layout.progress_dialog_fragment;
    }

    /**
     * Empty or null text hides the message view; before the views exist the text is only stored.
     */
    public void setMessage2(CharSequence messageText) {
        this.message = messageText;

        if (messageView != null) {
            messageView.setText(messageText);
            if (TextUtils.isEmpty(messageText)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionsView = view.findViewById(R.id.find_actions);
        firstButton = (Button) view.findViewById(R.id.button1);
        secondButton = (Button) view.findViewById(R.id.button2);
        thirdButton = (Button) view.findViewById(R.id.button3);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        messageView = (TextView) view.findViewById(R.id.messageText);
        // Applies any message and button texts set before the view existed.
        setMessage2(message);
        updateButtons();
    }

    @Override
    protected boolean isMaterialShapeEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int viewId = v.getId();
            // The middle button reports BUTTON_NEUTRAL and the third BUTTON_NEGATIVE, so listeners
            // must map by position, not by label.
            if (viewId == R.id.button1) {
                listener.onAction(Dialog.BUTTON_POSITIVE);
            } else if (viewId == R.id.button2) {
                listener.onAction(Dialog.BUTTON_NEUTRAL);
            } else if (viewId == R.id.button3) {
                listener.onAction(Dialog.BUTTON_NEGATIVE);
            }
        }
        // Runs for every click, with or without a listener, so any button closes the dialog.
        dismiss();
    }

    public interface ActionListener {
        /**
         * which is one of the Dialog.BUTTON_* constants chosen in onClick.
         */
        void onAction(int which);
    }
}
