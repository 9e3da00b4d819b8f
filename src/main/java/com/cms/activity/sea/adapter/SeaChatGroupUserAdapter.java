/*
 * Feeds a list of group-chat members and settings. Each entry is a CustomInfo whose viewType picks
 * one of five row layouts: separator, a row of up to four user avatars, a title/description entry,
 * a plain line, or a load-all entry. Callers fill the list through setCustomList, addCustomAll,
 * addCustom or clear, and must refresh the list themselves, because none of these call
 * notifyDataSetChanged. getView inflates a layout only when no recycled view is given, keeps its
 * subviews in a Holder stored as the view's tag, and then rebinds text, images and listeners from
 * the entry. The public isCanDel flag applies to every user row.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.PersonInfo;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.ArrayList;
import java.util.List;

public class SeaChatGroupUserAdapter extends BaseAdapter {
	/**
	 * These values must stay in the range 0 to VIEW_TYPE_COUNT - 1, because getViewTypeCount
	 * returns 5 and the list indexes its recycled views by type.
	 */
	public static final int VIEW_TYPE_SEPARATOR = 0;
	public static final int VIEW_TYPE_USER = 1;
	public static final int VIEW_TYPE_CUSTOM = 2;
	public static final int VIEW_TYPE_LINE = 3;
	public static final int VIEW_TYPE_LOADALL = 4;
	private Context mContext;

	/**
	 * getCustomList hands out this same list, so changes made through it change what the adapter
	 * shows.
	 */
	private final List<CustomInfo> customList = new ArrayList<CustomInfo>();
	private final LayoutInflater inflater;
	private final ImageFetcher imageFetcher;
	private final int imageViewSize;
	/**
	 * Reassigned for every real user slot in getView, so it holds only the placeholder of the most
	 * recently bound user.
	 */
	private Drawable defaultDrawable;
	private static final int VIEW_TYPE_COUNT = 5;

	/**
	 * Each array has four entries, one per avatar slot in the user-row layout. Only the fields of
	 * the inflated view type are filled; the others stay null.
	 */
	class Holder {
		FrameLayout[] flAvatorContainer = new FrameLayout[4];
		ImageView[] ivAvatorViews = new ImageView[4];
		TextView[] tvUserNameViews = new TextView[4];
		ImageView[] dels_iv= new ImageView[4];
		TextView tvTitleView;
		Button btnView;
		TextView tvDescriptionView;
		ImageView ivArrowView;
		View flCustomContainer;
	}

	/**
	 * When true, every user with an id of 0 or more shows its delete badge on the next bind.
	 */
	public boolean isCanDel;

	public SeaChatGroupUserAdapter(FragmentActivity context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		// The dimension converted to whole pixels. It is used as both the width and the height of
		// each fetched avatar.
		imageViewSize = (int) context.getResources().getDimension(
				R.dimen.ask_userphoto_size);
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the entry itself, so a recycled convertView for this position was
		// built for the same type and its tag holds the matching Holder fields.
		return getItem(position).viewType;
	}

	@Override
	public CustomInfo getItem(int position) {
		return customList.get(position);
	}

	@Override
	public int getCount() {
		return customList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when entries are inserted or removed.
		return position;
	}

	/**
	 * Copies the elements, so later changes to the caller's list do not reach the adapter.
	 */
	public void setCustomList(List<CustomInfo> list) {
		customList.clear();
		customList.addAll(list);
	}

	public void addCustomAll(List<CustomInfo> list) {
		customList.addAll(list);
	}

	public List<CustomInfo> getCustomList() {
		return customList;
	}

	public void clear() {
		customList.clear();
	}

	public void addCustom(CustomInfo item) {
		customList.add(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		int viewType = getItemViewType(position);

		// Inflate and look up subviews only for a fresh view; recycled views reuse the cached
		// Holder.
		if (convertView == null) {
			holder = new Holder();
			switch (viewType) {
			case VIEW_TYPE_SEPARATOR:
				convertView = inflater.inflate(
						R.layout.activity_sea_chat_group_users_separator, parent, false);
				holder.tvDescriptionView = (TextView) convertView
						.findViewById(R.id.tv_separator);
				break;
			case VIEW_TYPE_USER:
				convertView = inflater.inflate(
						R.layout.activity_sea_chat_group_users_item, parent, false);
				holder.flAvatorContainer[0] = (FrameLayout) convertView
						.findViewById(R.id.fl_user_avator1);
				holder.ivAvatorViews[0] = (ImageView) convertView
						.findViewById(R.id.iv_user_avator1);
				holder.tvUserNameViews[0] = (TextView) convertView
						.findViewById(R.id.tv_username1);
				holder.dels_iv[0] = (ImageView) convertView.findViewById(R.id.del1_iv);

				holder.flAvatorContainer[1] = (FrameLayout) convertView
						.findViewById(R.id.fl_user_avator2);
				holder.ivAvatorViews[1] = (ImageView) convertView
						.findViewById(R.id.iv_user_avator2);
				holder.tvUserNameViews[1] = (TextView) convertView
						.findViewById(R.id.tv_username2);
				holder.dels_iv[1] = (ImageView) convertView.findViewById(R.id.del2_iv);

				holder.flAvatorContainer[2] = (FrameLayout) convertView
						.findViewById(R.id.fl_user_avator3);
				holder.ivAvatorViews[2] = (ImageView) convertView
						.findViewById(R.id.iv_user_avator3);
				holder.tvUserNameViews[2] = (TextView) convertView
						.findViewById(R.id.tv_username3);
				holder.dels_iv[2] = (ImageView) convertView.findViewById(R.id.del3_iv);

				holder.flAvatorContainer[3] = (FrameLayout) convertView
						.findViewById(R.id.fl_user_avator4);
				holder.ivAvatorViews[3] = (ImageView) convertView
						.findViewById(R.id.iv_user_avator4);
				holder.tvUserNameViews[3] = (TextView) convertView
						.findViewById(R.id.tv_username4);
				holder.dels_iv[3] = (ImageView) convertView.findViewById(R.id.del4_iv);
				break;
			case VIEW_TYPE_CUSTOM:
				convertView = inflater.inflate(
						R.layout.activity_sea_chat_group_users_custom, parent, false);
				holder.flCustomContainer = convertView;
				holder.tvTitleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvDescriptionView = (TextView) convertView
						.findViewById(R.id.tv_description);
				holder.ivArrowView = (ImageView) convertView
						.findViewById(R.id.iv_arrow_icon);
				break;
			case VIEW_TYPE_LINE:
				convertView = inflater.inflate(R.layout.activity_sea_chat_group_users_line,
						parent, false);
				break;
			case VIEW_TYPE_LOADALL:
				convertView = inflater.inflate(R.layout.activity_sea_chat_group_users_loadall,
						parent, false);
				holder.flCustomContainer = convertView;
				break;
			}
			// The line type stores an empty Holder too, so the cast in the else branch always
			// finds a Holder.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final CustomInfo info = getItem(position);
		switch (viewType) {
		case VIEW_TYPE_USER:
			// each row shows up to four users; negative ids are the add/delete buttons
			for (int i = 0; i < 4; i++) {
				// Slots past the end of users stay null. With 2 users, slots 2 and 3 are hidden;
				// with 6 users, only the first four are shown.
				PersonInfo user = null;
				if (i < info.users.size()) {
					user = info.users.get(i);
				}

				// Resets the tag, listeners and visibility, because a recycled row still carries
				// the previous row's state.
				holder.flAvatorContainer[i].setTag(null);
				holder.flAvatorContainer[i].setVisibility(View.VISIBLE);
				holder.flAvatorContainer[i].setOnClickListener(null);
				holder.flAvatorContainer[i].setOnLongClickListener(null);
				holder.tvUserNameViews[i].setVisibility(View.VISIBLE);
				holder.dels_iv[i].setVisibility(View.GONE);
				if (user == null) {
					// INVISIBLE keeps the slot's space, so the remaining avatars stay in their
					// columns.
					holder.flAvatorContainer[i].setVisibility(View.INVISIBLE);
					holder.tvUserNameViews[i].setVisibility(View.GONE);
				} else {
					if (user.getUserId() >= 0) {
						if(isCanDel){
							holder.dels_iv[i].setVisibility(View.VISIBLE);
						}
							// The shared click and long-click listeners read the user back from
							// this tag to know which avatar was touched.
							holder.ivAvatorViews[i].setTag(user);
							holder.ivAvatorViews[i].setOnLongClickListener(info.onLongClickListener);
							holder.tvUserNameViews[i].setText(user.getRealName());

							holder.ivAvatorViews[i].setOnClickListener(info.onClickListener);

						// Sex 2 picks the woman placeholder, 1 the man placeholder, and any other
						// value the neutral one.
						if (user.getSex() == 2) {
							defaultDrawable = mContext.getResources()
									.getDrawable(
											R.drawable.sex_woman_default);
						} else if (user.getSex() == 1) {
							defaultDrawable = mContext.getResources()
									.getDrawable(
											R.drawable.sex_man_default);
						} else {
							defaultDrawable = mContext.getResources()
									.getDrawable(
											R.drawable.sex_null);
						}
							// A null or blank avatar URL shows the placeholder directly. Otherwise
							// the fetcher loads the URL at imageViewSize square and shows the
							// placeholder as its default.
							if (user.getAvator() != null
									&& !user.getAvator().trim().equals("")) {
								ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
										imageViewSize, imageViewSize,
										user.getAvator(),
										ImageFetcherFectory.HTTP_BASE, false);
								imageFetcher.loadImage(data,
										holder.ivAvatorViews[i],defaultDrawable);
							}else{
								holder.ivAvatorViews[i].setImageDrawable(defaultDrawable);
							}
					}else{
						// Action buttons tag the user on both the container and the image, so a
						// tap on either reaches onClickListener with the same user. Long clicks
						// are removed.
						holder.flAvatorContainer[i].setTag(user);
						holder.flAvatorContainer[i].setOnClickListener(info.onClickListener);
						holder.ivAvatorViews[i].setOnClickListener(info.onClickListener);
						holder.ivAvatorViews[i].setOnLongClickListener(null);
						holder.ivAvatorViews[i].setTag(user);
						// An id of -1 shows the add icon and -2 the delete-person icon.
						if(user.getUserId()==-1){
							holder.ivAvatorViews[i].setImageResource(R.drawable.add_btn);
						}else if(user.getUserId()==-2){
							holder.ivAvatorViews[i].setImageResource(R.drawable.icon_btn_deleteperson);
						}
						holder.tvUserNameViews[i].setVisibility(View.GONE);
					}
				}
			}
			break;
		case VIEW_TYPE_CUSTOM:
			// onClickListener is attached to the whole row.
			holder.flCustomContainer.setOnClickListener(info.onClickListener);
			holder.tvTitleView.setText(info.title);
			holder.tvDescriptionView.setText(info.description);
			holder.ivArrowView.setBackgroundResource(info.arrowIcon);
			// Shown first and then hidden if needed, because a recycled row may have hidden it for
			// an earlier entry.
			holder.ivArrowView.setVisibility(View.VISIBLE);
			if(!info.isCanEditGroupTitle){
				holder.ivArrowView.setVisibility(View.GONE);
			}
			break;
		case VIEW_TYPE_LOADALL:
			// The whole load-all row gets the entry's click listener.
			holder.flCustomContainer.setOnClickListener(info.onClickListener);
			break;
		}

		return convertView;
	}

	/**
	 * One row of the list. viewType and onClickListener are fixed at construction, while the
	 * title, description and arrow can change through the setters.
	 */
	public static class CustomInfo {
		private String title;
		private String description;
		private int arrowIcon;
		private final int viewType;
		private final View.OnClickListener onClickListener;
		private View.OnLongClickListener onLongClickListener;
		private List<PersonInfo> users;
		public boolean isCanEditGroupTitle=true;

		public CustomInfo(List<PersonInfo> list, View.OnClickListener onClickListener,
				View.OnLongClickListener onLongClickListener) {
			// Copies the given list, so the caller's later edits don't change this row.
			users = new ArrayList<PersonInfo>(list);
			this.viewType = VIEW_TYPE_USER;
			this.onClickListener = onClickListener;
			this.onLongClickListener=onLongClickListener;
		}

		/**
		 * users stays null here, so this constructor fits only the non-user view types; getView
		 * reads users only for VIEW_TYPE_USER.
		 */
		public CustomInfo(String title, String description, int arrowIcon, int viewType,
				View.OnClickListener onClickListener) {
			this.title = title;
			this.description = description;
			this.arrowIcon = arrowIcon;
			this.viewType = viewType;
			this.onClickListener = onClickListener;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * The setters only store the value; it appears when getView next binds this entry.
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getArrowIcon() {
			return arrowIcon;
		}

		public void setArrowIcon(int arrowIcon) {
			this.arrowIcon = arrowIcon;
		}
	}

}
