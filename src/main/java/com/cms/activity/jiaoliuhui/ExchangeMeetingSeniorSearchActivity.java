/*
 * Lets the user filter meetings by keyword, one custom tag, a category and a start and end time,
 * then runs the search in an embedded result fragment. Tag and category come back from child
 * activities through onActivityResult and are held in the views' tags. The times come from
 * date-time dialogs and are stored both as Calendar tags and as formatted text. A search packs the
 * criteria into QueryParams, builds a readable summary, checks the time order and slides the
 * criteria panel away. The header's next button then brings the panel back and clears the results.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CustomTagSearchActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectTypesActivity;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectDateTime;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExchangeMeetingSeniorSearchActivity extends BaseFragmentActivity {
	private Context context;
	private UIHeaderBarView mHeader;
	RelativeLayout state_rl;
	private ViewGroup searchRootViews;
	private EditText search_keyword_et2;
	private Button search_btn;
	private FragmentManager fmanger;
	private ExchangeMeetingSeniorSearchResultFragment resultFragment;
	private TextView search_tag_tv;
	/**
	 * The user whose meetings are searched; it defaults to the signed-in user when the launching
	 * intent carries no userId.
	 */
	private int mUserId;

	private int iSelfUserId;
	/**
	 * True while the criteria panel is visible; show and dismiss flip it, and the header's next
	 * button reads it to decide which of the two to run.
	 */
	private boolean isShowing = true;
	private TextView user_type_et;
	private DialogSynSingleChoice synSingleChoice;
	/**
	 * The same pattern formats the picked times for display and parses them back in doMutilSearch,
	 * so text set by the dialogs parses cleanly.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private TextView start_time_et;
	private TextView end_time_et;
	/**
	 * Read from the intent, with -1 when absent, and passed to the result fragment, the tag picker
	 * and each query.
	 */
	private int moduleid;
	/**
	 * Request code for the category picker; it differs from MOS_REQUEST_CODE_TAGS so
	 * onActivityResult can tell the two replies apart.
	 */
	private int intent_type_requestCode=100;
	
	MainType mainType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoliuhui_senior_search);
		context = this;
		fmanger = getSupportFragmentManager();
		resultFragment = new ExchangeMeetingSeniorSearchResultFragment();
		moduleid = getIntent().getIntExtra("moduleid", -1);

		XmppManager xmppMgr = XmppManager.getInstance();
		iSelfUserId = xmppMgr.getUserId();
		Intent intent = getIntent();
		mUserId = intent.getIntExtra("userId", iSelfUserId);
		mainType = MainType.getObj();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);
		MainType mainType = MainType.getObj();
		if (mainType != null && mainType.isZuzhiOrJulebu()) {
			mHeader.setTitle("会议搜索");
		} else {
			mHeader.setTitle("会议搜索");
		}
		searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
		search_keyword_et2 = (EditText) findViewById(R.id.worktask_search_keyword2);
		search_tag_tv = (TextView) findViewById(R.id.search_tag_tv);
		user_type_et = (TextView) findViewById(R.id.user_role_et);

		// The category tag starts at 0, which the click handler sends as the current id and which
		// doMutilSearch leaves out of the summary.
		user_type_et.setTag(0);
		search_btn = (Button) findViewById(R.id.search_btn);
		state_rl = (RelativeLayout) findViewById(R.id.state_rl);
		// The result fragment gets moduleid as an argument before it is attached to the list
		// container.
		FragmentTransaction ft = fmanger.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("moduleid", moduleid);
		resultFragment.setArguments(bundle);
		ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
		ft.commit();
		start_time_et = (TextView) findViewById(R.id.start_time_et);
		end_time_et = (TextView) findViewById(R.id.end_time_et);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View button) {
				ExchangeMeetingSeniorSearchActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View button) {
				// The next button is shown only after a search; pressing it hides the button again
				// and clears old results before toggling the panel.
				mHeader.setButtonNextVisible(false);
				resultFragment.clearData();
				if (isShowing) {
					ExchangeMeetingSeniorSearchActivity.this.dismiss();
				} else {
					ExchangeMeetingSeniorSearchActivity.this.show();
				}
			}

			@Override
			public void onButtonLastClick(View button) {

			}
		});
		// 分类
		user_type_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExchangeMeetingSeniorSearchActivity.this, SubjectTypesActivity.class);
				// The cast relies on the tag being an Integer, which initView and the category
				// result both ensure.
				intent.putExtra("ids", (Integer) user_type_et.getTag());
				startActivityForResult(intent, intent_type_requestCode);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		// 搜索
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHeader.setButtonNextVisible(true);
				Util.hideSoftInputWindow(context, search_btn);
				doMutilSearch();
			}
		});
		// 标签
		search_tag_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCustomTag();
			}
		});
		// 开始时间
		start_time_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last picked Calendar, kept in the view's tag, seeds the dialog; it is null
				// before the first pick.
				DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(context, "选择时间", (Calendar) v.getTag(),
						null, null, new DialogSelectTime.OnSubmitClickListener() {

							@Override
							public void onSubmitClick(Calendar cal) {
								start_time_et.setTag(cal);
								start_time_et.setText(sdf.format(cal.getTime()));
							}
						});
				dialog.show();
			}
		});
		// 结束时间
		end_time_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(context, "选择时间", (Calendar) v.getTag(),
						null, null, new DialogSelectTime.OnSubmitClickListener() {

							@Override
							public void onSubmitClick(Calendar cal) {
								end_time_et.setTag(cal);
								end_time_et.setText(sdf.format(cal.getTime()));
							}
						});
				dialog.show();
			}
		});
	}

	public static final int MOS_REQUEST_CODE_TAGS = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == MOS_REQUEST_CODE_TAGS) {
				String tagIds = data.getStringExtra("tagids");// 标签id列表
				String tagNames = data.getStringExtra("tagnames");// 标签名称列表
				// Returns early only when both extras are empty.
				if (Util.isNullOrEmpty(tagNames) && Util.isNullOrEmpty(tagIds)) {
					return;
				}
				// Only the first entry of each space-separated list is kept: ids "12 15" with
				// names "A B" give tag id 12 shown as "A".
				String[] strTag = tagIds.split(" ");
				String strId = strTag[0];
				int id = Integer.parseInt(strId);
				String[] strName = tagNames.split(" ");
				String name = strName[0];
				search_tag_tv.setText(name);
				search_tag_tv.setTag(id);
			} else if (requestCode == intent_type_requestCode) {
				// The category picker returns a single id string, parsed here into the Integer
				// that the click handler and doMutilSearch cast back.
				String ids = data.getStringExtra("ids");
				String names = data.getStringExtra("names");
				user_type_et.setText(names);
				user_type_et.setTag(Integer.parseInt(ids));
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling the tag picker clears any earlier tag, so the next search sends tagid 0;
			// cancelling the category picker keeps the old choice.
			if (requestCode == MOS_REQUEST_CODE_TAGS) {
				search_tag_tv.setText("");
				search_tag_tv.setTag(null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the tag picker for this module; its reply arrives in onActivityResult under
	 * MOS_REQUEST_CODE_TAGS.
	 */
	private void selectCustomTag() {
		Intent intent = new Intent(this, CustomTagSearchActivity.class);
		intent.putExtra("title", "自定义标签");
		intent.putExtra("module", moduleid);
		startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	public void show() {
		isShowing = true;
		// The panel is made visible before it animates so the slide can be seen; it moves
		// vertically from the header's pixel height to its own full height over 200 ms.
		searchRootViews.setVisibility(View.VISIBLE);
		int height = mHeader.getHeight();
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height, Animation.RELATIVE_TO_SELF, 1.0f);
		mShowAction.setDuration(200);
		searchRootViews.startAnimation(mShowAction);
	}

	public void dismiss() {
		// Runs the reverse slide and hides the panel only when the animation ends, while isShowing
		// is cleared at once so the next toggle calls show.
		int height = mHeader.getHeight();
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, height);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchRootViews.setVisibility(View.GONE);
			}
		});
		isShowing = false;
		searchRootViews.startAnimation(animation);
	}

	/**
	 * 框架内搜索
	 */
	private void doMutilSearch() {
		QueryParams qp = new QueryParams();
		qp.keyword = search_keyword_et2.getText().toString();
		// A null tag means no tag is chosen and becomes 0; the category falls back to -1 the same
		// way, though initView seeds it with 0.
		qp.tagid = search_tag_tv.getTag() == null ? 0 : (Integer) search_tag_tv.getTag();
		qp.type = user_type_et.getTag() == null ? -1 : (Integer) user_type_et.getTag();
		qp.userid = mUserId;
		qp.moduleid = moduleid;
		qp.starttime = start_time_et.getText().toString();
		qp.endtime = end_time_et.getText().toString();
		// 显示搜索信息
		StringBuffer sb = new StringBuffer();
		if (!Util.isNullOrEmpty(qp.keyword)) {
			sb.append("关键字:").append(qp.keyword).append(",");
		}
		// Only positive ids go into the summary, so a tag or category of 0 is left out.
		if (qp.tagid > 0) {
			sb.append("标签:").append(search_tag_tv.getText().toString()).append(",");
		}
		if (qp.type > 0) {
			sb.append("分类:").append(user_type_et.getText().toString()).append(",");
		}
		if (!TextUtils.isEmpty(qp.starttime)) {
			sb.append("开始时间: ").append(qp.starttime).append(",");
		}
		if (!TextUtils.isEmpty(qp.endtime)) {
			sb.append("结束时间: ").append(qp.endtime).append(",");
		}
		String type = "会议";
		if (!mainType.isWeiLing()) {
			type = "会议";
		}

		StringBuffer allSb = new StringBuffer();
		// The trailing comma is cut before wrapping: keyword "abc" with tag "A" gives "会议列表（与
		// 关键字:abc,标签:A相关的会议）", and with no criteria qpString stays empty.
		if (sb.length() > 0) {
			allSb.append(type + "列表（与 ");
			sb.setLength(sb.length() - 1);
			allSb.append(sb);
			allSb.append("相关的" + type + "）");
		}
		qp.qpString = allSb.toString();
		// 比较开始结束时间
		Date dateStart = null;
		Date dateEnd = null;
		// An empty or unparsable time makes parse throw and leaves that date null, so the search
		// runs without comparing times; since both parses share one try, a bad start time also
		// leaves dateEnd null.
		try {
			dateStart = sdf.parse(qp.starttime);
			dateEnd = sdf.parse(qp.endtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Equal times are rejected because before is strict; for example, both set to the same
		// second shows the toast and skips the search.
		if (dateStart == null || dateEnd == null || dateStart.before(dateEnd)) {

			dismiss();
			// The panel is hidden before results load, and the header's next button, made visible
			// by the search click, brings it back.
			resultFragment.doSearch(qp);
		} else {
			Toast.makeText(context, "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * <p>
	 * Description:查询条件实体类
	 * </p>
	 */
	public static class QueryParams {

		/**
		 * Passed whole to the result fragment's doSearch; state is not set anywhere in this
		 * activity and keeps its default of 0.
		 */
		public String keyword, starttime, endtime;
		public int userid, type, state, tagid;
		public int moduleid;
		public String qpString;
	}

}
