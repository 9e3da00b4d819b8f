package com.cms.common;

import com.cms.common.security.MD5Util;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of a downloaded file, to check it against the one the server gives.
 */
public class FileMD5Utils {

	/** The file's MD5 in lower-case hex. */
	public String getMD5(String path) throws NoSuchAlgorithmException, IOException {
		return MD5Util.toMd5(new File(path), false);
	}
}
