/*
 * A non-scrolling list view that shows attachments through a DisplayAttachmentAdapter and turns
 * row taps into downloads, cancel prompts or opening the local file. setAtts marks entries whose
 * cached file still exists as downloaded, and a tap then branches on the row's state.
 * DownloadTaskResult moves a row through downloading to done or failed, saves finished files into
 * the shared CacheUploadFiles map and opens them. The enabled flag switches taps from this
 * handling to an external OnClickableListener. Detaching from the window cancels downloads and
 * stops playback and the timer; every change is shown by redrawing the whole list.
 */
package com.cms.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.adapter.DisplayAttachmentAdapter;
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

public class UIAttDisplayView extends NoScrollListView {
	private Context context;
	private List<Attachment> atts;
	private CacheUploadFiles cachefiles;// 获取上传的文件列表
	private AsyncMediaPlayer mediaPlay;// 播放
	private TimeTip timeTipObj = new TimeTip();
	private DisplayAttachmentAdapter attachmentAdapter;
	private AttachmentManager attachmentManager;
	private final AttachmentHandler sHandler = new AttachmentHandler();

	public UIAttDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UIAttDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	/**
	 * Shared by both constructors: it builds the cache, adapter, player and manager, attaches the
	 * adapter, and sets a transparent divider 8 dp high. It then registers the row listener, which
	 * needs the adapter to exist.
	 */
	private void init(Context context) {
		this.context = context;
		this.cachefiles = CacheUploadFiles.getInstance(context);// 该路径的上传文件列表
		this.attachmentAdapter = new DisplayAttachmentAdapter(context);
		this.mediaPlay = new AsyncMediaPlayer(
				"WorkTaskShowBaseInfoFragment");
		attachmentManager = new AttachmentManager(context, sHandler);
		setAdapter(attachmentAdapter);
		setDivider(context.getResources().getDrawable(R.color.transparent));
		setDividerHeight(Util.dp2Pixel(context, 8));
		initEvent();
	}

	public List<Attachment> getAtts() {
		return atts;
	}

	/**
	 * A null list is ignored. Attachments whose file id has a cache record with an existing file
	 * are marked downloaded, but their localPath is not changed here, so the opening code uses
	 * whatever path the attachment already carries.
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
				}
			}
		}
		attachmentAdapter.setList(atts);
		attachmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Cancels downloads and stops the player and timer before the list view's own detach handling
	 * runs.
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
		super.onDetachedFromWindow();
	};

	/**
	 * Starts true; the row click listener reads it to choose between handling the tap here and
	 * passing it to the external listener.
	 */
	private boolean enabled = true;// 控件是否可点击的

	/**
	 * Records the flag that row clicks consult.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// 注册事件
	private void initEvent() {
		attachmentAdapter
				.setOnItemClickableListener(new DisplayAttachmentAdapter.OnItemClickableListener() {
					@Override
					public void onItemClick(View v, final int position) {
						// With clicks disabled, a tap goes to onClickableListener.onClickable
						// instead, if one is set.
						if (enabled) {// 控件可点击
							final Attachment mediaRec = attachmentAdapter
									.getItem(position);

							// Waiting or failed rows start a download, a downloading row asks to
							// cancel, and any other state is opened by file type.
							if ((mediaRec.state == AttState.STATE_WAIT_DOWNLOAD || mediaRec.state == AttState.STATE_DOWNLOAD_FAIL)) {
								// 下载文件
								showDownloadConfirmDialog(mediaRec, position);
							} else {
								if (mediaRec.state == AttState.STATE_DOWNLOADING) {
									// 下载中，询问是否取消
									showCancelDialog(mediaRec, position);
								} else {
									if (enabled) {
										if (mediaRec.fileType == AttState.TYPE_MEDIA_VOICE) {// 录音
											FileUtil.openfile(context,
													mediaRec.localPath);
										} else if (mediaRec.fileType == AttState.TYPE_IMG) {// 照片

											// Opens only the tapped image, at index 0, tagged with
											// its extension and from=local.
											ArrayList<String> picUrlList = new ArrayList<String>();
											picUrlList.add(mediaRec.localPath
													+ "?type="
													+ mediaRec.fileext
													+ "&from=local");
											Intent intent = new Intent(
													context,
													MySpaceImageDetailActivity.class);
											intent.putExtra("pic_position", 0);
											intent.putExtra("pic_list",
													picUrlList);
											context.startActivity(intent);

										} else if (mediaRec.fileType == AttState.TYPE_MEDIA_VEDIO) {// 视频
											// Requires context to be an Activity for the slide
											// transition cast below.
											Intent i = new Intent(context,
													PlayVideoActivity.class);
											i.putExtra("VEDIO_PATH",
													mediaRec.localPath);
											context.startActivity(i);
											((Activity) context)
													.overridePendingTransition(
															R.anim.in_from_right,
															R.anim.out_of_left_half);
										} else {
											// Any other type goes to FileUtil.openFile with the
											// path and the attachment's file name.
											FileUtil.openFile(context,
													mediaRec.localPath,
													mediaRec.fileName);
										}
									}
								}
							}
						} else {
							if (onClickableListener != null) {
								onClickableListener.onClickable(v);
							}
						}

					}

					@Override
					public void onItemClick2(View v, int position) {

					}

					// Long presses go to the external listener whether or not clicks are enabled.
					public void onItemLongClick(View v, int position) {
						if (onClickableListener != null) {
							onClickableListener.onLongClickable(v);
						}
					};

				});
	}

	public interface OnClickableListener {
		void onClickable(View v);

		void onLongClickable(View v);
	}

	OnClickableListener onClickableListener;

	public void setOnClickableListener(OnClickableListener onClickableListener) {
		this.onClickableListener = onClickableListener;
	}

	private void showDownloadConfirmDialog(Attachment info, int position) {
		downloadFiles(position, info);
	}

	/**
	 * Requires context to be a FragmentActivity. On confirm, it cancels the download keyed by the
	 * position written twice (position 3 gives "3_3") and resets the row to waiting with the
	 * cancelled tip.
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
		// The row is marked downloading before queueing, so a second tap offers cancel. The URL is
		// the download path plus the file id, used as is, and the save path is localRecordPath
		// plus id plus extension, which onPostExecute reuses on success.
		DownloadTaskResult downloadResult = new DownloadTaskResult(position,
				"下载中");
		downloadResult.onPreExecute();
		String downloadUrl = PostUrls.HTTP_BASE + "/Attachment/DownloadFile/"
				+ att.fileid;
		String savePath = AttLocalPath.localRecordPath + att.fileid
				+ att.fileext;
		DownloadParam param = new DownloadParam(position, position,
				downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(param);
	}

	// 播放录音
	public void playVoiceFile(final int position, final Attachment att) {
		// Acts as a toggle. A play position other than -1 means a clip is active, so the player
		// and timer stop and the position is cleared to -1. Otherwise earlier playback is stopped
		// and the file at localPath is played on the music stream.
		if (attachmentAdapter.getPlayPosition() != -1) {
			// 播放器正在工作中
			mediaPlay.stop();
			timeTipObj.stop();
			attachmentAdapter.setPlayPosition(-1);
			attachmentAdapter.notifyDataSetChanged();
		} else {
			mediaPlay.stop();
			mediaPlay
					.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
						@Override
						public void onPlayPrepared(
								AsyncMediaPlayer.Command cmd) {
							// The row is marked playing once the player is prepared; each timer
							// tick stores the time on the row and redraws the whole list.
							attachmentAdapter.setPlayPosition(position);
							attachmentAdapter.notifyDataSetChanged();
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
															.notifyDataSetChanged();
												}
											}).start();
						}

						@Override
						public void onPlayCompletion(
								AsyncMediaPlayer.Command cmd) {
							// Completion clears the play position so the next call plays again; an
							// error only stops the timer.
							attachmentAdapter.setPlayPosition(-1);
							attachmentAdapter.notifyDataSetChanged();
							timeTipObj.stop();
						}

						@Override
						public void onPlayError(AsyncMediaPlayer.Command cmd) {
							timeTipObj.stop();
						}
					});
			mediaPlay.play(context, att.localPath, false,
					AudioManager.STREAM_MUSIC, position);
		}
	}

	// 下载文件
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		protected DownloadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		protected void onCancel() {
			attachmentAdapter.getItem(position).state = AttState.STATE_WAIT_DOWNLOAD;
			updateItemProgress(position, tip);
		};

		protected void onPreExecute() {
			attachmentAdapter.getItem(position).state = AttState.STATE_DOWNLOADING;
			updateItemProgress(position, tip);
		};

		protected void onPostExecute() {
			Attachment attach = attachmentAdapter
					.getItem(position);
			// A first data value of 1 is taken as success; any other value marks the row failed,
			// so a tap retries.
			if (data[0] == 1) {
				attach.localPath = AttLocalPath.localRecordPath + attach.fileid
						+ attach.fileext;
				attach.state = AttState.STATE_DOWNLOAD_OVER;// 设置状态

				// The finished file is put into the cached map under its file id and written back,
				// so a later setAtts marks it downloaded.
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

			if (attach.state == AttState.STATE_DOWNLOAD_OVER) {
				if (attach.fileType == AttState.TYPE_MEDIA_VOICE) {// 录音
					// A downloaded voice file is played in place through playVoiceFile. If another
					// clip is playing at that moment, this call stops it instead of playing.
					playVoiceFile(position, attach);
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
					FileUtil.openFile(context, attach.localPath, attach.fileName);
				}
			}
		};

		@Override
		protected View updateItemProgress(int position, String tip) {
			Attachment attach = attachmentAdapter
					.getItem(position);
			attach.loaddingtip = tip;
			attachmentAdapter.notifyDataSetChanged();
			return null;
		}
	}
}
