// Stand-in for Qupai's QupaiAuthListener: hears how the app's authorization ended.
package com.duanqu.qupai.auth;

public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int responseCode, String responseMessage);
}
