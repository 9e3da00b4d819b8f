/*
 * Builds and shows a bottom popup menu of actions for one received business card, then runs
 * whichever action is tapped. The constructor captures the card, the target user id and whether
 * the card is already collected. show() inflates the layout, fills a grid from getMenus() and
 * routes each tap to onMenuClicked(), which asks for confirmation, opens another screen or starts
 * a background request, and then dismisses the popup. Collecting goes through oper() and an
 * OperCardTask, while cancelling goes through quXiaoShouCang() and a NetManager GET. On success
 * each reports a code to the registered OnCardStateChangeListener: 1 for collect and 2 for cancel.
 * The context must be a FragmentActivity, because show() and the confirm dialogs cast it.
 */
package com.cms.activity.mingpian;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectNewActivity;
import com.cms.activity.corporate_club_versign.ToJsApi;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.adapter.OperateAdapter;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 名片池：收藏\聊天\商谈\取消收藏\分享
// 弹出的收藏、聊天、商谈、分享菜单
public class MingPianChiDetailOperateDialog {
	/**
	 * Set once in the constructor and not changed after a successful request, so the same instance
	 * keeps offering the same collect or cancel item.
	 */
	private boolean isEnshrine;
	/**
	 * Created in show(), and onMenuClicked() and the popup's listeners dismiss it, so show() has
	 * to run before any menu click.
	 */
	private PopupWindow popupWindow;
	private int userid;
	private Context context;
	/**
	 * A shared progress dialog: each request replaces it, and its completion callback dismisses
	 * whichever dialog the field then holds.
	 */
	private CProgressDialog dialog;
	CardReceivedInfo receivedInfo;
	MainType mainType;
	/**
	 * Path passed to NetManager.get(), with cTAG as the request tag, when cancelling a collected
	 * card.
	 */
	private String curl = "/Api/card/CancelCardsEnshrine";//取消收藏
	private String cTAG = "quxiaoshoucang" ;
	/**
	 * Called after a collect or cancel finishes: operator is 1 after a successful collect and 2
	 * after a successful cancel.
	 */
	public interface OnCardStateChangeListener {
		void onStateChange(int operator);
	}

	OnCardStateChangeListener mOnCardStateChangeListener;
	private int requestid;

	/**
	 * Copies the card's request id and reads the MainType singleton up front; isoper tells
	 * getMenus() whether to offer cancel instead of collect.
	 */
	@SuppressWarnings("deprecation")
	public MingPianChiDetailOperateDialog(Context context,
			CardReceivedInfo receivedinfo,int userid, boolean isoper) {
		this.context = context;
		this.receivedInfo = receivedinfo;
		this.userid = userid;
		this.requestid = receivedinfo.requestid;
		this.isEnshrine = isoper;
		mainType = MainType.getObj();
	}

	@SuppressWarnings("deprecation")
	public void show() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(
				R.layout.mingpian_detail_oper_popup_menu, null);
		final LinearLayout pop_layout = (LinearLayout) mMenuView
				.findViewById(R.id.pop_layout); // 获取最外面的layout
		final NoScrollGridView menuitems_gv = (NoScrollGridView) pop_layout
				.findViewById(R.id.menuitems_gv);

		List<OperateAdapter.FuncInfo> moduleList = getMenus();
		final OperateAdapter adapter = new OperateAdapter(context, moduleList);
		menuitems_gv.setAdapter(adapter);

		menuitems_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OperateAdapter.FuncInfo info = adapter.getItem(position);
				onMenuClicked(info.funcId);
			}
		});

		// 取消按钮
		TextView share_cancel_tv = (TextView) mMenuView
				.findViewById(R.id.share_cancel_tv);
		// 取消按钮的监听
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 销毁弹出框
				popupWindow.dismiss();
			}
		};
		share_cancel_tv.setOnClickListener(onClickListener);

		// The popup fills the whole window, so touches above the menu land on mMenuView and can
		// close it; being focusable lets the popup receive the back key.
		popupWindow = new PopupWindow(mMenuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationsPopMenuFromBottom);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On finger up, a y above pop_layout's top means the tap hit the area above the
				// menu, so the popup closes. For example, with the top at 900, a tap at y 400
				// dismisses it and a tap at y 950 does not. Returning true consumes every touch on
				// the backdrop.
				int height = pop_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		mMenuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Closes on back-key down and returns false, so the key event is not marked as
				// handled.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// Anchored at bottom centre of the activity's decor view; the cast requires the context to
		// be an Activity.
		popupWindow.showAtLocation(((Activity) context).getWindow()
				.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Builds the grid entries in display order; each id is a case in onMenuClicked(). Item 5 comes
	 * first, with its label chosen by isEnshrine. Chat (4) follows, then discuss (8) only when the
	 * app type is not isJinpu_xueYuan and the card's IsCanDiscuss is non-zero, then share (6). For
	 * example, an uncollected card with IsCanDiscuss 1 yields 收藏, 聊天, 商谈, 分享, and IsCanDiscuss 0
	 * yields three items.
	 */
	private List<OperateAdapter.FuncInfo> getMenus() {
		List<OperateAdapter.FuncInfo> moduleList = new ArrayList<OperateAdapter.FuncInfo>();
		if (isEnshrine)// 已经收藏
			moduleList.add(new OperateAdapter.FuncInfo(5, "取消收藏", R.drawable.sc_mingpianchi));
		else
			moduleList.add(new OperateAdapter.FuncInfo(5, "收藏", R.drawable.sc_mingpianchi));
		moduleList.add(new OperateAdapter.FuncInfo(4, "聊天", R.drawable.lt_mingpianchi));
		if (!mainType.isJinpu_xueYuan() && receivedInfo.IsCanDiscuss != 0) {
			moduleList.add(new OperateAdapter.FuncInfo(8, "商谈",
				R.drawable.st_mingpianchi));
		}
		moduleList.add(new OperateAdapter.FuncInfo(6, "分享",
				R.drawable.fx_mingpianchi));
		return moduleList;
	}

	/**
	 * Dispatches a grid id; an id with no case falls through to the final dismiss. Confirm dialogs
	 * and background tasks outlive the popup, so their callbacks run after it has already closed.
	 */
	public void onMenuClicked(int menuid) {
		switch (menuid) {
		case 5:
			// For a collected card, ask first and then cancel through quXiaoShouCang(); the break
			// skips the collect branch.
			if (isEnshrine) {
				DialogConfirm.getInstance("提示信息", "确定要取消收藏吗?",
						new DialogConfirm.OnSubmitClickListener() {

							@Override
							public void onSubmitClick() {
								quXiaoShouCang(userid);
							}
						}).show(((FragmentActivity) context).getSupportFragmentManager(),
						"tag");

				break;
			}

			DialogConfirm.getInstance("提示信息", "确定要收藏吗?",
					new DialogConfirm.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							// The collect request carries one operated user id as a decimal
							// string, with the packet marked as a card operation and type 3.
							CardReceivedPacket packet = new CardReceivedPacket();
							packet.iscardoperate = 1;
							CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
							cardsInfo.operateduserids = "" + userid;
							cardsInfo.type = 3;
							oper(packet, cardsInfo);
						}
					}).show(((FragmentActivity) context).getSupportFragmentManager(),
					"tag");

			break;
		case 6:
			ShareDialog shareDialog = new ShareDialog(context, receivedInfo);
			shareDialog.show();
			break;
		case 4:
            // ChatActivity opens only from the task's onFinish(), after the user info for userid
            // has been loaded.
            new ToJsApi.LoadUserInfoTask(userid, new ToJsApi.ILoadUserCallBack() {
				@Override
				public void onFinish() {
					int myId = XmppManager.getInstance().getUserId();
					// 跳转到聊天界面
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// RECEIVER_USERID is the card owner and USERID is the logged-in XMPP user; the
					// add-user button is hidden on the chat screen.
					bundle.putInt("RECEIVER_USERID", userid);
					bundle.putInt("USERID", myId);
					bundle.putBoolean("isHiddenAddUserBtn", true);
					intent.putExtras(bundle);
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}
			}).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

    		break;
		case 8:
            // Checked again because onMenuClicked() is public and may receive 8 even when
            // getMenus() left that item out.
            if(receivedInfo.IsCanDiscuss!=0) {
                new ToJsApi.LoadUserInfoTask(userid, new ToJsApi.ILoadUserCallBack() {
                    @Override
                    public void onFinish() {
                        // Starts from an empty DepartmentInfoImpl so the extra is never null; the
                        // first locally stored department for userid replaces it when one exists.
                        DepartmentInfoImpl departmentInfoImpl = new DepartmentInfoImpl();
                        IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
                        List<DepartmentInfoImpl> departs = departProvider.getDepartmentsBy(userid);
                        if (departs != null && departs.size() > 0) {
                            departmentInfoImpl = departs.get(0);
                        }
                        Intent intent = new Intent();
                        // Opens SubjectNewActivity with module id 29 for the card owner.
                        intent.putExtra("moduleid", 29);
                        intent.putExtra("userId", userid);
                        intent.putExtra("departmentInfoImpl", departmentInfoImpl);
                        intent.setClass(context, SubjectNewActivity.class);
                        context.startActivity(intent);

                    }
                }).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
			break;
		}
		// Runs for every id, even when a confirm dialog has only just been shown.
		popupWindow.dismiss();
	}

	/**
	 * Shows a progress dialog, then runs OperCardTask on the shared pool. Its onFinish dismisses
	 * the dialog and toasts the outcome, and notifies the listener with 1 only when ret is true;
	 * on failure, errormsg is appended to the toast text.
	 */
	private void oper(CardReceivedPacket packet, CardReceivedsInfo cardsInfo) {
		dialog = new CProgressDialog(context);
		dialog.show();

		OperCardTask task = new OperCardTask(packet, cardsInfo,
				new OperCardTask.OnSubmitFinishListener() {
					@Override
					public void onFinish(Boolean ret, String errormsg) {
						if (dialog != null)
							dialog.dismiss();
						if (ret) {
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
									.show();
							if (mOnCardStateChangeListener != null) {
								mOnCardStateChangeListener.onStateChange(1);
							}
						} else {
							Toast.makeText(context, "操作失败:" + errormsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	//取消收藏
	private void quXiaoShouCang(int toUserId) {
		// Sends toUserId as a string parameter. A JSONResult result above zero counts as success
		// and notifies the listener with 2; otherwise the server's message is toasted. The
		// progress dialog is closed in onFinish(), not in onSuccess().
		dialog = new CProgressDialog(context);
		dialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", toUserId + "");
		NetManager netManager = new NetManager(context);
		netManager.get(cTAG, curl, params, new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						NetManager.JSONResult res = new NetManager.JSONResult(
								response.body());
						if (res.getResult() > 0) {
							//名片池状态改变（1：收藏，2：取消收藏）
							if (mOnCardStateChangeListener != null)
								mOnCardStateChangeListener.onStateChange(2);
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
									.show();

						} else {
							Toast.makeText(context, res.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish() {
						if (dialog != null)
							dialog.dismiss();
					}
				});

	}
	/**
	 * Replaces any earlier listener; with none set, the outcome is reported only by toast.
	 */
	public void setOnCardStateChangeListener(OnCardStateChangeListener listener) {
		this.mOnCardStateChangeListener = listener;
	}
}
