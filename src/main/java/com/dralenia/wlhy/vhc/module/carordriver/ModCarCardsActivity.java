/*
 * Two-tab editor for a vehicle's records: a basic-info page and a certificate-photo page, shown in
 * a ViewPager that is kept in step with a segment tab bar. initData resolves the vehicle id,
 * fetches the vehicle's details, then loads the car type dictionary. Only after both arrive does
 * it set the pager adapter, so the first page is built with the car info in hand. Photo results
 * come back to onActivityResult and are passed to the shared static GalleryDialog, which the
 * certificate page also uses.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.engine.BaseInfoManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.CarInfo;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.MBaseMsgFragment;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.MCarCardFragment;
import com.dralenia.wlhy.vhc.module.photo.PickPhotoUtil;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 车辆证件维护：基本信息 / 证件相片 两页，与挂车页（TrailerActivity）同样的结构
 */
public class ModCarCardsActivity extends TitleActivity implements ViewPager.OnPageChangeListener {
    /**
     * Tab titles. The array's length is also the page count, and index 0 or 1 picks which fragment
     * getItem builds.
     */
    private String[] tab_names = new String[]{"基本信息", "证件相片"};
    private SegmentTabLayout tabLayout;
    private ViewPager pager;
    /**
     * MCarCardFragment 读取此对话框，拍照/选图结果在 onActivityResult 中交给它
     */
    public static GalleryDialog dialog;
    /**
     * Caches each page fragment by position so getItem hands back the same instance if it is asked
     * again; the cache lives as long as this activity.
     */
    private HashMap<Integer, BaseFragment> mFragments = new HashMap<>();
    private CarInfo carInfo;
    private String vhcId;

    @Override
    protected String getTitleText() {
        return "车辆证件";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mod_carcards;
    }

    @Override
    public void initUI() {
        super.initUI();
        tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        tabLayout.setTabData(tab_names);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting a tab moves the pager, and onPageSelected moves the tab when the page
                // is swiped, so the two stay aligned.
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void initData() {
        // The dialog is created anew each time this screen starts, replacing any earlier static
        // instance before either page can use it.
        dialog = new GalleryDialog(this);
        vhcId = getIntent().getStringExtra("vhcid");
        if (TextUtils.isEmpty(vhcId)) {
            // With no vhcid extra, the logged-in user's vehicle is used; appending "" turns its id
            // into the string form used for the request and for the photo page's argument.
            vhcId = myuser.getUserInfo().getVhcId() + "";
        }
        // 基本信息页需要车辆信息（car_info），取到后再建页
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", vhcId);
        params.put("userId", myuser.getUserInfo().getUserId());
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                // carInfo is stored before the dictionary load, so page 0 can put it into its
                // arguments once the adapter is set.
                carInfo = response.getObj(CarInfo.class);
                // 基本信息页的选项来自车辆字典，取到后再建页
                BaseInfoManager.loadCarType(ModCarCardsActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
                        // 从"证件过期"提示进入时直接显示证件相片
                        if (getIntent().getBooleanExtra("jump_to_cert", false)) {
                            pager.setCurrentItem(1);
                        }
                    }
                });
            }

            @Override
            protected void onRefused(BaseResponse response) {
                showToastLong(response.msg);
            }
        }, HttpClient.getService(ApiService.class).getVhcInfo(params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String currentPhotoPath;
        switch (requestCode) {
            // For a camera result, the dialog's pending photo path is read first. On RESULT_OK the
            // file is added to the gallery and shown; on any other result the temporary file is
            // deleted.
            case 201: // 拍照
                currentPhotoPath = dialog.getCurrentPhotoPath();
                if (resultCode == RESULT_OK) {
                    PickPhotoUtil.galleryAddPic(this, currentPhotoPath);
                    dialog.setImageView(currentPhotoPath);
                } else {
                    PickPhotoUtil.deleteTempFile(currentPhotoPath);
                }
                break;
            case 202: // 选图：2021 选中，2023 删除
                // resultCode 2023 clears the chosen image and resets the dialog text; 2021 with
                // data shows the path found in pickphoto_local_tag; any other code changes
                // nothing.
                if (resultCode == 2023) {
                    dialog.setImageView("");
                    dialog.resetText();
                } else if (resultCode == 2021 && data != null) {
                    dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the tab bar on the page reached by swiping.
        tabLayout.setCurrentTab(index);
    }

    /**
     * FragmentStatePagerAdapter may drop pages and ask for them again later; getItem answers from
     * mFragments so the same fragment object is returned each time.
     */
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
            BaseFragment bf = mFragments.get(position);
            if (bf == null) {
                Bundle bundle = new Bundle();
                // Page 0 gets the fetched CarInfo under car_info, while page 1 gets only the
                // vehicle id string under vhcid.
                if (position == 0) {
                    bf = new MBaseMsgFragment();
                    bundle.putSerializable("car_info", carInfo);
                } else {
                    bf = new MCarCardFragment();
                    bundle.putString("vhcid", vhcId);
                }
                bf.setArguments(bundle);
                mFragments.put(position, bf);
            }
            return bf;
        }

        @Override
        public int getCount() {
            return tab_names.length;
        }
    }
}
