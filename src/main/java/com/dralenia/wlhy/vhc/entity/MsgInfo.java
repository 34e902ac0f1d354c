package com.dralenia.wlhy.vhc.entity;

/**
 * 消息（CommonConfig.list_msg 的元素）
 */
public class MsgInfo {
}
