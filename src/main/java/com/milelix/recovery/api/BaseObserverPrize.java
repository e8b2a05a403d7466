/*
 * Observer base that turns every response and every failure into exactly one of two callbacks:
 * onSuccess for a ResultPrize whose code is 1, and onError(code, msg) otherwise. Server-side
 * failures keep the server's code and msg. Transport and parsing failures are mapped to 1001 to
 * 1004, 407 or 409, and for an HTTP error the msg field of its JSON body replaces the default text
 * when present.
 */
package com.milelix.recovery.api;

import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Observer基类
 */

public abstract class BaseObserverPrize<T> extends DisposableObserver<T> {

    /**
     * 解析数据失败
     */
    public static final int PARSE_ERROR = 1001;


    /**
     * 网络问题
     */
    public static final int BAD_NETWORK = 1002;
    /**
     * 连接错误
     */
    public static final int CONNECT_ERROR = 1003;
    /**
     * 连接超时
     */
    public static final int CONNECT_TIMEOUT = 1004;

    public abstract void onSuccess(T text);

    public abstract void onError(int code, String msg);

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T result) {

        // The try also covers onSuccess, so an exception thrown by a subclass's handler is
        // reported through onError with code 407 as well.
        try {
            // T must be ResultPrize or a subtype; any other type throws ClassCastException here
            // and ends up as code 407.
            ResultPrize info = (ResultPrize) result;

            /*申请成功*/
            if (info.code == 1) {
                onSuccess(result);
            } else {
                /*failed*/
                String errorMessage = info.msg != null ? info.msg : "请求失败";

                onError(info.code, errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(407, e.toString());
        }
    }

    @Override
    public void onError(Throwable e) {

        // The checks run in order, so the first matching type decides the code; for example, a
        // SocketTimeoutException is an InterruptedIOException and yields 1004.
        if (e instanceof HttpException) {
            String errorMsg = getErrorMsgFromHttpException((HttpException) e, "网络问题");
            onError(BAD_NETWORK, errorMsg);
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            onError(CONNECT_ERROR, "连接错误");
        } else if (e instanceof InterruptedIOException) {
            onError(CONNECT_TIMEOUT, "连接超时");
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            onError(PARSE_ERROR, "数据解析错误");
        } else {
            if (e != null) {
                onError(409, e.toString());
            } else {
                onError(407, "未知错误");
            }
        }
    }

    /**
     * 从 HttpException 中解析错误信息
     *
     * @param e HttpException
     * @param defaultMsg 默认错误信息
     * @return 解析后的错误信息
     */
    private String getErrorMsgFromHttpException(HttpException e, String defaultMsg) {
        try {
            // 获取原始 JSON 内容
            String errorBody = e.response().errorBody().string();
            JSONObject jsonObject = new JSONObject(errorBody);

            // 如果 JSON 中包含 "msg" 字段，返回它
            if (jsonObject.has("msg")) {
                return jsonObject.getString("msg");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // 返回默认错误信息
        return defaultMsg;
    }



}
