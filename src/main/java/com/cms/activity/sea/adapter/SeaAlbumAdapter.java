/*
 * Feeds a two-kind list for one user's album: one profile header row (avatar, name, signature,
 * cover image) and date rows that each stack that day's posts as inner views. Each
 * GroupCircleInfoImps row carries its own viewType, which decides both the layout getView inflates
 * and the branch fillView binds. The header's avatar click opens the logged-in user's own detail
 * screen or another user's friend screen, and only the logged-in user can change the cover. Post
 * clicks open SeaAlbumDetailActivity for a result, so the context must be a SeaAlbumActivity.
 * getMinArticleId reports the smallest article id among date rows.
 */
package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.CircleAlbumSelectDialog;
import com.cms.activity.sea.SeaAlbumActivity;
import com.cms.activity.sea.SeaAlbumDetailActivity;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.SeaPersonalDetailActivity;
import com.cms.activity.sea.widget.MultiAvatarView;
import com.cms.adapter.BaseAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SeaAlbumAdapter extends BaseAdapter<SeaAlbumAdapter.GroupCircleInfoImps, SeaAlbumAdapter.ItemHolder>
{
	/**
	 * Must equal the number of distinct viewType values; row types 0 and 1 both stay below it, as
	 * the list framework requires.
	 */
	private final int TYPE_COUNT = 2;
	public final static int TYPE_ARTICLE = 0;// 资讯加载//普通item
	public final static int TYPE_MYINFODETAIL = 1;// my资讯信息

	/**
	 * Shows the default background for an empty or failed URI, caches in memory and on disk, and
	 * honours EXIF rotation; used for video thumbnails.
	 */
	DisplayImageOptions options;
	private TextForTextToImage textContentParser;
	/**
	 * Logged-in user's id, read once at construction; compared with the header user's id to pick
	 * own-profile behaviour.
	 */
	private int iUserId = 0;
	private Context context;
	private final int TEXT_COLOR = 0xff2a74be;
	/**
	 * Set true by the cover loader after a successful load; while true, fillView skips painting
	 * the default cover before each new load.
	 */
	public boolean isAlbumLoaded;// 背景是否已经加载
	private OnTakePhotoButtonClickListener onTakePhotoButtonClickListener;
	/**
	 * Built fresh on each cover click by the logged-in user.
	 */
	private CircleAlbumSelectDialog circleAlbumSelectDialog;

	public void setOnTakePhotoButtonClickListener(OnTakePhotoButtonClickListener onTakePhotoButtonClickListener)
	{
		this.onTakePhotoButtonClickListener = onTakePhotoButtonClickListener;
	}

	/**
	 * The user id is read from XmppManager here, so it must be logged in before the adapter is
	 * created.
	 */
	public SeaAlbumAdapter(Context context)
	{
		super(context);
		this.context = context;
		textContentParser = new TextForTextToImage(context);
		iUserId = XmppManager.getInstance().getUserId();

		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg).showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

	}

	/**
	 * Ids are plain positions, so they change whenever rows are inserted or removed.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		GroupCircleInfoImps info = getItem(position);
		int indexType = info.viewType;
		return indexType;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		boolean isEnable = true;
		if (getItemViewType(position) == TYPE_MYINFODETAIL)
		{
			isEnable = false;
		}
		return isEnable;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position)
	{
		View view = null;
		ItemHolder holder = new ItemHolder();
		if (getItemViewType(position) == TYPE_MYINFODETAIL)
		{
			view = View.inflate(mContext, R.layout.sea_album_myinfo_item, null);
			holder.ivUserHead = (ImageView) view.findViewById(R.id.ivUserHead);
			holder.nick_name = (TextView) view.findViewById(R.id.nick_name);
			holder.personalized_signature = (TextView) view.findViewById(R.id.personalized_signature);
			holder.album_null_ll = (RelativeLayout) view.findViewById(R.id.album_null_ll);
			holder.album_null = (TextView) view.findViewById(R.id.album_null);
			holder.top_bg_iv = (ImageView) view.findViewById(R.id.top_bg_iv);
		}
		else
		{
			view = View.inflate(mContext, R.layout.fragment_sea_album_item, null);
			holder.day_tv = (TextView) view.findViewById(R.id.day_tv);
			holder.month_tv = (TextView) view.findViewById(R.id.month_tv);
			holder.container_ll = (LinearLayout) view.findViewById(R.id.container_ll);
			holder.take_photo_ll = (LinearLayout) view.findViewById(R.id.take_photo_ll);
			holder.common_item_ll = (LinearLayout) view.findViewById(R.id.common_item_ll);
			holder.take_photo_iv = (ImageView) view.findViewById(R.id.take_photo_iv);
			// Kept so fillView can switch the row between horizontal and vertical.
			holder.rootView = (LinearLayout) view;
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * When true, tapping the header avatar just finishes the hosting activity instead of opening a
	 * detail screen.
	 */
	private boolean isCanFinishAlbumActivity;

	public void setCanFinishAlbumActivity(boolean isCanFinishAlbumActivity)
	{
		this.isCanFinishAlbumActivity = isCanFinishAlbumActivity;
	}

	OnRefreshListener onRefreshListener;

	public static interface OnRefreshListener
	{
		void onRefreshListener(View refresh_last_item);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	protected void fillView(ItemHolder holder, final GroupCircleInfoImps info, final int position)
	{
		final int viewType = getItemViewType(position);
		if (viewType == TYPE_MYINFODETAIL)
		{

			// The sex-based default is set first, so it remains when the avatar URL is empty.
			holder.ivUserHead.setImageResource(getHeadResId(info.userInfo.getSex()));
			if (!Util.isNullOrEmpty(info.userInfo.getAvatar()))
			{	
				if(iUserId == info.userInfo.getUserId())
				{
					loadUserImageHeader(info.userInfo.getAvatar(), holder.ivUserHead, info.userInfo.getSex());
				}
                else
                {
                		loadUserImageHeader(info.userInfo.getAvatar(), holder.ivUserHead, info.userInfo.getSex());
                }
			}
			holder.ivUserHead.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The context is cast to Activity here, so the adapter must be built with an
					// Activity.
					if (isCanFinishAlbumActivity)
					{
						((Activity) context).finish();
					}
					else
					{
						// 点击信息头像　填充该头像用户的基本信息
						if (iUserId == info.userInfo.getUserId())
						{
							UserInfoImpl mUserInfoImpl = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
							Intent intent = new Intent(context, SeaPersonalDetailActivity.class);
							intent.putExtra("mUserInfoImpl", mUserInfoImpl);
							context.startActivity(intent);
						}
						else
						{
							// A stored friend record is reused and marked as a friend; otherwise a
							// record is built from the header's user info, so the friend screen
							// opens either way.
							ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
							SeaFirendInfoImpl seaFirendInfoImpl = provider.getSeaFirendInfoImplBy(info.userInfo.getUserId());
							if (seaFirendInfoImpl != null)
							{
								seaFirendInfoImpl.isyYourFriendUser = 1;
							}
							else
							{
								seaFirendInfoImpl = new SeaFirendInfoImpl();
								seaFirendInfoImpl.setAvatar(info.userInfo.getAvatar());
								seaFirendInfoImpl.setFriendusername(info.userInfo.getUserName());
								seaFirendInfoImpl.setFriendrealname(info.userInfo.getRealname());
								seaFirendInfoImpl.setSex(info.userInfo.getSex());
								seaFirendInfoImpl.setFrienduserid(info.userInfo.getUserId());
							}
							// Tells the friend screen it came from an album, so its own album can
							// finish rather than stack another.
							seaFirendInfoImpl.isCanFinishAlbumActivity = true;
							Intent intent = new Intent();
							intent.setClass(context, SeaFriendDetailActivity.class);
							intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
							context.startActivity(intent);
						}
					}

				}
			});
			// Falls back nickname, then real name, then user name; for example an empty nickname
			// and real name "Li" shows "Li".
			String name = info.userInfo.getNickname();
			if (Util.isNullOrEmpty(name))
			{
				name = info.userInfo.getRealname();
				if (Util.isNullOrEmpty(name))
				{
					name = info.userInfo.getUserName();
				}
			}
			holder.nick_name.setText(name);
			holder.personalized_signature.setText(info.userInfo.getDescription());
			// A count of 1 means the list holds only this header, so the no-posts message is
			// shown.
			if (getCount() == 1)
			{
				holder.album_null_ll.setVisibility(View.VISIBLE);
				holder.album_null.setText("该好友还没有任何动态");
			}
			else
			{
				holder.album_null_ll.setVisibility(View.GONE);
			}
			holder.top_bg_iv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Other users' covers ignore clicks; only the logged-in user gets the
					// change-cover dialog.
					if (iUserId == info.userInfo.getUserId())
					{
						circleAlbumSelectDialog = new CircleAlbumSelectDialog(mContext);
						circleAlbumSelectDialog.showChangeCoverDialog();
					}
				}
			});

			if (!isAlbumLoaded)
			{
				holder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
			}
			// The cover URL is the HTTP base plus albumbg; a null bitmap or a failure falls back
			// to the default cover.
			imageLoader.loadImage(ImageFetcherFectory.HTTP_BASE + info.userInfo.albumbg, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{

					holder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					if (loadedImage != null)
					{
						isAlbumLoaded = true;
						Drawable drawable = new BitmapDrawable(loadedImage);
						holder.top_bg_iv.setBackgroundDrawable(drawable);
					}
					else
					{
						holder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{

				}
			});

		}
		else
		{
			holder.day_tv.setText("" + info.day);
			holder.month_tv.setText(info.month);

			// Visibility, orientation and layout params are reset on every bind so nothing from an
			// earlier item on the same holder remains.
			holder.common_item_ll.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.container_ll.setLayoutParams(lp);
			holder.container_ll.removeAllViews();

			holder.take_photo_ll.setVisibility(View.VISIBLE);
			holder.take_photo_iv.setVisibility(View.GONE);
			holder.rootView.setOrientation(LinearLayout.HORIZONTAL);
			// The add-button row shows "今天" with the camera icon and 10dp padding on three sides.
			if (info.isAddBtn == 1)
			{
				holder.day_tv.setText("今天");
				holder.month_tv.setText("");
				holder.rootView.setPadding(Util.dp2Pixel(mContext, 10), Util.dp2Pixel(mContext, 10), Util.dp2Pixel(mContext, 10), 0);
				holder.take_photo_iv.setVisibility(View.VISIBLE);
			}
			// Checked after the add-button case, so when both flags are 1 the date column is still
			// hidden and the posts go under it with a 60dp indent.
			if (info.isToday == 1)
			{
				holder.take_photo_ll.setVisibility(View.GONE);
				holder.day_tv.setText(null);
				holder.month_tv.setText(null);
				// The margin goes on the params object already given to container_ll above.
				lp.leftMargin = Util.dp2Pixel(mContext, 60);
				holder.rootView.setOrientation(LinearLayout.VERTICAL);
			}
			holder.take_photo_ll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clicks are dropped when no listener was set.
					if (onTakePhotoButtonClickListener != null)
					{
						onTakePhotoButtonClickListener.onClicked();
					}
				}
			});

			// Posts are appended to container_ll, which was emptied above.
			generateInnerLayoutView(holder.container_ll, info, position);
		}

	}

	public static interface OnTakePhotoButtonClickListener
	{
		public void onClicked();
	}

	private void generateInnerLayoutView(LinearLayout container, final GroupCircleInfoImps info, final int position)
	{
		ArrayList<SeaCircleInfoImpl> list = info.circleInfos;
		if (list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				final SeaCircleInfoImpl item = list.get(i);
				View child = View.inflate(mContext, R.layout.fragment_sea_album_item_inner, null);
				RelativeLayout inner_rl = (RelativeLayout) child.findViewById(R.id.inner_rl);
				// With several posts each inner view is stretched to full width.
				if (list.size() > 1)
				{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					inner_rl.setLayoutParams(lp);
				}

				RelativeLayout image_rl = (RelativeLayout) child.findViewById(R.id.image_rl);
				MultiAvatarView multiAvatarView = (MultiAvatarView) child.findViewById(R.id.multiAvatarView);
				ImageView picView = (ImageView) child.findViewById(R.id.pic_iv);
				TextView content_tv = (TextView) child.findViewById(R.id.content_tv);
				ImageView videoplay_iv = (ImageView) child.findViewById(R.id.videoplay_iv);
				videoplay_iv.setVisibility(View.GONE);
				container.addView(child);

				// All three parts start hidden and are shown only when the post has text or
				// attachments.
				image_rl.setVisibility(View.GONE);
				multiAvatarView.setVisibility(View.GONE);
				content_tv.setVisibility(View.GONE);

				if (!Util.isNullOrEmpty(item.seacontent))
				{
				    content_tv.setVisibility(View.VISIBLE);
					
					// 分享内容：去掉分享前缀，只取"|@|"之前的文字
					if (item.seacontent.indexOf("@@.@@Share") != -1)
					{
						String content = "";
						String[] tt = item.seacontent.split("\\|\\|");
						if (tt.length > 2)
						{
							content = tt[2];
							if (item.seacontent.length() >= "@@.@@Share||来自网络的分享||".length())
							{
								content = item.seacontent.substring("@@.@@Share||来自网络的分享||".length(), item.seacontent.length());
							}
						}
						if(content!=null){
							// When "|@|" is present, only the part before the first "|@|" is
							// shown: "hi|@|x" becomes "hi".
							int n = content.indexOf("|@|"); 
							if(n!=-1){
								String[] aa = content.split("\\|@\\|");
								if(aa!=null && aa.length > 0)
									content = aa[0];
							}
							content_tv.setText(content);
						}
				    }else{
						content_tv.setText(item.seacontent); 
				    }
				}
				// The text background is cleared only for posts with attachments.
				if (item.atts != null && item.atts.size() > 0)
				{
					// 取消颜色
                    content_tv.setBackgroundColor(Color.TRANSPARENT);
					// Only the first attachment decides between a picture grid and a video
					// thumbnail.
					Attachment att = item.atts.get(0);
					String fileext = att.fileext;
					// The counter is checked after each add, so at most four paths are passed: the
					// break fires when j reaches 4.
					if (!".mp4".equals(fileext))
					{
						final int MAX_AVATAR = 3;
						int j = 0;
						multiAvatarView.setVisibility(View.VISIBLE);
						List<String> avatarts = new ArrayList<String>();
						for (Attachment t : item.atts)
						{
							avatarts.add(t.path);
							j++;
							if (j > MAX_AVATAR)
								break;
						}

						if (avatarts.size() > 0)
						{
							multiAvatarView.setAvatarUrls(avatarts);
						}
					}
					else
					{
						// Video: the thumbnail of the first attachment is shown with the play icon
						// over it.
						image_rl.setVisibility(View.VISIBLE);
						videoplay_iv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + att.path, picView, options);
					}
				}
				child.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						Intent intent = new Intent();
						intent.setClass(context, SeaAlbumDetailActivity.class);
						// The user id comes from SeaAlbumActivity, so any other context fails this
						// cast; itemPosition is the date row's position, not the post's index
						// within it.
						intent.putExtra("userId", ((SeaAlbumActivity) context).getUserId());
						intent.putExtra("articleId", item.circleId);
						intent.putExtra("itemPosition", position);
						((Activity) context).startActivityForResult(intent, 20001);
					}
				});
			}
		}
	}

	/**
	 * Skips the header and add-button rows; with no other rows it returns Integer.MAX_VALUE. For
	 * example, group minimums 50 and 42 give 42.
	 */
	public int getMinArticleId()
	{
		int minId = Integer.MAX_VALUE;
		for (GroupCircleInfoImps ginfo : getList())
		{
            if(ginfo.viewType != TYPE_MYINFODETAIL && ginfo.isAddBtn == 0)
			minId = Math.min(minId, ginfo.groupMinArticleId);
		}
		return minId;
	}

	/**
	 * Holds the views of either layout; getView sets one group per row type.
	 */
	class ItemHolder 
	{
		TextView day_tv;
		TextView month_tv;
		TextView today_tv;
		public LinearLayout container_ll;
		LinearLayout take_photo_ll;
		public ImageView take_photo_iv;
		LinearLayout rootView;

		// 我的信息详情的界面控件
		LinearLayout common_item_ll;
		public ImageView ivUserHead;
		TextView nick_name;
		ImageView top_bg_iv;
		TextView personalized_signature;
		RelativeLayout album_null_ll;
		TextView album_null;

		TextView refresh_last_item;

	}

	/**
	 * One list row: the header uses viewType and userInfo, and date rows use day, month, flags and
	 * circleInfos.
	 */
	public static class GroupCircleInfoImps
	{
        public int viewType;
        public UserInfoImpl userInfo;
		/**
		 * 1 marks the row that offers the take-photo button.
		 */
		public int isAddBtn;
		//日 月
		public int day;
		public String month;
		
		public int isToday;// 是否为今天
		
		/**
		 * Smallest article id in this row's posts, read by getMinArticleId.
		 */
		public int groupMinArticleId;

		public ArrayList<SeaCircleInfoImpl> circleInfos = new ArrayList<SeaCircleInfoImpl>();

	}
}
