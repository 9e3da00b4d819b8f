/*
 * Lets the user edit an existing learning course and send the changes to the server over XMPP.
 * onCreate reads the course from the intent, hides the form, and starts LoadLearnInfoTask. That
 * task refreshes course types, then reads the course from the local database, falling back to a
 * server request followed by a second local read. It also attaches the stored attachments and type
 * name. When the course arrives, the three fragments are attached; Save merges their values,
 * validates them in checkParams, and runs SubmitLearnCourseTask, which on success broadcasts a
 * list refresh and closes the screen.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.LearnMiddleFieldFragment;
import com.cms.activity.fragment.LearnTopFieldFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ILearnAttachmentProvider;
import com.cms.db.ILearnCourseProvider;
import com.cms.db.ILearnTypeProvider;
import com.cms.db.model.LearnAttachmentInfoImpl;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.LearnTypeInfoImpl;
import com.cms.db.model.enums.LearnCourseType;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.LearnTypePacket;
import com.cms.xmpp.packet.model.LearnCourseInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;
import com.cms.xmpp.packet.model.LearnTypesInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 编辑课程
 */
public class LearnEditCourseActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener,
		LearnTopFieldFragment.OnSelectedCourseTypeListener {

	private UIHeaderBarView mHeader; // 导航栏
	// 底部发布和保存按钮
	private Button button_save;
	/**
	 * Shown while the course loads and hidden in onPostExecute whether or not loading succeeded.
	 */
	private ProgressBar loading_progressbar;// 等待条
	/**
	 * The bottom bar and the scroll view stay hidden until a course has loaded, so Save cannot be
	 * pressed before the fragments exist.
	 */
	private RelativeLayout btm_rl;
	private ScrollView content_sv;

	private FragmentManager fmanger;// fragment管理器

	/**
	 * Kept in a field so onDestroy can cancel it.
	 */
	private LoadLearnInfoTask loadLearnInfoTask;
	/**
	 * Only its course id is read after onCreate; the editable values come from the fragments
	 * instead.
	 */
	private LearnCourseInfoImpl courseInfoImpl;// 课程数据实体
	private LearnTopFieldFragment topFieldFragment;// 顶部共有字段（共用一套）
	private LearnMiddleFieldFragment middleFieldFragment;// 中间字段（在线课堂字段为空，网络直播和现场教学有字段）
	private ContentFragment contentFrg; // 课程内容（共用一套）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_edit);
		fmanger = getSupportFragmentManager();
		// The background load calls getCourseid() on this object, so the extra must be present.
		courseInfoImpl = (LearnCourseInfoImpl) getIntent().getSerializableExtra("learnCourseInfo");
		initView();
		initEvent();
		loadLearnInfoTask = new LoadLearnInfoTask();
		// The task ignores its parameters, so an empty array is passed.
		loadLearnInfoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		button_save = (Button) findViewById(R.id.button_save);// 保存按钮
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);// 等待条
		btm_rl = (RelativeLayout) findViewById(R.id.btm_rl);
		content_sv = (ScrollView) findViewById(R.id.content_sv);
		btm_rl.setVisibility(View.GONE);
		content_sv.setVisibility(View.GONE);

		// The fragments are created once here but attached only in initViewValues; onSelectedType
		// and getViewValues work on these same instances.
		topFieldFragment = new LearnTopFieldFragment();
		middleFieldFragment = new LearnMiddleFieldFragment();
		contentFrg = new ContentFragment();

	}

	/**
	 * 初始化分区数据
	 */
	private void initViewValues(LearnCourseInfoImpl result) {
		// The same Bundle object is given to all three fragments; the content keys are put into it
		// after the top and middle fragments receive it.
		Bundle bundle = new Bundle();
		bundle.putSerializable("courseInfoImpl", result);
		bundle.putInt("courseType", result.getCoursetype());
		topFieldFragment.setArguments(bundle);
		middleFieldFragment.setArguments(bundle);

		bundle.putString("content",
				result.getDescription());
		bundle.putInt("intent_from", 18);
		// The attachment list is handed to the content fragment only when one was set by the load
		// task.
		if (result.getAttachments() != null) {
			contentFrg.setAttachments(result.getAttachments());
		}
		contentFrg.setArguments(bundle);
		// 添加各部分fragment
		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.course_common_field_fl, topFieldFragment, "top_field_frg");
		// Online courses have no middle fields, so that fragment is left out; onSelectedType adds
		// or removes it when the type changes later.
		if (result.getCoursetype() != LearnCourseType.onlineCourse.getValue()) {
			trans.add(R.id.course_change_field_fl, middleFieldFragment, "middle_field_frg");
		}
		trans.add(R.id.course_content_field_fl, contentFrg,
				"content_field_frg");

		trans.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				// The screen closes with a slide-out-to-the-right animation.
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View sender) {

			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		//保存课程修改信息
		button_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh course object from the fragments rather than editing the loaded
				// one.
				final LearnCourseInfoImpl info = getViewValues();//获取布局里面的课程信息
				if (!checkParams(info)) {
					return;
				}
				SubmitLearnCourseTask submitLearnCourseTask = new SubmitLearnCourseTask(info);
				submitLearnCourseTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);

			}
		});
	}

	@Override
	protected void onDestroy() {
		//Activity销毁的时候，取消获取课程信息的线程
		if (loadLearnInfoTask != null) {
			// cancel(true) interrupts the worker thread. The framework would only call onCancelled
			// after doInBackground returns, so it is also called directly here to cancel the
			// pending packet collector at once.
			loadLearnInfoTask.cancel(true);
			loadLearnInfoTask.onCancelled();
		}
		super.onDestroy();
	}

	@Override
	public void onSelectedType(int typeId) {
		// For an online course the middle fragment is removed from the layout.
		if (typeId == LearnCourseType.onlineCourse.getValue()) {//判断是否为在线课堂
			FragmentTransaction trans = fmanger.beginTransaction();
			trans.remove(middleFieldFragment);
			trans.commit();
		} else {
			// A null result means the middle fragment is not attached yet, for example when the
			// course was loaded as an online course.
			Fragment frg = fmanger
					.findFragmentByTag("middle_field_frg");//根据tag获取fragment，值为空则表明之前没添加，现在添加
			if (frg == null) {
				// The arguments exist because the top fragment, which reports type changes, is
				// only attached after initViewValues has set them; only courseType is updated.
				Bundle bundle = middleFieldFragment.getArguments();
				bundle.putInt("courseType", typeId);
				middleFieldFragment.setArguments(bundle);

				FragmentTransaction trans = fmanger.beginTransaction();
				trans.add(R.id.course_change_field_fl, middleFieldFragment, "middle_field_frg");
				trans.commit();
			}
			// Online teaching hides the place field; any other non-online type shows it.
			if (typeId == LearnCourseType.onlineTeaching.getValue()) {//如果是网络直播，则地点EditText隐藏
				middleFieldFragment.setCourseAddressEditTextVisiable(View.GONE);
			} else {
				middleFieldFragment.setCourseAddressEditTextVisiable(View.VISIBLE);
			}
		}
	}

	@Override
	public void onContentChange() {

	}

	/**
	 * 获取布局数据
	 */
	private LearnCourseInfoImpl getViewValues() {
		// This local shadows the field of the same name; the field is used only for the course id.
		LearnCourseInfoImpl courseInfoImpl = new LearnCourseInfoImpl();
		courseInfoImpl.setCourseid(this.courseInfoImpl.getCourseid());
		LearnCourseInfoImpl temp = topFieldFragment.getViewValues();
		courseInfoImpl.setCoursetype(temp.getCoursetype());
		courseInfoImpl.setTypeid(temp.getTypeid());
		courseInfoImpl.setCoursename(temp.getCoursename());
		courseInfoImpl.setLectuer(temp.getLectuer());
		// The middle fragment is queried even when it is not attached. Number, start time, end
		// time and place are copied only when the type it reports is not online, otherwise they
		// keep the defaults of a new object.
		temp = middleFieldFragment.getViewValues();
		if (temp.getCoursetype() != LearnCourseType.onlineCourse.getValue()) {
			courseInfoImpl.setNumber(temp.getNumber());
			courseInfoImpl.setStime(temp.getStime());
			courseInfoImpl.setEtime(temp.getEtime());
			courseInfoImpl.setPlace(temp.getPlace());
		}

		// Description text and the ids of attachments whose upload succeeded come from the content
		// fragment.
		courseInfoImpl.setDescription(contentFrg.getTextContent());
		courseInfoImpl.setAttids(contentFrg.getAllSuccessAttachmentIds());
		return courseInfoImpl;
	}

	/**
	 * 发布课程提交时校验参数
	 */
	private boolean checkParams(LearnCourseInfoImpl courseInfo) {
		// Checks run in a fixed order, and only the first failed check shows a tip. Example: an
		// online course with an empty name shows the name tip; number, times and place are never
		// checked for online courses. Place is required only for offline teaching.
		boolean canSubmit = false;
		// A type or category of 0 is treated as not chosen.
		if (courseInfo.getCoursetype() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择课程类型！");
		} else if (courseInfo.getTypeid() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择课程分类！");
		} else if (Util.isNullOrEmpty(courseInfo.getCoursename())) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写课程名称！");
		} else if (Util.isNullOrEmpty(courseInfo.getLectuer())) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写授课教师！");
		} else if (courseInfo.getCoursetype() != LearnCourseType.onlineCourse
				.getValue()
				&& courseInfo.getNumber() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写报名人数！");
		} else if (courseInfo.getCoursetype() != LearnCourseType.onlineCourse
				.getValue()
				&& Util.isNullOrEmpty(courseInfo.getStime())) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写开始授课时间！");
		} else if (courseInfo.getCoursetype() != LearnCourseType.onlineCourse
				.getValue()
				&& Util.isNullOrEmpty(courseInfo.getEtime())) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写结束授课时间！");
		} else if (courseInfo.getCoursetype() == LearnCourseType.offlineTeaching
				.getValue() && Util.isNullOrEmpty(courseInfo.getPlace())) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写授课地点！");
		} else if (Util.isNullOrEmpty(courseInfo.getAttids())
				&& Util.isNullOrEmpty(courseInfo.getDescription())) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写课程简介！");
		} else if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
		} else {
			canSubmit = true;
		}
		return canSubmit;
	}

	/**
	 * 获取课程明细数据线程
	 */
	class LoadLearnInfoTask extends
			AsyncTask<String, Void, LearnCourseInfoImpl> {

		/**
		 * One field serves both requests in doInBackground in turn, so onCancelled can cancel
		 * whichever collector is current.
		 */
		private PacketCollector collector = null;

		@Override
		protected void onCancelled() {
			//取消获取数据的请求
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(LearnCourseInfoImpl result) {
			loading_progressbar.setVisibility(View.GONE);
			if (result != null) {
				btm_rl.setVisibility(View.VISIBLE);
				content_sv.setVisibility(View.VISIBLE);
				initViewValues(result);
			} else {
				// On failure the form stays hidden and only the error tip is shown.
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "加载数据出错!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected LearnCourseInfoImpl doInBackground(String... params) {
			// The type refresh runs first, before the course and type lookups below.
			loadLearnCourseTypes();
			ILearnCourseProvider courseProvider = DBHelper.getInstance()
					.getProvider(ILearnCourseProvider.class);
			LearnCourseInfoImpl info = courseProvider
					.getLearnCourseInfoById(courseInfoImpl
							.getCourseid());
			// The server is asked only when the course is missing from the local database.
			if (info == null) {
				info = loadRemoteDetailLearnCourse();
			}
			if (info != null) {
				ILearnAttachmentProvider attProvider = DBHelper.getInstance()
						.getProvider(ILearnAttachmentProvider.class);
				// Attachments are always read from the local database by course id, whichever way
				// the course was found.
				List<LearnAttachmentInfoImpl> atts = attProvider
						.getAtts(courseInfoImpl.getCourseid());
				info.setAttachments(LearnAttachmentConver.to(atts));

				ILearnTypeProvider typeProvider = DBHelper.getInstance().getProvider(ILearnTypeProvider.class);
				// The type name is set only when the type id is found locally; otherwise it is
				// left unset.
				LearnTypeInfoImpl typeInfo = typeProvider.getLearnTypeById(info.getTypeid());
				if(typeInfo != null){
					info.setTypeName(typeInfo.getTypename());
				}
			}
			return info;
		}

		/**
		 * 获取课程分类数据更新
		 */
		private void loadLearnCourseTypes() {
			ILearnTypeProvider typeProvider = DBHelper.getInstance().getProvider(ILearnTypeProvider.class);
			// The latest type time stored locally is sent as maxtime with the request.
			String maxTime = typeProvider.getMaxTime();

			XmppManager xm = XmppManager.getInstance();
			// When the connection is not both authenticated and connected after preparation,
			// nothing is sent and the method returns.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnTypePacket typePacket = new LearnTypePacket();
				LearnTypesInfo typesInfo = new LearnTypesInfo();
				typesInfo.setIsread(1);
				typesInfo.setMaxtime(maxTime);
				typePacket.addItem(typesInfo);

				// The collector is created before sending so a fast reply cannot be missed; the
				// packet-id filter matches only the reply to this request.
				collector = conn.createPacketCollector(new PacketIDFilter(
						typePacket.getPacketID()));
				try {
					conn.sendPacket(typePacket);
					// Waits up to the Smack reply timeout and yields null on timeout.
					IQ iq = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally unregisters the collector from the connection even
					// after an exception.
					if (collector != null) {
						collector.cancel();
					}
				}
			}
		}

		/**
		 * 获取课程明细数据
		 */
		private LearnCourseInfoImpl loadRemoteDetailLearnCourse() {
			ILearnCourseProvider courseProvider = DBHelper.getInstance()
					.getProvider(ILearnCourseProvider.class);
			// The stored update time of this one course is sent as maxtime.
			String maxTime = courseProvider
					.getCourseUpdateTime(courseInfoImpl
							.getCourseid());

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IQ.IqType.GET);
				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
				coursesInfo.setIsread(1);
				coursesInfo.setCourseid(courseInfoImpl
						.getCourseid());
				coursesInfo.setMaxtime(maxTime);
				coursePacket.addItem(coursesInfo);

				try {
					collector = conn.createPacketCollector(new PacketIDFilter(
							coursePacket.getPacketID()));

					conn.sendPacket(coursePacket);

					IQ response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
					// On a non-error reply the course is read again from the local database, so
					// the result can still be null if no row is found there.
					if (response != null && response.getType() != IQ.IqType.ERROR) {

						return courseProvider
								.getLearnCourseInfoById(courseInfoImpl
										.getCourseid());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			// Reached when the connection is unusable, the reply timed out or was an error, or an
			// exception was thrown.
			return null;
		}

	}

	/**
	 * 提交课程信息线程
	 */
	class SubmitLearnCourseTask extends AsyncTask<String, Void, String> {

		/**
		 * Assigned only in doInBackground, so it is still null when onPreExecute passes it to the
		 * progress dialog.
		 */
		private PacketCollector collector;//接收服务器返回数据
		private CProgressDialog dialog; // 等待框

		private LearnCourseInfoImpl info;

		public SubmitLearnCourseTask(LearnCourseInfoImpl info) {
			this.info = info;
		}

		@Override
		protected void onPreExecute() {
			// 对话框加载
			dialog = new CProgressDialog(LearnEditCourseActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed whatever the result.
			dialog.dismiss();
			// Any non-null result means success; doInBackground returns a fixed string only for a
			// non-error reply.
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "提交成功！");
				// The one-second delay keeps the success tip visible before the refresh broadcast
				// is sent and the screen closes.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								"ACTION_LEARN_LIST_REFRESH");
						intent.putExtra("finishLearnDetailType", 1);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils
						.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "提交失败");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				LearnCoursePacket coursePacket = new LearnCoursePacket();
				// An edit is sent as an IQ SET flagged with isedit, while loading uses GET with
				// isread.
				coursePacket.setType(IQ.IqType.SET);

				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
				coursesInfo.setIsedit(1);

				LearnCourseInfo course = new LearnCourseInfo();
				// Every field is copied, including number, times and place, which remain unset for
				// online courses.
				course.setCourseid(info.getCourseid());
				course.setCoursetype(info.getCoursetype());
				course.setTypeid(info.getTypeid());
				course.setCoursename(info.getCoursename());
				course.setLectuer(info.getLectuer());
				course.setNumber(info.getNumber());
				course.setStime(info.getStime());
				course.setEtime(info.getEtime());
				course.setPlace(info.getPlace());
				course.setDescription(info.getDescription());
				course.setAttids(info.getAttids());

				coursesInfo.addCourse(course);

				coursePacket.addItem(coursesInfo);
				try {
					collector = conn
							.createPacketCollector(new PacketIDFilter(
									coursePacket.getPacketID()));
					conn.sendPacket(coursePacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						// Uploaded attachments are copied only after the server accepts the edit,
						// and this runs on the background thread.
						contentFrg.copyUploadSuccessAttachments();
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

}
