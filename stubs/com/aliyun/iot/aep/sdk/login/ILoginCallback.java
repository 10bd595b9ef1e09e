// Stand-in for the Aliyun IoT app SDK's sign-in callback: no account service here.
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
