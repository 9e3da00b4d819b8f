/*
 * Shows one image full screen inside a pager-style host, loading it only once the view exists and
 * the page is visible, and lets the user zoom, close, save it to the gallery or forward it to a
 * friend. Arguments set in newInstance are read in onCreate, views are wired in onCreateView, and
 * lazyLoad starts the download when both isPrepared and isVisible are true. The URL stored in
 * picUrl carries a query such as "?type=.gif&from=local" that imageType and getImageFrom parse to
 * pick a GIF or bitmap loader and a remote or file URL. The decoded bitmap is kept in mBitmap so
 * that downImg and saveAndSendImages can re-encode it as JPEG.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaSelectSigleFriendActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageLoader;
import pl.droidsonroids.gif.GifImageView;

public class ImageDetailFragment extends Fragment{
	
	private static final String IMAGE_DATA_EXTRA = "resId";
	private ImageView down;
	private int mImageNum;
	private GifImageView mImageView;
	private ProgressBar loading_progressbar;
	private String picUrl;
	private int screenWidth;
	private int screenHeight;
	private int isshowdownloadBtn;
	private TextView percent_tv;
	private String intentfrom;
	private CProgressDialog dialog;
    private Bitmap mBitmap;
    private DisplayImageOptions options;
    private Context context;

	public static ImageDetailFragment newInstance(int imageNum, String pic,int isshowdownloadBtn) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putString(PIC, pic);
		args.putInt("isshowdownloadBtn", isshowdownloadBtn);
		f.setArguments(args);
		return f;
	}

	public ImageDetailFragment() {
	}

	private static final String PIC = "pic";

	

	/**
	 * Set once the views exist (onCreateView); together with isVisible it gates lazyLoad, so
	 * loading starts from whichever of the two callbacks comes second.
	 */
	private boolean isPrepared ;
	private boolean isVisible ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mImageNum = getArguments() != null ? getArguments().getInt(
				IMAGE_DATA_EXTRA) : -1;
		picUrl = getArguments() != null ? (String) getArguments()
				.getSerializable(PIC) : null;
		intentfrom = getArguments()!=null?getArguments().getString("intentfrom"):null;
		isshowdownloadBtn = getArguments()!=null?getArguments().getInt("isshowdownloadBtn"):0;
		context = getActivity();
		int[] window = Util.getWindowSize(context);
        screenWidth = window[0];
        screenHeight = window[1];
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.common_defalt_bg)
        .showImageOnFail(R.drawable.common_defalt_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate and locate the main ImageView
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		
		percent_tv = (TextView) v.findViewById(R.id.percent_tv);
		mImageView = (GifImageView) v.findViewById(R.id.imageView);
		mImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap closes the whole host activity, not just this page.
				getActivity().finish();
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles between scale 1 and 2; any other scale, such as one reached
				// by pinching, resets to 1.
				if (mImageView != null) {	             
					if(mImageView.getScale() == 1.0f){
						mImageView.setScale(2.0f);	
					}else{
						mImageView.setScale(1.0f);
					}
				}

	                return true;
			}
		});
		mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The forward menu is offered only when the "intentfrom" argument equals
				// "SeaCircleAdapter"; otherwise a long press does nothing here.
				if(intentfrom!=null && intentfrom.equals("SeaCircleAdapter")){
					showmImageViewDialog();
				}
				
				return false;
			}
		});
		down=(ImageView) v.findViewById(R.id.ivDown);
		// The download button is shown only when the argument is exactly 1; the default of 0 hides
		// it.
		if(isshowdownloadBtn ==1){
			down.setVisibility(View.VISIBLE);
		}else{
			down.setVisibility(View.GONE);
		}
		isPrepared = true;
        lazyLoad();
		return v;
	}
	
	private void showmImageViewDialog() {
		
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "转发给朋友", R.color.abc_text_black_color2, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(1, "取消", R.color.subtitle, 15, 10, 0, 0, R.drawable.shape_radius_single));
		
		// Only menu position 0 (forward) acts; "取消" just dismisses the menu.
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
			
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				if (position == 0) {
					saveAndSendImages();
				}
			}
		});
	}
	
	/**
	 * Writes the image to a local file on a pool thread, with a progress dialog shown in
	 * onPreExecute and dismissed in onPostExecute, then hands the path to sendToSeaFriends.
	 * Nothing is sent unless the write succeeded and a save path was set.
	 */
	private void saveAndSendImages() {

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			private String savePath;

			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				if (result && !Util.isNullOrEmpty(savePath)) {
					sendToSeaFriends(savePath);
				} else {
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				dialog = new CProgressDialog(getActivity());
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean b;
				// GIFs are fetched again from HTTP_BASE + picUrl and written as-is. Other types
				// depend on mBitmap, which is filled only after the bitmap loader completes, so
				// tapping before loading finishes yields the failure toast.
				if (imageType().equals(".gif")) {
					String[] urlArray = picUrl.replaceAll("\\?type=\\.gif", "").replaceAll("&from=[a-z]*", "").split("/");
					savePath = AttLocalPath.localImgDownPath + urlArray[urlArray.length - 1] + ".gif";
					boolean f = GifImageLoader.getInstance().saveToDisk(ImageFetcherFectory.HTTP_BASE + picUrl, savePath);
					b = f;
				} else {
					if (mBitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						// The file name is the last path segment with the query removed:
						// "img/u1/abc?type=.png&from=remote" becomes "abc", saved as
						// localImgDownPath + "abc.jpg".
						String[] urlArray = picUrl.replaceAll("\\?type=\\.[a-z]*", "").replaceAll("&from=[a-z]*", "").split("/");
						savePath = AttLocalPath.localImgDownPath + urlArray[urlArray.length - 1] + ".jpg";
						File imageFile = new File(savePath);
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(imageFile);
							baos.writeTo(fos);
							fos.flush();
							fos.close();
							baos.close();
							b = true;
						} catch (IOException e) {
							e.printStackTrace();
							b = false;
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
						b = false;
					}
				}
				return b;
			}

		};
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	private void sendToSeaFriends(String localpath) {
		Intent intent = new Intent(context,SeaSelectSigleFriendActivity.class);
		intent.putExtra("localpath", localpath);
		context.startActivity(intent);
	}
	
	/**
	 * Reads the value of the first query parameter: "x/a.png?type=.gif&from=local" splits into
	 * "x/a.png" and "type=.gif&from=local", the first pair is "type=.gif", and the result is
	 * ".gif". With no query, "jpg" is returned, which never equals ".gif". Also lowercases picUrl
	 * in place, so every later use of the field sees the lowercased URL.
	 */
	private String imageType(){
		String type = "jpg";
		picUrl = picUrl.toLowerCase(Locale.getDefault());
		// type=.gif&from=[a-z]*
		String[] s = picUrl.split("\\?");
		if (s.length > 1) {
			String[] tt = s[1].split("&");
			if (tt.length >= 1) {
				String[] f = tt[0].split("=");
				if (f.length > 1) {
					type = f[1];
				}
			}
		}
		return type;
	}
	
	/**
	 * Same parsing as imageType, but takes the second pair: "from=local" gives "local". With fewer
	 * than two pairs the result is "remote".
	 */
	private String getImageFrom(){
		String type = "remote";
		picUrl = picUrl.toLowerCase(Locale.getDefault());
		// type=.gif&from=[a-z]*
		String[] s = picUrl.split("\\?");
		if (s.length > 1) {
			String[] tt = s[1].split("&");
			if (tt.length >1) {
				String[] f = tt[1].split("=");
				if (f.length > 1) {
					type = f[1];
				}
			}
		}
		return type;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		 // A load is attempted each time the page becomes visible, so returning to a page runs
		 // lazyLoad again.
		 if (getUserVisibleHint()) {
			 	isVisible = true;
		        lazyLoad();
		    } else {
		        isVisible = false;
		    }
	}
	
	private void lazyLoad() {
	        if(!isVisible || !isPrepared) {
	            return;
	        }
		
	        down.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downImg();
				}
			});
			
			// Relative paths are prefixed with HTTP_BASE, while full http(s) URLs are used
			// unchanged.
			String url = ImageFetcherFectory.HTTP_BASE + picUrl;
			
			if(picUrl!=null && (picUrl.indexOf("http://") != -1 ||  picUrl.indexOf("https://") != -1)){
				url = picUrl;
			}
			String from = getImageFrom();
			if("local".equals(from)){
				url="file:/"+picUrl;
				if(url.indexOf("file://") ==-1){
					url="file://"+picUrl;
				}
				url = url.replaceAll("\\?type=\\.[a-z]*", "").replaceAll("&from=[a-z]*", "");
			}
			
			String property=android.os.Build.MANUFACTURER;
			// The GIF decoder is used only for ".gif" on devices whose manufacturer string does
			// not contain lowercase "samsung". Everything else goes through the bitmap loader,
			// which shows a single frame.
			if(imageType().equals(".gif") && property!=null && property.indexOf("samsung")==-1){
				GifImageLoader.getInstance().displayImage(url,mImageView,
						new GifImageLoader.GifSimpleImageLoadingListener(){

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						loading_progressbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(
							String arg0, View arg1,
							FailReason arg2) {
						loading_progressbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(
							String imageUri, View view,
							byte[] loadedImage) {
						loading_progressbar.setVisibility(View.GONE);
						percent_tv.setVisibility(View.GONE);
						GifDrawable gifDrawable = null;
						try {
							// If decoding fails, gifDrawable stays null and the view is cleared.
							gifDrawable = new GifDrawable(loadedImage);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						mImageView.setImageDrawable(gifDrawable);
					}

					@Override
					public void onLoadingStarted(
							String arg0, View arg1) {
						loading_progressbar.setVisibility(View.VISIBLE);
					}
					
				},new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri,
							View view, int current, int total) {
						// Percentage is current/total×100, capped at 100 and formatted without
						// decimals: 512 of 2048 bytes shows "已完成25%". A zero total with a nonzero
						// current gives infinity, which the cap turns into 100.
						double n = ((double)current)*1d;
						
						double m = ((double)total)*1d;
						double p = n/m*100d;
						if(p>100){
							p=100;
						}
						DecimalFormat  df1 = new DecimalFormat("##");
						String percentText = df1.format(p);
						percent_tv.setText("已完成"+percentText+"%");
					}
				});	
			}else{
				
				ImageLoader.getInstance().displayImage(url,mImageView,options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						loading_progressbar.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						loading_progressbar.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						// Kept for downImg and saveAndSendImages, which re-encode this bitmap
						// rather than downloading again.
						mBitmap = arg2;
						loading_progressbar.setVisibility(View.GONE);
						percent_tv.setVisibility(View.GONE);
						mImageView.setImageBitmap(arg2);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						loading_progressbar.setVisibility(View.GONE);
					}
				},new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri,
							View view, int current, int total) {
						double n = ((double)current)*1d;
						
						double m = ((double)total)*1d;
						double p = n/m*100d;
						if(p>100){
							p=100;
						}
						DecimalFormat  df1 = new DecimalFormat("##");
						String percentText = df1.format(p);
						percent_tv.setText("已完成"+percentText+"%");
					}
				});
			}
	}
	
	/**
	 * Runs directly in the download button's click handler and reports the result with a toast. It
	 * uses the same naming and encoding rules as saveAndSendImages, then registers the file with
	 * the gallery through setToSysPics.
	 */
	public void downImg(){
		if (imageType().equals(".gif")) {
			String[] urlArray = picUrl.replaceAll("\\?type=\\.gif", "").replaceAll("&from=[a-z]*", "").split("/");
			String savePath = AttLocalPath.localImgDownPath + urlArray[urlArray.length - 1] + ".gif";
			boolean f = GifImageLoader.getInstance().saveToDisk(ImageFetcherFectory.HTTP_BASE + picUrl, savePath);
			if (f) {
				setToSysPics(savePath, urlArray);
				Toast.makeText(getActivity(), "文件已保存在" + savePath, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (mBitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				String[] urlArray = picUrl.replaceAll("\\?type=\\.[a-z]*", "").replaceAll("&from=[a-z]*", "").split("/");
				String savePath = AttLocalPath.localImgDownPath + urlArray[urlArray.length - 1] + ".jpg";
				File imageFile = new File(savePath);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(imageFile);
					baos.writeTo(fos);
					fos.flush();
					fos.close();
					baos.close();
					setToSysPics(savePath, urlArray);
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
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void setToSysPics(String imagePath, String[] urlArray) {
		try {
			// The gallery entry is titled with the URL's last segment plus ".jpg" whatever the
			// saved format. A missing file is only logged, and the scan requests below still run.
			MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), imagePath,
					urlArray[urlArray.length - 1] + ".jpg", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Both the scan broadcast and MediaScannerConnection are issued for the same path, so the
		// file is picked up through either mechanism.
		getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));
		MediaScannerConnection.scanFile(getActivity(), new String[] { imagePath }, null, null);
	}
	
	public void stopLoadImage(){
		if(mImageView!=null){
			// Cancels work started through ImageFetcher for this view. Loads started by
			// ImageLoader or GifImageLoader in lazyLoad are not tracked there.
			ImageFetcher.cancelWork(mImageView);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
	}

}
