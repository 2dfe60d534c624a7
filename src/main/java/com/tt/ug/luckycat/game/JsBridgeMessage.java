package com.tt.ug.luckycat.game;

import org.json.JSONObject;

/**
 * One parsed bridge call. Entries without msgType or funcName are skipped while parsing.
 */
public class JsBridgeMessage {
    public String msgType;//消息类型
    public String callbackId;//回调id
    public String funcName;//函数名称
    public JSONObject params;//参数
    public int jsSdkVersion;//jssdk版本
}
