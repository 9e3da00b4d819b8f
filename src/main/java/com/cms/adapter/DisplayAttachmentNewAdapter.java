/*
 * Lays out attachments as child views of a UIGroupViews grid and does not use an Android adapter.
 * init clears the group, and fillView builds one child per list entry through addView, giving each
 * child its list index as view id and its Attachment as tag. The later updates
 * (updateVoiceTimeTip, updatePercentTip, remove) find a child by that id through getChildView, so
 * they depend on the ids matching the positions callers pass, and add rebuilds every child for
 * that reason. Image and video thumbnails are downloaded by file id through Universal Image
 * Loader. Taps on a cell or its delete button reach OnItemClickableListener together with the
 * position.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.base.widget.ReplyImageView;
import com.cms.base.widget.UIGroupViews;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DisplayAttachmentNewAdapter {

	private int playPosition = -1;
	private final Context context;
	private OnItemClickableListener onItemClickableListener;
	private List<Attachment> mList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	boolean isFileNameVisible = true;
	private UIGroupViews uiGroupViews;
	
	public DisplayAttachmentNewAdapter(Context context, UIGroupViews uiGroupViews) {
		super();
		this.context = context;
		this.uiGroupViews = uiGroupViews;
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels,
		screenHeight = dm.heightPixels;
		// Screens wider than 1080 and taller than 1960 pixels switch the group to 4 columns. For
		// example, 1440x2560 gets 4, while 1080x1920 keeps the group's existing column count.
		if(screenWidth>1080&&screenHeight>1960){
			uiGroupViews.setColums(4);
		}
		// A synchronized list locks on itself, so the synchronized(mList) blocks in remove and
		// getList use the same monitor as the list's own methods.
		mList = Collections.synchronizedList(new LinkedList<Attachment>());
		// Thumbnails are cached on disk only and not in memory, and EXIF orientation is honoured.
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and IN_SAMPLE_INT decodes at an
		// integer subsampling factor.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.common_defalt_bg)
		.showImageOnFail(R.drawable.common_defalt_bg)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setOnItemClickableListener(OnItemClickableListener onItemClickableListener) {
		this.onItemClickableListener = onItemClickableListener;
	}
	
	/**
	 * Imitates a tap on the first attachment with a null view, and only when the list has at least
	 * one entry.
	 */
	public void performOnItemClick(){
		if (onItemClickableListener != null && mList!=null && mList.size()!=0) {
			onItemClickableListener.onItemClick(null, 0);
		}
	}
	
	public void setFileNameVisible(boolean value){
		isFileNameVisible = value;
	}
	public int getPlayPosition() {
		return playPosition;
	}
	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	/**
	 * Only replaces the list reference, so the grid keeps its old children until init is called.
	 */
	public void setList(List<Attachment> mList) {
		this.mList = mList;
	}

	private void fillView(){
		for (int i = 0; i < mList.size(); i++) {
			Attachment info = mList.get(i);
			addView(info,i);
		}
	}
	
	private void addView(final Attachment rec, final int position){
		View view = View.inflate(context, R.layout.activity_content_attachment_inner_item, null);
		// getChildView later uses this id, the index at build time, to find the child.
		view.setId(position);
		view.setTag(rec);
		String fileName = rec.fileName;
		// Only a name that is exactly the text "(null)" becomes empty. The cleared name is also
		// written back into the Attachment.
		if("(null)".equals(fileName)){
			fileName = fileName.replace("(null)", "");
			rec.fileName = fileName;
		}
		uiGroupViews.addView(view);
		ItemHolder holder = new ItemHolder();
		
		holder.att_icon_iv = (ReplyImageView) view.findViewById(R.id.att_icon_iv);
		holder.att_image_iv = (ReplyImageView) view.findViewById(R.id.att_image_iv);
		holder.delete_att_iv = (ImageView) view.findViewById(R.id.delete_att_iv);
		holder.att_name_tv = (TextView) view.findViewById(R.id.att_name_tv);
		holder.attSize = (TextView) view.findViewById(R.id.attSize);
		holder.attTime = (TextView) view.findViewById(R.id.attTime);
		holder.att_container_rl = (RelativeLayout) view.findViewById(R.id.att_container_rl);
		holder.bottom_info_ll = (LinearLayout) view.findViewById(R.id.bottom_info_ll);
		
		
		if(!isFileNameVisible){
			holder.bottom_info_ll.setVisibility(View.GONE);
		}else {
			holder.bottom_info_ll.setVisibility(View.VISIBLE);
		}
		
		// Every optional view is first reset to its plain state, so each type branch below only
		// turns on what it needs.
		holder.delete_att_iv.setVisibility(View.GONE);
		holder.att_icon_iv.setVisibility(View.GONE);
		holder.att_image_iv.setVisibility(View.GONE);
		holder.att_image_iv.setShowVideoIcon(false);
		holder.attSize.setText("");
		holder.attTime.setText("");
		int sc = context.getResources().getColor(R.color.subtitle);
		holder.att_name_tv.setTextColor(sc);
		holder.att_name_tv.setSingleLine(true);
		holder.attSize.setTextColor(sc);
		holder.attTime.setTextColor(sc);
		holder.bottom_info_ll.setBackgroundResource(0);
		
		
		
		//fileType 1音频 2视频 3文件 4图片
		
		if(rec.fileType==0){// 无效值，没有设置过
			if(rec.fileext.contains(".jpeg")||rec.fileext.contains(".jpg")||rec.fileext.contains(".png")){
				rec.fileType = AttState.TYPE_IMG;
			}else if(rec.fileext.contains(".mp3")){
				rec.fileType = AttState.TYPE_MEDIA_VOICE;
			}else if(rec.fileext.contains(".mp4")){
				rec.fileType = AttState.TYPE_MEDIA_VEDIO;
			}else {
				rec.fileType = AttState.TYPE_ATT;
			}
		}
		
		if (rec.fileType == AttState.TYPE_MEDIA_VEDIO) {// 视频
			holder.att_image_iv.setVisibility(View.VISIBLE);
			holder.att_image_iv.setShowVideoIcon(true);
			// The thumbnail URL is HTTP_BASE plus "/Attachment/DownloadPic/" plus the file id, the
			// same path that pictures use below.
			String url = ImageFetcherFectory.HTTP_BASE+"/Attachment/DownloadPic/"+rec.fileid;
			imageLoader.displayImage(url, holder.att_image_iv, options);
			holder.attSize.setText(rec.fileSize);
			holder.att_name_tv.setText(rec.fileName);
			holder.attTime.setText(Util.formatTimeLength(rec.timeLength));
		} else if (rec.fileType == AttState.TYPE_MEDIA_VOICE) {// 音频
			holder.att_icon_iv.setVisibility(View.VISIBLE);
			holder.att_icon_iv.setImageResource(R.drawable.attach_yuyin_circle);
			holder.attSize.setText(rec.fileSize);
			holder.att_name_tv.setText(rec.fileName);
			holder.attTime.setText(Util.formatTimeLength(rec.timeLength));
		} else if(rec.fileType == AttState.TYPE_IMG){// 图片
			holder.att_image_iv.setVisibility(View.VISIBLE);
			// A "more" tile shows a local drawable on a transparent background, centred without
			// cropping, and sets no name or size text.
			if(rec.showMoreTipPic){
				int bg = context.getResources().getColor(R.color.transparent);
				holder.att_container_rl.setBackgroundColor(bg);
				holder.att_image_iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.att_image_iv.setImageResource(rec.moreTipPicResid);
			}else {
				// A real picture is cropped to fill the cell, and its labels turn white over a
				// black gradient so they stay readable on the photo.
				holder.att_container_rl.setBackgroundResource(R.drawable.shape_corners_white_bg);
				holder.att_image_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String url = ImageFetcherFectory.HTTP_BASE+"/Attachment/DownloadPic/"+rec.fileid;
				imageLoader.displayImage(url, holder.att_image_iv, options);
				holder.att_name_tv.setText(rec.fileName);
				holder.attSize.setText(rec.fileSize);
				int wc = context.getResources().getColor(R.color.white);
				holder.att_name_tv.setTextColor(wc);
				holder.attSize.setTextColor(wc);
				holder.attTime.setTextColor(wc);
				holder.bottom_info_ll.setBackgroundResource(R.drawable.shape_black_gradient_bg);
			}
		} else {
			holder.att_icon_iv.setVisibility(View.VISIBLE);
			// The icon is chosen from the name and extension joined together.
			int fileType = FileListActivity.getCircleSmallImageId(rec.fileName+rec.fileext);
			holder.att_icon_iv.setImageResource(fileType);
			holder.att_name_tv.setText(rec.fileName);
			holder.attSize.setText(rec.fileSize);
		}
		
		
			// position is fixed when the child is built, so both callbacks report the index from
			// the last init.
			holder.delete_att_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (onItemClickableListener != null) {
						onItemClickableListener.onItemDeleteButtonClick(arg0, position);
					}
				}
			});
			
			holder.att_container_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (onItemClickableListener != null) {
						onItemClickableListener.onItemClick(arg0, position);
					}
				}
			});
	}
	
	/**
	 * Built fresh for each child inside addView and not stored on the view, so later lookups use
	 * findViewById.
	 */
	class ItemHolder {
		RelativeLayout att_container_rl;
		LinearLayout bottom_info_ll;
		ReplyImageView att_image_iv;
		ReplyImageView att_icon_iv;
		ImageView delete_att_iv;
		TextView att_name_tv;
		TextView attSize;
		TextView attTime;
		UIGroupViews container;
	}

	public interface OnItemClickableListener {
		void onItemClick(View view, int position);
		void onItemDeleteButtonClick(View view, int position);
	}
	
	/**
	 * Must run after setList or any outside change to the list, because it rebuilds every child
	 * from mList.
	 */
	public void init(){
		uiGroupViews.removeAllViews();
		fillView();
	}

	public int getCount() {
		return mList.size();
	}

	public Attachment getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Does nothing if no child carries this position as its id.
	 */
	public void updateVoiceTimeTip(int position, String tip) {
		View view = this.getChildView(position);
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.attTime);
			tv.setText(tip);
		}
	}
	
	/**
	 * Clears the playing marker and restores the formatted length on every voice entry's time
	 * label.
	 */
	public void resetAllVoiceTime(){
		playPosition = -1;
		for(int i = 0 ;i<mList.size();i++){
			Attachment info = mList.get(i);
			if(info.fileType==AttState.TYPE_MEDIA_VOICE){
				this.updateVoiceTimeTip(i, Util.formatTimeLength(info.timeLength));
			}
		}
	}

	/**
	 * Progress text is written into the name label and replaces the file name shown.
	 */
	public void updatePercentTip(int position, String tip) {
		View view = this.getChildView(position);
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.att_name_tv);
			tv.setText(tip);
		}
	}

	public void add(Attachment rec) {
		mList.add(rec);
		// All children are rebuilt so each id matches its index in the list after the add.
		init();
	}
	
	/**
	 * The Attachment removed is the one tagged on the matching view, not the entry at that index.
	 * The remaining children keep their old ids, and once the group has no children the list is
	 * cleared as well.
	 */
	public void remove(int position){
		synchronized (mList) {
			View cv = getChildView(position);
			if (cv != null) {
				uiGroupViews.removeView(cv);
				Attachment rec = (Attachment) cv.getTag();
				mList.remove(rec);
			}
			
			if(uiGroupViews.getChildCount()==0){
				mList.clear();
			}
		}
	}
	
	/**
	 * Does a linear scan and returns the first child whose id equals position, or null.
	 */
	private View getChildView(int position){
		int count = uiGroupViews.getChildCount();
		View childAt = null;
		for (int i = 0; i < count; i++) {
			childAt = uiGroupViews.getChildAt(i);
				if(childAt.getId() == position){
					return childAt;
			}
		}
		return null;
	}

	/**
	 * Returns the live list and not a copy. The lock covers only the read of the field.
	 */
	public List<Attachment> getList() {
		synchronized (mList) {
			return mList;
		}
	}
	
	
}
