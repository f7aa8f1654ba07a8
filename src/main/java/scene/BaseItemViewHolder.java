/*
 * Row holder for a LabelProvider shown in a checkable text view; bind stores the item, shows its
 * label and routes clicks on the text view to this holder.
 */
package scene;

import app.device.command.LabelProvider;

import android.view.View;

import com.melritor.app.kit.widget.QADKRecyclerView;
import com.alnorix.core.view.CheckedTextView;

public class BaseItemViewHolder extends QADKRecyclerView.BaseViewHolder<LabelProvider> {
    public LabelProvider item;
    protected CheckedTextView checkedTextView;

    public BaseItemViewHolder(View view) {
        super(view);
        // The row view may itself be the CheckedTextView, or it may contain one with the platform
        // text1 id.
        if (view instanceof CheckedTextView) {
            this.checkedTextView = (CheckedTextView) view;
        } else {
            this.checkedTextView = view.findViewById(android.R.id.text1);
        }
    }

    @Override
    public void bind (LabelProvider item){
        super.bind(item);
        this.item = item;
        this.checkedTextView.setText(item.getLabel());
        // The tag lets a click handler that receives only the view get back to this holder and its
        // item.
        this.checkedTextView.setTag(this);
        this.checkedTextView.setOnClickListener(this);
    }

    public void  setChecked (boolean checked){
        this.checkedTextView.setChecked(checked);
    }
}
