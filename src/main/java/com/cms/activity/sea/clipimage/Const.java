/*
 * Integer request codes for clipping an image and for taking a photo.
 */
package com.cms.activity.sea.clipimage;

public interface Const {
	public static int REQUEST_CLIP_IMAGE = 2028;
	public static int REQUEST_TAKE_PHOTO = 2029;
}
