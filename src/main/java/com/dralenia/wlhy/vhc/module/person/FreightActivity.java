/*
 * Hosts the freight wallet screen as a passive view for FreightPresenter. The activity only looks
 * up widgets and exposes IFreightView setters that push text, colours, listeners, an adapter and
 * page changes straight onto them. initData builds the presenter with this view and calls init.
 * Every onStart asks the presenter to reload the amounts through getFreightMoneyInfo, so the
 * totals refresh each time the screen returns. Tab clicks and page changes are wired by the
 * presenter through these setters, and the activity's own onClick does nothing.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.presenter.IFreightPresenter;
import com.dralenia.wlhy.vhc.presenter.impl.FreightPresenter;
import com.dralenia.wlhy.vhc.view.IFreightView;

public class FreightActivity extends BaseActivity implements IFreightView {
	private ViewPager mViewPager;
	private Button bt_cancel;
	private TextView tv_receipt, tv_all_record, tv_wait;
	private TextView tv_all_money, tv_receipt_money, tv_wait_money;
	private ImageView img;
	private TextView tv_title_bar_title;
	/**
	 * Null until initData; onStart dereferences it, so initData must run before the first onStart.
	 */
	private IFreightPresenter freightPresenter = null;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_pay);
	}

	@Override
	public void initUI() {
		// 关联视图与样式
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		bt_cancel = (Button) findViewById(R.id.iv_title_bar_cancel);
		// The title bar's cancel view is hidden, so this page shows no back button in its title
		// bar.
		bt_cancel.setVisibility(View.GONE);
		tv_receipt = (TextView) findViewById(R.id.tv_receipt);
		tv_wait = (TextView) findViewById(R.id.tv_wait);
		tv_all_record = (TextView) findViewById(R.id.tv_all);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_receipt_money = (TextView) findViewById(R.id.tv_receipt_money);
		tv_wait_money = (TextView) findViewById(R.id.tv_wait_money);
		img = (ImageView) findViewById(R.id.img);
	}

	@Override
	public void initData() {
		tv_title_bar_title.setText(getResources().getString(
				R.string.my_money_package));
		// 实例化freightPresenter
		freightPresenter = new FreightPresenter(this);
		freightPresenter.init();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Passes myuser and this activity on every start, so the money figures reload after
		// returning from other screens.
		freightPresenter.getFreightMoneyInfo(myuser, this);
	}

	@Override
	public void setAllMoney(String value) {
		tv_all_money.setText(value);
	}

	@Override
	public void setReceiptMoney(String value) {
		tv_receipt_money.setText(value);
	}

	@Override
	public void setWaitMoney(String value) {
		tv_wait_money.setText(value);
	}

	@Override
	public void setAllRecordsCount(String value) {
		tv_all_record.setText(value);
	}

	@Override
	public void setReceiptRecordsCount(String value) {
		tv_receipt.setText(value);
	}

	@Override
	public void setWaitRecordsCount(String value) {
		tv_wait.setText(value);
	}

	@Override
	public void showToastShort(String message) {
		// Overridden so the presenter can raise toasts through IFreightView; it only delegates to
		// BaseActivity.
		super.showToastShort(message);
	}

	@Override
	public void setAdapter(FragmentPagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}

	@Override
	public void setAllTextColor(int color) {
		tv_all_record.setTextColor(color);
	}

	@Override
	public void setReceiptTextColor(int color) {
		tv_receipt.setTextColor(color);
	}

	@Override
	public void setWaitTextColor(int color) {
		tv_wait.setTextColor(color);
	}

	@Override
	public void startAnimation(Animation animation) {
		// Runs on img whatever animation the presenter builds.
		img.startAnimation(animation);
	}

	@Override
	public void setCurrentPage(int i) {
		mViewPager.setCurrentItem(i);
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		// limit sets how many pages on each side of the current one the ViewPager keeps alive.
		mViewPager.setOffscreenPageLimit(limit);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {

		// This single-listener setter replaces any listener set by an earlier call.
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public void setAllOnClickListener(View.OnClickListener listener) {
		tv_all_record.setOnClickListener(listener);
	}

	@Override
	public void setReceiptOnClickListener(View.OnClickListener listener) {
		tv_receipt.setOnClickListener(listener);
	}

	@Override
	public void setWaitOnClickListener(View.OnClickListener listener) {
		tv_wait.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {

	}

}
