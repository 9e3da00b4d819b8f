/*
 * A list adapter that shows one row per attachment: name with extension, uploader and time, a
 * loading tip, a delete button, and an icon. The constructor sizes thumbnails from the default
 * drawable's intrinsic size and sets up an ImageFetcher with a cache, which requires a
 * FragmentActivity context. getView reuses convertView or builds one through getView(int), which
 * stores an ItemHolder in the view tag; fillView then binds the item. playPosition marks the row
 * whose tip reads "播放中", and deleteBtnHasFocus decides whether delete clicks reach
 * OnBtnClickListener.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.common.io.ImageFetcher;

import java.io.Serializable;
import java.util.Locale;

/**
 * @Description 附件
 * 
 */
@Deprecated
public class AttachmentAdapter extends BaseAdapter<AttachmentAdapter.Attachment, AttachmentAdapter.ItemHolder> {

	/**
	 * When true, fillView wires the delete button to onBtnClickListener; when false, it disables
	 * the button.
	 */
	private boolean deleteBtnHasFocus = true;
	private OnBtnClickListener onBtnClickListener;// 删除按钮点击事件
	/**
	 * Minus one matches no row. fillView compares it with each position to swap in the playing
	 * tip.
	 */
	private int playPosition = -1;
	/**
	 * Used as the image placeholder, as the source of thumbnail size, and through its resource id
	 * as the sign that an extension is an image type.
	 */
	private final Drawable defaultDrawable;
	private final int imageWidth;
	private final int imageHeight;
	private final ImageFetcher imageFetcher;

	public AttachmentAdapter(Context context) {
		super(context);
		defaultDrawable = context.getResources().getDrawable(
				R.drawable.mos_attach_img);
		// The thumbnail size equals this drawable's intrinsic size. It is applied to each row's
		// image view and passed to every fetch.
		imageWidth = defaultDrawable.getIntrinsicWidth();
		imageHeight = defaultDrawable.getIntrinsicHeight();
		imageFetcher = new ImageFetcher(2, context, imageWidth, imageHeight);
		imageFetcher.setLoadingDrawable(R.drawable.default_ptr_rotate);
		imageFetcher.setLoadingAnimation(R.anim.loading_rotate);
		// This cast requires the adapter's context to be a FragmentActivity.
		imageFetcher.addImageCache((FragmentActivity) context,
				"default");
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public Drawable getDefaultDrawable() {
		return defaultDrawable;
	}

	@Override
	public synchronized Attachment getItem(int position) {
		return super.getItem(position);
	}

	public static class Attachment implements Serializable{

		private static final long serialVersionUID = 1L;

		public int id;

		public long fromId;

		public String fileid;

		public String loaddingtip;// Loadding Tip

		public String fileext;// 扩展名

		public String userName;// 用户名

		public int userid;

		public String createtime;// 创建时间

		public int state;// 状态

		public String name;// 名

		public String localPath;// 本地路径

		public String path;// 路径

		public String avatar;

		public int submitFlag;// 提交状态

		public long mediaTimeLength;// 媒体文件的时间长度，单位毫秒

		public long mediaFileLength; // 媒体文件的文件大小

		public int mediaType; // 媒体文件的类型
		public String updatetime;
	}

	public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
	}

	class ItemHolder {
		Button btn_delete;// 删除按钮
		TextView filetitle_tv;// 标题
		TextView attach_info;// 相关信息
		TextView loading_tip;// Loadding提示
		ImageView filedialogitem_img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows already carry their ItemHolder tag, so only new rows are inflated.
		if (convertView == null) {
			convertView = getView(position);
		}
		ItemHolder itemHodler = (ItemHolder) convertView.getTag();
		final Attachment info = getItem(position);
		fillView(itemHodler, info, position);
		return convertView;
	}

	@Override
	protected View getView(int position) {
		ItemHolder itemHodler = new ItemHolder();
		// Inflated with no parent. The image view's RelativeLayout params then force the thumbnail
		// size.
		View view = mInflater.inflate(R.layout.activity_ask_attach_item, null);
		itemHodler.btn_delete = (Button) view.findViewById(R.id.btn_delete);
		itemHodler.filetitle_tv = (TextView) view.findViewById(R.id.filetitle_tv);
		itemHodler.attach_info = (TextView) view.findViewById(R.id.attach_info);
		itemHodler.loading_tip = (TextView) view.findViewById(R.id.loading_tip);
		itemHodler.filedialogitem_img = (ImageView) view
				.findViewById(R.id.filedialogitem_img);
		itemHodler.filedialogitem_img.setLayoutParams(new RelativeLayout.LayoutParams(
				imageWidth, imageHeight));
		view.setTag(itemHodler);
		return view;
	}

	@Override
	protected void fillView(ItemHolder itemHodler, final Attachment info, final int position) {
		// fileext is appended as stored, and the icon lookup below drops its first character.
		String fileName = info.name;
		if (info.fileext != null) {
			fileName += info.fileext;
		}
		itemHodler.filetitle_tv.setText(fileName);
		if (info.userName != null) {
			// Dashes in createtime become slashes, e.g. "a-b-c" becomes "a/b/c".
			String userInfos = info.userName + " 于"
					+ info.createtime.replaceAll("-", "/") + "上传";
			itemHodler.attach_info.setText(userInfos);
		} else {
			itemHodler.attach_info.setText("");
		}
		itemHodler.loading_tip.setText(info.loaddingtip);

		// 是否在播放语音文件
		if (playPosition == position) {
			// While a file is playing, this tip replaces loaddingtip for that row.
			itemHodler.loading_tip.setText("播放中");
		}

		if (isDeleteBtnHasFocus()) {
			itemHodler.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onBtnClickListener != null) {
						onBtnClickListener.onDelbtnClick(info, position);
					}
				}
			});
		} else {
			itemHodler.btn_delete.setEnabled(false);
			itemHodler.btn_delete.setClickable(false);
		}
		int resId = 0;
		if (info.fileext != null) {
			// replaceFirst takes a regex, and "." matches any character, so the first character is
			// always dropped: ".JPG" becomes ".jpg" and then "jpg".
			resId = FileListActivity.getImageId(info.fileext.toLowerCase(
					Locale.CHINA).replaceFirst(".", ""));// 根据扩展名获取资源id
		}
		// Zero means no icon for the extension, so the lookup falls back to the resource
		// FileListActivity returns for an empty extension.
		if (resId == 0) {
			resId = FileListActivity.getImageId("");
		}
		// Only extensions that map to the default image drawable get a thumbnail, loaded from
		// localPath when it is set.
		if (resId == R.drawable.mos_attach_img) {
			String localpath = info.localPath;
			if (localpath != null && !localpath.equals("")){
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageWidth, imageHeight, localpath, null, false);
				imageFetcher.loadImage(data, itemHodler.filedialogitem_img, defaultDrawable);
			} else{
				itemHodler.filedialogitem_img.setImageDrawable(defaultDrawable);
			}
		}else{
			// Other extensions show their static icon, which also replaces any thumbnail left from
			// a recycled row.
			itemHodler.filedialogitem_img.setImageResource(resId);
		}

	}

	/**
	 * 点击按钮接口
	 */
	public static interface OnBtnClickListener {
		void onDelbtnClick(Attachment info, int pos);
	}

	public boolean isDeleteBtnHasFocus() {
		return deleteBtnHasFocus;
	}

	public void setDeleteBtnHasFocus(boolean deleteBtnHasFocus) {
		this.deleteBtnHasFocus = deleteBtnHasFocus;
	}

	public static String pad(long c) {
		// Zero-pads values below 10 to two digits, e.g. 5 gives "05" and 12 gives "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

}
