/*
 * Lets the user choose a video consultation length and returns its minutes and price to the
 * caller. The corp config loads first, and its listener then loads the teacher config. Only when
 * that finishes does initViewValues build the options, so both listeners must be set before
 * loadCorpConfig runs. The options are nine preset rows at multiples of baseWord plus one
 * free-entry row, and the two click listeners keep exactly one of them selected by hand.
 * zongjie_tv shows the total price, and its tag holds the chosen minutes that OK checks and
 * returns.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.CorpConfigDataBean;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

public class LiuYanShiPinActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;

	LinearLayout container_ll;
	TextView zongjie_tv, okbtn;
	RadioButton ivCheck_et;
	EditText zishu_et;
	private TeachConfigDataBean teachConfigDataBean;
	/**
	 * Minutes per billing unit, from the corp config's Videos; totals are charged per whole unit.
	 */
	private int baseWord = 1;
	/**
	 * Price per unit: the teacher's VideoMoney divided by 100, so 250 becomes 2.5.
	 */
	private float money = 0;
	private ProgressBar loading_progressbar;
	private CorpConfigDataBean corpConfigDataBean;
	private LoadConfigTask loadConfigTask;
	TextView tip_tv;
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goumaihuifuzishu);
		userid = getIntent().getIntExtra("userid", 0);
		loadConfigTask = new LoadConfigTask(this, null, null, userid);
		initView();
		initEvent();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("购买视频时长");
		container_ll = (LinearLayout) findViewById(R.id.container_ll);
		zongjie_tv = (TextView) findViewById(R.id.zongjie_tv);
		okbtn = (TextView) findViewById(R.id.okbtn);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				LiuYanShiPinActivity.this.finish();
				LiuYanShiPinActivity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For free entry the total is rebuilt from the raw text in zishu_et's tag. A value
				// that is not a multiple of baseWord is rejected here, even though the text
				// watcher already rounded the shown total down.
				if (ivCheck_et != null && ivCheck_et.isChecked()) {
					String t = (String) zishu_et.getTag();
					if (t == null) {
						Toast.makeText(LiuYanShiPinActivity.this, "请填写分钟数", Toast.LENGTH_SHORT).show();
						return;
					}
					int tt = Integer.parseInt(t);
					// With baseWord 5, 15 passes and costs 15 / 5 * money, while 12 is refused.
					if (tt % baseWord != 0) {
						Toast.makeText(LiuYanShiPinActivity.this,
								"请以" + baseWord + "分钟的整数倍填写", Toast.LENGTH_SHORT).show();
						return;
					}
					zongjie_tv.setText(tt / baseWord * money + "");
					zongjie_tv.setTag(tt);
				}
				// Before the configs arrive, ivCheck_et is null and this tag is unset, so OK only
				// shows the toast.
				Integer t = (Integer) zongjie_tv.getTag();
				if (t == null) {
					Toast.makeText(LiuYanShiPinActivity.this, "请选择视频时长", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("unit", corpConfigDataBean.getConfig()
							.getVideos());
					Integer vm = teachConfigDataBean.getTeacherConfig()
							.getVideoMoney();
					intent.putExtra("price", vm == null ? 0 : vm);
					// number counts billing units, so 15 minutes at baseWord 5 gives 3; money is
					// parsed back from the shown total text.
					intent.putExtra("number",
							((Integer) zongjie_tv.getTag()) / baseWord);
					
					intent.putExtra("money",
							Float.parseFloat(zongjie_tv.getText().toString()));
					intent.putExtra("zishu", (Integer) zongjie_tv.getTag());
					Integer rm = teachConfigDataBean.getTeacherConfig()
							.getReplyMinute();
					intent.putExtra("replyMinute", rm == null ? 0 : rm);
					intent.putExtra("tip", "分钟");
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		loadConfigTask
				.setOnLoadCorpConfigFinishListener(new LoadConfigTask.OnLoadCorpConfigFinishListener() {

					@Override
					public void onLoadCorpConfigFinish(
							CorpConfigDataBean dataBean) {
						corpConfigDataBean = dataBean;
						loadConfigTask.loadTeacherConfig();

					}
				});
		loadConfigTask
				.setOnLoadTeacheConfigFinishListener(new LoadConfigTask.OnLoadTeacheConfigFinishListener() {

					@Override
					public void onLoadTeacherConfigFinish(
							TeachConfigDataBean dataBean) {
						teachConfigDataBean = dataBean;
						initViewValues();

					}
				});
		loadConfigTask.loadCorpConfig();

	}

	private void initViewValues() {
		// Hidden first so the spinner stops even when a config is missing, in which case no
		// options are built.
		loading_progressbar.setVisibility(View.GONE);
		if (corpConfigDataBean == null || teachConfigDataBean == null) {
			return;
		}
		baseWord = corpConfigDataBean.getConfig().getVideos();
		Integer m = teachConfigDataBean.getTeacherConfig().getVideoMoney();
		String mm = Util.fromatNumber(
				(m == null ? 0 : m.intValue()) * 1.0f / 100, 2);
		money = Float.parseFloat(mm);
		
		String str = "视频留言咨询：收费标准" + money + "元/" + baseWord+"分钟";
		// A missing VideoMoney becomes -1 only to take the free branch below; money was already
		// computed from 0.
		if(m == null){
			m = -1;
		}
		if (m.intValue() <= 0) {
			str = "视频留言咨询：免费";
		}
		tip_tv.setText(str);
		// radio buttons get ids 1-9, their row views ids 10-18
		for (int i = 0; i < 9; i++) {
			View view = View.inflate(this, R.layout.list_radio_view_item, null);
			RadioButton rb = (RadioButton) view.findViewById(R.id.ivCheck);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			// Row i offers baseWord * (i + 1) minutes, e.g. 5 up to 45 for baseWord 5, and the tag
			// keeps that minute count for the listeners.
			int rbid = i + 1;
			rb.setId(rbid);
			rb.setTag(baseWord * rbid);
			name_tv.setText((baseWord * rbid) + "分钟");
			rb.setOnClickListener(onClickListener);

			// onItemClickListener subtracts 9 from this id to find the row's radio button.
			view.setId(rbid + 9);
			view.setOnClickListener(onItemClickListener);
			container_ll.addView(view);
			View line = new View(this);
			line.setBackgroundColor(getResources().getColor(R.color.border));
			line.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1));
			container_ll.addView(line);
		}
		View zitianView = View.inflate(this, R.layout.list_zishu_view_item,
				null);
		zishu_et = (EditText) zitianView.findViewById(R.id.zishu_et);
		// Enabled only when one of the click listeners selects the free-entry row.
		zishu_et.setEnabled(false);
		zishu_et.setHint("请以"+baseWord+"分钟的整数倍填写");
		zishu_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2,
					int i3) {
				// Rounds the entry down to whole units for the shown total: 12 at baseWord 5 gives
				// 2 units and tag 10, while the raw text stays in zishu_et's tag for the OK check.
				// Text that does not parse as an int clears both tags and shows 0.
				String count = zishu_et.getText().toString();
				if (!Util.isNullOrEmpty(count)) {
					int enteredCount;
					try {
						enteredCount = Integer.parseInt(count);
					} catch (NumberFormatException e) {
						zongjie_tv.setText("0");
						zongjie_tv.setTag(null);
						zishu_et.setTag(null);
						return;
					}
					int z = enteredCount / baseWord;
					zongjie_tv.setText(z * money + "");
					zongjie_tv.setTag(baseWord * z);
					zishu_et.setTag(count);
				} else {
					zongjie_tv.setText("0");
					zongjie_tv.setTag(null);
					zishu_et.setTag(null);
				}

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		ivCheck_et = (RadioButton) zitianView.findViewById(R.id.ivCheck_et);
		ivCheck_et.setOnClickListener(onClickListener);
		zitianView.findViewById(R.id.zishu_rl).setOnClickListener(onItemClickListener);
		container_ll.addView(zitianView);
	}

	/**
	 * Handles clicks on the radio buttons themselves. The ten radios sit in separate inflated
	 * rows, so this listener checks the clicked one and unchecks the rest, found through the
	 * activity by ids 1 to 9.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.ivCheck_et) {
				((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(true);
				// Switching to free entry keeps the previous preset total and tag until text is
				// typed, but OK ignores them and recomputes from the field.
				findViewById(R.id.zishu_et).setEnabled(true);
				for (int i = 0; i < 9; i++) {
					((RadioButton) findViewById(i + 1)).setChecked(false);
				}
			} else {
				((RadioButton) view).setChecked(true);
				int count = (Integer) view.getTag();
				// Integer division comes first: tag 15, baseWord 5 and money 2.5 give 3 * 2.5 =
				// 7.5.
				zongjie_tv.setText(count / baseWord * money + "");
				zongjie_tv.setTag(count);

				((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(false);
				findViewById(R.id.zishu_et).setEnabled(false);
				for (int i = 0; i < 9; i++) {
					if (id != (i + 1)) {
						((RadioButton) findViewById(i + 1)).setChecked(false);
					}
				}
			}
		}
	};
	/**
	 * Same selection logic as onClickListener, but for clicks on a whole row rather than on its
	 * radio button.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.zishu_rl) {
				((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(true);
				findViewById(R.id.zishu_et).setEnabled(true);
				for (int i = 0; i < 9; i++) {
					((RadioButton) findViewById(i + 1)).setChecked(false);
				}
			} else {
				// Row ids are radio ids plus 9, so row 12 maps back to radio 3.
				id = id - 9;

				RadioButton rb = (RadioButton) view.findViewById(id);
				rb.setChecked(true);
				int count = (Integer) rb.getTag();
				zongjie_tv.setText(count / baseWord * money + "");
				zongjie_tv.setTag(count);

				((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(false);
				findViewById(R.id.zishu_et).setEnabled(false);
				for (int i = 0; i < 9; i++) {
					if (id != (i + 1)) {
						((RadioButton) findViewById(i + 1)).setChecked(false);
					}
				}
			}
		}
	};

}
