// Stand-in for the Android-skin-support library (skin.support), which Maven Central does not serve.
// The real library answers from the app's own resources, or from the loaded skin's; this answers from the
// context's resources, which in the night skin (AppCompat's night mode, see EsSettingFragment.changeSkin) are the
// app's night resources.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class SkinCompatResources {

    private SkinCompatResources() {
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }
}
