package com.dralenia.wlhy.vhc.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dralenia.wlhy.vhc.common.http.request.CommentCfgRequest;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.entity.BasicConfig;
import com.dralenia.wlhy.vhc.entity.Dict;
import com.dralenia.wlhy.vhc.entity.SpecialConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 本地缓存的基础配置（JSON 存在 base_info 中），没有缓存时返回 null
 */
public class BaseInfoManager {

    private static String get(Context context, String key) {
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

    /** 车辆字典，键如 VHC_BOARD、VHC_COLOR、VHC_LENGTH、VHC_WIDTH、VHC_HEIGHT */
    public static Map<String, List<Dict>> getCarType(Context context) {
        String json = get(context, "carType");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<Map<String, List<Dict>>>() {
        }.getType());
    }
}
