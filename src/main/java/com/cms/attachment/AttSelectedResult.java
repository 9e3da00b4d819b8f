/*
 * Turns the data returned by picker and camera activities into Attachment records waiting for
 * upload. process chooses a handler by request code. Each handler reads paths from the Intent,
 * fills in name, extension, type, size and state, and appends the record to one list kept by the
 * instance. That same list is returned every time, so records from earlier calls stay in it unless
 * the caller uses a new instance.
 */
package com.cms.attachment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cms.activity.FileListActivity;
import com.cms.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类注解<br>
 * 附件处理Begin服务器端视频、图像、录音、文件<br>
 */
public class AttSelectedResult {

	/**
	 * 视频
	 */
	public static final int REQUEST_CODE_VIDEO = 111;

	/**
	 * 文件
	 */
	public static final int REQUEST_CODE_FILE = 112;

	/**
	 * 图像
	 */
	public static final int REQUEST_CODE_IMAGE = 113;

	/**
	 * 拍照片
	 */
	public static final int REQUEST_CODE_PHOTO = 114;

	/**
	 * 拍去照片
	 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 115;

	public static final int REQUEST_CODE_PROCESS_IMG = 116;

	/**
	 * 从主界面进入浏览文件
	 */
	public static final int REQUEST_CODE_VIEW_IMAGES = 117;

	public static final int REQUEST_CODE_VIEW_FILES = 118;

	public static final int REQUEST_CODE_TO_TUWEN = 119;
	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 用于提交的附件list
	 */
	private ArrayList<Attachment> selectedAtts = new ArrayList<Attachment>();

	public AttSelectedResult(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Request codes other than FILE, PHOTO, TAKE_PHOTO, IMAGE and VIDEO add nothing and just
	 * return the current list. PHOTO and TAKE_PHOTO share one handler.
	 */
	public ArrayList<Attachment> process(int requestCode, Intent data) {
		if (requestCode == REQUEST_CODE_FILE) {
			// 处理所有文件
			processFile(data);
		} else if (requestCode == REQUEST_CODE_PHOTO
				|| requestCode == REQUEST_CODE_TAKE_PHOTO) {
			processPhoto(data);
		} else if (requestCode == REQUEST_CODE_IMAGE) {
			processImgs(data);
		} else if (requestCode == REQUEST_CODE_VIDEO) {
			processVideo(data);
		}
		return selectedAtts;
	}

	/**
	 * 处理所有文件<br>
	 * 
	 * @param data
	 */
	public void processFile(Intent data) {
		// 选择文件
		ArrayList<String> filesResult = (ArrayList<String>) data.getExtras()
				.get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
		// The paths come from the ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY extra; a missing or empty
		// list adds nothing.
		if (filesResult != null && filesResult.size() > 0) {
			Iterator<String> it = filesResult.iterator();
			while (it.hasNext()) {
				String key = it.next();

				Attachment rec = new Attachment();
				rec.localPath = key;
				rec.state = AttState.STATE_WAIT_UPLOAD;
				rec.fileName = FileListActivity.getPathFileName(key);
				// The type is chosen from the bare suffix, checked in the order image, video,
				// voice, otherwise generic attachment. E.g. report.pdf becomes TYPE_ATT with
				// fileext ".pdf" when none of the three checks accepts "pdf".
				String fileext = FileListActivity.getSuffix(rec.fileName);
				boolean isImage = FileListActivity.isImageFile(fileext);
				if (isImage) {
					rec.fileType = AttState.TYPE_IMG;
				} else if (FileListActivity.isVideoFile(fileext)) {
					rec.fileType = AttState.TYPE_MEDIA_VEDIO;
				} else if (FileListActivity.isVoiceFile(fileext)) {
					rec.fileType = AttState.TYPE_MEDIA_VOICE;
				} else {
					rec.fileType = AttState.TYPE_ATT;
				}
				rec.fileext = "." + fileext;
				// File.length returns 0 when the path does not exist, so a missing file gives size
				// 0 rather than an error.
				rec.fileLength = new File(key).length();

				rec.state = AttState.STATE_WAIT_UPLOAD;
				selectedAtts.add(rec);
			}
		}
	}

	/**
	 * 所有图片文件<br>
	 * 
	 * @param data
	 */
	public void processImg(Intent data) {
		Uri imgUri = data.getData();
		ContentResolver cr = context.getContentResolver();
		try {
			MediaStore.Images.Media.getBitmap(cr, imgUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Looks up the file path behind the content Uri through the DATA column. managedQuery
		// needs the context to be an Activity, so this method fails for any other context.
		final String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		cursor = ((Activity) context).managedQuery(imgUri, projection, // Which
				// columns
				// to
				// return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)
		String img_FilePath = "";
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int count = cursor.getCount();
			if (count > 0) {
				// Only the first row is used, so each call adds at most one record; a null or
				// empty cursor adds none.
				if (cursor.moveToFirst()) {
					img_FilePath = cursor.getString(column_index);
					Attachment rec = new Attachment();
					rec.localPath = img_FilePath;
					rec.fileType = AttState.TYPE_IMG;
					rec.state = AttState.STATE_WAIT_UPLOAD;
					rec.fileName = FileListActivity.getPathFileName(img_FilePath);
					rec.fileext = "." + FileListActivity.getSuffix(rec.fileName);
					rec.fileLength = new File(img_FilePath).length();

					selectedAtts.add(rec);
				}
			}
		}
	}

	/**
	 * 处理所有图片<br>
	 * 
	 * @param data
	 */
	public void processImgs(Intent data) {
		// 选择文件
		ArrayList<String> filesResult = (ArrayList<String>) data.getExtras()
				.get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
		// Every path is taken as an image without checking its suffix.
		if (filesResult != null && filesResult.size() > 0) {
			Iterator<String> it = filesResult.iterator();
			while (it.hasNext()) {
				String key = it.next();

				Attachment rec = new Attachment();
				rec.localPath = key;
				rec.fileType = AttState.TYPE_IMG;
				rec.state = AttState.STATE_WAIT_UPLOAD;
				rec.fileName = FileListActivity.getPathFileName(key);
				rec.fileext = "." + FileListActivity.getSuffix(rec.fileName);
				rec.fileLength = new File(key).length();

				selectedAtts.add(rec);
			}
		}
	}

	/**
	 * 拍照片
	 * 
	 * @param data
	 */
	public void processPhoto(Intent data) {
		// The path is read from the EXTRA_OUTPUT string extra, and one record is added without
		// checking that the path exists.
		String path = data.getStringExtra(MediaStore.EXTRA_OUTPUT);
		Attachment rec = new Attachment();
		rec.localPath = path;
		rec.fileType = AttState.TYPE_IMG;
		rec.state = AttState.STATE_WAIT_UPLOAD;
		rec.fileName = FileListActivity.getPathFileName(path);
		rec.fileext = "." + FileListActivity.getSuffix(rec.fileName);
		rec.fileLength = new File(path).length();
		rec.state = AttState.STATE_WAIT_UPLOAD;
		selectedAtts.add(rec);
	}

	/**
	 * 选中视频
	 * 
	 * @param data
	 */
	public void processVideo(Intent data) {
		String filePath = data.getStringExtra("path");
		// Nothing is added when the path extra is null or empty. The display name comes from the
		// separate fileName extra.
		if (!Util.isNullOrEmpty(filePath)) {
			String fileName = data.getStringExtra("fileName");
			Attachment att = new Attachment();
			att.fileext = "." + FileListActivity.getSuffix(fileName);
			att.fileName = fileName;
			att.localPath = filePath;
			att.fileType = AttState.TYPE_MEDIA_VEDIO;
			// Integer division by 1000 drops the remainder, e.g. 65400 becomes 65.
			att.timeLength = Util.getMediaMataTime(filePath) / 1000;
			att.state = AttState.STATE_WAIT_UPLOAD;
			selectedAtts.add(att);
		}

	}
}
