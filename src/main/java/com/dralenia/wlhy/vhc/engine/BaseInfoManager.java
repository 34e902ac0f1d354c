/*
 * Caches server configuration as JSON strings in the base_info preferences. The getters parse the
 * cached JSON, and the two loaders fetch fresh copies, write them back and then run a callback.
 * loadCarType walks the five vehicle dictionaries one request at a time. It merges each result
 * into the cached map and writes the whole map once, after the last request.
 */
package com.dralenia.wlhy.vhc.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.request.CommentCfgRequest;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.BasicConfig;
import com.dralenia.wlhy.vhc.entity.Dict;
import com.dralenia.wlhy.vhc.entity.SpecialConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地缓存的基础配置（JSON 存在 base_info 中），没有缓存时返回 null
 */
public class BaseInfoManager {

    private static String get(Context context, String key) {
        // Returns null for a key that was never written, and the getters hand that null to the
        // parser.
        return context.getSharedPreferences("base_info", Context.MODE_PRIVATE).getString(key, null);
    }

    public static BasicConfig getBasicConfig(Context context) {
        return GsonUtils.fromJson(get(context, "basicConfig"), BasicConfig.class);
    }

    public static SpecialConfig getSpecialConfig(Context context) {
        return GsonUtils.fromJson(get(context, "specialConfig"), SpecialConfig.class);
    }

    public static CommentCfgRequest.CommentCfgs getCommentCfg(Context context) {
        return GsonUtils.fromJson(get(context, "commentCfg"), CommentCfgRequest.CommentCfgs.class);
    }

    /** 从服务器取评价配置存入缓存（失败时保留原缓存），然后执行 then */
    public static void loadCommentCfg(final Context context, final Runnable then) {
        ClientAPI.requestAPIServer(context, new CommentCfgRequest().getMap(), new ClientAPIAbstract.MyHttpRequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String content) {
                BaseResponse response = new BaseResponse(content);
                // Only a successful response with non-empty data replaces the cache; otherwise the
                // old JSON stays.
                if (response.success && !TextUtils.isEmpty(response.getData())) {
                    context.getSharedPreferences("base_info", Context.MODE_PRIVATE).edit()
                            .putString("commentCfg", response.getData()).apply();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }

            @Override
            public void onFinish() {
                then.run();
            }
        });
    }

    /** 车辆字典，键如 VHC_BOARD、VHC_COLOR、VHC_LENGTH、VHC_WIDTH、VHC_HEIGHT */
    public static Map<String, List<Dict>> getCarType(Context context) {
        String json = get(context, "carType");
        // Both a missing key and an empty string give null without parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The TypeToken keeps the generic type, so each value parses as a List<Dict> rather than
        // as raw maps.
        return new Gson().fromJson(json, new TypeToken<Map<String, List<Dict>>>() {
        }.getType());
    }

    private static final String[] CAR_DICTS = {Constant.BaseInfo.VHC_BOARD, Constant.BaseInfo.VHC_COLOR,
            Constant.BaseInfo.VHC_LENGTH, Constant.BaseInfo.VHC_WIDTH, Constant.BaseInfo.VHC_HEIGHT};

    /** 车辆字典逐个以 findEnum（cls 为字典键）取来存入缓存（取不到的保留原缓存），然后执行 then */
    public static void loadCarType(Context context, Runnable then) {
        Map<String, List<Dict>> carType = getCarType(context);
        // Starts at index 0 with the cached map, or with an empty map when nothing is cached yet.
        loadCarDict(context, carType == null ? new HashMap<String, List<Dict>>() : carType, 0, then);
    }

    private static void loadCarDict(final Context context, final Map<String, List<Dict>> carType, final int i,
                                     final Runnable then) {
        // Base case of the recursion: after the last index, the merged map replaces the carType
        // cache as one JSON string, and then runs. Example: if only VHC_COLOR fails, the saved map
        // holds four fresh lists plus the old color list.
        if (i == CAR_DICTS.length) {
            context.getSharedPreferences("base_info", Context.MODE_PRIVATE).edit()
                    .putString("carType", new Gson().toJson(carType)).apply();
            then.run();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cls", CAR_DICTS[i]);
        HttpServices.execute(context, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Map<String, Object> res) {
                BaseResponse response = new BaseResponse(res);
                // An empty reply leaves that dictionary's previous list in the map.
                if (response.success && !TextUtils.isEmpty(response.data)) {
                    carType.put(CAR_DICTS[i], GsonUtils.fromJsonList(response.data, Dict.class));
                }
            }

            @Override
            public void onCompleted() {
                // The next dictionary is requested only from onCompleted. Within one loadCarType
                // call, requests therefore run in order and never overlap.
                loadCarDict(context, carType, i + 1, then);
            }
        }, HttpClient.getService(ApiService.class).findEnum(params));
    }
}
