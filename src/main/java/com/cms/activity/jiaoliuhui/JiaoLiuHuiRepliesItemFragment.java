/*
 * Shows the replies of one exchange-meeting subject and lets the user post, filter and manage
 * them. Replies come from the server as JSON. A background task writes them, with their comments,
 * users and attachment rows, into the local database, then reads a page back from the database to
 * feed the adapter. The fields pullType, page, mMinReplyId and isLoading are shared by the request
 * builder, that task and every trigger. A trigger must set pullType and isLoading before it calls
 * loadReplyTask, and onPostExecute or onError clears isLoading again. Broadcasts and push
 * notifications reload the list, patch single rows or change who may speak. Menu actions go
 * through XMPP IQ packets in SubmitOperator.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket.DaShangDialog;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.activity.utils.requesttastk.IsInRequestUserTask;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogReplyNumJump;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.bean.AttBean;
import com.cms.bean.SubjectCommentInfoBean;
import com.cms.bean.SubjectReplyInfoBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDepartmentProvider;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.ISubjectReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.SubjectCommentProviderImpl;
import com.cms.db.provider.SubjectReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangemeetingReplyPacket;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Reply-list page for one subject. The adapter's popup menu, the reply bar's attachment picker and
 * the custom root layout all call back into it. onAttach must run before onCreate, because
 * onCreate registers receivers on the host activity.
 */
public class JiaoLiuHuiRepliesItemFragment extends
		CommunityNotificationBaseFragment implements
		ExchangemeetingReplyAdapter.OnPopMenuClickListener,
		UIReplyBarView.OnSelectedAttachmentResultListener,
		CustomRootLayout.OnCustomRootLayoutListener {
    /**
     * Progress dialog shared by the jump-to-number and speak-request calls. Each call replaces it
     * with a new instance and dismisses it in that call's finish callback.
     */
    private CProgressDialog dialog;
	private ImageView tvEmpty;
	/**
	 * Badge for notifications that arrived while the list was scrolled away from the top. Pulling
	 * down or tapping it hides it.
	 */
	private TextView tvUnreadNotifyCount;
	private View singleuser_line_vv;
	private View singleuser_line2_vv;
	private HorizontalScrollView users_hsv;
	private RadioGroup users_rg;
	private TextView tiao_tip;
	TextView faYan_tv;
	private ProgressBar progress_bar_pb;
	/**
	 * Host activity, cast in onAttach, so this fragment can only live in a
	 * JiaoLiuHuiDetailActivity. It also supplies getRequestState for the reply bar visibility
	 * rules.
	 */
	private JiaoLiuHuiDetailActivity context;
	private UIReplyBarView sendReplyView;
	private ViewGroup rootView;

	/**
	 * Count shown in the badge. It is incremented per unseen notification and reset to 0 on
	 * pull-down or on a badge tap.
	 */
	private int unreadNotifiCount;

	private SubjectInfoImpl subjectInfoImpl;
	/**
	 * Set when the user jumps to a reply number, and cleared if that jump returns no rows.
	 */
	private boolean isJump;
	/**
	 * When positive, loadReplyTask broadcasts a request to hide the tab dot and resets it to 0.
	 */
	private int tipCount;
	/** 登录用户的id */
	private int iUserId;
	/**
	 * Author filter for the list and for posted replies. 0 means no filter; the "全部" radio id
	 * Integer.MAX_VALUE is mapped to 0 before use.
	 */
	private int singleUserId;

	/** 请求id */
	private long requestId;

	private final int pageSize = 10;
	/**
	 * Server page index. LoadHttReply resets it to 0 for "down", and onPostExecute advances it
	 * only after a non-empty "up" result.
	 */
	private int page;
	/** 上拉或下拉 */
	private String pullType = "down";

	/**
	 * Guard against overlapping loads. Callers set it before loading, and onPostExecute or the
	 * HTTP onError clears it.
	 */
	private boolean isLoading;
	/** 回复列表view */
	private ReplyPullToRefreshStickyListView replyListView;
	private int moduleid;
	/**
	 * Sentinel row (empty flag set, reply id Integer.MAX_VALUE) that is added when the adapter has
	 * no rows and removed otherwise.
	 */
	private SubjectReplyInfoImpl emptyInfoImpl;

	/**
	 * Running sticky-header id. Each reply loaded by LoadHttpReplyTask takes the next value and it
	 * is never reset, so every row gets its own header.
	 */
	private int headerId = 1;
	private ExchangemeetingReplyAdapter replyAdapter;
	/**
	 * Pinned replies from the last "down" load. onPostExecute inserts a synthetic "置顶回复(n)" title
	 * row at index 0 and hands the list to the adapter.
	 */
	private List<SubjectReplyInfoImpl> topReplyList;
	private BroadcastReceiver mRefreshReplyReceiver;
	private BroadcastReceiver mNotificationReceiver;

	private final int REPLY_TYPE_USER = 1;
	private final int REPLY_TYPE_RELATION = 2;
	private int userReplyType = REPLY_TYPE_RELATION;
	/**
	 * Makes onViewVisiable run only the first time the page becomes visible.
	 */
	private boolean isVisible;
	private EditText send_et;
	/**
	 * Placeholder replies for attachment uploads still in progress. A "down" refresh re-adds them
	 * ahead of the fetched rows, and each is removed when its upload finishes.
	 */
	private ArrayList<SubjectReplyInfoImpl> tempReplyList;
	private AtUsers atUsers;
	private IsInRequestUserTask isInRequestUserTask;
    private String jumpUrl = "/api/exchangemeeting/ReplyListByGlobalNo";
	/**
	 * Broadcast action this fragment both sends, after a reply is posted or an operation succeeds,
	 * and receives.
	 */
	public static final String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";

	/**
	 * Called at the end of onCreateView so the owner knows the views exist.
	 */
	public WorkTaskShowRepliesItemFragment.OnCreatedViewListener onCreatedViewListener;
	private boolean isGrabRedPacket; // 是否开启抢红包功能
	/**
	 * Local paging cursor passed to loadReplyFromLocal. It is Integer.MAX_VALUE for "down" and the
	 * reply id of the adapter's last row for "up".
	 */
	private int mMinReplyId = Integer.MAX_VALUE;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = this.getArguments();
		// The "subjectInfoImpl" argument is required: every later method dereferences
		// subjectInfoImpl.
		subjectInfoImpl = (SubjectInfoImpl) bundle
				.getSerializable("subjectInfoImpl");
		requestId = subjectInfoImpl.getId();
		moduleid = bundle.getInt("moduleid", 0);
		emptyInfoImpl = new SubjectReplyInfoImpl();
		emptyInfoImpl.setEmpty(true);
		emptyInfoImpl.setReplyid(Integer.MAX_VALUE);
		mRefreshReplyReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The notification action is listed in this filter, but its handling lives in
				// mNotificationReceiver below. This receiver only acts on the refresh action.
				if (intent.getAction().equals(
						"ACTION_NOTIFICATION_EVENT_jiaoliuhui")) {
				} else if (intent.getAction().equals(
						MOS_ACTION_REQUEST_REPLY_REFLASH)) {
					// True requests a full reload from the top. False replaces one adapter row
					// with the serialized reply sent by SubmitOperator.
					boolean isNeedReloadReply = intent.getBooleanExtra(
							"isNeedReloadReply", false);
					if (isNeedReloadReply) {
						// A load already in flight will show the newest data, so a second one is
						// skipped.
						if (!isLoading) {
							progress_bar_pb.setVisibility(View.VISIBLE);
							isLoading = true;
							pullType = "down";
							loadReplyTask();
						}
					} else {
						SubjectReplyInfoImpl replyInfoImpl = (SubjectReplyInfoImpl) intent
								.getSerializableExtra("replyInfoImpl");
						if (replyAdapter != null && replyInfoImpl != null) {
							replyAdapter.updateItem(replyInfoImpl);
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MOS_ACTION_REQUEST_REPLY_REFLASH);
		filter.addAction("ACTION_NOTIFICATION_EVENT_jiaoliuhui");
		context.registerReceiver(mRefreshReplyReceiver, filter);

		// Receives push notifications for this module and routes each non-null
		// NotificationInfoImpl to onNotificationReceive.
		mNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				NotificationInfoImpl info = (NotificationInfoImpl) intent
						.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");

				if (info != null) {
					int i = (int) info.getDataId();
					onNotificationReceive(info);

				}
			}
		};
		context.registerReceiver(mNotificationReceiver, new IntentFilter("ACTION_NOTIFICATION_EVENT_jiaoliuhui"));

		// super.onCreate runs last; the receivers are already registered at this point.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Dispatches on the notification's operate string, compared case-insensitively. Operations
	 * outside both lists below are ignored. Some operations return early, and the rest decide
	 * between an immediate reload and a badge bump depending on scroll position and author.
	 */
	private void onNotificationReceive(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();

		if (operation
				.equalsIgnoreCase("DeleteReply")) {// 删除回复
			// A reply deleted elsewhere is marked deleted in the adapter; the list is not
			// reloaded.
			notificationDeleteReply(info.getJsonMessage().getReplayId());

		} else if (operation
				.equalsIgnoreCase("EditReply")
				|| operation
						.equalsIgnoreCase("Reply")
				|| operation
						.equalsIgnoreCase("ReplyRef")// 回复评论
				|| operation
						.equalsIgnoreCase("ToTopReply")// 置顶
				|| operation
						.equalsIgnoreCase("DeleteComment")
				|| operation
						.equalsIgnoreCase("EditComment")
				|| operation
						.equalsIgnoreCase("ReplyComment")
				|| operation
						.equalsIgnoreCase("AdminToTopReply")
				|| operation
						.equalsIgnoreCase("DelTopReply")
				|| operation
						.equalsIgnoreCase("AgreeSpeak")
				|| operation
						.equalsIgnoreCase("RejectSpeak")
				|| operation
						.equalsIgnoreCase("EditType")
				|| operation
						.equalsIgnoreCase("Gratuity")) {
			// Clears the pinned flag in the local row first, then continues to the shared reload
			// or badge logic below, so the next reload no longer shows it as pinned.
			if (operation
					.equalsIgnoreCase("DelTopReply")) {
				ISubjectReplyProvider provider = new SubjectReplyProviderImpl();
				SubjectReplyInfoImpl rinfo = provider
						.getRequestReplyById(info.getJsonMessage()
								.getReplayId());
				if (rinfo != null) {
					rinfo.setIstop(0);
					provider.updateRequestReply(rinfo);
				}
			} else if (operation
					.equalsIgnoreCase("AgreeSpeak")) {
				// Speaking approved: show the reply bar and enable row operations. It returns
				// without reloading.
				subjectInfoImpl.isspeak = 1;
				sendReplyView.setVisibility(View.VISIBLE);
				faYan_tv.setVisibility(View.GONE);
				replyAdapter.setCanOperate(true);
				replyAdapter.notifyDataSetChanged();
				return;
			} else if (operation
					.equalsIgnoreCase("RejectSpeak")) {
				// speakstate 2 is the same value checkSpeakerAuth treats as paused, so both paths
				// show "申请发言" and block operations.
				subjectInfoImpl.speakstate = 2;
				sendReplyView.setVisibility(View.INVISIBLE);
				faYan_tv.setVisibility(View.VISIBLE);
				faYan_tv.setText("申请发言");
				replyAdapter.setCanOperate(false);
				return;
			} else if (operation
					.equalsIgnoreCase("Gratuity")) {// 打赏抢红包
				// A gratuity refreshes the red packet view through a broadcast and reloads the
				// list whatever the scroll position.
				Intent i = new Intent("ACTION_REFRESH_HONGBAO");
				getActivity().sendBroadcast(i);

				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadReplyTask();
				}
				return;
			}

			// When the first visible row is row 0, the user sees the top, so any listed operation
			// reloads at once. Otherwise only the user's own new reply reloads, and other people's
			// changes just bump the badge.
			if (replyListView != null
					&& replyListView.getRefreshableView()
							.getFirstVisiblePosition() == 0) {

				String msg = info.getJsonMessage().getMessage();
				// A message containing "接受" marks the notifying user's state as 1 in the key-3
				// user list. The reply bar rules are then re-run with the activity's current
				// request state.
				if (msg != null && msg.indexOf("接受") != -1) {
					int userid = info.getJsonMessage().getUserId();
					List<SubjectUserInfoImpl> users = subjectInfoImpl
							.getUsers(3);
					if (users != null)
						for (SubjectUserInfoImpl g : users) {
							if (g.getUserId() == userid) {
								g.setUserState(1);
								break;
							}
						}

					setSendReplyViewVisibile(context.getRequestState());
				}

				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadReplyTask();
				}

			} else if (operation
					.equalsIgnoreCase("Reply")
					&& iUserId == info.getJsonMessage().getUserId()) {
				int userid = info.getJsonMessage().getUserId();
				String msg = info.getJsonMessage().getMessage();
				if (msg != null && msg.indexOf("接受") != -1) {
					List<SubjectUserInfoImpl> users = subjectInfoImpl
							.getUsers(3);
					if (users != null)
						for (SubjectUserInfoImpl g : users) {
							if (g.getUserId() == userid) {
								g.setUserState(1);
								break;
							}
						}

					setSendReplyViewVisibile(context.getRequestState());
				}

				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadReplyTask();
				}

			} else if ((operation
					.equalsIgnoreCase("EditReply") && iUserId == info
					.getJsonMessage().getUserId())
					|| (operation
							.equalsIgnoreCase("ReplyComment") && iUserId == info
							.getJsonMessage().getUserId())
					|| (operation
							.equalsIgnoreCase("EditComment") && iUserId == info
							.getJsonMessage().getUserId())
					|| (operation
							.equalsIgnoreCase("DeleteComment") && iUserId == info
							.getJsonMessage().getUserId())) {// 请求回复者和被回复者都不显示小红点

			} else {

				// Increments before formatting. For example, with two unseen notifications the
				// third shows "3条消息".
				if (tvUnreadNotifyCount != null) {

					tvUnreadNotifyCount.setText(String.format("%s条消息",
							++unreadNotifiCount));
					tvUnreadNotifyCount.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	public void setOnCreatedViewListener(WorkTaskShowRepliesItemFragment.OnCreatedViewListener listener) {
		this.onCreatedViewListener = listener;
	}

	/**
	 * The probe carries only the reply id. The indexOf lookups below find rows only if
	 * SubjectReplyInfoImpl equality matches on that id. The reply is dropped from the pinned list,
	 * but in the main list it is only flagged as deleted.
	 */
	private void notificationDeleteReply(int deleteReplyId) {
		SubjectReplyInfoImpl info = new SubjectReplyInfoImpl();
		info.setReplyid(deleteReplyId);
		if (replyAdapter.getTopReplyList() != null) {
			int position = replyAdapter.getTopReplyList().indexOf(info);
			if (position != -1) {
				replyAdapter.topReplyListRemove(info);
			}
		}

		// The deleted reply and every row whose baseid points at it are flagged isdel = 1 rather
		// than removed, so those rows stay in place.
		int position = replyAdapter.getList().indexOf(info);
		if (position != -1) {
			replyAdapter.getList().get(position).setIsdel(1);
			List<SubjectReplyInfoImpl> list = replyAdapter.getList();
			Iterator<SubjectReplyInfoImpl> it = list.iterator();
			while (it.hasNext()) {
				SubjectReplyInfoImpl i = it.next();
				if (i.getBaseid() == deleteReplyId) {
					i.setIsdel(1);
				}
			}
		}
		replyAdapter.notifyDataSetChanged();
		new SubjectReplyProviderImpl();
	}

	@Override
	public void onAttach(Activity activity) {
		context = (JiaoLiuHuiDetailActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Runs after a successful reply request. The background step persists the server page into the
	 * local database, then reads the display page back from the database. The UI step merges that
	 * page into the adapter according to pullType.
	 */
	class LoadHttpReplyTask extends
	AsyncTask<Void, Void, List<SubjectReplyInfoImpl>> {

        private NetManager.JSONResult jsonResult;

        public LoadHttpReplyTask(NetManager.JSONResult res) {
            jsonResult = res;
        }

        @Override
        protected void onPostExecute(List<SubjectReplyInfoImpl> result) {
            // Ends the refresh animation and releases the load guard before any early return
            // below.
            replyListView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            isLoading = false;
            // An empty "up" page means there is nothing older. The adapter is left untouched and
            // page is not advanced.
            if (pullType.equals("up")) {
                if (result == null || result.size() <= 0) {
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    page++;
                }
            }

            // A "down" load rebuilds the list. The title row shows the pinned count taken before
            // the title is inserted. For example, with two pinned replies it reads "置顶回复(2)", and
            // topReplyList then holds 3 rows.
            if (pullType.equals("down")) {
                replyAdapter.clear();
                replyListView.getRefreshableView().setRefreshAdapter(true);
                if (topReplyList != null && topReplyList.size() > 0) {
                    SubjectReplyInfoImpl replyInfoImpl = new SubjectReplyInfoImpl();
                    replyInfoImpl.setShouldTopTitleDisplay(1);
                    replyInfoImpl.setIstop(1);
                    replyInfoImpl.setShouldTopDisplay(1);
                    replyInfoImpl.setContent("置顶回复(" + topReplyList.size() + ")");
                    topReplyList.add(0, replyInfoImpl);
                    replyAdapter.setTopReplyList(topReplyList);
                    result.add(0, replyInfoImpl);
                }

            }
            // Upload placeholders survive a rebuild by being re-added ahead of the fetched rows.
            if (tempReplyList != null && pullType.equals("down"))
                replyAdapter.addAll(tempReplyList);

            replyAdapter.addAll(result);
            replyAdapter.setDefaultReplyOpen();

            // An empty list only allows pull-down; with rows, pulling up loads older replies.
            if (replyAdapter.getList().size() <= 0) {
                replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
				replyListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// The jump-to-number tip appears only once at least 10 rows are listed.
			if (replyAdapter.getList().size() < 10) {
				tiao_tip.setVisibility(View.GONE);
			} else {
				tiao_tip.setVisibility(View.VISIBLE);
			}

			// Keeps exactly one empty sentinel when there is nothing else to show.
			if (replyAdapter.getCount() == 0) {
				replyAdapter.add(emptyInfoImpl);
			} else {
				replyAdapter.remove(emptyInfoImpl);
			}

			replyAdapter.notifyDataSetChanged();

			// After a rebuild the view returns to the first row.
			if (pullType.equals("down")) {
				((StickyListHeadersListView) replyListView
						.getRefreshableView()).setSelection(0);
			}

			super.onPostExecute(result);
		}

		@Override
		protected List<SubjectReplyInfoImpl> doInBackground(Void... params) {
			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
			ISubjectCommentProvider cProvider = new SubjectCommentProviderImpl();
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            List<SubjectReplyInfoImpl> replyList = new ArrayList<SubjectReplyInfoImpl>();
            List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
            JSONObject jsonObj = jsonResult.getJSONObject();
            JSONArray rreplies = jsonObj.getJSONArray("replys");

            if (rreplies != null && rreplies.size() > 0) {
                // Re-serializes the array and parses it into beans so fastjson maps each element
                // to SubjectReplyInfoBean.
                ArrayList<SubjectReplyInfoBean> rs = (ArrayList<SubjectReplyInfoBean>) JSON
                        .parseArray(JSON.toJSONString(rreplies),
                                SubjectReplyInfoBean.class);
                ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
                List<AttachmentInfoImpl> attImpls = new ArrayList<AttachmentInfoImpl>();
                for (SubjectReplyInfoBean rb : rs) {

                    // Stored comments of the reply are deleted before new ones are written, so
                    // comments removed on the server do not survive locally.
                    cProvider.deleteRequestComments(rb.getReplyid());
                    SubjectReplyInfoImpl rr = rb.convertTo(subjectInfoImpl.getId());
                    // A deleted reply loses its pinned flag, so it cannot appear in the pinned
                    // block.
                    if (rr.getIsdel() == 1) {
                        rr.setIstop(0);
                    }
                    rr.setSubjectid(subjectInfoImpl.getId());
                    replyList.add(rr);

					// Comments are read from subjectcomment, falling back to
					// exchangeMeetingcomment when that is null or empty.
					List<SubjectCommentInfoBean> crs = rb
							.getSubjectcomment();
					if (crs == null || crs.size() <= 0)
						crs = rb.getExchangeMeetingcomment();

					// Comments are stored only for replies whose base id is 0; for the others the
					// comment list is not stored.
					if (crs != null && crs.size() > 0
							&& rb.getBaseId() == 0)
						for (SubjectCommentInfoBean cib : crs) {
							SubjectCommentInfoImpl ci = cib
									.convertTo(rb.getReplyid());
							ci.setReplyid(rb.getReplyid());
							comments.add(ci);

							// Each commenter is also saved as a user row, next to the reply author
							// saved below.
							UserInfoImpl user = new UserInfoImpl();
							user.setUserId(cib.getUserId());
							user.setAvatar(cib.getAvatar());
							user.setUserName(cib.getUsername());
							user.setSex(cib.getSex());
							users.add(user);

							if (cib.getAtts() != null && cib.getAtts().size() > 0) {
								for (AttBean ab : cib.getAtts()) {
									ab.setModule(moduleid);
									attImpls.add(ab.convertTo());
								}

							}
						}

					UserInfoImpl user = new UserInfoImpl();
					user.setUserId(rb.getUserId());
					user.setAvatar(rb.getAvatar());
					user.setUserName(rb.getUserName());
					user.setSex(rb.getSex());
					users.add(user);

					if (rb.getAtts() != null && rb.getAtts().size() > 0) {
						for (AttBean ab : rb.getAtts()) {
							ab.setModule(moduleid);
							attImpls.add(ab.convertTo());
						}
					}
				}

                // When the page has attachments, every stored attachment row for this module is
                // deleted and replaced by the page's rows.
                if (attImpls.size() > 0) {
                    AttachmentProviderImpl dbProvider = new AttachmentProviderImpl();
                    dbProvider.deleteAttsBy(moduleid);
                    dbProvider.updateAtts(attImpls);
                }

                if (replyList.size() > 0) {
                    replyProvider.updateRequestReplies(replyList);
                }

                if (comments.size() > 0) {
                    cProvider.updateRequestComments(comments);
                }

                if (users.size() > 0) {
                    userProvider.updateUsers(users);
                }
            }

			// A "down" load reads from the top (Integer.MAX_VALUE). An "up" load continues from
			// the reply id of the adapter's last row.
			if (pullType.equals("down")) {
				mMinReplyId = Integer.MAX_VALUE;
			} else {
				if (replyAdapter.getList().size() > 0) {
					mMinReplyId = replyAdapter.getList()
							.get(replyAdapter.getCount() - 1).getReplyid();
				}
			}

			List<SubjectReplyInfoImpl> tempRepliesList = loadReplyFromLocal(mMinReplyId);

			if (tempRepliesList != null) {
				for (SubjectReplyInfoImpl info : tempRepliesList) {
					// Each row gets a role name from its roleid and a fresh header id before being
					// handed to the UI thread.
					info.setUserStateName(SubjectInfoImpl
							.getJiaoLiuHuiUserRoleName(info.roleid));
					info.headerId = headerId++;
				}
			}

			return tempRepliesList;
		}

		/**
		 * 从本地拉取或下拉更多 reply
		 */
		protected List<SubjectReplyInfoImpl> loadReplyFromLocal(int replyId) {
			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
			List<SubjectReplyInfoImpl> allReplyList = new ArrayList<SubjectReplyInfoImpl>();

			// Pinned replies are re-read only on "down", and the old list is cleared first so
			// stale pinned rows do not remain.
			if (pullType.equals("down")) {
				if (topReplyList != null)
					topReplyList.clear();
				DbResult<SubjectReplyInfoImpl> repliesdb = replyProvider
						.getRequestReplies(requestId, replyId, 1, 0, 0, true,
								0);
				if (repliesdb != null)
					topReplyList = repliesdb.getList();
				if (topReplyList != null && topReplyList.size() > 0)
					allReplyList.addAll(topReplyList);

			}

			// The main page asks for non-pinned rows (isTop 0), pageSize at a time, in descending
			// order (idesc).
			boolean idesc = true;
			int isTop = 0;
			DbResult<SubjectReplyInfoImpl> repliesdb = replyProvider
					.getRequestReplies(requestId, replyId, isTop, 1, pageSize,
							idesc, 0);

			if (repliesdb.getList() != null) {
				allReplyList.addAll(repliesdb.getList());
			}
			// loadRemoteAtts fills comments, references and base replies and fetches attachment
			// data. Only then can setAtts read local attachments for every level: the row, its
			// base reply, the base's references and the row's own references.
			loadRemoteAtts(allReplyList);
			for (SubjectReplyInfoImpl info : allReplyList) {

				setAtts(info);

				if (info.getBaseReplyInfoImpl() != null) {
					SubjectReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
					setAtts(binfo);

					if (binfo.getRefReplies() != null) {
						List<SubjectReplyInfoImpl> refList = binfo
								.getRefReplies();
						for (SubjectReplyInfoImpl refr : refList) {
							setAtts(refr);
						}
					}
				}
				if (info.getRefReplies() != null) {
					List<SubjectReplyInfoImpl> refList = info.getRefReplies();
					for (SubjectReplyInfoImpl refr : refList) {
						setAtts(refr);
					}
				}
			}

			return allReplyList;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_subject_detail_allreply, container, false);
		rootView = view;
		tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
		tiao_tip.setVisibility(View.GONE);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		replyListView = (ReplyPullToRefreshStickyListView) view
				.findViewById(R.id.replyListView);
		// Pulling is disabled until the first load's onPostExecute picks a mode.
		replyListView.setMode(PullToRefreshBase.Mode.DISABLED);
		tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
		tvEmpty.setVisibility(View.GONE);
		singleuser_line_vv = view.findViewById(R.id.singleuser_line_vv);
		singleuser_line2_vv = view.findViewById(R.id.singleuser_line2_vv);
		users_hsv = (HorizontalScrollView) view.findViewById(R.id.users_hsv);
		users_rg = (RadioGroup) view.findViewById(R.id.users_rg);
		// Needs users_rg and the separator views bound above, and subjectInfoImpl from onCreate.
		initSingleTaskUserView();
		tvUnreadNotifyCount = (TextView) view
				.findViewById(R.id.tvUnreadCount);
		// The adapter is built over the sticky list's wrapped ListView, which the jump code
		// scrolls directly.
		replyAdapter = new ExchangemeetingReplyAdapter(context,
				replyListView.getRefreshableView().getWrappedList());
		replyAdapter.setModuleid(moduleid);
		// initSendBarView updates faYan_tv, so it must be bound first
		faYan_tv = (TextView) view.findViewById(R.id.faYan_tv);
		initSendBarView(view);
		replyAdapter
				.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {

					@Override
					public void onHeadLongClick(String name) {
						// Long-pressing an avatar appends "@name " to the reply text.
						sendReplyView.getEditText().append("@" + name + " ");
					}
				});

		replyAdapter.setRequestInfoImpl(subjectInfoImpl);
        replyListView.setAdapter(replyAdapter);
        replyAdapter.setUiReplyBarView(sendReplyView);

        // initEvent registers listeners on tiao_tip, tvUnreadNotifyCount and faYan_tv, so all
        // three must be bound first.
        initEvent();

        if (onCreatedViewListener != null)
            onCreatedViewListener.onCreatedViewFinish();

        return view;
    }

	/**
	 * Sets the reply bar and the speak button from the subject's speaker flags. Approval (isspeak
	 * 1) wins first. A chosen speaker (isspeaker 1) is then handled per speakstate: 1 shows the
	 * bar, -1 and 2 show "申请发言", 0 shows the waiting text. Everyone else gets the bar. A speaker
	 * with any other speakstate keeps the bar invisible and faYan_tv unchanged.
	 */
	public void checkSpeakerAuth() {
		sendReplyView.setVisibility(View.INVISIBLE);

		if (subjectInfoImpl.isspeak == 1) {
			//通过申请
			sendReplyView.setVisibility(View.VISIBLE);
			faYan_tv.setVisibility(View.GONE);
		} else if (subjectInfoImpl.isspeaker == 1) {// 被选为发言人
			if (subjectInfoImpl.speakstate == 1) {//非暂停中、申请状态时
				sendReplyView.setVisibility(View.VISIBLE);
				replyAdapter.setCanOperate(true);
				faYan_tv.setVisibility(View.GONE);
			} else if(subjectInfoImpl.speakstate == -1) {//初始化、结束申请状态时
				sendReplyView.setVisibility(View.INVISIBLE);
				faYan_tv.setVisibility(View.VISIBLE);
				faYan_tv.setText("申请发言");
				replyAdapter.setCanOperate(false);
			}else if(subjectInfoImpl.speakstate == 0) {//申请状态时
				sendReplyView.setVisibility(View.INVISIBLE);
				faYan_tv.setVisibility(View.VISIBLE);
				faYan_tv.setText("已申请发言等待审核中");
				replyAdapter.setCanOperate(false);
			} else if(subjectInfoImpl.speakstate == 2) {//暂停发言状态时
				sendReplyView.setVisibility(View.INVISIBLE);
				faYan_tv.setVisibility(View.VISIBLE);
				faYan_tv.setText("申请发言");
				replyAdapter.setCanOperate(false);
			}
		} else {
			sendReplyView.setVisibility(View.VISIBLE);
			faYan_tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (getUserVisibleHint() && !isVisible) {
			isVisible = true;
			onViewVisiable();
		}
	}

	/**
	 * 当前页面可见后才请求网络数据，以及某些操作
	 */
	private void onViewVisiable() { // 在用户可能打开的时候初始化

		// Enables @-mentions only once the page is visible.
		if (sendReplyView != null) {
			sendReplyView.setAtEnable(true);
		}
		if (replyListView != null) {
			// The first load is posted 450 ms later. It does not set isLoading, so a pull during
			// that window can start a second load.
			replyListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadReplyTask();
				}
			}, 450);
		}
	}

	/**
	 * 下拉刷新或上拉加载
	 */
	private void loadReplyTask() {
        if (this.tipCount > 0) {
            Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
            intent.putExtra("showTabDotView", false);
            context.sendBroadcast(intent);
            this.tipCount = 0;
        }

        LoadHttReply();
    }


	/**
	 * Builds the author filter bar, only for subjects with isdirect 1. A user who is neither in
	 * the key-1 list nor approved to speak is fixed to their own id and sees no bar. Others get a
	 * "全部" button (id Integer.MAX_VALUE) followed by one button per key-3 user.
	 */
	private void initSingleTaskUserView() {

		if (subjectInfoImpl.isdirect == 1) {
			if (!isCreateUser() && !(subjectInfoImpl.isspeak == 1)) {
				setSingleTaskUserId();

			} else {
				users_hsv.setVisibility(View.VISIBLE);
				singleuser_line_vv.setVisibility(View.VISIBLE);
				singleuser_line2_vv.setVisibility(View.VISIBLE);

				SubjectUserInfoImpl allUser = new SubjectUserInfoImpl();
				allUser.setUsername("全部");
				allUser.setUserId(Integer.MAX_VALUE);

				// Clears old buttons, because refreshSubjectInfo calls this again.
				users_rg.removeAllViews();
				RadioButton rb = getRadioButton(allUser.getUserId(),
						allUser.getUsername(), true, allUser);
				users_rg.addView(rb);
				List<SubjectUserInfoImpl> users = subjectInfoImpl
						.getUsers(3);
				if (users != null) {
					for (SubjectUserInfoImpl g : users) {

						RadioButton rb1 = getRadioButton(g.getUserId(),
								g.getUsername(), false, g);
						users_rg.addView(rb1);

					}
				}

			}

		}

	}

	/**
	 * Reads the id again from XmppManager. It is the same source onCreate uses for the iUserId
	 * field.
	 */
	private void setSingleTaskUserId() {
		int iUserId = XmppManager.getInstance().getUserId();
		if (subjectInfoImpl.isdirect == 1) {
			singleUserId = iUserId;
		}

	}

	/**
	 * True when the current user is in the subject's key-1 user list.
	 */
	public boolean isCreateUser() {
		List<SubjectUserInfoImpl> users = subjectInfoImpl
				.getUsers(1);
		if (users != null)
			for (SubjectUserInfoImpl g : users) {
				if (g.getUserId() == iUserId) {
					return true;
				}
			}
		return false;
	}

	/**
	 * The button's view id is the user id and its tag is the user object.
	 * showSingleUserOperateDialog finds the button by id and reads the user from the tag. Two
	 * users with the same id would give two buttons with the same view id.
	 */
	private <T> RadioButton getRadioButton(final int userId, String userName,
			boolean isFirst, T t) {
		final RadioButton rb = new RadioButton(context);
		rb.setText(userName);
		rb.setId(userId);

		rb.setButtonDrawable(android.R.color.transparent);
		rb.setBackgroundResource(R.drawable.selector_work_task_single_user_bg);

		rb.setTag(t);

		rb.setTextSize(14);
		rb.setTextColor(context.getResources().getColor(
				R.color.abc_text_black_color));

		// Converts the 10 dp horizontal and 5 dp vertical padding to pixels for the current screen
		// density.
		int l = Util.dp2Pixel(context, 10);
		int rl = Util.dp2Pixel(context, 5);
		rb.setPadding(l, rl, l, rl);

		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Util.dp2Pixel(context, 5);
		lp.rightMargin = Util.dp2Pixel(context, 5);
		rb.setLayoutParams(lp);

		// The first button starts checked with white text, matching how the selection handler
		// colors the checked button.
		if (isFirst) {
			rb.setChecked(true);
			rb.setTextColor(context.getResources().getColor(R.color.white));
		}

		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Acts only if the button is checked after the click.
				if (!rb.isChecked()) {
					return;
				}
				showSingleUserOperateDialog(v.getId());

			}
		});

		return rb;
	}

	/**
	 * Applies an author filter. It recolors the buttons, stores the chosen user in singleUserId
	 * and the reply bar's parameters, updates the input hint, then clears the adapter and reloads
	 * from the top.
	 */
	private void showSingleUserOperateDialog(final int checkedId) {

		String userName = "";

		int count = users_rg.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) users_rg.getChildAt(i);
			if (rb.getId() == checkedId) {
				rb.setTextColor(context.getResources().getColor(R.color.white));
				rb.setChecked(true);

				Object o = rb.getTag();
				if (o instanceof SubjectUserInfoImpl) {
					SubjectUserInfoImpl user = (SubjectUserInfoImpl) o;
					singleUserId = user.getUserId();
					userName = user.getUsername();
				}
				// The "全部" button carries Integer.MAX_VALUE; mapping it to 0 turns the filter off.
				if (singleUserId == Integer.MAX_VALUE)
					singleUserId = 0;

				if (sendReplyView.getReplyParamModel() != null) {
					sendReplyView.getReplyParamModel().userId = singleUserId;
				}

			} else {
				rb.setTextColor(context.getResources().getColor(
						R.color.abc_text_black_color));
			}
		}

		if (userName == null)
			userName = "";
		// With no filter the default hint returns. With a user selected the hint becomes
		// "对<name>回复" and the keyboard opens.
		if (singleUserId == 0) {
			send_et.setHint(getResources().getString(R.string.et_hint_at2));
		} else {
			if (send_et != null) {
				send_et.setHint("对" + userName + "回复");
				Util.showSoftInputWindow(getActivity(), send_et);
			}
		}
		// The adapter is cleared before the reload so rows from the previous filter do not stay
		// visible while loading.
		replyAdapter.setSingleUserId(singleUserId);
		replyAdapter.clear();
		replyListView.getRefreshableView().setRefreshAdapter(true);
		replyAdapter.notifyDataSetChanged();
		progress_bar_pb.setVisibility(View.VISIBLE);
		pullType = "down";
		loadReplyTask();

	}

	@Override
	public View getPanelLayoutRootView() {
		return rootView;
	}

	/**
	 * Sets up the reply bar: a hidden voice view attached to the root, reply parameters
	 * (intentFrom 10, modelId set to the subject id), the send and voice handlers, the restored
	 * draft, @-mention scope and SMS defaults. It ends by applying the visibility rules.
	 */
	private void initSendBarView(ViewGroup view) {
		sendReplyView = (UIReplyBarView) view
				.findViewById(R.id.reply_content_ll);
		UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
		voiceView.setVisibility(View.GONE);
		view.addView(voiceView);

		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 10;
		replyParamModel.modelId = requestId;

		send_et = sendReplyView.getEditText();
		sendReplyView.setVoiceView(voiceView);
		sendReplyView.setOnSelectedAttachmentResultListener(this);
		sendReplyView.setReplyParamModel(replyParamModel);
		sendReplyView.getEditText().setHint(
				getResources().getString(R.string.et_hint_at2));

		sendReplyView
				.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

					@Override
					public void onSendBtnClick(EditText v, String content) {
						// With SMS enabled (canSendSms 1) but no recipients picked, sending is
						// blocked with a toast.
						if (sendReplyView.canSendSms() == 1
								&& Util.isNullOrEmpty(sendReplyView
										.getSmsSelectedUserids())) { // 选择发送短信同时接收人员为空时
							Toast.makeText(context, "请选择短信接收人员",
									Toast.LENGTH_SHORT).show();
						} else {
							// Remembers the sending field so the success callback clears and hides
							// the keyboard for it.
							send_et = v;
							submitReply(content, null, null,
									sendReplyView.canSendSms(),
									sendReplyView.getSmsSelectedUserids());
						}
					}
				});

		sendReplyView
				.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

					@Override
					public void onTouchUp() {

					}

					@Override
					public void onTouchMove() {

					}

					@Override
					public void onTouchDown() {
						// Starting a voice recording stops any reply audio playing in the list.
						replyAdapter.stopMediaPlay();
					}
				});

		// Restores the unsent draft saved under key "1" plus the subject id; onDestroy saves it
		// again.
		sendReplyView.getEditText().setText(
				UnSendMsgUtils.getUnSendMsg(getActivity(), "1",
						subjectInfoImpl.getId() + ""));
		sendReplyView.setAllowAtModule(AtUsers.Modules.REQUEST);
		atUsers = new AtUsers(sendReplyView);
		// Module 35 is passed on to AtUsers; other modules use its default.
		if (moduleid == 35) {
			atUsers.setModule(moduleid);
		}
		atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);

		sendReplyView.initSmsView();
		sendReplyView
				.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
					@Override
					public void onSmsCheckboxChecked(boolean isChecked) {
						// Checking SMS builds default recipients: every @-selected user labeled
						// "承担者", plus only the first key-3 user (the loop breaks after one). The
						// list is applied only when the key-3 list is non-empty. Unchecking sets
						// an empty list.
						if (isChecked) {
							List<SubjectUserInfoImpl> relationRequestUsers = subjectInfoImpl
									.getUsers().get(3);
							List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
							List<AtActivity.AtUser> atusers = sendReplyView
									.getAllSelectUsers();
							for (int i = 0; i < atusers.size(); i++) {
								PersonInfo personInfo = new PersonInfo();
								AtActivity.AtUser user = atusers.get(i);
								personInfo.setUserName(user.userName);
								personInfo.setUserId(user.userId);
								personInfo.setRoleName("承担者");
								personInfos.add(personInfo);
							}

							if (relationRequestUsers != null
									&& relationRequestUsers.size() > 0) {
								for (SubjectUserInfoImpl requestUserInfo : relationRequestUsers) {
									PersonInfo person = new PersonInfo();
									person.setUserId(requestUserInfo
											.getUserId());
									person.setUserName(requestUserInfo
											.getUsername());
									personInfos.add(person);
									break;
								}
								sendReplyView.setDefaultSmsUsers(personInfos);
							}
						} else {
							sendReplyView
									.setDefaultSmsUsers(new ArrayList<PersonInfo>());
						}
					}
				});

		// Runs last, after sendReplyView and faYan_tv are ready.
		setSendReplyViewVisibile(context.getRequestState());

	}

	public void hiddeKeyboard() {
		if (send_et != null) {
			Util.hideSoftInputWindow(context, send_et);
		}
	}

	/**
	 * Endpoint for the speak request; the TAG field below is its request tag.
	 */
	private String sUrl = "/api/speakuser/SetSpeakState";
	String TAG = "shenqingfayan";
	/**
	 * Endpoint recording a gratuity the recipient could not accept; ssTAG is its request tag.
	 */
	private String ssurl = "/Api/Card/RecordGratuityFailJson";
	private String ssTAG = "dashangShiBai";
	/**
	 * Whether the current user has signed the gratuity agreement. 0 sends them to the agreement
	 * screen instead of the tip dialog.
	 */
	private int agreement;

	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}

	public void setSubjectInfoImplUserState(int state) {
		subjectInfoImpl.setUserState(state);
	}

	/**
	 * Stores the request state, then applies rules in order, so later rules override earlier ones.
	 * A speaker in state 3 hides everything and returns. An accepted key-3 member sees the bar
	 * only in state 2. Leaders (key 4) and department members see the bar. State 1 or 3 without
	 * allowspeakoutoftime hides the bar. A confirm-required subject hides it for non-leader key-3
	 * members with needconfirm 0. Example: a leader in state 1 with allowspeakoutoftime 0 is shown
	 * the bar, then hidden by the state rule.
	 */
	public void setSendReplyViewVisibile(int requestState) {
		subjectInfoImpl.setState(requestState);

		if (subjectInfoImpl.isspeaker == 1
				&& subjectInfoImpl.getState() == 3) {
			sendReplyView.setVisibility(View.GONE);
			faYan_tv.setVisibility(View.GONE);
			return;
		}

		boolean isJoinUserAccept = false;
		if (subjectInfoImpl.getUsers(3) != null)
			for (SubjectUserInfoImpl g : subjectInfoImpl
					.getUsers(3)) {
				if (g.getUserId() == iUserId) {
					isJoinUserAccept = true;

					break;
				}
			}

		if (isJoinUserAccept) {
			if (subjectInfoImpl.getState() == 2) {
				sendReplyView.setVisibility(View.VISIBLE);
				// Accepted members also get the list put into its refreshing state, in either
				// request state.
				replyListView.setRefreshing();
			} else {
				if(subjectInfoImpl.allowspeakoutoftime == 0)
					sendReplyView.setVisibility(View.GONE);
				replyListView.setRefreshing();
				if (replyAdapter != null)
					replyAdapter.setCanOperate(false);
			}
		}

		boolean isLeader = false;
		List<SubjectUserInfoImpl> users;
		if ((users = (subjectInfoImpl
				.getUsers().get(4))) != null) {
			for (SubjectUserInfoImpl g : users) {
				if (g.getUserId() == iUserId) {
					sendReplyView.setVisibility(View.VISIBLE);
					faYan_tv.setVisibility(View.GONE);
					isLeader = true;
					break;
				}
			}
		}
		// The user's departments come from the local database. Any match with the subject's
		// departInfos shows the bar.
		IDepartmentProvider dbProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
		List<DepartmentInfoImpl> list = dbProvider.getAllDepartmentsBy(iUserId);

		if (list != null) {
			for (DepartmentInfoImpl info : list) {
				if (isInDepartment(info.getDepartId())) {
					sendReplyView.setVisibility(View.VISIBLE);
					faYan_tv.setVisibility(View.GONE);
					break;
				}
			}
		}

		if ((subjectInfoImpl.getState() == 3 || subjectInfoImpl
				.getState() == 1) && subjectInfoImpl.allowspeakoutoftime == 0) {
			sendReplyView.setVisibility(View.GONE);
			faYan_tv.setVisibility(View.GONE);
		}

		subjectInfoImpl.getUsers(2);
		if (subjectInfoImpl.isconfirm == 1 && !isLeader) {
			boolean confirm = false;
			Map<Integer, List<SubjectUserInfoImpl>> mUsers = subjectInfoImpl
					.getUsers();
			List<SubjectUserInfoImpl> joinUser = mUsers.get(3);
			if (joinUser != null && joinUser.size() > 0) {
				for (SubjectUserInfoImpl user : joinUser) {
					if (user.getUserId() == iUserId
							&& user.getNeedconfirm() == 0) {
						confirm = true;
					}
				}
			}

			// isconfirm is already known to be 1 inside this block, so confirm alone decides.
			if (confirm && subjectInfoImpl.isconfirm == 1) {
				sendReplyView.setVisibility(View.GONE);
				replyAdapter.setCanOperate(false);
			}
		}
	}

	/**
	 * Unconditionally shows the bar and enables row operations, bypassing the rules above.
	 */
	public void setSendReplyViewVisable() {
		sendReplyView.setVisibility(View.VISIBLE);
		replyAdapter.setCanOperate(true);
	}

	/**
	 * Linear search of the subject's department list. It returns false when the list is null or
	 * empty.
	 */
	private boolean isInDepartment(int did) {
		if (subjectInfoImpl.departInfos != null
				&& subjectInfoImpl.departInfos.size() > 0) {
			for (ExchangemeetingdepartInfo info : subjectInfoImpl.departInfos) {
				if (info.departid == did)
					return true;
			}
		}

		return false;
	}

	/**
	 * Posts a reply through SubmitJiaoLiuHuiReplyTask. On success it clears the input, broadcasts
	 * a full reload, which this fragment's own receiver handles, and scrolls to the top. A failure
	 * leaves the text in place.
	 */
	public void submitReply(String content, String attIds, String[] attLocalPaths,
			int canSendSms, String receiveSmsUserids) {
		SubmitJiaoLiuHuiReplyTask replyTask = new SubmitJiaoLiuHuiReplyTask(
				getActivity(), 0, canSendSms, receiveSmsUserids);

		replyTask.setReplyListener(new SubmitJiaoLiuHuiReplyTask.OnReplyListener() {

			@Override
			public void replySuccess(String result) {
				if (send_et != null) {

					send_et.setText(null);
					Util.hideSoftInputWindow(context, send_et);
				}

				if (context != null) {
					Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
					intent.putExtra("isNeedReloadReply", true);
					context.sendBroadcast(intent);
				}
				if (replyListView != null) {
					((StickyListHeadersListView) replyListView
							.getRefreshableView()).setSelection(0);
				}
			}

			@Override
			public void relyFailuer() {

			}
		});

		// Joins the local paths with commas and drops the trailing one. For example,
		// {"a.jpg","b.jpg"} gives "a.jpg,b.jpg"; no paths gives null.
		StringBuffer sb = new StringBuffer();
		if (attLocalPaths != null)
			for (int i = 0; i < attLocalPaths.length; i++) {
				sb.append(attLocalPaths[i]).append(",");
			}

		String pths = null;
		if (sb.length() > 0) {
			pths = sb.substring(0, sb.length() - 1);
		}

		// The author filter goes with the reply. The serial executor keeps consecutive posts in
		// submission order.
		replyTask.userId = singleUserId;
		replyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, Long.toString(requestId),
				content, attIds, pths);
	}

	/**
	 * Wires the pull directions, the list layout listener, the popup menu, the jump tip, the
	 * unread badge and the speak button.
	 */
	private void initEvent() {
		replyListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StickyListHeadersListView> refreshView) {

						// The "last updated" label uses the current time with an abbreviated date
						// and time.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										label);

						// A pull-down during a load does not start another one, but the badge
						// below is still cleared.
						if (!isLoading) {
							isLoading = true;
							pullType = "down";

							loadReplyTask();

                            Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
                            intent.putExtra("showTabDotView", false);
                            context.sendBroadcast(intent);
                            tipCount = 0;
                        }

                        tvUnreadNotifyCount.setVisibility(View.GONE);
                        unreadNotifiCount = 0;
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<StickyListHeadersListView> refreshView) {
                        // Pull-up switches to "up" so both the request and the local cursor
                        // continue from the oldest shown row.
                        if (!isLoading) {
                            isLoading = true;
                            pullType = "up";
                            loadReplyTask();
                        }
                    }
                });

        replyListView.getRefreshableView().addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight,
                                               int oldBottom) {
                        // When the list's height shrinks, its background is removed.
                        if (bottom - top < oldBottom - oldTop) {
                            v.setBackgroundResource(0);
                        }
                    }
                });
        replyAdapter.setOnPopMenuClickListener(this);

        tiao_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpDialog();
            }
        });
        // The badge jumps to the top and reloads, since that is where the unseen changes are.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickyListHeadersListView) replyListView
                        .getRefreshableView()).setSelection(0);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";

                    loadReplyTask();
                }

                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });

		faYan_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				shenqingfayan();

			}
		});
	}

    /**
     * Asks for a reply number. Empty or non-numeric input is ignored. A valid number clears the
     * list, sets isJump and requests that reply's neighbourhood from the server.
     */
    private void showJumpDialog() {
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(), new DialogReplyNumJump.OnDialogButtonClickListener() {
            @Override
            public void onPositiveButtonClicked(EditText num_et, String numValue) {
                String num = num_et.getText().toString();
                if (num == null || num.equals("")) {
                } else {
                    int jumpNo;
                    try {
                        jumpNo = Integer.parseInt(num);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    isJump = true;
                    replyAdapter.clear();
                    jumpAssignReplyNo(jumpNo, subjectInfoImpl.getId(), false);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(num_et.getWindowToken(), 0);
                }
            }
        });
        replyNumjumpDialog.show();
    }

	/**
	 * 通过跳转按钮跳转到ListView 指定位置
	 * 
	 * @param jumpNo
	 *            需要跳转的数值
	 */
	private void jumpAssignReplyNo(final int jumpNo, long Id,
			final boolean isScollTop) {

		dialog = new CProgressDialog(getActivity());
		dialog.show();

		HashMap<String, String> params = new HashMap<>();
		params.put("exchangeMeetingId", "" + Id);
		params.put("globalNo", "" + jumpNo);
		NetManager netManager = new NetManager(context);
		netManager.get("ReplyListByGlobalNo", jumpUrl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {

				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				new JumpToRepliesTask(res, jumpNo).executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);

			}
			@Override
			public void onFinish() {
				if (dialog != null)
					dialog.dismiss();
			}

		});
            }


    // 申请发言
    private void shenqingfayan() {
		dialog = new CProgressDialog(getActivity());
		dialog.show();

		HashMap<String, Object> params = new HashMap<>();
		params.put("dataId", "" + subjectInfoImpl.getId());
		params.put("moduleId", "48");
		params.put("state", "0");

		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, sUrl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code > 0) {
					faYan_tv.setText("已申请发言等待审核中");// 申请发言成功后修改提示文字
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onFinish() {
				dialog.dismiss();

			}

		});

	}

    /**
     * Persists the jump response like LoadHttpReplyTask, with differences. Comments are stored for
     * every reply, not only base ones, and no attachment rows are written. The parsed page itself
     * is displayed rather than re-read by cursor. Role names come from getUserStateName instead of
     * roleid.
     */
    class JumpToRepliesTask extends AsyncTask<Void, Void, List<SubjectReplyInfoImpl>> {

        private NetManager.JSONResult jsonResult;
        private int jumpNo;

        public JumpToRepliesTask(NetManager.JSONResult res, int jumpNo) {
            jsonResult = res;
            this.jumpNo = jumpNo;
        }

        @Override
        protected void onPostExecute(List<SubjectReplyInfoImpl> result) {
            // Releases the load guard and stops any refresh animation before showing the result.
            isLoading = false;
            replyListView.onRefreshComplete();
            // Replaces the list and scrolls the wrapped list to the row whose globalno equals
            // jumpNo. For example, rows numbered 30 down to 21 and jumpNo 25 select index 5. The
            // dialog already cleared the adapter, so an empty result leaves the list empty until
            // the next load.
            if (result != null && result.size() > 0) {
                replyAdapter.clear();
                replyAdapter.getList().addAll(result);
                replyAdapter.notifyDataSetChanged();
                for (int i = 0; i < result.size(); i++) {
                    if (jumpNo == result.get(i).getGlobalno()) {
                        ((StickyListHeadersListView) replyListView.getRefreshableView()).getWrappedList().setSelectionFromTop(i, 0);
                        break;
                    }
                }
            } else {
                isJump = false;
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<SubjectReplyInfoImpl> doInBackground(Void... params) {
            ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
            ISubjectCommentProvider cProvider = new SubjectCommentProviderImpl();
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            List<SubjectReplyInfoImpl> replyList = new ArrayList<SubjectReplyInfoImpl>();
            List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
            JSONObject jsonObj = jsonResult.getJSONObject();
            JSONArray rreplies = jsonObj.getJSONArray("replys");

            if (rreplies != null && rreplies.size() > 0) {
                ArrayList<SubjectReplyInfoBean> rs = (ArrayList<SubjectReplyInfoBean>) JSON.parseArray(JSON.toJSONString(rreplies),
                        SubjectReplyInfoBean.class);
                ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
                for (SubjectReplyInfoBean rb : rs) {

                    cProvider.deleteRequestComments(rb.getReplyid());
                    replyList.add(rb.convertTo(subjectInfoImpl.getId()));
                    List<SubjectCommentInfoBean> crs = rb.getSubjectcomment();
                    if (crs == null || crs.size() <= 0)
                        crs = rb.getExchangeMeetingcomment();

                    if (crs != null && crs.size() > 0)
                        for (SubjectCommentInfoBean cib : crs) {
                            comments.add(cib.convertTo(rb.getReplyid()));
                        }
                    UserInfoImpl user = new UserInfoImpl();
                    user.setUserId(rb.getUserId());
                    user.setAvatar(rb.getAvatar());
                    user.setUserName(rb.getUserName());
                    user.setSex(rb.getSex());
                    users.add(user);
                }
                if (replyList.size() > 0) {
                    replyProvider.updateRequestReplies(replyList);
                }
                if (comments.size() > 0) {
                    cProvider.updateRequestComments(comments);
                }
                if (users.size() > 0) {
                    userProvider.updateUsers(users);
                }
            }

            // Fills base replies, references, comments and attachments the same way
            // loadReplyFromLocal does.
            loadRemoteAtts(replyList);
            for (SubjectReplyInfoImpl info : replyList) {
                setAtts(info);

                if (info.getBaseReplyInfoImpl() != null) {
                    SubjectReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);

                    if (binfo.getRefReplies() != null) {
                        List<SubjectReplyInfoImpl> refList = binfo
                                .getRefReplies();
                        for (SubjectReplyInfoImpl refr : refList) {
                            setAtts(refr);
                        }
                    }
                }
                if (info.getRefReplies() != null) {
                    List<SubjectReplyInfoImpl> refList = info.getRefReplies();
                    for (SubjectReplyInfoImpl refr : refList) {
                        setAtts(refr);
                    }
                }
                info.setUserStateName(getUserStateName(info.getUserid()));
            }

            return replyList;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 119) {
			if (resultCode == Activity.RESULT_OK) {
				String content = intent.getStringExtra("content");
				String attIds = intent.getStringExtra("attids");
				int canSendSms = intent.getIntExtra("canSendSms", 0);
				String receiveSmsUserids = intent
						.getStringExtra("receiveSmsUserids");
				submitReply(content, attIds, null, canSendSms,
						receiveSmsUserids);
			}
		} else
			sendReplyView.onActivityResult(getActivity(), requestCode,
					resultCode, intent);

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Placeholder replies for running uploads have negative ids. Rows 0 through 10 are checked:
	 * the counter reaches 10 on the eleventh row, so that row is still tested before returning
	 * false.
	 */
	public boolean hasFileIsUplading() {
		List<SubjectReplyInfoImpl> list = replyAdapter.getList();
		if (list != null) {
			int i = 0;
			for (SubjectReplyInfoImpl info : list) {
				if (info.getReplyid() < 0)
					return true;
				if (i++ < 10)
					;
				else {
					return false;

				}
			}
		}

		return false;
	}

	/**
	 * 选择图片后上传图片附件
	 */
	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {

		if (replyAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

            final SubjectReplyInfoImpl info = new SubjectReplyInfoImpl();
            info.setCreatedate(sdf.format(new Date()));
            info.setUserid(iUserId);
            info.setUsername(userInfoImpl.getUserName());
            info.setUserStateName(getUserStateName(iUserId));
            info.setAvatar(userInfoImpl.getAvatar());
            info.setAttachments(atts);

            final List<SubjectReplyInfoImpl> newList = new ArrayList<SubjectReplyInfoImpl>();

            // Placeholder ids count down from -1. The scan also strips empty sentinels from the
            // adapter list. minPostId starts at 0, so positive ids never lower it. For example,
            // existing -1 and -2 give -3.
            int postId = -1;
            if (replyAdapter.getList().size() > 0) {
                List<SubjectReplyInfoImpl> infos = replyAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    for (Iterator<SubjectReplyInfoImpl> replyIter = infos.iterator(); replyIter.hasNext(); ) {
                        SubjectReplyInfoImpl i = replyIter.next();
                        if (i.isEmpty()) {
                            replyIter.remove();
                        } else {
                            minPostId = Math.min(i.getReplyid(), minPostId);
                        }
                    }
                    if (minPostId < 0)
                        postId = minPostId - 1;
                }
                newList.addAll(replyAdapter.getList());
            }
            info.setReplyid(postId);

            // The placeholder goes right after the pinned block. If the block is open, size covers
            // the title row plus every pinned reply; collapsed, it skips only the title row. For
            // example, a title plus 3 pinned rows, open, inserts at index 4.
            if (topReplyList != null && topReplyList.size() > 0) {
                int size = topReplyList.size();
                if (!replyAdapter.isTopReplyOpen())
                    size = 1;
                newList.add(size, info);
            } else {
                newList.add(0, info);
            }
            final int tempPostId = postId;
            if (tempReplyList == null)
                tempReplyList = new ArrayList<SubjectReplyInfoImpl>();

            // Keeps the placeholder so a "down" refresh before the upload ends re-adds it.
            tempReplyList.add(info);

            tvEmpty.setVisibility(View.GONE);
            replyAdapter.setList(newList);
            replyAdapter.notifyDataSetChanged();

            final ContentProcessers pros = replyAdapter.getContentProcessers();

            // The processer key includes the negative id, for example "replyInfo_-3", so
            // concurrent uploads use separate processers.
            final String key = "replyInfo_"
                    + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId,
                    UIReplyItemContentView.ViewType.TYPE1, atts);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros
                            .buildProcesser(key, pargs);
                    processer
                            .setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(
                                    0, "提交回复", new long[0]) {
                                @Override
                                protected void onPreExecute() {

                                }

                                @Override
                                protected void onPostExecute() {

                                    // The placeholder is removed by its id before posting, so the
                                    // reload triggered by the post does not show it twice.
                                    if (tempReplyList != null) {
                                        int size = tempReplyList.size();
                                        for (int i = 0; i < size; i++) {
                                            if (tempReplyList.get(i).getReplyid() == tempPostId) {
                                                tempReplyList.remove(i);

                                                break;
                                            }
                                        }
                                    }

                                    String attIds = processer
                                            .getUploadSuccessFileIds();
                                    String[] localPaths = processer
                                            .getUploadSuccessFileLocalPaths();
                                    // A reply is posted only if at least one file uploaded
                                    // successfully.
                                    if (attIds.length() > 0) {

                                        String content = sendReplyView.getEditText().getText().toString();
                                        submitReply(content, attIds, localPaths,
                                                sendReplyView.canSendSms(),
                                                sendReplyView.getSmsSelectedUserids());
                                    }
                                }
                            });

                    processer.uploadFiles();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        if (replyAdapter != null)
            replyAdapter.clearProcesserCache();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            context.unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {

        }
        try {
            context.unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {

        }

		// Saves the current text as the draft that initSendBarView restores next time.
		UnSendMsgUtils.saveUnSendMsg(getActivity(), "1", subjectInfoImpl.getId()
				+ "", sendReplyView.getEditText().getText().toString());

		super.onDestroy();
	}

	@Override
	public void onPopMenuClickListener(final SubjectReplyInfoImpl info,
			int position, int btnId) {
	    // Stays false, so report addresses always begin with "商谈/".
	    boolean isYantao = false;
		switch (btnId) {
		case R.id.textview_content_menu_delete:

			showDeleteReplyConfirmDialog(info, position, btnId);
			break;
		case R.id.textview_reply_content_menu_top:
			// Repost is refused when the reply is already what row 0 shows: its id equals row 0's
			// base id, or it shares a non-zero base id with row 0.
			if (info.getReplyid() == replyAdapter.getItem(0).getBaseid()
					|| (info.getBaseid() == replyAdapter.getItem(0).getBaseid() && info.getBaseid() != 0)) {
				Toast.makeText(getActivity(), "回复已经在最上方，无需再次重发.",
						Toast.LENGTH_SHORT).show();
				break;
			}
			showOtherReplyConfirmDialog(info, position, btnId);
			break;
		case R.id.textview_reply_content_menu_untop:
		case R.id.textview_reply_content_menu_holdup:
		case R.id.textview_reply_content_menu_unholdup:

			showOtherReplyConfirmDialog(info, position, btnId);
			break;
		case R.id.textview_reply_content_menu_reference:// 引用
			Intent i = new Intent();
			i.setClass(context, JiaoLiuHuiReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("subjectInfoImpl", subjectInfoImpl);
			i.putExtra("type", R.id.textview_reply_content_menu_reference);
			context.startActivity(i);

			break;
		case R.id.textview_reply_content_menu_comment:
			i = new Intent();
			i.setClass(context, JiaoLiuHuiReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("subjectInfoImpl", subjectInfoImpl);
			i.putExtra("type", R.id.textview_reply_content_menu_comment);
			context.startActivity(i);

			break;
		case R.id.textview_menu_report:
			Intent intent1 = new Intent(context, ReportActivity.class);

			String address = isYantao ? "研讨/" : "商谈/";
			// Builds "商谈/<subject id>/<reply id>", for example "商谈/12/345".
			address += info.getSubjectid() + "/" + info.getReplyid();
			intent1.putExtra("name", info.getUsername());
			intent1.putExtra("address", address);
			intent1.putExtra("informant", iUserId + "");
			intent1.putExtra("informer", info.getUserid() + "");
			context.startActivity(intent1);
			break;
		case R.id.textview_content_menu_copy:
			ClipboardManager cmb = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Empty content shows an error tip instead of copying.
			if (info.getContent() == null || "".equals(info.getContent())) {
				DialogUtils.showTips(
						getActivity().getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "内容为空");
				return;
			}
			cmb.setPrimaryClip(ClipData.newPlainText("data",
					info.getContent()));
			DialogUtils.showTips(getActivity().getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_success, "复制成功");
			break;
		case R.id.textview_content_menu_edit:// 编辑回复
			i = new Intent();
			i.setClass(context, JiaoLiuHuiReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("type", R.id.textview_content_menu_edit);
			context.startActivity(i);
			break;
		case R.id.textview_reply_content_menu_share:// 分享
			InnerShareInfo innerShareInfo = new InnerShareInfo();

			innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
			// A repost shares its base reply, so the shared item points at the original.
			if (info.getBaseid() != 0) {
				innerShareInfo.setSourceId(info.getBaseid());
			} else {
				innerShareInfo.setSourceId(info.getReplyid());
			}

			DialogShare dialogShare = DialogShare.getInstance("share_workrequest",
					innerShareInfo);
			dialogShare.show(context.getSupportFragmentManager(), "innershare");
			break;
		case R.id.textview_reply_content_menu_addenshrineinfo:// 新增珍藏
		case R.id.textview_reply_content_menu_deleteenshrineinfo:
			// Adding and removing a favourite both run the same task with module 40 and the reply
			// id. The list reloads when it finishes.
			AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(
					getActivity());
			addEnshrineInfoTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, 40, info.getReplyid());
			addEnshrineInfoTask
					.setFinishListener(new AddEnshrineInfoTask.OnFinishListener() {
						@Override
						public boolean finish(String result) {
							loadReplyTask();
							return false;
						}
					});

			break;
		case R.id.textview_menu_zoom:// 全屏显示
			Intent intent = new Intent(context, ShowLargeTextActivity.class);
			intent.putExtra("showText", info.getContent());
			context.startActivity(intent);
			break;
		case R.id.textview_menu_dashang://发言人悬赏
			// If the author has not signed the agreement, the failed attempt is recorded and a tip
			// is shown. Otherwise an unsigned current user is sent to the agreement screen. A
			// signed current user opens the gratuity dialog, which bumps that row's gratuitynumber
			// when it finishes.
			if(info.agreement==0){
				dashangShiBai(info.getUserid());
				MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(
						context, "知道了", null, "很抱歉！该用户目前还未签署《微令打赏及抢红包功能使用协议》，暂时不能接受打赏，您快去提醒他签署协议吧!",
						false, true, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {

					@Override
					public void onOk() {

					}
					@Override
					public void onCancel() {

					}
				});
				enterDialog.setTitleCenter(false);
				enterDialog.show();
				return;
			}
			if(agreement==0){
				Intent i1 = new Intent(context, MingPianChiXieYiActivity.class);
				i1.putExtra("intentFrom", "SubjectListActivity");
				startActivity(i1);
			}else {
				DaShangDialog dialog = DaShangDialog.getInstance(position, info,
						subjectInfoImpl, new DaShangDialog.OnDaShangDialogListener() {
							@Override
							public void onDaShangFinish(int replyPosition) {
								replyAdapter.getItem(replyPosition).gratuitynumber++;
								replyAdapter.notifyDataSetChanged();
							}
						});
				dialog.setFromId(9);
				dialog.show(getActivity().getSupportFragmentManager(),"tag2");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reports a gratuity blocked by the recipient's missing agreement. The response is not read.
	 */
	private void dashangShiBai(int toUserId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("toUserId",""+toUserId);

		NetManager netManager=new NetManager(context);
		netManager.get(ssTAG, ssurl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {

			}
			@Override
			public void onFinish() {

			}
		});

	}

	/**
	 * 弹出回复选择列表的删除操作
	 * 
	 * @param info
	 */
	public void showDeleteReplyConfirmDialog(final SubjectReplyInfoImpl info,
                                             final int position, final int btnId) {
		int n = info.getGlobalno();
		if (info.getBaseid() != 0 && info.getBaseReplyInfoImpl() != null) {
			SubjectReplyInfoImpl reply = info.getBaseReplyInfoImpl();
			n = reply.getGlobalno();
		}

		DialogTitleWithContent.getInstance(
				"提示",
				"是否删除"
						+ "第"
						+ n
						+ "条回复？",
				new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        new SubmitOperator(info, position, btnId)
                                .executeOnExecutor(
                                        ThreadUtils.SERIAL_EXECUTOR);
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

	/**
	 * 弹出回复选择列表置顶，取消置顶，重发，取消重发操作
	 * 
	 * @param info
	 */
	public void showOtherReplyConfirmDialog(final SubjectReplyInfoImpl info,
                                            final int position, final int btnId) {
        SubjectReplyInfoImpl reply = info;
        if (info.getBaseid() != 0 && info.getBaseReplyInfoImpl() != null) {
            reply = info.getBaseReplyInfoImpl();
        }
        int n = reply.getGlobalno();

        String title = "";
        String content = "";
        if (btnId == R.id.textview_reply_content_menu_holdup) {
            title = "置顶回复";
            content = String.format("是否置顶第%s条回复", n);
        } else if (btnId == R.id.textview_reply_content_menu_unholdup) {

            title = "取消置顶";
            content = String.format("是否取消置顶第%s条回复", n);
        } else if (btnId == R.id.textview_reply_content_menu_top) {

            title = "重发";
            content = String.format("是否重发第%s条回复", n);
        } else if (btnId == R.id.textview_reply_content_menu_untop) {

            title = "取消重发";
            content = String.format("是否取消重发的第%s条回复", n);
        }

        DialogTitleWithContent.getInstance(title, content,
                new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        new SubmitOperator(info, position, btnId)
                                .executeOnExecutor(
                                        ThreadUtils.SERIAL_EXECUTOR);
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

	/**
	 * Runs one XMPP operation in the background, chosen by btnId. It reports a message whose "成功"
	 * substring onPostExecute treats as success, then patches the adapter or broadcasts the
	 * updated row.
	 */
	class SubmitOperator extends AsyncTask<String, Void, String> {
		private final SubjectReplyInfoImpl info;
		private final int position;
		private final int btnId;
		private PacketCollector collector;
		private int replyId;
		private CProgressDialog dialog;

		public SubmitOperator(final SubjectReplyInfoImpl info, int position,
				final int btnId) {
			this.info = info;
			this.position = position;
			this.btnId = btnId;
			// For a repost the operation targets the base reply, except cancel-repost, which
			// passes the row's own id in doInBackground.
			replyId = info.getReplyid();
			if (info.getBaseid() != 0 && info.getBaseReplyInfoImpl() != null) {
				SubjectReplyInfoImpl reply = info.getBaseReplyInfoImpl();
				replyId = reply.getReplyid();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Success is recognised only by the substring "成功". Failure texts such as "删除回复失败", or
			// server error messages without it, take the error tip path.
			if (result.contains("成功")) {
				DialogUtils.showTips(getActivity().getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				List<SubjectReplyInfoImpl> lists = replyAdapter.getList();
				// A cancelled repost row is flagged deleted in place.
				if (btnId == R.id.textview_reply_content_menu_untop) {
					info.setIsdel(1);
					replyAdapter.notifyDataSetChanged();
				} else if (btnId == R.id.textview_content_menu_delete) {

					// For a delete, each row is visited. If the deleted reply has a base, every
					// row sharing that base, or the base row itself, is flagged. Otherwise reposts
					// of it are removed from the list. The deleted reply is also dropped from
					// every row's reference list, then the list reloads from the top.
					for (Iterator<SubjectReplyInfoImpl> it = lists.iterator(); it
							.hasNext();) {
						SubjectReplyInfoImpl ri = it.next();
						if (info.getBaseReplyInfoImpl() != null) {// 如果回复信息有引用的回复
							int bReplyId = info.getBaseReplyInfoImpl()
									.getReplyid();
							if (ri.getBaseReplyInfoImpl() != null) {
								if (ri.getBaseReplyInfoImpl().getReplyid() == bReplyId) {
									ri.setIsdel(1);
								}
							} else {
								if (ri.getReplyid() == bReplyId) {
									ri.setIsdel(1);
								}
							}
						} else {
							if (ri.getBaseReplyInfoImpl() != null
									&& ri.getBaseReplyInfoImpl().getReplyid() == info
											.getReplyid()) {
								it.remove();
							}
						}

						List<SubjectReplyInfoImpl> refReplies = ri
								.getRefReplies();
						if (refReplies != null) {
                            SubjectReplyInfoImpl trs = null;
                            for (SubjectReplyInfoImpl rs : refReplies) {
                                if (rs.getReplyid() == info.getReplyid()) {
                                    trs = rs;
                                    break;
                                }
                            }
                            if (trs != null)
                                refReplies.remove(trs);

                        }

                    }
                    info.setIsdel(1);
                    replyAdapter.notifyDataSetChanged();
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }

                } else {

                    // Pin changes are reflected by broadcasting the updated row with
                    // isNeedReloadReply false, which the refresh receiver applies through
                    // updateItem. A repost leaves istop as it is.
                    Intent intent = new Intent(
                            MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", false);
                    if (btnId == R.id.textview_reply_content_menu_top) {

                    } else if (btnId == R.id.textview_reply_content_menu_holdup) {
                        info.setIstop(1);
                    } else {
                        info.setIstop(0);
                    }
					intent.putExtra("replyInfoImpl", info);
					context.sendBroadcast(intent);
				}

			} else {
				DialogUtils.showTips(getActivity().getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			switch (btnId) {
			case R.id.textview_reply_content_menu_holdup:
				msg = submitHoldUp(1);
				break;
			case R.id.textview_reply_content_menu_top:

				msg = submitTotop(1);
				break;
			case R.id.textview_reply_content_menu_unholdup:
				msg = submitHoldUp(0);
				break;

			case R.id.textview_reply_content_menu_untop:
				msg = submitDelete(info.getReplyid(), "deleteTop");
				break;

			case R.id.textview_content_menu_delete:
				msg = submitDelete(replyId, "deleteOrig");
				break;
			}

			return msg;
		}

		/**
		 * Sends an IQ SET with action "del" and waits up to the packet reply timeout. The
		 * collector is cancelled in finally. Any non-error response counts as success.
		 * Cancel-repost deletes just that local row. A full delete removes every local row sharing
		 * the base id, then the row.
		 */
		private String submitDelete(int replyId, String deleteType) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(
						0);
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				SubjectRepliesInfo replies = new SubjectRepliesInfo();
				packet.setType(IQ.IqType.SET);
				replies.setAction("del");
				SubjectReplyInfo reply = new SubjectReplyInfo();
				reply.setId(replyId);
				replies.setReply(reply);
				packet.addItem(replies);
				IQ response = null;

				try {
					try {
						conn.sendPacket(packet);
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					if (collector != null)
						collector.cancel();
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("RequestReplyPacket", response.toXML());
					ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();

					if (deleteType.equals("deleteTop")) {// 如果是取消重发

						replyProvider.deleteRequestReply(replyId);// 取消重发的回复直接删除
						return "取消重发成功";
					} else {
						if (info.getBaseid() != 0)
							replyProvider
									.deleteAllSameBaseIdReplies(info.getBaseid());
						else
							replyProvider.deleteAllSameBaseIdReplies(replyId);

						replyProvider.deleteRequestReply(replyId);

						return "删除回复成功";
					}
				}
			}
			return "删除回复失败";
		}

		/**
		 * Sends an IQ SET with action "admintop" and the isTop flag (1 pin, 0 unpin). The reply
		 * text depends on isTop only on success; every failure returns "置顶失败".
		 */
		private String submitHoldUp(int isTop) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(
						0);
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				SubjectRepliesInfo replies = new SubjectRepliesInfo();
				packet.setType(IQ.IqType.SET);
				replies.setAction("admintop");
				SubjectReplyInfo reply = new SubjectReplyInfo();
				reply.setId(replyId);
				reply.setIsTop(isTop);

				replies.setReply(reply);
				packet.addItem(replies);
				IQ response = null;
				try {
					try {
						conn.sendPacket(packet);
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {

					Log.d("RequestReplyPacket", response.toXML());

					if (isTop == 1) {
						return "置顶成功";
					} else {
						return "取消置顶成功";
					}

				}
			}
			return "置顶失败";
		}

		/**
		 * Sends an IQ SET with action "top" carrying the subject id and the reply id. A non-empty
		 * error message from the server is returned as is; otherwise a fixed failure text is
		 * returned.
		 */
		private String submitTotop(int isTop) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(
						0);
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				SubjectRepliesInfo replies = new SubjectRepliesInfo();
				packet.setType(IQ.IqType.SET);
				replies.setAction("top");
				SubjectReplyInfo reply = new SubjectReplyInfo();
				reply.setRequestId(info.getSubjectid());
				reply.setId(replyId);

				replies.setReply(reply);
				packet.addItem(replies);
				IQ response = null;
				try {
					try {
						conn.sendPacket(packet);
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					if (collector != null)
						collector.cancel();
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("RequestReplyPacket", response.toXML());

					if (isTop == 1) {
						return "重发成功";
					} else {
						return "取消重发成功";
					}
				} else if (response != null
						&& response.getType() == IQ.IqType.ERROR) {

					try {
						String message = response.getError().getMessage();
						if (message != null && !"".equals(message)) {
							return message;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (isTop == 1) {
				return "重发失败";
			} else {
				return "取消重发失败";
			}

		}
	}

	/**
	 * Builds the reply query from pullType. "down" sends page 0, minId 0 and pullType "1". "up"
	 * sends the smallest local reply id and "-1". maxId is always 0 and maxTime is the newest
	 * local reply time, or "". The response goes to LoadHttpReplyTask. A failure re-enables only
	 * pull-down and releases the load guard.
	 */
	private void LoadHttReply() {

		HashMap<String, String> params = new HashMap<>();
		params.put("exchangeMeetingId", "" + subjectInfoImpl.getId());
		ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();

		if (pullType.equals("down")) {
			page = 0;
		}
		// The newest stored reply time is sent as maxTime, so the query is based on what is
		// already stored locally.
		String maxUpdateTime = replyProvider.getMaxReplyTime(subjectInfoImpl
				.getId());

		params.put("queryUserId", "0");
		int minId = 0;
		int maxId = 0;
		minId = replyProvider.getMinReplyId(subjectInfoImpl.getId());
		if (pullType.equals("down")) {
			minId = 0;
			params.put("pullType", "1");

		} else {
			params.put("pullType", "-1");
		}
		if (TextUtils.isEmpty(maxUpdateTime)) {
			maxUpdateTime = "";
		}
		params.put("maxTime", maxUpdateTime);
		params.put("maxId", "" + maxId);
		params.put("minId", "" + minId);
		params.put("pageSize", "" + pageSize);
		params.put("page", "" + page);

		NetManager netManager = new NetManager(context);
		netManager.get("taskReplies", repliesUrl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {

				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				new LoadHttpReplyTask(res)
						.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

            @Override
            public void onError(Response<String> response) {
                replyListView.onRefreshComplete();
                replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                progress_bar_pb.setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(getActivity(), "网络断开连接", Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onFinish() {


            }

        });
    }

    String repliesUrl = "/api/exchangeMeeting/GetExchangeMeetingReply";

	/**
	 * Collects attachment ids from each reply, its comments, its references and the references'
	 * comments, and from its base reply, which is also attached to the row. It then fetches the
	 * attachment data over XMPP with type 8. The trailing comma is dropped: "3,5," becomes "3,5".
	 */
	private void loadRemoteAtts(List<SubjectReplyInfoImpl> lists) {
		ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();

		StringBuffer attIdsSb = new StringBuffer();
		for (SubjectReplyInfoImpl info : lists) {

			attIdsSb.append(info.getAttids()).append(",");
			setCommentAndRefernce(attIdsSb, info);

			if (info.getBaseid() != 0) {
				SubjectReplyInfoImpl topinfo = replyProvider
						.getRequestReplyAndUserById(info.getBaseid());
				if (topinfo != null) {
					attIdsSb.append(topinfo.getAttids()).append(",");
					setCommentAndRefernce(attIdsSb, topinfo);
				}
				info.setBaseReplyInfoImpl(topinfo);

			}
		}

		String attIds = null;
		if (attIdsSb.length() > 0) {
			attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
		}

		PacketCollector collector = null;
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			LoadAttachments.loadRemoteAtts(collector, conn, attIds,
					8);

		}

	}

	/**
	 * 设置回复中的评论和当前回复所引用的回复
	 * 
	 * @param attIdsSb
	 * @param info
	 */
	private void setCommentAndRefernce(StringBuffer attIdsSb,
			SubjectReplyInfoImpl info) {
		if (info != null) {
			ISubjectCommentProvider requestCommentProvider = new SubjectCommentProviderImpl();
			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
			DbResult<SubjectCommentInfoImpl> commentsDb = requestCommentProvider
					.getCommentsAndUser(info.getReplyid());
			List<SubjectCommentInfoImpl> comms = commentsDb.getList();
			if (comms != null) {
				for (SubjectCommentInfoImpl com : comms) {
					attIdsSb.append(com.getAttids()).append(",");
				}

				info.setComments(comms);
			}

			if (!Util.isNullOrEmpty(info.getRefids())) {// 如果当前回复引用过回复
				List<SubjectReplyInfoImpl> refList = replyProvider
						.getRequestReplies(info.getRefids());
				for (SubjectReplyInfoImpl refr : refList) {
					attIdsSb.append(refr.getAttids()).append(",");
					List<SubjectCommentInfoImpl> tcomms = requestCommentProvider
							.getCommentsAndUser(refr.getReplyid()).getList();

					if (tcomms != null) {
						for (SubjectCommentInfoImpl com : tcomms) {
							attIdsSb.append(com.getAttids()).append(",");
						}
					}
					refr.setComments(tcomms);
				}

				info.setRefReplies(refList);

			}
		}
	}

	/**
	 * Replaces the attachments of the reply and each of its comments with those read locally for
	 * their attids. It must run after loadRemoteAtts, which sets the comments and fetches the
	 * data.
	 */
	private void setAtts(SubjectReplyInfoImpl info) {
		List<Attachment> fatts = LoadAttachments.loadLocalAtts(info
				.getAttids());
		info.setAttachments(fatts);

		if (info.getComments() != null) {
			for (SubjectCommentInfoImpl com : info.getComments()) {
				List<Attachment> catts = LoadAttachments.loadLocalAtts(com
						.getAttids());
				com.setAttachments(catts);
			}
		}
	}

	/**
	 * 获取回复用户 身份名称
	 * 
	 * @param userId
	 * @return
	 */
	public String getUserStateName(int userId) {
		String ret = "";
		Map<Integer, List<SubjectUserInfoImpl>> roles = subjectInfoImpl
				.getUsers();
		Set<Integer> keys = roles.keySet();
		for (Integer r : keys) {
			List<SubjectUserInfoImpl> users = roles.get(r);
			if (users == null)
				continue;
			for (SubjectUserInfoImpl t : users) {
				if (t.getUserId() == userId) {
					ret = SubjectInfoImpl.getJiaoLiuHuiUserRoleName(r
							.intValue());
					return ret;
				}
			}
		}
		return ret;
	}

	@Override
	public void onPause() {
		if (replyAdapter != null) {
			replyAdapter.stopMediaPlay();
		}
		super.onPause();
	}

	/**
	 * Swaps in a newer subject and re-applies everything derived from it: speaker rules, the
	 * filter bar, the adapter and @-mention context, and the reply bar visibility. A null subject
	 * is ignored. The views must already exist.
	 */
	public void refreshSubjectInfo(SubjectInfoImpl subjectInfoImpl) {
		if (subjectInfoImpl != null) {
			this.subjectInfoImpl = subjectInfoImpl;

			checkSpeakerAuth();
			initSingleTaskUserView();
			replyAdapter.setRequestInfoImpl(subjectInfoImpl);
			atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);

			setSubjectInfoImplUserState(subjectInfoImpl.getState());
			setSendReplyViewVisibile(subjectInfoImpl.getState());
		}
	}

	/**
	 * Forwards the flag to the adapter, so it can only be called after onCreateView.
	 */
	public void setIsGrabRedPacket(boolean isGrabRedPacket) {
		this.isGrabRedPacket = isGrabRedPacket;
		replyAdapter.setIsGrabRedPacket(isGrabRedPacket);
	}

}
