// Stand-in for the Android-skin-support library (skin.support): keeps a view's background resource so it can be
// applied again when the skin changes; with one skin, re-applying sets the same resource.
package skin.support.widget;

import android.util.AttributeSet;
import android.view.View;

public class SkinCompatBackgroundHelper {

    private final View mView;
    private int mBackgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        mView = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            mBackgroundResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    "background", 0);
        }
    }

    public void onSetBackgroundResource(int resId) {
        mBackgroundResId = resId;
    }

    public void applySkin() {
        if (mBackgroundResId != 0) {
            mView.setBackgroundResource(mBackgroundResId);
        }
    }
}
