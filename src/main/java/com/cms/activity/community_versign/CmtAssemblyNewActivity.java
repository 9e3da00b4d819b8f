/*
 * Builds and submits a new community assembly form: a title, body text and attachments,
 * participants, a host, a category, vote options with a vote type and deadline, and an end time.
 * Each edit that reaches cacheParams writes the whole form as a Param under a cache key tied to
 * the user, the target and the root. On the next visit, onCreate offers to restore that draft. The
 * header's next button turns the views into a Param with getSubmitParam, validates it with
 * checkParam and hands it to SubmitTask, which sends it as an XMPP IQ set packet and waits for the
 * reply with the same packet ID. The draft is deleted when the server accepts the form or when the
 * user leaves with no unsaved changes.
 */
package com.cms.activity.community_versign;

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
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.AssembleyIssuedUsersFragment;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.AssemblyTypeBottomMenu;
import com.cms.base.widget.AssemblyVoteTypeBottomMenu;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.VoteView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;

import java.io.Serializable;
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
 * Receives text and attachment changes and voice-dialog display from the content fragment, and
 * participant or host changes from the user fragments; each change callback re-caches the form.
 */
public class CmtAssemblyNewActivity extends BaseFragmentActivity
		implements
			ContentFragment.OnContentChangeListener,
			AssembleyIssuedUsersFragment.OnUsersChangeListener,
			ContentFragment.OnVoiceDialogShowListener {
	private final String tag = "NewAskActivity";

	private UIHeaderBarView mHeader;

	private AbsoluteLayout rootView;
	private LinearLayout guideContainer;

	private EditText title_et;

	private TextView type_tv;
	private TextView input_tip3_tv;

	private FragmentManager fmanger;
	private AssembleyIssuedUsersFragment participantFrg;
	private AssembleyIssuedUsersFragment hostFrg;
	private ContentFragment contentFrg;

	private RelativeLayout vote_type_layout;
	private LinearLayout type_layout;

	private TextView vote_finish_date_tv;
	private TextView vote_type_tv;

	private TextView finishdate_tv;

	private ImageView vote_finish_date_iv;
	private ImageView finishdate_iv;

	private Context context;
	private int userId;

	private VoteView voteView;

	/**
	 * Becomes true on every getSubmitParam call, which includes each cache write, and on restore;
	 * while it is true, goBack asks for confirmation and leaves the cached draft in place.
	 */
	private boolean isNotSaved = false;
	private ArrayList<String> voteListItems;

	/**
	 * True when the form was filled from the cache; copied into Param.isFromCache on each
	 * snapshot.
	 */
	private boolean isRestoreFromCache;
	/**
	 * Key under which SerializableUtils keeps the draft; built once in onCreate.
	 */
	private String mAskCacheKey;
	/**
	 * Target user from the launching intent, -1 when the extra is absent.
	 */
	private int toUserId;
	private String toUserName;
	private AssemblyVoteTypeBottomMenu menuWindow;
	private AssemblyTypeBottomMenu typeMenuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		fmanger = getSupportFragmentManager();
		userId = XmppManager.getInstance().getUserId();
		toUserId = getIntent().getIntExtra("userId", -1);
		toUserName = getIntent().getStringExtra("MOS_PARAMS_USER_NAME");
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(this);
		int rootid = sharedPrefsUtils.getParam("rootid", -1);
		// The target slot becomes -1 when the target is the current user, so drafts to oneself
		// share a key with drafts opened without a target. Example: userId 5, toUserId 9, rootid 2
		// gives "assembly_5_9_2"; with toUserId 5 it gives "assembly_5_-1_2".
		mAskCacheKey = String.format("assembly_%d_%d_%d", userId,
				toUserId == userId ? -1 : toUserId, rootid);

		setContentView(R.layout.activity_cmt_assembly_new);

		// While the restore dialog is open, no views are looked up and no listeners are attached;
		// initView and initEvent run only after the user answers, in either branch.
		if (SerializableUtils.exist(mAskCacheKey)) {
			DialogTitleWithContent.getInstance("提示", "您之前有未保存的请示信息，是否恢复？",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							// Order matters here: initView must create the fragments and find the
							// views before initViewValues writes into them, and isNotSaved is set
							// so that backing out still prompts.
							Param p = loadParamCacheInfo();
							isRestoreFromCache = true;
							isNotSaved = true;
							initView(p);
							initEvent();
							initViewValues(p);
						}
					}, new DialogTitleWithContent.OnCancleClickListener() {
						@Override
						public void onCancleClick() {
							initView(null);
							initEvent();
						}
					}).show(getSupportFragmentManager(), "DialogFragmentChat");
		} else {
			initView(null);
			initEvent();
		}
		// Runs synchronously, before any dialog button can be pressed, so voteView is already set
		// when initViewValues calls setVoteNum and setDate.
		initVoteView();
	}

	private void initView(Param param) {

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String disContent = title_et.getText().toString();
				// Uses the full text length when there is text; an empty field falls back to
				// count, which is 0 because nothing is left in it.
				int length = disContent.isEmpty()?count:disContent.length();
				// Caps the title at 30 characters. The setText inside the watcher fires
				// onTextChanged again, but the nested call sees exactly 30 characters and does not
				// truncate, so it stops after one level. Pasting 35 characters keeps the first 30
				// and puts the cursor at the end.
				if (length > 30) {
					disContent = disContent.substring(0, 30);
					title_et.setText(disContent);
					title_et.setSelection(30);
					length = 30;
				}
				setNumberOfWords(length);
				// Every keystroke snapshots and saves the whole form, and through getSubmitParam
				// this also marks the form unsaved.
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
		title_et = (EditText) findViewById(R.id.requesttitle_et);
		type_tv = (TextView) findViewById(R.id.type_tv);
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);

		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		vote_type_layout = (RelativeLayout) findViewById(R.id.vote_type_layout);
		type_layout = (LinearLayout) findViewById(R.id.type_layout);

		vote_type_tv = (TextView) findViewById(R.id.vote_type_tv);

		setNumberOfWords(0);
		// Cleared before the watcher is attached, so this reset neither caches nor marks the form
		// unsaved.
		title_et.setText(null);
		title_et.addTextChangedListener(textWatcher);

		// 参与者Fragment
		Bundle participantBundle = new Bundle();
		participantBundle.putString("labelName", "参与者");
		participantBundle.putSerializable("requestUserRole",
				RequestUserRole.PARTICIPANT_USER);
		// 主持人Fragment
		Bundle hostBundle = new Bundle();
		hostBundle.putString("labelName", "主持人");
		hostBundle.putSerializable("requestUserRole", RequestUserRole.HOST_USER);
		// 附件Fragment
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 4);

		// 创建Fragment
		participantFrg = new AssembleyIssuedUsersFragment();
		hostFrg = new AssembleyIssuedUsersFragment();
		contentFrg = new ContentFragment();
		// 初始化Fragment
		participantFrg.setArguments(participantBundle);
		hostFrg.setArguments(hostBundle);
		contentFrg.setArguments(attBundle);

		// 绑定Fragment到Layout
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.executors_rl, participantFrg);
		ft.replace(R.id.supervision_rl, hostFrg);
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();

		vote_finish_date_tv = (TextView) findViewById(R.id.vote_finish_date_tv);
		finishdate_tv = (TextView) findViewById(R.id.finishdate_tv);

		vote_finish_date_iv = (ImageView) findViewById(R.id.vote_finish_date_iv);
		finishdate_iv = (ImageView) findViewById(R.id.finishdate_iv);

		// Only when launched for another user: the header names that user and, on a fresh form,
		// that user is preloaded as the single participant. A restored form keeps its cached
		// participant list instead.
		if (toUserId != -1 && userId != toUserId) {
			mHeader.setTitle("向" + toUserName + "发起议事");
			if (param == null) {
				new AsyncTask<Boolean, Void, PersonInfo>() {
					@Override
					protected void onPostExecute(PersonInfo result) {
						if (result != null) {
							ArrayList<PersonInfo> users = new ArrayList<PersonInfo>();
							users.add(result);
							participantFrg.setUsers(users);
						}
					}

					@Override
					protected PersonInfo doInBackground(Boolean... params) {
						DBHelper dbHelper = DBHelper.getInstance();
						IUserProvider userProvider = dbHelper
								.getProvider(IUserProvider.class);
						UserInfoImpl user = userProvider.getUserById(toUserId);
						PersonInfo person = new PersonInfo();
						person.setUserId(user.getUserId());
						person.setUserName(user.getUserName());
						person.setAvator(user.getAvatar());
						return person;
					}
				}.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}

		// 获得绑定时，第一个Item选项默认时间
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		hourAdapter.getDefaultDateTime();

	}

	private void setNumberOfWords(int length) {
		// The red span covers only the number between the three-character prefix and the
		// two-character suffix; for length 12 the text "已输入12个字" has 7 characters and the span is
		// [3, 5).
		SpannableString spanText = new SpannableString("已输入" + length + "个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
				spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}

	/**
	 * Writes a cached Param back into the views. The title setText fires the watcher, which caches
	 * again. Calendars and integer codes go back into the view tags because getSubmitParam and
	 * showDatePicker read the values from there.
	 */
	private void initViewValues(Param p) {
		if (p != null) {
			this.title_et.setText(p.title);
			this.contentFrg.setTextContent(p.contents);
			if (p.joinuserListCathe != null)
				this.participantFrg.setUsers(p.joinuserListCathe);
			if (p.compereuserCathe != null)
				this.hostFrg.setUsers(p.compereuserCathe);
			if (p.attachmentsCathe != null)
				this.contentFrg.setAttachments(p.attachmentsCathe);

			if (p.voteFinishDateCathe != null) {
				vote_finish_date_tv.setTag(p.voteFinishDateCathe);
				vote_finish_date_tv.setText(p.voteFinishDate);
			}
			if (p.finishdateCathe != null) {
				finishdate_tv.setTag(p.finishdateCathe);
				finishdate_tv.setText(p.finishdate);
			}
			// Type and vote type are restored only when a label was saved; otherwise the views
			// keep what the layout shows.
			if (p.type != null && p.type.length() > 0) {
				type_tv.setTag(p.typeCathe);
				type_tv.setText(p.type);
			}

			voteView.setVoteNum(p.voteNumCathe);
			voteView.setDate(p.voteItemArrCathe);

			if (p.votetype != null && p.votetype.length() > 0) {
				vote_type_tv.setTag(p.votetypeCathe);
				vote_type_tv.setText(p.votetype);
			}
			setNumberOfWords(p.title != null ? p.title.length() : 0);
		}
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {

				View focusView = getCurrentFocus();
				if (focusView != null) {

					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				goBack();
			}

			@Override
			public void onButtonNextClick(View view) {
				Param p = getSubmitParam();
				if (checkParam(p)) {
					new SubmitTask(p)
							.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});

		vote_finish_date_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		finishdate_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		// The icons pass the matching text view instead of themselves, because showDatePicker
		// chooses the target field by the view's id.
		vote_finish_date_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(vote_finish_date_tv);
			}
		});

		finishdate_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(finishdate_tv);
			}
		});

		vote_type_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Each choice stores a label for display and an integer code in the tag: 1 for
				// single choice, 2 for up to two options, 3 for unlimited. getSubmitParam reads
				// the code into votetypeCathe. The choice reaches the cache only with the next
				// edit that calls cacheParams.
				menuWindow = new AssemblyVoteTypeBottomMenu(
						CmtAssemblyNewActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
									case R.id.btn1 :
										vote_type_tv.setText("单选");
										vote_type_tv.setTag(1);
										break;
									case R.id.btn2 :
										vote_type_tv.setText("多选，最多两项");
										vote_type_tv.setTag(2);
										break;
									case R.id.btn3 :
										vote_type_tv.setText("多选，无限制");
										vote_type_tv.setTag(3);
										break;
									default :
										break;
								}
							}
						});
				menuWindow.show();
			}
		});

		type_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Category codes 1 to 6 go into the tag and become typeCathe; as with vote type,
				// picking a category does not write the cache by itself.
				typeMenuWindow = new AssemblyTypeBottomMenu(
						CmtAssemblyNewActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
									case R.id.btn1 :
										type_tv.setText("体育");
										type_tv.setTag(1);
										break;
									case R.id.btn2 :
										type_tv.setText("家具");
										type_tv.setTag(2);
										break;
									case R.id.btn3 :
										type_tv.setText("电影");
										type_tv.setTag(3);
										break;
									case R.id.btn4 :
										type_tv.setText("汽车");
										type_tv.setTag(4);
										break;
									case R.id.btn5 :
										type_tv.setText("互联网");
										type_tv.setTag(5);
										break;
									case R.id.btn6 :
										type_tv.setText("其他");
										type_tv.setTag(6);
										break;
									default :
										break;
								}
							}
						});
				typeMenuWindow.show();

			}
		});
	}

	/**
	 * Joins ids above 0 with commas and drops the trailing comma; ids of 0 or below are skipped.
	 * Example: ids 3, 0, 7 give "3,7"; a null or empty list gives an empty string.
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
	 * Builds a Param snapshot from the current views; the cache and the submission both use it. It
	 * sets isNotSaved as a side effect, so any caller marks the form as having unsaved changes.
	 */
	public Param getSubmitParam() {
		isNotSaved = true;
		Param p = new Param();
		p.title = title_et.getText().toString();
		p.contents = contentFrg.getTextContent();
		p.joinuserListCathe = participantFrg.getUsers();
		// Only the first host is sent as compereuserid; the full list is kept for restoring.
		if (hostFrg.getUsers() != null && hostFrg.getUsers().size() > 0) {
			p.compereuserCathe = hostFrg.getUsers();
			p.compereuserid = p.compereuserCathe.get(0).getUserId() + "";
		}
		p.joinuserid = getUserIds(p.joinuserListCathe);
		ArrayList<String> upFilepath = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		List<Attachment> mrecs = contentFrg
				.getAllSuccessAttachments();
		// Attachment ids become a comma list in the same way getUserIds builds one, and the local
		// paths are collected alongside.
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
		p.isFromCache = isRestoreFromCache;
		// The cast needs getAllSuccessAttachments to return an ArrayList; any other List type
		// throws ClassCastException here.
		p.attachmentsCathe = (ArrayList<Attachment>) mrecs;
		p.voteFinishDate = vote_finish_date_tv.getText().toString();
		p.finishdate = finishdate_tv.getText().toString();
		// The tags hold the Calendar chosen in showDatePicker, or null when no date was picked.
		p.voteFinishDateCathe = (Calendar) vote_finish_date_tv.getTag();
		p.finishdateCathe = (Calendar) finishdate_tv.getTag();

		p.type = type_tv.getText().toString();

		// With no category chosen, typeCathe keeps its default 0, which SubmitTask sends as "0";
		// vote type below works the same way.
		if (type_tv.getTag() != null) {
			p.typeCathe = (Integer) type_tv.getTag();
		}
		p.voteItemArrCathe = voteView.getVoteItems();
		p.voteNumCathe = voteView.getVoteNum();
		p.votetype = vote_type_tv.getText().toString();

		if (vote_type_tv.getTag() != null) {
			p.votetypeCathe = (Integer) vote_type_tv.getTag();
		}

		StringBuffer vis = new StringBuffer();
		// Commas inside an option become full-width commas, so the ASCII comma works only as a
		// separator. Example: options "a,b" and "c" give "a，b,c". voteView.getVoteItems must not
		// return null, since size() is called on it.
		for (int i = 0; i < p.voteItemArrCathe.size(); i++) {
			if (i != 0) {
				vis.append(",");
			}
			vis.append(p.voteItemArrCathe.get(i).replace(",", "，"));
		}
		p.voteitems = vis.toString();

		return p;
	}

	/**
	 * Called from the title watcher, the date picker and the fragment callbacks; each call
	 * overwrites the single draft under mAskCacheKey.
	 */
	private void cacheParams() {
		Param p = getSubmitParam();
		saveParamCacheInfo(p);
	}

	/**
	 * Blocking checks run in order and return false at the first failure, with one tip: title,
	 * content, at least one participant, at least one vote option, and no empty option.
	 */
	private boolean checkParam(Param p) {
		if (p.title == null || "".equals(p.title)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写标题");
			return false;
		} else if (p.contents == null || "".equals(p.contents)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请填写内容");
			return false;
		} else if (p.joinuserListCathe == null
				|| p.joinuserListCathe.size() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择参与者");
			return false;
		} else if (p.voteItemArrCathe == null
				|| p.voteItemArrCathe.size() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请设置投票");
			return false;
		} else {
			for (String item : p.voteItemArrCathe) {
				if (item == null || item.length() == 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "投票选项不能为空");
					return false;
				}
			}
		}

		// The vote deadline, category and end time checks only show a tip and do not return, so
		// the method can still return true without them.
		if (p.voteFinishDateCathe == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择投票截止时间");
		}
		if (p.votetype == null) {
			p.votetype = "1";
		}

		if (p.type == null || p.type.length() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择议事类别");
		}

		if (p.finishdateCathe == null) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "请选择结束时间");
		}

		// Attachments that are still uploading block submission, since the Param holds only
		// attachments that finished uploading.
		if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
			return false;
		}

		return true;
	}

	/**
	 * Opens the date-time dialog for one of the two date fields, chosen by v's id. The starting
	 * value is the field's stored Calendar or, if none, the adapter's default.
	 */
	private void showDatePicker(final View v) {
		// now is the current time plus one hour with the minute field cleared, so 14:35 becomes
		// 15:00; seconds and milliseconds are left as they were. It is passed to the dialog as the
		// fourth argument.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);/*这个设为0*/
		final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
				.getInstance();

		final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

		Calendar c = null;
		if (v.getId() == R.id.finishdate_tv) {

			c = (Calendar) finishdate_tv.getTag();
		} else if (v.getId() == R.id.vote_finish_date_tv) {

			c = (Calendar) vote_finish_date_tv.getTag();
		}

		if (c == null) {
			Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
					.getDefaultDateTime();
			c = dtt.calTime;
		}

		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime
				.getInstance(
						"选择回复时间",
						c,
						null,
						now,
						new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
							@Override
							public void onSubmitClick(Calendar cal,
									String dateTime) {

								sdf.format(cal.getTime());

								// The chosen Calendar goes into the tag and the formatted text
								// into the view; getSubmitParam reads both back, and the draft is
								// re-cached. A view with any other id is not updated.
								if (v.getId() == R.id.finishdate_tv) {

									finishdate_tv.setTag(cal);

									finishdate_tv.setText(dateTime);

									isNotSaved = true;
									cacheParams();

								} else if (v.getId() == R.id.vote_finish_date_tv) {

									vote_finish_date_tv.setTag(cal);

									vote_finish_date_tv.setText(dateTime);

									isNotSaved = true;
									cacheParams();
								}

							}
						});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}

	/**
	 * With no unsaved changes the screen closes and the draft is deleted. With unsaved changes,
	 * confirming closes the screen after 200 ms but keeps the draft, so the next visit offers to
	 * restore it.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
			deleteParamCacheInfo();
		} else {
			DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(
					"提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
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
					});
			dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onUsersChange() {
		cacheParams();
	}

	@Override
	public void onContentChange() {
		cacheParams();
	}

	protected void deleteParamCacheInfo() {
		SerializableUtils.clear(mAskCacheKey);
	}

	/**
	 * Returns what SerializableUtils stored under the key, cast to Param; the restore path passes
	 * it to initView and initViewValues.
	 */
	protected Param loadParamCacheInfo() {
		Param p = (Param) SerializableUtils.load(mAskCacheKey);
		return p;
	}

	protected void saveParamCacheInfo(Param p) {
		SerializableUtils.save(mAskCacheKey, p);
	}

	/**
	 * Snapshot of the form. Fields ending in Cathe keep the objects needed to rebuild the views;
	 * the string fields hold the values sent in the packet. The fixed serialVersionUID lets Java
	 * serialization read back drafts written earlier, as long as the fields stay compatible.
	 */
	public static class Param implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public int client;
		public String contents;

		public String attachmentids;
		// 参与者用户id
		public String joinuserid;
		// 主持人用户id
		public String compereuserid;
		public String attIds;
		public String[] uploadFilePaths;

		public boolean isFromCache;
		public ArrayList<PersonInfo> joinuserListCathe;

		public ArrayList<PersonInfo> compereuserCathe;
		// 附件
		public ArrayList<Attachment> attachmentsCathe;

		public String type;
		public Calendar finishdateCathe;
		public Calendar voteFinishDateCathe;

		public String finishdate;
		public String voteFinishDate;

		/**
		 * Integer codes from the type and vote type menus; 0 when none was chosen.
		 */
		public int typeCathe;
		public int votetypeCathe;

		public String votetype;

		public ArrayList<String> voteItemArrCathe;
		public int voteNumCathe;

		public String voteitems;

	}

	@Override
	public void onShow() {
		Util.hideSoftInputWindow(context, title_et);
		Util.hideSoftInputWindow(context, contentFrg.getContentEditText());
	}

	void initVoteView() {
		voteView = (VoteView) findViewById(R.id.vote_view);
	}

	/**
	 * Sends the Param once on a background thread and reports the result on the main thread.
	 * doInBackground returns "success" only when the server replies with a non-error IQ; every
	 * other outcome returns null.
	 */
	class SubmitTask extends AsyncTask<String, Void, String> {
		private Param param;
		private PacketCollector collector;
		private CProgressDialog dialog;

		public SubmitTask(Param param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			// collector is still null at this point; doInBackground assigns it later.
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success, the list refresh broadcast and finish run after one second, and the
			// success tip stays visible until then; on failure the screen stays open and the draft
			// is kept.
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "发起议事成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 刷新列表
						Intent intent = new Intent("ACTION_ASK_LIST_REFRESH");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "发起议事失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			// Nothing is sent unless the connection is both authenticated and connected; otherwise
			// the task returns null.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				AssemblyPacket packet = new AssemblyPacket();
				packet.setType(IQ.IqType.SET);
				// The collector matches replies by this packet's ID and is created before sending,
				// so it is already listening when the reply arrives.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				AssemblyInfo info = new AssemblyInfo();
				info.setTitle(param.title);
				info.setContents(param.contents);
				info.setAttachmentids(param.attIds);
				// Category and vote type go out as decimal strings of their codes, "0" when none
				// was picked; each date is sent only when set, formatted with the shared format.
				info.setType(param.typeCathe + "");

				if (param.finishdateCathe != null) {
					String date = format.format(param.finishdateCathe.getTime());
					info.setFinishdate(date);
				}
				info.setCompereuserid(param.compereuserid);
				info.setJoinuserid(param.joinuserid);
				info.setVoteitems(param.voteitems);
				info.setVotetype(param.votetypeCathe + "");

				if (param.voteFinishDateCathe != null) {
					String date = format.format(param.voteFinishDateCathe
							.getTime());
					info.setVoteFinishDate(date);
				}

				packet.addItem(info);

				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits up to Smack's configured reply timeout; a timeout leaves response
					// null, and a thrown exception is printed and also leaves it null. The finally
					// block cancels the collector in every case.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						Log.d("RequestPacket", response.toXML());
						// After the server accepts, the draft is deleted first; failures in the
						// follow-up attachment copy are printed and do not change the success
						// result.
						deleteParamCacheInfo();
						try {
							LoadAttachments.loadRemoteAtts(collector, conn,
									param.attIds, 3);// 通知服务器附件拷贝
							contentFrg.copyUploadSuccessAttachments();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return "success";
					}
				}
			}
			return null;
		}
	}
}
