/*
 * Shows one transport order's detail for a driver and runs the actions offered on it. initData
 * builds mLateOrder from the intent extras and starts a location reading. Each onStart with an
 * order id requests the order detail, and handlerMsg turns the answer into order, the address
 * lists, the fee rows, the button states and the shipping-note array. onClick routes every button:
 * clock-in goes through findNearAddr and then addressClock, either directly or via toClockList;
 * load confirmation runs loadSubmitDialog, which calls the LocationOpenApi upload and loadOrder;
 * the protocol PDF is downloaded into pdfFile and opened. Most actions read order and
 * mLocationInfo, so they depend on a detail response and a location reading having arrived first.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.baidu.lbs.LocationInfo;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.request.ModifyAddrRequest;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.common.util.L;
import com.dralenia.wlhy.vhc.common.util.StringUtil;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.util.TelephonyUtils;
import com.dralenia.wlhy.vhc.common.widget.DragFloatActionButton;
import com.dralenia.wlhy.vhc.common.widget.OrderAddressView2;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialogCancel;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomListDialog;
import com.dralenia.wlhy.vhc.common.widget.dialog.EditOrderTranDialog;
import com.dralenia.wlhy.vhc.common.widget.dialog.ListDialog;
import com.dralenia.wlhy.vhc.common.widget.dialog.MapChooseDialog;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.ClockAddress;
import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.entity.OrderAddress;
import com.dralenia.wlhy.vhc.entity.OrderAddressDialog;
import com.dralenia.wlhy.vhc.entity.OrderCharge;
import com.dralenia.wlhy.vhc.entity.RunOrderDetail;
import com.dralenia.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.dralenia.wlhy.vhc.module.setting.PdfViewActivity;
import com.dralenia.wlhy.vhc.module.suggest.FeedBackActivity;
import com.dralenia.wlhy.vhc.utils.Permission;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 运单详情
 */
public class OrderTranActivity extends BaseActivity {
    private static final String APP_FOLDER_NAME = "GongHaoYun";
    private static final String TAG = "OrderTranActivity";

    private ImageView bt_title_bar_cancel;
    private TextView tv_title_bar_save;
    private TextView tv_title_bar_title;
    private Button btn_gettihuo;
    private Button btn_getshouhuo;
    private Button btn_comment;
    private Button btn_load;
    private Button btn_report;
    private Button btn_receipt_look;
    private ImageView order_contextmenu;

    private View scl_content;

    private TextView tv_runorder_no;
    private TextView tv_runorder_goods;
    private TextView tv_runorder_goods_cargo;
    private TextView tv_runorder_daoshou;
    private TextView tv_runorder_des;
    private TextView tv_runorder_car;

    private View view_goodowner;
    private TextView tv_goodowner_name;
    private RatingBar rtb_tv_goodowner_lv;

    private TextView tv_start_time, tv_from_address, tv_mileage, tv_end_time, tv_end_address;
    private ImageButton goodsowner;
    private ImageButton usercamera;
    private Button receiptupload;

    private Button change_confirm;
    private FloatingActionButton clockIn_bt;
    private LinearLayout view_pay;
    private LinearLayout view_account;
    private LinearLayout tv_carnet_is_hide;
    private LinearLayout agent_layout;
    private TextView three_protocol;
    private TextView tv_ebank_info;
    private TextView tv_card_info;
    private TextView agent_name;
    private TextView tv_carnet_permission;
    private TextView tv_change_status;

    /**
     * Created in getLocationInfo. The listener stops it after the first reading that carries an
     * address, and onDestroy stops it if it is still running.
     */
    public LocationClient mLocationClient;
    private MyLocationListener myLocationListener;
    /**
     * Holds the last usable reading. findNearAddr, addressClock and loadOrder send its coordinates
     * and region, so until a reading arrives they send whatever the object was created with.
     */
    private LocationInfo mLocationInfo;
    /**
     * Null until the first detail response is parsed in handlerMsg, which is why most click cases
     * test it before use.
     */
    private RunOrderDetail order;
    private CustomDialog mDialog;
    /**
     * Set in initData, either from a serialized LateOrder in the extras or from the orderid and
     * goostype strings, and not null afterwards; handlerMsg copies detail fields into it.
     */
    private LateOrder mLateOrder;
    private PopupWindow popupWindowMenu;
    private OrderAddressView2 orderAddressView;
    private LinearLayout ll_one_address;
    private MapChooseDialog mapChooseDialog;
    /**
     * Filled in handlerMsg from getOrderAddress(0) and getOrderAddress(1). The first entry of each
     * supplies the single-segment times, the addresses and the coordinates handed to the map
     * chooser.
     */
    List<OrderAddress> orderAddressTiHuo;
    List<OrderAddress> orderAddressShouHuo;
    /**
     * Starts as an empty list so showAddressTel can read its size before handlerMsg replaces it.
     */
    List<OrderAddressDialog> orderAddressDialog = new ArrayList<>();
    /**
     * Result of the nearby-address lookup; toClockList reads it to build the choice dialog.
     */
    List<ClockAddress> clockAddressList;
    private Button ordermodify;
    private String mSDCardPath = null;
    private LinearLayout order_cost;
    private LinearLayout ll_change_status;
    private LinearLayout ll_arrow;
    private ImageView iv_arrow_1, iv_arrow_2;
    private TextView tv_detail_1;
    private TextView tv_detail_2;
    private TextView tv_goods_detail;

    private LinearLayout ll_risk;
    private TextView tv_risk;

    //风险提示
    private ImageView warnning;

    /**
     * One-element array built by getShippingNoteInfo after each detail response and passed to
     * LocationOpenApi.start and stop; it is null before the first detail.
     */
    private ShippingNoteInfo[] shippingNoteInfos;

    /**
     * Request tags given to RequestCallBack, which switches on them in onNext.
     */
    private final int RUNORDER_DETAIL = 0x01;
    private final int SIGNIN_ORDER = 0x02;
    private final int FIND_NEARADDR = 0x03;
    private final int GET_PROTOCOL = 0x04;
    private final int LOADORDER = 0x05;
    private EditOrderTranDialog editOrderTranDialog;
    private CustomDialogCancel tishiDialog;
    private CustomDialog1 dialog1;


    /**
     * Shared click handler for the views registered in initUI and handlerMsg and for the popup
     * menu items. A fast repeated click is dropped by ClickUtils.isFastClick before any case runs,
     * and one Bundle is made per click for whichever screen gets started.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.bt_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_call:
                // dialog1 is dismissed before it is shown again with the service number; the first
                // listener only closes it, the second also dials Constant.SERVICE_PHONE.
                dialog1.dismiss();
                dialog1.showDialog("拨打客服电话", "客服电话:" + Constant.SERVICE_PHONE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        TelephonyUtils.CallSysDial(OrderTranActivity.this, Constant.SERVICE_PHONE);
                    }
                });
                break;
            case R.id.clockIn_bt:
                // The trace screen opens only once the detail has arrived, with the order's id and
                // number.
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    bundle.putString("order_no", order.getNo());
                    startActivity(OrderTraceActivity.class, bundle);
                }
                break;
            case R.id.btn_gettihuo://提货打卡
            case R.id.btn_getshouhuo://收货打卡
                // Both clock-in buttons share one flow: findNearAddr asks the server for clock
                // points near mLocationInfo, and RequestCallBack then signs in at one of them.
                if (order != null) {
                    findNearAddr();
                }
                break;
            case R.id.goodsowner://联系托运人
                // orderAddressDialog is rebuilt in handlerMsg and stays empty until the detail has
                // arrived. An empty list shows no dialog.
                showAddressTel(orderAddressDialog);
                break;
            case R.id.usercamera://回单图片
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    startActivity(OrderTranPhotoActivity.class, bundle);
                }
                break;
            case R.id.receiptupload://回单上传
                if (order != null) {
                    // A non-zero unit price sends the driver to BulkTranElectronBackAct and a zero
                    // one to OrderTranElectronBackAct; both receive only the order id.
                    if (order.getUnit_price() != 0) {
                        bundle.putString("orderid", order.getId());
                        startActivity(BulkTranElectronBackAct.class, bundle);
                    } else {
                        bundle.putString("orderid", order.getId());
                        startActivity(OrderTranElectronBackAct.class, bundle);
                    }
                } else {
                    showToastShort("跳转失败，请重试");
                }
                break;
            //客户信息
            case R.id.view_goodowner:
                if (order != null) {
                    bundle.putInt("shipper_id", order.getShipper_id());
                    startActivity(GoodOwnerActivity.class, bundle);
                }
                break;
            ///////////////////////popwindowMenu////////////////////////////
            case R.id.order_know://运单须知
                // The popup menu items land here too; the notes screen gets the order's number,
                // notice and remark.
                if (order != null) {
                    bundle.putString("order_no", order.getNo());
                    bundle.putString("order_notice", order.getNotice());
                    bundle.putString("order_remark", order.getRemark());
                    startActivity(OrderNoteActivity.class, bundle);
                }
                break;
            case R.id.info_send://发送消息
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    startActivity(FeedBackActivity.class, bundle);
                }
                break;
            case R.id.service_phone://服务电话
                dialog1.dismiss();
                dialog1.showDialog("拨打客服电话", "客服电话:" + Constant.SERVICE_PHONE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        TelephonyUtils.CallSysDial(OrderTranActivity.this, Constant.SERVICE_PHONE);
                    }
                });
                break;
            case R.id.exception_info://异常信息
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    startActivity(OrderUnusualListActivity.class, bundle);
                }
                break;
            case R.id.change_confirm:
            case R.id.ordermodify:

                // Both buttons open the same two-choice dialog: the first listener opens
                // OrderTranModActivity with the whole order, the second handles a pending address
                // change.
                editOrderTranDialog.show(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", order);
                        startActivity(OrderTranModActivity.class, bundle);
                        editOrderTranDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // A pending change exists only when getAdd_chg() is set; its old and new
                        // pickup and delivery addresses fill the comparison dialog.
                        if (order != null && order.getAdd_chg() != null) {
                            tishiDialog = new CustomDialogCancel(OrderTranActivity.this,
                                    order.getAdd_chg().getOldAddr_deli(), order.getAdd_chg().getOldAddr_arri(),
                                    order.getAdd_chg().getNewAddr_deli(), order.getAdd_chg().getNewAddr_arri());
                            tishiDialog.showDialog("运单调整", "", "拒绝", "同意",

                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (ClickUtils.isFastClick()) {
                                                return;
                                            }
                                            // Reject and accept build the same ModifyAddrRequest
                                            // for the change id and differ only in setAccept;
                                            // ModifyCallBack reloads the detail when the server
                                            // reports success.
                                            ModifyAddrRequest request = new ModifyAddrRequest(order.getAdd_chg().getChg_id());
                                            request.setAccept(false);
                                            ClientAPI.requestAPIServer(OrderTranActivity.this, request.getMap(), new ModifyCallBack());

                                            tishiDialog.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (ClickUtils.isFastClick()) {
                                                return;
                                            }
                                            ModifyAddrRequest request = new ModifyAddrRequest(order.getAdd_chg().getChg_id());
                                            request.setAccept(true);
                                            ClientAPI.requestAPIServer(OrderTranActivity.this, request.getMap(), new ModifyCallBack());
                                            tishiDialog.dismiss();
                                        }
                                    });
                        } else {
                            showToastShort("暂无可调整地址");
                        }
                        // The edit dialog closes whether or not a change was found, leaving either
                        // the toast or the comparison dialog on screen.
                        editOrderTranDialog.dismiss();
                    }
                });
                break;
            case R.id.btn_load:
                // The chosen item index is passed on as the type: index 0 for loading and 1 for
                // unloading, matching the order of array.
                String[] array = {"装货确认", "卸货确认"};
                new AlertDialog.Builder(this).setTitle("装卸货确认").setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadSubmitDialog(i);
                    }
                }).create().show();
                break;
            case R.id.btn_comment:
                // Index 0 rates the shipper and 1 the platform; jumpToComment picks the comment
                // screen from that index.
                String[] comms = {"评价货主", "评价平台"};
                new AlertDialog.Builder(this).setItems(comms, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        jumpToComment(i);
                    }
                }).create().show();
                break;
            case R.id.btn_report:
                // The item index goes to abnormalJump as report_type, so index 0 is the
                // dangerous-goods report and 1 the order complaint.
                String[] reports = {"危险品举报", "运单投诉"};
                new AlertDialog.Builder(this).setTitle("投诉/举报").setItems(reports, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        abnormalJump(i);
                    }
                }).create().show();
                break;
            case R.id.btn_receipt_look:
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    startActivity(OrderTranConfirmElectronBackActivity.class, bundle);
                }
                break;
            case R.id.three_protocol:
                // With a prcId of 0 only the toast is shown. Otherwise the PDF is downloaded on
                // the first click and reopened from pdfFile on later ones, as long as
                // prcDownLoaded is true.
                if (order != null && order.getPrcId() != 0) {
                    if (prcDownLoaded) {
                        openFile();
                    } else {
                        getProtocolUrl();
                    }
                } else {
                    showToastShort("运单协议正在生成中,请稍后刷新查看");
                }
                break;
            case R.id.ll_arrow:
                // Folds or unfolds the fee rows in view_pay; both arrow images are swapped
                // together so they match the state.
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
            case R.id.tv_goods_detail:
                // Shows or hides the extra goods lines in tv_detail_2 and switches the link text
                // between the two labels.
                if (tv_detail_2.getVisibility() == View.GONE) {
                    tv_detail_2.setVisibility(View.VISIBLE);
                    tv_goods_detail.setText("隐藏详情");
                } else {
                    tv_detail_2.setVisibility(View.GONE);
                    tv_goods_detail.setText("详情");
                }
                break;
            case R.id.tv_from_address:
                // The listeners for these two address views are set only in handlerMsg, so the
                // lists are filled by the time a click gets here. The first address's gpsx and
                // gpsy go to the map chooser joined by a comma, e.g. 116.3 and 39.9 give
                // "116.3,39.9".
                mapChooseDialog.show(orderAddressTiHuo.get(0).getGpsx() + "," + orderAddressTiHuo.get(0).getGpsy());
                break;
            case R.id.tv_end_address:
                mapChooseDialog.show(orderAddressShouHuo.get(0).getGpsx() + "," + orderAddressShouHuo.get(0).getGpsy());
                break;
            case R.id.tv_title_bar_save://申诉风险按钮
                // The title-bar appeal uses report type 2, which abnormalJump sends to
                // OrderRiskActivity.
                abnormalJump(2);
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing if mLateOrder is null. Otherwise type 0 opens OrderTranCommentActivity and any
     * other value OrderTranCommentV2PAct; the pickup time comes from orderAddressView as set in
     * handlerMsg.
     */
    private void jumpToComment(int type) {
        if (mLateOrder != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(LateOrder.class.getSimpleName(), mLateOrder);
            bundle.putInt("shipper_id", order.getShipper_id());
            bundle.putString("tihuo_time", orderAddressView.getStartTime());
            bundle.putInt("commit_type", type);
            if(type == 0){
                startActivity(OrderTranCommentActivity.class, bundle);
            }else{
                startActivity(OrderTranCommentV2PAct.class, bundle);
            }
        }
    }

    /**
     * Asks before dialling: the message names the link type, the contact and the number, and only
     * the second listener calls addresses.getTel(). addresses is final so the inner listener can
     * read it.
     */
    private void showCallDialog(final OrderAddress addresses, String linkType) {
        dialog1.showDialog("拨打电话", "即将拨打" + linkType + "\r\n"
                + addresses.getLinkman() + " 的电话" + addresses.getTel(), "取消", "好", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                TelephonyUtils.CallSysDial(OrderTranActivity.this, addresses.getTel());
            }
        });
    }

    /**
     * Lists every pickup and delivery contact built in handlerMsg; choosing one passes its
     * OrderAddress and type label on to showCallDialog.
     */
    private void showAddressTel(List<OrderAddressDialog> orderAddresses) {
        if (orderAddresses.size() == 0) {
            return;
        }

        if (orderAddresses.size() > 0) {
            final CustomListDialog dialog = new CustomListDialog(this, "联系托运人", orderAddresses);
            dialog.setOnListItemClickListener(new CustomListDialog.OnListItemClickListener() {
                @Override
                public void listItemClickListener(OrderAddress address, String linkType) {
                    showCallDialog(address, linkType);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_tran);
    }

    @Override
    public void initUI() {
        ll_change_status = (LinearLayout) findViewById(R.id.ll_change_status);
        warnning = (ImageView) findViewById(R.id.warnning);
        editOrderTranDialog = new EditOrderTranDialog(this);
        agent_layout = (LinearLayout) findViewById(R.id.agent_layout);
        agent_name = (TextView) findViewById(R.id.agent_name);
        ordermodify = (Button) findViewById(R.id.ordermodify);
        order_cost = (LinearLayout) findViewById(R.id.order_cost);
        ////////////////////一段运单
        ll_one_address = findViewById(R.id.ll_one_address);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_from_address = findViewById(R.id.tv_from_address);
        tv_mileage = findViewById(R.id.tv_mileage);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_end_address = findViewById(R.id.tv_end_address);
//头部
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        bt_title_bar_cancel = (ImageView) findViewById(R.id.bt_title_bar_cancel);
        tv_title_bar_title.setText(getString(R.string.order_run_detail));
        /**********申诉风险相关功能******/
        bt_title_bar_cancel.setOnClickListener(this);
        tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
        tv_title_bar_save.setText("申诉");
        tv_title_bar_save.setOnClickListener(this);
        tv_carnet_is_hide = (LinearLayout) findViewById(R.id.tv_carnet_is_hide);
        order_contextmenu = (ImageView) findViewById(R.id.order_contextmenu);
        // The menu icon starts hidden; when visible, its click toggles the popup built in
        // showPopupwindowMenu.
        order_contextmenu.setVisibility(View.GONE);
        order_contextmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupwindowMenu();
            }
        });
        scl_content = findViewById(R.id.scl_content);
        //内容
        tv_runorder_no = (TextView) findViewById(R.id.tv_runorder_no);
        tv_runorder_daoshou = (TextView) findViewById(R.id.tv_runorder_daoshou);
        orderAddressView = (OrderAddressView2) findViewById(R.id.orderAddressView);
        tv_runorder_goods = (TextView) findViewById(R.id.tv_runorder_goods);
        tv_runorder_goods_cargo = (TextView) findViewById(R.id.tv_runorder_goods_cargo);
        tv_runorder_des = (TextView) findViewById(R.id.tv_runorder_des);
        tv_runorder_car = (TextView) findViewById(R.id.tv_runorder_car);
        // 托运人
        view_goodowner = findViewById(R.id.view_goodowner);
        tv_goodowner_name = (TextView) findViewById(R.id.tv_goodowner_name);
        rtb_tv_goodowner_lv = (RatingBar) findViewById(R.id.rtb_tv_goodowner_lv);
        view_goodowner.setOnClickListener(this);
        btn_gettihuo = (Button) findViewById(R.id.btn_gettihuo);
        btn_getshouhuo = (Button) findViewById(R.id.btn_getshouhuo);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        btn_receipt_look = (Button) findViewById(R.id.btn_receipt_look);
        btn_gettihuo.setOnClickListener(this);
        btn_getshouhuo.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        btn_receipt_look.setOnClickListener(this);
        //托运人
        goodsowner = (ImageButton) findViewById(R.id.goodsowner);
        usercamera = (ImageButton) findViewById(R.id.usercamera);
        receiptupload = (Button) findViewById(R.id.receiptupload);
        goodsowner.setOnClickListener(this);
        usercamera.setOnClickListener(this);
        ordermodify.setOnClickListener(this);
        receiptupload.setOnClickListener(this);
        //费用相关
        view_pay = (LinearLayout) findViewById(R.id.view_pay);
        tv_mileage = findViewById(R.id.tv_mileage);
        three_protocol = (TextView) findViewById(R.id.three_protocol);
        three_protocol.setOnClickListener(this);
        agent_layout = (LinearLayout) findViewById(R.id.agent_layout);
        tv_carnet_permission = (TextView) findViewById(R.id.tv_carnet_permission);
        tv_change_status = findViewById(R.id.tv_change_status);
        change_confirm = findViewById(R.id.change_confirm);
        change_confirm.setOnClickListener(this);

        view_account = (LinearLayout) findViewById(R.id.view_account);
        tv_ebank_info = (TextView) findViewById(R.id.tv_ebank_info);
        tv_card_info = (TextView) findViewById(R.id.tv_card_info);

        tv_goods_detail = findViewById(R.id.tv_goods_detail);
        tv_detail_1 = findViewById(R.id.tv_detail_1);
        tv_detail_2 = findViewById(R.id.tv_detail_2);
        tv_goods_detail.setOnClickListener(this);

        ll_arrow = findViewById(R.id.ll_arrow);
        iv_arrow_1 = findViewById(R.id.iv_arrow_1);
        iv_arrow_2 = findViewById(R.id.iv_arrow_2);
        ll_arrow.setOnClickListener(this);

        btn_load = (Button) findViewById(R.id.btn_load);
        btn_load.setOnClickListener(this);
        btn_report = (Button) findViewById(R.id.btn_report);
        btn_report.setOnClickListener(this);

        // The layout view is cast to DragFloatActionButton and stored in a FloatingActionButton
        // field; its click opens the trace screen.
        clockIn_bt = (DragFloatActionButton) findViewById(R.id.clockIn_bt);
        clockIn_bt.setOnClickListener(this);

        mDialog = new CustomDialog(this);
        mDialog.setThird("危险品举报");

        ll_risk = findViewById(R.id.ll_risk);
        tv_risk = findViewById(R.id.tv_risk);
    }

    /**
     * Builds the popup on first use and shows it below order_contextmenu, 25 pixels down; later
     * calls toggle it. Its four items route through onClick because this activity is their
     * listener.
     */
    public void showPopupwindowMenu() {
        if (popupWindowMenu == null) {
            View view = View.inflate(this, R.layout.activity_order_tran_menu, null);
            View order_know = view.findViewById(R.id.order_know);
            View info_send = view.findViewById(R.id.info_send);
            View service_phone = view.findViewById(R.id.service_phone);
            View exception_info = view.findViewById(R.id.exception_info);

            order_know.setOnClickListener(this);
            info_send.setOnClickListener(this);
            service_phone.setOnClickListener(this);
            exception_info.setOnClickListener(this);

            popupWindowMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set along with focusable and outside-touchable so that a
            // touch outside the popup or the back key can dismiss it.
            popupWindowMenu.setBackgroundDrawable(new BitmapDrawable());
            popupWindowMenu.setFocusable(true);
            popupWindowMenu.setOutsideTouchable(true);
            popupWindowMenu.showAsDropDown(order_contextmenu, 0, 25);
        } else {
            if (popupWindowMenu.isShowing()) {
                popupWindowMenu.dismiss();
            } else {
                popupWindowMenu.showAsDropDown(order_contextmenu, 0, 25);
            }
        }
    }

    @Override
    public void initData() {
        dialog1 = new CustomDialog1(this);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            mLateOrder = (LateOrder) extras
                    .getSerializable(LateOrder.class.getSimpleName());
            if (mLateOrder == null) {
                mLateOrder = new LateOrder();
                mLateOrder.setId(extras.getString("orderid"));
                mLateOrder.setGoostype(extras.getString("goostype"));
            }
        } else {
            mLateOrder = new LateOrder();
        }
        mapChooseDialog = new MapChooseDialog(this);
        getLocationInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from screens opened here, so the detail and
        // button states refresh after changes made elsewhere.
        if (mLateOrder != null && !TextUtils.isEmpty(mLateOrder.getId())) {
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", mLateOrder.getId());
            HttpServices.execute(this, new RequestCallBack(RUNORDER_DETAIL),
                    HttpClient.getService(ApiService.class).getRunOrderDetail(params));
        }
    }


    /**
     * Creates the client, an empty LocationInfo and the listener before the permission check, so
     * mLocationInfo is not null afterwards even without permission. Options are set and the client
     * started only when checkPermisssion returns true; request code 1110 goes with that check.
     */
    public void getLocationInfo() {
        mLocationClient = new LocationClient(this);
        mLocationInfo = new LocationInfo();
        myLocationListener = new MyLocationListener();
        boolean hasPermision = Permission.checkPermisssion(OrderTranActivity.this,
                this, 1110, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        if (hasPermision) {
            try {
                if (mLocationClient != null) {
                    initLocation();
                    // start is skipped if the client already runs. Exceptions from setup or start
                    // are only printed, and mLocationInfo then keeps no reading.
                    if (!mLocationClient.isStarted()) {
                        mLocationClient.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initLocation() {
        // High-accuracy mode with GPS, addresses and location descriptions in bd09ll coordinates.
        // A scan span of 1000 ms asks for a reading every second until the listener stops the
        // client.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        if (null != myLocationListener) {
            mLocationClient.registerLocationListener(myLocationListener);
        }
    }

    /**
     * Receives readings from the client registered in initLocation and keeps the first one that
     * has an address in mLocationInfo.
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Delivers the most recent location fix associated with the event.  The field
         * {@link BDLocation#getLocType()} should be checked to determine
         * what information can be retrieved from the <code>BDLocation</code>.
         *
         * @param location A <code>BDLocation</code> encapsulating the location
         *                 fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // Location types 162 through 167 are treated as failures and only logged.
            if (location.getLocType() >= 162 && location.getLocType() <= 167) {
                L.e("定位失败");
                return;
            }
            String addrStr = "";
            if (location != null && location.getAddrStr() != null && location.getAddrStr().length() >= 2) {
                if (!TextUtils.isEmpty(location.getLocationDescribe())) {
                    // The first two characters of the address string are cut off, so a shorter one
                    // counts as none. mLocationInfo is updated only when an address string is
                    // present, so an empty AddrStr later means no fix has arrived yet.
                    addrStr = location.getAddrStr().substring(2) + location.getLocationDescribe();
                } else {
                    addrStr = location.getAddrStr().substring(2);
                }
                // Coordinates and region fields are copied only together with the address, so all
                // of mLocationInfo comes from the same reading.
                mLocationInfo.setLatitude(location.getLatitude());
                mLocationInfo.setLongitude(location.getLongitude());
                mLocationInfo.setProvince(location.getProvince());
                mLocationInfo.setCity(location.getCity());
                mLocationInfo.setDistrict(location.getDistrict());
                mLocationInfo.setAddrStr(addrStr);

                // Stopping here turns the one-second scan into a single reading; later clock-ins
                // and load confirmations reuse it, and no code here restarts the client.
                mLocationClient.stop();

            } else {
                L.e("获取定位描述信息失败");
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        // 处理item的点击事件
        switch (item.getItemId()) {
            case R.id.order_know:
                bundle.putString("order_no", order.getNo());
                bundle.putString("order_notice", order.getNotice());
                bundle.putString("order_remark", order.getRemark());
                startActivity(OrderNoteActivity.class, bundle);
                break;
            case R.id.info_send:
                bundle.putString("orderid", order.getId());
                startActivity(FeedBackActivity.class, bundle);
                break;
            case R.id.service_phone:
                dialog1.dismiss();
                dialog1.showDialog("拨打客服电话", "客服电话:" + Constant.SERVICE_PHONE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        TelephonyUtils.CallSysDial(OrderTranActivity.this, Constant.SERVICE_PHONE);
                    }
                });
                break;
            case R.id.exception_info:
                bundle.putString("orderid", order.getId());
                startActivity(OrderUnusualListActivity.class, bundle);
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Parses a detail JSON string and redraws the screen from it. An empty string hides the
     * content, opens OrderActivity for the same order id with status -3 and the ORDER_MISS origin,
     * and closes this screen. It runs on each detail response, so view_pay and orderAddressDialog
     * are rebuilt rather than appended to.
     */
    private void handlerMsg(String result) {
        if (TextUtils.isEmpty(result)) {
            scl_content.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("orderid", mLateOrder.getId());
            bundle.putInt("status", -3);
            bundle.putInt("orderfrom", OrderActivity.ComeFrom.ORDER_MISS);
            startActivity(OrderActivity.class, bundle);
            iActManage.finishActivity(this);
        } else {
            order = GsonUtils.fromJson(result, RunOrderDetail.class);
            if (order != null && order.getAdd_chg() != null) {
                warnning.setVisibility(View.VISIBLE);
            } else {
                warnning.setVisibility(View.GONE);
            }
            // These fields are copied into mLateOrder because the button states, jumpToComment and
            // getShippingNoteInfo all read mLateOrder rather than order.
            mLateOrder.setFromcity(order.getFromcity());
            mLateOrder.setTocity(order.getTocity());
            mLateOrder.setStatus(order.getStatus());
            mLateOrder.setNo(order.getNo());
            mLateOrder.setOrd_mode(order.getOrd_mode());
            mLateOrder.setFromCode(order.getFromcode());
            mLateOrder.setToCode(order.getTocode());
            // A mileage already in mLateOrder, such as one from the LateOrder passed in, is kept;
            // the detail's mileage is used only when it is empty, and the label reads like
            // "120公里".
            if (TextUtils.isEmpty(mLateOrder.getMileage())) {
                mLateOrder.setMileage(order.getMileage());
            }
            if (!TextUtils.isEmpty(mLateOrder.getMileage())) {
                tv_mileage.setText(mLateOrder.getMileage() + "公里");
            }
            // getOrderAddress(1) feeds the delivery list and getOrderAddress(0) the pickup list;
            // both are iterated below, so neither may be null.
            orderAddressShouHuo = order.getOrderAddress(1);
            orderAddressTiHuo = order.getOrderAddress(0);

            tv_runorder_no.setText(order.getNo());
            // The agent's pay rule hides the amount label here and also suppresses the fee rows
            // below; otherwise getRealPay is shown formatted by StringUtils.formatPriceAnd.
            if (order.getAgentRight() != null && order.getAgentRight().isPayRule()) {
                tv_runorder_daoshou.setVisibility(View.GONE);
            } else {
                tv_runorder_daoshou.setText(StringUtils.formatPriceAnd(order.getRealPay()));
            }

            // Clearing first stops rows from piling up when the detail is loaded again after
            // onStart or an accepted change.
            if (view_pay.getChildCount() > 0) {
                view_pay.removeAllViews();
            }
            // Fee rows are built only when a charge exists and the agent lacks the pay rule. Each
            // entry of getAll gives one row, and its detail lines come from getStep under the same
            // key, which must be present.
            if (order.getCharge() != null && (order.getAgentRight() == null || !order.getAgentRight().isPayRule())) {
                OrderCharge charge = order.getCharge();
                Map<String, OrderCharge.Step> map = charge.getAll();
                Map<String, List<OrderCharge.StepDtl>> detailMap = charge.getStep();

                LayoutInflater mInflater = getLayoutInflater();
                for (Map.Entry<String, OrderCharge.Step> entry : map.entrySet()) {
                    String key = entry.getKey();
                    OrderCharge.Step step = entry.getValue();
                    View view = mInflater.inflate(R.layout.tran_pay_detail_item, null);
                    TextView tv_charge = view.findViewById(R.id.tv_charge);
                    TextView tv_charge_mx = view.findViewById(R.id.tv_charge_mx);
                    tv_charge.setText(step.getStepName() + "：" + step.getAmount() + "元");

                    // Detail lines are joined with a newline between them but none after the last:
                    // "A：10元" and "B：5元" give "A：10元\nB：5元".
                    String stepMx = "";
                    List<OrderCharge.StepDtl> stepDtlList = detailMap.get(key);
                    for (int i = 0; i < stepDtlList.size(); i++) {
                        stepMx += stepDtlList.get(i).getTypeName() + "：" + stepDtlList.get(i).getAmount() + "元";
                        if (i < stepDtlList.size() - 1) {
                            stepMx += "\n";
                        }
                    }
                    tv_charge_mx.setText(stepMx);

                    view_pay.addView(view);

                }
                // The fold arrow appears only once fee rows exist; an agent holding both rules
                // hides it again further down.
                ll_arrow.setVisibility(View.VISIBLE);
            }

            // The account block appears when card or e-bank info exists; each list becomes lines
            // of step, a full-width colon, then info.
            if (order.getAccount() != null && (order.getAccount().getCard_info() != null || order.getAccount().getEbank_info() != null)) {
                view_account.setVisibility(View.VISIBLE);
                List<Map<String, String>> card_info = order.getAccount().getCard_info();
                String cardStr = "";
                if (card_info != null) {
                    for (Map<String, String> map : card_info) {
                        cardStr += map.get("step") + "：" + map.get("info");
                        cardStr += "\n";
                    }
                }
                if (!TextUtils.isEmpty(cardStr)) {
                    // Every line got a trailing newline, so the last character is cut: entries
                    // (first, x) and (second, y) give "first：x\nsecond：y".
                    cardStr = cardStr.substring(0, cardStr.length() - 1);
                    tv_card_info.setVisibility(View.VISIBLE);
                    tv_card_info.setText(cardStr);
                }

                List<Map<String, String>> ebank_info = order.getAccount().getEbank_info();
                String ebankStr = "";
                if (ebank_info != null) {
                    for (Map<String, String> ebankMap : ebank_info) {
                        ebankStr += ebankMap.get("step") + "：" + ebankMap.get("info");
                        ebankStr += "\n";
                    }
                }
                if (!TextUtils.isEmpty(ebankStr)) {
                    ebankStr = ebankStr.substring(0, ebankStr.length() - 1);
                    tv_ebank_info.setVisibility(View.VISIBLE);
                    tv_ebank_info.setText(ebankStr);
                }
            }


            // The contact list starts fresh: pickups come first, numbered from 1, then deliveries
            // numbered from 1 again, so two pickups and one delivery give 提货点1, 提货点2, 卸货点1.
            List<String> fromAddress = new ArrayList<String>();
            List<String> toAddress = new ArrayList<String>();
            orderAddressDialog = new ArrayList<>();
            int tihuoNum = 1;
            for (OrderAddress address : orderAddressTiHuo) {
                fromAddress.add(address.getAddress());

                OrderAddressDialog orderAddressDialog1 = new OrderAddressDialog();
                orderAddressDialog1.setTypeName("提货点" + (tihuoNum));
                orderAddressDialog1.setOrderAddress(address);
                orderAddressDialog.add(orderAddressDialog1);
                tihuoNum++;
            }
            int shouhuoNum = 1;
            for (OrderAddress address : orderAddressShouHuo) {
                toAddress.add(address.getAddress());

                OrderAddressDialog orderAddressDialog1 = new OrderAddressDialog();
                orderAddressDialog1.setTypeName("卸货点" + (shouhuoNum));
                orderAddressDialog1.setOrderAddress(address);
                orderAddressDialog.add(orderAddressDialog1);
                shouhuoNum++;
            }
            // More than two addresses in total selects the multi-segment view: one pickup plus one
            // delivery, two addresses, keeps the single-segment layout, while three switch to
            // orderAddressView.
            if (order.getOrderAddress() != null && order.getOrderAddress().size() > 2) {
                /**
                 * 多段运单
                 */
                ll_one_address.setVisibility(View.GONE);
                orderAddressView.setVisibility(View.VISIBLE);
            } else {
                /**
                 * 一段运单
                 */
                ll_one_address.setVisibility(View.VISIBLE);
                orderAddressView.setVisibility(View.GONE);


            }
            // Only the first 16 characters of each time are shown, so "yyyy-MM-dd HH:mm:ss" loses
            // its seconds; a shorter string would make substring throw. Both address lists need at
            // least one entry here.
            tv_start_time.setText(orderAddressTiHuo.get(0).getDeli_time().substring(0, 16));
            tv_from_address.setText(orderAddressTiHuo.get(0).getAddress());
            tv_end_time.setText(orderAddressShouHuo.get(0).getDeli_time().substring(0, 16));
            tv_end_address.setText(orderAddressShouHuo.get(0).getAddress());
            // One location icon bounded to 60 by 60 is drawn at the right of both address views,
            // and their click listeners are set only now, when the coordinates read in onClick
            // exist.
            Drawable left = getResources().getDrawable(R.drawable.location_click);
            left.setBounds(0, 0, 60, 60);
            tv_from_address.setCompoundDrawables(null, null, left, null);
            tv_from_address.setOnClickListener(this);
            tv_end_address.setCompoundDrawables(null, null, left, null);
            tv_end_address.setOnClickListener(this);


            // The multi-segment view gets the full address lists and the first times;
            // jumpToComment later reads its start time.
            orderAddressView.setStartAddress(fromAddress);
            orderAddressView.setStartTime(orderAddressTiHuo.get(0).getDeli_time().substring(0, 16));
            orderAddressView.setEndAddress(toAddress);
            orderAddressView.setEndTime(orderAddressShouHuo.get(0).getDeli_time().substring(0, 16));
            orderAddressView.setMileage(order.getMileage());

            // The goods line is the description, two spaces, then the ratio text (empty when
            // null), volume and weight; with no ratio, volume 3 and weight 5 the description is
            // followed by four spaces and "3方/5吨".
            tv_runorder_goods.setText(order.getGoodsDes() + "  " + String.format("%1$s  %2$s方/%3$s吨", order.getGoodTypeRatio_text() == null ? "" : order.getGoodTypeRatio_text(), order.getVolume(), order.getWeight()));
            // An empty cargo value shows as "0元".
            tv_runorder_goods_cargo.setText((StringUtils.isEmpty(order.getCargo_value())?"0":order.getCargo_value()) + "元");
            StringBuffer stringBuffer = new StringBuffer();
            // The first goods entry goes to tv_detail_1 and the rest, one per line, to
            // tv_detail_2, with each comma replaced by three spaces; the toggle is hidden for a
            // single entry. A present list needs at least one entry.
            if (order.getGoods() != null) {
                if (order.getGoods().size() == 1) {
                    tv_goods_detail.setVisibility(View.GONE);
                } else {
                    tv_goods_detail.setVisibility(View.VISIBLE);
                }
                tv_detail_1.setText(order.getGoods().get(0).replace(",", "   "));

                for (int i = 1; i < order.getGoods().size(); i++) {
                    stringBuffer.append(order.getGoods().get(i) + "\n");
                }

                tv_detail_2.setText(stringBuffer.toString().replace(",", "   "));
            }

            setDes();

            // When a repute exists and ord_mode is neither 5 nor 15, the shipper name and rating
            // are written into the shipper views.
            if (order.getRepute() != null && mLateOrder.getOrd_mode() != 5 && mLateOrder.getOrd_mode() != 15) {
                view_goodowner.setVisibility(View.GONE);
                tv_goodowner_name.setText(order.getRepute().getShipperName());
                rtb_tv_goodowner_lv.setRating(order.getRepute().getRate());
            } else {
                view_goodowner.setVisibility(View.GONE);
            }

            // Statuses at or past ORDER_BACK_CONFIRM count as finished: the receipt and comment
            // buttons appear and comment is enabled, while modify and upload vanish; earlier
            // statuses get the reverse. The agent and change blocks below can still override
            // ordermodify, so their order matters.
            if (mLateOrder != null && mLateOrder.getStatus() >= Constant.OrderState.ORDER_BACK_CONFIRM) {
                //完成
                btn_receipt_look.setVisibility(View.VISIBLE);
                btn_comment.setVisibility(View.VISIBLE);

                btn_comment.setText("评价");
                ordermodify.setVisibility(View.GONE);
                receiptupload.setVisibility(View.GONE);
            } else {
                btn_comment.setVisibility(View.GONE);
                btn_receipt_look.setVisibility(View.GONE);
                ordermodify.setVisibility(View.VISIBLE);
                receiptupload.setVisibility(View.VISIBLE);
            }
            if (mLateOrder != null && mLateOrder.getStatus() >= Constant.OrderState.ORDER_BACK_CONFIRM) {
                btn_comment.setEnabled(true);
            } else {
                btn_comment.setEnabled(false);
            }
            //屏幕内容
            scl_content.setVisibility(View.VISIBLE);

            // Agent permissions are collected as "1" for the order rule and "5" for the pay rule.
            // Both together hide modification, protocol and fees and label "/接单 收款"; the order
            // rule alone labels "/接单"; the last branch runs when only the pay rule was added and
            // labels "/收款".
            if (order.getAgentRight() != null) {
                if (order.getAgentRight().getAgentId() > 0) {
                    agent_layout.setVisibility(View.VISIBLE);
                    agent_name.setText(order.getAgentRight().getAgentName());
                }

                List<String> list = new ArrayList<>();
                if (order.getAgentRight().isOrderRule()) {
                    list.add("1");
                }
                if (order.getAgentRight().isPayRule()) {
                    list.add("5");
                }
                if (list.contains("1") && list.contains("5")) {
                    ordermodify.setVisibility(View.GONE);
                    three_protocol.setVisibility(View.GONE);
                    order_cost.setVisibility(View.GONE);
                    ll_arrow.setVisibility(View.GONE);
                    tv_carnet_is_hide.setVisibility(View.VISIBLE);
                    tv_carnet_permission.setVisibility(View.VISIBLE);
                    tv_carnet_permission.setText("/接单 收款");
                } else if (list.contains("1")) {
                    tv_carnet_permission.setVisibility(View.VISIBLE);
                    tv_carnet_permission.setText("/接单");
                } else {
                    if ((list.contains("0") || list.contains("5")) && !list.contains("0")) {
                        ordermodify.setVisibility(View.GONE);
                        tv_carnet_is_hide.setVisibility(View.VISIBLE);
                        tv_carnet_permission.setVisibility(View.VISIBLE);
                        tv_carnet_permission.setText("/收款");
                    }
                }
            }
            // A change id above 0 swaps the modify button for change_confirm, and the change
            // status line appears only when isChg_show is true.
            if (order.getChg_id() > 0) {
                change_confirm.setVisibility(View.VISIBLE);
                ordermodify.setVisibility(View.GONE);

                if (order.isChg_show()) {
                    ll_change_status.setVisibility(View.VISIBLE);
                    tv_change_status.setVisibility(View.VISIBLE);
                    tv_change_status.setText(order.getChg_status_name());
                }

            } else {
                change_confirm.setVisibility(View.GONE);
                tv_change_status.setVisibility(View.GONE);
                ll_change_status.setVisibility(View.GONE);
            }
            // Runs after the blocks above so it takes effect last: a finished order with a change
            // id shows ordermodify again under the price-confirm label instead of change_confirm.
            if (mLateOrder != null && mLateOrder.getStatus() >= Constant.OrderState.ORDER_BACK_CONFIRM && order.getChg_id() > 0) {
                change_confirm.setVisibility(View.GONE);
                ordermodify.setVisibility(View.VISIBLE);
                ordermodify.setText("确认改价");
            }

            // Must follow the copies into mLateOrder above, since it reads the order number and
            // region codes from mLateOrder.
            getShippingNoteInfo();

            /**
             * 有风险标记时显示提示栏和申诉按钮
             */
            if (order.getRiskTag() == 1) {
                ll_risk.setVisibility(View.VISIBLE);
                tv_title_bar_save.setVisibility(View.VISIBLE);
            }

            // Risk names are joined with commas and the trailing comma dropped: names a and b give
            // "风险项：a,b". Empty names are skipped, and an empty list leaves only the prefix.
            if (order.getRisks() != null) {
                String riskTag = "";
                for (RunOrderDetail.Risk risk : order.getRisks()) {
                    if (!TextUtils.isEmpty(risk.getType().getName())) {
                        riskTag += risk.getType().getName() + ",";
                    }
                }
                if (riskTag.length() > 0) {
                    riskTag = riskTag.substring(0, riskTag.length() - 1);
                }
                tv_risk.setText("风险项：" + riskTag);
            }
        }
    }

    /**
     * Describes this order for LocationOpenApi with its number, the fixed serial "0000" and the
     * start and end region codes; the array is replaced on each detail response.
     */
    private void getShippingNoteInfo() {
        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
        shippingNoteInfo.setShippingNoteNumber(mLateOrder.getNo());
        shippingNoteInfo.setSerialNumber("0000");
        shippingNoteInfo.setStartCountrySubdivisionCode(mLateOrder.getFromCode());
        shippingNoteInfo.setEndCountrySubdivisionCode(mLateOrder.getToCode());
        shippingNoteInfos = new ShippingNoteInfo[]{shippingNoteInfo};
    }


    /**
     * Shows the remark only when StringUtil.isNull reports it set, and fills the vehicle line from
     * the runorder_car template with the length and getValue(getBroad()). The divider
     * tv_runorder_car_dv follows whether that text is empty.
     */
    private void setDes() {
        if (!StringUtil.isNull(order.getRemark())) {
            tv_runorder_des.setVisibility(View.VISIBLE);
            tv_runorder_des.setText(order.getRemark());
        } else {
            tv_runorder_des.setVisibility(View.GONE);
        }
        tv_runorder_car.setText(String.format(getString(R.string.runorder_car), order.getLength(), order.getValue(order.getBroad())));
        if (!StringUtils.isEmpty(tv_runorder_car.getText())) {
            findViewById(R.id.tv_runorder_car_dv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_runorder_car_dv).setVisibility(View.GONE);
        }
    }

    /**
     * Requests the protocol for order.getPrcId(); onClick calls it only when prcId is not 0 and no
     * download has finished yet.
     */
    private void getProtocolUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("prcId", order.getPrcId());
        // With download set to true the response is read as a raw body stream by
        // PicRequestCallBack, through getDownloadService rather than getService.
        params.put("download", true);
        HttpServices.execute(this, new PicRequestCallBack(),
                HttpClient.getDownloadService(ApiService.class).getProtocol(params));
    }

    /**
     * Sends the order id with longitude as gpsx and latitude as gpsy, and RequestCallBack handles
     * the answer under FIND_NEARADDR; the check for a received address happens later, in
     * addressClock.
     */
    private void findNearAddr() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", order.getId());
        params.put("gpsx", mLocationInfo.getLongitude());
        params.put("gpsy", mLocationInfo.getLatitude());
        HttpServices.execute(this, new RequestCallBack(FIND_NEARADDR),
                HttpClient.getService(ApiService.class).findNearAddr(params));
    }

    /**
     * Signs in at one clock point. It stops with a toast when no address has been received,
     * otherwise sends the order, address and driver ids with the reading's coordinates and region;
     * success shows a toast through SIGNIN_ORDER.
     */
    private void addressClock(int orderAddressId) {

        Map<String, Object> params = new HashMap<>();
        if (mLocationInfo == null || TextUtils.isEmpty(mLocationInfo.getAddrStr())) {
            showToastShort("获取当前定位异常");
            return;
        }
        params.put("orderId", order.getId());
        params.put("addrId", orderAddressId);
        params.put("driverId", myuser.getcDriver().getDriverId());
        // 定位
        params.put("gpsx", mLocationInfo.getLongitude());
        params.put("gpsy", mLocationInfo.getLatitude());

        params.put("province", mLocationInfo.getProvince());
        params.put("city", mLocationInfo.getCity());
        params.put("area", mLocationInfo.getDistrict());
        params.put("address", mLocationInfo.getAddrStr());
        HttpServices.execute(this, new RequestCallBack(SIGNIN_ORDER),
                HttpClient.getService(ApiService.class).signInOrder(params));
    }

    /**
     * requestType selects which success branch runs. Codes with no case here, such as LOADORDER, do
     * nothing on success beyond the loading dialog; failures show response.msg for every code.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        private int requestType;

        public RequestCallBack(int requestType) {
            this.requestType = requestType;
        }

        /**
         * Each request shows the shared progress dialog on the current activity, and onCompleted
         * hides it again.
         */
        @Override
        public void onStart() {
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse response = new BaseResponse(result);
            if (response.success) {
                switch (requestType) {
                    case FIND_NEARADDR:
                        // 成功后
                        clockAddressList = response.getObjList(ClockAddress.class);
                        // Exactly one nearby point signs in at once; zero or several go to
                        // toClockList, which then offers that many items.
                        if (clockAddressList.size() == 1) {
                            addressClock(clockAddressList.get(0).getId());
                        } else {
                            toClockList();
                        }
                        break;
                    case SIGNIN_ORDER:
                        showToastLong("打卡成功");
                        break;
                    case RUNORDER_DETAIL:
                        // The data string goes to handlerMsg, where an empty value closes this
                        // screen.
                        handlerMsg(response.getData());
                        break;
                    default:
                        break;
                }
            } else {
                showToastShort(response.msg);
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered and the client stopped only if the client still reports
        // itself started.
        if (null != mLocationClient && mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(myLocationListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * Offers the nearby points as single-entry maps keyed by the id as text, with region plus
     * street as value. On selection the key is parsed back, so an item keyed "42" signs in at
     * address 42.
     */
    private void toClockList() {
        List<HashMap<String, String>> items = new ArrayList<>();
        for (ClockAddress address : clockAddressList) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("" + address.getId(), address.getRegion() + address.getStreet());
            items.add(item);
        }
        ListDialog dialog = new ListDialog(this, "请选择打卡点", items);
        dialog.show();
        dialog.setOnCarItemClickListener(new ListDialog.OnCarItemClickListener() {

            @Override
            public void CarItemClickListener(String cartypeStr, HashMap<String, String> cartypeHashMap) {
                int key = 0;
                for (String k : cartypeHashMap.keySet()) {
                    key = Integer.parseInt(k);
                }
                addressClock(key);
            }
        });
    }

    // 上传货物启运信息
    private void upDeliLoc() {
        // Starts the shipping-note upload for departure; the progress dialog closes on either
        // result, and only success shows a toast.
        popDialog.show(IActivityManager.getCurrentAct());
        LocationOpenApi.start(this, shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess() {
                popDialog.hide();
                showToastShort("货物启运上传成功");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                popDialog.hide();
            }
        });
    }

    // 上传货物到达信息
    private void upArriLoc() {
        popDialog.show(IActivityManager.getCurrentAct());
        // Mirrors upDeliLoc with LocationOpenApi.stop for arrival; a failure closes the dialog
        // without a message.
        LocationOpenApi.stop(this, shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess() {
                popDialog.hide();
                showToastShort("货物到达上传成功");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                popDialog.hide();
            }
        });
    }

    /**
     * Writes the downloaded protocol body to pdfFile and opens it through openFile.
     */
    class PicRequestCallBack implements CommCallBack<ResponseBody> {

        @Override
        public void onStart() {
            popDialog.show(OrderTranActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(ResponseBody responseBody) {
            InputStream is = null;
            byte[] buf = new byte[512];
            int len = 0;
            FileOutputStream fos = null;
            try {
                // contentLength appears only in the log line and is -1 when the length is unknown.
                long total = responseBody.contentLength();
                is = responseBody.byteStream();
                fos = new FileOutputStream(pdfFile);
                long sum = 0;
                // Copies in 512-byte chunks until read returns -1, writing only len bytes of each
                // so a short final read adds no stale bytes.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    // 下载中
                    Log.w("saveFile", "file download: " + sum + " of " + total);
                }
                fos.flush();
                // Set only after the whole body is written, so a failed download leaves it false
                // and the next click downloads again.
                prcDownLoaded = true;
                // 打开文件
                openFile();

            } catch (IOException e) {
                e.printStackTrace();
                showToastShort(getString(R.string.net_timeout_error));
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close.
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 装卸货确认
     *
     * @param type 0-装货；1-卸货
     */
    private void loadSubmitDialog(final int type) {

        // Type 0 titles the dialog for loading, any other value for unloading.
        String title = type == 0 ? "装货确认" : "卸货确认";
        // A fresh CustomDialog replaces the one from initUI each time. On confirm it starts the
        // LocationOpenApi upload for the type and sends loadOrder straight away, without waiting
        // for the upload result.
        mDialog = new CustomDialog(OrderTranActivity.this);
        mDialog.setTitle(title);
        mDialog.setMessage("当前操作将对您的APP进行位置采集，确认后默认授权成功。");
        mDialog.setBtnClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) { // 装货
                    upDeliLoc();
                } else { // 卸货
                    upArriLoc();
                }
                loadOrder(type);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 装卸货确认
     *
     * @param type 0-装货；1-卸货
     */
    private void loadOrder(int type) {
        // mLocationInfo is created in getLocationInfo, so this guard only matters before initData;
        // empty region fields are sent as they are.
        if (mLocationInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", order.getId());
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("userId", myuser.getUserInfo().getUserId());
        params.put("type", type);
        // 定位
        params.put("gpsx", mLocationInfo.getLongitude());
        params.put("gpsy", mLocationInfo.getLatitude());

        params.put("province", mLocationInfo.getProvince());
        params.put("city", mLocationInfo.getCity());
        params.put("area", mLocationInfo.getDistrict());
        params.put("address", mLocationInfo.getAddrStr());

        // source is sent as 0 on every load request from this screen.
        params.put("source", 0);

        HttpServices.execute(this, new RequestCallBack(LOADORDER),
                HttpClient.getService(ApiService.class).loadOrder(params));
    }

    /**
     * Hands the fixed path of the downloaded PDF to PdfViewActivity under "protocol_file".
     */
    private void openFile() {
        Bundle bundle = new Bundle();
        bundle.putString("protocol_file", filePath);
        startActivity(PdfViewActivity.class, bundle);
    }

    /**
     * Set by PicRequestCallBack after a complete download. It lives with this activity instance,
     * so a new instance downloads again.
     */
    private boolean prcDownLoaded;

    /**
     * Callback for the address-change answer. On success with a known order id the detail is
     * requested again so the warning icon, change status and buttons refresh; the server message
     * is shown in both outcomes of onSuccess.
     */
    class ModifyCallBack implements ClientAPIAbstract.MyHttpRequestCallback {
        @Override
        public void onStart() {
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onSuccess(String content) {
            BaseResponse response = new BaseResponse(content);
            if (response.success && mLateOrder != null && !TextUtils.isEmpty(mLateOrder.getId())) {
                Map<String, Object> params = new HashMap<>();
                params.put("orderId", mLateOrder.getId());
                HttpServices.execute(OrderTranActivity.this,
                        new OrderTranActivity.RequestCallBack(RUNORDER_DETAIL), HttpClient.getService(ApiService.class).getRunOrderDetail(params));
            }
            showToastShort(response.msg);
        }

        @Override
        public void onFailure(int errCode, String tipInfo) {
            // Transport failures show the tip text; onFinish then hides the dialog.
            showToastShort(tipInfo);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }
    }

    /**
     * The PDF path sits at the root of external storage and is the same for every order, so each
     * download overwrites the previous file.
     */
    String filePath = Environment.getExternalStorageDirectory().getPath() + "/protocol.pdf";

    /**
     * Field initializers run in order, so filePath is already set when pdfFile is built from it.
     */
    File pdfFile = new File(filePath);

    /**
     * 投诉/举报
     *
     * @param report_type 0-举报危险品；1-投诉运单；2-申述风险项
     */
    private void abnormalJump(int report_type) {

        // order must be set, since its id goes into every jump.
        Bundle bundle = new Bundle();
        bundle.putString("orderid", order.getId());

        if (report_type == 0 || report_type == 1) { // 0-举报危险品；1-投诉运单
            // An existing report or complaint id is passed as suggest_id only when non-zero;
            // report_type tells FeedBackActivity which of the two kinds is meant.
            if (report_type == 0 && order.getReportId() != 0) {
                bundle.putInt("suggest_id", order.getReportId());
            } else if (report_type == 1 && order.getComplainId() != 0) {
                bundle.putInt("suggest_id", order.getComplainId());
            }
            bundle.putInt("report_type", report_type);
            startActivity(FeedBackActivity.class, bundle);
        } else {// 2-申述风险项
            startActivity(OrderRiskActivity.class, bundle);
        }
    }


}
