/*
 * Backs a list of group chat members as a flat sequence of rows, each described by a CustomInfo
 * that says which of five layouts it uses: separator, line, custom setting, user, or loading
 * footer. getView inflates a layout and caches its child views in a Holder the first time a row of
 * that type is drawn, then rebinds the cached views from the row's CustomInfo on every call,
 * including when a view is recycled. A user row shows up to four people side by side; entries with
 * a positive user id get an avatar and name, while other entries become a tappable add button. The
 * list-changing methods only edit customList, so callers must call notifyDataSetChanged for the
 * ListView to redraw.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupUserAdapter extends BaseAdapter {
    public static final int VIEW_TYPE_SEPARATOR = 0;
    public static final int VIEW_TYPE_USER = 1;
    public static final int VIEW_TYPE_CUSTOM = 2;
    public static final int VIEW_TYPE_LINE = 3;
    public static final int VIEW_TYPE_LOADING = 4;
    private final static int VIEW_TYPE_COUNT = 5;
    private final LayoutInflater inflater;
    /**
     * Single backing list for every row; positions passed in by the ListView index straight into
     * it.
     */
    private final List<CustomInfo> customList = new ArrayList<ChatGroupUserAdapter.CustomInfo>();
    private Context mContext;

    private final ImageFetcher imageFetcher;
    private final int imageViewSize;
    /**
     * Reassigned for each avatar slot while binding, so it only holds the placeholder of the slot
     * last drawn.
     */
    private Drawable defaultDrawable;

    public ChatGroupUserAdapter(FragmentActivity context) {
        inflater = LayoutInflater.from(context);
        mContext =  context;
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // Avatar request width and height in pixels; the dimension resource value is cast to int,
        // dropping any fraction.
        imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every VIEW_TYPE_ constant (0 to 4), because the ListView only hands back a
        // recycled view made for the same type.
        return VIEW_TYPE_COUNT;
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
        // Ids are positions, so they are not stable once rows are inserted or removed.
        return position;
    }

    public void setCustomList(List<CustomInfo> list) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter.
        customList.clear();
        customList.addAll(list);
    }

    public void addCustomAll(List<CustomInfo> list) {
        customList.addAll(list);
    }

    public List<CustomInfo> getCustomList() {
        // Returns the live list itself; edits through it change the rows shown.
        return customList;
    }

    public void clear() {
        customList.clear();
    }

    public void addCustom(CustomInfo p) {
        customList.add(p);
    }

    public void remove(CustomInfo customInfo) {
        // Removes by equals, and CustomInfo does not override it, so only the same instance is
        // matched.
        customList.remove(customInfo);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflation and lookups run only for a new view; the Holder stored as its tag lets
            // recycled views skip findViewById.
            switch (viewType) {
                case VIEW_TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.activity_chat_group_users_separator, null, false);
                    holder.tvDescriptionView = (TextView) convertView.findViewById(R.id.tv_separator);
                    break;
                case VIEW_TYPE_LINE:
                    convertView = inflater.inflate(R.layout.activity_chat_group_users_line, null, false);
                    break;
                case VIEW_TYPE_CUSTOM:
                    convertView = inflater.inflate(R.layout.activity_chat_group_users_custom, null, false);
                    // The whole inflated row is kept as the click target for custom rows.
                    holder.flCustomContainer = convertView;
                    holder.tvTitleView = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tvDescriptionView = (TextView) convertView.findViewById(R.id.tv_description);
                    holder.ivArrowView = (ImageView) convertView.findViewById(R.id.iv_arrow_icon);
                    break;
                case VIEW_TYPE_USER:
                    convertView = inflater.inflate(R.layout.activity_chat_group_users_item, null, false);
                    // The four slots are fixed in the layout, and each array index pairs a
                    // container, an avatar and a name.
                    holder.flAvatorContainer[0] = (FrameLayout) convertView.findViewById(R.id.fl_user_avator1);
                    holder.ivAvatorViews[0] = (JumpImageView) convertView.findViewById(R.id.iv_user_avator1);
                    holder.tvUserNameViews[0] = (TextView) convertView.findViewById(R.id.tv_username1);

                    holder.flAvatorContainer[1] = (FrameLayout) convertView.findViewById(R.id.fl_user_avator2);
                    holder.ivAvatorViews[1] = (JumpImageView) convertView.findViewById(R.id.iv_user_avator2);
                    holder.tvUserNameViews[1] = (TextView) convertView.findViewById(R.id.tv_username2);

                    holder.flAvatorContainer[2] = (FrameLayout) convertView.findViewById(R.id.fl_user_avator3);
                    holder.ivAvatorViews[2] = (JumpImageView) convertView.findViewById(R.id.iv_user_avator3);
                    holder.tvUserNameViews[2] = (TextView) convertView.findViewById(R.id.tv_username3);

                    holder.flAvatorContainer[3] = (FrameLayout) convertView.findViewById(R.id.fl_user_avator4);
                    holder.ivAvatorViews[3] = (JumpImageView) convertView.findViewById(R.id.iv_user_avator4);
                    holder.tvUserNameViews[3] = (TextView) convertView.findViewById(R.id.tv_username4);

                    break;
                case VIEW_TYPE_LOADING:
                    convertView = inflater.inflate(R.layout.activity_chat_group_users_loadingmore, null, false);
                    holder.loading_more_tv = (TextView) convertView.findViewById(R.id.loading_more_tv);
                    break;
                default:
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final CustomInfo customInfo = getItem(position);
        switch (viewType) {
            case VIEW_TYPE_SEPARATOR:
                break;
            case VIEW_TYPE_LINE:
                break;
            case VIEW_TYPE_CUSTOM:
                // Every view state is set on each bind, because a recycled view still carries the
                // previous row's listener, text and visibility.
                holder.flCustomContainer.setOnClickListener(customInfo.onClickListener);
                holder.tvTitleView.setText(customInfo.title);
                holder.tvDescriptionView.setText(customInfo.description);
                // arrowIcon is a drawable resource id, applied as the background of the arrow
                // view.
                holder.ivArrowView.setBackgroundResource(customInfo.arrowIcon);
                // Made visible first so a recycled view that hid the arrow for another row shows
                // it again.
                holder.ivArrowView.setVisibility(View.VISIBLE);
                //没有编辑群名称权限，隐藏右箭头
                if(!customInfo.isCanEditGroupTitle){
                    holder.ivArrowView.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_LOADING:
	            // loadingState 0 makes the footer tappable and 1 or 2 remove the listener; any
	            // other value leaves the text and listener from the view's last use.
	            if(customInfo.loadingState == 0){ //点击加载更多
	            	holder.loading_more_tv.setText("点击加载更多");
	            	holder.loading_more_tv.setOnClickListener(customInfo.onClickListener);
	            }else if(customInfo.loadingState ==1){ //加载中
	            	holder.loading_more_tv.setText("加载中...");
	            	holder.loading_more_tv.setOnClickListener(null);
	            }else if(customInfo.loadingState ==2){//没有更多了
	            	holder.loading_more_tv.setText("已加载全部人员");
	            	holder.loading_more_tv.setOnClickListener(null);
	            }
	            break;
            case VIEW_TYPE_USER:
                // Only the first four users of a row are drawn; a list of six shows indexes 0 to 3
                // and ignores the rest.
                for (int i = 0; i < 4; i++) {
                    PersonInfo personInfo = (i < customInfo.users.size()) ? customInfo.users.get(i) : null;
				    // Resets the slot's tag, listeners and visibility before binding, since the
				    // recycled view may hold another person's state.
				    holder.flAvatorContainer[i].setTag(null);
                    holder.flAvatorContainer[i].setVisibility(View.VISIBLE);
                    holder.flAvatorContainer[i].setOnClickListener(null);
                    holder.flAvatorContainer[i].setOnLongClickListener(null);
                    holder.tvUserNameViews[i].setVisibility(View.VISIBLE);
                    if (personInfo == null) {
                        // INVISIBLE keeps the empty slot's space, so a row of two users still
                        // lines them up with full rows above.
                        holder.flAvatorContainer[i].setVisibility(View.INVISIBLE);
                        holder.tvUserNameViews[i].setVisibility(View.GONE);
                    } else {
                        // A positive user id marks a real member; zero or a negative id marks the
                        // add entry handled in the else branch.
                        if (personInfo.getUserId() > 0) {
                            holder.ivAvatorViews[i].setTag(personInfo);
                            // The long-click listener reads the person from the avatar's tag,
                            // which is set just above.
                            holder.ivAvatorViews[i].setOnLongClickListener(customInfo.onLongClickListener);
                            holder.tvUserNameViews[i].setText(personInfo.getUserName());
                            
                            holder.ivAvatorViews[i].setUserId(personInfo.getUserId());
                            
                            // Sex 2 picks the woman placeholder, 1 the man placeholder, and any
                            // other value the neutral one; it shows while the photo loads or when
                            // there is none.
                            if (personInfo.getSex() == 2)
                                defaultDrawable = 
                                mContext.getResources().getDrawable(R.drawable.sex_woman_default);
                            else if (personInfo.getSex() == 1)
                                defaultDrawable = 
                                mContext.getResources().getDrawable(R.drawable.sex_man_default);
                            else
                                defaultDrawable = 
                                mContext.getResources().getDrawable(R.drawable.sex_null);

                            // A null, empty or whitespace-only avatar skips the network fetch and
                            // shows the placeholder straight away.
                            if (personInfo.getAvator() != null && !personInfo.getAvator().trim().equals("")) {
                                // The request name is the avatar value plus ".90.png", so an
                                // avatar "a1" is fetched as "a1.90.png" at imageViewSize by
                                // imageViewSize.
                                ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(imageViewSize, imageViewSize, personInfo.getAvator() + ".90.png",
                                        ImageFetcherFectory.HTTP_BASE, false);

                                imageFetcher.loadImage(param, holder.ivAvatorViews[i], defaultDrawable);
                            } else {
                                holder.ivAvatorViews[i].setImageDrawable(defaultDrawable);
                            }
                        } else {
							// For the add entry both the container and the avatar carry the person
							// as tag and share the row's click listener, so a tap on either
							// reaches the same handler.
							holder.flAvatorContainer[i].setTag(personInfo);
							holder.flAvatorContainer[i]
									.setOnClickListener(customInfo.onClickListener);
							holder.ivAvatorViews[i]
									.setOnClickListener(customInfo.onClickListener);
							// Cleared so a recycled avatar that belonged to a real user no longer
							// reacts to long clicks.
							holder.ivAvatorViews[i].setOnLongClickListener(null);
							holder.ivAvatorViews[i].setTag(personInfo);
                            holder.ivAvatorViews[i].setImageResource(R.drawable.add_btn);
                            // The add button has no caption, so the name is removed from the
                            // layout.
                            holder.tvUserNameViews[i].setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
        
        
        
        return convertView;
    }

    /**
     * One row of the list; the first constructor builds separator, line, custom or loading rows,
     * and the second always builds a user row.
     */
    public static class CustomInfo {
        /**
         * Defaults to false, which hides the arrow on custom rows unless a caller sets it.
         */
        public boolean isCanEditGroupTitle;
        private String title ;
        private String description;
        private int arrowIcon;
        private final int viewType;
        private final OnClickListener onClickListener;
        private List<PersonInfo> users;
        private OnLongClickListener onLongClickListener;
        /**
         * Read only by loading rows: 0 is tap to load more, 1 is loading, 2 is all members loaded.
         */
        public int loadingState;

        /**
         * users stays null here, so rows built with this constructor must not use VIEW_TYPE_USER.
         */
        public CustomInfo(String title, String description, int arrowIcon, int viewType, OnClickListener onClickListener) {
            super();
            this.title = title;
            this.description = description;
            this.arrowIcon = arrowIcon;
            this.viewType = viewType;
            this.onClickListener = onClickListener;
        }

        public CustomInfo(List<PersonInfo> users, OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
            super();
            // Copies the given users, so later changes to the caller's list do not alter this row.
            this.users = new ArrayList<PersonInfo>(users);
            this.viewType = ChatGroupUserAdapter.VIEW_TYPE_USER;
            this.onClickListener = onClickListener;
            this.onLongClickListener = onLongClickListener;
        }

        public String getTitle() {
            return title;
        }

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

    /**
     * Cached child views of one inflated row; each view type fills only the fields its layout has,
     * and the rest stay null.
     */
    class Holder {
        Button btnView;
        TextView tvTitleView;
        TextView tvDescriptionView;
        TextView loading_more_tv;
        View flCustomContainer;
        /**
         * Four entries each, matching the four avatar slots in the user row layout.
         */
        FrameLayout[] flAvatorContainer = new FrameLayout[4];
        JumpImageView[] ivAvatorViews = new JumpImageView[4];
        TextView[] tvUserNameViews = new TextView[4];
        ImageView ivArrowView;
    }
    
}
