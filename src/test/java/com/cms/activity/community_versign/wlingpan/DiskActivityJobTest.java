package com.cms.activity.community_versign.wlingpan;

import static com.cms.activity.ScreenDriver.answered;
import static com.cms.activity.ScreenDriver.ask;
import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.attachment.AttLocalPath;
import com.cms.base.BaseApplication;
import com.cms.base.diskfilemanager.FileSelectActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.DiskFilesInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DiskFilesPacket;
import com.cms.xmpp.packet.model.DiskFilesInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Cloud disk: the disk's home shows its rows; "my disk" opens the details screen with
 * disktype 1, which lists the server's files, and a file downloaded from its menu is listed under
 * 已下载. The home's rows had no label and the screen showed nothing to tap. A folder's row names
 * who made it (上传者); a tap opens it, listing its own files, and back steps up to the root's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DiskActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void myDiskListsTheServersFiles() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// a file uploaded (/Attachment/PostFile2) and added by its upload's id as DiskUploadActivity does (the server gives it its name and id)
		upload("Plan.pdf", "8", "the plan");
		// and a folder, as DiskNewFolderActivity makes it, and one made inside it
		folder("Drafts", folder("Minutes", 0));

		Activity home = Robolectric.buildActivity(DiskActivity.class, new Intent()).setup().get();
		assertTrue(hasText(home.getWindow().getDecorView(), "我的令盘"));
		home.findViewById(R.id.ly_my_disk).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(DiskDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("disktype", 0));

		final Activity files = Robolectric.buildActivity(DiskDetailsActivity.class, details).setup().get();
		until(new Condition() {
			public boolean holds() {
				PullToRefreshListView rows = (PullToRefreshListView) files.findViewById(R.id.lv_fileslist);
				return rows != null && hasText(rows, "Plan.pdf") && hasText(rows, "Minutes");
			}
		});
		// each row names who put it there (the folder read 上传者:null)
		assertTrue(!hasText(files.findViewById(R.id.lv_fileslist), "上传者:null") && hasText(files.findViewById(R.id.lv_fileslist), "上传者:Alice"));
		// the root lists what is kept at the root, not what is in its folders
		assertTrue(!hasText(files.findViewById(R.id.lv_fileslist), "Drafts"));
		ListView rows = ((PullToRefreshListView) files.findViewById(R.id.lv_fileslist)).getRefreshableView();
		// the folder opens by a tap (its type read null, and the tap threw) and lists its own files (it listed the root's again)
		ScreenDriver.tapRow(rows, "Minutes");
		until(new Condition() {
			public boolean holds() {
				return files.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE
						&& !hasText(files.findViewById(R.id.lv_fileslist), "Plan.pdf") && hasText(files.findViewById(R.id.lv_fileslist), "Drafts");
			}
		});
		// and back steps up to the root's rows
		files.onBackPressed();
		until(new Condition() {
			public boolean holds() {
				return hasText(files.findViewById(R.id.lv_fileslist), "Plan.pdf");
			}
		});
		// the file is downloaded by its own id
		DiskFilesInfoImpl listed = (DiskFilesInfoImpl) rows.getAdapter().getItem(1);
		assertTrue(listed.getFileId() > 0);
		URL download = new URL("http://127.0.0.1:" + TestServer.httpPort + "/Attachment/DownloadFile/" + listed.getFileId());
		try (InputStream in = download.openStream()) {
			assertEquals("the plan", new String(in.readAllBytes(), "UTF-8"));
		}

		// long-press, 下载: the file downloads and is listed under 已下载, the screen turning to it
		// (on a device whose storage is there, as the download checks first)
		Environment.getExternalStorageDirectory().mkdirs();
		shadowOf((StorageManager) files.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder("primary",
				Environment.getExternalStorageDirectory(), "storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bottom_popup_menu_lv);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("下载".equals(((DialogUtils.Menu) menu.getAdapter().getItem(i)).name)) {
				menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_1).performClick();
			}
		}
		final ActivityController<DiskDownloadActivity> transfersShown = Robolectric.buildActivity(DiskDownloadActivity.class, shadowOf(files).getNextStartedActivity()).setup();
		final Activity transfers = transfersShown.get();
		until(new Condition() {
			public boolean holds() {
				return ((ViewPager) transfers.findViewById(R.id.vp_container)).getCurrentItem() == 1
						&& hasText(DiskDownloadedFragment.getInstance().getView(), "Plan.pdf");
			}
		});
		assertEquals("the plan", new String(Files.readAllBytes(Paths.get(AttLocalPath.localDiskDownPath, "Plan.pdf")), "UTF-8"));

		// the upload tool has its picture; its file picker switches to the local files by their tab
		assertNotNull(((ImageView) files.findViewById(R.id.btn_upload)).getDrawable());
		// it and the new-folder tool read their words, each picture spanning its word's tap area
		View upload = files.findViewById(R.id.btn_upload), folder = files.findViewById(R.id.bt_new_folder);
		assertTrue(ScreenDriver.shows((View) upload.getParent(), "上传") && upload.getWidth() == ((View) upload.getParent()).getWidth());
		assertTrue(ScreenDriver.shows((View) folder.getParent(), "新建文件夹") && folder.getWidth() == ((View) folder.getParent()).getWidth());
		// the download screen names itself
		assertTrue(ScreenDriver.displays(transfers.findViewById(R.id.ui_navigation_header), "传输列表"));
		files.findViewById(R.id.btn_upload).performClick();
		final FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
		picker.findViewById(R.id.rb_file_local).performClick();
		until(new Condition() {
			public boolean holds() {
				Fragment local = picker.getSupportFragmentManager().findFragmentByTag("files_local");
				return local != null && local.isAdded() && !local.isDetached();
			}
		});

		// the downloaded file's preview no longer offers its download (it looked for the file in the temp folder)
		Intent preview = new Intent();
		preview.putExtra(DiskPreviewActivity.DOWNLOAD_FILE, listed);
		Activity shown = Robolectric.buildActivity(DiskPreviewActivity.class, preview).setup().get();
		assertEquals(View.GONE, shown.findViewById(R.id.btn_file_download).getVisibility());

		// a folder renamed is told as changed (it read 创建成功, created)
		Intent rename = new Intent();
		rename.putExtra(DiskNewFolderActivity.ACTIVITY_TYPE, DiskNewFolderActivity.ModifyFolder);
		rename.putExtra("fileid", folder("Notes", 0));
		rename.putExtra("folderName", "Notes");
		final Activity renaming = Robolectric.buildActivity(DiskNewFolderActivity.class, rename).setup().get();
		((EditText) renaming.findViewById(R.id.edt_folder_name)).setText("Old notes");
		((UIHeaderBarView) renaming.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		until(new Condition() {
			public boolean holds() {
				return shadowOf(renaming).peekNextStartedActivity() != null;
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// the transfer screen, made again (turned, or its process restored), comes back with its pages (their fragments could not be made)
		transfersShown.recreate();
		assertTrue(ScreenDriver.displays(transfersShown.get().findViewById(R.id.ui_navigation_header), "传输列表"));
		assertEquals(2, ((ViewPager) transfersShown.get().findViewById(R.id.vp_container)).getAdapter().getCount());

		// 全选 in the menu's 更多 selects every row; left (back) and chosen again, 全选 selects them all again (it cleared them)
		for (int round = 0; round < 2; round++) {
			more(rows);
			files.findViewById(R.id.tv_disk_file_select_all).performClick();
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				Object row = rows.getAdapter().getItem(i);
				assertTrue(!(row instanceof DiskFilesInfoImpl) || ((DiskFilesInfoImpl) row).isSelected());
			}
			files.onBackPressed();
		}
	}

	@Test(timeout = 60000)
	public void aFileOverTwoGigabytesIsListedWithItsSize() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// a 3 GB file uploaded and added to my disk (reading the list's reply threw on its size: no file was listed)
		upload("Film.mkv", "3000000000", "a film");

		// my disk's list, as DiskDetailsFragment asks for it, comes back with the file and its size
		DiskFilesPacket list = new DiskFilesPacket();
		list.setAction("disklist");
		list.setDisktype(1);
		list.setNums(20);
		long size = 0;
		for (DiskFilesInfo listed : ((DiskFilesPacket) answered(ask(list))).getDiskFilesInfos()) {
			if ("Film.mkv".equals(listed.filename)) {
				size = listed.filesize;
			}
		}
		assertEquals(3000000000L, size);
	}

	/** Long-presses the list's first row and takes 更多 from its menu: the rows turn selectable. */
	private static void more(ListView rows) {
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bottom_popup_menu_lv);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("更多".equals(((DialogUtils.Menu) menu.getAdapter().getItem(i)).name)) {
				menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_1).performClick();
			}
		}
	}

	/** Uploads a file and adds it to my disk by its upload's id, as DiskUploadActivity does. */
	private static void upload(String name, String size, String content) throws Exception {
		RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("size", size)
				.addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), content)).build();
		String uploaded = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + TestServer.httpPort
				+ "/Attachment/PostFile2").post(form).build()).execute().body().string();
		DiskFilesPacket add = new DiskFilesPacket();
		add.setType(IQ.IqType.SET);
		add.setAction("add");
		DiskFilesInfo file = new DiskFilesInfo();
		file.fileurl = JSON.parseObject(uploaded).getJSONArray("Data").getJSONObject(0).getString("Id");
		file.disktype = 1;
		add.addDiskFilesInfos(file);
		answered(ask(add));
	}

	/** Makes a folder as DiskNewFolderActivity sends it, by its name, in the folder given; answers its id. */
	private static int folder(String name, int in) throws Exception {
		DiskFilesPacket mkdir = new DiskFilesPacket();
		mkdir.setType(IQ.IqType.SET);
		mkdir.setAction("add");
		DiskFilesInfo named = new DiskFilesInfo();
		named.filename = name;
		named.disktype = 1;
		named.folderid = in;
		mkdir.addDiskFilesInfos(named);
		return ((DiskFilesPacket) answered(ask(mkdir))).getDiskFilesInfos().get(0).fileid;
	}
}
