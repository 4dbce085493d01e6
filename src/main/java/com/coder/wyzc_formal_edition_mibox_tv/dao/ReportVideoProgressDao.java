/*
 * Uploads the current playback position of one video to the server as a "doPlayRecord" POST and
 * reports the result through a listener. startReport builds the form fields from the video map and
 * the session values, then posts them asynchronously to the shared base URL. The reply is decoded
 * with the shared key and its "msg" field is read. The listener must be set before a reply
 * arrives, because both callbacks call it directly.
 */
package com.coder.wyzc_formal_edition_mibox_tv.dao;

import android.util.Log;

import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.Decrypt_Utils;
import com.coder.wyzc_formal_edition_mibox_tv.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能：将当前播放进度上传到服务器
 */
public class ReportVideoProgressDao {
    private ReportListener reportListener;
    /**
     * Written inside the success callback and then handed to reportSuccess, so it holds the
     * message of the most recent reply.
     */
    private String msg;

    public ReportListener getReportListener() {
        return reportListener;
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }


    public void startReport(HashMap<String, String> videoInfo, String position, String duration, String treeid,
                            String mid, String oauth_token, String oauth_token_secret, String deviceId) {
        RequestParams params = new RequestParams();
        params.put("c", "doPlayRecord");
        // The video map has to supply both the server video id under "id" and the tid under "tid".
        params.put("videoid", videoInfo.get("id")); // 视频id（此id是对应服务器的vid）
        params.put("position", position); // 完成进度
        params.put("duration", duration);// 视频总时间
        params.put("treeid", treeid);
        params.put("tid", videoInfo.get("tid")); // 视频的tid（服务器给我们的id） 后台服务器提供的
        params.put("deviceId", deviceId);
        params.put("mid", mid);
        params.put("oauth_token", oauth_token);
        params.put("oauth_token_secret", oauth_token_secret);
        //打印日志
        Log.v("report_progress", "videoid" + videoInfo.get("id"));
        Log.v("report_progress", "position" + position);
        Log.v("report_progress", "duration" + duration);
        Log.v("report_progress", "treeId" + treeid);
        Log.v("report_progress", "tid" + videoInfo.get("tid"));
        Log.v("report_progress", "deviceId" + deviceId);

        HttpUtil.post(Constants.BASE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String jsonStr) {
                //解密
                try {
                    // A failure to decode or parse the reply, or a missing "msg" key, goes to
                    // reportFailure and returns, so reportSuccess only fires with a parsed
                    // message.
                    String jsonStr_deco = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStr);
                    JSONObject jsonObject = new JSONObject(jsonStr_deco);
                    //消息提示
                    msg = jsonObject.getString("msg");
                    Log.v("report_progress", "上报进度返回：" + msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportListener.reportFailure();
                    return;
                }
                reportListener.reportSuccess(msg);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network and HTTP errors take this path, so the listener sees the same failure
                // call as for a bad reply.
                reportListener.reportFailure();
            }
        });
    }

    public interface ReportListener{
        void reportSuccess(String msg);
        void reportFailure();
    }

}
