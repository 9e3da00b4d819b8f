/*
 * Builds the list rows for another user's posts in the colleague circle and wires each row's
 * action checkboxes to server calls, screens and a share dialog. getView inflates a row and keeps
 * its widgets in a ViewHolder stored as the view's tag, and fillView then binds one
 * CircleSpaceBean into that holder and attaches the click handlers. The forward handler and the
 * broadcast receiver share the forwardBean field. The forward click records the bean before
 * opening the forward screen, and an "article_forward_success" broadcast later raises that bean's
 * forward count. setUserid must be called before a share click for the share source to reflect
 * whose space is shown, since userid is otherwise 0.
 */
package com.cms.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleForwardAriticleActivity;
import com.cms.activity.activity_myspace.ItemOperate;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.bean.CircleSpaceBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.WorkGroupInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * 另一个用户的 通事圈列表适配器
 * 
 *
 */
public class OtherTongshiquanAdapter extends
		BaseAdapter<CircleSpaceBean, OtherTongshiquanAdapter.ViewHolder> {
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Id of the logged-in user, read once from XmppManager at construction and compared with
	 * userid when choosing the share source.
	 */
	private int iUserId;
	private Context context;
	/**
	 * Id of the user whose posts are listed, set through setUserid.
	 */
	private int userid;
	MainType mainType;
	private List<WorkGroupInfo> groups;

	private SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public List<WorkGroupInfo> getGroups() {
		return groups;
	}

	public void setGroups(List<WorkGroupInfo> groups) {
		this.groups = groups;
	}

	/**
	 * Registers receiverForward on the given context here, so forward-count updates can arrive as
	 * soon as the adapter exists.
	 */
	public OtherTongshiquanAdapter(Context context) {
		super(context);
		this.context = context;
		iUserId = XmppManager.getInstance().getUserId();
		mainType = MainType.getObj();
		context.registerReceiver(receiverForward, new IntentFilter(
				"article_forward_success"));
		textForTextToImage = new TextForTextToImage(context);
	}

	@Override
	public void addAll(Collection<? extends CircleSpaceBean> collection) {
		// Refreshes the list right after the base class adds the items, so callers need no
		// separate notify call.
		super.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public void setList(List<CircleSpaceBean> newList) {
		super.setList(newList);
		notifyDataSetChanged();
	}

	/**
	 * 转发成功，更新转发数量
	 */
	private BroadcastReceiver receiverForward = new BroadcastReceiver() {

		// Only the last article opened for forwarding has its count raised by one. The intent's
		// extras are not read, and nothing changes when no article was opened for forwarding.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (forwardBean != null) {
				CircleSpaceBean itemBean = forwardBean;
				forwardBean = null;
				itemBean.setTransCount(itemBean.getTransCount() + 1);
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Bean of the last row whose forward checkbox was clicked. It is cleared on the first
	 * forward-success broadcast, so one forward raises one count.
	 */
	private CircleSpaceBean forwardBean;
	

	@Override
	protected View getView(int position) {
		// Creates a new holder and row on every call. The holder is attached with setTag so the
		// same widgets can be handed back to fillView.
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(
				R.layout.fragment_othertongshiquan_list_item, null);
		holder.userName = (TextView) view.findViewById(R.id.userName);
		holder.timeTv = (TextView) view.findViewById(R.id.tvTime);
		holder.title_text_tv = (TextView) view.findViewById(R.id.title_text_tv);
		holder.content_text_tv = (TextView) view
				.findViewById(R.id.content_text_tv);
		holder.avatar_iv = (JumpImageView) view.findViewById(R.id.avatar_iv);
		holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);

		holder.dianzan_cb = (CheckBox) view.findViewById(R.id.dianzan_cb);
		holder.zhuanfa_cb = (CheckBox) view.findViewById(R.id.zhuanfa_cb);
		holder.shoucang_cb = (CheckBox) view.findViewById(R.id.shoucang_cb);
		holder.pinglun_cb = (CheckBox) view.findViewById(R.id.pinglun_cb);
		holder.fenxiang_cb = (CheckBox) view.findViewById(R.id.fenxiang_cb);
		
		holder.dianzan_fl = (FrameLayout) view.findViewById(R.id.dianzan_fl);
		holder.zhuanfa_fl = (FrameLayout) view.findViewById(R.id.zhuanfa_fl);
		holder.shoucang_fl = (FrameLayout) view.findViewById(R.id.shoucang_fl);
		holder.pinglun_fl = (FrameLayout) view.findViewById(R.id.pinglun_fl);
		holder.fenxiang_fl = (FrameLayout) view.findViewById(R.id.fenxiang_fl);

		holder.transArticleContent_tv = (TextView) view
				.findViewById(R.id.transArticleContent_tv);
		holder.container_rl = (RelativeLayout) view
				.findViewById(R.id.container_rl);
		holder.trans_from_tv = (TextView) view.findViewById(R.id.trans_from_tv);
		holder.ll_func_list = (LinearLayout) view
				.findViewById(R.id.ll_func_list);

		holder.rootView = view;
		view.setTag(holder);
		return view;
	}

	/**
	 * Sets the row's avatar, name, time, title, text, counts and forwarded-post styling, then
	 * gives each action checkbox and the row itself a click handler that captures this bean.
	 */
	@Override
	protected void fillView(ViewHolder holder, final CircleSpaceBean info,
			int position) {

		holder.avatar_iv.setUserId(info.getUserId());
		// The avatar value with ".90.png" appended is passed to loadUserImageHeader together with
		// the sex, which the loader receives alongside the image path.
		loadUserImageHeader(info.getAvatar() + ".90.png", holder.avatar_iv,
				info.getSex());

		// Shows the real name when it has text, otherwise falls back to the user name.
		holder.userName
				.setText(Util.isNullOrEmpty(info.getRealName()) ? info
						.getUserName() : info.getRealName());

		holder.timeTv.setText(info.getCreateDateStr());

		holder.title_text_tv.setText(info.getTitle());

		String content = info.getMobileContent();
		// Line breaks are removed first and HTML tags stripped second. A null content skips both
		// steps and goes to textForTextToImage.replace as null.
		if (content != null) {
			content = Util.deleteAllHTMLTag(content.replaceAll("\n", ""));
		}

		// A negative article id hides the whole action bar. Nothing in this method makes the bar
		// visible again.
		if (info.getArticleId() < 0) {
			holder.ll_func_list.setVisibility(View.GONE);
		}

		holder.content_text_tv.setText(textForTextToImage.replace(content));

		// Counts are shown as plain text because the click handlers later parse this text back
		// into an int and adjust it. For example "7" becomes "8" after a successful praise.
		holder.dianzan_cb.setText("" + info.getPraiseCount());
		if ("true".equals(info.getIsPraise())) {
			holder.dianzan_cb.setChecked(true);
		}

		holder.zhuanfa_cb.setText("" + info.getTransCount());

		holder.shoucang_cb.setText("" + info.getCollectCount());
		if ("true".equals(info.getIsCollect())) {
			holder.shoucang_cb.setChecked(true);
		}

		holder.pinglun_cb.setText("" + info.getCommentCount());

		// The forwarded-post parts start hidden, with a white background and no padding, so only a
		// row with a positive transId gets the tinted, padded layout below.
		holder.transArticleContent_tv.setVisibility(View.GONE);
		holder.trans_from_tv.setVisibility(View.GONE);
		holder.container_rl.setBackgroundColor(holder.container_rl
				.getResources().getColor(R.color.white));
		holder.container_rl.setPadding(0, 0, 0, 0);

		if (info.getTransId() > 0) {
			// 5 dp converted to pixels gives the side and bottom inset that frames the forwarded
			// content on the tinted background.
			int w = Util.dp2Pixel(mContext, 5);
			holder.container_rl.setBackgroundColor(holder.container_rl
					.getResources().getColor(R.color.reply_item_bg));
			holder.container_rl.setPadding(w, 0, w, w);
			holder.transArticleContent_tv.setVisibility(View.VISIBLE);
			holder.trans_from_tv.setVisibility(View.VISIBLE);
			holder.transArticleContent_tv.setText(info.getExperience());
			holder.trans_from_tv
					.setText("转自" + info.getTransUserName());
		}

		UIAttDisplayNewView displayView = new UIAttDisplayNewView(context,
				holder.attListView);
		displayView.setFileNameVisible(false);
		displayView.setAtts(info.getConverAttachments());

		// 点赞
		holder.dianzan_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemOperate itemOperate = new ItemOperate(context,
						info.getArticleId());
				// A CheckBox toggles before its click listener runs, so isChecked() here is the
				// new state: checked asks for a praise, unchecked asks to remove it. The count
				// text is only changed once the server call reports success.
				itemOperate.praise(holder.dianzan_cb.isChecked(),
						new ItemOperate.OnPraisedListener() {

							@Override
							public void onPraisedSuccess(boolean isPraised) {
								String t = holder.dianzan_cb.getText()
										.toString();
								if (holder.dianzan_cb.isChecked()) {
									holder.dianzan_cb.setText(""
											+ (Integer.parseInt(t) + 1));
									holder.dianzan_cb.setChecked(true);
								} else {
									holder.dianzan_cb.setText(""
											+ (Integer.parseInt(t) - 1));
									holder.dianzan_cb.setChecked(false);
								}
							}
						});

			}
		});

		// 收藏
		holder.shoucang_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemOperate itemOperate = new ItemOperate(context,
						info.getArticleId());
				// Follows the same pattern as the praise handler. The toggled state is sent to
				// collect, and on success the displayed count is raised or lowered by one to match
				// that state.
				itemOperate.collect(holder.shoucang_cb.isChecked(),
						new ItemOperate.OnEnshrineSuccess() {

							@Override
							public void onEnshrineSuccess(boolean isCollected) {
								String t = holder.shoucang_cb.getText()
										.toString();

								if (holder.shoucang_cb.isChecked()) {
									holder.shoucang_cb.setText(""
											+ (Integer.parseInt(t) + 1));
									holder.shoucang_cb.setChecked(true);
								} else {
									holder.shoucang_cb.setText(""
											+ (Integer.parseInt(t) - 1));
									holder.shoucang_cb.setChecked(false);
								}
							}
						});
			}

		});

		// 转发
		holder.zhuanfa_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The bean is stored before the forward screen opens so the receiver knows which
				// row's forward count to raise when the success broadcast arrives.
				forwardBean = info;
				ColleagueCircleArticleInfoImpl article = new ColleagueCircleArticleInfoImpl();
				article.setArticleid(info.getArticleId());
				article.setContents(info.getMobileContent());
				article.setAttachList((ArrayList) info
						.getConverArticleAttachments());
				// This second setContents replaces the mobile content set above, so the article
				// sent to the forward screen carries getContents().
				article.setContents(info.getContents());
				article.setTitle(info.getTitle());
				Intent intent = new Intent(mContext,
						ColleagueCircleForwardAriticleActivity.class);
				intent.putExtra("articleForward", article);
				mContext.startActivity(intent);

			}
		});

		// 评论
		holder.pinglun_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the detail screen with comment set to true and selectedPosition -1,
				// passing the article built from the list data without loading it from the server
				// first.
				ColleagueCircleArticleInfoImpl article = new ColleagueCircleArticleInfoImpl();
				article.setArticleid(info.getArticleId());
				article.setContents(info.getMobileContent());
				article.setAttachList((ArrayList) info
						.getConverArticleAttachments());
				Intent intent = new Intent(mContext,
						ColleagueCircleAriticleDetailActivity.class);
				intent.putExtra("articleDetail", article);
				intent.putExtra("comment", true);
				intent.putExtra("selectedPosition", -1);
				mContext.startActivity(intent);
			}
		});
		holder.fenxiang_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InnerShareInfo innerShareInfo = new InnerShareInfo();
				// Uses the my-space module id when the listed user is the logged-in user, and the
				// colleague-circle module id otherwise.
				innerShareInfo.setSource((iUserId == userid ? DialogShare.MODULEID_MYSPACE
						: DialogShare.MODULEID_COLLEAGUECIRCLE));
				innerShareInfo.setSourceId(info.getArticleId());
				DialogShare dialog = DialogShare.getInstance(
						"share_colleaguecircle", innerShareInfo);
				dialog.show(((BaseFragmentActivity) context)
						.getSupportFragmentManager(), "innershare");

			}
		});

		holder.rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog stays up until the load task calls back, whatever the
				// result.
				final CProgressDialog dialog = new CProgressDialog(context);
				dialog.setMsg("正在加载数据...");
				dialog.show();
				LoadArticleDetailTask loadArticleDetailTask = new LoadArticleDetailTask(
						context, info.getArticleId(), 2);
				loadArticleDetailTask
						.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {

							@Override
							public void onComplete(Object article) {
								if (dialog != null) {
									dialog.dismiss();
								}

								// A null result only closes the dialog. A loaded article opens the
								// detail screen along with the author's user id.
								if (article != null) {
									ColleagueCircleArticleInfoImpl articleDetail = (ColleagueCircleArticleInfoImpl) article;
									Intent intent = new Intent(mContext,
											ColleagueCircleAriticleDetailActivity.class);
									intent.putExtra("articleDetail",
											articleDetail);
									intent.putExtra("userid", info.getUserId());
									mContext.startActivity(intent);
								}
							}
						});
				// The task runs on the shared two-thread executor, not the default serial one, so
				// this load does not wait behind other AsyncTasks.
				loadArticleDetailTask.executeOnExecutor(
						ThreadUtils.DUAL_THREAD_EXECUTOR, new Integer[0]);
			}
		});
	}

	class ViewHolder {
		JumpImageView avatar_iv;
		TextView userName;
		TextView timeTv;
		TextView title_text_tv;
		TextView content_text_tv;
		CheckBox dianzan_cb;
		CheckBox fenxiang_cb;
		CheckBox zhuanfa_cb;
		CheckBox shoucang_cb;
		CheckBox pinglun_cb;
		FrameLayout dianzan_fl;
		FrameLayout zhuanfa_fl;
		FrameLayout shoucang_fl;
		FrameLayout pinglun_fl;
		FrameLayout fenxiang_fl;
		UIGroupViews attListView;
		TextView transArticleContent_tv;
		RelativeLayout container_rl;
		TextView trans_from_tv;

		LinearLayout ll_func_list;

		View rootView;
	}

	/**
	 * Created in the constructor and used in fillView to turn the cleaned post text into
	 * displayable content.
	 */
	private TextForTextToImage textForTextToImage;

}
