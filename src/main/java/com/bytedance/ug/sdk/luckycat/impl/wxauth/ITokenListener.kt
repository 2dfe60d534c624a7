package com.bytedance.ug.sdk.luckycat.impl.wxauth

import com.bytedance.ug.sdk.luckycat.api.config.WXAuthConfig

/**
 * Told of each WeChat token the SDK obtains, as WXAuth holds it: the listener of WXAuthConfig.
 */
interface ITokenListener : WXAuthConfig.ITokenListener
