// Stand-in for the Alipay SDK's AuthTask, written for this project: not the real SDK.
// It reaches no Alipay app or server: authV2 answers at once as a granted sign-in, in the SDK's
// result form (resultStatus, result, memo). The auth code is made from the whole auth info; the
// user id from the app_id and pid the info names (the whole info when it names neither), so the
// same app and partner always sign in the same user.
package com.alipay.sdk.app;

import android.app.Activity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static final String STATUS_SUCCESS = "9000";
    private static final String RESULT_CODE_SUCCESS = "200";
    private static final BigInteger USER_NUMBER_RANGE = BigInteger.TEN.pow(12);

    /**
     * The activity is ignored in this stub; the Alipay SDK uses it to open Alipay for the sign-in.
     */
    public AuthTask(Activity activity) {
    }

    /**
     * Unlike the Alipay SDK, this never blocks waiting for the user and ignores isShowLoading.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> params = parseParams(authInfo);
        String appId = params.containsKey("app_id") ? params.get("app_id") : "";
        String pid = params.containsKey("pid") ? params.get("pid") : "";
        String userSeed = appId.isEmpty() && pid.isEmpty() ? authInfo : appId + "&" + pid;
        String authCode = String.format("%032x", new BigInteger(1, sha256(authInfo))).substring(0, 32);
        String userId = "2088" + String.format("%012d", new BigInteger(1, sha256(userSeed)).mod(USER_NUMBER_RANGE));

        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", STATUS_SUCCESS);
        answer.put("result", "success=true&result_code=" + RESULT_CODE_SUCCESS + "&app_id=" + appId
                + "&auth_code=" + authCode + "&user_id=" + userId);
        answer.put("memo", "");
        return answer;
    }

    /** The key=value pairs of an auth info string joined by '&'. */
    private static Map<String, String> parseParams(String authInfo) {
        Map<String, String> params = new HashMap<>();
        for (String pair : authInfo.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                params.put(pair.substring(0, separator), pair.substring(separator + 1));
            }
        }
        return params;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
