/*
 * Lets the user compose a request with a title, type, privacy level, completion time, CC users,
 * text content and attachments, then sends it over XMPP as an IQ SET. The draft is serialized
 * under a key built from the current and target user ids. On start, if a draft exists, a dialog
 * offers to restore it. Each title, CC-user, content or date edit rebuilds a Param through
 * getSubmitParam and rewrites the draft. Submission validates the Param, then runs
 * SubmitResponsiveTask, which waits for the matching reply; on success it deletes the draft,
 * broadcasts a refresh action and finishes. initView must run before initEvent, because initEvent
 * attaches listeners to the views initView looks up.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ResponsiveIssuedUsersFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.GetResponsiveTypeTask;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SerializableUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResponsivesInfo;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Gets change callbacks from the CC-user fragment and the content fragment so each change rewrites
 * the draft cache; the voice-dialog callback hides the keyboard.
 */
public class ResponsiveNewActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener, ResponsiveIssuedUsersFragment.OnUsersChangeListener,
			ContentFragment.OnVoiceDialogShowListener {

	private final String tag = "NewResponsiveActivity";
	/**
	 * Controls goBack: false exits at once and deletes the draft, true asks for confirmation
	 * first. Restoring a draft, picking a date and every getSubmitParam call set it to true.
	 */
	private boolean isNotSaved = false;
	/**
	 * Copied into each Param so a cached or submitted snapshot records whether the form began from
	 * a restored draft.
	 */
	private boolean isRestoreFromCache;
	private UIHeaderBarView mHeader;
	private Context context;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private TextView type_tv;
	private TextView intimity_tv;
	private TextView input_tip3_tv;
	private ImageView time_finish_edit_iv;
	private TextView responsive_complete_time;
	private ImageView responsive_complete_time_clear;
	private EditText responsive_title_et;
	/**
	 * Kept so onDestroy can cancel a submission that is still running.
	 */
	private SubmitResponsiveTask submitResponsiveTask;

	// 接收人
	private int toUserId;
	private String toUserName;

	private int userId;

	private ResponsiveIssuedUsersFragment copiorfrg;

	/**
	 * Format responsive_<userId>_<target>, where target is -1 when the intent has no target or
	 * names the current user.
	 */
	private String mResponsiveCacheKey;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		fmanger = getSupportFragmentManager();

		userId = XmppManager.getInstance().getUserId();

		// -1 when the intent carries no userId extra.
		toUserId = getIntent().getIntExtra("userId", -1);
		toUserName = getIntent().getStringExtra("MOS_PARAMS_USER_NAME");

		// Example: user 7 opening the screen for user 7, or with no extra, gets responsive_7_-1;
		// opening it for user 12 gets responsive_7_12.
		int saveToUserId = toUserId == userId ? -1 : toUserId;
		mResponsiveCacheKey = String.format("responsive_%d_%d", userId,
				saveToUserId);

		// The layout is set only after the restore question is answered, so each branch repeats
		// setContentView, initView and initEvent itself.
		if (SerializableUtils.exist(mResponsiveCacheKey)) {
			DialogTitleWithContent.getInstance("提示","您之前有未保存的诉求信息，是否恢复？",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							setContentView(R.layout.activity_responsive_new_add);
							// The restore path fills the fields after initEvent, then marks the
							// form unsaved and flags it as cache-derived.
							Param p = (Param) SerializableUtils
									.load(mResponsiveCacheKey);
							isRestoreFromCache = true;
							isNotSaved = true;
							initView(p);
							initEvent();
							initViewValues(p);
						}
					},
					new DialogTitleWithContent.OnCancleClickListener() {
						@Override
						public void onCancleClick() {
							setContentView(R.layout.activity_responsive_new_add);
							initView(null);
							initEvent();
						}
					}).show(getSupportFragmentManager(),
							"DialogFragmentChat");
		} else {
			setContentView(R.layout.activity_responsive_new_add);
			initView(null);
			initEvent();
		}
	};

	private void initView(Param param) {
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the whole field text rather than using the callback's count; when the
				// field is empty, the callback's count is kept.
				String disContent = responsive_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent))
					count = disContent.length();
				// Titles are capped at 30 characters: pasting 35 keeps the first 30, moves the
				// cursor to the end and shows 30.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					responsive_title_et.setText(disContent);
					responsive_title_et.setSelection(30);
					count = 30;
				}
				SpannableString spanText = new SpannableString("已输入" + count
						+ "个字");
				// Colours only the number: the span runs from index 3, after the three-character
				// prefix, up to length minus 2, leaving out the two-character suffix.
				spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
						spanText.length() - 2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				input_tip3_tv.setText(spanText);
				
				// Each title change rewrites the draft cache.
				cacheParams();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		responsive_title_et = (EditText) findViewById(R.id.responsive_title_et);
		// Cleared before the watcher is attached, so this reset does not write the cache.
		responsive_title_et.setText(null);
		responsive_title_et.addTextChangedListener(textWatcher);

		Bundle copiorBundle = new Bundle();
		copiorBundle.putString("labelName", "抄  送  人");
		copiorBundle.putSerializable("responsiveUserRole", ResponsiveUserRole.INFOCOPYEQUESTUSER);

		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 4);

		copiorfrg = new ResponsiveIssuedUsersFragment();
		contentFrg = new ContentFragment();

		copiorfrg.setArguments(copiorBundle);
		contentFrg.setArguments(attBundle);

		// Replacing rather than adding keeps a single fragment in each container when initView
		// runs.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.copior_rl, copiorfrg);
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();

		type_tv = (TextView) findViewById(R.id.type_tv);
		intimity_tv = (TextView) findViewById(R.id.intimity_tv);

		// Loads the type list once per activity instance and blocks until GetResponsiveTypeTask
		// returns. If it fails, the list stays null and the type picker opens empty.
		try {
			if (restypeInfoList == null)
				restypeInfoList = new GetResponsiveTypeTask()
						.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR)
						.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		responsive_complete_time_clear = (ImageView) findViewById(R.id.responsive_complete_time_clear);
		responsive_complete_time = (TextView) findViewById(R.id.responsive_complete_time);
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
		time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);

		// Starting counter text, coloured the same way as in the watcher.
		SpannableString spanText = new SpannableString("已输入0个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
				spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}

	/**
	 * Applies a restored draft and does nothing for null. It needs initView to have run so the
	 * fragments and views exist. The title is set last, and the title watcher then rewrites the
	 * cache.
	 */
	private void initViewValues(Param p) {
		if (p == null)
			return;
		if (p.copySendPersons != null) {
			copiorfrg.setUsers(p.copySendPersons);
		}
		ArrayList<Attachment> atts = p.attachments;
		if (atts != null)
			contentFrg.setAttachments(atts);
		type_tv.setText(p.typeName);
		// The tags hold the ids that getSubmitParam reads back; the text is only for display.
		type_tv.setTag(p.typeid);
		intimity_tv.setText(p.intimityText);
		intimity_tv.setTag(p.intimity);
		// The date row switches to its filled state (clear icon shown, edit icon hidden) only when
		// a Calendar was saved.
		if (p.calFinshtime != null) {
			responsive_complete_time.setTag(p.calFinshtime);
			responsive_complete_time.setText(p.finshtime);
			responsive_complete_time_clear.setVisibility(View.VISIBLE);
			time_finish_edit_iv.setVisibility(View.GONE);
		}
		contentFrg.setTextContent(p.content);
		responsive_title_et.setText(p.title);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				// Hides the keyboard before leaving, when some view has focus.
				View focusView = getCurrentFocus();  
				if(focusView != null){ 
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.SHOW_IMPLICIT);
				}
				goBack();
			}
			
			@Override
			public void onButtonNextClick(View view) {
				// Building the Param also marks the form unsaved; the task starts only if
				// checkParam passes.
				Param p = getSubmitParam();
				if (checkParam(p)) {
					submitResponsiveTask = new SubmitResponsiveTask(p);
					submitResponsiveTask
							.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}
			
			@Override
			public void onButtonLastClick(View view) {
			}
		});

		type_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTypeState();
			}
		});

		intimity_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectIntimityState();
			}
		});

		time_finish_edit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		View.OnClickListener changeDateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		};
		responsive_complete_time.setOnClickListener(changeDateClickListener);

		// Clearing removes both the text and the Calendar tag, puts the edit icon back, hides
		// itself and rewrites the cache.
		responsive_complete_time_clear
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						responsive_complete_time.setText(null);
						responsive_complete_time.setTag(null);
						time_finish_edit_iv.setVisibility(View.VISIBLE);
						v.setVisibility(View.GONE);
						cacheParams();
					}
				});

	}

	/**
	 * Seeds the picker with the Calendar in the tag, or with the hour adapter's default when
	 * nothing is picked yet. now is one hour ahead with minutes cleared, so 14:35 becomes 15:00,
	 * and is passed to the dialog with the start value.
	 */
	private void showDatePicker(View v) {
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);

		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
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
									String dateTime) {
								// The tag holds the Calendar sent on submission; the text is the
								// dialog's formatted string, which checkParam tests for emptiness.
								// The two are set together.
								responsive_complete_time.setTag(cal);
								responsive_complete_time.setText(dateTime);
								responsive_complete_time_clear
										.setVisibility(View.VISIBLE);
								time_finish_edit_iv.setVisibility(View.GONE);
								
								cacheParams();
								isNotSaved = true;
							}
						});
		dialog.show(getSupportFragmentManager(), "ResponsiveNewActivity");
	}

	private List<RestypeInfo> restypeInfoList;

	/**
	 * Lists only types whose isdel flag is false, using each type's id and name as a menu entry.
	 */
	private void selectTypeState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		if (restypeInfoList != null) {
			for (RestypeInfo restypeInfo : restypeInfoList) {
				if (restypeInfo.isIsdel() == false)
					menus.add(new DialogUtils.Menu(restypeInfo.getTypeid(),
							restypeInfo.getTypename()));
			}
		}
		// -100 marks that no type has been chosen yet.
		int checkedItem = -100;
		if (type_tv.getTag() != null)
			checkedItem = (Integer) type_tv.getTag();
		DialogSingleChoice.getInstance("诉求类型", menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						ResponsiveNewActivity.this.type_tv.setText(obj.name);
						ResponsiveNewActivity.this.type_tv.setTag(obj.id);
					}
				}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void selectIntimityState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// The chosen id, 0 or 1, is stored in the tag and sent as intimity.
		menus.add(new DialogUtils.Menu(0, "私密"));
		menus.add(new DialogUtils.Menu(1, "公开"));

		// -1 marks that no privacy level has been chosen yet.
		int checkedItem = -1;
		if (intimity_tv.getTag() != null)
			checkedItem = (Integer) intimity_tv.getTag();

		DialogSingleChoice.getInstance("隐私类型", menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						ResponsiveNewActivity.this.intimity_tv.setText(obj.name);
						ResponsiveNewActivity.this.intimity_tv.setTag(obj.id);
					}
				}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Joins the positive user ids with commas and drops the trailing comma. Example: ids 5, 0 and
	 * 9 give "5,9"; a null or empty list gives an empty string.
	 */
	public String getUserIds(List<PersonInfo> users) {
		StringBuffer sb = new StringBuffer();
		if (users != null) {
			for (PersonInfo info : users) {
				if (info.getUserId() > 0)
					sb.append(info.getUserId()).append(",");
			}
		}
		String userids = "";
		if (sb.length() > 0)
			userids = sb.substring(0, sb.length() - 1);
		return userids;
	}

	/**
	 * Takes a snapshot of the form for both caching and submission, so it runs on every cached
	 * edit and always marks the form unsaved. An unset type or privacy leaves its id at 0 and its
	 * text null.
	 */
	public Param getSubmitParam() {
		isNotSaved = true;
		Param p = new Param();
		p.title = responsive_title_et.getText().toString();
		if (type_tv.getTag() != null) {
			// The tags hold Integers, so they are read back through toString and parsed.
			p.typeid = Integer.parseInt(type_tv.getTag().toString());
			p.typeName = type_tv.getText().toString();
		}
		if (intimity_tv.getTag() != null) {
			p.intimity = Integer.parseInt(intimity_tv.getTag().toString());
			p.intimityText = intimity_tv.getText().toString();
		}
		p.copySendPersons = (ArrayList<PersonInfo>) copiorfrg.getUsers();
		p.copyuserids = getUserIds(p.copySendPersons);
		p.content = contentFrg.getTextContent();
		ArrayList<String> upFilepath = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		// Only attachments that uploaded successfully are included. Their ids are joined like
		// getUserIds (3 and 8 give "3,8"), and their local paths go into uploadFilePaths in the
		// same order.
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
		p.uploadFilePaths = upFilepath.toArray(new String[upFilepath.size()]);
		p.isRestoreFromCache = isRestoreFromCache;
		p.attachments = (ArrayList<Attachment>) mrecs;
		// After the time is cleared, finshtime is empty text and calFinshtime is null.
		p.finshtime = responsive_complete_time.getText().toString();
		p.calFinshtime = (Calendar) responsive_complete_time.getTag();
		return p;
	}

	// 自动缓存实体对象
	private void cacheParams() {
		Param p = getSubmitParam();
		saveParamCacheInfo(p);
	}

	/**
	 * Checks title, then type, then completion time, and shows only the first failing tip. A
	 * typeid below 1 counts as unset, which covers the default 0.
	 */
	private boolean checkParam(Param p) {
		boolean ret = true;
		if (p.title == null || "".equals(p.title)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写标题");
			ret = false;
		} else if (p.typeid < 1) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择诉求类型");
			ret = false;
		} else if (Util.isNullOrEmpty(p.finshtime)) {
			DialogUtils
					.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写完成时间");
			ret = false;
		}
		return ret;
	}

	/**
	 * With nothing unsaved, finishes and deletes the draft. Otherwise it asks first; on
	 * confirmation it finishes after 200 ms and keeps the draft, so the next visit offers to
	 * restore it.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			deleteParamCacheInfo();
			return;
		}
		
		DialogTitleWithContent.getInstance("提示","您有尚未保存的信息，确定要离开？",
				new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						mHeader.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
								overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
								return;
							}
						}, 200);
					}
				}).show(getSupportFragmentManager(),
						"DialogFragmentChat");
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Sends one ResponsiveInfoPacket IQ SET built from the Param and waits for the reply with the
	 * same packet id. A non-null result means success.
	 */
	class SubmitResponsiveTask extends AsyncTask<String, Void, String> {

		private Param param;
		private PacketCollector collector;
		private CProgressDialog dialog;

		public SubmitResponsiveTask(Param param) {
			super();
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
			// Releases the collector so a cancelled task stops waiting for the reply.
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "提出诉求成功");
				deleteParamCacheInfo();
				// After one second, broadcasts the list-refresh action and finishes, giving the
				// success tip time to show.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("ACTION_REPONSIVE_LIST_REFRESH");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "提出诉求失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// Prepares the connection; the send happens only when it is both authenticated and
			// connected, otherwise the task returns null.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ResponsiveInfoPacket packet = new ResponsiveInfoPacket();
				packet.setType(IQ.IqType.SET);
				SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				// The collector is created before sending, so a reply carrying this packet id
				// cannot arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				
				ResponsivesInfo responsivesInfo = new ResponsivesInfo();
				com.cms.xmpp.packet.model.ResponsiveInfo responsiveInfo = new com.cms.xmpp.packet.model.ResponsiveInfo();
				responsivesInfo.setClient(3);
				responsiveInfo.setTypeid(param.typeid);
				responsiveInfo.setTitle(param.title);
				responsiveInfo.setFinshtime(sdf.format(new Date()));
				responsiveInfo.setAtts(param.attIds);
				responsiveInfo.setIntimity(param.intimity);
				responsiveInfo.setCopyuserids(param.copyuserids);
				responsiveInfo.setContent(param.content);
				responsiveInfo.setClient(3);
				// The completion time sent is the picked Calendar in the year-month-day
				// hour-minute format. checkParam has required the time text, which is set together
				// with this tag.
				responsiveInfo.setFinshtime(sdf.format(param.calFinshtime.getTime()));
				responsivesInfo.addResponsiveInfo(responsiveInfo);
				packet.addItem(responsivesInfo);
				packet.setType(IQ.IqType.SET);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits up to Smack's packet reply timeout; on timeout nextResult gives null,
					// which counts as failure below.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				// A missing reply or an ERROR reply fails the submission.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return null;
				}
				Log.d("ResponsivePacket", response.toXML());
				try {
					// After success, loads the attachment records for the sent ids and has the
					// content fragment copy its uploaded files. Errors here are only logged and do
					// not change the success result.
					LoadAttachments.loadRemoteAtts(collector, conn, param.attIds, 20);
					contentFrg.copyUploadSuccessAttachments();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "success";
			}
			return null;
		}

	}
	@Override
	public void onUsersChange() {
		cacheParams();
	}

	@Override
	public void onContentChange() {
		cacheParams();
	}

	/**
	 * Removes the draft stored under this screen's user-pair key.
	 */
	protected void deleteParamCacheInfo() {
		SerializableUtils.clear(mResponsiveCacheKey);
	}

	protected Param loadParamCacheInfo() {
		Param p = (Param) SerializableUtils.load(mResponsiveCacheKey);
		return p;
	}

	/**
	 * Overwrites the draft for this user pair with the given snapshot.
	 */
	protected void saveParamCacheInfo(Param p) {
		SerializableUtils.save(mResponsiveCacheKey, p);
	}

	@Override
	protected void onDestroy() {
		if (submitResponsiveTask != null)
			submitResponsiveTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onShow() {
		Util.hideSoftInputWindow(context, responsive_title_et);
		Util.hideSoftInputWindow(context, contentFrg.getContentEditText());
	}
	
	/**
	 * Stored as the draft through SerializableUtils, so it and every field type must stay
	 * Serializable. loadParamCacheInfo and the restore path cast the loaded object back to this
	 * class.
	 */
	public static class Param implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public int typeid;
		public String typeName;
		public Calendar calFinshtime;
		public String finshtime;
		public String attIds;
		public int intimity;
		public String intimityText;
		public PersonInfo beiResponsiveUserInfo;
		public String content;
		public String copyuserids;
		public String client;
		public int beiResponsiveUserid;
		public String copySendUserIds;
		public ArrayList<PersonInfo> copySendPersons;
		public String[] uploadFilePaths;
		public ArrayList<Attachment> attachments;
		public boolean isRestoreFromCache;
	}
}
