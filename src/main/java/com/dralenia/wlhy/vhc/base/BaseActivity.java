/*
 * Provides the common base for the app's screens. onCreate loads the stored user and the special
 * and basic configuration, caches the screen size, and registers the activity with
 * IActivityManager. It then builds the shared HTTP client, dialogs and tip popup, calls
 * createActivity, initUI and initData in that order, and starts ResidentService. Subclasses get
 * helpers for starting activities with the right_in transition, toasts that replace one another,
 * prompt and confirm dialogs that all share one CustomDialog, and a login redirect. startLocation
 * runs a one-shot Baidu location fix and reports it to the server; a successful reply shows the
 * tip popup half a second later. onStop stops location and hides the popup, and onDestroy cancels
 * this activity's requests and unregisters it.
 */
package com.dralenia.wlhy.vhc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.baidu.lbs.LocationInfo;
import com.dralenia.wlhy.vhc.common.http.AsyncHttpUtils;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.http.request.AddVhcLocRequest;
import com.dralenia.wlhy.vhc.common.util.DisplayUtils;
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.common.util.L;
import com.dralenia.wlhy.vhc.common.util.LocationUtils;
import com.dralenia.wlhy.vhc.common.widget.TipPopupWindow;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog;
import com.dralenia.wlhy.vhc.common.widget.dialog.PopDialog;
import com.dralenia.wlhy.vhc.config.CommonConfig;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.engine.BaseInfoManager;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.entity.BasicConfig;
import com.dralenia.wlhy.vhc.entity.MyUser;
import com.dralenia.wlhy.vhc.entity.SpecialConfig;
import com.dralenia.wlhy.vhc.module.person.LoginActivity;
import com.dralenia.wlhy.vhc.resident.ResidentService;
import com.dralenia.wlhy.vhc.timeselector.Utils.TextUtil;
import com.dralenia.wlhy.vhc.utils.ServiceUtils;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Declared as an OnClickListener so subclasses can pass this to their views; being abstract, each
 * subclass supplies onClick itself.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnClickListener {
    protected IActivityManager iActManage;
    protected Wl01AppContext mApplication;
    private AsyncHttpClient clientRequest;// 发送网络请求
    protected KVUsers kvUser; // 保存用户信息
    protected CustomDialog tish_dialog;// 提示框
    protected PopDialog popDialog; // 仿app加载框
    private Toast mToast;
    public MyUser myuser;

    public SpecialConfig specialConfig;
    /**
     * Static, so a cert or e-sign config loaded by one activity stays visible to every later
     * activity until another load replaces it.
     */
    public static BasicConfig.CertConfig certConfig;
    public static BasicConfig.ESignConfig eSignConfig;
    public SpecialConfig.Theme theme;
    public BasicConfig basicConfig;
    private LocationClient mLocationClient;// 定位
    private TipPopupWindow tipPopupWindow;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * First of the three hooks called from onCreate, so anything initUI depends on, such as the
     * layout, has to be set up here.
     */
    public abstract void createActivity(Bundle savedInstanceState);// 创建页面

    public abstract void initUI();

    public abstract void initData();

    /**
     * Any exception while starting, such as a class not declared in the manifest, is logged rather
     * than crashing the caller; on success the right_in / none_to transition is played.
     */
    public <T> void startActivity(Class<T> cls) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, cls);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.right_in, R.anim.none_to);
        } catch (Exception e) {
            e.printStackTrace();
            L.w("请检查配置文件，或者未定义activity");
        }

    }

    public <T> void startActivity(Class<T> cls, Bundle bundle) {
        try {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, cls);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.right_in, R.anim.none_to);
        } catch (Exception e) {
            e.printStackTrace();
            L.w("请检查配置文件，或者未定义activity");
        }

    }

    /**
     * Static form for callers that only hold a Context; if that context is not an Activity the
     * cast after startActivity throws and is logged by the catch.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        try {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, cls);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.none_to);
        } catch (Exception e) {
            e.printStackTrace();
            L.w("请检查配置文件，或者未定义activity");
        }

    }

    // 用已有的intent跳转activity
    public <T> void startActivitys(Intent intent) {
        // Unlike the Class-based forms there is no try/catch here, so a failed start propagates to
        // the caller.
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    protected <T> void startActivityForResult(Class<T> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, cls);
        BaseActivity.this.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    /**
     * Unlike the two-argument form, this overload plays no custom transition.
     */
    protected <T> void startActivityForResult(Class<T> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, cls);
        intent.putExtras(bundle);
        BaseActivity.this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kvUser = new KVUsers(this);
        myuser = MyUserManager.getInstance(this).getUser();
        // theme is set only when a special config is found; if none is stored it stays null and
        // subclasses reading it must allow for that.
        if (specialConfig == null) {
            specialConfig = BaseInfoManager.getSpecialConfig(this);
            if (specialConfig != null)
                theme = specialConfig.getTheme();
        }
        // A basic config that has a cert section replaces the static cert and e-sign configs.
        // Otherwise an existing static cert config is kept, and only when none exists yet is the
        // default built from the inline JSON with every flag set to true.
        if (basicConfig == null) {
            basicConfig = BaseInfoManager.getBasicConfig(this);
            if (basicConfig != null && basicConfig.getCertConfig() != null) {
                certConfig = basicConfig.getCertConfig();
                eSignConfig = basicConfig.geteSignConfig();
            } else if (certConfig == null) {
                // 没有缓存的证件配置：各类证件都显示，都不必传
                certConfig = GsonUtils.fromJson("{cert:true,driverHeader:true,driverLicence:true,driverLicenceRe:true,"
                        + "drivercard:true,drivercardRe:true,insurance:true,mancar:true,roadlicence:true,sweep:true,"
                        + "vhcLicence:true,vhcLicenceSide:true,vhcLicenceSideRe:true,vhcPurchaseTax:true}",
                        BasicConfig.CertConfig.class);
            }
        }
        // Width and height are measured once per process and kept in CommonConfig; zero means not
        // measured yet.
        if (CommonConfig.WIN_WIDTH == 0)
            CommonConfig.WIN_WIDTH = DisplayUtils.getWidthPx(this);
        if (CommonConfig.WIN_HEIGHT == 0)
            CommonConfig.WIN_HEIGHT = DisplayUtils.getHeightPx(this);
        // Paired with removeCurrentAct in onDestroy, so the shared activity list only holds live
        // activities.
        iActManage = IActivityManager.getInstance().addActivity(this);
        mApplication = (Wl01AppContext) getApplication();
        clientRequest = AsyncHttpUtils.getClient();
        tish_dialog = new CustomDialog(this);
        popDialog = new PopDialog(this, 1);
        tipPopupWindow = new TipPopupWindow(BaseActivity.this);
        // The hooks run after every shared field above is set, so subclasses can use kvUser, the
        // dialogs and the HTTP client inside them.
        createActivity(savedInstanceState);
        initUI();
        initData();
        startLocationService();
    }

    /**
     * Failures to start the service are logged and swallowed, so a page still opens if the service
     * cannot run.
     */
    private void startLocationService(){
        try{
            Intent intent = new Intent();
            intent.setClass(this, ResidentService.class);
            startService(intent);
        }catch (Exception e){
            e.printStackTrace();
            L.d("服务启动异常");
        }

    }
    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The service is looked up by its fully qualified class name as a string, so renaming or
        // moving ResidentService also requires changing this literal.
        if(!ServiceUtils.isServiceRunning(this,"com.dralenia.wlhy.vhc.resident.ResidentService")){
            startLocationService();
        }


        // Portrait is forced again on every resume, whatever orientation the activity was left in.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must stay paired with JPushInterface.onPause in onPause so JPush can measure time spent
        // on the page.
        JPushInterface.onResume(this);// 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 不保存fragment状态
     **/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Dropping the support library's fragment state means the FragmentManager restores no
            // fragments after recreation, so any fragments have to be added again by the subclass.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed and this activity's pending requests cancelled before
        // super.onDestroy, while the window and context are still valid.
        popDialog.hide();
        hideDialog();
        cancleClientRequest();
        iActManage.removeCurrentAct(this);
        if(tipPopupWindow != null){
            tipPopupWindow.destroy();
            tipPopupWindow = null;
        }


        super.onDestroy();
    }

    /** 取消所有请求连接 */
    protected void cancleClientRequest() {
        // Cancels only requests sent with this activity as their context; true allows requests
        // that are already running to be interrupted.
        if (clientRequest != null) {
            clientRequest.cancelRequests(this, true);
        }
    }

    /**
     * @Description: 系统toast
     */
    public void showToastShort(String hint) {
        // A null or empty hint shows nothing; the previous toast is cancelled first so rapid calls
        // show only the latest message.
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, hint, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToastLong(String hint) {
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, hint, Toast.LENGTH_LONG);
        mToast.show();
    }

    /** 提示框 */
    public void showTiShiDialog(int touchType, String title, String mess) {
        showTiShiDialog(touchType, title, mess, null);
    }

    public void showTiShiDialog(int touchType, String title, String mess, OnClickListener oc) {
        // All prompt and confirm dialogs reuse one CustomDialog instance, so it is dismissed and
        // fully reconfigured before each show; a null listener is passed through unchanged.
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, mess);
        tish_dialog.setBtnClickListener(oc);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    public void showTiShiDialog(int touchType, String title, String mess, OnClickListener oc, String btnInfo) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, mess);
        tish_dialog.setBtnClickListener(oc);
        // Same as the four-argument form but also sets the text of the centre button.
        tish_dialog.setButtonCenter(btnInfo);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    public void showTiShiDialog(String title, String mess) {
        // Uses touch type 0 and no button listener.
        showTiShiDialog(0, title, mess);
    }

    /** 确认框 */
    public void showConfirmDialog(int touchType, String title, String mess, OnClickListener oc_left,
                                  OnClickListener oc_right) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, mess);
        // Takes separate listeners for the left and right buttons; the overloads below pass null
        // for the left one.
        tish_dialog.setBtnClickListener(oc_left, oc_right);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    public void showConfirmDialog(int touchType, String title, String mess, OnClickListener oc_left,
                                  OnClickListener oc_right, String info_left, String info_right) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, mess);
        tish_dialog.setBtnClickListener(oc_left, oc_right);
        tish_dialog.setTouchType(touchType);
        // Button captions are set after the listeners and touch type, just before the dialog is
        // shown.
        tish_dialog.setButtonLeft(info_left);
        tish_dialog.setButtonRight(info_right);
        tish_dialog.show();
    }

    public void showConfirmDialog(int touchType, String title, String mess, OnClickListener oc_right) {
        showConfirmDialog(touchType, title, mess, null, oc_right);
    }

    public void showConfirmDialog(String title, String mess, OnClickListener oc_right) {
        showConfirmDialog(0, title, mess, oc_right);
    }

    /** 隐藏提示框 */
    public void hideDialog() {
        if (tish_dialog != null) {
            tish_dialog.dismiss();
        }
    }

    public void needLogin() {
        Bundle bundle = new Bundle();
        // Opens LoginActivity with is_show_back set to true in its extras.
        bundle.putBoolean("is_show_back", true);
        startActivity(LoginActivity.class, bundle);
    }

    public void needLogin(Bundle bundle) {
        // A caller's bundle is modified in place; a null bundle is replaced with a new one, so
        // LoginActivity always receives is_show_back set to true.
        if (bundle != null) {
            bundle.putBoolean("is_show_back", true);
        } else {
            bundle = new Bundle();
            bundle.putBoolean("is_show_back", true);
        }
        startActivity(LoginActivity.class, bundle);
    }

    public void startLocation() {
        // Depends on myuser as read in onCreate; if no user was stored then, no fix is requested.
        if (myuser != null) {
            getGps();
        }
    }

    /**
     * Kept as a field so that getGps registers the same listener instance that onStop later
     * unregisters.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopping the client on the first callback turns getGps into a single fix, even when
            // that result is then discarded.
            mLocationClient.stop();
            L.d("HomeActivity=getGps");
            if (location == null) {
                return;
            }
            boolean isValidLocation = LocationUtils.locationIsValid(location);
            if (!isValidLocation) {
                return;
            }
            // Nothing is sent unless a non-zero vehicle id and a non-empty push id are stored.
            kvUser = new KVUsers(BaseActivity.this);
            int vhcId = kvUser.getVhcId();
            String pushId = kvUser.getPushId();
            if (vhcId == 0) {
                return;
            }
            if (TextUtils.isEmpty(pushId)) {
                return;
            }

            // The timestamp is the device's local time in year/month/day hour:minute:second form,
            // on a 24-hour clock.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // 发送至服务器
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLocationTime(dateFormat.format(new Date()));
            locationInfo.setLatitude(location.getLatitude());
            locationInfo.setLongitude(location.getLongitude());
            locationInfo.setProvince(location.getProvince());
            locationInfo.setCity(location.getCity());
            locationInfo.setDistrict(location.getDistrict());
            locationInfo.setRadius(location.getRadius());
            String addresss;
            // The first two characters of the address are dropped and the location description is
            // appended with no separator; for example, an address "XYRoad5" with description
            // "Near" gives "Road5Near". A null address, or one shorter than 2 characters, gives an
            // empty string.
            if (location.getAddrStr() == null || location.getAddrStr().length() < 2) {
                addresss = "";// 定位结果没有地址（地址解析不可用）
            } else if (!TextUtils.isEmpty(location.getLocationDescribe())) {
                addresss = location.getAddrStr().substring(2) + location.getLocationDescribe();
            } else {
                addresss = location.getAddrStr().substring(2);
            }
            locationInfo.setAddrStr(addresss);
            // An empty address does not overwrite the last saved current address, but the report
            // is still sent.
            if (!TextUtil.isEmpty(addresss)) {
                kvUser.setCurrentAddress(addresss);
            }
            AddVhcLocRequest request = new AddVhcLocRequest(vhcId, pushId);
            request.setLocation(locationInfo);
            sendAddress(request);
        }
    };

    /**
     * 单次定位，结果上报服务器
     */
    protected void getGps() {
        // Each call builds a new LocationClient and assigns it to the field, so onStop acts on the
        // most recent one.
        mLocationClient = new LocationClient(this);
        LocationClientOption locationOption = new LocationClientOption();
        // 设置定位模式
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setIsNeedAddress(true);
        locationOption.setIsNeedLocationDescribe(true);
        // 返回的定位结果是百度经纬度
        locationOption.setCoorType("bd09ll");
        locationOption.setOpenGps(true);
        // 设置是否当GPS有效时按照1S1次频率输出GPS结果
        locationOption.setLocationNotify(false);

        mLocationClient.setLocOption(locationOption);
        // 注册监听函数
        mLocationClient.registerLocationListener(locationListener);
        L.d("HomeActivity=startGps");
        // start returns at once; the result arrives later in locationListener.onReceiveLocation.
        mLocationClient.start();
    }

    private void sendAddress(AddVhcLocRequest request) {
        // Only onSuccess does anything; failures and the start and finish events are ignored, so a
        // failed upload goes unnoticed.
        ClientAPI.requestAPIServer(this, request.getMap(), new ClientAPIAbstract.MyHttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                BaseResponse baseResponse = new BaseResponse(response);
                // The popup is shown only when the server flags success and the activity is not
                // finishing; it is checked again inside the delayed task because onDestroy may set
                // it to null, or it may already be showing, during the 500 ms wait.
                if (baseResponse.getFlag()) {
                    if (!isFinishing()) {
                        if (tipPopupWindow != null && !tipPopupWindow.isShowing()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(tipPopupWindow != null && !tipPopupWindow.isShowing() ){
                                        tipPopupWindow.showCommon();
                                    }
                                }
                            },500);

                        }

                    }

                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorCode, String content) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onStop() {
        // Unregistering and stopping here means a fix that is still pending when the page is no
        // longer visible is dropped instead of reported.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
        if (tipPopupWindow != null) {
            tipPopupWindow.hide();
        }
        super.onStop();
    }

    /**
     * Closes the OneKeyLoginManager authorization activity and removes every listener registered
     * on it.
     */
    protected void shanYanDestory() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
    }
}
