/*
 * Provides a text-and-attachment editor: an EditText with emoji filtering and @-mention lookup,
 * plus a list of attachments the user adds by recording voice or video, taking a photo, or picking
 * files and images. Each added file becomes a local Attachment with a negative temporary id and is
 * queued for upload shortly after it is added. Its list row is then driven by UploadTaskResult or
 * DownloadTaskResult callbacks, which find the row again by id. The host activity reads the
 * results through the getters and receives change, creation and voice-dialog events through the
 * three listener interfaces. Lifecycle order matters: onAttach supplies the context that onCreate
 * uses, and onCreate builds the adapter and manager that onCreateView and every later method rely
 * on.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.FileListActivity;
import com.cms.activity.MediaVideoActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.adapter.EditAttachmentAdapter;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.attachment.VoiceRecordManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.EmojiFilter;
import com.cms.common.FileUtil;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 仅仅fragment,会颓废
 * */
@Deprecated
public class ContentFragment222 extends Fragment {
	/**
	 * Used as the log tag, the AsyncMediaPlayer name and the wake lock tag.
	 */
	private final String tag = "ContentFragment";
	/**
	 * Bundle keys read in onCreate and onCreateView; callers must put their values under these
	 * keys before the fragment is created.
	 */
	public static final String PARAM_ATTS = "atts";
	public static final String PARAM_CONTENT = "content";
	public static final String PARAM_AT_USERS = "atUsers";
	public static final String PARAM_INTEN_FROM = "intent_from";
	public static final String PARAM_MODULE_ID = "moduleId";
	public static final String PARAM_SHOW_FACE = "showFaces";
	public static final String PARAM_ET_HINT = "PARAM_ET_HINT";
	private ImageView voice_btn;
	private ImageView file_btn;
	private ImageView picture_btn;
	private ImageView video_btn;
	private ImageView photo_btn;
	private ImageView face_btn;
	private NoScrollListView atts_lv;
	private EditText worktask_new_content;
	private EditAttachmentAdapter attachmentAdapter;//附件列表
	private boolean isShowFaces;
	private int intent_from;
	private int moduleId;
	/**
	 * Output file handed to the camera. After SendPictureActivity returns, it is replaced by that
	 * activity's "output" path.
	 */
	private String takePhotoSavePath;
	private String content;
	private View faceLine;
	
	/**
	 * Assigned only when the host is a ShareBaseActivity; for other hosts it stays null and no
	 * creation callback is sent.
	 */
	private OnContentFragmentCreatedListener onContentFragmentCreatedListener;

	private final int intent_video_request_code = 111;// 去点视频
	private final int intent_file_request_code = 112;// 去选共享文件
	private final int intent_file_image_request_code = 113;// 去选共享图片
	private final int intent_photo_request_code = 114;//文档拍照后，发送到下一界面
	private final int intent_take_photo_request_code = 115;//拍照

	/**
	 * Attachments taken from the arguments or from setAttachments, and passed to the adapter when
	 * the view is built.
	 */
	private List<Attachment> atts;
	private TextView upload_btn, cancel_btn;
	private ProgressBar loading_voice_pb;
	private ImageView image_voice_volumn_iv;
	private PopupWindow popup;
	private TextView time_tip;
	private RelativeLayout voice_top_rl;
	private TextForTextToImage textContentParser;

	/**
	 * True only between the recorder's onRecordStart callback and stopAudioRecorder. It differs
	 * from isStartVoice, which flips as soon as the dialog button is tapped.
	 */
	private boolean isRecording;
	private boolean isStartVoice;
	private int iUserId;
	private PowerManager.WakeLock wakeLock;

	private ArrayList<AtActivity.AtUser> atUsers;//任务参与人员列表

	private final TimeTip timeTipObj = new TimeTip();
	private AsyncMediaPlayer mediaPlay;
	private final AttachmentHandler sHandler =  new AttachmentHandler();
	private final VoiceRecordManager recordManager = new VoiceRecordManager();
	private AttachmentManager attachmentManager;//附件管理
	private CacheUploadFiles cachefiles;
	private Activity context;

	/**
	 * Counts down from -1, so the first local attachment gets id -1, the next -2, and so on. Each
	 * unsent file therefore has a distinct id that getAttPosition can match.
	 */
	private int tempAttId = -1;//临时附件id为负数

	/**
	 * Maps an attachment id to the transfer key "id_position". For example, id -3 at row 2 is
	 * stored as "-3_2", and that string is what cancelUpload and cancelDownload receive.
	 */
	private SparseArray<String> threadIdPositions = new SparseArray<String>();//<物理id,位置>
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // Runs after onAttach, so context is already set for the parser, manager and adapter
		 // below. Arguments are required because b is dereferenced without a check.
		 Bundle b = getArguments();
		intent_from = b.getInt(PARAM_INTEN_FROM);
		moduleId = b.getInt(PARAM_MODULE_ID);
		isShowFaces = b.getBoolean(PARAM_SHOW_FACE, false);
		textContentParser = new TextForTextToImage(context);
		// The null checks keep values already pushed in by setAttachments, setTextContent or an
		// earlier onCreate, instead of overwriting them with the arguments.
		if(atts==null){
			atts = (ArrayList<Attachment>) b.getSerializable(PARAM_ATTS);
		}
		if(content==null)
		content = b.getString(PARAM_CONTENT);
		if(atUsers==null)
		atUsers = (ArrayList<AtActivity.AtUser>) b.getSerializable(PARAM_AT_USERS);
		iUserId = XmppManager.getInstance().getUserId();
		mediaPlay = new AsyncMediaPlayer(tag);
		attachmentManager = new AttachmentManager(context,sHandler);
		attachmentAdapter = new EditAttachmentAdapter(context);
		
		LockAppReceiver.regist(context, new LockAppReceiver.LockAppInterface() {
			// activity 挂起
			@Override
			public void onLockApp(int lockType) {
				// Type 2 is the value noNeedLockApp broadcasts. It turns off app locking on the
				// host, so leaving for the camera or the image picker does not lock the app.
				if (lockType == 2) {
				if (context instanceof BaseFragmentActivity) {
						((BaseFragmentActivity) context)
								.setNeedLockApp(false);
					}
				}
			}
		});
		cachefiles = CacheUploadFiles.getInstance(context);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before anything else so that onCreate, which runs next, can build its helpers
		// with this activity.
		this.context = activity;
		super.onAttach(activity);
		if (getActivity() instanceof ShareBaseActivity) {
			// The cast assumes every ShareBaseActivity implements
			// OnContentFragmentCreatedListener.
			onContentFragmentCreatedListener = (OnContentFragmentCreatedListener) getActivity();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Turns app locking back on when the fragment becomes visible again, undoing the type-2
		// broadcast sent before the camera or picker was opened.
		if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).setNeedLockApp(true);
		}
	}
	
	//不需要锁屏
	private void noNeedLockApp(){
		// The same string is used as the action and as the extra key; the value 2 is the lock type
		// checked in onLockApp.
		Intent intent = new Intent("com.mos.base.action.LOCKAPP");
		intent.putExtra("com.mos.base.action.LOCKAPP", 2);
		context.sendBroadcast(intent);
	}
	@Override
	public void onDestroyView() {
		// Cancels every running transfer so that result callbacks do not update a list whose views
		// are gone, then drops the screen wake lock if the voice dialog left it held.
		if(attachmentManager!=null)
		attachmentManager.cancelAll();
		try {
			if(wakeLock!=null&&wakeLock.isHeld())
			wakeLock.release();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		super.onDestroyView();
	}
	
	public interface OnContentFragmentCreatedListener {
		public void onContentFragmentCreated();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout params are not applied from a
		// container.
		View view = inflater.inflate(R.layout.fragment_content, null);
		voice_btn = (ImageView) view.findViewById(R.id.voice_btn);
		video_btn = (ImageView) view.findViewById(R.id.video_btn);
		photo_btn = (ImageView) view.findViewById(R.id.photo_btn);
		file_btn = (ImageView) view.findViewById(R.id.file_btn);
		picture_btn = (ImageView) view.findViewById(R.id.picture_btn);
		faceLine = view.findViewById(R.id.face_line);
		face_btn = (ImageView) view.findViewById(R.id.face_btn);
		atts_lv = (NoScrollListView) view.findViewById(R.id.atts_lv);

		// The adapter was created in onCreate. It only receives a list here if one came from the
		// arguments or setAttachments; otherwise it keeps its own.
		if (atts != null) {
			attachmentAdapter.setList(atts);
		}
		atts_lv.setAdapter(attachmentAdapter);
		worktask_new_content = (EditText) view
				.findViewById(R.id.worktask_new_content);
		if(getArguments()!=null&&getArguments().getString(PARAM_ET_HINT)!=null)
			worktask_new_content.setHint(getArguments().getString(PARAM_ET_HINT));
		
		CharSequence tcontent = null;
		// The parser turns the stored text into a CharSequence for display; a null content leaves
		// the box empty.
		if(content!=null){
			tcontent = textContentParser.replace(content);
		}
		worktask_new_content.setText(tcontent);
		
			faceLine.setVisibility(View.VISIBLE);
			face_btn.setVisibility(View.VISIBLE);

		// Must run after every view above is found, because initEvent attaches listeners to them
		// directly.
		initEvent();
		// Fired last, so the host can safely call getContentEditText or setAttachments from the
		// callback.
		if(onContentFragmentCreatedListener != null){
			onContentFragmentCreatedListener.onContentFragmentCreated();
		}
		return view;
	}
	
	/**
	 * 转跳到@界面
	 */
	private void showAtActivity() {
		// Request code 201 is answered in onActivityResult, which appends the chosen user's name
		// to the text.
		Intent intent = new Intent();
		intent.setClass(context, AtActivity.class);
		intent.putExtra("AT_PARAM_USERS", atUsers);
		startActivityForResult(intent, 201);
		context.overridePendingTransition(R.anim.in_from_bottom,
				R.anim.none);
	}
	private void initEvent() {
		// One listener serves all six buttons and dispatches on the view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.video_btn) {
					toRecodeVideoActivity();
				} else if (v.getId() == R.id.voice_btn) { // 语音
					// Before the recording dialog opens, any voice playback and its timer are
					// stopped and the play marker is cleared, so recording and playback never
					// overlap.
					if (mediaPlay != null) {
						mediaPlay.stop();
					}
					timeTipObj.stop();
					attachmentAdapter.setPlayPosition(-1);
					attachmentAdapter.notifyDataSetChanged();
					showVoiceDialog();
				} else if (v.getId() == R.id.photo_btn) {// 拍照
					// App locking is switched off first because the camera takes the user out of
					// the app; the photo then goes through two request codes, 115 and then 114.
					noNeedLockApp();
					takePhotoSavePath = AttLocalPath.getTakePictureOutPath();

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);// 启动照相功能

					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(takePhotoSavePath)));// 将拍得的照片保存到指定地址
					startActivityForResult(intent, intent_take_photo_request_code);
				} else if (v.getId() == R.id.file_btn) {// 文件
					Intent i = new Intent(context, FileManagerActivity.class);
					startActivityForResult(i, intent_file_request_code);
				} else if (v.getId() == R.id.picture_btn) {// 图片
					noNeedLockApp();
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							null);
					intent = new Intent(context, ImageManagerActivity.class);
					startActivityForResult(intent, intent_file_image_request_code);
					context.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				} else if (v.getId() == R.id.face_btn) {
					// The face dialog inserts the chosen face into the content box itself.
					DialogUtils.showFaceChoiceDialog(context, "请选择表情",
							worktask_new_content);
				}
			}
		};
		voice_btn.setOnClickListener(onClickListener);
		video_btn.setOnClickListener(onClickListener);
		photo_btn.setOnClickListener(onClickListener);
		file_btn.setOnClickListener(onClickListener);
		picture_btn.setOnClickListener(onClickListener);
		face_btn.setOnClickListener(onClickListener);
		TextWatcher contentWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit notifies the host, but only if it implements OnContentChangeListener.
				if (context instanceof OnContentChangeListener) {
					((OnContentChangeListener) context).onContentChange();
				}

				if (atUsers != null) {
					// @
					Log.i("UIReplyBarViewinput ", s.toString());

					// count is the number of characters just inserted. Typing "@" gives count 1
					// and opens the picker, while pasting "@abc" gives count 4 and does not.
					if (s != null && count == 1) {
						CharSequence t = s.subSequence(start, start + count);
						for (int i = 0; i < t.length(); i++) {
							if (t.charAt(i) == '@') {// 输入@时跳转到@界面
								showAtActivity();
								break;
							}
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		worktask_new_content.addTextChangedListener(contentWatcher);

		// 限定输入 emoji 表情
		worktask_new_content.setFilters(new InputFilter[] { EmojiFilter.filter });

		// onItemClick2 asks to delete the row; onItemClick acts according to the attachment's
		// state.
		attachmentAdapter.setOnItemClickableListener(new EditAttachmentAdapter.OnItemClickableListener() {
			@Override
			public void onItemClick2(final View v, final int position) {
				Attachment rec = attachmentAdapter.getItem(position);
				showDeleteConfirmDialog(rec, position);
			}

			@Override
			public void onItemClick(View v, final int position) {
				final Attachment mediaRec = attachmentAdapter.getItem(position);
				// Files that are missing locally are offered for download, failed or pending
				// uploads are retried, and files that are ready are played or opened.
				if (mediaRec.state == AttState.STATE_WAIT_DOWNLOAD
						|| mediaRec.state == AttState.STATE_DOWNLOAD_FAIL) {
					showDownloadConfirmDialog(mediaRec, position);

				} else if (mediaRec.state == AttState.STATE_WAIT_UPLOAD
						|| mediaRec.state == AttState.STATE_UPLOAD_FAIL) {
					// This re-queues every pending or failed attachment, not only the tapped one.
					uploadFile();
				} else {
					if (mediaRec.fileType == AttState.TYPE_MEDIA_VOICE) {// 语音
						// A tap while any voice item is playing only stops playback, even if a
						// different item was tapped. A second tap is needed to start the new item.
						if (attachmentAdapter.getPlayPosition() != -1) {
							mediaPlay.stop();
							timeTipObj.stop();
							attachmentAdapter.setPlayPosition(-1);
							attachmentAdapter.notifyDataSetChanged();
						} else {
							mediaPlay.stop();
							// The listener is installed before play, so the prepare callback marks
							// the correct row and starts its elapsed-time display.
							mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
								@Override
								public void onPlayPrepared(
										com.cms.common.AsyncMediaPlayer.Command cmd) {
									attachmentAdapter.setPlayPosition(position);
									attachmentAdapter.notifyDataSetChanged();
									// The row is read again by position; if the list changed
									// during preparation, the timer text goes to whatever item now
									// sits there.
									final Attachment mediaRec = attachmentAdapter.getItem(position);
									timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
										@Override
										public void rest() {
											mediaRec.timeTip = "00:00:00";
										}

										@Override
										public void onTip(String values) {
											mediaRec.timeTip = values;
											attachmentAdapter.notifyDataSetChanged();
										}
									});
									// The timer counts from the moment playback is prepared, and
									// onTip pushes each new value into the row.
									timeTipObj.setStartTime(System.currentTimeMillis());
									timeTipObj.start();
								}

								@Override
								public void onPlayCompletion(
										com.cms.common.AsyncMediaPlayer.Command cmd) {
									// On completion the row loses its playing marker so the next
									// tap starts playback again.
									attachmentAdapter.setPlayPosition(-1);
									attachmentAdapter.notifyDataSetChanged();
									timeTipObj.stop();
								}

								@Override
								public void onPlayError(
										com.cms.common.AsyncMediaPlayer.Command cmd) {
									timeTipObj.stop();
								}

							});
							// The position is passed on to the player along with the local path;
							// STREAM_MUSIC plays through the media volume.
							mediaPlay.play(context, mediaRec.localPath, false,
									AudioManager.STREAM_MUSIC, position);
						}
					} else if (mediaRec.fileType == AttState.TYPE_MEDIA_VEDIO) {// 视频
						// Videos open in a separate player screen, and any other type is handed to
						// FileUtil to open by path and name.
						Intent i = new Intent(context,PlayVideoActivity.class);
						i.putExtra("VEDIO_PATH", mediaRec.localPath);
						startActivity(i);
						context.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_of_left_half);
					}else {
						FileUtil.openFile(context,mediaRec.localPath,mediaRec.fileName);
					}
				}
			}

			@Override
			public void onItemLongClick(View v, final int position) {
			}
		});

	}

	private void showDownloadConfirmDialog(final Attachment att, final int position) {
		// Shown for items in the waiting-to-download or download-failed states; confirming starts
		// downloadFiles for that row.
		DialogTitleWithContent.getInstance("提示", "本地没有文件，确认下载吗？",new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						downloadFiles(position, att);
					}
				}).show(getFragmentManager(), "DialogFragmentChat");
	}

	private void showDeleteConfirmDialog(final Attachment att,
			final int position) {
		System.out.println("showDeleteConfirmDialog: " + att.id + "_" + position);
		DialogTitleWithContent.getInstance("提示", "确认要删除吗？",new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						// Playback is stopped first so that a file being played is not removed
						// from under the player.
						if (mediaPlay != null) {
							mediaPlay.stop();
						}
						try {
							// Both transfer kinds are cancelled with the stored "id_position" key
							// before the row is removed. This way a late result cannot act on a
							// missing row.
							String positiont = threadIdPositions.get(att.id);
							attachmentManager.cancelUpload(positiont);
							attachmentManager.cancelDownload(positiont);

							threadIdPositions.delete(att.id);
							attachmentAdapter.remove(position);
							attachmentAdapter.notifyDataSetChanged();
							((OnContentChangeListener) context)
									.onContentChange();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show(getFragmentManager(), "DialogFragmentChat");
	}

	public void setTextContent(String content) {
		// The value is kept even before the view exists, and onCreateView applies it later.
		this.content = content;
		if (worktask_new_content != null) {
			CharSequence tcontent = null;
			if(content!=null){
				tcontent = textContentParser.replace(content);
			}
			worktask_new_content.setText(tcontent);
		}
	}

	public String getTextContent() {
		// Returns null until onCreateView has found the EditText.
		return worktask_new_content != null ? worktask_new_content.getText()
				.toString() : null;
	}

	public void setAttachments(List<Attachment> res) {
		// The list is kept in atts, so a call made before onCreate survives its null check and
		// reaches the adapter in onCreateView.
		atts = res;
		if (attachmentAdapter != null) {
			attachmentAdapter.setList(atts);
			attachmentAdapter.notifyDataSetChanged();
		}
	}

	public List<Attachment> getAttachments() {
		return attachmentAdapter != null ? attachmentAdapter.getList() : null;
	}

	public EditText getContentEditText() {
		return worktask_new_content;
	}

	/**
	 * Collects items that finished uploading or whose state AttState.isDownloadState accepts. An
	 * empty list is returned rather than null.
	 */
	public List<Attachment> getAllSuccessAttachments() {
		List<Attachment> successAttachments = new ArrayList<Attachment>();
		List<Attachment> atts = getAttachments();
		if (atts != null) {
			for (Attachment rec : atts) {
				if (rec.state == AttState.STATE_UPLOAD_OVER
						|| AttState.isDownloadState(rec.state))
					successAttachments.add(rec);
			}
		}
		return successAttachments;
	}

	/**
	 * 是否有正在上传的
	 */
	public boolean hasAttUploading() {
		// Stops at the first item in STATE_UPLOADING. The host can use this to hold back a submit
		// while a transfer is still running.
		boolean f = false;
		List<Attachment> atts = getAttachments();
		if (atts != null) {
			for (Attachment rec : atts) {
				if (rec.state == AttState.STATE_UPLOADING) {
					f = true;
					break;
				}
			}
		}
		return f;
	}

	public String getAllSuccessAttachmentIds() {
		// Ids are comma-joined and the trailing comma is cut. Ids 5 and 9 give "5,9,", which
		// becomes "5,9"; no successful items give "".
		StringBuffer sb = new StringBuffer();
		List<Attachment> atts = getAllSuccessAttachments();
		for (Attachment att : atts) {
			sb.append(att.id).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Unlike getAllSuccessAttachments, this leaves out downloaded items and returns only those
	 * uploaded in this session.
	 */
	public List<Attachment> getUploadSuccessAttachments() {
		List<Attachment> successAttachments = new ArrayList<Attachment>();
		List<Attachment> atts = getAttachments();
		if (atts != null) {
			for (Attachment rec : getAttachments()) {
				if (rec.state == AttState.STATE_UPLOAD_OVER)
					successAttachments.add(rec);
			}
		}
		return successAttachments;
	}

	/**
	 * 将上传成功的文件缓存到附件粘贴列表
	 */
	public void copyUploadSuccessAttachments() {
		List<Attachment> atts = getAttachments();
		if (atts != null) {
			// Opens the shared cache map, adds finished uploads whose local file still exists, and
			// writes the whole map back. Entries are keyed by fileid, so re-adding the same file
			// replaces the old entry.
			HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
			for (Attachment rec : getAttachments()) {
				if (rec.state == AttState.STATE_UPLOAD_OVER) {
					String s = AttLocalPath.localRecordPath
							+ rec.fileid + rec.fileext;
					try {
						File f = new File(rec.localPath);
						if (f.exists()) {
							CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
							uf.fileId = rec.fileid;
							uf.fileExt = rec.fileext;
							uf.localFilePath = rec.localPath;
							uf.att = rec;
							hm.put(rec.fileid, uf);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			cachefiles.cacheFile(hm);
		}
	}

	/**
	 * 到达视频录制界面
	 */
	private void toRecodeVideoActivity() {
		Intent intent = new Intent();
		intent.putExtra("userId", XmppManager.getInstance().getUserId());
		// The item id is 0 because the recording is not tied to a saved item. The
		// "activity_atuo_finish" extra ends the recorder after one capture.
		intent.putExtra("PARAM_ITEM_ID", 0L);
		intent.putExtra("intentfrom", intent_from);
		intent.putExtra("activity_atuo_finish", true);// 拍摄自动结束
		intent.setClass(context, MediaVideoActivity.class);
		startActivityForResult(intent, intent_video_request_code);
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	/**
	 * 开始下载文件
	 */
	public void downloadFiles(int position, Attachment att) {
		// Downloads are addressed by the server fileid. For fileid "abc" with fileext ".mp3", the
		// URL ends "/Attachment/DownloadFile/abc", and the file is saved as localRecordPath +
		// "abc.mp3".
		String fileName = att.fileid;
		// 保存结果处理
		DownloadTaskResult downloadResult = new DownloadTaskResult(
				position, "下载中...");
		downloadResult.recInfo = att;
		// Called directly so the row shows the downloading state before the transfer is queued.
		downloadResult.onPreExecute();

		String downloadUrl = PostUrls.HTTP_BASE
				+ "/Attachment/DownloadFile/" + fileName;
		String savePath = AttLocalPath.localRecordPath + fileName
				+ att.fileext;
		// Registered before the transfer starts, so a delete during the download can find its key.
		threadIdPositions.put(att.id, att.id + "_" + position);
		DownloadParam param = new DownloadParam(position, att.id,
				downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(param);
	}


	/**
	 * 开始文件上传
	 */
	private void uploadFile() {
		// Builds one UploadParam for each item waiting or failed, then hands the whole batch to
		// the manager in one call.
		List<UploadParam> ups = new ArrayList<UploadParam>();
		for (int i = 0; i < attachmentAdapter.getCount(); i++) {
			Attachment info = attachmentAdapter.getItem(i);
			if (info.state == AttState.STATE_WAIT_UPLOAD
					|| info.state == AttState.STATE_UPLOAD_FAIL) {
				HashMap<String, String> formParams = new HashMap<String, String>();
				formParams.put("userId", String.valueOf(XmppManager
						.getInstance().getUserId()));
				formParams.put("model", String.valueOf(moduleId));
				// Voice and video send origin "1" with their length in seconds as size; other
				// files send origin "0" with their byte length.
				if (info.fileType == AttState.TYPE_MEDIA_VOICE || info.fileType == AttState.TYPE_MEDIA_VEDIO) {// 文件为语音或视频文件
					formParams.put("origin", "1");
					formParams.put("size", String.valueOf(info.timeLength));// 时长
				} else {
					formParams.put("origin", "0");// 上传文件
					formParams.put("size",
							String.valueOf(new File(info.localPath).length()));
				}
				// 保存结果处理
				UploadTaskResult taskResult = new UploadTaskResult(
						i, "待上传");
				taskResult.recInfo = info;
				// onPreExecute sets STATE_UPLOADING at once. A second uploadFile call, such as a
				// tap arriving while a delayed upload fires, then skips this item.
				taskResult.onPreExecute();

				String queryUrl = PostUrls.HTTP_BASE
						+ "/Attachment/QueryFile2";
				String postUrl = PostUrls.HTTP_BASE
						+ "/Attachment/PostFile2";

				// The row index i is baked into the key, for example "-2_1", matching the position
				// the task result starts from.
				threadIdPositions.put(info.id, info.id + "_" + i);
				UploadParam param = new UploadParam(i, info.id,
						info.localPath, queryUrl, postUrl,
						formParams, taskResult);
				ups.add(param);
			}
		}
		// If nothing is pending, no request is made.
		if (ups.size() > 0) {
			attachmentManager.uploadFiles(ups,new AuthorityRunnable.OnAuthorityListener() {
				@Override
				public void authoritySuccess(String fileToken, int position) {
				}

				@Override
				public void authorityFailure() {
					// On authorization failure every item queued for upload (state 4) is set to 7,
					// so tapping it later queues it again as an upload. The list is not refreshed
					// here.
					for (int i = 0; i < attachmentAdapter.getCount(); i++) {
						Attachment info = attachmentAdapter.getItem(i);
						if (info.state == AttState.STATE_UPLOADING) {
							info.state = AttState.STATE_UPLOAD_FAIL;
						}
					}
				}
			});
		}
	}

	/**
	 * 更加文件相关信息，将相关文件信息添加到适配器中。
	 * @param filePath
	 * @param fileType
	 * @param timelenght
	 */
	private void addFileToAdapter(String filePath, int fileType,long timelenght) {
		// The extension is stored with a leading dot, so it can be added directly to a fileid to
		// form a file name.
		String fileName = FileListActivity.getPathFileName(filePath);
		String fileext = "." + FileListActivity.getSuffix(fileName);
		Attachment rec = new Attachment(null, null, null);
		// Takes the current counter and then decrements it, so ids -1, -2 and -3 go to the first
		// three added files.
		rec.id = tempAttId--;
		rec.localPath = filePath;
		rec.fileType = fileType;
		File file = new File(filePath);
		// For media, the length comes from file metadata in milliseconds and is stored in whole
		// seconds, so 12500 ms becomes 12. Only non-media files get a name and byte length here.
		if (fileType == AttState.TYPE_MEDIA_VEDIO || fileType == AttState.TYPE_MEDIA_VOICE) {
			rec.timeLength = Util.getMediaMataTime(filePath) / 1000; // 秒
		} else {
			rec.fileName = fileName;
			rec.fileLength = file.length();
		}
		String[] fileSize = FileListActivity.getFormatFilesLength(file.length());
		rec.fileSize = fileSize[0] + fileSize[1];
		rec.fileext = fileext;
		// New rows start as waiting to upload, which is the state uploadFile picks up.
		rec.state = AttState.STATE_WAIT_UPLOAD;
		rec.loaddingtip = "待上传";
		attachmentAdapter.add(rec);
		attachmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Ties an upload's progress and result to its row. The row is found again through recInfo's id
	 * because rows can be removed or moved while the upload runs.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		public Attachment recInfo;

		protected UploadTaskResult(int position,String tip, long... data) {
			super(position,tip,data);
		}

		@Override
		protected void onCancel() {
			// On cancel, the row's tip goes back to the tip this result was created with.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			// Uses the creation-time position directly, which is valid because it runs in the same
			// pass that read that row.
			Attachment info = attachmentAdapter.getItem(position);
			info.state = AttState.STATE_UPLOADING;
			info.loaddingtip = tip;
			attachmentAdapter.notifyDataSetChanged();
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			// Progress is drawn only if the attachment is still in the list; a deleted row returns
			// -1 and is skipped.
			int i = getAttPosition(recInfo);
			Log.i(ContentFragment.class.getName(), "position >= attachmentAdapter.getCount(): "+ i);
			if (i >= 0) {
				attachmentAdapter.updateAttTip(atts_lv, i, tip);
			}
			return null;
		}

		@Override
		protected void onPostExecute() {
			// The position is refreshed because earlier rows may have been deleted since the
			// upload began.
			position = getAttPosition(recInfo);
			if (position >= 0) {
				Attachment info = attachmentAdapter.getItem(position);
				// data[0] equal to 1 means success. The server reply is parsed first so that
				// fileid, fileName and fileext are filled in before the row and the cache use
				// them.
				if (data[0] == 1) {// 上传成功
					// 解析json
					parseJsonResult();
					info.state = AttState.STATE_UPLOAD_OVER;
					info.loaddingtip = info.fileName;
					((OnContentChangeListener) context).onContentChange();
					
					//缓存上传成功的文件
					HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
					CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
					uf.fileId = info.fileid;
					uf.fileExt = info.fileext;
					uf.localFilePath = info.localPath;
					uf.att = info;
					hm.put(info.fileid, uf);
					cachefiles.cacheFile(hm);
				} else {
					// The failed state lets a later tap on the row retry it through uploadFile.
					info.state = AttState.STATE_UPLOAD_FAIL;
					info.loaddingtip = "(失败)" + info.fileName;
					try {
						Thread.sleep(500);
						Toast tost = Toast.makeText(context, "上传失败，点击重新上传文件",Toast.LENGTH_LONG);
						tost.setGravity(Gravity.CENTER, 0, 0);
						tost.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				attachmentAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Expects an object whose "Data" array holds the file record in its first element. Fields
		 * are assigned in order, so a missing key throws and leaves the earlier fields already
		 * updated.
		 */
		private void parseJsonResult() {
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d(tag, json);
				try {
					JSONObject j = new JSONObject(json);
					JSONArray array = j.getJSONArray("Data");
					JSONObject jb = (JSONObject) array.opt(0);
					// The server Id replaces the negative temporary id from addFileToAdapter.
					recInfo.id = jb.getInt("Id");
					// size is read as a length in seconds for voice and video, and as a byte count
					// for other files, mirroring what uploadFile sent.
					if (recInfo.fileType == AttState.TYPE_MEDIA_VOICE || recInfo.fileType == AttState.TYPE_MEDIA_VEDIO) {
						recInfo.timeLength = jb.getLong("size");
					} else {
						recInfo.fileLength = jb.getInt("size");
					}
					recInfo.fileid = jb.getString("FileId");
					recInfo.fileName = jb.getString("FileName");
					recInfo.origin = jb.getInt("origin");
					recInfo.fileext = jb.getString("FileExt");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The download counterpart of UploadTaskResult; it also finds its row by recInfo's id.
	 */
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		public Attachment recInfo;

		protected DownloadTaskResult(int position,  String tip, long... data) {
			super(position,tip,data);
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			// The state is set on the row at the creation-time position, and the tip is drawn
			// through updateItemProgress.
			attachmentAdapter.getItem(position).state = AttState.STATE_DOWNLOADING;
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPostExecute() {
			// Re-resolved by id because rows may have been removed while the download ran.
			position = getAttPosition(recInfo);
			if (position >= 0) {
				Attachment attach = attachmentAdapter.getItem(position);
				if (data[0] == 1) {
					// The path is rebuilt with the same fileid-plus-extension rule that
					// downloadFiles used for savePath, so the two match.
					attach.localPath = AttLocalPath.localRecordPath
							+ attach.fileid + attach.fileext;
					attach.state = AttState.STATE_DOWNLOAD_OVER;
					attach.loaddingtip = attach.fileName;
					//缓存已下载的文件
					HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
					CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
					uf.fileId = attach.fileid;
					uf.fileExt = attach.fileext;
					uf.localFilePath = attach.localPath;
					uf.att = attach;
					hm.put(attach.fileid, uf);
					cachefiles.cacheFile(hm);
				} else {
					attach.state = AttState.STATE_DOWNLOAD_FAIL;
					attach.loaddingtip = "(失败)" + attach.fileName;
				}
				attachmentAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected View updateItemProgress(int progress, String tip) {
			int i = getAttPosition(recInfo);
			if (i >= 0) {
				attachmentAdapter.updateAttTip(atts_lv, i, tip);
			}
			return null;
		}
	}

	/**
	 * The host activity must implement this wherever the fragment casts to it without checking.
	 */
	public interface OnContentChangeListener {
		public void onContentChange();
	}

	/**
	 * 处理拍摄、选择文件、图片及@成员界面返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only successful results are handled; super is still called for every result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == intent_video_request_code){ // 拍摄视频
				String filePath = intent.getStringExtra("savepath");
				String fileName = intent.getStringExtra("videoname");
				long timelength = intent.getLongExtra("videotimelength", 0);
				// A video is added only if the recorder reports a name and a positive length, but
				// the file itself comes from "savepath".
				if (fileName != null && timelength > 0) {
					addFileToAdapter(filePath, AttState.TYPE_MEDIA_VEDIO, timelength);
					delayUploadFile();
				}
			} else if (requestCode == intent_file_request_code) { // 文件查找结束
				// The file manager and the image manager both return paths under the same extras
				// key; each path becomes one attachment, and one delayed upload covers them all.
				ArrayList<String> files = (ArrayList<String>) intent.getExtras().get(
						"ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				if (files != null && files.size() > 0) {
					for (String key : files) {
						addFileToAdapter(key, AttState.TYPE_ATT, 0);
					}
					delayUploadFile();
				}
			}else if(requestCode==intent_take_photo_request_code){//拍照
				// Once the camera finishes, the photo at takePhotoSavePath goes to
				// SendPictureActivity, whose result arrives under request code 114.
				intent=new Intent();
				intent.setClass(context, SendPictureActivity.class);
				intent.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath);
				startActivityForResult(intent, intent_photo_request_code);
				context.overridePendingTransition(R.anim.in_from_bottom,R.anim.none);
			}else if(requestCode==intent_photo_request_code){//拍照返回
				// The returned path may point to a file other than the camera output.
				takePhotoSavePath = intent.getStringExtra("output");
				if(takePhotoSavePath!=null){
					addFileToAdapter(takePhotoSavePath, AttState.TYPE_ATT, 0);
					delayUploadFile();
				}
			}else if (requestCode == intent_file_image_request_code) { // 图片查找结束
				ArrayList<String> imgs = (ArrayList<String>) intent
						.getExtras()
						.get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				if (imgs != null && imgs.size() > 0) {
					for (String key : imgs) {
						addFileToAdapter(key, AttState.TYPE_ATT, 0);
					}
					delayUploadFile();
				}
			} else if (201 == requestCode && intent != null) {//选中@成员后，根据选择成员名称在输入框自动输入内容
				// Appending a space after the name ends the mention. The appended text contains no
				// single typed "@", so the watcher does not open the picker again.
				AtActivity.AtUser atUser = (AtActivity.AtUser) intent.getSerializableExtra("AT_SELECTED_USER_RESULT");
				if (atUser != null) {
					worktask_new_content.append(atUser.userName);
					worktask_new_content.append(" ");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void showVoiceDialog() {
		
		// Reset so that the first tap on the dialog button starts recording.
		isStartVoice = false;
		if (context instanceof OnVoiceDialogShowListener) {
			((OnVoiceDialogShowListener) context).onShow();
		}
		
		try{
			// Any lock left from an earlier dialog is released before a new one is taken, so locks
			// do not pile up.
			if(wakeLock!=null&&wakeLock.isHeld())
			wakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A bright-screen wake lock keeps the display on while recording; the dismiss listener
		// releases it.
		wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag);
		wakeLock.acquire();
		View view = View.inflate(context,R.layout.fragment_taskrequest_voice_dialog,null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		int[] wh = Util.getWindowSize(context);
		// The popup is three fifths of the first value from getWindowSize. For example, 1080 gives
		// 648.
		popup = new PopupWindow(view, wh[0] * 3 / 5,ViewGroup.LayoutParams.WRAP_CONTENT);
		upload_btn = (TextView) view.findViewById(R.id.upload_btn);
		cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
		time_tip = (TextView) view.findViewById(R.id.time_tip);
		time_tip.setText("00:00:00");
		voice_top_rl = (RelativeLayout) view.findViewById(R.id.top_rl);
		loading_voice_pb = (ProgressBar) view.findViewById(R.id.loading_voice_pb);
		image_voice_volumn_iv = (ImageView) view.findViewById(R.id.image_voice_volumn_iv);
		upload_btn.setText("开始录音");
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Back is consumed by this listener.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				return false;
			}
		});

		upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The second tap stops the recorder and closes the popup. The recorder's success
				// callback then adds the file.
				if (isStartVoice) {
					isStartVoice = false;
					timeTipObj.stop();
					stopAudioRecorder();
					if (popup != null) {
						popup.dismiss();
					}
				} else {
					isStartVoice = true;
					upload_btn.setText("停止录音");
					startAudioRecord();
				}
			}
		});

		// Cancel stops the timer and discards the recording through recordManager.cancel before
		// closing the popup.
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeTipObj.stop();
				recordManager.cancel();
				if (popup != null) {
					popup.dismiss();
				}
			}
		});
		popup.setFocusable(true);
		popup.showAtLocation(context.getWindow().getDecorView(),Gravity.CENTER, 0, 0);
		// Every dismissal, whether from stop, cancel or onPause, releases the wake lock and calls
		// cancelUpload with the key "0_0".
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (wakeLock != null) {
					wakeLock.release();
				}
				if (attachmentManager != null) {
					attachmentManager.cancelUpload("0_0");
				}
			}
		});
	}
	
	/**
	 * 开始延迟上传
	 */
	private void delayUploadFile(){
		// The upload runs 800 ms later on file_btn's message queue. Nothing is scheduled if the
		// view was never created.
		if (file_btn != null) {
			file_btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					uploadFile();
				}
			}, 800);// 延迟优化
		}
	}
	private void startAudioRecord() {
		loading_voice_pb.setVisibility(View.VISIBLE);
		// Stops a recording still marked as running before a new output path is set.
		if (isRecording) {
			stopAudioRecorder();
		}
		// The file name is the user's name followed by a 14-digit timestamp and ".mp3", placed in
		// the temporary record folder.
		String userName = DBHelper.getInstance().getProvider(IUserProvider.class).getUserNameById(iUserId);
		String fileName = userName
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
						.format(new Date()) + ".mp3";
		String outputPath = AttLocalPath.tempLocalRecordPath + fileName;
		recordManager.setOutputPath(outputPath);
		recordManager.setVoiceRecordListener(new VoiceRecordManager.OnVoiceRecordListener() {
			@Override
			public void onRecordSuccess(VoiceRecordManager.RecordInfo recordInfo) {
				// The finished recording becomes a voice attachment, and its upload is posted one
				// second later through voice_btn.
				addFileToAdapter(recordInfo.outputPath, AttState.TYPE_MEDIA_VOICE,recordInfo.timeLenght);
				if (voice_btn != null) {
					voice_btn.postDelayed(new Runnable() {
						@Override
						public void run() {
							uploadFile();
						}
					}, 1000);// 延迟优化
				}
			}

			@Override
			public void onRecordStart(VoiceRecordManager.RecordInfo recordInfo) {
				// The spinner shown at the start of this method is hidden only once the recorder
				// actually starts. The dialog timer then counts from that moment.
				loading_voice_pb.setVisibility(View.GONE);
				isRecording = true;
				timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
					@Override
					public void onTip(String values) {
						if (time_tip != null) {
							time_tip.setText(values);
						}
					}
				});
				timeTipObj.setStartTime(System.currentTimeMillis());
				timeTipObj.start();
			}

			@Override
			public void onRecordFailure(VoiceRecordManager.RecordInfo recordInfo) {

			}

			@Override
			public void recordVolumn(double volumn) {
				// Volume updates are drawn only while the recorder says it is recording, so late
				// values after stop are ignored.
				if (recordManager.isRecording()) {
					updateVolumnDisplay(volumn);
				}
			}

		});
		try {
			// If start throws IOException, the dialog returns to its idle state, so the next tap
			// tries again.
			recordManager.start();
		} catch (IOException e) {
			e.printStackTrace();
			loading_voice_pb.setVisibility(View.GONE);
			isStartVoice = false;
			upload_btn.setText("开始录音");
			Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 更新音量显示
	private void updateVolumnDisplay(double signalEMA) {
		if (image_voice_volumn_iv != null) {
			// Maps the level into seven images. For example, 50 gives amp1, 65 gives amp3 and 80
			// gives amp7; a negative value leaves the image unchanged.
			if (signalEMA >= 0 && signalEMA < 60) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp1);
			} else if (signalEMA >= 60 && signalEMA <= 63) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp2);
			} else if (signalEMA > 63 && signalEMA <= 66) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp3);
			} else if (signalEMA > 66 && signalEMA <= 69) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp4);
			} else if (signalEMA > 69 && signalEMA <= 73) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp5);
			} else if (signalEMA > 73 && signalEMA <= 76) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp6);
			} else if (signalEMA > 76) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp7);
			}
		}
	}

	public interface OnVoiceDialogShowListener {
		public void onShow();
	}

	private void stopAudioRecorder() {
		if (recordManager != null) {
			recordManager.stop();
		}
		// Cleared even when there is no recorder, so startAudioRecord does not stop it again.
		isRecording = false;
	}

	@Override
	public void onPause() {
		// An active recording is flagged with setCancel(true) before it is stopped, and the popup
		// is dismissed, which also releases the wake lock.
		if (recordManager != null && isRecording) {
			recordManager.setCancel(true);
			stopAudioRecorder();
			if (popup != null) {
				popup.dismiss();
			}
		}
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
		if (timeTipObj != null) {
			timeTipObj.stop();
		}
		super.onPause();
	}

	/**
	 * 根据附件在列表中查找位置
	 * @param att
	 * @return
	 */
	private int getAttPosition(Attachment att) {
		// Linear search by id; returns -1 when the attachment is no longer in the adapter's list.
		List<Attachment> atts = attachmentAdapter.getList();
		if (atts != null) {
			for (int i = 0; i < atts.size(); i++) {
				Attachment at = atts.get(i);
				Log.i(ContentFragment.class.getName(), "getAttPosition: "
						+ at.id + ",att.id: " + att.id);
				if (at.id == att.id) {
					return i;
				}
			}
		}
		return -1;
	}

	public void showShareFiles(String filePath,int fileType){
		// Adds the file as waiting to upload but starts no upload; one begins only on a later
		// uploadFile call.
		addFileToAdapter(filePath, fileType, 0);
	}
	
	public void performOnClick(){
		// Does nothing if called before onCreate has built the adapter.
		if(attachmentAdapter!=null){
			attachmentAdapter.performOnItemClick();
		}
	}
}
