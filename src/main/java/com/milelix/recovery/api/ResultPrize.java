/*
 * Response envelope deserialized from every API call: code 1 means success, msg carries the
 * server's message, data holds the payload and debug holds strings. toString renders data and
 * debug as JSON.
 */
package com.milelix.recovery.api;

import com.milelix.recovery.retrofit.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class ResultPrize<T> implements Serializable {
    public String msg;
    public int code;
    public T data;
    public List<String> debug;

    public boolean isSuccessful() {
        return code == 1 ;
    }

    @Override public String toString() {
        return "Result{" +
                "message='" + msg + '\'' +
                ", code=" + code +
                ", data=" + GsonUtils.beanToJSONString(data) +
                ", debug=" + GsonUtils.beanToJSONString(debug) +
                '}';
    }
}
