/*
 * Shows who gave rewards for a message. Each RedPacketGratuityRecordBean row gets an avatar, the
 * giver's name, the amount, the creation time, and a marker when the record belongs to the
 * logged-in user. getView builds the row and its ItemHolder, and fillView fills it, loading
 * avatars through the HTTP ImageFetcher with the drawable from getHead as the fallback.
 */
package com.cms.activity.redpacket2.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 微令的 打赏情况
 * */
public class WeilingDashangQingkuangAdapter extends BaseAdapter<RedPacketGratuityRecordBean, WeilingDashangQingkuangAdapter.ItemHolder> {

	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

	/**
	 * Id of the logged-in user, read once in the constructor and compared with each record's
	 * UserId.
	 */
	private int iuserid = 0;

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

	private String keyword;

	private TextForTextToImage textContentParser;

	/**
	 * HTTP image fetcher created once per adapter and used for every row.
	 */
	private final ImageFetcher imageFetcher;


	public WeilingDashangQingkuangAdapter(FragmentActivity context) {
		super(context);
		textContentParser = new TextForTextToImage(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);

		iuserid = XmppManager.getInstance().getUserId();
		initHead();
	}


	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.weiling_dashangqingkuang_item,null);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);		
		holder.money_tv = (TextView) view.findViewById(R.id.money_tv);
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.user_tip_tv = (TextView) view.findViewById(R.id.user_tip_tv);
		holder.date_tv = (TextView) view.findViewById(R.id.date_tv);		
		holder.me_tv = (TextView) view.findViewById(R.id.me_tv);
		holder.rootView = view;
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, RedPacketGratuityRecordBean info,
			int position) {
		// Placeholder chosen by the record's sex. It is shown directly when there is no avatar and
		// otherwise passed along with the fetch request.
		Drawable head = getHead(info.getSex());		
		if (!Util.isNullOrEmpty(info.getAvatar())) {
			// Requests a 75 by 75 image of the avatar path with ".90.png" appended, relative to
			// HTTP_BASE.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
					75,
					75,
					info.getAvatar() + ".90.png",
					ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.photo_iv, head);
		} else {
			holder.photo_iv.setImageDrawable(head);
		}
		// Hidden first so the marker depends only on this record, even on a holder that was filled
		// before.
		holder.me_tv.setVisibility(View.GONE);
		if (info.getUserId() == iuserid){
			holder.me_tv.setVisibility(View.VISIBLE);
		}		
		holder.user_tip_tv.setText(info.getRealName());
		// Money is in hundredths, so 150 shows "1.50元".
		holder.money_tv.setText(Util.fromatNumber(info.getMoney() * 1f/100,2)+"元");
		// CreateTime is shown exactly as received, unlike the detail list, which cuts it down to
		// "MM-dd HH:mm".
		holder.date_tv.setText(info.getCreateTime());
		
	}
	
	class ItemHolder{
		public JumpImageView photo_iv;
		public TextView name_tv;
		public TextView user_tip_tv;
		public TextView date_tv;
		TextView me_tv;
		public TextView money_tv;	
		View rootView;
	}
}
