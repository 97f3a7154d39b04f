// Stand-in for the Android-skin-support library (skin.support): a view that re-reads its colours when the skin changes.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
