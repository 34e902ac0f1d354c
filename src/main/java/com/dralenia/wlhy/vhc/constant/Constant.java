/*
 * Central constants for the app: string keys for passing values between screens and naming
 * submitted form fields, integer codes for order states, pricing modes, goods types, request codes
 * and display modes, broadcast actions, push message types, channel names and external storage
 * paths. Nested interfaces group related values, and every field declared in them is implicitly
 * public, static and final. Three top-level fields, SERVICE_PHONE, BoardLenthId and numberchars,
 * are not final and can be reassigned by any code, while CAMERA_PATH and SOUND_PATH are computed
 * once when the class is initialized.
 */
package com.dralenia.wlhy.vhc.constant;

import android.os.Environment;

/**
 * Every member is static, so it is read through the class name without creating an instance.
 */
public class Constant {
    /**
     * Same string as this class's package and as the prefix of each BroadcastAction action; those
     * actions spell the prefix out in full, so a change here does not reach them.
     */
    public static final String PACKAGE_NAME = "com.dralenia.wlhy.vhc";
    /**
     * 客服电话
     */
    public static String SERVICE_PHONE = "4000000000";
    /**
     * Not final, so a value assigned anywhere is seen by every later reader in the process; unlike
     * the final int constants it is read at run time rather than inlined at compile time.
     */
    public static int BoardLenthId = 13;
    /**
     * 外网
     */
    public static final int INTERNET_PRODUCT_ID = 1;
    /**
     * 返回主界面标志
     */
    public static final String IS_SHOW_BACK = "is_show_back";

	//图片文件缓存目录
	public static final String BASE_IMAGE_CACHE = "cache/images/";

    //注册/忘记密码
    public static final String SAVE_TYPE_REGIGST = "regist";
    //注册/忘记密码
    public static final String SAVE_TYPE_REGIGST_SUBMIT = "regist_submit";
    //注册
    public static final String SAVE_TYPE_REGIGST_DRIVER = "regist_driver";
    //重新上传
    public static final String SAVE_TYPE_UPACCOUNT_SUBMIT = "upaccount_submit";

    //返回车货匹配的ID
    public static final String TRANSPORT_ORDER_IDS = "TRANSPORT_ORDER_IDS";
    //跳转车货匹配的类型
    public static final String TRANSPOTR_SLAVE_IDS = "TRANSPOTR_SLAVE_IDS";

    //跳转加油订单类型
    public static final String MOBILE_OIL_ORDER_IDS = "MOBILE_OIL_ORDER_IDS";
    //跳转加油订单带过来的父页面类型
    public static final String MOBILE_OIL_SLAVE_IDS = "MOBILE_OIL_SLAVE_IDS";

    //参数为油品流水号的ID
    public static final String OIL_RECORD_DETIAL_ID = "OIL_RECORD_DETIAL_ID";

    /**
     * Digit characters in order, so numberchars[d] is the character for digit d, e.g.
     * numberchars[7] is '7'. Neither the field nor the array is final, so any code can replace the
     * array or change its elements.
     */
    public static char[] numberchars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * Evaluated once during class initialization as the external storage directory's path plus
     * '/wl01car', and fixed after that; the first use of any member that is not a compile-time
     * constant, such as numberchars, runs this Environment call.
     */
    public static final String CAMERA_PATH = Environment.getExternalStorageDirectory().getPath() + "/wl01car";
    /**
     * 修改手机银行时的步骤ID
     */
    public static final String MODIFYACCOUNT_STEP_ID = "MODIFYACCOUNT_STEP_ID";
    /**
     * 修改手机银行时的身份证ID
     */
    public static final String MODIFYACCOUNT_CARD_ID = "MODIFYACCOUNT_CARD_ID";
    /**
     * 修改手机银行时的银行卡号
     */
    public static final String MODIFYACCOUNT_EBANK_ID = "MODIFYACCOUNT_EBANK_ID";
    /**
     * 修改手机银行时的表单图片的所以IDs
     */
    public static final String MODIFYACCOUNT_ORD_IDS = "MODIFYACCOUNT_ORD_IDS";

    //录音文件地址
    public static final String SOUND_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wl01car/sound";


    /**
     * 点击限制的时间间隔
     */
    public static final int CLICK_TIME_SPAN = 10 * 1000;

    /**
     * Key names for values passed between components; sender and receiver find the same entry only
     * with equal strings, and since these are compile-time constants, classes that use them hold
     * inlined copies that change only when those classes are recompiled.
     */
    public interface Parameter {

        /**
         * 保存用户的ID
         */
        public static final String USERID = "userId";
        /**
         * 车辆信息
         */
        public static final String CAR_INFO = "car_info";
        /**
         * BUNDLE中保存的OBJECT KEY
         */
        public static final String ORDEROBJECT = "order";
        /**
         * BUNDLE中保存的OBJECT KEY
         */
        public static final String DRIVEROBJECT = "driverobject";
        /**
         * 货物类型
         */
        public static final String GOOSTYPE = "goostype";
        /**
         * 保存代理认证
         */
        public static final String AGENT_AUTH = "agent_auth";
        /**
         * 司机ID
         */
        public static final String DRIVERID = "driverId";
        /**
         * 新密码KEY
         */
        public static final String NEWPASSWORD = "newPassword";
        /**
         * 手机号码
         */
        public static final String MOBILE = "mobile";
        /**
         * 密码KEY
         */
        public static final String PASSWORD = "password";
        /**
         * 验证码KEY
         */
        public static final String SMSCODE = "smsCode";
        /**
         * SharedPerferences 保存字段的常量
         */
        public static final String AUTOLOGIN = "autologin";
        /**
         * SharedPerferences 保存字段的常量
         */
        public static final String COMEFROM = "comefrom";

        // 用于传递订单提交的实体类型识别
        public static final String ORDERFROM = "orderfrom";

        /**
         * 订单ID
         */
        public static final String ORDERID = "orderid";

        /**
         * 车辆ID
         */
        public static final String VHCID = "vhcid";
        /**
         * 车牌号码
         */
        public static final String PLATE = "plate";

        /**
         * 查询条件键
         */
        public static final String SEARCH_KEY = "search_key";

        /**
         * 代理的ID
         */
        public static final String AGENT_ID = "agent_id";

        /**
         * 订单是否已经运输
         */
        public static final String RUNORDER = "runorder";

        /**
         * 判断是不是从代理模块跳转过来的
         */
        public static final String FROM_ACTIVITY = "from_activity";

        /**
         * 判断是不是从分享过来的
         */
        public static final String FROM_SHARE = "from_share";

        /**
         * 判断是不是从银行卡过来的
         */
        public static final String BANKINPUT = "bankinput";

        /**
         * 发货方的ID
         */
        public static final String SHIPPER_ID = "shipper_id";

        /**
         * 告警从哪里跳转到地图 1.报警信息 ，2.违规信息
         */
        public static final String REPORT_TYPE = "report_type";
        // 定位信道下线状态
        public static final String STATUS = "status";

        /**
         * 违规状态
         */
        public static final String ORDERSTATUS = "status";

        /**
         * 异常订单号ID
         */
        public static final String ORDER_UNUSUAL_ID = "order_unusual_id";
        /**
         * 注册时的车牌号
         */
        public static final String CARNO = "carNo";
        /**
         * 认证方式
         */
        public static final String COMMIT_TYPE = "commit_type";
        /**
         * 协议id
         */
        public static final String PROTOCOL_ID = "protocol_id";
        /**
         * 协议链接
         */
        public static final String PROTOCOL_URL = "protocol_url";
        /**
         * 建议id
         */
        public static final String SUGGESTID = "suggest_id";
        /**
         * 是否认证
         */
        public static final String IS_VERIFY = "is_verify";
        /**
         * 差评原因
         */

        public static final String ORDER_REMARK = "order_remark";
        /**
         * 订单备注信息
         */

        public static final String ORDER_NOTICE = "order_notice";
        /**
         * 是否报价
         */
        public static final String IS_OPT_PRICE = "is_opt_price";
        /**
         * 直运类型
         */
        public static final String PROTOCOL_TYPE = "protocol_type";
        /**
         * 电子运单类型
         */
        public static final String ECARD_TYPE = "ecard_type";
        /**
         * 是否跳到驾驶证认证中心页
         */
        public static final String JUMP_TO_CERT = "jump_to_cert";
        /**
         * 上传图片标识
         */
        public static final String ECARD_FLAG = "ecard_flag";
        /**
         * 订单号
         */
        public static final String ORDER_NO = "order_no";
        /**
         * 0自有承运1非自有承运
         */
        public static final String IS_OWNER = "is_owner";
        /**
         * 协议文件
         */
        public static final String PROTOCOL_FILE = "protocol_file";
    }

    /**
     * Order status codes. The values are distinct but sparse, -4 to 0 and then 1, 5, 10, 15, 20,
     * 22, 25, 26 and 30, so code that stores or compares a status must use these exact numbers
     * rather than assume consecutive steps.
     */
    public interface OrderState {
        // 货物状态;-3=承运方确认异常撤单，-2=承运方确认撤单；-1=系统回收；0=草稿未生效1=等待承运方抢单(待报价)
        public static final int ORDER_SYSTEM_CANCEL = -1;
        public static final int ORDER_DRAFT = 0;
        public static final int ORDER_MATCHING = 1;
        /**
         * Declared ahead of ORDER_WAIT_TAKE even though its value, 10, is larger than 5; the field
         * order here does not follow numeric order.
         */
        public static final int ORDER_TAKEING = 10;
        // 5等待托运方回单
        public static final int ORDER_WAIT_TAKE = 5;
        public static final int ORDER_GOODER_CANCEL = -2;
        public static final int ORDER_EXCEPTION_CANCEL = -3;
        /**
         * With -3, -2 and -1 this makes the four negative codes in this interface, all below
         * ORDER_DRAFT (0), so a test status < 0 matches exactly these four.
         */
        public static final int ORDER_SHIPPER_CANCEL = -4;
        public static final int ORDER_ONWAY = 15;
        // 20=到达
        public static final int ORDER_ARRAY = 20;
        // 22=回单完成
        public static final int ORDER_ARRI_COMPLATE = 22;
        // 25=回单上传
        public static final int ORDER_BACK_UP = 25;
        // 26=回单拒绝
        public static final int ORDER_BACK_REFUSE = 26;
        // 30=回单确认
        public static final int ORDER_BACK_CONFIRM = 30;
    }

    /**
     * Request codes 11002 to 11004 differ from each other, so a result or permission callback can
     * tell which request it is answering.
     */
    public interface Qrcode {
        // 获取二维码结果
        public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
        // 检测相机权限
        public static final int REQ_PERM_CAMERA = 11003;
        // 检测内存卡权限
        public static final int REQ_PERM_EXTERNAL_STORAGE = 11004;
        // 请求扫描二维码
        public static final int REQ_QR_CODE = 11002;
    }

    /**
     * Only 1 and 2 are named; the note above also gives 0 as bidding, so a test such as model ==
     * COMPETE_PRICE does not match a model of 0.
     */
    public interface OrderModel {
        // 0或1 ：竞价 ，2 ：一口价
        public static final int COMPETE_PRICE = 1;
        public static final int ONCE_PRICE = 2;

    }

    /**
     * Field names for the registration form. SUBMIT_MOBILE, SUBMIT_PASSWORD, SUBMIT_SMSCODE and
     * SUBMIT_CARNO hold the same strings as Parameter.MOBILE, PASSWORD, SMSCODE and CARNO, and
     * SUBMIT_INSURANCEIMGID and SUBMIT_ROADTRANSPORTIMGID equal the UpAccountInfo fields with the
     * same suffix, so either constant names the same field.
     */
    public interface RegigstInfo {
        public static final String SUBMIT_MOBILE = "mobile";
        public static final String SUBMIT_PASSWORD = "password";
        public static final String SUBMIT_SMSCODE = "smsCode";
        public static final String SUBMIT_CERTCARDID = "certCardId";
        public static final String SUBMIT_DRIVINGLICENSEIMGID = "drivingLicenseImgId";
        public static final String SUBMIT_DRIVERIMGID = "driverImgId";
        public static final String SUBMIT_DRIVERIDCARD_FT = "driverIdcardFt";
        public static final String SUBMIT_DRIVERIDCARD_RE = "driverIdcardRe";
        public static final String SUBMIT_INSURANCEIMGID = "insuranceImgId";
        public static final String SUBMIT_ROADTRANSPORTIMGID = "roadTransportImgId";
        public static final String SUBMIT_CARNO = "carNo";
        public static final String SUBMIT_MANCARID = "manCarId";
        public static final String SUBMIT_SWEEPIMGID = "sweepImgId";
        /**
         * The field name drops the 'Id' suffix that the key 'plateColorId' carries, so searching
         * by constant name and by key text give different hits.
         */
        public static final String SUBMIT_PLATECOLOR = "plateColorId";
        public static final String SUBMIT_CARBOARDTYPE = "carBoardType";
        public static final String SUBMIT_CARBOARDWIDTH = "carBoardWidth";
        public static final String SUBMIT_CARBOARDLENTH = "carBoardLenth";
        public static final String SUBMIT_CARBOXHEIGHT = "carBoxHeight";
        public static final String SUBMIT_MAXLOADWEIGHT = "maxLoadWeight";
        public static final String SUBMIT_MAXLOADVOLUME = "maxLoadVolume";
        public static final String SUBMIT_VHCLICSIDEID = "vhcLicSideId";
        public static final String SUBMIT_VHCLICSIDEREID = "vhcLicSideReId";
        public static final String SUBMIT_VHCPURCHASETAXID = "vhcPurchaseTaxId";
    }

    /**
     * Field names for re-uploading account documents; UP_USERID holds the same 'userId' string as
     * Parameter.USERID.
     */
    public interface UpAccountInfo {
        public static final String UP_USERID = "userId";
        public static final String UP_IDCARDIMG = "idcardImg";
        public static final String UP_CARBOARDIMG = "carBoardImg";
        public static final String UP_MANCARIMG = "mancarImgId";
        public static final String UP_ROADTRANSPORTIMGID = "roadTransportImgId";
        public static final String UP_INSURANCEIMGID = "insuranceImgId";
        public static final String UP_CARTAXIMG = "carTaxImg";
    }

    /**
     * Names for base data sets; the values mix upper case, lower case and camel case, and since
     * string comparison is case-sensitive each must be used exactly as written.
     */
    public interface BaseInfo {
        public static final String VHC_CATEGORY = "VHC_CATEGORY";
        public static final String VHC_HEIGHT = "VHC_HEIGHT";
        public static final String VHC_LENGTH = "VHC_LENGTH";
        public static final String VHC_WIDTH = "VHC_WIDTH";
        public static final String VHC_BOARD = "VHC_BOARD";
        public static final String VHC_COLOR = "VHC_COLOR";
        public static final String REGCARTYPE = "regcartype";
        public static final String BANKLIST = "banklist";
        public static final String PROVINCEANDCITY = "ProvinceAndCity";
        /**
         * 基础配置
         */
        public static final String BASIC_CONFIG = "basic_config";
        /**
         * 专项配置
         */
        public static final String SPECIAL_CONFIG = "special_config";
        public static final String COMMENTCFG = "commentcfg";
    }

    /**
     * Display mode codes 0, 1 and 2; they are distinct, so one int selects exactly one mode.
     */
    public interface RegistSubmitShowType {
        public static final int SHOW_REGIST = 0;
        public static final int SHOW_UP_ACCOUNT = 1;
        // 显示进度条
        public static final int SHOW_PROGRESS = 2;
    }

    /**
     * 货物类型
     *
     */
    public interface GoodType {
        // 1=重货；2=普货大件；3=普货中件
        // 重货
        public static final int TYPE_HEAVY = 1;
        // 普货大件
        public static final int ONCE_HBULKY = 2;
        // 普货中件
        public static final int ONCE_BULKY = 3;
    }

    /**
     * Each action carries the package prefix, which keeps it apart from action strings of other
     * apps; a receiver matches only when its filter lists the identical string.
     */
    public interface BroadcastAction {
        public static final String REFRESH_PUSH_ORDER = "com.dralenia.wlhy.vhc.refresh_push_order";
        public static final String REFRESH_TRAN_PUSH = "com.dralenia.wlhy.vhc.refresh_tran_push";
        public static final String REFRESH_VHC_CHANGED_PUSH = "com.dralenia.wlhy.vhc.refresh_vhc_changed_push";
        public static final String REFRESHDRIVERCITY = "com.dralenia.wlhy.vhc.refreshdrivercity";
    }

    /**
     * 推送类型
     *
     */
    public interface PushType {
        // 订单竞个通知
        public static final String ORDER_DEAL = "j_order_deal";
        /**
         * 卡号通知
         */
        public static final String ORDER_NO_BANK = "j_order_deal_account";

        // 订单支付
        public static final String ORDER_PAID = "j_order_paid";
        // 发货
        public static final String ORDER_SEND = "j_order_send";
        // 货主抵达确认
        public static final String ORDER_RCP_CFM = "j_order_rcp_cfm";
        // 货主抵达拒绝
        public static final String ORDER_RCP_RJCT = "j_order_rcp_rjct";
        // 变更装货确认
        public static final String ORDER_CHG_CFM = "j_order_chg_cfm";
        // 变更装货拒绝
        public static final String ORDER_CHG_RJCT = "j_order_chg_rjct";
        // 订单异常新增
        public static final String ORDER_ABN = "j_order_abn";
        // 异常申诉新增
        public static final String ORDER_ABN_NEW = "j_order_abn_new";
        // 异常申诉变更
        public static final String ORDER_ABN_CHANGE = "j_order_abn_change";
        // 开发者出来异常申述
        public static final String ORDER_ABN_INTER = "j_order_abn_inter";
        /**
         * This, REDPACKET_GET and REDPACKET_PAID use three unrelated strings for red packet
         * pushes, so each one has to be matched by its own constant.
         */
        public static final String REDPACKET_SEND = "j_redpacket_send";
        /**
         * 领取红包回调
         */
        public static final String REDPACKET_GET = "j_redpacket_deal";
        /**
         * Unlike most push types here it has no 'j_' prefix, as with VHC_CHANGED_MSG and
         * EXCEPTIONAL_LOGIN, so push types have to be told apart by comparing full strings.
         */
        public static final String AGENT_AUTH_MSG = "agent_auth_msg";

        /**
         * 自定义营销
         */
        public static final String CUSTOM_MARKETING="j_custom";
        /**
         * 车辆信息变更消息推送
         */
        public static final String VHC_CHANGED_MSG = "vhc_changed_msg";
        /**
         * 订单支付完成推送
         */
        public static final String REDPACKET_PAID="j_order_red_packet";
        /**
         * 异地登录
         */
        public static final String EXCEPTIONAL_LOGIN="exceptional_login";

    }
    /**
     * Channel names, all lower case; an incoming channel string equals one of these only if its
     * case matches exactly.
     */
    public interface ChannelType {
        public static final String BAIDU = "baidu";
        public static final String YIZHAN56 = "yizhan56";
        public static final String QQ = "qq";
        public static final String WANDOUJIA = "wandoujia";
        public static final String MEIZU = "meizu";
        public static final String HUAWEI = "huawei";
        public static final String MOBILEMI = "mobilemi";
        public static final String MOBILE360 = "mobile360";
    }
}
