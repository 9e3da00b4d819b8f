package com.cms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpCircleImageView3;
import com.cms.base.widget.chatface.TextForTextToImage;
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

public class ShouYeXiaoxiMoreAdapter extends BaseAdapter<ShouYeXiaoXiBean, ShouYeXiaoxiMoreAdapter.ViewHolder> {
	private SimpleDateFormat	sdf				= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private int					iUserId;
	private SimpleDateFormat	format			= TaskTimeUtil.getYYYYMMDDHHMMFormat();
	private List<WorkGroupInfo>	groups;
	private int					type;
	private Context              context;
	private TextForTextToImage textForTextToImage;
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	public ShouYeXiaoxiMoreAdapter(Context context) {
		super(context);
		this.context=context;
		this.iUserId = XmppManager.getInstance().getUserId();
		textForTextToImage=new TextForTextToImage(context);
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener onLoadingBtnClick) {
		loadingBtnClickListener = onLoadingBtnClick;
	}


	public List<WorkGroupInfo> getGroups() {
		return groups;
	}

	public void setGroups(List<WorkGroupInfo> groups) {
		this.groups = groups;
	}

	public void setFilterType(int type) {
		this.type = type;
	}

	@Override
	public void addAll(Collection<? extends ShouYeXiaoXiBean> collection) {
		super.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public void setList(List<ShouYeXiaoXiBean> newList) {
		super.setList(newList);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public View			loading_container;
		public View			loading_progressbar;
		public TextView		loading_text;
		RelativeLayout		content_container;
		JumpCircleImageView3	avatar_iv;	//头像
		TextView			msgcount_tv;	//新消息数量
		TextView			title_tv;		//标题
		TextView			modulename_tv;	//标签名称
		TextView			content_tv;		//内容
		TextView			riqi_tv;		//日期
		View				line_v;			//分隔线
		TextView tv_code;
	}

	@Override
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.fragment_shouyexiaoxi_more_list_item, null);
		holder.loading_container = view.findViewById(R.id.loading_container);
		holder.loading_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
		holder.avatar_iv = (JumpCircleImageView3) view.findViewById(R.id.avatar_iv);
		holder.msgcount_tv = (TextView) view.findViewById(R.id.msgcount_tv);
		holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		holder.modulename_tv = (TextView) view.findViewById(R.id.modulename_tv);
		holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
		holder.riqi_tv = (TextView) view.findViewById(R.id.riqi_tv);
		holder.line_v = view.findViewById(R.id.line_v);
		holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ViewHolder holder, ShouYeXiaoXiBean info,
			int position) {
		if (info.itemType == 1) {
			holder.line_v.setVisibility(View.GONE);
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			if (info.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (info.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);

			}
		} else {
			holder.line_v.setVisibility(View.VISIBLE);
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			holder.avatar_iv.setUserId(info.getReplyUser().getUserId());
			loadUserImageHeader(info.getReplyUser().getAvatar(), holder.avatar_iv, info.getReplyUser().getSex());
			holder.msgcount_tv.setVisibility(View.GONE);
			if (info.getNewMsg() > 0) {
				holder.msgcount_tv.setVisibility(View.VISIBLE);
				holder.msgcount_tv.setText(info.getNewMsg() > 99 ? "99+" : "" + info.getNewMsg());
			}
			String title = "";
			if (info.getModuleId() == 10) {
				title = info.getReplyUser().getRealName();
			} else if (info.getModuleId() == 64) {
				title = info.getThemeInfo().getTitle();
			} else {
				title = info.getThemeInfo().getTitle();
			}
			String tip = "";
			String color = "#71B61B";
			holder.tv_code.setVisibility(View.GONE);
			if (info.getModuleId() == 2) {
				tip = "任务";
				color = "#00BBF9";
			} else if (info.getModuleId() == 4) {
				tip = "请示";
				color = "#71B61B";
			} else if (info.getModuleId() == 21) {
				color = "#A48AD3";
				tip = "审批";
				// 获取审批编号显示
				holder.tv_code.setVisibility(View.VISIBLE);
				holder.tv_code.setText(info.getDataIdStr());
			} else if (info.getModuleId() == 15) {
				color = "#FFC163";
				tip = "求助";
			} else if (info.getModuleId() == 48) {
				color = "#57B0DC";
				tip = "会议";
			} else if (info.getModuleId() == 10) {
				color = "#ff82ab";
				tip = "聊天";
			} else if (info.getModuleId() == 64) {
				color = "#ff82ab";
				tip = "聊天";
			}

			GradientDrawable drawable = (GradientDrawable) holder.modulename_tv.getBackground();
			drawable.setColor(Color.parseColor(color));

			holder.title_tv.setText(title);
			holder.modulename_tv.setText(tip);
			String msg = info.getMessage();
			if (info.getMessageTpye() == 1) {
				//文字消息
				if (info.getReplyUser() != null) {
					msg = info.getReplyUser().getRealName()
							+ ": " + msg;
				}
				holder.content_tv.setText(textForTextToImage.replace(msg));
			} else if (info.getMessageTpye() == 3) {
				//图片消息
				if (info.getReplyUser() != null) {
					msg = info.getReplyUser().getRealName()
							+ msg;
				}
				holder.content_tv.setText(textForTextToImage.replace(msg));
			} else {
				holder.content_tv.setText(textForTextToImage.replace(msg));
			}

			try {
				Date d = sdf.parse(info.getSendTimeStr());
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				holder.riqi_tv.setText(Util.showTime(cal, info.getSendTimeStr()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
