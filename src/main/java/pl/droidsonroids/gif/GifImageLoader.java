package pl.droidsonroids.gif;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cms.base.BaseApplication;
import com.jakewharton.disklrucache.DiskLruCache;
import com.cms.common.io.ImageCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 动画异步加载
 *
 */
public class GifImageLoader {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public  static GifImageLoader gifImageLoader;
	/**
	 * 缓存最大
	 */
	private static final int CACHE_SIZE = 10 * 1024 * 1024; // 10MB

	/**
	 * Index of the cached entry value
	 */
	private static final int DISK_CACHE_INDEX = 0;

	// 网络文件缓存目录
	private static final String HTTP_CACHE_DIR = "http";

	/**
	 * Guards mDiskCache and mDiskCacheStarting; loader threads wait on it.
	 */
	private final Object mDiskCacheLock = new Object();
	/**
	 * True until the constructor has finished trying to open the cache; loader threads block while
	 * it is true.
	 */
	private boolean mDiskCacheStarting = true;
	/**
	 * Null when free space was too small or opening failed; displayImage then downloads without
	 * the cache and saveToDisk returns false.
	 */
	private DiskLruCache mDiskCache;
	private File mCacheDir;

	private GifImageLoader() {
		mCacheDir = ImageCache.getDiskCacheDir(BaseApplication.getContext(), HTTP_CACHE_DIR);
		// 如果目录不存在，则创建目录
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		// Initialize disk cache if there is sufficient space
		synchronized (mDiskCacheLock) {
			// The cache is opened only when more than CACHE_SIZE (10 * 1024 * 1024 = 10485760
			// bytes) is free. Otherwise mDiskCache stays null, and network loads below download
			// without the cache.
			if (ImageCache.getUsableSpace(mCacheDir) > CACHE_SIZE) {
				try {
					// 启用缓存
					mDiskCache = DiskLruCache.open(mCacheDir, 1, 1, CACHE_SIZE);
				} catch (final IOException e) {
					// 失败则不使用缓存
					mDiskCache = null;
				}
			}
			// Clearing the flag and notifying lets any thread waiting in displayImage go on.
			mDiskCacheStarting = false;
			mDiskCacheLock.notifyAll();
		}
	}

	/**
	 * Builds the instance on the first call and returns the same object on every later call.
	 */
	public static GifImageLoader getInstance() {
		if(gifImageLoader == null){
			gifImageLoader = new GifImageLoader();
		}
		return gifImageLoader;
	}

	/**
	 * Adds a completion callback that receives the loaded GIF bytes; the default body does
	 * nothing, so callers override it.
	 */
	public static class GifSimpleImageLoadingListener extends SimpleImageLoadingListener{
		public void onLoadingComplete(String imageUri, View view, byte[] loadedImage) {

		}
	}

	/**
	 * 显示Gif动画
	 * @param imageUri
	 * @param mImageView
	 * @param listener
	 * @param progressListener
     */
	@SuppressLint("HandlerLeak")
	public void displayImage(final String imageUri, final ImageView mImageView, final GifSimpleImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
		final String uri = imageUri;
		// The view is held weakly so the loader thread does not keep it alive, and callbacks may
		// therefore receive a null view.
		final Reference<View> viewRef = new WeakReference<View>(mImageView);
		// Created without a Looper argument, so it binds to the calling thread's Looper, and all
		// listener calls run on that thread; code 1 also needs a non-null progressListener.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 开始
					listener.onLoadingStarted(uri, viewRef.get());
					break;
				case 1:// 更新
					Bundle b = msg.getData();
					int readLength = b.getInt("readLength");
					long totalFileLength = b.getLong("totalFileLength");
					// For network loads the total is the Content-Length, which is -1 when the
					// server does not send one.
					progressListener.onProgressUpdate(uri, viewRef.get(), readLength, (int) totalFileLength);
					break;
				case 2:// 失败
					listener.onLoadingFailed(uri, viewRef.get(), new FailReason(FailReason.FailType.IO_ERROR, (Exception) msg.obj));
					break;
				case 3://取消
					listener.onLoadingCancelled(uri, viewRef.get());
					break;
				case 4://完成
					Bundle b2 = msg.getData();
					byte[] bs = b2.getByteArray("imgs");
					listener.onLoadingComplete(uri, viewRef.get(), bs);
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
				// Check disk cache in background thread
				final String key = ImageCache.hashKeyForDisk(uri);
				// 同步方法,因为下面要使用mDiskCache
				synchronized (mDiskCacheLock) {
					// 等待磁盘缓存开户。在同步块
					while (mDiskCacheStarting) {
						try {
							// Interrupts are ignored here, and the loop goes on waiting.
							mDiskCacheLock.wait();
						} catch (InterruptedException e) {
						}
					}
					// file:///
					if (uri.indexOf("file://") != -1) {
						// 本地文件
						String surfixHead = "file://";
						String surfix = uri.replaceAll(surfixHead, "");
						byte[] bout = getLocalFile(handler, surfix);
						// Null means getLocalFile has already sent code 2 or 3, so nothing more is
						// sent.
						if (bout == null) {
							return;
						}
						Bundle b = new Bundle();
						b.putByteArray("imgs", bout);
						message = handler.obtainMessage();
						message.what = 4;
						message.setData(b);
						handler.sendMessage(message);
						return;
					} else {
						// 网络图片
						if (mDiskCache != null) {
							OutputStream out;
							DiskLruCache.Snapshot snapshot = null;
							ByteArrayOutputStream bout = null;
							boolean res = false;
							FileInputStream fis = null;
							try {
								// 读取缓存文件
								snapshot = mDiskCache.get(key);
								// On a cache miss the download is written straight into the
								// entry's stream, then committed on success or aborted on failure.
								if (snapshot == null) {
									// 缓存文件不存在
									final DiskLruCache.Editor editor = mDiskCache.edit(key);
									if (editor != null) {
										// editor.newOutputStream(0)对应获取一个index索引
										out = editor.newOutputStream(0);
										// 下载图片
										res = loadImage(handler, uri, out);
										if (res) {
											editor.commit();
										} else {
											editor.abort();
										}
									}
									// Read again after the edit; after an abort this returns null,
									// so no code 4 is sent and loadImage's code 2 or 3 is the only
									// result.
									snapshot = mDiskCache.get(key);
								}
								if (snapshot != null) {
									byte[] bs = new byte[1024];
									bout = new ByteArrayOutputStream();
									// The cast assumes DiskLruCache snapshot streams are
									// FileInputStreams.
									fis = (FileInputStream) snapshot.getInputStream(0);
									int readNum = 0;
									// Copies the whole cached entry into memory, 1024 bytes at a
									// time.
									while ((readNum = fis.read(bs)) != -1) {
										bout.write(bs, 0, readNum);
									}
									Bundle b = new Bundle();
									b.putByteArray("imgs", bout.toByteArray());
									message = handler.obtainMessage();
									message.what = 4;
									message.setData(b);
									handler.sendMessage(message);
								}
							} catch (final Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage();
								message.what = 2;
								message.obj = e;
								handler.sendMessage(message);
							} finally {
								try {
									if (bout != null) {
										bout.close();
									}
									if (fis != null) {
										fis.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							// 不使用缓存，直接下载
							ByteArrayOutputStream bout = new ByteArrayOutputStream();
							// On false, loadImage has already sent code 2 or 3.
							if (loadImage(handler, uri, bout)) {
								Bundle b = new Bundle();
								b.putByteArray("imgs", bout.toByteArray());
								message = handler.obtainMessage();
								message.what = 4;
								message.setData(b);
								handler.sendMessage(message);
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Reads the whole file into memory in chunks of up to 8 KB, sending code 1 after each chunk
	 * with the running total and file.length(). For a 20000-byte file read as 8192, 8192 and 3616
	 * bytes, the reported totals are 8192, 16384 and 20000. It returns null after sending code 2
	 * on an exception or code 3 on interruption.
	 */
	private byte[] getLocalFile(Handler handler, String surfix) {
		File file = new File(surfix);
		BufferedInputStream in = null;
		ByteArrayOutputStream bout = null;
		byte[] bs = null;
		FileInputStream inputStream = null;
		try {
			bout = new ByteArrayOutputStream();
			final int io_buffer_size = 8 * 1024;
			inputStream = new FileInputStream(file);
			in = new BufferedInputStream(inputStream, io_buffer_size);
			Bundle b;
			byte[] b1 = new byte[io_buffer_size];
			int readLength = 0;
			Message message;
			int i;
			while ((i = in.read(b1)) != -1) {
				// 线程被中断
				if (Thread.currentThread().isInterrupted()) {
					message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
					// On interruption the caller gets null after code 3.
					bout.reset();
					return null;
				}
				bout.write(b1, 0, i);
				readLength += i;
				System.out.println("FileDownloaderRunnable ..已下载: " + readLength);
				b = new Bundle();
				message = handler.obtainMessage();
				b.putLong("totalFileLength", file.length());
				b.putInt("readLength", readLength);
				message.setData(b);
				message.what = 1;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = e;
			handler.sendMessage(message);
			return null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// A close failure sends code 2, but the bytes are still returned, so the caller
				// also sends code 4.
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = e;
				handler.sendMessage(message);
			}
		}
		bs = bout.toByteArray();
		return bs;
	}

	/**
	 * 下载图片
	 * 
	 * @param handler
	 * @param imageUri
	 *            下载地址
	 * @param out
	 *            写文件流
	 * @return
	 */
	private boolean loadImage(Handler handler, String imageUri, OutputStream out) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out2 = null;
		BufferedInputStream in = null;
		final int io_buffer_size = 8 * 1024;
		try {
			final URL url = new URL(imageUri);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(5 * 1000);
			in = new BufferedInputStream(urlConnection.getInputStream(), io_buffer_size);
			out2 = new BufferedOutputStream(out, io_buffer_size);
			Bundle b;
			byte[] b1 = new byte[io_buffer_size];
			int readLength = 0;
			// Content-Length of the response, or -1 when it is unknown.
			int diskCacheSize = urlConnection.getContentLength();
			int i;
			Message message;
			while ((i = in.read(b1)) != -1) {
				// 线程被中断
				if (Thread.currentThread().isInterrupted()) {
					message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
					// The finally block still runs, which disconnects and closes the streams.
					return false;
				}
				out2.write(b1, 0, i);
				readLength += i;
				System.out.println("FileDownloaderRunnable ..已下载: " + readLength);
				b = new Bundle();
				message = handler.obtainMessage();
				b.putLong("totalFileLength", diskCacheSize);
				b.putInt("readLength", readLength);
				message.setData(b);
				message.what = 1;
				handler.sendMessage(message);

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = e;
			handler.sendMessage(message);
		} finally {
			// Closing out2 also closes the caller's stream, so the cache editor's stream is closed
			// before displayImage commits.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out2 != null) {
					out2.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = e;
				handler.sendMessage(message);
				// 关闭失败时缓存数据不完整
				return false;
			}

		}
		// Reached only after an exception was caught and reported as code 2.
		return false;
	}

	/**
	 * 保存到目录下
	 *
	 * @param uri
	 * @param savePath
	 * @return
	 */
	public boolean saveToDisk(String uri, String savePath) {
		// Uses the same key derivation as displayImage, so only a URI that was loaded over the
		// network through the cache is found.
		final String key = ImageCache.hashKeyForDisk(uri);
		FileInputStream fileInputStream = null;
		boolean res = false;

		FileOutputStream fos = null;
		if (mDiskCache != null) {
			DiskLruCache.Snapshot snapshot = null;
			try {
				snapshot = mDiskCache.get(key);
				// A cache miss leaves res false.
				if (snapshot != null) {
					byte[] bs = new byte[1024];
					fos = new FileOutputStream(new File(savePath));
					fileInputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
					int i = 0;
					while ((i = fileInputStream.read(bs)) != -1) {
						fos.write(bs, 0, i);
					}
					// Set before the streams close; a close failure still returns false.
					res = true;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (fileInputStream != null) {
						fileInputStream.close();
					}
				} catch (final IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return res;
	}
}
