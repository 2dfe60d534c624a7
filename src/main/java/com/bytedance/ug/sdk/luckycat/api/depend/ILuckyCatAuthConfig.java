/*
 * Host hook that runs WeChat or Alipay auth and answers through IAuthCallback.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback;

public interface ILuckyCatAuthConfig {
    void authWechat(IAuthCallback callback);

    void authAlipay(String signedString, IAuthCallback callback);
}
