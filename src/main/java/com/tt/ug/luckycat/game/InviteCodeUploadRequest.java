/*
 * Posts an invite code as {"invite_code": code} to the task-done URL with "post_invite_code"
 * appended, and reports the result to an IUploadInviteCodeCallback on the main thread. Empty
 * content gives 90001. A failed ResponseChecker check forwards err_no and err_tips, a missing data
 * object gives 90002, and any exception gives 90003. On success the data object becomes an
 * InviteCodeModel that holds a title, a schema and the raw data text.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IUploadInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class InviteCodeUploadRequest implements Runnable {

    private IUploadInviteCodeCallback callback;
    /**
     * Put into the body as is; a null code leaves invite_code out, because JSONObject.put with a
     * null value removes the key.
     */
    private String inviteCode;


    public InviteCodeUploadRequest(String inviteCode, IUploadInviteCodeCallback callback){
        this.callback = callback;
        this.inviteCode = inviteCode;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder urlBuilder = new StringBuilder(LuckyCatConfigManager.getInstance().getTaskDoneUrl());
            urlBuilder.append("post_invite_code");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invite_code",inviteCode);

            final NetResponse response = LuckyCatConfigManager.getInstance().post(20 * 1024, urlBuilder.toString(), jsonObject);

            if(TextUtils.isEmpty(response.getContent())){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFailed(90001,"response_empty");
                        }
                    }
                });
                return;
            }

            final JSONObject json = new JSONObject(response.getContent());
            // err_no and err_tips below fall back to 0 and "" when absent.
            if(!ResponseChecker.isSuccess(json)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = json.optInt("err_no");
                        String msg = json.optString("err_tips");
                        if(callback != null){
                            callback.onFailed(code,msg);
                        }
                    }
                });
                return;
            }

            final JSONObject data = json.optJSONObject("data");

            if(data != null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // optString returns "" for an absent popup_text or open_url, so the model
                        // setters never receive null here.
                        String title = data.optString("popup_text");
                        String schema = data.optString("open_url");
                        InviteCodeModel model = new InviteCodeModel();
                        model.setTitle(title);
                        model.setSchema(schema);
                        // Keeps the whole data object as text, so callers can read fields that the
                        // model does not carry.
                        model.setOriginResponse(data.toString());
                        if(callback!=null){
                            callback.onSuccess(model);
                        }
                    }
                });
            }else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onFailed(90002,"data_empty");
                        }
                    }
                });
            }
        } catch (final Throwable throwable) {
            // Throwable covers JSON errors and failures from the post call alike.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback!=null){
                        callback.onFailed(90003,throwable.toString());
                    }
                }
            });


        }
    }
}
