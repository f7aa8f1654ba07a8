package app.options;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.heatpump.ResourceMapper;
import ir.prinorix.AcPanelController;

/**
 * Shows status values decoded from the current code as formatted text lines.
 */
public class InfoPanel extends AcPanelController {
    private Context context;
    private TextView durationView;
    private TextView pagesView;
    private TextView priceView;
    private TextView ratingView;
    private TextView sizeView;
    private TextView sortView;

    public InfoPanel(Context paramContext) {
        this.context = paramContext;
    }

    /**
     * The child views are looked up before the base attachView is called, which may refresh the
     * display.
     */
    public void attachView(View paramView) {
        this.sizeView = ((TextView) paramView.findViewById(2131298939));
        this.pagesView = ((TextView) paramView.findViewById(2131298667));
        this.priceView = ((TextView) paramView.findViewById(2131297910));
        this.sortView = ((TextView) paramView.findViewById(2131298162));
        this.ratingView = ((TextView) paramView.findViewById(2131298938));
        this.durationView = ((TextView) paramView.findViewById(2131298937));
        super.attachView(paramView);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * The argument is overwritten with byte 8 of the code; the passed value is never used. Nothing
     * is shown until both a code and a view exist.
     */
    public void refreshView(int paramInt) {
        if ((this.code != null) && (this.view != null)) {
            paramInt = this.code.byteAt(8);
            if (this.sortView != null) {
                // Byte 8 equal to 1 picks one string; any other value picks the other.
                if (paramInt == 1) {
                    this.sortView.setText(getContext()
                            .getString(2131887125,
                                    new Object[]{getContext().getString(2131888798)}));
                } else {
                    this.sortView.setText(getContext()
                            .getString(2131887125,
                                    new Object[]{getContext().getString(2131888797)}));
                }
            }
            if (this.sizeView != null) {
                this.sizeView.setText(getContext().getString(2131887127,
                        new Object[]{ResourceMapper.getModeText(getContext(), this.code.getFanMode())}));
            }
            if (this.pagesView != null) {
                // Byte 4 is shown as its plain decimal number.
                this.pagesView.setText(getContext()
                        .getString(2131887126,
                                new Object[]{String.valueOf(this.code.byteAt(4))}));
            }
            if (this.priceView != null) {
                this.priceView.setText(getContext()
                        .getString(2131887124,
                                new Object[]{ResourceMapper.getFaultText(getContext(), this.code.getTempMode())}));
            }
            if (this.ratingView != null) {
                this.ratingView.setText(getContext()
                        .getString(2131887129,
                                new Object[]{ResourceMapper.getLevelText(getContext(), this.code.getSwingMode())}));
            }
            if (this.durationView != null) {
                // Byte 7 equal to 1 shows level text 3, any other value shows level text 4.
                if (this.code.byteAt(7) == 1) {
                    this.durationView.setText(getContext().getString(2131887128,
                            new Object[]{ResourceMapper.getLevelText(getContext(), 3)}));
                } else {
                    this.durationView.setText(getContext().getString(2131887128,
                            new Object[]{ResourceMapper.getLevelText(getContext(), 4)}));
                }
            }
        }
    }
}
