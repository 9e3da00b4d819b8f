/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), which no registry serves:
 * its native decoder is never loaded here, so isLibLoaded is false. The GSYVideoPlayer stand-in
 * plays through the platform's player instead.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

	public static boolean isLibLoaded() {
		return false;
	}
}
