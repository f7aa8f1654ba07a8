package panel;

import android.view.View;

import touch.TouchInterceptor;

/**
 * One step panel of the key test screens: a view shown or hidden as a whole, whose buttons report
 * to the panel's onClick. An interceptor set from outside may take clicks first.
 */
public class BasePanel implements View.OnClickListener {
    protected final View rootView;
    protected TouchInterceptor interceptor;

    public BasePanel(View rootView) {
        this.rootView = rootView;
    }

    public void setInterceptor(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
    }
}
