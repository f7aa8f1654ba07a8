/*
 * Applies pixel indents from styled attributes by wrapping the text in one LeadingMarginSpan that
 * covers the whole string, with one indent for the first line of each paragraph and another for
 * the remaining lines. The setText(CharSequence, BufferType) override does the wrapping, and the
 * constructor sets the text again once the indents are read.
 */
package com.melritor.app.kit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.melritor.app.kit.R;

/**
 * Title: QADKIndentTextView
 * Description: 带缩进的的TextView
 *
 * @Package com.melritor.app.kit.widget
 */
public class QADKIndentTextView extends AppCompatTextView {

    private int firstLineIndent;
    private int restLineIndent;

    public QADKIndentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndentTextView);
        firstLineIndent = a.getDimensionPixelSize(R.styleable.IndentTextView_firstLineIndent, 0);
        restLineIndent = a.getDimensionPixelSize(R.styleable.IndentTextView_restLineIndent, 0);
        a.recycle();
        // The super constructor sets the XML text before these fields are assigned, while both
        // indents are still 0, so the text is set again to get the span.
        setText(getText());
     }

    protected LeadingMarginSpan.Standard createLeadingMarginSpan(int firstLineIndent,int restLinesIndent) {
        LeadingMarginSpan.Standard lms = new LeadingMarginSpan.Standard(firstLineIndent, restLinesIndent);
        return lms;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // With null text or both indents 0, the text is passed on unchanged.
        if (text != null && (firstLineIndent != 0 || restLineIndent != 0)) {
            LeadingMarginSpan span = createLeadingMarginSpan(firstLineIndent,restLineIndent);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
            // Inclusive at both ends, so text later inserted at either edge of an editable buffer
            // is indented too.
            stringBuilder.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            super.setText(stringBuilder, type);
        } else {
            super.setText(text, type);
        }
    }
}
