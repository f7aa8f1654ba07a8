package section;

import android.view.View;

import panel.PanelView;

/**
 * One step of a guide page: the panel.PanelView of the guide fragments that name it "section";
 * subclasses look their views up in bindViews and handle their clicks.
 */
public abstract class BaseSection extends PanelView {

    public BaseSection(View view) {
        super(view);
    }

    @Override
    protected final void initView(View view) {
        bindViews(view);
    }

    protected abstract void bindViews(View view);
}
