/*
 * Builds the driver's home screen: a title bar, a banner carousel, shortcut tiles, a scan button
 * and a four-tab pager of order lists. Each onStart refreshes the vehicle and user info and, while
 * no banners are loaded, the banner list. Each request carries a connectServer tagged with one of
 * three flags, and onNext uses that tag to route the reply. Replies write to the shared userInfo,
 * bannerList and bannerImgList fields and update the views. initData and the callbacks touch views
 * found in initView, so they rely on initView having run first.
 */
package com.dralenia.wlhy.vhc.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.base.GlideImageLoader;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.ScreenUtils;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.Banner;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.module.carordriver.DriverCarCardTabActivity;
import com.dralenia.wlhy.vhc.module.carordriver.ModCarCardsActivity;
import com.dralenia.wlhy.vhc.module.carordriver.MyCarActivity;
import com.dralenia.wlhy.vhc.module.carordriver.MyOilCardListActivity;
import com.dralenia.wlhy.vhc.module.order.ScanOrderActivity;
import com.dralenia.wlhy.vhc.module.order.fragment.FailOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.FinishOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.RunOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.WaitingOrderFragment;
import com.dralenia.wlhy.vhc.module.person.ClockInActivity;
import com.dralenia.wlhy.vhc.module.person.FreightActivity;
import com.dralenia.wlhy.vhc.module.web.WebActivity;
import com.dralenia.wlhy.vhc.pay.ECardActivity;
import com.dralenia.wlhy.vhc.pay.ECardEditActivity;
import com.dralenia.wlhy.vhc.timeselector.Utils.TextUtil;
import com.dralenia.wlhy.vhc.view.BannerLayout;
import com.dralenia.wlhy.vhc.zxing.activity.CaptureActivity;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own tiles and banner, and as the page-change listener of its
 * own pager, so tab and pager selection stay in step both ways.
 */
public class HomeFragment extends BaseFragment implements BannerLayout.OnBannerItemClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = MeFragment.class.getSimpleName();

    private TextView tv_title_bar_title;
    private ImageView bt_title_bar_cancel;

    private TextView tv_clockIn;
    private ImageView iv_clockIn;
    private TextView tv_card;
    private RelativeLayout rl_car;
    private RelativeLayout rl_card;
    private RelativeLayout rl_wallet;
    private RelativeLayout rl_oil;
    private RelativeLayout rl_clockIn;

    private BannerLayout banner;

    /**
     * Image URLs in the same order as bannerList, so a banner slot index also indexes bannerList;
     * holds one empty string as a placeholder when there are no banners.
     */
    private List<String> bannerImgList = new ArrayList<>();
    private List<Banner> bannerList;

    private ImageView order_contextmenu;
    /**
     * Request tags given to connectServer; onNext switches on them to decide how to handle a
     * reply.
     */
    private final int BANNER_FLAG = 0;
    private final int GET_ALLMSG = 1;
    private final int CHECK_DRIVER_EBANKWALLET = 2;


    private CustomDialog1 dialog;
    /**
     * Set once an expiry dialog has been shown, so doCallMyMsg shows at most one such dialog per
     * fragment instance.
     */
    private boolean overdueTip;
    private UserInfo userInfo;

    private SegmentTabLayout tabLayout;
    private ViewPager pager;
    /**
     * Tab titles; their length also fixes the pager's page count in getCount.
     */
    private String[] tab_names = new String[]{"待接单", "运作单", "完成单", "失败单"};
    /**
     * Filled by getItem in the order pages are created, not cleared here; onStart indexes it by
     * the pager's current position.
     */
    List<Fragment> fragmentsList = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        tv_title_bar_title = (TextView) rootView.findViewById(R.id.tv_title_bar_title);
        bt_title_bar_cancel = (ImageView) rootView.findViewById(R.id.bt_title_bar_cancel);
        order_contextmenu = (ImageView) rootView.findViewById(R.id.order_contextmenu);
        banner = (BannerLayout) rootView.findViewById(R.id.banner);
        rl_car = (RelativeLayout) rootView.findViewById(R.id.rl_car);
        rl_car.setOnClickListener(this);
        rl_card = (RelativeLayout) rootView.findViewById(R.id.rl_card);
        rl_card.setOnClickListener(this);
        rl_wallet = (RelativeLayout) rootView.findViewById(R.id.rl_wallet);
        rl_wallet.setOnClickListener(this);
        rl_oil = (RelativeLayout) rootView.findViewById(R.id.rl_oil);
        rl_oil.setOnClickListener(this);
        rl_clockIn = (RelativeLayout) rootView.findViewById(R.id.rl_clockIn);
        rl_clockIn.setOnClickListener(this);
        iv_clockIn = (ImageView) rootView.findViewById(R.id.iv_clockIn);
        tv_clockIn = (TextView) rootView.findViewById(R.id.tv_clockIn);
        tv_card = (TextView) rootView.findViewById(R.id.tv_card);

        // Banner is full screen width and 40% as tall, e.g. a 1080 px wide screen gives 1080 × 0.4
        // = 432 px.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(act);
        params.height = Math.round(ScreenUtils.getScreenWidth(act) * 0.4f);
        banner.setLayoutParams(params);
        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerItemClickListener(this);
        // Auto-play stays off until onNext receives a real banner list.
        banner.setAutoPlay(false);

        bt_title_bar_cancel.setVisibility(View.GONE);
        tv_title_bar_title.setText(getString(R.string.title_home));

        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.tabLayout);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // A limit of 4 with only 4 pages keeps every page within range of any position, so all
        // four order fragments are created and kept.
        pager.setOffscreenPageLimit(4);
        ViewPagerAdapter mAdapter = new ViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mAdapter);
        pager.addOnPageChangeListener(this);

        tabLayout.setTabData(tab_names);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Shared dialog used by jumpToCert; jumpToECard builds its own.
        dialog = new CustomDialog1(getActivity());

        order_contextmenu.setVisibility(View.VISIBLE);
        order_contextmenu.setBackgroundResource(R.drawable.scan);
        order_contextmenu.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void initData() {
        // With no logged-in user, userInfo stays null, so getAllMsgHttp sends nothing and the card
        // tile cannot be reached past the login check.
        if (null != myuser) {
            userInfo = myuser.getUserInfo();
        }

        bannerImgList.clear();
        // A single empty URL gives the banner one placeholder slot instead of an empty list.
        bannerImgList.add("");
        banner.setViewUrls(bannerImgList);

        // The e-bank flag picks the card tile label; jumpToECard uses the same flag for its dialog
        // wording.
        if (kvUser.getEBankType()) {
            tv_card.setText(R.string.home_ecard);
        } else {
            tv_card.setText(R.string.home_card);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // User info is fetched again on every start, but banners are fetched only while nothing
        // has loaded.
        getAllMsgHttp();
        if (null == bannerList || bannerList.size() == 0 || null == bannerImgList || bannerImgList.size() == 0) {
            getBannerList();
        }

        // Takes the list entry at the pager's current index, which works because pages are
        // recorded in the order they are created.
        if (null != fragmentsList && fragmentsList.size() > 0) {
            fragmentsList.get(pager.getCurrentItem()).setUserVisibleHint(true);
        }

    }

    /**
     * 获取广告投放列表
     */
    private void getBannerList() {
        // The banner request sends an empty parameter map.
        HttpServices.execute(getActivity(), new connectServer(BANNER_FLAG), HttpClient.getService(ApiService.class).listAppBroadCast(new HashMap<String, Object>()));
    }

    @Override
    public void onItemClick(int pos) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The bounds check ignores taps on the placeholder slot when bannerList is null or empty.
        if (null != bannerList && bannerList.size() > pos) {
            Bundle b = new Bundle();
            b.putString("title", bannerList.get(pos).getTitle());
            b.putString("url", bannerList.get(pos).getLinkUrl());
            startActivity(WebActivity.class, b);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the segment tabs in step when the user swipes the pager.
        tabLayout.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tab_names[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to 3 because getCount returns tab_names.length; each creates a
            // new order-list fragment and appends it to fragmentsList.
            BaseFragment mContent = null;
            switch (position) {
                case 0:
                    mContent = new WaitingOrderFragment();
                    fragmentsList.add(mContent);
                    break;
                case 1:
                    mContent = new RunOrderFragment();
                    fragmentsList.add(mContent);
                    break;
                case 2:
                    mContent = new FinishOrderFragment();
                    fragmentsList.add(mContent);
                    break;
                case 3:
                    mContent = new FailOrderFragment();
                    fragmentsList.add(mContent);
                    break;
            }
            return mContent;
        }

        @Override
        public int getCount() {
            return tab_names.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // all pages are rebuilt through getItem.
            return POSITION_NONE;
        }
    }

    /**
     * Shown when the wallet check in onNext returns false. Confirming opens ECardActivity with
     * ecard_type 1.
     */
    private void jumpToECard() {
        String cardName;
        if (kvUser.getEBankType()) {
            cardName = "电子钱包";
        } else {
            cardName = "银行卡";
        }
        // This local dialog shadows the field, so both listeners dismiss this new instance and not
        // the shared one.
        final CustomDialog1 dialog = new CustomDialog1(getActivity());
        dialog.showDialog("温馨提示", "您还未添加" + cardName + "，请先添加",
                "再想想", "添加" + cardName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ecard_type", 1);
                        startActivity(ECardActivity.class, bundle);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The fast-click guard runs first, so a rapid second tap is dropped before the login
        // check.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (myuser == null) {
            needLogin();
            return;
        }
        switch (v.getId()) {
            case R.id.rl_car:
                Bundle bundle = new Bundle();
                bundle.putInt("status", 1);
                startActivity(MyCarActivity.class, bundle);
                break;
            case R.id.rl_card:
                // A vehicle id of 0 counts as no vehicle bound; otherwise the wallet check runs,
                // and its reply in onNext decides the next screen.
                if (userInfo.getVhcId() == 0) {
                    showToastShort("请绑定车辆信息");
                } else {
                    checkDriverEbankWallet();
                }
                break;
            case R.id.rl_wallet:
                startActivity(FreightActivity.class);
                break;
            case R.id.rl_oil:
                startActivity(MyOilCardListActivity.class);
                break;
            case R.id.rl_clockIn:
                startActivity(ClockInActivity.class);
                break;
            case R.id.order_contextmenu:
                startQrCode();
                break;
        }
    }

    private void getAllMsgHttp() {
        // Both the user and userInfo must exist because the request sends vhcId and userId from
        // userInfo.
        if (null != myuser && userInfo != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("vhcId", userInfo.getVhcId());
            params.put("userId", userInfo.getUserId());
            HttpServices.execute(getActivity(), new connectServer(GET_ALLMSG), HttpClient.getService(ApiService.class).getVhcInfo(params));
        }
    }

    /**
     * 获取用户信息
     *
     * @param res
     */
    private void doCallMyMsg(BaseResponse res) {
        // The parsed info replaces both the manager's stored user info and this fragment's field,
        // so later clicks use the fresh vehicle and driver ids.
        UserInfo info = res.getObj(UserInfo.class);
        MyUserManager.getInstance(act).setUserInfo(info);
        userInfo = info;
        // info and userInfo are the same object here, so msgTj is set on the stored info when both
        // real name and ID card number are present.
        if (!TextUtil.isEmpty(userInfo.getRealName()) && !TextUtil.isEmpty(userInfo.getIdcardNo())) {
            info.setMsgTj(true);
        }
        // A missing type defaults to the off-duty value. Off-duty shows the clock_out icon and the
        // prompt to go on duty; any other value shows the reverse.
        if (userInfo.getType() == null) {
            userInfo.setType("下班");
        }
        if (userInfo.getType().equals("下班")) {
            iv_clockIn.setImageResource(R.drawable.clock_out);
            tv_clockIn.setText("我要上班");
        } else {
            iv_clockIn.setImageResource(R.drawable.clock_in);
            tv_clockIn.setText("我要下班");
        }
        // Vehicle status is checked before driver status. If both are -2, only the vehicle dialog
        // appears, and overdueTip then blocks the driver one for this instance.
        if (info.getStatus() == -2 && !overdueTip) {
            jumpToCert("车辆证件", 1);
            overdueTip = true;
        } else if (info.getDriver_status() == -2 && !overdueTip) {
            jumpToCert("司机证件", 2);
            overdueTip = true;
        }
    }

    /**
     * type 1 opens vehicle certificates and type 2 opens driver certificates; both pass
     * jump_to_cert = true.
     */
    private void jumpToCert(String certName, final int type) {
        dialog.showDialog("证件过期", "您的" + certName + "已过期，请先维护证件信息", "再想想",
                certName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("jump_to_cert", true);
                        if (type == 1) {
                            // The vehicle id is passed as a string, e.g. 57 becomes "57".
                            bundle.putString("vhcid", userInfo.getVhcId() + "");
                            startActivity(ModCarCardsActivity.class, bundle);
                        } else if (type == 2) {
                            bundle.putInt("is_owner", 1);
                            // The driver id comes from the logged-in user's driver record, not
                            // from userInfo.
                            bundle.putInt("driverId", myuser.getcDriver().getDriverId());
                            bundle.putBoolean("status", true);
                            startActivity(DriverCarCardTabActivity.class, bundle);
                        }
                    }
                });
    }

    private void checkDriverEbankWallet() {
        HashMap<String, Object> map = new HashMap<>();
        // The check uses the driver id from userInfo, refreshed by doCallMyMsg; onNext reads the
        // reply as a boolean string.
        map.put("driverId", userInfo.getDriver_id());
        HttpServices.execute(getActivity(), new connectServer(CHECK_DRIVER_EBANKWALLET), HttpClient.getService(ApiService.class).checkDriverEbankWallet(map));
    }

    /**
     * 二维码
     */
    private void startQrCode() {
        // Camera is checked first, then storage. Each missing permission is requested and the
        // method returns without opening the scanner, so scanning starts only on a later call once
        // both are granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, Constant.Qrcode.REQ_PERM_CAMERA);
            return;
        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.Qrcode.REQ_PERM_EXTERNAL_STORAGE);
            return;
        }
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // Request code REQ_QR_CODE is matched in onActivityResult.
        startActivityForResult(intent, Constant.Qrcode.REQ_QR_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the scanner started in startQrCode is handled; other
        // request codes go to the super call alone.
        if (requestCode == Constant.Qrcode.REQ_QR_CODE && resultCode == getActivity().RESULT_OK) {
            String codedContent = data.getExtras().getString("qr_scan_result");
            // Everything after the first "no=" is taken as the order number, e.g. "...?no=A123"
            // gives "A123"; a code without "no=" is taken whole.
            int index = codedContent.indexOf("no=");
            String orderNo = index < 0 ? codedContent : codedContent.substring(index + 3);
            Bundle bundle = new Bundle();
            bundle.putString("order_no", orderNo);
            startActivity(ScanOrderActivity.class, bundle);
        }
    }

    /**
     * 网络请求回调
     */
    class connectServer implements CommCallBack<Map<String, Object>> {
        /**
         * Holds one of BANNER_FLAG, GET_ALLMSG or CHECK_DRIVER_EBANKWALLET.
         */
        int type = 0;

        connectServer(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(Map<String, Object> stringObjectMap) {
            BaseResponse res = new BaseResponse(stringObjectMap);
            // A reply without success is dropped for every request type, so the views keep their
            // previous state.
            if (res.success == false)
                return;
            switch (type) {
                case BANNER_FLAG:
                    String data = res.getData();
                    // With empty data, banners already loaded are kept. Only when none are loaded
                    // is the list reset to the single placeholder, and auto-play is turned off in
                    // both cases.
                    if (TextUtils.isEmpty(data)) {
                        if (null == bannerList || bannerList.size() == 0) {
                            bannerImgList.clear();
                            bannerImgList.add("");
                            if (null != bannerList) {
                                bannerList.clear();
                            }
                        }
                        banner.setAutoPlay(false);
                    } else {
                        bannerList = GsonUtils.fromJsonList(data, Banner.class);
                        bannerImgList.clear();
                        // Inside the loop, banner is the entity from the list, not the view field;
                        // after the loop the name refers to the view again.
                        for (Banner banner : bannerList) {

                            // The link URL built from the banner id replaces any link the server
                            // sent; onItemClick opens that URL.
                            banner.setLinkUrl(ClientAPI.getBannerLink(banner.getId()));
                            bannerImgList.add(banner.getImageUrl());
                        }
                        banner.setAutoPlay(true);
                    }
                    banner.setViewUrls(bannerImgList);
                    break;
                case GET_ALLMSG:
                    doCallMyMsg(res);
                    break;
                case CHECK_DRIVER_EBANKWALLET:
                    // Boolean.valueOf is true only for the text "true" in any case. That opens the
                    // card editor; anything else, including null, shows the add-card dialog.
                    if (Boolean.valueOf(res.getData())) {
                        startActivity(ECardEditActivity.class);
                    } else {
                        jumpToECard();
                    }
                    break;
            }
        }
    }

}
