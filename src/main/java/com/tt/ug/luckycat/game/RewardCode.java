/*
 * Scene codes held as public static non-final ints; ReadTaskPendant compares the enter-from string
 * against the decimal text of 1011, 1012, 1021 and 1022.
 */
package com.tt.ug.luckycat.game;

public class RewardCode {
    public static int SCENE_1001 = 1001;
    public static int SCENE_1002= 1002;
    public static int SCENE_1003 = 1003;
    public static int SCENE_1004= 1004;
    public static int SCENE_1011 = 1011;
    public static int SCENE_1012 = 1012;
    public static int SCENE_1021 = 1021;
    public static int SCENE_1022 = 1022;
}
