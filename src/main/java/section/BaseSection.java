package section;

import android.view.View;

/**
 * One step of a guide page: a part of the layout that is shown while the step is active and hidden
 * otherwise. Subclasses look their views up in bindViews and handle their clicks.
 */
public abstract class BaseSection implements View.OnClickListener {
    protected final View view;
    private boolean active;

    public BaseSection(View view) {
        this.view = view;
        bindViews(view);
        setActive(false);
    }

    protected abstract void bindViews(View view);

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
