/*
 * Stand-in for a QRCodeWriter under com.google.zxing.qrcode.encoder, where no zxing core release
 * has one: hands on to zxing's com.google.zxing.qrcode.QRCodeWriter.
 */
package com.google.zxing.qrcode.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public final class QRCodeWriter {
	private final com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();

	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, ?> hints) throws WriterException {
		return writer.encode(contents, format, width, height, hints);
	}
}
