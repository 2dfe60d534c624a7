/*
 * The two kinds of reward money that RewardMoney.getMoneyType can name.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

public enum MoneyType {
    GOLD,
    RMB
}
