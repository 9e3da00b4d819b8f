/*
 * Builds the screen that creates a new meeting or edits an existing one, then sends it to the
 * server as an XMPP IQ SET MeetingPacket. The form state lives in the views: text fields, a
 * Calendar in the tag of each time view, the type id in the tag of the type view, and the two
 * user-list fragments plus a content fragment. getSubmitParam gathers that state into a Param.
 * cacheParams serializes the Param under a per-user key on title, time, user and voice-dialog
 * events. Edit mode is chosen by a MeetingInfoImpl intent extra, which LoadBaseInfoTask turns into
 * a Param off the UI thread before initViewValues fills the form. Submitting runs checkParam and
 * then SubmitRequestTask; leaving through goBack clears the cache.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.RequestIssuedUsersFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Implements the fragment callbacks so that edits made inside the child fragments mark the form as
 * unsaved and, for user changes and the voice dialog, refresh the cache.
 */
public class MeetingInfoAddActivity extends BaseFragmentActivity implements
		com.cms.activity.fragment.ContentFragment.OnContentChangeListener,
		com.cms.activity.fragment.RequestIssuedUsersFragment.OnUsersChangeListener,
		ContentFragment.OnVoiceDialogShowListener {

	private Context mContext;
	private UIHeaderBarView mHeader;

	private EditText requesttitle_et;
	private TextView tv_meeting_type, input_tip3_tv;
	private RelativeLayout rl_meetingType;

	private ImageView starttime_clear;
	private ImageView endtime_clear;
	private TextView starttime_tv;
	private TextView endtime_tv;
	private ImageView starttime_edit_iv;
	private ImageView endtime_edit_iv;

	private AbsoluteLayout rootView;
	private LinearLayout guideContainer;

	/**
	 * XMPP id of the logged-in user, read once in onCreate and used only to build mInfoCacheKey.
	 */
	private int userId;
	/**
	 * Meeting being edited, or null when creating one; it decides the header title, whether a
	 * conferenceid is sent and which broadcast follows a successful submit.
	 */
	private MeetingInfoImpl requestInfo;
	/**
	 * togetherfrg is built with the PARTICIPANT_USER role and fills canyuUsers; receiverUserFrg is
	 * built with the HOST_USER role and fills zhuchiUsers.
	 */
	private RequestIssuedUsersFragment togetherfrg, receiverUserFrg;

	private ContentFragment contentFrg;
	private FragmentManager fmanger;
	/**
	 * Read only by goBack to choose between leaving at once and asking for confirmation;
	 * getSubmitParam sets it, so any cache write also marks the form unsaved.
	 */
	private boolean isNotSaved = false;
	private boolean isRestoreFromCache;
	/**
	 * Key for SerializableUtils save/clear, so the cached draft is separate per user and per
	 * rootid.
	 */
	private String mInfoCacheKey;

	/**
	 * Serializable snapshot of the form, used both as the cached draft and as the submit payload;
	 * beiRequestUserInfo and joinUserPersons are only filled by LoadBaseInfoTask when editing.
	 */
	public static class Param implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String content;
		public int type;
		public Calendar StartTime;
		public Calendar EndTime;
		public List<PersonInfo> zhuchiUsers;
		public List<PersonInfo> canyuUsers;
		public String zhuchiUserids;
		public String canyuUserids;
		public String attids;
		public ArrayList<Attachment> atts;
		public boolean isRestoreFromCache;
		public PersonInfo beiRequestUserInfo;
		public int beiRequestUserid;
		public ArrayList<PersonInfo> joinUserPersons;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		fmanger = this.getSupportFragmentManager();

		userId = XmppManager.getInstance().getUserId();
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(this);
		// Falls back to -1 when no rootid has been stored.
		int rootid = sharedPrefsUtils.getParam("rootid", -1);
		int saveToUserId = -1;
		// With saveToUserId fixed at -1, user 42 and rootid 7 give the key "meeting_42_-1_7".
		mInfoCacheKey = String.format("meeting_%d_%d_%d", userId,
				saveToUserId, rootid);
		setContentView(R.layout.activity_meetinginfo);

		// Must be read before initView, which branches on whether it is null.
		requestInfo = (MeetingInfoImpl) this.getIntent().getSerializableExtra(
				"meetingInfoImpl");
		initView();
		initEvent();
	}

	TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String disContent = requesttitle_et.getText().toString();
			// The callback's count is only the number of changed characters, so it is replaced by
			// the full length; when the field is empty the callback's own count is kept, which for
			// a full deletion is 0.
			if (!Util.isNullOrEmpty(disContent)) {
				count = disContent.length();
			}
			// Caps the title at 30 characters; setText re-enters this watcher with exactly 30
			// characters, which passes the check, and setSelection(30) keeps the cursor at the
			// end.
			if (count > 30) {
				disContent = disContent.substring(0, 30);
				requesttitle_et.setText(disContent);
				requesttitle_et.setSelection(30);
				count = 30;
			}
			setNumberOfWords(count);
			// Writes the draft cache on every keystroke, which also sets isNotSaved through
			// getSubmitParam.
			cacheParams();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		requesttitle_et = (EditText) findViewById(R.id.requesttitle_et);
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		// The counter and the cleared text are set before the watcher is attached, so neither
		// triggers a cache write.
		setNumberOfWords(0);
		requesttitle_et.setText(null);
		requesttitle_et.addTextChangedListener(textWatcher);
		Bundle sb = new Bundle();
		sb.putString(
				"labelName",
				getResources()
						.getString(R.string.str_meeting_detail_info_partake));
		sb.putSerializable("requestUserRole",
				RequestUserRole.PARTICIPANT_USER);
		Bundle ub = new Bundle();
		ub.putString("labelName",
				getResources()
						.getString(R.string.str_meeting_detail_info_presenter));
		ub.putSerializable("requestUserRole", RequestUserRole.HOST_USER);
		// Each list fragment learns its label and role only from its arguments bundle.
		togetherfrg = new RequestIssuedUsersFragment();
		receiverUserFrg = new RequestIssuedUsersFragment();
		// Placeholder only; initContentFrgView always replaces this field with the fragment that
		// is actually attached.
		contentFrg = new ContentFragment();
		receiverUserFrg.setArguments(ub);
		togetherfrg.setArguments(sb);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.supervision_rl, togetherfrg);
		ft.replace(R.id.executors_rl, receiverUserFrg);
		ft.commit();

		rl_meetingType = (RelativeLayout) findViewById(R.id.rl_type);
		tv_meeting_type = (TextView) findViewById(R.id.tv_meeting_type);
		// Tag 0 means no type chosen yet, which checkParam rejects; onActivityResult and
		// initViewValues replace it with a real id.
		tv_meeting_type.setTag(0);
		starttime_tv = (TextView) findViewById(R.id.lastreplytime_tv);
		endtime_tv = (TextView) findViewById(R.id.lastovertime_tv);
		starttime_clear = (ImageView) findViewById(R.id.lastreplytime_clear);
		endtime_clear = (ImageView) findViewById(R.id.lastovertime_clear);
		starttime_edit_iv = (ImageView) findViewById(R.id.time_reply_edit_iv);
		endtime_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
		// In edit mode the content fragment is created only after the meeting has loaded, so its
		// initial text can be passed through its arguments.
		if (requestInfo != null) {
			new LoadBaseInfoTask().executeOnExecutor(
					ThreadUtils.SERIAL_EXECUTOR, new String[] {});
			mHeader.setTitle("修改会议");
		} else {
			initContentFrgView(null);
			mHeader.setTitle("发起会议");
		}
	}

	/**
	 * Creates and attaches a fresh ContentFragment each time and reassigns contentFrg, so later
	 * calls such as getTextContent act on the attached one; a null Param starts with empty
	 * content.
	 */
	private void initContentFrgView(Param p) {
		Bundle attBundle = new Bundle();
		if (p == null) {
			attBundle.putString("content", "");
		} else {
			attBundle.putString("content", p.content);
		}
		attBundle.putInt("intent_from", 24);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction ct = fmanger.beginTransaction();
		ct.replace(R.id.att_content_fl, contentFrg);
		ct.commit();
	}

	private void setNumberOfWords(int number) {
		// The prefix is 3 characters and the suffix 2, so the red span covers only the digits: 12
		// gives "已输入12个字", length 8, span 3 to 6.
		SpannableString s = new SpannableString("已输入" + number + "个字");
		s.setSpan(new ForegroundColorSpan(0xffff0000), 3, s.length() - 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(s);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// getCurrentFocus is checked first because its window token is needed to hide the
				// keyboard; both hide flags are tried before going back.
				View focus = getCurrentFocus();
				if (focus != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							MeetingInfoAddActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(
							MeetingInfoAddActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}

			@Override
			public void onButtonNextClick(View v) {// 发起按钮提交
				// Building the Param also caches it; the request is sent only when every check
				// passes.
				Param p = getSubmitParam();
				if (checkParam(p)) {
					new SubmitRequestTask(p).executeOnExecutor(
							ThreadUtils.SERIAL_EXECUTOR, new String[] {});
				}
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		rl_meetingType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, MeetingTypeActivity.class);
				// Sends the current type id so the picker knows the selection; request code 100 is
				// matched in onActivityResult.
				i.putExtra("ids", (Integer) tv_meeting_type.getTag());
				startActivityForResult(i, 100);
			}
		});

		starttime_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});
		endtime_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		starttime_edit_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});
		endtime_edit_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});
		starttime_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null tag makes getSubmitParam report no start time, so checkParam will block
				// submit until one is chosen again.
				starttime_tv.setText(null);
				starttime_tv.setTag(null);
				v.setVisibility(View.GONE);
				starttime_edit_iv.setVisibility(View.VISIBLE);
				cacheParams();
			}
		});
		endtime_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				endtime_tv.setText(null);
				endtime_tv.setTag(null);
				v.setVisibility(View.GONE);
				endtime_edit_iv.setVisibility(View.VISIBLE);
				cacheParams();
			}
		});

	}

	private void showDatePicker(View v) {
		// Current time with the hour advanced by one and the minute field cleared, so 14:37:20
		// becomes 15:00:20; it is passed to both time dialogs.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		// The start-time text and its edit icon share this branch; every other caller opens the
		// end-time dialog.
		if (v.getId() == R.id.lastreplytime_tv
				|| v.getId() == R.id.time_reply_edit_iv) {
			// Reopens the dialog at the chosen start time, or at the adapter's default when none
			// is set.
			Calendar c = (Calendar) starttime_tv.getTag();
			if (c == null) {
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				c = dtt.calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
					.getInstance("选择召开时间", c, null, now,
							new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

								@Override
								public void onSubmitClick(Calendar cal,
										String dateTime) {
									starttime_tv.setTag(cal);
									String time = sdf.format(cal.getTime());
									starttime_tv.setText(dateTime);
									starttime_clear.setVisibility(View.VISIBLE);
									starttime_edit_iv.setVisibility(View.GONE);
									isNotSaved = true;
									cacheParams();

									// Keeps the end no earlier than the start: with the end at
									// 10:00 and a new start of 11:00, the end becomes 11:00, its
									// text written with sdf rather than the dialog string.
									Calendar c = (Calendar) endtime_tv
											.getTag();
									if (c != null
											&& c.getTimeInMillis() < cal
													.getTimeInMillis()) {
										endtime_tv.setTag(cal);
										endtime_tv.setText(time);
									}
								}
							});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		} else {
			Calendar c = (Calendar) endtime_tv.getTag();

			if (c == null) {
				Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
				c = dtt.calTime;
			}
			DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
					.getInstance(
							"选择结束时间",
							c,
							null,
							now,
							new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
								@Override
								public void onSubmitClick(Calendar cal,
										String dateTime) {
									endtime_tv.setTag(cal);
									sdf.format(cal.getTime());
									endtime_tv.setText(dateTime);
									endtime_clear.setVisibility(View.VISIBLE);
									endtime_edit_iv.setVisibility(View.GONE);
									isNotSaved = true;
									cacheParams();

									// Mirror of the start case: a start later than the new end is
									// pulled back to the end value.
									Calendar c = (Calendar) starttime_tv
											.getTag();
									if (c != null
											&& c.getTimeInMillis() > cal
													.getTimeInMillis()) {
										starttime_tv.setTag(cal);
										starttime_tv.setText(dateTime);
									}
								}
							});
			dialog.show(getSupportFragmentManager(), "UISearchTimeView");
		}
	}

	/**
	 * With nothing unsaved, finishes, plays the slide-out animation and clears the draft;
	 * otherwise the same steps wait for confirmation in a dialog.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
			deleteParamCacheInfo();
		} else {
			DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(
					"提示", "您有尚未保存的信息，确定要离开？",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							// Runs the close 200 ms after confirmation instead of inside the
							// dialog callback.
							mHeader.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
									overridePendingTransition(
											R.anim.in_from_left_half,
											R.anim.out_of_right);
									deleteParamCacheInfo();
								}
							}, 200);
						}
					});
			dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown as a tip; a host is not
	 * required, but participants, both times, a type and no upload in progress are.
	 */
	private boolean checkParam(Param p) {
		boolean flag = false;
		if (p.title == null || "".equals(p.title)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写标题");
		} else if (p.canyuUsers.size() <= 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择参与者");
		} else if (p.StartTime == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择召开时间");
		} else if (p.EndTime == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择结束时间");
		} else if (p.type == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择类别");
		} else if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Called both for submit and for every cache write, so it always marks the form as unsaved.
	 */
	public Param getSubmitParam() {
		isNotSaved = true;
		Param p = new Param();
		p.title = requesttitle_et.getText().toString();
		p.content = contentFrg.getTextContent();
		// The type tag is always an Integer, set in initView, onActivityResult or initViewValues.
		p.type = (Integer) tv_meeting_type.getTag();
		p.StartTime = (Calendar) starttime_tv.getTag();
		p.EndTime = (Calendar) endtime_tv.getTag();
		p.zhuchiUsers = receiverUserFrg.getUsers();
		p.canyuUsers = togetherfrg.getUsers();
		p.zhuchiUserids = getUserIds(p.zhuchiUsers);
		p.canyuUserids = getUserIds(p.canyuUsers);
		ArrayList<String> upFilepath = new ArrayList<String>();
		// Attachment ids are comma-joined and the trailing comma is cut: ids 5 and 9 give "5,9",
		// none gives "".
		StringBuffer sb = new StringBuffer();
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		for (Attachment rec : mrecs) {
			sb.append(rec.id).append(",");
		}

		List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
		for (Attachment rec : uploadAtts) {
			upFilepath.add(rec.localPath);
		}
		p.attids = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
		p.atts = (ArrayList<Attachment>) mrecs;
		return p;
	}

	/**
	 * Always writes the whole form, never a partial update.
	 */
	private void cacheParams() {
		Param p = getSubmitParam();
		saveParamCacheInfo(p);
	}

	protected void saveParamCacheInfo(Param p) {
		SerializableUtils.save(mInfoCacheKey, p);
	}

	protected void deleteParamCacheInfo() {
		SerializableUtils.clear(mInfoCacheKey);
	}

	/**
	 * Sends the Param as one MeetingPacket and waits for the reply with the same packet id; it
	 * returns "success" or null.
	 */
	class SubmitRequestTask extends AsyncTask<String, Void, String> {
		private Param param;
		private PacketCollector collector;
		private CProgressDialog dialog;

		public SubmitRequestTask(Param param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			this.dialog = new CProgressDialog(MeetingInfoAddActivity.this,
					collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A non-null result means the server answered without an ERROR type.
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "提交成功");
				// After one second, editing broadcasts ACTION_REFRESH_REQUEST_STATE and creating
				// broadcasts ACTION_MEETING_LIST_REFRESH, then the screen closes.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = null;
						if (requestInfo != null) {
							intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
						}else{
							intent = new Intent("ACTION_MEETING_LIST_REFRESH");
						}
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "提交失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XmppManager xm = XmppManager.getInstance();
			// Runs before the connection checks; if the client is still not authenticated and
			// connected, the task returns null.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				MeetingPacket packet = new MeetingPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is registered before sending so that a reply arriving right after
				// sendPacket is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				MeetingListInfo requests = new MeetingListInfo();
				MeetingDetilInfo request = new MeetingDetilInfo();
				request.setTitle(param.title);
				request.setContent(param.content);
				if (param.StartTime != null) {
					String replyDate = format.format(param.StartTime.getTime());
					request.setStartdate(replyDate);
				}
				if (param.EndTime != null) {
					String replyDate = format.format(param.EndTime.getTime());
					request.setFinishdate(replyDate);
				}
				// Only an edit carries a conferenceid; without one the packet describes a new
				// meeting.
				if (requestInfo != null) {
					request.setConferenceid(requestInfo.getConferenceid());
				}
				request.setType(param.type);
				request.setAttachmentids(param.attids);
				// The host is sent as a single integer, so zhuchiUserids is expected to hold one
				// id such as "17".
				if (!(param.zhuchiUserids == null || param.zhuchiUserids == ""))
					request.setCompereuserid(Integer
							.parseInt(param.zhuchiUserids));
				request.setJoinuserid(param.canyuUserids);
				requests.setmDetilInfos(request);
				requests.setClient(3);
				packet.addItem(requests);

				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Blocks up to Smack's reply timeout; a timeout leaves response null and the
					// task fails.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancels the collector in every case, including send failures.
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("RequestPacket", response.toXML());
					return "success";
				}
			}
			return null;
		}

	}

	/**
	 * Joins positive user ids with commas and skips ids of 0 or less: ids 3, 0 and 8 give "3,8";
	 * null or empty input gives "".
	 */
	public String getUserIds(List<PersonInfo> users) {
		StringBuffer sb = new StringBuffer();
		if (users != null) {
			for (PersonInfo info : users) {
				if (info.getUserId() > 0) {
					sb.append(info.getUserId()).append(",");
				}
			}
		}
		String userids = "";
		if (sb.length() > 0) {
			userids = sb.substring(0, sb.length() - 1);
		}
		return userids;
	}

	/**
	 * Turns requestInfo into a Param on the serial executor, reading users from the local database
	 * and attachments from local storage.
	 */
	class LoadBaseInfoTask extends AsyncTask<String, Void, Param> {

		@Override
		protected void onPostExecute(Param result) {

			// The content fragment is rebuilt first so that initViewValues sets text and
			// attachments on the fragment now attached.
			if (result != null) {
				initContentFrgView(result);
				initViewValues(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Param doInBackground(String... params) {

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			Param p = new Param();

			ArrayList<PersonInfo> uts = new ArrayList<PersonInfo>();
			// Entry 2 of getUsers supplies the host and only its first user is used; entry 3
			// supplies the participant list.
			if (requestInfo.getUsers().get(2) != null
					&& ((List) requestInfo.getUsers().get(2)).size() != 0) {
				int userId = ((MeetingUserInfoImpl) ((List) requestInfo.getUsers().get(2)).get(0)).getUserid();
				UserInfoImpl uii = userProvider.getUserById(userId);
				uts.add(convertoPersonInfo(uii));
				p.beiRequestUserInfo = uts.get(0);
				p.beiRequestUserid = p.beiRequestUserInfo.getUserId();
			}
			ArrayList<PersonInfo> joinusers = new ArrayList<PersonInfo>();
			for (int i = 0; i < ((List) requestInfo.getUsers().get(3)).size(); i++) {
				int userId = ((MeetingUserInfoImpl) ((List) requestInfo.getUsers().get(3)).get(i)).getUserid();
				UserInfoImpl uii = userProvider.getUserById(userId);
				joinusers.add(convertoPersonInfo(uii));
			}
			p.joinUserPersons = joinusers;
			SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

			// If parsing fails, c1 keeps the current time from Calendar.getInstance and is still
			// used as the start time.
			if (requestInfo.getStartdate() != null) {
				Calendar c1 = Calendar.getInstance();
				try {
					c1.setTime(sdf.parse(requestInfo.getStartdate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				p.StartTime = c1;
			}
			if (requestInfo.getFinishdate() != null) {
				Calendar c1 = Calendar.getInstance();
				try {
					c1.setTime(sdf.parse(requestInfo.getFinishdate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				p.EndTime = c1;
			}
			p.content = requestInfo.getContent();
			p.title = requestInfo.getTitle();
			p.attids = requestInfo.getAttachmentids();
			p.type = requestInfo.getType();
			ArrayList<Attachment> atts;
			// Resolves the comma-joined attachment ids into attachment records already stored
			// locally.
			atts = (ArrayList<Attachment>) LoadAttachments.loadLocalAtts(p.attids);
			p.atts = atts;
			return p;
		}

	}

	/**
	 * Copies only id, avatar, name, sex and sort from the database user into the list model.
	 */
	private PersonInfo convertoPersonInfo(UserInfoImpl user) {
		PersonInfo pi = new PersonInfo();
		pi.setUserId(user.getUserId());
		pi.setAvator(user.getAvatar());
		pi.setUserName(user.getUserName());
		pi.setSex(user.getSex());
		pi.setSort(user.getSort());
		return pi;
	}

	/**
	 * Fills every form field from a loaded Param; a missing time clears its text and tag and shows
	 * the edit icon instead of the clear icon.
	 */
	private void initViewValues(Param p) {
		if (p != null) {
			if (p.beiRequestUserInfo != null) {
				List<PersonInfo> users = new ArrayList<PersonInfo>();
				users.add(p.beiRequestUserInfo);
				// Only the host list is refreshed explicitly after setUsers.
				receiverUserFrg.setUsers(users, null);
				receiverUserFrg.notifyDataSetChanged();
			}

			if (p.joinUserPersons != null) {
				togetherfrg.setUsers(p.joinUserPersons, null);
			}

			// Formatting failures are caught here, so the type, attachments, content and title
			// below are still applied.
			try {
				Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
						.getInstance();
				if (p.StartTime != null) {
					starttime_clear.setVisibility(View.VISIBLE);
					starttime_edit_iv.setVisibility(View.GONE);
					starttime_tv.setText(hourAdapter.getDateTime(p.StartTime));
					starttime_tv.setTag(p.StartTime);
				} else {
					starttime_tv.setText(null);
					starttime_tv.setTag(null);
					starttime_edit_iv.setVisibility(View.VISIBLE);
					starttime_clear.setVisibility(View.GONE);
				}
				if (p.EndTime != null) {
					endtime_clear.setVisibility(View.VISIBLE);
					endtime_edit_iv.setVisibility(View.GONE);
					endtime_tv.setText(hourAdapter.getDateTime(p.EndTime));
					endtime_tv.setTag(p.EndTime);
				} else {
					endtime_tv.setText(null);
					endtime_tv.setTag(null);
					endtime_edit_iv.setVisibility(View.VISIBLE);
					endtime_clear.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An unknown type leaves the type text empty and its tag at 0, so checkParam will ask
			// for a type.
			MeetingInfoImpl.MeetingType typetext = MeetingInfoImpl.getMeetingType(p.type);
			if (typetext != null) {
				tv_meeting_type.setText(typetext.name);
				tv_meeting_type.setTag(typetext.value);
			}

			ArrayList<Attachment> atts = p.atts;
			if (atts != null) {
				contentFrg.setAttachments(atts);
			}
			contentFrg.setTextContent(p.content);
			requesttitle_et.setText(p.title);
			// Updates the counter here because the shown title may not have passed through the
			// watcher's truncation path.
			setNumberOfWords(p.title != null ? p.title.length() : 0);

		}
	}

	// 类别
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The type picker returns its id as a string, parsed into the Integer tag read by
		// getSubmitParam; its name becomes the displayed text.
		if (resultCode == RESULT_OK && requestCode == 100) {
			isNotSaved = true;
			String ids = data.getStringExtra("ids");
			String names = data.getStringExtra("names");
			tv_meeting_type.setText(names);
			tv_meeting_type.setTag(Integer.parseInt(ids));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Showing the voice dialog marks the form unsaved, caches it and hides the keyboard for both
	 * the title and content fields.
	 */
	@Override
	public void onShow() {
		isNotSaved = true;
		cacheParams();
		Util.hideSoftInputWindow(mContext, requesttitle_et);
		Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
	}

	/**
	 * Any change to host or participants marks the form unsaved and rewrites the draft cache.
	 */
	@Override
	public void onUsersChange(RequestUserRole userRole,
			ArrayList<PersonInfo> persons) {
		isNotSaved = true;
		cacheParams();
	}

	/**
	 * Content edits only mark the form unsaved and do not write the cache.
	 */
	@Override
	public void onContentChange() {
		isNotSaved = true;
	}
}
