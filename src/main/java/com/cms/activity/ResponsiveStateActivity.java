/*
 * Lets the user set a new state for the item passed in by intent, pick executors, a completion
 * time and content with attachments, then submit it to the server over XMPP. onCreate reads the
 * item, initView places the executor and content fragments, and initEvent wires the clicks.
 * Several views keep form state in their tags: the title tag holds the item id, the type tag holds
 * the chosen state id, and the completion time tag holds a Calendar. On submit, getSubmitParam
 * collects these tags into a Param and checkParam validates it. SubmitResponsiveTask then sends an
 * IQ SET and waits for the reply with the same packet ID; on success it broadcasts the updated
 * item and closes.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ResponsiveIssuedUsersFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResStateInfoPacket;
import com.cms.xmpp.packet.model.ResStateInfo;

import java.io.Serializable;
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

@SuppressLint("SimpleDateFormat")
public class ResponsiveStateActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener, ResponsiveIssuedUsersFragment.OnUsersChangeListener {
	/**
	 * Intent extra key for the item being edited. onCreate casts the extra to ResponsiveInfoImpl,
	 * and initView dereferences it at once, so the activity cannot start without it.
	 */
	public static final String ARGUMENTS_RESPONSIVE_INFO = "ARGUMENTS_RESPONSIVE_INFO";

	private UIHeaderBarView mHeader;
	/**
	 * The item being edited. It supplies the title and id, and its stored finish time is used when
	 * no new time is picked. On a successful submit its state is updated and it is broadcast.
	 */
	private ResponsiveInfoImpl resstateInfoImpl;
	/**
	 * Kept as a field so that selectTypeState can put the same instance back after removing it.
	 */
	private ResponsiveIssuedUsersFragment copiorfrg;
	private ContentFragment contentFrg;
	private FragmentManager fmanger;
	private Button btn_request_submit;
	private SubmitResponsiveTask submitResponsiveTask;
	private TextView responsive_title_tv;
	private TextView type_tv;
	/**
	 * Refilled each time the type dialog opens.
	 */
	private ResponsiveStatus[] responsiveStatus;
	private RelativeLayout finsihtime_rl;
	private ImageView responsive_complete_time_clear;
	private TextView responsive_complete_time;
	private Context context;
	private int toUserId;
	private int iUserId;
	private boolean isRestoreFromCache;
	/**
	 * Set to true once a time is picked or a submit is tried; goBack then asks before leaving.
	 */
	private boolean isNotSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_responsive_state_edit);
		context = this;
		fmanger = getSupportFragmentManager();
		iUserId = XmppManager.getInstance().getUserId();
		resstateInfoImpl = (ResponsiveInfoImpl) getIntent()
				.getSerializableExtra(ARGUMENTS_RESPONSIVE_INFO);
		initView(null);
		initEvent();

	};

	private void initView(Param param) {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		responsive_title_tv = (TextView) findViewById(R.id.responsive_title_tv);
		responsive_title_tv.setText(resstateInfoImpl.getResponsivetitle());
		// The id is stored as a Long tag; getSubmitParam reads it back through toString and
		// Integer.parseInt.
		responsive_title_tv.setTag(Long.valueOf(resstateInfoImpl.getResponsiveid()));
		Bundle copiorBundle = new Bundle();
		copiorBundle.putString("labelName", "执行人员");
		copiorBundle.putSerializable("responsiveUserRole",
				ResponsiveUserRole.EXECUTORUSER);

		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 20);

		copiorfrg = new ResponsiveIssuedUsersFragment();
		contentFrg = new ContentFragment();
		copiorfrg.setArguments(copiorBundle);
		contentFrg.setArguments(attBundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		// The tag "execusers_frg" is how selectTypeState later finds this fragment to decide
		// whether to add it or remove it.
		ft.replace(R.id.copior_rl, copiorfrg, "execusers_frg");
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();

		type_tv = (TextView) findViewById(R.id.type_tv);
		btn_request_submit = (Button) findViewById(R.id.btn_request_submit);
		finsihtime_rl = (RelativeLayout) findViewById(R.id.finsihtime_rl);
		responsive_complete_time_clear = (ImageView) findViewById(R.id.responsive_complete_time_clear);

		responsive_complete_time = (TextView) findViewById(R.id.responsive_complete_time);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// Hides the soft keyboard, if a view has focus, before the screen is left.
				View focusView = ResponsiveStateActivity.this.getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		type_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTypeState();
			}
		});

		btn_request_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The task is started only after validation passes. SERIAL_EXECUTOR runs queued
				// submits one after another.
				Param p = getSubmitParam();
				if (checkParam(p)) {
					submitResponsiveTask = new SubmitResponsiveTask(p);
					submitResponsiveTask
							.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}
		});
		View.OnClickListener changeDateClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		};

		responsive_complete_time.setOnClickListener(changeDateClickListener);
		responsive_complete_time_clear
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting the tag to null makes getSubmitParam fall back to the stored
						// finish time and makes showDatePicker start from the default time.
						responsive_complete_time.setText(null);
						responsive_complete_time.setTag(null);
						v.setVisibility(View.GONE);
					}
				});
	}

	@SuppressLint("SimpleDateFormat")
	private void showDatePicker(View v) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		// Today at hour zero with the minute field cleared, passed to the dialog alongside the
		// initial time.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.clear(Calendar.MINUTE);

		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		// The dialog opens at the last picked time, or at the adapter's default time if none is
		// set.
		Calendar c = (Calendar) responsive_complete_time.getTag();
		if (c == null) {
			Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
					.getDefaultDateTime();
			c = dtt.calTime;
		}

		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
				.getInstance("选择完成时间", c, null, now,
						new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

							@Override
							public void onSubmitClick(Calendar cal,
									String dateStr) {
								// Stores the Calendar itself in the tag; getSubmitParam formats
								// it, and the next showDatePicker starts from it.
								responsive_complete_time.setTag(cal);
								responsive_complete_time.setText(dateStr);
								responsive_complete_time_clear
										.setVisibility(View.VISIBLE);
								isNotSaved = true;
							}
						});
		dialog.show(getSupportFragmentManager(), "ResponsiveNewActivity");
	}

	private void selectTypeState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		this.responsiveStatus = ResponsiveStatus.getEditStatus();

		// If the current state is Audit, only Inextricability is offered, and the reverse holds
		// too. Any other current state offers every edit status.
		if (resstateInfoImpl.getResponsivestate() == ResponsiveStatus.Audit
				.toInteger()) {
			menus.add(new DialogUtils.Menu(ResponsiveStatus.Inextricability.toInteger(),
					ResponsiveStatus.Inextricability.toDescription()));
		} else if (resstateInfoImpl.getResponsivestate() == ResponsiveStatus.Inextricability
				.toInteger()) {
			menus.add(new DialogUtils.Menu(ResponsiveStatus.Audit.toInteger(),
					ResponsiveStatus.Audit.toDescription()));
		} else {
			for (int i = 0; i < responsiveStatus.length; i++) {

				menus.add(new DialogUtils.Menu(responsiveStatus[i].toInteger(),
						responsiveStatus[i].toDescription()));

			}
		}
		// Sentinel used when no type has been chosen yet.
		int checkedItem = -100;
		if (this.type_tv.getTag() != null)
			checkedItem = (Integer) this.type_tv.getTag();

		DialogSingleChoice
				.getInstance("选择结果", menus, checkedItem,
						new DialogSingleChoice.OnSubmitClickListener() {
							@Override
							public void onSubmitClick(DialogUtils.Menu obj) {
								type_tv.setText(obj.name);
								// The tag holds the menu id; checkParam treats a state below 1 as
								// not chosen.
								type_tv.setTag(obj.id);

								FragmentTransaction ft = fmanger
										.beginTransaction();
								Fragment frg = fmanger
										.findFragmentByTag("execusers_frg");
								// State 1 is the one that needs executors (checkParam requires
								// them for it). The fragment is added back only if an earlier
								// choice removed it.
								if (obj.id == 1) {
									if (frg == null) {
										ft.replace(R.id.copior_rl, copiorfrg,
												"execusers_frg");
										findViewById(R.id.copior_rl)
												.setVisibility(View.VISIBLE);
										finsihtime_rl
												.setVisibility(View.VISIBLE);

									}
								} else {

									// Any other state drops the executors and hides and clears the
									// completion time, so the submitted finish time falls back to
									// the stored one.
									if (frg != null) {
										ft.remove(frg);
										findViewById(R.id.copior_rl)
												.setVisibility(View.GONE);
										copiorfrg.clearPeople();

									}
									finsihtime_rl.setVisibility(View.GONE);
									responsive_complete_time.setText(null);
									responsive_complete_time.setTag(null);
									responsive_complete_time_clear
											.setVisibility(View.GONE);
								}
								ft.commit();

							}
						})
				.show(getSupportFragmentManager(), "DialogSingleChoice");

	}

	/**
	 * Joins the positive user ids with commas, e.g. ids 5, 0, 7 give "5,7". A null list or a list
	 * with no positive ids gives "".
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
			// Drops the trailing comma.
			userids = sb.substring(0, sb.length() - 1);
		}
		return userids;
	}

	/**
	 * Builds the submit payload from view tags and fragments; fields stay at their defaults where
	 * a tag is null.
	 */
	public Param getSubmitParam() {
		isNotSaved = true;
		Param p = new Param();
		if (responsive_title_tv.getTag() != null) {
			p.responsiveid = Integer.parseInt(responsive_title_tv.getTag()
					.toString());
			p.title = responsive_title_tv.getText().toString();
		}

		// With no type picked, state stays 0, and checkParam rejects that.
		if (type_tv.getTag() != null) {
			p.state = Integer.parseInt(type_tv.getTag().toString());
			p.stateName = type_tv.getText().toString();
		}

		p.execPersons = copiorfrg.getUsers();
		p.execid = getUserIds(p.execPersons);
		p.content = contentFrg.getTextContent();
		ArrayList<String> upFilepath = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		// Attachment ids are joined in list order, e.g. ids 3 and 9 give "3,9". The local paths go
		// into uploadFilePaths in the same order.
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		for (Attachment rec : mrecs) {
			sb.append(rec.id).append(",");
			upFilepath.add(rec.localPath);
		}
		String ret = "";
		if (sb.length() > 0) {
			ret = sb.substring(0, sb.length() - 1);
		}
		p.attIds = ret;
		p.uploadFilePaths = upFilepath
				.toArray(new String[upFilepath.size()]);
		p.isRestoreFromCache = isRestoreFromCache;
		// The cast needs the content fragment to return an ArrayList.
		p.attachments = (ArrayList<Attachment>) mrecs;
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		// Uses the stored finish time unless a new one was picked, which is then formatted with
		// TaskTimeUtil's pattern.
		String finishtime = resstateInfoImpl.getFinshtime();
		Calendar fcal = (Calendar) responsive_complete_time.getTag();
		if (fcal != null) {
			finishtime = sdf.format(fcal.getTime());
		}

		p.finishTime = finishtime;
		return p;
	}

	/**
	 * Returns true only when a state is chosen and, for state 1, at least one executor id exists.
	 * Otherwise it shows a tip and returns false.
	 */
	private boolean checkParam(Param p) {
		if (p.state < 1) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择审核结果");
		} else if (p.state == 1 && Util.isNullOrEmpty(p.execid)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择执行人");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Sends the state change in the background and returns "success", or null on any failure.
	 */
	class SubmitResponsiveTask extends AsyncTask<String, Void, String> {
		private Param param;
		/**
		 * Created in doInBackground; onCancelled and the finally block cancel it to stop
		 * collecting replies.
		 */
		private PacketCollector collector;
		private CProgressDialog dialog;

		public SubmitResponsiveTask(Param param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success, shows a tip, then after 1000 ms broadcasts the item with its new state
			// and closes. On failure the screen stays open so the user can resubmit.
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "诉求审核成功");
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								"ACTION_REFRESH_RESPONSIVE_BASE_INFO");
						resstateInfoImpl.setResponsivestate(param.state);
						intent.putExtra("mResponsiveInfoImpl",
								resstateInfoImpl);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "诉求审核失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			XmppManager xm = XmppManager.getInstance();
			// Prepares the connection first; if it is not both authenticated and connected, the
			// method returns null, which is reported as a failure.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				final ResStateInfoPacket packet = new ResStateInfoPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is created before the packet is sent so that a fast reply with
				// this packet ID is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				ResStateInfo resstateInfo = new ResStateInfo();
				resstateInfo.setResponsiveid(param.responsiveid);
				resstateInfo.setState(param.state);
				resstateInfo.setExecid(param.execid);
				resstateInfo.setClient(3);
				resstateInfo.setContent(param.content);
				resstateInfo.setAttids(param.attIds);
				resstateInfo.setFinshtime(param.finishTime);
				packet.addItem(resstateInfo);

				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Blocks until the reply timeout set in Smack; nextResult returns null on a
					// timeout, and exceptions are caught, so both lead to null.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				// Any reply that is not of type ERROR counts as success.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("ResstateInfoPacket", response.toXML());
					return "success";
				}
			}
			return null;
		}

	}

	@Override
	public void onContentChange() {
	}

	@Override
	public void onUsersChange() {
	}

	/**
	 * With nothing flagged, it closes at once with the slide animation. Otherwise it shows a
	 * confirmation dialog, and confirming closes the screen after 200 ms.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		} else {
			DialogTitleWithContent.getInstance("提示", "还未提交提示，是否放弃？",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							mHeader.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
									overridePendingTransition(
											R.anim.in_from_left_half,
											R.anim.out_of_right);
								}
							}, 200);

						}
					}).show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through the same unsaved-changes check as the header back
		// button.
		goBack();
	}

	/**
	 * Snapshot of the form that is handed to SubmitResponsiveTask. execid and attIds are
	 * comma-joined id strings, uploadFilePaths follows the attachment order, and finishTime is
	 * already formatted.
	 */
	public static class Param implements Serializable {
		public static final long serialVersionUID = 1L;
		public long responsiveid;
		public String title;
		public int client;
		public int state;
		public String stateName;
		public String execid;
		public String content;
		public List<PersonInfo> execPersons;
		public String attIds;
		public ArrayList<Attachment> attachments;
		public String[] uploadFilePaths;
		public boolean isRestoreFromCache;
		public String finishTime;
	}
}
