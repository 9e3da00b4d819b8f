package com.cms.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small cache on disk: one file a key in a folder, holding a text or a serializable object, and
 * optionally the time after which it is gone.
 */
public class ACache {

	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	/** The cache kept in the folder "ACache" of the app's cache folder. */
	public static ACache get(Context context) {
		return get(new File(context.getCacheDir(), "ACache"));
	}

	/** The cache kept in the folder dir. */
	public static ACache get(File dir) {
		return new ACache(dir);
	}

	private File file(String key) {
		return new File(mDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		write(key, value, 0);
	}

	/** Keeps value for saveTime seconds. */
	public void put(String key, String value, int saveTime) {
		write(key, value, System.currentTimeMillis() + saveTime * 1000L);
	}

	public void put(String key, Serializable value) {
		write(key, value, 0);
	}

	/** The text under key, null when there is none or it has expired. */
	public String getAsString(String key) {
		Object value = read(key);
		return value instanceof String ? (String) value : null;
	}

	/** The object under key, null when there is none or it has expired. */
	public Object getAsObject(String key) {
		return read(key);
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	public void clear() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private synchronized void write(String key, Object value, long expiry) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeLong(expiry);
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private synchronized Object read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		boolean expired = false;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			long expiry = in.readLong();
			expired = expiry != 0 && System.currentTimeMillis() > expiry;
			return expired ? null : in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (expired) {
				f.delete();
			}
		}
	}
}
