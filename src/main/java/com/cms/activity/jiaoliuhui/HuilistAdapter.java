/*
 * Binds AskAdapterItemBean rows to views inflated from fragment_subject_list_item. A bean with
 * itemType 0 is a content row: title, number with client icon, host name and avatar, date, a state
 * label coloured by state, red-packet and live markers, a badge count and up to three tags. A bean
 * with itemType 1 is a loading footer. Callers set moduleId, queryState and mUserId, which change
 * the date format, add red-packet statistics and gate the badge. A HashMap keyed by requestId
 * holds the rows picked in multi-select mode for sharing. isEnabled keeps the footer and rows with
 * bottom span text from being clicked.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingUserInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HuilistAdapter extends BaseAdapter<HuilistAdapter.AskAdapterItemBean, HuilistAdapter.StateItemHolder>
{

	private Context context;
	private ImageFetcher imageFetcher;
	private final int imageViewSize = 75;
	private OnLoadingBtnClickListener loadingBtnClickListener;
	private int work_state_icon_size;
	private MainType mainType;
	/**
	 * Owner of the list as set by the caller; the badge count shows only when it equals IUserId.
	 */
	private int mUserId;
	/**
	 * Id of the logged-in user, read once when the adapter is created.
	 */
	private int IUserId = XmppManager.getInstance().getUserId();

	public void setmUserId(int mUserid)
	{
		this.mUserId = mUserid;
	}

	public static interface OnLoadingBtnClickListener
	{
		public void onLoadingBtnClick();
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * When true, isEnabled treats the last list position as the loading footer.
	 */
	private boolean isDisplyBottomLoadingBar = true;
	private final int ITEM_TYPE_NORMAL = 1;

	/**
	 * Serializable so it can be passed around whole. It is identified by requestId alone.
	 */
	public static class AskAdapterItemBean implements Serializable
	{

		/**
		 * Two beans with the same requestId are equal whatever their other fields; any other
		 * object falls back to identity.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof AskAdapterItemBean)
				return requestId == ((AskAdapterItemBean) o).requestId;
			return super.equals(o);
		}

		private static final long serialVersionUID = 1L;
		public SpannableString spanTextBottom;
		public ExchangeMeetingInfo requestInfo;
		/**
		 * Users grouped by an integer key; fillView reads key 1 and takes its first user as the
		 * host.
		 */
		public HashMap<Integer, List<ExchangeMeetingUserInfo>> users;
		public String stateText;
		public long requestId;
		public CharSequence requestIdChar;
		public String content;
		public CharSequence title;
		public int state;
		public String tip_date;
		public String finishdate;
		public String lasttime;
		public String update_date;
		/**
		 * Read only for footer rows: 1 hides the footer, -1 shows text without the spinner, and
		 * any other value shows spinner and text.
		 */
		public int loadingState;
		/**
		 * 0 marks a content row and 1 a loading footer; fillView leaves the row untouched for any
		 * other value.
		 */
		public int itemType;

		public String loadingText;
	}

	class StateItemHolder
	{
		public TextView tvBottom;
		public TextView tvTop;
		JumpImageView photo_iv;
		TextView zhibo_iv;
		TextView ask_title_tv;
		TextView ask_num_tv;
		TextView ask_people_tv;
		TextView ask_updatetime_tv;
		TextView ask_steptip_tv;
		TextView ask_people_tip_tv;
		TextView request_notifies_count_tv;
		TextView ask_beRequestUser_tv;
		ImageView taskdirect_iv;
		TextView recevice_tv;
		ProgressBar loading_progressbar;
		TextView loading_text;
		RelativeLayout content_container, loading_container;
		CheckBox sel_cb;
		LinearLayout tags_ll;
		TextView tag1_name_tv;
		TextView tag2_name_tv;
		TextView tag3_name_tv;
		ImageView more_tag_iv;
	}

	public HuilistAdapter(FragmentActivity context)
	{
		super(context);
		init(context);
	}

	private int moduleId;

	public void setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
	}

	private void init(FragmentActivity context)
	{
		this.context = context;
		initHead();
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		work_state_icon_size = context.getResources().getInteger(R.integer.work_state_icon_size);
		mainType = MainType.getObj();
	}

	@Override
	public int getItemViewType(int position)
	{
		return ITEM_TYPE_NORMAL;
	}

	private int queryState = -1;

	public void setQueryState(int queryState)
	{
		this.queryState = queryState;
	}

	@Override
	public void setList(List<AskAdapterItemBean> list)
	{
		mList.clear();
		mList.addAll(list);
	}

	@Override
	protected void fillView(StateItemHolder holder, final AskAdapterItemBean info, int position)
	{
		if (info.itemType == 0)
		{
			// 主体
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);

			// Hidden first so the count appears only when the badge check further down passes.
			holder.request_notifies_count_tv.setVisibility(View.GONE);
			holder.ask_title_tv.setText(info.title);
			holder.ask_num_tv.setText(info.requestIdChar);
			holder.ask_num_tv.setCompoundDrawables(getClientIcon(info.requestInfo.getClient()), null, null, null);

			holder.ask_people_tip_tv.setText("主持人:");
			// An absent or empty host list leaves the name blank and skips the avatar block below.
			List<ExchangeMeetingUserInfo> tusers = info.users.get(1);
			ExchangeMeetingUserInfo createUserInfo = null;
			if (tusers != null && tusers.size() > 0)
				createUserInfo = tusers.get(0);
			holder.ask_people_tv.setText(createUserInfo != null ? (createUserInfo.getUsername()) : "");
			holder.ask_beRequestUser_tv.setVisibility(View.GONE);
			holder.ask_updatetime_tv.setText(info.update_date);
			if (moduleId == 35)
			{
				// For module 35, the time is cut before the last colon, so "12:30:45" shows as
				// "12:30".
				if (info.lasttime != null)
					holder.ask_updatetime_tv.setText(info.lasttime.substring(0, info.lasttime.lastIndexOf(":")));
			}

			holder.ask_steptip_tv.setText(info.stateText);
			holder.recevice_tv.setVisibility(View.GONE);
			holder.zhibo_iv.setVisibility(View.GONE);
			// Grey by default; states 1 and 3 turn green, state 2 red, and any other state stays
			// grey.
			holder.ask_steptip_tv.setTextColor(Color.parseColor("#666666"));
			if (info.requestInfo.getState() == 1)
				holder.ask_steptip_tv.setTextColor(Color.parseColor("#19B377"));
			else if (info.requestInfo.getState() == 2)
				holder.ask_steptip_tv.setTextColor(Color.parseColor("#E11A1B"));
			else if (info.requestInfo.getState() == 3)
				holder.ask_steptip_tv.setTextColor(Color.parseColor("#19B377"));

			// Cleared first so the red-packet icon appears only when isopenredpacket is 1.
			holder.ask_title_tv.setCompoundDrawables(null, null, null, null);
			if (info.requestInfo.isopenredpacket == 1)
			{
				Drawable d = context.getResources().getDrawable(R.drawable.yantaoliebiao_icon_hongbao);
				holder.ask_title_tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			}

			holder.zhibo_iv.setVisibility(View.GONE);
			if (info.requestInfo.ishavelive == 1)
				holder.zhibo_iv.setVisibility(View.VISIBLE);

			holder.taskdirect_iv.setVisibility(View.GONE);
			// The direct marker shows only when the flag is 1 and the logged-in user is the host.
			if (info.requestInfo.isdirect == 1)
				if (createUserInfo != null && createUserInfo.getUserid() == IUserId)
					holder.taskdirect_iv.setVisibility(View.VISIBLE);

			if (createUserInfo != null)
			{
				Drawable head = getHead(createUserInfo.getSex());
				holder.photo_iv.setUserId(createUserInfo.getUserId());
				// A null or blank avatar shows the sex-based default head. Otherwise ".90.png" is
				// appended to the avatar path and that image is loaded.
				if (createUserInfo.getAvatar() == null || createUserInfo.getAvatar().trim().length() == 0)
					holder.photo_iv.setImageDrawable(head);
				else
					loadUserImageHeader(createUserInfo.getAvatar() + ".90.png", holder.photo_iv, createUserInfo.getSex());
			}

			if (info.requestInfo.badge > 0)
			{
				// The count shows only when the list belongs to the logged-in user.
				if (IUserId == mUserId)
				{
					holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
					holder.request_notifies_count_tv.setText(info.requestInfo.badge + "");
				}
			}
			holder.tags_ll.setVisibility(View.GONE);
			if (info.requestInfo.tagInfos != null && info.requestInfo.tagInfos.size() > 0)
			{
				holder.tags_ll.setVisibility(View.VISIBLE);
				// Up to three names are shown, each longer than 6 characters cut to 6 plus "..."
				// (an 8-character name shows its first 6). A fourth tag or more only reveals the
				// more icon.
				int tagCount = info.requestInfo.tagInfos.size();
				holder.tag1_name_tv.setVisibility(View.GONE);
				holder.tag2_name_tv.setVisibility(View.GONE);
				holder.tag3_name_tv.setVisibility(View.GONE);
				holder.more_tag_iv.setVisibility(View.GONE);
				String t;
				if (tagCount >= 1)
				{
					holder.tag1_name_tv.setVisibility(View.VISIBLE);
					t = info.requestInfo.tagInfos.get(0).name;
					if (t.length() > 6)
						t = t.substring(0, 6) + "...";
					holder.tag1_name_tv.setText(t);
				}
				if (tagCount >= 2)
				{
					holder.tag2_name_tv.setVisibility(View.VISIBLE);
					t = info.requestInfo.tagInfos.get(1).name;
					if (t.length() > 6)
						t = t.substring(0, 6) + "...";
					holder.tag2_name_tv.setText(t);
				}
				if (tagCount >= 3)
				{
					holder.tag3_name_tv.setVisibility(View.VISIBLE);
					t = info.requestInfo.tagInfos.get(2).name;
					if (t.length() > 6)
						t = t.substring(0, 6) + "...";
					holder.tag3_name_tv.setText(t);
				}
				if (tagCount > 3)
					holder.more_tag_iv.setVisibility(View.VISIBLE);
			}

			// The checkbox is reset for every bind. It is then shown with a toggle listener in
			// multi-select mode, and its checked state always follows the selection map.
			holder.sel_cb.setVisibility(View.GONE);
			holder.sel_cb.setOnClickListener(null);
			if (isMutilSelect)
			{
				holder.sel_cb.setVisibility(View.VISIBLE);
				holder.sel_cb.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						sel(info);
					}
				});
			}
			holder.sel_cb.setChecked(false);
			if (sels.containsKey(info.requestId))
			{
				holder.sel_cb.setChecked(true);
			}
			if (queryState == 6)
			{
				holder.recevice_tv.setVisibility(View.VISIBLE);
				// Unused chances are gratuitynums minus grabnumber. grabmoney is divided by 100
				// before Util.fromatNumber, so 1234 becomes 12.34.
				String t = "我的打赏次数:" + info.requestInfo.gratuitynums + "\n我未使用的抢红包机会:" + (info.requestInfo.gratuitynums - info.requestInfo.grabnumber) + "\n我抢到的红包金额:"
						+ Util.fromatNumber((info.requestInfo.grabmoney * 1F) / 100F, 2) + "元";
				holder.recevice_tv.setText(t);
			}
		}
		else if (info.itemType == 1)
		{
			// Footer rows never show the selection checkbox.
			holder.sel_cb.setVisibility(View.GONE);
			// Loading
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			if (info.loadingState == 1)
			{
				holder.loading_container.setVisibility(View.GONE);
			}
			else if (info.loadingState == -1)
			{
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
			else
			{
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		}
	}

	// 分享选择
	private HashMap<Long, AskAdapterItemBean> sels = new HashMap<Long, HuilistAdapter.AskAdapterItemBean>();
	public boolean isMutilSelect;

	/**
	 * Toggles the bean: it is added when its requestId is absent and removed when present, then
	 * the list redraws.
	 */
	public void sel(AskAdapterItemBean sel)
	{
		AskAdapterItemBean info = sels.get(sel.requestId);
		if (info == null)
			sels.put(sel.requestId, sel);
		else
			sels.remove(sel.requestId);
		notifyDataSetChanged();
	}

	public void selectShareItem(int selectShareItem)
	{
		AskAdapterItemBean itemBean = getItem(selectShareItem);
		sel(itemBean);
		notifyDataSetChanged();
	}

	/**
	 * Returns one selected bean in HashMap iteration order, which does not follow selection order,
	 * or null when nothing is selected.
	 */
	public AskAdapterItemBean getSelectShareItem()
	{
		if (sels.size() > 0)
		{
			Set<Long> keys = sels.keySet();
			for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext();)
			{
				Long key = iterator.next();
				return sels.get(key);
			}
		}
		return null;
	}

	public OnLoadingBtnClickListener getLoadingBtnClickListener()
	{
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener)
	{
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar)
	{
		this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
	}

	@Override
	protected View getView(int position)
	{
		// A new view and holder are built on every call, and the holder is stored as the view's
		// tag.
		StateItemHolder holder = new StateItemHolder();
		View view = mInflater.inflate(R.layout.fragment_subject_list_item, null);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		holder.ask_title_tv = (TextView) view.findViewById(R.id.ask_title_tv);
		holder.ask_people_tv = (TextView) view.findViewById(R.id.ask_people_tv);
		holder.ask_updatetime_tv = (TextView) view.findViewById(R.id.ask_updatetime_tv);
		holder.ask_steptip_tv = (TextView) view.findViewById(R.id.ask_steptip_tv);
		holder.ask_num_tv = (TextView) view.findViewById(R.id.ask_num_tv);
		holder.ask_people_tip_tv = (TextView) view.findViewById(R.id.ask_people_tip_tv);
		holder.request_notifies_count_tv = (TextView) view.findViewById(R.id.request_notifies_count_tv);
		holder.ask_beRequestUser_tv = (TextView) view.findViewById(R.id.ask_beRequestUser_tv);
		holder.taskdirect_iv = (ImageView) view.findViewById(R.id.taskdirect_iv);
		holder.recevice_tv = (TextView) view.findViewById(R.id.recevice_tv);

		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		holder.loading_text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap on the footer text does nothing until a listener has been set.
				if (loadingBtnClickListener != null)
				{
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
		holder.loading_container = (RelativeLayout) view.findViewById(R.id.loading_container);

		holder.sel_cb = (CheckBox) view.findViewById(R.id.sel_cb);

		holder.tags_ll = (LinearLayout) view.findViewById(R.id.tags_ll);
		holder.tag1_name_tv = ((TextView) view.findViewById(R.id.tag1_name_tv));
		holder.tag2_name_tv = ((TextView) view.findViewById(R.id.tag2_name_tv));
		holder.tag3_name_tv = ((TextView) view.findViewById(R.id.tag3_name_tv));
		holder.more_tag_iv = (ImageView) view.findViewById(R.id.more_tag_iv);
		holder.zhibo_iv = (TextView) view.findViewById(R.id.zhibo_iv);
		view.setTag(holder);
		return view;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// With the footer shown, the last position is disabled (with 5 items, position 4), and
		// other rows are enabled only when spanTextBottom is null.
		if (isDisplyBottomLoadingBar)
		{
			if (position == mList.size() - 1)
				return false;
			else
				return mList.get(position).spanTextBottom == null;
		}
		else
		{
			return true;
		}
	}

	public void showBadgeNum(int num, int moduleId, int show)
	{
		if (mList != null)
		{
			INotificationProvider dbNotificationInfo = DBHelper.getInstance().getProvider(INotificationProvider.class);
			dbNotificationInfo.getNotificationByModuleId(moduleId);
			for (AskAdapterItemBean askItem : mList)
			{
				if (askItem.requestInfo != null)
				{
				}
			}
			notifyDataSetChanged();
		}
	}

	public void addIndicator(AskAdapterItemBean item)
	{
		if (mList != null)
		{
			// Inserts at position 0, so the indicator appears above all existing rows.
			mList.add(0, item);
			notifyDataSetChanged();
		}
	}
}
