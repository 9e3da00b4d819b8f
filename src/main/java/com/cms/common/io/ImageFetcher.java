/*
 * Loads bitmaps for image views from an HTTP server, an XMPP server or a local file, and stores
 * each result in a DiskLruCache kept in a folder chosen by the server type. The worker's
 * background thread calls processBitmap, which looks up the entry keyed by the path's hash. On a
 * miss it writes the source bytes into a cache editor, then decodes the bitmap from the cache
 * file's descriptor. Cache setup, clearing, flushing, closing and every cache read share
 * mDiskCacheLock, and readers wait on it until mDiskCacheStarting goes false. ImageFetcherParam
 * carries one request's size, path, host and optional grey conversion.
 */
package com.cms.common.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.cms.common.ImageScale;
import com.cms.common.security.Base64Util;
import com.jakewharton.disklrucache.DiskLruCache;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.FileTransferPacket;
import com.cms.xmpp.packet.model.FileTransferInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * A simple subclass of {@link ImageResizer} that fetches and resizes images
 * from an HTTP server, an XMPP server or a local file.
 */
public class ImageFetcher extends ImageResizer {
	
	private static final String TAG = "ImageFetcher";
    /**
     * Buffer size for stream copies: 8 * 1024 = 8192 bytes.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    
    /**
     * Null until initHttpDiskCache opens it, and it stays null when space is short or opening
     * fails; in that case cache reads and processBitmap return null.
     */
    private DiskLruCache mDiskCache;
    /**
     * Starts true so any read that comes before initHttpDiskCache blocks on mDiskCacheLock instead
     * of seeing a null cache.
     */
    private boolean mDiskCacheStarting = true;
    private File mCacheDir;
    private final Object mDiskCacheLock = new Object();
    /**
     * The cache is opened with one value per entry, so 0 is the only valid value index.
     */
    private static final int DISK_CACHE_INDEX = 0;

    /**
     * Cache Dir for imageWorker images
     */
    private static final String HTTP_CACHE_DIR = "http";
    private static final String XMPP_CACHE_DIR = "xmpp";
    private static final String LOCAL_CACHE_DIR = "local";

    /**
     * Values for mServerType. They pick the cache folder and, in processBitmap, the way a missed
     * entry is filled.
     */
    public static final int IMAGE_SERVER_XMPP = 0;
    public static final int IMAGE_SERVER_HTTP = 1;
    public static final int IMAGE_LOCAL_FILE = 2;

    /**
     * Bitmap Server type
     */
    private int mServerType = IMAGE_SERVER_HTTP;
    /**
     * Default disk cache size in bytes
     */
    private static final int CACHE_SIZE = 1024 * 1024 * 10;

    /**
     * Initialize providing a single target image size (used for both width and height);
     * 
     * 
     * @param context
     * @param imageSize
     */
    public ImageFetcher(Context context, int imageSize) {
        // Both convenience constructors pick the HTTP server type.
        this(IMAGE_SERVER_HTTP, context, imageSize);
    }
    
    /**
     * serverType must be set before init, because init picks the cache folder from it.
     */
    public ImageFetcher(int serverType, Context context, int imageSize) {
        super(context, imageSize);
        mServerType = serverType;
        init(context);
    }

    /**
     * Initialize providing a target image width and height.
     *
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this(IMAGE_SERVER_HTTP, context, imageWidth, imageHeight);
    }

    public ImageFetcher(int serverType, Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        mServerType = serverType;
        init(context);
    }
    
    /**
     * Fade-in is turned off. The server type picks the cache subfolder ("http", "xmpp", "local" or
     * "default"). The two network types also log when no network is active, but they still build
     * the fetcher.
     */
    private void init(Context context) {
        setImageFadeIn(false);
        if(mServerType == IMAGE_SERVER_HTTP) {
            mCacheDir = ImageCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
            checkConnection(context);
        } else if(mServerType == IMAGE_SERVER_XMPP) {
            mCacheDir = ImageCache.getDiskCacheDir(context, XMPP_CACHE_DIR);
            checkConnection(context);
        } else if(mServerType == IMAGE_LOCAL_FILE) {
            mCacheDir = ImageCache.getDiskCacheDir(context, LOCAL_CACHE_DIR);
        } else {
            mCacheDir = ImageCache.getDiskCacheDir(context, "default");
        }
    }
    
    /**
     * Runs the parent's cache setup first, then opens this fetcher's own disk cache.
     */
    @Override
    protected void initDiskCacheInternal() {
        super.initDiskCacheInternal();
        initHttpDiskCache();
    }
    
    /**
     * The folder is created before the space check, because the usable-space query is made on that
     * folder.
     */
    private void initHttpDiskCache() {
        if (!mCacheDir.exists()) {
        	mCacheDir.mkdirs();
        }

        // Set up disk cache
        synchronized (mDiskCacheLock) {
            // The cache opens only when more than 10 * 1024 * 1024 = 10485760 bytes are free.
            // Otherwise mDiskCache stays null and loads return null.
            if (ImageCache.getUsableSpace(mCacheDir) > CACHE_SIZE) {
                try {
                	mDiskCache = DiskLruCache.open(mCacheDir, 1, 1, CACHE_SIZE);
                    if(mServerType == IMAGE_SERVER_HTTP) {
                        Log.d(TAG, "HTTP cache initialized");
                        Log.d(TAG, "HTTP cache Path: " + mCacheDir);
                    } else if(mServerType == IMAGE_SERVER_XMPP) {
                        Log.d(TAG, "XMPP cache initialized");
                        Log.d(TAG, "XMPP cache Path: " + mCacheDir);
                    } else if(mServerType == IMAGE_LOCAL_FILE) {
                        Log.d(TAG, "Local cache initialized");
                        Log.d(TAG, "Local cache Path: " + mCacheDir);
                    } else {
                        Log.d(TAG, "Default cache initialized");
                        Log.d(TAG, "Default cache Path: " + mCacheDir);
                    }
                } catch (final IOException e) {
                	// A failed open leaves the fetcher with no disk cache, but waiting readers are
                	// still released below.
                	mDiskCache = null;
                }
            }
            // This runs whether or not the open worked, so threads blocked in processBitmap or
            // loadImageFromCache wake and see the final mDiskCache.
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }
    
    /**
     * Deletes every cached file and then reopens an empty cache. Nothing happens when the cache is
     * missing or already closed.
     */
    @Override
    protected void clearCacheInternal() {
        super.clearCacheInternal();
        synchronized (mDiskCacheLock) {
            if (mDiskCache != null && !mDiskCache.isClosed()) {
                try {
                	mDiskCache.delete();
                    if(mServerType == IMAGE_SERVER_HTTP) {
                        Log.d(TAG, "HTTP cache cleared");
                    } else if(mServerType == IMAGE_SERVER_XMPP) {
                        Log.d(TAG, "XMPP cache cleared");
                    } else if(mServerType == IMAGE_LOCAL_FILE) {
                        Log.d(TAG, "Local cache cleared");
                    } else {
                        Log.d(TAG, "Default cache cleared");
                    }
                } catch (final IOException e) {
                	Log.e(TAG, "clearCacheInternal - " + e);
                }
                // The lock is re-entrant, so initHttpDiskCache can take it again here. Setting
                // mDiskCacheStarting back to true is undone within the same call.
                mDiskCache = null;
                mDiskCacheStarting = true;
                initHttpDiskCache();
            }
        }
    }
    
    /**
     * Writes the cache journal to disk. A failure is only logged.
     */
    @Override
    protected void flushCacheInternal() {
        super.flushCacheInternal();
        synchronized (mDiskCacheLock) {
            if (mDiskCache != null) {
                try {
                	mDiskCache.flush();
                    if(mServerType == IMAGE_SERVER_HTTP) {
                        Log.d(TAG, "HTTP cache flushed");
                    } else if(mServerType == IMAGE_SERVER_XMPP) {
                        Log.d(TAG, "XMPP cache flushed");
                    } else if(mServerType == IMAGE_LOCAL_FILE) {
                        Log.d(TAG, "Local cache flushed");
                    } else {
                        Log.d(TAG, "Default cache flushed");
                    }
                } catch (final IOException e) {
                	Log.e(TAG, "flush - " + e);
                }
            }
        }
    }
    
    /**
     * After closing, mDiskCache is null, so later loads skip the cache and return null.
     */
    @Override
    protected void closeCacheInternal() {
        super.closeCacheInternal();
        synchronized (mDiskCacheLock) {
            if (mDiskCache != null) {
                try {
                    if (!mDiskCache.isClosed()) {
                    	mDiskCache.close();
                    	// Stays non-null if close throws, because the catch below only logs.
                    	mDiskCache = null;
                        if(mServerType == IMAGE_SERVER_HTTP) {
                            Log.d(TAG, "HTTP cache closed");
                        } else if(mServerType == IMAGE_SERVER_XMPP) {
                            Log.d(TAG, "XMPP cache closed");
                        } else if(mServerType == IMAGE_LOCAL_FILE) {
                            Log.d(TAG, "Local cache closed");
                        } else {
                            Log.d(TAG, "Default cache closed");
                        }
                    }
                } catch (final IOException e) {
                	Log.e(TAG, "closeCacheInternal - " + e);
                }
            }
        }
    }
    
    /**
     * Only logs when no network is active or connecting; it does not stop construction or later
     * loads.
     */
    private void checkConnection(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
        	Log.e(TAG, "checkConnection - no connection found");
        }
    }
    
	/**
	 * Public entry that takes an ImageFetcherParam. The parent class schedules the background work
	 * that ends in processBitmap.
	 */
	public void loadImage(ImageFetcherParam data, ImageView imageView, Drawable defaultDrawable) {
        super.loadImage(data, imageView, defaultDrawable);
	}

    /**
     * The main process method, which will be called by the ImageWorker in the
     * AsyncTask background thread.
     * 
     * @param data The data to load the bitmap.
     * @return The downloaded and resized bitmap, or null if normal processing failed.
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        // Anything other than an ImageFetcherParam is wrapped using its string form as the path,
        // the fetcher's own size and an empty host. Grey conversion is off for it.
        return ImageFetcherParam.class.isInstance(data)
            ? processBitmap((ImageFetcherParam) data)
            : processBitmap(new ImageFetcherParam(mImageWidth, mImageHeight, String.valueOf(data), "", false));
    }
    
    /**
     * Whole cache lookup and fill is done under mDiskCacheLock, so two threads never fill the same
     * key at once. Decoding happens after the lock is released.
     */
    private Bitmap processBitmap(ImageFetcherParam data) {
    	Log.d(TAG, "processBitmap ImageFetcherParam  toString() - " + data);
        // The key hashes only the path, so requests with the same path but different width, height
        // or grey flag share one disk entry.
        final String key = ImageCache.hashKeyForDisk(data.path);
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;
        DiskLruCache.Snapshot snapshot;
        Bitmap bitmap = null;
        synchronized (mDiskCacheLock) {
            // Wait for disk cache to initialize
            while (mDiskCacheStarting) {
                try {
                    Log.i(TAG,"Wait for disk cache to initialize ..........." + data.path);
                    // Released by notifyAll at the end of initHttpDiskCache. The loop re-checks
                    // the flag after each wake-up.
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up on this image with a null result.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            Log.i(TAG,"Start from cache ..........." + data.path);
            if (mDiskCache != null) {
                try {
                	snapshot = mDiskCache.get(key);
                    if (snapshot == null) {
                        Log.d(TAG, "processBitmap, not found in net cache, downloading...");

                        // Per-call copy, so switching one path to a local read leaves the
                        // fetcher's own server type alone.
                        int mTempServerType = mServerType;
                        if(data.path != null && data.path.indexOf("file:///") != -1) {
                            data.path = data.path.replaceAll("file:///", "");
                            File tempFile = new File(stripVersionSuffix(data.path));
                            if(tempFile.exists()) {
                                mTempServerType = IMAGE_LOCAL_FILE;
                            }
                        }

                    	// Null when another edit of this key is open, in which case nothing is
                    	// fetched and the second get below reads whatever is committed.
                    	final DiskLruCache.Editor editor = mDiskCache.edit(key);
                        if (editor != null) {
                            boolean loadSuccess = false;
                            switch (mTempServerType) {
                                case IMAGE_SERVER_XMPP:
                                    // Host and path are joined directly, so the host must carry
                                    // any separator. Each loader closes the editor stream before
                                    // commit or abort runs.
                                    loadSuccess = loadImageFromXmppToStream(data.host + data.path, editor.newOutputStream(DISK_CACHE_INDEX));
                                    break;
                                case IMAGE_SERVER_HTTP:
                                    loadSuccess = loadImageFromHttpToStream(data.host + data.path, editor.newOutputStream(DISK_CACHE_INDEX));
                                    break;
                                // Local loads are committed only when a bitmap was produced. The returned bitmap is kept
                                // only if the cache snapshot cannot be read; otherwise the decode
                                // after the lock replaces it.
                                case IMAGE_LOCAL_FILE:
                                    bitmap = loadImageFromLocalToStream(data, editor.newOutputStream(DISK_CACHE_INDEX));
                                    loadSuccess = bitmap != null;
                                    break;
                                default:
                                    // Only reached when the server type is none of the three
                                    // constants. This exception is not caught by the handlers
                                    // below.
                                    throw new RuntimeException("Not support download file from server(" + mServerType + ")");
                            }
                            if (loadSuccess) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        // Reads again after the commit or abort. It is still null when the load
                        // failed or no editor was obtained.
                        snapshot = mDiskCache.get(key);
                    }
                    if (snapshot != null) {
                        // The cache stores values as plain files, so the stream is a
                        // FileInputStream and its descriptor can be decoded directly.
                        fileInputStream = (FileInputStream)snapshot.getInputStream(DISK_CACHE_INDEX);
                        fileDescriptor = fileInputStream.getFD();
                    }
                } catch (IOException e) {
                	Log.e(TAG, "processBitmap - " + e);
                } catch (IllegalStateException e) {
                	Log.e(TAG, "processBitmap - " + e);
                } finally {
                    // Closes the stream only when getFD failed. A stream whose descriptor was
                    // obtained must stay open until the decode below.
                    if (fileDescriptor == null && fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {}
                    }
                }
            }
        }

        // Decodes to the request's size and scaling type outside the lock, so slow decodes do not
        // block other cache users.
        if (fileDescriptor != null) {
        	bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor,
        			data.width, data.height, data.getScalingType(), getImageCache());
        }
        // Closed only after decoding, because closing the stream invalidates the descriptor.
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {}
        }
        return bitmap;
    }

    /**
     * Cache-only version of processBitmap: it waits for the cache, decodes a committed entry and
     * returns null on a miss without fetching anything.
     */
    public Bitmap loadImageFromCache(ImageFetcherParam data) {
        Log.d(TAG, "processBitmap ImageFetcherParam  toString() - " + data);
        final String key = ImageCache.hashKeyForDisk(data.path);
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;
        DiskLruCache.Snapshot snapshot;
        Bitmap bitmap = null;
        synchronized (mDiskCacheLock) {
            // Wait for disk cache to initialize
            while (mDiskCacheStarting) {
                try {
                    Log.i(TAG, "Wait for disk cache to initialize ..........." + data.path);
                    // An interrupt is swallowed here and the loop keeps waiting until the cache
                    // has started.
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            Log.i(TAG, "Start from cache ..........." + data.path);
            if (mDiskCache != null) {
                try {
                    snapshot = mDiskCache.get(key);
                    if (snapshot != null) {
                        fileInputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
                        fileDescriptor = fileInputStream.getFD();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "processBitmap - " + e);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "processBitmap - " + e);
                } finally {
                    if (fileDescriptor == null && fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        if (fileDescriptor != null) {
            bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor,
                    data.width, data.height, data.getScalingType(), getImageCache());
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Download a bitmap from a URL and write the content to an output stream.
     * 
     * @param urlString The URL to fetch
     * @return true if successful, false otherwise
     */
    public boolean loadImageFromXmppToStream(String urlString, OutputStream outputStream) {
    	// Returns false without sending anything when the XMPP connection is not both connected
    	// and authenticated.
    	boolean isLoaded = false;
    	XMPPConnection xmppConnection = XmppManager.getInstance().getConnection();
    	// Connection comes from the shared XmppManager instance.
    	if(xmppConnection.isConnected() && xmppConnection.isAuthenticated()) {
            FileTransferInfo fileTransferInfo = new FileTransferInfo();
            fileTransferInfo.setPath(urlString);
            FileTransferPacket fileTransferPacket = new FileTransferPacket();
            fileTransferPacket.setType(IQ.IqType.GET);
            fileTransferPacket.addItem(fileTransferInfo);

            PacketCollector collector;
            Log.d(TAG, "download bitmap start from xmpp server.");
            // The collector is created before sending so a fast reply with the matching packet ID
            // is not missed.
            collector = xmppConnection.createPacketCollector(
		            new PacketIDFilter(fileTransferPacket.getPacketID()));
            xmppConnection.sendPacket(fileTransferPacket);
            // Waits up to twice Smack's configured reply timeout. A null result means no reply
            // arrived in time.
            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);
            // Cancelling removes the collector from the connection, so it stops gathering packets.
            collector.cancel();
            Log.d(TAG, "download bitmap complated from xmpp server.");

            if(result == null) {
            	// Server Time Out
            } else {
	            FileTransferPacket reply = (FileTransferPacket)result;
	
	            if(reply.getError() != null) {
	                int code = reply.getError().getCode();
	                String condition = reply.getError().getCondition();
	                String message = reply.getError().getMessage();
	                Log.d(TAG,"Error: [Code: " + code + ", Condition: " + condition + ", Message:" + message + "]");
	            } else {
	            	if(reply.getItems().size() == 0) {
	            		// No file data returned
	            	} else {
		            	FileTransferInfo retItem = reply.getItems().get(0);
		            	
		    			final BufferedOutputStream out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
		                try {
		                	// The reply carries the file as Base64 text in its first item. Only
		                	// that item is decoded, and its bytes are written to the cache stream.
		                	byte[] bytes = Base64Util.decode(retItem.getBase64Data());
		                    outputStream.write(bytes);

		                    isLoaded = true;
		                } catch (Exception e) {
		                	Log.e(TAG, "Error in downloadBitmap from xmpp - " + e);
		                } finally {
		                	if (out != null) {
		                        try {
		                            out.close();
		                        } catch (Exception e) {}
		                    }
		                }
	            	}
	            }
            }
    	}
        
        // Closes the stream on each failure path so the caller can abort the editor. On success
        // the stream was already closed through out.
        if (!isLoaded) {
            try {
                outputStream.close();
            } catch (IOException e) {}
        }
        return isLoaded;
    }

    /**
     * Copies the URL's response body into outputStream and returns true only after the whole body
     * was read. Any exception, including a bad URL or a timeout, gives false.
     */
    public boolean loadImageFromHttpToStream(String urlString, OutputStream outputStream) {
        // Before Froyo this turns off keep-alive for the whole process, not just this request.
        disableConnectionReuseIfNecessary();
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
        	Log.d(TAG, "download bitmap start from http server.");
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The connect step and each read are limited to 5 * 1000 = 5000 ms.
            urlConnection.setConnectTimeout(5*1000);
            // The read timeout reuses the connect timeout of 5000 ms.
            urlConnection.setReadTimeout(urlConnection.getConnectTimeout());
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int len = 0;
            while((len = in.read(buffer)) != -1) {
            	out.write(buffer, 0, len);
            }
            Log.d(TAG, "download bitmap complated from http server.");
            // The finally block still runs after this return, so the cache stream is closed before
            // the caller commits.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error in downloadBitmap from url - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Closing out also closes outputStream. When out was never created, outputStream is
            // closed directly so the editor is not left with an open stream.
            try {
                if (out != null) {
                    out.close();
                } else {
                    outputStream.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {}
        }
        return false;
    }

	/**
	 * Scales the file to the request's size and stores it in the cache as JPEG at quality 100.
	 * Later decodes therefore read that JPEG, not the original file.
	 */
	public Bitmap loadImageFromLocalToStream(ImageFetcherParam data, OutputStream outputStream) {
        Bitmap bitmap = null;
	    BufferedOutputStream out = null;
	    ByteArrayInputStream in = null;
    	try {
            Log.d(TAG, "read bitmap start from local file.");
    		// FIT scaling with the request's width and height. The path loses its version suffix
    		// first so the real file name is opened.
    		bitmap = ImageScale.scale(stripVersionSuffix(data.path), data.width, data.height, ImageScale.ScalingLogic.FIT);
    		if(bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                in = new ByteArrayInputStream(baos.toByteArray());

    			// Bytes are copied from the in-memory JPEG through a buffer, and flush pushes them
    			// to the cache stream before closing.
    			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
		        byte[] buffer = new byte[IO_BUFFER_SIZE];
    	        int len = 0;
    	        while((len = in.read(buffer)) != -1) {
    	        	out.write(buffer, 0, len);
    	        }
    	        out.flush();
    	        Log.d(TAG, "read bitmap complated from local file.");
    		}
		} catch (Exception e) {
			// Any failure, including a write error, drops the bitmap so the caller sees null and
			// aborts the cache edit.
			e.printStackTrace();
			bitmap = null;
		} finally {
	        try {
	            if (out != null) {
	                out.close();
	            }
                if (in != null) {
                    in.close();
                }
	        } catch (final IOException e) {}			
		}
        
        // Null when the file could not be scaled or the cache entry could not be written.
        return bitmap;
	}

    /**
     * Cuts the path at the first "?v=0012003". For example "a.jpg?v=0012003&temp=1" becomes
     * "a.jpg", and a path without it is returned unchanged.
     */
    private static String stripVersionSuffix(String path) {
        final int index = path.indexOf("?v=0012003");
        return index != -1 ? path.substring(0, index) : path;
    }

    /**
     * Sets a process-wide system property only on API levels below Froyo; on later levels it does
     * nothing.
     */
    public static void disableConnectionReuseIfNecessary() {
        // Turn off HTTP keep-alive before Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    
	/**
	 * One load request. The worker checks isProcess and, when grey is set, passes the loaded
	 * bitmap through process.
	 */
	public static class ImageFetcherParam implements ImageWorker.OnBeforeProcessBitmap {
		private final int width;
		private final int height;
		private String path;
		private final String host;
		private final boolean grey;
        private boolean isShowLoadingAnim = false;
        private String position;

		/**
		 * The suffix is added here and again by the five-argument constructor, so "a.jpg" is
		 * stored as "a.jpg?v=0012003?v=0012003". stripVersionSuffix cuts at the first one.
		 */
		public ImageFetcherParam(int width, int height, String path, String host) {
			this(width, height, path + "?v=0012003", host, false);
		}
		
		/**
		 * With temp "1", "a.jpg" becomes "a.jpg?v=0012003&temp=1?v=0012003", so different temp
		 * values give different cache keys.
		 */
		public ImageFetcherParam(int width, int height, String path, String temp, String host) {
            this(width, height, path + "?v=0012003&temp=" + temp, host, false);
        }
        /**
         * Every constructor ends here, and all of them append "?v=0012003" to the given path.
         */
        public ImageFetcherParam(int width, int height, String path, String host, boolean grey) {
            this.grey = grey;
            this.host = host;
			this.width = width;
			this.height = height;
			this.path = path + "?v=0012003";
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

		@Override
		public String toString() {
			// For example width 100, height 80 and grey give "a.jpg?v=0012003_w100_h80_grey".
			return path + "_w" + width + "_h" + height + (grey ? "_grey" : "") ;
		}


        /**
         * One static Paint is shared by every request for grey conversion. Its filter is set once
         * when the class loads.
         */
        private static Paint paint;
        static {
            paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 removes all colour, so each pixel is drawn as a shade of grey.
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(filter);
        }

		/**
		 * Always converts to grey. The worker decides whether to call it through isProcess.
		 */
		@Override
		public Bitmap process(Bitmap bmp) {
            Bitmap bmpGrey;
            bmpGrey = convertGreyBitmap(bmp);
            return bmpGrey;
		}

        /**
         * Null unless set. It is passed to the decode step as the scaling type.
         */
        private ImageScale.ScalingLogic ScalingType;
        public ImageScale.ScalingLogic getScalingType() {
        	return ScalingType;
        }
        public void setScalingType(ImageScale.ScalingLogic scalingType) {
        	ScalingType = scalingType;
        }

        public boolean isShowLoadingAnim() {
            return isShowLoadingAnim;
        }

        public void setShowLoadingAnim(boolean mIsShowLoadingAnim) {
            isShowLoadingAnim = mIsShowLoadingAnim;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String mPosition) {
            position = mPosition;
        }

        /**
         * Draws the source onto a new ARGB_8888 bitmap of the same size through the grey paint.
         * The source bitmap is left unchanged.
         */
        private Bitmap convertGreyBitmap(Bitmap bmp) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            Bitmap bmpGrey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpGrey);
            canvas.drawBitmap(bmp, 0, 0, paint);
            return bmpGrey;
        }

		/**
		 * True only when the request was built with grey set.
		 */
		@Override
		public boolean isProcess() {
			return grey;
		}
	}
}
