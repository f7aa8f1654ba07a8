package holder;

import android.view.View;

import com.melritor.app.kit.widget.QADKRecyclerView;

import app.address.AddressInfo;

/** A row of the homes list: keeps its item (getItem) and shows its name in the row's text view. */
public class ItemViewHolder extends QADKRecyclerView.BaseViewHolder<Object> {
    private Object item;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(Object item) {
        this.item = item;
        if (textView != null) {
            textView.setText(item instanceof AddressInfo ? ((AddressInfo) item).getName() : String.valueOf(item));
        }
    }

    public Object getItem() {
        return item;
    }
}
