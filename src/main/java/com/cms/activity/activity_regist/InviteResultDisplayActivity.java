/*
 * Closes the member-invite step. It reads the OrgInfo and the invite count from the intent, then
 * shows the count and a warning text in which one phrase is coloured green and an icon is drawn
 * inline. The enter button and the back key both run enterWeiLing, which starts MainActivity with
 * extras saying no relogin or company change is needed. It then finishes this screen, so back
 * cannot return here.
 */
package com.cms.activity.activity_regist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.OrgInfo;

/** * 邀请成员结果展示界面 */
public class InviteResultDisplayActivity extends BaseFragmentActivity{

	public static final String INTENT_INVITE_RESULT = "intent_invite_result";
	public static final String INTENT_INVITE_NUM = "INTENT_INVITE_NUM";
	public static final String INTENT_INVITE_RESULT_PACKET = "intent_invite_result_packet";
	private String rootName; // 组织简称
	private OrgInfo orgInfo;
	private int inviteNum;
	private UIHeaderBarView header;
	private Button btnEnter;
	private SetSelectCompanyTask setSelectCompanyTask;
	private TextView all_tv;// 共xxx人
	private TextView tvWarn; // 注释说明
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitemember_display_result);
		// The "orginfo" extra is required, because getSmallName is called on it at once. A null
		// short name becomes an empty string.
		orgInfo = (OrgInfo) getIntent().getSerializableExtra("orginfo");
		// Defaults to 0 when the sender passes no count; RegistCreateDepartActivity passes 0
		// explicitly when the invite step is skipped.
		inviteNum = getIntent().getIntExtra(INTENT_INVITE_NUM,0);
		rootName = orgInfo.getSmallName() == null ? "" : orgInfo.getSmallName();
		initView();
		initData();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		all_tv = (TextView) findViewById(R.id.all_tv);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		tvWarn = (TextView) findViewById(R.id.tvWarn);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterWeiLing();
			}
		});
	}
	
	private void initData() {
		if(rootName == null) return;
		// For example, inviteNum 5 gives "共邀请5人".
		all_tv.setText(String.format("共邀请%s人", inviteNum));
		String warn = "如果需改变组织架构设置,可进入组织后,在\"组织架构\"下点击(\"管理组织架构\"图标哈哈)进行修改";
		SpannableStringBuilder builder = new SpannableStringBuilder(warn);
		// 高亮显示"管理组织架构"
		ForegroundColorSpan colorSpanGreen = new ForegroundColorSpan(0xff2daa29);
        // Offsets 31 to 37, end exclusive, cover the six characters 管理组织架构 inside warn, so any
        // edit to the text before them must move these offsets.
        builder.setSpan(colorSpanGreen, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置图片
        Drawable mDrawable = getResources().getDrawable(R.drawable.editorg_gray);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
        		mDrawable.getIntrinsicHeight());// 必须添加这一句，否则不显示
        ImageSpan span = new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE); 
        // The image span covers the two characters at 40 and 41, right after 图标, and draws the
        // icon in their place.
        builder.setSpan(span, 40, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Uses append rather than setText, so any text the layout already put in tvWarn stays
        // ahead of the warning.
        tvWarn.append(builder);

	}

	private void enterWeiLing() {
		openInitActivity2();
	}

	private void openInitActivity2() {
		Intent intentLoginSuccess = new Intent(
				InviteResultDisplayActivity.this,
				MainActivity.class);			
		intentLoginSuccess.putExtra("needRelogin", false);
		intentLoginSuccess.putExtra("changedCompany", false);
		intentLoginSuccess.putExtra("intentFrom", "InviteResultDisplayActivity");			
		startActivity(intentLoginSuccess);

		finish();
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		enterWeiLing();
	}


}
