/*
 * Holds one skinnable attribute of an inflated view and reapplies it on request: apply asks
 * SkinManager for the resource id the current skin uses in place of the inflated one, then sets
 * that resource through the attribute's setter. Views of another class and unknown attribute names
 * are left unchanged.
 */
package app.skin;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * One skinnable attribute of an inflated view (textColor, textColorHint, background, src,
 * srcCompat, cardBackgroundColor) with the resource it was inflated from; apply() sets it from the
 * resource that the current skin maps that one to.
 */
public class SkinView {
    final View view;
    final String attrName;
    final String typeName;
    final int resId;

    public SkinView(View view, String attrName, String typeName, int resId) {
        this.view = view;
        this.attrName = attrName;
        this.typeName = typeName;
        this.resId = resId;
    }

    public void apply(Activity activity) {
        int id = SkinManager.getInstance().getResourceId(activity, resId);
        Resources res = activity.getResources();
        // Only the background case reads this: a color resource becomes a plain background color,
        // any other type is loaded as a drawable.
        boolean color = "color".equals(typeName);
        switch (attrName) {
            case "textColor":
                // Loading a ColorStateList keeps the per-state colors of a selector resource,
                // which a single int color would drop.
                if (view instanceof TextView) ((TextView) view).setTextColor(res.getColorStateList(id, activity.getTheme()));
                break;
            case "textColorHint":
                if (view instanceof TextView) ((TextView) view).setHintTextColor(res.getColorStateList(id, activity.getTheme()));
                break;
            case "background":
                if (color) view.setBackgroundColor(res.getColor(id, activity.getTheme()));
                else view.setBackground(res.getDrawable(id, activity.getTheme()));
                break;
            case "src":
            case "srcCompat":
                // The src and srcCompat attributes are set the same way.
                if (view instanceof ImageView) ((ImageView) view).setImageDrawable(res.getDrawable(id, activity.getTheme()));
                break;
            case "cardBackgroundColor":
                if (view instanceof CardView) ((CardView) view).setCardBackgroundColor(res.getColorStateList(id, activity.getTheme()));
                break;
            default:
                break;
        }
    }
}
