/*
 * Records visited file paths in the file database, reads them back grouped by day and by
 * extension, and deletes one of them by its id.
 */
package com.cms.base.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDatabaseHelperTest {

	@Test
	public void visitedFilesGroupByDayAndExtensionAndCanBeDeleted() {
		FileDatabaseHelper helper = new FileDatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.beginTransaction(false);
		helper.visitedFileItem(db, "/sdcard/a.DOC", "/sdcard/b.mp3");
		// Recording a.DOC a second time still leaves only two rows for today, so a repeated path
		// is not added twice.
		helper.visitedFileItem(db, "/sdcard/a.DOC");
		helper.endTransaction(db);

		db = helper.beginTransaction(true);
		List<FileItemInfo> today = helper.getFilesByTodayExt(db);
		assertEquals(2, today.size());
		// The lower-case .doc matches the upper-case a.DOC, and the returned path keeps its stored
		// case.
		List<FileItemInfo> docs = helper.getFilesByLastExt(db, ".doc", ".docx");
		assertEquals(1, docs.size());
		assertEquals("/sdcard/a.DOC", docs.get(0).getFileDir());
		assertTrue(helper.getFilesByYestodayExt(db).isEmpty());
		assertTrue(helper.getFilesByMonthAgoExt(db).isEmpty());

		// Deleting by the returned id leaves only b.mp3 for today.
		helper.deleteFileItem(db, docs.get(0).getFileId());
		assertEquals(1, helper.getFilesByTodayExt(db).size());
		helper.endTransaction(db);
		helper.close();
	}
}
