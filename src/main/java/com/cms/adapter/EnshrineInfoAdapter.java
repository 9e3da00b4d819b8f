/*
 * Backs a list of saved favorite records, binding each record to a row that shows an avatar, name,
 * date, optional title, cleaned-up text, attachments and a source-module label. Entries whose
 * itemType is 1 are shown as a loading row instead. Clicking that row's text forwards to
 * loadingBtnClickListener. A delete icon, shown only while setVisibility(true) is in effect, opens
 * a confirm dialog and runs EnshrineCancelTask. Before the task runs, the row position and record
 * id are stored in fields, and onEnshrineCancelComplete reads them back to update the database and
 * drop the row. Module labels come from a map built once in the constructor from a string array,
 * plus fixed extra keys chosen by MainType.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.enshrinetask.EnshrineCancelTask;
import com.cms.base.widget.GroupImageView;
import com.cms.base.widget.InviteFrientView;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IEnshrineInfoProvider;
import com.cms.db.model.EnshrineInfoImpl;
import com.cms.db.provider.EnshrineInfoProviderImpl;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnshrineInfoAdapter extends android.widget.BaseAdapter
		implements EnshrineCancelTask.OnEnshrineCancelCompleteListener {

	/**
	 * Backing list; getView and isEnabled index it directly with the ListView position, while
	 * getItem and getItemId use position-1.
	 */
	private ArrayList<EnshrineInfoImpl> mList;
	private final Context mContext;
	private final ImageFetcher mImageFetcher;
	private boolean visibility = false;// 标记编辑是否按钮显示
	/**
	 * mDefaultAvator is reassigned on every bind to one of the three sex-based drawables and is
	 * only meaningful for the row being bound.
	 */
	private Drawable mDefaultAvator, defaultAvatorMan = null,
			defaultAvatorWoman = null,defaultNull = null;
	private final TextForTextToImage textContentParser;
	/**
	 * Used as both width and height of each avatar image request.
	 */
	private final int photoSize = 75;
	private  RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	/**
	 * Keyed by the value of getModule(); ids with no entry (for example 22) produce no module
	 * label.
	 */
	private SparseArray<String> moduleMap;
	MainType mainType;
	
	/**
	 * The context must really be a FragmentActivity, because the delete dialog later casts
	 * mContext to FragmentActivity to get its fragment manager.
	 */
	public EnshrineInfoAdapter(FragmentActivity context) {
		mContext = context;
		textContentParser = new TextForTextToImage(mContext);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvatorMan = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(
				R.drawable.sex_null);
		mList = new ArrayList<EnshrineInfoImpl>();
		// mainType has to be assigned before initModuleMap runs, since the map's contents depend
		// on it.
		mainType = MainType.getObj();
		initModuleMap();
	}

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	/**
	 * Array index i becomes module id i, after renaming some entries in place for the current
	 * MainType. Extra fixed ids are then added for some types, and these overwrite any array entry
	 * with the same index.
	 */
	private void initModuleMap() {
		String[] moduleNames = mContext.getResources().getStringArray(R.array.module_name_enshrine);
		if(moduleNames != null) {
			int size = moduleNames.length;
			moduleMap = new SparseArray<String>(size);
			for (int i = 0; i < size; i++) {
				if(mainType.isPersonalCommmunity() && "工作求助".equals(moduleNames[i])) {
					moduleNames[i] = "工作交流";
				}
				// The two renames are checked independently, so both can apply if both type checks
				// return true.
				if(mainType.isCorporateClub() && "同事圈".equals(moduleNames[i])) {
					moduleNames[i] = "会员圈";
				}
				moduleMap.put(i, moduleNames[i]);
			}
			// The two branches differ only in ids 26 and 28. For example, a corporate club maps 26
			// to "需要", while the YiSuo variant maps it to "需求"; other types get array entries
			// only.
			if (mainType.isCorporateClub() || mainType.isJinpu_xueYuan() ) {
				moduleMap.put(13, "研讨");
				moduleMap.put(14, "议事");
				moduleMap.put(15, "会议");
				moduleMap.put(16, "服务留言");
				moduleMap.put(17, "展示空间_发展动态");
				moduleMap.put(18, "展示空间_产品与服务");
				moduleMap.put(19, "资讯");
				moduleMap.put(20, "俱乐部_服务动态");
				moduleMap.put(21, "品质生活");
				moduleMap.put(23, "商谈");
				moduleMap.put(24, "服务");
				moduleMap.put(25, "每日一聚");
				moduleMap.put(26, "需要");
				moduleMap.put(27, "每日一聚留言");
				moduleMap.put(28, "需要留言");
				moduleMap.put(29, "一起吧");
				moduleMap.put(30, "一起吧留言");
				moduleMap.put(31, "会员动态");
				moduleMap.put(32, "咨询");
				moduleMap.put(38, "培训");
			}else if(mainType.isCorporateClubYiSuo()) {
				moduleMap.put(13, "研讨");
				moduleMap.put(14, "议事");
				moduleMap.put(15, "会议");
				moduleMap.put(16, "服务留言");
				moduleMap.put(17, "展示空间_发展动态");
				moduleMap.put(18, "展示空间_产品与服务");
				moduleMap.put(19, "资讯");
				moduleMap.put(20, "俱乐部_服务动态");
				moduleMap.put(21, "品质生活");
				moduleMap.put(23, "商谈");
				moduleMap.put(24, "服务");
				moduleMap.put(25, "每日一聚");
				moduleMap.put(26, "需求");
				moduleMap.put(27, "每日一聚留言");
				moduleMap.put(28, "需求留言");
				moduleMap.put(29, "一起吧");
				moduleMap.put(30, "一起吧留言");
				moduleMap.put(31, "会员动态");
				moduleMap.put(32, "咨询");
				moduleMap.put(38, "培训");
			}
		}
	}
	
	/**
	 * Appends rather than replaces; passing null makes ArrayList.addAll throw
	 * NullPointerException.
	 */
	public void addList(ArrayList<EnshrineInfoImpl> list) {
		if (mList == null) {
			mList = new ArrayList<EnshrineInfoImpl>();
		}
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public ArrayList<EnshrineInfoImpl> getList() {
	    return mList;
	}
        
	/**
	 * Either branch leaves mList holding exactly the elements of list; a fresh list is made only
	 * when the current one is null or empty.
	 */
	public void replaceEnshrineInfoData(ArrayList<EnshrineInfoImpl> list) {
		if(mList != null && mList.size() > 0) {
			mList.clear();
			mList.addAll(list);
		}else {
			mList = new ArrayList<EnshrineInfoImpl>();
			mList.addAll(list);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public EnshrineInfoImpl getItem(int position) {
		return mList == null ? null : mList.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position-1;
	}
	
	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
		notifyDataSetChanged();
	}

	/**
	 * Returns the update date of the entry before the last one, or null when the list has fewer
	 * than two entries.
	 */
	public String getMinTime() {
		if (mList != null && mList.size()>1 ) {
			return mList.get(mList.size()-2).getUpdatedate();
		}
		return null;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	 @Override
	 public boolean isEnabled(int position) {
	     // Throws if mList is null, unlike getCount, which treats null as empty.
	     EnshrineInfoImpl info = mList.get(position);
	     // itemType 1 is the loading row
	     return (info.itemType != 1) ;
	 }
	 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled, so a holder is built only for a newly inflated view. Every later
		// bind must reset each view it touches, or a recycled row keeps the previous record's
		// state.
		final EnshrineInfoImpl object = mList.get(position);

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_favorite_by_assignment_item,
					null);
			initAssignmentHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		initAssignmentHolderView(holder, object, position);

		return convertView;
	}

	private void initAssignmentHolderView(ViewHolder holder,
			final EnshrineInfoImpl enshrineInfo, final int position) {

		if(enshrineInfo.itemType == 1)
		{
			holder.content_container.setVisibility(ViewGroup.GONE);
			holder.loading_container.setVisibility(ViewGroup.VISIBLE);

			// loadingState: 1 = complete, -1 = failed, otherwise loading
			if(enshrineInfo.loadingState == 1)
		   		holder.loading_container.setVisibility(ViewGroup.GONE);
		   	else if(enshrineInfo.loadingState == -1)
		   	{
		   		// In the failed state the spinner is hidden but the text stays visible; clicking
		   		// that text calls loadingBtnClickListener.
		   		holder.loading_progressbar.setVisibility(ViewGroup.GONE);
				holder.loading_text.setVisibility(TextView.VISIBLE);
				holder.loading_text.setText(enshrineInfo.loadingText);
		   	}
		   	else
		   	{
		   		holder.loading_progressbar.setVisibility(ViewGroup.VISIBLE);
				holder.loading_text.setVisibility(TextView.VISIBLE);
				holder.loading_text.setText(enshrineInfo.loadingText);
		   	}
		}
		else
		{
			holder.content_container.setVisibility(ViewGroup.VISIBLE);
			holder.loading_container.setVisibility(ViewGroup.GONE);

			// Read on every bind, so setVisibility takes effect for all rows through
			// notifyDataSetChanged.
			if (visibility) {
				holder.edit_iv.setVisibility(View.VISIBLE);
			} else {
				holder.edit_iv.setVisibility(View.GONE);
			}
			// A new listener is set on each bind. On confirm it parses the enshrine id from
			// edit_iv's tag, set further down, and uses the position captured at bind time.
			holder.edit_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					DialogTitleWithContent.getInstance("提示",
							"您确定要删除此收藏记录吗？", new DialogTitleWithContent.OnSubmitClickListener() {

								@Override
								public void onSubmitClick() {
									deleteEnshrineInfo(position,Integer
											.parseInt(""
													+ v.findViewById(R.id.edit_iv)
															.getTag()));
								}
							}).show(((FragmentActivity) mContext)
							.getSupportFragmentManager(), "DialogFragmentChat");
				}
			});

			// Sex 2 selects the woman default, 1 the man default, and any other value the neutral
			// drawable.
			if (enshrineInfo.getSex() == 2) {
				mDefaultAvator = defaultAvatorWoman;
			} else if (enshrineInfo.getSex() == 1) {
				mDefaultAvator = defaultAvatorMan;
			} else {
				mDefaultAvator = defaultNull;
			}
			
			holder.photo_iv.setUserId(enshrineInfo.getFromuserId() );

			if (!Util.isNullOrEmpty(enshrineInfo.getUserHead())) {
				// The image URL is the stored head path with ".90.png" appended; the sex-based
				// default is passed along to the fetcher.
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(photoSize,
						photoSize,
							enshrineInfo.getUserHead() + ".90.png", ImageFetcherFectory.HTTP_BASE);
					mImageFetcher.loadImage(data, holder.photo_iv, mDefaultAvator);
			} else {
				holder.photo_iv.setImageDrawable(mDefaultAvator);
			}

			// This tag is what the delete confirmation reads back as the record id.
			holder.edit_iv.setTag(enshrineInfo.getEnshrineid());

			holder.name_tv.setText(enshrineInfo.getUserName());

			holder.reply_date_tv.setText(enshrineInfo.getUpdatedate());

			if(enshrineInfo.getTitle() != null) {
				holder.txt_title_tv.setVisibility(ViewGroup.VISIBLE);
				holder.txt_title_tv.setText(enshrineInfo.getTitle());
			} else {
				holder.txt_title_tv.setVisibility(ViewGroup.GONE);
			}

			// Hidden first so that only the branches below can show the description on a recycled
			// row.
			holder.description_tv.setVisibility(ViewGroup.GONE);
			String content = enshrineInfo.getContents();
			if (content != null ) {
				// Shared content: when splitting on "||" gives more than two parts, the fixed
				// prefix's length is cut off. The text before the first "|@|", if any, is then
				// shown. For example, "@@.@@Share||来自网络的分享||hi|@|x" displays "hi".
				if (content.indexOf("@@.@@Share") != -1) {
					String[] shareFields = content.split("\\|\\|");
					// The length check keeps substring in range before the fixed share prefix is
					// cut off.
					if (shareFields.length > 2 && content.length() >= "@@.@@Share||来自网络的分享||".length()) {
						content = content.substring("@@.@@Share||来自网络的分享||".length(), content.length());
					}
					if(content!=null && content.indexOf("|@|") != -1) {
						String[] parts = content.split("\\|@\\|");
						if(parts!=null&& parts.length>0) {
							content=parts[0];
						}
					}
					holder.description_tv.setVisibility(View.VISIBLE);
					holder.description_tv.setText(textContentParser.replace((content == null ? ""
							: content)));
				}else {
					// Non-share text that still contains "@@.@@" leaves the description hidden.
					// Otherwise newlines, tabs and spaces are removed, so "a b\nc" displays as
					// "abc".
					Pattern p1 = Pattern.compile("@@.@@");
					Matcher m = p1.matcher(content);
					if(!m.find()) {
						holder.description_tv.setVisibility(View.VISIBLE);
						content = content.replaceAll("\n", "").replaceAll("\t", "").replaceAll(" ", "");
						holder.description_tv.setText(textContentParser.replace((content == null ? ""
								: content)));
					}
				}
			}
			if (enshrineInfo.getAttachmentList() != null
					&& enshrineInfo.getAttachmentList().size() != 0) {
				// A new UIAttDisplayNewView is built on each bind and fills the three-column group
				// with this record's attachments.
				holder.attListView.setVisibility(View.VISIBLE);
				holder.attListView.setColums(3);
				UIAttDisplayNewView displayView = new UIAttDisplayNewView(
						mContext, holder.attListView);
				displayView.setFileNameVisible(false);
				displayView.setAtts(enshrineInfo.getAttachmentList());
			} else {
				holder.attListView.setVisibility(View.GONE);
			}
			
			// Reset before the check so a recycled row never shows another record's images.
			holder.imageLayout.setVisibility(View.GONE);

			if (enshrineInfo.getImageAttachmentList() != null
					&& enshrineInfo.getImageAttachmentList().size() > 0) {
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.imageLayout.setImageAtts(enshrineInfo.getImageAttachmentList());
				holder.imageLayout.load();
			}
			
			// Produces "来自" + user name + "的" + module name when the module id is in the map, and
			// empty text otherwise.
			holder.tvModule.setText("");
			if(moduleMap!=null) {
				
				if(moduleMap.get(enshrineInfo.getModule())!=null){
					holder.tvModule.setText("来自"+enshrineInfo.getUserName() + "的" + moduleMap.get(enshrineInfo.getModule()));
				}
			}
		}
	}

	/**
	 * 删除收藏
	 * @param enshrineid
	 */
	private void deleteEnshrineInfo(int position,int enshrineid) {
		// These fields are the only link to the completion callback; starting another delete
		// before the first one completes overwrites them.
		cancelPosition = position;
		cancelEnshrineid = enshrineid;
		// One task instance is created lazily and reused for every later delete.
		if(cancleTask ==null) {
			cancleTask = new EnshrineCancelTask(mContext, this);
		}
		cancleTask.execute(enshrineid);
	}

	@Override
	public void onEnshrineCancelComplete(boolean isSuccess) {
		String s = isSuccess ? "操作成功":"操作失败";
		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
		if(isSuccess) {
			//更新数据库
			EnshrineInfoProviderImpl provider_enshrineInfo = (EnshrineInfoProviderImpl) DBHelper
					.getInstance().getProvider(IEnshrineInfoProvider.class);
			
			provider_enshrineInfo.getUpDateInfo(cancelEnshrineid);
			mList.remove(cancelPosition);
			notifyDataSetChanged();
		}
	}

	private EnshrineCancelTask cancleTask;
	/**
	 * 取消任务
	 */
	public void cancleTask() {
		// Does nothing before the first delete, because the task is created only then.
		if(cancleTask!=null) {
			cancleTask.cancleTask();
		}
	}
	
	private int cancelPosition;
	private int cancelEnshrineid;
	
	/**
	 * One instance per inflated row, stored as the view's tag by initAssignmentHolder and fetched
	 * back in getView.
	 */
	class ViewHolder {
		public InviteFrientView image_fl;
		public ImageView edit_iv;
		public JumpImageView photo_iv;
		public TextView name_tv;
		public TextView reply_date_tv;
		public TextView reply_count_tv;
		public TextView description_tv;
		public UIGroupViews attListView;
		public TextView txt_title_tv;
		public GroupImageView imageLayout;
		public TextView tvModule;
		//加载提示
		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}

	private void initAssignmentHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.image_fl = (InviteFrientView) view.findViewById(R.id.image_fl);
		holder.edit_iv = (ImageView) view.findViewById(R.id.edit_iv);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);
		holder.reply_count_tv = (TextView) view
				.findViewById(R.id.reply_count_tv);
		holder.description_tv = (TextView) view
				.findViewById(R.id.description_tv);
		holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
		holder.txt_title_tv = (TextView) view.findViewById(R.id.txt_title_tv);
		holder.imageLayout = (GroupImageView) view.findViewById(R.id.imageLayout);
		holder.tvModule = (TextView) view.findViewById(R.id.tvModule);
		
		// loading
		holder.content_container = (ViewGroup)view.findViewById(R.id.content_container);
		holder.loading_container = (ViewGroup)view.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView)view.findViewById(R.id.loading_text);
		// Attached once per inflated view. The null check runs at click time, so a listener set
		// after the rows were created is still used.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loadingBtnClickListener != null)
					loadingBtnClickListener.onLoadingBtnClick();
			}
		});
		
		view.setTag(holder);
	}
}
