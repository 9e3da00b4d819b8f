/*
 * Stand-in for android-gif-drawable's GifImageView (its served build needs a native library that
 * can't load here): shows the GifDrawable it is given. The app zooms it (getScale, setScale, a
 * double-tap listener), so it is PhotoView's zoomable image view.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class GifImageView extends PhotoView {
	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
