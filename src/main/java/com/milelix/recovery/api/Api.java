package com.milelix.recovery.api;

import com.milelix.recovery.retrofit.GsonUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one ApiService of the app. The setting recovery.api, when set, replaces the scheme, host and
 * port of every request, so that the app can talk to a backend on this machine.
 */
public class Api {
    private static ApiService apiService;

    public static synchronized ApiService getInstance() {
        // Built once under the class lock and shared afterwards.
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .addInterceptor(new TokenExpiredInterceptor())
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(ApiService.URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    private static Request redirect(Request request) {
        // An unset, empty or unparseable setting gives null, and the request is left unchanged.
        HttpUrl base = HttpUrl.parse(System.getProperty("recovery.api", ""));
        if (base == null) {
            return request;
        }
        // Only scheme, host and port change. The request's path and query stay, and any path in
        // the setting is ignored.
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }
}
