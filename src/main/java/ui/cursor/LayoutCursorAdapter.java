/*
 * Abstract CursorAdapter that inflates rows from one layout resource, used for both normal and
 * dropdown rows. Subclasses still supply bindView to fill each row from the cursor.
 */
package ui.cursor;

import androidx.cursoradapter.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutCursorAdapter extends CursorAdapter {
    private int layoutId;
    private int dropDownLayoutId;
    private LayoutInflater inflater;

    @SuppressWarnings("deprecation")
    @Deprecated
    public LayoutCursorAdapter(Context context,int layout, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.layoutId = layout;
        this.dropDownLayoutId = layout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself, while parent still
        // supplies the layout parameters.
        return this.inflater.inflate(this.layoutId, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return this.inflater.inflate(this.dropDownLayoutId, parent, false);
    }


}
