/*
 * Shows one picture full screen, loads it from the server base address plus picUrl, and lets the
 * user save it locally. onCreate reads the arguments packed by newInstance. onCreateView builds
 * the views and sets isPrepared, setUserVisibleHint sets isVisible, and lazyLoad fetches only once
 * both flags hold. URLs whose type query value is ".gif" go through GifImageLoader into
 * gifImageView, except on Samsung devices. Every other picture goes through ImageLoader into a
 * SmoothImageView built here, which can play an enter transition from the given position and size.
 * onBackPress plays the exit transition before finishing the activity, and downImg writes either
 * the GIF or the loaded bitmap into the local image folder.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.ViewImageDetailActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.base.widget.SmoothImageView;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageLoader;

/**
 * 查看图片
 *
 */
public class ViewImageDetailFragment extends Fragment {

	/**
	 * Bundle key for the image index; the picture URL is stored under PIC, and the geometry and
	 * animation flag use their own field names as keys.
	 */
	private final static String	IMAGE_DATA_EXTRA	= "resId";
	private int					mImageNum;
	private ProgressBar			loading_progressbar;
	private TextView			percent_tv;
	private int					mLocationX;
	private int					mLocationY;
	private int					mWidth;
	private int					mHeight;
	/**
	 * When true, the next completed non-GIF load plays transformIn and then clears this flag, so
	 * later reloads do not animate again.
	 */
	private boolean				isStartAnim;
	private SmoothImageView		mImageView;
	/**
	 * Last bitmap delivered by ImageLoader; downImg can save a non-GIF picture only after this has
	 * been set.
	 */
	private Bitmap				mBitmap;

	public boolean isStartAnim() {
		return isStartAnim;
	}

	public void setStartAnim(boolean isStartAnim) {
		this.isStartAnim = isStartAnim;
	}

	private String					picUrl;
	private static final String		PIC				= "pic";
	private DisplayImageOptions		options;
	private Context					context;
	private ImageView				gifImageView;
	private FrameLayout				imageView_fl;
	private ImageView				down;
	/**
	 * lazyLoad runs only when both flags are true: isVisible follows the user-visible hint and
	 * isPrepared is set once the view exists.
	 */
	private boolean					isVisible;
	private boolean					isPrepared;

	/**
	 * Packs every value into the arguments Bundle, which onCreate reads back; the width, height
	 * and location are later passed to SmoothImageView.setOriginalInfo.
	 */
	public static ViewImageDetailFragment newInstance(int imageNum, String _pic, int mLocationX, int mLocationY, int mWidth, int mHeight, boolean isStartAnim) {
		final ViewImageDetailFragment f = new ViewImageDetailFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putString(PIC, _pic);
		args.putInt("mLocationX", mLocationX);
		args.putInt("mLocationY", mLocationY);
		args.putInt("mWidth", mWidth);
		args.putInt("mHeight", mHeight);
		args.putBoolean("isStartAnim", isStartAnim);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, the index and geometry fall back to -1, picUrl to null and the
		// animation flag to false.
		mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
		// Reads back the String stored with putString under PIC.
		picUrl = (String) (getArguments() != null ? getArguments().getSerializable(PIC) : null);
		// 添加从Activity 传递来的一些数据 x,y,w,h
		mLocationX = getArguments() != null ? getArguments().getInt("mLocationX") : -1;
		mLocationY = getArguments() != null ? getArguments().getInt("mLocationY") : -1;
		mWidth = getArguments() != null ? getArguments().getInt("mWidth") : -1;
		mHeight = getArguments() != null ? getArguments().getInt("mHeight") : -1;
		isStartAnim = getArguments() != null ? getArguments().getBoolean("isStartAnim") : false;

		context = getActivity();
		// Empty or failing URIs show the default background; loaded images are cached in memory
		// and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.common_defalt_bg)
		.showImageOnFail(R.drawable.common_defalt_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.view_image_detail_fragment, container, false);
		imageView_fl = (FrameLayout) v.findViewById(R.id.imageView_fl);
		final ProgressBar progressBar = loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
		progressBar.setVisibility(View.GONE);
		percent_tv = (TextView) v.findViewById(R.id.percent_tv);
		gifImageView = (ImageView) v.findViewById(R.id.imageView);
		
		// For GIFs the frame is left as inflated so gifImageView can be used; any other type has
		// the frame's contents replaced by a SmoothImageView.
		String type = imageType();
		if(!".gif".equals(type)){
			setMimageView();
		}
		
		down = (ImageView) v.findViewById(R.id.ivDown);
		// Must be set before lazyLoad, which does nothing until the view exists: if the page is
		// already visible the image loads here, otherwise setUserVisibleHint starts it later.
		isPrepared = true;
		// 在这里实现懒加载的操作
		lazyLoad();
		return v;
	}

	/**
	 * 清空容器，重新生成并添加mImageView
	 */
	private void setMimageView() {
		// Clears whatever the frame held, including an earlier SmoothImageView, so each call
		// leaves one fresh image view with its own listener.
		imageView_fl.removeAllViews();
		mImageView = new SmoothImageView(getActivity());
		mImageView.setAnimate(isStartAnim);
		mImageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView_fl.addView(mImageView);
		// Mode 1 marks the end of the transform; the host activity must be a
		// ViewImageDetailActivity, which is given the index and URL.
		mImageView.setOnTransformListener(new SmoothImageView.TransformListener() {
			@Override
			public void onTransformComplete(int mode) {
				// mode=1 the Animation is end
				if (mode == 1) {
					((ViewImageDetailActivity) getActivity()).onImageAnimifinish(mImageNum, picUrl);
				}
			}
		});
	}

	/**
	 * Returns the text after the first '=' of the query, e.g. "a/b?type=.gif" splits into "a/b"
	 * and "type=.gif" and gives ".gif". With no query or no '=' it returns "jpg", so only an
	 * explicit ".gif" selects the GIF path. It also lower-cases picUrl in place, and later
	 * requests and saves then use that lower-cased form.
	 */
	private String imageType() {
		String type = "jpg";
		picUrl = picUrl.toLowerCase(Locale.getDefault());
		String[] urls = picUrl.split("\\?");
		if (urls.length > 1) {
			// http://127.0.0.1/******?type=.gif
			String[] s = urls[1].split("=");
			if (s.length > 1) {
				type = s[1];
			}
		}
		return type;
	}

	public void onBackPress() {
		// 因为要对退出做动画，所以需要保存返回按钮事件，然后再Finish
		if (mImageView != null) {
			// Forces animation on even when the page opened without it, and swaps the listener so
			// that the end of the exit transform finishes the activity instead of reporting the
			// index.
			mImageView.setAnimate(true);
			mImageView.setOnTransformListener(new SmoothImageView.TransformListener() {
				@Override
				public void onTransformComplete(int mode) {
					getActivity().finish();
				}
			});
			mImageView.transformOut();
		} else {
			// In GIF mode, or before the view exists, there is no SmoothImageView to animate, so
			// the activity closes at once.
			getActivity().finish();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onCreateView; lazyLoad then does nothing and the load starts from
		// onCreateView instead.
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();// 加载图片的操作
		} else {
			isVisible = false;
		}
	}

	/**
	 * 可见且视图已创建时加载图片
	 */
	private void lazyLoad() {
		// Each time the page becomes visible, the click listener is set again and the image is
		// requested again.
		if (isVisible && isPrepared) {
			down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downImg();
				}
			});
			// 显示图片的配置
			String manufacturer = android.os.Build.MANUFACTURER;
			String imgType = imageType();
			// Samsung devices take the bitmap path even for GIF URLs.
			if (".gif".equals(imgType) && manufacturer != null && manufacturer.indexOf("samsung") == -1) {// 三星暂时gif无法显示
				// The request URL is HTTP_BASE followed by the lower-cased picUrl.
				GifImageLoader.getInstance().displayImage(ImageFetcherFectory.HTTP_BASE+picUrl,gifImageView,new GifImageLoader.GifSimpleImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loading_progressbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading_progressbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, byte[] loadedImage) {
						loading_progressbar.setVisibility(View.GONE);
						percent_tv.setVisibility(View.GONE);
						GifDrawable gifDrawable;
						try {
							// If decoding fails, the picture is loaded again through the bitmap
							// path into a new SmoothImageView.
							gifDrawable = new GifDrawable(loadedImage);
							gifImageView.setImageDrawable(gifDrawable);
						} catch (IOException e) {
							e.printStackTrace();
							// gif解码失败时改用普通图片方式显示
							setMimageView();
							displayJpegImages();
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading_progressbar.setVisibility(View.VISIBLE);

					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						double p = 1f * current / total;
						DecimalFormat df1 = new DecimalFormat("##");
						String percent =df1.format(p);
					}
				});
			} else {// 显示gif以外的图片
				// Built here when onCreateView skipped it, e.g. for a ".gif" URL on a Samsung
				// device.
				if (mImageView == null) {
					setMimageView();
				}
				displayJpegImages();
			}
		}
	}

	/**
	 * Loads picUrl through ImageLoader into mImageView, which must already exist; the progress bar
	 * is shown on start and hidden on completion, failure and cancel.
	 */
	private void displayJpegImages() {

		ImageLoader.getInstance().displayImage(ImageFetcherFectory.HTTP_BASE+picUrl, mImageView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loading_progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Stored even when null; downImg treats null as nothing to save.
				mBitmap = loadedImage;
				loading_progressbar.setVisibility(View.GONE);
				percent_tv.setVisibility(View.GONE);
				if (loadedImage != null) {
					mImageView.setImageBitmap(loadedImage);
				}
				// 判断是否进行转场动画
				if (isStartAnim) {
					// Cleared before transformIn so that only the first completed load plays the
					// enter transition.
					isStartAnim = false;
					mImageView.transformIn();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loading_progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loading_progressbar.setVisibility(View.VISIBLE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				double p = 1f * current / total;
				DecimalFormat df1 = new DecimalFormat("##");
				String percent =df1.format(p);
			}
		});
	}

	/**
	 * GIFs are saved by GifImageLoader straight from the URL, and other pictures are re-encoded
	 * from mBitmap as JPEG at quality 100. The file name is the last path segment with the type
	 * query removed, e.g. "x/y/abc?type=.png" becomes "abc.jpg" and "x/y/abc?type=.gif" becomes
	 * "abc.gif", both under localImgDownPath.
	 */
	public void downImg() {
		if (imageType().equals(".gif")) {
			String[] s = picUrl.replaceAll("\\?type=\\.gif", "").split("/");
			String savePath = AttLocalPath.localImgDownPath + s[s.length - 1] + ".gif";// 保存地址
			boolean f = GifImageLoader.getInstance().saveToDisk(ImageFetcherFectory.HTTP_BASE+picUrl, savePath);
			if (f) {
				Toast.makeText(getActivity(), "文件已保存在" + savePath, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			}

		} else if (mBitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			final String[] s = picUrl.replaceAll("\\?type=\\.[a-z]*", "").split("/");
			final String savePath = AttLocalPath.localImgDownPath + s[s.length - 1] + ".jpg";// 保存地址
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(savePath));
				baos.writeTo(fos);
				fos.flush();
				fos.close();
				baos.close();
				Toast.makeText(getActivity(), "文件已保存在" + savePath, Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// A non-GIF picture with no loaded bitmap yet reports failure without writing
			// anything.
			Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
		}

	}

	public void stopLoadImage() {

	}

	// 图片转场动画结束时的回调
	public interface OnImageAnimiteFinishListener {
		public void onImageAnimifinish(int index, String picUrl);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
