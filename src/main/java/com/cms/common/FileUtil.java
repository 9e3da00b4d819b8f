/*
 * Offers a chosen file to other apps and copies files. show() puts up a two-item dialog. Item 0
 * runs StartShareTask, which copies the file into AttLocalPath.localSharePath off the main thread
 * and then sends the copy, or the original if copying failed, to a fixed activity of package
 * com.tencent.mm. Item 1 goes through openWithChooser, which lists ACTION_VIEW handlers minus two
 * package patterns and starts a chooser over them. openfile and openfileWith build the same
 * handler list but prefer QbSdk's file reader unless exactly one handler remains, while copyFile
 * and fileChannelCopy are standalone byte copies, the first also used by StartShareTask.
 */
package com.cms.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.attachment.AttLocalPath;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件通用工具类
 */
public class FileUtil {

	/**
	 * doInBackground makes the shareable copy on an executor thread, then onPostExecute sends it
	 * on the main thread; the String passed between them is the path of the file to send.
	 */
	public static class StartShareTask extends AsyncTask<String, Void, String> {

		String path;
		/**
		 * Formed by plain concatenation of AttLocalPath.localSharePath and the given file name; no
		 * separator is added here.
		 */
		String sharefile;
		Context context;

		public StartShareTask(Context context, String path, String filename) {
			this.context = context;
			this.path = path;
			sharefile = AttLocalPath.localSharePath + filename;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The MIME type is taken from the original path, while the stream points at result,
			// which may be either the copy or the original.
			try {
				Intent imageIntent = new Intent(Intent.ACTION_SEND);
				File f = new File(path);
				String MIMEType = GetMIMEType.getMIMEType(f);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
				// Activity; the read grant accompanies the file URI.
				imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// Pins the intent to one explicit activity, so if that package or activity is not
				// installed startActivity throws and the catch below shows the failure toast.
				imageIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
				imageIntent.setType(MIMEType);
				imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(result)));
				context.startActivity(imageIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "邀请失败：未找到微信应用", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the copy's path only after copyFile succeeds. If the folder is missing and
			// mkdirs fails, no copy is tried and the original path is returned; any exception from
			// copyFile, which wraps I/O failures in RuntimeException, also falls back to the
			// original path.
			try {
				String sharePath = path;
				File sharefolder = new File(AttLocalPath.localSharePath);
				if (!sharefolder.isDirectory()) {
					if (sharefolder.mkdirs()) {
						if (copyFile(path, sharefile)) sharePath = sharefile;
					}
				} else {
					if (copyFile(path, sharefile)) sharePath = sharefile;
				}
				return sharePath;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return path;
		}
	}

	public static void openFile(Context context, String path, String fileName) {
		// Delegates to show, so the same BaseFragmentActivity requirement applies.
		show(context, path, fileName);
	}


	/**
	 * 功能：分享到微信或者其他应用打开弹框
	 *
	 * @param context
	 */
	public static void show(final Context context, final String path, final String fileName) {
		// The menu ids drive onSubmitClick: id 0 shares, and every other id opens with another
		// app.
		List<DialogUtils.Menu> itemList = new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu fx = new DialogUtils.Menu(0, "分享到微信");
		itemList.add(fx);
		DialogUtils.Menu open = new DialogUtils.Menu(1, "其他应用打开");
		itemList.add(open);
		// The dialog is shown through the fragment manager of context cast to
		// BaseFragmentActivity, so show must be called with such an activity.
		DialogSingleChoice.getInstance("", itemList, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu menu) {
				if (menu.id == 0) {
					File f = new File(path);
					if (f.exists()) {
						// Size in MiB: 10,485,760 bytes gives exactly 10.0 and passes, while
						// 10,485,761 bytes gives just over 10 and is refused. A file that does not
						// exist skips the check, and the task still runs.
						float size = f.length() * 1.0f / 1024 / 1024;
						if (size > 10) {
							Toast.makeText(context, "文件超过10M，暂不支持！", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// executeOnExecutor hands the copy to ThreadUtils.DUAL_THREAD_EXECUTOR instead
					// of AsyncTask's default executor.
					new StartShareTask(context, path, fileName).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					// Exceptions thrown out of openWithChooser, such as a failed startActivity or
					// the Activity cast, are caught here and turned into the centred toast.
					try {
						File file = new File(path);
						openWithChooser(context, file);
					} catch (Exception e) {
						Toast toast = Toast.makeText(context, "找不到可以打开此文件的应用，请先安装！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						e.printStackTrace();
					}
				}
			}
		}, false).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "DialogSingleChoice");
	}

	//打开文件
	public static void open(Context context, File file) {
		// Exceptions from openWithChooser are not caught here and reach the caller.
		openWithChooser(context, file);
	}

	//打开文件
	private static void openWithChooser(Context context, File file) {
		// The same MIME type is used for the handler query and for every targeted intent, so each
		// chooser entry gets the data it was matched against.
		String MIMEType = GetMIMEType.getMIMEType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MIMEType);
		// Matches activities on action, data URI and type; when the list is empty the method
		// returns without any message.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				// A fresh intent per handler, bound to that handler's package by setPackage, so
				// picking a chooser entry starts that app directly.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW);
				shareIntent.setDataAndType(Uri.fromFile(file), MIMEType);
				// Handlers whose package name contains com.cms.activity or com.tencent.mobileqq
				// are left out, by substring match.
				ActivityInfo activityInfo = info.activityInfo;
				//这里可以自行定义，也就是要过滤掉的包名。
				if (!activityInfo.packageName.contains("com.cms.activity")
						&& !activityInfo.packageName.contains("com.tencent.mobileqq")) {
					shareIntent.setPackage(activityInfo.packageName);
					targetedShareIntents.add(shareIntent);
				}
			}
			if (targetedShareIntents.size() != 0) {
				// createChooser takes the first remaining intent as its main target and the rest
				// go in EXTRA_INITIAL_INTENTS; for example, three remaining handlers give one main
				// intent plus a two-element extra array.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[]{}));
				// The transition override that follows casts context to Activity, so this path
				// needs an Activity context.
				context.startActivity(chooserIntent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			} else {
				// Reached when every matching handler was filtered out.
				Toast.makeText(context, "找不到可以打开此文件的应用，请先安装！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same flow as openWithChooser, but takes a path string.
	 */
	public static void ofile(final Context context, String path) {
		File file = new File(path);
		final String MIMEType = GetMIMEType.getMIMEType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MIMEType);
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		// As in openWithChooser, an empty query result ends the method silently.
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW);
				shareIntent.setDataAndType(Uri.fromFile(file), MIMEType);
				ActivityInfo activityInfo = info.activityInfo;
				//这里可以自行定义，也就是要过滤掉的包名。
				if (!activityInfo.packageName.contains("com.tencent.mobileqq")
						&& !activityInfo.packageName.contains("com.cms.activity")) {
					shareIntent.setPackage(activityInfo.packageName);
					targetedShareIntents.add(shareIntent);
				}
			}
			if (targetedShareIntents.size() != 0) {
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[]{}));
				context.startActivity(chooserIntent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			} else {
				Toast.makeText(context, "找不到可以打开此文件的应用，请先安装！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * With exactly one handler left after filtering, it shows the chooser for that app. With none
	 * or several, it asks QbSdk whether its own reader can open the path and uses it if so,
	 * falling back to the chooser only when handlers remain.
	 */
	public static void openfile(final Context context, final String path) {
		File file = new File(path);
		final String MIMEType = GetMIMEType.getMIMEType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MIMEType);
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			// Declared final because the anonymous QbSdk callback below captures it.
			final List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW);
				shareIntent.setDataAndType(Uri.fromFile(file), MIMEType);
				ActivityInfo activityInfo = info.activityInfo;
				//这里可以自行定义，也就是要过滤掉的包名。
				if (!activityInfo.packageName.contains("com.tencent.mobileqq")
						&& !activityInfo.packageName.contains("com.cms.activity")) {
					shareIntent.setPackage(activityInfo.packageName);
					targetedShareIntents.add(shareIntent);
				}
			}
			// With exactly one intent, removing it leaves the initial-intents array empty, so the
			// chooser lists just that one app.
			if (targetedShareIntents.size() == 1) {
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[]{}));
				context.startActivity(chooserIntent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			} else {
				//判断是否能用x5内核打开
				QbSdk.canOpenFile(context, path, new ValueCallback<Boolean>() {

					@Override
					public void onReceiveValue(Boolean aBoolean) {
						// aBoolean is QbSdk.canOpenFile's answer; true opens the file in QbSdk's
						// reader with the given style, local flag and top bar colour.
						if (aBoolean) {
							// 可以打开
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("style", "1");
							params.put("local", "true");
							params.put("topBarBgColor", "#0a80be");
							QbSdk.openFileReader(context, path, params, null);
						} else {
							// When no handler survived the filter and QbSdk cannot open the file
							// either, nothing is shown.
							if (targetedShareIntents.size() > 0) {
								Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");
								chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
										targetedShareIntents.toArray(new Parcelable[]{}));
								context.startActivity(chooserIntent);
								((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Same decision as openfile, but the caller supplies the MIME type instead of GetMIMEType, and
	 * the raw path string also goes to QbSdk.
	 */
	public static void openfileWith(final Context context, final String path, String minetype) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.parse, unlike Uri.fromFile used elsewhere, adds no file scheme, so path is taken as
		// a URI string as given.
		intent.setDataAndType(Uri.parse(path), minetype);
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			final List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW);
				shareIntent.setDataAndType(Uri.parse(path), minetype);
				ActivityInfo activityInfo = info.activityInfo;
				//这里可以自行定义，也就是要过滤掉的包名。
				if (!activityInfo.packageName.contains("com.tencent.mobileqq")
						&& !activityInfo.packageName.contains("com.cms.activity")) {
					shareIntent.setPackage(activityInfo.packageName);
					targetedShareIntents.add(shareIntent);
				}
			}
			if (targetedShareIntents.size() == 1) {
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[]{}));
				context.startActivity(chooserIntent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			} else {
				//判断是否能用x5内核打开
				QbSdk.canOpenFile(context, path, new ValueCallback<Boolean>() {

					@Override
					public void onReceiveValue(Boolean aBoolean) {
						if (aBoolean) {
							// 可以打开
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("style", "1");
							params.put("local", "true");
							params.put("topBarBgColor", "#0a80be");
							QbSdk.openFileReader(context, path, params, null);
						} else {
							if (targetedShareIntents.size() > 0) {
								Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");
								chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
										targetedShareIntents.toArray(new Parcelable[]{}));
								context.startActivity(chooserIntent);
								((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks, overwriting targetFile, and returns true whenever it returns
	 * normally. A missing source, an unopenable target or a read/write error becomes a
	 * RuntimeException wrapping the cause, while a close failure in finally propagates as an
	 * IOException.
	 */
	public static boolean copyFile(String soureFile, String targetFile)
			throws Exception {
		// 写入到要保存的文件

		File sourcefile = new File(soureFile);
		InputStream is = null;
		try {
			is = new FileInputStream(sourcefile);
		} catch (FileNotFoundException e) {
			// Thrown before the target is opened, so a missing source leaves the target untouched.
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		}
		OutputStream os = null;
		try {
			File targetfile = new File(targetFile);
			os = new FileOutputStream(targetfile);
			byte[] buff = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream, and len can be below 1024 on the last chunk, hence
			// the write of only 0..len.
			while ((len = is.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
			os.flush();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return true;
	}
	/**
	 * 拷贝文件
	 *
	 * @param s
	 *            源文件
	 * @param t
	 *            目标文件
	 */
	public static void fileChannelCopy(File s, File t) {
		FileInputStream fi =null;
		FileOutputStream fo =null;
		FileChannel in =null;
		FileChannel out =null;
		try {
			 // Unlike copyFile, errors here are only printed, so callers cannot tell whether the
			 // copy happened; FileOutputStream without append truncates t first.
			 fi =new FileInputStream(s);
			 fo =new FileOutputStream(t);
			 in =fi.getChannel();//得到对应的文件通道
			 out =fo.getChannel();//得到对应的文件通道
			// Transfers from position 0 of the source for in.size() bytes into the target channel.
			in.transferTo(0,in.size(),out);//连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fi != null) fi.close();
				if (in != null) in.close();
				if (fo != null) fo.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
