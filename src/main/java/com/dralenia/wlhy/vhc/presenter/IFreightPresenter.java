package com.dralenia.wlhy.vhc.presenter;

import android.content.Context;

import com.dralenia.wlhy.vhc.entity.MyUser;

/**
 * 运费钱包的逻辑
 */
public interface IFreightPresenter {
    /** 设置分页、标签和监听，只调用一次 */
    void init();

    /** 取收入汇总和记录；user 为 null（未登录）时不请求 */
    void getFreightMoneyInfo(MyUser user, Context context);
}
