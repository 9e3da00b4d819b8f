/*
 * Builds the list rows for another user's message center, where each row is a thread of some
 * module with an optional latest reply. getView inflates the row and stores its widgets in a
 * ViewHolder. fillView fills in the thread owner's avatar, an unread badge, a module-specific
 * title and role line, the item number and the send time. It then shows the reply block only when
 * a reply user with a positive id exists. The date format fields parse the send time string before
 * Util.showTime formats it.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.JumPersonalDetail;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.base.widget.JumpCircleImageView2;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 他人信息中心的 列表适配器
 * 
 */
public class OtherYuWoXiangguanXiaoxiAdapter
		extends
		BaseAdapter<ShouYeXiaoXiBean, OtherYuWoXiangguanXiaoxiAdapter.ViewHolder> {

	private Context context;
	/**
	 * Id of the logged-in user, read from XmppManager at construction.
	 */
	private int iUserId;
	MainType mainType;
	private List<WorkGroupInfo> groups;

	/**
	 * Parses sendTimeStr in fillView, so send times must match this pattern or the date text is
	 * left unset.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

	public List<WorkGroupInfo> getGroups() {
		return groups;
	}

	public void setGroups(List<WorkGroupInfo> groups) {
		this.groups = groups;
	}

	public OtherYuWoXiangguanXiaoxiAdapter(Context context) {
		super(context);
		this.context = context;
		iUserId = XmppManager.getInstance().getUserId();
		mainType = MainType.getObj();
	}

	@Override
	public void addAll(Collection<? extends ShouYeXiaoXiBean> collection) {
		// Refreshes the list right after the base class adds the items.
		super.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public void setList(List<ShouYeXiaoXiBean> newList) {
		super.setList(newList);
		notifyDataSetChanged();
	}

	@Override
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(
				R.layout.fragment_otheryuwoxiangguanxiaoxi_list_item, null);
		holder.avatar_iv = (JumpImageView) view.findViewById(R.id.avatar_iv);

		holder.msgcount_tv = (TextView) view.findViewById(R.id.msgcount_tv);
		holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		holder.xiadazhe_tv = (TextView) view.findViewById(R.id.xiadazhe_tv);
		holder.bianhao_tv = (TextView) view.findViewById(R.id.bianhao_tv);
		holder.zhuangtai_tv = (TextView) view.findViewById(R.id.zhuangtai_tv);
		holder.riqi_tv = (TextView) view.findViewById(R.id.riqi_tv);

		holder.reply_container_rl = (RelativeLayout) view
				.findViewById(R.id.reply_container_rl);
		holder.iv_personal_avator = (JumpCircleImageView2) view
				.findViewById(R.id.iv_personal_avator);
		holder.reply_userName_tv = (TextView) view
				.findViewById(R.id.reply_userName_tv);
		holder.reply_riqi_tv = (TextView) view.findViewById(R.id.reply_riqi_tv);
		holder.globalno_tv = (TextView) view.findViewById(R.id.globalno_tv);
		holder.reply_content_tv = (TextView) view
				.findViewById(R.id.reply_content_tv);
		view.setTag(holder);
		return view;
	}

	/**
	 * Each branch builds a title and a role line from the thread data, then the reply block is
	 * filled only when a reply exists.
	 */
	@Override
	protected void fillView(ViewHolder holder, final ShouYeXiaoXiBean info,
			int position) {
		holder.avatar_iv.setUserId(info.getThemeInfo().getUserId());
		loadUserImageHeader(info.getThemeInfo().getAvatar(), holder.avatar_iv,
				info.getThemeInfo().getSex());

		// The badge starts hidden and is shown only for a positive count. Counts above 99 show
		// "99+": 120 shows "99+", 5 shows "5", and 0 stays hidden.
		holder.msgcount_tv.setVisibility(View.GONE);
		holder.msgcount_tv.setText(info.getNewMsg() > 99?"99+":""+info.getNewMsg());
		if (info.getNewMsg() > 0) {
			holder.msgcount_tv.setVisibility(View.VISIBLE);
		}
		String title = info.getThemeInfo().getTitle();
		String tip = "";

		// Both labels start visible, and only specific module branches below hide them.
		holder.globalno_tv.setVisibility(View.VISIBLE);
		holder.bianhao_tv.setVisibility(View.VISIBLE);
		String username = info.getThemeInfo().getRealName();
		// Real names longer than ten characters are cut to their first ten characters plus "...".
		// A 12-character name becomes 13 characters. Shorter or empty names are used unchanged.
		if (!Util.isNullOrEmpty(info.getThemeInfo().getRealName())
				&& username.length() > 10) {
			username = username.substring(0, 10);
			username += "...";
		}
		// The module id picks the bracketed title prefix and the two role labels. The owner's name
		// fills the first role and getParticipants() the second. Module ids not matched here keep
		// the raw title and an empty role line.
		if (info.getModuleId() == 2) {
			// 任务
			title = "【任务】" + title;
			tip = "下达者:" + username + "    承担者:"
					+ info.getThemeInfo().getParticipants();
		} else if (info.getModuleId() == 4) {
			// 请示
			title = "【请示】" + title;
			tip = "请示人:" + username + "    被请示人:"
					+ info.getThemeInfo().getParticipants();
		} else if (info.getModuleId() == 21) {
			// 审批
			holder.globalno_tv.setVisibility(View.GONE);
			title = "【审批】" + title;
			tip = "发起人:" + username + "     审批人:"
					+ info.getThemeInfo().getParticipants();
		} else if (info.getModuleId() == 15) {
			// 求助
			title = "【求助】" + title;
			tip = "求助人:" + username + "     被求助人:"
					+ info.getThemeInfo().getParticipants();
		} else if (info.getModuleId() == 48) {
			// 会议
			title = "【会议】" + title;
			tip = "主持人:" + username + "     参会者:"
					+ info.getThemeInfo().getParticipants();
		} else if (info.getModuleId() == 48) {
			// 会议
			title = "【会议】" + title;
		} else if (info.getModuleId() == 10) {
			// 聊天
			title = "【聊天】与" + title + "的聊天";
			// Chat rows (ids 10 and 64) hide the item-number label, and id 10 also wraps the title
			// as a chat with that title.
			holder.bianhao_tv.setVisibility(View.GONE);
		} else if (info.getModuleId() == 64) {
			// 聊天
			title = "【聊天】" + title;
			holder.bianhao_tv.setVisibility(View.GONE);
		}

		holder.title_tv.setText(title);
		holder.xiadazhe_tv.setText(tip);
		holder.bianhao_tv.setText("编号:" + info.getDataIdStr());
		try {
			// If parsing fails, the stack trace is printed and riqi_tv keeps whatever text it had.
			Date d = sdf.parse(info.getSendTimeStr());
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			holder.riqi_tv.setText(Util.showTime(cal, info.getSendTimeStr()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.reply_container_rl.setVisibility(View.GONE);

		// A missing reply user, or one with id 0 or below, leaves the reply block hidden.
		if (info.getReplyUser() != null && info.getReplyUser().getUserId() > 0) {
			holder.reply_container_rl.setVisibility(View.VISIBLE);
			holder.iv_personal_avator.setUserId(info.getReplyUser().getUserId());
			loadUserImageHeader(info.getReplyUser().getAvatar(),
					holder.iv_personal_avator, info.getReplyUser().getSex());
			holder.reply_userName_tv.setText(info.getReplyUser().getRealName());
			holder.reply_riqi_tv.setText(info.getSendTimeStr());
			// The global number is shown as an ordinal label, and a value of 0 hides the label
			// even though the reply block stays visible.
			holder.globalno_tv.setText("第"
					+ info.getThemeInfo().getGlobalNo() + "条");
			if (info.getThemeInfo().getGlobalNo() == 0) {
				holder.globalno_tv.setVisibility(View.GONE);
			}
			holder.reply_content_tv.setText(info.getMessage());

			// Tapping the reply author's name opens that user's personal detail page through
			// JumPersonalDetail.
			holder.reply_userName_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JumPersonalDetail personalDetail = new JumPersonalDetail(
							context);
					personalDetail.jump(info.getReplyUser().getUserId());
				}
			});
		}
	}

	public String String2Calendar(String sTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;
		try {
			date = sdf.parse(sTime);
			Calendar c = Calendar.getInstance();
			c.setTime(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	class ViewHolder {

		JumpImageView avatar_iv;

		TextView msgcount_tv;// 消息数量
		TextView title_tv;// 标题
		TextView xiadazhe_tv;// 下达者
		TextView bianhao_tv;// 编号
		TextView zhuangtai_tv;// 状态
		TextView riqi_tv;// 日期

		RelativeLayout reply_container_rl;
		JumpCircleImageView2 iv_personal_avator;
		TextView reply_userName_tv;
		TextView reply_riqi_tv;
		TextView globalno_tv;
		TextView reply_content_tv;

	}

}
