package com.bytedance.ug.sdk.luckycat.impl.wxauth

import com.bytedance.ug.sdk.luckycat.api.config.WXAuthConfig

/**
 * The host's own WeChat tokens as WXAuth holds them: the provider of WXAuthConfig.
 */
interface ITokenProvider : WXAuthConfig.ITokenProvider
