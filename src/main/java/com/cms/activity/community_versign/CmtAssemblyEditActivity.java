/*
 * Edits an existing assembly procedure that arrives as JSON in the launching Intent. onCreate
 * parses the JSON into a ProcedureInfo, infoToParam turns it into a Param, and initViewValues
 * pushes that Param into the widgets and child fragments. Title, content and attachments sit in a
 * ContentFragment, and hosts and participants sit in two AssembleyIssuedUsersFragment instances.
 * Dates, category and vote type are TextViews whose tags carry a Calendar or an integer code.
 * Edits rebuild a Param through getSubmitParam for the cache path, and the header's next button
 * validates a fresh Param and sends it as an XMPP IQ SET from SubmitTask, which waits for the
 * matching reply.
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
import android.text.SpannableString;
import android.text.Spanned;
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

import com.alibaba.fastjson.JSON;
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
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;
import com.cms.xmpp.packet.model.VoteItemInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Activity for the edit form; it also listens to the content fragment for text and voice-dialog
 * events and to the user fragments for changes to their lists.
 */
public class CmtAssemblyEditActivity extends BaseFragmentActivity
        implements ContentFragment.OnContentChangeListener, AssembleyIssuedUsersFragment.OnUsersChangeListener,
        ContentFragment.OnVoiceDialogShowListener {
	/**
	 * The logged-in user's id from XmppManager, compared with toUserId in initView.
	 */
	private int userId;
	/**
	 * Taken from the "userId" Intent extra and -1 when the extra is absent.
	 */
	private int toUserId;
	private String toUserName;
	private ContentFragment contentFrg;
	private AssembleyIssuedUsersFragment participantFrg;
	private AssembleyIssuedUsersFragment hostFrg;
	private EditText title_et;
	private TextView vote_finish_date_tv;
	private TextView finishdate_tv;
	private ImageView vote_finish_date_iv;
	private ImageView finishdate_iv;
	private FragmentManager fmanger;
	private AssemblyVoteTypeBottomMenu menuWindow;
	private AssemblyTypeBottomMenu typeMenuWindow;
	private TextView vote_type_tv;
	private TextView type_tv;
	private LinearLayout guideContainer;
	private final String tag = "NewAskActivity";
	private UIHeaderBarView mHeader;
	private String mAskCacheKey;
	private RelativeLayout vote_type_layout;
	private LinearLayout type_layout;
	private Context context;
	private VoteView voteView;
	private ArrayList<String> voteListItems;
	private String json;
	/**
	 * The procedure being edited; SubmitTask reads its procedure id to address the update.
	 */
	private ProcedureInfo info;
	private TextView input_tip3_tv;
	private AbsoluteLayout rootView;
	private boolean isRestoreFromCache;//是否是从缓存里恢复
	/**
	 * Decides in goBack whether leaving needs a confirmation; getSubmitParam, infoToParam and a
	 * confirmed date pick all set it to true.
	 */
	private boolean isNotSaved = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		json = getIntent().getStringExtra("json");
		info = JSON.parseObject(json, ProcedureInfo.class);
		fmanger = getSupportFragmentManager();
		userId = XmppManager.getInstance().getUserId();
		toUserId = getIntent().getIntExtra("userId", -1);
		toUserName = getIntent().getStringExtra("MOS_PARAMS_USER_NAME");
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);

		sharedPrefsUtils.getParam("rootid", -1).intValue();
		setContentView(R.layout.activity_cmt_assembly_new);
		// The steps run in this order because initViewValues needs the views and fragments that
		// initView creates and the VoteView that initVoteView finds.
		Param param = infoToParam(info);
		initVoteView();
		initView(param);
		initEvent();
		initViewValues(param);
	}

	private void initView(final Param param) {
		// The title watcher counts the whole field, not the platform's count. Only for an empty
		// field does that count stay, and after deleting the last character it is 0.
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// Pasting 35 characters gives a length of 35, so the text is cut to its first 30.
				// setText runs this watcher again with length 30, which passes the check and ends
				// the recursion.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					count = 30;
					title_et.setText(disContent);
					title_et.setSelection(30);
				}

				setNumberOfWords(count);

				cacheParams();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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

		// The counter and the empty title are set before the watcher is attached, so neither
		// triggers cacheParams.
		setNumberOfWords(0);

		title_et.setText("");

		title_et.addTextChangedListener(tw);

		// Both user fragments are the same class, told apart by their label and their
		// RequestUserRole argument.
		Bundle participantBundle = new Bundle();
		participantBundle.putString("labelName", "参与者");
		participantBundle.putSerializable("requestUserRole", RequestUserRole.PARTICIPANT_USER);

		Bundle hostBundle = new Bundle();
		hostBundle.putString("labelName", "主持人");
		hostBundle.putSerializable("requestUserRole", RequestUserRole.HOST_USER);

		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 4);

		participantFrg = new AssembleyIssuedUsersFragment();
		hostFrg = new AssembleyIssuedUsersFragment();
		contentFrg = new ContentFragment();

		participantFrg.setArguments(participantBundle);
		hostFrg.setArguments(hostBundle);
		contentFrg.setArguments(attBundle);

		// All three fragments go in as one transaction. commit is asynchronous, so they attach
		// after this method returns.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.executors_rl, participantFrg);
		ft.replace(R.id.supervision_rl, hostFrg);
		ft.replace(R.id.att_content_fl, contentFrg);
		ft.commit();
		vote_finish_date_tv = (TextView) findViewById(R.id.vote_finish_date_tv);
		finishdate_tv = (TextView) findViewById(R.id.finishdate_tv);
		vote_finish_date_iv = (ImageView) findViewById(R.id.vote_finish_date_iv);
		finishdate_iv = (ImageView) findViewById(R.id.finishdate_iv);
		mHeader.setTitle("修改议事");

		// Presets the other user as the only participant by reading the user from the local
		// database off the main thread and handing the result to the fragment on the main thread.
		if (userId != toUserId && param == null) {
			//默认参与者为对方
			AsyncTask<Boolean, Void, PersonInfo> asyncTask = new AsyncTask<Boolean, Void, PersonInfo>() {

				@Override
				protected void onPostExecute(PersonInfo result) {
					if (result != null) {
						ArrayList<PersonInfo> list = new ArrayList<>();
						list.add(result);
						participantFrg.setUsers(list);
					}
				}

				@Override
				protected PersonInfo doInBackground(Boolean... params) {
					DBHelper dbHelper = DBHelper.getInstance();
					IUserProvider userProvider = dbHelper.getProvider(IUserProvider.class);
					UserInfoImpl user = userProvider.getUserById(toUserId);
					PersonInfo person = new PersonInfo();
					person.setUserId(user.getUserId());
					person.setUserName(user.getUserName());
					person.setAvator(user.getAvatar());
					return person;
				}
			};

			asyncTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}


		Adapter00HourTo24Hour hour24Adapter = Adapter00HourTo24Hour.getInstance();
		hour24Adapter.getDefaultDateTime();
	}

	/**
	 * Colors only the number. For 12 the text "已输入12个字" has length 7, so the span covers indices 3
	 * to 5, which is exactly "12".
	 */
	private void setNumberOfWords(int num) {
		//　设置标签颜色
		SpannableString spanText = new SpannableString("已输入" + num + "个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2
			, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);  //添加文字
	}

	//从参数初始化界面
	private void initViewValues(Param p) {
		// Only fields that are set overwrite the form; a null Param leaves every widget as
		// initView left it.
		if (p != null) {
			// Setting the title fires the watcher installed in initView, which updates the counter
			// and calls cacheParams.
			title_et.setText("" + p.title);
			contentFrg.setTextContent(p.contents);
			if (p.joinuserListCathe != null) {
				participantFrg.setUsers(p.joinuserListCathe);
			}
			if (p.compereuserCathe != null) {
				hostFrg.setUsers(p.compereuserCathe);
			}
			if (p.attachmentsCathe != null) {
				contentFrg.setAttachments(p.attachmentsCathe);
			}
			// The Calendar tag is what showDatePicker and getSubmitParam read. If only the text
			// exists, the tag stays null and checkParam asks for the date again.
			if (p.voteFinishDateCathe != null) {
				vote_finish_date_tv.setTag(p.voteFinishDateCathe);
				vote_finish_date_tv.setText(p.voteFinishDate);
			} else if (p.voteFinishDate != null) {
				vote_finish_date_tv.setTag(p.voteFinishDateCathe);
				vote_finish_date_tv.setText(p.voteFinishDate);
			}
			if (p.finishdateCathe != null) {
				finishdate_tv.setTag(p.finishdateCathe);
				finishdate_tv.setText(p.finishdate);
			} else if (p.finishdate != null) {
				finishdate_tv.setTag(p.finishdateCathe);
				finishdate_tv.setText(p.finishdate);
			}

			// The tag holds the integer category code that SubmitTask sends; the text is only its
			// label.
			if (p.type != null && p.type.length() > 0) {
				type_tv.setTag(p.typeCathe);
				type_tv.setText(p.type);
			}

			// The vote count and item texts go straight into the VoteView, which getSubmitParam
			// reads back.
			voteView.setVoteNum(p.voteNumCathe);
			voteView.setDate(p.voteItemArrCathe);
			if (p.votetype != null && p.votetype.length() > 0) {
				vote_type_tv.setTag(p.votetypeCathe);
				vote_type_tv.setText(p.votetype);
			}
			// The counter is recomputed from the restored title so it matches even if the title is
			// null.
			setNumberOfWords(p.title != null ? p.title.length() : 0);
		}
	}

	private void initEvent() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				// The soft keyboard is hidden only when some view holds focus, then the shared
				// back path runs.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(CmtAssemblyEditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(CmtAssemblyEditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

				}
				goBack();
			}


			@Override
			public void onButtonNextClick(View view) {
				// Validation runs on the main thread, and only a Param that passes starts a
				// SubmitTask.
				Param p = getSubmitParam();
				if (checkParam(p)) {
					new SubmitTask(p).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}

			@Override
			public void onButtonLastClick(View view) {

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
		// The icons pass their TextView rather than themselves, because showDatePicker picks its
		// target by that view's id.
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
			public void onClick(View v) {
				// The tag codes 1 to 3 set here are what getSubmitParam casts to Integer and
				// SubmitTask sends. The labels match getVoteType, so a restored value shows the
				// same text.
				menuWindow = new AssemblyVoteTypeBottomMenu(CmtAssemblyEditActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.btn1:
								vote_type_tv.setText("单选");
								vote_type_tv.setTag(1);
								break;

							case R.id.btn2:
								vote_type_tv.setText("多选，最多两项");
								vote_type_tv.setTag(2);
								break;
							case R.id.btn3:
								vote_type_tv.setText("多选，无限制");
								vote_type_tv.setTag(3);
								break;
							default:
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
				// Category codes 1 to 6 follow the same scheme as getType; the tag is the code
				// sent and the text is the label.
				typeMenuWindow = new AssemblyTypeBottomMenu(CmtAssemblyEditActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.btn1:
								type_tv.setText("体育");
								type_tv.setTag(1);
								break;

							case R.id.btn2:
								type_tv.setText("家具");
								type_tv.setTag(2);
								break;
							case R.id.btn3:
								type_tv.setText("电影");
								type_tv.setTag(3);
								break;
							case R.id.btn4:
								type_tv.setText("汽车");
								type_tv.setTag(4);
								break;
							case R.id.btn5:
								type_tv.setText("互联网");
								type_tv.setTag(5);
								break;
							case R.id.btn6:
								type_tv.setText("其他");
								type_tv.setTag(6);
								break;
							default:
								break;
						}
					}
				});
				typeMenuWindow.show();
			}
		});
	}

	/**
	 * A serializable snapshot of the form. The plain string fields hold the wire form, such as
	 * comma-joined ids, while the *Cathe fields keep the objects needed to refill the widgets.
	 */
	public static class Param implements Serializable {
		public int client;
		private static final long serialVersionUID = 1L;
		public String title;
		public String contents;
		public String attachmentids;
		public String joinuserid;
		public String compereuserid;
		public String attIds;
		/**
		 * Local paths of successfully uploaded attachments, in the same order as the ids in
		 * attIds.
		 */
		public String[] uploadFilePaths;
		public boolean isFromCache;//是否来自于本地草稿的参数
		public ArrayList<Attachment> attachmentsCathe;
		public ArrayList<PersonInfo> joinuserListCathe;
		public ArrayList<PersonInfo> compereuserCathe;
		public String voteFinishDate;//投票截止日期
		public String type;
		public String finishdate;
		public Calendar voteFinishDateCathe;
		public Calendar finishdateCathe;
		public String votetype;
		public String voteitems;
		/**
		 * Integer category code, 0 when no category tag was set.
		 */
		public int typeCathe;
		/**
		 * Integer vote type code, 0 when no tag was set.
		 */
		public int votetypeCathe;
		public ArrayList<String> voteItemArrCathe;
		public int voteNumCathe;//投票数
	}

	/**
	 * Joins positive ids with commas and drops the trailing one, so ids 5, 0, 9 give "5,9". A null
	 * or empty list gives "".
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
	 * Reads every widget into a new Param. It also marks the form unsaved, so each cache call sets
	 * that flag as well.
	 */
	public Param getSubmitParam() {
		isNotSaved = true;
		Param p = new Param();
		//1.title
		p.title = this.title_et.getText().toString();
		//2.content
		p.contents = contentFrg.getTextContent();
		//3.users
		p.joinuserListCathe = participantFrg.getUsers();
		// The whole host list is kept for refilling, but only the first host's id goes into
		// compereuserid for sending.
		if (hostFrg.getUsers() != null && hostFrg.getUsers().size() > 0) {
			p.compereuserCathe = hostFrg.getUsers();
			p.compereuserid = "" + hostFrg.getUsers().get(0).getUserId();
		}
		p.joinuserid = getUserIds(p.joinuserListCathe);
		ArrayList<String> upFilepath = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		// Only attachments that finished uploading are listed, so their ids and local paths stay
		// in the same order.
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

		p.isFromCache = isRestoreFromCache;

		// The cast needs the content fragment to return an ArrayList; any other List type throws
		// ClassCastException here.
		p.attachmentsCathe = (ArrayList<Attachment>) mrecs;
		p.voteFinishDate = vote_finish_date_tv.getText().toString();
		// The tags are null until a date is restored or picked, and checkParam rejects a null
		// Calendar.
		p.voteFinishDateCathe = (Calendar) vote_finish_date_tv.getTag();
		p.finishdateCathe = (Calendar) finishdate_tv.getTag();
		p.type = type_tv.getText().toString();
		if (type_tv.getTag() != null) {
			p.typeCathe = (Integer) type_tv.getTag();
		}
		p.voteItemArrCathe = voteView.getVoteItems();
		p.voteNumCathe = voteView.getVoteNum();
		p.votetype = vote_type_tv.getText().toString();
		if (vote_type_tv.getTag() != null) {
			p.votetypeCathe = (Integer) vote_type_tv.getTag();
		}

		// Items are joined with an ASCII comma, and any ASCII comma inside an item becomes a
		// full-width one so the list splits back into the same items. ["a,b","c"] becomes "a，b,c".
		StringBuffer vis = new StringBuffer();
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
	 * Converts the server model into the same Param shape that getSubmitParam produces, so
	 * initViewValues can fill the form from either one.
	 */
	public Param infoToParam(ProcedureInfo info) {
		isNotSaved = true;
		Param p = new Param();
		//1.title
		p.title = info.getTitle();
		//2.content
		p.contents = info.getContents();
		//3.users
		p.joinuserListCathe = new ArrayList<>();
		p.compereuserCathe = new ArrayList<>();
		// Role "1" is skipped, "2" goes to hosts and "3" to participants, and any other role is
		// dropped. The ids go into the comma strings and into the PersonInfo entries.
		for (ProcedureUserInfo user : info.getProcedureuserList()) {
			if (!"1".equals(user.getUserroleid())) {
				if ("2".equals(user.getUserroleid())) {
					PersonInfo pInfo = new PersonInfo();
					pInfo.setAvator(user.getAvatar());
					pInfo.setSex(user.getSex());
					pInfo.setUserName(user.getUsername());
					// A non-numeric user id throws NumberFormatException here, and the exception
					// leaves onCreate.
					pInfo.setUserId(Integer.parseInt(user.getUserid()));
					p.compereuserCathe.add(pInfo);
					// Ids accumulate in order, so hosts 7 and 8 give "7,8".
					if (p.compereuserid != null && p.compereuserid.length() != 0) {
						p.compereuserid += "," + user.getUserid();
					} else {
						p.compereuserid = user.getUserid();
					}
				} else if ("3".equals(user.getUserroleid())) {
					PersonInfo pInfo = new PersonInfo();
					pInfo.setAvator(user.getAvatar());
					pInfo.setSex(user.getSex());
					pInfo.setUserName(user.getUsername());
					pInfo.setUserId(Integer.parseInt(user.getUserid()));
					p.joinuserListCathe.add(pInfo);
					if (p.joinuserid != null && p.joinuserid.length() != 0) {
						p.joinuserid += "," + user.getUserid();
					} else {
						p.joinuserid = user.getUserid();
					}
				}
			}
		}

		p.attIds = info.getAttachmentids();

		// Each server date is first passed through the adapter and then parsed with this pattern.
		// On a parse failure the Calendar stays null while the text is kept.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Adapter00HourTo24Hour adapter = Adapter00HourTo24Hour.getInstance();
		p.voteFinishDate = adapter.getDateTime(info.getVote().getFinishdate());
		try {
			Date date1 = dateFormat.parse(p.voteFinishDate);
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);
			p.voteFinishDateCathe = calendar1;
		} catch (Exception e) {

		}
		p.finishdate = adapter.getDateTime(info.getFinishdate());
		try {
			Date date1 = dateFormat.parse(p.finishdate);
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);
			p.finishdateCathe = calendar1;
		} catch (Exception e) {

		}
		// Both codes must be numeric strings; a null or non-numeric value throws and leaves
		// onCreate.
		p.typeCathe = Integer.parseInt(info.getType());
		p.type = getType(p.typeCathe);
		p.votetypeCathe = Integer.parseInt(info.getVote().getType());
		p.votetype = getVoteType(p.votetypeCathe);
		p.voteItemArrCathe = new ArrayList<>();
		for (VoteItemInfo itemInfo : info.getVote().getVoteItems()) {
			p.voteItemArrCathe.add(itemInfo.getItemtitle());
		}
		// The vote count is the number of items the server returned.
		p.voteNumCathe = info.getVote().getVoteItems().size();
		// Same item encoding as getSubmitParam, so the string matches what a resubmit would
		// produce.
		StringBuffer vis = new StringBuffer();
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
	 * Called from the title watcher, a confirmed date pick and both fragment listeners, so every
	 * such edit rebuilds the full snapshot.
	 */
	private void cacheParams() {
		Param p = getSubmitParam();
		saveParamCacheInfo(p);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows one tip and returns
	 * false. Hosts are not required.
	 */
	private boolean checkParam(Param p) {
		if (p.title == null || "".equals(p.title)) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写标题");
			return false;
		}
		if (p.contents == null || "".equals(p.contents)) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
			return false;
		}
		if (p.joinuserListCathe == null || p.joinuserListCathe.size() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择参与者");
			return false;
		}

		if (p.voteItemArrCathe == null || p.voteItemArrCathe.size() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请设置投票");
			return false;
		} else {
			for (String item : p.voteItemArrCathe) {
				if (item == null || item.length() == 0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "投票选项不能为空");
					return false;
				}
			}
		}
		if (p.voteFinishDateCathe == null) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择投票截止时间");
			return false;
		}
		// Only the display string is defaulted; SubmitTask sends votetypeCathe, not this field.
		if (p.votetype == null) {
			p.votetype = "1";
		}
		if (p.type == null || p.type.length() == 0) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择议事类别");
			return false;
		}
		if (p.finishdateCathe == null) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择结束时间");
			return false;
		}

		// Submitting waits for uploads because attIds only lists attachments that have finished.
		if (contentFrg.hasAttUploading()) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
			return false;
		}

		return true;
	}

	/**
	 * The dialog gets the current time moved one hour ahead with its minute field cleared. At
	 * 14:35:20 this is 15:00:20, since the seconds are left as they are.
	 */
	private void showDatePicker(final View v) {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		Adapter00HourTo24Hour hour24Adapter = Adapter00HourTo24Hour.getInstance();
		final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		// The dialog opens on the Calendar already stored in the target view's tag, or on the
		// adapter's default when none exists.
		Calendar c = null;
		if (v.getId() == R.id.finishdate_tv) {
			c = (Calendar) finishdate_tv.getTag();
		} else if (v.getId() == R.id.vote_finish_date_tv) {
			c = (Calendar) vote_finish_date_tv.getTag();
		}
		if (c == null) {
			Adapter00HourTo24Hour.DefalutDateTime dtt = hour24Adapter.getDefaultDateTime();
			c = dtt.calTime;
		}
		DialogSelectMiniteZeroDateTime.OnSubmitClickListener onSubmitClickListener = new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Calendar cal, String dateTime) {
				sdf.format(cal.getTime());
				// A confirmed pick stores the Calendar in the tag and the formatted text in the
				// view, then marks the form unsaved and caches it.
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
		};
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择回复时间", c, null, now, onSubmitClickListener);
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}

	/**
	 * With no unsaved changes the activity closes at once and the parameter cache is cleared.
	 * Otherwise a confirmation dialog closes it 200 ms after confirming, and that path leaves the
	 * cache in place.
	 */
	private void goBack() {
		if (!isNotSaved) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			deleteParamCacheInfo();
		} else {
			DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					mHeader.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
							overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						}
					}, 200);
				}
			});
			dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	/**
	 * The hardware back key takes the same path as the header's back button.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Sends the edited procedure over XMPP in the background; a non-null result means the server
	 * answered without an IQ error.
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
			dialog = new CProgressDialog(CmtAssemblyEditActivity.this.context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the list-refresh broadcast and finish run one second later, after the
			// success tip has shown.
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改议事成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("ACTION_ASK_LIST_REFRESH");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改议事失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XMPPConnection conn;
			XmppManager xm = XmppManager.getInstance();
			// The manager is asked to prepare the connection first; if it is still not
			// authenticated and connected, the task reports failure.
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}

			conn = xm.getConnection();
			AssemblyPacket packet = new AssemblyPacket();
			packet.setType(IQ.IqType.SET);
			// The collector filters on this packet's id and exists before sendPacket, so the reply
			// to this IQ can't arrive unseen.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			AssemblyInfo info = new AssemblyInfo();
			info.setTitle(param.title);
			info.setContents(param.contents);
			info.setAttachmentids(param.attIds);
			// Codes are sent as strings, so an unset code is sent as "0".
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
				String date = format.format(param.voteFinishDateCathe.getTime());
				info.setVoteFinishDate(date);
			}

			info.setIstitle(1);
			info.setIscontent(1);
			info.setIsfinishdate(1);
			info.setIsjoinuser(1);
			info.setIscompereuser(1);
			// A non-numeric procedure id throws NumberFormatException here, which doInBackground
			// does not catch.
			info.setProceduretid(Long.parseLong((CmtAssemblyEditActivity.this.info.getProcedureid())));

			packet.addItem(info);
			IQ response = null;

			try {
				conn.sendPacket(packet);

				// Waits at most the Smack reply timeout and returns null when it expires.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled in finally, so it is released whether the send threw
				// or not.
				if (collector != null) {
					collector.cancel();
				}
			}

			// A timeout, a send failure or an IQ of type ERROR all map to a failure result.
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return null;
			}
			Log.d("RequestPacket", response.toXML());
			// Failures in this follow-up attachment step are only logged, and the task still
			// reports success.
			try {
				LoadAttachments.loadRemoteAtts(collector, conn, param.attIds, 3);

				contentFrg.copyUploadSuccessAttachments();
				deleteParamCacheInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}
	}

	/**
	 * A change in either user list rebuilds and caches the whole form.
	 */
	@Override
	public void onUsersChange() {
		cacheParams();
	}

	@Override
	public void onContentChange() {
		cacheParams();
	}

	//删除参数缓存
	protected void deleteParamCacheInfo() {
		SerializableUtils.clear(mAskCacheKey);
	}

	//加载参数缓存
	protected Param loadParamCacheInfo() {
		Object obj = SerializableUtils.load(mAskCacheKey);
		Param p = (Param) obj;
		return p;
	}

	//保存参数缓存
	protected void saveParamCacheInfo(final Param p) {

	}

	/**
	 * When the voice dialog opens, the keyboard is hidden for both the title and the content
	 * editor.
	 */
	@Override
	public void onShow() {
		Util.hideSoftInputWindow(context, title_et);
		Util.hideSoftInputWindow(context, contentFrg.getContentEditText());
	}

	/**
	 * Must run before initViewValues, which writes the restored vote items into this view.
	 */
	void initVoteView() {
		voteView = (VoteView) findViewById(R.id.vote_view);
	}

	/**
	 * Maps a category code to the same label the category menu shows, so 4 gives "汽车". An unknown
	 * code gives "", and initViewValues then leaves the category view unset.
	 */
	String getType(int value) {
		String str = "";
		switch (value) {
			case 1:
				str = "体育";
				break;

			case 2:
				str = "家具";
				break;
			case 3:
				str = "电影";
				break;
			case 4:
				str = "汽车";
				break;
			case 5:
				str = "互联网";
				break;
			case 6:
				str = "其他";
				break;
			default:
				break;
		}
		return str;
	}

	/**
	 * Maps a vote type code to the menu's label, so 2 gives "多选，最多两项". A code outside 1 to 3 gives
	 * "", and initViewValues then skips the vote type view.
	 */
	String getVoteType(int value) {
		String str = "";
		switch (value) {
			case 1:
				str = "单选";
				break;
			case 2:
				str = "多选，最多两项";
				break;
			case 3:
				str = "多选，无限制";
				break;

			default:
				break;
		}
		return str;
	}
}
