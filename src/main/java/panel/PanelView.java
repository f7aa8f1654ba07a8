package panel;

import android.view.View;

/**
 * One panel of a step-by-step page: a part of the layout shown while the panel is active and hidden
 * otherwise. Subclasses look their views up in initView and handle their clicks.
 */
public abstract class PanelView implements View.OnClickListener {
    protected final View view;
    private boolean active;

    public PanelView(View view) {
        this.view = view;
        initView(view);
        setActive(false);
    }

    protected abstract void initView(View view);

    public void setActive(boolean active) {
        this.active = active;
        view.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onClick(View v) {
    }
}
