/*
 * Keeps one FileManager per live activity and uses it to load list-row thumbnails for video files
 * and APK archives, alongside shared extension lists, group labels and a date format. getInstance
 * builds the instance, which holds the activity, a database helper, a pixel size derived from
 * screen density and an image fetcher built with that size. The load methods start an AsyncTask on
 * a shared thread pool. Each task records itself in a tag on its ImageView and cancels any earlier
 * task found there, so a reused view shows only its latest request. Results are written both to
 * the view and to the FilePathDirectoryItem.
 */
package com.cms.base.filemanager;

import android.annotation.SuppressLint;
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
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class FileManager {
	/**
	 * Entries are lowercase and include the leading dot, so a lookup matches only an extension in
	 * that form. Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException.
	 */
	public final static List<String> FILE_EXT_WORD = Arrays.asList(new String[] { ".dot", ".doc", ".docx", ".docm", ".dotx", ".wtf", ".wps" });
	public final static List<String> FILE_EXT_EXCEL = Arrays.asList(new String[] { ".xlsx", ".xlsm", ".xlsb", ".xls", ".xlt", ".xla", ".xlm" });
	public final static List<String> FILE_EXT_PDF = Arrays.asList(new String[] { ".pdf" });
	public final static List<String> FILE_EXT_TXT = Arrays.asList(new String[] { ".txt" });
	public final static List<String> FILE_EXT_HTML = Arrays.asList(new String[] { ".html", ".htm", ".xhtml" });
	public final static List<String> FILE_EXT_MUSIC = Arrays.asList(new String[] { ".mp3", ".wma", ".mmf", ".arm", ".ogg", ".m4a", ".wav", ".3gpp" });
	public final static List<String> FILE_EXT_VIDEO = Arrays.asList(new String[] { ".mp4", ".3gp", ".mpg", ".avi", ".wmv", ".flv", ".swf", ".mov", ".m4v" });
	public final static List<String> FILE_EXT_IMAGE = Arrays.asList(new String[] { ".png", ".jpg", ".bmp", ".jpeg", ".gif" });
	public final static List<String> FILE_EXT_APK = Arrays.asList(new String[] { ".apk" });

	/**
	 * The shared instance; it is replaced once its activity is finishing, and lock guards that
	 * replacement.
	 */
	private static FileManager fm = null;
	private static Object lock = new Object();

	/**
	 * The instance is bound to the caller's activity until it finishes. The next call after that
	 * builds a new instance for the calling activity; otherwise later calls ignore their argument.
	 */
	public static FileManager getInstance(FragmentActivity activity) {
		// The unlocked check skips locking when the instance is still usable; the check is
		// repeated inside the lock so two racing callers do not both construct one.
		if (fm == null || fm.activity.isFinishing())
			synchronized (lock) {
				if (fm == null || fm.activity.isFinishing())
					fm = new FileManager(activity);
			}
		return fm;
	}

	public final String GROUP_TODAY = "今天";
	public final String GROUP_YESTODAY = "昨天";
	public final String GROUP_LAST_WEEK = "最近一周";
	public final String GROUP_LAST_MONTH = "最近一月";
	public final String GROUP_MONTH_AGO = "一个月前";
	public final String GROUP_WORD = "WORD";
	public final String GROUP_EXCEL = "EXCEL";
	public final String GROUP_PDF = "PDF";
	public final String GROUP_TXT = "文本";
	public final String GROUP_HTML = "网页";
	public final String GROUP_MUSIC = "音乐";
	public final String GROUP_VIDEO = "视频";
	/**
	 * Formats a time as month-day hour:minute, e.g. "03-07 14:05", with no year.
	 */
	public final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	private final FragmentActivity activity;
	private final FileDatabaseHelper dbHelper;
	private final int imageSize;
	private final ImageFetcher imageFetcher;

	private FileManager(FragmentActivity activity) {
		this.activity = activity;
		this.dbHelper = new FileDatabaseHelper(activity);

		// 图片缓存初始化
		final DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 80 dp converted to pixels plus one, e.g. density 2.0 gives 161 and density 1.5 gives
		// 121; this square size is used for video thumbnails and for the image fetcher.
		this.imageSize = (int) (80 * dm.density) + 1;
		this.imageFetcher = ImageFetcherFectory.getLocalImageFetcher(activity, imageSize);
	}

	public IFileDataBaseHelper getFileDatabaseHelper() {
		return dbHelper;
	}

	public int getImageSize() {
		return imageSize;
	}

	public ImageFetcher getLocalImageFetcher() {
		return this.imageFetcher;
	}

	/**
	 * 异步加载应用程序安装包图标
	 */
	public void loadApplicationPackageIcon(ImageView imageView, FilePathDirectoryItem file) {
		// Constructing the task cancels any pending load tagged on the same view.
		// executeOnExecutor with the shared pool lets many rows load in parallel.
		LoadApplicationPackageIconTask task = new LoadApplicationPackageIconTask(imageView, file);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public Drawable getApplicationPackageIcon(String archiveFilePath) {
		Drawable d = null;
		PackageManager pm = activity.getPackageManager();
		Resources res = activity.getResources();
		// 读取apk的包信息
		PackageInfo pi = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		// A null PackageInfo means the path could not be parsed as a package archive, so the
		// generic APK drawable is used instead.
		if (pi == null)
			d = res.getDrawable(R.drawable.mos_attach_apk);
		else {
			// Both source paths point at the archive so that loadIcon reads the icon from the
			// uninstalled file's resources.
			pi.applicationInfo.sourceDir = archiveFilePath;
			pi.applicationInfo.publicSourceDir = archiveFilePath;
			d = pi.applicationInfo.loadIcon(pm);
		}
		return d;
	}

	/**
	 * 异步加载视频缩略图
	 */
	public void loadVideoThumbnail(ImageView iv, FilePathDirectoryItem file) {
		LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(iv, file);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public Bitmap getVideoThumbnail(String videoPath) {
		// Default call: a square of getImageSize() pixels, MICRO_KIND.
		return getVideoThumbnail(videoPath, getImageSize(), getImageSize(), MediaStore.Images.Thumbnails.MICRO_KIND);
	}

	/**
	 * 读取多媒体中的视频缩略图
	 * 
	 * @param videoPath
	 *            视频路径
	 * @param width
	 *            缩略图的宽
	 * @param height
	 *            缩略图的高
	 * @param kind
	 *            缩略图的尺寸
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA };
		String[] videoColumns = { MediaStore.Video.Media._ID };
		String selection = MediaStore.Video.Media.DATA + "=?";
		String[] selectionArgs = { videoPath };
		ContentResolver cr = activity.getContentResolver();
		// Two-step lookup: first the media id of the row whose DATA column equals the path, then
		// the thumbnail row for that id.
		Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, selection, selectionArgs, null);

		int id = -1;
		String thumb = null;
		if (videoCursor != null) {
			try {
				if (videoCursor.moveToNext())
					id = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			} finally {
				videoCursor.close();
			}
		}
		// id stays -1 when the cursor is null or the video is not indexed, and the method then
		// returns null without decoding anything.
		if (id > 0) {
			selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
			String[] thumbSelectionArgs = { "" + id };
			Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, selection, thumbSelectionArgs, null);
			if (thumbCursor != null) {
				try {
					if (thumbCursor.moveToNext())
						thumb = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				} finally {
					thumbCursor.close();
				}
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;// 设置非抖动模式
			options.inPreferQualityOverSpeed = false;// 设置为false以提高速度
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;// 设置色彩模式
			options.outHeight = height;
			options.outWidth = width;
			// When no cached thumbnail file is recorded, MediaStore is asked for the thumbnail by
			// id; otherwise the recorded file is decoded.
			if (thumb == null)
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, kind, options);
			else
				bitmap = BitmapFactory.decodeFile(thumb, options);
			// Scales and center-crops to width by height; OPTIONS_RECYCLE_INPUT frees the
			// intermediate bitmap.
			if (bitmap != null)
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * 生成缩略图
	 * 
	 * @param videoPath
	 *            视频路径
	 * @param width
	 *            缩略图的宽
	 * @param height
	 *            缩略图的高
	 * @param kind
	 *            缩略图的尺寸
	 */
	public Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
		// Reads a frame straight from the file, so it does not depend on the video being in
		// MediaStore.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Loads a video thumbnail off the UI thread for one ImageView row.
	 */
	private class LoadVideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Held weakly so a pending task does not keep a detached view alive.
		 */
		private final WeakReference<ImageView> weakReferenceImageView;
		private final FilePathDirectoryItem videoFile;

		public LoadVideoThumbnailTask(ImageView imageView, FilePathDirectoryItem file) {
			this.weakReferenceImageView = new WeakReference<ImageView>(imageView);
			this.videoFile = file;
			// The tag keyed by the view's own id holds whichever load task currently owns the
			// view, of either kind; cancel(true) may interrupt it mid-query.
			Object obj = imageView.getTag(imageView.getId());
			if (obj instanceof LoadVideoThumbnailTask) {
				LoadVideoThumbnailTask task = (LoadVideoThumbnailTask) obj;
				task.cancel(true);
			} else if (obj instanceof LoadApplicationPackageIconTask) {
				LoadApplicationPackageIconTask task = (LoadApplicationPackageIconTask) obj;
				task.cancel(true);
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
			// The identity check drops the result of a task that was superseded after the view was
			// reused for another item.
			if (iv != null && iv.getTag(iv.getId()) == this) {
				iv.setTag(iv.getId(), null);
				if (bmp != null) {
					// On success the item keeps only the bitmap form. On failure it records
					// whatever the view already shows as its thumbnail drawable.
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
			// The tag is cleared only if this task still owns it, so a newer task's registration
			// is not wiped.
			if (iv != null && iv.getTag(iv.getId()) == this)
				iv.setTag(iv.getId(), null);
		}
	}

	/**
	 * Same ownership scheme as the video task, for APK icons.
	 */
	private class LoadApplicationPackageIconTask extends AsyncTask<Void, Void, Drawable> {

		private final WeakReference<ImageView> weakReferenceImageView;
		private final FilePathDirectoryItem archiveFile;

		public LoadApplicationPackageIconTask(ImageView imageView, FilePathDirectoryItem file) {
			this.weakReferenceImageView = new WeakReference<ImageView>(imageView);
			this.archiveFile = file;

			Object obj = imageView.getTag(imageView.getId());
			if (obj instanceof LoadVideoThumbnailTask) {
				LoadVideoThumbnailTask task = (LoadVideoThumbnailTask) obj;
				task.cancel(true);
			} else if (obj instanceof LoadApplicationPackageIconTask) {
				LoadApplicationPackageIconTask task = (LoadApplicationPackageIconTask) obj;
				task.cancel(true);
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
			if (iv != null && iv.getTag(iv.getId()) == this) {
				iv.setTag(iv.getId(), null);
				// The icon is a drawable, so any stored bitmap is cleared first and the item keeps
				// one thumbnail form.
				archiveFile.setThumbnailBitmap(null);
				if (drawable != null) {
					archiveFile.setThumbnailDrawable(drawable);
					iv.setImageDrawable(drawable);
				} else {
					archiveFile.setThumbnailDrawable(iv.getDrawable());
				}
			}
		}

		@Override
		protected void onCancelled(Drawable result) {
			ImageView iv = weakReferenceImageView.get();
			// Clears the tag only when this task still owns it; a task cancelled by a newer one
			// finds the tag already taken.
			if (iv != null && iv.getTag(iv.getId()) == this)
				iv.setTag(iv.getId(), null);
		}
	}
}
