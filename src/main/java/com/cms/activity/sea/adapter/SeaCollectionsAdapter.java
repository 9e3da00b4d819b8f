/*
 * Shows a list of collected items, each drawn as text only, attachments only, or text plus
 * attachments according to the item's own viewType. getView builds a row and its ItemHolder for
 * that type. fillView then binds the item's text, images, attachments, author name, time and
 * avatar into the holder. Tapping an attachment list opens SeaCollectionDetailActivity with the
 * whole item. Every notifyDataSetChanged is also forwarded, with the current list, to a listener
 * that must first be registered through setOnNotifyDataChanged.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaCollectionDetailActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.GroupImageView2;
import com.cms.base.widget.UIAttDisplayView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaCollectionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SeaCollectionsAdapter extends BaseAdapter<SeaCollectionInfo, SeaCollectionsAdapter.ItemHolder> {

	private Context context;
	
	/**
	 * Row types: each item's viewType must hold one of these three values, matching the count of 3
	 * returned by getViewTypeCount.
	 */
	public static final int ITEM_TEXT = 0;
	public static final int ITEM_ATT = 1;
	public static final int ITEM_TEXT_ATT = 2;
	
	onNotifyDataChanged notify;
	TextForTextToImage faceParser;
	
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
	public SeaCollectionsAdapter(Context context) {
		super(context);
		this.context = context;
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.enter_company_default)
		.showImageOnFail(R.drawable.enter_company_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
	}

	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		View view = null;
		// Only the views in the chosen layout are looked up. Fields not set here stay null, such
		// as content_tv for ITEM_ATT and imageLayout and attListView for ITEM_TEXT, so fillView
		// must not touch them for that type.
		switch (getItemViewType(position)) {
		case ITEM_TEXT:// 文本消息
		{
			view = mInflater.inflate(R.layout.fragment_sea_chat_text_item,null);
			itemHolder.content_tv = (TextView) view.findViewById(R.id.content_tv);
		
		}
			break;
		case ITEM_ATT:// 带有附件消息
		{
			view = mInflater.inflate(R.layout.fragment_sea_chat_att_item, null);
			itemHolder.imageLayout = (GroupImageView2) view.findViewById(R.id.imageLayout);
			itemHolder.attListView = (UIAttDisplayView) view.findViewById(R.id.attListView);;
			
		}
			break;
		case ITEM_TEXT_ATT:// 带有文本和附件消息
			{
				view = mInflater.inflate(R.layout.fragment_sea_text_att_item, null);
				itemHolder.content_tv = (TextView) view.findViewById(R.id.content_tv);
				itemHolder.imageLayout = (GroupImageView2) view.findViewById(R.id.imageLayout);
				itemHolder.attListView = (UIAttDisplayView) view.findViewById(R.id.attListView);;
			}
				break;
		}
		
		// 公共内容
		itemHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		// All three layouts share these ids, so they are looked up once after the switch instead
		// of in each case.
		itemHolder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		itemHolder.time_tv = (TextView) view.findViewById(R.id.time_tv);
		itemHolder.rootView = view;
		view.setTag(itemHolder);
		
		return view;
	}

	@Override
	protected void fillView(final ItemHolder holder, final SeaCollectionInfo info, int position) {
		int viewtype = getItemViewType(position);
		switch (viewtype) {
		case ITEM_TEXT:
			
			// The stored text goes through TextForTextToImage.replace before display, with a new
			// parser made for each bound row.
			faceParser = new TextForTextToImage(context);
			holder.content_tv.setText(faceParser.replace(info.collectiontxt));
			break;
		case ITEM_ATT:
			{
				// A null or empty image list hides the image grid. In ITEM_TEXT_ATT the grid is
				// not hidden and the list is passed on without this check.
				if(info.imageAttachmentList==null
						||info.imageAttachmentList.size()==0){
					holder.imageLayout.setVisibility(View.GONE);
				}else{
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.imageLayout.setChildViewRowColumn(999, 3);
					holder.imageLayout.setImageAtts(info.imageAttachmentList);
				}
				holder.attListView.setAtts(info.attachmentList);
				// The attachment list is disabled, and its onClickable callback opens
				// SeaCollectionDetailActivity with the item under the extra key collectionInfo. A
				// long click does nothing.
				holder.attListView.setEnabled(false);
				holder.attListView.setOnClickableListener(new UIAttDisplayView.OnClickableListener() {
					
					@Override
					public void onLongClickable(View v) {
						
					}
					
					@Override
					public void onClickable(View v) {
						Intent i=new Intent(context,SeaCollectionDetailActivity.class);
						i.putExtra("collectionInfo", info);
						context.startActivity(i);
					}
				});
			}
			break;
		case ITEM_TEXT_ATT:
			{
				faceParser = new TextForTextToImage(context);
				holder.content_tv.setText(faceParser.replace(info.collectiontxt));
				
				holder.imageLayout.setChildViewRowColumn(3, 3);
				holder.imageLayout.setImageAtts(info.imageAttachmentList);
				
				holder.attListView.setAtts(info.attachmentList);
				holder.attListView.setEnabled(false);
				holder.attListView.setOnClickableListener(new UIAttDisplayView.OnClickableListener() {
					
					@Override
					public void onLongClickable(View v) {
						
					}
					
					@Override
					public void onClickable(View v) {
						Intent i=new Intent(context,SeaCollectionDetailActivity.class);
						i.putExtra("collectionInfo", info);
						context.startActivity(i);
					}
				});
			}
			break;
		default:
			break;
		}
		
		String time =Util.showTime(info.createtime);
		holder.name_tv.setText(info.realname);
		holder.time_tv.setText(time);
		// The sex-based default head is set first, so the row keeps a picture when avatar is null
		// or empty and loadUserImageHeader is skipped.
		holder.photo_iv.setImageResource(getHeadResId(info.sex));
		if (!Util.isNullOrEmpty(info.avatar))
			loadUserImageHeader(info.avatar, holder.photo_iv, info.sex );	
		
	}

	class ItemHolder {
		
		TextView name_tv;
		TextView time_tv;
		TextView content_tv;
		ImageView photo_iv;
		GroupImageView2 imageLayout;
		UIAttDisplayView attListView;
		
		//根视图
		View rootView;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		SeaCollectionInfo info = this.getItem(position);
		return info.viewType;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Forwards the whole backing list after the normal refresh. notify has no default, so
		// setOnNotifyDataChanged must be called before the list is first refreshed.
		notify.notifyDataChanged(mList);
	}
	
	public void setOnNotifyDataChanged(onNotifyDataChanged notify) {
		this.notify = notify;
	}

	public interface onNotifyDataChanged {
		public abstract void notifyDataChanged(List<SeaCollectionInfo> infos);
	}

}
