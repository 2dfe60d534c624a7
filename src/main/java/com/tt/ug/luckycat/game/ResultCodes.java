/*
 * Holds a single public static string constant named RESPONSE_CODE.
 */
package com.tt.ug.luckycat.game;

public class ResultCodes {
    public static final String RESPONSE_CODE = "RC0000";
}
