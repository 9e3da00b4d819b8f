/*
 * Stand-in for android-gif-drawable's GifDrawable (its served build needs a native library that
 * can't load here): decodes the GIF with the platform's decoder (android.graphics.Movie) and plays
 * its frames in a loop, scaled to the bounds.
 */
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable {
	private static final long FRAME_DELAY = 16;

	private final Movie movie;
	private long startTime = -1;
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
		}
	};

	public GifDrawable(byte[] bytes) throws IOException {
		movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			throw new IOException("not a decodable GIF");
		}
	}

	@Override
	public void draw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (startTime < 0) {
			startTime = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
		Rect bounds = getBounds();
		int save = canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restoreToCount(save);
		if (duration > 0 && isVisible()) {
			unscheduleSelf(nextFrame);
			scheduleSelf(nextFrame, now + FRAME_DELAY);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return movie.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie.height();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return movie.isOpaque() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
	}
}
