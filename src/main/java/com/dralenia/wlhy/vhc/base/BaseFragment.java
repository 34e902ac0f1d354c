/*
 * Gives fragments the same helpers as BaseActivity. Attaching records the host activity and
 * application, and onCreate builds KVUsers, the user, the HTTP client and the dialogs against that
 * activity. onCreateView inflates the root view and calls initData only the first time; later
 * calls reuse the cached view after detaching it from its old parent. lazyInitData runs at most
 * once, as soon as the root view exists and the fragment is marked visible; this is checked from
 * both onViewCreated and setUserVisibleHint. onDestroyView cancels requests and closes dialogs,
 * and onDetach clears the activity reference.
 */
package com.dralenia.wlhy.vhc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.common.http.AsyncHttpUtils;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog;
import com.dralenia.wlhy.vhc.common.widget.dialog.PopDialog;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.MyUser;
import com.dralenia.wlhy.vhc.module.person.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;

public abstract class BaseFragment extends Fragment implements OnClickListener {
    /** 用于标记当前Fragment的标识位 */
    protected static final String INDEX = "index";
    /** 当前Fragment的标记值 */
    protected int mIndex;
    /**
     * Replaced by each startActivity helper call; created in onCreate only if not already set.
     */
    protected Intent intent;
    protected Activity act;
    protected Wl01AppContext mApplication;
    protected MyUser myuser; // 基本信息管理
    private Toast mToast;
    /**
     * Never reset, so lazyInitData runs once per fragment instance, even if its view is destroyed
     * and created again.
     */
    private boolean isInitData = false;

    protected CustomDialog tish_dialog;// 提示框
    protected PopDialog popDialog; // 仿app加载框
    protected KVUsers kvUser; // 保存用户信息
    private AsyncHttpClient clientRequest;// 发送网络请求


    public int getIndex() {
        return mIndex;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the host is also recorded from this older callback; onAttach(Context) below
        // records it on every level, and recording it twice is harmless.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host context is not an Activity.
        this.act = (Activity) context;
        mApplication = (Wl01AppContext) act.getApplication();
    }

    /**
     * @param savedInstanceState 页面参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == intent)
            intent = new Intent();
        kvUser = new KVUsers(act);
        myuser = MyUserManager.getInstance(act).getUser();
        clientRequest = AsyncHttpUtils.getClient();
        tish_dialog = new CustomDialog(act);
        popDialog = new PopDialog(act);
    }

    /** 取消所有请求连接 */
    protected void cancleClientRequest() {
        if (clientRequest != null)
            clientRequest.cancelRequests(this.getActivity(), true);
    }

    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can only have one parent, so the cached root is removed from its previous
        // container before being returned again; initData is not repeated on reuse.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = initView(inflater, container);
            initData();
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        judgeLazyLoad();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        judgeLazyLoad();
    }

    public void judgeLazyLoad() {
        // Requires all three conditions: a root view exists, the fragment is visible to the user,
        // and lazy data has not been loaded yet.
        if (mRootView == null || !getUserVisibleHint() || isInitData) return;
        isInitData = true;
        lazyInitData();
    }

    public void lazyInitData() {
    }


    /**
     * @return View 返回类型
     * @Description: 初始化view视图 不用再实现onCreateView
     */
    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clientRequest != null) {
            clientRequest.cancelRequests(act, true);
        }
        // popDialog is created in onCreate, which always runs before any view is destroyed, so it
        // is never null here.
        popDialog.hide();
        hideDialog();
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            // Detaching the root here lets the next onCreateView reuse it in a new container.
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

    }

    /** 系统toast */
    public void showToastShort(String hint) {
        if (TextUtils.isEmpty(hint))
            return;
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = Toast.makeText(act, hint, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToastLong(String hint) {
        if (TextUtils.isEmpty(hint))
            return;
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = Toast.makeText(act, hint, Toast.LENGTH_LONG);
        mToast.show();

    }

    /** 确认框 */
    public void showConfirmDialog(int touchType, String title, String mess, OnClickListener oc_left,
                                  OnClickListener oc_right) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, mess);
        tish_dialog.setBtnClickListener(oc_left, oc_right);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    /** 提示框 */
    public void showTiShiDialog(int touchType, String title, String mess) {
        showTiShiDialog(touchType, title, mess, null);
    }

    public void showTiShiDialog(int touchType, String title, String mess, OnClickListener oc) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, mess);
        tish_dialog.setBtnClickListener(oc);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    public void showTiShiDialog(String title, String mess) {
        showTiShiDialog(0, title, mess);
    }

    public void showConfirmDialog(int touchType, String title, String mess, OnClickListener oc_right) {
        showConfirmDialog(touchType, title, mess, null, oc_right);
    }

    public void showConfirmDialog(String title, String mess, OnClickListener oc_right) {
        showConfirmDialog(0, title, mess, oc_right);
    }

    /** 隐藏提示框 */
    public void hideDialog() {
        if (tish_dialog != null)
            tish_dialog.dismiss();
    }

    public <T> void startActivity(Class<T> cls) {
        // Uses act, so these helpers work only between onAttach and onDetach.
        intent = new Intent();
        intent.setClass(act, cls);
        this.startActivity(intent);
        act.overridePendingTransition(R.anim.right_in, R.anim.none_to);

    }

    public <T> void startActivity(Class<T> cls, Bundle bundle) {
        intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(act, cls);
        this.startActivity(intent);
        act.overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    public <T> void startActivitys(Intent intent) {
        this.startActivity(intent);
        act.overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    public void needLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show_back", true);
        startActivity(LoginActivity.class, bundle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, any helper that uses act, such as the toasts or startActivity, would fail.
        act = null;
    }
}
