/*
 * Shows a learning course's praise and comment counts in a bottom bar, and sends praise, un-praise
 * and comment add, edit or delete requests as XMPP IQ SET packets on background tasks. The course
 * comes from the serializable argument "learnCourseInfo", and the current user id comes from
 * XmppManager. Comment actions set the shared reply state (toUserId, toCommentId,
 * editCommentInfoImpl) and then open a popup reply bar, whose send button builds a
 * LearnCommentTask from that state. Each task waits for the reply with the matching packet ID, up
 * to Smack's reply timeout, and succeeds only on a non-error reply; it then updates the bar and
 * calls back into the host, which must be a LearnDetailActivity because it is cast to one.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.LearnDetailActivity;
import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DismissKeyboardPopupWindow;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.LearnCommentInfoImpl;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCommentPacket;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCommentInfo;
import com.cms.xmpp.packet.model.LearnCommentsInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Description:学习详情底部功能栏（赞、评论）
 */

public class LearnDetailPraiseCollectBarFragment extends Fragment  {

	/**
	 * Course shown by this bar; stays null when no arguments were passed, and then onCreateView
	 * leaves the counts and the praise box untouched.
	 */
	private LearnCourseInfoImpl courseInfoImpl;
	
	/**
	 * Current user's id; stays 0 if XmppManager has no instance, and it is compared against the
	 * praise users and used for the database lookup in PraiseOrCancelTask.
	 */
	private int iUserId;
	
	private LinearLayout parsiseLayout,commentLayout;
	
	private CheckBox ivPraise;
	
	private TextView tvPraise,tvComment;
	
	private ImageView ivComment;
	
	/**
	 * Comment being edited; while it is non-null the send button issues an edit (type 2) instead
	 * of an add, and it is cleared by a click on the comment layout, by toComment and after a
	 * successful submit.
	 */
	private LearnCommentInfoImpl editCommentInfoImpl;

	/**
	 * Host set in onAttach; the code casts it to Activity for the decor view and to
	 * LearnDetailActivity for the refresh callbacks.
	 */
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			courseInfoImpl = (LearnCourseInfoImpl) b.getSerializable("learnCourseInfo");
		}
		if(XmppManager.getInstance()!=null)
			iUserId = XmppManager.getInstance().getUserId();
	}
	
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learn_detail_btn_bar, container, false);
		parsiseLayout = (LinearLayout) view.findViewById(R.id.parsiseLayout);
		ivPraise = (CheckBox) view.findViewById(R.id.ivPraise);
		tvPraise = (TextView) view.findViewById(R.id.tvPraise);
		commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
		ivComment = (ImageView) view.findViewById(R.id.ivComment);
		tvComment = (TextView) view.findViewById(R.id.tvComment);
		
		// Counts are written as plain integers, because PraiseOrCancelTask later parses the praise
		// text back into a number.
		if(courseInfoImpl!=null){
			tvPraise.setText(courseInfoImpl.getPraisecount()+"");
			tvComment.setText(courseInfoImpl.getCommentcount()+"");
			List<UserInfoImpl> praiseUsers = courseInfoImpl.getPraiseUserInfos();
			if(praiseUsers!=null){
				// Pre-checks the praise box when any praise user has the current user's id,
				// stopping at the first match.
				for(UserInfoImpl u:praiseUsers){
					if(u.getUserId()==iUserId){
						ivPraise.setChecked(true);
						break;
					}
				}
			}
		}
		initEvent();	
		return view;
	}

	private void initEvent(){
		// By the time a CheckBox click listener runs, the box has already toggled itself, so the
		// new state picks the request: checked sends praise (1) and unchecked sends cancel (2).
		View.OnClickListener onClickListener = new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// 1: praise, 2: cancel praise
				int type = ivPraise.isChecked()?1:2;
				PraiseOrCancelTask task = new PraiseOrCancelTask(courseInfoImpl,type);
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);		
			}
		};
		ivPraise.setOnClickListener(onClickListener);
		
		// The surrounding layout is not a CheckBox, so it flips the box itself and sends the
		// request that matches the new state; for example, an unchecked box becomes checked and
		// sends type 1.
		parsiseLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				int type = 0;
				if(ivPraise.isChecked()){
					ivPraise.setChecked(false);
					type = 2;	
				}else{
					ivPraise.setChecked(true);
					type = 1;
				}
				PraiseOrCancelTask task = new PraiseOrCancelTask(courseInfoImpl,type);
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});
		
		// Starts a fresh top-level comment: a zero reply target and no edit state make the send
		// button post an add with target ids 0.
		commentLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				toUserId = 0;
				toCommentId = 0;
				editCommentInfoImpl=null;
				showReplyBar();
				replyTextContent_et.setHint("说点什么吧");
			}
		});	
	}
	
	/**
	 * A new popup and edit text are built on every call, so replyTextContent_et always refers to
	 * the latest bar.
	 */
	private void showReplyBar(){
		showReplyBarDialog();
	}
	/**
	 * Id of the comment and user being replied to; 0 means a top-level comment. toComment sets
	 * them, and the other entry points and hidenReplyBar reset them.
	 */
	private int toUserId,toCommentId;
	
	/**
	 * Returns true only when it actually closed a showing popup, which tells the caller whether
	 * anything was dismissed; the reply target is reset either way.
	 */
	public boolean hidenReplyBar(){
		toUserId = 0;
		toCommentId = 0;
		if (replyPopupWindow != null && replyPopupWindow.isShowing()) {
			replyPopupWindow.dismiss();
			replyPopupWindow = null;
			return true;
		}
		return false;
	}
	/**针对评论回复的处理**/
	public void toComment(LearnCommentInfoImpl info){
		editCommentInfoImpl = null;
		toUserId = info.getUserid();
		toCommentId = info.getCommentid();
		showReplyBar();
		if(replyTextContent_et!=null){
			replyTextContent_et.setText(null);
			if(info.getUserName()!=null){
				replyTextContent_et.setHint("回复"+info.getUserName());
			}
		}
	}
	
	/**针对评论修改的处理**/
	public void editComment(LearnCommentInfoImpl info){
		editCommentInfoImpl = info;
		toUserId = 0;
		toCommentId = 0;
		showReplyBar();
		if(replyTextContent_et!=null){
			String content = info.getContents();
			replyTextContent_et.setText(content);
			if(content!=null){
				replyTextContent_et.setSelection(content.length());
			}
		}
	}
	
	/**针对评论删除的处理**/
	public void deleteComment(final LearnCommentInfoImpl info){
		DialogTitleWithContent.getInstance("提示", "要删除吗？", new DialogTitleWithContent.OnSubmitClickListener(){
			@Override
			public void onSubmitClick() {
				LearnCommentTask commentTask = new LearnCommentTask(3,info);
				commentTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);			
			}	
		}).show(getFragmentManager(), "DialogFragmentChat");
	}
	
	private DismissKeyboardPopupWindow replyPopupWindow;
	private UIReplyBarView replyBarView;
	/**
	 * The popup fills the whole screen (MATCH_PARENT both ways), so taps above the reply bar land
	 * on the popup's root view and can be handled there.
	 */
	private void showReplyBarDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.widget_bottom_replybar_view,null);
		replyPopupWindow = new DismissKeyboardPopupWindow(context,view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		replyBarView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
		replyBarView.setReplyTextModel();
		replyTextContent_et = replyBarView.getEditText();
		replyPopupWindow.setFocusView(replyTextContent_et);
		replyPopupWindow.setBackgroundDrawable(new ColorDrawable());
		replyPopupWindow.setOutsideTouchable(false);
		replyPopupWindow.setFocusable(true);
		replyPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		replyPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// A finger released above the bar's top closes the popup; for example, with the bar top at
		// 1500, an ACTION_UP at y 800 dismisses it. Returning true consumes every touch on the
		// root view.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = replyBarView.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					replyPopupWindow.dismiss();
				}
				return true;
			}
		});
		// In edit mode the outgoing comment carries the edited comment's id and the typed text;
		// otherwise it carries the typed text and the current reply target ids.
		replyBarView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
					@Override
					public void onSendBtnClick(EditText v, String content) {
						LearnCommentInfoImpl comment = new LearnCommentInfoImpl();
						// 1: add, 2: edit
						int type = 1;
						if(editCommentInfoImpl!=null){
							comment.setContents(editCommentInfoImpl.getContents());
							comment.setCommentid(editCommentInfoImpl.getCommentid());
							comment.setContents(content);
							type = 2;
						}else{
							comment.setContents(content);
							comment.setTocommentid(toCommentId);
							comment.setTouserid(toUserId);
						}
						LearnCommentTask commentTask = new LearnCommentTask(type,comment);
						commentTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);		
					}
				});
		
		// Focus and the soft keyboard are requested 200 ms after the popup is shown, not during
		// the show call.
		replyTextContent_et.postDelayed(new Runnable() {
					@Override
					public void run() {
						replyTextContent_et.requestFocus();
						Util.showSoftInputWindow(context,replyTextContent_et);
					}
				}, 200);
	}

	private EditText replyTextContent_et;

	/**
	 * Sends one comment change; type 1 adds, 2 edits and 3 deletes, and the content goes through
	 * getLearnCommentsInfo.
	 */
	class LearnCommentTask extends AsyncTask<String, Void, String> {

		/**
		 * Created in doInBackground for the packet's ID and cancelled in its finally block.
		 */
		private PacketCollector collector;
		private int type;
		private LearnCommentInfoImpl comment;
		private CProgressDialog dialog;
		
		public LearnCommentTask(int type,LearnCommentInfoImpl comment) {
			this.type = type;
			this.comment = comment;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context,collector);
			this.dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			
			// A non-null result means a non-error reply arrived. The bar is then reset to a fresh
			// empty comment, so the next send is an add.
			if(result!=null){
				if(editCommentInfoImpl!=null){
					editCommentInfoImpl = null;
					if(replyTextContent_et!=null){
						replyTextContent_et.setHint("说点什么吧");
					}				
				}
				if(replyTextContent_et!=null){
					replyTextContent_et.setText(null);
					replyTextContent_et.setHint("说点什么吧");
				}
				// The keyboard is hidden and the success tip shown after 200 ms, and the host
				// reloads comments after 1000 ms; both are posted on the decor view.
				final View decorView = ((Activity)context).getWindow().getDecorView();
				decorView.postDelayed(new Runnable() {		
					@Override
					public void run() {
						if(replyTextContent_et!=null){
							replyTextContent_et.clearFocus();
							Util.hideSoftInputWindow(context, replyTextContent_et);
						}
						DialogUtils.showTips(decorView,
								R.drawable.abc_popupwindow_icon_success,"提交成功！");
					}
				}, 200);
				
				decorView.postDelayed(new Runnable() {
					@Override
					public void run() {
						((LearnDetailActivity)context).refreshComment();
					}
				}, 1000);
			}else{
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error,"提交失败");
			}
			super.onPostExecute(result);
		}

		// type 1: add, 2: edit, 3: delete
		private LearnCommentsInfo getLearnCommentsInfo(){		
			LearnCommentsInfo commentsInfo = new LearnCommentsInfo();
			if(type==1){
				commentsInfo.setIsadd(1);
				LearnCommentInfo info = new LearnCommentInfo();
				info.setCourseid(courseInfoImpl.getCourseid());
				info.setContents(comment.getContents());
				info.setTocommentid(comment.getTocommentid());
				info.setTouserid(comment.getTouserid());
				commentsInfo.addComment(info);
			}else if(type==2){
				commentsInfo.setIsedit(1);
				LearnCommentInfo info = new LearnCommentInfo();
				info.setCommentid(comment.getCommentid());
				info.setContents(comment.getContents());
				commentsInfo.addComment(info);
			}else if(type==3){
				commentsInfo.setIsdel(1);
				commentsInfo.setCommentid(comment.getCommentid());
			}
			return commentsInfo;
		}
		
		@Override
		protected String doInBackground(String... params) {

			// xmppPreExecute runs before the checks, and nothing is sent unless the connection is
			// both authenticated and connected.
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnCommentPacket commentPacket = new LearnCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				LearnCommentsInfo commentsInfo = getLearnCommentsInfo();
				commentPacket.addItem(commentsInfo);
				try {
					collector = conn.createPacketCollector(new PacketIDFilter(
							commentPacket.getPacketID()));
					conn.sendPacket(commentPacket);
					// nextResult blocks for up to the reply timeout and returns null if no reply
					// came, so a timeout falls through to the null result.
					IQ response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if (response != null) {
						if (response.getType() != IQ.IqType.ERROR) {
							return "sucess";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally removes the collector from the connection on success,
					// on error and on exceptions alike.
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			// Null covers no connection, a timeout, an error reply and any exception, and
			// onPostExecute treats all of these as "提交失败".
			return null;
		}
	}
	
	/**
	 * tvComment is assigned in onCreateView, so this must only be called after the view exists.
	 */
	public void setCommentCount(int commentCount){
		tvComment.setText(commentCount+"");
	}
	
	/**
	 * Sends one praise change for the course; type 1 adds the praise and type 2 removes it.
	 */
	class PraiseOrCancelTask extends AsyncTask<String, Void, String> {
		
		private int type;
		private PacketCollector collector;
		private LearnCourseInfoImpl info;
		private UserInfoImpl userInfoImpl;
		private CProgressDialog dialog;
		
		public PraiseOrCancelTask(LearnCourseInfoImpl info,int type) {
			this.info = info;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context,collector);
			this.dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result!=null){
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success,"提交成功！");
				
				// The count is adjusted from the displayed text, with empty text treated as 0.
				// Type 1 adds one and any other type subtracts one, floored at 0; for example,
				// cancelling at "0" stays at 0.
				String numStr = tvPraise.getText().toString();
				if(Util.isNullOrEmpty(numStr)){
					numStr = "0";
				}
				int num = Integer.parseInt(numStr);
				if(type==1){
					num += 1; 
				}else{
					num -= 1; 
					if(num<0){
						num = 0;
					}
				}
				tvPraise.setText(num+"");
				LearnDetailActivity activity = (LearnDetailActivity)context;
				// Passes the user found in doInBackground so the host can update its list of
				// praise users.
				activity.refreshPraiseUser(type,userInfoImpl);
			}else{
				// The box was flipped before sending, so on failure it is restored: a failed
				// cancel (2) re-checks it and a failed praise (1) unchecks it.
				ivPraise.setChecked(type==2);
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error,"提交失败");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The current user is read from the local database off the UI thread and kept for the
			// host callback.
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			userInfoImpl = userProvider.getUserById(iUserId);
			LearnCoursesInfo coursesInfo = getLearnCoursesInfo();
			return praiseOrCancelCourse(coursesInfo);
		}
		
		/**
		 * Both branches set the course id and ispraise to 1; only isadd versus isdel tells praise
		 * from cancel.
		 */
		private LearnCoursesInfo getLearnCoursesInfo(){
			LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
			if(type==1){
				coursesInfo.setIsadd(1);
				coursesInfo.setCourseid(info.getCourseid());
				coursesInfo.setIspraise(1);
			}else if(type==2){
				coursesInfo.setIsdel(1);
				coursesInfo.setCourseid(info.getCourseid());
				coursesInfo.setIspraise(1);
			}	
			return coursesInfo;
		}
		
		private String praiseOrCancelCourse(LearnCoursesInfo coursesInfo){
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				
				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IQ.IqType.SET);
				coursePacket.addItem(coursesInfo);
				try {
					collector = conn.createPacketCollector(new PacketIDFilter(coursePacket.getPacketID()));
					conn.sendPacket(coursePacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if(response!=null){
						if(response.getType() != IQ.IqType.ERROR){
							return "sucess";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(collector!=null){
						collector.cancel();
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Describes the comment menu actions; this fragment's public toComment, editComment and
	 * deleteComment methods have the same signatures.
	 */
	public interface OnCommentMenuClickListener {
		/**
		 * 评论
		 */
		void toComment(LearnCommentInfoImpl info);
		/**
		 * 修改
		 */
		void editComment(LearnCommentInfoImpl info);
		/**
		 * 删除
		 */
		void deleteComment(final LearnCommentInfoImpl info);
	}
	
	/**
	 * Lists the host calls the tasks make after success: refreshPraiseUser gets the praise type
	 * and current user, and refreshComment reloads the comments.
	 */
	public interface OnPraiseCommentBarClickListener {
		
		void refreshPraiseUser(int type,UserInfoImpl praiseUserInfo);
		
		void refreshComment();
	}
}
