/*
 * Lays out one image view per attachment in a grid of showColumn columns by showRow rows, and
 * loads each thumbnail through the shared ImageLoader. setImageAtts copies the list, trims the row
 * count to what the list needs and rebuilds the children. onMeasure then derives a square side
 * from the width, and onLayout places the children row by row at that size. Tapping a child opens
 * MySpaceImageDetailActivity with the full list of download URLs and the tapped index. Set the
 * grid shape and click listener before setImageAtts, because rows are trimmed there from maxRow
 * and the listener is attached to each child only when it is created.
 */
package com.cms.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.attachment.Attachment;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupImageView2 extends ViewGroup {

	private Context context;

	private int showRow = 1;

	private int maxRow = 1;

	private int showColumn = 3;

	/**
	 * This is a private copy: setImageAtts refills it instead of keeping the caller's reference,
	 * so later edits to the caller's list are not seen here.
	 */
	private List<Attachment> atts = new ArrayList<Attachment>();

	/**
	 * Square side in pixels, set in onMeasure and read by onLayout; it stays 0 until a measure
	 * pass runs with attachments.
	 */
	private int imageSize;

	private int childLeftMargin = 0;

	private int childTopMargin = 8;

	private int childRightMargin = 8;

	private int childBottomMargin = 0;

	private OnImageViewClickListener onImageViewClickListener;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	private String intentfrom;

	public List<Attachment> getImageAtts() {
		return this.atts;
	}

	public void setImageAtts(List<Attachment> atts) {
		// With null, the current attachments are kept, but the children are still rebuilt.
		if (atts != null) {
			this.atts.clear();
			this.atts.addAll(atts);
		}
		int size = this.atts.size();
		// Lowers showRow to the number of rows actually needed, rounded up: 4 attachments in 3
		// columns gives 2 rows. The limit starts again from the row count last set, so a longer
		// list later can use more rows.
		if (size > 0) {
			int tr;
			if (size % this.showColumn == 0) {
				tr = size / this.showColumn;
			} else {
				tr = size / this.showColumn + 1;
			}
			this.showRow = this.maxRow;
			if (tr > 0 && tr < this.showRow) {
				this.showRow = tr;
			}
		}
		doLayout();
	}

	public String getIntentfrom() {
		return intentfrom;
	}

	public void setIntentfrom(String intentfrom) {
		this.intentfrom = intentfrom;
	}

	private void doLayout() {
		removeAllViews();
		for (int i = 0; i < this.atts.size(); i++) {
			Attachment att = this.atts.get(i);
			String imageUrl = "/Attachment/DownloadPic/" + att.fileid;
			// Ids start at 1, so the click handler subtracts 1 to get the list position.
			ImageView childView = makeImageView(i + 1, imageUrl);
			addView(childView);
			imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + imageUrl, childView, options);
		}
	}

	private ImageView makeImageView(int id, String imageUrl) {
		ImageView childView = new ImageView(context);
		childView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		childView.setId(id);
		// The listener that is current at creation is attached, so replacing it later does not
		// reach existing children.
		childView.setOnClickListener(onImageViewClickListener);
		childView.setTag(imageUrl);
		return childView;
	}

	public void setChildViewMargin(int left, int top, int right, int bottom) {
		this.childLeftMargin = left;
		this.childTopMargin = top;
		this.childRightMargin = right;
		this.childBottomMargin = bottom;
	}

	/**
	 * Triggers no rebuild or relayout; row becomes the ceiling that setImageAtts trims showRow
	 * from.
	 */
	public void setChildViewRowColumn(int row, int col) {
		this.showRow = row;
		this.maxRow = row;
		this.showColumn = col;
	}

	/**
	 * 获得图片单击事件
	 */
	public OnImageViewClickListener getOnImageViewClickListener() {
		return this.onImageViewClickListener;
	}

	/**
	 * 设置图片点击事件
	 */
	public void setOnImageViewClickListener(
			OnImageViewClickListener onImageViewClickListener) {
		this.onImageViewClickListener = onImageViewClickListener;
	}

	public GroupImageView2(Context context) {
		super(context);
		init(context);
	}

	public GroupImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		this.imageLoader = ImageLoader.getInstance();
		this.setOnImageViewClickListener(new OnImageViewClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
				intent.putExtra("pic_position", v.getId() -1 );
				intent.putExtra("pic_list", getAllPicUrl(atts));
				intent.putExtra("intentfrom", intentfrom);
				context.startActivity(intent);
			}
		});
	}
	
	public interface OnImageViewClickListener extends View.OnClickListener {
			
	}
	
	/**
	 * Builds full-file URLs with the extension as type, unlike the DownloadPic thumbnail URLs. The
	 * order follows atts, so pic_position indexes into this list.
	 */
	private ArrayList<String> getAllPicUrl(List<Attachment> attachPicList) {
		ArrayList<String> picUrlList = new ArrayList<String>(attachPicList
				.size());
		for (Attachment attachmentInfoImpl : attachPicList) {
			picUrlList
					.add("/Attachment/DownloadFile/" + attachmentInfoImpl.fileid + "?type=" + attachmentInfoImpl.fileext);
		}
		return picUrlList;
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public int gravity = -1;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (this.atts.size() > 0) {
			int mPainterPosX = 0;
			int mPainterPosY = 0;

			int childCount = this.getChildCount();

			int childIndex = 0;

			// Children past showRow × showColumn get no bounds: with 2 rows of 3 and 7
			// attachments, the seventh is not placed.
			for (int i = 0; i < showRow; i++) {
				for (int j = 0; j < showColumn; j++) {
					if (childIndex >= childCount) {
						return;
					}
					ImageView childView = (ImageView) getChildAt(childIndex);
					GroupImageView2.LayoutParams lp = new GroupImageView2.LayoutParams(imageSize, imageSize);
					childView.setLayoutParams(lp);
					childView.layout(childLeftMargin + mPainterPosX,
							childTopMargin + mPainterPosY, childLeftMargin + mPainterPosX + imageSize, childTopMargin
									+ mPainterPosY + imageSize);

					// Steps one full cell; with margins of 0 left and 8 right and a side of 92, x
					// runs 0, 100, 200.
					mPainterPosX += childLeftMargin + imageSize
							+ childRightMargin;
					childIndex++;
				}
				// each row starts at the same x as the first one
				mPainterPosX = 0;
				mPainterPosY += childTopMargin + imageSize + childBottomMargin;
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// With no attachments, the size from super.onMeasure stands.
		if (this.atts.size() > 0) {
			// Only the size of the spec is used, whatever its mode, minus the horizontal padding.
			int sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
					- this.getPaddingLeft() - this.getPaddingRight();

			int margins = 0;
			for (int i = 0; i < showColumn; i++) {
				margins += childLeftMargin + childRightMargin;
			}

			// Each column loses both side margins: a width of 300, margins of 0 and 8 and 3
			// columns give (300 − 24) / 3 = 92.
			this.imageSize = (sizeWidth - margins) / showColumn;

			int height = 0;
			// Each row adds its side plus the top and bottom margins, so 2 rows of 92 with top 8
			// and bottom 0 measure 200.
			for (int i = 0; i < showRow; i++) {
				height += imageSize + childTopMargin + childBottomMargin;
			}
			setMeasuredDimension(sizeWidth, height);
			return;
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels each child's pending load so finished downloads are not written into detached
		// views.
		int count = this.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				ImageView v = (ImageView) this.getChildAt(i);
				if (v != null) {
					this.imageLoader.cancelDisplayTask(v);
				}
			}
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams pass the check.
		return super.checkLayoutParams(p) && p instanceof LayoutParams;
	}

}
