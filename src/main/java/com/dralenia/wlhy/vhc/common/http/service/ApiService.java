/*
 * Declares the server endpoints as a Retrofit interface. HttpClient creates a proxy for it, and
 * each call returns a cold Observable that sends nothing until it is subscribed, normally by
 * HttpServices.execute on the io scheduler. Request maps are written by HttpClient's Gson, and
 * responses typed as Map come back as JsonMap trees, so numbers arrive as Double and nested
 * objects as JsonMap. Only login and getProtocol use other result types, to expose the response
 * header and the raw body.
 */
package com.dralenia.wlhy.vhc.common.http.service;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 后台接口。每个方法以 JSON 请求体 POST 到与方法同名的路径：
 * getService 为 <server_url>api/，getShanyanService（getShanyanPhone）为 <server_url>shanyan/，
 * getDownloadService（getProtocol）为 <server_url>download/。
 * 响应为 {success, msg, code, data}；login 另在响应头 SHARETOKEN 中给出会话 token。
 */
public interface ApiService {
    /**
     * Each subscription sends the request again, so subscribing one Observable twice posts twice.
     * A null param fails the call with IllegalArgumentException instead of posting, so a call
     * without arguments still needs an empty map. Without subscribeOn the call runs on the
     * subscribing thread, which on the main thread fails with NetworkOnMainThreadException.
     */
    @POST("acceptDzOrderForApp") Observable<Map<String, Object>> acceptDzOrderForApp(@Body Map<String, Object> param);

    @POST("adminRealNameVerify") Observable<Map<String, Object>> adminRealNameVerify(@Body Map<String, Object> param);

    @POST("bank3Factors") Observable<Map<String, Object>> bank3Factors(@Body Map<String, Object> param);

    @POST("cancelOrderQuote") Observable<Map<String, Object>> cancelOrderQuote(@Body Map<String, Object> param);

    @POST("carRegister") Observable<Map<String, Object>> carRegister(@Body Map<String, Object> param);

    @POST("changeMobile") Observable<Map<String, Object>> changeMobile(@Body Map<String, Object> param);

    @POST("changeMobileCheckVerify") Observable<Map<String, Object>> changeMobileCheckVerify(@Body Map<String, Object> param);

    @POST("changeMobileNewVerify") Observable<Map<String, Object>> changeMobileNewVerify(@Body Map<String, Object> param);

    @POST("changeMobileSendVerify") Observable<Map<String, Object>> changeMobileSendVerify(@Body Map<String, Object> param);

    @POST("checkDriverEbankWallet") Observable<Map<String, Object>> checkDriverEbankWallet(@Body Map<String, Object> param);

    @POST("checkSmsCode") Observable<Map<String, Object>> checkSmsCode(@Body Map<String, Object> param);

    @POST("checkVerify") Observable<Map<String, Object>> checkVerify(@Body Map<String, Object> param);

    @POST("cmtV2P") Observable<Map<String, Object>> cmtV2P(@Body Map<String, Object> param);

    @POST("createDriverVirAcc") Observable<Map<String, Object>> createDriverVirAcc(@Body Map<String, Object> param);

    @POST("deleteEbank") Observable<Map<String, Object>> deleteEbank(@Body Map<String, Object> param);

    @POST("deleteOilCard") Observable<Map<String, Object>> deleteOilCard(@Body Map<String, Object> param);

    @POST("denyPushOrder") Observable<Map<String, Object>> denyPushOrder(@Body Map<String, Object> param);

    /**
     * As with every Map-returning call here, a non-2xx HTTP status ends in onError with an
     * HttpException, not onNext. HttpServices then shows its generic toast, and the server's msg
     * never reaches ScreenCallBack.
     */
    @POST("driverWithdraw") Observable<Map<String, Object>> driverWithdraw(@Body Map<String, Object> param);

    @POST("driverWithdrawList") Observable<Map<String, Object>> driverWithdrawList(@Body Map<String, Object> param);

    @POST("fetchloginUserByMobile") Observable<Map<String, Object>> fetchloginUserByMobile(@Body Map<String, Object> param);

    @POST("findEnum") Observable<Map<String, Object>> findEnum(@Body Map<String, Object> param);

    @POST("findNearAddr") Observable<Map<String, Object>> findNearAddr(@Body Map<String, Object> param);

    @POST("findOrderRoute") Observable<Map<String, Object>> findOrderRoute(@Body Map<String, Object> param);

    @POST("getDriverEbankWallet") Observable<Map<String, Object>> getDriverEbankWallet(@Body Map<String, Object> param);

    @POST("getEsignDriverInfo") Observable<Map<String, Object>> getEsignDriverInfo(@Body Map<String, Object> param);

    @POST("getFailOrderDetail") Observable<Map<String, Object>> getFailOrderDetail(@Body Map<String, Object> param);

    @POST("getLateOrder") Observable<Map<String, Object>> getLateOrder(@Body Map<String, Object> param);

    @POST("getOrderComment") Observable<Map<String, Object>> getOrderComment(@Body Map<String, Object> param);

    @POST("getOrderIsMaxQuote") Observable<Map<String, Object>> getOrderIsMaxQuote(@Body Map<String, Object> param);

    @POST("getOrderQuoteRanking") Observable<Map<String, Object>> getOrderQuoteRanking(@Body Map<String, Object> param);

    @POST("getOrderRunPic") Observable<Map<String, Object>> getOrderRunPic(@Body Map<String, Object> param);

    @POST("getOrderSimple") Observable<Map<String, Object>> getOrderSimple(@Body Map<String, Object> param);

    @POST("getPoundPic") Observable<Map<String, Object>> getPoundPic(@Body Map<String, Object> param);

    @POST("getProtocol") Observable<ResponseBody> getProtocol(@Body Map<String, Object> param);

    @POST("getPushOrderDetail") Observable<Map<String, Object>> getPushOrderDetail(@Body Map<String, Object> param);

    @POST("getPushOrderList") Observable<Map<String, Object>> getPushOrderList(@Body Map<String, Object> param);

    @POST("getRealDriverLics") Observable<Map<String, Object>> getRealDriverLics(@Body Map<String, Object> param);

    @POST("getRunOrderDetail") Observable<Map<String, Object>> getRunOrderDetail(@Body Map<String, Object> param);

    /** 一键登录取号（第三方格式）：响应 {code: "200000" 为成功, message, data: {mobileName: AES 加密的手机号}} */
    @POST("getShanyanPhone") Observable<Map<String, Object>> getShanyanPhone(@Body Map<String, String> param);

    @POST("getShareOrderDetail") Observable<Map<String, Object>> getShareOrderDetail(@Body Map<String, Object> param);

    @POST("getSmsCode") Observable<Map<String, Object>> getSmsCode(@Body Map<String, Object> param);

    @POST("getVhcAccountInfo") Observable<Map<String, Object>> getVhcAccountInfo(@Body Map<String, Object> param);

    @POST("getVhcIncDtl") Observable<Map<String, Object>> getVhcIncDtl(@Body Map<String, Object> param);

    /** data: {paid, unpaid, list: [{order_id, ord_no, from_city, to_city, amount, paid}]}（FreightPresenter 读 list） */
    @POST("getVhcIncome") Observable<Map<String, Object>> getVhcIncome(@Body Map<String, Object> param);

    /**
     * Its data object has the same shape as each listMyVhc item and as the changeRunVhc data, so
     * one reader can serve all three. Numeric ids in it arrive as Double, so 42 reads as 42.0 and
     * needs intValue() before use as an int.
     */
    @POST("getVhcInfo") Observable<Map<String, Object>> getVhcInfo(@Body Map<String, Object> param);

    @POST("getVhcLics") Observable<Map<String, Object>> getVhcLics(@Body Map<String, Object> param);

    @POST("getVhcStatus") Observable<Map<String, Object>> getVhcStatus(@Body Map<String, Object> param);

    /**
     * JSON arrays in data come back as ArrayList, with each element a JsonMap or plain value, so
     * items are read with get(key) and casts rather than typed fields.
     */
    @POST("listAppBroadCast") Observable<Map<String, Object>> listAppBroadCast(@Body Map<String, Object> param);

    @POST("listChargeRecord") Observable<Map<String, Object>> listChargeRecord(@Body Map<String, Object> param);

    @POST("listDriverEbankWallet") Observable<Map<String, Object>> listDriverEbankWallet(@Body Map<String, Object> param);

    @POST("listOilCard") Observable<Map<String, Object>> listOilCard(@Body Map<String, Object> param);

    @POST("listSignInfo") Observable<Map<String, Object>> listSignInfo(@Body Map<String, Object> param);

    @POST("listSuggest") Observable<Map<String, Object>> listSuggest(@Body Map<String, Object> param);

    @POST("loadOmsOrderDetail") Observable<Map<String, Object>> loadOmsOrderDetail(@Body Map<String, Object> param);

    @POST("loadOrder") Observable<Map<String, Object>> loadOrder(@Body Map<String, Object> param);

    /**
     * Wrapped in Response so the caller can read the SHARETOKEN header and store it with
     * ClientAPI.setCurrentToken. The adapter does not turn a non-2xx status into an error here, so
     * check isSuccessful(), because body() is null then. Until a token is stored, later calls go
     * out without the header.
     */
    @POST("login") Observable<Response<Map<String, Object>>> login(@Body Map<String, Object> param);

    @POST("makeDealDzOrder") Observable<Map<String, Object>> makeDealDzOrder(@Body Map<String, Object> param);

    @POST("modifyDriverVirAcc") Observable<Map<String, Object>> modifyDriverVirAcc(@Body Map<String, Object> param);

    @POST("onePriceQuote") Observable<Map<String, Object>> onePriceQuote(@Body Map<String, Object> param);

    @POST("pendingTip") Observable<Map<String, Object>> pendingTip(@Body Map<String, Object> param);

    @POST("previewPrc") Observable<Map<String, Object>> previewPrc(@Body Map<String, Object> param);

    @POST("quotePushOrder") Observable<Map<String, Object>> quotePushOrder(@Body Map<String, Object> param);

    @POST("realAddDriver") Observable<Map<String, Object>> realAddDriver(@Body Map<String, Object> param);

    @POST("reportLoss") Observable<Map<String, Object>> reportLoss(@Body Map<String, Object> param);

    @POST("requestVerify") Observable<Map<String, Object>> requestVerify(@Body Map<String, Object> param);

    @POST("saveEbank") Observable<Map<String, Object>> saveEbank(@Body Map<String, Object> param);

    @POST("saveOilCardNew") Observable<Map<String, Object>> saveOilCardNew(@Body Map<String, Object> param);

    @POST("saveTrailer") Observable<Map<String, Object>> saveTrailer(@Body Map<String, Object> param);

    @POST("sendCode") Observable<Map<String, Object>> sendCode(@Body Map<String, Object> param);

    @POST("sendRegisterCode") Observable<Map<String, Object>> sendRegisterCode(@Body Map<String, Object> param);

    @POST("sendSmsCode") Observable<Map<String, Object>> sendSmsCode(@Body Map<String, Object> param);

    /**
     * This Gson is built without serializeNulls, so map entries with null values are left out of
     * the JSON body instead of being sent as null.
     */
    @POST("signIn") Observable<Map<String, Object>> signIn(@Body Map<String, Object> param);

    @POST("signInOrder") Observable<Map<String, Object>> signInOrder(@Body Map<String, Object> param);

    @POST("submitAdminRealName") Observable<Map<String, Object>> submitAdminRealName(@Body Map<String, Object> param);

    /**
     * The body is the JSON form of the map, not a multipart upload, so whatever is sent must be a
     * map value Gson can serialize.
     */
    @POST("upLoadOrderRunPic") Observable<Map<String, Object>> upLoadOrderRunPic(@Body Map<String, Object> param);

    @POST("upLoadPoundPic") Observable<Map<String, Object>> upLoadPoundPic(@Body Map<String, Object> param);

    @POST("updateDriverLic") Observable<Map<String, Object>> updateDriverLic(@Body Map<String, Object> param);

    @POST("updateVhcInfo") Observable<Map<String, Object>> updateVhcInfo(@Body Map<String, Object> param);

    @POST("updateVhcLic") Observable<Map<String, Object>> updateVhcLic(@Body Map<String, Object> param);

    /**
     * A token stored from an earlier session is still attached to this call, since the interceptor
     * adds SHARETOKEN whenever the saved value is non-empty.
     */
    @POST("userRegister") Observable<Map<String, Object>> userRegister(@Body Map<String, Object> param);

    @POST("validateMobilePlate") Observable<Map<String, Object>> validateMobilePlate(@Body Map<String, Object> param);

    @POST("validateRegisterCode") Observable<Map<String, Object>> validateRegisterCode(@Body Map<String, Object> param);

    @POST("verifyCode") Observable<Map<String, Object>> verifyCode(@Body Map<String, Object> param);

    @POST("vhcReply") Observable<Map<String, Object>> vhcReply(@Body Map<String, Object> param);

    /**
     * Like the other calls, this one gets HttpServices' logging, toast and thread switching only
     * when passed to execute; a plain subscribe skips all three.
     */
    @POST("getShipperInfo") Observable<Map<String, Object>> getShipperInfo(@Body Map<String, Object> param);

    /** {content, vhcId, mode, orderId, type: 0 危险品举报 / 1 运单投诉}: data the new suggestion's id */
    @POST("saveSuggest") Observable<Map<String, Object>> saveSuggest(@Body Map<String, Object> param);

    /** {vhcId}: data VhcCredit (信用分与 kpi 明细) */
    @POST("getVhcCredit") Observable<Map<String, Object>> getVhcCredit(@Body Map<String, Object> param);

    /** {mobile, smsCode (getSmsCode 发送的), newPassword (MD5)}: 忘记密码时重设 */
    @POST("resetPassword") Observable<Map<String, Object>> resetPassword(@Body Map<String, Object> param);

    /** 我的车辆：data 为当前用户的各车辆，每辆与 getVhcInfo 的 data 相同 */
    @POST("listMyVhc") Observable<Map<String, Object>> listMyVhc(@Body Map<String, Object> param);

    /** 设 vhcId 为运行车辆：data 为该车辆，与 getVhcInfo 的 data 相同 */
    @POST("changeRunVhc") Observable<Map<String, Object>> changeRunVhc(@Body Map<String, Object> param);
}
