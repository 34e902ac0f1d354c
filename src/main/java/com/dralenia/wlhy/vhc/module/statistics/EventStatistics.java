/*
 * String constants for analytics events, grouped in three nested interfaces so each field is
 * implicitly public, static and final. EventId and EventLabel use the same member names, so one
 * name such as REGIST picks out both an event identifier and its display label. EventParam holds
 * the values that tell registration by mobile number apart from registration by plate number.
 */
package com.dralenia.wlhy.vhc.module.statistics;

public class EventStatistics {

	/**
	 * Event identifiers. Each value is the member name with an EVENT_ prefix, except REGIST and
	 * VHC_LINE.
	 */
	public interface EventId {
		/**注册时提交基本注册信息*/
		public final static String REGIST = "EVENT_REGIST_BASICINFO";
		/**车辆注册页面-完善车辆信息(除图片)*/
		public final static String REGIST_VHCBASIC = "EVENT_REGIST_VHCBASIC";
		/**车辆注册页面-保存车辆证件信息*/
		public final static String REGIST_CERTINFO = "EVENT_REGIST_CERTINFO";
		/**新增常跑线路*/
		public final static String VHC_LINE = "EVENT_ADD_VHCLINE";
		/**我的车网贷查看*/
		public final static String PREVIEW_VHCAGENT = "EVENT_PREVIEW_VHCAGENT";
		/**运单列表预览*/
		public final static String PREVIEW_MYORDER = "EVENT_PREVIEW_MYORDER";
		/**运单详情预览*/
		public final static String PREVIEW_ORDERDETAIL = "EVENT_PREVIEW_ORDERDETAIL";
		/**查看找货列表*/
		public final static String FIND_CARGO = "EVENT_FIND_CARGO";
		/**编辑常用油卡*/
		public final static String EDIT_OILCARD = "EVENT_EDIT_OILCARD";

	}

	/**
	 * Display labels. They are paired with EventId only by sharing member names, so a new event
	 * needs an entry in both interfaces.
	 */
	public interface EventLabel {
		/**基本信息(用户信息)注册*/
		public final static String REGIST = "基本信息注册";
		/**完善车辆信息*/
		public final static String REGIST_VHCBASIC = "车辆基本信息维护";
		/**保存车辆证件信息*/
		public final static String REGIST_CERTINFO = "车辆证件信息维护";
		/**常跑线路维护*/
		public final static String VHC_LINE = "常跑线路";
		/**我的车网贷查看*/
		public final static String PREVIEW_VHCAGENT = "车网贷查看";
		/**运单列表预览*/
	    public final static String PREVIEW_MYORDER = "查看我的运单";
		/**运单详情预览*/
	    public final static String PREVIEW_ORDERDETAIL = "运单详情预览";
	    /**查看找货列表*/
	    public final static String FIND_CARGO = "查看找货列表";
	    /**编辑常用油卡*/
	    public final static String EDIT_OILCARD = "油卡维护";
	}

	/**
	 * Values for the registration method, not event names.
	 */
	public interface EventParam {
		/**注册方式-手机号*/
		public final static String REGIST_MOBILE = "MOBILE";
		/**注册方式-车牌号*/
		public final static String REGIST_PLATE = "PLATE";

	}



}
