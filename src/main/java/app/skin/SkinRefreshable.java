/*
 * Declares a single callback that redraws the current screen's skin.
 */
package app.skin;

public interface SkinRefreshable {

    /**
     * 刷新当前界面的皮肤。
     */
    void refreshSkin();

}
