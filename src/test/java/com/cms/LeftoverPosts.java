package com.cms;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Drops what a test class's loads still post to the main looper after it ended (a late answer laying out its screen),
 * before the next test sets its application up, as Robolectric drops what is posted before a test ends.
 */
public class LeftoverPosts implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ShadowPausedLooper.resetLoopers();
	}
}
