/*
 * OkHttp interceptor that treats either HTTP status 401, or a JSON body whose code field is 401,
 * as an expired login, and still returns the response unchanged. When it detects one, it posts
 * work to the main thread. That work shows a notice on the top Activity if it is still alive,
 * calls InitApp.deleteKey for the login status, access token, score and phone, posts a logout
 * event on RxBus and opens LoginActivity. Each matching response schedules this again, so several
 * failing calls can run it more than once.
 */
package com.milelix.recovery.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.milelix.recovery.InitApp;
import com.milelix.recovery.LoginActivity;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.utils.ActivityUtil;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.RxBus;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TokenExpiredInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response = chain.proceed(originalRequest);

        // 检查 401 未授权或者 Token 过期的情况
        if (response.code() == 401 || isTokenExpired(response)) {
            // 在主线程中执行处理逻辑
            new Handler(Looper.getMainLooper()).post(() -> {
                // Showing a dialog and starting an Activity belong on the main thread, while
                // intercept runs on whatever thread executes the call.
                try {
                    // 使用 ActivityUtil 获取当前顶层 Activity
                    Activity topActivity = ActivityUtil.getInstance().getTopActivity();
                    
                    // 只有当我们确实有一个活动的 Activity 时才显示 Dialog
                    if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                        DialogUtils.INSTANCE.showMsgToast(topActivity, "登錄過期", "您的賬號已下綫，請重新登錄。");
                    }

                    // 清除登录信息并发送登出事件
                    InitApp.deleteKey("logging_status");
                    InitApp.deleteKey("access_token");
                    InitApp.deleteKey("score");
                    InitApp.deleteKey("phone");

                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));

                    // 跳转到登录页
                    navigateToLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        return response;
    }

    private boolean isTokenExpired(Response response) {
        try {
            // 使用 peekBody 不会消耗 response 的 stream
            String bodyStr = response.peekBody(1024).string();
            JSONObject jsonObject = new JSONObject(bodyStr);
            // optInt returns 0 when code is missing, so such bodies never count as expired.
            int code = jsonObject.optInt("code");
            return code == 401;
        } catch (Exception e) {
            return false;
        }
    }

    private void navigateToLogin() {
        try {
            Intent intent = new Intent(InitApp.getAppContext(), LoginActivity.class);
            // 从 Application Context 启动 Activity 需要开启新任务
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            InitApp.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
