/*
 * Shows one freight order to a vehicle owner and lets them quote a price, take a fixed-price
 * order, withdraw a quote or decline a pushed order. initData reads the order id and entry source
 * from the intent, and getOrder fetches the order. The CALL_BACK_GET success path stores the
 * order's coordinates, fills the screen through iniOrder, then posts handler message 1, which
 * starts a one-shot location fix used for the distance in the title. Each request goes through
 * HttpServices with a ConnectServer tagged by a CallBackType constant, whose onNext routes to
 * doSucess or doFail; each dialog button is an OKClicktion tagged by an OKClikeType constant.
 * Accepting is a chain of calls: account lookup, confirm dialog, then either a fixed-price quote
 * with a location report, or a max-quote permission check followed by the quote itself, steered by
 * shared fields such as order_info, activity_type, from_status and locType.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.baidu.lbs.LocationInfo;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.request.AddVhcLocRequest;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.common.util.KeyBoardUtils;
import com.dralenia.wlhy.vhc.common.util.NameUtils;
import com.dralenia.wlhy.vhc.common.util.StringUtil;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.widget.OrderAddressView2;
import com.dralenia.wlhy.vhc.common.widget.dialog.MapChooseDialog;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.OrderAddress;
import com.dralenia.wlhy.vhc.entity.OrderCharge;
import com.dralenia.wlhy.vhc.entity.OrderInfo;
import com.dralenia.wlhy.vhc.entity.VhcAccountInfo;
import com.dralenia.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.dralenia.wlhy.vhc.module.person.CertifyIdActivity;
import com.dralenia.wlhy.vhc.module.setting.ProtocolActivity;
import com.dralenia.wlhy.vhc.pay.ECardActivity;
import com.dralenia.wlhy.vhc.utils.Permission;
import com.haozhang.lib.SlantedTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自由抢单页面或首页忙闲调度
 *
 */
public class OrderActivity extends BaseActivity {
    // 1: 报价模式(BID_VHC), 2: 一口价
    private int activity_type = 1;
    //-标识传过来的ID
    private String order_id = "";
    // 进入页面的来源，见 ComeFrom
    private int from_status = 0;
    //从漏单来才有的状态
    private int miss_order_state = 0;
    /**
     * Starts as an empty OrderInfo so handlers that read it before the fetch returns have an
     * object to call. iniOrder replaces it with the fetched order, and doSucess changes its
     * quite_status and amount after a quote or a withdrawal.
     */
    private OrderInfo order_info = new OrderInfo();
    /**
     * Replaced by the parsed CALL_BACK_GET_ACCOUNT payload, which may be null when parsing yields
     * nothing; DoneOrder only gets the text built from it.
     */
    private VhcAccountInfo accountInfo = new VhcAccountInfo();

    /**
     * Both ids come from the logged-in user in initData and are sent with the quote, withdraw,
     * account and permission requests.
     */
    private int vhcId; // 车辆数据
    private int userId; // 车主数据

    private TextView tv_order_bar_title; //TitleBar的标题
    private TextView tv_runorder_no;//运单号
    private TextView tv_runorder_goods;//货物品名
    private TextView tv_runorder_goods_cargo;//货值
    private TextView tv_runorder_car;//建议车型
    private TextView tv_price_pre;//价格单位
    private TextView tv_once_price;//一口价报价文字显示
    private TextView tv_once_price_beizhu;//一口价报价注释
    private TextView tv_runorder_des;//运单备注
    private TextView tv_mileage;//行程
    /**
     * The typed quote is read three times: by textWatcher while typing, by DoneOrder for
     * validation, and after success as the amount sent and the price shown.
     */
    private EditText edt_price;//输入的报价
    private TextView tv_start_time, tv_from_address, tv_end_time, tv_end_address;//两个装卸货地址
    private LinearLayout ll_one_address;
    private RatingBar rtb_tv_goodowner_lv;//货主好评率
    private LinearLayout view_pay;//运费费用信息
    private TextView three_protocol;//三方协议
    private LinearLayout ll_arrow;//查看费用详情箭头
    private ImageView iv_arrow_1, iv_arrow_2;
    private TextView tv_goodowner_name;//货主姓名图标
    private LinearLayout fl_order_operate;
    private TextView agreementtxt;// 诚信协议
    private CheckBox agreementchx;//同意txt

    //底下按钮部分
    private RelativeLayout rl_order_ok;//底下按钮
    /**
     * btn_ok starts acceptance, btn_refuse declines (or just closes the page on the re-search
     * entry), and btn_cancel withdraws a quote after ranking is fetched.
     */
    private Button btn_cancel, btn_refuse, btn_ok;
    private TextView tv_cancel_time;
    private TextView tv_carnet_permission; //权限
    private TextView tv_car_net_ishide;//权限
    private LinearLayout order_cost;//权限
    private LinearLayout btn_detail_hide;//权限

    private TextView tv_beizhu, tv_price, tv_order_state;
    private RelativeLayout rl_order_cancel;
    private LinearLayout ll_order_miss;
    private LinearLayout ll_miss_car, ll_miss_price;
    private TextView tv_miss_car, tv_miss_price, tv_miss_my_price;//漏单价格
    private TextView tv_miss_cancel;
    private LinearLayout view_order_fee;// 费用信息
    private TextView tv_goods_detail, tv_detail_1, tv_detail_2;// 货品详情
    private RelativeLayout rl_price;
    private LinearLayout agent_layout; //代理层
    private TextView agent_name; //代理商名字
    private SlantedTextView st_risk;//风险标志

    /**
     * locType decides what the next location fix does: LOC_TYPE_COMM only updates the distance in
     * the title, while LOC_TYPE_ROBBING reports the position to the server once and is then reset
     * to LOC_TYPE_COMM.
     */
    private static final int LOC_TYPE_COMM = 0; // 普通抢单
    private static final int LOC_TYPE_ROBBING = 1; // 一口抢单
    private int locType = LOC_TYPE_COMM;
    public LocationClient mLocationClient;
    private MyLocationListener myLocationListener;
    /**
     * longitude and latitude come from the latest fix in MyLocationListener; gpsx and gpsy come
     * from the fetched order in doSucess, and setGpsOrder measures between the two.
     */
    private double longitude, latitude;// 我的坐标
    private double gpsx, gpsy;// 目标坐标

    private OrderAddressView2 orderAddressView;

    private MapChooseDialog mapChooseDialog;

    /**
     * showAllView makes every view held in this list visible; the list starts empty.
     */
    private ArrayList<View> contact_views = new ArrayList<View>();


    /*** 是否开启电子协议 true:开启，false:不开启 */
    private boolean isEnableEsign;
    /**
     * Set to true in iniOrder when the agent right carries a pay rule, and nothing here sets it
     * back to false, so it keeps true for the life of the page once set. It hides the take-home
     * amount and fee breakdown and is passed to getGoodUpPrice.
     */
    private boolean isAgentPayRule;
    /**
     * -司机实名认证
     **/
    private boolean isVerify;

    /**
     * Splits a millisecond count into days, hours, minutes and seconds by subtracting each unit in
     * turn. Days and hours are omitted when zero, minutes and seconds always appear. Example:
     * 90061000 ms gives 1 day, leaving 3661000; 1 hour, leaving 61000; 1 minute, leaving 1000; 1
     * second, so the result is "1天1小时1分1秒", while 61000 gives "1分1秒".
     */
    private String formatTime(long time) {
        String day = "";
        String hour = "";
        String min = "";
        String sec = "";
        double temp = 0;
        // The divisor here is a long, so the division already truncates before Math.floor; the
        // later steps divide by doubles instead.
        temp = Math.floor(time / (1000 * 60 * 60 * 24));
        day = temp == 0 ? "" : (int) temp + "天";
        time = (long) (time - temp * 1000 * 60 * 60 * 24);
        temp = Math.floor(time / (1000.0 * 60 * 60));
        hour = temp == 0 ? "" : (int) temp + "小时";
        time = (long) (time - temp * 1000 * 60 * 60);
        temp = Math.floor(time / (1000.0 * 60));
        min = (int) temp + "分";
        time = (long) (time - temp * 1000 * 60);
        temp = Math.floor(time / (1000.0));
        sec = (int) temp + "秒";
        return day + hour + min + sec;
    }

    /**
     * Maps an OrderPlaceState to what the bottom of the page shows. Both ENABLE states show the
     * quoting area and differ only in the button styling from setButton. Any other state goes to
     * setOrderCancel, except on the miss entry, where the miss panel is filled and the method
     * returns, so the state argument is not used there.
     */
    private void setOrderState(int state, double price, String remark) {
        switch (state) {
            case OrderPlaceState.ORDER_ENABLE:
                setShowArea(PlaceArea.AREA_ORDER_PRE);
                setButton(true);
                break;
            case OrderPlaceState.ORDER_ENABLE_TIMEOUT:
                setShowArea(PlaceArea.AREA_ORDER_PRE);
                setButton(false);
                break;
            default:
                if (from_status == ComeFrom.ORDER_MISS) {
                    setShowArea(PlaceArea.AREA_ORDER_MISS);
                    // A missed order without an action plate, or with a negative miss_order_state
                    // from the intent, shows only the cancelled note; otherwise the winning car
                    // and its formatted price are shown.
                    if (TextUtils.isEmpty(order_info.getAction_plate()) || miss_order_state < 0) {
                        ll_miss_car.setVisibility(View.GONE);
                        ll_miss_price.setVisibility(View.GONE);
                        tv_miss_cancel.setVisibility(View.VISIBLE);

                    } else {
                        ll_miss_car.setVisibility(View.VISIBLE);
                        ll_miss_price.setVisibility(View.VISIBLE);
                        tv_miss_cancel.setVisibility(View.GONE);
                        tv_miss_car.setText(order_info.getMissCarInfo());
                        tv_miss_price.setText(order_info.getFormatActionAmount());
                    }
                    // The driver's own amount is shown in both branches of the miss panel.
                    tv_miss_my_price.setText(order_info.getMyAmount());
                    return;
                }
                setOrderCancel(price, remark, state);
                break;
        }
    }

    /**
     * Three panels share the bottom of the page: rl_order_ok, rl_order_cancel and ll_order_miss.
     * PRE, AFTER and MISS each show exactly one of them, HIDES hides all three, and any other
     * value leaves them as they are.
     */
    private void setShowArea(int area) {
        if (area == PlaceArea.AREA_ORDER_PRE) {
            rl_order_ok.setVisibility(View.VISIBLE);
            rl_order_cancel.setVisibility(View.GONE);
            ll_order_miss.setVisibility(View.GONE);
            // The cancel-time note belongs only to quote mode (activity_type 1); fixed-price mode
            // hides it.
            if (activity_type == 1) {
                if (TextUtils.isEmpty(order_info.getCancelTimeRange())) {
                    tv_cancel_time.setVisibility(View.GONE);
                }
                tv_cancel_time.setText(order_info.getCancelTimeText(true, order_info.getCancelTimeRange()));
            } else {
                tv_cancel_time.setVisibility(View.GONE);
            }

        } else if (area == PlaceArea.AREA_ORDER_AFTER) {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.VISIBLE);
            ll_order_miss.setVisibility(View.GONE);

        } else if (area == PlaceArea.AREA_ORDER_MISS) {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            ll_order_miss.setVisibility(View.VISIBLE);

        } else if (area == PlaceArea.AREA_ORDER_HIDES) {
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            ll_order_miss.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the after-quote panel, then fills tv_price, tv_beizhu, tv_order_state and
     * btn_cancel for the given state. The price is passed through StringUtil.setFormatText(0,
     * price + "") and placed in the quote template or the fixed-price template according to
     * activity_type. A state not listed here leaves those views as they were.
     */
    private void setOrderCancel(double price, String remark, int state) {
        setShowArea(PlaceArea.AREA_ORDER_AFTER);
        switch (state) {
            case OrderPlaceState.ORDER_UNENABLE_OK_OTHER:
                if (activity_type == 1) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, price + "")));
                } else {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, price + "")));
                }
                tv_beizhu.setText(remark);
                tv_order_state.setText(getString(R.string.order_state_ok_other));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
                tv_order_state.setTextSize(14f);
                break;
            // A deal won by this driver: the views in contact_views are shown, the deal price goes
            // into the remark line and the separate price line is hidden.
            case OrderPlaceState.ORDER_UNENABLE_OK_ME:
                showAllView();
                tv_beizhu.setText(String.format(getString(R.string.order_text_had_done), StringUtil.setFormatText(0, price + "")));
                tv_order_state.setText(getString(R.string.order_state_ok_me));
                tv_price.setVisibility(View.GONE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.order_green));
                tv_order_state.setTextSize(14f);
                break;
            case OrderPlaceState.ORDER_UNENABLE_NO:
                if (activity_type == 1) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                } else {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.GONE);
                tv_order_state.setVisibility(View.VISIBLE);
                // The withdraw button only appears when neither lock flag equals 1; when either is
                // 1 the state text is extended with the cancel time text and withdrawing is not
                // offered.
                if (order_info.getQ_lockflag() != 1 && order_info.getO_lockflag() != 1) {
                    tv_order_state.setText(getString(R.string.order_state_no));
                    btn_cancel.setVisibility(View.VISIBLE);
                } else {
                    // Prefers the concrete cancel time and falls back to the cancel time range
                    // when it is empty; the same choice is made in the NO_HALF case.
                    String time = TextUtils.isEmpty(order_info.getCancelTime()) ? order_info.getCancelTimeRange() : order_info.getCancelTime();
                    tv_order_state.setText(getString(R.string.order_state_no) + order_info.getCancelTimeText(false, time));
                    btn_cancel.setVisibility(View.GONE);
                    tv_order_state.setTextSize(14f);
                }
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                break;
            // For an order already handled, the state line comes from getThishi on the order's
            // quite_status, for example -3 gives the text for an order taken by another vehicle.
            case OrderPlaceState.ORDER_UNENABLE_UNDINED:
                if (activity_type == 1) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                } else {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                tv_order_state.setText(getThishi(order_info.getQuite_status()));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.GONE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                tv_order_state.setTextSize(14f);
                break;
            // The timeout case shows the fixed timeout remark together with the taken-by-others
            // state text, in red like OK_OTHER.
            case OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT:
                tv_beizhu.setText(getString(R.string.order_thishi_timeout));
                tv_order_state.setText(getString(R.string.order_state_ok_other));
                if (activity_type == 1) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, price + "")));
                } else {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, price + "")));
                }
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
                tv_order_state.setTextSize(14f);
                break;
            // NO_HALF is used both right after a successful quote in doSucess and when the order
            // carries error text in setActivity; the withdraw button stays hidden.
            case OrderPlaceState.ORDER_UNENABLE_NO_HALF:
                if (activity_type == 1) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                } else {
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, price + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(price));
                }
                String time = TextUtils.isEmpty(order_info.getCancelTime()) ? order_info.getCancelTimeRange() : order_info.getCancelTime();
                tv_order_state.setText(getString(R.string.order_state_no) + order_info.getCancelTimeText(false, time));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.GONE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                tv_order_state.setTextSize(14f);
                break;
        }
    }

    /**
     * isEnable only chooses the price hint and the text colours of the price unit and the refuse
     * button; the two buttons and the price field are set enabled on both paths.
     */
    private void setButton(boolean isEnable) {
        btn_refuse.setEnabled(true);
        btn_ok.setEnabled(true);
        edt_price.setEnabled(true);
        if (isEnable) {
            edt_price.setHint(getString(R.string.order_edt_price_hint));
            tv_price_pre.setTextColor(getResources().getColor(R.color.black_333333));
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        } else {
            edt_price.setHint("");
            tv_price_pre.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
            btn_refuse.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
        }
        // On the re-search entry the refuse button only closes the page (see onClick), so it is
        // kept in the active colour whatever isEnable is.
        if (from_status == ComeFrom.ORDER_RESEARCH) {
            btn_refuse.setEnabled(true);
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        }
    }

    /**
     * Decides the page mode from quite_status and the entry source. Trace: quite_status 0 and not
     * the miss entry gives the editable quoting area; any other status except 1, not on the miss
     * entry, gives UNDINED; the miss entry always goes through setOrderState, which then shows the
     * miss panel; status 1 with error text gives NO_HALF with that text, and status 1 without it
     * gives NO.
     */
    private void setActivity(double once_price) {
        if (order_info.getQuite_status() == 0 && from_status != ComeFrom.ORDER_MISS) {
            // Quote mode shows the price field; fixed-price mode shows the price instead,
            // formatted with two decimals, so 1234.5 appears as 1234.50 after the prefix string.
            if (activity_type == 1) {
                tv_once_price.setVisibility(View.GONE);
                tv_once_price_beizhu.setVisibility(View.GONE);
                tv_price_pre.setVisibility(View.VISIBLE);
                edt_price.setVisibility(View.VISIBLE);
            } else {
                tv_once_price.setVisibility(View.VISIBLE);
                tv_once_price_beizhu.setVisibility(View.VISIBLE);
                tv_price_pre.setVisibility(View.GONE);
                edt_price.setVisibility(View.GONE);
                DecimalFormat DF = new DecimalFormat("#0.00");
                // 设置一口价价格
                tv_once_price.setText(getString(R.string.order_once_price_pre) + DF.format(once_price));
            }
            // The recommendation entry relabels the refuse button, and hides it entirely for
            // orders whose transname is exactly ASSIGN_VHC.
            if (from_status == ComeFrom.ORDER_RECOMMEND) {
                btn_refuse.setText("不感兴趣");
                if ("ASSIGN_VHC".equals(order_info.getTransname())) {
                    btn_refuse.setVisibility(View.GONE);
                }
            } else if (from_status == ComeFrom.ORDER_RESEARCH) {
                btn_detail_hide.setVisibility(View.GONE);
                rl_price.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) btn_ok.getLayoutParams()).leftMargin = 0;
            }
            setShowArea(PlaceArea.AREA_ORDER_PRE);
            setButton(true);
        } else if (order_info.getQuite_status() != 1 && from_status != ComeFrom.ORDER_MISS) {
            setOrderCancel(once_price, "", OrderPlaceState.ORDER_UNENABLE_UNDINED);
        } else if (from_status == ComeFrom.ORDER_MISS) {
            setOrderState(OrderPlaceState.ORDER_UNENABLE_OK_OTHER, once_price, "");
        } else if (order_info != null && !TextUtils.isEmpty(order_info.getError())) {
            setOrderCancel(once_price, order_info.getError(), OrderPlaceState.ORDER_UNENABLE_NO_HALF);
        } else {
            setOrderCancel(once_price, "", OrderPlaceState.ORDER_UNENABLE_NO);
        }
    }

    /**
     * getLocationInfo only starts the client when it is non-null, so it is created here together
     * with the layout.
     */
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order);
        mLocationClient = new LocationClient(this);
    }

    /**
     * Binds every view and wires the listeners: the activity itself handles most clicks through
     * onClick, the agreement text opens the protocol page with its own listener, the message area
     * hides the keyboard on touch, and the price field gets a textWatcher.
     */
    @Override
    public void initUI() {
        agent_layout = (LinearLayout) findViewById(R.id.agent_layout);
        agent_name = (TextView) findViewById(R.id.agent_name);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        btn_detail_hide = (LinearLayout) findViewById(R.id.btn_detail_hide);
        order_cost = (LinearLayout) findViewById(R.id.order_cost);
        tv_car_net_ishide = (TextView) findViewById(R.id.tv_car_net_ishide);
        tv_runorder_no = (TextView) findViewById(R.id.tv_runorder_no);
        tv_runorder_goods_cargo = (TextView) findViewById(R.id.tv_runorder_goods_cargo);
        ll_one_address = (LinearLayout) findViewById(R.id.ll_one_address);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_from_address = (TextView) findViewById(R.id.tv_from_address);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        fl_order_operate = (LinearLayout) findViewById(R.id.fl_order_operate);
        tv_order_bar_title = (TextView) findViewById(R.id.tv_order_bar_title);
        rtb_tv_goodowner_lv = (RatingBar) findViewById(R.id.rtb_tv_goodowner_lv);
        rl_order_ok = (RelativeLayout) findViewById(R.id.rl_order_ok);
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        edt_price = (EditText) findViewById(R.id.edt_price);
        tv_price_pre = (TextView) findViewById(R.id.tv_price_pre);
        tv_once_price = (TextView) findViewById(R.id.tv_once_price);
        tv_once_price_beizhu = (TextView) findViewById(R.id.tv_once_price_beizhu);
        // 同意协议
        agreementchx = (CheckBox) findViewById(R.id.agreementchx);
        // 取消报价
        tv_cancel_time = (TextView) findViewById(R.id.tv_cancel_time);
        //诚信协议
        agreementtxt = (TextView) findViewById(R.id.agreementtxt);
        agreementtxt.setText(Html.fromHtml("阅读诚信协议"));
        // Adds the paint's underline flag so the agreement text looks like a link.
        agreementtxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementtxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (order_info == null) {
                    return;
                }
                Intent intent = new Intent(OrderActivity.this, ProtocolActivity.class);
                intent.putExtra("orderid", order_info.getId());
                startActivity(intent);
            }
        });

        rl_order_cancel = (RelativeLayout) findViewById(R.id.rl_order_cancel);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        ll_order_miss = (LinearLayout) findViewById(R.id.rl_order_miss);
        ll_miss_car = (LinearLayout) findViewById(R.id.ll_miss_car);
        ll_miss_price = (LinearLayout) findViewById(R.id.ll_miss_price);
        tv_miss_price = (TextView) findViewById(R.id.tv_miss_price);
        tv_miss_car = (TextView) findViewById(R.id.tv_miss_car);
        tv_miss_my_price = (TextView) findViewById(R.id.tv_miss_my_price);
        tv_miss_cancel = (TextView) findViewById(R.id.tv_miss_cancel);
        tv_runorder_goods = (TextView) findViewById(R.id.tv_runorder_goods);
        tv_runorder_car = (TextView) findViewById(R.id.tv_runorder_car);
        tv_runorder_des = (TextView) findViewById(R.id.tv_runorder_des);
        tv_goodowner_name = (TextView) findViewById(R.id.tv_goodowner_name);
        // The error layout is shown by setNetView(false); tapping it calls getOrder again through
        // onClick.
        findViewById(R.id.layout_error).setOnClickListener(this);
        orderAddressView = (OrderAddressView2) findViewById(R.id.orderAddressView);
        view_order_fee = (LinearLayout) findViewById(R.id.view_order_fee);
        view_pay = (LinearLayout) findViewById(R.id.view_pay);
        tv_runorder_daoshou = (TextView) findViewById(R.id.tv_runorder_daoshou);
        three_protocol = (TextView) findViewById(R.id.three_protocol);
        three_protocol.setOnClickListener(this);
        findViewById(R.id.btn_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.view_goodowner).setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        edt_price.addTextChangedListener(new textWatcher());
        findViewById(R.id.btn_title_bar_save).setOnClickListener(this);
        // Returning false lets the touch still reach the views underneath after the keyboard is
        // closed.
        findViewById(R.id.layout_msg).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(edt_price, IActivityManager.getCurrentAct());
                return false;
            }
        });
        //代理商层
        agent_layout = (LinearLayout) findViewById(R.id.agent_layout);
        //权限
        tv_carnet_permission = (TextView) findViewById(R.id.tv_carnet_permission);
        // 货品详情
        tv_goods_detail = (TextView) findViewById(R.id.tv_goods_detail);
        tv_detail_1 = (TextView) findViewById(R.id.tv_detail_1);
        tv_detail_2 = (TextView) findViewById(R.id.tv_detail_2);
        tv_goods_detail.setOnClickListener(this);

        ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);
        iv_arrow_1 = (ImageView) findViewById(R.id.iv_arrow_1);
        iv_arrow_2 = (ImageView) findViewById(R.id.iv_arrow_2);
        ll_arrow.setOnClickListener(this);
        st_risk = (SlantedTextView) findViewById(R.id.st_risk);

    }

    /**
     * Reads the entry extras, caches the user's vehicle and user ids, starts the order fetch and
     * loads the e-sign and verification flags used by the accept button. Without extras,
     * from_status stays 0, which matches no branch in getOrder, so nothing is fetched. With
     * extras, a missing orderfrom defaults to ORDER_RECOMMEND, status to 0 and is_opt_price to
     * true.
     */
    @Override
    public void initData() {
        myLocationListener = new MyLocationListener();
        // Keeps the keyboard hidden when the page opens and resizes the window when it does
        // appear, so the bottom buttons stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            order_id = bundle.getString("orderid");
            from_status = bundle.getInt("orderfrom", ComeFrom.ORDER_RECOMMEND);
            miss_order_state = bundle.getInt("status");
            isOptPrice = bundle.getBoolean("is_opt_price", true);
        }
        vhcId = myuser.getUserInfo().getVhcId();
        userId = myuser.getUserInfo().getUserId();
        getOrder();
        mapChooseDialog = new MapChooseDialog(this);
        isEnableEsign = kvUser.getEnableEsign();
        isVerify = myuser.getUserInfo().isVerified();
    }

    /**
     * The recommendation and re-search (shared order) entries load the order with the vehicle's
     * quote, the miss entry with its own endpoint. Any other from_status sends nothing.
     */
    private void getOrder() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", order_id);
        if (from_status == ComeFrom.ORDER_RECOMMEND || from_status == ComeFrom.ORDER_RESEARCH) {
            map.put("vhcId", myuser.getUserInfo().getVhcId());
            // The result comes back to doSucess or doFail under CALL_BACK_GET; the miss entry
            // sends the same order id plus the user id to its own endpoint.
            HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET), HttpClient.getService(ApiService.class).getPushOrderDetail(map));
        } else if (from_status == ComeFrom.ORDER_MISS) {
            map.put("vhcId", myuser.getUserInfo().getVhcId());
            map.put("userId", myuser.getUserInfo().getUserId());
            map.put("orderId", order_id);
            HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET), HttpClient.getService(ApiService.class).getFailOrderDetail(map));
        }
    }

    /**
     * Taken from the is_opt_price extra; when false, iniOrder hides the goods-owner entry and the
     * whole operation area.
     */
    private boolean isOptPrice = true;

    /**
     * Renders a fetched order into the page; doSucess calls it again after a quote withdrawal. It
     * replaces order_info, picks quote or fixed-price mode, fills the goods and address sections,
     * builds the fee breakdown and applies the agent rights. Because it runs more than once, every
     * section sets both its visible and hidden state and the fee list is cleared before being
     * rebuilt.
     */
    private void iniOrder(OrderInfo order_info) {
        if (order_info != null) {
            this.order_info = order_info;
            // The goods-owner entry is shown except for orders whose ordMode is 5 or 15.
            if(myuser != null && this.order_info.getOrdMode() != 5 && this.order_info.getOrdMode() != 15){
                findViewById(R.id.view_goodowner).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.view_goodowner).setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(this.order_info.getRemark())) {
                tv_runorder_des.setVisibility(View.GONE);
            } else {
                tv_runorder_des.setVisibility(View.VISIBLE);
            }
            // A transname that upper-cases to BID_VHC selects quote mode with getAmount as the
            // price; anything else, null included, is fixed-price mode using getAction_Amount. The
            // mode must be set before setActivity, which reads activity_type.
            if (order_info.getTransname() != null && "BID_VHC".equals(order_info.getTransname().toUpperCase())) {
                activity_type = 1;
                setActivity(this.order_info.getAmount());
                btn_ok.setText(getString(R.string.order_btn_ok_price));
            } else {
                activity_type = 2;
                setActivity(this.order_info.getAction_Amount());
                btn_ok.setText(getString(R.string.order_btn_ok));
            }
            // Shows zero distance until setGpsOrder replaces the title after a location fix.
            tv_order_bar_title.setText("距您0公里");
            tv_runorder_no.setText(this.order_info.getNo());
            // Builds description, two spaces, then ratio text, two spaces, volume and weight.
            // Example: description 钢材, no ratio text, volume 10 and weight 20 give "钢材
            // 10方/20吨", four spaces because the empty ratio text still carries its two trailing
            // spaces.
            tv_runorder_goods.setText(new StringBuilder().append(order_info.getGoodsDes()).append("  ")
                    .append(String.format("%1$s  %2$s方/%3$s吨", //
                            order_info.getGoodTypeRatio_text() == null ? "" : order_info.getGoodTypeRatio_text(), //
                            order_info.getVolume(), order_info.getWeight()))
                    .toString());
            tv_runorder_goods_cargo//
                    .setText(new StringBuilder().append(StringUtils.isEmpty(order_info.getCargo_value()) ? "0" : order_info.getCargo_value()).append("元").toString());
            tv_mileage.setText(new StringBuilder().append(TextUtils.isEmpty(this.order_info.getMileage()) ? 0 : this.order_info.getMileage()).append("公里").toString());
            tv_runorder_des.setText(this.order_info.getRemark());
            tv_runorder_car.setText(String.format(getString(R.string.order_text_sugest_car), this.order_info.getLength(), this.order_info.getBroad()));
            // The first goods entry goes to tv_detail_1 and the rest, one per line, to the
            // collapsible tv_detail_2, with commas turned into three spaces. Example: ["A,1",
            // "B,2", "C,3"] gives "A   1" and "B   2\nC   3\n". The details toggle is hidden when
            // there is a single entry.
            if (order_info.getGoods() != null) {
                StringBuffer sb = new StringBuffer();
                if (order_info.getGoods().size() == 1) {
                    tv_goods_detail.setVisibility(View.GONE);
                } else {
                    tv_goods_detail.setVisibility(View.VISIBLE);
                }
                tv_detail_1.setText(order_info.getGoods().get(0).replace(",", "   "));
                for (int i = 1; i < order_info.getGoods().size(); i++) {
                    sb.append(order_info.getGoods().get(i) + "\n");
                }
                tv_detail_2.setText(sb.toString().replace(",", "   "));
            }

            // The divider under the suggested car follows whether that text ended up empty.
            if (!StringUtils.isEmpty(tv_runorder_car.getText())) {
                findViewById(R.id.tv_runorder_car_dv).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_runorder_car_dv).setVisibility(View.GONE);
            }

            if (this.order_info.getGoodOwner() != null &&
                    !TextUtils.isEmpty(this.order_info.getGoodOwner().getShipperName())) {
                String shipper_name = this.order_info.getGoodOwner().getShipperName();
                // The shipper name is passed through NameUtils.replaceNameX before being shown.
                tv_goodowner_name.setText(NameUtils.replaceNameX(shipper_name));
            }
            //货主等级星星
            if (this.order_info.getGoodOwner() != null) {
                rtb_tv_goodowner_lv.setRating(this.order_info.getGoodOwner().getRate());
            }

            // Addresses depend on order_info, which must already hold the new order at this point.
            addAddressList();

            if (!isOptPrice) {
                findViewById(R.id.view_goodowner).setVisibility(View.GONE);
                fl_order_operate.setVisibility(View.GONE);
            }
            // Any unfit text from the server is shown in a hint dialog as soon as the order
            // renders.
            if (!TextUtils.isEmpty(order_info.getUnfit())) {
                showTiShiDialog(getString(R.string.hint), order_info.getUnfit());
            }
            // 补充费用信息
            view_order_fee.setVisibility(View.VISIBLE);
            if (order_info.getAgentRight() != null && order_info.getAgentRight().isPayRule()) {
                isAgentPayRule = true;
            }
            // 到手金额大于0且不是代理收款时显示
            if (order_info.getAction_Amount() > 0 && !isAgentPayRule) {
                tv_runorder_daoshou.setText(StringUtils.formatPriceAnd(order_info.getAction_Amount()));
                tv_runorder_daoshou.setVisibility(View.VISIBLE);
            } else {
                tv_runorder_daoshou.setVisibility(View.GONE);
            }

            // Clears rows from an earlier render, since iniOrder can run again after a withdrawal
            // and would otherwise add duplicate fee rows.
            if (view_pay.getChildCount() > 0) {
                view_pay.removeAllViews();
            }
            // Builds one row per entry of the all map: the step name with its amount, and below it
            // the detail lines from the step map under the same key. Example: a step 运费 of 500
            // with details A 300 and B 200 gives "运费：500元" over "A：300元\nB：200元". Rows follow the
            // map's iteration order.
            if (order_info.getCharge() != null && !isAgentPayRule) {
                OrderCharge oc = order_info.getCharge();
                Map<String, OrderCharge.Step> map_all = oc.getAll();
                Map<String, List<OrderCharge.StepDtl>> map_step = oc.getStep();
                Iterator it = map_all.entrySet().iterator();
                LayoutInflater inflater = getLayoutInflater();
                while (it.hasNext()) {
                    Map.Entry<String, OrderCharge.Step> entry = (Map.Entry<String, OrderCharge.Step>) it.next();
                    String key = entry.getKey();
                    OrderCharge.Step step = entry.getValue();
                    View view = inflater.inflate(R.layout.order_pay_detail_item, null);
                    TextView tv_charge = (TextView) view.findViewById(R.id.tv_charge);
                    TextView tv_charge_mx = (TextView) view.findViewById(R.id.tv_charge_mx);
                    tv_charge.setText(step.getStepName() + "：" + step.getAmount() + "元");
                    // Each key of the all map is expected to have a detail list in the step map,
                    // since the loop reads its size directly.
                    List<OrderCharge.StepDtl> temp_dtl = map_step.get(key);
                    String stepMx = "";
                    for (int i = 0; i < temp_dtl.size(); i++) {
                        stepMx = stepMx + temp_dtl.get(i).getTypeName() + "：" + temp_dtl.get(i).getAmount() + "元";
                        if (i < temp_dtl.size() - 1) {
                            stepMx = stepMx + "\n";
                        }
                    }
                    tv_charge_mx.setText(stepMx);
                    view_pay.addView(view);
                }
                // 查看详情点击
                ll_arrow.setVisibility(View.VISIBLE);
            } else {
                // Without charge data, or when an agent collects the payment, the arrow and
                // three-party protocol are hidden. The fee section is then hidden in quote mode,
                // and in fixed-price mode only when the action amount is at most 0 and the agent
                // collects.
                ll_arrow.setVisibility(View.GONE);
                three_protocol.setVisibility(View.GONE);
                if ("BID_VHC".equals(order_info.getTransname().toUpperCase())) {
                    view_order_fee.setVisibility(View.GONE);
                } else {
                    if (order_info.getAction_Amount() <= 0 && isAgentPayRule) {
                        view_order_fee.setVisibility(View.GONE);
                    } else {
                        view_order_fee.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        //-设置代理商图标和名字
        if (order_info.getAgentRight() != null) {
            if (order_info.getAgentRight().getAgentId() > 0) {
                agent_layout.setVisibility(View.VISIBLE);
                agent_name.setText(order_info.getAgentRight().getAgentName());
            }
            //-添加显示 1:接单 5:收款
            List<String> rules = new ArrayList<>();
            if (order_info.getAgentRight().isOrderRule()) {
                rules.add("1");
            }
            if (order_info.getAgentRight().isPayRule()) {
                rules.add("5");
            }
            // When the agent has both rights, the driver cannot quote here: price input, fee
            // detail, cost, protocol and cancel panel are hidden and the permission label reads
            // both rights.
            if (rules.contains("1") && rules.contains("5")) {
                btn_detail_hide.setVisibility(View.GONE);

                tv_once_price_beizhu.setVisibility(View.GONE);
                edt_price.setVisibility(View.GONE);
                tv_price_pre.setVisibility(View.GONE);

                rl_order_cancel.setVisibility(View.GONE);
                three_protocol.setVisibility(View.GONE);
                order_cost.setVisibility(View.GONE);
                tv_car_net_ishide.setVisibility(View.VISIBLE);
                tv_carnet_permission.setVisibility(View.VISIBLE);
                tv_carnet_permission.setText("/接单 收款");
            } else if (rules.contains("1")) {
                btn_detail_hide.setVisibility(View.GONE);

                tv_once_price_beizhu.setVisibility(View.GONE);
                edt_price.setVisibility(View.GONE);
                tv_price_pre.setVisibility(View.GONE);
                rl_order_cancel.setVisibility(View.GONE);
                tv_carnet_permission.setVisibility(View.VISIBLE);
                tv_carnet_permission.setText("/接单");
            } else if ((rules.contains("0") || rules.contains("5"))
                    && !rules.contains("0")) {
                tv_car_net_ishide.setVisibility(View.VISIBLE);
                tv_carnet_permission.setVisibility(View.VISIBLE);
                tv_carnet_permission.setText("/收款");
            }

        } else {
            agent_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the multi-stop view and the single loading/unloading rows. More than two
     * addresses fill OrderAddressView2 with all type 0 addresses as starts and the rest as ends;
     * otherwise only the first address of each kind fills the two rows. Times are cut to their
     * first 16 characters, which for a yyyy-MM-dd HH:mm:ss value keeps up to the minute. A null
     * address list takes the second branch.
     */
    private void addAddressList() {
        if (order_info.getOrderAddress() != null &&
                order_info.getOrderAddress().size() > 2) {
            ll_one_address.setVisibility(View.GONE);
            orderAddressView.setVisibility(View.VISIBLE);
            List<String> mstarts = new ArrayList<>();
            List<String> mends = new ArrayList<>();
            for (OrderAddress oa : order_info.getOrderAddress()) {
                if (oa.getType() == 0) {
                    // An empty start time on the view marks the first loading address; later ones
                    // only add to the list, and the same holds for the end time.
                    if (TextUtils.isEmpty(orderAddressView.getStartTime())) {
                        orderAddressView.setStartTime(oa.getDeli_time().substring(0, 16));
                    }
                    mstarts.add(oa.getAddress());
                } else {
                    if (TextUtils.isEmpty(orderAddressView.getEndTime())) {
                        orderAddressView.setEndTime(oa.getDeli_time().substring(0, 16));
                    }
                    mends.add(oa.getAddress());
                }
            }
            orderAddressView.setStartAddress(mstarts);
            orderAddressView.setEndAddress(mends);
            orderAddressView.setMileage(order_info.getMileage());
        } else {
            ll_one_address.setVisibility(View.VISIBLE);
            orderAddressView.setVisibility(View.GONE);
            for (OrderAddress oa : order_info.getOrderAddress()) {
                Drawable drawable = getResources().getDrawable(R.drawable.location_click);
                if (oa.getType() == 0) {
                    // An empty time text marks the row as still unfilled, so later addresses of
                    // the same kind are skipped.
                    if (TextUtils.isEmpty(tv_start_time.getText())) {
                        tv_start_time.setText(oa.getDeli_time().substring(0, 16));
                        tv_from_address.setText(oa.getAddress());
                        // The tag holds "gpsx,gpsy" and is read back in onClick for
                        // mapChooseDialog.show.
                        tv_from_address.setTag(oa.getGpsx() + "," + oa.getGpsy());
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to 60 by 60 pixels before attaching it.
                        drawable.setBounds(0, 0, 60, 60);
                        tv_from_address.setCompoundDrawables(null, null, drawable, null);
                        tv_from_address.setOnClickListener(this);
                    }
                } else {
                    if (TextUtils.isEmpty(tv_end_time.getText())) {
                        tv_end_time.setText(oa.getDeli_time().substring(0, 16));
                        tv_end_address.setText(oa.getAddress());
                        tv_end_address.setTag(oa.getGpsx() + "," + oa.getGpsy());
                        drawable.setBounds(0, 0, 60, 60);
                        tv_end_address.setCompoundDrawables(null, null, drawable, null);
                        tv_end_address.setOnClickListener(this);
                    }
                }
            }
        }
    }

    /**
     * Used by the OK_ME case of setOrderCancel.
     */
    private void showAllView() {
        for (View view : contact_views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that ClickUtils.isFastClick reports as too quick, so a double tap cannot
        // send a request twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // Withdrawing first asks the server for the current ranking; the confirm dialog is
            // built in doSucess once the ranking arrives.
            case R.id.btn_cancel:
                // 取消报价前获取最新排名
                Map<String, Object> map = new HashMap<>();
                map.put("id", order_id);
                map.put("vhcId", vhcId);
                HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET_RANKING), HttpClient.getService(ApiService.class).getOrderQuoteRanking(map));
                break;
            case R.id.btn_refuse:
                // On the re-search entry declining just closes the page; elsewhere a confirm
                // dialog runs the TYPE_REFUSE request from its right button.
                if (from_status == ComeFrom.ORDER_RESEARCH) {
                    iActManage.finishActivity(this);
                } else {
                    showConfirmDialog(getString(R.string.hint), getString(R.string.order_dlg_msg_refuse), getString(R.string.order_dlg_btn_wait),
                            getString(R.string.order_dlg_btn_continue), new OKClicktion(OKClikeType.TYPE_REFUSE));
                }
                break;
            case R.id.btn_ok:
                // && binds tighter than ||, so acceptance goes ahead when e-sign is off, or when
                // it is on and the driver is verified; otherwise the dialog leads to
                // CertifyIdActivity.
                if (isEnableEsign && isVerify || !isEnableEsign) {
                    AcceptOrder();
                } else {
                    showConfirmDialog(getString(R.string.hint), getString(R.string.enableesign_msg_no),
                            getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),
                            new OKClicktion(OKClikeType.TYPE_CERITIFY));
                }
                break;
            case R.id.btn_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_title_bar_save:
                startActivity(ProtocolActivity.class);

                break;
            case R.id.layout_error:
                getOrder();
                break;
            case R.id.ll_arrow:
                // Toggles the fee breakdown, with both arrows pointing down while it is open.
                if (view_pay.getVisibility() == View.GONE) {
                    view_pay.setVisibility(View.VISIBLE);
                    iv_arrow_1.setImageResource(R.drawable.arrow_down);
                    iv_arrow_2.setImageResource(R.drawable.arrow_down);
                } else {
                    view_pay.setVisibility(View.GONE);
                    iv_arrow_1.setImageResource(R.drawable.arrow_up);
                    iv_arrow_2.setImageResource(R.drawable.arrow_up);
                }
                break;
            case R.id.three_protocol:
                Bundle bd = new Bundle();
                // Falls back to the intent's order id when no order object is held.
                bd.putString("orderid", order_info == null ? order_id : order_info.getId());
                bd.putString("protocol_type", "trans_contract_vhc");
                startActivity(ProtocolActivity.class, bd);
                break;
            case R.id.tv_end_address:
                mapChooseDialog.show((String) v.getTag());
                break;
            case R.id.tv_from_address:
                mapChooseDialog.show((String) v.getTag());
                break;
            case R.id.tv_goods_detail:
                if (tv_detail_2.getVisibility() == View.GONE) {
                    tv_detail_2.setVisibility(View.VISIBLE);
                    tv_goods_detail.setText("隐藏详情");
                } else {
                    tv_detail_2.setVisibility(View.GONE);
                    tv_goods_detail.setText("详情");
                }
                break;
            case R.id.view_goodowner:
                // Opens the goods-owner page for the shipper id of the loaded order.
                Bundle pm = new Bundle();
                pm.putInt("shipper_id", order_info.getShipperId());
                startActivity(GoodOwnerActivity.class, pm);
                break;
        }
    }

    /**
     * Last step before the server call: shows the price summary from getGoodUpPrice with the
     * wallet text underneath. Fixed-price mode uses the order's action amount. Quote mode first
     * requires the agreement box and a typed price that is non-empty, does not start with "." or
     * "00" and passes StringUtils.checkPriceRange; for example "00.5" is rejected here, while
     * "0.5" goes on to the range check. Confirming either dialog runs OKClicktion TYPE_CONFIRM.
     */
    private void DoneOrder(String wallerInfo) {
        if (activity_type == 2) {
            showConfirmDialog(getString(R.string.order_dlg_title),
                    order_info.getGoodUpPrice(order_info.getAction_Amount(), isAgentPayRule) + "\n" + wallerInfo,
                    getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),
                    new OKClicktion(OKClikeType.TYPE_CONFIRM));
        } else {
            if (!agreementchx.isChecked()) {
                showToastLong(getString(R.string.select_agreementcredibility));
                return;
            }
            String priceText = edt_price.getText().toString();
            if (TextUtils.isEmpty(priceText)) {
                showToastLong(getString(R.string.order_submit_empty_price));
                return;
            } else if (priceText.startsWith(".") || priceText.startsWith("00")) {
                showToastLong(getString(R.string.order_submit_wrong_price));
                return;
            } else {
                if (!StringUtils.checkPriceRange(priceText)) {
                    showToastLong(getString(R.string.order_submit_wrong_price));
                    return;
                }
                // A parse failure leaves the price at 0.0. checkPriceRange has already accepted the
                // text at this point.
                Double price = 0.0;
                try {
                    price = Double.parseDouble(priceText);
                } catch (Exception e) {
                }
                showConfirmDialog(getString(R.string.order_dlg_title), order_info.getGoodUpPrice(price, isAgentPayRule) + "\n" + wallerInfo,
                        getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue), new OKClicktion(OKClikeType.TYPE_CONFIRM));
            }
        }
    }

    /**
     * Logs a statistics event, then needs a card number or wallet id on the order account. With
     * one, getAccountInfo fetches the wallet text and CALL_BACK_GET_ACCOUNT calls DoneOrder.
     * Without one, the left button continues with DoneOrder("") and the right one opens the bank
     * card page.
     */
    private void AcceptOrder() {
        StatService.onEvent(Wl01AppContext.getContext(), "EVENT_PREVIEW_ORDERDETAIL", "运单详情预览");
        if (order_info.getAccount() != null &&
                //card_no
                (!TextUtils.isEmpty(order_info.getAccount().getCard_no())
                        //钱包id
                        || !TextUtils.isEmpty(order_info.getAccount().getWalletId()))) {
            getAccountInfo();
        } else {
            showConfirmDialog(getString(R.string.register_carcard_empty_dlg_title), getString(R.string.order_dlg_msg_empty_bank), getString(R.string.order_btn_later),
                    getString(R.string.order_btn_immediately), new OKClicktion(OKClikeType.TYPE_NBANK_CONTINUE), new OKClicktion(OKClikeType.TYPE_ADD_BANK));
        }
    }

    /**
     * tish_dialog is shared with other dialogs, so it is dismissed and fully reconfigured each
     * time; only the right button gets a listener here, the left passes null.
     */
    private void showConfirmDialog(String title, String msg, String btnLeft, String btnRight, View.OnClickListener listenerL) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setButtonLeft(btnLeft);
        tish_dialog.setButtonRight(btnRight);
        tish_dialog.setBtnClickListener(null, listenerL);
        tish_dialog.setTouchType(0);
        tish_dialog.setGravity(Gravity.CENTER);
        tish_dialog.setMainTop(0);
        tish_dialog.show();
    }

    /**
     * Same setup as the single-listener version, with both buttons wired.
     */
    private void showConfirmDialog(String title, String msg, String btnLeft, String btnRight, View.OnClickListener listenerL, View.OnClickListener listenerR) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setButtonLeft(btnLeft);
        tish_dialog.setButtonRight(btnRight);
        tish_dialog.setBtnClickListener(listenerL, listenerR);
        tish_dialog.setTouchType(0);
        tish_dialog.setGravity(Gravity.CENTER);
        tish_dialog.setMainTop(0);
        tish_dialog.show();
    }

    /**
     * Runs the action chosen for a dialog button. The dialog is hidden before each action,
     * including those that open another dialog or page.
     */
    private class OKClicktion implements View.OnClickListener {
        int type = 0;

        OKClicktion(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            hideDialog();
            switch (type) {
                case OKClikeType.TYPE_CONFIRM:
                    // Fixed-price acceptance sets locType to ROBBING before locating, so the
                    // coming fix is reported with sendLocation. The quote request is sent right
                    // away and does not wait for that fix.
                    if (activity_type == 2) {
                        //接单前先定位车辆
                        locType = LOC_TYPE_ROBBING;
                        getLocationInfo();
                        // 一口价接单
                        Map<String, Object> map = new HashMap<>();
                        map.put("orderId", order_id);
                        map.put("userId", userId);
                        map.put("vhcId", vhcId);
                        map.put("quote", order_info.getAction_Amount());
                        HttpServices.execute(OrderActivity.this, new ConnectServer(CallBackType.CALL_BACK_ACCESPT),
                                HttpClient.getService(ApiService.class).onePriceQuote(map));
                    } else {
                        // 判断是否可以报价
                        Map<String, Object> map = new HashMap<>();
                        map.put("vhcId", vhcId);
                        map.put("orderId", order_id);
                        HttpServices.execute(OrderActivity.this, new ConnectServer(CallBackType.CALL_BACK_GET_MAXMAN),
                                HttpClient.getService(ApiService.class).getOrderIsMaxQuote(map));
                    }
                    break;
                case OKClikeType.TYPE_CONCEL:
                    // 确认取消报价
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("id", order_id);
                    map1.put("vhcId", vhcId);
                    map1.put("userId", userId);
                    HttpServices.execute(OrderActivity.this, new ConnectServer(CallBackType.CALL_BACK_CONCEL), HttpClient.getService(ApiService.class).cancelOrderQuote(map1));
                    break;
                case OKClikeType.TYPE_REFUSE:
                    Map<String, Object> map2 = new HashMap<>();
                    // Declining uses the quote record id from the order, not the order id.
                    map2.put("id", order_info.getQ_Id());
                    HttpServices.execute(OrderActivity.this, new ConnectServer(CallBackType.CALL_BACK_RUFUSE),
                            HttpClient.getService(ApiService.class).denyPushOrder(map2));
                    break;
                case OKClikeType.TYPE_ADD_BANK:
                    // The order id is recorded through KVActivitys only when
                    // TextUtils.isDigitsOnly accepts it, then the bank card page opens with
                    // ecard_type 1.
                    if (TextUtils.isDigitsOnly(order_id)) {
                        new KVActivitys(OrderActivity.this).saveComeFromOrder(Integer.parseInt(order_id));
                    }
                    Bundle bd = new Bundle();
                    bd.putInt("ecard_type", 1);
                    startActivity(ECardActivity.class, bd);
                    break;
                case OKClikeType.TYPE_NBANK_CONTINUE:
                    DoneOrder("");
                    break;
                case OKClikeType.TYPE_CERITIFY:
                    startActivity(CertifyIdActivity.class);
                    break;
            }
        }
    }

    /**
     * States rendered by setOrderState and setOrderCancel; setActivity and doSucess choose them
     * from the order's status and the request results.
     */
    private interface OrderPlaceState {
        /**
         * 可以报价
         **/
        int ORDER_ENABLE = 1;
        /**
         * 可以报价-时间到
         **/
        int ORDER_ENABLE_TIMEOUT = 2;
        /**
         * 不可报价-已经成交(别人)
         **/
        int ORDER_UNENABLE_OK_OTHER = 3;
        /**
         * 不可报价-已经成交（自己）
         **/
        int ORDER_UNENABLE_OK_ME = 4;
        /**
         * 不可报价-已经取消报价
         **/
        int ORDER_UNENABLE_NO = 5;
        /**
         * 不可报价-状况不佳，落单失败
         **/
        int ORDER_UNENABLE_NO_TIMEOUT = 6;
        /**
         * 不可报价-状况不佳，落单失败(中间状态的订单)
         **/
        int ORDER_UNENABLE_NO_HALF = 7;
        /**
         * 不可报价-已被处理
         **/
        int ORDER_UNENABLE_UNDINED = 8;

    }

    /**
     * Tags for OKClicktion; each value picks one branch of its onClick.
     */
    private interface OKClikeType {
        /** 拒绝微薄 **/
        int TYPE_REFUSE = 0;
        /** 一般确定 **/
        int TYPE_CONFIRM = 1;
        /** 取消 **/
        int TYPE_CONCEL = 2;
        /** 添加钱包 **/
        int TYPE_ADD_BANK = 3;
        /** 没有账户继续接单 **/
        int TYPE_NBANK_CONTINUE = 4;
        /** 实名认证 **/
        int TYPE_CERITIFY = 5;
    }

    /**
     * Tags for ConnectServer; doSucess and doFail switch on these, and a tag with no case there is
     * ignored.
     */
    private interface CallBackType {
        /** 拒绝微薄 **/
        int CALL_BACK_RUFUSE = 0;
        /** 接单 **/
        int CALL_BACK_ACCESPT = 1;
        /** 获取数据 **/
        int CALL_BACK_GET = 2;
        /** 获取最新排名 **/
        int CALL_BACK_GET_RANKING = 3;
        /** 取消报价 **/
        int CALL_BACK_CONCEL = 4;
        /** 获取报价的人 **/
        int CALL_BACK_GET_MAXMAN = 5;
        /** 获取钱包账号信息 **/
        int CALL_BACK_GET_ACCOUNT = 6;
    }

    /**
     * 进入页面的入口地址
     */
    public interface ComeFrom {
        /**
         * 新推微薄推荐的
         **/
        int ORDER_RECOMMEND = 1;
        /**
         * 已方忙闲调度反向搜索
         **/
        int ORDER_RESEARCH = 2;
        /**
         * 漏单列表跳过来的-比新加入报价
         **/
        int ORDER_MISS = 3;
        /**
         * 运单流程结束跳过来的页面
         **/
        int ORDER_FINISH = 4;
    }

    /**
     * 进入活动中显示的区域
     */
    public interface PlaceArea {
        /**
         * 抢单界面
         **/
        int AREA_ORDER_PRE = 1;
        /**
         * 抢单后，取消报价界面
         **/
        int AREA_ORDER_AFTER = 2;
        /**
         * 漏单界面
         **/
        int AREA_ORDER_MISS = 3;
        /**
         * 隐藏界面
         **/
        int AREA_ORDER_HIDES = 4;
    }

    /**
     * Wraps each request: shows the shared progress dialog on start, hides it on completion, and
     * turns the raw map into a BaseResponse whose success flag chooses doSucess or doFail with the
     * stored call_type.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {
        int call_type = 0;

        ConnectServer(int call_type) {
            this.call_type = call_type;
        }

        @Override
        public void onStart() {
            popDialog.show(OrderActivity.this, 1);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> ret) {
            BaseResponse response = new BaseResponse(ret);
            if (response.success) {
                doSucess(call_type, response);
            } else {
                doFail(call_type, response);
            }
        }
    }

    /**
     * Handles server failures per request. A failed fetch swaps in the error layout, which can be
     * tapped to retry, and shows the server message for code 1002 or a generic message otherwise.
     * The other tags only show the server message.
     */
    private void doFail(int type, BaseResponse response) {
        switch (type) {
            case CallBackType.CALL_BACK_GET:
                setNetView(false);

                if (response != null && response.getCode() == 1002) {
                    showToastShort(response.msg);

                } else {
                    showToastShort(getString(R.string.order_get_failed));
                }
                break;
            case CallBackType.CALL_BACK_ACCESPT:
                if (response != null && response.msg != null) {
                    showToastLong(response.msg);
                }
                break;
            case CallBackType.CALL_BACK_GET_RANKING:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
            case CallBackType.CALL_BACK_CONCEL:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
            case CallBackType.CALL_BACK_RUFUSE:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
            case CallBackType.CALL_BACK_GET_MAXMAN:
                // This is reached both for a server failure and for a successful permission check
                // with isDeny not 0. The response object is read for maxCount; a failure without
                // one shows the server's message.
                Permition permit = response.getObj(Permition.class);
                // Without a permission object the server message is shown; with one, the toast
                // reports maxCount through the order_wrong_max template.
                if (permit == null) {
                    showToastShort(response.msg);
                    break;
                }
                showToastLong(String.format(getString(R.string.order_wrong_max), permit.getMaxCount() + ""));
                break;
        }
    }

    /**
     * Shape of the permission check payload read by getObj: isDeny 0 allows quoting, and maxCount
     * feeds the error toast.
     */
    private class Permition {
        private int isDeny;
        private int maxCount;

        public int getIsDeny() {
            return isDeny;
        }

        public void setIsDeny(int isDeny) {
            this.isDeny = isDeny;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }
    }

    /**
     * Handles successful responses per request tag and drives the next step of each chain: fetch
     * to render, ranking to confirm dialog, permission to quote, account to DoneOrder.
     */
    private void doSucess(int type, BaseResponse response) {
        switch (type) {
            case CallBackType.CALL_BACK_GET:
                OrderInfo info = response.getObj(OrderInfo.class);
                // A successful response without an order body is treated as a failed fetch:
                // message plus error layout.
                if (info == null) {
                    showToastLong(response.msg);
                    setNetView(false);
                    return;
                }
                setNetView(true);
                // The target coordinates are saved before rendering so the distance can be
                // computed once the location fix arrives.
                this.gpsx = info.getGpsx();
                this.gpsy = info.getGpsy();
                iniOrder(info);
                // Message 1 starts a location fix; locType is normally COMM here, so the fix only
                // updates the distance.
                handler.sendEmptyMessage(1);
                break;
            case CallBackType.CALL_BACK_ACCESPT:
                // A fixed-price acceptance is a completed deal: the page shows OK_ME, sets the
                // refresh flags, opens OrderTranActivity for the same order, closes itself and
                // broadcasts a refresh.
                if (activity_type == 2) {
                    // 一口价成交
                    showToastShort(getString(R.string.order_sucess_once));
                    setOrderState(OrderPlaceState.ORDER_UNENABLE_OK_ME, order_info.getAction_Amount(),
                            getString(R.string.order_state_ok_me));
                    new KVActivitys(OrderActivity.this).saveRefreshPushOrder();
                    new KVActivitys(OrderActivity.this).saveRefreshTranPush();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderid", order_id);
                    startActivity(OrderTranActivity.class, bundle);
                    iActManage.finishActivity(this);
                    sendBroadcast(new Intent("com.dralenia.wlhy.vhc.refreshtips"));
                } else {
                    // 普通抢单
                    order_info.setQuite_status(1);
                    new KVActivitys(OrderActivity.this).saveRefreshPushOrder();
                    new KVActivitys(OrderActivity.this).saveRefreshTranPush();
                    showToastLong(getString(R.string.order_sucess));
                    setOrderState(OrderPlaceState.ORDER_UNENABLE_NO_HALF,
                            (TextUtils.isEmpty(edt_price.getText().toString()) ? 0.0f
                                    : Float.parseFloat(edt_price.getText().toString())),
                            getString(R.string.order_state_ok_me));
                }
                break;
            case CallBackType.CALL_BACK_GET_RANKING:
                // Ranking defaults to 10 without data; the data is parsed as a double and
                // truncated, so "3.0" gives 3. Only ranks 1 to 3 add the ranking prefix to the
                // message, e.g. 2 yields the prefix filled with "2" followed by the base text,
                // while 0 or 4 and above show the base text alone.
                int ranking = 10;
                if (!TextUtils.isEmpty(response.getData())) {
                    ranking = (int) Double.parseDouble(response.getData());
                }
                String cancelMsg = ranking < 4 && ranking > 0
                        ? String.format(getResources().getString(R.string.order_dlg_msg_canel_pre), "" + ranking)
                        + getResources().getString(R.string.order_dlg_msg_canel)
                        : getResources().getString(R.string.order_dlg_msg_canel);
                showConfirmDialog(getString(R.string.hint), cancelMsg, getString(R.string.order_dlg_btn_wait),
                        getString(R.string.order_dlg_btn_continue), new OKClicktion(OKClikeType.TYPE_CONCEL));
                break;
            case CallBackType.CALL_BACK_CONCEL:
                showToastShort("撤消报价成功");
                // Quote mode clears the amount before re-rendering; the button and state text are
                // then set again because iniOrder's branches may show them differently.
                if (activity_type == 1) {
                    order_info.setAmount(0.0);
                }

                iniOrder(order_info);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setText("已撤消报价");
                break;
            case CallBackType.CALL_BACK_RUFUSE:
                iActManage.finishActivity(this);
                break;
            case CallBackType.CALL_BACK_GET_MAXMAN:
                Permition permit = response.getObj(Permition.class);
                // isDeny 0 sends the quote with the amount as typed; any other value goes to
                // doFail with the same tag, which shows the maximum count.
                if (permit.getIsDeny() == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("orderId", order_id);
                    map.put("amount", edt_price.getText().toString());
                    map.put("vhcId", vhcId);
                    map.put("userId", userId);
                    HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_ACCESPT),
                            HttpClient.getService(ApiService.class).quotePushOrder(map));
                } else {
                    doFail(type, response);
                }
                break;
            case CallBackType.CALL_BACK_GET_ACCOUNT:
                // The wallet text joins the e-bank info and the card info with a newline only when
                // both exist: "X" and "Y" give "X\nY", the card alone gives "Y", and nothing gives
                // an empty string.
                accountInfo = GsonUtils.fromJson(response.getData(), VhcAccountInfo.class);
                String wallerInfo = "";
                if (accountInfo != null) {
                    if (accountInfo.getEbank_info() != null) {
                        wallerInfo = wallerInfo + accountInfo.getEbank_info();
                    }
                    if (accountInfo.getEbank_info() != null && accountInfo.getCard_info() != null) {
                        wallerInfo = wallerInfo + "\n";
                    }
                    if (accountInfo.getCard_info() != null) {
                        wallerInfo = wallerInfo + accountInfo.getCard_info();
                    }
                }
                DoneOrder(wallerInfo);
                break;
        }
    }

    /**
     * Swaps the order content and the error layout; exactly one of them is visible afterwards.
     */
    private void setNetView(boolean isOK) {
        if (isOK) {
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setNetView when true; when false both the content and the error layout are hidden.
     */
    private void setOrderClose(boolean isOK) {
        if (isOK) {
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. Message
     * 1 starts locating, message 2 refreshes the distance; a failed fix posts message 1 again
     * after 5 seconds.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (myLocationListener != null) {
                    getLocationInfo();
                }
            } else if (msg.what == 2) {
                setGpsOrder();
            }
        }

    };

    /**
     * Distance from DistanceUtil is in metres; dividing by 1000 gives kilometres, rounded half-up
     * to one decimal. Example: 12380 m gives 12.38, shown as 12.4.
     */
    private void setGpsOrder() {
        LatLng myPosition = new LatLng(latitude, longitude);
        // LatLng takes latitude first, so the order's gpsy is used as latitude and gpsx as
        // longitude.
        LatLng target = new LatLng(gpsy, gpsx);
        double distance = DistanceUtil.getDistance(myPosition, target) / 1000;
        BigDecimal bigDecimal = new BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP);
        tv_order_bar_title.setText("距您" + bigDecimal.doubleValue() + "公里");
    }

    /**
     * Checks the price while typing. A leading "." or "00" shows a toast and clears the field;
     * clearing runs afterTextChanged again with empty text, which passes silently. Text outside
     * StringUtils.checkPriceRange only shows a toast and is kept, and DoneOrder checks it again
     * before submitting.
     */
    class textWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable str) {

            if (str.toString().startsWith(".") || str.toString().startsWith("00")) {
                showToastShort(getString(R.string.order_mod_wrong_input));
                edt_price.setText("");
            } else {
                if (StringUtils.checkPriceRange(str.toString())
                        || TextUtils.isEmpty(str.toString())) {

                } else {
                    showToastShort(getString(R.string.order_mod_wrong_input_out));
                }
            }

        }

        /**
         * Required by TextWatcher; only the text after the change is checked.
         */
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
        }
    }

    /**
     * Take-home amount, shown only when the action amount is above 0 and no agent collects the
     * payment.
     */
    private TextView tv_runorder_daoshou; // 到手

    /**
     * Last successful fix in the form sent to the server; null until the first fix, in which case
     * sendLocation does nothing.
     */
    private LocationInfo mLocationInfo = null;

    /**
     * 接收定位结果
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // 定位失败(162-167)时5秒后重试
            if ((location.getLocType() >= 162 && location.getLocType() <= 167)) {
                handler.sendEmptyMessageDelayed(1, 5000L);
                return;
            }

            kvUser = new KVUsers(OrderActivity.this);
            // The report carries the local time of receipt in yyyy/MM/dd HH:mm:ss form, not a time
            // taken from the fix.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            mLocationInfo = new LocationInfo();
            mLocationInfo.setLocationTime(simpleDateFormat.format(new Date()));
            mLocationInfo.setLatitude(location.getLatitude());
            mLocationInfo.setLongitude(location.getLongitude());
            mLocationInfo.setProvince(location.getProvince());
            mLocationInfo.setCity(location.getCity());
            mLocationInfo.setDistrict(location.getDistrict());
            mLocationInfo.setRadius(location.getRadius());
            mLocationInfo.setAddrStr(location.getAddrStr());

            OrderActivity.this.longitude = location.getLongitude();
            OrderActivity.this.latitude = location.getLatitude();
            // The client is stopped after one fix; initLocation already sets a scan span of 0 for
            // a single fix.
            mLocationClient.stop();
            // ROBBING reports the fix once and resets locType, so later fixes only refresh the
            // distance.
            if (locType == LOC_TYPE_ROBBING) {
                sendLocation();
                locType = LOC_TYPE_COMM;
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Sends the last fix as a vehicle location report. It returns without sending when there is no
     * fix, the stored vehicle id is 0 or the push id is empty. The request uses loc type "51", and
     * all callbacks are empty, so the result is not acted on.
     */
    private void sendLocation() {
        if (mLocationInfo == null) {
            return;
        }
        kvUser = new KVUsers(this);
        int vId = kvUser.getVhcId();
        String pushId = kvUser.getPushId();
        if (vId == 0) {
            return;
        }
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        AddVhcLocRequest request = new AddVhcLocRequest(vId, pushId);
        request.setLocation(mLocationInfo);
        request.setLocType("51");
        ClientAPI.requestAPIServer(this, request.getMap(), new ClientAPIAbstract.MyHttpRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(int type, String msg) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 定位功能
     */
    public void getLocationInfo() {
        // Location starts only when Permission.checkPermisssion reports location and phone-state
        // permissions granted; otherwise this call just returns.
        if (!Permission.checkPermisssion(this, this, 1110,
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE")) {
            return;
        }
        // Exceptions from starting the client are printed and not passed on.
        try {
            if (mLocationClient != null) {
                start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reapplies the options and listener on every call, but only starts the client when it is not
     * running already.
     */
    private void start() {
        initLocation();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * Builds high-accuracy, GPS-enabled, single-fix options in bd09ll coordinates and registers
     * the listener on the client.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(0);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        mLocationClient.setLocOption(option);
        if (myLocationListener != null) {
            mLocationClient.registerLocationListener(myLocationListener);
        }
    }

    /**
     * Unregisters and stops location and clears all pending handler messages, including a delayed
     * retry, so no fix or message reaches the page after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myLocationListener);
            mLocationClient.stop();
        }
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Sends the order id under the key ord_id with the vehicle id; the answer arrives as
     * CALL_BACK_GET_ACCOUNT and continues with DoneOrder.
     */
    private void getAccountInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("ord_id", order_id);
        map.put("vhcId", vhcId);
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET_ACCOUNT), HttpClient.getService(ApiService.class).getVhcAccountInfo(map));
    }

    /**
     * Maps quite_status to the text shown for an order already handled; a status with no case
     * gives an empty string, e.g. -3 gives the text for an order taken by another vehicle.
     */
    private String getThishi(int status) {
        String text = "";
        switch (status) {
            case 5:
                text = "本单已由您成交";
                break;
            case -2:
                text = "已取消报价";
                break;
            case -1:
                text = "已拒绝本单";
                break;
            case -3:
                text = "已被其他车辆成交";
                break;
            case -4:
                text = "您已有其他运单成交";
                break;
            case -5:
                text = "超时未报价/抢单";
                break;
        }
        return text;
    }
}
