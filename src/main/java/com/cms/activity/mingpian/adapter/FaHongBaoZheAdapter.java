/*
 * Binds the list of people linked to a red packet, one row per DataBean, showing the name, the
 * avatar with a sex-based default and a marker on the signed-in user's row. Every row shows the
 * same time text, taken from the public qianghongbaoshijian field, which the caller sets before
 * the list is bound.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FaHongBaoZheAdapter extends
		BaseAdapter<FaHongBaoZheAdapter.DataBean, FaHongBaoZheAdapter.FuncHolder> {

	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	private Context mContext ;
	private int iUserid;
	public String qianghongbaoshijian;
	public FaHongBaoZheAdapter(Context context) {
		super(context);
		mContext = context;
		// Read once at construction; fillView compares each row's UserId against this value.
		iUserid = XmppManager.getInstance().getUserId();
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(
				R.layout.fragment_mingpianchi_fahongbaozhe_item, null);
		FuncHolder holder = new FuncHolder();
		holder.att_img = (JumpImageView) view.findViewById(R.id.att_img);
		holder.mine_tv = (TextView) view.findViewById(R.id.mine_tv);
		holder.att_name = (TextView) view.findViewById(R.id.att_name);
		holder.att_time = (TextView) view.findViewById(R.id.att_time);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(FuncHolder holder, DataBean info, int position) {
		holder.position = position;
		holder.att_name.setText(info.RealName);
		holder.att_time.setText(qianghongbaoshijian);
		
		// The marker is hidden first and shown again only on a UserId match, so a holder bound
		// earlier for the user never keeps the marker for someone else.
		holder.mine_tv.setVisibility(View.GONE);
		if(info.UserId == iUserid){
			holder.mine_tv.setVisibility(View.VISIBLE);
		}
		int defaultresid= R.drawable.sex_null;
		if(info.Sex==1)defaultresid = R.drawable.sex_man_default;
		else if(info.Sex==2)defaultresid = R.drawable.sex_woman_default;
		String avatar=info.Avatar;
		// The suffix is added only when Util.isNull treats the path as present, so an absent
		// avatar falls back to defaultresid.
		if(!Util.isNull(avatar))avatar+=".300.png";
		loadImage(avatar, holder.att_img,defaultresid);
	}

	public class FuncHolder {
		JumpImageView att_img;
		TextView att_name, att_time, mine_tv;
		int position;
	}

	protected Calendar parseDate(String date) {
		Calendar cal = null;
		if (date == null) {
			return cal;
		}

		try {
			cal = Calendar.getInstance();
			cal.setTime(PARSE_DATE.parse(date));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cal;
	}
	public static class DataBean{
		public String Avatar;
		public String RealName;
		public int	Sex;
		public int	UserId;
	}
}
