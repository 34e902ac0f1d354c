/*
 * Uses TitleActivity's default title_bar layout and supplies only the title text.
 */
package com.dralenia.wlhy.vhc.carnet;

import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 我的小票包。没有对应的接口，只显示标题
 */
public class MyCarnetListActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "我的小票包";
    }
}
