/*
 * Checks the server for a newer app build before any data is loaded, then either updates the app
 * or syncs data and opens MainActivity. On the first resume a delayed runnable binds the progress
 * text and starts CheckVersion, which posts to an HTTP endpoint on the XMPP host and compares the
 * returned revision with the installed version code. A newer revision shows a non-cancellable
 * dialog whose button starts DownloadNewVersion: it saves the APK under the temp root, checks that
 * its signing certificates match the installed package, then launches the installer or shows a
 * tip, and exits either way. Otherwise LoadDataTask requests roster, then groups, then
 * notifications over XMPP and opens MainActivity. Every task writes to the progress text, which
 * the runnable sets before the first task starts.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IGroupProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatLastHistoryPacket;
import com.cms.xmpp.packet.ChatMessageReceivePacket;
import com.cms.xmpp.packet.DailyPlanCountPacket;
import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.NotificationPacket;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.ChatLastHistoryInfo;
import com.cms.xmpp.packet.model.GroupsInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class InitDataActivity extends BaseFragmentActivity {

	/**
	 * Assigned only in the delayed runnable in onResume; all three tasks update it, and none of
	 * them starts before that assignment.
	 */
	private TextView progressText;
	private View view;
	private boolean checkStarted;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, which is what the lint suppression covers; the root view is
		// kept for posting the delayed start and for finding the progress text.
		view = getLayoutInflater().inflate(R.layout.activity_initdata, null);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check starts 200 ms after the first resume only, so returning to this screen does
		// not start another version check.
		if (checkStarted)
			return;
		checkStarted = true;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressText = (TextView) view.findViewById(R.id.progress_text);
				progressText.setText("正在检测新版本...");
				new CheckVersion().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Syncs cached directory data over XMPP, publishing a stage label before each step, and then
	 * always moves on to MainActivity.
	 */
	private class LoadDataTask extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] is the single stage label passed to publishProgress in doInBackground.
			progressText.setText(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Reached whatever the sync outcome, because doInBackground always returns true; a
			// missing connection or a timed-out reply still leads to MainActivity.
			Intent mainIntent = new Intent(InitDataActivity.this, MainActivity.class);
			startActivity(mainIntent);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// Without a live, authenticated connection both sync steps are skipped and the task
			// goes straight to navigation.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();

				// 同步组织结构
				publishProgress("正在检查组织架构...");
				loadRoster(connection);
				// 同步系统提醒
				publishProgress("正在检查系统提醒...");
				loadNotification(connection);
			}
			return true;
		}

		/**
		 * Waits with no timeout for the history reply, then acknowledges the whole range of its
		 * message ids at once. Ids 5, 9, 7 give start 5 and end 9; an empty list leaves start at
		 * Long.MAX_VALUE and end at Long.MIN_VALUE.
		 */
		private void loadTest(XMPPConnection connection) {
			// 获取最后一次查看的消息最后Id
			ChatLastHistoryPacket packetHistory = new ChatLastHistoryPacket(connection.getUserId());
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packetHistory.getPacketID()));
			ChatLastHistoryPacket history;
			try {
				connection.sendPacket(packetHistory);
				history = (ChatLastHistoryPacket) collector.nextResult();
			} finally {
				collector.cancel();
			}

			long startId = Long.MAX_VALUE, endId = Long.MIN_VALUE;
			for (ChatLastHistoryInfo info : history.getHistorys()) {
				startId = Math.min(startId, info.getId());
				endId = Math.max(endId, info.getId());
			}

			// 批量消息接收回执
			ChatMessageReceivePacket receivePacket = new ChatMessageReceivePacket(connection.getUserId());
			receivePacket.setStartId(startId);
			receivePacket.setEndId(endId);
			connection.sendPacket(receivePacket);
		}

		private boolean loadRoster(XMPPConnection connection) {

			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);

			// Each provider reports the latest time stored in its local table, and the roster
			// request carries all three.
			String usertime = userProvider.getMaxTime();
			String roletime = roleProvider.getMaxTime();
			String departtime = departProvider.getMaxTime();

			RosterPacket packet = new RosterPacket();
			packet.setUserTime(usertime);
			packet.setRoleTime(roletime);
			packet.setDepartTime(departtime);
			IQ response = null;

			// The collector is registered before sendPacket so that a fast reply cannot arrive
			// before anything is listening for its packet id.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				// Waits at most the Smack reply timeout, like the calls in loadGroup and
				// loadNotification.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// cancel() unregisters the collector from the connection; it runs whether the wait
				// succeeded, timed out or threw.
				if (collector != null)
					collector.cancel();
			}

			// A null response means no reply came within the timeout or the send failed; in that
			// case groups are not requested.
			if (response == null)
				return false;
			// 获取组织完成后再获取群组信息
			loadGroup(connection);
			return true;
		}

		/**
		 * Requests daily-plan counts for a fixed user id and date range, waits with no timeout,
		 * and logs the reply as XML.
		 */
		private void loadDailyPlan(XMPPConnection connection) {
			DailyPlanCountPacket packet = new DailyPlanCountPacket();
			IQ response = new DailyPlanCountPacket();

			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			DailyPlanCountPacket dp = packet;
			dp.setUserId(23);
			dp.setSDay("2014-06-29");
			dp.setEDay("2014-08-09");
			try {
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
			if (response != null) {
				Log.d("DailyPlanCounts", response.toXML());
			}
		}

		private void loadGroup(XMPPConnection connection) {
			IQ packet = new GroupPacket();
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			// The single group item names the current user, sets the read flag to 1, and carries
			// the latest group time stored for that user.
			GroupsInfo groupsInfo = new GroupsInfo();
			groupsInfo.setUserId(connection.getUserId());
			groupsInfo.setIsRead(1);
			IGroupProvider dbProvider = DBHelper.getInstance().getProvider(IGroupProvider.class);
			String maxtime = dbProvider.getMaxTime(connection.getUserId());
			groupsInfo.setMaxTime(maxtime);
			((GroupPacket) packet).addItem(groupsInfo);
			try {
				connection.sendPacket(packet);
				// The reply is awaited only to bound the call; it is not read here.
				collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
		}

		private void loadNotification(XMPPConnection connection) {
			IQ packet = new NotificationPacket();
			IQ response = null;
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
		}
	}

	/**
	 * Downloads the new APK into the temp directory with percentage progress, and succeeds only if
	 * the file is complete and signed like the running app.
	 */
	private class DownloadNewVersion extends AsyncTask<Void, Integer, Boolean> {
		/** 文件缓存根目录 */
		private final String pathRoot = BaseApplication.getTempRootDir();
		/**
		 * Percent format with no fraction digits, so 0.456 is shown as "46%".
		 */
		private final NumberFormat numFormat = NumberFormat.getPercentInstance();
		private final String fileName;

		public DownloadNewVersion() {
			numFormat.setMaximumFractionDigits(0);
			numFormat.setMinimumFractionDigits(0);
			// Fixed path shared by the download loop, the signature check and the installer
			// intent.
			fileName = pathRoot + File.separator + "cynelin.apk";
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// True only when the whole stream was written and hasSameSignature accepted the file.
			if (result) {
				// 文件下载成功,进行安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "下载失败！");
			}
			// Called after both branches, so an update attempt never continues into LoadDataTask.
			systemExit();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values are (bytes so far, total bytes); the total is not positive when unknown.
			progressText.setText(values[1] > 0 ? String.format("正在下载... %s",
					numFormat.format(Float.valueOf(values[0]) / Float.valueOf(values[1]))) : "正在下载...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Shows 0% before the connection is opened.
			publishProgress(0, 100);
			XmppManager xmpp = XmppManager.getInstance();
			boolean isSuccess = false;
			HttpURLConnection openConnection = null;
			BufferedInputStream in = null;
			FileOutputStream file = null;
			try {
				// 下载指定的项目
				URL url = new URL(String.format("http://%s:%s/custom/downloadclient?fileName=cynelin.apk",
						xmpp.getXmppHost(), xmpp.getHttpPort()));
				openConnection = (HttpURLConnection) url.openConnection();
				// The Smack reply timeout, in milliseconds, bounds only connecting; reads are not
				// bounded here.
				openConnection.setConnectTimeout(SmackConfiguration.getPacketReplyTimeout());
				int maxLength = openConnection.getContentLength();
				int curLength = 0;
				in = new BufferedInputStream(openConnection.getInputStream());
				File wlDir = new File(pathRoot + File.separator);
				// mkdir creates only the last directory level.
				if (!wlDir.exists()) {
					wlDir.mkdir();
				}
				file = new FileOutputStream(fileName);
				byte[] b = new byte[1024 * 8];// 文件流缓存
				int len = 0;
				// Reads up to 8 KB per pass until read returns -1 at end of stream, publishing the
				// running byte total after each chunk.
				while ((len = in.read(b, 0, b.length)) != -1) {
					file.write(b, 0, len);
					curLength += len;
					publishProgress(curLength, maxLength);
				}
				// Set only once the loop ends normally; any exception earlier leaves it false.
				isSuccess = true;
			} catch (Exception e) {
			} finally {
				if (openConnection != null) {
					openConnection.disconnect();
				}
				// Flush and each close sit in separate try blocks so a failure in one still lets
				// the others run.
				try {
					if (file != null) {
						file.flush();
					}
				} catch (IOException e) {
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				try {
					if (file != null) {
						file.close();
					}
				} catch (IOException e) {
				}
			}
			// The && short-circuits, so a failed download skips the signature check.
			return isSuccess && hasSameSignature(fileName);
		}

		/**
		 * Parses the downloaded archive's certificates and compares them, as whole arrays in
		 * order, with the installed package's. One equal certificate on each side gives true; two
		 * certificates against one gives false, as does an unparseable archive or a missing
		 * package.
		 */
		private boolean hasSameSignature(String apkPath) {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	private class CheckVersion extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// True only when the server's revision number is greater than the installed version
			// code.
			if (result) {
				// 提示进行更新
				AlertDialog.Builder builder = new AlertDialog.Builder(InitDataActivity.this);
				builder.setTitle("更新");
				builder.setMessage("检测到新版本，请更新应用！");
				// The only button starts the download; since the dialog cannot be cancelled or
				// dismissed by touching outside it, this path never runs LoadDataTask.
				builder.setNegativeButton("开始更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DownloadNewVersion().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				// Also reached on any error in the check, such as no network or a body that is not
				// a number, so a failed check goes on to data loading.
				new LoadDataTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient client = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Only the connection phase has the 5000 ms limit.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);

				XmppManager xmpp = XmppManager.getInstance();
				String url = String.format("http://%s:%s/custom/checkandroidversion", xmpp.getXmppHost(),
						xmpp.getHttpPort());
				client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(url);
				HttpResponse response = client.execute(request);
				// The body must be a bare integer. "15" against an installed code of 14 returns
				// true; "14" returns false; text with extra characters, a trailing newline for
				// example, makes parseInt throw, and the method returns false.
				String revision = EntityUtils.toString(response.getEntity());
				int revisionNo = Integer.parseInt(revision);
				int thisRevison = Util.getAppVersionCode(getBaseContext());
				if (revisionNo > thisRevison) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (client != null) {
					// Shutting down the connection manager releases the client's connections on
					// every path.
					client.getConnectionManager().shutdown();
				}
			}
			return false;
		}
	}
}
