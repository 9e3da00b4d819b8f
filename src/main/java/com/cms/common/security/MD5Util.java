package com.cms.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {

	private final static String ALGORITHM_NAME = "MD5";

	/**
	 * 进行Md5编码
	 * 
	 * @param bytData
	 *            原字节数据
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(byte[] bytData, boolean isUpperCase) {
		return toMd5(bytData, 0, bytData.length, isUpperCase);
	}

	/**
	 * 进行Md5编码
	 * 
	 * @param bytData
	 *            原字节数据
	 * @param offset
	 *            数据起始点
	 * @param length
	 *            加密数据长度
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(byte[] bytData, int offset, int length,
			boolean isUpperCase) {
		try {
			// The offset may equal the array length, which hashes no bytes. These exceptions are
			// not caught here.
			if (offset < 0 || offset > bytData.length) {
				throw new ArrayIndexOutOfBoundsException();
			} else if (length < 0) {
				throw new NegativeArraySizeException();
			} else {
				// A length past the end is clamped. With 10 bytes, offset 4 and length 10, this
				// hashes 6 bytes.
				int lastLength = length + offset > bytData.length ? bytData.length
						- offset
						: length;
				MessageDigest messageDigest = MessageDigest
						.getInstance(ALGORITHM_NAME);
				messageDigest.reset();
				messageDigest.update(bytData, offset, lastLength);
				return HexUtil.bytesToHexStr(messageDigest.digest(),
						isUpperCase);
			}
		} catch (NoSuchAlgorithmException e) {
			// Returns an empty string only when the MD5 algorithm is unavailable.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 进行Md5编码
	 * 
	 * @param filePath
	 *            文件路径
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(String filePath, boolean isUpperCase)
			throws IOException {
		File file = new File(filePath);
		return toMd5(file, 0, file.length(), isUpperCase);
	}

	/**
	 * 进行Md5编码
	 * 
	 * @param filePath
	 *            文件路径
	 * @param offset
	 *            数据起始点
	 * @param length
	 *            加密数据长度
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(String filePath, long offset, long length,
			boolean isUpperCase) throws IOException {
		File file = new File(filePath);
		return toMd5(file, offset, length, isUpperCase);
	}

	/**
	 * 进行Md5编码
	 * 
	 * @param file
	 *            要进行md5编码的文件
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(File file, boolean isUpperCase)
			throws IOException {
		return toMd5(file, 0, file.length(), isUpperCase);
	}

	/**
	 * 进行Md5编码
	 * 
	 * @param file
	 *            要进行md5编码的文件
	 * @param offset
	 *            数据起始点
	 * @param length
	 *            加密数据长度
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(File file, long offset, long length,
			boolean isUpperCase) throws IOException {
		// The stream is always closed here, and a failure to close is printed, not thrown.
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			return toMd5(inputStream, offset, length, isUpperCase);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 进行Md5编码
	 * 
	 * @param fileInputStream
	 *            要读取的文件流
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(FileInputStream fileInputStream,
			boolean isUpperCase) throws IOException {
		// available() serves as the remaining size of the file.
		return toMd5(fileInputStream, 0, fileInputStream.available(),
				isUpperCase);
	}

	/**
	 * 进行Md5编码
	 * 
	 * @param fileInputStream
	 *            要读取的文件流
	 * @param offset
	 *            数据起始点
	 * @param length
	 *            加密数据长度
	 * @param isUpperCase
	 *            是否为大写
	 * @return 经过MD5后的字符串
	 */
	public static String toMd5(FileInputStream fileInputStream, long offset,
			long length, boolean isUpperCase) throws IOException {
		try {
			// The offset is checked against the bytes available before the skip.
			if (offset < 0 || offset > fileInputStream.available()) {
				throw new ArrayIndexOutOfBoundsException();
			} else if (length < 0) {
				throw new NegativeArraySizeException();
			} else {
				// Reads at most 4096 bytes at a time. A zero length gives an empty buffer, so read
				// returns 0 and the hash covers no bytes.
				int bufferSize = (int) Math.min(length, 0x1000);
				byte[] bytBuffer = new byte[bufferSize];
				MessageDigest messageDigest = MessageDigest
						.getInstance(ALGORITHM_NAME);
				messageDigest.reset();
				fileInputStream.skip(offset);
				// 要读取的长度
				long lngReadCount = offset
						+ Math.min(length, fileInputStream.available());
				// 实际读取的长度
				long lngCurCount = offset;
				int lngCount;
				while ((lngCount = fileInputStream.read(bytBuffer)) > 0) {
					lngCurCount += lngCount;
					// Stops at the read that passes the limit and hashes only its part below the
					// limit. With offset 0 and length 5000, 4096-byte reads hash 4096 and then 904
					// bytes.
					if (lngCurCount <= lngReadCount) {
						messageDigest.update(bytBuffer, 0, lngCount);
					} else {
						messageDigest.update(bytBuffer, 0, (int) (lngReadCount
								- lngCurCount + lngCount));
						break;
					}
				}
				return HexUtil.bytesToHexStr(messageDigest.digest(),
						isUpperCase);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
