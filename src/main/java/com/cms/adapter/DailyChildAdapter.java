/*
 * Binds each PageData row of a daily-report list into a row view that shows the user header, a
 * red-highlighted count line and an expandable list of that user's daily entries and comments.
 * Rows with itemType 1 are loading footers instead. Expansion is tracked by list position in
 * lookedMap, which both the per-row toggle and viewAll read and write. The first time a row is
 * opened it is marked read on the device and on the server, and a synthetic read record is
 * appended to its entries. The user's own comments open an edit/delete menu, where delete runs
 * DeleteDailyTask over XMPP and then updates the row. The two tip buttons are gated by the
 * agreement and isHaveCmsGratuity flags, which the host sets.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyAddCommentActivity;
import com.cms.activity.activity_daily.DialyChildBean.Daily;
import com.cms.activity.activity_daily.DialyChildBean.PageData;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.DashangQingkuangActivity;
import com.cms.activity.redpacket2.PayActivity;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogConfirm2;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IDailyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPacket;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each PageData item is one user's reports for one date, bound through the DailyChildHolder that
 * getView creates.
 */
public class DailyChildAdapter extends
		BaseAdapter<PageData, DailyChildAdapter.DailyChildHolder> {

	/**
	 * Set by the host. When false, the tip button shows the agreement dialog from showNoAgree
	 * instead of paying.
	 */
	public boolean agreement;
	/**
	 * Set by the host. When false, the tip button only shows a toast and the agreement flag is
	 * never checked.
	 */
	public boolean isHaveCmsGratuity;
	private String currentDate;
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	private Calendar currentSelectedDate;
	private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日 EEEE",
			Locale.getDefault());
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm",
			Locale.getDefault());
	private SimpleDateFormat commonformat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private int toUserId;
	private int iSelftUserId;
	/**
	 * Stays 0 when the application has no user info, so read records created by getCurrent then
	 * show the defaultNull avatar.
	 */
	private int isSelfSex;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull;
	private final TextForTextToImage textContentParser;
	/**
	 * Keys are the list positions of expanded rows. Only the presence of a key matters, and the
	 * value is never read. Because the key is a position, inserting or removing rows above an
	 * expanded row moves the expanded state onto a different row.
	 */
	private Map<Integer, Boolean> lookedMap = new HashMap<Integer, Boolean>();
	private Context context;
	/**
	 * Server path for logging a tip that could not be delivered, used by dashangShiBai.
	 */
	private String ssurl = "/Api/Card/RecordGratuityFailJson";// 打赏失败
	private String ssTAG = "dashangShiBai";

	/**
	 * Replaced with a fresh NetManager on every updateYiyue and viewAll call.
	 */
	NetManager netManager;
	private String url = "/Daily/AddViewDaily";// 阅批
	private String TAG = "AddViewDaily";

	private String url2 = "/Daily/AddMoreViewDaily";// 一键阅批
	private String TAG2 = "AddMoreViewDaily";
	/**
	 * When false, the next viewAll expands every row. When true, it collapses them. viewAll flips
	 * it after each pass.
	 */
	private boolean isViewAll;// 是否一键阅批
	/**
	 * The current user's id and sex are read once here, so later changes to them do not reach this
	 * adapter. The three default avatars are loaded once and shared by every row.
	 */
	public DailyChildAdapter(Context context, int toUserId) {
		super(context);
		this.context = context;
		this.toUserId = toUserId;
		iSelftUserId = XmppManager.getInstance().getUserId();
		if (BaseApplication.getInstance().getUserInfoImpl() != null) {
			this.isSelfSex = BaseApplication.getInstance().getUserInfoImpl()
					.getSex();
		}

		defaultAvatorMan = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(R.drawable.sex_null);

		textContentParser = new TextForTextToImage(context);
	}

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public Calendar getCurrentSelectedDate() {
		return currentSelectedDate;
	}

	public void setCurrentSelectedDate(Calendar currentSelectedDate) {
		this.currentSelectedDate = currentSelectedDate;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both item types share the single layout that getView inflates, and fillView switches between
	 * the content and loading containers.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	/**
	 * Inflates one row and caches its child views in a holder stored as the view tag. Tapping the
	 * loading text forwards the tap to the listener if one is set, which lets a footer trigger a
	 * reload.
	 */
	@Override
	protected View getView(int position) {
		DailyChildHolder holder = new DailyChildHolder();
		View view = mInflater.inflate(R.layout.activity_daily_child_item, null);
		holder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		holder.username_tv = (TextView) view.findViewById(R.id.username_tv);
		holder.department_tv = (TextView) view
				.findViewById(R.id.department_tv);
		holder.daily_tip_tv = (TextView) view.findViewById(R.id.daily_tip_tv);
		holder.no_daily_result_tv = (TextView) view
				.findViewById(R.id.no_daily_result_tv);
		holder.pishi_content_ll = (LinearLayout) view
				.findViewById(R.id.pishi_content_ll);
		holder.daily_content_ll = (LinearLayout) view
				.findViewById(R.id.daily_content_ll);
		holder.pishi_btn = (TextView) view.findViewById(R.id.pishi_btn);
		holder.openclose_tv = (TextView) view.findViewById(R.id.openclose_tv);
		holder.dropdown_iv = (ImageView) view.findViewById(R.id.dropdown_iv);
		holder.createtime_tv = (TextView) view.findViewById(R.id.createtime_tv);
		holder.content_container = (ViewGroup) view.findViewById(R.id.content_container);
		holder.loading_container = (ViewGroup) view
				.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null)
					loadingBtnClickListener.onLoadingBtnClick();
			}
		});

		// 赏。
		holder.dashang_btn = (TextView) view.findViewById(R.id.dashang_btn);
		holder.dashangjilu_btn = (TextView) view
				.findViewById(R.id.dashangjilu_btn);
		view.setTag(holder);

		return view;
	}

	/**
	 * Loading rows return early, so none of the content listeners below are attached to them. For
	 * normal rows the content list is rebuilt from scratch on every call.
	 */
	@Override
	protected void fillView(final DailyChildHolder holder, final PageData info,
			final int position) {
		// loadingState 1 hides the footer entirely. -1 shows the text without a spinner. Any other
		// value shows both the spinner and the text.
		if (info.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			if (info.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (info.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
			return;
		}
		holder.content_container.setVisibility(View.VISIBLE);
		holder.loading_container.setVisibility(View.GONE);
		holder.username_tv.setText(info.getUseName());
		holder.department_tv.setText("(" + info.getUserDepart() + ")");
		holder.createtime_tv.setText(info.getDateStr());
		// For commandNumber 3 and viewNumber 5 the text is "3个批示,5人已阅". "个" is at index 1, so span
		// 0–1 colours "3". "," is at 4 and "人" at 6, so span 5–6 colours "5".
		String t = info.getCommandNumber() + "个批示," + info.getViewNumber()
				+ "人已阅";
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(t);
		int start = t.indexOf("个");
		spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, start,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start2 = t.indexOf(",");
		int end2 = t.indexOf("人");
		spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), start2 + 1,
				end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.daily_tip_tv.setText(spanBuilder);

		// Toggles expansion for this position. If the row has not been read yet, it marks it read.
		// Only when the row's date is today or earlier does it also bump the read count, notify
		// the server and append a read record. For a future date only the flag changes.
		// notifyDataSetChanged then rebuilds the row from lookedMap, which overrides the label set
		// here.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lookedMap.containsKey(position)) {
					holder.dropdown_iv
							.setImageResource(R.drawable.org_more_down_btn);
					holder.openclose_tv.setText("查看");
					lookedMap.remove(position);
				} else {
					holder.dropdown_iv
							.setImageResource(R.drawable.org_more_up_btn);
					holder.openclose_tv.setText("收起");
					lookedMap.put(position, true);
				}
				if (!info.getIsView()) {
					info.setIsView(true);
					if (checkDate(info)) {
						info.setViewNumber(info.getViewNumber() + 1);
						updateYiyue(info.getUserId() + "", info.getDateStr());
						List<Daily> dailies = info.getDailylList();
						Daily daily = getCurrent();
						dailies.add(daily);
					} else {
						info.setViewNumber(info.getViewNumber());
					}
				}
				notifyDataSetChanged();
			}
		};

		// The label and the arrow share one listener, so tapping either toggles the same state.
		holder.openclose_tv.setOnClickListener(onClickListener);
		holder.dropdown_iv.setOnClickListener(onClickListener);

		// for pishi content
		holder.no_daily_result_tv.setVisibility(View.GONE);
		// remove old view
		holder.daily_content_ll.removeAllViews();
		// Clears the children added by any earlier fill of this holder, so entries are not
		// duplicated when the row is bound again.
		holder.pishi_content_ll.removeAllViews();
		// Type ids of 1 and above are daily entries. 0 and -2 are comments and read records. Both
		// kinds go into daily_content_ll, but only when the row is expanded. Any other negative id
		// is skipped. hasDaily ignores expansion, so the "no report" tip reflects the data even
		// while the row is collapsed.
		if (info.getDailylList().size() > 0) {
			// has daily content
			boolean hasDaily = false;
			List<Daily> dailies = info.getDailylList();
			for (Daily d : dailies) {
				if (d.getDailyTypeId() >= 1) {
					// daily
					if (lookedMap.containsKey(position)) {
						holder.daily_content_ll.addView(getDailyView(d));
					}
					hasDaily = true;
				} else if (d.getDailyTypeId() == 0
						|| d.getDailyTypeId() == -2) {
					// pishi
					if (lookedMap.containsKey(position))
						holder.daily_content_ll
								.addView(getPiShiView(d, info, position));
				}
			}
			if (!hasDaily) {
				// not daily result
				holder.no_daily_result_tv.setVisibility(View.VISIBLE);
			}
		} else {
			holder.no_daily_result_tv.setVisibility(View.VISIBLE);
		}

		// The collapsed look is set first and then overridden for expanded rows, so a bound row
		// never keeps the label from an earlier binding.
		holder.openclose_tv.setText("查看");
		holder.dropdown_iv.setImageResource(R.drawable.org_more_down_btn);
		if (lookedMap.containsKey(position)) {
			holder.openclose_tv.setText("收起");
			holder.dropdown_iv.setImageResource(R.drawable.org_more_up_btn);
		}

		// A non-blank avatar is loaded with ".90.png" appended. Otherwise sex 2 gets the woman
		// default, sex 1 the man default, and anything else the neutral drawable.
		if (info.getAvatar() != null && !info.getAvatar().trim().equals("")) {
			loadUserImageHeader(info.getAvatar() + ".90.png", holder.photo_iv,
					info.getSex());
		} else {

			if (info.getSex() == 2)
				holder.photo_iv.setImageDrawable(defaultAvatorWoman);
			else if (info.getSex() == 1)
				holder.photo_iv.setImageDrawable(defaultAvatorMan);
			else
				holder.photo_iv.setImageDrawable(defaultNull);
		}

		// 批示button
		holder.pishi_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DailyAddCommentActivity.class);
				intent.putExtra("comment_toid", info.getUserId());
				intent.putExtra("comment_toname", info.getUseName());
				intent.putExtra("daily_date", info.getDateStr());
				// INTENT_DAILY_FEATURE is true when the row's date is after today, because
				// checkDate returns false for future dates.
				intent.putExtra("INTENT_DAILY_FEATURE", !checkDate(info));
				IUserProvider userProvider = new UserProviderImpl();
				userProvider.getUserById(XmppManager.getInstance().getUserId());
				XmppManager.getInstance().getUsername();
				intent.putExtra("userName", info.getUseName());
				intent.putExtra("position", position);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});

		// 打赏记录。
		holder.dashangjilu_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext,
						DashangQingkuangActivity.class);
				// The whole PageData is passed as an extra, so its type must be parcelable or
				// serializable for this to work.
				i.putExtra("replyInfoImpl", info);
				i.putExtra("dailyDate", info.getDateStr());
				mContext.startActivity(i);
			}
		});

		// 打赏button。
		holder.dashang_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 打赏。
				if (!isHaveCmsGratuity) {
					Toast.makeText(mContext, "目前没有活动周期，不能打赏！",
							Toast.LENGTH_SHORT).show();
				} else if (!agreement) {
					showNoAgree();
				} else {
					// 如果对方未同意
					if (!info.getAgreement()) {
						// 记录本此打赏失败
						dashangShiBai(info.getUserId());
						// 弹框
						MingPianChiEnterDialog dialog = new MingPianChiEnterDialog(
								mContext, "知道了", null,
								"很抱歉！该用户目前还未参与本活动，暂时无法接受打赏。我们将再第一时间通知他尽快参与。",false,true,
								new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {

									@Override
									public void onOk() {
										// 什么都不做
									}

									@Override
									public void onCancel() {
									}
								});
						dialog.setTitleCenter(false);
						dialog.show();

					} else {
						// 参与名片赤活动
						Intent intent = new Intent();
						intent.setClass(mContext, PayActivity.class);
						intent.putExtra("replyInfoImpl", info);
						intent.putExtra("dailyDate", info.getDateStr());
						// Uses request code 100 and passes replyPosition, so the host's
						// onActivityResult can find which row was tipped.
						intent.putExtra("replyPosition", position);
						((Activity) mContext).startActivityForResult(intent,
								100);
					}
				}

			}
		});

		holder.dashangjilu_btn.setText("打赏记录(" + info.getGratuityNumber() + ")");

	}

	/**
	 * Parses the row's date with pattern yyyy-MM-dd and truncates now to the same pattern, so the
	 * time of day drops out. A row dated today or earlier gives true, and a row dated tomorrow
	 * gives false.
	 */
	private boolean checkDate(PageData info) {
		boolean result = false;
		String str_date = info.getDateStr();
		Date date = null;
		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = sdf.parse(str_date);
			 //因为info里的时间没有小时、分和秒，以至于当info里的时间和当前时间比较时，是需要格式化当前时间的，把小时、分和秒都去掉
			String str_currentDate = sdf.format(currentDate);
			currentDate = sdf.parse(str_currentDate);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//若info里的日期小于等于当前日期，返回true
		if (date.getTime() <= currentDate.getTime()) {
			result = true;
		}

		return result;
	}

	/**
	 * 不同意名片赤活动提示。
	 */
	private void showNoAgree() {
		String tip2 = "您还未同意微令打赏及抢红包功能使用协议，暂时不能使用该功能。请先同意使用协议。";
		MingPianChiNoAgreeDialog dialog = new MingPianChiNoAgreeDialog(mContext,
				"我要参加\n(查看活动协议)", "知道了", tip2,
				new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {

					@Override
					public void onOk() {
						Intent i = new Intent(mContext,
								MingPianChiXieYiActivity.class);
						i.putExtra("intentFrom", "tongyixieyi");
						mContext.startActivity(i);
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.setTitleCenter(false);
		dialog.show();
	}

	// 发送打赏失败时采取的动作。
	// 参数：被打赏人id。
	private void dashangShiBai(int toUserId) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("toUserId", toUserId + "");
		NetManager netManager = new NetManager(mContext);
		netManager.get(ssTAG, ssurl, parameters, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
			}

			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * The fields map one-to-one onto the views of activity_daily_child_item and are filled once in
	 * getView.
	 */
	class DailyChildHolder {
		public ImageView photo_iv;
		public TextView username_tv;
		public TextView department_tv;
		public TextView daily_tip_tv;
		public TextView no_daily_result_tv;
		public LinearLayout pishi_content_ll;
		public LinearLayout daily_content_ll;
		public TextView pishi_btn;
		TextView openclose_tv;
		ImageView dropdown_iv;
		TextView createtime_tv;
		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
		// 赏。
		TextView dashang_btn;
		// 打赏记录。
		TextView dashangjilu_btn;

	}

	/**
	 * Builds one daily entry. The creation time is reparsed from Util.DATE_FORMAT into the
	 * date-time format, and a parse failure leaves the time empty. A blank type name is shown as
	 * "工作日志". The attachment display is created only when the attachment list is non-null.
	 */
	private View getDailyView(Daily dd) {
		View v = mInflater
				.inflate(R.layout.activity_daily_child_inner_item, null);
		TextView daily_time_tv = (TextView) v.findViewById(R.id.daily_time_tv);
		TextView daily_content_tv = (TextView) v
				.findViewById(R.id.daily_content_tv);
		UIGroupViews attListView = (UIGroupViews) v
				.findViewById(R.id.attListView);

		String t = "";
		try {
			Date d = Util.DATE_FORMAT.parse(dd.getCreateTimeStr());
			t = Util.DATE_FORMAT_DATE_TIME.format(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		daily_time_tv.setText("["
				+ (TextUtils.isEmpty(dd.getDailyTypeName()) ? "工作日志" : dd
						.getDailyTypeName()) + "]" + t);
		daily_content_tv.setText(textContentParser
				.replace(dd.getDailyContent()));
		// 显示附件
		List<Attachment> ats = new ArrayList<Attachment>();
		if (dd.getAttachmentList() != null) {
			Attachment att;
			for (ZixunReplyBean.Attachmant at : dd.getAttachmentList()) {
				att = at.conver();
				ats.add(att);
			}
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext,
					attListView);
			displayView.setAtts(ats);
		}
		return v;
	}

	/**
	 * Builds one comment or read record. Only the current user's own comments, and never read
	 * records (-2), get the edit/delete menu, which opens at the tap's y position.
	 */
	private View getPiShiView(final Daily dd, final PageData info,
			final int position) {
		final TouchXYRelativeLayout view = (TouchXYRelativeLayout) mInflater
				.inflate(R.layout.activity_daily_child_inner_pishi_item, null);
		ImageView photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
		TextView department_tv = (TextView) view
				.findViewById(R.id.department_tv);
		TextView createtime_tv = (TextView) view
				.findViewById(R.id.createtime_tv);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);

		UIGroupViews attListView = (UIGroupViews) view
				.findViewById(R.id.attListView);

		if (dd.getDailyTypeId() != -2 && iSelftUserId == dd.getCommentUserId()) {
			// 自己的批示可编辑，注册菜单事件
			view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
				@Override
				public void onViewClicked(ViewGroup v, int x, int y) {
					List<Integer> ids = new ArrayList<Integer>();
					ids.add(R.id.textview_content_menu_edit);
					ids.add(R.id.textview_content_menu_delete);
					BaseContextMenu contextMenu = new ReplyContextMenu(
							mContext, R.layout.view_context_reply_menu,
							ids.toArray(new Integer[0]));
					contextMenu
							.setOnContentMenuItemClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int resid = v.getId();
									// Editing reopens the comment screen with the existing Daily,
									// plus the row's position, user and date.
									if (resid == R.id.textview_content_menu_edit) {
										Intent intent = new Intent();
										intent.setClass(context,
												DailyAddCommentActivity.class);
										intent.putExtra("position", position);
										intent.putExtra("comment_toid",
												info.getUserId());
										intent.putExtra("daily_date",
												info.getDateStr());
										intent.putExtra("intent_dailyinfo", dd);
										context.startActivity(intent);

									} else if (resid == R.id.textview_content_menu_delete) {
										DialogConfirm2 dialog = DialogConfirm2
												.getInstance(
														"提示信息",
														"确定要删除此批示吗?",
														"确定",
														"取消",
														new DialogConfirm2.OnSubmitClickListener() {
															@Override
															public void onSubmitClick() {
																// Runs on ThreadUtils.DUAL_THREAD_EXECUTOR, with the
																// daily id passed as the task's single parameter.
																new DeleteDailyTask(
																		dd,
																		info)
																		.executeOnExecutor(
																				ThreadUtils.DUAL_THREAD_EXECUTOR,
																				(long) dd.getDailyId());
															}
														});
										// The cast requires the context to be a
										// BaseFragmentActivity to reach its fragment manager.
										dialog.show(
												((BaseFragmentActivity) context)
														.getSupportFragmentManager(),
												"DialogConfirm2");
									}

								}
							});
					contextMenu.show(v, y);
				}
			});
		}

		// The sex-based default is set before the remote avatar is requested, so the view already
		// holds a drawable if loading fails or is slow. This is the reverse of the order used in
		// fillView.
		if (dd.getSex() == 2) {
			photo_iv.setImageDrawable(defaultAvatorWoman);
		} else if (dd.getSex() == 1) {
			photo_iv.setImageDrawable(defaultAvatorMan);
		} else {
			photo_iv.setImageDrawable(defaultNull);
		}
		if (dd.getAvatar() != null && !dd.getAvatar().trim().equals("")) {
			loadUserImageHeader(dd.getAvatar() + ".90.png", photo_iv,
					dd.getSex());
		}

		username_tv.setText(dd.getRealName());
		department_tv.setText("(" + dd.getUserDepart() + ")");
		String t = "";
		try {
			Date d = Util.DATE_FORMAT.parse(dd.getCreateTimeStr());
			t = Util.DATE_FORMAT_DATE_TIME.format(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		createtime_tv.setText(t);

		// Read records show only their type name, which is "已阅" for those made by getCurrent.
		// Comments show the type name, a colon and the content, passed through the emoticon
		// parser.
		if (dd.getDailyTypeId() == -2) {
			// 阅批记录特殊处理下
			content_tv.setText(dd.getDailyTypeName());
		} else
			content_tv.setText(textContentParser.replace(dd.getDailyTypeName()
					+ ":" + dd.getDailyContent()));

		// 显示附件
		List<Attachment> ats = new ArrayList<Attachment>();
		if (dd.getAttachmentList() != null) {
			Attachment att;
			for (ZixunReplyBean.Attachmant at : dd.getAttachmentList()) {
				att = at.conver();
				ats.add(att);
			}
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext,
					attListView);
			displayView.setAtts(ats);
		}
		return view;
	}

	// 阅批参数：被阅批人id、阅批的日期
	public void updateYiyue(String userid, String dailyDate) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("userid", userid + "");
		parameters.put("dailyDate", dailyDate);
		netManager = new NetManager(mContext);
		netManager.post(TAG, url, parameters, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Builds a local read record for the current user. Type -2 makes getPiShiView show it without
	 * a menu, and it never sets hasDaily. The time uses Util.DATE_FORMAT, so getPiShiView can
	 * parse it back.
	 */
	private Daily getCurrent() {
		BaseApplication app = BaseApplication.getInstance();
		UserInfoImpl userInfo = app.getUserInfoImpl();
		Daily daily = new Daily();
		daily.setDailyTypeId(-2);
		daily.setDailyTypeName("已阅");
		daily.setUserId(iSelftUserId);
		daily.setSex(isSelfSex);
		if (userInfo != null) {
			daily.setRealName(userInfo.getUserName());
			daily.setAvatar(userInfo.getAvatar());
			daily.setUserDepart(userInfo.ext3);
		}
		daily.setCreateTimeStr(Util.DATE_FORMAT.format(new Date()));
		return daily;
	}

	public void setIsViewAll(boolean viewAll) {
		this.isViewAll = viewAll;
	}

	/**
	 * Marks every unread, non-loading row as read on the device and collects one {UserId,
	 * DailyDate} object per such row. The date is given a midnight time. Unlike the row toggle,
	 * this path does not check whether the date is in the future. Every position, loading rows
	 * included, is then expanded or collapsed according to isViewAll, and the flag is flipped.
	 */
	public void viewAll() {
		List<PageData> pageDatas = getList();
		JSONArray jas = new JSONArray();
		if (pageDatas != null && pageDatas.size() > 0) {
			int i = 0;
			boolean viewed = false;
			try {
				for (PageData p : pageDatas) {
					if (p.getIsView() == false && p.itemType != 1) {
						JSONObject jo = new JSONObject();
						jo.put("UserId", p.getUserId());
						jo.put("DailyDate", p.getDateStr() + " 00:00:00");
						jas.put(jo);

						// local pre
						p.setIsView(true);
						p.setViewNumber(p.getViewNumber() + 1);
						List<Daily> dailies = p.getDailylList();
						Daily daily = getCurrent();
						dailies.add(daily);
						viewed = true;
					}

					// i counts every row, so lookedMap keys stay aligned with list positions.
					if (isViewAll == false) {
						lookedMap.put(i, true);
					} else {
						lookedMap.remove(i);
					}
					i++;
				}
				notifyDataSetChanged();
				isViewAll = !isViewAll;
				// Shown when no row was newly marked, even though the expand/collapse toggle still
				// ran.
				if (viewed == false)
					Toast.makeText(context, "当前页面已经全部查看过了！", Toast.LENGTH_SHORT)
							.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Nothing is posted when every row was already read.
			if (jas.length() > 0) {
				notifyDataSetChanged();
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("data", jas.toString());
				netManager = new NetManager(mContext);
				netManager.post(TAG2, url2, parameters, new StringCallback() {

					@Override
					public void onSuccess(Response<String> response) {
						// On success the server's message is shown as a toast. Failures are not
						// reported to the user.
						NetManager.JSONResult res = new NetManager.JSONResult(response.body());
						Toast.makeText(context, res.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
			}
		}
	}

	/**
	 * Deletes one comment. onPreExecute shows a progress dialog, doInBackground talks to the XMPP
	 * server, and onPostExecute updates the row on the UI thread.
	 */
	private class DeleteDailyTask extends AsyncTask<Long, Void, Boolean> {

		private CProgressDialog mProgressView;
		Daily dd;
		PageData info;

		public DeleteDailyTask(Daily dd, PageData info) {
			this.dd = dd;
			this.info = info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressView = new CProgressDialog(context);
			mProgressView.setMsg("正在删除...");
			mProgressView.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the row's comment count is decremented and the exact Daily object is
			// removed from its list before redrawing. Both result tips cast the context to
			// FragmentActivity to reach the window.
			mProgressView.dismiss();
			if (result) {
				DialogUtils
						.showTips(
								((FragmentActivity) context).getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_success, "删除成功！");
				info.setCommandNumber(info.getCommandNumber() - 1);
				info.getDailylList().remove(dd);
				notifyDataSetChanged();
			} else {
				DialogUtils
						.showTips(
								((FragmentActivity) context).getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "删除失败！");
			}
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			Boolean result = false;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams p = new XmppManager.XmppParams();
			// Prepares the connection before the check. If the connection is not up and
			// authenticated, the task returns false without sending anything.
			xmpp.xmppPreExecute(p);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				DailyPacket packet = new DailyPacket();
				packet.setType(IQ.IqType.SET);
				packet.setDailyId(params[0]);
				packet.setIsDel(1);// 1为删除

				XMPPConnection connection = xmpp.getConnection();
				// The collector is registered before the packet is sent, so a fast reply with the
				// same packet id cannot be missed. It is cancelled once a reply arrives or the
				// timeout passes.
				PacketCollector collector = connection
						.createPacketCollector(new PacketIDFilter(packet
								.getPacketID()));
				connection.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				collector.cancel();
				// A timeout or an error reply counts as failure. Any other reply deletes the daily
				// and its comments from the local database and returns true.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					result = false;
				} else {
					IDailyProvider dailyProvider = DBHelper.getInstance()
							.getProvider(IDailyProvider.class);
					dailyProvider.deleteDaily(params[0]);
					IDailyCommentProvider dailyCommentProvider = DBHelper
							.getInstance().getProvider(
									IDailyCommentProvider.class);
					dailyCommentProvider.deleteDailyComment(params[0]);
					result = true;
				}
			}
			return result;
		}
	}
}
