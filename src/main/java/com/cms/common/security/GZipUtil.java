/*
 * Wraps java.util.zip for in-memory byte arrays: the gzip methods decompress GZIP data and the
 * ungzip methods compress raw bytes. Each one-argument overload passes the full array length, and
 * a length of zero returns an empty array without creating any stream.
 */
package com.cms.common.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GZipUtil {

	private static final int BUFFER_SIZE = 1024;

	/**
	 * 使用GZip进行解压缩
	 * 
	 * @param bytData
	 *            原数据
	 * @return 解压缩后的数据
	 * @throws IOException
	 */
	public static byte[] gzip(byte[] bytData) throws IOException {
		return gzip(bytData, bytData.length);
	}

	/**
	 * 使用GZip进行解压缩
	 * 
	 * @param byteData
	 *            原数据
	 * @return 解压缩后的数据
	 * @throws IOException
	 */
	public static byte[] gzip(byte[] byteData, int length) throws IOException {
		if (length != 0) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					byteData, 0, length);
			GZIPInputStream inflater = new GZIPInputStream(inputStream);
			byte[] buffer = new byte[BUFFER_SIZE];
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			int offset = -1;
			try {
				// read returns the count of bytes inflated into the 1024-byte buffer, or -1 at the
				// end; only that count is copied, so a 2500-byte result arrives as 1024, 1024 and
				// 452.
				while ((offset = inflater.read(buffer, 0, BUFFER_SIZE)) != -1) {
					byteOutputStream.write(buffer, 0, offset);
				}
			} finally {
				inflater.close();
			}
			inputStream.close();

			byteOutputStream.flush();
			byte[] retData = byteOutputStream.toByteArray();
			byteOutputStream.close();

			return retData;
		} else {
			return new byte[0];
		}
	}

	/**
	 * 使用GZip进行压缩
	 * 
	 * @param bytData
	 *            原数据
	 * @return 压缩后的数据
	 * @throws IOException
	 */
	public static byte[] ungzip(byte[] bytData) throws IOException {
		return ungzip(bytData, bytData.length);
	}
	
	/**
	 * 使用GZip进行压缩
	 * 
	 * @param byteData
	 *            原数据
	 * @return 压缩后的数据
	 * @throws IOException
	 */
	public static byte[] ungzip(byte[] byteData, int length) throws IOException {
		if (length == 0) {
			return new byte[0];
		} else {
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(byteOutputStream);
			gzip.write(byteData, 0, length);
			// close finishes the stream and writes the GZIP trailer, so it must run before
			// toByteArray or the output would be incomplete.
			gzip.close();

			byteOutputStream.flush();
			byte[] retData = byteOutputStream.toByteArray();
			byteOutputStream.close();

			return retData;
		}
	}

}
