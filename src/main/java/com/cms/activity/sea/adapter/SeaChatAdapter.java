/*
 * Binds chat message records to list rows, choosing each row's layout from the record's
 * precomputed viewType and filling it as text, shared link, file, audio, video, image, tip or
 * friend recommendation. Every bind also installs click, touch and long-press handlers. Touch
 * handlers store the raw screen point in rawX/rawY, and the long-press handlers that follow read
 * it to place a context menu for copy, collect, recall or delete. Download progress text and
 * voice-playing state live in chatPercentCache under message-id keys, so a rebound row can restore
 * them and visible rows can be updated in place through listView. Delete and recall go through
 * submitOperate, which on success refreshes the list and sends a broadcast.
 */
package com.cms.activity.sea.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.ViewImageDetailActivity;
import com.cms.activity.fragment.TalkContextMenu;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.request.BaseSeaAsyncTask.OnRequestEvent;
import com.cms.activity.sea.request.SubmitCollectionsTask;
import com.cms.activity.sea.request.SubmitOperateChatMessageTask;
import com.cms.adapter.AtUsersParase;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DefaultSureDialog;
import com.cms.base.widget.DefaultSureDialog.OnPositiveButtonClickListener;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl.MSGTYPE;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaCollectionInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SeaChatAdapter extends BaseAdapter<SeaChatMessageInfoImpl, ChatViewType.ItemHolder>
{

	/**
	 * Callback for taps on audio and video icons and on the file container; it receives the
	 * adapter position and the bound record.
	 */
	public interface OnFileItemClickListener
	{
		void fileItemClickListener(int position, SeaChatMessageInfoImpl chatMessageInfo);
	}

	/**
	 * While null, audio and video icon taps do nothing and fillView never installs a click handler
	 * on file_container.
	 */
	private OnFileItemClickListener onFileItemClickListener;
	private final TextForTextToImage textContentParser;
	private BaseViewTypes chatViewType;
	/**
	 * Keys are messageid + "_chat" for progress text and messageid + "_voice_chat" for the
	 * voice-playing marker; both are read back in fillView when a row is rebound.
	 */
	private ChatPercentCache chatPercentCache;
	private Context context;
	/**
	 * Shown in the video icon before any thumbnail arrives, and kept if no thumbnail can be found.
	 */
	private Drawable defaultVideoDrawable;
	private final ImageFetcher imageFetcher;
	/**
	 * Square request size for video thumbnails: a quarter of the window width, e.g. 1080 px wide
	 * gives 270 × 270.
	 */
	private int PICWIDTH;
	protected UIReplyBarView uiReplyBarView;
	/**
	 * Needed so getUpdateItemView and getVoiceItemView can map a message to its on-screen child
	 * view.
	 */
	private ListView listView;
	/**
	 * Copied into every collection request built from the long-press menus.
	 */
	private int module;
	private String keyword;
	/**
	 * Read once at construction; compared with senduserid to decide whether recall is offered and
	 * which profile path an avatar tap takes.
	 */
	private int iUserId;

	private SubmitOperateChatMessageTask submitOperateChatMessageTask;

	public void setOnHeadLongClickListener(OnHeadLongClickListener onHeadLongClickListener)
	{
		this.onHeadLongClickListener = onHeadLongClickListener;
	}

	public interface OnHeadLongClickListener
	{
		void onHeadLongClick(String recieverUserName);
	}

	/**
	 * Receives the sender's display name on an avatar long press; it is never called for the
	 * current user's own messages or for sender id 0.
	 */
	private OnHeadLongClickListener onHeadLongClickListener;

	/**
	 * The ListView passed here must be the one showing this adapter, because its visible range and
	 * child indexes are used to update rows in place.
	 */
	public SeaChatAdapter(Context context, UIReplyBarView uiReplyBarView, ListView listView, int module)
	{
		super(context);
		this.context = context;
		this.uiReplyBarView = uiReplyBarView;
		this.listView = listView;
		this.chatViewType = new ChatViewType(context);
		this.textContentParser = new TextForTextToImage(context);
		this.chatPercentCache = new ChatPercentCache();
		this.defaultVideoDrawable = context.getResources().getDrawable(R.drawable.default_video);
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.PICWIDTH = Util.getWindowSize(context)[0] / 4;

		this.module = module;
		iUserId = XmppManager.getInstance().getUserId();
	}

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * Ids equal positions, so an item's id changes whenever insertBefore prepends rows.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Prepends records; each existing item's position grows by list.size(). No
	 * notifyDataSetChanged call is made here.
	 */
	public void insertBefore(List<SeaChatMessageInfoImpl> list)
	{
		mList.addAll(0, list);
	}

	/**
	 * Appends records after the current last item; like insertBefore, it makes no notify call
	 * itself.
	 */
	public void insertAfter(List<SeaChatMessageInfoImpl> list)
	{
		mList.addAll(list);
	}

	public void setOnFileItemClickListener(OnFileItemClickListener onFileItemClickListener)
	{
		this.onFileItemClickListener = onFileItemClickListener;
	}

	/**
	 * The stored viewType must lie between 0 and getViewTypeCount() - 1, as ListView requires for
	 * view recycling.
	 */
	@Override
	public int getItemViewType(int position)
	{
		SeaChatMessageInfoImpl item = getItem(position);
		return item.viewType;
	}

	@Override
	public int getViewTypeCount()
	{
		return chatViewType.getCount();
	}

	@Override
	protected View getView(int position)
	{
		int viewType = getItemViewType(position);
		View view = chatViewType.getView(viewType);
		return view;
	}

	/**
	 * Only the progress and voice cache is emptied by this override; mList is not touched here.
	 */
	@Override
	public void clear()
	{
		chatPercentCache.clear();
	}

	static String avatarPath = null;

	/**
	 * Rows are recycled, so each branch resets visibility, text and listeners that an earlier
	 * message of the same view type may have left behind.
	 */
	@Override
	protected void fillView(ChatViewType.ItemHolder holder, final SeaChatMessageInfoImpl info, final int position)
	{

		String httpBase = ImageFetcherFectory.getHttpBase(context);
		if (avatarPath == null)
		{
			avatarPath = httpBase + "/Attachment/DownloadFile/" + info.senduserAvatar;
		}
		final int viewType = getItemViewType(position);

		Log.e("msgType1", "" + info.msgType);
		// A value of 0 means the date header is shown; any other value hides it.
		if (info.isShowDate == 0)
		{
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(info.displayDate);
		}
		else
		{
			holder.tvSendTime.setVisibility(View.GONE);
		}
		if (info.msgType == MSGTYPE.TYPE_TEXT)
		{
			String content = info.messagetext;
			AtUsersParase atParase = new AtUsersParase(mContext, uiReplyBarView, holder.tvContent);
			// View type 1 is the outgoing text row, which is drawn in white.
			if (viewType == 1)// 文字发送方
			{
				atParase.setTextColor(Color.WHITE);
			}
			atParase.parses(content);
			holder.tvContent.setVisibility(View.VISIBLE);
			// Runs after atParase.parses has set the TextView, so emoticon replacement works on
			// the already @-parsed text.
			holder.tvContent.setText(this.textContentParser.replace(holder.tvContent.getText()));

			// Share views are hidden first so a recycled row from a shared link does not keep its
			// preview.
			holder.web_content_rl.setVisibility(View.GONE);
			holder.tvShare.setVisibility(View.GONE);
			// A share message is split on "||". For "@@.@@Share||来自网络的分享||T|@|S|@|img|@|url", strs
			// has at least three parts, so the payload becomes everything after the fixed header,
			// "T|@|S|@|img|@|url".
			if (!Util.isNullOrEmpty(content) && content.indexOf("@@.@@Share") != -1)
			{
				holder.tvShare.setVisibility(View.VISIBLE);
				holder.tvShare.setText("来自网络的分享");
				final String[] strs = content.split("\\|\\|");
				if (strs != null && strs.length > 2)
				{
					content = strs[2];
					String Header = "@@.@@Share||来自网络的分享||";
					// The payload is cut by the header's length rather than taken from strs[2], so
					// any further "||" inside it is kept.
					if (info.messagetext.length() >= Header.length())
					{
						content = info.messagetext.substring(Header.length(), info.messagetext.length());
					}
					if (!Util.isNullOrEmpty(content))
					{
						holder.tvContent.setVisibility(View.GONE);
						holder.web_content_rl.setVisibility(View.VISIBLE);
						holder.webimg_iv.setVisibility(View.GONE);
						holder.web_content_rl.setOnClickListener(null);
						// The payload is split on "|@|" into title, summary, image URL and link,
						// in that order; for the example above t has four parts.
						final String[] t = content.split("\\|@\\|");
						// With a single part, only the summary is shown, without a title or image.
						if (t.length == 1)
						{
							holder.webtitle_tv.setVisibility(View.GONE);
							holder.webimg_iv.setVisibility(View.GONE);
							// The pattern "\\s*" removes every whitespace character, including
							// inner spaces, so "a b" is shown as "ab".
							holder.webcontent_tv.setText(Util.isNullOrEmpty(t[0]) ? null : t[0].replaceAll("\\s*", "").trim());
						}
						else
						{
							holder.webtitle_tv.setVisibility(View.VISIBLE);
							if (t.length > 0)
								holder.webtitle_tv.setText(Util.isNullOrEmpty(t[0]) ? null : t[0].replaceAll("\\s*", "").trim());
							if (t.length > 1)
								holder.webcontent_tv.setText(Util.isNullOrEmpty(t[1]) ? null : t[1].replaceAll("\\s*", "").trim());
							// The preview image is shown only when a third part exists and is
							// non-empty.
							if (t.length > 2 && !Util.isNullOrEmpty(t[2]))
							{
								holder.webimg_iv.setVisibility(View.VISIBLE);
								imageLoader.displayImage(t[2], holder.webimg_iv, options);
							}
							// A click handler is attached only when a fourth part exists.
							// Otherwise the listener stays null, because it was cleared earlier in
							// this bind.
							if (t.length > 3)
							{
								holder.web_content_rl.setOnClickListener(new OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										try
										{
											Uri uri = Uri.parse(t[3]);
											Intent i = new Intent(Intent.ACTION_VIEW, uri);
											context.startActivity(i);
										}
										catch (Exception e)
										{
											// Any failure to parse or open the link, such as no
											// app handling ACTION_VIEW, shows a toast instead.
											Toast.makeText(context, "无法打开网址！", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}
								});
							}
						}
					}
				}
			}
		}
		else if (info.msgType == MSGTYPE.TYPE_FILE)
		{ // 文件
			Log.e("msgType2", "" + info.msgType);
			// View type 2 is the incoming file row and uses the incoming icon; all other file rows
			// use the outgoing icon.
			if (viewType == 2)// 文件接收方
			{
				holder.file_iv.setImageResource(R.drawable.msg_item_file);
			}
			else
			{
				holder.file_iv.setImageResource(R.drawable.msg_item_file_to);
			}
			holder.tvContent.setText(this.textContentParser.replace(info.att.fileName));
			long length = info.att.fileLength;
			// The formatted length comes back as number and unit, which are joined for display.
			String[] t = FileListActivity.getFormatFilesLength(length);
			holder.file_length.setText(t[0] + t[1]);
		}
		else if (info.msgType == MSGTYPE.TYPE_AUDIO)
		{
			// The unread dot is hidden first because the row may be recycled; it is shown again
			// only for unread incoming audio.
			if (holder.unread_point != null)
				holder.unread_point.setVisibility(View.GONE);

			// A non-null entry means this message's voice is playing. The static icon is then left
			// alone so the running animation is not replaced when the row is rebound.
			String voiceStart = chatPercentCache.get(info.messageid + "_voice_chat");
			if (voiceStart == null)
			{
				// View type 4 is the incoming audio row.
				if (viewType == 4)
				{// 语音接收方
					holder.file_iv.setImageResource(R.drawable.chat_voice_icon_other);
					if (info.isread == 0)
					{
						holder.unread_point.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					holder.file_iv.setImageResource(R.drawable.chat_voice_icon_self);
				}
				// The view type is stored in the tag so animiVoiceDrawable can pick incoming or
				// outgoing drawables without the record.
				holder.file_iv.setTag(viewType);
			}
			// Any exception here, including a null att, is only logged, and the previous duration
			// text stays on the recycled row.
			try
			{
				long length = info.att.timeLength;
				holder.file_length.setText(Util.formatTimeLength(length));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			holder.file_iv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (onFileItemClickListener != null)
					{
						onFileItemClickListener.fileItemClickListener(position, info);
					}
				}
			});
		}
		else if (info.msgType == MSGTYPE.TYPE_VEDIO)
		{
			try
			{
				long length = info.att.timeLength;
				holder.file_length.setText(Util.formatTimeLength(length));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Thumbnail source in order of preference: a local "<localPath>.jpg" file, then a
			// frame decoded from the local video, then the remote att.path.
			String imgPath = info.att.path;
			Log.i("ChatMessageViewAdapter", "imgPath: " + imgPath);
			Bitmap videoBmp = null;
			try
			{
				if (info.att.localPath != null)
				{
					File f = new File(info.att.localPath + ".jpg");
					if (f.exists())
					{
						imgPath = "file:///" + info.att.localPath + ".jpg";
					}
					else
					{
						File f1 = new File(info.att.localPath);
						if (f1.exists())
						{
							// The frame is decoded synchronously during binding by
							// createVideoThumbnail, which returns null on any failure.
							videoBmp = createVideoThumbnail(info.att.localPath);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}

			// The placeholder is set before loading so a recycled row never shows the previous
			// message's thumbnail.
			holder.file_iv.setImageDrawable(defaultVideoDrawable);
			if (videoBmp != null)
			{
				holder.file_iv.setImageBitmap(videoBmp);
			}
			else if (imgPath != null)
			{
				ImageFetcherParam data = new ImageFetcherParam(PICWIDTH, PICWIDTH, imgPath, ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.file_iv, defaultVideoDrawable);
			}
			holder.file_iv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (onFileItemClickListener != null)
					{
						onFileItemClickListener.fileItemClickListener(position, info);
					}
				}
			});
		}
		else if (info.msgType == MSGTYPE.TYPE_IMAGE)
		{
			// Images are always requested at a fixed 230 × 230, unlike the width-based size used
			// for video.
			int attImageWidth = 230;
			int attImageHeight = 230;
			Drawable attDefaultImage = null;
			// View type 8 is the incoming image row; other image rows use the outgoing
			// placeholder.
			if (viewType == 8)
			{// 图片接收方
				attDefaultImage = mContext.getResources().getDrawable(R.drawable.msg_item_image);
			}
			else
			{
				attDefaultImage = mContext.getResources().getDrawable(R.drawable.msg_item_image_to);
			}
			String imgPath = info.att.path;
			Log.i("ChatMessageViewAdapter", "imgPath: " + imgPath);
			try
			{
				if (info.att.localPath != null)
				{
					File f = new File(info.att.localPath);
					if (f.exists())
					{
						imgPath = "file:///" + info.att.localPath;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The tap opens the image viewer with the URLs of all image attachments in the
			// adapter. The tapped view's screen position and size are passed as extras, and
			// overridePendingTransition(0, 0) turns off the default activity animation. The cast
			// requires mContext to be an Activity.
			holder.file_iv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					List<String> datas = getAdapterImageUrls();
					Intent intent = new Intent(mContext, ViewImageDetailActivity.class);
					intent.putExtra("pic_list", (ArrayList) datas);
					intent.putExtra("pic_position", position);
					intent.putExtra("defalutUrl", info.att.path + "?type=" + info.att.fileext);
					int[] location = new int[2];
					v.getLocationOnScreen(location); // 获取在屏幕上的绝对坐标
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", v.getWidth());
					intent.putExtra("height", v.getHeight());
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(0, 0);
				}
			});

			ImageFetcherParam data = new ImageFetcherParam(attImageWidth, attImageHeight, imgPath, ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.file_iv, attDefaultImage);
		}
		else if (info.msgType == MSGTYPE.TIP)
		{ // 提示消息
			// For recalled messages, the replacement text is written into the record itself, so
			// later binds and collection requests see the notice rather than the original text.
			if (info.isrecall == 1)
			{
				if (iUserId == info.senduserid)
				{
					info.messagetext = "你撤回了一条消息";
				}
				else
				{
					info.messagetext = info.sendusername + "撤回了一条消息";
				}
			}
			String content = info.messagetext;
			AtUsersParase atParase = new AtUsersParase(mContext, uiReplyBarView, holder.tvContent);
			// View type 10 is drawn in white.
			if (viewType == 10)// 提示
			{
				atParase.setTextColor(Color.WHITE);
			}
			atParase.parses(content);
			holder.tvContent.setText(this.textContentParser.replace(holder.tvContent.getText()));
		}
		else if (info.msgType == MSGTYPE.FRIEND_RECOMMEND)
		{ // 朋友推荐
			String content = info.messagetext;
			holder.tvContent.setText(content);
			// Opens the detail screen for the recommended user, identified by originid rather than
			// by the sender.
			holder.lookhiscard_tv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
					seaFirendInfoImpl.setFrienduserid(info.originid);
					Intent intent = new Intent();
					intent.setClass(context, SeaFriendDetailActivity.class);
					intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
					context.startActivity(intent);
				}
			});
		}

		// Text, tip and recommendation rows never get this container click. It is also skipped
		// entirely when no file listener is set.
		if (info.msgType != MSGTYPE.TYPE_TEXT && info.msgType != MSGTYPE.TIP && info.msgType != MSGTYPE.FRIEND_RECOMMEND && onFileItemClickListener != null)
		{
			holder.file_container.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onFileItemClickListener.fileItemClickListener(position, info);
				}
			});
		}

		// The sender label is hidden by default. In group messages it shows "我" for the current
		// user's own messages or the display name for others, and it is never shown for tips.
		holder.sendUserName_tv.setVisibility(View.GONE);
		if (info.isgroupmsg > 0)
		{
			if (ChatViewType.isSelfView(info.senduserid) && info.msgType != MSGTYPE.TIP)
			{
				// 如果别人是接收者
				holder.sendUserName_tv.setVisibility(View.VISIBLE);
				holder.sendUserName_tv.setText("我");
			}
			else if (info.msgType != MSGTYPE.TIP)
			{
				holder.sendUserName_tv.setVisibility(View.VISIBLE);
				holder.sendUserName_tv.setText(info.getDisplayName());
			}
		}

		// Restores cached download progress after a rebind, because the row's TextView may have
		// been recycled since updateItemViewPercent last wrote to it.
		String percent = chatPercentCache.get(info.messageid + "_chat");
		if (percent != null && holder.download_tip != null)
		{
			holder.download_tip.setText(percent);
		}

		// Recommendation rows show the app icon as avatar and clear the click listener, so a
		// recycled row cannot open a profile.
		if (info.msgType == MSGTYPE.FRIEND_RECOMMEND)
		{
			holder.sendUserName_tv.setVisibility(View.VISIBLE);
			holder.ivAvator.setOnClickListener(null);
			holder.ivAvator.setImageResource(R.drawable.ic_launcher);
		}
		else
		{
			if (ChatViewType.isSelfView(info.senduserid))
			{
				// 如果自己是发送者
				if (!Util.isNullOrEmpty(info.senduserAvatar))
				{
					loadUserImageHeader(info.senduserAvatar, holder.ivAvator, info.senduserSex);
				}
				else
				{
					holder.ivAvator.setImageResource(getHeadResId(info.senduserSex));
				}
			}
			else
			{
				if (!Util.isNullOrEmpty(info.senduserAvatar))
				{
					loadUserImageHeader(info.senduserAvatar, holder.ivAvator, info.senduserSex);
				}
				else
				{
					holder.ivAvator.setImageResource(getHeadResId(info.senduserSex));
				}
			}
			holder.ivAvator.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// The long press is consumed (returns true) even when it is ignored, i.e. for
					// sender id 0, for no listener, or for the current user.
					if (onHeadLongClickListener != null && info.senduserid != 0)
					{
						int myId = XmppManager.getInstance().getUserId();
						if (myId != info.senduserid)
						{
							onHeadLongClickListener.onHeadLongClick(info.getDisplayName());
						}
					}
					return true;
				}
			});
			holder.ivAvator.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The sender is looked up in the local friends table; a missing entry becomes
					// a new record that holds only the user id.
					ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
					SeaFirendInfoImpl seaFirendInfoImpl = provider.getSeaFirendInfoImplBy(info.senduserid);
					// For the current user, isyYourFriendUser is always set to 1. For others it is
					// set to 1 only when a local friend record was found.
					if (info.senduserid == iUserId)
					{
						if (seaFirendInfoImpl == null)
						{
							seaFirendInfoImpl = new SeaFirendInfoImpl();
							seaFirendInfoImpl.setFrienduserid(info.senduserid);
						}
						seaFirendInfoImpl.isyYourFriendUser = 1;
						seaFirendInfoImpl.isCanFinishAlbumActivity = true;
						Intent intent = new Intent();
						intent.setClass(context, SeaFriendDetailActivity.class);
						intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
						context.startActivity(intent);
					}
					else
					{
						if (seaFirendInfoImpl == null)
						{
							seaFirendInfoImpl = new SeaFirendInfoImpl();
							seaFirendInfoImpl.setFrienduserid(info.senduserid);
						}
						else
						{
							seaFirendInfoImpl.isyYourFriendUser = 1;
						}
						seaFirendInfoImpl.isCanFinishAlbumActivity = true;
						Intent intent = new Intent();
						intent.setClass(context, SeaFriendDetailActivity.class);
						intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
						context.startActivity(intent);
					}
				}
			});
		}

		// Tip rows get no text menu. The copied content is captured at bind time, after @-parsing
		// and emoticon replacement.
		if (holder.tvContent != null && info.msgType != MSGTYPE.TIP)
		{
			final String content = holder.tvContent.getText().toString();
			holder.tvContent.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Returns false so the event continues to long-click detection; the stored
					// point places the context menu opened next.
					rawX = (int) event.getRawX();
					rawY = (int) event.getRawY();
					return false;
				}
			});
			holder.tvContent.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// The menu shows copy, collect, recall (only on the user's own messages) and
					// delete, in that order.
					List<Integer> ids = new ArrayList<Integer>();
					ids.add(R.id.textview_content_menu_copy);
					ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
					if (info.senduserid == iUserId)
					{
						ids.add(R.id.textview_menu_chexiao);
					}
					ids.add(R.id.textview_content_menu_delete);
					TalkContextMenu contextMenu = new TalkContextMenu(mContext, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
					contextMenu.setOnContentMenuItemClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							int resid = v.getId();
							if (resid == R.id.textview_reply_content_menu_addenshrineinfo)
							{ // 加入收藏

								SubmitCollectionsTask.DoCollection doCollection = new SubmitCollectionsTask.DoCollection(mContext);
								doCollection.isaddcollection = 1;
								SeaCollectionInfo cinfo = new SeaCollectionInfo();
								cinfo.collectiontxt = info.messagetext;// 将消息内容加入收藏夹
								cinfo.module = module;
								// Text collections use type 1. The friend id is the sender when
								// the sender is the current user, otherwise the receiver.
								cinfo.type = 1;
								if (ChatViewType.isSelfView(info.senduserid))
								{
									cinfo.frienduserid = info.senduserid;
								}
								else
								{
									cinfo.frienduserid = info.receiveuserid;
								}
								cinfo.serianuml = info.messageid;
								doCollection.seaCollectionInfo = cinfo;
								doCollection.execute();

							}
							else if (resid == R.id.textview_content_menu_copy)
							{
								// 得到剪贴板管理器
								ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
								if (content == null || "".equals(content))
								{
									Toast.makeText(mContext, "内容为空", Toast.LENGTH_SHORT).show();
								}
								else
								{
									ClipData mClipData = ClipData.newPlainText("data", content);
									cmb.setPrimaryClip(mClipData);
									Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
								}
							}
							else if (resid == R.id.textview_content_menu_delete)
							{
								// Delete passes del = 1 and recall = 0, which shows a progress
								// dialog and removes the record on success.
								submitOperate(position, info, 1, 0);
							}
							else if (resid == R.id.textview_menu_chexiao)
							{
								// Recall is allowed within 2 × 60 × 1000 = 120000 ms of sendtime,
								// parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone. A
								// message sent at 10:00:00 and recalled at 10:02:01 gives a
								// difference of 121000, so the dialog is shown and nothing is
								// sent.
								long ct = System.currentTimeMillis();
								DateFormat fsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								try
								{
									long lt = fsdf.parse(info.sendtime).getTime();
									long dif = ct - lt;
									long t = 2 * 60 * 1000;
									if (dif > t)
									{
										DefaultSureDialog dialog = new DefaultSureDialog(context, R.style.defaultPageDialog, R.layout.default_chat_dialog_context);
										dialog.setTitle("提示");
										dialog.setMessage("您可以撤回2分钟内的消息！");
										dialog.setPositiveButton(new OnPositiveButtonClickListener()
										{

											@Override
											public void onClick()
											{

											}
										});
										dialog.show();
										return;
									}
								}
								catch (ParseException e)
								{
									e.printStackTrace();
								}
								submitOperate(position, info, 0, 1);
							}
						}
					});
					contextMenu.setRawX(rawX);
					contextMenu.setRawY(rawY);
					contextMenu.setMarginRight(0);
					contextMenu.show(v, v.getHeight());
					// Returns false, so the long press is not marked as consumed.
					return false;
				}
			});
		}

		if (holder.file_iv != null)
		{
			holder.file_iv.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					rawX = (int) event.getRawX();
					rawY = (int) event.getRawY();
					return false;
				}
			});
			holder.file_iv.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// The icon menu offers only collect and, for the user's own messages, recall;
					// copy and delete are not included.
					List<Integer> ids = new ArrayList<Integer>();
					ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
					if (info.senduserid == iUserId)
					{
						ids.add(R.id.textview_menu_chexiao);
					}
					TalkContextMenu contextMenu = new TalkContextMenu(mContext, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
					contextMenu.setOnContentMenuItemClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							int resid = v.getId();
							if (resid == R.id.textview_reply_content_menu_addenshrineinfo)
							{ // 加入收藏
								SubmitCollectionsTask.DoCollection doCollection = new SubmitCollectionsTask.DoCollection(mContext);
								doCollection.isaddcollection = 1;
								SeaCollectionInfo cinfo = new SeaCollectionInfo();
								cinfo.collectiontxt = info.messagetext;
								cinfo.module = module;
								// Attachment collections use type 2 and carry the attachment id,
								// which requires att to be non-null.
								cinfo.type = 2;
								if (ChatViewType.isSelfView(info.senduserid))
								{
									cinfo.frienduserid = info.senduserid;
								}
								else
								{
									cinfo.frienduserid = info.receiveuserid;
								}
								cinfo.serianuml = info.messageid;
								cinfo.attachids = "" + info.att.id;
								doCollection.seaCollectionInfo = cinfo;
								doCollection.execute();

							}
							else if (resid == R.id.textview_menu_chexiao)
							{
								long ct = System.currentTimeMillis();
								DateFormat fsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								try
								{
									long lt = fsdf.parse(info.sendtime).getTime();
									long dif = ct - lt;
									long t = 2 * 60 * 1000;
									if (dif > t)
									{
										DefaultSureDialog dialog = new DefaultSureDialog(context, R.style.defaultPageDialog, R.layout.default_chat_dialog_context);
										dialog.setTitle("提示");
										dialog.setMessage("您可以撤回2分钟内的消息！");
										dialog.setPositiveButton(new OnPositiveButtonClickListener()
										{

											@Override
											public void onClick()
											{

											}
										});
										dialog.show();
										return;
									}
								}
								catch (ParseException e)
								{
									e.printStackTrace();
								}
								submitOperate(position, info, 0, 1);
							}
						}
					});
					contextMenu.setRawX(rawX);
					contextMenu.setRawY(rawY);
					contextMenu.setMarginRight(0);
					contextMenu.show(v, v.getHeight());
					// Unlike the text menu, this long press is consumed.
					return true;
				}
			});
		}

		if (holder.file_container != null)
		{
			holder.file_container.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					rawX = (int) event.getRawX();
					rawY = (int) event.getRawY();
					return false;
				}
			});
			holder.file_container.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					List<Integer> ids = new ArrayList<Integer>();
					// The container menu offers collect only, and always uses the receiver as the
					// friend id, whoever sent the message.
					ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
					TalkContextMenu contextMenu = new TalkContextMenu(mContext, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
					contextMenu.setOnContentMenuItemClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (v.getId() == R.id.textview_reply_content_menu_addenshrineinfo)
							{ // 加入收藏

								SubmitCollectionsTask.DoCollection doCollection = new SubmitCollectionsTask.DoCollection(mContext);
								doCollection.isaddcollection = 1;
								SeaCollectionInfo cinfo = new SeaCollectionInfo();
								cinfo.collectiontxt = info.messagetext;
								cinfo.module = module;
								cinfo.type = 2;
								cinfo.frienduserid = info.receiveuserid;
								cinfo.serianuml = info.messageid;
								cinfo.attachids = "" + info.att.id;
								Log.e("info.att.id", "" + info.att.id);
								doCollection.seaCollectionInfo = cinfo;
								doCollection.execute();
							}
						}
					});
					contextMenu.setRawX(rawX);
					contextMenu.setRawY(rawY);
					contextMenu.setMarginRight(0);
					contextMenu.show(v, v.getHeight());
					return false;
				}
			});
		}

	}
	
	/**
	 * Collects "path?type=ext" for every attachment with fileType 4, in list order. This matches
	 * the defalutUrl format passed when an image is tapped.
	 */
	private List<String> getAdapterImageUrls()
	{
		List<String> urls = new ArrayList<String>();
		List<SeaChatMessageInfoImpl> msgs = getList();
		for (int i = 0; i < msgs.size(); i++)
		{
			SeaChatMessageInfoImpl m = getItem(i);
			if (m.att != null && m.att.fileType == 4)
			{
				urls.add(m.att.path + "?type=" + m.att.fileext);
			}
		}
		return urls;
	}

	private int rawX;
	private int rawY;

	/**
	 * Both cache mutators lock on the adapter, so progress updates and voice-state changes do not
	 * interleave. A null value removes the key instead of storing null.
	 */
	private synchronized void updatePercentCache(String key, String value)
	{
		if (value == null)
		{
			chatPercentCache.remove(key);
		}
		else
		{
			chatPercentCache.put(key, value);
		}
	}

	private synchronized void removePercent(String key)
	{
		chatPercentCache.remove(key);
	}

	/**
	 * Updates the visible row if any, then the cache, so a row scrolled into view later shows the
	 * same text. A null tip clears the view text and the cache entry.
	 */
	public void updateItemViewPercent(long chatId, String tip)
	{
		TextView updateView = getUpdateItemView(chatId);
		if (updateView != null)
		{
			updateView.setText(tip);
		}
		updatePercentCache(chatId + "_chat", tip);
	}

	/**
	 * Both the range check and the child index add one to the message position. For example, with
	 * the first visible position at 5 and the message at position 6, the check uses 7 and the
	 * child index is 2. For an unknown id the sentinel plus one is still far below any visible
	 * position, so null is returned.
	 */
	private TextView getUpdateItemView(long chatId)
	{
		int firstVisiablePosition = this.listView.getFirstVisiblePosition();
		int lastVisiablePosition = this.listView.getLastVisiblePosition();
		int position = getItemPosition(chatId);
		View view = null;
		if ((position + 1 >= firstVisiablePosition) && (position + 1 <= lastVisiablePosition))
		{
			view = listView.getChildAt((position - firstVisiablePosition) + 1);
			if (view != null)
			{
				TextView percentView = (TextView) view.findViewById(R.id.download_tip);
				return percentView;
			}
		}
		return null;
	}

	/**
	 * Linear scan returning the first record with the id. When none matches it returns a large
	 * negative sentinel that can never fall in a visible range.
	 */
	private int getItemPosition(long chatId)
	{
		List<SeaChatMessageInfoImpl> msgsInfo = getList();
		if (msgsInfo != null)
		{
			for (int i = 0; i < msgsInfo.size(); i++)
			{
				SeaChatMessageInfoImpl msgInfo = msgsInfo.get(i);
				if (msgInfo.messageid == chatId)
				{
					return i;
				}
			}
		}
		return Integer.MIN_VALUE + 1;
	}

	/**
	 * The cache is updated before the view so that a row bound later shows the same playing state.
	 * Only a currently visible row is changed here.
	 */
	public void animiVoiceDrawable(boolean isStart, long chatId)
	{
		if (isStart)
		{
			updatePercentCache(chatId + "_voice_chat", "start");
		}
		else
		{
			removePercent(chatId + "_voice_chat");
		}

		ImageView view = getVoiceItemView(chatId);
		if (view != null)
		{
			// A null tag means the row was bound while playing and its tag was never set in that
			// bind; in that case the drawable is left unchanged.
			Integer viewType = (Integer) view.getTag();
			if (viewType != null)
			{
				if (viewType == 4)
					view.setImageResource(R.drawable.chat_from_voice_bg);
				else
					view.setImageResource(R.drawable.chat_to_voice_bg);

				// The cast assumes both voice background resources are animation drawables.
				// Stopping before starting restarts the animation from its first frame.
				AnimationDrawable animDrawable = (AnimationDrawable) view.getDrawable();
				if (isStart && animDrawable != null)
				{
					if (animDrawable.isRunning())
					{
						animDrawable.stop();
					}
					animDrawable.start();
				}
				else
				{
					// On stop, the static icon replaces the animation. The animation object
					// fetched earlier is then stopped if still running.
					if (viewType == 4)
						view.setImageResource(R.drawable.chat_voice_icon_other);
					else
						view.setImageResource(R.drawable.chat_voice_icon_self);

					if (animDrawable != null && animDrawable.isRunning())
					{
						animDrawable.stop();
					}
				}
			}
		}
	}

	/**
	 * Unlike getUpdateItemView, the range check uses the position itself while the child index
	 * still adds one. With the first visible position at 5 and the message at 6, this gives child
	 * index 2.
	 */
	private ImageView getVoiceItemView(long chatId)
	{
		int firstVisiablePosition = this.listView.getFirstVisiblePosition();
		int lastVisiablePosition = this.listView.getLastVisiblePosition();
		int position = getItemPosition(chatId);
		View view = null;
		if ((position >= firstVisiablePosition) && (position <= lastVisiablePosition))
		{
			view = listView.getChildAt((position - firstVisiablePosition) + 1);
			if (view != null)
			{
				ImageView voiceImageView = (ImageView) view.findViewById(R.id.file_iv);
				return voiceImageView;
			}
		}
		return null;
	}

	/**
	 * Only deletion shows the progress dialog; a recall sends the request without one. The request
	 * fields are filled in before request() is called.
	 */
	private void submitOperate(final int position, final SeaChatMessageInfoImpl record, final int del, int recall)
	{
		if (del == 1)
		{
			dialog = new CProgressDialog(context);
			dialog.setMsg("正在执行操作...");
			dialog.show();
		}
		submitOperateChatMessageTask = new SubmitOperateChatMessageTask(context, new OnRequestEvent<Boolean>()
		{
			@Override
			public void onSuccess(Boolean result)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				// On success the list is refreshed for both delete and recall, and the chat
				// receiver broadcast is sent so other screens can reload. A false result only
				// shows a toast.
				if (result)
				{// 成功
					if (del == 1)
					{
						// Removes the bound message object itself rather than a list position.
						mList.remove(record);
					}
					notifyDataSetChanged();
					Intent intent = new Intent("com.cms.activity.sea.ACTION_CHAT_RECEIVER");
					context.sendBroadcast(intent);
				}
				else
				{
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		submitOperateChatMessageTask.isdelmessage = del;
		submitOperateChatMessageTask.isrecallmessage = recall;
		submitOperateChatMessageTask.messageid = record.messageid;
		submitOperateChatMessageTask.request();
	}

	private CProgressDialog dialog;

	/**
	 * Grabs a frame at 31/160 of the video's duration. The duration metadata is in milliseconds
	 * and is multiplied by 1000 for microseconds, so a 10000 ms clip gives 10,000,000 µs and a
	 * frame near 1,937,500 µs. Missing or unparsable duration, or any decoding error, returns
	 * null. The retriever is released in every case.
	 */
	private Bitmap createVideoThumbnail(String filePath)
	{
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(filePath);
			String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long time = Long.parseLong(timeString) * 1000;
			Log.i("TAG", "time = " + time);// 视频时长（微秒）
			bitmap = retriever.getFrameAtTime(31 * time / 160);
		}
		catch (IllegalArgumentException ex)
		{
		}
		catch (RuntimeException ex)
		{
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (RuntimeException | java.io.IOException ex)
			{
			}
		}
		return bitmap;
	}

}
