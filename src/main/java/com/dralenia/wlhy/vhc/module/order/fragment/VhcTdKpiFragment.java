/*
 * Shows a vehicle's credit score as stars and points, followed by one row per KPI detail comparing
 * its score with a standard. Nothing loads on its own: setKpiDtls hands in the VhcCredit and
 * rebuilds the views from it.
 */
package com.dralenia.wlhy.vhc.module.order.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.widget.MyRatingBar;
import com.dralenia.wlhy.vhc.entity.VhcCredit;

import java.util.List;

/**
 * 我的星级页面
 */
public class VhcTdKpiFragment extends BaseFragment {

	/**
	 * Set only by setKpiDtls; setKpiDtl reads it without a null check, so it must be set first.
	 */
	VhcCredit vhcCredit;
	private LinearLayout ll_container;//存放kpi明细的容器
	private MyRatingBar bar_star;//星级
	private TextView tv_vhcCredit;//信用积分

	@Override
	public View initView(LayoutInflater inflater, ViewGroup viewpage) {
		View mViewPage = inflater.inflate(R.layout.fragment_kpi_detail, viewpage, false);

		ll_container = (LinearLayout)mViewPage.findViewById(R.id.ll_container);
		bar_star = (MyRatingBar) mViewPage.findViewById(R.id.bar_star);
		tv_vhcCredit = (TextView) mViewPage.findViewById(R.id.tv_vhcCredit);
		ll_container = (LinearLayout) mViewPage.findViewById(R.id.ll_container);

		return mViewPage;
	}

	@Override
	public void initData() {
	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * Fills the header stars and points, then rebuilds the detail rows: old rows are removed and
	 * one add_vhc_td_kpi_item row is inflated per detail. With a null or empty detail list the
	 * existing rows stay as they are.
	 */
	private void setKpiDtl() {
		LayoutInflater inflater = getLayoutInflater();
		bar_star.setStar(vhcCredit.getVhcCredit());
		tv_vhcCredit.setText(vhcCredit.getVhcCredit() + "分");

		//设置kpi明细数据

		List<VhcCredit.VhcTdKpiDtl> kpiDtlList = vhcCredit.getVhcTdKpiDtl();

		if(kpiDtlList!=null&& kpiDtlList.size() != 0){
			if(ll_container.getChildCount()>0) {
				ll_container.removeAllViews();
			}
			for (VhcCredit.VhcTdKpiDtl kpiDtl : kpiDtlList) {
				View view = inflater.inflate(R.layout.add_vhc_td_kpi_item, null);
				TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
				// This bar_star is the row's own bar and hides the field of the same name inside
				// the loop.
				MyRatingBar bar_star = (MyRatingBar) view.findViewById(R.id.bar_star);
				TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
				TextView tv_cp_name = (TextView) view.findViewById(R.id.tv_cp_name);
				TextView tv_compareStand = (TextView) view.findViewById(R.id.tv_compareStand);

				tv_type.setText(kpiDtl.getName() + "：");
				bar_star.setStar(kpiDtl.getScore());
				tv_score.setText(kpiDtl.getScore() + "分");

				// The sign of cp picks text and color: 0.5 gives 高于 in green, -0.5 gives 低于 in
				// red, 0 gives 等于 in orange. A NaN matches no branch, leaving the layout's text
				// and a color of 0.
				double cp = kpiDtl.getCp();
				int color = 0;
				if (cp > 0) {
					tv_cp_name.setText("高于");
					color = this.getResources().getColor(R.color.state_green);
				} else if (cp < 0) {
					tv_cp_name.setText("低于");
					color = this.getResources().getColor(R.color.state_red);
				} else if (cp == 0) {
					tv_cp_name.setText("等于");
					color = this.getResources().getColor(R.color.state_orange);
				}
				tv_cp_name.setTextColor(color);
				tv_compareStand.setText(kpiDtl.getCompareStand());
				ll_container.addView(view);
			}
		}


	}
	/**
	 * Views must already exist from initView, because setKpiDtl writes to them straight away.
	 */
	public void setKpiDtls(VhcCredit vhcCredit) {
		this.vhcCredit = vhcCredit;
		setKpiDtl();
	}
}
