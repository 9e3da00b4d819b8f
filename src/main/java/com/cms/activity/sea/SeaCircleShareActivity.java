/*
 * Builds a circle post from text plus up to nine pictures or video thumbnails, uploading each
 * attachment as soon as its tile is first drawn and submitting the text with the ids of finished
 * uploads. Media arrive from the launching intent, the camera (through a SendPictureActivity
 * confirm step), the album picker or the short-video recorder. Each path joins picLocalPaths, and
 * addPics then rebuilds the grid. viewCache maps each displayed path to an UploadFile whose state
 * goes 1, then 4 while uploading, then 3 on success (attId set) or 7 on failure. submit and
 * onBackPressed read those states by walking the tiles in ll_banner, and the visibility chosen in
 * SeaWhoLookCircleActivity is passed on to SubmitCircleArticleTask.
 */
package com.cms.activity.sea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.FileListActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitCircleArticleTask;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeaCircleShareActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private CProgressDialog dialog;
	/**
	 * Read from the "long" extra; the value "long" hides the picture grid in initView.
	 */
	String shareMode;
	/**
	 * Stops a second submit while a request is running; onSuccess clears it whatever the result.
	 */
	private boolean isloading;
	private SubmitCircleArticleTask submitCircleArticleTask;
	// 拍照保存地址
	private String takePhotoSavePath;
	private EditText et_usertel;
	/**
	 * Paths shown in the grid, in order; for a video this holds the thumbnail path, and the total
	 * is capped at maxPicSize on each add.
	 */
	private ArrayList<String> picLocalPaths = new ArrayList<String>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Given to attachmentManager in onCreate, so both work with the same handler instance.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	private String tag = SeaCircleShareActivity.class.getName();
	private LinearLayout ll_banner;
	private int maxPicSize = 9;
	/**
	 * Set only from the launching intent; when non-empty, addPics leaves out the add button, so
	 * nothing more can be added.
	 */
	private String videoFilePath;

	RelativeLayout wholook_rl;
	TextView wholook_tv;
	/**
	 * Visibility code from the picker, shown as 0 public, 1 visible to some, 2 hidden from some, 3
	 * private; it stays 0 until a choice returns.
	 */
	private int seatype;
	/**
	 * User list returned by the picker and forwarded to the submit task; the names field is only
	 * stored.
	 */
	private String isvisibleusers;
	private String isvisibleuserNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_share);
		Intent intent = getIntent();
		shareMode = intent.getStringExtra("long");
		// The whole incoming batch is checked against the cap: if it would go past nine, none of
		// it is added and only a toast is shown.
		ArrayList<String> picLocalPaths = intent.getStringArrayListExtra(SendPictureActivity.PARAM_IMG_PATH);
		if (picLocalPaths != null && picLocalPaths.size() > 0) {
			int addSize = picLocalPaths.size();
			if (this.picLocalPaths.size() + addSize > maxPicSize) {
				Toast.makeText(this, "最多上传" + maxPicSize + "张图片!", Toast.LENGTH_SHORT).show();
			} else {
				videoFilePath = intent.getStringExtra("videoPath");
				if (!Util.isNullOrEmpty(videoFilePath)) {
					// A video passed in is keyed by the first picture path, treated as its
					// thumbnail, so addPics uploads the video file instead of that picture.
					videoPaths.put(picLocalPaths.get(0), videoFilePath);
				}
				this.picLocalPaths.addAll(picLocalPaths);
			}
		}
		// Must exist before addPics, because addPics starts uploads through it.
		attachmentManager = new AttachmentManager(this, sHandler);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		// Views are looked up and wired before addPics fills ll_banner.
		initView();
		initEvent();
		addPics();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		et_usertel = (EditText) findViewById(R.id.et_usertel);
		ll_banner = (LinearLayout) findViewById(R.id.ll_banner);
		if (shareMode != null && shareMode.equals("long")) {
			ll_banner.setVisibility(View.GONE);
		} else {
			ll_banner.setVisibility(View.VISIBLE);
		}
		wholook_rl = (RelativeLayout) findViewById(R.id.wholook_rl);
		wholook_tv = (TextView) findViewById(R.id.wholook_tv);
	}

	private void initEvent() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				submit();
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		wholook_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SeaCircleShareActivity.this, SeaWhoLookCircleActivity.class);
				// Request code 205 is read back in onActivityResult to set the visibility fields
				// and label.
				startActivityForResult(intent, 205);
			}
		});

	}

	/**
	 * Bottom menu with ids 1 (camera), 2 (album) and 4 (cancel); cancel has no branch, so picking
	 * it only closes the menu.
	 */
	private void showPicDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(4, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				if (menu.id == 1) {
					// Kept in a field because the camera result does not return the path; codes
					// 100 and 114 both read it back.
					takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
					startActivityForResult(intent, 100);
				} else if (menu.id == 2) {
					Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
					Intent intent = new Intent(SeaCircleShareActivity.this, ImageManagerActivity.class);
					// The picker may return up to nine whatever is already present; the cap is
					// checked when the result arrives.
					intent.putExtra("selectedImageCount", 9);
					startActivityForResult(intent, 113);
				} else if (menu.id == 0) {
					Intent intent = new Intent(SeaCircleShareActivity.this, ShortVideoActivity.class);
					startActivityForResult(intent, 200);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		String content = et_usertel.getText().toString();
		String attids = getUploadAttIds();
		// The confirmation only appears when text is typed or an upload has finished.
		// Otherwise back closes at once.
		if (!Util.isNullOrEmpty(content) || !Util.isNullOrEmpty(attids)) {
			DialogTitleWithContent.getInstance("提示", "确定要退出吗？", new DialogTitleWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					finish();
				}
			}).show(getSupportFragmentManager(), "DialogFragmentChat");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A fresh photo goes to SendPictureActivity first and is added only when that screen
			// returns OK under 114.
			if (requestCode == 100) { // 拍照
				data = new Intent();
				data.setClass(this, SendPictureActivity.class);
				data.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath);
				startActivityForResult(data, 114);
			} else if (requestCode == 114) {
				ArrayList<String> picLocalPaths = new ArrayList<String>();
				// The photo added is the saved camera path; nothing is read from the returned
				// data.
				picLocalPaths.add(takePhotoSavePath);
				if (picLocalPaths != null) {
					int addSize = picLocalPaths.size();
					if (this.picLocalPaths.size() + addSize > maxPicSize) {
						Toast.makeText(this, "最多上传" + maxPicSize + "张图片!", Toast.LENGTH_SHORT).show();
					} else {
						this.picLocalPaths.addAll(picLocalPaths);
						addPics();
					}
				}
			} else

			if (requestCode == 113) { // 从相册选择
				// The batch is rejected whole if it would pass the cap, as with the launching
				// intent.
				ArrayList<String> picLocalPaths = (ArrayList<String>) data.getExtras().get(
						"ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				if (picLocalPaths != null) {
					int addSize = picLocalPaths.size();
					if (this.picLocalPaths.size() + addSize > maxPicSize) {
						Toast.makeText(this, "最多上传" + maxPicSize + "张图片!", Toast.LENGTH_SHORT).show();
					} else {
						this.picLocalPaths.addAll(picLocalPaths);
						addPics();
					}
				}
			} else if (requestCode == 112) {// 显示 大图后
				if (picLocalPaths != null) {
					// The viewer returns the tile's UploadFile.position, not its grid index; -1
					// when absent means nothing is removed.
					int position = data.getIntExtra("itemPosition", -1);
					if (position >= 0) {
						removeView(position);
					}
				}
			} else if (requestCode == 200) {// 短视频
				String path = data.getStringExtra("path");
				// The thumbnail stands in for the video in the grid; videoPaths maps thumbnail to
				// video so addPics uploads the mp4.
				Bitmap bitmap = Util.createVideoThumbnail(path);
				String picPath = Util.saveBitmap(bitmap);
				if (picLocalPaths.size() + 1 > maxPicSize) {
					Toast.makeText(this, "最多上传" + maxPicSize + "张图片!", Toast.LENGTH_SHORT).show();
				} else {
					picLocalPaths.add(picPath);
					videoPaths.put(picPath, path);
					addPics();
				}
			} else if (requestCode == 205) {
				// A missing extra gives -1, which matches no label, so the text stays as it was
				// while seatype still stores -1.
				seatype = data.getIntExtra("seatype", -1);
				isvisibleusers = data.getStringExtra("isvisibleusers");
				isvisibleuserNames = data.getStringExtra("isvisibleuserNames");

				if (seatype == 1) {
					wholook_tv.setText("部分可见");
				} else if (seatype == 2) {
					wholook_tv.setText("不给谁看");
				} else if (seatype == 0) {
					wholook_tv.setText("公开");
				} else if (seatype == 3) {
					wholook_tv.setText("私密");
				}
			}
		}
		// Called for every request code and result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the grid from scratch on each call; entries already in viewCache are reused, so
	 * their uploads are not restarted.
	 */
	private void addPics() {
		if (picLocalPaths != null) {
			ll_banner.removeAllViews();
			int picIndex = 0;
			int columnSize = 4;

			int picSize = picLocalPaths.size();
			// One row more than full rows of four, so there is always room for the add button: 3
			// pictures give 1 row (3 tiles plus button), 4 give 2 rows (4 tiles, then the button
			// alone), 9 give 3 rows (4, 4, 1 plus button).
			int rowSize = picSize / columnSize + 1;
			for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
				LinearLayout inner = new LinearLayout(this);
				inner.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				inner.setLayoutParams(rowParams);
				for (int columnIndex = 0; columnIndex < columnSize && picIndex < picLocalPaths.size(); columnIndex++) {
					final String picPath = picLocalPaths.get(picIndex);
					ViewGroup view = (ViewGroup) View.inflate(this, R.layout.activity_sea_friendcircle_image, null);
					ImageView photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
					TextView progress_tv = (TextView) view.findViewById(R.id.progress_tv);
					String uri = "file://" + picPath;
					imageLoader.displayImage(uri, photo_iv, options);
					boolean isNewView = false;
					UploadFile tup = viewCache.get(picPath);
					if (tup == null) {
						tup = new UploadFile();
						tup.rootView = view;
						tup.percentView = progress_tv;
						// The counter only grows, so positions stay unique ids after removals
						// rather than grid indexes.
						tup.position = positionCounter++;
						// Placeholder state; uploadFile moves it to 4 straight away.
						tup.state = 1;
						String videoFilePath = videoPaths.get(picPath);
						if (!Util.isNullOrEmpty(videoFilePath)) {
							// The video itself is uploaded; the thumbnail is only displayed.
							tup.filePath = videoFilePath;
							tup.fileext = ".mp4";
						} else {
							tup.filePath = picPath;
							tup.fileext = "." + FileListActivity.getSuffix(picPath);
						}
						viewCache.put(picPath, tup);
						isNewView = true;
					}

					final UploadFile up = tup;
					// The tag is how removeView, getUploadAttIds and hasUploadAtts find each
					// tile's entry.
					view.setTag(up);

					photo_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (".mp4".equals(up.fileext)) {
								Intent intent = new Intent(SeaCircleShareActivity.this, PlayVideoActivity.class);
								intent.putExtra("VEDIO_PATH", up.filePath);
								startActivity(intent);
							} else {
								Intent intent = new Intent(SeaCircleShareActivity.this, SeaSingleImageViewActivity.class);
								intent.putExtra("pic_position", up.position);
								intent.putExtra(SeaSingleImageViewActivity.PARAM_LOCAL_PATH, "file:/" + up.filePath);
								startActivityForResult(intent, 112);
							}
						}
					});
					// Only entries created in this call start an upload.
					if (isNewView) {
						uploadFile(up);
					} else {
						// Reused entries keep their last label and move their updates to the new tile.
						progress_tv.setText(up.percentView.getText());
						up.rootView = view;
						up.percentView = progress_tv;
					}
					picIndex++;
					inner.addView(view);
				}
				// The add button goes only on the last row, and only when no video came with the
				// launching intent.
				if (Util.isNullOrEmpty(videoFilePath) && rowIndex == rowSize - 1) {
					inner.addView(getAddButton());
				}
				ll_banner.addView(inner);
			}
		}
	}

	private void doRequestLayout() {
		addPics();
	}

	/**
	 * An 80dp square with 5dp margins that opens the media menu.
	 */
	private Button getAddButton() {
		int dimen = Util.dp2Pixel(this, 80);
		int margin = Util.dp2Pixel(this, 5);
		Button addButton = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
		params.bottomMargin = margin;
		params.topMargin = margin;
		params.rightMargin = margin;
		params.leftMargin = margin;
		addButton.setLayoutParams(params);
		addButton.setBackgroundResource(R.drawable.zx);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicDialog();
			}
		});
		return addButton;
	}

	/**
	 * Finds the tile whose UploadFile.position matches, drops its entry from viewCache and
	 * matching paths from picLocalPaths, then rebuilds the grid.
	 */
	private void removeView(int position) {
		int count = ll_banner.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout inner = (LinearLayout) ll_banner.getChildAt(i);
			if (inner != null) {
				int childCount = inner.getChildCount();
				for (int childIndex = 0; childIndex < childCount; childIndex++) {
					View child = inner.getChildAt(childIndex);
					if (child != null && child.getTag() != null) {
						UploadFile up = (UploadFile) child.getTag();
						if (up.position == position) {
							inner.removeView(child);
							viewCache.remove(up.filePath);
							if (picLocalPaths != null) {
								Iterator<String> it = picLocalPaths.iterator();
								while (it.hasNext()) {
									String path = it.next();
									if (path.equals(up.filePath)) {
										it.remove();
									}
								}
							}
							doRequestLayout();
						}
					}
				}
			}
		}
	}

	/**
	 * Joins the attIds of tiles in state 3 with commas, e.g. ids 12 and 15 give "12,15"; an empty
	 * string when none has finished.
	 */
	private String getUploadAttIds() {
		StringBuffer sb = new StringBuffer();
		int count = ll_banner.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout inner = (LinearLayout) ll_banner.getChildAt(i);
			if (inner != null) {
				int childCount = inner.getChildCount();
				for (int childIndex = 0; childIndex < childCount; childIndex++) {
					View child = inner.getChildAt(childIndex);
					if (child != null && child.getTag() != null) {
						UploadFile up = (UploadFile) child.getTag();
						if (up.state == 3) {
							sb.append(up.attId).append(",");
						}
					}
				}
			}
		}
		if (sb.length() > 0) {
			// Drops the trailing comma left by the loop.
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * True while any tile is still uploading (state 4); failed tiles (7) do not count.
	 */
	private boolean hasUploadAtts() {
		StringBuffer sb = new StringBuffer();
		int count = ll_banner.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout inner = (LinearLayout) ll_banner.getChildAt(i);
			if (inner != null) {
				int childCount = inner.getChildCount();
				for (int childIndex = 0; childIndex < childCount; childIndex++) {
					View child = inner.getChildAt(childIndex);
					if (child != null && child.getTag() != null) {
						UploadFile up = (UploadFile) child.getTag();
						if (up.state == 4) {
							return true;
						}
					}
				}
			}
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return false;
	}

	/**
	 * Order matters: block while uploads run, then require text or at least one finished
	 * attachment, then guard against a repeat tap; failed uploads are left out of attids.
	 */
	private void submit() {
		String content = et_usertel.getText().toString();
		boolean hasAtts = hasUploadAtts();
		if (hasAtts) {
			Toast.makeText(this, "有附件正在上传！", Toast.LENGTH_SHORT).show();
		} else {
			String attids = getUploadAttIds();
			if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(attids)) {
				Toast.makeText(this, "请填写内容！", Toast.LENGTH_SHORT).show();
			} else {
				if (isloading) {
					return;
				} else {
					isloading = true;
				}
				dialog = new CProgressDialog(this);
				dialog.setMsg("正在提交申请...");
				dialog.show();
				// onSuccess also reports failure through a false result; the dialog is closed and
				// isloading cleared in both cases.
				submitCircleArticleTask = new SubmitCircleArticleTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						isloading = false;
						if (result) {
							Toast.makeText(SeaCircleShareActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							// 发送刷新命令
							MsgSender<String> sender = new MsgSender<String>(SeaCircleShareActivity.this, "成功");
							sender.postDelaySend(new MsgSender.OnSendListener() {
								@Override
								public void onSend() {
									finish();
								}
							}, "com.cms.sea.ACTION_REFRESH_CIRCLEALBUM_LIST");
						} else {
							Toast.makeText(SeaCircleShareActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
						// Runs only on success. The refresh broadcast is posted with a
						// delay, and its callback calls finish again.
						if (result) {
							finish();
						}
					}
				});
				submitCircleArticleTask.seatype = seatype;
				submitCircleArticleTask.isvisibleusers=isvisibleusers;
				submitCircleArticleTask.setAttids(attids);
				submitCircleArticleTask.setContent(content);
				// The request runs on the shared two-thread executor, and its result comes back
				// through onSuccess.
				submitCircleArticleTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}
	}

	/**
	 * Thumbnail path to video path, filled from the launching intent and from the short-video
	 * result.
	 */
	HashMap<String, String> videoPaths = new HashMap<String, String>();

	/**
	 * Builds the upload request for one entry and hands it to attachmentManager; progress and
	 * results come back through UploadTaskResult.
	 */
	private void uploadFile(UploadFile up) {
		List<UploadParam> ups = new ArrayList<UploadParam>();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
		formParams.put("model", "5");
		// origin is "1" for a video and "0" for a picture; size is the file length in bytes.
		formParams.put("origin", ".mp4".equals(up.fileext) ? "1" : "0");
		formParams.put("size", String.valueOf(new File(up.filePath).length()));
		UploadTaskResult taskResult = new UploadTaskResult(up.position, "待上传");
		taskResult.up = up;
		// Called directly so the entry is in state 4 at once, which makes submit wait until the
		// upload ends.
		taskResult.onPreExecute();
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		// The entry's position is passed in both id slots.
		UploadParam param = new UploadParam(up.position, up.position, up.filePath, queryUrl, postUrl, formParams,
				taskResult);
		ups.add(param);
		final UploadFile up2 = up;
		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {
			@Override
			public void authoritySuccess(String fileToken, int position) {
			}

			@Override
			public void authorityFailure() {
				// An authorization failure marks the entry failed, so it no longer blocks submit
				// and its id is never sent.
				up2.state = 7;
				up2.percentView.setText("失败");
			}
		});
	}

	/**
	 * Next id given to a new UploadFile.
	 */
	private int positionCounter = 0;

	/**
	 * Upload record for one tile: the views it updates, its unique position, its state code (1, 4,
	 * 3 or 7), the file actually uploaded with its extension, and the attachment id from the
	 * server.
	 */
	class UploadFile implements Serializable {
		private static final long serialVersionUID = 1L;
		public ViewGroup rootView;
		public TextView percentView;
		public int position;
		public int state;
		public String filePath;
		public String fileext;

		/**
		 * Set from Data[0].Id in the upload response; 0 until then.
		 */
		public int attId;
	}

	/**
	 * Keyed by the displayed path (thumbnail for videos), so addPics can find an entry again after
	 * the grid is rebuilt.
	 */
	private HashMap<String, UploadFile> viewCache = new HashMap<String, UploadFile>();

	/**
	 * Upload callbacks for one entry; each writes state and label through up, which must be set
	 * before onPreExecute runs.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		public UploadFile up;

		protected UploadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			up.state = 4;
			up.percentView.setText(tip);
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			up.percentView.setText(tip);
			return null;
		}

		@Override
		protected void onPostExecute() {
			// data[0] of 1 means success; any other value marks the entry failed.
			if (data[0] == 1) {
				parseJsonResult();
				up.state = 3;
				up.percentView.setText("上传成功");
			} else {
				up.state = 7;
				up.percentView.setText("上传失败");
			}
		}

		private void parseJsonResult() {
			// Reads the first response string as JSON; a parse error is printed and attId keeps
			// its current value.
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d(tag, json);
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					jsonObject = (JSONObject) jsonArray.opt(0);
					up.attId = jsonObject.getInt("Id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
