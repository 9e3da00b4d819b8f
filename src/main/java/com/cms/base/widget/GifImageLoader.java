package com.cms.base.widget;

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

public class GifImageLoader {

	/**
	 * Stays null when free space was too small or opening failed, so every user checks for null
	 * before use.
	 */
	private DiskLruCache mDiskCache;
	private final Object mDiskCacheLock = new Object();
	private static final int DISK_CACHE_INDEX = 0;
	/**
	 * Guarded by mDiskCacheLock, and set to false at the end of the constructor.
	 */
	private boolean mDiskCacheStarting = true;
	private static final String HTTP_CACHE_DIR = "http";
	/**
	 * Serves both as the free-space threshold and as the cache's maximum size.
	 */
	private static final int CACHE_SIZE = 10 * 1024 * 1024; // 10MB
	private File mCacheDir;

	public static GifImageLoader gifImageLoader;

	public static GifImageLoader getInstance() {
		if (gifImageLoader == null) {
			gifImageLoader = new GifImageLoader();
		}
		return gifImageLoader;
	}

	private GifImageLoader() {
		mCacheDir = ImageCache.getDiskCacheDir(BaseApplication.getContext(), HTTP_CACHE_DIR);
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		synchronized (mDiskCacheLock) {
			// The cache is opened only when more than 10 MB is free. Otherwise mDiskCache stays
			// null, and non-file URIs are downloaded without the cache.
			if (ImageCache.getUsableSpace(mCacheDir) > CACHE_SIZE) {
				try {
					// App version 1 and one value per entry, so each key maps to a single file at
					// DISK_CACHE_INDEX.
					mDiskCache = DiskLruCache.open(mCacheDir, 1, 1, CACHE_SIZE);
				} catch (IOException e) {
					mDiskCache = null;
				}
			}
			mDiskCacheStarting = false; // Finished initialization
			mDiskCacheLock.notifyAll(); // Wake any waiting threads
		}
	}

	@SuppressLint("HandlerLeak")
	public void displayImage(final String uri, ImageView mImageView, final GifSimpleImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
		// The ImageView is held weakly so the worker thread does not keep it alive, which means a
		// callback may receive a null view.
		final Reference<View> viewRef = new WeakReference<View>(mImageView);

		// Message codes are 0 started, 1 progress, 2 failed with the exception in obj, 3
		// cancelled, and 4 complete with the bytes under "imgs". Because the handler is built
		// without a Looper argument, displayImage must be called on a thread that has one, and the
		// callbacks run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 0: {
					listener.onLoadingStarted(uri, viewRef.get());
					break;
				}
				case 1: {
					Bundle b = msg.getData();
					int readLength = b.getInt("readLength");
					long totalFileLength = b.getLong("totalFileLength");
					// For HTTP the total comes from getContentLength and is -1 when the server
					// sends no length.
					progressListener.onProgressUpdate(uri, viewRef.get(), readLength, (int) totalFileLength);

					break;
				}
				case 2: {
					listener.onLoadingFailed(uri, viewRef.get(), new FailReason(FailReason.FailType.IO_ERROR, (Exception) msg.obj));
					break;
				}
				case 3: {
					listener.onLoadingCancelled(uri, viewRef.get());
					break;
				}
				case 4: {

					Bundle b = msg.getData();
					byte[] bytes = b.getByteArray("imgs");

					listener.onLoadingComplete(uri, viewRef.get(), bytes);
					break;
				}
				}
			}
		};

		// Each call starts its own thread.
		new Thread() {
			public void run() {
				Message startMessage = handler.obtainMessage();
				startMessage.what = 0;
				handler.sendMessage(startMessage);
				String key = ImageCache.hashKeyForDisk(uri);
				// The whole load, including a network download, runs while this lock is held, so
				// loads from concurrent calls run one after another.
				synchronized (mDiskCacheLock) {
					// Wait for disk cache to initialize
					while (mDiskCacheStarting) {
						try {
							// An interrupt is swallowed and the wait loop simply checks the flag
							// again.
							mDiskCacheLock.wait();
						} catch (InterruptedException e) {
						}
					}

					if (uri.indexOf("file://") != -1) {

						String path = uri.replaceAll("file://", "");
						byte[] bytes = getLocalFile(handler, path);
						if (bytes == null) {
							// A null result means getLocalFile has already sent a failure or
							// cancel message.
							return;
						}

						Bundle b = new Bundle();
						b.putByteArray("imgs", bytes);
						Message message = handler.obtainMessage();
						message.what = 4;
						message.setData(b);

						handler.sendMessage(message);

					} else {

						if (mDiskCache != null) {
							OutputStream out = null;

							FileInputStream in = null;
							ByteArrayOutputStream bos = null;

							try {
								DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
								if (snapshot == null) {
									// edit returns null while another edit of the same key is
									// open. In that case nothing is downloaded, and the second get
									// may still miss and send no message at all.
									DiskLruCache.Editor editor = mDiskCache.edit(key);
									if (editor != null) {
										out = editor.newOutputStream(DISK_CACHE_INDEX);
										boolean success = loadImage(handler, uri, out);
										if (success) {
											editor.commit();
										} else {
											editor.abort();
										}
									}
									// After an abort this read misses, and loadImage has already
									// reported the failure or cancellation, so nothing more is
									// sent.
									snapshot = mDiskCache.get(key);
								}
								if (snapshot != null) {

									byte[] buf = new byte[1024];
									bos = new ByteArrayOutputStream();
									in = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
									int len = -1;
									while ((len = in.read(buf)) != -1) {
										bos.write(buf, 0, len);
									}

									Bundle b = new Bundle();
									// The whole image is held in memory and passed to the handler
									// inside a Bundle.
									b.putByteArray("imgs", bos.toByteArray());
									Message message = handler.obtainMessage();
									message.what = 4;
									message.setData(b);
									handler.sendMessage(message);

								}
							} catch (Exception e) {
								e.printStackTrace();
								Message message = handler.obtainMessage();
								message.what = 2;
								message.obj = e;
								handler.sendMessage(message);
							} finally {
								try {
									if (bos != null)
										bos.close();

								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									if (in != null)
										in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							// No cache is available, so the image is downloaded straight into
							// memory. If the download fails, loadImage has already sent message 2
							// or 3.
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							if (loadImage(handler, uri, bos)) {
								Bundle b = new Bundle();
								b.putByteArray("imgs", bos.toByteArray());
								Message message = handler.obtainMessage();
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
	 * Reads the whole file in 8 KB chunks and sends progress after each chunk. It returns null
	 * after sending 3 on interrupt or 2 on error.
	 */
	private byte[] getLocalFile(Handler handler, String path) {
		ByteArrayOutputStream bout = null;
		BufferedInputStream in = null;
		FileInputStream fis = null;
		try {
			bout = new ByteArrayOutputStream();
			int session = 1024 * 8;

			File f = new File(path);
			fis = new FileInputStream(f);
			in = new BufferedInputStream(fis, session);
			int len = -1;

			byte[] bytes = new byte[session];
			int readLength = 0;
			while ((len = in.read(bytes)) != -1) {
				// Interruption is checked only between chunks, after a read has already returned.
				if (Thread.currentThread().isInterrupted()) {
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
					bout.reset();
					return null;
				}
				bout.write(bytes, 0, len);

				readLength += len;
				System.out.println("FileDownloaderRunnable ..已下载: " + readLength);

				Bundle b = new Bundle();
				Message message = handler.obtainMessage();
				// f.length() is read again for every chunk, so it reflects the file's size at that
				// moment.
				b.putLong("totalFileLength", f.length());
				b.putInt("readLength", readLength);
				message.setData(b);
				message.what = 1;
				handler.sendMessage(message);
			}
			return bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();

			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = e;
			handler.sendMessage(message);
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = e;
				handler.sendMessage(message);
			}
		}
		return null;
	}

	/**
	 * Copies the HTTP response body into fout through an 8 KB buffer. It returns true only when
	 * the body was read to the end and both streams closed without error.
	 */
	private boolean loadImage(Handler handler, String urlString, OutputStream fout) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		int session = 1024 * 8;
		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set here, so a transfer that stalls after connecting is
			// not limited by this code.
			urlConnection.setConnectTimeout(5000);
			in = new BufferedInputStream(urlConnection.getInputStream(), session);
			out = new BufferedOutputStream(fout, session);

			int len = -1;
			int readLength = 0;
			int totalFileLength = urlConnection.getContentLength();

			byte[] bytes = new byte[session];
			while ((len = in.read(bytes)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
					// Returning from the try block still runs the finally block, which closes out
					// and therefore closes fout as well.
					return false;
				}
				out.write(bytes, 0, len);

				readLength += len;
				System.out.println("FileDownloaderRunnable ..已下载: " + readLength);

				Bundle b = new Bundle();
				Message message = handler.obtainMessage();
				b.putLong("totalFileLength", totalFileLength);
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
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				// Closing out flushes any buffered bytes into fout, so for the cache editor the
				// data is complete only after this close succeeds.
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = e;
				handler.sendMessage(message);
				// A failed close means the cached data may be incomplete
				return false;
			}
		}
		// Reached only after the catch block has already sent failure message 2.
		return false;
	}

	/**
	 * Serves only entries already in the cache, and returns false on a miss, a null cache or any
	 * exception. It neither takes mDiskCacheLock nor waits on mDiskCacheStarting.
	 */
	public boolean saveToDisk(String uri, String savePath) {
		String key = ImageCache.hashKeyForDisk(uri);
		FileOutputStream fos = null;
		FileInputStream fileInputStream = null;
		if (mDiskCache != null) {
			try {
				DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
				if (snapshot != null) {

					byte[] buf = new byte[1024];
					fos = new FileOutputStream(new File(savePath));
					// Index 0 is the same slot as DISK_CACHE_INDEX.
					fileInputStream = (FileInputStream) snapshot.getInputStream(0);
					int len = -1;
					while ((len = fileInputStream.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					// The finally block can still turn this into false if closing either stream
					// fails.
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();

				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				try {
					if (fileInputStream != null)
						fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a byte-array completion callback, which is empty by default. Handler message 4 calls
	 * this overload rather than the inherited Bitmap one.
	 */
	public static class GifSimpleImageLoadingListener extends SimpleImageLoadingListener {
		public void onLoadingComplete(String imageUri, View view, byte[] loadedImage) {
		}
	}
}
