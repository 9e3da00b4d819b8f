/*
 * Backs a sticky-header, letter-indexed list of phone contacts in which each row is either a
 * search box or a contact, and a contact may carry a user id. getView builds a new row for the
 * item's viewType and tags it with an ItemHolder; fillView binds the name, avatar, row click and
 * an action button whose label and handler come from the item's friendship fields. Pressing the
 * button starts an add or agree request whose callbacks share one progress dialog field, change
 * the item in place and call notifyDataSetChanged so the row redraws. setList and addAll rebuild
 * the first-letter section index that the SectionIndexer and header methods read.
 */
package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.SeaMorePhoneActivity;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddPhoneFriendTask;
import com.cms.activity.sea.request.SubmitAgreeFriendTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SeaPhoneFriendsAdapter2 extends BaseAdapter<SeaFriendAddressInfo, SeaPhoneFriendsAdapter2.ItemHolder>  implements StickyListHeadersAdapter, SectionIndexer{
	/**
	 * Shared by both request flows: each onPre replaces it and the success and fail callbacks
	 * dismiss whichever dialog it holds at that moment.
	 */
	private CProgressDialog dialog;
	private SubmitAgreeFriendTask submitAgreeFriendTask;
	private Context context;
	private SubmitAddPhoneFriendTask submitAddPhoneFriendTask;
	/**
	 * Read in fillView to hide the action button on the row whose phone equals this user's user
	 * name.
	 */
	public UserInfoImpl userInfo ;
	
	public SeaPhoneFriendsAdapter2(Context context ) {
		super(context);
		this.context = context;
		userInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
	}
	public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEARCH = 1;
    /**
     *视图类型数
     */
    private int viewTypeCount = 2;

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return  viewTypeCount;
	}
	 @Override
    public int getItemViewType(int position) {
		SeaFriendAddressInfo info =getItem(position);
		// The row kind comes from the data, so the caller decides which entries are search boxes
		// by setting viewType on them.
		return info.viewType;
    }

	@Override
	protected View getView(int position)
	{
		View view = null;
		// Only the fields for the inflated layout are filled; the other holder fields stay null,
		// so fillView must branch on the same view type before touching them.
		ItemHolder holder = new ItemHolder();
		int viewtype = getItemViewType(position);
		// Any viewType other than TYPE_ITEM gets the search-box layout here.
		if (viewtype == TYPE_ITEM) {
		    view = mInflater.inflate(R.layout.sea_phonefirends_item, null);
		    holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
			holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.tv_user_phoneName = (TextView) view.findViewById(R.id.tv_user_phoneName);
			holder.add_user = (TextView) view.findViewById(R.id.add_user);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_user_cynelin=(TextView) view.findViewById(R.id.tv_user_cynelin);
			holder.content_container =(RelativeLayout) view.findViewById(R.id.content_container);
		} else {
		    view = mInflater.inflate(R.layout.sea_phonebook_seach_box_item, null);
		    holder.search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
		    holder.searchTv = (TextView) view.findViewById(R.id.searchTv);
		}  
		view.setTag(holder);
		return view;
	}

	/**
	 * Holds the child views of one row so fillView can bind them without looking them up again.
	 */
	class ItemHolder {
	    /**搜索栏*/
        RelativeLayout search_rl;
        TextView searchTv;

	    /**内容*/
	    CircularImage iv_avator;
	    TextView tv_user_name;
	    TextView tv_user_phoneName,tv_user_cynelin;
	    TextView add_user;
	    TextView tv_state;/** 已添加 */
	    RelativeLayout content_container;
	}
	
	@Override
	protected void fillView(ItemHolder holder, final SeaFriendAddressInfo info,final int position)
	{
		// Rows can be recycled, so every listener, text, colour and visibility set below is reset
		// on each bind rather than relying on the view's previous state.
		int viewtype =getItemViewType(position);
		if (viewtype == TYPE_SEARCH) {
            holder.searchTv.setHint("搜索");
            return;
        } else {
            // The placeholder for the item's sex is set first, so rows with an empty avatar, or
            // with a remote avatar still loading, still show an image.
            holder.iv_avator.setImageResource(getHeadResId(info.sex));

            if (!Util.isNullOrEmpty(info.avatar)) {
                loadUserImageHeader(info.avatar, holder.iv_avator,info.sex);
            }
            // A positive userid marks a contact tied to a user; those rows show the remark name
            // (or real name) instead of the phone number.
            if (info.userid > 0) {
                holder.tv_user_name.setText(Util.isNullOrEmpty(info.name)?info.realname:info.name);
                holder.tv_user_phoneName.setText("微令:" + (Util.isNullOrEmpty(info.remarkname)?info.realname:info.remarkname));
            } else {
                holder.tv_user_name.setText(Util.isNullOrEmpty(info.name)?info.realname:info.name);
                holder.tv_user_phoneName.setText("手机号:" + info.phone);
            }
            // Default button state: blue "添加" that sends an add request. The state checks below
            // may override it.
            holder.add_user.setText("添加");
            holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
            holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
            holder.add_user.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    submitAddPhoneFriend(info, position);
                }
            });
            holder.tv_user_cynelin.setVisibility(View.GONE);
            // Clears any row click listener left on a recycled view; only user rows, or rows with
            // same-name entries, get one back below.
            holder.content_container.setOnClickListener(null);
            String state = "添加";
            if (info.userid > 0) {
                // 可以进行跳转
                holder.content_container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // For an existing friend the full record is loaded from the local
                        // database; if no record is found, the click does nothing.
                        if (info.isfriends == 1) {
                            ISeaFriendsProvider fp = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
                            SeaFirendInfoImpl seaFirendInfoImpl = fp.getSeaFirendInfoImplBy(info.userid);
                            if (seaFirendInfoImpl != null) {
                                seaFirendInfoImpl.isyYourFriendUser = 1;
                                seaFirendInfoImpl.isCanFinishAlbumActivity = true;
                                Intent intent = new Intent();
                                intent.setClass(context, SeaFriendDetailActivity.class);
                                intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
                                intent.putExtra("friendSource", "手机联系人");
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                            }
                        } else {
                            // A non-friend has no local record, so a minimal one is built from the
                            // contact's fields for the detail screen.
                            SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
                            seaFirendInfoImpl.isCanFinishAlbumActivity = true;
                            seaFirendInfoImpl.setAvatar(info.avatar);
                            seaFirendInfoImpl.setSex(info.sex);
                            seaFirendInfoImpl.setFriendusername(info.username);
                            seaFirendInfoImpl.setFrienduserid(info.userid);
                            seaFirendInfoImpl.setFriendrealname(info.realname);
                            seaFirendInfoImpl.setFriendremarks(info.remarkname);
                            Intent intent = new Intent();
                            intent.setClass(context, SeaFriendDetailActivity.class);
                            intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
                            intent.putExtra("friendSource", "手机联系人");
                            context.startActivity(intent);
                        }
                    }
                });

                //查看有没有发送好友申请
                if (info.isfriends == 1) {
                    //已经是好友
                    state = "已添加";
                } else {
                    // Besides 0 and 1, any other iscanadd value means an incoming request is
                    // pending; submitAgreeFriend sends that same value as the system message id.
                    // For example, iscanadd 57 shows "接受" and submits 57.
                    if (info.iscanadd == 0) {
                        state = "等待验证";
                    } else if (info.iscanadd == 1) {
                        //可以添加好友
                        state = "添加";
                    } else {
                        //接受好友请求
                        state = "接受";
                    }
                }
            } else {
                //如果有同名的显示更多号码和好友资料
                if (info.sameNameAddressInfos != null && info.sameNameAddressInfos.size() > 0) {
                    holder.content_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped contact goes first, followed by its same-name entries, so
                            // the next screen receives every number under that name in one list.
                            ArrayList<SeaFriendAddressInfo> sameNameAddressInfos = new ArrayList<SeaFriendAddressInfo>();
                            sameNameAddressInfos.add(info);
                            sameNameAddressInfos.addAll(info.sameNameAddressInfos);
                            Intent intent = new Intent();
                            intent.setClass(context, SeaMorePhoneActivity.class);
                            intent.putExtra("phones", sameNameAddressInfos);
                            context.startActivity(intent);

                        }
                    });
                }
            }

            holder.tv_state.setVisibility(View.GONE);
            holder.tv_state.setText(state);
            // Java precedence groups this as (state is "等待验证") or isPressAddBtn == 1, so a row
            // whose add request just succeeded also shows the grey, inactive "等待验证" label whatever
            // its state. The plain "添加" state keeps the default blue button set above.
            if (!Util.isNullOrEmpty(state) && "等待验证".equals(state) || info.isPressAddBtn == 1) {
                holder.add_user.setText("等待验证");
                holder.add_user.setBackgroundResource(0);
                holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
                holder.add_user.setOnClickListener(null);
            } else if (!Util.isNullOrEmpty(state) && "已添加".equals(state)) {
                holder.tv_state.setVisibility(View.GONE);
                holder.add_user.setText(state);
                holder.add_user.setBackgroundResource(0);
                holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
                holder.add_user.setOnClickListener(null);
            } else if (!Util.isNullOrEmpty(state) && "接受".equals(state)) {
                holder.tv_state.setVisibility(View.GONE);
                //添加好友请求
                holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_green2);
                holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
                holder.add_user.setText(state);
                holder.add_user.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        submitAgreeFriend(info, position);
                    }
                });
            }

            // Reset for recycled rows, then hidden only for the row whose phone equals the current
            // user's user name.
            holder.add_user.setVisibility(View.VISIBLE);
            if (userInfo.getUserName() != null && userInfo.getUserName().equals(info.phone)) {
                holder.add_user.setVisibility(View.GONE);
            }
        }
	}

	/*发送好友添加请求*/
	private void submitAddPhoneFriend(final SeaFriendAddressInfo info,final int position){
		// The request is identified only by the contact's phone number plus the fixed source
		// label.
		submitAddPhoneFriendTask = new SubmitAddPhoneFriendTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Marks the item locally so that the redraw triggered by notifyDataSetChanged
				// shows the waiting label without reloading the list.
				info.isPressAddBtn = 1;
				SeaPhoneFriendsAdapter2.this.notifyDataSetChanged();
				// Sends a refresh message on a named action after the request succeeds.
				new MsgSender<>(context, "refresh")
						.send("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
				Toast.makeText(context, "申请发送成功!", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onPre() {
				 dialog = new CProgressDialog(context);
			     dialog.setMsg("正在发送申请...");
				 dialog.show();

			}
		});
		submitAddPhoneFriendTask.setSource("手机联系人");
		submitAddPhoneFriendTask.setAccount(info.phone);
		submitAddPhoneFriendTask.request();
	}
	/*同意添加为好友*/
	private void submitAgreeFriend(final SeaFriendAddressInfo info,final int position){
		submitAgreeFriendTask = new SubmitAgreeFriendTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Setting isfriends to 1 makes the next bind compute "已添加" and disable the button.
				info.isfriends =1;
				SeaPhoneFriendsAdapter2.this.notifyDataSetChanged();
				SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
				seaFirendInfoImpl.isRefresh = true;
				// Carries a record flagged isRefresh on the phone book list-refresh action after
				// the request succeeds.
				new MsgSender<>(context, seaFirendInfoImpl)
						.send("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onPre() {
				 dialog = new CProgressDialog(context);
			     dialog.setMsg("正在提交...");
				 dialog.show();

			}
		});
		submitAgreeFriendTask.setSystemmessageid(info.iscanadd);//值是systemmessageid
		submitAgreeFriendTask.setFrienduserid(info.userid);
		submitAgreeFriendTask.request();
	}
	/**
	 * Parallel lists: entry i of mSectionIndices is the first position of the section whose letter
	 * is entry i of mSectionLetters.
	 */
	private final List<Integer> mSectionIndices = new ArrayList<Integer>();
	private final List<Character> mSectionLetters = new ArrayList<Character>();

	public static class PhoneBookNameComparator implements Comparator<SeaFriendAddressInfo> {
		 @Override
		  public int compare(SeaFriendAddressInfo entry1, SeaFriendAddressInfo entry2) {
			  // Orders by pinyin string; the pair counts as equal when either entry or the first
			  // entry's pinyin is null.
			  if (entry1 != null && entry2 != null && entry1.getFriendNamePinYin() != null) {
				  return entry1.getFriendNamePinYin().compareTo(entry2.getFriendNamePinYin());
			  }
		      return 0;
		  }
	}

	public void clearIndex()
	{
		mSectionIndices.clear();
		mSectionLetters.clear();
	}

	/*获取获取分组位置*/
	public void resotre()
	{
		// Records the position where each new run of a first pinyin letter starts, so the list is
		// expected to be sorted by pinyin first. For example, [A,A,A,B,B,C] gives indices [0,3,5]
		// and letters [A,B,C]. Items with empty pinyin are skipped and do not split a run. An
		// empty list leaves the index empty.
		clearIndex();
		if (getCount() != 0)
		{
			// '#' is the starting value when item 0 has empty pinyin. The first later item with
			// non-empty pinyin then opens the first section, unless its letter is '#'.
			char lastFirstChar = '#';
			if (!Util.isNullOrEmpty(getItem(0).getFriendNamePinYin())) {
				lastFirstChar = getItem(0).getFriendNamePinYin().charAt(0);
				mSectionIndices.add(0);
				mSectionLetters.add(lastFirstChar);
			}

			for (int i = 1; i < getCount(); i++)
			{
				if (Util.isNullOrEmpty(getItem(i).getFriendNamePinYin())) {
					continue;
				}
				char currentChar = getItem(i).getFriendNamePinYin().charAt(0);
				if (currentChar != lastFirstChar)
				{
					lastFirstChar = currentChar;
					mSectionIndices.add(i);
					mSectionLetters.add(lastFirstChar);
				}
			}
		}
	}

	public void addAll(List<SeaFriendAddressInfo> newList)
	{
		// The section index is rebuilt after each change of contents so it matches the new
		// positions.
		super.addAll(newList);
		resotre();
	}

	@Override
	public void setList(List<SeaFriendAddressInfo> newList)
	{
		super.setList(newList);
		resotre();
	}
	@Override
	public Object[] getSections()
	{
		return mSectionLetters.toArray();
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Out-of-range sections are clamped. With indices [0,3,5], section 7 becomes 2 and returns
		// 5, and section -1 becomes 0 and returns 0.
		if (section >= mSectionIndices.size())
		{
			section = mSectionIndices.size() - 1;
		} else if (section < 0)
		{
			section = 0;
		}
		return mSectionIndices.get(section);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Returns the section before the first start beyond the position. With [0,3,5], position 4
		// stops at start 5 (i = 2) and gives 1; position 6 passes every start and gives the last
		// section, 2.
		for (int i = 0; i < mSectionIndices.size(); i++)
		{
			if (position < mSectionIndices.get(i))
			{
				return i - 1;
			}
		}
		return mSectionIndices.size() - 1;
	}
	/*添加头部*/
	@SuppressLint("InflateParams") @Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// No header for the search row or an empty list. A row with empty pinyin gets an empty
		// header text.
		if (getCount() != 0) {
			SeaFriendAddressInfo info = getItem(position);
			if(getItemViewType(position)==TYPE_SEARCH||info==null){
				return null;
			}
			if (convertView == null)
			{
				// The header view is inflated once and its TextView is stored as the tag, so a
				// recycled header only needs its text reset.
				convertView = mInflater.inflate(R.layout.sea_phonebook_sticky_header, null);
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
				TextView holder = (TextView)convertView.findViewById(R.id.listview_sticky_header_textview);
				convertView.setTag(holder);
			}
			String py = info.getFriendNamePinYin();
			if(!Util.isNullOrEmpty(py)){
				// The header text is the same first pinyin character that getHeaderId uses as the
				// group id, so every row in a group shows the same letter.
				char headerChar = py.charAt(0);
				String headerText = headerChar + "";
				((TextView) convertView.getTag()).setText(headerText);
			} else {
				((TextView) convertView.getTag()).setText("");
			}
			return convertView;
		}
		return null;
	}
	@Override
	public long getHeaderId(int position) {
		// -1 stands for no group: search rows and rows with empty pinyin get it. Otherwise the id
		// is the character code of the first pinyin letter, so 'b' gives 98, and consecutive rows
		// with the same id share one sticky header.
		long id = -1;
		if (getCount() != 0) {
			SeaFriendAddressInfo info = getItem(position);
			if(getItemViewType(position)==TYPE_SEARCH||info==null){
				return id;
			}
			String py = info.getFriendNamePinYin();
			if(!Util.isNullOrEmpty(py))
			id = py.charAt(0);
		}
		return id;
	}
}
