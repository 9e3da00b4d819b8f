package com.cms.common.io;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cms.common.ThreadUtils;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews off the UI thread: a memory cache hit is shown at once; otherwise
 * the subclass's {@link #processBitmap(Object)} runs in the background and the result is shown in
 * the view if the view still waits for that data. Disk caches are set up by the subclass in
 * {@link #initDiskCacheInternal()}, which addImageCache starts.
 */
public abstract class ImageWorker {

	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 200;

	/** Lets the caller change a loaded image (e.g. make it grey) before it is cached and shown. */
	public interface OnBeforeProcessBitmap {
		Bitmap process(Bitmap bitmap);

		boolean isProcess();
	}

	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	protected Resources mResources;
	private Context mContext;
	private int mLoadingDrawableId;
	private int mLoadingAnimationId;

	protected ImageWorker(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mResources = context.getResources();
	}

	/**
	 * Shows the image for data in the view: from memory, or loaded in the background with the
	 * default drawable meanwhile (or, when one is set, the loading drawable and its animation).
	 */
	public void loadImage(Object data, ImageView imageView, Drawable defaultDrawable) {
		if (data == null || imageView == null) {
			return;
		}
		BitmapDrawable value = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
		if (value != null) {
			imageView.clearAnimation();
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
			boolean showLoading = mLoadingDrawableId != 0;
			Drawable placeholder = showLoading ? mResources.getDrawable(mLoadingDrawableId) : defaultDrawable;
			imageView.setImageDrawable(placeholder);
			imageView.setTag(TAG_TASK, new WeakReference<BitmapWorkerTask>(task));
			if (showLoading && mLoadingAnimationId != 0) {
				Animation anim = AnimationUtils.loadAnimation(mContext, mLoadingAnimationId);
				imageView.startAnimation(anim);
			}
			task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	/** Adds a memory cache and starts the disk cache setup in the background. */
	public void addImageCache(Context context, String uniqueName) {
		mImageCache = new ImageCache();
		new CacheAsyncTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, MESSAGE_INIT_DISK_CACHE);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setLoadingDrawable(int resId) {
		mLoadingDrawableId = resId;
	}

	public void setLoadingAnimation(int resId) {
		mLoadingAnimationId = resId;
	}

	/**
	 * The background work for one request: the loaded bitmap, or null when it could not be had.
	 */
	protected abstract Bitmap processBitmap(Object data);

	protected ImageCache getImageCache() {
		return mImageCache;
	}

	/** Stops the load still running for the view, if any. */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			task.cancel(true);
			imageView.setTag(TAG_TASK, null);
		}
	}

	/** False when the view already loads the same data; otherwise its old load is cancelled. */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (task.data != null && String.valueOf(task.data).equals(String.valueOf(data))) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	/** A view tag key outside the app's (0x7f) and the framework's (0x01) resource ids. */
	private static final int TAG_TASK = 0x7e000001;

	@SuppressWarnings("unchecked")
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Object tag = imageView.getTag(TAG_TASK);
			if (tag instanceof WeakReference) {
				return ((WeakReference<BitmapWorkerTask>) tag).get();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private final Object data;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			Bitmap bitmap = null;
			if (!isCancelled() && getAttachedImageView() != null) {
				try {
					bitmap = processBitmap(data);
				} catch (RuntimeException e) {
					Log.e(TAG, "processBitmap - " + e);
				}
			}
			if (bitmap == null) {
				return null;
			}
			if (data instanceof OnBeforeProcessBitmap && ((OnBeforeProcessBitmap) data).isProcess()) {
				bitmap = ((OnBeforeProcessBitmap) data).process(bitmap);
			}
			BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
			if (mImageCache != null) {
				mImageCache.addBitmapToCache(String.valueOf(data), drawable);
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			if (isCancelled()) {
				value = null;
			}
			final ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				imageView.clearAnimation();
				imageView.setTag(TAG_TASK, null);
				if (value != null) {
					setImageDrawable(imageView, value);
				}
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			return getBitmapWorkerTask(imageView) == this ? imageView : null;
		}
	}

	private void setImageDrawable(ImageView imageView, Drawable drawable) {
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(mResources.getColor(android.R.color.transparent)), drawable });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/** While paused (e.g. during a list fling) no new image is loaded. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;

	private class CacheAsyncTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			switch (params[0]) {
			case MESSAGE_CLEAR:
				clearCacheInternal();
				break;
			case MESSAGE_INIT_DISK_CACHE:
				initDiskCacheInternal();
				break;
			}
			return null;
		}
	}

	protected void initDiskCacheInternal() {
	}

	protected void clearCacheInternal() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	protected void flushCacheInternal() {
	}

	protected void closeCacheInternal() {
	}

	public void clearCache() {
		new CacheAsyncTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, MESSAGE_CLEAR);
	}
}
