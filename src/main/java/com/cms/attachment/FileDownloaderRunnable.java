package com.cms.attachment;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;

public class FileDownloaderRunnable implements Runnable{
	
	private String downloadUrl;
	private String savePath;
	private boolean isPauseDownload = true;
	private AttachmentHandler sHandler;
	private AttachmentHandler.BaseAttachmentHandlerResult handleResult;
	private AttachmentHandler.BaseAttachmentHandlerResult threadPoolHandleResult;
	
	public FileDownloaderRunnable(String downloadUrl, String savePath,
			boolean isPauseDownload, AttachmentHandler sHandler,
			AttachmentHandler.BaseAttachmentHandlerResult handleResult,
			AttachmentHandler.BaseAttachmentHandlerResult threadPoolHandleResult) {
		super();
		this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.sHandler = sHandler;
		this.isPauseDownload = isPauseDownload;
		this.handleResult = handleResult;
		this.threadPoolHandleResult = threadPoolHandleResult;
	}


	@Override
	public void run() {
		doInBackground2();
	}
	
	
	
	protected void doInBackground2() {
		disableConnectionReuseIfNecessary();

		RandomAccessFile out = null;
		BufferedInputStream in = null;

		// Whether the download was successful.
		boolean success = true;

		try {

			X509Certificate x509 = HttpClientFactory.loadCertificate(null);

			HttpClient httpClient = HttpClientFactory.getHttpClient(x509);
			HttpGet request_test = new HttpGet(downloadUrl);
			HttpResponse responseFileSize = httpClient.execute(request_test);
			long fileSize = responseFileSize.getEntity().getContentLength();// 远程文件总长度
			
			File file = new File(savePath);
			long size = file.length();// 本地文件长度
			
			if (fileSize != 0l && fileSize == size) {//本地文件已存在，直接返回展示
				handleResult.setTip("成功");
				handleResult.setData(new long[]{1});
				this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT, handleResult).sendToTarget();//通知执行结果
				this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT,threadPoolHandleResult).sendToTarget();//线程池回调
				return ;
			}
			
			HttpGet request = new HttpGet(downloadUrl);
			Header header_size = new BasicHeader("Range", "bytes=" + size + "-");// 支持断点续传
			request.addHeader(header_size);
			HttpResponse response = httpClient.execute(request);
			InputStream is = response.getEntity().getContent();

			out = new RandomAccessFile(file, "rw");
			if (size > 0) {// 支持断点续传
				out.seek(size);// 将记录指针移动到该位置
				handleResult.setTip("@s%");
				handleResult.setData(new long[]{size, fileSize});
				this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_PROGRESS, handleResult).sendToTarget();
			}

			long totalFileLength = fileSize;
			int io_buffer_size = 8192;
			in = new BufferedInputStream(is, io_buffer_size);
			long readLength = size;
			byte[] bytes = new byte[io_buffer_size];
			int len = '\u0000';
			while ((len = in.read(bytes)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					this.isPauseDownload = true;
					throw new InterruptedException();
				}
				out.write(bytes, 0, len);
				readLength += len;
				System.out.println("FileDownloaderRunnable ..已下载: " + readLength);
				this.handleResult.setTip("@s%");
				this.handleResult.setData(new long[]{readLength, totalFileLength});
				this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_PROGRESS, handleResult).sendToTarget();
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			HttpClientFactory.close();
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}
		if (this.isPauseDownload) {
			this.handleResult.setTip("已暂停");
			this.handleResult.setData(new long[]{2});
		} else {
			this.handleResult.setTip(success ? "成功" : "失败");
			this.handleResult.setData(success ? new long[]{1} : new long[]{0});
		}
		this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT, handleResult).sendToTarget();//通知执行结果
		this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT,threadPoolHandleResult).sendToTarget();//线程池回调
	}

	protected void doInBackground() {
		disableConnectionReuseIfNecessary();

		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;

		// Whether the download was successful.
		boolean success = true;
		final int io_buffer_size = 8 * 1024;
		try {
			final URL url = new URL(downloadUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(5000);
			in = new BufferedInputStream(urlConnection.getInputStream(), io_buffer_size);
			System.out.println("savePath: " + savePath);
			out = new BufferedOutputStream(new FileOutputStream(savePath), io_buffer_size);
			int readLength = 0;
			int totalFileLength = urlConnection.getContentLength();
			byte[] bytes = new byte[io_buffer_size];
			int len = '\u0000';
			while ((len = in.read(bytes)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				out.write(bytes, 0, len);
				readLength += len;
				System.out.println("FileDownloaderRunnable ..已下载: " + readLength);
				this.handleResult.setTip("@s%");
				this.handleResult.setData(new long[]{readLength, totalFileLength});
				this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_PROGRESS, handleResult).sendToTarget();
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}

		if (!success) {
			File tfile = new File(savePath);
			if(tfile.exists()) {
			    tfile.delete();
			}
		}

		this.handleResult.setTip(success ? "成功" : "失败");
		this.handleResult.setData(success ? new long[]{1} : new long[]{0});
		this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT, handleResult).sendToTarget();
		this.sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT, threadPoolHandleResult).sendToTarget();
	}

	public void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

}
