// Stand-in for the JVerification (carrier one-key sign-in) SDK, which is not available here.
// The configuration of the carrier's sign-in page; the stand-in shows no such page, so the
// builder only takes the settings.
package cn.jiguang.verifysdk.api;

import android.view.View;

public class JVerifyUIConfig {

    public static class Builder {
        public Builder setLogoWidth(int v) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setPrivacyCheckboxSize(int v) { return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setSloganTextColor(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setLogoOffsetY(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setPrivacyOffsetY(int v) { return this; }
        public Builder setPrivacyTextWidth(int v) { return this; }
        public Builder setPrivacyOffsetX(int v) { return this; }
        public Builder setAuthBGImgPath(String v) { return this; }
        public Builder setLogBtnText(String v) { return this; }
        public Builder setLogBtnImgPath(String v) { return this; }
        public Builder setUncheckedImgPath(String v) { return this; }
        public Builder setCheckedImgPath(String v) { return this; }
        public Builder setLogoImgPath(String v) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setNavTransparent(boolean v) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) { return this; }

        /**
         * This stub returns a config that keeps none of the builder's settings, whereas the SDK's
         * builder builds its config from them.
         */
        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
