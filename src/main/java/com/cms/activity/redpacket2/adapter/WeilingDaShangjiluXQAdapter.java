/*
 * Shows the individual reward records of one red packet. Each row has an avatar, the other party's
 * name, a label for the source message, a shortened time and the amount. The public frgtype field
 * sets the viewpoint: 1 shows the recipient's avatar, sex and name, and any other value shows the
 * giver's. getView builds the row and its FuncHolder, and fillView fills it, using getmodelname to
 * label the source module and parseDate for log dates.
 */
package com.cms.activity.redpacket2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeilingDaShangjiluXQAdapter extends
		BaseAdapter<RedPacketGratuityRecordBean, WeilingDaShangjiluXQAdapter.FuncHolder> {


	/**
	 * Pattern for DailyDate values. It has no year, so parsed dates carry the formatter's default
	 * year.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
			"MM-dd HH:mm", Locale.getDefault());

	protected ListView parentListView;

	/**
	 * Should be set before rows are filled. A value of 1 selects the To* fields; any other value
	 * selects the giver's fields.
	 */
	public int frgtype;
	private int iuserid = 0;

	public WeilingDaShangjiluXQAdapter(Context context) {
		super(context);
		iuserid = XmppManager.getInstance().getUserId();
	}


	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.fragment_weiling_dashangjiluxq_item,
				null);
		FuncHolder holder = new FuncHolder();
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		holder.username_tv = (TextView) view.findViewById(R.id.username_tv);
		holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
		holder.tip_tv = (TextView) view.findViewById(R.id.tip_tv);
		holder.dashang_money_tv = (TextView) view
				.findViewById(R.id.dashang_money_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(FuncHolder holder, RedPacketGratuityRecordBean info, int position) {
		holder.position = position;
		// Stays sex_null when the sex is neither 1 nor 2.
		int defaultresid = R.drawable.sex_null;
		String avatar;
		if (frgtype == 1) {
			if (info.getToSex() == 1){
				defaultresid = R.drawable.sex_man_default;
			}else if (info.getToSex() == 2){
				 defaultresid = R.drawable.sex_woman_default;
			}
			avatar = info.getToAvatar() + ".300.png";
		} else {
			if (info.getSex() == 1){
				defaultresid = R.drawable.sex_man_default;
			}	
			else if (info.getSex() == 2){
				defaultresid = R.drawable.sex_woman_default;
			}	
			avatar = info.getAvatar() + ".300.png";
		}
		loadImage(avatar, holder.photo_iv, defaultresid);
		if (frgtype == 1) {
			holder.username_tv.setText("打赏给:"
					+ info.getToRealName());
		} else {
			holder.username_tv.setText("打赏人:"
					+ info.getRealName());
		}
		// Default label: FromId 2, FullDataId 17 and GlobalNo 3 give "请示(17)的第3条信息". A FromId that
		// getmodelname doesn't know leaves the label prefix empty.
		String text = getmodelname(info.getFromId()) + "("
				+ info.getFullDataId() + ")" + "的第" + info.getGlobalNo()
				+ "条信息";
		// Log records (FromId 8) replace the label with the real name and the formatted DailyDate
		// followed by "的日志". If PARSE_DATE can't read DailyDate, parseDate leaves its calendar at
		// the current time, so today's date is shown.
		if(info.getFromId() == 8 ){
			StringBuffer sb = new StringBuffer();
			if (!Util.isNullOrEmpty(info.getRealName())){
				sb.append(info.getRealName());
			}			
			if (!Util.isNullOrEmpty(info.getDailyDate())){
				sb.append("(");
				try {
					String t = Util.DATE_FORMAT_DATE.format(parseDate(info.getDailyDate()).getTime());
					sb.append(t);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sb.append(")");
			}
			sb.append("的日志");
			text = sb.toString();
		}
		
		holder.tip_tv.setText(text);
		String time = info.getCreateTime();
		// Shortens "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm": first it cuts at the last colon, then
		// drops everything up to and including the first dash. Each step is skipped when its
		// character is missing or comes first.
		int index = time.lastIndexOf(":");
		if (index > 0) {
			time = time.substring(0, index);
		}
		index = time.indexOf("-");
		if (index > 0) {
			time = time.substring(index + 1, time.length());
		}
		holder.time_tv.setText(time);
		// Zero money shows blank. "0.00" keeps the leading zero: 50 becomes "0.50" and 150 becomes
		// "1.50".
		if (info.getMoney() != 0 && null != holder.dashang_money_tv) {
			float f_money = info.getMoney() / 100f;
			DecimalFormat df = new DecimalFormat("0.00");
			String money = df.format(f_money);
			holder.dashang_money_tv.setText(money + "元");
		} else {
			holder.dashang_money_tv.setText("");
		}

	}

	private String getmodelname(int model) {
		String s = "";
		switch (model) {
		case 1:
			s = "任务";
			break;
		case 2:
			s = "请示";
			break;
		case 3:
			s = "求助";
			break;
		case 8:
			s = "日志";
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Returns null for null input. Text that PARSE_DATE can't parse leaves the calendar at the
	 * current time instead of failing.
	 */
	protected Calendar parseDate(String date) {
		if (date == null)
			return null;
		Calendar cal = null;
		try {
			cal = Calendar.getInstance();
			cal.setTime(PARSE_DATE.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cal;
	}

	public class FuncHolder {
		// 头像
		JumpImageView photo_iv;
		// 用户名
		TextView username_tv;

		TextView time_tv;
		// 打赏来源信息
		TextView tip_tv;

		TextView dashang_money_tv;

		/**
		 * Row index written on each fill.
		 */
		int position;
	}

}
