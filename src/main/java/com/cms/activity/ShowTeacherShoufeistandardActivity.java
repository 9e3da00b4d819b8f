/*
 * Shows an expert's fees for four consultation modes, read from the serializable intent extras
 * "corConfig" and "teaConfig". Each fee from teaConfig is divided by 100, formatted to two digits,
 * and paired with its base unit from corConfig. A null fee shows 未设置, and a fee of zero or less
 * shows 免费. If either extra is missing, a toast is shown and the activity finishes.
 */
package com.cms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

public class ShowTeacherShoufeistandardActivity extends BaseFragmentActivity {
	UIHeaderBarView mHeader;
	String Standard;

	TextView tv_shishi;
	TextView tv_wenzi;
	TextView tv_shipin;
	TextView tv_yinpin;

	TearcherBean.CorConfig corConfig;
	TearcherBean.TeaConfig teaConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_teacher_shoufeistandard);

		Standard = getIntent().getStringExtra("Standard");

		tv_shishi = (TextView) findViewById(R.id.tv_shishi);
		tv_wenzi = (TextView) findViewById(R.id.tv_wenzi);
		tv_shipin = (TextView) findViewById(R.id.tv_shipin);
		tv_yinpin = (TextView) findViewById(R.id.tv_yinpin);

		corConfig = (TearcherBean.CorConfig) getIntent().getSerializableExtra(
				"corConfig");
		teaConfig = (TearcherBean.TeaConfig) getIntent().getSerializableExtra(
				"teaConfig");
		if (corConfig != null && teaConfig != null) {
			// 实时互动
			if (teaConfig.isEnable()) {
				StringBuffer sb = new StringBuffer();
				sb.append("收费标准 ");
				String tip = "";

				// For example, a slot money of 1500 gives m = 15.0, which is formatted with 2
				// digits and joined with getSlots minutes.
				float m = (teaConfig.getSlotMoney() == null ? 0 : teaConfig
						.getSlotMoney()) * 1.0f / 100f;
				tip = "免费; ";
				// A null fee also gives m = 0, so the m > 0 branch is skipped and 未设置 stays.
				if (teaConfig.getSlotMoney() == null) {
					tip = "未设置; ";
				}
				if (m > 0) {
					String money = Util.fromatNumber(m, 2);
					int slotf = corConfig.getSlots();
					tip = money + "元/" + slotf + "分钟; ";
				}
				String str = "实时互动咨询: " + tip;
				sb.append(str);

				tv_shishi.setText(tip);

				// 文字
				// Words --- “文字”的起付条数
				int baseWord = corConfig.getWords();

				// Here m holds the raw value, and the division by 100 happens inside the format
				// call, giving the same result as the slot case.
				m = teaConfig.getWordMoney() == null ? 0 : teaConfig
						.getWordMoney();
				tip = "免费; ";
				if (teaConfig.getWordMoney() == null) {
					tip = "未设置; ";
				}
				if (m > 0) {
					String money = Util.fromatNumber(m * 1.0f / 100f, 2);
					tip = money + "元/" + baseWord + "字; ";
				}
				str = "文字留言咨询: " + tip;
				sb.append(str);

				tv_wenzi.setText(tip);

				// baseWord is reused for the audio base minutes, and again for video below.
				baseWord = corConfig.getAudios();

				m = teaConfig.getAudioMoney() == null ? 0 : teaConfig
						.getAudioMoney();
				tip = "免费; ";
				if (teaConfig.getAudioMoney() == null) {
					tip = "未设置; ";
				}
				if (m > 0) {
					String money = Util.fromatNumber(m * 1.0f / 100f, 2);
					tip = money + "元/" + baseWord + "分钟; ";
				}
				str = "音频留言咨询: " + tip;
				sb.append(str);
				tv_yinpin.setText(tip);

				// 视频留言收费
				// VideoMoney --- 视频留言费用
				// Videos --- “视频”的起付时长分钟
				baseWord = corConfig.getVideos();

				m = teaConfig.getVideoMoney() == null ? 0 : teaConfig
						.getVideoMoney();
				tip = "免费; ";
				if (teaConfig.getVideoMoney() == null) {
					tip = "未设置; ";
				}
				if (m > 0) {
					String money = Util.fromatNumber(m * 1.0f / 100f, 2);
					// The last tip has no trailing "; ", unlike the other three.
					tip = money + "元/" + baseWord + "分钟";
				}
				str = "视频留言咨询: " + tip;
				sb.append(str);
				tv_shipin.setText(tip);
			}
		} else {
			// finish() does not return from onCreate, so the header setup below still runs.
			Toast.makeText(ShowTeacherShoufeistandardActivity.this, "专家未配置", Toast.LENGTH_SHORT).show();
			finish();
		}
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("专家收费配置");
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				// This runs right after finish, so the closing screen uses these animations: none
				// for the screen beneath and a slide out to the right.
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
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
