/*
 * Binds member entries into rows with an avatar, a name line and a time line, using the base
 * adapter's pattern: getView inflates a row and stores a ViewHolder as its tag, and fillView fills
 * that holder from a HuiyuanQuanItem. The list given to the constructor goes straight to the base
 * class.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.HuiyuanQuanItem;
import com.cms.adapter.BaseAdapter;
import com.cms.base.UserIvSet;
import com.cms.base.widget.CircularImage2;

import java.util.List;

public class HuiyuanQuanAdapter extends BaseAdapter<HuiyuanQuanItem, HuiyuanQuanAdapter.ViewHolder>{

	public HuiyuanQuanAdapter(Context context, List<HuiyuanQuanItem> moduleList) {
		super(context, moduleList);
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(
				R.layout.activity_zixun_personal_new_huiyuanquan_item, null);
		ViewHolder holder = new ViewHolder();
		holder.iv_personal_avator = (CircularImage2) view
				.findViewById(R.id.iv_personal_avator);
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.time_tv = (TextView) view.findViewById(R.id.time_tv);

		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ViewHolder holder, HuiyuanQuanItem item, int position) {
		// A new UserIvSet is built for each bind. After it sets the avatar, sex codes 2 and 1
		// replace the image with a fixed drawable, and other codes keep what setUserAvatarIv set.
		UserIvSet userIvSet = new UserIvSet(mContext);
		userIvSet.setUserAvatarIv(holder.iv_personal_avator, item.getSex(), item.getAvatar());
		if (item.getSex()==2) {
			holder.iv_personal_avator.setImageResource(R.drawable.nv_zixun_personale);
		}else if(item.getSex()==1){
			holder.iv_personal_avator.setImageResource(R.drawable.zxnannv);
		}
		// An empty real name clears name_tv. A null experience is left out of the text.
		if (!TextUtils.isEmpty(item.getRealName())) {
			holder.name_tv.setText("来自" + item.getRealName() + (item.getExperience() == null ? "" : item.getExperience()));
		} else {
			holder.name_tv.setText("");
		}
		// A missing creation date string shows a fixed placeholder text instead of leaving the
		// recycled value.
		if (!TextUtils.isEmpty(item.getCreateDateStr())) {
			holder.time_tv.setText(item.getCreateDateStr());
		}else{
			holder.time_tv.setText("无");
		}

	}
	/**
	 * Only delegates to the base class, so the list handling is entirely the base class's.
	 */
	@Override
	public void setList(List<HuiyuanQuanItem> list) {
		super.setList(list);
	}
	class ViewHolder {
		CircularImage2 iv_personal_avator;
		public TextView name_tv;
		public TextView time_tv;
	}
}
