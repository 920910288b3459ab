// Stand-in for Qupai's AuthService: authorizing completes at once with a new access token.
package com.duanqu.qupai.auth;

import android.content.Context;

import java.util.UUID;

public class AuthService {

    private static final AuthService sInstance = new AuthService();

    private QupaiAuthListener listener;

    public static AuthService getInstance() {
        return sInstance;
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        this.listener = listener;
    }

    /**
     * The keys are ignored, and the listener hears success synchronously.
     */
    public void startAuth(Context context, String appKey, String appSecret, String space) {
        listener.onAuthComplte(200, UUID.randomUUID().toString().replace("-", ""));
    }
}
