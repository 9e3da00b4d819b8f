/*
 * Binds recorded attachments to list rows: a fixed audio icon for voice items, or a small video
 * thumbnail built on a background executor for everything else. The thumbnail returns through a
 * Handler created in fillView, which draws it only if the row's image view is still tagged with
 * the same attachment. Each row's duration text is overridden by the upload tip while the item is
 * uploading, and by "播放中" for the row matching playPosition. Taps and long presses are passed to
 * an optional listener with the row position.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.common.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 录音列表适配器
 */
@Deprecated
public class MediaRecordAdapter extends BaseAdapter<Attachment, MediaRecordAdapter.RecordItemHolder>
{
	private final Context mContext;

	/**
	 * May be null; taps and long presses are then ignored.
	 */
	private OnItemClickableListener onItemClickableListener;

	/**
	 * Index of the row shown as playing; -1 matches no row.
	 */
	private int playPosition = -1;

	public MediaRecordAdapter(Context context)
	{
		super(context);
		this.mContext = context;
	}

	public void setOnItemClickableListener(OnItemClickableListener onItemClickableListener)
	{
		this.onItemClickableListener = onItemClickableListener;
	}

	public int getPlayPosition()
	{
		return playPosition;
	}

	public void setPlayPosition(int playPosition)
	{
		this.playPosition = playPosition;
	}

	@Override
	protected View getView(int position)
	{
		RecordItemHolder recItemHolder = new RecordItemHolder();
		View view = mInflater.inflate(R.layout.record_listview_item, null);
		recItemHolder.audio_iv = (ImageView) view.findViewById(R.id.audio_iv);
		recItemHolder.time_length_tv = (TextView) view.findViewById(R.id.time_length_tv);
		recItemHolder.video_play_btn = (ImageView) view.findViewById(R.id.video_play_btn);
		recItemHolder.upload_fail_flag = (ImageView) view.findViewById(R.id.upload_fail_flag);
		recItemHolder.record_item_ll = (LinearLayout) view.findViewById(R.id.record_item_ll);
		view.setTag(recItemHolder);
		return view;
	}

	/**
	 * Replaces the whole contents: the old list is cleared, then the new items are added.
	 */
	@Override
	public void setList(List<Attachment> newList)
	{
		mList.clear();
		addAll(newList);
	}

	public void removeItem(int position)
	{
		remove(position);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void fillView(final RecordItemHolder holder, final Attachment info, final int position)
	{
		// The tag holds the attachment this row now shows. The thumbnail handler compares against
		// it to drop results meant for a different item.
		holder.audio_iv.setTag(info);
		holder.video_play_btn.setVisibility(View.VISIBLE);
		if (info.fileType == AttState.TYPE_MEDIA_VOICE)
		{
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.audio_play);
			holder.audio_iv.setImageDrawable(drawable);
			holder.video_play_btn.setVisibility(View.GONE);
		}
		else
		{
			// Created during binding, so it delivers on the thread that called fillView and
			// applies the bitmap there rather than on the executor thread.
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					// only apply the thumbnail if the row still shows the same item
					if (holder.audio_iv.getTag() == info)
						holder.audio_iv.setImageBitmap((Bitmap) message.obj);
				}
			};
			ThreadUtils.DUAL_THREAD_EXECUTOR.execute(new Runnable()
			{
				@Override
				public void run()
				{
					// With no local path, no message is sent and the image view keeps whatever it
					// last showed.
					if (info.localPath != null)
					{
						try
						{
							Bitmap bmp = ThumbnailUtils.createVideoThumbnail(info.localPath, Images.Thumbnails.MICRO_KIND);
							// Scaled to 30x30 px. On any exception, including when no thumbnail can
							// be produced, the image is cleared.
							Bitmap scaleBmp = Bitmap.createScaledBitmap(bmp, 30, 30, true);
							Message message = handler.obtainMessage(0, position, 0, scaleBmp);
							handler.sendMessage(message);
						}
						catch (Exception e)
						{
							// Sends a null bitmap, which clears the image view if the row still
							// shows this item.
							handler.sendMessage(handler.obtainMessage(0, position, 0, null));
						}
					}
				}
			});
		}

		holder.time_length_tv.setTextColor(Color.BLACK);
		holder.time_length_tv.setText(formatTimeLength(info.timeLength));
		holder.upload_fail_flag.setVisibility(View.GONE);
		if (info.state == AttState.STATE_UPLOAD_FAIL)
		{
			holder.upload_fail_flag.setVisibility(View.VISIBLE);
		}

		holder.record_item_ll.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (onItemClickableListener != null)
					onItemClickableListener.onItemClick(v, position);
			}
		});

		holder.record_item_ll.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (onItemClickableListener != null)
					onItemClickableListener.onItemLongClick(v, position);
				// Returns true, so the long press is reported as consumed.
				return true;
			}
		});

		// These overrides run after the duration is set, so "播放中" wins over the upload tip, which
		// wins over the duration.
		if (info.state == AttState.STATE_UPLOADING)
		{
			holder.time_length_tv.setText(info.loaddingtip);
		}

		if (playPosition == position)
		{
			holder.time_length_tv.setText("播放中");
		}

	}

	/**
	 * Formats milliseconds as minutes:seconds in UTC. For example, 83000 gives
	 * 01:23". Hours are dropped, so 3700000 gives 01:40".
	 */
	private String formatTimeLength(long length)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTimeInMillis(length);
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String ret = sdf.format(cal.getTime()) + "\"";
		return ret;
	}

	public interface OnItemClickableListener
	{
		void onItemClick(View v, int position);

		void onItemLongClick(View v, int position);
	}

	class RecordItemHolder
	{
		ImageView audio_iv;
		TextView time_length_tv;
		ImageView video_play_btn;
		ImageView upload_fail_flag;
		LinearLayout record_item_ll;
	}
}
