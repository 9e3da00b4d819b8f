/*
 * Exercises the attachment pickers on Robolectric, building each screen with the intent its
 * callers use. Files are written to the app cache, and one is recorded as visited in the file
 * database so the recent list shows it. The main looper is idled after every step that loads or
 * refreshes a list, since the adapters are filled asynchronously. Two helpers walk the screens:
 * open taps a folder-list row by its shown name, and firstList finds a ListView that has no known
 * id.
 */
package com.cms.base.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.imgmanager.SelectFileViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The attachment picker: the file manager a reply bar or an editor opens lists the files sent
 * lately and the phone's folders, a tap selects one and send hands its path back; the picked images are reviewed in
 * SelectFileViewActivity before sending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FileManagerActivityJobTest {

	/**
	 * Writes the bytes to a file of that name in the application's cache directory, replacing any
	 * earlier file, and returns that file.
	 */
	private static File write(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	@Test(timeout = 60000)
	public void aFileSentLatelyIsPickedAgain() throws Exception {
		File report = write("report.txt", "quarterly report".getBytes("UTF-8"));
		// sending a file records it as visited, as the picker's send does
		IFileDataBaseHelper files = new FileDatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = files.beginTransaction(false);
		files.visitedFileItem(db, report.getAbsolutePath());
		files.endTransaction(db);

		// as UIReplyBarView's file button opens it
		Activity picker = Robolectric.buildActivity(FileManagerActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.lv_filemanager_filelastest);
		assertTrue("today's group", list.getExpandableListAdapter().getGroupCount() > 0);
		// Children are only laid out once their group is expanded, so the first group is opened
		// before its row is read and tapped.
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		Object row = list.getExpandableListAdapter().getChild(0, 0);
		assertEquals(report.getAbsolutePath(), ((FilePathDirectoryItem) row).getPath());
		// performItemClick takes a flat position that counts group headers; with group 0 expanded,
		// its first child sits at flat position 1.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(null, flat, 0);

		Button send = (Button) picker.findViewById(R.id.btn_send);
		assertTrue(send.isEnabled());
		// The count on the button shows that one file is selected.
		assertEquals("确定(1)", send.getText().toString());
		send.performClick();
		ShadowActivity shadow = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		ArrayList<String> picked = shadow.getResultIntent()
				.getStringArrayListExtra(FileManagerActivity.ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY);
		assertEquals(1, picked.size());
		assertEquals(report.getAbsolutePath(), picked.get(0));

		// the local files' tab, its 全部 button, the phone's folders down to the file
		picker = Robolectric.buildActivity(FileManagerActivity.class, new Intent()).setup().get();
		picker.findViewById(R.id.rb_file_local).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ScreenDriver.shows(picker.findViewById(R.id.btn_backup), "全部"));
		picker.findViewById(R.id.btn_backup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) picker.findViewById(R.id.lv_filemanager_files);
		open(folders, "手机文件");
		// With the leading slash dropped, the path splits into its folder names and then the file
		// name: /x/y/report.txt gives x, y and report.txt. Each is tapped in turn, and the last
		// tap selects the file.
		for (String name : report.getAbsolutePath().substring(1).split("/")) {
			open(folders, name);
		}
		picker.findViewById(R.id.btn_send).performClick();
		assertEquals(report.getAbsolutePath(), shadowOf(picker).getResultIntent()
				.getStringArrayListExtra(FileManagerActivity.ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY).get(0));
	}

	/** Taps the row of the folder list that names the place, the folder or the file. */
	private static void open(ListView list, String name) {
		// Each tap reloads the list, so pending work has to run before the adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Rows are either File entries inside a folder or FilePathMainItem places at the top.
			// The first row whose shown name matches is the one tapped.
			if (name.equals(row instanceof File ? ((File) row).getName() : ((FilePathMainItem) row).getDisplayName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test, naming the entry that was not found.
		throw new AssertionError(name + " not listed");
	}

	@Test(timeout = 60000)
	public void thePickedImagesAreShownForReview() throws Exception {
		// a 1x1 GIF
		File image = write("photo.gif", new byte[] { 71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1,
				-1, 33, -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59 });
		ArrayList<Attachment> atts = new ArrayList<Attachment>();
		Attachment att = new Attachment();
		att.localPath = image.getAbsolutePath();
		att.fileName = "photo.gif";
		atts.add(att);
		// as UIReplyBarView opens it on a tap on the picked files
		Intent review = new Intent();
		review.putExtra("selectedAtts", atts);
		Activity activity = Robolectric.buildActivity(SelectFileViewActivity.class, review).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The review list is found by walking the view tree, since the test uses no id for it.
		ListView rows = firstList(activity.getWindow().getDecorView());
		assertEquals(1, rows.getAdapter().getCount());
		// A child view shows the row was actually laid out, not only counted by the adapter.
		assertTrue(rows.getChildCount() > 0);
	}

	/**
	 * Depth-first search, the view itself included, returning the first ListView in child order,
	 * or null when the tree holds none.
	 */
	private static ListView firstList(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = firstList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void theImagePickerSwitchesToThePhonesPictures() {
		ImageManagerActivity picker = Robolectric.buildActivity(ImageManagerActivity.class).setup().get();
		RadioButton local = (RadioButton) picker.findViewById(R.id.rb_file_local);
		assertTrue(ScreenDriver.shows(local, "本地图片"));
		local.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the tap, the local tab shows the fragment added under the images_local tag.
		assertTrue(picker.getSupportFragmentManager().findFragmentByTag("images_local").isVisible());
	}
	@Test(timeout = 60000)
	public void theOriginalSizeLabelFollowsItsBox() throws Exception {
		// 2048 zero bytes: 2048 / 1024 gives the 2KB shown in the label.
		File image = write("big.png", new byte[2048]);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(image.getAbsolutePath());
		// as showGalleryActivity(activity, paths, true) opens it
		Intent intent = new Intent();
		intent.putStringArrayListExtra("IMAGE_PATH_LIST", paths);
		intent.putExtra("show_checkbox", true);
		Activity gallery = Robolectric.buildActivity(FileManagerImageGalleryActivity.class, intent).setup().get();
		CheckBox original = (CheckBox) gallery.findViewById(R.id.source_pic_cb);
		TextView label = (TextView) gallery.findViewById(R.id.tvCBContent);
		original.performClick();
		// unticked again before the size is counted
		original.performClick();
		// About one second, 20 rounds of 50 ms, lets any pending size count post back to the main
		// looper. The box is unticked by then, so the label stays plain.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("原图", label.getText().toString());
		original.performClick();
		// Ticking the box again shows the size next to the label at once.
		assertEquals("原图(2KB)", label.getText().toString());
	}
}
