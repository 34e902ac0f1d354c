/*
 * Keeps shared mutable state in static fields: a message list, a map of message ids to strings,
 * and screen width and height.
 */
package com.dralenia.wlhy.vhc.config;

import com.dralenia.wlhy.vhc.entity.MsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/************************************************
 * APP公共信息配置，包含：获取的数据等信息
 ************************************************/
public class CommonConfig {
    /*消息列表*/
    public static List<MsgInfo> list_msg = new ArrayList<MsgInfo>();
    /**
     * Keyed by Long ids; putting an id again replaces its string, and get returns null for an id
     * never added.
     */
    public static HashMap<Long,String> MsgIDArray=new HashMap<>();

    /*手机屏幕宽度*/
    public static int WIN_WIDTH = 0;

    /*手机屏幕高度*/
    public static int WIN_HEIGHT = 0;
}
