/*
 * Shows up to three image attachments side by side in three inflated ImageViews, each a square one
 * third of the view's width. The host passes the list to setImageAtts and then calls load, which
 * hides all three slots and fills one per image attachment, in list order, through the shared
 * ImageLoader. The square size is recomputed from this view's width on every layout pass.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.activity.R;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupImageView extends LinearLayout{
	private Context context;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView[] ivs = new ImageView[3];
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Drawable defaultImageDrawable;
	private List<Attachment> atts;//所有的附件
	/**
	 * Side of each square slot in pixels. It starts as a third of the window width and becomes a
	 * third of this view's width at each layout, so a view 1080 px wide gives 360.
	 */
	private int PICWIDTH;
	
	public List<Attachment> getImageAtts(){
		return this.atts;
	}
	
	public void setImageAtts(List<Attachment> atts){
		this.atts = atts;
	}

	public GroupImageView(Context context) {
		super(context);
		init(context);
	}

	public GroupImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);

		View.inflate(context, R.layout.group_image_view, this);
		iv1 = (ImageView) this.findViewById(R.id.iv1);
		iv2 = (ImageView) this.findViewById(R.id.iv2);
		iv3 = (ImageView) this.findViewById(R.id.iv3);
		ivs[0] = iv1;
		ivs[1] = iv2;
		ivs[2] = iv3;
		
		 options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.common_defalt_bg) // resource or
																// drawable
				  .showImageOnFail(R.drawable.common_defalt_bg) // resource or
				// drawable
				.cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
		 
		 this.imageLoader = ImageLoader.getInstance();
		 defaultImageDrawable = 
				context.getResources().getDrawable(R.drawable.common_defalt_bg);
		 final int[] WH = Util.getWindowSize(context);
		 PICWIDTH = WH[0] / 3;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		PICWIDTH = this.getWidth() /3;
		initView(this.context);
		super.onLayout(changed, l, t, r, b);
	}

	private void initView(Context context) {
		int margins = Util.dp2px(context, 2);
		
		for (int i = 0; i < ivs.length; i++) {
			LinearLayout.LayoutParams lp = (LayoutParams) ivs[i].getLayoutParams();
			// Params from the inflated layout are kept as they are. The 2 dp side margins are
			// added only to newly made params, while width and height are overwritten in both
			// cases.
			if (lp == null) {
				lp = new LayoutParams(PICWIDTH, PICWIDTH);
				lp.leftMargin = margins;
				lp.rightMargin = margins;
			}
			lp.width = PICWIDTH;
			lp.height = PICWIDTH;
			ivs[i].setLayoutParams(lp);
		}
	}
	
	public void load() {
		for (int i = 0; i < this.ivs.length; i++){
			// Every slot is hidden first so images from a previous, longer list don't stay on
			// screen; INVISIBLE still keeps each slot's space in the row.
			ivs[i].setVisibility(View.INVISIBLE);
		}
		int index = 0;
		if (atts != null) {
			for (Attachment att : atts){
				// Non-image attachments take no slot: for [file, image, image] the images fill
				// slots 0 and 1, and anything past the third image is dropped.
				if (att.fileType == AttState.TYPE_IMG){
					if (index >= 3) {
						return;
					}
					ivs[index].setVisibility(View.VISIBLE);
					ivs[index].setImageResource(R.drawable.common_defalt_bg);
					String imageUrl = "/Attachment/DownloadPic/" + att.fileid;
					imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + imageUrl, ivs[index],options);
					index++;
				}
			}
		}
	}

}
