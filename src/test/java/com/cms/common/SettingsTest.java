/*
 * Tests SharedPreferencesUtils on the "share_data" file under Robolectric. It covers typed saving
 * and reading with defaults, removal, the download-type map, the HTTP base built from host
 * settings, and storing CompanyInfo. Before each test, setUp clears the static instance by
 * reflection, so getInstance binds to the current test's application and not to one left over from
 * an earlier test.
 */
package com.cms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.cms.activity.utils.ChangeSysParams;
import com.cms.attachment.PostUrls;
import com.cms.xmpp.packet.model.CompanyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The settings kept in "share_data": typed values, the server address and the organisation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The current test's application, passed to the helpers that take a Context.
	 */
	private Context app;
	/**
	 * Built in setUp after the static instance is cleared, so it always belongs to app.
	 */
	private SharedPreferencesUtils prefs;

	@Before
	public void setUp() throws Exception {
		// Each test has a new application; the app-wide instance must not outlive the last one.
		Field instance = SharedPreferencesUtils.class.getDeclaredField("instance");
		// Lets reflection write the field whatever its declared access.
		instance.setAccessible(true);
		// The target is null because the field is static; once it is null, the next getInstance
		// call builds a new instance.
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		prefs = SharedPreferencesUtils.getInstance(app);
	}

	@Test
	public void valuesComeBackWithTheirTypeAndDefaultsStandInForMissingOnes() {
		prefs.saveParam("LOGIN_USER_ID", 1024);
		prefs.saveParam("AGREEMENT", true);
		prefs.saveParam("USERNAME", "li");
		// The default's type decides what comes back: an int default returns the stored int, 1024.
		int userId = prefs.getParam("LOGIN_USER_ID", 0);
		boolean agreed = prefs.getParam("AGREEMENT", false);
		assertEquals(1024, userId);
		assertTrue(agreed);
		assertEquals("li", prefs.getParam("USERNAME", ""));
		// A key that was never saved returns the given default, -1.
		assertEquals(-1, (int) prefs.getParam("rootid", -1));
		// getString has no default parameter and gives null for a missing key.
		assertNull(prefs.getString("PASSWORD"));
		// Weex's adapters read the same file by name.
		assertEquals("li", app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("USERNAME", null));

		prefs.removeParam("USERNAME");
		assertFalse(prefs.contains("USERNAME"));
		// After removal, reads fall back to the default again.
		assertEquals("", prefs.getParam("USERNAME", ""));

		HashMap<Integer, String> types = new HashMap<Integer, String>();
		types.put(3, "研讨会");
		// The map is keyed by type id, here 3, and is read back whole through getDownloadInfo(0).
		prefs.saveDownloadInfo(types);
		assertEquals("研讨会", prefs.getDownloadInfo(0).get(3));
	}

	@Test
	public void hostSettingsMakeTheHttpBase() {
		// The host screen saves the fields' Editable text.
		prefs.saveParam("HOST", new SpannableStringBuilder("cms.legacy.example"));
		// Editable values are saved, not Strings, just as the host screen passes them.
		prefs.saveParam("HTTP_PORT", new SpannableStringBuilder("8080"));
		// The expected base has a different host from the one saved, so change(app) must rewrite
		// the stored host before PostUrls.init reads it; the two calls must run in this order.
		ChangeSysParams.change(app);
		PostUrls.init(app);
		assertEquals("http://cms.current.example:8080", PostUrls.getHttpBase());
	}

	@Test
	public void theOrganisationIsKeptUntilReplaced() {
		// Nothing has been saved yet, so there is no organisation.
		assertNull(prefs.getCompanyInfo(app));
		CompanyInfo info = new CompanyInfo();
		info.setSmallname("令");
		info.setCompanyname("令公司");
		info.setExpiredtext("还有3天到期");
		prefs.saveCompanyInfo(info, app);

		// A fresh SharedPreferencesUtils reads the values back, which shows they were written to
		// the file and not only held by prefs.
		CompanyInfo saved = new SharedPreferencesUtils(app).getCompanyInfo(app);
		assertEquals("令", saved.getSmallname());
		assertEquals("令公司", saved.getCompanyname());
		// Saving again with a null expiry text must overwrite the old text and not keep it.
		saved.setExpiredtext(null);
		prefs.saveCompanyInfo(saved, app);
		assertNull(prefs.getCompanyInfo(app).getExpiredtext());
	}
}
