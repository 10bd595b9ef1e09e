// Stand-in for the Aliyun IoT app SDK's sign-out callback: no account service here.
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}
