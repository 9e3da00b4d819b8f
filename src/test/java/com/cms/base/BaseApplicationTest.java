/*
 * Checks that the application Robolectric starts from the manifest is BaseApplication, and that
 * the singletons and settings its callers read are already set up when a test begins.
 */
package com.cms.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cms.apppersonal.PersonalConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	@Test
	public void theManifestsApplicationStartsWithWhatItsCallersRead() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BaseApplication);
		assertSame(app, BaseApplication.getContext());
		assertSame(app, BaseApplication.getInstance());
		// the enterprise build: the manifest's com.cms.personal.app is false
		assertFalse(PersonalConfig.getInstance().isPersonalVersion());
		// Config here is com.cms.base.Config from this package, not Robolectric's annotation; both
		// screen sizes must be positive.
		assertTrue(Config.SCREEN_WIDTH > 0 && Config.SCREEN_HEIGHT > 0);
		assertTrue(ImageLoader.getInstance().isInited());
		// AuthUsers keeps its one instance on the application it casts getContext() to
		assertSame(AuthUsers.getInstance(), BaseApplication.getInstance().getAuthUsers());
	}
}
