// Stand-in for the WeChat SDK's IWXAPIEventHandler: the app's result activity hears WeChat's answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
