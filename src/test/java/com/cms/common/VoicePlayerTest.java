/*
 * Tests AsyncMediaPlayer under Robolectric's ShadowMediaPlayer. Each play call carries a message
 * id, and the listener built by player() records prepared, completed and error events with that
 * id. Idling the main looper lets the player's posted work and the shadow's playback clock
 * advance, so the events follow the order of the play calls.
 */
package com.cms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Voice messages: the chat animates the message whose id the player reports. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test starts with an empty
	 * list.
	 */
	private final List<String> events = new ArrayList<String>();

	private AsyncMediaPlayer player() {
		AsyncMediaPlayer player = new AsyncMediaPlayer("chat");
		player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
			@Override
			public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
				events.add("prepared " + cmd.id);
			}

			@Override
			public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
				events.add("completed " + cmd.id);
			}

			@Override
			public void onPlayError(AsyncMediaPlayer.Command cmd) {
				events.add("error " + cmd.id);
			}
		});
		return player;
	}

	@Test
	public void aVoiceMessagePlaysToItsEndAndANewOneStopsTheLast() {
		// MediaInfo(2000, 0) gives a 2000 ms duration with no preparation delay; registering it
		// lets this data source be set and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/7.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/8.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AsyncMediaPlayer player = player();

		player.play(RuntimeEnvironment.getApplication(), "/voice/7.mp3", false, AudioManager.STREAM_MUSIC, 7);
		// Idling lets the first file prepare and start before the second play call.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		player.play(RuntimeEnvironment.getApplication(), "/voice/8.mp3", false, AudioManager.STREAM_MUSIC, 8);
		// Three seconds is more than the 2000 ms duration, so the second file plays to its end;
		// the first one records no completion because the new play stops it.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

		assertEquals("[prepared 7, prepared 8, completed 8]", events.toString());
		assertFalse(player.isPlaying());
		// The last command is the second play, id 8.
		assertEquals(8, player.getLastCommand().id);
	}

	@Test
	public void anUnreadableFileIsReportedAsAnError() {
		DataSource broken = DataSource.toDataSource("/voice/9.mp3");
		// Setting this data source now throws the IOException, which the player must report
		// through onPlayError.
		ShadowMediaPlayer.addException(broken, new IOException("no such file"));
		AsyncMediaPlayer player = player();

		player.play(RuntimeEnvironment.getApplication(), "/voice/9.mp3", false, AudioManager.STREAM_MUSIC, 9);
		shadowOf(Looper.getMainLooper()).idle();

		// Only the error is recorded; the file is never prepared.
		assertEquals("[error 9]", events.toString());
		assertFalse(player.isPlaying());
	}
}
