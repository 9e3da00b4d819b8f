/*
 * Binds service-object records to list rows. getView inflates a row and stores a DailyHolder with
 * the avatar and three text views as its tag. fillView sets the avatar from the record's sex and
 * avatar value, then shows name, company and mobile number, using placeholders for missing values.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.ServiceObjectListBean;
import com.cms.adapter.BaseAdapter;
import com.cms.base.UserIvSet;
import com.cms.base.widget.CircularImage2;

import java.util.List;

public class PersonalServiceObjectAdapter extends BaseAdapter<ServiceObjectListBean.PageData, PersonalServiceObjectAdapter.DailyHolder> {

	public PersonalServiceObjectAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces all held items with the given list and does not notify the adapter of the change.
	 */
	public void setList(List<ServiceObjectListBean.PageData> list) {
		mList.clear();
		mList.addAll(list);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_zixun_personal_new_service_object_item, null);
		DailyHolder holder = new PersonalServiceObjectAdapter.DailyHolder();
		holder.iv_personal_avator = (CircularImage2) view.findViewById(R.id.iv_personal_avator);
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.company_tv = (TextView) view.findViewById(R.id.company_tv);
		holder.mobile_tv = (TextView) view.findViewById(R.id.mobile_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(PersonalServiceObjectAdapter.DailyHolder holder, ServiceObjectListBean.PageData item, int position) {
		// A new UserIvSet is built from mContext on every bind and sets the avatar from the
		// record's sex and avatar value.
		UserIvSet userIvSet = new UserIvSet(mContext);
		userIvSet.setUserAvatarIv(holder.iv_personal_avator, item.getSex(), item.getAvatar());

		// For sex 2 or 1 a fixed drawable is set right after the call above. Any other sex value
		// leaves the avatar as setUserAvatarIv set it.
		if (item.getSex() == 2) {
			holder.iv_personal_avator.setImageResource(R.drawable.nv_zixun_personale);
		} else if (item.getSex() == 1) {
			holder.iv_personal_avator.setImageResource(R.drawable.zxnannv);
		}
		// An empty name clears the text the view already had.
		if (!TextUtils.isEmpty(item.getRealName())) {
			holder.name_tv.setText(item.getRealName());
		} else {
			holder.name_tv.setText("");
		}
		// An empty or null company or mobile number shows the "无" placeholder rather than a blank.
		if (!TextUtils.isEmpty(item.getCompany())) {
			holder.company_tv.setText(item.getCompany());
		} else {
			holder.company_tv.setText("无");
		}
		if (!TextUtils.isEmpty(item.getMobilePhone())) {
			holder.mobile_tv.setText(item.getMobilePhone());
		} else {
			holder.mobile_tv.setText("无");
		}

	}

	/**
	 * Caches the avatar and text views found in getView.
	 */
	class DailyHolder {

		CircularImage2 iv_personal_avator;
		public TextView name_tv, company_tv, mobile_tv;

	}
}
