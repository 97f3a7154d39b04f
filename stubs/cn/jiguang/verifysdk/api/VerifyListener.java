// Stand-in for the JVerification (carrier one-key sign-in) SDK, which is not available here.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
