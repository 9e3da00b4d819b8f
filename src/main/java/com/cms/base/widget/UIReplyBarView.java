/*
 * Provides a reply bar for chat and comment screens: a text box with emoji grid, hold-to-talk
 * voice recording, an attachment panel (gallery, camera, video, files, rich-text editor, nudge,
 * video chat), an optional SMS recipient section and @-mention insertion. Child screens are opened
 * through the hosting Activity's startActivityForResult, so the host must forward its results to
 * onActivityResult here, which routes them to @-name insertion, the pending attachment strip or
 * the listener callbacks. Pending attachments live in the tag of file_container_ll, and mentioned
 * users accumulate in selectUsers, which also feeds the SMS defaults. The constructor's Context is
 * cast to Activity for every launch, so it must be one.
 */
package com.cms.base.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.alibaba.fastjson.JSON;
import com.cms.activity.AtActivity;
import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.ReplyCommentAddActivity;
import com.cms.activity.SendPictureActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.smss.SmsView;
import com.cms.activity.smss.SmsView.GetSMSUsersListener;
import com.cms.activity.smss.SmsView.OnSmsCheckboxCheckedListener;
import com.cms.activity.utils.TakePhotoPreference;
import com.cms.adapter.AtUsers;
import com.cms.adapter.AtUsers.OnAtUsersLoaded;
import com.cms.adapter.GridViewFaceAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttSelectedResult;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.VoiceRecordManager;
import com.cms.attachment.VoiceRecordManager.RecordInfo;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.imgmanager.SelectFileViewActivity;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.replybar.KeyboardUtil;
import com.cms.base.widget.replybar.PanelLayout;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.videochat.VideoChatActivity;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UIReplyBarView extends LinearLayout implements OnAtUsersLoaded {

	/**
	 * Used both as the log tag and as the wake lock tag.
	 */
	private final String tag = "UIReplyBarView";
	/**
	 * Upward distance in pixels above the record button's top edge at which ACTION_MOVE switches
	 * the voice overlay to its cancel icon and tip; the release handler uses its own threshold of
	 * 10.
	 */
	private final static int TOUCH_SLOP = 20;
	public static final String ACTION_SET_FILES_RECEIVER = "com.cms.base.widget.ACTION_SET_FILES";
	/**
	 * Request code for AtActivity; onActivityResult matches it to insert the chosen user's name.
	 */
	public final static int REQUEST_CODE_AT = 0xC9;// @跳转请求码
	private Context context;
	/**
	 * Written by getFileName and read right after it in showVideoDialog as the "fileName" extra.
	 */
	private String videoFileName;// 拍摄的视频文件名称

	private ImageView voiceIvBtn, open_att_Btn, video_btn;
	private Button sendIvBtn;
	private ImageView open_face_btn;
	private EditText reply_content_et;
	private Button record_voice_btn;
	private LinearLayout att_ll, douyidou_ll, video_chat_ll;
	private GridView faces_gv;
	private ImageView picture_btn, photo_btn, file_btn, doudong_btn,
			tuwen_btn, video_chat_btn1;
	private LinearLayout tuwen_ll;
	private GridViewFaceAdapter mGVFaceAdapter;
	private TextForTextToImage faceParser;
	/**
	 * Sent to AtActivity as a serializable extra; replaceable through setReplyParamModel.
	 */
	private ReplyParamModel replyParamModel = new ReplyParamModel();
	private PanelLayout mPanelLayout;
	private OnSelectedAttachmentResultListener onSelectedAttachmentResultListener;
	private OnVoiceRecordFinishListener onVoiceRecordFinishListener;
	private OnSendBtnClickListener onSendBtnClickListener;
	/**
	 * Stays null until initSmsView or initAssignSmsView finds the sms_parent_rl container;
	 * canSendSms and getSmsSelectedUserids fall back to 0 and an empty string while it is null.
	 */
	SmsView smsView;
	// @人功能
	private AtActivity.AtUser currentAtUser;
	/**
	 * A value of 1 makes onActivityResult send camera shots to SendPictureActivity and hand other
	 * results straight to the listener; any other value collects attachments in the pending strip
	 * first.
	 */
	private int moduleType;// 附件模块类型

	/**
	 * Static, so every instance shares the last camera output path; onActivityResult puts it into
	 * a substitute Intent when the camera returns no data, and TakePhotoPreference keeps a second
	 * copy as a later fallback.
	 */
	private static String takePhotoSavePath;// 拍照保存图片路径
	private AtUsers.Modules allowAtModule;
	/**
	 * Typing @ opens the picker only when allowAtModule is identical to one of these modules.
	 */
	private AtUsers.Modules[] allowAtModules = { AtUsers.Modules.WORKTASK,
			AtUsers.Modules.REQUEST, AtUsers.Modules.SEEKHELP,
			AtUsers.Modules.GROUPCHAT, AtUsers.Modules.REPONSIVE,AtUsers.Modules.SEAGROUPCHAT};
	private OnSendDouYiDouBtnClickListener onSendDouYiDouBtnClickListener;
	/**
	 * Candidate users handed to AtActivity and ReplyCommentAddActivity, mapped into SMS users by
	 * initSmsView, and expanded in full when the all-members entry is picked.
	 */
	private ArrayList<AtActivity.AtUser> atUsers;
	private boolean isAtEnable;

	/**
	 * Set when @ triggers the picker so further text changes cannot launch it again;
	 * onActivityResult clears it on every result, whatever the request code.
	 */
	private boolean isAlreadyShowAtActivity;
	LinearLayout file_container_ll;
	LinearLayout file_container_inner_ll;
	/**
	 * True while the pending attachment strip holds items; it keeps the attach button showing
	 * instead of the send button even when text is present.
	 */
	private boolean isAttPanelShow;
	TextView file_send_tv;
	/**
	 * Once true, afterTextChanged stops swapping the send and attach buttons; nothing in this
	 * class sets it back to false.
	 */
	private boolean isTextMode;
	public ImageLoader imageLoader;
	DisplayImageOptions options;

	ViewGroup sms_parent_rl;
	private OnAtEditTextChangedListener onAtEditTextChangedListener;
	RequestInfoImpl requestInfoImpl;

	private String tuWenEtHint;
	/**
	 * When true, the plus button opens ReplyCommentAddActivity instead of toggling the attachment
	 * panel; hiddenTuWenButton turns it off.
	 */
	private boolean isDirectOpenTuWenActivity = true;// 是否直接打开图文编辑框
	/**
	 * Registered in init for ACTION_CLOSE_FILESBAR_RECEIVER so any sender of that broadcast can
	 * collapse the bar.
	 */
	BroadcastReceiver closeSelectFilesReceiver;

	public static final String ACTION_CLOSE_FILESBAR_RECEIVER = "com.cms.base.widget.CLOSE_FILESBAR";
	/**
	 * Forwarded to ReplyCommentAddActivity as the "replyCommentCanSendSms" extra.
	 */
	private boolean replyCommentCanSendSms = true;// 回复是否可以发动短信

	/**
	 * The other two constructors chain into this one, so init runs exactly once per instance;
	 * context is stored before init because initView and the receiver registration read it.
	 */
	public UIReplyBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void setChatUserId(String chatUserId) {
		this.chatUserId = chatUserId;
	}

	/**
	 * While empty, createVideoChat sends no request; setChatUserId supplies the value posted as
	 * "toUsers".
	 */
	private String chatUserId = "";

	public void setOnAtEditTextChangedListener(
			OnAtEditTextChangedListener onAtEditTextChangedListener) {
		this.onAtEditTextChangedListener = onAtEditTextChangedListener;
	}

	public void setOnSendDouYiDouBtnClickListener(
			OnSendDouYiDouBtnClickListener onSendDouYiDouBtnClickListener) {
		this.onSendDouYiDouBtnClickListener = onSendDouYiDouBtnClickListener;
	}

	/**
	 * Chains through the two-argument constructor to the three-argument one; the later assignment
	 * stores the same Context again.
	 */
	public UIReplyBarView(Context context) {
		this(context, null);
		this.context = context;
	}

	public UIReplyBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public ReplyParamModel getReplyParamModel() {
		return replyParamModel;
	}

	public void setTuWenEtHint(String tuWenEtHint) {
		this.tuWenEtHint = tuWenEtHint;
	}

	public void setReplyParamModel(ReplyParamModel replyParamModel) {
		this.replyParamModel = replyParamModel;
	}

	public VoiceView getVoiceView() {
		return voiceView;
	}

	public void setVoiceView(VoiceView voiceView) {
		this.voiceView = voiceView;
	}

	public OnSendBtnClickListener getOnSendBtnClickListener() {
		return onSendBtnClickListener;
	}

	public void setOnSendBtnClickListener(
			OnSendBtnClickListener onSendBtnClickListener) {
		this.onSendBtnClickListener = onSendBtnClickListener;
	}

	public OnVoiceRecordFinishListener getOnVoiceRecordFinishListener() {
		return onVoiceRecordFinishListener;
	}

	public void setOnVoiceRecordFinishListener(
			OnVoiceRecordFinishListener onVoiceRecordFinishListener) {
		this.onVoiceRecordFinishListener = onVoiceRecordFinishListener;
	}

	public OnSelectedAttachmentResultListener getOnSelectedAttachmentResultListener() {
		return onSelectedAttachmentResultListener;
	}

	public void setOnSelectedAttachmentResultListener(
			OnSelectedAttachmentResultListener onSelectedAttachmentResultListener) {
		this.onSelectedAttachmentResultListener = onSelectedAttachmentResultListener;
	}

	public OnVoiceButtonTouchListener getOnVoiceButtonTouchListener() {
		return onVoiceButtonTouchListener;
	}

	public void setOnVoiceButtonTouchListener(
			OnVoiceButtonTouchListener onVoiceButtonTouchListener) {
		this.onVoiceButtonTouchListener = onVoiceButtonTouchListener;
	}

	/**
	 * 设置模块类型.
	 */
	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	/**
	 * Part of OnAtUsersLoaded; returns the live list, so callers see later changes from setAtUsers
	 * or none if it was never set.
	 */
	@Override
	public ArrayList<AtUser> getAtUsers() {
		return this.atUsers;
	}

	@Override
	public void setAtUsers(ArrayList<AtActivity.AtUser> atUsers) {
		this.atUsers = atUsers;
	}

	@Override
	public AtUser getCurrentAtUser() {
		return this.currentAtUser;
	}

	@Override
	public void setCurrentAtUser(AtUser atUser) {
		this.currentAtUser = atUser;
	}

	public AtUsers.Modules getAllowAtModule() {
		return allowAtModule;
	}

	public boolean isAtEnable() {
		return isAtEnable;
	}

	public void setAtEnable(boolean isAtEnable) {
		this.isAtEnable = isAtEnable;
	}

	public void setAllowAtModule(AtUsers.Modules allowModule) {
		this.allowAtModule = allowModule;
	}

	/**
	 * 是否允许使用@功能
	 */
	private boolean isAllowUseAtFunction() {
		// Linear search by identity; a null module returns false. Example: allowAtModule GROUPCHAT
		// finds a match and returns true, while a module absent from allowAtModules runs the whole
		// loop and returns false.
		boolean result = false;
		if (allowAtModule != null) {
			for (int i = 0; i < allowAtModules.length; i++) {
				if (allowAtModule == allowAtModules[i]) {
					result = true;
					break;
				}
			}
		}
		return result;

	}

	// region init

	private void init() {
		// Views must exist before initEvent attaches listeners to them, and the image options must
		// be built before genFileView first displays a thumbnail.
		initView();
		initEvent();
		imageLoader = ImageLoader.getInstance();
		// Thumbnails are cached in memory and on disk, rotated by EXIF data, subsampled by powers
		// of two and decoded as RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		closeSelectFilesReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (att_ll != null)
					att_ll.setVisibility(View.GONE);
				// Runs even when the panel was already hidden, returning the plus icon to its
				// unrotated angle.
				rotateOpenAttBtn(45, 0);
				if (mPanelLayout != null)
					mPanelLayout.setVisibility(View.GONE);
			}
		};
		context.registerReceiver(closeSelectFilesReceiver, new IntentFilter(
				ACTION_CLOSE_FILESBAR_RECEIVER));
	}

	/**
	 * Shows thumbnails for a batch of attachments and records them in the tag of file_container_ll
	 * keyed by R.id.file_container_ll. With isClear the old views and list are dropped first,
	 * which is how an edited list from SelectFileViewActivity replaces the strip. A null or empty
	 * batch only hides the strip and clears isAttPanelShow; the tag is left as it was unless
	 * isClear also ran.
	 */
	private void genFileView(ArrayList<Attachment> imgsAttachs, boolean isClear) {
		isAttPanelShow = true;
		file_container_ll.setVisibility(View.VISIBLE);
		if (isClear) {
			file_container_inner_ll.removeAllViews();
			file_container_ll.setTag(R.id.file_container_ll, null);
		}
		if (imgsAttachs == null || imgsAttachs.size() == 0) {
			file_container_ll.setVisibility(View.GONE);
			isAttPanelShow = false;
		} else {
			// The first batch becomes the tag list itself, and later batches are appended to that
			// same list object, so it accumulates until the strip is sent or cleared.
			ArrayList<Attachment> atts = (ArrayList<Attachment>) file_container_ll
					.getTag(R.id.file_container_ll);
			if (atts == null) {
				file_container_ll.setTag(R.id.file_container_ll, imgsAttachs);
			} else {
				atts.addAll(imgsAttachs);
			}
			((View) open_att_Btn.getParent()).setVisibility(View.VISIBLE);
			sendIvBtn.setVisibility(View.GONE);
			// Thumbnails are 30dp squares spaced by a 10dp right margin; one LayoutParams instance
			// is shared by every view in the batch.
			int size = Util.dp2Pixel(context, 30);
			int mg = Util.dp2Pixel(context, 10);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,
					size);
			lp.rightMargin = mg;
			for (Attachment att : imgsAttachs) {
				ImageView vi = new ImageView(context);
				vi.setLayoutParams(lp);
				if (att.fileType == AttState.TYPE_IMG) {
					imageLoader.displayImage("file://" + att.localPath,
							vi, options);
				} else {
					int fileType = FileListActivity
							.getSmallImageId(att.localPath);
					vi.setImageResource(fileType);
				}

				vi.setAdjustViewBounds(true);
				vi.setScaleType(ScaleType.FIT_XY);
				file_container_inner_ll.addView(vi);
			}
		}

	}

	public void setVideoChatVisable(boolean enable) {
		if (enable) {
			video_chat_ll.setVisibility(View.VISIBLE);
		} else {
			video_chat_ll.setVisibility(View.GONE);
		}

	}

	/**
	 * Inflates fragment_reply_bar into this vertical LinearLayout and caches its children; the
	 * nudge row and the attachment strip start hidden.
	 */
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// 加载布局文件 fragment_reply_bar.xml
		View.inflate(getContext(), R.layout.fragment_reply_bar, this);
		// 设置布局背景色
		setBackgroundColor(context.getResources()
				.getColor(R.color.white_bg_color));
		voiceIvBtn = (ImageView) findViewById(R.id.voiceIvBtn);
		open_att_Btn = (ImageView) findViewById(R.id.open_att_Btn);
		sendIvBtn = (Button) findViewById(R.id.sendIvBtn);
		open_face_btn = (ImageView) findViewById(R.id.open_face_btn);
		reply_content_et = (EditText) findViewById(R.id.reply_content_et);
		record_voice_btn = (Button) findViewById(R.id.record_voice_btn);
		att_ll = (LinearLayout) findViewById(R.id.att_ll);
		faces_gv = (GridView) findViewById(R.id.faces_gv);
		picture_btn = (ImageView) findViewById(R.id.picture_btn);
		photo_btn = (ImageView) findViewById(R.id.photo_btn);
		video_btn = (ImageView) findViewById(R.id.video_btn);
		file_btn = (ImageView) findViewById(R.id.file_btn);
		tuwen_btn = (ImageView) findViewById(R.id.tuwen_btn);
		tuwen_ll = (LinearLayout) findViewById(R.id.tuwen_ll);
		doudong_btn = (ImageView) findViewById(R.id.doudong_btn);
		douyidou_ll = (LinearLayout) findViewById(R.id.douyidou_ll);
		// Remains hidden until showDouYiDou is called.
		douyidou_ll.setVisibility(View.GONE);
		video_chat_ll = (LinearLayout) findViewById(R.id.video_chat_ll);
		video_chat_btn1 = (ImageView) findViewById(R.id.video_chat_btn1);
		// 初始化表情文字替换器
		faceParser = new TextForTextToImage(context);
		// 初始化GridView的表情显示
		mGVFaceAdapter = new GridViewFaceAdapter(context);
		faces_gv.setAdapter(mGVFaceAdapter);
		mPanelLayout = (PanelLayout) findViewById(R.id.fl_panel);

		file_container_ll = (LinearLayout) findViewById(R.id.file_container_ll);
		file_container_ll.setVisibility(View.GONE);

		file_container_inner_ll = (LinearLayout) findViewById(R.id.file_container_inner_ll);
		file_send_tv = (TextView) findViewById(R.id.file_send_tv);
		// On the constructor path isTextMode still holds its default false here, so text mode
		// takes effect only when setReplyTextModel is called later.
		if (isTextMode)
			setReplyTextModel();
	}

	public void setRequestInfoImpl(RequestInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	public void setSmsCheckDisable() {
		if (smsView != null) {
			smsView.setCheckDisable();
		}
	}

	/**
	 * Creates the SMS section once and re-shows its container on each call. Its user source
	 * converts the current atUsers into PersonInfo each time it is asked, returning an empty list
	 * when atUsers is null. Its checkbox listener pre-selects recipients from requestInfoImpl when
	 * the box is checked.
	 */
	public void initSmsView() {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		if (sms_parent_rl != null) {
			sms_parent_rl.setVisibility(VISIBLE);
			if (smsView == null) {
				smsView = new SmsView(context, sms_parent_rl,
						new GetSMSUsersListener() {
							private List<PersonInfo> personInfos;

							@Override
							public List<PersonInfo> getSmsUsers() {
								personInfos = new ArrayList<PersonInfo>();
								if (UIReplyBarView.this.atUsers != null) {
									for (AtActivity.AtUser atUser : UIReplyBarView.this.atUsers) {
										PersonInfo p = new PersonInfo();
										p.setAvator(atUser.avator);
										p.setRoleName(atUser.role);
										p.setUserName(atUser.userName);
										p.setUserId(atUser.userId);
										personInfos.add(p);
									}
								}
								return personInfos;
							}
						});
				smsView.init();
				smsView.setOnSmsCheckboxCheckedListener(new OnSmsCheckboxCheckedListener() {

					@Override
					public void onSmsCheckboxChecked(boolean isChecked) {

						// Checking the box with request data present picks the other side of the
						// request: if the logged-in user is among the BEIREQUESTUSER entries, the
						// defaults become the REQUESTUSER entries, otherwise the BEIREQUESTUSER
						// entries; unchecking changes nothing.
						if (isChecked && requestInfoImpl != null) {
							List<RequestUserInfoImpl> beRequestUsers = requestInfoImpl
									.getUsers().get(
											RequestUserRole.BEIREQUESTUSER
													.getValue());
							List<RequestUserInfoImpl> requestUsers = requestInfoImpl
									.getUsers().get(
											RequestUserRole.REQUESTUSER
													.getValue());
							boolean isRequest = false;
							// The logged-in user's id from XmppManager is compared by value
							// against each entry's user id.
							int iUserId = XmppManager.getInstance().getUserId();
							if (beRequestUsers != null
									&& beRequestUsers.size() > 0) {
								for (RequestUserInfoImpl berequestUserInfo : beRequestUsers) {
									if (berequestUserInfo.getUserId() == iUserId) {
										isRequest = true;
										break;
									}

								}
							}

							if (isRequest) {
								if (requestUsers != null
										&& requestUsers.size() > 0) {
									// For each requester entry the full requester list is rebuilt
									// and set as the defaults, so the defaults end up holding
									// every requester with id and name only.
									for (RequestUserInfoImpl impl : requestUsers) {
										List<PersonInfo> personInfos = new ArrayList<>();
										for (int i = 0; i < requestUsers.size(); i++) {
											RequestUserInfoImpl user = requestUsers
													.get(i);
											PersonInfo person = new PersonInfo();
											person.setUserId(user.getUserId());
											person.setUserName(user
													.getUsername());
											personInfos.add(person);
										}
										setDefaultSmsUsers(personInfos);
									}
								}
							} else {
								if (beRequestUsers != null
										&& beRequestUsers.size() > 0) {
									List<PersonInfo> personInfos = new ArrayList<>();
									for (int i = 0; i < beRequestUsers.size(); i++) {
										RequestUserInfoImpl user = beRequestUsers
												.get(i);
										PersonInfo person = new PersonInfo();
										person.setUserId(user.getUserId());
										person.setUserName(user.getUsername());
										personInfos.add(person);
									}
									setDefaultSmsUsers(personInfos);
								}
							}

						}
					}
				});
			}

		}
	}

	/**
	 * Replaces the listener installed by initSmsView; has no effect before an SmsView exists.
	 */
	public void setOnSmsCheckboxCheckedListener(
			OnSmsCheckboxCheckedListener onSmsCheckboxCheckedListener) {
		if (smsView != null)
			smsView.setOnSmsCheckboxCheckedListener(onSmsCheckboxCheckedListener);
	}

	// 设置默认短信发送用户
	public void setDefaultSmsUsers(List<PersonInfo> list) {
		if (smsView != null)
			smsView.setDefaultUsers(list);
	}

	/**
	 * Always builds a new SmsView, replacing any earlier one; its user source returns null, so
	 * recipients come only from allUsers, which are set as defaults before init runs.
	 */
	public void initAssignSmsView(List<PersonInfo> allUsers,
			boolean isShowSelectUserButton) {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		if (sms_parent_rl != null) {
			sms_parent_rl.setVisibility(VISIBLE);

			smsView = new SmsView(context, sms_parent_rl,
					new GetSMSUsersListener() {

						@Override
						public List<PersonInfo> getSmsUsers() {
							return null;
						}
					});
			smsView.setDefaultUsers(allUsers);
			smsView.setSelectUserBtnVisiable(isShowSelectUserButton);
			// Colour passed to SmsView for its select-user text.
			smsView.setSelectUserTextColor(Color.parseColor("#2C679D"));
			smsView.init();
		}
	}

	/**
	 * Also switches the plus button from opening the rich-text editor to toggling the attachment
	 * panel.
	 */
	public void hiddenTuWenButton() {
		isDirectOpenTuWenActivity = false;
		tuwen_ll.setVisibility(View.GONE);
	}

	public void showDouYiDou() {
		douyidou_ll.setVisibility(VISIBLE);
	}

	private void initEvent() {
		// The clicked position indexes R.array.default_smiley_texts, so the face adapter's order
		// must match that array; the parsed face text is inserted at the cursor.
		faces_gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String[] mSmileyTexts = getResources().getStringArray(
						R.array.default_smiley_texts);
				String text12 = mSmileyTexts[position];
				int index = reply_content_et.getSelectionStart();
				Editable editable = reply_content_et.getText();
				editable.insert(index, faceParser.replace(text12));
			}
		});
		reply_content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reacts only when @ is enabled and the module allows it. Insertions of more than
				// one character, such as pastes, are skipped, and deletions have count 0 so the
				// loop never runs. Example: typing "@" gives count 1 and opens the picker; pasting
				// "a@b" gives count 3 and does nothing.
				if (isAtEnable && s != null && isAllowUseAtFunction()) {
					if (count > 1)
						return;
					CharSequence t = s.subSequence(start, start + count);
					for (int i = 0; i < t.length(); i++) {
						if (t.charAt(i) == '@') {
							// A registered OnAtEditTextChangedListener takes over from the
							// built-in AtActivity launch.
							if (!isAlreadyShowAtActivity) {
								isAlreadyShowAtActivity = true;
								if (onAtEditTextChangedListener != null) {
									onAtEditTextChangedListener
											.onTextChanged();
								} else {
									showAtActivity();
								}

							}
							break;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Outside text mode: empty text shows the plus button; non-empty text shows the
				// send button unless attachments are pending, in which case the plus button stays
				// and send stays hidden.
				if (!isTextMode) {
					if (reply_content_et.getText().length() > 0) {
						((View) open_att_Btn.getParent()).setVisibility(View.GONE);
						sendIvBtn.setVisibility(View.VISIBLE);
						if (isAttPanelShow) {
							((View) open_att_Btn.getParent()).setVisibility(View.VISIBLE);
							sendIvBtn.setVisibility(View.GONE);
						}
					} else {
						((View) open_att_Btn.getParent()).setVisibility(View.VISIBLE);
						sendIvBtn.setVisibility(View.GONE);
					}
				}

			}
		});

		reply_content_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus closes the attachment panel, opens mPanelLayout with the emoji grid hidden
				// and raises the keyboard; losing focus hides mPanelLayout.
				if (hasFocus) {
					if (att_ll.getVisibility() == VISIBLE) {
						att_ll.setVisibility(View.GONE);
						rotateOpenAttBtn(45, 0);
					}
					mPanelLayout.setVisibility(View.VISIBLE);
					faces_gv.setVisibility(View.GONE);
					KeyboardUtil.showKeyboard(reply_content_et);
				} else {
					mPanelLayout.setVisibility(View.GONE);
				}
			}
		});
		// One click listener serves every button and dispatches on the view id.
		OnClickListener btnListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.doudong_btn:
					// Without a nudge listener the click is ignored and the bars stay open.
					if (onSendDouYiDouBtnClickListener != null) {
						onSendDouYiDouBtnClickListener
								.onSendDouYiDouBtnClick();
						closeBottomOpenedBar();
					}
					break;
				case R.id.file_btn:
					// The chosen files return through onActivityResult under REQUEST_CODE_FILE and
					// are added to the pending strip.
					Intent i = new Intent(context, FileManagerActivity.class);
					((Activity) context).startActivityForResult(i, AttSelectedResult.REQUEST_CODE_FILE);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.file_container_inner_ll:
					// Opens the pending list for editing; the result comes back as
					// REQUEST_CODE_VIEW_FILES and replaces the strip through genFileView with
					// isClear set.
					final ArrayList<Attachment> attachs = (ArrayList<Attachment>) file_container_ll
							.getTag(R.id.file_container_ll);
					if (attachs != null) {
						i = new Intent(context, SelectFileViewActivity.class);
						i.putExtra("selectedAtts", attachs);
						((Activity) context).startActivityForResult(i, AttSelectedResult.REQUEST_CODE_VIEW_FILES);
					}
					break;
				case R.id.file_send_tv:
					// Hands the pending list to the listener and then empties the strip and its
					// tag; with no pending list a toast asks the user to choose attachments.
					if (onSelectedAttachmentResultListener != null) {
						final ArrayList<Attachment> atts = (ArrayList<Attachment>) file_container_ll
								.getTag(R.id.file_container_ll);
						if (atts != null) {
							onSelectedAttachmentResultListener
									.onSelectedAttachmentResult(atts);
							isAttPanelShow = false;
							file_container_inner_ll.removeAllViews();
							file_container_ll.setTag(R.id.file_container_ll,
									null);
							file_container_ll.setVisibility(View.GONE);
						} else {
							Toast.makeText(getContext(), "请选择要发送的附件",
									Toast.LENGTH_SHORT).show();
						}

					}

					// Runs apart from the attachment branch, so one tap can send both attachments
					// and any typed text, and the text goes out even when no attachment listener
					// is set.
					String replyContent = reply_content_et.getText()
							.toString();
					if (!Util.isNullOrEmpty(replyContent)) {
						if (onSendBtnClickListener != null) {
							onSendBtnClickListener.onSendBtnClick(
									reply_content_et, replyContent);
						}
					}

					break;
				case R.id.open_att_Btn:
					// 允许直接打开图文编辑时跳转回复记录添加页面
					if (isDirectOpenTuWenActivity) {
						Intent intent = new Intent(context,
								ReplyCommentAddActivity.class);
						intent.putExtra("atusers", atUsers);
						intent.putExtra("etHint", tuWenEtHint);
						intent.putExtra("requestInfoImpl", requestInfoImpl);
						intent.putExtra("replyCommentCanSendSms",
								replyCommentCanSendSms);
						((Activity) context).startActivityForResult(intent, AttSelectedResult.REQUEST_CODE_TO_TUWEN);
					} else {
						KeyboardUtil.hideKeyboard(reply_content_et);
						faces_gv.setVisibility(View.GONE);
						mPanelLayout.setVisibility(View.GONE);

						if (att_ll.getVisibility() == View.GONE) {
							att_ll.setVisibility(View.VISIBLE);
							rotateOpenAttBtn(0, 45);
						} else {
							att_ll.setVisibility(View.GONE);
							rotateOpenAttBtn(45, 0);
						}
					}

					break;
				case R.id.open_face_btn:
					// Leaves voice mode and closes the attachment panel, then toggles
					// mPanelLayout; the grid is marked visible either way, so it shows only while
					// the panel is open.
					record_voice_btn.setVisibility(View.GONE); // 语音回复
					reply_content_et.setVisibility(View.VISIBLE);
					if (att_ll.getVisibility() == VISIBLE) {
						att_ll.setVisibility(View.GONE);
						rotateOpenAttBtn(45, 0);
					}
					if (mPanelLayout.getVisibility() == View.GONE) {
						KeyboardUtil.hideKeyboard(reply_content_et);
						mPanelLayout.setVisibility(View.VISIBLE);
					} else {
						mPanelLayout.setVisibility(View.GONE);
					}
					faces_gv.setVisibility(View.VISIBLE);
					break;
				case R.id.tuwen_btn:
					// Unlike the plus button path, only the hint is passed to the rich-text
					// editor.
					Intent intent1 = new Intent(context,
							ReplyCommentAddActivity.class);
					intent1.putExtra("etHint", tuWenEtHint);
					((Activity) context).startActivityForResult(intent1, AttSelectedResult.REQUEST_CODE_TO_TUWEN);
					break;
				case R.id.reply_content_et:
					// Tapping the already focused text box gets no focus change, so this hides the
					// attachment panel and emoji grid and shows the keyboard again.
					if (att_ll.getVisibility() == VISIBLE) {
						att_ll.setVisibility(View.GONE);
						rotateOpenAttBtn(45, 0);
					}
					faces_gv.setVisibility(View.GONE);
					KeyboardUtil.showKeyboard(reply_content_et);
					break;
				case R.id.sendIvBtn:
					String content = reply_content_et.getText().toString();
					// Empty text shows a toast and sends nothing. After a send, the mentioned
					// users and SMS defaults are reset; the text itself is left for the listener
					// to clear through the EditText it receives.
					if (content != null && !"".equals(content)) {
						if (onSendBtnClickListener != null) {
							onSendBtnClickListener.onSendBtnClick(
									reply_content_et, content);
						}
						mPanelLayout.setVisibility(View.GONE);
						selectUsers = new ArrayList<>();
						if (smsView != null) {
							smsView.setDefaultUsers(new ArrayList<PersonInfo>());
						}
					} else {
						Toast.makeText(getContext(), "请填写回复内容",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.photo_btn:
					// Broadcasts the no-lock request before leaving for the camera or gallery.
					noNeedLockApp();
					try {
						// The output path is kept both in the static field and in
						// TakePhotoPreference before launch, so onActivityResult can rebuild it
						// when the result carries no path.
						takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
						TakePhotoPreference.saveTempSavePath(takePhotoSavePath);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(takePhotoSavePath)));
						((Activity) context).startActivityForResult(intent, AttSelectedResult.REQUEST_CODE_TAKE_PHOTO);
						((Activity) context).overridePendingTransition(
								R.anim.in_from_right, R.anim.out_of_left_half);
					} catch (Exception e) {
						// Any exception while preparing or launching the camera ends here with a
						// permission toast instead of a crash.
						Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					break;
				case R.id.picture_btn:
					noNeedLockApp();
					Intent it = new Intent(Intent.ACTION_PICK, null);
					// The image picker is told to allow up to 9 images; they return as
					// REQUEST_CODE_IMAGE and go to the pending strip.
					i = new Intent(context, ImageManagerActivity.class);
					i.putExtra("selectedImageCount", 9);
					((Activity) context).startActivityForResult(i, AttSelectedResult.REQUEST_CODE_IMAGE);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.video_btn:
					showVideoDialog();
					break;
				case R.id.video_chat_btn1:
					// Type 1 opens VideoChatActivity once the server returns a catalog id.
					createVideoChat(1);
					break;
				case R.id.voiceIvBtn:
					KeyboardUtil.hideKeyboard(reply_content_et);
					// Toggles between voice and text input, swapping the icon and which of the
					// record button and text box is shown; the bottom panel closes either way.
					if (record_voice_btn.getVisibility() == View.GONE) {
						voiceIvBtn
								.setImageResource(R.drawable.selector_reply_keyboard);
						record_voice_btn.setVisibility(View.VISIBLE); // 语音回复
						reply_content_et.setVisibility(View.GONE);
					} else {
						voiceIvBtn
								.setImageResource(R.drawable.selector_reply_voice); // 语音回复
						record_voice_btn.setVisibility(View.GONE);
						reply_content_et.setVisibility(View.VISIBLE);
					}
					mPanelLayout.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		};
		voiceIvBtn.setOnClickListener(btnListener);
		open_att_Btn.setOnClickListener(btnListener);
		sendIvBtn.setOnClickListener(btnListener);
		open_face_btn.setOnClickListener(btnListener);
		record_voice_btn.setOnClickListener(btnListener);
		reply_content_et.setOnClickListener(btnListener);
		picture_btn.setOnClickListener(btnListener);
		photo_btn.setOnClickListener(btnListener);
		video_btn.setOnClickListener(btnListener);
		file_btn.setOnClickListener(btnListener);
		file_send_tv.setOnClickListener(btnListener);
		file_container_inner_ll.setOnClickListener(btnListener);
		tuwen_btn.setOnClickListener(btnListener);
		doudong_btn.setOnClickListener(btnListener);
		video_chat_btn1.setOnClickListener(btnListener);
		// Starts recording only for a press still held after the long-press timeout. Each down
		// increments mCounter and each run decrements it, so only the latest press's runnable can
		// reach 0. Example: hold past the timeout, counter 1 to 0, not released, recording starts;
		// a quick tap sets isReleased first, so the runnable reaches 0 and does nothing.
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				mCounter--;
				if (mCounter <= 0 && !isReleased) {
					if (voiceView != null)
						voiceView.show();
					// 长按开始录音
					startAudioRecord();
				}
			}
		};

		record_voice_btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event consumes the whole gesture, so the click listener
				// set on this button never fires.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.i(tag, "dx: " + event.getX() + ",dy: " + event.getY());

					// Posted through the handler, so onTouchDown runs after this touch callback
					// returns.
					handler.sendEmptyMessage(OnVoiceButtonTouchListener.TOUCH_TOWN);

					// 释放唤醒锁
					try {
						// Any earlier lock is released before a new screen-bright lock is
						// acquired, so at most one is held while the finger is down.
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					PowerManager pm = (PowerManager) context
							.getSystemService(Context.POWER_SERVICE);
					wakeLock = pm.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag);
					wakeLock.acquire();

					record_voice_btn
							.setBackgroundResource(R.drawable.reply_button_voice_press);
					record_voice_btn
							.setTextColor(android.graphics.Color.WHITE);
					record_voice_btn.setText("松开      结束");
					// 触发长按事件
					mCounter++;
					isReleased = false;
					// The system long-press timeout decides how long the finger must stay down
					// before recording starts.
					postDelayed(mLongPressRunnable,
							ViewConfiguration.getLongPressTimeout());
					break;
				case MotionEvent.ACTION_UP:

					Log.i(tag, "ux: " + event.getX() + ",uy: " + event.getY());

					handler.sendEmptyMessage(OnVoiceButtonTouchListener.TOUCH_UP);

					// Set before stopping so a runnable still pending from this press cannot start
					// a recording afterwards.
					isReleased = true;
					// 释放唤醒锁
					try {
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Y is relative to the button's top, so negative means above it. Releasing
					// more than 10 pixels above cancels when an overlay exists. Example: y = -15
					// cancels, y = -5 stops and keeps the recording.
					int ey = (int) event.getY();
					if (ey < 0 && Math.abs(ey) > 10 && voiceView != null) {
						// 上滑取消录音
						Log.i(tag, "取消录音");
						cancelAudioRecorder();
					} else {
						// 停止录音
						Log.i(tag, "停止录音");
						stopAudioRecorder();
					}

					record_voice_btn
							.setBackgroundResource(R.drawable.reply_button_voice_bg);
					record_voice_btn.setTextColor(getResources().getColor(
							R.color.abc_text_black_color));
					record_voice_btn.setText("按住语音回复");

					if (voiceView != null) {
						voiceView.hide();
						voiceView.setVoiceIcon(R.drawable.voice_big);
						voiceView.setVoiceTip("手指上滑，取消发送", 0);
					}

					break;
				case MotionEvent.ACTION_MOVE:

					Log.i(tag, "mx: " + event.getX() + ",my: " + event.getY());

					int fy = (int) event.getY();

					// Updates only the overlay hint; the decision to cancel is made on release.
					// Example: y = -25 shows the cancel icon and tip, y = -15 keeps the default.
					if (fy < 0 && Math.abs(fy) > TOUCH_SLOP) {
						// 执行取消动作
						if (voiceView != null) {
							voiceView.setVoiceIcon(R.drawable.reply_cancel);
							voiceView.setVoiceTip("松开手指，取消发送",
									R.drawable.voice_bg);
						}

					} else {
						// 执行默认动作
						if (voiceView != null) {
							voiceView.setVoiceIcon(R.drawable.voice_big);
							voiceView.setVoiceTip("手指上滑，取消发送", 0);
						}

					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture, such as a parent taking the touch, always discards the
					// recording and resets the button and overlay like a release.
					handler.sendEmptyMessage(OnVoiceButtonTouchListener.TOUCH_UP);
					isReleased = true;
					// 释放唤醒锁
					try {
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					cancelAudioRecorder();
					record_voice_btn
							.setBackgroundResource(R.drawable.reply_button_voice_bg);
					record_voice_btn.setTextColor(getResources().getColor(
							R.color.abc_text_black_color));
					record_voice_btn.setText("按住语音回复");
					if (voiceView != null) {
						voiceView.hide();
						voiceView.setVoiceIcon(R.drawable.voice_big);
						voiceView.setVoiceTip("手指上滑，取消发送", 0);
					}
					break;
				}

				return true;
			}
		});
	}

	/**
	 * Opens the video chat screen as the inviting side for the given catalog id.
	 */
	private void toVideoChatActivity(String catalogId) {
		final Intent intent = new Intent();
		intent.setClass(context, VideoChatActivity.class);
		intent.putExtra("isInviter", true);
		intent.putExtra("catalogId", catalogId);
		((Activity) context).startActivity(intent);
	}

	/**
	 * Sends a GET to the chat-create endpoint with the type in the path and chatUserId as
	 * "toUsers". On a result code of 0 it reads "catalogId" and, for any type except 2, opens the
	 * video chat screen; other codes show the server's "message" in a toast. Only the success
	 * callback is overridden.
	 */
	private void createVideoChat(final int type) {
		if (!TextUtils.isEmpty(chatUserId)) {
			NetManager netManager = new NetManager(context);
			HashMap<String, String> params = new HashMap<>();
			params.put("toUsers", chatUserId);
			String url = "/api/weapp/chat/create/" + type;
			netManager.get("", url, params, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res = new NetManager.JSONResult(
							response.body());
					if (res.getCode() == 0) {
						String catalogId = res.getJSONObject().getString(
								"catalogId");
						if (type != 2) {
							toVideoChatActivity(catalogId);
						}
					} else {
						String msg = JSON.parseObject(response.body())
								.getString("message");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	public void setReplyCommentCanSendSms(boolean replyCommentCanSendSms) {
		this.replyCommentCanSendSms = replyCommentCanSendSms;
	}

	// endregion

	private void showAtActivity() {
		Intent intent = new Intent();
		intent.setClass(context, AtActivity.class);
		intent.putExtra("AT_PARAM_USERS", atUsers);
		intent.putExtra("allowAtModule", allowAtModule);
		intent.putExtra("replyParamModel", replyParamModel);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE_AT);
		((Activity) context).overridePendingTransition(R.anim.in_from_bottom,
				R.anim.none);
	}

	/**
	 * 选择相机时，不允许程序加锁.
	 */
	private void noNeedLockApp() {
		Intent intent = new Intent("com.mos.base.action.LOCKAPP");
		// The extra's key is the action string itself.
		intent.putExtra(intent.getAction(), 2);
		context.sendBroadcast(intent);
	}

	/**
	 * 旋转附件打开按钮.
	 * 
	 * @param iStartDegree
	 *            开始角度.
	 * @param iToDegree
	 *            要转的角度.
	 */
	private void rotateOpenAttBtn(int iStartDegree, int iToDegree) {
		Animation roateAnimation = new RotateAnimation(iStartDegree, iToDegree,
				open_att_Btn.getWidth() / 2, open_att_Btn.getHeight() / 2);
		roateAnimation.setDuration(300);
		roateAnimation.setFillAfter(true);

		if (open_att_Btn != null)
			open_att_Btn.startAnimation(roateAnimation);
	}

	/**
	 * Builds the name from the logged-in user's name, 14 digits of local time in yyyyMMddHHmmss
	 * form and ".mp4", and also stores it in videoFileName.
	 */
	public String getFileName() {
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		String userName = userProvider.getUserNameById(XmppManager
				.getInstance().getUserId());
		videoFileName = userName
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
						.format(new Date()) + ".mp4";
		return videoFileName;
	}

	/**
	 * 打开视频录制页面
	 */
	private void showVideoDialog() {
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(context);
		int maxseconds = sharedPrefsUtils.getParam(
				"RECORD_VIDEO_TIME_LENGTH", 0).intValue();
		String tempLocalRecordPath = Environment.getExternalStorageDirectory()
				+ "/cms/record/temp/" + getFileName();
		Intent intent = new Intent(context, FFmpegRecordActivity.class);
		intent.putExtra("max", maxseconds);
		intent.putExtra("file", tempLocalRecordPath);
		intent.putExtra("fileName", videoFileName);
		((Activity) context).startActivityForResult(intent, AttSelectedResult.REQUEST_CODE_VIDEO);
		((Activity) context).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	/**
	 * Releases a wake lock still held if the view leaves the window while the record button is
	 * pressed.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetachedFromWindow();
	}

	// region record audio

	private final VoiceRecordManager recordManager = new VoiceRecordManager();
	private WakeLock wakeLock;

	private void startAudioRecord() {
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		String userName = userProvider.getUserNameById(XmppManager
				.getInstance().getUserId());
		// Same naming scheme as getFileName with ".mp3"; the name is appended directly to
		// AttLocalPath.tempLocalRecordPath with no separator added.
		String fileName = userName
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
						.format(new Date()) + ".mp3";
		String outputPath = AttLocalPath.tempLocalRecordPath + fileName;
		recordManager.setOutputPath(outputPath);
		recordManager
				.setVoiceRecordListener(new VoiceRecordManager.OnVoiceRecordListener() {
					@Override
					public void onRecordSuccess(RecordInfo recInfo) {
						// Lengths are milliseconds and divided as integers: 1999 ms gives 1 and is
						// rejected as too short, 2000 ms gives 2 and is accepted. The stored
						// timeLength is whole seconds, so 3700 ms becomes 3.
						if (recInfo.timeLenght / 1000 < 2) {
							Toast.makeText(getContext(), "录音时间太短",
									Toast.LENGTH_SHORT).show();
						} else {
							ArrayList<Attachment> atts = new ArrayList<>();
							Attachment att = new Attachment(null, null, null);
							att.fileext = recInfo.fileExt;
							att.fileName = recInfo.fileName;
							att.localPath = recInfo.outputPath;
							att.fileType = AttState.TYPE_MEDIA_VOICE;
							att.timeLength = recInfo.timeLenght / 1000;
							att.origin = 1;
							atts.add(att);
							// The voice listener wins when both are set; with neither, the
							// recording is dropped.
							if (onVoiceRecordFinishListener != null) {
								onVoiceRecordFinishListener
										.onVoiceRecordFinish(atts);
							} else if (onSelectedAttachmentResultListener != null) {
								onSelectedAttachmentResultListener
										.onSelectedAttachmentResult(atts);
							}
						}

					}

					@Override
					public void onRecordStart(RecordInfo recordInfo) {
						if (voiceView != null) {
							voiceView.setRecordInfo(recordInfo);
							voiceView.start();
						}
					}

					@Override
					public void onRecordFailure(RecordInfo recordInfo) {
						Toast.makeText(context, "录音失败！", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void recordVolumn(double volumn) {
						// Volume callbacks reach the overlay only while the manager reports it is
						// recording.
						if (recordManager.isRecording()) {
							if (voiceView != null)
								voiceView.updateVolumnView(volumn);
						}
					}
				});
		// An IOException from start is only logged; the user sees no toast in that case.
		try {
			recordManager.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void cancelAudioRecorder() {
		// Sets the manager's cancel flag before the same stop path a normal release uses.
		recordManager.setCancel(true);
		stopAudioRecorder();
	}

	private void stopAudioRecorder() {
		if (recordManager != null)
			recordManager.stop();
	}

	// endregion

	// region 延迟关闭底部 附件栏
	public void delayCloseBottomOpenedBar() {
		// Closes the bars after a 1200 ms delay, posted on this view.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				closeBottomOpenedBar();
			}
		}, 1200);
	}

	public void setDispAtUser() {
		// Requires an SmsView to exist already.
		smsView.disableChangeDispAt(true);
	}

	/**
	 * Returns true when the attachment panel or the bottom panel was open and has been hidden,
	 * false when nothing changed.
	 */
	public boolean closeBottomOpenedBar() {
		boolean f = false;
		if (att_ll != null && att_ll.getVisibility() == View.VISIBLE) {
			att_ll.setVisibility(View.GONE);
			rotateOpenAttBtn(45, 0);
			f = true;
		}
		if (mPanelLayout.getVisibility() == View.VISIBLE) {
			mPanelLayout.setVisibility(View.GONE);
			faces_gv.setVisibility(View.GONE);
			f = true;
		}
		return f;
	}

	// endregion

	public int canSendSms() {
		// Passes through SmsView's value, or 0 when no SMS section was created.
		if (smsView != null) {
			return smsView.canSendSms();
		} else {
			return 0;
		}
	}

	public String getSmsSelectedUserids() {
		if (smsView != null) {
			return smsView.getUserIds();
		} else {
			return "";
		}
	}

	/**
	 * Returns the live list, which is replaced by a new empty one after each send.
	 */
	public List<AtActivity.AtUser> getAllSelectUsers() {
		return selectUsers;
	}
	public void clearAllSelectUsers()
	{
		selectUsers.clear();
	}
	/**
	 * Records a picked @ user and adds them to the SMS defaults. count ends as the index of the
	 * first entry with the same userId, or the list size when none matches, so a user already
	 * present is ignored. The all-members entry expands to every candidate in atUsers and then
	 * clears the SMS user name display. Example: selectUsers [A], pick B gives count 1 equal to
	 * size, so B is added; picking A again gives count 0 and changes nothing.
	 */
	private void add2SelectUsers(AtUser atUser) {
		int count = 0;
		for (AtUser user : selectUsers) {
			if (user.userId == atUser.userId)
				break;
			count++;
		}

		if (selectUsers.size() == 0) {
			// atusers添加 该@成员sms默认选中
			List<PersonInfo> users = new ArrayList<>();
			if (atUser.userName.equals("全体成员")) {
				List<AtUser> allusers = getAtUsers();
				for (int i = 0; i < allusers.size(); i++) {
					AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();
					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);
					users.add(personInfo);
					selectUsers.add(user);
				}
			} else {
				selectUsers.add(atUser);
				// 添加原有数据
				PersonInfo personInfo = new PersonInfo();
				personInfo.setUserId(atUser.userId);
				personInfo.setUserName(atUser.userName);
				personInfo.setRoleId(atUser.roleId);
				// With a first ordinary pick, the defaults become SmsView's current selection plus
				// this user.
				users = smsView.getSelectedUsers();
				users.add(personInfo);
			}
			smsView.setDefaultUsers(users);
			if (atUser.userName.equals("全体成员")) {
				smsView.clearUserName();
			}

		} else {
			if (count == selectUsers.size()) {
				// atusers添加 该@成员sms默认选中
				List<PersonInfo> users = new ArrayList<>();
				if (atUser.userName.equals("全体成员")) {
					List<AtUser> allusers = getAtUsers();
					for (int i = 0; i < allusers.size(); i++) {
						AtUser user = allusers.get(i);
						PersonInfo personInfo = new PersonInfo();
						personInfo.setUserId(user.userId);
						personInfo.setUserName(user.userName);
						personInfo.setRoleId(user.roleId);
						users.add(personInfo);
						selectUsers.add(user);
					}
				}

				else {
					selectUsers.add(atUser);
					users = smsView.getSelectedUsers();

					// Merges every mentioned user missing from SmsView's current selection into
					// it, so earlier mentions are restored as well.
					for (int i = 0; i < selectUsers.size(); i++) {
						AtUser user = selectUsers.get(i);
						if (!isInList(users, user)) {
							PersonInfo personInfo = new PersonInfo();
							personInfo.setUserId(user.userId);
							personInfo.setUserName(user.userName);
							personInfo.setRoleId(user.roleId);
							users.add(personInfo);
						}
					}
				}

				smsView.setDefaultUsers(users);
				if (atUser.userName.equals("全体成员")) {
					smsView.clearUserName();
				}

			}
		}

	}

	/**
	 * Compares ids by their string forms. Example: PersonInfo id 7 and AtUser id 7 both become "7"
	 * and match.
	 */
	private boolean isInList(List<PersonInfo> users, AtUser user) {

		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < users.size(); i++) {
			String id = "" + users.get(i).getUserId();
			ids.add(id);
		}
		return ids.contains("" + user.userId);
	}

	/**
	 * Users mentioned since the last send; filled by add2SelectUsers.
	 */
	List<AtUser> selectUsers = new ArrayList<>();

	/**
	 * The host Activity must call this from its own onActivityResult. The @ guard is reset first
	 * for every result. SMS request codes go to SmsView whatever the result code; anything else is
	 * handled only on RESULT_OK.
	 */
	public void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		isAlreadyShowAtActivity = false;
		if (requestCode == SmsView.smsView_request_code) {
			if (smsView != null) {
				smsView.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			if (resultCode == Activity.RESULT_OK) {
				if (REQUEST_CODE_AT == requestCode) {
					// The chosen name and a trailing space are inserted at the current cursor, and
					// only while the text box is enabled.
					if (data != null && reply_content_et.isEnabled()) {
						AtActivity.AtUser atUser = (AtActivity.AtUser) data
								.getSerializableExtra("AT_SELECTED_USER_RESULT");
						if (atUser != null) {
							int index = reply_content_et.getSelectionStart();
							Editable editable = reply_content_et.getText();
							editable.insert(index, atUser.userName + " ");

							add2SelectUsers(atUser);

						}
					}
				} else {

					// Camera apps given EXTRA_OUTPUT may return no Intent; the key "output" is the
					// value of MediaStore.EXTRA_OUTPUT, so the substitute feeds the path lookup
					// below.
					if (data == null) {
						data = new Intent();
						data.putExtra("output", takePhotoSavePath);
					}
					if (moduleType == 1) {
						if (AttSelectedResult.REQUEST_CODE_TAKE_PHOTO == requestCode) {
							// 拍照
							String outputPath = data
									.getStringExtra(MediaStore.EXTRA_OUTPUT);
							if (outputPath == null) {// 版本不同，路径处理不一样
								outputPath = data.getDataString();
								if (outputPath != null) {
									try {
										outputPath = URLDecoder.decode(
												outputPath, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}
							if (outputPath == null) {
								outputPath = TakePhotoPreference
										.getTempSavePath();
							}
							if (outputPath != null) {
								outputPath = outputPath.replace("file:///", "");

							}
							// SendPictureActivity's result returns here under REQUEST_CODE_PHOTO,
							// a different code, so it takes the upload branch below.
							data = new Intent();
							data.setClass(context, SendPictureActivity.class);
							data.putExtra(
									SendPictureActivity.PARAM_IMG_PATH,
									outputPath);
							((Activity) context).startActivityForResult(data,
									AttSelectedResult.REQUEST_CODE_PHOTO);
							((Activity) context).overridePendingTransition(
									R.anim.in_from_bottom, R.anim.none);
						} else {
							// 上传文件
							AttSelectedResult selectedResult = new AttSelectedResult(
									context);
							List<Attachment> attachs = selectedResult.process(
									requestCode, data);
							if (onSelectedAttachmentResultListener != null) {
								onSelectedAttachmentResultListener
										.onSelectedAttachmentResult(attachs);
							}
						}
					} else {// 文件上传
						if (AttSelectedResult.REQUEST_CODE_TAKE_PHOTO == requestCode) {
							String outputPath = data
									.getStringExtra(MediaStore.EXTRA_OUTPUT);
							if (outputPath == null) {// 版本不同，路径处理不一样
								outputPath = data.getDataString();
								if (outputPath != null) {
									try {
										outputPath = URLDecoder.decode(
												outputPath, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}
							if (outputPath == null) {
								outputPath = TakePhotoPreference
										.getTempSavePath();
							}
							if (outputPath != null) {
								// Here the path is also trimmed and stripped of newlines, then
								// written back under EXTRA_OUTPUT before AttSelectedResult reads
								// the Intent.
								outputPath = outputPath.replace("file:///", "")
										.trim().replaceAll("\n", "");

							}

							data.putExtra(MediaStore.EXTRA_OUTPUT, outputPath);
							AttSelectedResult selectedResult = new AttSelectedResult(
									context);
							ArrayList<Attachment> attachs = selectedResult
									.process(requestCode, data);
							// A non-empty result opens UIReplyBarFileViewActivity with the
							// attachments under REQUEST_CODE_VIEW_IMAGES; an empty one does
							// nothing.
							if (attachs != null && attachs.size() > 0) {
								data = new Intent();
								data.setClass(context,
										UIReplyBarFileViewActivity.class);
								data.putExtra("imgsAttachs", attachs);
								((Activity) context).startActivityForResult(
										data, AttSelectedResult.REQUEST_CODE_VIEW_IMAGES);
							}
						} else {
							AttSelectedResult selectedResult = new AttSelectedResult(
									context);
							ArrayList<Attachment> attachs = selectedResult
									.process(requestCode, data);
							// Results marked "from" = "share" skip the pending strip and go
							// straight to the listener.
							String from = data.getStringExtra("from");// 区分分享文件
							if (from != null && from.equals("share")) {
								if (onSelectedAttachmentResultListener != null) {
									onSelectedAttachmentResultListener
											.onSelectedAttachmentResult(attachs);
								}
							} else {
								// Gallery results always reach genFileView, whose empty case hides
								// the strip; video and file results only when non-empty; an edited
								// list replaces the strip; any other request code goes to the
								// listener.
								if (requestCode == AttSelectedResult.REQUEST_CODE_IMAGE) {
									genFileView(attachs, false);
								} else if (requestCode == AttSelectedResult.REQUEST_CODE_VIDEO
										|| requestCode == AttSelectedResult.REQUEST_CODE_FILE) {
									if (attachs != null && attachs.size() > 0) {
										genFileView(attachs, false);
									}
								} else if (requestCode == AttSelectedResult.REQUEST_CODE_VIEW_FILES) {
									ArrayList<Attachment> imgsAttachs = (ArrayList<Attachment>) data
											.getSerializableExtra("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
									genFileView(imgsAttachs, true);
								} else {
									if (onSelectedAttachmentResultListener != null) {
										onSelectedAttachmentResultListener
												.onSelectedAttachmentResult(attachs);
									}
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Hides the voice and attach button containers and shows send; afterTextChanged then leaves
	 * the buttons alone.
	 */
	public void setReplyTextModel() {
		isTextMode = true;
		((View) voiceIvBtn.getParent()).setVisibility(View.GONE);
		((View) open_att_Btn.getParent()).setVisibility(View.GONE);
		sendIvBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a View visibility constant; nothing happens before the send button is found.
	 */
	public void setReplayAddButtonState(int state) {
		if (sendIvBtn != null)
			sendIvBtn.setVisibility(state);
	}

	public EditText getEditText() {
		return reply_content_et;
	}

	public void setReplyEditContent(String content) {
		reply_content_et.setText(content);
	}

	/**
	 * Disabling swaps in plain icons tinted with a multiply filter at half alpha, removes the
	 * click listeners of the voice, face and plus buttons and disables the text box. Enabling
	 * restores the selector icons and calls initEvent again to reattach listeners. The SMS section
	 * follows either way.
	 */
	public void setReplyBarEnable(boolean isEnable) {
		if (isEnable) {
			voiceIvBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_reply_voice));
			voiceIvBtn.setColorFilter(null);
			voiceIvBtn.setAlpha(1f);
			reply_content_et.setEnabled(true);

			open_face_btn.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_reply_face));
			open_face_btn.setColorFilter(null);
			open_face_btn.setAlpha(1f);
			open_att_Btn.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_reply_plus));
			open_att_Btn.setColorFilter(null);
			open_att_Btn.setAlpha(1f);
			initEvent();

		} else {
			int grayColor = Color.parseColor("#E1E1E1");
			Drawable vd = getResources().getDrawable(R.drawable.reply_voice);
			voiceIvBtn.setImageDrawable(vd);
			voiceIvBtn.getDrawable().setColorFilter(grayColor,
					PorterDuff.Mode.MULTIPLY);
			voiceIvBtn.setAlpha(0.5f);
			voiceIvBtn.setOnClickListener(null);
			reply_content_et.setEnabled(false);

			Drawable fd = getResources().getDrawable(R.drawable.reply_face);
			open_face_btn.setImageDrawable(fd);
			open_face_btn.getDrawable().setColorFilter(grayColor,
					PorterDuff.Mode.MULTIPLY);
			open_face_btn.setAlpha(0.5f);
			open_face_btn.setOnClickListener(null);

			Drawable pd = getResources().getDrawable(R.drawable.reply_plus);
			open_att_Btn.setImageDrawable(pd);
			open_att_Btn.getDrawable().setColorFilter(grayColor,
					PorterDuff.Mode.MULTIPLY);
			open_att_Btn.setAlpha(0.5f);
			open_att_Btn.setOnClickListener(null);

		}
		if (smsView != null) {
			smsView.setEnable(isEnable);
		}

	}

	/**
	 * Receives attachments sent from the pending strip, converted by AttSelectedResult, or a voice
	 * recording when no voice listener is set.
	 */
	public interface OnSelectedAttachmentResultListener {
		void onSelectedAttachmentResult(List<Attachment> attachments);
	}

	public interface OnSendBtnClickListener {
		/**
		 * Gets the EditText along with its text so the receiver can clear or change it after
		 * sending.
		 */
		void onSendBtnClick(EditText sendEditText, String sendEditContent);
	}

	public interface OnVoiceButtonTouchListener {
		/**
		 * These codes double as the handler's message ids for forwarding touches on the record
		 * button.
		 */
		public final static int TOUCH_TOWN = 0x1;
		public final static int TOUCH_UP = 0x2;
		public final static int TOUCH_MOVE = 0x3;

		void onTouchDown();

		void onTouchUp();

		void onTouchMove();

	}

	public interface OnVoiceRecordFinishListener {
		void onVoiceRecordFinish(ArrayList<Attachment> attachments);
	}

	/**
	 * Serializable so it can travel as an Intent extra to AtActivity.
	 */
	public static class ReplyParamModel implements Serializable {
		public long modelId;
		public int userId;
		public int intentFrom;
		public int dataId;
		public String uploadUri;
	}

	/**
	 * Overlay driven during recording: shown on long press, started with the RecordInfo, fed
	 * volume levels, given icon and tip swaps while sliding and hidden on release or cancel. A
	 * resource id of 0 is passed to setVoiceTip for the default look.
	 */
	public interface VoiceView {
		void setRecordInfo(RecordInfo recordInfo);

		void show();

		void start();

		void hide();

		void updateVolumnView(double volumn);

		void setVoiceIcon(int resId);

		void setVoiceTip(String text, int resId);
	}

	public interface OnSendDouYiDouBtnClickListener {
		void onSendDouYiDouBtnClick();
	}

	public interface OnAtEditTextChangedListener {
		public void onTextChanged();
	}

	/**
	 * Net count of pending long-press runnables; see the runnable built in initEvent.
	 */
	private int mCounter;
	private Runnable mLongPressRunnable;
	private boolean isReleased;
	private VoiceView voiceView;

	/**
	 * Built with the no-argument constructor, it uses the Looper of the thread that creates the
	 * view, and delivers the down and up codes to the current OnVoiceButtonTouchListener.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case OnVoiceButtonTouchListener.TOUCH_TOWN:
				if (getOnVoiceButtonTouchListener() != null)
					getOnVoiceButtonTouchListener().onTouchDown();
				break;
			case OnVoiceButtonTouchListener.TOUCH_UP:
				if (getOnVoiceButtonTouchListener() != null)
					getOnVoiceButtonTouchListener().onTouchUp();
				break;
			}
		}
	};

	/**
	 * Set through setOnVoiceButtonTouchListener and read by the handler at delivery time, so a
	 * listener swapped mid-gesture receives the later events.
	 */
	private OnVoiceButtonTouchListener onVoiceButtonTouchListener;
}
