/*
 * Trailer management screen with two pages, basic info and license photos, in a ViewPager tied to
 * a segment tab bar. The pager adapter is attached only once the car-type dictionary has loaded.
 * The adapter creates each page fragment once and caches it by position. Photo results from the
 * camera or picker come back to onActivityResult and go to the shared static GalleryDialog created
 * in initData. Closing during first-time verification asks for confirmation first.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog;
import com.dralenia.wlhy.vhc.engine.BaseInfoManager;
import com.dralenia.wlhy.vhc.engine.VhcStatusManager;
import com.dralenia.wlhy.vhc.entity.CarInfo;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.TrailerBaseMsgFragment;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.TrailerCarCardFragment;
import com.dralenia.wlhy.vhc.module.photo.PickPhotoUtil;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.HashMap;

/**
 * 挂车
 */
public class TrailerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ImageView iv_title_bar_cancel;
    private CarInfo carInfo;
    /**
     * Both the tab labels and the page count come from this array, so adding a page needs a new
     * label and a new case in getItem.
     */
    private String[] tab_names = new String[]{"基本信息", "证件相片"};
    private SegmentTabLayout tabLayout;
    private ViewPager pager;
    public static GalleryDialog dialog;
    /**
     * 装载所有的fragment界面,如果已经有了,则直接通过查询显示出来
     */
    private HashMap<Integer, BaseFragment> mFragments = new HashMap<>();

    private CustomDialog mDialog;


    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_title_bar_cancel) {
            cancelActivity();
        }
    }

    private void createDialog() {
        // Reused across calls: an existing dialog is dismissed, configured again and shown, so
        // only one confirmation is on screen.
        if (mDialog == null) {
            mDialog = new CustomDialog(this);
        } else {
            mDialog.dismiss();
        }
        mDialog.setTitle("基本证照");
        mDialog.setMessage("证照认证不完整会影响使用，确认取消吗");
        mDialog.setButtonLeft(R.string.cancel);
        mDialog.setButtonRight(R.string.well);
        mDialog.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Left button only closes the dialog and leaves the page open.
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Right button leaves through VhcStatusManager.openActivity and then closes this
                // page.
                VhcStatusManager.openActivity(TrailerActivity.this);
                iActManage.finishActivity(TrailerActivity.this);
            }
        });
        mDialog.show();
    }

    private void cancelActivity() {
        // A driver status of 0 asks for confirmation; any other status, or no status object,
        // closes the page at once.
        if (VhcStatusManager.getVs() != null && VhcStatusManager.getVs().getDriver_status() == 0) { // 首次认证--点击关闭提示部分认证
            createDialog();
        } else {
            iActManage.finishActivity(this);
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mod_carcards);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.trailer_manage));
        tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);
        iv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        iv_title_bar_cancel.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        tabLayout.setTabData(tab_names);
        // Tab clicks move the pager and onPageSelected moves the tab, so swipes and taps keep both
        // in step.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // 基本信息页的板长选项来自车辆字典，取到后再建页
        BaseInfoManager.loadCarType(this, new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(adapter);
            }
        });
    }

    @Override
    public void initData() {
        dialog = new GalleryDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static dialog holds this page; released so the closed page can be collected.
        dialog = null;
    }

    /**
     * Request 201 is the camera: on success the photo at the dialog's current path is added to the
     * gallery and shown; otherwise that temporary file is deleted. Request 202 is the picker: 2023
     * clears the image and resets the text, and 2021 with data shows the path from
     * "pickphoto_local_tag"; other results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String currentPhotoPath = null;
        switch (requestCode) {
            case 201: // 当操作为拍照时
                currentPhotoPath = dialog.getCurrentPhotoPath();
                if (resultCode == RESULT_OK) {
                    PickPhotoUtil.galleryAddPic(this, currentPhotoPath); // 添加拍照完成的图片
                    dialog.setImageView(currentPhotoPath);
                } else {
                    PickPhotoUtil.deleteTempFile(currentPhotoPath); // 删除暂存文件
                }
                break;
            case 202:
                if (resultCode == 2023) {
                    dialog.setImageView("");
                    dialog.resetText(); // 点击取消按钮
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
        tabLayout.setCurrentTab(index);
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow tab_names by index.
            return tab_names[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 would store null; getCount limits requests to the two
            // valid positions.
            BaseFragment bf = mFragments.get(position);
            if (bf == null) {
                switch (position) {
                    case 0:
                        bf = new TrailerBaseMsgFragment();
                        break;
                    case 1:
                        bf = new TrailerCarCardFragment();
                        break;
                    default:
                        break;
                }
                mFragments.put(position, bf);
            }
            // Returning the cached instance means a page rebuilt by FragmentStatePagerAdapter gets
            // the same fragment object and its fields.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return tab_names.length;
        }
    }
}
