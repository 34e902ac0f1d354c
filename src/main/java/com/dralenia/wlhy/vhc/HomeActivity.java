/*
 * Main screen that holds one tab per MainTab value and runs the checks made when it opens.
 * initData starts the ACK alarm, confirms or loads the running vehicle, checks certification,
 * clears stored notifications and asks for login when there is no user. Each onStart may prompt
 * for network or GPS, based on stored flags. Each onResume looks in the clipboard for a shared
 * order code between two "$" marks, decodes it, fetches the order and offers it in a share dialog.
 * Pending-tip counts are refreshed through one delayed Handler message, so starts, tab changes and
 * refresh broadcasts merge into one request whose result updates a tab badge and the Me fragment.
 */
package com.dralenia.wlhy.vhc;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.AckAlarm;
import com.dralenia.wlhy.vhc.common.util.DeviceUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.ShareUtil;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.widget.TabIndicator;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.dralenia.wlhy.vhc.common.widget.dialog.GetShareDialog;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.engine.BaseInfoManager;
import com.dralenia.wlhy.vhc.engine.VhcStatusManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.BasicConfig;
import com.dralenia.wlhy.vhc.entity.MainTab;
import com.dralenia.wlhy.vhc.entity.PendingTip;
import com.dralenia.wlhy.vhc.entity.ShareOrder;
import com.dralenia.wlhy.vhc.entity.SpecialConfig;
import com.dralenia.wlhy.vhc.entity.VhcStatus;
import com.dralenia.wlhy.vhc.fragment.MeFragment;
import com.dralenia.wlhy.vhc.module.carordriver.MyCarActivity;
import com.dralenia.wlhy.vhc.module.im.Notifications;
import com.dralenia.wlhy.vhc.module.order.OrderActivity;
import com.dralenia.wlhy.vhc.module.person.CertifyIdActivity;
import com.dralenia.wlhy.vhc.timeselector.Utils.TextUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    /**
     * Time of the last back press that showed the exit toast; 0 means no press yet.
     */
    private long exit_time;
    private FragmentTabHost mTabHost;
    /**
     * Stores the startup check flags; onStart reads it, so it must exist before the first onStart.
     */
    private KVActivitys kvAct;
    private CustomDialog1 dialog1;
    private GetShareDialog getShareDialog;
    /**
     * Set only when the basic config is present; otherwise it keeps its old value, false at first,
     * and checkCeritify uses the real-name rule.
     */
    private boolean isEnableEsign;

    /**
     * Pending order count from the latest pending-tip response, exposed through getmOrderTipCount.
     */
    private int mOrderTipCount;

    public int getmOrderTipCount() {
        return mOrderTipCount;
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initUI() {
        // The tab host must be set up before tabs are added, because FragmentTabHost rejects
        // addTab before setup.
        initTabHost();
        initTab();

        kvAct = new KVActivitys(this);
        dialog1 = new CustomDialog1(this);
        getShareDialog = new GetShareDialog(this);
        // Choosing a shared order opens OrderActivity with the order id, orderfrom set to 2 and
        // is_opt_price set to false.
        getShareDialog.setOnClickDetailListener(new GetShareDialog.OnClickShareListener() {
            @Override
            public void onClickShare(ShareOrder shareMessage) {
                getShareDialog.dismiss();
                Bundle bun = new Bundle();
                bun.putString("orderid", shareMessage.getId());
                bun.putInt("orderfrom", 2);
                bun.putBoolean("is_opt_price", false);
                startActivity(OrderActivity.class, bun);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // checkFlags[0] gates the network check and checkFlags[1] gates the GPS check. A flag is cleared only
        // after its dialog has been shown, so each prompt appears once. While the network or GPS
        // is fine, the flag stays set and the check repeats on every start.
        int[] checkFlags = kvAct.getTOHOME();
        if (checkFlags[0] == 1) {
            int ret = DeviceUtils.checkNetworkConnection(this);
            if (ret == 0) {
                showNetDialog();
                checkFlags[0] = 0;
                // Only the network flag is cleared; the GPS flag is written back unchanged.
                kvAct.saveTOHOME(0, checkFlags[1]);
            }
        }
        if (checkFlags[1] == 1) {
            boolean ret = DeviceUtils.isOPenGps(this);
            if (!ret) {
                showGpsDialog();
                // checkFlags[0] already holds its updated value. So when flags are {1,1} and both
                // network and GPS are off, the first save writes (0,1) and this one writes (0,0).
                kvAct.saveTOHOME(checkFlags[0], 0);
            }
        }

        // Starts a pending-tip refresh on every start, debounced by refreshPendingTip.
        refreshPendingTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断剪切板，查看是否有分享的订单信息
        listenerClipBoard();
    }

    @Override
    public void initData() {
        AckAlarm.startAckBroadcast(this, 60, "com.dralenia.wlhy.vhc.receiver.ACK",
                2000, 0);

        // The first-login flag is cleared on the in-memory user before any dialog, so later calls
        // take the non-first-login branch.
        if (myuser != null && myuser.isFirstLogin()) {
            myuser.setFirstLogin(false);
            // The confirmation appears only when a vehicle is assigned and the user has more than
            // one car. With a vehicle and a car count of 1, neither branch runs, so no status
            // request is made here.
            if (myuser.getUserInfo().getVhcId() != 0 && myuser.getUserInfo().getCarNum() > 1) {
                dialog1.showDialog("请确认车辆", "当前运行车辆：" + myuser.getUserInfo().getPlate() + "\n修改请点击【我的车辆】",
                        "再想想", "我的车辆", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                                // Both buttons go on to fetch the vehicle status. "我的车辆" first
                                // opens MyCarActivity with status 1.
                                getVhcStatus();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                                Bundle bun = new Bundle();
                                bun.putInt("status", 1);
                                startActivity(MyCarActivity.class, bun);
                                getVhcStatus();
                            }
                        });
            } else if (myuser.getUserInfo().getVhcId() == 0) {
                showNoVhcDialog();
            }
        } else if (myuser != null && !myuser.isFirstLogin()) {
            // 获取车辆状态
            if (myuser.getUserInfo().getVhcId() != 0)
                getVhcStatus();
            else
                showNoVhcDialog();
        }

        // 获取GPS信息
        if (myuser != null)
            getGps();
        // 判定是否需要证件认证
        checkCeritify();

        // 清空通知
        clearNoticse();

        // 登录判断
        checkLogin();

        // Overwrites the global service phone with the value from the special config, when that
        // section exists.
        if (specialConfig != null && specialConfig.getFunc() != null) {
            Constant.SERVICE_PHONE = specialConfig.getFunc().getServicePhone();
        }

    }

    /**
     * Saves the e-sign switch and the bank type from the basic config, then asks for certification
     * if the user lacks it. Example: e-sign on and not verified prompts; e-sign off and an empty
     * real name prompts; e-sign on and verified does not.
     */
    private void checkCeritify() {
        if (myuser == null || myuser.getUserInfo() == null)
            return;
        BasicConfig basicConfig = BaseInfoManager.getBasicConfig(HomeActivity.this);
        if (basicConfig != null && basicConfig.getCertConfig() != null) {
            BasicConfig.ESignConfig config = basicConfig.geteSignConfig();
            BasicConfig.CompanyConfig companyConfig = basicConfig.getCompanyConfig();
            isEnableEsign = config.isEnableEsign();
            kvUser.saveEnableEsign(isEnableEsign);

            // The bank type is saved as true when the mode is absent or its value is 1, and as
            // false for any other value.
            if (companyConfig.getMode() != null && companyConfig.getMode().getValue() != 1) {
                kvUser.saveEBankType(false);

            } else {
                kvUser.saveEBankType(true);
            }
        }

        if ((isEnableEsign == true && myuser.getUserInfo().isVerified() == false) ||
                (isEnableEsign == false && TextUtil.isEmpty(myuser.getUserInfo().getRealName()))) {
            jumpToCerify();
        }
    }

    private void jumpToCerify() {
        // Uses a new dialog instance rather than the shared dialog1.
        final CustomDialog1 dialog = new CustomDialog1(this);
        dialog.showDialog("温馨提示", getString(R.string.enableesign_msg_no),
                "再想想", "前往认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(CertifyIdActivity.class);
                    }
                });
    }

    /**
     * Runs only when no user is present; the right button is relabelled before the confirm dialog
     * is shown.
     */
    private void checkLogin() {
        if (myuser != null)
            return;
        tish_dialog.setButtonRight("确定");
        showConfirmDialog("未登录", "登录后即可抢单，是否现在登录？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needLogin();
                hideDialog();
            }
        });
    }

    /**
     * The stored notice list is comma-separated notification ids. Non-numeric entries are skipped,
     * so "3,abc,7" cancels 3 and 7. The list is deleted afterwards in every case.
     */
    private void clearNoticse() {
        KVUsers kvUser = new KVUsers(this);
        String noticeS = kvUser.getNoticeS();
        if (!noticeS.equals("")) {
            String[] ids = noticeS.split(",");
            if (ids != null) {
                for (String id : ids) {
                    if (StringUtils.isNumber(id))
                        Notifications.cancelNotifyId(this, Integer.parseInt(id));
                }
            }
        }
        kvUser.delNoticeS();
    }

    /**
     * Needs a logged-in user with a vehicle id, which the callers check first. On success the
     * status is stored in VhcStatusManager before openActivity reads it; on failure the server
     * message is shown as a toast.
     */
    private void getVhcStatus() {
        Map<String, Object> param = new HashMap<>();
        param.put("vhcId", myuser.getUserInfo().getVhcId());

        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(HomeActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                BaseResponse response = new BaseResponse(stringObjectMap);
                if (response.success) {
                    VhcStatusManager.setVs(response.getObj(VhcStatus.class));
                    VhcStatusManager.openActivity(HomeActivity.this);
                } else {
                    showToastShort(response.msg);
                }
            }

        }, HttpClient.getService(ApiService.class).getVhcStatus(param));
    }

    /**
     * Reads the code between the last two "$" marks of the first plain-text clip. For
     * "abc$XYZ$tail" the last "$" leaves "abc$XYZ", and the text after its last "$" gives "XYZ".
     * Text after the final "$" is ignored. The decoded text must split into exactly two comma
     * parts, order id then car id; anything else is ignored.
     */
    private void listenerClipBoard() {

        // 得到剪贴板管理器
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        if (!clipboard.hasPrimaryClip()) {
            // 如果剪贴板没有内容
            return;
        }
        if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            // Only the first clip item is examined.
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item.getText() != null) {
                String identifying = item.getText().toString();
                //判断剪切板最后有无特殊标识
                int index = identifying.lastIndexOf("$");
                if (index == -1)
                    return;
                //判断第一次特殊标识位置
                String content = identifying.substring(0, index);
                int start = content.lastIndexOf("$");
                if (start == -1)
                    return;
                //获取出加密后的数据
                String code = content.substring(start + 1);
                //解密数据
                String ret = ShareUtil.decodeOrder(code);
                if (ret == null)
                    return;
                String[] rets = ret.split(",");
                if (rets.length == 2) {
                    getShareInfo(clipboard, rets[0], rets[1]);
                }
            }
        }
    }

    /**
     * 获取分享的订单信息
     *
     * @param clipboard
     * @param orderid   订单id
     * @param carid     车主id
     */
    private void getShareInfo(final ClipboardManager clipboard, String orderid, String carid) {
        Map<String, Object> param = new HashMap<>();
        // The car id from the clipboard is sent as user_Id.
        param.put("user_Id", carid);
        param.put("id", orderid);
        // No progress dialog is shown, and failures are silent.
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                BaseResponse response = new BaseResponse(stringObjectMap);
                if (response.success) {
                    // If the response has no data, the clipboard is left as it is, so the same
                    // code is tried again on the next resume.
                    if (!TextUtils.isEmpty(response.data)) {
                        hideDialog();
                        // 清除订单信息
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                        ShareOrder shareOrder = GsonUtils.fromJson(response.data, ShareOrder.class);
                        getShareDialog.setShareMessage(shareOrder);
                        getShareDialog.show();
                    }
                }
            }
        }, HttpClient.getService(ApiService.class).getShareOrderDetail(param));
    }

    /**
     * 获取订单提示
     */

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getPendingTip();
        }
    };

    private void getPendingTip() {
        // With no user, or no user info, no request is made and the badges keep their current
        // state.
        if (myuser == null || myuser.getUserInfo() == null)
            return;
        Map<String, Object> param = new HashMap<>();
        param.put("vhcId", myuser.getUserInfo().getVhcId());

        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {

            @Override
            public void onNext(Map<String, Object> response) {
                BaseResponse rsp = new BaseResponse(response);
                if (rsp.success) {
                    PendingTip pendingTip = GsonUtils.fromJson(rsp.getData(), PendingTip.class);
                    if (pendingTip != null) {
                        // The cast holds because initTab gives every tab a TabIndicator; the index
                        // comes from MainTab.ROB_GOODS.
                        TabIndicator tabView = (TabIndicator) mTabHost.getTabWidget().getChildTabViewAt(MainTab.ROB_GOODS.getIdx());
                        // A recommend count of 5 shows "5" on the badge; 0 or less hides it.
                        if (pendingTip.getRecommand() > 0) {
                            tabView.getTv_msgnum().setVisibility(View.VISIBLE);
                            tabView.getTv_msgnum().setText(String.valueOf(pendingTip.getRecommand()));
                        } else {
                            tabView.getTv_msgnum().setVisibility(View.GONE);
                        }
                        mOrderTipCount = pendingTip.getOrder();
                        // The fragment tag is the class simple name because initTab used that as
                        // the tab tag, and FragmentTabHost tags fragments by tab tag; the fragment
                        // is null until its tab has been created.
                        MeFragment me = (MeFragment) getSupportFragmentManager().findFragmentByTag(MeFragment.class.getSimpleName());
                        if (me != null) me.setOrderTip(mOrderTipCount > 0);
                    }
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onStart() {
            }

        }, HttpClient.getService(ApiService.class).pendingTip(param));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press, or a press 2000 ms or more after the last one, shows the toast and
            // stores the time. Example: presses at 10000 and 11500 ms differ by 1500, so the
            // second finishes every activity; a press at 12500 after a toast at 10000 shows the
            // toast again.
            if (exit_time <= 0 || System.currentTimeMillis() - exit_time >= 2 * 1000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exit_time = System.currentTimeMillis();
                return false;
            } else {
                iActManage.finishAll();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

    }

    private void initTabHost() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed in homeTabContent; this activity is registered as listener so
        // each tab change refreshes the tips.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.homeTabContent);
        mTabHost.setOnTabChangedListener(this);
    }

    private void initTab() {
        // One tab per MainTab value in declaration order, each tagged with its fragment class's
        // simple name.
        MainTab[] tabs = MainTab.values();
        final int size = tabs.length;
        for (int i = 0; i < size; i++) {
            MainTab mainTab = tabs[i];
            TabHost.TabSpec tab = mTabHost.newTabSpec(mainTab.getClz().getSimpleName());

            TabIndicator indicator = new TabIndicator(this);
            indicator.setMyText(mainTab.getResIcon(), mainTab.getResName());
            // Theme icons replace the defaults only for tab indices 0, 1 and 2, and only when both
            // the normal and the selected icon are present.
            if (specialConfig != null && specialConfig.getTheme() != null) {
                SpecialConfig.Theme theme = specialConfig.getTheme();
                if (mainTab.getIdx() == 0) {
                    if (theme.getHomeNormalIcon() != null && theme.getHomeSelectedIcon() != null)
                        indicator.setMyIcon(theme.getHomeNormalIcon().getFilePath(), theme.getHomeSelectedIcon().getFilePath());
                } else if (mainTab.getIdx() == 1) {
                    if (theme.getOrderNormalIcon() != null && theme.getOrderSelectedIcon() != null)
                        indicator.setMyIcon(theme.getOrderNormalIcon().getFilePath(), theme.getOrderSelectedIcon().getFilePath());
                } else if (mainTab.getIdx() == 2) {
                    if (theme.getMeNormalIcon() != null && theme.getMeSelectedIcon() != null)
                        indicator.setMyIcon(theme.getMeNormalIcon().getFilePath(), theme.getMeSelectedIcon().getFilePath());
                }
            }
            tab.setIndicator(indicator);
            mTabHost.addTab(tab, mainTab.getClz(), null);
        }
        mTabHost.getTabWidget().setDividerDrawable(null);
    }

    @Override
    public void onTabChanged(String tabId) {
        refreshPendingTip();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }


    private void showGpsDialog() {
        dialog1.showDialog("设置GPS", "请在 设置 > 定位服务 中打开定位", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openGPS(HomeActivity.this);
                dialog1.dismiss();
            }
        });
    }

    private void showNetDialog() {
        dialog1.showDialog("设置网络", "请在 设置 > 移动网络 中开启网络", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openWifi(HomeActivity.this);
                dialog1.dismiss();
            }
        });
    }

    private void showNoVhcDialog() {
        dialog1.showDialog("没有运行车辆", "请联系车主添加您为运行车辆", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to UMShareAPI so the share SDK can complete its
        // flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A refreshtips broadcast triggers the same debounced pending-tip refresh.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dralenia.wlhy.vhc.refreshtips".equals(intent.getAction())) {
                refreshPendingTip();
            }
        }
    };

    private void refreshPendingTip() {
        // Removing any pending message first makes calls merge. For example, calls at 0 ms and 200
        // ms produce one request at 700 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500L);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dralenia.wlhy.vhc.refreshtips");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
        // Releases the share SDK's hold on this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }
}
