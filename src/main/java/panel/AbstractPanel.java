package panel;

import android.view.View;

/**
 * One part of a screen (a view subtree) that is shown or hidden as a whole. The views are looked
 * up once (initViews, from the constructor); onFirstShow runs the first time the panel is shown.
 */
public abstract class AbstractPanel implements View.OnClickListener {
    protected final View rootView;
    private boolean shown;

    public AbstractPanel(View rootView) {
        this.rootView = rootView;
        initViews(rootView);
    }

    protected abstract void initViews(View view);

    protected void onFirstShow() {
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && !shown) {
            shown = true;
            onFirstShow();
        }
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }
}
