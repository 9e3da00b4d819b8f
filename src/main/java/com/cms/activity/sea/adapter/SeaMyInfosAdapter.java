/*
 * Adapter that turns friend-circle notification entries into list rows, where each row is either a
 * paging footer that shows loading progress or a content entry. A content entry shows an avatar, a
 * name, like or reply text, a thumbnail of the first attachment and a formatted time. getView
 * inflates a row, caches its child views in an ItemHolder and wires the footer's retry tap.
 * fillView then shows one of the two containers and fills it from a SeaFriendCircleNewInfo.
 * Tapping a thumbnail opens either a video player or an image viewer, and footer rows are reported
 * as disabled so they do not take item clicks.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleNewInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SeaMyInfosAdapter extends BaseAdapter<SeaFriendCircleNewInfo, SeaMyInfosAdapter.ItemHolder> {

	private Context context;
	private TextForTextToImage textContentParser;
	private int iUserId;
	/**
	 * Called when the footer text is tapped; may stay null, in which case the tap does nothing.
	 */
	private SeaOtherWlingusersAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

	/*********************** 监听 ***********************/

	/**
	 * 加载更多点击监听
	 */
	public SeaOtherWlingusersAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(SeaOtherWlingusersAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	/*********************** 重写父类 ***********************/

	/**
	 * 构造函数
	 */
	public SeaMyInfosAdapter(Context context) {
		super(context);
		this.context = context;
		// Read once here, so a later change of the logged-in user is not seen by this adapter.
		iUserId = XmppManager.getInstance().getUserId();
		textContentParser = new TextForTextToImage(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		// A new row is inflated on every call, with no parent, and its holder is stored as the
		// view's tag.
		View convertView = View.inflate(context, R.layout.sea_myinfos_item, null);
		ItemHolder holder = new ItemHolder();
		holder.iv_avator = (CircularImage) convertView.findViewById(R.id.iv_avator);
		holder.iv_right_pic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
		holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
		holder.zan_iv = (ImageView) convertView.findViewById(R.id.zan_iv);
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
		holder.videoplay_iv = (ImageView) convertView.findViewById(R.id.videoplay_iv);
		holder.tv_zan_content = (TextView) convertView.findViewById(R.id.tv_zan_content);

		holder.content_container = (ViewGroup) convertView.findViewById(R.id.content_container);
		holder.loading_container = (ViewGroup) convertView.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) convertView.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) convertView.findViewById(R.id.loading_text);

		// The field is read at click time, so a listener set after rows exist still receives taps.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(ItemHolder holder, SeaFriendCircleNewInfo seaFriendCircleNewInfo, int position) {
		// itemType 1 marks the paging footer; every other value is treated as a content entry.
		if (seaFriendCircleNewInfo.itemType == 1) {
			// 显示加载中条目
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			// loadingState 1 hides the footer entirely, -1 shows only the text (no spinner) for a
			// tap-to-retry state, and any other value shows the spinner together with the text.
			if (seaFriendCircleNewInfo.loadingState == 1) {
				// 加载完成
				holder.loading_container.setVisibility(View.GONE);
			} else if (seaFriendCircleNewInfo.loadingState == -1) {
				// 加载失败，点击重新加载
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(seaFriendCircleNewInfo.loadingText);
			} else {
				// 加载中
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(seaFriendCircleNewInfo.loadingText);
			}
		} else {
			// 显示正常内容条目
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			//设置头像
			holder.iv_avator.setImageResource(getHeadResId(seaFriendCircleNewInfo.sex));
			if (!Util.isNullOrEmpty(seaFriendCircleNewInfo.avatar)) {
				loadUserImageHeader(seaFriendCircleNewInfo.avatar, holder.iv_avator, seaFriendCircleNewInfo.sex);
			}

			holder.tv_user_name.setText(seaFriendCircleNewInfo.realname);
			// All three optional text views are hidden first, then exactly one branch below makes
			// its own view visible.
			holder.zan_iv.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.GONE);
			holder.tv_zan_content.setVisibility(View.GONE);
			// messagetype 0 is treated as a like and any other value as a reply.
			if (seaFriendCircleNewInfo.messagetype == 0) {
				//文字点赞
				holder.zan_iv.setVisibility(View.VISIBLE);
				SeaChatAttsInfo attsInfo = seaFriendCircleNewInfo.seaChatAttsInfo;
				if (attsInfo != null) {
					List<SeaChatAttInfo> atts = attsInfo.atts;
					if (atts != null && atts.size() > 0) {//附件不为空
					}

				}
				if (!Util.isNullOrEmpty(seaFriendCircleNewInfo.seacontents)) {
					// Like text is shown only when there is no attachment, since the thumbnail
					// then represents the liked post.
					if (attsInfo == null || attsInfo.atts == null || attsInfo.atts.size() <= 0) {//附件为空
						holder.tv_zan_content.setVisibility(View.VISIBLE);

						// Share payloads are split on "||" and the third field is taken, then cut
						// at the first "|@|". For example, "x||y||Title|@|link" yields "Title".
						// With fewer than three fields the text stays empty.
						if (seaFriendCircleNewInfo.seacontents.indexOf("@@.@@Share") != -1) {
							String content = "";
							String[] tt = seaFriendCircleNewInfo.seacontents.split("\\|\\|");
							if (tt.length > 2)
								content = tt[2];
							if (content != null && content.indexOf("|@|") != -1) {
								String[] aa = content.split("\\|@\\|");
								if (aa != null && aa.length > 0)
									content = aa[0];
							}
							holder.tv_zan_content.setText(content);
						} else {
							holder.tv_zan_content.setText(seaFriendCircleNewInfo.seacontents);
						}
					}
				}
			} else {
				//文字回复
				holder.tv_content.setVisibility(View.VISIBLE);
				// commandisdel 1 replaces the reply with a fixed deleted notice on a light gray
				// background.
				if (seaFriendCircleNewInfo.commandisdel == 1) {
					holder.tv_content.setText("这条评论已删除");
					holder.tv_content.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
				} else {
					holder.tv_content.setText(textContentParser.replace(seaFriendCircleNewInfo.messagetext));
				}
			}
			// Thumbnail and play icon start hidden, and only the first attachment is ever shown.
			holder.iv_right_pic.setVisibility(View.GONE);
			holder.videoplay_iv.setVisibility(View.GONE);
			SeaChatAttsInfo attsInfo = seaFriendCircleNewInfo.seaChatAttsInfo;
			if (attsInfo != null) {
				List<SeaChatAttInfo> atts = attsInfo.atts;
				if (atts != null && atts.size() > 0) {
					holder.iv_right_pic.setVisibility(View.VISIBLE);
					final SeaChatAttInfo att = atts.get(0);
					final String fileext = att.attachmentfileext;
					//判断是否是视频
					if (".mp4".equals(fileext)) {
						holder.videoplay_iv.setVisibility(View.VISIBLE);
					}
					// The thumbnail path is relative and uses msg_item_image as its placeholder
					// drawable.
					loadImage("/Attachment/DownloadPic/" + att.attachmentfileId, holder.iv_right_pic, R.drawable.msg_item_image);
					holder.iv_right_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (".mp4".equals(fileext)) {
								// The video URL is made absolute with the HTTP base, while the
								// image viewer below gets a relative path.
								String httpBase = ImageFetcherFectory.getHttpBase(mContext);
								String downloadUrl = httpBase + "/Attachment/DownloadFile/" + att.attachmentfileId;

								Intent intent = new Intent(context, PlayVideoActivity.class);
								intent.putExtra("VEDIO_PATH", downloadUrl);
								context.startActivity(intent);

							} else {
								//点击大图查看
								ArrayList<String> picUrlList = new ArrayList<>();
								// The file extension is passed as a type query parameter on the
								// image download path.
								picUrlList.add("/Attachment/DownloadFile/" + att.attachmentfileId + "?type=" + fileext);
								//switch to show image activity
								Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
								// A single-entry list is opened at index 0, tagged with its source
								// through the intentfrom extra.
								intent.putExtra("pic_position", 0);
								intent.putExtra("pic_list", picUrlList);
								intent.putExtra("intentfrom", "SeaCircleAdapter");
								context.startActivity(intent);
							}
						}
					});
				}
			}

			//设置时间
			Calendar now = Calendar.getInstance();
			try {
				// createtime must match Util.DATE_FORMAT; on any failure the exception is printed
				// and tv_times keeps whatever text it had.
				Date d = Util.DATE_FORMAT.parse(seaFriendCircleNewInfo.createtime);
				now.setTime(d);
				String time = Util.showTime3(now, null);
				holder.tv_times.setText(time);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 并非所有条目都可用（加载条目不可点击）
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled for each position.
		return false;
	}

	/**
	 * 是否可用
	 */
	@Override
	public boolean isEnabled(int position) {
		// Footer rows (itemType 1) are disabled so they do not react as list items; position must
		// be a valid index into mList.
		return mList.get(position).itemType != 1;
	}

	/*********************** 内部类 ***********************/

	public class ItemHolder {
		CircularImage iv_avator;
		ImageView iv_right_pic;
		TextView tv_user_name;
		ImageView zan_iv;
		TextView tv_content;
		TextView tv_times;
		ImageView videoplay_iv;
		TextView tv_zan_content;

		/**
		 * These two containers are toggled as a pair by fillView, so exactly one of them is
		 * visible, except when a finished footer hides both.
		 */
		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}
}
