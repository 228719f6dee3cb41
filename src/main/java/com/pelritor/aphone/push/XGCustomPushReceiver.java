/*
 * Handles Tencent XG push SDK callbacks for registration, tags, notifications and pass-through
 * messages. Each handler builds a status text, most log it through LogUtils.e, and all show a
 * short Toast. Handlers share no state, and the SDK decides when they run. The click and
 * text-message handlers also parse optional custom JSON and log any value stored under "key".
 */
package com.pelritor.aphone.push;

import android.content.Context;
import android.widget.Toast;

import com.android.common.utils.LogUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tpush 消息接收器。第三方App使用信鸽服务必须继承XGPushBaseReceiver类
 */
public class XGCustomPushReceiver extends XGPushBaseReceiver {

    /**
     * Every handler ends here. Toast.makeText needs a usable context, which is why most handlers
     * return early on a null one.
     */
    private void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult showedResult) {
        // Returns silently, with neither log nor toast, when either argument is null.
        if (context == null || showedResult == null) {
            return;
        }
        // The fixed text is joined with showedResult.toString(); this handler shows a toast but
        // writes no log.
        show(context, "\u60a8\u67091\u6761\u65b0\u6d88\u606f, " + "\u901a\u77e5\u88ab\u5c55\u793a \uff0c " + showedResult.toString());
    }


    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 means success; any other code is appended to the failure text, so code -1
        // ends the message with -1.
        if (errorCode == 0) {
            text = "\u53cd\u6ce8\u518c\u6210\u529f";
        } else {
            text = "\u53cd\u6ce8\u518c\u5931\u8d25" + errorCode;
        }
        LogUtils.e(text);
        show(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The tag name is quoted in the message; a null tagName shows as "null" through string
            // concatenation.
            text = "\"" + tagName + "\"\u8bbe\u7f6e\u6210\u529f";
        } else {
            text = "\"" + tagName + "\"\u8bbe\u7f6e\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
        }
        LogUtils.e(text);
        show(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"\u5220\u9664\u6210\u529f";
        } else {
            text = "\"" + tagName + "\"\u5220\u9664\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
        }
        LogUtils.e(text);
        show(context, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Only action types 0 and 2 set text; any other type leaves it empty, so the closing log
        // and toast show an empty string.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "\u901a\u77e5\u88ab\u6253\u5f00 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "\u901a\u77e5\u88ab\u6e05\u9664 :" + message;
        }
        // This toast runs for every action type, so a click with type 0 yields two toasts: this
        // one and the one from show at the end.
        Toast.makeText(context, "\u5e7f\u64ad\u63a5\u6536\u5230\u901a\u77e5\u88ab\u70b9\u51fb:" + message.toString(),
                Toast.LENGTH_SHORT).show();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Parsed only when non-empty. isNull also covers a missing "key", and malformed JSON is
        // printed and skipped without stopping the log and toast below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    LogUtils.e("get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LogUtils.e(text);
        show(context, text);

    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        String text = "";
        if (context == null || message == null) {
            return;
        }
        if (errorCode == 0) {
            text = message + "\u6ce8\u518c\u6210\u529f";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "\u6ce8\u518c\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + errorCode;
        }
        LogUtils.e(text);
        show(context, text);

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取自定义key-value

        String text = "\u6536\u5230\u6d88\u606f:" + message.toString();
        // Same custom-content parsing as the click handler: only a non-empty string is parsed, and
        // only the "key" value is logged.
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    LogUtils.e("get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtils.e(text);
        show(context, text);
    }
}
