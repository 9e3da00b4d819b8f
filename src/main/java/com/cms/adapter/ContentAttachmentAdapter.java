/*
 * Keeps a list of attachments and shows one view per attachment directly inside a UIGroupViews
 * container; this is not an AdapterView adapter. init clears the container and adds a view for
 * each attachment not marked deleted, and add appends one more. Every child view's id is set to
 * its list index, and getChildView looks views up by that id. Progress and time updates, remove
 * and click callbacks therefore all refer to an attachment by its list position. remove only marks
 * an attachment deleted, so indices stay stable; the list is emptied only once no views remain.
 */
package com.cms.adapter;

import android.content.Context;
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ContentAttachmentAdapter {
	private UIGroupViews uiGroupViews;
	private final Context context;
    private ImageLoader imageLoader;
	private  DisplayImageOptions options;
	/**
	 * Index of the attachment being played, or -1 for none. The adapter only stores it, and
	 * resetAllVoiceTime sets it back to -1.
	 */
	private int playPosition = -1;
	/**
	 * Called by remove once a view has been taken out, with the removed position.
	 */
	public interface OnAttachmentListener {
		public void onAttachmentDel(int pos);
	}

	private OnAttachmentListener onAttachmentListener;

	public ContentAttachmentAdapter(Context context,UIGroupViews uiGroupViews) {
		this.context = context;
		this.uiGroupViews = uiGroupViews;
		// setList replaces this list with the caller's list as given, so the synchronized wrapper
		// only holds until setList is called.
		mList = Collections.synchronizedList(new LinkedList<Attachment>());
		 
		 // Images are cached in memory and on disk and follow EXIF orientation. Both an empty URI
		 // and a failed load show common_defalt_bg.
		 options = new DisplayImageOptions.Builder()  
		                .showImageForEmptyUri(R.drawable.common_defalt_bg)
		                .showImageOnFail(R.drawable.common_defalt_bg)
		                .cacheInMemory(true)
		                .cacheOnDisk(true)
		                .considerExifParams(true)
		                .build();
		        imageLoader = ImageLoader.getInstance();
	}

	public void setOnAttachmentListener(OnAttachmentListener onAttachmentListener) {
		this.onAttachmentListener = onAttachmentListener;
	}

	public interface OnItemClickableListener {
		void onItemClick(View v, int pos);

		void onItemDeleteButtonClick(View v, int pos);
	}


	private OnItemClickableListener onItemClickableListener;

	public void setOnItemClickableListener(OnItemClickableListener onItemClickableListener) {
		this.onItemClickableListener = onItemClickableListener;
	}

	/* Notifies the listener of a click on the first item, without a view */
	public void performOnItemClick() {
		// Reports position 0 even when the first attachment is marked deleted.
		if(onItemClickableListener != null && mList != null && mList.size() != 0) {
			onItemClickableListener.onItemClick(null, 0);
		}
	}
	private List<Attachment> mList;

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	/**
	 * Does not rebuild any views; call init afterwards to show the new list.
	 */
	public void setList(List<Attachment> list) {
		this.mList = list;
	}

	/**
	 * Deleted entries are skipped, but p still counts them, so view ids keep matching list
	 * indices. For example, with three attachments and the middle one deleted, views with ids 0
	 * and 2 are created.
	 */
	private void fillView() {
		for (int p = 0; p < mList.size(); p++) {
			Attachment info = mList.get(p);
			if (info.isDel == 1) {
				continue;
			}
			addView(info,p);
		}
	}

	class ItemHolder {
		ReplyImageView att_icon_iv;
		ImageView delete_att_iv;
		TextView att_name_tv;
		LinearLayout bottom_info_ll;
		TextView attSize;
		TextView attTime;
		UIGroupViews container;
		RelativeLayout att_container_rl;
		ReplyImageView att_image_iv;
	}

	/**
	 * Sets the view's id to position and its tag to the attachment before binding. getChildView
	 * and remove depend on both.
	 */
	private void addView(final Attachment rec, final int position) {
		View view = View.inflate(context, R.layout.activity_content_attachment_inner_item, null);
		view.setId(position);
		view.setTag(rec);
		uiGroupViews.addView(view);

		final ItemHolder holder = new ItemHolder();
		holder.att_icon_iv = (ReplyImageView) view.findViewById(R.id.att_icon_iv);
		holder.att_image_iv = (ReplyImageView) view.findViewById(R.id.att_image_iv);
		holder.delete_att_iv = (ImageView) view.findViewById(R.id.delete_att_iv);
		holder.att_name_tv = (TextView) view.findViewById(R.id.att_name_tv);
		holder.attSize = (TextView) view.findViewById(R.id.attSize);
		holder.attTime = (TextView) view.findViewById(R.id.attTime);
		holder.att_container_rl = (RelativeLayout) view.findViewById(R.id.att_container_rl);
		holder.bottom_info_ll = (LinearLayout) view.findViewById(R.id.bottom_info_ll);

		// Resets the views to a neutral state first: no icon or image, empty size and time,
		// subtitle color, no background. Each branch below then sets only what its file type
		// needs.
		holder.att_icon_iv.setVisibility(View.GONE);
		holder.att_image_iv.setVisibility(View.GONE);
		holder.attSize.setText("");
		holder.attTime.setText("");
		int sc = context.getResources().getColor(R.color.subtitle);
		holder.att_name_tv.setTextColor(sc);
		holder.attSize.setTextColor(sc);
		holder.attTime.setTextColor(sc);
		holder.bottom_info_ll.setBackgroundResource(0);

		// Video and voice share this layout: a circular icon, the size, the name and the formatted
		// duration.
		if (rec.fileType == AttState.TYPE_MEDIA_VEDIO) {
			holder.att_icon_iv.setVisibility(View.VISIBLE);
			holder.att_icon_iv.setImageResource(R.drawable.attach_shipin_circle);
			holder.attSize.setText(rec.fileSize);
			holder.att_name_tv.setText(rec.fileName);
			holder.attTime.setText(Util.formatTimeLength(rec.timeLength));
		} else if (rec.fileType == AttState.TYPE_MEDIA_VOICE) {
			holder.att_icon_iv.setVisibility(View.VISIBLE);
			holder.att_icon_iv.setImageResource(R.drawable.attach_yuyin_circle);
			holder.attSize.setText(rec.fileSize);
			holder.att_name_tv.setText(rec.fileName);
			holder.attTime.setText(Util.formatTimeLength(rec.timeLength));
		} else if (rec.fileType == AttState.TYPE_IMG) {
			holder.att_image_iv.setVisibility(View.VISIBLE);
			String url = "";
			if (!Util.isNullOrEmpty(rec.localPath)) {
				url = "file://" + rec.localPath;
			} else {
				url = ImageFetcherFectory.HTTP_BASE + "/Attachment/DownloadPic/" + rec.fileid;
			}
			imageLoader.displayImage(url, holder.att_image_iv,options);
			holder.att_name_tv.setText(rec.fileName);
			holder.attSize.setText(rec.fileSize);
			int wc = context.getResources().getColor(R.color.white);
			holder.att_name_tv.setTextColor(wc);
			holder.attSize.setTextColor(wc);
			holder.attTime.setTextColor(wc);
			holder.bottom_info_ll.setBackgroundResource(R.drawable.shape_black_gradient_bg);
		} else {
			// The icon is picked from the file name joined with its extension.
			holder.att_icon_iv.setVisibility(View.VISIBLE);
			int fileType=FileListActivity.getCircleSmallImageId(rec.fileName+rec.fileext);		
			holder.att_icon_iv.setImageResource(fileType);
			holder.att_name_tv.setText(rec.fileName);
			holder.attSize.setText(rec.fileSize);
		}
		// position is the index captured when the view was added. It stays valid after other
		// removals because entries are never taken out of the list.
		holder.delete_att_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (onItemClickableListener != null) {
					onItemClickableListener.onItemDeleteButtonClick(arg0, position);
				}
			}
		});
		holder.att_container_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (onItemClickableListener != null) {
					onItemClickableListener.onItemClick(arg0, position);
				}
			}
		});
	}

	/**
	 * Rebuilds every view from the list; call it after setList or after changing isDel flags.
	 */
	public void init() {
		uiGroupViews.removeAllViews();
		fillView();
	}

	/**
	 * Counts every entry, including those marked deleted.
	 */
	public int getCount() {
		return mList.size();
	}

	public Attachment getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Does nothing when no view has this id, for example a deleted attachment.
	 */
	public void updateVoiceTimeTip(int position,String timeTip) {
		View view = getChildView(position);
		if(view!=null) {
			TextView tv = (TextView) view.findViewById(R.id.attTime);
			tv.setText(timeTip);
		}
	}


	/**
	 * Puts each voice attachment's full duration back into its time text. Deleted entries are
	 * looked up too, but no view is found for them.
	 */
	public void resetAllVoiceTime() {

		playPosition = -1;

		for (int p = 0; p < mList.size(); p++) {
			Attachment info = mList.get(p);
			if(info.fileType == AttState.TYPE_MEDIA_VOICE) {
				updateVoiceTimeTip(p,Util.formatTimeLength(info.timeLength));
			}
		}
	}


	/**
	 * Shows the progress text in the name field, replacing the file name until the view is
	 * rebuilt.
	 */
	public void updatePercentTip(int position,String percentTip) {
		View view = getChildView(position);
		if(view!=null) {
			TextView tv = (TextView) view.findViewById(R.id.att_name_tv);
			tv.setText(percentTip);
		}
	}

	/**
	 * After appending, the new attachment's index is size minus one, which becomes its view id.
	 */
	public void add(Attachment rec) {
		mList.add(rec);
		addView(rec,mList.size() -1);
	}

	/**
	 * The view's tag is the same Attachment object held in the list, so setting isDel here hides
	 * it on the next init. The listener is told only when a view was found. Once the container is
	 * empty the list is cleared, so later additions start again at index 0.
	 */
	public void remove(int position) {
		synchronized (mList) {
			View cv = getChildView(position);
			if(cv!=null) {
				uiGroupViews.removeView(cv);
				Attachment info = (Attachment)cv.getTag();
				info.isDel = 1;
				if (onAttachmentListener != null) {
					onAttachmentListener.onAttachmentDel(position);
				}
			}

			if (uiGroupViews.getChildCount() == 0)
				mList.clear();
		}
	}

	/**
	 * Linear scan that returns the first child whose id equals the given position, or null if none
	 * matches.
	 */
	private View getChildView(int id) {
		View result = null;
		int count = uiGroupViews.getChildCount();
		for(int i = 0;i < count; i++) {
			View view = uiGroupViews.getChildAt(i);
			if(view.getId() == id) {
				result = view;
				break;
			}
		}
		return result;
	}



	/**
	 * Returns the live list itself, not a copy; the lock is held only while returning it.
	 */
	public List<Attachment> getList() {
		synchronized (mList) {
			return mList;
		}
	}
}
