/*
 * Lists gratuity records with an avatar, name, amount in yuan and the creation time as received.
 * getView builds a row and holder, and fillView fills them, loading the avatar through
 * ImageFetcher with a placeholder chosen by sex. The keyword and loading-button listener are only
 * stored and returned here.
 */
package com.cms.activity.redpacket.adapter;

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

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DashangQingkuangAdapter extends BaseAdapter<RedPacketGratuityRecordBean, DashangQingkuangAdapter.ItemHolder> {
	private String keyword;

	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());


	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;


	private TextForTextToImage textContentParser;
	private final ImageFetcher imageFetcher;

	public DashangQingkuangAdapter(FragmentActivity context) {
		super(context);
		textContentParser = new TextForTextToImage(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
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
		View convertView = mInflater.inflate(R.layout.redpactet_dashangqingkuang_item, null);
		holder.photo_iv = (JumpImageView) convertView.findViewById(R.id.photo_iv);
		holder.money_tv = (TextView)convertView.findViewById(R.id.money_tv);
		holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		holder.user_tv = (TextView)convertView.findViewById(R.id.user_tv);
		holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
		holder.rootView = convertView;
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(ItemHolder holder, RedPacketGratuityRecordBean info, int position) {
		// The sex-based drawable serves both as the immediate image and as the fallback while the
		// remote avatar loads.
		Drawable head = getHead(info.getSex());
		if(!Util.isNullOrEmpty(info.getAvatar())){
			// Requests a 75x75 image at the avatar path with ".90.png" appended, resolved against
			// HTTP_BASE.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
					info.getAvatar() + ".90" + ".png", ImageFetcherFectory.HTTP_BASE,false);
			imageFetcher.loadImage(data,holder.photo_iv,head);

		}else{
			holder.photo_iv.setImageDrawable(head);
		}
		holder.name_tv.setText(info.getRealName());

		// Money is in hundredths, so 250 becomes 2.5 before formatting to two digits with 元.
		holder.money_tv.setText( Util.fromatNumber(info.getMoney()*1.0f/100,2)+"元");
		// createTime is shown exactly as the record holds it, without parsing.
		holder.date_tv.setText(info.getCreateTime());
	}


	class ItemHolder {
		public TextView name_tv;
		public TextView money_tv;
		public TextView user_tv;
		public TextView date_tv;
		public JumpImageView photo_iv;
		View rootView;
	}
}
