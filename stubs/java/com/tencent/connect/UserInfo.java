// Stand-in for the QQ SDK's user-info request: answers, on the main thread, the stand-in account's profile.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "QQ用户");
        profile.put("gender", "男");
        profile.put("figureurl_qq_2", "");
        final JSONObject response = new JSONObject(profile);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}
