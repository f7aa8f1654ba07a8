package touch;

import android.view.View;

/**
 * Takes a click on a panel's view before the panel handles it; true means it is handled.
 */
public interface TouchInterceptor {
    boolean intercept(View target);
}
