/*
 * Shows a title-less dialog with a progress bar and an optional message. The message is stored in
 * a field, so setMessage3 may be called before the view exists, and onViewCreated sets it once the
 * text view is found.
 */
package com.melritor.app.kit.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritor.app.kit.R;

public class QADKSimpleProgressDialogFragment
        extends BaseDialogFragment {
    protected TextView messageView;
    protected CharSequence message;
    protected ProgressBar progressBar;

    public QADKSimpleProgressDialogFragment() {
        setDialogStyle(STYLE_NO_TITLE);
    }

    /**
     * Once the view exists, empty or null text hides the message view and any other text shows it.
     */
    public void setMessage3(CharSequence messageText) {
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
    protected boolean isMaterialShapeEnabled() {
        return true;
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_progress_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        messageView = (TextView) view.findViewById(R.id.messageText);
        // Unlike setMessage3, this sets only non-empty text and leaves visibility as the layout
        // has it, so an empty stored message does not hide the view here.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }
}
