// Stand-in for the Aliyun IoT app SDK's sign-in: no account service here. Signed out at start;
// login signs in and logout signs out, both reporting success on the main looper.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

public class LoginBusiness {
    private static volatile boolean signedIn;

    public static boolean isLogin() {
        return signedIn;
    }

    public static void login(final ILoginCallback callback) {
        signedIn = true;
        new Handler(Looper.getMainLooper()).post(callback::onLoginSuccess);
    }

    public static void logout(final ILogoutCallback callback) {
        signedIn = false;
        new Handler(Looper.getMainLooper()).post(callback::onLogoutSuccess);
    }
}
