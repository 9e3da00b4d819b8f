/*
 * Persists upload records (fileId to UploadFile) as one serialized map under a single key in an
 * ACache rooted at upload.dat in the local record directory. Every read loads the whole map and
 * every write stores the whole map back, all under the instance lock, so callers edit a map and
 * save it with cacheFile.
 */
package com.cms.attachment;

import android.content.Context;

import com.cms.common.ACache;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class CacheUploadFiles {
	private static CacheUploadFiles cacheUploadfile;

	private Context mContext;

	private String fileName = "upload.dat";

	private ACache aCache;
	private String CACHE_FILES = "CACHE_FILES";

	private CacheUploadFiles(Context mContext) {
		super();
		this.mContext = mContext;
		// AttLocalPath.init must run first so localRecordPath is set before the cache path is
		// built.
		AttLocalPath.init(mContext);
		String cachePath = AttLocalPath.localRecordPath + fileName;
		File f = new File(cachePath);
		aCache = ACache.get(f);
	}

	/**
	 * The first caller's context builds the instance; contexts passed later are ignored.
	 */
	public synchronized static CacheUploadFiles getInstance(Context mContext) {
		if (cacheUploadfile == null) {
			cacheUploadfile = new CacheUploadFiles(mContext);
		}
		return cacheUploadfile;
	}

	/**
	 * Only replaces an entry that already exists for fileId; a new fileId is not added here and
	 * needs the map overload.
	 */
	public synchronized void cacheFile(UploadFile upfile) {
		HashMap<String, UploadFile> cs = getCacheFiles();
		UploadFile uf = cs.get(upfile.fileId);
		if (uf != null) {//更新
			cs.put(upfile.fileId, upfile);
			aCache.put(CACHE_FILES, cs);
		}
	}

	public synchronized void cacheFile(HashMap<String, UploadFile> cs) {
		if (cs != null) {//更新
			aCache.put(CACHE_FILES, cs);
		}
	}

	public synchronized HashMap<String, UploadFile> open() {
		return getCacheFiles();
	}

	public synchronized HashMap<String, UploadFile> getCacheFiles() {
		HashMap<String, UploadFile> ufs = (HashMap<String, UploadFile>) aCache.getAsObject(CACHE_FILES);
		// When nothing is stored an empty map is returned, so callers never get null.
		if (ufs == null)
			ufs = new HashMap<String, UploadFile>();
		return ufs;
	}

	/**
	 * Scans values and compares their fileId field rather than the map key; a null argument
	 * matches nothing.
	 */
	public synchronized UploadFile getUploadFile(String fileId) {
		HashMap<String, UploadFile> ufs = getCacheFiles();
		Set<String> ks = ufs.keySet();
		for (String k : ks) {
			UploadFile file = ufs.get(k);
			if (file != null && file.fileId != null && file.fileId.equals(fileId))
				return file;
		}
		return null;
	}

	public synchronized UploadFile getUploadFileWith(String localPath) {
		HashMap<String, UploadFile> ufs = getCacheFiles();
		Set<String> ks = ufs.keySet();
		for (String k : ks) {
			UploadFile file = ufs.get(k);
			if (file.localFilePath.equals(localPath))
				return file;
		}
		return null;
	}

	public synchronized boolean hasCached(String fileId) {
		UploadFile uf = getUploadFile(fileId);
		return uf != null;
	}

	public synchronized boolean hasCachedWith(String localPath) {
		UploadFile uf = getUploadFileWith(localPath);
		return uf != null;
	}

	public synchronized void clearCached() {
		if (aCache != null) {
			aCache.clear();
		}
	}

	public static class UploadFile implements Serializable {
		/**
		 * A fixed serialVersionUID keeps records written earlier readable after the class is
		 * recompiled.
		 */
		private static final long serialVersionUID = 1L;
		public String fileId;
		public String fileExt;
		public String localFilePath;
		public Attachment att;
		public long dataId;
	}
}
