/*
 * Finds the device's mounted storage volumes by calling StorageManager and StorageVolume methods
 * through reflection, putting removable volumes in the external queue and the rest in the internal
 * queue. initSDCardPath then sets mSDCardPath to the first external volume, else the first
 * internal one, else the primary external storage directory. The instance space queries measure
 * that path and return KB. The static helpers measure fixed system directories or a given path
 * with StatFs and return bytes. A shared instance comes from getInstance, and every construction
 * runs discovery at once.
 */
package com.cms.base.filemanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DevMountUtils {
	private final String TAG = DevMountUtils.class.getSimpleName();
	private static DevMountUtils INSTANCE = null;
	private String mSDCardPath = null;
	/**
	 * Both queues keep discovery order, so peek returns the first volume of that kind, or null
	 * when the queue is empty.
	 */
	private final ConcurrentLinkedQueue<String> mInternalPathList = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<String> mExternalPathList = new ConcurrentLinkedQueue<>();

	/**
	 * Free-space floor in MB; isSDCardFull reports true below it.
	 */
	private static final int REMAINED_SPARE_IN_MB = 100;
	private static final int ERROR = -1;
	// method
	private static final String METHOD_GET_VOLUME_LIST = "getVolumeList";
	private static final String METHOD_GET_VOLUME_STATE = "getVolumeState";
	private static final String METHOD_IS_REMOVABLE = "isRemovable";
	private static final String METHOD_GET_PATH = "getPath";

	// status
	private static final String MOUNTED = "mounted";
	// class
	private static final String CLASS_NAME = "android.os.storage.StorageVolume";

	/**
	 * The unsynchronized check skips locking once the instance exists, and the check inside the
	 * lock keeps two threads from both creating one. Only the first caller's context is used for
	 * discovery.
	 */
	public static DevMountUtils getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (DevMountUtils.class) {
				if (INSTANCE == null) {
					INSTANCE = new DevMountUtils(context);
				}
			}
		}
		return INSTANCE;
	}

	public DevMountUtils(Context context) {
		init(context);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		synchronized (DevMountUtils.class) {
			mInternalPathList.clear();
			mExternalPathList.clear();
			INSTANCE = null;
		}
	}

	public void init(Context context) {
		executeInit(context);
	}

	/**
	 * Example: 81920 KB available gives 80 MB, which is under 100, so the card counts as full; the
	 * integer division rounds down. The result is also true when mSDCardPath is null or empty,
	 * because the available space is then 0.
	 */
	public boolean isSDCardFull() {
		// available space is in KB, the spare limit is in MB
		return REMAINED_SPARE_IN_MB > getSDCardAvailSpace() / 1024;
	}

	/**
	 * True when discovery queued at least one mounted volume or handleInvalid added the fallback
	 * path; it does not look at mSDCardPath.
	 */
	public boolean isSDCardAvaiable() {
		return !mExternalPathList.isEmpty() || !mInternalPathList.isEmpty();
	}

	public String getSDCardPath() {
		return mSDCardPath;
	}

	@TargetApi(18)
	public long getSDCardTotalSpace() {
		// Stays 0 when mSDCardPath is null or empty.
		long ret = 0;
		if (!TextUtils.isEmpty(mSDCardPath)) {
			final StatFs sf = new StatFs(mSDCardPath);
			// The long getters exist only from API 18, so older releases use the int getters.
			// Those values are widened to long before multiplying, so the block count times block
			// size is computed in long arithmetic. Dividing by 1024 turns bytes into KB.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = sf.getBlockSizeLong();
				long countSize = sf.getBlockCountLong();
				ret = countSize * blockSize / 1024;
			} else {
				long blockSize = sf.getBlockSize();
				long countSize = sf.getBlockCount();
				ret = countSize * blockSize / 1024;
			}
		}
		return ret;
	}

	@TargetApi(18)
	public long getSDCardAvailSpace() {
		long ret = 0;
		if (!TextUtils.isEmpty(mSDCardPath)) {
			final StatFs sf = new StatFs(mSDCardPath);
			// Same API split as getSDCardTotalSpace, but it counts only available blocks. Example:
			// 20000 free blocks of 4096 bytes give 81920000 bytes, which is 80000 KB.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = sf.getBlockSizeLong();
				long availCount = sf.getAvailableBlocksLong();
				ret = availCount * blockSize / 1024;
			} else {
				long blockSize = sf.getBlockSize();
				long availCount = sf.getAvailableBlocks();
				ret = availCount * blockSize / 1024;
			}
		}
		return ret;
	}

	/**
	 * Returns null when no non-removable mounted volume was queued and handleInvalid did not run.
	 */
	public String getInternalSDCardPath() {
		return mInternalPathList.peek();
	}

	public String getExternalSDCardPath() {
		return mExternalPathList.peek();
	}

	private void executeInit(Context context) {
		// Set when StorageManager is missing or any reflective lookup or call throws one of the
		// caught exceptions; the fallback in handleInvalid then runs.
		boolean invalid = false;
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (mStorageManager != null) {
			try {
				Class<?> mStorageVolume = Class.forName(CLASS_NAME);
				Method mGetVolumeListMethod = mStorageManager.getClass().getMethod(METHOD_GET_VOLUME_LIST);
				Method mGetVolumeStateMethod = mStorageManager.getClass().getMethod(METHOD_GET_VOLUME_STATE, String.class);
				Method mIsRemovableMethod = mStorageVolume.getMethod(METHOD_IS_REMOVABLE);
				Method mGetPathMethod = mStorageVolume.getMethod(METHOD_GET_PATH);
				// getVolumeList returns StorageVolume objects, handled as plain Objects because
				// that class is reached only through reflection.
				Object[] mStorageVolumeList = (Object[]) mGetVolumeListMethod.invoke(mStorageManager);
				if ((mStorageVolumeList != null) && (mStorageVolumeList.length > 0)) {
					int mStorageVolumeCount = mStorageVolumeList.length;
					// The queues are cleared only once a non-empty list is in hand, so rerunning
					// init when no volumes come back keeps the earlier results.
					mInternalPathList.clear();
					mExternalPathList.clear();
					for (int i = 0; i < mStorageVolumeCount; i++) {
						String mStoragePath = (String) mGetPathMethod.invoke(mStorageVolumeList[i]);
						boolean mIsRemovable = (Boolean) mIsRemovableMethod.invoke(mStorageVolumeList[i]);
						if (!TextUtils.isEmpty(mStoragePath)) {
							// Only a volume whose state equals "mounted" is kept; any other state,
							// or null, leaves the volume out whatever its removable flag.
							String state = (String) mGetVolumeStateMethod.invoke(mStorageManager, mStoragePath);
							if ((state != null) && (state.equals(MOUNTED))) {
								if (mIsRemovable) {
									mExternalPathList.add(mStoragePath);
								} else {
									mInternalPathList.add(mStoragePath);
								}
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				// If an exception is thrown partway through the loop, volumes already added stay
				// in the queues, and the fallback path is added after them.
				invalid = true;
			} catch (NoSuchMethodException e) {
				invalid = true;
			} catch (IllegalArgumentException e) {
				invalid = true;
			} catch (IllegalAccessException e) {
				invalid = true;
			} catch (InvocationTargetException e) {
				invalid = true;
			}
		} else {
			invalid = true;
		}
		if (invalid) {
			handleInvalid();
		}

		// Runs whether or not discovery failed, so mSDCardPath is always assigned, from the queues
		// or from the primary directory.
		initSDCardPath();
	}

	private void handleInvalid() {
		// After a failure the primary external storage path goes into the internal queue.
		// getInternalSDCardPath returns it unless volumes were already queued before the failure.
		mInternalPathList.add(android.os.Environment.getExternalStorageDirectory().getPath());
	}

	private void initSDCardPath() {
		// Removable volumes take priority: with both a built-in and a removable volume mounted,
		// mSDCardPath is the removable one.
		if (!mExternalPathList.isEmpty()) {
			mSDCardPath = mExternalPathList.peek();
		} else if (!mInternalPathList.isEmpty()) {
			mSDCardPath = mInternalPathList.peek();
		} else {
			mSDCardPath = android.os.Environment.getExternalStorageDirectory().getPath();
		}
	}

	public static boolean externalMemoryAvailable() {
		// A read-only mount reports a state other than MEDIA_MOUNTED, so it gives false.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	@TargetApi(18)
	public static long getAvailableInternalMemorySize() {
		// Measures the data directory and returns bytes, not KB like the instance methods.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long ret = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			ret = availableBlocks * blockSize;
		} else {
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			ret = availableBlocks * blockSize;
		}
		return ret;
	}

	@TargetApi(18)
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long ret = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long blockSize = stat.getBlockSizeLong();
			long totalBlocks = stat.getBlockCountLong();
			ret = totalBlocks * blockSize;
		} else {
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			ret = totalBlocks * blockSize;
		}
		return ret;
	}

	@TargetApi(18)
	public static long getAvailableInternalSystemMemorySize() {
		// Measures the system root directory rather than the data directory.
		File path = Environment.getRootDirectory();
		StatFs stat = new StatFs(path.getPath());
		long ret = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			ret = availableBlocks * blockSize;
		} else {
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			ret = availableBlocks * blockSize;
		}
		return ret;
	}

	@TargetApi(18)
	public static long getTotalInternalSystemMemorySize() {
		File path = Environment.getRootDirectory();
		StatFs stat = new StatFs(path.getPath());
		long ret = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long blockSize = stat.getBlockSizeLong();
			long totalBlocks = stat.getBlockCountLong();
			ret = totalBlocks * blockSize;
		} else {
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			ret = totalBlocks * blockSize;
		}
		return ret;
	}

	@TargetApi(18)
	public static long getAvailableExternalMemorySize() {
		// -1 means the primary external storage is not mounted; this is distinct from a real 0
		// bytes free.
		long ret = -1;
		if (DevMountUtils.externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = stat.getBlockSizeLong();
				long availableBlocks = stat.getAvailableBlocksLong();
				ret = availableBlocks * blockSize;
			} else {
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				ret = availableBlocks * blockSize;
			}
		}
		return ret;
	}

	@TargetApi(18)
	public static long getTotalExternalMemorySize() {
		long ret = -1;
		if (DevMountUtils.externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = stat.getBlockSizeLong();
				long totalBlocks = stat.getBlockCountLong();
				ret = totalBlocks * blockSize;
			} else {
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				ret = totalBlocks * blockSize;
			}
		}
		return ret;
	}

	@TargetApi(18)
	public static long getAvailableMemorySize(String path) {
		// A null path returns 0 without calling StatFs; otherwise the result is in bytes.
		if (path == null) {
			return 0;
		} else {
			StatFs stat = new StatFs(path);
			long ret = 0;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = stat.getBlockSizeLong();
				long availableBlocks = stat.getAvailableBlocksLong();
				ret = availableBlocks * blockSize;
			} else {
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				ret = availableBlocks * blockSize;
			}
			return ret;
		}
	}

}
