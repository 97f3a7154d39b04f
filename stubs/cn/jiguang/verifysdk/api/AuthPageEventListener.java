// Stand-in for the JVerification (carrier one-key sign-in) SDK, which is not available here.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
