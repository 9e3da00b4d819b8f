package com.cms.xmpp.listener;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationModulesTest {

	@Test
	public void namesModulesByIdFromTheArrayAndTheFixedEntries() {
		NotificationModules modules = NotificationModules.getInstance(RuntimeEnvironment.getApplication());
		// R.array.module_name is indexed by module id.
		assertEquals("工作任务", modules.getModuleName(2));
		assertEquals("公告", modules.getModuleName(8));
		assertEquals("工作求助", modules.getModuleName(15));
		// Ids past the array come from the fixed entries; an unknown id gives "".
		assertEquals("审批", modules.getModuleName(21));
		assertEquals("", modules.getModuleName(999));
	}
}
