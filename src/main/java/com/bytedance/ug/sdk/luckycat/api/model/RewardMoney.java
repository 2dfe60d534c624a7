package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * A reward that the server granted. moneyType is null for a reward type the SDK does not know;
 * rawData holds the whole answer it was parsed from.
 */
public class RewardMoney {
    private MoneyType mMoneyType;
    /**
     * All fields stay 0 or null until set; IncomeInfo.extract sets only amount and money type.
     */
    private int mAmount;
    private String mContent;
    private String mRawData;

    public MoneyType getMoneyType() {
        return mMoneyType;
    }

    public void setMoneyType(MoneyType moneyType) {
        this.mMoneyType = moneyType;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        this.mAmount = amount;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getRawData() {
        return mRawData;
    }

    public void setRawData(String rawData) {
        this.mRawData = rawData;
    }
}
