package com.tt.ug.luckycat.game

/**
 * 通用网络请求参数
 */
class RequestParams<T> {
    /**
     * network request headers
     */
    var headers: Map<String, String>? = null

    /**
     * 请求结果回调
     */
    var callback: ResultCallback2<T>? = null
}
