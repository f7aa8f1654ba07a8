package app.skin;

import android.content.Context;

/**
 * The skin in effect for one context: a built-in skin (its resource map is registered under the
 * skin's name) or an external one from another package (keyed "package:name").
 */
public class SkinResourceDelegate {
    protected final Context context;
    protected String skinName = "";

    protected SkinResourceDelegate(Context context) {
        this.context = context;
    }

    public static SkinResourceDelegate createBuildIn(Context context) {
        return new SkinResourceDelegate(context);
    }

    public static ExternalSkinResourceDelegate createExternal(Context context) {
        return new ExternalSkinResourceDelegate(context);
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getSkinName() {
        return skinName;
    }

    /** The key of this skin's resource map in SkinManager. */
    public String getThemeKey() {
        return skinName;
    }

    public static class ExternalSkinResourceDelegate extends SkinResourceDelegate {
        private String skinPackage = "";

        ExternalSkinResourceDelegate(Context context) {
            super(context);
        }

        public void setSkinPackage(String skinPackage) {
            this.skinPackage = skinPackage;
        }

        @Override
        public String getThemeKey() {
            return skinPackage + ":" + skinName;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getThemeKey() + "}";
    }
}
