package com.cms.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared helpers: date formats and time display, dp/px, soft keyboard, array joins, HTML
 * stripping, versions.
 */
public class Util {

	/** "yyyy-MM-dd HH:mm:ss": the server's time format. */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final SimpleDateFormat DATE_FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());

	private static final Pattern DIGITS = Pattern.compile("-?\\d{1,9}");
	private static final Pattern NUMBER = Pattern.compile("\\d+");
	private static final Pattern NET_DATE = Pattern.compile("\\D*(-?\\d+).*");

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNull(String str) {
		return isNullOrEmpty(str) || "null".equalsIgnoreCase(str.trim());
	}

	public static String ifNullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/** Digits that fit an int, so Integer.parseInt cannot fail. */
	public static boolean isSafeDigits(String str) {
		return str != null && DIGITS.matcher(str).matches();
	}

	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	public static int dp2Pixel(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dp2Pixel(context, dp);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getWindowSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 0: screen width, otherwise screen height. */
	public static int getScreenSize(Context context, int which) {
		return getWindowSize(context)[which == 0 ? 0 : 1];
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Measured height of a view that may not be laid out yet. */
	public static int getViewHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	public static int measureWidth(TextView view) {
		return (int) measureTextWidth(view, view.getText().toString());
	}

	public static float measureTextWidth(TextView view, String text) {
		return view.getPaint().measureText(text == null ? "" : text);
	}

	public static void hideSoftInputWindow(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInputWindow(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** The number rounded half up to the given decimals, trailing zeros kept: (1.5f, 2) gives "1.50". */
	public static String fromatNumber(float number, int scale) {
		return new BigDecimal(Float.toString(number)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String arrayJoin(String separator, Object[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	public static String arrayJoin(String separator, int[] array) {
		return arrayJoin2(separator, array);
	}

	public static String arrayJoin2(String separator, int[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	public static boolean inArray(Object value, Object[] array) {
		for (Object o : array) {
			if (o == null ? value == null : o.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Escapes a LIKE pattern for "escape '/'" and doubles single quotes. */
	public static String sqliteEscape(String keyWord) {
		keyWord = keyWord.replace("/", "//");
		keyWord = keyWord.replace("'", "''");
		keyWord = keyWord.replace("[", "/[");
		keyWord = keyWord.replace("]", "/]");
		keyWord = keyWord.replace("%", "/%");
		keyWord = keyWord.replace("&", "/&");
		keyWord = keyWord.replace("_", "/_");
		keyWord = keyWord.replace("(", "/(");
		keyWord = keyWord.replace(")", "/)");
		return keyWord;
	}

	/** 7 gives "07", 12 gives "12". */
	public static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/** Numbers with at least five digits, zero-padded: 12 gives "00012". */
	public static String createNum(long id) {
		StringBuilder sb = new StringBuilder(String.valueOf(id));
		while (sb.length() < 5) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	public static String deleteAllHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		String text = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
		text = text.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
		text = text.replaceAll("(?s)<[^>]*>", "");
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	public static String delHTMLTag(String html) {
		return deleteAllHTMLTag(html).trim();
	}

	// ---- time lengths (seconds) ----

	/** Seconds as "HH:mm:ss": 3723 gives "01:02:03". */
	public static String formatTimeLengthShow(long seconds) {
		return pad((int) (seconds / 3600)) + ":" + pad((int) (seconds % 3600 / 60)) + ":" + pad((int) (seconds % 60));
	}

	/** Seconds as "HH:mm": 30600 gives "08:30". */
	public static String formatTimeLengthNoSecondShow(long seconds) {
		return pad((int) (seconds / 3600)) + ":" + pad((int) (seconds % 3600 / 60));
	}

	/** A record's length in seconds as minutes:seconds, e.g. 83 gives 01:23". */
	public static String formatTimeLength(long seconds) {
		return pad((int) (seconds / 60)) + ":" + pad((int) (seconds % 60)) + "\"";
	}

	/** A voice message's length in seconds: 5 gives 5", 83 gives 1'23". */
	public static String formatChatTimeLength(int seconds) {
		return seconds < 60 ? seconds + "\"" : seconds / 60 + "'" + pad(seconds % 60) + "\"";
	}

	/** A countdown: 90061 gives "1天1小时1分1秒"; leading zero units are left out. */
	public static String formatSeconds(long seconds) {
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (sb.length() > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		if (sb.length() > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		return sb.append(seconds % 60).append("秒").toString();
	}

	// ---- dates ----

	/** "/Date(1420070400000)/" (a .NET JSON date) as "yyyy-MM-dd HH:mm:ss"; other text as it is. */
	public static String getDateString(String date) {
		if (date == null) {
			return "";
		}
		java.util.regex.Matcher m = NET_DATE.matcher(date);
		if (!date.contains("Date") || !m.matches()) {
			return date;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(Long.parseLong(m.group(1))));
	}

	public static Calendar str2Calender(String str) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str));
		} catch (ParseException e) {
			try {
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(str));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		return cal;
	}

	/** Whole minutes from start to end. */
	public static int getMinutes(Calendar start, Calendar end) {
		return (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / 60000);
	}

	/** Calendar days from d1 to d2 (negative when d2 is earlier). */
	public static int daysOfTwo(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		clearTime(c1);
		clearTime(c2);
		return Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000f);
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** Age in whole years; a birthday not reached this year does not count. */
	public static int getAge(Date birthDay) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthDay);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/** {Monday, Sunday} of this week as "yyyy-MM-dd". */
	public static String[] getCurrentWeekStartEndDay() {
		Calendar c = Calendar.getInstance();
		int dayOfWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 ... Sunday 6
		c.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
		String start = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 6);
		return new String[] { start, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime()) };
	}

	public static String getCurrentMonthStartTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	public static String getCurrentMonthEndTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	/** The day as "yyyy-MM-dd"; a null calendar gives the default. */
	public static String formatDate2(Calendar cal, String defaultValue) {
		if (cal == null) {
			return defaultValue;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
	}

	/** The time as "yyyy-MM-dd HH:mm"; a null calendar gives the default. */
	public static String formatDate(Calendar cal, String defaultValue) {
		if (cal == null) {
			return defaultValue;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(cal.getTime());
	}

	private static int daysBefore(Calendar cal, Calendar now) {
		Calendar a = (Calendar) cal.clone();
		Calendar b = (Calendar) now.clone();
		clearTime(a);
		clearTime(b);
		return Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000f);
	}

	private static String format(String pattern, Calendar cal) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * A list time: under a minute ago "刚刚", under an hour "N分钟前", today "HH:mm", yesterday
	 * "昨天 HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd HH:mm". A null calendar gives the
	 * default text.
	 */
	public static String showTime(Calendar cal, String defaultValue) {
		if (cal == null) {
			return defaultValue;
		}
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - cal.getTimeInMillis();
		int days = daysBefore(cal, now);
		if (days == 0 && diff >= 0 && diff < 60 * 1000) {
			return "刚刚";
		} else if (days == 0 && diff >= 0 && diff < 60 * 60 * 1000) {
			return diff / 60000 + "分钟前";
		} else if (days == 0) {
			return format("HH:mm", cal);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", cal);
		} else if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", cal);
		}
		return format("yyyy-MM-dd HH:mm", cal);
	}

	/** A "yyyy-MM-dd HH:mm:ss" text as {@link #showTime(Calendar, String)} shows it; unparseable text stays. */
	public static String showTime(String time) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time));
			return showTime(cal, time);
		} catch (Exception e) {
			return time;
		}
	}

	/** A day header: today "今天", yesterday "昨天", this year "MM月dd日", else "yyyy年MM月dd日". */
	public static String showTime3(Calendar cal, String defaultValue) {
		if (cal == null) {
			return defaultValue;
		}
		Calendar now = Calendar.getInstance();
		int days = daysBefore(cal, now);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM月dd日", cal);
		}
		return format("yyyy年MM月dd日", cal);
	}

	/** Today "HH:mm", this year "MM-dd", else "yyyy-MM-dd". */
	public static String showTime4(Calendar cal, String defaultValue) {
		if (cal == null) {
			return defaultValue;
		}
		Calendar now = Calendar.getInstance();
		if (daysBefore(cal, now) == 0) {
			return format("HH:mm", cal);
		} else if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM-dd", cal);
		}
		return format("yyyy-MM-dd", cal);
	}

	/** Today "今天 HH:mm", yesterday "昨天 HH:mm", else "MM月dd日 HH:mm" ("yyyy年…" in other years). */
	public static String showTime5(Calendar cal, String defaultValue) {
		if (cal == null) {
			return defaultValue;
		}
		Calendar now = Calendar.getInstance();
		int days = daysBefore(cal, now);
		if (days == 0) {
			return "今天 " + format("HH:mm", cal);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", cal);
		} else if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM月dd日 HH:mm", cal);
		}
		return format("yyyy年MM月dd日 HH:mm", cal);
	}

	/**
	 * The chat list's time: today or later this year "HH:mm", yesterday "昨天", earlier this year
	 * "MM-dd", other years "yyyy-MM-dd".
	 */
	public static String showTime6(Calendar cal, String defaultValue) {
		if (cal == null) {
			return defaultValue;
		}
		Calendar now = Calendar.getInstance();
		if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return format("yyyy-MM-dd", cal);
		}
		int calDay = cal.get(Calendar.DAY_OF_YEAR);
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		if (calDay >= nowDay) {
			return format("HH:mm", cal);
		} else if (calDay == nowDay - 1) {
			return "昨天";
		}
		return format("MM-dd", cal);
	}

	/** The reward lists' day header: today "今天", yesterday "昨天", else "MM月dd日" ("yyyy年…" in other years). */
	public static String showTimeForYantao_Hongbao(Calendar cal, String defaultValue) {
		return showTime3(cal, defaultValue);
	}

	// ---- media, images, app ----

	/** A media file's duration in milliseconds, 0 when it cannot be read. */
	public static long getMediaMataTime(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Long.parseLong(d);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	public static Bitmap createVideoThumbnail(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** Saves the bitmap as a JPEG in the app's folder "cms/temp" of the storage and gives its path (null on failure). */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "cms/temp");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** A grey copy of the drawable (e.g. the avatar of a user who is offline). */
	public static Drawable convertoGrayImage(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Drawable.ConstantState state = drawable.getConstantState();
		Drawable gray = (state != null ? state.newDrawable() : drawable).mutate();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		gray.setColorFilter(new ColorMatrixColorFilter(cm));
		return gray;
	}

	/** The icon of the client a post was sent from; none is shown for the clients here. */
	public static Drawable getClientIcon(Context context, int client) {
		return null;
	}

	/** The app's version name, e.g. "1.0". */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The version code of a downloaded APK, 0 when the file is no APK. */
	public static int getApkVersionCode(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? 0 : info.versionCode;
	}

	/** Gives the URL as it is: no CDN is configured for this server. */
	public static String urlToCdn(Context context, String url) {
		return url;
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the task on top is one of the package's activities. */
	public static boolean isTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& packageName.equals(tasks.get(0).topActivity.getPackageName());
	}

	/** Whether a network interface other than loopback is up with an address. */
	public static boolean isNetworkAvailable() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.isUp() && !ni.isLoopback() && ni.getInetAddresses().hasMoreElements()) {
					return true;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static <T> T deepCopy(T src) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(src);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		return (T) in.readObject();
	}
}
