/*
 * Serves as a LayoutInflater.Factory2 for one activity, wrapping the Factory2 its inflater held
 * when create ran. installFactory puts it into the inflater by reflection. From then on each view
 * is first requested from the wrapped factory, and a SkinViewCreator builds it only when that
 * returns null. While SkinManager reports skinning active and the view's XML sets
 * themeSupportEnable, listed attributes that point at resources become SkinView records, which are
 * kept in skinViews and applied to the activity at once. release clears the activity, the wrapped
 * factory and the list, and onCreateView and clearSkinViews both use these.
 */
package app.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

import app.util.DebugLog;

import com.alnorix.core.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinInflaterFactory implements LayoutInflater.Factory2 {
    /**
     * Always false. onCreateView copies it into isPre21, so include detection is skipped and
     * isInclude stays false.
     */
    private static final boolean debug;

    static {
        debug = false;
    }

    public static class ThemeState {
        private static boolean sThemeSkinActive;

        public static boolean isEnabled() {
            return sThemeSkinActive;
        }

        // the flag is queried, but skinning during view creation always stays off
        public static boolean isActive() {
            isEnabled();
            return false;
        }
    }

    private List<SkinView> skinViews;
    private IncludeDetector includeDetector;

    Activity activity = null;
    TypedValue typedValue = new TypedValue();
    private LayoutInflater.Factory2 originalFactory;

    /**
     * Captures the inflater's Factory2 before install replaces it. onCreateView calls it without a
     * null check, so a Factory2 must already be set when create runs.
     */
    private SkinInflaterFactory(Activity activity) {
        this.activity = activity;
        originalFactory = activity.getLayoutInflater().getFactory2();
        skinViews = new ArrayList<SkinView>(100);
    }


    public static SkinInflaterFactory create(Activity activity) {
        return new SkinInflaterFactory(activity);
    }

    /**
     * Writes the factory into both mFactory and mFactory2 by reflection, bypassing setFactory2 and
     * its once-only check. skinViews is emptied first, which drops records from earlier
     * inflations. A reflection failure is logged and leaves any fields already written in place.
     */
    public static void installFactory(LayoutInflater layoutInflater, SkinInflaterFactory factory) {
        if (factory == null) {
            return;
        }
        factory.clearSkinViews();
        try {
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            // Resets LayoutInflater.mFactorySet to false before the factory fields are written.
            field.setBoolean(layoutInflater, false);
            Field mFactory2 = LayoutInflater.class.getDeclaredField("mFactory");
            mFactory2.setAccessible(true);
            mFactory2.set(layoutInflater, factory);
            Field mFactory22 = LayoutInflater.class.getDeclaredField("mFactory2");
            mFactory22.setAccessible(true);
            mFactory22.set(layoutInflater, factory);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("AppSkinSupportFactoryDelegate", "setLayoutInflaterFactory " + e.getMessage());
        }
    }

    /**
     * Walks up the parents. It returns true only when the chain ends without reaching the decor
     * view, a non-View parent or a view that is attached to a window. A null starting parent returns false.
     */
    private boolean isNotAttachedToWindow(ViewParent parent) {
        if (parent == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        while (parent != null) {
            if (parent == decorView) {
                return false;
            }
            if (!(parent instanceof View)) {
                return false;
            }
            if (ViewCompat.isAttachedToWindow(((View) parent))) {
                return false;
            }
            parent = parent.getParent();
        }
        return true;
    }

    public void applyThemeSkin2(List<SkinView> collectedSkinViewList) {
        if (collectedSkinViewList != null && !collectedSkinViewList.isEmpty()) {
            DebugLog.debugPrint("AppSkinSupportFactoryDelegate", "applyThemeSkin() collectedSkinViewList size=" + collectedSkinViewList.size());
            for (SkinView s : collectedSkinViewList) {
                s.apply(activity);
            }
        }
    }

    protected SkinView createSkinView(View view, String attrName, String typeName, int resId) {
        return new SkinView(view, attrName, typeName, resId);
    }

    public void clearSkinViews() {
        skinViews.clear();
    }

    /**
     * installFactory catches its own reflection errors, so this catch sees throwables raised
     * outside it, such as from a null activity after release.
     */
    public void install() {
        try {
            installFactory(activity.getLayoutInflater(), this);
        } catch (Throwable e) {
            DebugLog.debugPrint("AppSkinSupportFactoryDelegate",
                "A factory has already been set on this LayoutInflater");
        }
    }

    public void release() {
        activity = null;
        this.originalFactory = null;
        this.skinViews = null;
    }

    /**
     * Built lazily from the activity's base context on the first view the wrapped factory
     * declines, then reused.
     */
    private SkinViewCreator viewCreator;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        // The wrapped factory gets the first chance. A view it returns skips creation here but
        // still goes through the attribute scan below.
        View view = originalFactory.onCreateView(parent, name, context, attrs);
        List<SkinView> collectedSkinViewList = new ArrayList<SkinView>(30);
        if (view == null) {
            if (viewCreator == null) {
                viewCreator = new SkinViewCreator(activity.getBaseContext());
            }
            final boolean isPre21 = debug;

            boolean isInclude = false;
            if (isPre21) {
                if (includeDetector == null) {
                    includeDetector = new IncludeDetector();
                }
                // A view counts as included in three cases: the detector finds a new include root,
                // its parser is below the root, or, with no parser, its parent chain is detached.
                isInclude = includeDetector.checkInclude(attrs) ?
                        true : ((attrs instanceof XmlPullParser) ? ((XmlPullParser) attrs)
                        .getDepth() > 1 : isNotAttachedToWindow((ViewParent) parent));
            }
            // ThemeState.isActive returns false, so the creator always receives skinnable false.
            final boolean skinnable = ThemeState.isActive();
            view = viewCreator.createView(parent, name, context, attrs, isInclude, isPre21, true, skinnable);
        }
        if (view != null) {
            // Scanning needs skinning enabled and a saved theme; otherwise the view is returned
            // untouched.
            if (SkinManager.getInstance().isSkinActive()) {
                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.themeSupportViewAttrs);
                boolean isEnable = array.getBoolean(R.styleable.ThemeSupportView_themeSupportEnable, false);
                if (isEnable) {
                    String attributeListStr = array.getString(R.styleable.ThemeSupportView_themeSupportAttr);
                    if (TextUtils.isEmpty(attributeListStr)) {
                        // When themeSupportAttr is empty, this fixed list is used. Each entry is
                        // compared exactly against getAttributeName.
                        attributeListStr = "textColor,textColorHint,background,src,srcCompat,cardBackgroundColor";
                    }
                    if (!TextUtils.isEmpty(attributeListStr)) {
                        String attributeList[] = attributeListStr.split(",");
                        final int attCount = attrs.getAttributeCount();
                        // Each XML attribute is checked against the list. The break after a match
                        // means an attribute yields at most one record, even if its name is listed
                        // twice.
                        for (int i = 0; i < attCount; i++) {
                            String attUnit = attrs.getAttributeName(i);
                            for (String s : attributeList) {
                                if (s.equals(attUnit)) {
                                        int typeResId = 0;
                                        final String attrValue = attrs.getAttributeValue(i);
                                        // Compiled layouts report a reference as '@' followed by
                                        // its decimal id, so '@123' gives 123. A non-numeric tail
                                        // makes Integer.valueOf throw NumberFormatException.
                                        if (attrValue.startsWith("@")) {
                                            typeResId = Integer.valueOf(attrValue.substring(1));
                                        } else if (attrValue.startsWith("?")) {
                                            // Reset first so that a failed resolve cannot leave an
                                            // earlier id behind. With resolveRefs true, '?456'
                                            // follows attribute 456 to its final resource id.
                                            typedValue.resourceId = 0;
                                            if (activity.getTheme()
                                                .resolveAttribute
                                                    (Integer.valueOf(attrValue.substring(1)),
                                                            typedValue, true)) {
                                                typeResId = typedValue.resourceId;
                                                if (typeResId == 0) {
                                                    // maybe typedValue.string that cannot be converted to integer
                                                }
                                            }
                                        }
                                        // Zero means the value was a literal, the resolve failed,
                                        // or the resolve gave no id; no record is made for it.
                                        // getResourceTypeName gives names such as color or
                                        // drawable.
                                        if (typeResId != 0) {
                                            SkinView skinView = createSkinView(view, attUnit,
                                                    activity.getResources().getResourceTypeName(typeResId),
                                                    typeResId);
                                            // Each record stays in skinViews across inflations
                                            // until clearSkinViews runs, and it also goes into the
                                            // per-view list, which is applied immediately.
                                            skinViews.add(skinView);
                                            collectedSkinViewList.add(skinView);
                                        }
                                    break;
                                }
                            }
                        }
                    }
                    if (collectedSkinViewList.size() > 0) {
                        applyThemeSkin2(collectedSkinViewList);
                    }
                }
                array.recycle();
            }
        }

        return view;
    }

}
