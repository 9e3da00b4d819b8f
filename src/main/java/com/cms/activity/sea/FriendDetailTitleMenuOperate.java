/*
 * Runs friend-management actions from a friend detail screen: deleting, blacklisting, editing
 * remark and description, setting star and circle permissions, and saving tags. Every action shows
 * a progress dialog, builds one request task with a success and a failure callback, fills it from
 * the shared friend model and calls request(). On failure each callback dismisses the dialog and
 * toasts the server message. On success the callback writes the new values into the same friend
 * model and broadcasts it through MsgSender so other screens can refresh. The delete, note and tag
 * actions then set a result on the hosting activity and finish it from the delayed broadcast's
 * listener.
 */
package com.cms.activity.sea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddHitFriendTask;
import com.cms.activity.sea.request.SubmitDeleteFriendTask;
import com.cms.activity.sea.request.SubmitFriendNoteTask;
import com.cms.activity.sea.request.SubmitFriendStartCircleTask;
import com.cms.activity.sea.request.SubmitFriendTagsTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailTitleMenuOperate {
	/**
	 * Must be the hosting Activity for the delete, note and tag actions, because their callbacks
	 * cast it to Activity to set a result and finish.
	 */
	private Context context;
	/**
	 * Shared by all actions: each call replaces it, and callbacks read the field when they fire,
	 * so they dismiss the dialog of the most recently started action.
	 */
	private CProgressDialog dialog;
	/**
	 * Mutated in place on success and then broadcast, so holders of this same instance see the new
	 * values.
	 */
	private SeaFirendInfoImpl seaFirendInfoImpl;

	private SubmitDeleteFriendTask submitDeleteFriendTask;// 删除好友
	private SubmitAddHitFriendTask submitAddHitFriendTask;// 加入或从黑名单移除联系人
	private SubmitFriendStartCircleTask submitFriendStartCircleTask;// 星标及朋友圈权限
	private SubmitFriendTagsTask submitFriendTagsTask;// 标签
	private SubmitFriendNoteTask submitFriendNoteTagTask;// 备注

	public FriendDetailTitleMenuOperate(Context context,
			SeaFirendInfoImpl seaFirendInfoImpl) {
		this.context = context;
		this.seaFirendInfoImpl = seaFirendInfoImpl;
	}

	/**
	 * Stops the delete and blacklist requests if they were started. Each field stays null until
	 * its method first runs, hence the null checks. The other three request fields are not
	 * cancelled here.
	 */
	public void cancel() {
		if (submitDeleteFriendTask != null) {
			submitDeleteFriendTask.cancel();
		}
		if (submitAddHitFriendTask != null) {
			submitAddHitFriendTask.cancel();
		}
	}

	/** 删除好友 */
	public void deleteFriend() {
		// The dialog is shown before the request starts and is dismissed in both the success and
		// the failure callback.
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在执行操作...");
		dialog.show();
		submitDeleteFriendTask = new SubmitDeleteFriendTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
								.show();
						// This first broadcast goes out at once with the application context. It
						// carries a bare message flagged isRefresh, not friend data, on the chat
						// history refresh action.
						SeaChatMessageInfo finfo = new SeaChatMessageInfo();
						finfo.isRefresh = true;
						new MsgSender<SeaChatMessageInfo>(
								BaseApplication.getContext(), finfo)
								.send("com.cms.sea.ACTION_REFRESH_CHATHISTORY_LIST");

						// The friend is flagged for refresh and posted with a delay. The listener
						// given to postDelaySend then sets result code 20002 with a finish extra
						// and closes the activity, so the phone book broadcast is handed off
						// before the screen goes away.
						seaFirendInfoImpl.isRefresh = true;
						MsgSender<SeaFirendInfoImpl> sender = new MsgSender<SeaFirendInfoImpl>(
								context, seaFirendInfoImpl);
						sender.postDelaySend(new MsgSender.OnSendListener() {
							@Override
							public void onSend() {
								Intent intent = new Intent();
								intent.putExtra("finish", "finish");
								((Activity) context).setResult(
										20002,
										intent);
								((Activity) context).finish();

							}
						}, "com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
		// Only the friend user id is sent here, while the blacklist, note and star requests also
		// send the friend id.
		submitDeleteFriendTask.setFrienduserid(seaFirendInfoImpl
				.getFrienduserid());
		submitDeleteFriendTask.request();
	}

	/** 加入或从黑名单移除联系人 */
	public void addUserHit(final int hit) {
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在执行操作...");
		dialog.show();
		submitAddHitFriendTask = new SubmitAddHitFriendTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
								.show();

						// The stored flag is normalized: hit 1 gives blacklistid 1, and any other
						// value such as 0 or 2 gives 0. The raw hit value still goes to the server
						// unchanged.
						seaFirendInfoImpl.setBlacklistid(hit == 1 ? 1 : 0);

						// This delayed phone book refresh has no listener, so the activity stays
						// open after a blacklist change.
						new MsgSender<SeaFirendInfoImpl>(context,
								seaFirendInfoImpl)
								.postDelaySend(
										null,
										"com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
		submitAddHitFriendTask.setFriendId(seaFirendInfoImpl.getFriendid());
		submitAddHitFriendTask.setIsHit(hit);
		submitAddHitFriendTask.setFrienduserid(seaFirendInfoImpl
				.getFrienduserid());
		submitAddHitFriendTask.request();
	}

	/** 备注 */
	public void addFriendNot(final String note, final String desc,
			final String attids, final String fileid) {
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在执行操作...");
		dialog.show();

		submitFriendNoteTagTask = new SubmitFriendNoteTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
								.show();

						seaFirendInfoImpl.isEditFdescribe = 1;
						seaFirendInfoImpl.setFriendremarks(note);
						seaFirendInfoImpl.setFdescribe(desc);

						// The remark is also written to the local database twice. It goes into the
						// friend table scoped to the logged-in XMPP user, and into the group-user
						// table keyed only by the friend user id.
						ISeaFriendsProvider seaFriendsProvider = DBHelper
								.getInstance().getProvider(
										ISeaFriendsProvider.class);
						seaFriendsProvider.updateFriendUserRemarkName(
								XmppManager.getInstance().getUserId(),
								seaFirendInfoImpl.getFrienduserid(), note);

						ISeaChatMessageGroupUserProvider seaGroupProvider = DBHelper
								.getInstance().getProvider(
										ISeaChatMessageGroupUserProvider.class);
						seaGroupProvider.updateGroupUserRemarkName(
								seaFirendInfoImpl.getFrienduserid(), note);

						// The model's attachment list is replaced by a single entry built from
						// attids and fileid. attids must hold one integer because of
						// Integer.parseInt: "15" gives attid 15, while null, empty or
						// comma-separated text throws NumberFormatException.
						List<SeaChatAttInfo> atts = new ArrayList<SeaChatAttInfo>();
						SeaChatAttInfo att = new SeaChatAttInfo();
						att.attid = Integer.parseInt(attids);
						att.attachmentfileId = fileid;
						att.attachmettype = 2;
						atts.add(att);
						seaFirendInfoImpl.setAtts(atts);

						// The detail screen is refreshed at once. The phone book broadcast is
						// delayed, and its listener returns the note with RESULT_OK (-1) before
						// finishing.
						new MsgSender<SeaFirendInfoImpl>(context,
								seaFirendInfoImpl)
								.send("com.cms.sea.ACTION_REFRESH_FRIEND_DETAIL");
						MsgSender<SeaFirendInfoImpl> sender = new MsgSender<SeaFirendInfoImpl>(
								context, seaFirendInfoImpl);
						sender.postDelaySend(new MsgSender.OnSendListener() {
							@Override
							public void onSend() {
								Intent i = new Intent();
								i.putExtra("note", note);
								((Activity) context).setResult(
										-1, i);
								((Activity) context).finish();
							}
						}, "com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
		// The request carries the raw attids string; the local model only gets the parsed value
		// after success.
		submitFriendNoteTagTask.setFriendId(seaFirendInfoImpl.getFriendid());
		submitFriendNoteTagTask.setNote(note);
		submitFriendNoteTagTask.setDescription(desc);
		submitFriendNoteTagTask.setAttids(attids);
		submitFriendNoteTagTask.setFrienduserid(seaFirendInfoImpl
				.getFrienduserid());
		submitFriendNoteTagTask.request();
	}

	/** 设置星标及朋友圈权限 */
	public void markStarCircleAuth(final int isStar, final int isseemycircle,
			final int isseecircle) {
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在执行操作...");
		dialog.show();

		submitFriendStartCircleTask = new SubmitFriendStartCircleTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}

						// There is no success toast here. The three flags are copied into the
						// model, only the detail screen is told to refresh, and the activity stays
						// open.
						seaFirendInfoImpl.setIsstar(isStar);
						seaFirendInfoImpl.setIsseemycircle(isseemycircle);
						seaFirendInfoImpl.setIsseecircle(isseecircle);

						new MsgSender<SeaFirendInfoImpl>(context,
								seaFirendInfoImpl)
								.send("com.cms.sea.ACTION_REFRESH_FRIEND_DETAIL");
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
		submitFriendStartCircleTask.setFriendId(seaFirendInfoImpl.getFriendid());
		submitFriendStartCircleTask.setIsStar(isStar);
		submitFriendStartCircleTask.setIsseecircle(isseecircle);
		submitFriendStartCircleTask.setIsseemycircle(isseemycircle);
		submitFriendStartCircleTask.setFrienduserid(seaFirendInfoImpl
				.getFrienduserid());
		submitFriendStartCircleTask.request();
	}

	/** 修改联系人标签 */
	public void saveFriendTags(final List<String> tags, final int friendUserId) {
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在执行操作...");
		dialog.show();

		submitFriendTagsTask = new SubmitFriendTagsTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
								.show();
						// Tags are joined with commas and the trailing comma is dropped: ["a","b"]
						// builds "a,b," and yields "a,b". A null or empty list yields an empty
						// string.
						final StringBuffer sb = new StringBuffer();
						String ret = "";
						if (tags != null) {
							for (String tu : tags) {
								sb.append(tu).append(",");
							}
							if (sb.length() > 0) {
								ret = sb.substring(0, sb.length() - 1);
							}
						}

						seaFirendInfoImpl.setTagsString(ret);
						seaFirendInfoImpl.isEditTag = 1;
						MsgSender<SeaFirendInfoImpl> sender = new MsgSender<SeaFirendInfoImpl>(
								context, seaFirendInfoImpl);
						// sb is final so the anonymous listener can capture it. The listener
						// rebuilds the same joined string and returns it as the tagstring extra
						// with RESULT_OK. Unlike the note path, this delayed broadcast uses the
						// detail refresh action.
						sender.postDelaySend(new MsgSender.OnSendListener() {
							@Override
							public void onSend() {
								String ret = "";
								if (sb.length() > 0) {
									ret = sb.substring(0, sb.length() - 1);
								}
								Intent i = new Intent();
								i.putExtra("tagstring", ret);
								((Activity) context).setResult(
										-1, i);
								((Activity) context).finish();
							}
						}, "com.cms.sea.ACTION_REFRESH_FRIEND_DETAIL");
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
		// Only the tag names and the friend user id are sent with this request.
		submitFriendTagsTask.setTagNames(tags);
		submitFriendTagsTask.setFrienduserid(seaFirendInfoImpl
				.getFrienduserid());
		submitFriendTagsTask.request();
	}
}
