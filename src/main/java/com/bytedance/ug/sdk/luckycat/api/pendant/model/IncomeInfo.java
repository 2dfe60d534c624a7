package com.bytedance.ug.sdk.luckycat.api.pendant.model;

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.tt.ug.luckycat.game.RewardParser;

import org.json.JSONObject;

/**
 * An income entry: an amount of a money type, with a text and a link (keys amount, key, text,
 * url).
 */
public class IncomeInfo {
    private RewardMoney rewardMoney;
    private String text;
    private String url;

    public RewardMoney getRewardMoney() {
        return rewardMoney;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setRewardMoney(RewardMoney rewardMoney) {
        this.rewardMoney = rewardMoney;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null for null input; missing fields read as 0 or "".
     */
    public static IncomeInfo extract(JSONObject data) {
        if (data == null) {
            return null;
        }
        IncomeInfo info = new IncomeInfo();
        RewardMoney rewardMoney = new RewardMoney();
        // optInt gives 0 for a missing amount or one that is not a number, so 0 cannot tell absent
        // from zero.
        rewardMoney.setAmount(data.optInt("amount"));
        rewardMoney.setMoneyType(RewardParser.parseMoneyType(data.optString("key")));
        // Only amount and money type are filled; the reward's content and raw data stay null.
        info.setRewardMoney(rewardMoney);
        info.setText(data.optString("text"));
        info.setUrl(data.optString("url"));
        return info;
    }
}
