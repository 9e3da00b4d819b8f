/*
 * Binds a list of attachments to a DisplayAttachmentNewAdapter and turns taps on its rows into
 * downloads, cancel prompts or opening the local file. setAtts or setShowAtts first mark entries
 * whose local file already exists as downloaded. A tap then branches on the row's state: it starts
 * downloadFiles, asks whether to cancel, or launches a viewer for the file type. A
 * DownloadTaskResult per download moves the row from downloading to done or failed, records a
 * finished file in the shared CacheUploadFiles map so later lists find it, and opens it.
 * onDetachedFromWindow cancels downloads and stops playback and the timer.
 */
package com.cms.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.adapter.DisplayAttachmentNewAdapter;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.FileUtil;
import com.cms.common.TimeTip;
import com.cms.common.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UIAttDisplayNewView {
	private Context context;
	private List<Attachment> atts;
	private CacheUploadFiles cachefiles;// 获取上传的文件列表
	private AsyncMediaPlayer mediaPlay;// 播放器
	/**
	 * Timer behind the elapsed-time text of the voice row being played; started in onPlayPrepared
	 * and stopped on completion, error, toggle-off or detach.
	 */
	private TimeTip timeTipObj = new TimeTip();
	private DisplayAttachmentNewAdapter attachmentAdapter;
	private OnImageItemClickedListener onImageItemClickedListener;
	private AttachmentManager attachmentManager;
	/**
	 * Handler handed to the attachment manager in the constructor; it is created with the
	 * instance, so it exists before the constructor body runs.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private UIGroupViews uiGroupViews;

	public interface OnImageItemClickedListener {
		void onImageItemClicked();
	}

	/**
	 * The adapter and manager are built before initEvent, because initEvent registers the row
	 * listener on that adapter and its downloads go through that manager.
	 */
	public UIAttDisplayNewView(Context context, UIGroupViews uiGroupViews) {
		this.context = context;
		this.uiGroupViews = uiGroupViews;
		this.cachefiles = CacheUploadFiles.getInstance(context);// 该路径的上传文件列表
		this.attachmentAdapter = new DisplayAttachmentNewAdapter(context,
				uiGroupViews);
		this.mediaPlay = new AsyncMediaPlayer(
				"WorkTaskShowBaseInfoFragment");
		attachmentManager = new AttachmentManager(context, sHandler);

		initEvent();
	}

	public void setOnImageItemClickedListener(
			OnImageItemClickedListener onImageItemClickedListener) {
		this.onImageItemClickedListener = onImageItemClickedListener;
	}

	public List<Attachment> getAtts() {
		return atts;
	}

	/**
	 * A null list is ignored and the previous list is kept. An attachment is marked downloaded and
	 * given the recorded path when its file id is in the cached upload map and that file still
	 * exists on disk, so a tap opens it instead of downloading. Entries with no record keep the
	 * state they came with. The list object is stored and its items are changed in place.
	 */
	public void setAtts(List<Attachment> atts) {
		if (atts == null)
			return;
		this.atts = atts;
		// 遍历列表，检测文件是否已经缓存在本地
		HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
		for (Attachment att : atts) {
			CacheUploadFiles.UploadFile uf = hm.get(att.fileid);
			if (uf != null && uf.localFilePath != null) {
				File f = new File(uf.localFilePath);
				if (f.exists()) {
					// 文件存在
					att.state = AttState.STATE_DOWNLOAD_OVER;// 设置状态
					att.localPath = uf.localFilePath;
				}
			}
		}
		attachmentAdapter.setList(atts);
		attachmentAdapter.init();
	}

	/**
	 * Works like setAtts but trusts each attachment's own localPath instead of the cache map, and
	 * skips null entries; a path that no longer exists leaves the state untouched.
	 */
	public void setShowAtts(List<Attachment> atts) {
		if (atts == null)
			return;
		this.atts = atts;
		for (Attachment att : atts) {
			if (att != null && att.localPath != null) {
				File f = new File(att.localPath);
				if (f.exists()) {
					// 文件存在
					att.state = AttState.STATE_DOWNLOAD_OVER;// 设置状态
				}
			}
		}
		attachmentAdapter.setList(atts);
		attachmentAdapter.init();
	}

	public void setFileNameVisible(boolean value) {
		attachmentAdapter.setFileNameVisible(value);
	}

	/**
	 * Cancels every running download and stops the player and timer; the null checks cover fields
	 * that the constructor sets.
	 */
	protected void onDetachedFromWindow() {
		if (attachmentManager != null) {
			attachmentManager.cancelAll();
		}
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
		if (timeTipObj != null) {
			timeTipObj.stop();
		}
	};

	// 注册事件
	private void initEvent() {
		// Waiting or failed rows start a download, a downloading row asks to cancel, and any other
		// state is treated as present locally and opened by file type.
		attachmentAdapter
				.setOnItemClickableListener(new DisplayAttachmentNewAdapter.OnItemClickableListener() {
					@Override
					public void onItemClick(View v, final int position) {
						final Attachment mediaRec = attachmentAdapter
								.getItem(position);
						if ((mediaRec.state == AttState.STATE_WAIT_DOWNLOAD || mediaRec.state == AttState.STATE_DOWNLOAD_FAIL)) {
							// 下载文件
							showDownloadConfirmDialog(mediaRec, position);
						} else {
							if (mediaRec.state == AttState.STATE_DOWNLOADING) {
								// 下载中，询问是否取消
								showCancelDialog(mediaRec, position);
							} else {
								if (mediaRec.fileType == AttState.TYPE_MEDIA_VOICE) {// 录音
									FileUtil.openfile(context,
											mediaRec.localPath);
								} else if (mediaRec.fileType == AttState.TYPE_IMG) {// 照片
									// A row flagged showMoreTipPic hands the tap to the listener
									// instead of opening a viewer; with no listener set, the tap
									// does nothing.
									if (mediaRec.showMoreTipPic) {
										if (onImageItemClickedListener != null) {
											onImageItemClickedListener
													.onImageItemClicked();
										}
									} else {
										// Collects every image row's path in list order and notes
										// where the tapped row falls among images only. Example:
										// with rows image, document, image, image and position 2
										// tapped, one image is already listed, so index is 1.
										ArrayList<String> picUrlList = new ArrayList<String>();
										int index = 0;
										for (int i = 0; i < attachmentAdapter
												.getCount(); i++) {
											Attachment media = attachmentAdapter
													.getItem(i);
											if (media.fileType == AttState.TYPE_IMG) {
												if (i == position) {
													index = picUrlList.size();
												}
												// Each path is tagged with its extension and
												// from=local for the image viewer.
												picUrlList.add(media.localPath
														+ "?type="
														+ media.fileext
														+ "&from=local");
											}
										}
										Intent intent = new Intent(context,
												MySpaceImageDetailActivity.class);
										intent.putExtra("pic_position", index);
										intent.putExtra("pic_list", picUrlList);
										context.startActivity(intent);
									}

								} else if (mediaRec.fileType == AttState.TYPE_MEDIA_VEDIO) {// 视频
									// Requires context to be an Activity, because the slide
									// transition is applied by casting it.
									Intent i = new Intent(context,
											PlayVideoActivity.class);
									i.putExtra("VEDIO_PATH", mediaRec.localPath);
									context.startActivity(i);
									((Activity) context)
											.overridePendingTransition(
													R.anim.in_from_right,
													R.anim.out_of_left_half);
								} else {
									// Any other type is handed to FileUtil as a File built from
									// localPath.
									File file = new File(mediaRec.localPath);
									FileUtil.open(context, file);
								}
							}
						}
					}

					@Override
					public void onItemDeleteButtonClick(View v,
							final int position) {

					}
				});
	}

	/**
	 * Goes straight to downloadFiles, with the arguments reordered to match it.
	 */
	private void showDownloadConfirmDialog(Attachment info, int position) {
		downloadFiles(position, info);
	}

	/**
	 * Requires context to be a FragmentActivity. On confirm, it cancels the manager's download
	 * keyed by the position written twice (position 3 gives "3_3"), then resets the row to waiting
	 * with the cancelled tip.
	 */
	private void showCancelDialog(final Attachment info, final int position) {
		DialogTitleWithContent.getInstance("提示", "取消下载吗？",
				new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						attachmentManager.cancelDownload(position + "_"
								+ position);
						new DownloadTaskResult(position, "已取消").onCancel();
					}
				}).show(((FragmentActivity) context)
				.getSupportFragmentManager(), "DialogFragmentChat");
	}

	// 开始下载
	public void downloadFiles(final int position, final Attachment att) {
		// The row is marked downloading before the request is queued, so a second tap meets the
		// cancel prompt rather than starting another download.
		DownloadTaskResult downloadResult = new DownloadTaskResult(position,
				"下载中");
		downloadResult.onPreExecute();
		// The URL is the download path plus the file id, passed through Util.urlToCdn; the save
		// path is localRecordPath plus file id plus extension, the same path onPostExecute assigns
		// on success.
		String downloadUrl = PostUrls.HTTP_BASE + "/Attachment/DownloadFile/"
				+ att.fileid;
		downloadUrl = Util.urlToCdn(context, downloadUrl);
		String savePath = AttLocalPath.localRecordPath + att.fileid
				+ att.fileext;
		DownloadParam param = new DownloadParam(position, position,
				downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(param);
	}

	// 播放录音
	public void playVoiceFile(final int position, final Attachment att) {
		// Acts as a toggle. While the adapter holds a play position other than -1, a call stops
		// the player and timer and resets voice times. Otherwise any earlier playback is stopped,
		// a fresh listener is installed, and localPath is played on the music stream.
		if (attachmentAdapter.getPlayPosition() != -1) {
			// 播放器正在工作中
			mediaPlay.stop();
			timeTipObj.stop();
			attachmentAdapter.resetAllVoiceTime();
		} else {
			mediaPlay.stop();
			mediaPlay
					.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
						@Override
						public void onPlayPrepared(
								AsyncMediaPlayer.Command cmd) {
							// The row is marked playing only once the player reports prepared; the
							// timer then writes each tick into that row's timeTip and pushes it to
							// the adapter, and rest sets it to 00:00:00.
							attachmentAdapter.setPlayPosition(position);
							final Attachment mediaRec = attachmentAdapter
									.getItem(position);
							timeTipObj
									.setTimeTipEvent(
											new TimeTip.TimeTipEvent() {
												@Override
												public void rest() {
													mediaRec.timeTip = "00:00:00";
												}

												@Override
												public void onTip(String time) {
													mediaRec.timeTip = time;
													attachmentAdapter
															.updateVoiceTimeTip(
																	position,
																	mediaRec.timeTip);
												}
											}).start();
						}

						@Override
						public void onPlayCompletion(
								AsyncMediaPlayer.Command cmd) {
							attachmentAdapter.resetAllVoiceTime();
							timeTipObj.stop();
						}

						@Override
						public void onPlayError(AsyncMediaPlayer.Command cmd) {
							// An error stops only the timer; the adapter's play position is left
							// as it was.
							timeTipObj.stop();
						}
					});
			mediaPlay.play(context, att.localPath, false,
					AudioManager.STREAM_MUSIC, position);
		}
	}

	// 下载文件
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		/**
		 * Callbacks for one row's download; position, tip and data come from the base result and
		 * pick the row, its status text and the outcome.
		 */
		protected DownloadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		/**
		 * Returns the row to waiting, so the next tap starts a new download.
		 */
		protected void onCancel() {
			attachmentAdapter.getItem(position).state = AttState.STATE_WAIT_DOWNLOAD;
			updateItemProgress(position, tip);
		};

		protected void onPreExecute() {
			attachmentAdapter.getItem(position).state = AttState.STATE_DOWNLOADING;
			updateItemProgress(position, tip);
		};

		protected void onPostExecute() {
			Attachment attach = attachmentAdapter.getItem(position);
			// A first data value of 1 is taken as success; any other value marks the row failed,
			// so a tap retries.
			if (data[0] == 1) {
				attach.localPath = AttLocalPath.localRecordPath + attach.fileid
						+ attach.fileext;
				attach.state = AttState.STATE_DOWNLOAD_OVER;// 设置状态

				// The finished file is put into the cached map under its file id and written back,
				// which is how setAtts later recognises it as downloaded.
				HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles
						.open();
				CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
				uf.fileId = attach.fileid;
				uf.fileExt = attach.fileext;
				uf.localFilePath = attach.localPath;
				uf.att = attach;
				hm.put(attach.fileid, uf);
				cachefiles.cacheFile(hm);
			} else {
				attach.state = AttState.STATE_DOWNLOAD_FAIL;
			}
			updateItemProgress(position, tip);

			// Only a successful download opens the file, using the same type branches as a tap,
			// except that the image opens alone at position 0 and no transition is applied for
			// video.
			if (attach.state == AttState.STATE_DOWNLOAD_OVER) {
				if (attach.fileType == AttState.TYPE_MEDIA_VOICE) {// 录音
					FileUtil.openfile(context, attach.localPath);
				} else if (attach.fileType == AttState.TYPE_IMG) {// 照片

					ArrayList<String> picUrlList = new ArrayList<String>();
					picUrlList.add(attach.localPath + "?type=" + attach.fileext
							+ "&from=local");
					Intent intent = new Intent(context,
							MySpaceImageDetailActivity.class);
					intent.putExtra("pic_position", 0);
					intent.putExtra("pic_list", picUrlList);
					context.startActivity(intent);

				} else if (attach.fileType == AttState.TYPE_MEDIA_VEDIO) {// 视频
					Intent i = new Intent(context, PlayVideoActivity.class);
					i.putExtra("VEDIO_PATH", attach.localPath);
					context.startActivity(i);
				} else {
					File file = new File(attach.localPath);
					FileUtil.open(context, file);
				}
			}
		};

		/**
		 * Stores the tip on the row and refreshes just that row through updatePercentTip; the
		 * returned View is null.
		 */
		@Override
		protected View updateItemProgress(int position, String tip) {
			Attachment attach = attachmentAdapter.getItem(position);
			attach.loaddingtip = tip;
			attachmentAdapter.updatePercentTip(position, tip);
			return null;
		}
	}
}
