package app.skin;

/**
 * {@code Activity} 实现该接口，为 {@code Activity} 添加换肤功能。
 * 通过 {@link #shouldSkin()} 判断是否需要换肤。
 */
public interface SkinActivity extends SkinRefreshable {

    /* 判断是否需要更新 */
    boolean shouldSkin();

    /**
     * The factory that the lifecycle callbacks install when shouldSkin is true.
     */
    SkinInflaterFactory getSkinInflater();

}
