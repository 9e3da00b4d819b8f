/*
 * Deprecated screen that shows a fixed rules text under a header bar and offers only a back
 * action.
 */
package com.cms.activity.mingpian;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

//名片池规则的说明页面，只可以查看
//不用了

@Deprecated
public class MingPianChiGuiZeActivity extends BaseFragmentActivity {

	public MingPianChiGuiZeActivity() {

	}

	private UIHeaderBarView mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView() looks up its views by id.
		setContentView(R.layout.activity_mp_chi_guize);

		initView();
	}

	TextView mingpianchi_tip_tv;

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mingpianchi_tip_tv = (TextView) findViewById(R.id.mingpianchi_tip_tv);
		mingpianchi_tip_tv.setText(getTipString());

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonPrevClick(View view) {

				// Back closes the screen, using in_from_left_half and out_of_right as the exit
				// transition.
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

	}

	/**
	 * Returns the same constant text on every call; the StringBuffer receives a single append.
	 */
	private String getTipString() {

		StringBuffer mingpianChi_rule = new StringBuffer();
		mingpianChi_rule
				.append("每位付费开通名片池“周使用权”的用户，在支付（10元/周）完毕后，支 付金额中的10%（1元）将作为技术服务费，支付给示例平台；另外10%（1元 ）将作为活动组织费，支付给本俱乐部的主办单位；剩余80%（8元）将作为 红包娃娃的本周成长基金，于周五11:58分，向当周（上周五11:59至本周五 11:58分内）付费开通服务的用户发红包。红包金额随机，全靠拼手气！快 来试试吧！\n");
		return mingpianChi_rule.toString();
	}
}
