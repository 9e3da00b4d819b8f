package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The "authorise another app" job: another app starts AuthorityActivity with its id, package and
 * redirect address; the logged-in user grants it and the app gets back an authorisation code from
 * the server with its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AuthorityActivityJobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void anotherAppIsGrantedACode() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		AuthorityActivity grant = Robolectric.buildActivity(AuthorityActivity.class, ask()).setup().get();
		// logged in: the login screen is not asked for
		assertEquals(null, shadowOf(grant).getNextStartedActivity());

		assertTrue(ScreenDriver.shows(grant.findViewById(R.id.authority), "确认授权"));
		grant.findViewById(R.id.authority).performClick();
		for (int i = 0; i < 200 && !grant.isFinishing(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(grant.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());
		Intent result = shadowOf(grant).getResultIntent();
		assertEquals("xyz", result.getStringExtra("state"));
		assertFalse(result.getStringExtra("code").isEmpty());
	}

	@Test(timeout = 60000)
	public void aRedirectAddressWithAQueryIsGrantedACode() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// its & went into the stanza as it was: the server could not read it and no code came
		Intent ask = ask().putExtra("redirect_uri", "https://other.example/back?from=app&lang=zh");
		AuthorityActivity grant = Robolectric.buildActivity(AuthorityActivity.class, ask).setup().get();
		grant.findViewById(R.id.authority).performClick();
		for (int i = 0; i < 200 && !grant.isFinishing(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());
		assertFalse(shadowOf(grant).getResultIntent().getStringExtra("code").isEmpty());
	}

	@Test(timeout = 60000)
	public void notLoggedInTheLoginScreenIsAskedForFirst() {
		AuthorityActivity grant = Robolectric.buildActivity(AuthorityActivity.class, ask()).setup().get();
		Intent login = shadowOf(grant).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("authorityToLogin", login.getStringExtra("authorityToLogin"));
		assertEquals("app1", login.getStringExtra("userAppId"));
	}

	private static Intent ask() {
		Intent ask = new Intent(RuntimeEnvironment.getApplication(), AuthorityActivity.class);
		ask.putExtra("from", "UserApp");
		ask.putExtra("appid", "app1");
		ask.putExtra("secret", "s3cret");
		ask.putExtra("package", "com.example.other");
		ask.putExtra("redirect_uri", "https://other.example/back");
		ask.putExtra("state", "xyz");
		return ask;
	}
}
