/*
 * Shows one action button at the bottom of a course detail screen and handles signing up for a
 * course or cancelling a sign-up over XMPP. onCreate reads the course and user from the fragment
 * arguments. onCreateView chooses the button's label and ButtonState tag from the course type, the
 * course state, the sign-up flag and the current time. A click on a SIGN or CANCEL_SIGN button
 * opens a confirm dialog, then SignOrNotsignCourseTask sends an IQ request off the UI thread. On
 * success the task flips the button and reports the change to the host activity through
 * OnBottomButtonClickListener.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleButtonWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.LearnCourseState;
import com.cms.db.model.enums.LearnCourseType;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LearnDetailBottomBtnFragment extends Fragment {

	/**
	 * Comes from the "learnCourseInfo" argument; onCreateView dereferences it without a check, so
	 * the argument must be supplied.
	 */
	private LearnCourseInfoImpl courseInfoImpl;
	private UserInfoImpl userInfoImpl;
	private Button bottom_btn;
	private int iUserId;

	/**
	 * Stored as the button's view tag, so the click handler knows which action the current label
	 * stands for.
	 */
	public enum ButtonState {
		SIGN, // 报名
		CANCEL_SIGN, // 取消报名
		START_VIDEO_SCOURSE, // 开始视频教学
		ENTER_SCOURSE // 进入课堂
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			courseInfoImpl = (LearnCourseInfoImpl) bundle
					.getSerializable("learnCourseInfo");
			userInfoImpl = (UserInfoImpl) bundle.getSerializable("userInfo");
		}

		// The user id is only read when the XMPP singleton exists; otherwise it stays 0.
		if (XmppManager.getInstance() != null) {
			iUserId = XmppManager.getInstance().getUserId();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity is kept here because the task later casts it to
		// OnBottomButtonClickListener; an activity that does not implement that interface fails
		// when a request succeeds.
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_learn_detail_bottom_btn,
				container, false);

		bottom_btn = (Button) view.findViewById(R.id.bottom_btn);
		
		// Both times must match Util.DATE_FORMAT_DATE_TIME; if parsing throws, setBtnText stays
		// true and the time check is skipped.
		String stime = courseInfoImpl.getStime();
		String etime = courseInfoImpl.getEtime();
		boolean setBtnText = true;
		
		Calendar calendar = Calendar.getInstance();
		// Clearing seconds and milliseconds makes the current time count in whole minutes: with a
		// start of 10:00 and a current time of 10:00:45, "now" becomes 10:00, which is not after
		// the start, so sign-up stays allowed.
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		
		try {
			Date startTime = Util.DATE_FORMAT_DATE_TIME.parse(stime);
			Date endTime = Util.DATE_FORMAT_DATE_TIME.parse(etime);
			
			// 当前时间处于课程时间内时不允许报名
			if(calendar.getTime().getTime() > startTime.getTime() &&
					calendar.getTime().getTime() < endTime.getTime()) {
				setBtnText = false;
			}
		} catch (Exception e) {//日期格式异常
			e.printStackTrace();
		}

		// Online teaching courses add a "teaching" branch for the lecturer or signed users; other
		// course types only offer sign-up actions or a disabled status label.
		if (courseInfoImpl.getCoursetype() == LearnCourseType.onlineTeaching
				.getValue()) {

			if (courseInfoImpl.getState() == LearnCourseState.signUp.getValue() && setBtnText) {
				if (courseInfoImpl.isSignCourse()) {
					bottom_btn.setText("取消报名");
					bottom_btn.setTag(ButtonState.CANCEL_SIGN);
				} else {
					bottom_btn.setText("报名");
					bottom_btn.setTag(ButtonState.SIGN);
				}
			} else if (courseInfoImpl.getState() == LearnCourseState.teaching.getValue()) {
				//如果当前登录用户是授课老师，优先显示开始视频教学，如果不是则显示进入课堂
				if(courseInfoImpl.getLectuer() != null && 
						courseInfoImpl.getLectuer().equals(userInfoImpl.getUserName())){
					bottom_btn.setText("开始视频教学");
					bottom_btn.setTag(ButtonState.START_VIDEO_SCOURSE);
				}else{
					// A user who has not signed up gets neither a label nor a tag here, so a click
					// is ignored.
					if(courseInfoImpl.isSignCourse()){
						bottom_btn.setText("进入课堂");
						bottom_btn.setTag(ButtonState.ENTER_SCOURSE);
					}
				}
			}else{//已结课 或 未开课 时，只做显示显示，其他逻辑不做处理
				
				// The disabled button just shows the state's display name, with no tag, so clicks
				// do nothing.
				bottom_btn.setEnabled(false);
				
				LearnCourseState learnState =LearnCourseState
						.getState(courseInfoImpl.getState());
				bottom_btn.setText(learnState.getName());
			}

		} else {
			if (courseInfoImpl.getState() == LearnCourseState.signUp.getValue() && setBtnText) {
				if (courseInfoImpl.isSignCourse()) {
					bottom_btn.setText("取消报名");
					bottom_btn.setTag(ButtonState.CANCEL_SIGN);
				} else {
					bottom_btn.setText("报名");
					bottom_btn.setTag(ButtonState.SIGN);
				}
			} else {
				
				bottom_btn.setEnabled(false);
				
				LearnCourseState learnState =LearnCourseState
						.getState(courseInfoImpl.getState());
				bottom_btn.setText(learnState.getName());
			}
		}

		initEvent();

		return view;
	}

	/**
	 * Only SIGN and CANCEL_SIGN start a request; START_VIDEO_SCOURSE and ENTER_SCOURSE tags are
	 * not acted on in this listener.
	 */
	private void initEvent() {

		bottom_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Object oTag = v.getTag();
				if (oTag == null) {
					return;
				}
				ButtonState btnState = (ButtonState) oTag;
				if (btnState == ButtonState.SIGN
						|| btnState == ButtonState.CANCEL_SIGN) {
					signOrCancelOfCourse(courseInfoImpl);
				}
			}
		});

	}

	/**
	 * The choice between sign-up (1) and cancel (2) comes from the course's current sign-up flag,
	 * not from the button tag. After a successful request both values agree.
	 */
	private void signOrCancelOfCourse(final LearnCourseInfoImpl info) {

		int signType = 1; // 报名
		String title = "要报名吗？";
		if (info.isSignCourse()) { // 已报名，取消报名
			signType = 2;
			title = "要取消报名吗？";
		}

		// A final copy is needed so the anonymous submit listener can capture the type.
		final int type = signType;

		DialogTitleWithContent
				.getInstance("提示", title,
						new DialogTitleWithContent.OnSubmitClickListener() {

							@Override
							public void onSubmitClick() {
								// 报名或取消报名，signType=1（报名），signType=2（取消报名）

								new SignOrNotsignCourseTask(context, type, info)
										.executeOnExecutor(
												ThreadUtils.DUAL_THREAD_EXECUTOR);
							}
						}).show(getFragmentManager(), "DialogFragmentChat");

	}

	/**
	 * 异步报名或取消报名
	 */
	class SignOrNotsignCourseTask extends AsyncTask<String, Void, String> {

		/**
		 * Created in the background methods to wait for the server reply that matches the sent
		 * packet id.
		 */
		private PacketCollector collector;
		private Context mContext;
		private LearnCourseInfoImpl info;
		private int signType;
		private CProgressDialog dialog;

		public SignOrNotsignCourseTask(Context context, int signType,
				LearnCourseInfoImpl info) {
			this.mContext = context;
			this.signType = signType;
			this.info = info;
		}

		@Override
		protected void onPreExecute() {

			dialog = DialogUtils.showProgressDialog(mContext, "提交中...",
					collector);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A non-null result means the server accepted the request; the button is switched to
			// the opposite action so a second click undoes the first.
			if (result != null) {
				if (signType == 1) {
					bottom_btn.setText("取消报名");
					bottom_btn.setTag(ButtonState.CANCEL_SIGN);

					DialogSingleButtonWithContent
							.getInstance(
									"提示",
									"您已成功报名《" + info.getCoursename()
											+ "》课程，请准时听课。",
									new DialogSingleButtonWithContent.OnSubmitClickListener() {

										@Override
										public void onSubmitClick() {
										}
									})
							.show(getFragmentManager(), "DialogFragmentChat");

				} else {
					bottom_btn.setText("报名");
					bottom_btn.setTag(ButtonState.SIGN);

					DialogUtils.showTips(((Activity) mContext).getWindow()
							.getDecorView(), R.drawable.abc_popupwindow_icon_success, "已取消成功");
				}

				// The listener receives the action that was just done: SIGN after a sign-up,
				// CANCEL_SIGN after a cancellation.
				ButtonState btnState = ButtonState.SIGN;
				if (signType != 1) {
					btnState = ButtonState.CANCEL_SIGN;
				}

				OnBottomButtonClickListener mOnBottomButtonClickListener = (OnBottomButtonClickListener) context;
				mOnBottomButtonClickListener.onBottomButtonClick(btnState, info, userInfoImpl);
			} else {
				DialogUtils.showTips(((Activity) mContext).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Any type other than 1 or 2 returns null, which onPostExecute shows as a failure.
			if (signType == 1) {// 报名
				return signInCourse();
			} else if (signType == 2) {// 取消
				return signOutCourse();
			}

			return null;
		}

		// 课程报名
		private String signInCourse() {

			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams ms = new XmppManager.XmppParams();
			// The request is sent only if the manager is both authenticated and connected after
			// this preparation call; otherwise null is returned at once.
			xm.xmppPreExecute(ms);

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnCoursePacket coursePacket = new LearnCoursePacket();
				// A SET IQ with isadd=1, the course id and issign=1 asks the server to add the
				// sign-up.
				coursePacket.setType(IQ.IqType.SET);

				LearnCoursesInfo learnCoursesInfo = new LearnCoursesInfo();

				// 报名课程
				learnCoursesInfo.setIsadd(1);
				learnCoursesInfo.setCourseid(info.getCourseid());
				learnCoursesInfo.setIssign(1);

				coursePacket.addItem(learnCoursesInfo);

				// Filtering by the packet id makes sure only the reply to this request is
				// collected.
				collector = conn.createPacketCollector(new PacketIDFilter(
						coursePacket.getPacketID()));
				try {
					conn.sendPacket(coursePacket);
					// nextResult waits at most the global reply timeout and returns null if
					// nothing arrives, which counts as a failure.
					IQ response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

					// The local sign-up flag changes only on a non-error reply, so the next dialog
					// offers the opposite action.
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						info.setSignCourse(true);
						return "sucess";
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						// Cancelling in finally removes the collector from the connection on
						// success, timeout or exception alike.
						collector.cancel();
					}
				}
			}
			return null;
		}

		// 取消报名
		private String signOutCourse() {

			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams ms = new XmppManager.XmppParams();
			xm.xmppPreExecute(ms);

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IQ.IqType.SET);

				LearnCoursesInfo learnCoursesInfo = new LearnCoursesInfo();

				// 取消报名
				learnCoursesInfo.setIsdel(1);
				learnCoursesInfo.setCourseid(info.getCourseid());
				learnCoursesInfo.setIssign(1);

				coursePacket.addItem(learnCoursesInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						coursePacket.getPacketID()));
				try {
					conn.sendPacket(coursePacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

					if (response != null && response.getType() != IQ.IqType.ERROR) {
						// Clearing the flag makes the next dialog offer sign-up again.
						info.setSignCourse(false);
						return "sucess";
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Set in onAttach and used by the task both as the dialog context and as the callback target.
	 */
	private Context context;

	/**
	 * The host activity implements this interface to hear about a completed sign-up or
	 * cancellation, together with the updated course and the user.
	 */
	public interface OnBottomButtonClickListener {
		public void onBottomButtonClick(ButtonState btnState, LearnCourseInfoImpl info, UserInfoImpl userInfoImpl);
	}

}
