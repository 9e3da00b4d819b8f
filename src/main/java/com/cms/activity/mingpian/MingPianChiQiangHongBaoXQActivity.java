/*
 * Hosts a red-packet detail fragment. onCreate reads redPacketId and notGrab from the Intent, each
 * 0 when absent, and fetches the fragment manager. initView then passes both values as arguments
 * to a new detail fragment and places it in the redpacket_rl container. initEvent wires the header
 * back button.
 */
package com.cms.activity.mingpian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.mingpian.fragment.MingpianchiQiangHongBaoXQFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

/**
 * 
 * @ClassName: MingPianChiQiangHongBaoXQActivity
 * @Description:显示详情
 *
 */
public class MingPianChiQiangHongBaoXQActivity extends BaseFragmentActivity {

	private MingpianchiQiangHongBaoXQFragment mingpianchiHongBaoXQFragment;
	private Context context;
	private FragmentManager fmanger;
	private int redPacketId;
	private int notGrab;
	private UIHeaderBarView mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mingpianchi_qianghongbaoxq);
		context = this;
		
		Intent i = getIntent();
		redPacketId = i.getIntExtra("redPacketId",0);
		notGrab = i.getIntExtra("notGrab",0);
		// Taken before initView, which begins its transaction on this manager.
		fmanger = getSupportFragmentManager();

		
		initView();
		initEvent();

	}

 
	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("查看详情");
		Bundle b = new Bundle();
		b.putInt("redPacketId", redPacketId);
		b.putInt("notGrab", notGrab);

		FragmentTransaction ft = fmanger.beginTransaction();

		mingpianchiHongBaoXQFragment = new MingpianchiQiangHongBaoXQFragment();
		mingpianchiHongBaoXQFragment.setArguments(b);
		// replace swaps out any fragment already in redpacket_rl, such as one the fragment manager
		// restored after the activity was recreated, so only one detail fragment is shown.
		ft.replace(R.id.redpacket_rl, mingpianchiHongBaoXQFragment);
		
		ft.commit();
	}

	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// The keyboard is hidden only when a view holds focus, because hideSoftInputWindow
				// is given that view; the screen then closes with a slide-to-right transition.
				View v = getCurrentFocus();
				if (v != null) {
					Util.hideSoftInputWindow(MingPianChiQiangHongBaoXQActivity.this, v);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
	}

}
