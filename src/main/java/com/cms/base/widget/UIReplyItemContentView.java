/*
 * Renders one reply's body as a vertical stack of child views. setContent stores a ReplyContent
 * and rebuilds the children: an emoji-aware text view when there is text, then one row per voice
 * or generic-file attachment, then image and video thumbnails in rows of three. Thumbnails load
 * asynchronously through the shared ImageLoader. A tap opens a player or a large-image viewer, and
 * a tap on a file row acts on its transfer state. File-row taps look up a processor by itemKey, so
 * setContentProcesser and setItemKey must be called before the user taps, and setUiReplyBarView
 * before setContent for the text view to receive it.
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
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.common.FileUtil;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.player.GsyPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.ReplyEmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UIReplyItemContentView extends LinearLayout {
	private final String tag = UIReplyItemContentView.class.getName();
	/**
	 * The constructors cast the context so Activity calls such as overridePendingTransition are
	 * available; a context that is not a FragmentActivity throws ClassCastException at
	 * construction.
	 */
	private final FragmentActivity context;
	private ViewCache viewCache;
	private ReplyContent content;
	private int textSize = 14;
	private String remoteFilePath;
	private IContentProcessers contentProcesser;
	private ViewType viewType;
	private UIReplyBarView uiReplyBarView;
	/**
	 * Built by setItemKey and used in click handlers to look up this item's processor from
	 * contentProcesser.
	 */
	private String itemKey;
	private int itemInfoId;
	private int itemInfoPosition;// info Item的位置
	/*图片加载容器*/
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Read only while voice rows are built, so a change takes effect on the next setContent.
	 */
	private boolean isShowVoiceSize=true;
	public UIReplyItemContentView(Context context) {
		super(context);
		this.context = (FragmentActivity) context;
		init();
	}

	public UIReplyItemContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (FragmentActivity) context;
		init();
	}

	private void init() {
		// Options show the default background both for an empty URI and on a failed load, and
		// cache in memory and on disk.
		setOrientation(VERTICAL);
		/*初始化图片加载器*/
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		imageLoader = ImageLoader.getInstance();

	}

	private void initView() {
		// Clearing first keeps repeated setContent calls from stacking old rows; content must be
		// non-null here.
		removeAllViews();
		if (!Util.isNullOrEmpty(content.txtContent)) {
			initTextView();
		}

		if (content.atts != null && content.atts.size() > 0) {
			initAttViews();
		}
	}

	/**
	 * 初始化文本控件
	 */
	private void initTextView() {
		ReplyEmojiconTextView contentTv = new ReplyEmojiconTextView(context);
		contentTv.setUiReplyBarView(uiReplyBarView);
		contentTv.setContextTextColor(content.contentTextResId);
		contentTv.parse(content.txtContent);
		addView(contentTv);
	}

	/**
	 * 初始化多媒体附件
	 */
	private void initAttViews() {
		// Images and videos are split off so they can be laid out together as a thumbnail grid
		// after all the file rows.
		List<Attachment> imgAtts = new ArrayList<Attachment>();
		List<Attachment> otherAtts = new ArrayList<Attachment>();
		for (Attachment att : content.atts) {
			if (att.fileType == AttState.TYPE_IMG || att.fileType == AttState.TYPE_MEDIA_VEDIO ) { // 单独处理图片和视频
				imgAtts.add(att);
			} else {
				otherAtts.add(att);
			}
			
		}
		// 初始化其他种类的文件
		int i = 0;// 附件View序号
		for (Attachment att : otherAtts) {
			if (att.fileType == AttState.TYPE_ATT) {
				initOtherAttView(att, i);
			} else if (att.fileType == AttState.TYPE_MEDIA_VOICE) {
				initVoiceView(att, i);
			}
			i++;
		}
		// 初始化图片
		if (imgAtts.size() > 0) {
			initImageViews(imgAtts);
		}
		Log.i(tag, "new view to Cache..........");

	}
	/**
	 * 获取all attachment view list
	 */
	public List<View> getAttachmentViews(){
		// Image rows are marked only through the keyed setTag(int, Object), which leaves the plain
		// getTag() unchanged, so this filter depends solely on the plain tag.
		List<View> vs = new ArrayList<View>();
		int childCount = getChildCount();
		for(int i =0;i<childCount;i++){
			View v = getChildAt(i);
			if(v.getTag() == null){
				vs.add(v);
			}
		}
		return vs;
	}
	/**
	 * 加载回复附件中单个图片缩略图
	 * @param atts 附件列表
	 */
	private void initImageViews(List<Attachment> atts) {
		Drawable defaultImageDrawable = context.getResources().getDrawable(
				R.drawable.common_defalt_bg);
		int pos = 0;
		// Rows are the ceiling of count / 3: 7 thumbnails give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6
		// give exactly 2.
		int row = atts.size() % 3;
		if (row != 0) {
			row = atts.size() / 3 + 1;
		} else {
			row = atts.size() / 3;
		}
		int column = 3; //列数为3
		// pos is not reset per row, so row 0 takes items 0 to 2 and row 1 takes items 3 to 5.
		for (int i = 0; i < row; i++) {
			ImageView[] ivs = new ImageView[3];
			View view = View.inflate(context, R.layout.listview_reply_image_item2, null);
			view.setTag(R.layout.listview_reply_image_item, "listview_reply_image_item");
			ivs[0] = (ImageView) view
					.findViewById(R.id.iv1);
			ivs[1] = (ImageView) view
					.findViewById(R.id.iv2);
			ivs[2] = (ImageView) view
					.findViewById(R.id.iv3);
			// Starting every slot INVISIBLE keeps unused slots in the last row holding their
			// width; with 7 images the third row shows only its first slot.
			for(int j=0;j<ivs.length;j++){
				ivs[j].setVisibility(View.INVISIBLE);
			}
			// 容错，先设置所有的imageview不可见，再设置赋值过的imageview可见
			boolean[] isSets = new boolean[3];
			for (int cn = 0; cn < column; cn++) {
				if (cn == 0) { // 第一列
					isSets[0] = setImageResource(atts, pos, ivs[0], defaultImageDrawable);
				} else if (cn == 1) {
					isSets[1] = setImageResource(atts, pos, ivs[1], defaultImageDrawable);
				} else if (cn == 2) {
					isSets[2] = setImageResource(atts, pos, ivs[2], defaultImageDrawable);
				}

				pos++;
				Log.i(tag, "InitImageViews position : " + pos);
			}
			//只有三个ImageView都不可见时，才不显示
			for(int k=0;k<isSets.length;k++){
				if(isSets[k]){
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					// 增加上间距
					llp.topMargin = Util.dp2Pixel(context, 5f);
					// The two-argument addView is not overridden, so image rows get this 5dp top
					// margin instead of the 10dp bottom margin given to other rows.
					addView(view, llp);
					break;
				}
			}
		}

	}
	/**
	 * 为图片设置图片及其点击事件
	 * @param atts 图片附件列表
	 * @param pos 图片位置
	 * @param iv ImageView
	 * @param defaultImageDrawable 默认图片
	 * @return 是否设置过资源图片
	 */
	private boolean setImageResource(List<Attachment> atts, final int pos,ImageView iv, Drawable defaultImageDrawable) {
		boolean result = false;
		// Returns false for positions past the end of the list, which is how trailing slots in the
		// last row stay hidden.
		if (pos < atts.size()) { // 从list附件数量中取图片
			// The grid layout's three slots must be ReplyImageView instances, or this cast throws.
			ReplyImageView riv = (ReplyImageView) iv;
			final Attachment att = atts.get(pos);
			final String imageUrl = "/Attachment/DownloadPic/" + att.fileid;
			riv.setVisibility(View.VISIBLE);
			// The placeholder shows until the asynchronous load finishes; the loader's options
			// also fall back to it on failure.
			riv.setImageResource(R.drawable.common_defalt_bg);
			riv.setTag(R.layout.view_temp, imageUrl);
			if (att.fileType == AttState.TYPE_MEDIA_VEDIO) {
				riv.setShowVideoIcon(true);
				//显示视频缩略图
				String url = ImageFetcherFectory.getHttpBase(context)+ imageUrl;
				imageLoader.displayImage(url, riv,
						options);
			} else {
				riv.setShowVideoIcon(false);
				String url = ImageFetcherFectory.getHttpBase(context)+ imageUrl;
				imageLoader.displayImage(url, riv,
						options);
			}
			// Videos open GsyPlayerActivity with the whole attachment; other thumbnails open the
			// image viewer with a start index and the full URL list.
			if(att.fileType == AttState.TYPE_MEDIA_VEDIO){
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拉起视频播放
						Intent intent = new Intent(context,GsyPlayerActivity.class);
						intent.putExtra("attachment", att);
						context.startActivity(intent);
					}
				});
			}else{
				// 大图片查看
				riv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								context,
								MySpaceImageDetailActivity.class); // 查看大图片
						intent.putExtra(
								"pic_position",
								getPicPosition(att, atts));
						intent.putExtra(
								"pic_list",
								getAllPicUrl(atts));
						context.startActivity(intent);
					}
				});
			}
			result = true;// 修改标识
		}
		return result;
	}

	private int getPicPosition(Attachment att,
			List<Attachment> attachPicList) {
		int position = 0;
		if (att != null) {
			if (attachPicList != null) {
				List<String> urls = getAllPicUrl(attachPicList);
				int i = 0;
				for (String u : urls) {
					// 需要再次获取url
					String url = "/Attachment/DownloadFile/" + att.fileid
							+ "?type=" + att.fileext;
					if (url.equals(u)) {
						position = i;
						break;
					}
					i++;
				}
			}
		}
		return position;
	}

	private ArrayList<String> getAllPicUrl(
			List<Attachment> attachPicList) {
		ArrayList<String> picUrlList;
		if (attachPicList == null) {
			picUrlList = new ArrayList<String>();
		} else {
			picUrlList = new ArrayList<String>(
					attachPicList.size());
			for (Attachment attachmentInfoImpl : attachPicList) {
				// Only an extension exactly equal to ".mp4" is dropped, so other video extensions
				// stay in the image list.
				if (!".mp4".equals(attachmentInfoImpl.fileext)) {// 过滤掉MP4，只显示为图片附件
					picUrlList.add("/Attachment/DownloadFile/"
							+ attachmentInfoImpl.fileid + "?type="
							+ attachmentInfoImpl.fileext);
				}
			}
		}
		return picUrlList;
	}

	private void setViewOnClickListener(final View view,
			final int viewIndex, final Attachment att) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Waiting-to-download and failed-download attachments ask for download
				// confirmation. Otherwise an in-progress transfer offers cancel, a failed upload
				// retries, and anything else opens the local file by type.
				if (att.state != AttState.STATE_WAIT_DOWNLOAD && att.state != AttState.STATE_DOWNLOAD_FAIL) {
					// Each branch silently does nothing when no processor is registered for
					// itemKey.
					if (att.state == AttState.STATE_DOWNLOADING) { // 点击取消，可以终止或暂停
						ContentProcessers.ReplyContentProcesser pro = contentProcesser
								.getItemContentViewProcesser(itemKey);
						if (pro != null) {
							pro.showCancelDialog(att, viewIndex, "down");// 取消附件下载
						}
					} else if(att.state == AttState.STATE_UPLOADING){
						ContentProcessers.ReplyContentProcesser pro = contentProcesser
								.getItemContentViewProcesser(itemKey);
						if (pro != null) {
							pro.showCancelDialog(att, viewIndex, "up");// 取消附件上传
						}
					}else if(att.state == AttState.STATE_UPLOAD_FAIL){
						// 上传失败 点击了上传
						ContentProcessers.ReplyContentProcesser pro = contentProcesser
								.getItemContentViewProcesser(itemKey);
						if (pro != null) {
							pro.uploadFile(att, viewIndex);// 重新上传附件
						}
					}else if (att.fileType == AttState.TYPE_MEDIA_VOICE) {
						FileUtil.openfile(context,att.localPath);
					} else if(att.fileType == AttState.TYPE_IMG){
						Intent i = new Intent(
								context,
								ImageViewActivity.class);
						i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH, att.localPath);
						context.startActivity(i);
					}else if(att.fileType == AttState.TYPE_MEDIA_VEDIO){
						Intent i = new Intent(
								context,
								PlayVideoActivity.class);
						i.putExtra("VEDIO_PATH", att.localPath);
						context.startActivity(i);
						context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);  //设置动画 
					}else {
						File file = new File(att.localPath);
						FileUtil.open(context,file);
					}
				} else {
					// 需要去下载
					ContentProcessers.ReplyContentProcesser pro = contentProcesser
							.getItemContentViewProcesser(itemKey);
					if (pro != null) {
						pro.showDownloadConfirmDialog(att, viewIndex);// 下载附件
					}
				}
			}
		});
	}

	// 增加帖子语音view
	private void initVoiceView(final Attachment att, final int viewIndex) {
		View view = View.inflate(context,
				R.layout.fragment_reply_attachment_item, null);
		ImageView att_icon_iv = (ImageView) view
				.findViewById(R.id.att_icon_iv);
		TextView att_name_tv = (TextView) view
				.findViewById(R.id.att_name_tv);
		TextView attSize = (TextView) view.findViewById(R.id.attSize);
		TextView attTime = (TextView) view.findViewById(R.id.attTime);
		// Voice rows reuse the generic attachment layout, showing duration and, optionally, the
		// size string as given.
		if(isShowVoiceSize){
			attSize.setVisibility(View.VISIBLE);
		}else{
			attSize.setVisibility(View.GONE);
		}
		att_icon_iv
				.setImageResource(R.drawable.attach_yuyin);
		attTime.setText(Util.formatTimeLength(att.timeLength));
		attSize.setText(att.fileSize);
		att_name_tv.setText(att.fileName);
		addView(view);
		setViewOnClickListener(view, viewIndex, att);
	}

	// 增加帖子其他附件view
	private void initOtherAttView(final Attachment att, final int viewIndex) {
		View view = View.inflate(context,
				R.layout.fragment_reply_attachment_item, null);
		ImageView att_icon_iv = (ImageView) view
				.findViewById(R.id.att_icon_iv);
		TextView att_name_tv = (TextView) view
				.findViewById(R.id.att_name_tv);
		// 附件的小图标
		int imageresid = FileListActivity.getSmallImageId(att.fileid + att.fileext);
		att_icon_iv.setImageResource(imageresid);
		// 附件的title
		if (att.fileext != null && (att.fileName.contains(att.fileext))
				|| att.fileext == null) {
			att_name_tv.setText(att.fileName);
		} else if (att.fileext != null
				&& (!att.fileName.contains(att.fileext))) {
			att_name_tv.setText(att.fileName + att.fileext);
		}
		// 附件大小
		TextView attSize = (TextView) view.findViewById(R.id.attSize);
		// The formatted length comes back as an array whose first two elements are joined with no
		// separator.
		String[] fileSize = FileListActivity
				.getFormatFilesLength(att.fileLength);
		attSize.setText(fileSize[0] + fileSize[1]);
		addView(view);
		setViewOnClickListener(view, viewIndex, att);
	}

	@Override
	public void addView(View child) {
		// Every single-argument addView here (text, voice and file rows) replaces the child's
		// params with wrap-content and a 10dp bottom margin.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, Util.dp2Pixel(context, 10f));
		child.setLayoutParams(params);
		super.addView(child);
	}

	public ReplyContent getContent() {
		return content;
	}

	public void setContent(ReplyContent content) {
		// Every call rebuilds all children from the new content through initView.
		this.content = content;
		initView();
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * 实际显示的控件要得到的数据
	 * */
	public static class ReplyContent {
		private String txtContent;
		private String createTime;
        private int contentTextResId;
		private List<Attachment> atts = new ArrayList<Attachment>(); 

		public void setTxtContent(String txtContent) {
			this.txtContent = txtContent;
		}
		/**
		 * Despite the name, this stores a resource id that initTextView hands to the text view's
		 * setContextTextColor.
		 */
		public void setContextTextColor(int contentTextResId) {
			this.contentTextResId = contentTextResId;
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

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getRemoteFilePath() {
		return remoteFilePath;
	}

	public void setRemoteFilePath(String remoteFilePath) { // 远程文件所在路径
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
	 * @param keyPrefix 前缀， 指datakey
	 * @param itemInfoId 
	 */
	public void setItemKey(String keyPrefix, int itemInfoId) {
		// Forms the lookup key, e.g. prefix "reply" and id 42 give "reply_42"; it also records the
		// id used by UpdateView callbacks.
		this.itemKey = keyPrefix+"_"+itemInfoId;
		this.itemInfoId = itemInfoId;
	}
	
	public int getItemInfoId() {
		return itemInfoId;
	}

	public enum ViewType {
		TYPE1,TYPE2,TYPE3,TYPE4,TYPE5
	}

	public UIReplyBarView getUiReplyBarView() {
		return uiReplyBarView;
	}

	public void setUiReplyBarView(UIReplyBarView uiReplyBarView) {
		this.uiReplyBarView = uiReplyBarView;
	}

	public boolean isShowVoiceSize() {
		return isShowVoiceSize;
	}

	public void setShowVoiceSize(boolean isShowVoiceSize) {
		this.isShowVoiceSize = isShowVoiceSize;
	}

	/**
	 * 上传，下载状态更新View接口，需要外部的各个UI界面实现
	 *
	 */
	public interface UpdateView {
		void updatePercentView(int itemInfoId, int itemInfoPosition,int viewIndex, String string, ViewType viewType); // 修改进度百分比

		void updateFailView(int itemInfoId, int itemInfoPosition, int viewIndex, List<Attachment> atts, ViewType viewType); // 修改下载失败View

		void playVoice(int itemInfoId, int itemInfoPosition, int viewIndex,
					   Attachment att, ViewType viewType);// 播放语音
	}
}
