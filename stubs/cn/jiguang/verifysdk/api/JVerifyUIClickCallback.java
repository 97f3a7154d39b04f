// Stand-in for the JVerification (carrier one-key sign-in) SDK, which is not available here.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
