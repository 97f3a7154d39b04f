// Stand-in for the JVerification (carrier one-key sign-in) SDK, which is not available here.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
