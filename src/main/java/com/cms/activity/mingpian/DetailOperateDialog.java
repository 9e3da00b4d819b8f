/*
 * Builds and shows a bottom pop-up menu of actions for one received business card, and carries out
 * whichever action is tapped. The constructor snapshots the card's type, requestid and isopen
 * flag, and getMenus turns those and the card's other flags into an ordered list of FuncInfo
 * entries for the grid. A tap routes the entry's funcId through onMenuClicked, which mostly opens
 * a confirmation dialog. On confirm, it hands a CardReceivedPacket plus CardReceivedsInfo pair to
 * oper. oper runs OperCardTask in the background and reports success to the optional
 * OnCardStateChangeListener.
 */
package com.cms.activity.mingpian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.ToJsApi;
import com.cms.activity.mingpian.adapter.OperateAdapter;
import com.cms.activity.mingpian.adapter.OperateAdapter.FuncInfo;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.base.widget.dialogfragment.DialogConfirm.OnSubmitClickListener;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;

import java.util.ArrayList;
import java.util.List;

public class DetailOperateDialog {
	private Context context;
	/**
	 * type, requestid and isopen are copied once in the constructor, while getMenus and
	 * onMenuClicked read state, iscardexchange, iscardenshrine and similar flags live from
	 * receivedInfo.
	 */
	private int type;
	private int requestid;
	private int userid;
	CardReceivedInfo receivedInfo;
	CardReceivedInfo myReceivedInfo;
	OnCardStateChangeListener mOnCardStateChangeListener;
	/**
	 * Replaced on every oper call, so only the progress dialog of the latest operation is
	 * dismissed by its own callback.
	 */
	private CProgressDialog dialog;
	int isopen;

	/**
	 * receivedInfo must be non-null because its fields are read here; userid is the card owner's
	 * id used for delivering, favouriting and chatting.
	 */
	public DetailOperateDialog(Context context,
			CardReceivedInfo receivedInfo, CardReceivedInfo myReceivedInfo,int userid) {
		this.context = context;
		this.receivedInfo = receivedInfo;
		this.myReceivedInfo = myReceivedInfo;
		this.type = receivedInfo.type;
		this.userid = userid;
		this.requestid = receivedInfo.requestid;
		this.isopen = receivedInfo.isopen;
	}

	/**
	 * Created in show; onMenuClicked and every listener dismiss it, so show must run before
	 * onMenuClicked is called.
	 */
	private PopupWindow popupWindow;

	/**
	 * Inflates the menu layout, fills the grid from getMenus and shows a full-screen window
	 * anchored to the bottom. context must be an Activity for the decor-view cast, and a
	 * FragmentActivity for the dialogs opened later.
	 */
	public void show() {
		// 布局填充器
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(
				R.layout.mingpian_detail_oper_popup_menu, null);

		LinearLayout pop_layout = (LinearLayout) mMenuView
				.findViewById(R.id.pop_layout);// mingpian_detail_oper_popup_menu中LinearLayout的id

		NoScrollGridView menuitems_gv = (NoScrollGridView) pop_layout
				.findViewById(R.id.menuitems_gv);

		List<FuncInfo> moduleList = getMenus();

		final OperateAdapter adapter = new OperateAdapter(context, moduleList);
		menuitems_gv.setAdapter(adapter);

		// Only the tapped entry's funcId is passed on, so the grid position does not matter to
		// onMenuClicked.
		menuitems_gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FuncInfo info = adapter.getItem(position);
				int menuid = info.funcId;
				onMenuClicked(menuid);
			}
		});

		// 取消按钮的点击事件
		TextView share_cancel_tv = (TextView) mMenuView
				.findViewById(R.id.share_cancel_tv);
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View view) {
				popupWindow.dismiss();// 点击取消 pop 消失
			}
		};
		share_cancel_tv.setOnClickListener(onClickListener);// 设置按钮监听
		// MATCH_PARENT in both directions makes the window cover the screen, so taps above the
		// menu reach mMenuView's touch listener instead of the activity.
		popupWindow = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);// pop 获取焦点
		popupWindow.setAnimationStyle(R.style.AnimationsPopMenuFromBottom);

		// 设置 Touch 监听，
		OnTouchListener onTouchListener = new OnTouchListener() {
			// Returning true consumes every touch on the root view. Only an ACTION_UP whose y is
			// above pop_layout's top closes the window, e.g. top 900 and y 400 dismisses, while y
			// 950 does not.
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int height = pop_layout.getTop();// 获取弹出框的 top的位置
				int y = (int) motionEvent.getY();
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();// 点击弹出框以外区域 使 popupWindow 消失
					}
				}
				return true;
			}
		};
		mMenuView.setOnTouchListener(onTouchListener);// 设置主界面的 Touch 监听

		OnKeyListener onKeyListener = new OnKeyListener() {
			// 设置按下 Key 监听，点击返回按钮，使 popupWindow 消失
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Returns false even after dismissing, so the back key event is not marked as
				// handled.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
				}
				return false;
			}
		};
		mMenuView.setOnKeyListener(onKeyListener);// 设置按键监听

		// 在底部显示 PopupWindow
		popupWindow.showAtLocation(((Activity) context).getWindow()
				.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Builds the entries in display order; each FuncInfo pairs a funcId, label and icon, and
	 * onMenuClicked switches on the funcId. A type outside 0 to 3 yields an empty list.
	 */
	private List<FuncInfo> getMenus() {
		List<FuncInfo> moduleList = new ArrayList<FuncInfo>();
		// Example: isopen 1, type 1, state 0 and iscardexchange 0 give funcIds 2, 3, 1, 4, 6, 7.
		// With iscardexchange 1 the list becomes 2, 3, 4, 6, 7.
		if(this.isopen==1){
			if (type == 1) {
				if (receivedInfo.state == 5 || receivedInfo.state == 0) {
					FuncInfo funcInfo = new FuncInfo(2, "同意", R.drawable.tongyifasong_mingpian);
					moduleList.add(funcInfo);
					FuncInfo funcInfo2 = new FuncInfo(3, "拒绝", R.drawable.jujuefgasong_mingpian);
					moduleList.add(funcInfo2);
				}
				if (receivedInfo.iscardexchange != 1) {
					FuncInfo funcInfo3 = new FuncInfo(1, "递交名片", R.drawable.fasong_mingpian);
					moduleList.add(funcInfo3);
				}
	
				FuncInfo funcInfo4 = new FuncInfo(4, "聊天", R.drawable.liaotian_mingpian);
				moduleList.add(funcInfo4);
				FuncInfo funcInfo5 = new FuncInfo(6, "分享", R.drawable.fenxiang_mingpian);
				moduleList.add(funcInfo5);
				FuncInfo funcInfo6 = new FuncInfo(7, "删除", R.drawable.shanchu_mingpian);
				moduleList.add(funcInfo6);
			} else if (type == 2) {
				if (receivedInfo.iscardexchange != 1) {
					FuncInfo funcInfo = new FuncInfo(1, "递交名片", R.drawable.fasong_mingpian);
					moduleList.add(funcInfo);
				}
				FuncInfo funcInfo3 = new FuncInfo(6, "分享", R.drawable.fenxiang_mingpian);
				moduleList.add(funcInfo3);
				// A card with iscardenshrine 1 always gets the cancel entry. Otherwise the
				// favourite entry is hidden when iscardaskok is 1.
				if (receivedInfo.iscardenshrine == 1) {
					FuncInfo funcInfo4 = new FuncInfo(5, "取消收藏", R.drawable.shoucang_mingpian);
					moduleList.add(funcInfo4);
				} else {
					if (receivedInfo.iscardaskok != 1) {
						FuncInfo funcInfo4 = new FuncInfo(5, "收藏", R.drawable.shoucang_mingpian);
						moduleList.add(funcInfo4);
					}
				}
				FuncInfo funcInfo5 = new FuncInfo(7, "删除", R.drawable.shanchu_mingpian);
				moduleList.add(funcInfo5);
			} else if (type == 3) {
				if (receivedInfo.iscardexchange != 1) {
					FuncInfo funcInfo = new FuncInfo(1, "递交名片",R.drawable.fasong_mingpian);
					moduleList.add(funcInfo);
				}
	
				if (receivedInfo.iscardenshrine == 1) {
					FuncInfo funcInfo4 = new FuncInfo(5, "取消收藏", R.drawable.shoucang_mingpian);
					moduleList.add(funcInfo4);
				} else {
					FuncInfo funcInfo4 = new FuncInfo(5, "收藏", R.drawable.shoucang_mingpian);
					moduleList.add(funcInfo4);
				}
	
				FuncInfo funcInfo5 = new FuncInfo(6, "分享", R.drawable.fenxiang_mingpian);
				moduleList.add(funcInfo5);
	
			}
		}else{
			// Same structure as the isopen branch, except that type 2 and type 3 add the chat
			// entry (4), and type 2 shows share and favourite only under an extra condition.
			if (type == 1) {
				if (receivedInfo.state == 5 || receivedInfo.state == 0) {
					moduleList.add(new FuncInfo(2, "同意",
							R.drawable.tongyifasong_mingpian));
					moduleList.add(new FuncInfo(3, "拒绝",
							R.drawable.jujuefgasong_mingpian));
				}
				if (receivedInfo.iscardexchange != 1) {
					moduleList.add(new FuncInfo(1, "递交名片",
							R.drawable.fasong_mingpian));
				}
				
				moduleList.add(new FuncInfo(4, "聊天", R.drawable.liaotian_mingpian));

				moduleList.add(new FuncInfo(6, "分享", R.drawable.fenxiang_mingpian));

				moduleList.add(new FuncInfo(7, "删除", R.drawable.shanchu_mingpian));

			} else if (type == 2) {
				if (receivedInfo.iscardexchange != 1) {
					moduleList.add(new FuncInfo(1, "递交名片",
							R.drawable.fasong_mingpian));
				}
				moduleList.add(new FuncInfo(4, "聊天", R.drawable.liaotian_mingpian));
				// Example: iscardaskok 1, iscardenshrine 0 and iscardexchange 0 give 1, 4, 6, 7.
				// The favourite entry is skipped because iscardaskok is 1.
				if(receivedInfo.iscardaskok ==1 || receivedInfo.iscardexchanged ==1){
					moduleList.add(new FuncInfo(6, "分享", R.drawable.fenxiang_mingpian));
					if (receivedInfo.iscardenshrine == 1) {
						moduleList.add(new FuncInfo(5, "取消收藏",
								R.drawable.shoucang_mingpian));
					} else {
						if (receivedInfo.iscardaskok != 1) {
							moduleList.add(new FuncInfo(5, "收藏",
									R.drawable.shoucang_mingpian));
						}
					}
				}
				moduleList.add(new FuncInfo(7, "删除", R.drawable.shanchu_mingpian));

			} else if (type == 3) {
				if (receivedInfo.iscardexchange != 1) {
					moduleList.add(new FuncInfo(1, "递交名片",
							R.drawable.fasong_mingpian));

				}
	
				moduleList.add(new FuncInfo(4, "聊天", R.drawable.liaotian_mingpian));

				if (receivedInfo.iscardenshrine == 1) {
					moduleList.add(new FuncInfo(5, "取消收藏",
							R.drawable.shoucang_mingpian));
				} else {
					moduleList.add(new FuncInfo(5, "收藏",
							R.drawable.shoucang_mingpian));

				}
	
				moduleList.add(new FuncInfo(6, "分享", R.drawable.fenxiang_mingpian));

			}
		}
		// Checked after both isopen branches and independent of isopen. It tests iscardexchange ==
		// 0 rather than != 1 as the other types do.
		if (type == 0) {
			if (receivedInfo.iscardexchange == 0) {
				moduleList.add(new FuncInfo(1, "递交名片",
						R.drawable.fasong_mingpian));
			}
			moduleList.add(new FuncInfo(7, "删除", R.drawable.shanchu_mingpian));

		}
		return moduleList;
	}

	/**
	 * Maps a funcId to its action. Ids 1, 2, 3, 5 and 7 send a packet through oper only after the
	 * user confirms, 4 opens chat and 6 opens the share dialog.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi",
			"NewApi", "NewApi" })
	public void onMenuClicked(int menuid) {
		switch (menuid) {
		// Delivers the card: iscardoperate with type 1 targets userid. The favourite action in
		// case 5 uses the same packet flag with type 3.
		case 1:
			DialogConfirm.getInstance("提示信息", "确定要递交名片吗?",
					new OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							CardReceivedPacket packet = new CardReceivedPacket();
							packet.iscardoperate = 1;
							CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
							cardsInfo.operateduserids =   "" + userid;
							cardsInfo.type = 1;
							oper(packet, cardsInfo);
						}
					}).show(((FragmentActivity) context)
					.getSupportFragmentManager(), "tag");
			break;
		// Agree and reject both set isupdatecardrequststate on requestid. They differ only in
		// state, 1 or 2, and reject also carries the reason text and the isrejected flag.
		case 2:
			DialogConfirm.getInstance("提示信息", "确定同意吗?",
					new OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							CardReceivedPacket packet = new CardReceivedPacket();
							packet.isupdatecardrequststate = 1;
							CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
							cardsInfo.requestids = "" + requestid;
							cardsInfo.state = 1;
							oper(packet, cardsInfo);
						}
					}).show(((FragmentActivity) context)
					.getSupportFragmentManager(), "tag");
			break;
		case 3:
			final DialogRejectConfirm rejectConfirm = DialogRejectConfirm.getInstance("拒绝",
					"", new DialogRejectConfirm.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(String reason, boolean isinject) {
							CardReceivedPacket packet = new CardReceivedPacket();
							packet.isupdatecardrequststate = 1;
							CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
							cardsInfo.requestids = "" + requestid;
							cardsInfo.state = 2;
							cardsInfo.reason = reason;
							cardsInfo.isrejected = isinject ? 1 : 0;
							oper(packet, cardsInfo);
						}
					});
			rejectConfirm.show(((FragmentActivity) context)
					.getSupportFragmentManager(), "tag");
			break;
		// The chat screen is started only from the load task's onFinish callback, after user info
		// for userid has been loaded on the thread pool.
		case 4:
			final ToJsApi.LoadUserInfoTask task = new ToJsApi.LoadUserInfoTask(userid, new ToJsApi.ILoadUserCallBack() {
				@Override
				public void onFinish() {
					int myId = XmppManager.getInstance().getUserId();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("RECEIVER_USERID", userid);
					bundle.putInt("USERID", myId);
					bundle.putBoolean("isHiddenAddUserBtn", true);
					intent.putExtras(bundle);
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}
			});
			task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			break;
		// The branch follows the live iscardenshrine value, matching the label getMenus chose.
		// Cancelling sets iscancelcardsenshrine on requestid, while adding goes by userid.
		case 5:
			if (receivedInfo.iscardenshrine == 1) {
				DialogConfirm.getInstance("提示信息", "确定要取消收藏吗?",
						new OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								CardReceivedPacket packet = new CardReceivedPacket();
								packet.iscancelcardsenshrine = 1;
								CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
								cardsInfo.requestids = "" + requestid;
								oper(packet, cardsInfo);
							}
						}).show(((FragmentActivity) context)
						.getSupportFragmentManager(), "tag");
			} else {
				DialogConfirm.getInstance("提示信息", "确定要收藏吗?",
						new OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								CardReceivedPacket packet = new CardReceivedPacket();
								packet.iscardoperate = 1;
								CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
								cardsInfo.operateduserids = ""+userid;
								cardsInfo.type = 3;
								oper(packet, cardsInfo);
							}
						}).show(((FragmentActivity) context)
						.getSupportFragmentManager(), "tag");
			}
			break;
		case 6:
			final ShareDialog dialog = new ShareDialog(context, receivedInfo);
			dialog.show();
			break;
		case 7:
			DialogConfirm.getInstance("提示信息", "确定要删除吗?",
					new OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							CardReceivedPacket packet = new CardReceivedPacket();
							packet.isdelcards = 1;
							CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
							cardsInfo.requestids = "" + requestid;
							oper(packet, cardsInfo);
						}
					}).show(((FragmentActivity) context)
					.getSupportFragmentManager(), "tag");

			break;
		}
		// Runs as soon as a confirmation dialog, chat task or share dialog is started, before the
		// user confirms. The menu is therefore gone whether or not the action goes ahead.
		popupWindow.dismiss();// 隐藏窗口
	}

	/**
	 * Callbacks for the host screen, fired from oper only after a successful operation. No
	 * callback runs on failure.
	 */
	public interface OnCardStateChangeListener {
		public void onStateChange(int state);

		public void onDelete();
		
		public void onCancelEnshrined();
	}

	/**
	 * Shows a progress dialog, then runs OperCardTask on the shared thread pool. The finish
	 * callback closes the dialog and toasts success, or failure with errormsg.
	 */
	private void oper(CardReceivedPacket packet, CardReceivedsInfo cardsInfo) {
		dialog = new CProgressDialog(context);
		dialog.show();
		OperCardTask task = new OperCardTask(packet, cardsInfo,
				new OperCardTask.OnSubmitFinishListener() {
					@Override
					public void onFinish(Boolean success, String errormsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (success) {
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
									.show();
							// The checks are independent, so one result can fire several
							// callbacks. A cancel-favourite result matches both this check and the
							// last one, calling onStateChange and then onCancelEnshrined, and
							// agree reports onStateChange(1).
							if ((cardsInfo.state == 1
									|| cardsInfo.state == 2
									|| packet.iscardoperate == 1 || packet.iscancelcardsenshrine == 1)) {
								if (mOnCardStateChangeListener != null) {
									mOnCardStateChangeListener
											.onStateChange(cardsInfo.state);
								}
							}
							// Deletion sets only isdelcards, so onDelete is the callback that
							// signals it.
							if (packet.isdelcards == 1) {
								if (mOnCardStateChangeListener != null) {
									mOnCardStateChangeListener.onDelete();
								}
							}if (packet.iscancelcardsenshrine == 1) {
								if (mOnCardStateChangeListener != null) {
									mOnCardStateChangeListener.onCancelEnshrined();
								}
							}
						} else {
							Toast.makeText(context, "操作失败" + ":" + errormsg,Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Optional. Pass null to stop callbacks, since every call site checks for null.
	 */
	public void setOnCardStateChangeListener(OnCardStateChangeListener listener) {
		mOnCardStateChangeListener = listener;
	}
}
