/*
 * Shows the attachments being edited as rows with an icon, name, size and, for video and voice, a
 * duration, and sends taps on a row's name or delete icon to one listener with that row's
 * position. getView inflates a row and caches its widgets in an ItemHolder stored as the view's
 * tag. fillView resets those widgets and fills them from one Attachment. The status tips can
 * replace the name text, and playPosition picks the one row whose time field shows timeTip.
 * Attachments sit in a synchronized LinkedList, and remove and getList lock on that list.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.common.Util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EditAttachmentAdapter extends BaseAdapter<Attachment, EditAttachmentAdapter.ItemHolder> {

	class ItemHolder {
		View container;
		ImageView att_icon_iv;
		ImageView delete_att_iv;
		TextView att_name_tv;
		TextView attSize;
		TextView attTime;
	}

	public interface OnItemClickableListener {
		void onItemClick(View view, int position);

		void onItemClick2(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private OnItemClickableListener onItemClickableListener;

	public void setOnItemClickableListener(OnItemClickableListener onItemClickableListener) {
		this.onItemClickableListener = onItemClickableListener;
	}

	/**
	 * Fakes a click on the first row with a null view, so onItemClick implementations must accept
	 * a null view; nothing happens when no listener is set or the list is empty.
	 */
	public void performOnItemClick() {
		if (this.onItemClickableListener != null && mList != null && mList.size() != 0) {
			this.onItemClickableListener.onItemClick(null, 0);
		}
	}

	private final Context context;

	public EditAttachmentAdapter(final Context context) {
		super(context);
		this.context = context;
		// Wrapping the list lets other threads change it; remove and getList lock this same
		// object.
		this.mList = Collections.synchronizedList(new LinkedList<Attachment>());
	}

	/**
	 * -1 means no row is playing, because no position matches it in fillView.
	 */
	private int playPosition = -1;

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after a removal.
		return position;
	}

	@Override
	protected View getView(final int position) {
		final ItemHolder itemHolder = new ItemHolder();
		View rootView = mInflater.inflate(R.layout.activity_edit_attachment_item, null);
		itemHolder.att_icon_iv = (ImageView) rootView.findViewById(R.id.att_icon_iv);
		itemHolder.delete_att_iv = (ImageView) rootView.findViewById(R.id.delete_att_iv);
		itemHolder.att_name_tv = (TextView) rootView.findViewById(R.id.att_name_tv);
		itemHolder.attSize = (TextView) rootView.findViewById(R.id.attSize);
		itemHolder.attTime = (TextView) rootView.findViewById(R.id.attTime);
		itemHolder.container = rootView;
		rootView.setTag(itemHolder);
		return rootView;
	}

	@Override
	protected void fillView(final ItemHolder holder, Attachment info, final int position) {
		// Size and time are cleared first, so non-media rows, which never set the time, show it
		// empty instead of text left from an earlier fill.
		holder.att_icon_iv.setBackgroundResource(0);
		holder.attSize.setText("");
		holder.attTime.setText("");
		if (info.fileType == AttState.TYPE_MEDIA_VEDIO) {
			holder.att_icon_iv.setImageResource(R.drawable.attach_shipin);
			holder.attSize.setText(info.fileSize);
			holder.att_name_tv.setText(info.fileName);
			holder.attTime.setText(Util.formatTimeLength(info.timeLength));
		} else if (info.fileType == AttState.TYPE_MEDIA_VOICE) {
			holder.att_icon_iv.setImageResource(R.drawable.attach_yuyin);
			holder.attSize.setText(info.fileSize);
			holder.att_name_tv.setText(info.fileName);
			holder.attTime.setText(Util.formatTimeLength(info.timeLength));

		} else {
			// The icon is chosen from the name joined with the extension.
			int fileType = FileListActivity.getSmallImageId(info.fileName + info.fileext);
			holder.att_icon_iv.setImageResource(fileType);
			holder.att_name_tv.setText(info.fileName);
			holder.att_name_tv.setText(info.fileName);
			holder.attSize.setText(info.fileSize);
		}
		// The listeners are rebuilt on each fill, so each captures the position being shown now.
		holder.delete_att_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickableListener != null) {
					onItemClickableListener.onItemClick2(v, position);
				}
			}
		});
		holder.att_name_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickableListener != null) {
					onItemClickableListener.onItemClick(v, position);
				}
			}
		});
		// This runs after the name is set, so during upload or download, or after either fails,
		// loaddingtip replaces the file name.
		if (info.state == AttState.STATE_UPLOADING || info.state == AttState.STATE_UPLOAD_FAIL || info.state == AttState.STATE_DOWNLOADING || info.state == AttState.STATE_DOWNLOAD_FAIL) {
			holder.att_name_tv.setText(info.loaddingtip);
		}
		// With playPosition 2, only row 2 shows timeTip, in place of its formatted length.
		if (playPosition == position)
			holder.attTime.setText(info.timeTip);

	}

	/**
	 * 更新列表中某个子视图的状态提示文本
	 * 
	 * @param mListView
	 * @param position
	 * @param tip
	 */
	public void updateAttTip(ListView mListView, int position, String tip) {
		// getChildAt counts visible children, not adapter positions, so position must be relative
		// to the first visible row; an off-screen index gives null and the tip is skipped.
		ViewGroup view = (ViewGroup) mListView.getChildAt(position);
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.att_name_tv);
			tv.setText(tip);
		}
	}

	@Override
	public void remove(int index) {
		synchronized (mList) {
			mList.remove(index);
		}
	}

	@Override
	public List<Attachment> getList() {
		synchronized (mList) {
			// The live list is returned and the lock is released on return, so callers that
			// iterate it must synchronize on it themselves.
			return mList;
		}
	}

}
