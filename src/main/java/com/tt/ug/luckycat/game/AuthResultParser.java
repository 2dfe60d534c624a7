package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map that Alipay's AuthTask.authV2 returns: "resultStatus" at the top level, and from
 * the "result" string (key=value pairs joined by '&', a value possibly in double quotes)
 * result_code, auth_code and user_id. A missing map or key leaves the value null.
 */
public class AuthResultParser {

    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String userId;

    public AuthResultParser(Map<String, String> rawResult) {
        // With a null map, every getter returns null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Keys other than the three are ignored, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            // The split is at the first '=', so a value may itself contain '='.
            int index = pair.indexOf('=');
            // A pair with no '=' or with an empty key is skipped; "k=" gives an empty value.
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = removeQuotes(pair.substring(index + 1));
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("user_id".equals(key)) {
                userId = value;
            }
        }
    }

    private static String removeQuotes(String value) {
        // Quotes are stripped only when both ends are quoted: "\"abc\"" gives abc, and a lone "\""
        // is kept as it is.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }
}
