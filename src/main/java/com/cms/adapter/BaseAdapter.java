/*
 * A generic list adapter base that keeps its own copy of the items and builds each row through
 * subclass hooks. getView asks getView(position, parent) first, then falls back to the abstract
 * getView(position), reads the holder H from the row tag and passes holder, item and position to
 * fillView. If fade-in is on, the first bind of each position also plays a staggered animation.
 * The delay counter is reset by notifyDataSetChanged and shortened as each animation ends. Image
 * helpers build URLs from a server base and show them through the shared image loader, with
 * placeholders chosen by sex.
 */
package com.cms.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 类功能描述：列表适配器基类
 */
public abstract class BaseAdapter<T, H> extends android.widget.BaseAdapter {

	protected Context mContext;

	protected LayoutInflater mInflater;

	/**
	 * Shallow copy owned by the adapter. The list mutators below change it without calling
	 * notifyDataSetChanged, so callers must notify after editing.
	 */
	protected List<T> mList;

	/**
	 * Positions that have already played the fade-in. They are stored as Integer objects so that
	 * later removal works by value.
	 */
	protected List<Integer> mAnims;

	protected boolean isFadeIn = false;
	

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * These three drawables are set only by initHead, so getHead returns null until initHead has
	 * run.
	 */
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull = null;

	/**
	 * 初始化头像
	 */
	public void initHead() {
		// Needs mContext, so it works only on an adapter built with a non-null context.
		defaultAvatorMan = mContext.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = mContext.getResources().getDrawable(
				R.drawable.sex_woman_default);

		defaultNull = mContext.getResources().getDrawable(R.drawable.sex_null);

	}

	/**
	 * 读取用户头像
	 * @param uri
	 * @param imageView
	 * @param sex
	 */
	protected void loadUserImageHeader2(String uri, ImageView imageView, int sex) {
		// Sex code 2 maps to the woman placeholder and 1 to the man placeholder. Any other value
		// gets the neutral one. The chosen image is shown both for an empty URI and after a failed
		// load.
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid).showImageOnFail(resid)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				.build();
		UniversalImageLoader.init(mContext);
		String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
		// The file name is appended after the download path, followed by a fixed query string. For
		// example, "a.png" becomes base + "/Attachment/DownloadFile/a.png?v=…".
		imageLoader.displayImage(httpBase + "/Attachment/DownloadFile/" + uri+"?v=0012003", imageView,
				options);
	}
	/**
	 * 读取图片
	 * @param uri
	 * @param imageView
	 * @param defaultresid
	 */
	protected void loadImage(String uri, ImageView imageView, int defaultresid) {
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .showImageForEmptyUri(defaultresid).showImageOnFail(defaultresid)
	    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
	    .build();
	    UniversalImageLoader.init(mContext);
	    String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
	    // No separator is inserted between the base and uri, so uri must carry its own path
	    // separator.
	    imageLoader.displayImage(httpBase + uri+"?v=0012003", imageView,
	    		options);
	}
	protected void loadImage2(String uri, ImageView imageView, int defaultresid) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(defaultresid).showImageOnFail(defaultresid)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
		.build();
		UniversalImageLoader.init(mContext);
		// uri is used as the complete address, with no server base and no query string.
		imageLoader.displayImage(uri, imageView,
				options);
	}

	/**
	 * 获取用户默认头像
	 * @param sex
	 * @return
	 */
	protected Drawable getHead(int sex) {
		return sex==2?defaultAvatorWoman:sex==1?defaultAvatorMan:defaultNull;
	}
	
	/**
	 * 获取头像资源ID
	 * @param sex
	 * @return
	 */
	protected int getHeadResId(int sex) {
		return sex==2?R.drawable.sex_woman_default:sex==1?R.drawable.sex_man_default:R.drawable.sex_null;
	}
	
	public BaseAdapter(Context context, List<T> moduleList) {
		super();
		// With a null context every field stays null, including mList. Any later call, even
		// getCount, would then throw.
		if (context != null) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Copying the input means later changes to the caller's list do not reach the adapter.
			this.mList = new ArrayList<T>(moduleList);
			this.mAnims = new ArrayList<Integer>();
			mOnAnimation = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Each finished animation pulls the running delay back by one step, so rows
					// bound later start sooner. The value can fall below zero, which getView
					// clamps.
					mLastAnimTime -= ANIM_START_OFFSET;
				}
			};
			init();
		}
	}

	public BaseAdapter(Context context) {
		this(context, new ArrayList<T>());
		init();
	}

	/**
	 * 初始化图片加载器
	 */
	private void init() {
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// A duplicate registration throws an IllegalStateException whose message contains
		// "registered". That one is swallowed and any other is rethrown. unregisterDataSetObserver
		// below handles it the same way.
		try {
			super.registerDataSetObserver(observer);
		} catch (IllegalStateException e) {
			if (!e.getMessage().contains("registered")) {
				throw e;
			}
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		try {
			super.unregisterDataSetObserver(observer);
		} catch (IllegalStateException e) {
			if (!e.getMessage().contains("registered")) {
				throw e;
			}
		}
	}

	/**
	 * 获取客户端图标
	 * 
	 * @param client
	 * @return
	 */
	protected Drawable getClientIcon(int client) {
		return Util.getClientIcon(mContext, client);

	}

	/**
	 * 
	 * @param holder
	 *            holder
	 * @param info
	 *            实体
	 * @param position
	 */
	protected abstract void fillView(H holder, T info, int position);

	protected abstract View getView(int position);

	/**
	 * Default hook returns null, which makes getView(int, View, ViewGroup) fall back to the
	 * abstract getView(int).
	 */
	protected View getView(int position, ViewGroup parent) {
		return null;

	}

	@Override
	public void notifyDataSetChanged() {
		// Resets the stagger so rows animated after a refresh do not inherit delay built up
		// earlier.
		mLastAnimTime = 0;
		super.notifyDataSetChanged();
	}

	public void setList(List<T> moduleList) {
		// clear also empties mAnims, so every row fades in again after setList. The caller still
		// has to call notifyDataSetChanged.
		clear();
		addAll(moduleList);

	}

	public List<T> getList() {
		// Returns the live list, not a copy.
		return mList;
	}

	public boolean contains(T info) {
		return mList.contains(info);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is built only when there is no recycled view. A recycled row keeps the holder
		// already stored in its tag.
		if (convertView == null) {
			convertView = getView(position, parent);
			if (convertView == null) {
				convertView = getView(position);
			}
		}

		// Unchecked cast: the subclass's getView must set a tag of type H on every row it builds.
		H holder = (H) convertView.getTag();
		T info = getItem(position);
		fillView(holder, info, position);

		// Three new rows bound in one burst get start offsets of 30, 60 and 90 ms. Each end
		// callback then subtracts 30 again.
		if (isFadeIn && !mAnims.contains(position)) {
			if (mLastAnimTime < 0) {
				mLastAnimTime = 0;
			}
			mAnims.add(position);
			Animation anim = AnimationUtils.loadAnimation(mContext,
					R.anim.fade_in_zoom_out);
			mLastAnimTime += ANIM_START_OFFSET;
			anim.setStartOffset(mLastAnimTime);
			anim.setAnimationListener(mOnAnimation);
			convertView.startAnimation(anim);
		}

		return convertView;
	}

	public void addAll(Collection<? extends T> collection) {
		mList.addAll(collection);

	}

	public void add(T t) {
		mList.add(t);

	}

	public void clear() {
		mList.clear();
		mAnims.clear();
	}

	public void remove(int position) {
		mList.remove(position);
		// The cast selects List.remove(Object), so the position is removed from mAnims by value
		// rather than used as an index.
		mAnims.remove((Integer) position);
	}

	public void removeAll(List<T> t) {
		mList.removeAll(t);

	}

	public void remove(T t) {
		mList.remove(t);

	}

	public boolean isFadeIn() {
		return isFadeIn;
	}

	public void setFadeIn(boolean isFadeIn) {
		this.isFadeIn = isFadeIn;
	}

	public void insert(T t, int index) {
		// For [a,b,c], insert(x,1) copies the tail [b,c], cuts the list to [a], appends x and
		// restores the tail, giving [a,x,b,c]. Any index at or beyond the size appends at the end.
		// A negative index makes subList throw.
		if (mList.size() > index) {
			List<T> temp = new ArrayList<T>(mList.subList(index, mList.size()));
			mList.subList(index, mList.size()).clear();
			add(t);
			mList.addAll(temp);
		} else {
			add(t);
		}

	}

	/**
	 * Step in milliseconds between the start times of successive fade-ins.
	 */
	private final static int ANIM_START_OFFSET = 30;
	private long mLastAnimTime = 0;
	private Animation.AnimationListener mOnAnimation;

	protected void loadUserImageHeader(String name, final ImageView imageView,
			final int sex) {
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid).showImageOnFail(resid)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				.build();
		UniversalImageLoader.init(mContext);
		String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
		// A null or empty name shows the neutral placeholder directly, whatever the sex, and skips
		// the loader.
		if(TextUtils.isEmpty(name)){
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_null));
		}else{
		imageLoader.displayImage(httpBase + name+"?v=0012003", imageView,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

						// On failure the listener sets the sex-based placeholder again, using the
						// same mapping as getHeadResId.
						if(sex==2){
							imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_woman_default));
						}else if(sex==1){
							imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_man_default));
						}else{
							imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_null));
						}
						
					}

					@Override
					public void onLoadingComplete(String name, View arg1,
							Bitmap arg2) {
						imageView.setImageBitmap(arg2);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		}
	}
	/**
	 * 显示用户头像（.130.png）
	 * @param name
	 * @param imageView
	 * @param sex
	 */
	protected void loadUserImageHeader4(String name, final ImageView imageView,
			final int sex) {
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid).showImageOnFail(resid)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				.build();
		UniversalImageLoader.init(mContext);
		String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
		// Appends the ".130.png" suffix to the name before the query string. There is no
		// empty-name check here, so an empty name falls to the options' placeholder.
		imageLoader.displayImage(httpBase + name+".130.png?v=0012003", imageView,
				options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
				if(sex==2){
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_woman_default));
				}else if(sex==1){
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_man_default));
				}else{
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_null));
				}
				
			}
			
			@Override
			public void onLoadingComplete(String name, View arg1,
					Bitmap arg2) {
				imageView.setImageBitmap(arg2);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}
	protected void loadUserImageHeader3(String url, final ImageView imageView,
			final int sex) {
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid).showImageOnFail(resid)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				.build();
		UniversalImageLoader.init(mContext);
		// Uses the constant HTTP_BASE rather than the per-context base from getImageHttpBase, and
		// adds no query string.
		imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + url, imageView,
				options);
	}
	/**
	 * 读取用户头像
	 * @param name
	 *            头像文件名
	 * @param imageView
	 * @param sex
	 * @param isOnline
	 */
	protected void loadUserImageHeader(String name, final ImageView imageView,
			final int sex, final boolean isOnline) {
		int resid = getHeadResId(sex);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resid).showImageOnFail(resid)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				.build();
		String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
		imageLoader.displayImage(httpBase + name+"?v=0012003", imageView,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {

						// 离线用户显示灰色头像
						if (!isOnline && bitmap != null) {
							Drawable d = new BitmapDrawable(bitmap);
							d = Util.convertoGrayImage(d);
							imageView.setImageDrawable(d);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}
}
