/*
 * Retrofit description of the backend calls, each returning an RxJava Observable of the
 * ResultPrize envelope, usually with a typed data payload. Every call sends a "no" header, and the
 * two cabinet lookup calls also send an Authorization header. Login works either by phone and
 * password or through a QR flow: get_qr opens a session, qr_poll checks its status by qrSessionId,
 * and qr_verify completes it with a verification code. Scores go up with score_up, and down with
 * score_down, which returns an order. score_down_result then reports that order's refund_status,
 * message and banknote count. Cabinet calls list cabinets, fetch goods info by gift_cabinet_id,
 * create an order and query it by number.
 */
package com.milelix.recovery.api;

import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.bean.CabinetListDataBean;
import com.milelix.recovery.bean.CabinetOrderBean;
import com.milelix.recovery.bean.CreateCabinetOrderBean;
import com.milelix.recovery.bean.LoginDataBean;
import com.milelix.recovery.bean.MachineBean;
import com.milelix.recovery.bean.MemberInfoBean;
import com.milelix.recovery.bean.QRSessionBean;
import com.milelix.recovery.bean.ScoreOrderResultBean;
import com.milelix.recovery.bean.StatusBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * Retrofit uses the absolute URLs on the methods as written. Only the relative path on
     * cabinetOrder is resolved against the base URL the Retrofit client was built with.
     */
    String URL = "https://service.example";
    
    /**
     * 二维码登录会话初始化
     */
    @FormUrlEncoded
    @POST("https://service.example/api/get_qr")
    Observable<ResultPrize<QRSessionBean>> get_qr(@Header("no") String token_no,
                                                  @Field("v") int v);

    /**
     * 轮询检查登录状态
     */
    @FormUrlEncoded
    @POST("https://service.example/api/qr_poll")
    Observable<ResultPrize<StatusBean>> qr_poll(@Header("no") String token_no,
                                                @Field("qrSessionId") String qrSessionId);

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("https://service.example/api/qr_verify")
    Observable<ResultPrize<LoginDataBean>> qr_verify(@Header("no") String token_no,
                                                     @Field("qrSessionId") String qrSessionId,
                                                     @Field("verifyCode") String verifyCode);

    /**
     * 手机登陆
     */
    @FormUrlEncoded
    @POST("https://service.example/api/login")
    Observable<ResultPrize<LoginDataBean>> login(@Header("no") String token_no,
                                                 @Field("phone") String phone,
                                                 @Field("password") String password);

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("https://service.example/api/get_user_info")
    Observable<ResultPrize<MemberInfoBean>> get_user_info(@Header("no") String token_no,
                                                          @Field("v") int v);

    /**
     * 积分下分
     */
    @FormUrlEncoded
    @POST("https://service.example/api/score_down")
    Observable<ResultPrize<ScoreOrderResultBean>> score_down(@Header("no") String token_no,
                                             @Field("score") int score);

    /**
     * 取消或者完成积分下分
     */
    @FormUrlEncoded
    @POST("https://service.example/api/score_down_result")
    Observable<ResultPrize> score_down_result(@Header("no") String token_no,
                                @Field("refund_status") int refund_status,
                                @Field("order_no") String order_no,
                                @Field("msg") String msg,
                                @Field("banknote_num") int banknote_num);

    /**
     * 积分上分
     */
    @FormUrlEncoded
    @POST("https://service.example/api/score_up")
    Observable<ResultPrize> set_score_up(@Header("no") String token_no,
                                         @Field("score") int score);


    /**
     * 机器基本设定
     */
    @FormUrlEncoded
    @POST("https://service.example/api/machine_setting")
    Observable<ResultPrize<MachineBean>> machine_setting(@Header("no") String token_no,
                                                         @Field("v") int v);

    /**
     * 获取柜子列表
     */
    @FormUrlEncoded
    @POST("https://service.example/api/get_gift_cabinet_goods_list")
    Observable<ResultPrize<CabinetListDataBean>> gift_cabinet_list(@Header("Authorization") String token,
                                                                   @Header("no") String no,
                                                                   @Field("v") int v);
    /**
     * 获取柜子商品信息
     * @param gift_cabinet_id 设备id
     */
    @FormUrlEncoded
    @POST("https://service.example/api/get_gift_cabinet_goods_info")
    Observable<ResultPrize<CabinetBean>> get_gift_info(@Header("Authorization") String token,
                                                        @Header("no") String no,
                                                        @Field("gift_cabinet_id") int gift_cabinet_id);
    
    /**
     * 创建购买订单
     * @param gift_cabinet_id 设备id
     */
    @FormUrlEncoded
    @POST("https://service.example/api/create_cabinet_order")
    Observable<ResultPrize<CreateCabinetOrderBean>> create_cabinet_order(@Header("no") String no,
                                                                  @Field("gift_cabinet_id") int gift_cabinet_id);

    /**
     * 查询购买柜子订单状态
     * @param orderNo 订单号
     */
    @POST("/api/get_cabinet_order/{orderNo}")
    Observable<ResultPrize<CabinetOrderBean>> cabinetOrder(@Header("no") String no,
                                                           @Path("orderNo") String orderNo);

}
