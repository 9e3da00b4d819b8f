package com.cms.common;

import com.cms.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects between runs, one serialized file a key in the app's files folder: the current
 * organisation ("company") and the drafts of the editors.
 */
public class SerializableUtils {

	private static final String DIR = "serializable";

	private static File file(String key) {
		File dir = new File(BaseApplication.getContext().getFilesDir(), DIR);
		dir.mkdirs();
		return new File(dir, key);
	}

	/** Writes the object (null too) under key; errors are printed and the old copy may stay. */
	public static void save(String key, Object object) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(object);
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

	/** The object saved under key, null when there is none or it cannot be read. */
	@SuppressWarnings("unchecked")
	public static <T> T load(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			return (T) in.readObject();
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
		}
	}

	public static boolean exist(String key) {
		return file(key).exists();
	}

	public static void clear(String key) {
		file(key).delete();
	}
}
