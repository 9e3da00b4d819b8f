/*
 * Shows one vote, passed in as a JSON extra, as a list of check boxes, limits how many may be
 * ticked according to the vote type, and sends the ticked item ids over XMPP. onCreate parses the
 * JSON into voteInfo and voteList and then runs initHead, initView and initEvent in that order.
 * initHead must come first because the avatar fallback in initView reads the drawables it loads.
 * Each item row keeps its CheckBox as the row tag and the item id as the check box tag:
 * onCheckedChanged reads the first, and the OK handler reads the second and joins the ids with
 * commas. SubmitVoteTask sends an IQ set packet on a background executor, waits for the reply with
 * the same packet id, and closes the screen when the reply is not an error.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;
import com.cms.xmpp.packet.model.VoteInfo;
import com.cms.xmpp.packet.model.VoteItemInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Registered as the change listener on every item check box, so one callback enforces the
 * selection rules for all rows.
 */
public class CmtAssemblyVoteActivity extends Activity
		implements CompoundButton.OnCheckedChangeListener {
	private UIHeaderBarView mHeader;
	private LinearLayout vote_layout;
	private TextView title_tv;
	private TextView type_tv;
	private TextView vote_user_num;
	private TextView vote_time_tv;
	private TextView isvoted_tv;
	private Button status_bt;
	private JumpImageView imageview_avator;
	private TextView name_tv;
	private TextView time_tv;
	private Button ok_btn;
	private Context mContext;
	private String title = "";
	private String userid = "";
	private String time = "";
	private List<VoteItemInfo> voteList;
	private List<View> viewList;
	private VoteInfo voteInfo;
	private Drawable defaultNull;
	private Drawable defaultAvatorMan = null;// 默认男用户头像图片资源

	private Drawable defaultAvatorWoman = null;// 默认女用户头像图片资源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmt_assembly_vote);
		mContext = this;
		String json = getIntent().getStringExtra("json");
		title = getIntent().getStringExtra("title");
		// userid must hold a decimal integer whenever json is present, because initView passes it
		// to Integer.parseInt, which throws on null or non-numeric text.
		userid = getIntent().getStringExtra("userid");
		time = getIntent().getStringExtra("time");
		// Without the JSON extra no views or listeners are set up; the screen only shows a toast
		// and finishes.
		if (json != null) {
			voteInfo = JSON.parseObject(json, VoteInfo.class);
			voteList = voteInfo.getVoteItems();
			initHead();
			initView();
			initEvent();
		} else {
			Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		Adapter00HourTo24Hour adapter = Adapter00HourTo24Hour.getInstance();
		adapter.getDateTime(voteInfo.getFinishdate());
		vote_layout = (LinearLayout) findViewById(R.id.vote_layout);
		title_tv = (TextView) findViewById(R.id.title_tv);
		type_tv = (TextView) findViewById(R.id.type_tv);
		vote_user_num = (TextView) findViewById(R.id.vote_user_num);
		vote_time_tv = (TextView) findViewById(R.id.vote_time_tv);
		isvoted_tv = (TextView) findViewById(R.id.isvoted_tv);
		status_bt = (Button) findViewById(R.id.status_bt);
		imageview_avator = (JumpImageView) findViewById(R.id.imageview_avator);
		name_tv = (TextView) findViewById(R.id.name_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		// With no items, only a toast is shown, and the header texts, avatar and time keep their
		// layout defaults.
		if (voteList != null && voteList.size() > 0) {
			viewList = new ArrayList<View>();
			for (VoteItemInfo item : voteList) {
				View view = initVoteView(item);
				viewList.add(view);
				vote_layout.addView(view);
			}
			title_tv.setText(title);
			// Type "1" is single choice, "2" allows at most two, and "3" allows at most
			// getNumbers(). Any other value leaves type_tv unchanged.
			if ("1".equals(voteInfo.getType())) {
				type_tv.setText("单选");
			} else if ("2".equals(voteInfo.getType())) {
				type_tv.setText("最多选   (最多选2项)");
			} else if ("3".equals(voteInfo.getType())) {
				type_tv.setText("最多选   (最多选" + voteInfo.getNumbers() + "项)");
			}
			vote_user_num.setText("共" + voteInfo.getVoteusercount() + "人投票");
			vote_time_tv.setText("截止日期:"+adapter.getDateTime(voteInfo.getFinishdate()));
			if (voteInfo.getIsvoted() == 1) {
				isvoted_tv.setVisibility(View.VISIBLE);
			} else {
				isvoted_tv.setVisibility(View.GONE);
			}
			if (voteInfo.getIsover() == 1) {
				status_bt.setText("已结束");
				status_bt.setBackgroundResource(R.drawable.vote_finish_tag);
			} else {
				status_bt.setText("进行中");
				status_bt.setBackgroundResource(R.drawable.vote_ing_tag);
			}
			IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
			// The author's avatar and name come from the local user table. If there is no row for
			// this id, both keep their layout defaults.
			UserInfoImpl userinfo = provider.getUserById(Integer.parseInt(userid));
			if(userinfo != null){
				Drawable defaultAvator = getHead(userinfo.getSex());
				if ((userinfo.getAvatar() != null) && !userinfo.getAvatar().trim().isEmpty()) {
					// The stored avatar path gets a ".90.png" suffix, and loadUserImageHeader puts
					// the image base in front, so "a/b" becomes base + "a/b.90.png".
					loadUserImageHeader(userinfo.getAvatar() + ".90.png", imageview_avator,
							userinfo.getSex());
				} else {
					imageview_avator.setImageDrawable(defaultAvator);
				}
				name_tv.setText(userinfo.getUserName());
			}
			time_tv.setText(adapter.getDateTime(time));
		} else {
			Toast.makeText(getApplicationContext(), "没有投票选项", Toast.LENGTH_SHORT).show();
		}
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			private boolean isPopViewShow = false;

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids are joined in row order, so rows with ids 3 and 7 ticked give "3,7". Check
				// boxes whose tag is null are skipped.
				StringBuffer voteitems = new StringBuffer();
				for (int i = 0; i < viewList.size(); i++) {
					View view = viewList.get(i);
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
					if (cb.isChecked()) {
						if (cb.getTag() != null) {
							if (voteitems.length() > 0) {
								voteitems.append(",");
							}
							voteitems.append("" + cb.getTag());
						}
					}
				}

				// An empty selection shows a toast and starts no task.
				if (voteitems.length() > 0) {
					new SubmitVoteTask(voteitems.toString())
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					Toast.makeText(CmtAssemblyVoteActivity.this.getApplicationContext(), "您还没有选择", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}

	/**
	 * Inflates a row with no parent so the caller can add it to vote_layout. The check box is
	 * stored as the row tag so that onCheckedChanged can reach it without another lookup.
	 */
	View initVoteView(VoteItemInfo item) {
		View view = getLayoutInflater().inflate(R.layout.assembly_vote_item2, null);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		checkbox.setTag(item.getItemid());
		checkbox.setText(item.getItemtitle());
		checkbox.setOnCheckedChangeListener(this);
		view.setTag(checkbox);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Type "1" or a null type is treated as single choice: ticking a box unticks every other
		// one. Each of those setChecked(false) calls runs this listener again with isChecked
		// false, which only reaches the recount at the end.
		if ("1".equals(voteInfo.getType()) || (voteInfo.getType() == null)) {
			for (int i = 0; i < viewList.size(); i++) {
				View view = viewList.get(i);
				CheckBox cb = (CheckBox) view.getTag();
				if (isChecked) {
					if (!buttonView.equals(cb)) {
						cb.setChecked(false);
					}
				}
			}
		} else if ("2".equals(voteInfo.getType())) {
			// Counts the other ticked boxes. If two are already ticked, the new tick is undone:
			// with A and B ticked, ticking C counts 2, so C is unticked and the toast is shown.
			if (isChecked) {
				int checkedCount = 0;
				for (int i = 0; i < viewList.size(); i++) {
					View view = viewList.get(i);
					CheckBox cb = (CheckBox) view.getTag();
					if (!buttonView.equals(cb)) {
						if (cb.isChecked()) {
							checkedCount++;
						}
					}
				}
				if (checkedCount >= 2) {
					buttonView.setChecked(false);
					Toast.makeText(CmtAssemblyVoteActivity.this.getApplicationContext(), "最多可选2项", Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if ("3".equals(voteInfo.getType())) {
			if (isChecked) {
				int checkedCount = 0;
				for (int i = 0; i < viewList.size(); i++) {
					View view = viewList.get(i);
					CheckBox cb = (CheckBox) view.getTag();
					if (!buttonView.equals(cb)) {
						if (cb.isChecked()) {
							checkedCount++;
						}
					}
				}
				// Same rule as type "2", but with a limit of getNumbers(). For example, with a
				// limit of 3 and three others ticked, the fourth tick is undone. A limit of 0
				// rejects every tick.
				if (checkedCount >= voteInfo.getNumbers()) {
					buttonView.setChecked(false);
					Toast.makeText(CmtAssemblyVoteActivity.this.getApplicationContext(),
							"最多可选" + voteInfo.getNumbers() + "项", Toast.LENGTH_LONG).show();
				}
			}
		}
		// Any tick enables OK. An untick disables it only once a full recount finds no ticked box.
		if (isChecked) {
			ok_btn.setEnabled(true);
		} else {
			int checkedCount = 0;
			for (int i = 0; i < viewList.size(); i++) {
				View view = viewList.get(i);
				CheckBox cb = (CheckBox) view.getTag();
				if (cb.isChecked()) {
					checkedCount++;
				}
			}
			if(checkedCount == 0){
				ok_btn.setEnabled(false);
			}
		}
	}

	// 初始化头像资源
	public void initHead() {
		// Loads the three fallback avatars. getHead returns null for every sex until this has run.
		defaultAvatorMan = mContext.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull = mContext.getResources().getDrawable(R.drawable.sex_null);
	}

	/**
	 * 加载用户头像
	 * 
	 * @param headeruri
	 *            头像地址
	 * @param sex
	 *            1=男 2=女
	 * @param imageview
	 */
	protected void loadUserImageHeader(String headeruri, ImageView imageview, int sex) {
		// The sex-based placeholder is used both when the URI is empty and when loading fails. The
		// image is cached in memory and on disk.
		int emptyResId = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(emptyResId)
				.showImageOnFail(emptyResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		// Runs before every display so that ImageLoader.getInstance() is initialised before it is
		// used.
		UniversalImageLoader.init(mContext);

		String imageHttpBase = ImageFetcherFectory.getImageHttpBase(mContext);
		ImageLoader.getInstance().displayImage(imageHttpBase + headeruri, imageview, options);
	}

	/**
	 * Picks a resource id by the same rule as getHead (2 woman, 1 man, anything else the neutral
	 * image), because the loader options take ids rather than Drawables.
	 */
	protected int getHeadResId(int sex) {
		int emptyResId = R.drawable.sex_null;

		if (sex == 2) {
			emptyResId = R.drawable.sex_woman_default;
		} else if (sex == 1) {
			emptyResId = R.drawable.sex_man_default;
		}
		return emptyResId;
	}

	/**
	 * Returns one of the Drawables cached by initHead, used when the user has no avatar path.
	 */
	protected Drawable getHead(int sex) {
		Drawable head = defaultNull;
		if ((sex == 2)) {
			head = defaultAvatorWoman;
		} else if ((sex == 1)) {
			head = defaultAvatorMan;
		}
		return head;
	}

	class Holder {

	}

	/**
	 * Takes the comma-separated item ids. A non-null result means the server accepted the vote,
	 * and null means any failure.
	 */
	class SubmitVoteTask extends AsyncTask<String, Void, String> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String voteitems;

		public SubmitVoteTask(String voteitems) {
			this.voteitems = voteitems;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success a toast is shown and the activity finishes. The delayed runnable only
			// writes a log line. On failure an error tip is shown and the screen stays open for
			// another try.
			dialog.dismiss();
			if (result != null) {
				Toast.makeText(CmtAssemblyVoteActivity.this.getApplicationContext(), "投票成功", Toast.LENGTH_LONG).show();
				finish();
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						L.d("cms", "mHeader.postDelayed");
					}
				}, 1000L);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "投票失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XMPPConnection conn = null;
			TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmppparam = new XmppManager.XmppParams();
			// The manager is prepared first. If it is not both authenticated and connected, no
			// packet is sent and null is returned.
			xm.xmppPreExecute(xmppparam);
			if (xm.isAuthenticated() && xm.isConnected()) {
				conn = xm.getConnection();
				AssemblyPacket packet = new AssemblyPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is created before sending and filters on this packet's id, so a
				// quick reply is not missed and replies to other packets are ignored.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				AssemblyInfo infoModel = new AssemblyInfo();
				infoModel.setIsvote(1);
				infoModel.setVoteitems(voteitems);
				// procedureid must be numeric, otherwise Long.parseLong throws inside the
				// background task.
				infoModel.setProceduretid(Long.parseLong(voteInfo.getProcedureid()));
				packet.addItem(infoModel);

				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits at most the Smack reply timeout. A timeout gives null, and any
					// exception is printed and also leaves response null. The finally block
					// cancels the collector in every case.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Success requires a reply that is not of type ERROR.
				if ((response != null) && (response.getType() != IQ.IqType.ERROR)) {
					Log.d("RequestPacket", response.toXML());
					return "success";
				}
			}
			return null;
		}
	}
}
