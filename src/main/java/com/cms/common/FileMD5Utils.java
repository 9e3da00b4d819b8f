package com.cms.common;

import com.cms.common.security.HexUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of a downloaded file, to check it against the one the server gives.
 */
public class FileMD5Utils {

	/** The file's MD5 in lower-case hex. */
	public String getMD5(String path) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return HexUtil.bytesToHexStr(digest.digest(), false);
	}
}
