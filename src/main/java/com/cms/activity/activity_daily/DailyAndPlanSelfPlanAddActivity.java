/*
 * Shows a form for creating a personal calendar plan, with a subject and attachments held by an
 * embedded ContentFragment, a description, a location, start and end times, an all-day checkbox
 * and a list of people to share with. The chosen times are kept as Calendar objects in the tags of
 * the two date TextViews, and the visible text is only a formatted copy. Picking people and
 * changing attachments rebuild the comma-joined strings selectUserIds and attachIds. The
 * background save task reads those strings. checkCanSave enables the save button only when the
 * form is complete. Saving sends an XMPP IQ SET, waits for the reply with the same packet id,
 * stores the plan locally, then broadcasts a refresh and closes the screen.
 */
package com.cms.activity.activity_daily;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTimeAllDay;
import com.cms.common.ThreadUtils;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.model.CalendarPlanInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class DailyAndPlanSelfPlanAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	private UIHeaderBarView mHeader;
	private EditText mPlanContent, mPlanLocation;
	private TextView mPlanDateStart, mPlanDateEnd, users_tv;
	private Button mButtonSave;
	private ProgressBar mProgressBarSaving;
	private SavePlanTask mSavePlanTask;
	private CheckBox isShowTime_cb;

	private boolean isTimeAllDay = false;
	private boolean isBeOverdue;
	private String selectUserIds = "";
	private ImageView add_user_iv;
	private ContentFragment contentFrg;
	private FragmentManager fmanger;
	/**
	 * Request code for the people picker; onActivityResult only handles results that carry this
	 * code.
	 */
	private int intent_to_selected_users = 1010;
	Context context = this;
	ArrayList<PersonInfo> users = new ArrayList<PersonInfo>();
	String attachIds = "";

	@Override
	protected void onDestroy() {
		if (mSavePlanTask != null) {
			mSavePlanTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_and_plan_self_planadd);
		Intent intent = getIntent();
		// Defaults to true when the extra is absent. When it is false, the start picker is given
		// today at 00:00 where it would otherwise get null.
		isBeOverdue = intent.getBooleanExtra("isBeOverdue", true);
		initContext();
		initData();
		initEvents();
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mPlanContent = (EditText) findViewById(R.id.edittext_plan_content);
		mPlanLocation = (EditText) findViewById(R.id.edittext_plan_location);
		users_tv = (TextView) findViewById(R.id.users_tv);
		add_user_iv = (ImageView) findViewById(R.id.add_user_iv);

		mPlanDateStart = (TextView) findViewById(R.id.textview_plan_starttime);
		mPlanDateEnd = (TextView) findViewById(R.id.textview_plan_endtime);
		mButtonSave = (Button) findViewById(R.id.button_save);
		mProgressBarSaving = (ProgressBar) findViewById(R.id.progressbar_saving);
		isShowTime_cb = (CheckBox) findViewById(R.id.isShowTime_cb);

		// The fragment starts with empty content and intent_from 2. Its text becomes the plan
		// subject, and its successful attachments feed attachIds.
		contentFrg = new ContentFragment();
		fmanger = getSupportFragmentManager();
		Bundle attBundle = new Bundle();
		attBundle.putString("content", "");
		attBundle.putInt("intent_from", 2);
		contentFrg.setArguments(attBundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();
	}

	private void initData() {
		// Save stays disabled until checkCanSave finds a subject and both times.
		mButtonSave.setEnabled(false);
		mProgressBarSaving.setVisibility(View.GONE);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Hides the soft keyboard before finishing, so it is not left open over the
				// previous screen.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		add_user_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showSelectUserActivity();
			}
		});

		// Both click and focus open the picker, so the first tap on a focusable date view already
		// shows the dialog.
		View.OnClickListener changeDateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		};

		View.OnFocusChangeListener changeDateFocusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDatePicker(v);
			}

		};

		mPlanDateStart.setOnFocusChangeListener(changeDateFocusListener);
		mPlanDateStart.setOnClickListener(changeDateClickListener);
		mPlanDateEnd.setOnFocusChangeListener(changeDateFocusListener);
		mPlanDateEnd.setOnClickListener(changeDateClickListener);

		mButtonSave.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// checkTime rejects an end before the start. The null check on mSavePlanTask
				// blocks a second submit while one is running; the field is reset in onPostExecute
				// and onCancelled.
				if (checkTime()) {
					if (mSavePlanTask == null) {
						mSavePlanTask = new SavePlanTask();
						CalendarPlanInfo plan = new CalendarPlanInfo();
						// Times are always sent with minutes, even for all-day plans. For example,
						// 9:05 is formatted as "09:05" after the date.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm", Locale.getDefault());
						plan.setDescription(mPlanContent.getText().toString());
						plan.setEndTime(sdf.format(((Calendar) mPlanDateEnd
								.getTag()).getTime()));
						// This 0 is provisional; doInBackground overwrites it from isTimeAllDay.
						plan.setIsAllDay(0);
						plan.setLocation(mPlanLocation.getText().toString());
						plan.setStartTime(sdf.format(((Calendar) mPlanDateStart
								.getTag()).getTime()));
						plan.setSubject(contentFrg.getTextContent());

						mSavePlanTask
								.executeOnExecutor(
										ThreadUtils.DUAL_THREAD_EXECUTOR, plan);
					}
				}
			}
		});

		isShowTime_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Toggling only reformats the visible text. The tags keep the full
						// Calendar, so unchecking brings the hours back. isTimeAllDay is later
						// read by the picker callbacks and by the save task.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm", Locale.getDefault());
						SimpleDateFormat sdfAllDay = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault());
						if (isChecked) {
							if (mPlanDateStart.getTag() != null) {
								mPlanDateStart
										.setText(sdfAllDay
												.format(((Calendar) mPlanDateStart
														.getTag()).getTime()));
							}
							if (mPlanDateEnd.getTag() != null) {
								mPlanDateEnd
										.setText(sdfAllDay
												.format(((Calendar) mPlanDateEnd
														.getTag()).getTime()));
							}
						} else {
							if (mPlanDateStart.getTag() != null) {
								mPlanDateStart.setText(sdf
										.format(((Calendar) mPlanDateStart
												.getTag()).getTime()));
							}
							if (mPlanDateEnd.getTag() != null) {
								mPlanDateEnd.setText(sdf
										.format(((Calendar) mPlanDateEnd
												.getTag()).getTime()));
							}
						}
						isTimeAllDay = isChecked;
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A successful pick replaces the whole previous selection rather than adding to it.
		if (resultCode == RESULT_OK) {
			if (intent_to_selected_users == requestCode) {
				@SuppressWarnings("unchecked")
				List<PersonInfo> persons = intent
						.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				users.clear();
				users.addAll(persons);
				users_tv.setText(getUsersName());
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 返回选择人群的显示文字，并记录选中人员的id
	 */
	private String getUsersName() {
		String result = null;
		if (users != null && users.size() > 0) {
			if (users.size() > 1) {
				String username = users.get(0).getUserName();
				if (username.length() > 8) {
					username = username.substring(0, 8);
				}
				result = username + " 等" + users.size() + "人";
				StringBuffer sb = new StringBuffer();
				for (PersonInfo u : users) {
					sb.append(u.getUserId()).append(",");
				}
				String personIds = sb.toString();
				selectUserIds = personIds.substring(0, personIds.length() - 1);
			} else {
				result = users.get(0).getUserName();
				selectUserIds = "" + users.get(0).getUserId();
			}
		} else {
			selectUserIds = "";
		}
		return result;
	}

	/**
	 * 返回id，名字
	 */
	private String[] getUserInfos() {
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for (PersonInfo person : users) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
			nsb.setLength(nsb.length() - 1);
		}
		String[] ss = { sb.toString(), nsb.toString() };
		return ss;
	}

	/**
	 * The current ids are passed so the picker can start from the existing selection, with
	 * multiple selection enabled.
	 */
	private void showSelectUserActivity() {
		String[] usersinfos = getUserInfos();
		String userIds = null;
		if (usersinfos != null) {
			userIds = usersinfos[0];
		}
		Intent intent = new Intent(context, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", userIds);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择分享人");
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		startActivityForResult(intent, intent_to_selected_users);
	}

	/**
	 * Equal start and end pass, because before() is false for equal instants. This matches
	 * checkCanSave, which only rejects start after end.
	 */
	private boolean checkTime() {
		boolean result = false;
		Calendar start = (Calendar) mPlanDateStart.getTag();
		Calendar end = (Calendar) mPlanDateEnd.getTag();
		if (end.before(start)) {
			Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * The submit callbacks store the picked Calendar as the view's tag, show it in the all-day or
	 * full format, and then re-run checkCanSave.
	 */
	private void showDatePicker(final View v) {

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		final SimpleDateFormat sdfAllDay = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		Calendar startCalendar = (Calendar) mPlanDateStart.getTag();
		Calendar endCalendar = (Calendar) mPlanDateEnd.getTag();
		Calendar now = Calendar.getInstance();
		// Only hour and minute are zeroed; seconds and milliseconds keep the current values.
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		if (v == mPlanDateStart) {
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm");
			DialogSelectTimeAllDay.getInstanceAllDayTime("选择开始时间",
					startCalendar, endCalendar, isBeOverdue ? null : now,
					new DialogSelectTimeAllDay.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							v.setTag(cal);
							if (isTimeAllDay) {
								((TextView) v).setText(sdfAllDay.format(cal
										.getTime()));
							} else {
								((TextView) v).setText(sdf.format(cal.getTime()));
							}
							checkCanSave();
						}
					}, isTimeAllDay)
					.show(getSupportFragmentManager(), "DialogSelectTime");
		} else {
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm");
			// The end picker receives the chosen start, or the current time if none is set yet. It
			// gets it in the same argument slot where the start picker receives today's midnight,
			// and null where the start picker receives the end.
			if (startCalendar == null) {
				startCalendar = Calendar.getInstance();
			}
			DialogSelectTimeAllDay.getInstanceAllDayTime("选择结束时间",
					endCalendar, null, startCalendar,
					new DialogSelectTimeAllDay.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							v.setTag(cal);
							if (isTimeAllDay) {

								((TextView) v).setText(sdfAllDay.format(cal
										.getTime()));
							} else {
								((TextView) v).setText(sdf.format(cal.getTime()));
							}
							checkCanSave();
						}
					}, isTimeAllDay)
					.show(getSupportFragmentManager(), "DialogSelectTime");
		}
	}

	/**
	 * Re-evaluates the save button after each edit of any text it is attached to.
	 */
	private class OnTextCahangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkCanSave();
		}

	}

	/**
	 * A blank subject (after trim), a missing time, or a start after the end disables save. Equal
	 * times are allowed.
	 */
	private void checkCanSave() {
		if (contentFrg.getTextContent().trim().length() == 0
				|| mPlanDateStart.getTag() == null
				|| mPlanDateEnd.getTag() == null) {
			mButtonSave.setEnabled(false);
		} else {

			Calendar start = (Calendar) mPlanDateStart.getTag();
			Calendar end = (Calendar) mPlanDateEnd.getTag();
			if (start.after(end)) {
				mButtonSave.setEnabled(false);
			} else {
				mButtonSave.setEnabled(true);
			}
		}

	}

	/**
	 * Locks the form while saving, sends the plan, and keeps the stored start and end times for
	 * the refresh broadcast.
	 */
	private class SavePlanTask extends
			AsyncTask<CalendarPlanInfo, Void, Boolean> {
		private PacketCollector collector;
		private String startTime;
		private String endTime;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mSavePlanTask = null;
			mButtonSave.setEnabled(true);
			mPlanContent.setEnabled(true);
			mPlanDateEnd.setEnabled(true);
			mPlanDateStart.setEnabled(true);
			mPlanLocation.setEnabled(true);
			mButtonSave.setText(R.string.button_save);
			mProgressBarSaving.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButtonSave.setEnabled(false);
			mPlanContent.setEnabled(false);
			mPlanDateEnd.setEnabled(false);
			mPlanDateStart.setEnabled(false);
			mPlanLocation.setEnabled(false);
			mButtonSave.setText(R.string.str_saving);
			mProgressBarSaving.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mSavePlanTask = null;
			mProgressBarSaving.setVisibility(View.GONE);
			// On success the button stays disabled and shows the success text. After 1000 ms the
			// screen closes, and a refresh broadcast of type 1 carries the saved start and end
			// times.
			if (result) {
				mButtonSave.setText(R.string.str_save_success);
				mButtonSave.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
						Intent intent = new Intent(
								"MOS_ACTION_DAILY_AND_PLAN_REFLASH");
						intent.putExtra("FlAG_BROADCAST_TYPE", 1);
						intent.putExtra("startTime", startTime);
						intent.putExtra("endTime", endTime);
						sendBroadcast(intent);
					}
				}, 1000);
			} else {
				// mSavePlanTask is already null here, so after the form is unlocked the user can
				// tap save again to retry.
				mButtonSave.setEnabled(true);
				mPlanContent.setEnabled(true);
				mPlanDateEnd.setEnabled(true);
				mPlanDateStart.setEnabled(true);
				mPlanLocation.setEnabled(true);
				mButtonSave.setText(R.string.button_save);
				mProgressBarSaving.setVisibility(View.GONE);
				Toast.makeText(DailyAndPlanSelfPlanAddActivity.this,
						R.string.str_save_failure, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(CalendarPlanInfo... params) {
			// Stays false when the connection is not connected and authenticated, when sending
			// throws, when no reply arrives within the packet reply timeout, or when the reply is
			// of type ERROR.
			Boolean result = false;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				CalendarPlanPacket packet = new CalendarPlanPacket();
				// The current user is both creator and owner. The share ids and attachment ids are
				// read from activity fields at this point, so later edits to them do not reach a
				// task already sent.
				params[0].setCreateUserId(xmpp.getUserId());
				params[0].setUserId(xmpp.getUserId());
				params[0].setIsAllDay(isTimeAllDay ? 1 : 0);
				// 分享人
				params[0].setSubordinate(selectUserIds);
				// 附件
				params[0].setAtts(attachIds);
				packet.addPlans(params[0]);
				packet.setType(IQ.IqType.SET);

				// Filtering by this packet's id collects only the reply to this request. The
				// collector is created before sending so a fast reply is not missed, and it is
				// cancelled in finally.
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				IQ response = null;
				try {

					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// The reply is cast to CalendarPlanPacket, and the first plan's id is taken as
					// the server-assigned id for the new plan.
					packet = (CalendarPlanPacket) response;
					params[0].setPlanId(packet.getPlans().get(0).getPlanId());
					CalendarPlanProviderImpl planProvider = new CalendarPlanProviderImpl();
					CalendarPlanInfoImpl planImpl = new CalendarPlanInfoImpl();
					planImpl.setCreateUserId(params[0].getCreateUserId());
					planImpl.setDescription(params[0].getDescription());
					planImpl.setEndTime(params[0].getEndTime());
					planImpl.setIsAllDay(params[0].getIsAllDay());
					planImpl.setLocation(params[0].getLocation());
					planImpl.setPlanId(params[0].getPlanId());
					planImpl.setStartTime(params[0].getStartTime());
					planImpl.setSubject(params[0].getSubject());
					planImpl.setUserId(params[0].getUserId());
					planImpl.setUserIds(params[0].getUserIds());
					// The local copy is tagged with client 3 before it is written through
					// updatePlan.
					planImpl.setClient(3);
					planProvider.updatePlan(planImpl);
					// Kept in fields so onPostExecute can add them to the refresh broadcast.
					startTime = params[0].getStartTime();
					endTime = params[0].getEndTime();
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * 附件发生改变
	 */
	@Override
	public void onContentChange() {
		// Rebuilds attachIds from scratch on each change. For example, attachments 12 and 15 give
		// "12,15", and none give "". Save is then re-checked, because the subject text also lives
		// in the fragment.
		StringBuffer sb = new StringBuffer();
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		attachIds = "";
		if (mrecs != null && mrecs.size() > 0) {
			for (Attachment rec : mrecs) {
				sb.append(rec.id).append(",");
			}
			attachIds = sb.toString();
			attachIds = attachIds.substring(0, attachIds.length() - 1);
		}
		checkCanSave();
	}

}
