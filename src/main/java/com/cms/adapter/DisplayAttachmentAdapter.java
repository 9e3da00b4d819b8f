/*
 * Shows a list of attachments as rows by overriding the two BaseAdapter hooks. getView inflates a
 * row and keeps its child views in an ItemHolder stored as the row's tag, and fillView writes one
 * Attachment into a holder, choosing the icon and the size and time text by file type. Clicks and
 * long clicks on a row are passed with the row's position to the OnItemClickableListener, if one
 * is set. playPosition marks the row that is playing, and that row shows the attachment's timeTip
 * in place of its formatted length.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.common.Util;

public class DisplayAttachmentAdapter extends BaseAdapter<Attachment, DisplayAttachmentAdapter.ItemHolder> {

	/**
	 * -1 marks that no row is playing, because it can never equal a row position.
	 */
	private int playPosition = -1;
	private final Context context;
	private OnItemClickableListener onItemClickableListener;

	public DisplayAttachmentAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public void setOnItemClickableListener(
			OnItemClickableListener onItemClickableListener) {
		this.onItemClickableListener = onItemClickableListener;
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	/**
	 * The id is the position itself, so an item's id changes whenever items before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		View view = mInflater.inflate(R.layout.activity_display_attachment_item, null);
		itemHolder.att_icon_iv = (ImageView) view.findViewById(R.id.att_icon_iv);
		itemHolder.att_name_tv = (TextView) view.findViewById(R.id.att_name_tv);
		itemHolder.tip_tv = (TextView) view.findViewById(R.id.tip_tv);
		itemHolder.attSize = (TextView) view.findViewById(R.id.attSize);
		itemHolder.attTime = (TextView) view.findViewById(R.id.attTime);
		itemHolder.container = view;
		view.setTag(itemHolder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, final Attachment info, final int position) {
		// The size label is made visible again first, because a holder hidden here for an
		// attachment with no size may later be bound to one that has a size.
		holder.attSize.setVisibility(View.VISIBLE);
		if (info.fileType == AttState.TYPE_MEDIA_VEDIO) {// 视频
			holder.att_icon_iv.setImageResource(R.drawable.attach_shipin);
			if(info.fileSize==null){
				holder.attSize.setVisibility(View.GONE);
			}else {
				holder.attSize.setText(info.fileSize);
			}
			holder.att_name_tv.setText(info.fileName);
			holder.attTime.setText(Util.formatTimeLength(info.timeLength));
		} else if (info.fileType == AttState.TYPE_MEDIA_VOICE) {// 音频
			holder.att_icon_iv.setImageResource(R.drawable.attach_yuyin);
			if(info.fileSize==null){
				holder.attSize.setVisibility(View.GONE);
			}else {
				holder.attSize.setText(info.fileSize);
			}
			holder.att_name_tv.setText(info.fileName);
			holder.attTime.setText(Util.formatTimeLength(info.timeLength));
		} else {
			// For attachments that are neither video nor voice, the icon is picked from the file
			// name and the time label is blanked.
			int fileType = FileListActivity.getSmallImageId(info.fileName);
			holder.attTime.setText("");
			holder.att_icon_iv.setImageResource(fileType);
			holder.att_name_tv.setText(info.fileName);
			holder.attSize.setText(info.fileSize);
		}

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onItemClickableListener != null) {
					onItemClickableListener.onItemClick(arg0, position);
				}
			}
		});

		holder.container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onItemClickableListener != null) {
					onItemClickableListener.onItemLongClick(v, position);
				}
				// Returning false leaves the long press unconsumed, so Android can still deliver
				// the ordinary click when the finger lifts, and onItemClick may then follow
				// onItemLongClick.
				return false;
			}
		});

		holder.tip_tv.setText(info.loaddingtip);
		
		// This overrides the time text set above for the playing row only, so with playPosition 2,
		// row 2 shows timeTip and every other row keeps its formatted length.
		if (playPosition == position) {
			holder.attTime.setText(info.timeTip);
		}
	}

	/**
	 * Holds the row's child views, found once in getView, so fillView can skip findViewById.
	 */
	class ItemHolder {
		TextView att_name_tv;
		TextView tip_tv;
		ImageView att_icon_iv;
		TextView attSize;
		TextView attTime;
		View container;
	}

	public interface OnItemClickableListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);

		void onItemClick2(View view, int position);
	}
}
