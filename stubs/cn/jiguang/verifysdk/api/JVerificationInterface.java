// Stand-in for the JVerification (carrier one-key sign-in) SDK, which is not available here.
// Init succeeds (code 8000, reported on the main thread). One-key sign-in needs the carrier's
// service, which this build cannot reach: checkVerifyEnable reports false, and loginAuth, if
// called, reports failure 6001, so the app falls back to its own sign-in page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {

    private static boolean initSuccess = false;

    public static void init(Context context, int timeout, final RequestCallback callback) {
        initSuccess = true;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(8000, "init success"));
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener, AuthPageEventListener eventListener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(6001, "carrier sign-in not available", ""));
    }

    public static void dismissLoginAuthActivity() {
    }
}
