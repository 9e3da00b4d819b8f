/*
 * Backs a chat list view by turning each message item into one of fifteen row layouts and binding
 * text, media, file, avatar and long-press menus onto it. getItemViewType picks the layout from
 * the item's content, type code and direction; getView inflates that layout once, caches its child
 * views in a ViewHolder and rebinds them on every call. The list mutators do not refresh the view,
 * so callers must call notifyDataSetChanged themselves. Touch listeners store the last touch point
 * in shared fields that the context menus read to place themselves. Recalling one's own message
 * sends an XMPP request off the UI thread and, on success, rewrites the item as a recall notice.
 */
package com.cms.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.activity_myspace.ViewImageDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.TalkContextMenu;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DefaultSureDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.common.MatchUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.MessageInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MessagePacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * List adapter whose rows all read from the single data list, so positions passed to listeners are
 * indexes into that list at bind time.
 */
public class ChatMessageViewAdapter extends android.widget.BaseAdapter {
    /**
     * Parses the stored message date string; shared by every instance and used from onPostExecute,
     * which runs on the UI thread.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final FragmentActivity context;
    private final int imageSize;
    private final ImageFetcher imageFetcher;
    /**
     * Run over the text already placed in a TextView (and over file names) before it is shown,
     * through its replace method.
     */
    private final TextForTextToImage textContentParser;
    /**
     * Handed to every avatar view on each bind, so setting it later takes effect as rows are
     * rebound.
     */
    private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;
    /**
     * Reassigned on every bind to the default avatar matching the sender's sex code, then used as
     * the fallback for that row's avatar load.
     */
    private Drawable userDefaultImage;
    /**
     * Passed to every AtUsersParase built for text and short-link rows.
     */
    protected UIReplyBarView uiReplyBarView;
    /**
     * Stored as the share source in InnerShareInfo when a message is shared from a context menu.
     */
    private int chatType;
    private OnFileItemClickListener onFileItemClickListener;
     OnUnreadPointListener onUnreadPointListener;
	// 屏幕的宽
	private final int screenWidth;
	// 屏幕的高
	private final int screenHeight;
	/**
	 * A quarter of the screen width in pixels, computed once in the constructor.
	 */
	private int PICWIDTH;
	/**
	 * Shown in video rows before, and as the fallback for, the thumbnail load.
	 */
	private Drawable defaultVideoDrawable;
	
	/**
	 * Placeholder on loading, empty URI and failure, with memory and disk caching and EXIF
	 * orientation; passed only to the web-share preview image load.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader ;
	/**
	 * Progress dialog of the recall task; created in onPreExecute and dismissed in onPostExecute.
	 */
	private CProgressDialog dialog;
	/**
	 * Last raw touch point and avatar width, shared by all rows; whichever view was touched or
	 * bound last supplies the values a newly opened context menu uses.
	 */
	private int rawX,rawY,marginRight;
	/**
	 * Id of the logged-in user, read once from XmppManager when the adapter is built.
	 */
	private int iUserId;
	/**
	 * Formats the display date of a recalled message in a Chinese year-month-day pattern.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
    /**
     * Called with the adapter position and item when a file, media or image row, or a type 6 text
     * row, is tapped.
     */
    public interface OnFileItemClickListener {
        public void fileItemClickListener(int position, AdapterMsgInfo msginfo);
    }

    public interface OnUnreadPointListener {
        public void unreadPointListener(View view);
    }

    /**
     * View type codes; they run 0 through 14 without gaps, which the list requires because
     * getViewTypeCount returns 15 and every type must fall below that count.
     */
    public interface IMsgViewType {
        int IMVT_FROM_MSG = 0;
        int IMVT_TO_MSG = 1;
        int IMVT_FROM_FILE = 2;
        int IMVT_TO_FILE = 3;
        int IMVT_FROM_AUDIO = 4;
        int IMVT_TO_AUDIO = 5;
        int IMVT_FROM_VIDEO = 6;
        int IMVT_TO_VIDEO = 7;
        int IMVT_FROM_IMAGE = 8;
        int IMVT_TO_IMAGE = 9;
        int IMVT_TO_GROUP = 10;
        int IMVT_FROM_GROUP = 11;
        int CALLBACK_MSG = 12;
        int from_ShakeMessage = 13;
        int to_ShakeMessage = 14;
    }




    /**
     * Maps a progress key to the text shown in a row's download tip; keys are the chat id plus
     * "_chat" for general transfers or "_voice_chat" for voice, so chat id 42 gives "42_chat".
     */
    private final Hashtable<String, String> percentCache = new Hashtable<String, String>();// progressbar_percent



    /**
     * Backing list for every row; mutated directly by the methods below and by recallbackMsg.
     */
    List<AdapterMsgInfo> data = new ArrayList<AdapterMsgInfo>();

    /**
     * Only read when a message is shared, so it can be set at any time before a menu is used.
     */
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * The data argument is not kept; rows start empty until addAll, addItem or an insert method
     * fills the list.
     */
    public ChatMessageViewAdapter(FragmentActivity context, List<AdapterMsgInfo> data, int imageSize) {
        this.context = context;
        this.imageSize = imageSize;
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        textContentParser = new TextForTextToImage(context);
        // Index 0 of getWindowSize is taken as width and index 1 as height.
        screenWidth = Util.getWindowSize(context)[0];
        screenHeight = Util.getWindowSize(context)[1];
        PICWIDTH = (int) (Util.getWindowSize(context)[0] / 4);
        defaultVideoDrawable = context.getResources().getDrawable(R.drawable.default_video);
        
        // Display options used only for the web-share preview image.
        options = new DisplayImageOptions.Builder()
        		.showImageOnLoading(R.drawable.common_defalt_bg) 
				.showImageForEmptyUri(R.drawable.common_defalt_bg) 
				.showImageOnFail(R.drawable.common_defalt_bg) .cacheInMemory(true) 
				.cacheOnDisk(true) 
				.considerExifParams(true) 
				.build();
        
        // Shared Universal Image Loader instance; it must be configured elsewhere before
        // displayImage is called.
        imageLoader = ImageLoader.getInstance();

        // Reads the current user id, so the XMPP manager must know the user before the adapter is
        // created.
        iUserId = XmppManager.getInstance().getUserId();
    }

    /**
     * Appends without refreshing; the caller calls notifyDataSetChanged.
     */
    public void addItem(AdapterMsgInfo entity) {
        data.add(entity);
    }

    /**
     * Gives the chat id of entity to the first item whose chat id is negative and stops; no other
     * field of entity is copied, and if no item has a negative id nothing changes.
     */
    public void updateItem(AdapterMsgInfo entity) {
        for (int i = 0; i < data.size(); i++) {
            AdapterMsgInfo info = data.get(i);
            if (info.msgInfoImpl.getChatId() < 0) {
                info.msgInfoImpl.setChatId(entity.msgInfoImpl.getChatId());
                break;
            }
        }
    }

    /**
     * Replaces the whole list with the given items, keeping their order.
     */
    public void addAll(List<AdapterMsgInfo> infos) {
        this.data.clear();
        this.data.addAll(infos);
    }

    /**
     * Prepends the given items in their own order, so every existing position shifts up by
     * list.size().
     */
    public void insertBefore(List<AdapterMsgInfo> list) {
        this.data.addAll(0, list);
    }

    /**
     * Appends the given items after the current last row.
     */
    public void insertAfter(List<AdapterMsgInfo> list) {
        this.data.addAll(list);
    }

    public void setOnFileItemClickListener(OnFileItemClickListener onFileItemClickListener) {
        this.onFileItemClickListener = onFileItemClickListener;
    }

    /**
     * Returns the backing list itself, so edits through it change what the adapter shows.
     */
    public List<AdapterMsgInfo> getList() {
        return data;
    }

    public void clear() {
        this.data.clear();
    }

    public UIReplyBarView getUiReplyBarView() {
        return uiReplyBarView;
    }

    public void setUiReplyBarView(UIReplyBarView uiReplyBarView) {
        this.uiReplyBarView = uiReplyBarView;
    }

    /**
     * Exposes the live table; writes through it bypass the synchronized methods below.
     */
    public Hashtable<String, String> getPercentCache() {
        return percentCache;
    }

    /**
     * A null value removes the key, so a finished transfer falls back to the item's own download
     * tip at the next bind.
     */
    public synchronized void updatePercentCache(String key, String value) {
        if (value == null) {
            percentCache.remove(key);
        } else
            percentCache.put(key, value);
    }

    /**
     * Same effect as updatePercentCache(key, null).
     */
    public synchronized void removePercent(String key) {
        percentCache.remove(key);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AdapterMsgInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are inserted before a row.
        return position;
    }

    /**
     * Chooses the layout from three inputs: whether content is empty, whether it matches the media
     * marker pattern, and the item's type code with its direction (getIsCome of 1 means received,
     * anything else means sent).
     */
    @Override
    public int getItemViewType(int position) {
        int res = IMsgViewType.IMVT_FROM_IMAGE;
        AdapterMsgInfo entity = data.get(position);

        // A message with null or empty content is always treated as an image, received or sent
        // according to getIsCome.
        if (Util.isNullOrEmpty(entity.msgInfoImpl.getContent())) {
            return entity.msgInfoImpl.getIsCome() == 1 ? IMsgViewType.IMVT_FROM_IMAGE : IMsgViewType.IMVT_TO_IMAGE;
        }

        // Content holding two @ signs, any one character and two more @ signs marks an attachment;
        // the type code then picks audio (1), video (2), image (3), share (5 with share content),
        // recall notice (8) or shake (9), and anything else falls to a file row.
        Pattern p1 = Pattern.compile("@@.@@");
        Matcher m = p1.matcher(entity.msgInfoImpl.getContent());
        if (m.find())//过滤@@4@@这样的
        {
            if (entity.msgInfoImpl.getIsCome() == 1) {//别人发的消息
                if (entity.type == 1)//音频
                {
                    res = IMsgViewType.IMVT_FROM_AUDIO;
                } else if (entity.type == 2)//视频
                {
                    res = IMsgViewType.IMVT_FROM_VIDEO;
                } else if (entity.type == 3)//图片
                {
                    res = IMsgViewType.IMVT_FROM_IMAGE;
                } else if (entity.type == 5 && entity.msgInfoImpl.getShareContent() != null) {//分享消息
                    res = IMsgViewType.IMVT_FROM_MSG;
                } else if (entity.type == 8) {
                    res = IMsgViewType.CALLBACK_MSG;
                } else if (entity.type == 9) {
                    res = IMsgViewType.from_ShakeMessage;
                } else {
                    res = IMsgViewType.IMVT_FROM_FILE;
                }
            } else {//自己发的消息
                if (entity.type == 1)//音频
                {
                    res = IMsgViewType.IMVT_TO_AUDIO;
                } else if (entity.type == 2)//视频
                {
                    res = IMsgViewType.IMVT_TO_VIDEO;
                } else if (entity.type == 3)//图片
                {
                    res = IMsgViewType.IMVT_TO_IMAGE;
                } else if (entity.type == 8) {
                    res = IMsgViewType.CALLBACK_MSG;
                } else if (entity.type == 5 && entity.msgInfoImpl.getShareContent() != null) {//分享消息
                    res = IMsgViewType.IMVT_TO_MSG;
                } else if (entity.type == 9) {
                    res = IMsgViewType.to_ShakeMessage;
                } else {
                    res = IMsgViewType.IMVT_TO_FILE;
                }
            }

        } else
        {
            // Plain text branch: type 5 without share content becomes a short-link row, 8 a recall
            // notice, 9 a shake, and everything else an ordinary text row.
            if (entity.msgInfoImpl.getIsCome() == 1)//别人的消息
            {
                if (entity.type == 5 && entity.msgInfoImpl.getShareContent() == null)//短链接分享
                {
                    res = IMsgViewType.IMVT_FROM_GROUP;
                } else if (entity.type == 8) {
                    res = IMsgViewType.CALLBACK_MSG;
                } else if (entity.type == 9) {
                    res = IMsgViewType.from_ShakeMessage;
                } else {
                    res = IMsgViewType.IMVT_FROM_MSG;
                }

            }
            else//自己的消息
            {
                if (entity.type == 5 && entity.msgInfoImpl.getShareContent() == null)//短链接分享
                {
                    res = IMsgViewType.IMVT_TO_GROUP;
                } else if (entity.type == 8) {
                    res = IMsgViewType.CALLBACK_MSG;
                } else if (entity.type == 9) {
                    res = IMsgViewType.to_ShakeMessage;
                } else {
                    res = IMsgViewType.IMVT_TO_MSG;
                }
            }

        }
        // For example, a received item of type 1 whose content matches the marker returns
        // IMVT_FROM_AUDIO, 4, while the same item without the marker returns IMVT_FROM_MSG, 0.
        return res;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of IMsgViewType codes; if a new code is added this count has to
        // grow with it.
        return 15;
    }

    /**
     * Builds or reuses the row, then binds it in stages: timestamp, share label, type-specific
     * content, sender name, avatar, and long-press menus; recall-notice and short-link rows return
     * early and skip the later stages.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AdapterMsgInfo entity = data.get(position);
        final int isComMsg = entity.msgInfoImpl.getIsCome();
        final int viewType = getItemViewType(position);
        ViewHolder viewHolder;
        // A recycled view always comes from a row of the same view type, so the layout is inflated
        // only when none is supplied.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            if (viewType == IMsgViewType.IMVT_FROM_MSG) {
                convertView = mInflater.inflate(R.layout.list_chat_from_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_TO_MSG) {
                convertView = mInflater.inflate(R.layout.list_chat_to_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_FROM_FILE) {
                convertView = mInflater.inflate(R.layout.list_chat_from_file_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_TO_FILE) {
                convertView = mInflater.inflate(R.layout.list_chat_to_file_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_FROM_AUDIO) {
                convertView = mInflater.inflate(R.layout.list_chat_from_media_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_TO_AUDIO) {
                convertView = mInflater.inflate(R.layout.list_chat_to_media_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_FROM_VIDEO) {
                convertView = mInflater.inflate(R.layout.list_chat_from_media_video_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_TO_VIDEO) {
                convertView = mInflater.inflate(R.layout.list_chat_to_media_video_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_FROM_IMAGE) {
                convertView = mInflater.inflate(R.layout.list_chat_from_image_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_TO_IMAGE) {
                convertView = mInflater.inflate(R.layout.list_chat_to_image_item, parent, false);
            } else if (viewType == IMsgViewType.IMVT_FROM_GROUP || viewType == IMsgViewType.IMVT_TO_GROUP) {//短链接
                convertView = mInflater.inflate(R.layout.list_chat_to_group_item, parent, false);
            } else if (viewType == IMsgViewType.CALLBACK_MSG) {
                convertView = mInflater.inflate(R.layout.list_chat_to_callbackmsg_item, parent, false);
            } else if (viewType == IMsgViewType.from_ShakeMessage) {
                convertView = mInflater.inflate(R.layout.list_chat_from_shake_item, parent, false);
            } else if (viewType == IMsgViewType.to_ShakeMessage) {
                convertView = mInflater.inflate(R.layout.list_chat_to_shake_item, parent, false);
            }
            // Each holder field is looked up only for layouts that contain it; the rest stay null,
            // which is why later code tests tvShare, unreadRoint, file_container and tvContent for
            // null.
            viewHolder = new ViewHolder();
            viewHolder.isComMsg = isComMsg;
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.list_chat_item_date);
            viewHolder.ivAvator = (JumpImageView) convertView.findViewById(R.id.list_chat_item_header);
            if (viewType == IMsgViewType.IMVT_FROM_MSG || viewType == IMsgViewType.IMVT_TO_MSG) {
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
                viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
                viewHolder.txt_fl = (FrameLayout) convertView.findViewById(R.id.txt_fl);
                viewHolder.web_content_rl = (RelativeLayout) convertView.findViewById(R.id.web_content_rl);
                viewHolder.webtitle_tv = (TextView) convertView.findViewById(R.id.webtitle_tv);
                viewHolder.webimg_iv = (ImageView) convertView.findViewById(R.id.webimg_iv);
                viewHolder.webcontent_tv = (TextView) convertView.findViewById(R.id.webcontent_tv);
            } else if (viewType == IMsgViewType.IMVT_FROM_FILE || viewType == IMsgViewType.IMVT_TO_FILE) {
                viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
                viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
                viewHolder.file_length = (TextView) convertView.findViewById(R.id.file_length);
                viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
                viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
            } else if (viewType == IMsgViewType.IMVT_FROM_AUDIO || viewType == IMsgViewType.IMVT_TO_AUDIO) {
                viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
                viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
                viewHolder.file_length = (TextView) convertView.findViewById(R.id.file_length);
                viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
                viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
                viewHolder.unreadRoint = (ImageView) convertView.findViewById(R.id.unread_point);
                viewHolder.file_container_rl = (ViewGroup) convertView.findViewById(R.id.file_container_rl);
            } else if (viewType == IMsgViewType.IMVT_FROM_VIDEO || viewType == IMsgViewType.IMVT_TO_VIDEO) {
                viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
                viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
                viewHolder.file_length = (TextView) convertView.findViewById(R.id.file_length);
                viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
                viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
                viewHolder.file_container_rl = (ViewGroup) convertView.findViewById(R.id.file_container_rl);
            } else if (viewType == IMsgViewType.IMVT_FROM_IMAGE || viewType == IMsgViewType.IMVT_TO_IMAGE) {
                viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
                viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
                viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
                viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
            } else if (viewType == IMsgViewType.IMVT_FROM_GROUP || viewType == IMsgViewType.IMVT_TO_GROUP)//短链接分享
            {
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
                viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
            } else if (viewType == IMsgViewType.CALLBACK_MSG) {
                viewHolder.callbackmsg_tv = (TextView) convertView.findViewById(R.id.callbackmsg_tv);
            } else if (viewType == IMsgViewType.from_ShakeMessage || viewType == IMsgViewType.to_ShakeMessage) {
                viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
                // The shake icon is set once at inflation because it depends only on the view
                // type, which a recycled view always shares.
                if (viewType == IMsgViewType.from_ShakeMessage)
                    viewHolder.file_iv.setImageResource(R.drawable.douyidou_from);
                else
                    viewHolder.file_iv.setImageResource(R.drawable.douyidou_to);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
            }
            // Looked up for every layout; it is later read for every row that gets past the early
            // returns.
            viewHolder.sendUserName_tv = (TextView) convertView.findViewById(R.id.sendUserName_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A show flag of 0 displays the precomputed date string; any other value hides the
        // timestamp.
        if (entity.msgInfoImpl.getShow() == 0) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(entity.msgInfoImpl.getDisplayDate());
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }

        // Recall notices show only their content and return before sender name, avatar or menus
        // are bound.
        if (viewType == IMsgViewType.CALLBACK_MSG) {
            String content = entity.msgInfoImpl.getContent();
            viewHolder.callbackmsg_tv.setText(content);
            return convertView;
        } else {
            // Not every layout has a share label; those without it leave tvShare null and skip
            // this block.
            if (viewHolder.tvShare != null) {

                if (entity.msgInfoImpl.getShareContent() != null) {
                    String content = entity.msgInfoImpl.getShareContent();
                    // Keeps the text up to and including the first "分享": for "abc分享(x)" the index
                    // is 3 and substring(0, 5) gives "abc分享"; without that marker the whole share
                    // content is shown.
                    int index = content.indexOf("分享(");
                    if (index >= 0) {
                        content = content.substring(0, index + 2);
                    }
                    viewHolder.tvShare.setVisibility(View.VISIBLE);
                    viewHolder.tvShare.setText(content);
                } else {
                    viewHolder.tvShare.setVisibility(View.GONE);
                }

            }
        }

        // Text rows: parse mentions into tvContent, then either keep the text or swap it for a
        // web-share card.
        if (viewType == IMsgViewType.IMVT_FROM_MSG || viewType == IMsgViewType.IMVT_TO_MSG) {
            final String content = entity.msgInfoImpl.getContent();
            // A new parser is built for every bind; sent messages get blue mention text, received
            // ones keep the default color.
            AtUsersParase atParase = new AtUsersParase(context, uiReplyBarView, viewHolder.tvContent);
            atParase.setIsUsedSelfRedColor(false);
            if (viewType == IMsgViewType.IMVT_FROM_MSG) {//不着色显示（跟普通回复有别）

            } else {
                atParase.setTextColor(Color.BLUE);
            }

            // For share type 7 with both share content and content present, HTML tags are stripped
            // from the content before parsing; otherwise the raw content is parsed.
            String shareContent = entity.msgInfoImpl.getShareContent();
            if (entity.msgInfoImpl.shareType == 7) {
                if (Util.isNullOrEmpty(shareContent) || Util.isNullOrEmpty(content))
                    atParase.parses(content);
                else
                    atParase.parses(Util.deleteAllHTMLTag(content));
            } else {
                atParase.parses(content);
            }

            viewHolder.tvContent.setVisibility(View.VISIBLE);
            // Reads back the text the parser placed in tvContent and runs it through the text
            // parser before showing it.
            viewHolder.tvContent.setText(textContentParser.replace(viewHolder.tvContent.getText()));

            // Hidden first so a recycled row that showed a web card does not keep it for an
            // ordinary text message.
            viewHolder.web_content_rl.setVisibility(View.GONE);

            // 网页分享：标题|@|内容|@|图片|@|链接
            if (entity.msgInfoImpl.shareType == 7 && !Util.isNullOrEmpty(shareContent) && !Util.isNullOrEmpty(content) && content.indexOf("|@|") != -1) {
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.web_content_rl.setVisibility(View.VISIBLE);
                viewHolder.webimg_iv.setVisibility(View.GONE);
                // Cleared so a recycled card does not open the previous row's link when this share
                // has fewer than four parts.
                viewHolder.web_content_rl.setOnClickListener(null);
                // Content is title|@|content|@|image|@|link; for "T|@|B|@|I|@|L" the split gives
                // four parts, so title, body, image and a click handler are all set.
                final String[] t = content.split("\\|@\\|");
                // A single part is treated as body text only, with title and image hidden.
                if (t.length == 1) {
                    viewHolder.webtitle_tv.setVisibility(View.GONE);
                    viewHolder.webimg_iv.setVisibility(View.GONE);
                    // replaceAll with \s* removes every whitespace character, so "a b\nc" becomes
                    // "abc" before display.
                    viewHolder.webcontent_tv.setText(Util.isNullOrEmpty(t[0]) == true ? null : t[0].replaceAll("\\s*", ("")).trim());
                } else {
                    viewHolder.webtitle_tv.setVisibility(View.VISIBLE);
                    if (t.length > 0)
                        viewHolder.webtitle_tv.setText(Util.isNullOrEmpty(t[0]) == true ? null : t[0].replaceAll("\\s*", ("")).trim());
                    if (t.length > 1)
                        viewHolder.webcontent_tv.setText(Util.isNullOrEmpty(t[1]) == true ? null : t[1].replaceAll("\\s*", ("")).trim());
                    // The image is shown only when a third, non-empty part exists, and it loads
                    // asynchronously with the placeholder options.
                    if (t.length > 2 && !Util.isNullOrEmpty(t[2])) {
                        viewHolder.webimg_iv.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(t[2], viewHolder.webimg_iv, options);
                    }
                    // A click handler is added only when a fourth part exists; that part is parsed
                    // as a URI and opened with ACTION_VIEW, and failure shows a toast.
                    if (t.length > 3)
                        viewHolder.web_content_rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri = Uri.parse(t[3]);
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(i);
                                } catch (Exception e) {
                                    Toast.makeText(context, "无法打开网址！", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                }
            }
            // Replaced on every bind, so the handler always refers to this row's position, entity
            // and content.
            viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 6 items report the tap to the file listener and then still go through
                    // the URL check below.
                    if (entity.type == 6) {
                        if (onFileItemClickListener != null) {
                            onFileItemClickListener.fileItemClickListener(position, entity);
                        }
                    }
                    // Opens the first URL found in the raw message content, not in the displayed
                    // text.
                    if (MatchUtil.checkURL(content)) {
                        String web = MatchUtil.getCheckURL(content);
                        if (!web.startsWith("http")) {
                            if (web.startsWith("www")) {
                                web = "http://" + web;
                            } else {
                                web = "http://www." + web;
                            }
                        }
                        try {
                            Uri uri = Uri.parse(web);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(context, "无法打开网址！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (viewType >= IMsgViewType.IMVT_FROM_FILE && viewType <= IMsgViewType.IMVT_TO_IMAGE) {
            // File, audio, video and image rows (types 2 to 9) report taps on the container only
            // when a file listener is already set at bind time.
            if (onFileItemClickListener != null) {
                viewHolder.file_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFileItemClickListener.fileItemClickListener(position, entity);
                    }
                });
            }
            // Hidden first so a recycled voice row does not keep the unread dot; it is shown again
            // below only for an unread received voice message.
            if (viewHolder.unreadRoint != null) {
                viewHolder.unreadRoint.setVisibility(View.GONE);
            }
            viewHolder.file_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFileItemClickListener != null) {
                        onFileItemClickListener.fileItemClickListener(position, entity);
                    }
                }
            });
            // Returning false leaves the event unconsumed, so the click and long-click handlers
            // still fire after the point is recorded.
            viewHolder.file_iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    return false;// 必须返回false
                }
            });
            // Long press on the file icon builds a menu with favorite, share and copy items, and
            // for sent messages a recall item, placed at the recorded touch point.
            viewHolder.file_iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<Integer> ids = new ArrayList<>();
                    ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
                    ids.add(R.id.textview_reply_content_menu_share);
                    ids.add(R.id.textview_content_menu_copy);
                    // Recall is offered only for messages the user sent, that is getIsCome of 0.
                    if (entity.msgInfoImpl.getIsCome() == 0) {
                        ids.add(R.id.textview_menu_chexiao);
                    }

                    TalkContextMenu contextMenu = new TalkContextMenu(context, R.layout.view_context_reply_menu, ids.toArray(new Integer[]{}));
                    contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int resid = v.getId();
                            switch (resid) {
                                case R.id.textview_reply_content_menu_addenshrineinfo:
                                    AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(context);
                                    // Passes 4 and the chat id narrowed to int to the favorite
                                    // task on the shared thread pool.
                                    addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 4, (int) entity.msgInfoImpl.getChatId());
                                    break;
                                // Copies the message's stored content rather than any visible
                                // text; exceptions from the clipboard are printed and ignored.
                                case R.id.textview_content_menu_copy://复制文本内容

                                    MessageInfoImpl info = entity.msgInfoImpl;
                                    Log.i("MessageInfoImpl", info.toString());

                                    ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                    try {
                                        mClipboardManager.setText(info.getContent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.textview_reply_content_menu_share:
                                    // The share dialog receives the chat type as source and the
                                    // chat id narrowed to int as source id.
                                    InnerShareInfo innerShareInfo = new InnerShareInfo();
                                    innerShareInfo.setSource(chatType);
                                    innerShareInfo.setSourceId((int) entity.msgInfoImpl.getChatId());
                                    DialogShare dialogShare = DialogShare.getInstance("share_chat", innerShareInfo);
                                    dialogShare.show(context.getSupportFragmentManager(), "innershare");

                                    break;
                                case R.id.textview_menu_chexiao:
                                    // Recall is allowed only while the message is at most two
                                    // minutes old, measured from the parsed send date to the
                                    // current clock.
                                    long ct = System.currentTimeMillis();
                                    SimpleDateFormat fsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    long lt;
                                    try {
                                        Date date = fsdf.parse(entity.msgInfoImpl.getDate());
                                        lt = date.getTime();
                                        long dif = ct - lt;
                                        // 1000 * 60 * 2 is 120000 ms; a message sent 150 seconds
                                        // ago gives a difference of 150000, above the limit, so
                                        // the notice dialog shows instead.
                                        long t = 1000 * 60 * 2;
                                        if (dif > t) {
                                            DefaultSureDialog dialog = new DefaultSureDialog(context, R.style.defaultPageDialog, R.layout.default_chat_dialog_context);
                                            dialog.setTitle("提示");
                                            dialog.setMessage("您可以撤回2分钟内的消息！");
                                            dialog.setPositiveButton(new DefaultSureDialog.OnPositiveButtonClickListener() {
                                                @Override
                                                public void onClick() {

                                                }
                                            });
                                            dialog.show();
                                            // Leaves the click handler, so recallbackMsg is not
                                            // reached for a message older than the limit.
                                            return;
                                        }
                                    } catch (ParseException e) {
                                        // If the date cannot be parsed, the error is printed and
                                        // execution still goes on to the recall.
                                        e.printStackTrace();
                                    }

                                    // Starts the recall using the position captured at bind time.
                                    recallbackMsg(position, entity);
                                    break;
                            }
                        }
                    });
                    // Uses the shared touch point and the avatar width from the most recent bind
                    // to place the menu.
                    contextMenu.setRawX(rawX);
                    contextMenu.setRawY(rawY);
                    contextMenu.setMarginRight(marginRight);
                    contextMenu.show(v, v.getHeight());
                    return true;
                }
            });

            // Voice rows: without a voice progress entry the icon follows the direction, and the
            // unread dot shows for received messages whose isread is 0.
            if (entity.type == 1) {
                // A voice progress entry being present leaves the icon and tag untouched.
                String percent = percentCache.get(entity.msgInfoImpl.getChatId() + "_voice_chat");
                if (percent == null) {
                    if (entity.msgInfoImpl.getIsCome() == 1) {
                        viewHolder.file_iv.setImageResource(R.drawable.chat_voice_icon_other);
                        if (entity.isread == 0) {//语音   是未读的  显示未读提示点
                            viewHolder.unreadRoint.setVisibility(View.VISIBLE);
                        }
                    } else
                        viewHolder.file_iv.setImageResource(R.drawable.chat_voice_icon_self);

                    // Stores the direction on the icon view as its tag.
                    viewHolder.file_iv.setTag(entity.msgInfoImpl.getIsCome());
                }
                try {
                    // Length is parsed as a whole number before formatting; a non-numeric value is
                    // caught, printed and leaves both the length and the download tip unchanged.
                    int length = Integer.parseInt(entity.length);
                    viewHolder.file_length.setText(Util.formatTimeLength(length));
                    viewHolder.download_tip.setText(entity.downloadTip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (entity.type == 2) {
                // Video rows: format the length, reset the thumbnail to the default drawable, then
                // load a server thumbnail when the remote path has the expected shape.
                try {
                    int length = Integer.parseInt(entity.length);
                    viewHolder.file_length.setText(Util.formatChatTimeLength(length));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int attImageWidth = 230;
                int attImageHeight = 230;
                viewHolder.download_tip.setText(entity.downloadTip);
                viewHolder.file_iv.setImageDrawable(defaultVideoDrawable);
                if (entity.remotePath != null) {
                    // The path must split into exactly four parts on "/": "/x/y/z" splits into "",
                    // "x", "y", "z", and the last part builds "/Attachment/DownloadPic/z" at 230
                    // by 230.
                    String[] urlArray = entity.remotePath.split("/");
                    if (urlArray.length == 4) {
                        String url = "/Attachment/DownloadPic/" + urlArray[3];
                        ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(attImageWidth, attImageHeight, url, ImageFetcherFectory.HTTP_BASE, false);
                        imageFetcher.loadImage(data, viewHolder.file_iv, defaultVideoDrawable);
                    }
                }
            } else if (entity.type == 3) {
                // Image rows: prefer the local file when it exists, otherwise use the remote path,
                // and open the full-screen viewer on tap.
                int attImageWidth = 230;
                int attImageHeight = 230;
                if (entity.msgInfoImpl.getIsCome() == 1) {
                    context.getResources().getDrawable(R.drawable.msg_item_image);
                } else {
                    context.getResources().getDrawable(R.drawable.msg_item_image_to);
                }
                String imgPath = entity.remotePath;
                Log.i("ChatMessageViewAdapter","imgPath: "+imgPath);
                try {
                    if (entity.localPath != null && new File(entity.localPath).exists()) {
                        imgPath = "file:///" + entity.localPath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the file-listener click set above, so image taps open the viewer
                // instead of calling the file listener.
                viewHolder.file_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gathers every image message's URL at tap time, so images added since
                        // binding are included.
                        List<String> datas = getAdapterImageUrls();
                        Intent intent = new Intent(context, ViewImageDetailActivity.class);
                        intent.putExtra("pic_list", (ArrayList<String>) datas);
                        intent.putExtra("pic_position", position);
                        // The viewer also gets this image's URL, with "?type=." and the file
                        // suffix, in the same form getAdapterImageUrls builds.
                        intent.putExtra("defalutUrl", entity.remotePath + "?type=." + FileListActivity.getSuffix(entity.fileId));
                        // Screen position and size of the thumbnail are sent so the viewer can
                        // start from where the image sits on screen.
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", v.getWidth());
                        intent.putExtra("height", v.getHeight());
                        context.startActivity(intent);
                        // Zero animation resources turn off the default activity transition.
                        context.overridePendingTransition(0, 0);
                    }
                });
                new ImageFetcher.ImageFetcherParam(attImageWidth, attImageHeight, imgPath, ImageFetcherFectory.HTTP_BASE, false);
                // Loads asynchronously into the icon view through Universal Image Loader.
                imageLoader.displayImage(imgPath,viewHolder.file_iv);
                // Only sent images show a download tip.
                if (entity.msgInfoImpl.getIsCome() != 1) {
                    viewHolder.download_tip.setText(entity.downloadTip);
                }
            } else if (entity.type == 4) {
                // File rows: the icon follows the direction, the name goes through the text
                // parser, and the length is formatted into two parts that are joined.
                if (entity.msgInfoImpl.getIsCome() == 1) {
                    viewHolder.file_iv.setImageResource(R.drawable.msg_item_file);
                } else {

                    viewHolder.file_iv.setImageResource(R.drawable.msg_item_file_to);
                }
                viewHolder.tvContent.setText(textContentParser.replace(entity.fileName));
                // Length must be an integer string here, since this parse sits outside any try
                // block.
                int length = Integer.parseInt(entity.length);
                String[] t = FileListActivity.getFormatFilesLength(length);
                viewHolder.file_length.setText(t[0] + t[1]);
                viewHolder.download_tip.setText(entity.downloadTip);
            }

            // A general progress entry overrides any download tip set above, for every row type
            // from 2 to 9.
            String percent = percentCache.get(entity.msgInfoImpl.getChatId() + "_chat");
            if (percent != null) {
                viewHolder.download_tip.setText(percent);
            }
        } else if (viewType == IMsgViewType.IMVT_FROM_GROUP || viewType == IMsgViewType.IMVT_TO_GROUP)//短链接分享
        {
            // Short-link rows parse mentions like text rows but use white text for sent messages
            // and never switch to a web card.
            String content = entity.msgInfoImpl.getContent();
            AtUsersParase atParase = new AtUsersParase(context, uiReplyBarView, viewHolder.tvContent);
            atParase.setIsUsedSelfRedColor(false);
            if (viewType == IMsgViewType.IMVT_TO_GROUP) {
                atParase.setTextColor(Color.WHITE);
            }
            atParase.parses(content);
            viewHolder.tvContent.setText(textContentParser.replace(viewHolder.tvContent.getText()));
            // Cleared first so a recycled row does not keep the previous row's file listener.
            viewHolder.tvContent.setOnClickListener(null);
            if (entity.type == 6 && onFileItemClickListener != null) {
                viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFileItemClickListener.fileItemClickListener(position, entity);
                    }
                });
            }
            // Returns before the sender name, avatar and long-press menus are bound for short-link
            // rows.
            return convertView;
        } else {
            // Reached only by shake rows, which show the raw content.
            viewHolder.tvContent.setText(entity.msgInfoImpl.getContent());
        }

        // A group id above 0 marks a group chat, where received messages show the sender's name
        // and sent ones show "我".
        if (entity.msgInfoImpl.getGroupId() > 0) {//群聊 需要显示真实姓名
            viewHolder.sendUserName_tv.setVisibility(View.VISIBLE);
            if (entity.msgInfoImpl.getIsCome() == 1)
                viewHolder.sendUserName_tv.setText(entity.msgInfoImpl.getHimName());
            else
                viewHolder.sendUserName_tv.setText("我");
        } else {//单聊 不需要
            viewHolder.sendUserName_tv.setVisibility(View.GONE);
        }


        // Received messages show the other party's avatar and set its user id on the view; sent
        // messages show the user's own avatar.
        viewHolder.ivAvator.setOnHeadLongClickListener(onHeadLongClickListener);
        String headUrl;
        if (entity.msgInfoImpl.getIsCome() == 1) {
            headUrl = entity.msgInfoImpl.getHimAvator();
            viewHolder.ivAvator.setUserId(entity.msgInfoImpl.getHimId());

            // Sex code 2 picks the female default, 1 the male default, and any other value the
            // neutral image.
            if (entity.msgInfoImpl.getHimSex() == 2)//女
                userDefaultImage = context.getResources().getDrawable(R.drawable.sex_woman_default);
            else if (entity.msgInfoImpl.getHimSex() == 1)//男
                userDefaultImage = context.getResources().getDrawable(R.drawable.sex_man_default);
            else
                userDefaultImage = context.getResources().getDrawable(R.drawable.sex_null);
        } else {
            headUrl = entity.msgInfoImpl.getMyAvator();
            if (entity.msgInfoImpl.getMySex() == 2)//女
                userDefaultImage = context.getResources().getDrawable(R.drawable.sex_woman_default);
            else if (entity.msgInfoImpl.getMySex() == 1)//男
                userDefaultImage = context.getResources().getDrawable(R.drawable.sex_man_default);
            else
                userDefaultImage = context.getResources().getDrawable(R.drawable.sex_null);
        }

        // Fetches the avatar as headUrl plus ".60.png" at imageSize square, falling back to the
        // default drawable; an empty URL shows the default directly.
        if (!TextUtils.isEmpty(headUrl)) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageSize, imageSize, headUrl + ".60.png", ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, viewHolder.ivAvator, userDefaultImage);
        } else {
            viewHolder.ivAvator.setImageDrawable(userDefaultImage);
        }
        // Reads the avatar drawable's width after the load call; the value goes into the shared
        // field used by menus opened later.
        marginRight = viewHolder.ivAvator.getDrawable().getIntrinsicWidth();

        // Container long press gives favorite, share and, for sent messages, recall, without the
        // copy item the icon menu has.
        if (viewHolder.file_container != null) {
            viewHolder.file_container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();

                    return false;// 必须返回false
                }
            });

            viewHolder.file_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<Integer> ids = new ArrayList<>();
                    ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
                    ids.add(R.id.textview_reply_content_menu_share);
                    if (entity.msgInfoImpl.getIsCome() == 0) {
                        ids.add(R.id.textview_menu_chexiao);
                    }


                    TalkContextMenu contextMenu = new TalkContextMenu(context, R.layout.view_context_reply_menu, ids.toArray(new Integer[]{}));
                    contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int resid = v.getId();
                            switch (resid) {
                                case R.id.textview_reply_content_menu_addenshrineinfo:
                                    AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(context);
                                    addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 4, (int) entity.msgInfoImpl.getChatId());
                                    break;
                                case R.id.textview_reply_content_menu_share://分享
                                    InnerShareInfo innerShareInfo = new InnerShareInfo();
                                    innerShareInfo.setSource(chatType);
                                    innerShareInfo.setSourceId((int) entity.msgInfoImpl.getChatId());
                                    DialogShare dialogShare = DialogShare.getInstance("share_chat", innerShareInfo);
                                    dialogShare.show(context.getSupportFragmentManager(), "innershare");
                                    break;
                                case R.id.textview_menu_chexiao:
                                    long ct = System.currentTimeMillis();
                                    SimpleDateFormat fsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    long lt;
                                    try {
                                        Date date = fsdf.parse(entity.msgInfoImpl.getDate());
                                        lt = date.getTime();
                                        long dif = ct - lt;
                                        long t = 1000 * 60 * 2;
                                        if (dif > t) {
                                            DefaultSureDialog dialog = new DefaultSureDialog(context, R.style.defaultPageDialog, R.layout.default_chat_dialog_context);
                                            dialog.setTitle("提示");
                                            dialog.setMessage("您可以撤回2分钟内的消息！");
                                            dialog.setPositiveButton(new DefaultSureDialog.OnPositiveButtonClickListener() {
                                                @Override
                                                public void onClick() {

                                                }
                                            });
                                            dialog.show();
                                            return;
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    recallbackMsg(position, entity);
                                    break;
                            }
                        }
                    });
                    contextMenu.setRawX(rawX);
                    contextMenu.setRawY(rawY);
                    contextMenu.setMarginRight(marginRight);
                    contextMenu.show(v, v.getHeight());
                    return true;
                }
            });
        }

        // Text-bearing rows get a long-press menu with copy, favorite, share, report and recall
        // items.
        if (viewHolder.tvContent != null) {
            // Captures the displayed text at bind time, after parsing, so copying gets what the
            // user sees rather than the raw content.
            final String content = viewHolder.tvContent.getText().toString();
            viewHolder.tvContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();

                    return false;// 必须返回false
                }
            });
            viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The order of ids here sets the order in which the menu lists its items.
                    List<Integer> ids = new ArrayList<>();
                    ids.add(R.id.textview_content_menu_copy);
                    ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
                    ids.add(R.id.textview_reply_content_menu_share);
                    // Report appears only in the corporate club mode and only for messages
                    // received from others.
                    if(MainType.getObj().isCorporateClub())   //投诉的
                    {
                        if(entity.msgInfoImpl.getIsCome()==1){
                            ids.add(R.id.textview_menu_report);
                        }
                    }
                    // Returns false so the long press is not consumed and no menu opens.
                    if (entity.msgInfoImpl != null && entity.msgInfoImpl.getContent().equals("窗口抖动"))//避免窗口抖动消息有长按事件
                    {
                        return false;
                    }

                    if (entity.msgInfoImpl.getIsCome() == 0) {
                        ids.add(R.id.textview_menu_chexiao);
                    }


                    TalkContextMenu contextMenu = new TalkContextMenu(context, R.layout.view_context_reply_menu, ids.toArray(new Integer[]{}));
                    contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int resid = v.getId();
                            switch (resid) {
                                // Copies the captured text as plain clip data labelled "data";
                                // empty text shows an error tip instead.
                                case R.id.textview_content_menu_copy:
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                    if (content != null && !"".equals(content)) {
                                        cmb.setPrimaryClip(ClipData.newPlainText("data", content));
                                        DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "复制成功");
                                    } else {
                                        DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容为空");
                                    }
                                    break;
                                case R.id.textview_reply_content_menu_addenshrineinfo:
                                    AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(context);
                                    addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 4, (int) entity.msgInfoImpl.getChatId());
                                    break;
                                case R.id.textview_reply_content_menu_share://分享
                                    InnerShareInfo innerShareInfo = new InnerShareInfo();
                                    innerShareInfo.setSource(chatType);
                                    innerShareInfo.setSourceId((int) entity.msgInfoImpl.getChatId());
                                    DialogShare dialogShare = DialogShare.getInstance("share_chat", innerShareInfo);
                                    dialogShare.show(context.getSupportFragmentManager(), "innershare");
                                    break;
                                case R.id.textview_menu_chexiao:
                                    long ct = System.currentTimeMillis();
                                    SimpleDateFormat fsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    long lt;
                                    try {
                                        Date date = fsdf.parse(entity.msgInfoImpl.getDate());
                                        lt = date.getTime();
                                        long dif = ct - lt;
                                        long t = 1000 * 60 * 2;
                                        if (dif > t) {
                                            DefaultSureDialog dialog = new DefaultSureDialog(context, R.style.defaultPageDialog, R.layout.default_chat_dialog_context);
                                            dialog.setTitle("提示");
                                            dialog.setMessage("您可以撤回2分钟内的消息！");
                                            dialog.setPositiveButton(new DefaultSureDialog.OnPositiveButtonClickListener() {
                                                @Override
                                                public void onClick() {

                                                }
                                            });
                                            dialog.show();
                                            return;
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    recallbackMsg(position, entity);
                                    break;
                                case R.id.textview_menu_report:{//举报
                                    Intent intent = new Intent(context, ReportActivity.class);
                                    // With group id 0 and chat id 42 the address is "聊天/0/42".
                                    String address = "聊天/"+entity.msgInfoImpl.getGroupId()+"/"+entity.msgInfoImpl.getChatId();//添加address表述聊天类别，群id，聊天消息id
                                    intent.putExtra("name", entity.msgInfoImpl.getHimName());
                                    intent.putExtra("address",address);
                                    intent.putExtra("informant", "" + entity.msgInfoImpl.getMyId());
                                    intent.putExtra("informer", "" +entity.msgInfoImpl.getHimId());
                                    context.startActivity(intent);
                                    break;
                                }
                            }
                        }
                    });
                    contextMenu.setRawX(rawX);
                    contextMenu.setRawY(rawY);
                    contextMenu.setMarginRight(marginRight);
                    contextMenu.show(v, v.getHeight());
                    return true;
                }
            });

        }



        return convertView;
    }

    /**
     * 撤回消息
     */
    private void recallbackMsg(final int position, final AdapterMsgInfo entity) {
        // Cancels uploads in whichever of the two chat activities hosts the list, then runs the
        // recall request on the shared thread pool.
        if (context instanceof ChatActivity) {
            ((ChatActivity) context).cancelUploadFiles();
        } else if (context instanceof ChatMutilActivity) {
            ((ChatMutilActivity) context).cancelUploadFiles();
        }

        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
        // only the first two touch the dialog and the list.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                dialog = new CProgressDialog(context);
                dialog.setMsg("正在执行操作...");
                dialog.show();
            }

            @Override
            protected void onPostExecute(String result) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // A non-null result is the server's error text, shown as a toast with the item
                // left unchanged.
                if (result != null) {
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                } else {
                    if (getList() != null) {
                        // Uses the position captured when the row was bound, so inserts before
                        // that row in the meantime would change which item gets updated.
                        AdapterMsgInfo info = getList().get(position);
                        // Type 8 makes getItemViewType return CALLBACK_MSG, so the refreshed row
                        // shows the recall notice layout.
                        info.type = 8;
                        try {
                            // The stored date is reparsed and reformatted into the Chinese display
                            // pattern; a parse failure keeps the old display date.
                            Date d = dateFormat.parse(entity.msgInfoImpl.getDate());
                            entity.msgInfoImpl.setDisplayDate(sdf.format(d));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Show 0 makes getView display the timestamp above the notice.
                        info.msgInfoImpl.setShow(0);
                        info.msgInfoImpl.setContent("你撤回了一条消息");
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                // The error stays null unless the server answers with an ERROR IQ; when the client
                // is not connected and authenticated nothing is sent and null is returned.
                String error = null;
                XmppManager xmpp = XmppManager.getInstance();
                XmppManager.XmppParams xParams = new XmppManager.XmppParams();
                // Prepares the XMPP connection before the connected and authenticated checks.
                xmpp.xmppPreExecute(xParams);
                if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                    MessagePacket packet = new MessagePacket();
                    packet.setType(IQ.IqType.SET);
                    // Marks the packet as a recall of the message given by chat id and group id.
                    packet.isrecallmessage = 1;
                    packet.setMessageId(entity.msgInfoImpl.getChatId());
                    packet.setGroupid(entity.msgInfoImpl.getGroupId());
                    XMPPConnection conn = xmpp.getConnection();
                    // The collector filters on this packet's id and is created before sending so
                    // the reply cannot arrive before it exists.
                    PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    try {
                        conn.sendPacket(packet);
                        // Waits at most 2000 ms for the reply; no reply yields null.
                        IQ response = (IQ) collector.nextResult(2000);
                        if (response == null || response.getType() == IQ.IqType.ERROR) {
                            if (response != null) {
                                error = response.getError().getMessage();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Removes the collector from the connection whether the send succeeded,
                        // failed or timed out.
                        collector.cancel();
                    }
                }
                return error;
            }
        }.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Caches a row's child views; fields a layout does not contain stay null.
     */
    static class ViewHolder {
        /**
         * Direction of the message the row was inflated for; not refreshed when the view is
         * reused.
         */
        public int isComMsg;
        public JumpImageView ivAvator;
        public TextView callbackmsg_tv;
        public TextView tvSendTime;
        public TextView tvContent;
        public TextView tvShare;//分享
        public TextView sendUserName_tv;
        public ImageView file_iv;
        public TextView file_length;
        public TextView download_tip;
        public ViewGroup file_container, file_container_rl;
        public ImageView unreadRoint;//语音文件的未读消息红点点
        FrameLayout txt_fl;

        RelativeLayout web_content_rl;
        TextView webtitle_tv, webcontent_tv;
        ImageView webimg_iv;
    }

    /**
     * Collects the URL of every type 3 item in list order, each suffixed with "?type=." and the
     * file's suffix, for the image viewer.
     */
    private List<String> getAdapterImageUrls() {
        List<String> urls = new ArrayList<String>();
        List<AdapterMsgInfo> msgs = getList();
        for (int i = 0; i < msgs.size(); i++) {
            AdapterMsgInfo m = getItem(i);
            if (m.type == 3) {
                urls.add(m.remotePath+"?type=." + FileListActivity.getSuffix(m.fileId));
            }
        }
        return urls;
    }

    /**
     * Applied to each avatar on its next bind, so rows already shown keep the old listener until
     * rebound.
     */
    public void setOnHeadLongClickListener(JumpImageView.OnHeadLongClickListener onHeadLongClickListener) {
        this.onHeadLongClickListener = onHeadLongClickListener;
    }

    /**
     * Only stored here; the shown code does not call it.
     */
    public void setOnUnreadPointListener(
            OnUnreadPointListener onUnreadPointListener) {
        this.onUnreadPointListener = onUnreadPointListener;
    }

}
