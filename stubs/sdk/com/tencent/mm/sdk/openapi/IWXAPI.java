// Stand-in for the WeChat SDK's IWXAPI (the SDK is not served by any registry): the members the
// app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Whether WeChat is installed. */
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
