/*
 * Shows people as avatar cells, where any PersonInfo with a negative user id is drawn as an "add"
 * button and not as a person. getView inflates a cell, sizes the photo and the add image to 40dp,
 * and stores the views in an ItemHolder tag. fillView shows one of the two containers and loads
 * the avatar through ImageFetcher, using a default drawable chosen by sex. Add clicks on the
 * container go through an internal listener that reads the current external listener at click
 * time, so setOnAddBtnClickListener works even after cells exist. setList replaces the contents by
 * clear then addAll.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.Comparator;
import java.util.List;

public class DisplayUserAdapter extends BaseAdapter<PersonInfo, DisplayUserAdapter.ItemHolder> {

	private View.OnClickListener onAddButtonClickListener;
	/**
	 * Attached once to each add container in getView, and it forwards to whatever
	 * onAddButtonClickListener holds when clicked.
	 */
	private final View.OnClickListener onInternalAddButtonClickListener;
	private Drawable defaultDrawable;
	private final ImageFetcher imageFetcher;
	/**
	 * imageSize, 40dp in pixels, sizes the views, while imageViewSize from the ask_userphoto_size
	 * dimension is the size requested from the fetcher.
	 */
	private final int imageSize;
	private final int imageViewSize;

	public void setList(List<PersonInfo> newList) {
		clear();
		addAll(newList);
	}

	public DisplayUserAdapter(FragmentActivity context) {
		super(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
		imageSize = dip2px(40);
		onInternalAddButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAddButtonClickListener != null) {
					onAddButtonClickListener.onClick(v);
				}
			}
		};
	}

	public void setOnAddBtnClickListener(View.OnClickListener onAddBtnClickListener) {
		this.onAddButtonClickListener = onAddBtnClickListener;
	}

	/**
	 * Uses the user id as the item id, so the add-button entry has a negative id.
	 */
	public long getItemId(int position) {
		return getItem(position).getUserId();
	}

	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		View view = mInflater.inflate(R.layout.activity_disply_user_item, null);
		itemHolder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		// One LayoutParams object gives the photo and the add image the same square size.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize, imageSize);
		itemHolder.photo_iv.setLayoutParams(lp);

		itemHolder.userName_tv = (TextView) view.findViewById(R.id.user_name_tv);

		itemHolder.addBtn_iv = (ImageView) view.findViewById(R.id.add_btn);
		itemHolder.addBtn_iv.setLayoutParams(lp);

		itemHolder.item_container = (LinearLayout) view.findViewById(R.id.item_container);
		itemHolder.add_btn_container = (ViewGroup) view.findViewById(R.id.add_btn_container);
		itemHolder.add_btn_container.setOnClickListener(onInternalAddButtonClickListener);
		itemHolder.display_user_item_ll = (LinearLayout) view.findViewById(R.id.display_user_item_ll);
		view.setTag(itemHolder);
		return view;
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel. For example, 40dp at density 3.0
	 * gives 120.5, which becomes 120, and at density 1.5 it gives 60.5, which becomes 60.
	 */
	private int dip2px(float dpValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void fillView(ItemHolder holder, PersonInfo info, int position) {

		// Both containers are hidden first, so exactly one is shown whichever branch runs.
		holder.item_container.setVisibility(View.GONE);
		holder.add_btn_container.setVisibility(View.GONE);
		if (info.getUserId() < 0) {
			holder.add_btn_container.setVisibility(View.VISIBLE);
			if (onAddButtonClickListener != null) {
				// Sets the listener on the image too when one is present at bind time. The
				// container keeps its internal forwarding listener as well.
				holder.addBtn_iv.setOnClickListener(onAddButtonClickListener);
			}
		} else {
			holder.item_container.setVisibility(View.VISIBLE);
			holder.userName_tv.setText(info.getUserName());

			// Sex 2 picks the woman default and 1 the man default, and any other value picks the
			// neutral drawable.
			if (info.getSex() == 2) {
				defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
			} else if (info.getSex() == 1) {
				defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_default);
			} else {
				defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);
			}

			// A null, empty or whitespace-only avatar shows the default at once. Otherwise
			// ".90.png" is appended to the avatar path, so "abc" requests "abc.90.png" relative to
			// HTTP_BASE, with the default drawable passed to loadImage.
			if (info.getAvator() != null && !info.getAvator().trim().equals("")) {
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageViewSize, imageViewSize, info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
			} else {
				holder.photo_iv.setImageDrawable(defaultDrawable);
			}
		}
	}

	class ItemHolder {
		ImageView photo_iv;
		TextView userName_tv;
		ImageView addBtn_iv;
		LinearLayout item_container;
		ViewGroup add_btn_container;
		LinearLayout display_user_item_ll;
	}

	/**
	 * Orders people by getSort ascending using comparisons, and equal values compare as 0.
	 */
	class UserOrderCompare implements Comparator<PersonInfo> {
		@Override
		public int compare(PersonInfo lhs, PersonInfo rhs) {
			return (lhs.getSort() > rhs.getSort() ? 1 : (lhs.getSort() < rhs.getSort() ? -1 : 0));
		}
	}

	public interface OnItemClickableListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}
}
