/*
 * A table row that lets the user pick one of three time buckets with radio buttons, next to a
 * label showing a number. onFinishInflate finds the group and the label, so setValues and
 * getTimeBucket only work on a row inflated from a layout.
 */
package app.options;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import com.jalrolor.app.smartlink.R;

public class TimeBucketRow extends TableRow {
    private TextView label;
    private RadioGroup timeGroup;

    protected TimeBucketRow() {
        super(null);
    }

    public TimeBucketRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(int paramInt1, int paramInt2) {
        this.label.setText(getResources().getString(R.string.time_bucket_row_label, new Object[]{String.valueOf(paramInt1)}));
        // Bucket 1 maps to radioButton3 and bucket 2 maps to radioButton2. Any other value leaves
        // the checked button as it was.
        if (paramInt2 == 0) {
            this.timeGroup.check(R.id.radioButton1);
        } else if (paramInt2 == 1) {
            this.timeGroup.check(R.id.radioButton3);
        } else if (paramInt2 == 2) {
            this.timeGroup.check(R.id.radioButton2);
        }
    }

    public int getTimeBucket() {
        // Reverses setValues: radioButton1 gives 0 and radioButton2 gives 2. Anything else,
        // including radioButton3 or no button checked (-1), gives 1.
        int i = this.timeGroup.getCheckedRadioButtonId();

        if (i == R.id.radioButton1) {
            return 0;
        }
        if (i == R.id.radioButton2) {
            return 2;
        }
        return 1;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.timeGroup = ((RadioGroup) findViewById(R.id.radioGroup));
        this.label = ((TextView) findViewById(R.id.title));
    }
}
