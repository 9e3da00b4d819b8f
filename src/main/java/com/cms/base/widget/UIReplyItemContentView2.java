/*
 * Builds a vertical list entry for one reply: the optional text, one row per file, voice or
 * still-uploading video attachment, and then thumbnail rows of up to three images. setContent
 * stores a ReplyContent and rebuilds every child view from it. Clicks on attachment rows are
 * routed by the attachment's state and then its type, either to a per-item processor found through
 * itemKey or to an activity. uiReplyBarView and textSize are read while the views are built, so
 * they must be set before setContent. contentProcesser and itemKey are read only when a row is
 * clicked.
 */
package com.cms.base.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.ImageViewActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.adapter.AtUsersParase;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.FileUtil;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.player.GsyPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.ReplyEmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目实体内容布局,包含文本内容布局,附件内容布局(attViews),
 * <p/>
 * 不包含评论布局
 */
@Deprecated
public class UIReplyItemContentView2 extends LinearLayout {
    private final String tag = UIReplyItemContentView2.class.getName();

    /**
     * 当前Item 内容
     */
    private ReplyContent content;

    /**
     * 当前文本内容的字体大小
     */
    private int textSize = 14;

    /**
     * Each constructor casts the given Context to FragmentActivity, so building this view from any
     * other kind of Context throws ClassCastException.
     */
    private final FragmentActivity context;

    private ViewCache viewCache;

    /**
     * Looked up on each click through getItemContentViewProcesser(itemKey). It is dereferenced
     * without a null check whenever a row is clicked in a transfer state or as a voice file.
     */
    private IContentProcessers contentProcesser;

    private ViewType viewType;

    /**
     * 当前实体对象的唯一标示;可自定义;
     */
    private String itemKey;

    /**
     * Handed to AtUsersParase when the text view is built, so it must be set before setContent to
     * take effect.
     */
    private UIReplyBarView uiReplyBarView;

    /**
     * Set from outside through setItemInfoPosition and setItemKey and only returned by the getters
     * here.
     */
    private int itemInfoPosition;
    private int itemInfoId;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Applied to the text view's text after the @-user parse, and its result replaces that text.
     */
    private TextForTextToImage textContentParser;

    private String remoteFilePath;

    /**
     * 实体存在的类型
     */
    public enum ViewType {
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5;
    }

    /**
     * 更新需要下载、播放文件（图片、音频）的View
     */
    public interface UpdateView {
        /**
         * Each callback names the target view by item id, the item's list position, the attachment
         * row index and the ViewType.
         */
        void updatePercentView(int itemInfoId, int itemInfoPosition, int viewIndex, String attId, ViewType type);

        void updateFailView(int itemInfoId, int itemInfoPosition, int viewIndex, List<Attachment> attachment, ViewType type);

        void playVoice(int itemInfoId, int itemInfoPosition, int viewIndex, Attachment att, ViewType type);
    }

    /**
     * atts starts as an empty list, but setAtts may store null. initView tolerates both a null
     * list and a null or empty txtContent by skipping that part.
     */
    public static class ReplyContent {
        private String txtContent;
        private List<Attachment> atts = new ArrayList<Attachment>();

        public void setTxtContent(String txtContent) {
            this.txtContent = txtContent;
        }

        public void setAtts(List<Attachment> atts) {
            this.atts = atts;
        }

        public List<Attachment> getAtts() {
            return atts;
        }

        public String getTxtContent() {
            return txtContent;
        }
    }

    public UIReplyItemContentView2(Context context) {
        super(context);
        this.context = (FragmentActivity) context;
        init();
    }

    public UIReplyItemContentView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (FragmentActivity) context;
        init();
    }

    /**
     * The shared options show common_defalt_bg for an empty URI or a failed load, cache in memory
     * and on disk, and honour EXIF orientation.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        textContentParser = new TextForTextToImage(context);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg).showImageOnFail(R.drawable.common_defalt_bg)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Clearing first keeps repeated setContent calls from stacking old views. Text is always
     * placed above the attachments.
     */
    private void initView() {
        removeAllViews();
        if (!Util.isNullOrEmpty(content.txtContent)) {
            initTextView();
        }
        if (content.atts != null && content.atts.size() > 0) {
            initAttViews();
        }
    }

    /**
     * The "txtContent" tag marks this view so getAttachmentViews leaves it out. Its MATCH_PARENT
     * params are replaced by the overridden addView below.
     */
    private void initTextView() {
        ReplyEmojiconTextView contentTv = new ReplyEmojiconTextView(context);
        contentTv.setTag("txtContent");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentTv.setLayoutParams(lp);
        contentTv.setTextSize(textSize);
        contentTv.setLineSpacing(0f, 1.2f);
        contentTv.setTextColor(context.getResources().getColor(R.color.abc_text_black_color2));
        float d = getResources().getDimension(R.dimen.space_3);
        contentTv.setPadding(0, Math.round(d), 0, 0);
        // The parser gets contentTv itself, and contentTv.getText() is read back afterwards, so
        // this step is what puts the parsed text into the view before the face replacement runs.
        AtUsersParase atParase = new AtUsersParase(context, uiReplyBarView, contentTv);
        atParase.parses(content.txtContent);
        CharSequence tcontent = textContentParser.replace(contentTv.getText());
        contentTv.setText(tcontent);
        addView(contentTv);
    }

    /**
     * 初始化附件布局
     */
    private void initAttViews() {

        /**
         * 分离出图片（含非上传状态的视频）和其它附件
         */
        List<Attachment> imgAtts = new ArrayList<Attachment>();
        // Images, and videos that are not in an upload state, go to the thumbnail grid. Uploading
        // videos and all other types get full rows.
        List<Attachment> otherAtts = new ArrayList<Attachment>();
        for (Attachment att : content.atts) {
            if (att.fileType == AttState.TYPE_IMG || (att.fileType == AttState.TYPE_MEDIA_VEDIO && !AttState.isUploadState(att.state))) {
                imgAtts.add(att);
            } else {
                otherAtts.add(att);
            }
        }

        // Counts only the non-thumbnail attachments, in order, and is passed to click handlers to
        // name the row. A type that is not ATT, video or voice gets no view but still takes an
        // index: for [file, unknown, voice], the voice row gets index 2.
        int viewIndex = 0;

        /**
         * 初始化其它附件的View,每个附件一个View
         */
        for (Attachment att : otherAtts) {
            if (att.fileType == AttState.TYPE_ATT) {
                initOtherAttView(att, viewIndex);
            } else if (att.fileType == AttState.TYPE_MEDIA_VEDIO) { // 视频文件
                initOtherAttView(att, viewIndex);
            } else if (att.fileType == AttState.TYPE_MEDIA_VOICE) { // 语音文件
                initVoiceView(att, viewIndex);
            }
            viewIndex++;
        }

        /**
         * 初始化图片附件View,一行三个View
         */
        if (imgAtts.size() > 0) {
            // Thumbnail rows always come after every other attachment row.
            initImageViews(imgAtts);
        }

        Log.i(tag, "new view to Cache..........");
    }

    /**
     * Only the unkeyed tag from getTag() is checked. Image rows get a keyed tag through
     * setTag(int, Object), which leaves getTag() unchanged.
     */
    public List<View> getAttachmentViews() {
        List<View> vs = new ArrayList<View>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getTag() == null) { // 设置了Tag的控件，不是附件控件
                vs.add(v);
            }
        }
        return vs;
    }

    private void initImageViews(List<Attachment> atts) {
        Drawable defaultImageDrawable = context.getResources().getDrawable(R.drawable.common_defalt_bg);
        // Rounds up to whole rows of three. For example, 7 images give 7/3 + 1 = 3 rows, and the
        // last row shows one image.
        int row = atts.size() % 3 != 0 ? atts.size() / 3 + 1 : atts.size() / 3;
        int column = 3;
        /**
         * 分离出来的图片附件,一个View设置一张图片,一行为一个layout 布局
         */
        int position = 0; // 记录图片数组的下标
        for (int i = 0; i < row; i++) { // 逐行
            ImageView[] ivs = new ImageView[3];
            // Every row is freshly inflated. Its three image slots start hidden and are shown only
            // when setImageResource fills them.
            UIReplyImagesView view = (UIReplyImagesView) View.inflate(context, R.layout.listview_reply_image_item2, null);
            view.setTag(R.layout.listview_reply_image_item, "listview_reply_image_item");
            ivs[0] = (ImageView) view.findViewById(R.id.iv1);
            ivs[1] = (ImageView) view.findViewById(R.id.iv2);
            ivs[2] = (ImageView) view.findViewById(R.id.iv3);

            /**
             * 先置为不显示状态
             */
            for (int j = 0; j < ivs.length; j++) {
                ivs[j].setVisibility(View.GONE);
            }
            // Records which of the three slots received an image.
            boolean[] f = new boolean[3];
            for (int n = 0; n < column; n++) {
                if (n == 0) {
                    f[0] = setImageResource(atts, position, ivs[0], defaultImageDrawable);
                } else if (n == 1) {
                    f[1] = setImageResource(atts, position, ivs[1], defaultImageDrawable);
                } else if (n == 2) {
                    f[2] = setImageResource(atts, position, ivs[2], defaultImageDrawable);
                }
                // Advances for every slot, even past the end of the list. The out-of-range calls
                // return false and leave that slot GONE.
                position++;
                Log.i(tag, "InitImageViews position : " + position);
            }
            for (int m = 0; m < f.length; m++) {
                // A row is added once if any slot is filled; the break stops it being added twice.
                // The two-argument addView bypasses the override, so rows get a 5dp top margin and
                // no 10dp bottom margin.
                if (f[m]) {
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.topMargin = Util.dp2Pixel(context, 5);
                    addView(view, lp);
                    break;
                }
            }
        }
    }

    /**
     * Returns true and fills the slot only when position is inside atts. position indexes the
     * whole image list, videos included, so it lines up with the list built by getAllPicUrl.
     */
    private boolean setImageResource(List<Attachment> atts, int position, ImageView iv, Drawable defaultImageDrawable) {
        final int p = position;
        if (position < atts.size()) {
            // The iv1..iv3 views in the row layout must be ReplyImageView, or this cast fails.
            ReplyImageView riv = (ReplyImageView) iv;
            final Attachment att = atts.get(position);

            // The thumbnail loads from the DownloadPic path, while the image viewer is given
            // DownloadFile URLs built in getAllPicUrl.
            String imageUrl = "/Attachment/DownloadPic/" + att.fileid;

            riv.setVisibility(View.VISIBLE);
            riv.setImageResource(R.drawable.common_defalt_bg);
            // Keyed tag holding the relative URL, which does not affect getTag().
            riv.setTag(R.layout.view_temp, imageUrl);
            if (att.fileType == AttState.TYPE_MEDIA_VEDIO) {
                riv.setShowVideoIcon(true);
            } else {
                riv.setShowVideoIcon(false);
            }
            imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + imageUrl, riv, options);
            if (att.fileType == AttState.TYPE_MEDIA_VEDIO) {
                // A video thumbnail opens the player with the Attachment object itself, not a URL.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UIReplyItemContentView2.this.context, GsyPlayerActivity.class);
                        intent.putExtra("attachment", att);
                        UIReplyItemContentView2.this.context.startActivity(intent);
                    }
                });
            } else {
                // An image click passes its index p and the URL list of every thumbnail, so the
                // detail screen can page through all of them starting at this one.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UIReplyItemContentView2.this.context, MySpaceImageDetailActivity.class);
                        intent.putExtra("pic_position", p);
                        intent.putExtra("pic_list", getAllPicUrl(atts));
                        UIReplyItemContentView2.this.context.startActivity(intent);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * One buffer is reused and cleared per entry. For fileid 42 and fileext x, the entry is
     * "/Attachment/DownloadFile/42?type=x".
     */
    private ArrayList<String> getAllPicUrl(List<Attachment> attachPicList) {
        ArrayList<String> picUrlList = new ArrayList<String>(attachPicList.size());
        StringBuffer sb = new StringBuffer();
        for (Attachment attachmentInfoImpl : attachPicList) {
            sb.setLength(0);
            sb.append("/Attachment/DownloadFile/").append(attachmentInfoImpl.fileid).append("?type=").append(attachmentInfoImpl.fileext);
            picUrlList.add(sb.toString());
        }
        return picUrlList;
    }

    /**
     * State is tested before type, so a voice file waiting to download shows the download dialog
     * rather than playing. Type decides only when no pending or failed transfer state matches. If
     * the processor lookup returns null, the click does nothing.
     */
    private void setViewOnClickListener(View view, final int viewIndex, final Attachment att) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (att.state == AttState.STATE_WAIT_DOWNLOAD || att.state == AttState.STATE_DOWNLOAD_FAIL) { // 未下载
                    ContentProcessers.ReplyContentProcesser pro = contentProcesser.getItemContentViewProcesser(itemKey);
                    if (pro != null) {
                        pro.showDownloadConfirmDialog(att, viewIndex); // 下载确认对话框
                    }
                } else if (att.state == AttState.STATE_DOWNLOADING) { // 正在下载
                    ContentProcessers.ReplyContentProcesser pro = contentProcesser.getItemContentViewProcesser(itemKey);
                    if (pro != null) {
                        // The "down" and "up" strings tell the shared cancel dialog which transfer
                        // to cancel.
                        pro.showCancelDialog(att, viewIndex, "down");
                    }
                } else if (att.state == AttState.STATE_UPLOADING) { // 正在上传
                    ContentProcessers.ReplyContentProcesser pro = contentProcesser.getItemContentViewProcesser(itemKey);
                    if (pro != null) {
                        pro.showCancelDialog(att, viewIndex, "up");
                    }
                } else if (att.state == AttState.STATE_UPLOAD_FAIL) {
                    ContentProcessers.ReplyContentProcesser pro = contentProcesser.getItemContentViewProcesser(itemKey);
                    if (pro != null) {
                        pro.uploadFile(att, viewIndex);
                    }
                } else if (att.fileType == AttState.TYPE_MEDIA_VOICE) { // 语音文件类型
                    ContentProcessers.ReplyContentProcesser pro = contentProcesser.getItemContentViewProcesser(itemKey);
                    if (pro != null) {
                        pro.playVoiceFile(viewIndex, att);
                    }
                } else if (att.fileType == AttState.TYPE_IMG) {
                    Intent i = new Intent(context, ImageViewActivity.class);
                    i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH, att.localPath);
                    context.startActivity(i);
                } else if (att.fileType == AttState.TYPE_MEDIA_VEDIO) {
                    Intent i = new Intent(context, PlayVideoActivity.class);
                    i.putExtra("VEDIO_PATH", att.localPath);
                    context.startActivity(i);
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } else {
                    // Any other type, or a row with none of the listed states, is opened from its
                    // local path by FileUtil.
                    FileUtil.openFile(context, att.localPath, att.fileName);
                }
            }
        });
    }

    /**
     * 初始化语音附件
     */
    private void initVoiceView(Attachment att, int viewIndex) {
        // Uses the same row layout as file attachments, but with a fixed voice icon and a duration
        // field filled from timeLength.
        View view = View.inflate(context, R.layout.fragment_reply_attachment_item, null);
        ImageView att_icon_iv = (ImageView) view.findViewById(R.id.att_icon_iv);
        TextView att_name_tv = (TextView) view.findViewById(R.id.att_name_tv);
        TextView attSize = (TextView) view.findViewById(R.id.attSize);
        TextView attTime = (TextView) view.findViewById(R.id.attTime);

        /**
         * 图片 名称 尺寸
         */
        att_icon_iv.setImageResource(R.drawable.attach_yuyin);
        attTime.setText(Util.formatTimeLength(att.timeLength));
        attSize.setText(att.fileSize);
        att_name_tv.setText(att.fileName);

        addView(view);
        this.setViewOnClickListener(view, viewIndex, att);
    }

    /**
     * 初始化其它附件
     */
    private void initOtherAttView(Attachment att, int viewIndex) {
        View view = View.inflate(context, R.layout.fragment_reply_attachment_item, null);
        ImageView att_icon_iv = (ImageView) view.findViewById(R.id.att_icon_iv);
        TextView att_name_tv = (TextView) view.findViewById(R.id.att_name_tv);

        /**
         * 图片 名称 尺寸
         */
        int fileType = FileListActivity.getSmallImageId(att.fileid + att.fileext);
        att_icon_iv.setImageResource(fileType);

        /**
         * 附件是否带扩展名
         */
        if (att.fileext != null && att.fileName.contains(att.fileext) || att.fileext == null) {
            att_name_tv.setText(att.fileName);
        } else if (att.fileext != null && !att.fileName.contains(att.fileext)) {
            att_name_tv.setText(att.fileName + att.fileext);
        }

        TextView attSize = (TextView) view.findViewById(R.id.attSize);
        // The first two entries of the returned array are joined with no separator.
        String[] fileSize = FileListActivity.getFormatFilesLength(att.fileLength);
        attSize.setText(fileSize[0] + fileSize[1]);

        addView(view);
        this.setViewOnClickListener(view, viewIndex, att);
    }

    /**
     * 统一设置子View的布局参数和下边距
     */
    @Override
    public void addView(View child) {
        // Every single-argument add, including the text view and the attachment rows, has its
        // existing params replaced by WRAP_CONTENT with a 10dp bottom margin.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Util.dp2Pixel(context, 10));
        child.setLayoutParams(params);
        super.addView(child);
    }

    public ReplyContent getContent() {
        return content;
    }

    /**
     * Rebuilds the children immediately, using the current textSize, uiReplyBarView and options.
     */
    public void setContent(ReplyContent content) {
        this.content = content;
        initView();
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Does not rebuild the view; the new size applies at the next setContent.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getRemoteFilePath() {
        return remoteFilePath;
    }

    public void setRemoteFilePath(String remoteFilePath) {
        this.remoteFilePath = remoteFilePath;
    }

    public ViewCache getViewCache() {
        return viewCache;
    }

    public void setViewCache(ViewCache imageCache) {
        this.viewCache = imageCache;
    }

    public IContentProcessers getContentProcesser() {
        return contentProcesser;
    }

    public void setContentProcesser(IContentProcessers contentProcesser) {
        this.contentProcesser = contentProcesser;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public String getItemKey() {
        return itemKey;
    }

    public int getItemInfoPosition() {
        return itemInfoPosition;
    }

    public void setItemInfoPosition(int itemInfoPosition) {
        this.itemInfoPosition = itemInfoPosition;
    }

    /**
     * Builds the lookup key for contentProcesser. For example, prefix "reply" and id 7 give
     * "reply_7".
     */
    public void setItemKey(String keyPrefix, int itemInfoId) {
        this.itemKey = keyPrefix + "_" + itemInfoId;
        this.itemInfoId = itemInfoId;
    }

    public int getItemInfoId() {
        return itemInfoId;
    }

    public UIReplyBarView getUiReplyBarView() {
        return uiReplyBarView;
    }

    public void setUiReplyBarView(UIReplyBarView uiReplyBarView) {
        this.uiReplyBarView = uiReplyBarView;
    }

}
