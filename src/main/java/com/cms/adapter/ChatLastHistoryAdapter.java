package com.cms.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.XmppManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatLastHistoryAdapter extends
		BaseAdapter<ChatLastHistoryAdapter.ChatLastHistoryItem, ChatLastHistoryAdapter.ChatLastHistoryHolder> {

	private final static int DEFAULT_SIZE = 90;
	private static Pattern pattern = Pattern.compile("@@.@@");

	private ImageFetcher mImageFetcher;
	private Drawable defaultUserIcon;
	private Drawable defaultGroupIcon;

	private static final DateFormat dateFormatCustom = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final DateFormat dateFormatToday = new SimpleDateFormat(
			"HH:mm", Locale.getDefault());
	private static final DateFormat dateFormatYestoday = new SimpleDateFormat(
			"昨天", Locale.getDefault());
	private static final DateFormat dateFormatMonthDay = new SimpleDateFormat(
			"MM-dd", Locale.getDefault());
	private static final DateFormat dateFormatYearMonthDay = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	public ChatLastHistoryAdapter(FragmentActivity context) {
		this(context, new ArrayList<ChatLastHistoryItem>());
	}

	public ChatLastHistoryAdapter(FragmentActivity context,
			List<ChatLastHistoryItem> items) {
		super(context);
		init(context);
		addAll(items);
	}

	private void init(FragmentActivity context) {
		this.mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultGroupIcon = mInflater.getContext().getResources()
				.getDrawable(R.drawable.abc_tab_item_group);
	}

	public void setHistorys(List<ChatLastHistoryItem> historys) {
		this.mList.clear();
		addAll(historys);
	}

	public void addHistorys(ChatLastHistoryItem history) {
		add(history);
	}

	public ChatLastHistoryItem getHistoryItemById(int historyId, int type) {
		ChatLastHistoryItem findItem = null;
		for (ChatLastHistoryItem item : this.mList) {
			if (item.getHistoryId() == historyId && item.getType() == type) {
				findItem = item;
				break;
			}
		}
		return findItem;
	}

	@Override
	public long getItemId(int position) {
		long id = getItem(position).getHistoryId();
		return id;
	}

	@Override
	@SuppressLint("InflateParams")
	protected View getView(int position) {
		View view = mInflater.inflate(
				R.layout.fragment_chat_last_history_item, null, false);
		ChatLastHistoryHolder holder = new ChatLastHistoryHolder();
		holder.iv_history_icon = (ImageView) view
				.findViewById(R.id.iv_history_icon);
		holder.tv_history_name = (TextView) view
				.findViewById(R.id.tv_history_name);
		holder.tv_history_lasttime = (TextView) view
				.findViewById(R.id.tv_history_lasttime);
		holder.tv_history_lastmessage = (TextView) view
				.findViewById(R.id.tv_history_lastmessage);
		holder.tv_events_count = (TextView) view
				.findViewById(R.id.tv_events_count);
		holder.rootView = (TouchXYRelativeLayout) view
				.findViewById(R.id.menu_trl);
		view.setTag(holder);

		return view;
	}

	@Override
	protected void fillView(final ChatLastHistoryHolder holder,
			final ChatLastHistoryItem info, final int position) {
		holder.tv_history_name.setText(info.getHistoryName());
		if (!info.isGroup()) {
			if (info.getOnline() == 1) {
				holder.tv_history_name.setTextColor(mContext.getResources()
						.getColor(R.color.bar_color));
			} else if (info.getOnline() == 0) {
				holder.tv_history_name.setTextColor(mContext.getResources()
						.getColor(R.color.grey));
			}
		} else {
			holder.tv_history_name.setTextColor(mContext.getResources()
					.getColor(R.color.bar_color));
		}
		holder.tv_history_lastmessage.setText(convertMessageText(info
				.getLastMessage()));
		holder.tv_history_lasttime.setText(formatDate(info.getLastTime()));

		final ImageView imgView = holder.iv_history_icon;
		if (info.getSex() == 2) {
			defaultUserIcon = mContext.getResources().getDrawable(
					R.drawable.sex_woman_default);
		} else if (info.getSex() == 1) {
			defaultUserIcon = mContext.getResources().getDrawable(
					R.drawable.sex_man_default);
		} else {
			defaultUserIcon = mContext.getResources().getDrawable(
					R.drawable.sex_null);
		}
		if (!info.isGroup() && info.getOnline() != 1) {
			defaultUserIcon = Util.convertoGrayImage(defaultUserIcon);
		}
		if (info.getHistoryIconBmp() != null) {
			imgView.setImageBitmap(info.getHistoryIconBmp());
		} else if (TextUtils.isEmpty(info.getHistoryIconPath())) {
			String defaultGroupIconUrl = "/images/chat/gavatar.jpg";
			if (info.getType() == 0) {
				imgView.setImageDrawable(defaultUserIcon);
			} else {
				loadUserImageHeader(
						defaultGroupIconUrl + "." + DEFAULT_SIZE + ".png",
						imgView, info.getSex(),
						info.getOnline() == 1 ? true : false);
			}
		} else {
			if (!info.isGroup() && info.getOnline() == 0) {
				loadUserImageHeader(
						info.getHistoryIconPath() + "." + DEFAULT_SIZE + ".png",
						imgView, info.getSex(),
						info.getOnline() == 1 ? true : false);
			} else {
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(DEFAULT_SIZE,
						DEFAULT_SIZE, info.getHistoryIconPath() + "."
								+ DEFAULT_SIZE + ".png",
						ImageFetcherFectory.HTTP_BASE);
				mImageFetcher.loadImage(data, imgView,
						info.getType() == 0 ? defaultUserIcon : defaultGroupIcon);
			}
		}

		String tipCount = Integer.toString(info.eventCount);
		if (info.eventCount > 999)
			tipCount = "999+";
		holder.tv_events_count.setText(tipCount);

		if (info.eventCount > 0) {
			holder.tv_events_count.setVisibility(View.VISIBLE);
		} else {
			holder.tv_events_count.setVisibility(View.GONE);
		}
		holder.rootView.setEnableTouchXY(false);
		holder.rootView
				.setOnViewLongClickListener(new TouchXYRelativeLayout.OnViewLongClickListener() {

					@Override
					public void onViewLongClick(ViewGroup v, int x, int y) {
						showContentMenu(holder, info, position, v, x, y);
					}
				});

		holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {

			@Override
			public void onViewClicked(ViewGroup v, int x, int y) {
				int type = info.getType();
				final int myId = XmppManager.getInstance().getUserId();

				if (myId != info.getHistoryId() && type == ChatLastHistoryItem.TYPE_ONE) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// 将bundle放入到extras
					bundle.putInt("RECEIVER_USERID", info.getHistoryId());
					bundle.putInt("USERID", myId);
					intent.putExtras(bundle);
					intent.setClass(mContext, ChatActivity.class);
					// 启动Activity
					mContext.startActivity(intent);
					if(mContext instanceof Activity){
						((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					}
				} else if (type == ChatLastHistoryItem.TYPE_GROUP) {
					Intent intent = new Intent(mContext,
							ChatMutilActivity.class);
					intent.putExtra("PARAM_CHAT_GROUP_ID",
							info.getHistoryId());
					intent.putExtra("PARAM_CHAT_GROUP_NAME",
							info.getHistoryName());
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}
			}
		});
	}

	private void showContentMenu(final ChatLastHistoryHolder holder, final ChatLastHistoryItem info,final int position, ViewGroup v,
			int x, int y) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(Integer.valueOf(R.id.textview_content_menu_delete));

		TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext,
				R.layout.view_context_task_popuser_menu,
				ids.toArray(new Integer[ids.size()]));
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int resid = v.getId();
				onContentMenuItemClick(resid, holder, info, position);
			}
		});
		int[] l = new int[2];
		v.getLocationInWindow(l);
		contextMenu.show(v, l[1] - 20, 2);
	}

	private void onContentMenuItemClick(int menuId,
			ChatLastHistoryHolder holder, ChatLastHistoryItem info,
			int position) {
		if (menuId == R.id.textview_content_menu_delete) {
			DBHelper.getInstance();
			ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
			if(info.getType() == 1){
				chatLastHistoryProvider.deleteGroupHistories(info.historyId);
			}
			else{
				chatLastHistoryProvider.deleteHimChatHistories(info.historyId);
			}
			remove(position);
			notifyDataSetChanged();
		}
	}

	// Turns special "@@.@@Type||..." messages into readable preview text.
	public static String convertMessageText(String text){
		if (!TextUtils.isEmpty(text)) {
			Matcher m = pattern.matcher(text);
			if (m.find()) {
				String atts[] = text.split("\\|\\|");
				if (atts[0].equalsIgnoreCase("@@.@@Video")) {
					text = "[视频]";
				} else if (atts[0].equalsIgnoreCase("@@.@@Audio")) {
					text = "[音频]";
				} else if (atts[0].equalsIgnoreCase("@@.@@File")) {
					text = "[文件]";
				} else if (atts[0].equalsIgnoreCase("@@.@@Image")) {
					text = "[图片]";
				} else if (atts[0].equalsIgnoreCase("@@.@@EditGroup")) {
					if (atts.length > 3) {
						text = atts[3];
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@AddGroupUser")) {
					if (atts.length > 3) {
						text = atts[3];
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@DelGroupUser")) {
					if (atts.length > 3) {
						text = atts[3];
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@AddGroup")) {
					if (atts.length > 3) {
						text = atts[3];
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@DelGroup")) {
					if (atts.length > 3) {
						text = atts[3];
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@Share")) {
					if (atts.length > 1) {
						String msg = atts.length > 2 ? atts[2] : "";
						if (TextUtils.isEmpty(msg)) {
							msg = "";
						}
						text = msg;
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@Link")) {
					if (atts.length > 1) {
						text = atts[1];
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@RecallMessage")) {
					if (atts.length > 1) {
						try {
							int iuserid = XmppManager.getInstance().getUserId();
							int userid = Integer.parseInt(atts[1]);
							if (userid == iuserid) {
								text = "你撤回了一条消息";
							} else {
								if (atts.length > 2) {
									String username = atts[2];
									text = username + "撤回了一条消息";
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@ShakeMessage")) {
					if (atts.length > 1) {
						try {
							int iuserid = XmppManager.getInstance().getUserId();
							int userid = Integer.parseInt(atts[1]);
							if (userid == iuserid) {
								text = "你发送了一个窗口抖动";
							} else {
								if (atts.length > 2) {
									String username = atts[2];
									text = username + "发送了一个窗口抖动";
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return text;
	}
	private String formatDate(String dateStr) {
		try {
			
			Date date = dateFormatCustom.parse(dateStr);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());
			dateStr = Util.showTime6(calendar, dateStr);
		} catch (Exception e) {
			try {
				Date date = dateFormatCustom.parse(dateStr);
				Calendar now = Calendar.getInstance();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
					int calDay = cal.get(Calendar.DAY_OF_YEAR);
					int nowDay = now.get(Calendar.DAY_OF_YEAR);
					if (calDay >= nowDay) {
						dateStr = dateFormatToday.format(cal.getTime());
					} else if (calDay == (nowDay - 1)) {
						dateStr = dateFormatYestoday.format(cal.getTime());
					} else {
						dateStr = dateFormatMonthDay.format(cal.getTime());
					}
				} else {
					dateStr = dateFormatYearMonthDay.format(cal.getTime());
				}
			} catch (Exception ex) {
			}
		}
		return dateStr;
	}

	public static class ChatLastHistoryItem {
		public static final int TYPE_ONE = 0;
		public static final int TYPE_GROUP = 1;

		private int historyId;
		private int type;
		private String historyName;
		private int eventCount;
		private String lastMessage;
		private String historyIconPath;
		private Bitmap historyIconBmp;
		private String lastTime;
		private boolean isGroup;
		private int online;
		private int sex;

		public boolean isGroup() {
			return isGroup;
		}

		public void setGroup(boolean group) {
			isGroup = group;
		}

		public int getOnline() {
			return online;
		}

		public void setOnline(int online) {
			this.online = online;
		}

		public int getHistoryId() {
			return historyId;
		}

		public void setHistoryId(int historyId) {
			this.historyId = historyId;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getHistoryName() {
			return historyName;
		}

		public void setHistoryName(String historyName) {
			this.historyName = historyName;
		}

		public int getEventCount() {
			return eventCount;
		}

		public void setEventCount(int eventCount) {
			this.eventCount = eventCount;
		}

		public String getLastMessage() {
			return lastMessage;
		}

		public void setLastMessage(String lastMessage) {
			this.lastMessage = lastMessage;
		}

		public String getHistoryIconPath() {
			return historyIconPath;
		}

		public void setHistoryIconPath(String historyIcon) {
			this.historyIconPath = historyIcon;
		}

		public String getLastTime() {
			return lastTime;
		}

		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}

		public Bitmap getHistoryIconBmp() {
			return historyIconBmp;
		}

		public void setHistoryIconBmp(Bitmap historyIconBmp) {
			this.historyIconBmp = historyIconBmp;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}
	}

	class ChatLastHistoryHolder {
		public TouchXYRelativeLayout rootView;
		public ImageView iv_history_icon;
		public TextView tv_history_name;
		public TextView tv_history_lastmessage;
		public TextView tv_history_lasttime;
		public TextView tv_events_count;
	}
	
}
