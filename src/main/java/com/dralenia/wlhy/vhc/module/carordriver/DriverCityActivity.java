/*
 * Screen that only sets its title; it defines no layout, data or clicks of its own.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 承运城市（后台没有给出城市的接口，只显示标题）
 */
public class DriverCityActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "承运城市";
    }
}
