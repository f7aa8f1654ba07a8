/*
 * Shows a non-cancelable privacy-agreement dialog and reports the user's choice to a
 * PrivacyAgreementListener. The tip text carries an accent-colored, tappable span. setType picks
 * either the agree and disagree buttons or a single close button. Call setListener before the
 * dialog can be tapped, because the button and link handlers call the listener without a null
 * check. Each button runs its callbacks and then dismisses the host through
 * BaseDialogFragment.dismissHostFragment.
 */
package com.melritor.app.kit.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ThemeUtils;

import com.melritor.app.kit.R;

public class PrivacyAgreementPopWindowFragment extends QADKDialogFragment implements View.OnClickListener {
    /**
     * Callbacks for the buttons and the link; both link spans built here pass 0 to onLinkClick.
     */
    public interface PrivacyAgreementListener {
        void onPositiveClick();

        void onNegativeClick();

        void onCloseClick();

        void onLinkClick(int number);
    }

    /**
     * Zero shows agree and disagree; any other value shows only the close button.
     */
    private int type = 0;
    private View cachedView;
    private PrivacyAgreementListener listener;

    /**
     * @param type 设置样式类型，0为包含同意与不同意，1为只包含关闭
     */
    public void setType(int type) {
        // Read only when the view is built, so set it before the dialog is shown.
        this.type = type;
    }

    public void setListener(PrivacyAgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The agree and disagree paths call onCloseClick after their own callback, so the listener
        // sees onCloseClick on every dismissal made here.
        int viewId = v.getId();
        if (viewId == R.id.button_negative) {
            listener.onNegativeClick();
            listener.onCloseClick();
            BaseDialogFragment.dismissHostFragment(this);
        } else if (viewId == R.id.button_positive) {
            listener.onPositiveClick();
            listener.onCloseClick();
            BaseDialogFragment.dismissHostFragment(this);
        } else if (viewId == R.id.button_close) {
            listener.onCloseClick();
            BaseDialogFragment.dismissHostFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogStyle(2);
        // With cancel off, back presses and outside taps do not close the dialog, so the visible
        // buttons are the only way out.
        setCancelable(false);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView != null) {
            return cachedView;
        }
        View rootView = inflater.inflate(R.layout.privacy_agreement_popwindow, container, false);
        View negativeButton = rootView.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(this);
        View positiveButton = rootView.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(this);
        View closeButton = rootView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
        if (this.type == 0) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
        TextView textView = rootView.findViewById(R.id.tip);
        String tip = getString(R.string.tip_privacy_agreement_popwindow);
        int index11 = tip.indexOf('《');
        int index12 = tip.indexOf('》');
        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        // A bracket at index 0 fails this check and falls to the whole-text branch. Example: with
        // 《 at 4 and 》 at 9, both spans cover 4 up to the exclusive end 10, so both brackets are
        // colored and tappable.
        if (index11 > 0 && index12 > 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeUtils.getThemeAttrColor(getContext(), androidx.appcompat.R.attr.colorAccent));
            builder.setSpan(colorSpan, index11, index12 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClick(0);
                }
            };
            builder.setSpan(clickableSpan, index11, index12 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeUtils.getThemeAttrColor(getContext(), androidx.appcompat.R.attr.colorAccent));
            builder.setSpan(colorSpan, 0, tip.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClick(0);
                }
            };
            builder.setSpan(clickableSpan, 0, tip.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setAutoLinkMask(Linkify.ALL);
        // LinkMovementMethod delivers taps to the ClickableSpan; without it the text would be
        // colored but not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
        return rootView;
    }
}
