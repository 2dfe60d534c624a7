/*
 * Holds a user's invite code and a list of income entries. The static extract method builds one
 * from a JSON object, turning each income element into an IncomeInfo with a RewardMoney whose type
 * comes from RewardParser.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import com.bytedance.ug.sdk.luckycat.api.pendant.model.IncomeInfo;
import com.tt.ug.luckycat.game.RewardParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoModel {
    private String mInviteCode;
    private List<IncomeInfo> mIncomeInfoList;

    public String getInviteCode() {
        return mInviteCode;
    }

    public void setInviteCode(String mInviteCode) {
        this.mInviteCode = mInviteCode;
    }

    public List<IncomeInfo> getIncomeInfoList() {
        return mIncomeInfoList;
    }

    public void setIncomeInfoList(List<IncomeInfo> mIncomeInfoList) {
        this.mIncomeInfoList = mIncomeInfoList;
    }

    /**
     * Returns null only for null input. A missing "invite_code" gives the optString default. A
     * missing or non-array "income_info_list" returns early, leaving the income list null rather
     * than empty.
     */
    public static UserInfoModel extract(JSONObject data) {
        if (data == null) {
            return null;
        }
        UserInfoModel model = new UserInfoModel();
        model.setInviteCode(data.optString("invite_code"));
        JSONArray iis = data.optJSONArray("income_info_list");
        if (iis == null) {
            return model;
        }
        List<IncomeInfo> list = new ArrayList<>();
        for (int i = 0; i < iis.length(); i++) {
            try {
                // An element that is not a JSON object makes this cast throw, and the empty catch
                // skips just that element. For example, [{"amount":5}, 3] yields one entry with
                // amount 5. A missing "amount" becomes 0.
                JSONObject iiJo = (JSONObject) iis.get(i);
                IncomeInfo ii = new IncomeInfo();
                RewardMoney rm = new RewardMoney();
                rm.setAmount(iiJo.optInt("amount"));
                rm.setMoneyType(RewardParser.parseMoneyType(iiJo.optString("key")));
                ii.setRewardMoney(rm);
                ii.setText(iiJo.optString("text"));
                ii.setUrl(iiJo.optString("url"));
                list.add(ii);
            } catch (Throwable th) {
            }
        }
        // An empty array still produces an empty, non-null list.
        model.setIncomeInfoList(list);
        return model;
    }
}
