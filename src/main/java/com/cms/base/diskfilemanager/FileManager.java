/*
 * Shared helper for the file picker that holds one FileManager per live activity, a file database
 * helper, a local image fetcher and the thumbnail size. It also holds the group titles and the
 * file-extension lists used to sort files. Icons for APK files and thumbnails for videos load on a
 * thread pool through two AsyncTask types. Each task tags the target ImageView with itself under
 * the view's id and cancels any earlier task found there. A result is written only if the view's
 * tag still points to the task that made it. The video path is looked up in MediaStore first, and
 * the stored thumbnail file is decoded or the system is asked for one.
 */
package com.cms.base.diskfilemanager;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.base.filemanager.FileDatabaseHelper;
import com.cms.base.filemanager.IFileDataBaseHelper;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileManager {

	// 按时间分组标题
	public final String GROUP_TODAY = "今天";
	public final String GROUP_YESTODAY = "昨天";
	public final String GROUP_LAST_WEEK = "最近一周";
	public final String GROUP_LAST_MONTH = "最近一月";
	public final String GROUP_MONTH_AGO = "一个月前";

	//文件菜单分类
	public final String GROUP_WORD = "WORD";
	public final String GROUP_EXCEL = "EXCEL";
	public final String GROUP_PDF = "PDF";
	public final String GROUP_TXT = "文本";
	public final String GROUP_HTML = "网页";
	public final String GROUP_MUSIC = "音乐";
	public final String GROUP_VIDEO = "视频";

	/**
	 * word 文档
	 */
	public static final List<String> FILE_EXT_WORD = Arrays.asList(".dot", ".doc", ".docx", ".docm", ".dotx", ".wtf", ".wps");
	/**
	 * Excel 文档
	 */
	public static final List<String> FILE_EXT_EXCEL = Arrays.asList(".xlsx", ".xlsm", ".xlsb", ".xls", ".xlt", ".xla", ".xlm");
	/**
	 * PDF 文档
	 */
	public static final List<String> FILE_EXT_PDF = Arrays.asList(".pdf");
	/**
	 * 文本文件
	 */
	public static final List<String> FILE_EXT_TXT = Arrays.asList(".txt");
	/**
	 * 网页文件
	 */
	public static final List<String> FILE_EXT_HTML = Arrays.asList(".html", ".htm", ".xhtml");
	/**
	 * 音乐文件
	 */
	public static final List<String> FILE_EXT_MUSIC = Arrays.asList(".mp3", ".wma", ".mmf", ".arm", ".ogg", ".m4a", ".wav", ".3gpp");
	/**
	 * 视频文件
	 */
	public static final List<String> FILE_EXT_VIDEO = Arrays.asList(".mp4", ".3gp", ".mpg", ".avi", ".wmv", ".flv", ".swf", ".mov", ".m4v");
	/**
	 * 图片文件
	 */
	public static final List<String> FILE_EXT_IMAGE = Arrays.asList(".png", ".jpg", ".bmp", ".jpeg", ".gif");
	/**
	 * 安卓 APK安装包
	 */
	public static final List<String> FILE_EXT_APK = Arrays.asList(".apk");

	/**
	 * The one shared instance, guarded by lock when it is made.
	 */
	private static FileManager fm = null;
	private static Object lock = new Object();

	/**
	 * The caller's activity is kept until it finishes. The next call after that builds a new
	 * instance for the calling activity; otherwise activities passed in later calls are ignored.
	 */
	public static FileManager getInstance(FragmentActivity context) {
		// A new instance is built when there is none or when the activity of the current one is
		// finishing, and the check is repeated inside the lock so two threads do not both build
		// one.
		if (fm == null || fm.activity.isFinishing()) {
			synchronized (lock) {
				if (fm == null || fm.activity.isFinishing()) {
					fm = new FileManager(context);
				}
			}
		}
		return fm;
	}

	private final FragmentActivity activity;
	private final FileDatabaseHelper dbHelper;
	private final int imageSize;
	private final ImageFetcher imageFetcher;
	public final SimpleDateFormat DATE_FORMAT;

	private FileManager(FragmentActivity activity) {
		this.activity = activity;
		dbHelper = new FileDatabaseHelper(activity);
		final DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The thumbnail edge is 80 dp in pixels plus one; at density 2.0 this is 161 px.
		imageSize = (int) (80 * outMetrics.density) + 1;
		imageFetcher = ImageFetcherFectory.getLocalImageFetcher(activity, imageSize);
		DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	}

	public IFileDataBaseHelper getFileDatabaseHelper() {
		return dbHelper;
	}

	public int getImageSize() {
		return imageSize;
	}

	public ImageFetcher getLocalImageFetcher() {
		return imageFetcher;
	}

	/**
	 * Starts a background load of the APK's icon into the view; the task's constructor takes over
	 * the view's tag.
	 */
	public void loadApplicationPackageIcon(ImageView imageView, FilePathDirectoryItem file) {
		LoadApplicationPackageIconTask task = new LoadApplicationPackageIconTask(imageView, file);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private class LoadApplicationPackageIconTask extends AsyncTask<Void, Void, Drawable> {

		private final WeakReference<ImageView> weakReferenceImageView;
		private final FilePathDirectoryItem archiveFile;

		public LoadApplicationPackageIconTask(ImageView imageView, FilePathDirectoryItem file) {
			weakReferenceImageView = new WeakReference<ImageView>(imageView);
			archiveFile = file;
			// The tag is keyed by the view's own id, and any pending task of either kind on this
			// view is cancelled so only the newest request can fill it.
			Object tag = imageView.getTag(imageView.getId());
			if (tag instanceof LoadVideoThumbnailTask) {
				((LoadVideoThumbnailTask) tag).cancel(true);
			} else if (tag instanceof LoadApplicationPackageIconTask) {
				((LoadApplicationPackageIconTask) tag).cancel(true);
			}
			imageView.setTag(imageView.getId(), this);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			return getApplicationPackageIcon(archiveFile.getPath());
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			ImageView iv = weakReferenceImageView.get();
			// A recycled view that now belongs to another task, or one already collected, is left
			// alone.
			if (null != iv && iv.getTag(iv.getId()) == this) {
				iv.setTag(iv.getId(), null);
				// Icon results are kept as a drawable, so any bitmap thumbnail is dropped first.
				// If no icon came back, the view's current image is kept as the thumbnail.
				archiveFile.setThumbnailBitmap(null);
				if (null != drawable) {
					archiveFile.setThumbnailDrawable(drawable);
					iv.setImageDrawable(drawable);
				} else {
					archiveFile.setThumbnailDrawable(iv.getDrawable());
				}
			}
		}

		@Override
		protected void onCancelled(Drawable result) {
			// A cancelled task gives the tag back only if it still owns it, so a newer task's tag
			// stays in place.
			ImageView iv = weakReferenceImageView.get();
			if (null != iv && iv.getTag(iv.getId()) == this) {
				iv.setTag(iv.getId(), null);
			}
		}

	}

	/**
	 * Reads the archive's package info; when that fails, the built-in APK icon is used instead.
	 */
	public Drawable getApplicationPackageIcon(String archiveFilePath) {
		PackageManager pm = activity.getPackageManager();
		Resources res = activity.getResources();
		Drawable drawable;
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		if (null == info) {
			drawable = res.getDrawable(R.drawable.mos_attach_apk);
		} else {
			// Both source paths are pointed at the archive so loadIcon can read the icon from the
			// APK file itself.
			info.applicationInfo.sourceDir = archiveFilePath;
			info.applicationInfo.publicSourceDir = archiveFilePath;
			drawable = info.applicationInfo.loadIcon(pm);
		}
		return drawable;
	}

	/**
	 * Same tag rules as the icon task; both task types share the tag slot, so one cancels the
	 * other.
	 */
	public void loadVideoThumbnail(ImageView iv, FilePathDirectoryItem file) {
		LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(iv, file);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private class LoadVideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

		private final WeakReference<ImageView> weakReferenceImageView;
		private final FilePathDirectoryItem videoFile;

		public LoadVideoThumbnailTask(ImageView imageView, FilePathDirectoryItem file) {
			weakReferenceImageView = new WeakReference<ImageView>(imageView);
			videoFile = file;
			Object tag = imageView.getTag(imageView.getId());
			if (tag instanceof LoadVideoThumbnailTask) {
				((LoadVideoThumbnailTask) tag).cancel(true);
			} else if (tag instanceof LoadApplicationPackageIconTask) {
				((LoadApplicationPackageIconTask) tag).cancel(true);
			}
			imageView.setTag(imageView.getId(), this);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return getVideoThumbnail(videoFile.getPath());
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			ImageView iv = weakReferenceImageView.get();
			// A bitmap result replaces any drawable thumbnail; a null result keeps the view's
			// current image as the drawable thumbnail.
			if (null != iv && iv.getTag(iv.getId()) == this) {
				iv.setTag(iv.getId(), null);
				if (null != bmp) {
					videoFile.setThumbnailDrawable(null);
					videoFile.setThumbnailBitmap(bmp);
					iv.setImageBitmap(bmp);
				} else {
					videoFile.setThumbnailBitmap(null);
					videoFile.setThumbnailDrawable(iv.getDrawable());
				}
			}
		}

		@Override
		protected void onCancelled(Bitmap bmp) {
			ImageView iv = weakReferenceImageView.get();
			if (null != iv && iv.getTag(iv.getId()) == this) {
				iv.setTag(iv.getId(), null);
			}
		}

	}

	public Bitmap getVideoThumbnail(final String videoPath) {
		// Uses the square thumbnail size and the MICRO kind.
		return getVideoThumbnail(videoPath, getImageSize(), getImageSize(), MediaStore.Video.Thumbnails.MICRO_KIND);
	}

	/**
	 * Works in two MediaStore steps. First it finds the video's _id by its file path, then it
	 * finds the stored thumbnail file for that id. A file that MediaStore does not know leaves id
	 * at -1, and the method returns null.
	 */
	public Bitmap getVideoThumbnail(final String videoPath, int width, int height, int kind) {
		Bitmap thumbBmp = null;
		int id = -1;
		String thumb = null;
		String[] thumbColumns = { "_data" };
		String[] videoColumns = { "_id" };
		String selection = "_data=?";
		String[] selectionArgs = { videoPath };
		ContentResolver cr = activity.getContentResolver();
		Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, selection, selectionArgs, null);
		try {
			// The loop breaks after the first row, so only the first match is used.
			while (null != videoCursor && videoCursor.moveToNext()) {
				id = videoCursor.getInt(videoCursor.getColumnIndexOrThrow("_id"));
				break;
			}
		} finally {
			if (null != videoCursor) {
				videoCursor.close();
			}
		}
		if (id > 0) {
			selection = "video_id=?";
			selectionArgs = new String[] { id + "" };
			Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, selection, selectionArgs, null);
			try {
				while (null != thumbCursor && thumbCursor.moveToNext()) {
					thumb = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow("_data"));
					break;
				}
			} finally {
				if (null != thumbCursor) {
					thumbCursor.close();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferQualityOverSpeed = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.outHeight = height;
			options.outWidth = width;
			// With no stored thumbnail file, the system is asked to make one for the video id;
			// otherwise the stored file is decoded.
			if (null == thumb) {
				thumbBmp = MediaStore.Video.Thumbnails.getThumbnail(cr, id, kind, options);
			} else {
				thumbBmp = BitmapFactory.decodeFile(thumb, options);
			}
			if (null != thumbBmp) {
				// Crops and scales to exactly width by height and recycles the decoded bitmap.
				thumbBmp = ThumbnailUtils.extractThumbnail(thumbBmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		}
		return thumbBmp;
	}

	public Bitmap createVideoThumbnail(final String videoPath, final int width, final int height, final int kind) {
		// Builds the thumbnail from the video file itself, with no MediaStore lookup.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

}
