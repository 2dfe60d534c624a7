/*
 * Treats a JSON response as successful only when it is non-null and its err_no equals 0.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

public class ResponseChecker {

    public static boolean isSuccess(JSONObject response) {
        if (response == null) {
            return false;
        }

        // A missing err_no defaults to -1, which counts as a failure.
        int code = response.optInt("err_no", -1);
        if (code != 0) {
            return false;
        }

        return true;
    }
}
