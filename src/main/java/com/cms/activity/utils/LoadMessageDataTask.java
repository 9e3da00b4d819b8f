/*
 * Loads one page of chat messages for a one-to-one or group conversation in the background and
 * inserts it into a ChatMessageViewAdapter. doInBackground picks an anchor chat id from one of
 * four sources: the adapter's first item, its last item, the local maximum history id, or a
 * selected msgId. It reads the local history table with that anchor; if the read is empty, it
 * sends a history request over XMPP, waits for the reply and reads locally again. Each row goes
 * through chatDataSort, which sets display dates and time-header flags, and then
 * converToAdapterMsgInfo, which decodes tagged contents of the form @@.@@Tag||... into media,
 * group, share, link, recall or shake items. onPostExecute inserts the page, adjusts the list
 * position and then notifies the optional listener.
 */
package com.cms.activity.utils;

import android.os.AsyncTask;

import com.cms.activity.FileListActivity;
import com.cms.activity.sea.request.ChatReadMsgCache;
import com.cms.adapter.AdapterMsgInfo;
import com.cms.adapter.ChatMessageViewAdapter;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.model.MessageInfoImpl;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatLastHistoryPacket;
import com.cms.xmpp.packet.MessagePacket;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;

public class LoadMessageDataTask extends AsyncTask<Void, Void, List<AdapterMsgInfo>> {
	
	/**
	 * True loads the page older than the first shown item; false loads newer items after the last
	 * one, or the first page when the adapter is empty.
	 */
	private final boolean isPrev;
	/**
	 * Peer user id, or the group id when isGroup is set; for groups the remote history request
	 * sends it both as target user and as group id.
	 */
	private final int himId;
	private final int myId;
	private final boolean isGroup;
	private final ChatMessageViewAdapter adapter;
	private final PullToRefreshListView listView;
	/**
	 * Id of a selected message, with 0 meaning none. When nonzero and the adapter is empty, the
	 * first page is read from after this id. doInBackground reads it, so setMsgId must be called
	 * before execute.
	 */
	private int msgId;
	
	/**
	 * Page size for local paged reads and for remote history requests.
	 */
	private static final int DEFAULT_SIZE = 20;
	private CacheUploadFiles cachefiles;
	private ChatReadMsgCache chatReadMsgCache;
	
    /**
     * Values stored in AdapterMsgInfo.type; link, recall and shake items use the literals 6, 8 and
     * 9 in converToAdapterMsgInfo and chatDataSort instead.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_VEDIO = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_FILE = 4;
    private static final int TYPE_GROUP = 5;
    private static final int TYPE_SHARE = 7;
    private final long waitMills = 120 * 1000;//（毫秒）两分钟内发的消息不显示时间
    /**
     * Parses the stored date string of each message; being static, one instance is shared by every
     * task.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private IOnPostExecuteListener onPostExecuteListener;
    
    
	/**
	 * Both caches are obtained here, on the thread that builds the task, and read again on each
	 * chatDataSort call.
	 */
	public LoadMessageDataTask(PullToRefreshListView listView, ChatMessageViewAdapter adapter, boolean isPrev, int myId,
			int himId, boolean isGroup) {
		super();
		this.listView = listView;
		this.isPrev = isPrev;
		this.myId = myId;
		this.himId = himId;
		this.isGroup = isGroup;
		this.adapter = adapter;
		cachefiles = CacheUploadFiles.getInstance(BaseApplication.getContext());
		chatReadMsgCache = new ChatReadMsgCache(BaseApplication.getContext(), 1);
	}
	
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	
	/**
	 * Runs on the UI thread before doInBackground and shows the pull-to-refresh progress header.
	 */
	protected void onPreExecute() {
		showLoadingView(false);
	}
	
	@Override
	protected List<AdapterMsgInfo> doInBackground(Void... params) {
		List<AdapterMsgInfo> result = null;
		long messageId = 0;
		if (isPrev) {
			// 加载旧信息，从第一条的消息前查询
			if (adapter.getCount() == 0) {
				ChatLastHistoryProviderImpl chatLastHistoryProviderImpl = new ChatLastHistoryProviderImpl();
				// Anchor is one past the largest stored history id, e.g. a maximum of 500 gives
				// 501, used as the upper bound for the older-page read.
				messageId = chatLastHistoryProviderImpl.getMaxChatLastHistoryId() + 1;
			}
			else {
				AdapterMsgInfo msgInfo = adapter.getItem(0);
				// The oldest shown message is the first adapter item, so its chat id anchors the
				// older page.
				messageId = msgInfo.msgInfoImpl.getChatId();
			}
			// 1.先从本地加载旧信息
			result = loadOldMessageFromLocal(messageId);
			if (result.size() == 0) {
				// 2.如果从本地未读取到数据则从服务器加载之前的数据
				loadOldMessageFromRemote();
				// 3.再重新从本地读取数据
				result = loadOldMessageFromLocal(messageId);
			}
		}
		else {
			// 加载新信息
			if (adapter.getCount() == 0) {
				DBHelper dbHelper = DBHelper.getInstance();
				ChatLastHistoryProviderImpl helper = new ChatLastHistoryProviderImpl();
				if (msgId == 0) {
					// No selection: the newest page is read the same way the older-page path reads
					// it for an empty list.
					messageId = helper.getMaxChatLastHistoryId()+1;
					result  = loadOldMessageFromLocal(messageId);
				} else {
					//有选中条目的id
					messageId = msgId;
					result  = loadMessageAfterMsgId(messageId);
				}
				
				// The fallback re-reads the same range as the first read: older messages, or
				// messages after msgId when one is selected.
				if (result.size() == 0) {
					// 2.如果从本地未读取到数据则从服务器加载之前的数据
					loadOldMessageFromRemote();
					// 3.再重新从本地读取数据
					result = msgId == 0 ? loadOldMessageFromLocal(messageId) : loadMessageAfterMsgId(messageId);
				}

			} else {
				// The newest shown message is the last adapter item, so its chat id anchors the
				// newer page.
				AdapterMsgInfo msgInfo = adapter.getItem(adapter.getCount() - 1);
				messageId = msgInfo.msgInfoImpl.getChatId();
				// 1.先从本地加载新信息
				result = loadNewMessageFromLocal(messageId);
				if (result.size() == 0) {
					// 2.如果从本地未读取到数据则从服务器加载最新的数据
					loadNewMessageFromRemote();
					// 3.再重新从本地读取数据
					result = loadNewMessageFromLocal(messageId);
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(List<AdapterMsgInfo> result) {
		// The progress header is cleared on every completion, including an empty page.
		showLoadingView(true);
		if (adapter.getCount() > 0) {
			if (isPrev) {
				adapter.insertBefore(result);
				adapter.notifyDataSetChanged();
				// Selecting index result.size() keeps the previously first row in view after the
				// new rows go above it; e.g. 20 new rows put the old first row at index 20.
				if (listView != null) {
					listView.setSelection(result.size());// 跳到插入前的最后一行
				}
			}
			else {
				adapter.insertAfter(result);
				adapter.notifyDataSetChanged();
			}
		}
		else {
			// Empty adapter: the page is appended and the selection moves to index result.size(),
			// just past its last row.
			adapter.insertAfter(result);
			adapter.notifyDataSetChanged();
			if (listView != null) {
				listView.setSelection(result.size());
			}
		}
		// Whenever msgId is set and rows arrived, the list jumps to its first row, overriding any
		// selection made above.
		if (result.size() != 0 && msgId != 0 && listView != null) {
			listView.setSelection(0);
		}
		// The listener runs last, after the adapter has been notified and the position set.
		if(onPostExecuteListener != null) {
			onPostExecuteListener.onPostExecute();
		}
	}
	
	/**
	 * False shows the refresh progress and true removes it; without a list view nothing happens.
	 */
	private void showLoadingView(boolean isCompleted) {
		if (listView != null) {
			if(!isCompleted) {
				listView.setRefreshing(false);// 显示正在刷新进度
			}
			else {
				listView.onRefreshComplete();// 刷新完成，去掉进度显示头
			}
		}
	}
	
	/**
	 * 从服务器取历史消息
	 */
	private void loadOldMessageFromRemote() {
		// xmppPreExecute runs first. The request is sent only if the connection is then both
		// connected and authenticated; otherwise the method returns without waiting.
		XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmppManager.xmppPreExecute(params);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			ChatLastHistoryProviderImpl helper = new ChatLastHistoryProviderImpl();
			// The oldest locally stored id for this conversation anchors the request for up to
			// DEFAULT_SIZE earlier messages.
			long messageId = helper.getMinChatLastHistoryId(myId, himId, isGroup);
			MessagePacket packet = new MessagePacket();
			packet.setToUser(himId);
			packet.setSize(DEFAULT_SIZE);
			packet.setMessageId(messageId);
			if (isGroup) {
				packet.setGroupid(himId);
			}
			XMPPConnection connection = xmppManager.getConnection();
			// The collector filtered on the packet id is created before sending so a quick reply
			// cannot be missed, and it is cancelled in finally on every path.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				// The reply itself is not read: the wait only holds this background thread until a
				// reply arrives or the timeout passes, before the caller re-reads the local table.
				// Send or wait errors are printed and swallowed.
				connection.sendPacket(packet);
				// Wait up to a certain number of seconds for a reply.
				collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				collector.cancel();
			}
		}
	}

	
	/**
	 * 从服务器取最新消息
	 */
	private void loadNewMessageFromRemote() {
		XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();

		xmppManager.xmppPreExecute(params);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			ChatLastHistoryProviderImpl helper = new ChatLastHistoryProviderImpl();
			// Unlike the older-page request, this one is not tied to the conversation: it sends
			// the user id, the global maximum history id and the latest group update time.
			long messageId = helper.getMaxChatLastHistoryId();
			String groupUpdateTime = helper.getMaxChatGroupUpdateTime();

			ChatLastHistoryPacket packet = new ChatLastHistoryPacket();
			packet.setUserId(myId);
			packet.setGroupTime(groupUpdateTime);
			packet.setMessageId(messageId);
			XMPPConnection connection = xmppManager.getConnection();
			// Same collect, send, wait and cancel sequence as loadOldMessageFromRemote; a timeout
			// or error is not reported to the caller.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				// Wait up to a certain number of seconds for a reply.
				collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				collector.cancel();
			}
		}
	}

	/**
	 * 从本地取历史消息
	 * 
	 * @param chatId
	 *            当前最旧的消息id
	 */
	private List<AdapterMsgInfo> loadOldMessageFromLocal(long chatId) {
		DBHelper dbHelper = DBHelper.getInstance();
		ChatLastHistoryProviderImpl helpHistoryProvider = new ChatLastHistoryProviderImpl();
		// The boolean true here, versus false in loadNewMessageFromLocal, is the only difference
		// between the older and newer local reads.
		DbResult<MessageInfoImpl> dbResult = helpHistoryProvider.getChatHistoies(myId, himId, chatId, DEFAULT_SIZE, true,
				isGroup);
		return chatDataSort(dbResult.getList());
	}

	private List<AdapterMsgInfo> loadMessageAfterMsgId(long chatId) {
		DBHelper dbHelper = DBHelper.getInstance();
		ChatLastHistoryProviderImpl helpHistoryProvider = new ChatLastHistoryProviderImpl();
		// No page size is passed here, unlike the two paged reads.
		DbResult<MessageInfoImpl> dbResult = helpHistoryProvider.getChatHistoiesAfterMsgId(myId, himId, chatId, isGroup);
		return chatDataSort(dbResult.getList());
	}

	/**
	 * 从本地取最新消息
	 */
	private List<AdapterMsgInfo> loadNewMessageFromLocal(long chatId) {
		DBHelper dbHelper = DBHelper.getInstance();
		ChatLastHistoryProviderImpl helpHistoryProvider = new ChatLastHistoryProviderImpl();
		DbResult<MessageInfoImpl> dbResult = helpHistoryProvider.getChatHistoies(myId, himId, chatId, DEFAULT_SIZE, false,
				isGroup);
		return chatDataSort(dbResult.getList());
	}
	
	/**
	 * Picks how much of the date to print by comparing the previous message time with this one.
	 * The full year-month-day pattern is used when lastMillsTime is 0 or the years differ,
	 * month-day-time within the same year, and time only on the same day of the year. Example:
	 * 09:00 and 15:30 on the same day give HH:mm:ss; the same times one day apart give MM月dd日
	 * HH:mm:ss.
	 */
	private SimpleDateFormat getSendSimpleDateFormat(long lastMillsTime, long currmillisTime) {
		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTimeInMillis(lastMillsTime);

		Calendar currCalendar = Calendar.getInstance();
		currCalendar.setTimeInMillis(currmillisTime);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
		if (lastMillsTime != 0 && lastCalendar.get(Calendar.YEAR) == currCalendar.get(Calendar.YEAR)) {
			int lastDay = lastCalendar.get(Calendar.DAY_OF_YEAR);
			int currDay = currCalendar.get(Calendar.DAY_OF_YEAR);
			if (lastDay == currDay) {
				sdf.applyLocalizedPattern("HH:mm:ss");//同一天
			} else {
				sdf.applyLocalizedPattern("MM月dd日 HH:mm:ss");//同一年
			}
		}

		return sdf;
	}

	
	/**
	 * 将从数据库读取到的数据，变换为List<AdapterMsgInfo>结构，用于界面显示
	 * @param data 读取到的数据
	 */
	private List<AdapterMsgInfo> chatDataSort(List<MessageInfoImpl> data) {
		// Both caches are read once per call and reused for every row.
		HashMap<String, CacheUploadFiles.UploadFile> cache = cachefiles.open();
		HashMap<Integer, ChatReadMsgCache.ChatMsg> readcache = chatReadMsgCache.get();
		List<AdapterMsgInfo> scrollData = new ArrayList<AdapterMsgInfo>();
		Calendar calendar = Calendar.getInstance();
		long lastMillis = 0;// 最后一条聊天记录时间
		long waitMills = 120 * 1000;
		// Rows are handled in list order. lastMillis carries the previous row's time into the next
		// iteration, so gaps are measured between neighbours in this list.
		for (int i = 0; i < data.size(); i++) {
			MessageInfoImpl msginfo = data.get(i);
			Date date = new Date();
			try {
				// If parsing fails, the row keeps the current time from new Date().
				date = dateFormat.parse(msginfo.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat sdf;
			if (i == 0) {
				// For the first row of each page lastMillis is 0, which forces the full date
				// pattern.
				sdf = getSendSimpleDateFormat(lastMillis, 0);
			} else {
				sdf = getSendSimpleDateFormat(lastMillis, date.getTime());
			}
			calendar.setTimeInMillis(date.getTime());
			msginfo.setDisplayDate(sdf.format(calendar.getTime()));

			// Flag 0 for the first row or for a gap over two minutes, 1 otherwise. Example: rows
			// at 10:00:00, 10:01:30 and 10:04:00 give gaps of 90000 and 150000 ms, so flags 0, 1,
			// 0; a negative gap also gives 1.
			if (i == 0 || date.getTime() - lastMillis > waitMills) {
				msginfo.setShow(0);
			} else {
				msginfo.setShow(1);
			}

			AdapterMsgInfo mi = converToAdapterMsgInfo(data.get(i), cache);
			// Every row starts as read; only audio rows are checked again below.
			mi.isread = 1;
			// 撤回消息
			if (mi.type == 8) {
				msginfo.setShow(0);
				try {
					sdf = getSendSimpleDateFormat(lastMillis, 0);
					Date d = dateFormat.parse(mi.msgInfoImpl.getDate());
					mi.msgInfoImpl.setDisplayDate(sdf.format(d));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mi.type == TYPE_AUDIO) {
				mi.isread = 0;
				// Audio is marked unread unless its chat id, narrowed to int, is a key of the
				// read-message cache.
				if (readcache.containsKey((int) msginfo.getChatId())) {
					mi.isread = 1;
				}
			}
			scrollData.add(mi);
			lastMillis = date.getTime();
		}
		return scrollData;
	}

	/**
	 * Decodes tagged content into display fields on mi and may rewrite entity's content, share
	 * content, share type and article id in place. Null or empty content, or content with no
	 * match, leaves mi as constructed.
	 */
	private AdapterMsgInfo converToAdapterMsgInfo(MessageInfoImpl entity, HashMap<String, CacheUploadFiles.UploadFile> cache) {
		AdapterMsgInfo mi = new AdapterMsgInfo(entity);
		

		String content = entity.getContent();
		if (!Util.isNullOrEmpty(content)) {
			// 如果是多媒体消息发送（音频，视频，其他文件）时，转换为样式消息
			// 多媒体信息发送时（音频，视频，其他文件）时，content为 @@.@@音频格式||大小||网络路径
			// 形如 @@.@@Video||1024||iis/files/123.wmv
			Pattern p1 = Pattern.compile("@@.@@"); // 正则表达式
			Matcher m = p1.matcher(content);
			// 匹配content字符串是否符合上述规则
			if (m.find()) {
				String fileName = "";
				String fileId = "";
				// Fields are separated by ||. atts[0] is the tag, and each later index is read
				// only after a length check.
				String[] atts = content.split("\\|\\|");
				int type;
				if (atts[0].equalsIgnoreCase("@@.@@Video")) {
					type = TYPE_VEDIO;
					if (atts.length > 2) {
						// fileId is the last path segment with hyphens removed, plus .mp4, and
						// also serves as fileName; e.g. iis/files/1-23.wmv gives 123.wmv.mp4.
						fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length());
						fileId = fileId.replaceAll("-", "");
						fileName = fileId + ".mp4";
						fileId = fileName;
					}
					mi.fileName = fileName;
					mi.fileId = fileId;
					mi.type = type;
					mi.remotePath = atts.length > 2 ? atts[2] : "";
					mi.length = atts.length > 1 ? atts[1] : "";
					if (type != TYPE_IMAGE) {
						mi.downloadTip = "未下载";
					}
					String localPath = null;
					// A file counts as local only if the upload cache maps fileId to a path that
					// exists on disk; then state becomes 2 and the download tip is cleared.
					CacheUploadFiles.UploadFile uf = cache.get(fileId);
					if (uf != null) {
						localPath = uf.localFilePath;
					}
					if (localPath != null) {
						File f = new File(localPath);
						if (f.exists()) {
							mi.localPath = localPath;
							mi.state = 2;
							mi.downloadTip = "";
							if (entity.getIsCome() == 0) {
							}
						}
					}
					// A fifth field, when present, is stored as share content, with the item's own
					// type as share type.
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = mi.type;
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@Audio")) {
					type = TYPE_AUDIO;
					if (atts.length > 2) {
						fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length());
						fileId = fileId.replaceAll("-", "");
						fileName = fileId + ".mp3";
						fileId = fileName;
					}
					mi.fileName = fileName;
					mi.fileId = fileId;
					mi.type = type;
					mi.remotePath = atts.length > 2 ? atts[2] : "";
					mi.length = atts.length > 1 ? atts[1] : "";
					if (type != TYPE_IMAGE) {
						// Audio starts with an empty download tip instead of 未下载.
						mi.downloadTip = "";
					}
					String localPath = null;
					CacheUploadFiles.UploadFile uf = cache.get(fileId);
					if (uf != null) {
						localPath = uf.localFilePath;
					}
					if (localPath != null) {
						File f = new File(localPath);
						if (f.exists()) {
							mi.localPath = localPath;
							mi.state = 2;
							mi.downloadTip = "";
							if (entity.getIsCome() == 0) {
							}
						}
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = mi.type;
					}

				} else if (atts[0].equalsIgnoreCase("@@.@@File")) {
					type = TYPE_FILE;
					String fileExt = "";

					// For files, the extension comes from the original name in atts[3], dot
					// included, and is appended to the de-hyphenated last path segment; e.g. name
					// report.pdf with path a/b/x-y gives fileId xy.pdf.
					if (atts.length > 3) {
						fileName = atts[3];
						if (fileName.lastIndexOf(".") != -1)
							fileExt = fileName.substring(fileName.lastIndexOf("."), fileName.length());
					}

					if (atts.length > 2) {
						fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length());
						fileId = fileId.replaceAll("-", "");
						fileId = fileId + fileExt;
					}

					// replaceFirst takes a regex whose dot matches the leading dot of fileExt, so
					// pdf is passed on; the extension can turn a file into the image, video or
					// audio type.
					if (FileListActivity.isImageFile(fileExt.replaceFirst(".", ""))) {
						type = TYPE_IMAGE;
					} else if (FileListActivity.isVideoFile(fileExt.replaceFirst(".", ""))) {
						type = TYPE_VEDIO;
					} else if (FileListActivity.isVoiceFile(fileExt.replaceFirst(".", ""))) {
						type = TYPE_AUDIO;
					}

					mi.fileName = fileName;
					mi.fileId = fileId;
					mi.type = type;
					mi.remotePath = atts.length > 2 ? atts[2] : "";
					mi.length = atts.length > 1 ? atts[1] : "";

					// Image and audio files get no 未下载 tip.
					if (type != TYPE_IMAGE && type != TYPE_AUDIO) {
						mi.downloadTip = "未下载";
					}
					String localPath = null;
					CacheUploadFiles.UploadFile uf = cache.get(fileId);
					if (uf != null) {
						localPath = uf.localFilePath;
					}
					if (localPath != null) {
						File f = new File(localPath);
						if (f.exists()) {
							mi.localPath = localPath;
							mi.state = 2;
							mi.downloadTip = "";
							if (entity.getIsCome() == 0) {
							}
						}
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = mi.type;
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@Image")) {
					// Same naming as the file branch, but the type stays image and no download tip
					// is set.
					type = TYPE_IMAGE;
					String fileExt = "";
					if (atts.length > 3) {
						fileName = atts[3];
						if (fileName.lastIndexOf(".") != -1)
							fileExt = fileName.substring(fileName.lastIndexOf("."), fileName.length());
					}
					if (atts.length > 2) {
						fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length());
						fileId = fileId.replaceAll("-", "");
						fileId = fileId + fileExt;
					}
					mi.fileName = fileName;
					mi.fileId = fileId;
					mi.type = type;
					mi.remotePath = atts.length > 2 ? atts[2] : "";
					mi.length = atts.length > 1 ? atts[1] : "";
					if (type != TYPE_IMAGE) {
						mi.downloadTip = "未下载";
					}
					String localPath = null;
					CacheUploadFiles.UploadFile uf = cache.get(fileId);
					if (uf != null) {
						localPath = uf.localFilePath;
					}
					if (localPath != null) {
						File f = new File(localPath);
						if (f.exists()) {
							mi.localPath = localPath;
							mi.state = 2;
							mi.downloadTip = "";
							if (entity.getIsCome() == 0) {
							}
						}
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = mi.type;
					}

				} else if (atts[0].equalsIgnoreCase("@@.@@EditGroup")) {
					// Group notices keep only the fourth field as text; with fewer fields the raw
					// content stays.
					if (atts.length > 3) {
						entity.setContent(atts[3]);
					}
					mi.type = TYPE_GROUP;
				}

				else if (atts[0].equalsIgnoreCase("@@.@@AddGroupUser")) {
					if (atts.length > 3) {
						entity.setContent(atts[3]);
					}
					mi.type = TYPE_GROUP;
				} else if (atts[0].equalsIgnoreCase("@@.@@DelGroupUser")) {
					if (atts.length > 3) {
						entity.setContent(atts[3]);
					}
					mi.type = TYPE_GROUP;
				} else if (atts[0].equalsIgnoreCase("@@.@@AddGroup")) {
					if (atts.length > 3) {
						entity.setContent(atts[3]);
					}
					mi.type = TYPE_GROUP;
				}

				// This second chain is separate from the one above, but every comparison is an
				// exact tag match, so at most one branch across both chains applies.
				if (atts[0].equalsIgnoreCase("@@.@@DelGroup")) {
					if (atts.length > 3) {
						entity.setContent(atts[3]);
					}
					mi.type = TYPE_GROUP;
				} else if (atts[0].equalsIgnoreCase("@@.@@Share")) {

					// atts[1] becomes the share content with share type 7, and atts[2] the text.
					// With more than three fields, the text is instead everything after the second
					// ||, with newlines removed, so text containing || survives; e.g.
					// @@.@@Share||s||a||b gives a||b. The item then uses the group type.
					if (atts.length > 2) {
						entity.setContent(atts[2]);
					}
					if (atts.length > 1) {
						entity.setShareContent(atts[1]);
						entity.shareType = TYPE_SHARE;
					}
					if (atts.length > 3) {
						content = content.replaceAll("\n", "");
						int firstBar = content.indexOf("||");
						if (firstBar != -1) {
							int secondBar = content.indexOf("||", firstBar + "||".length());
							if (secondBar != -1) {
								String subcontent = content.substring(secondBar + "||".length());
								entity.setContent(subcontent);
							}
						}
					}

					mi.type = TYPE_GROUP;
				} else if (atts[0].equalsIgnoreCase("@@.@@Link")) {
					// Link items take atts[1] as text and atts[2] as article id; a non-numeric id
					// is printed and left unset. Share type and item type are both 6.
					if (atts.length > 1) {
						entity.setContent(atts[1]);
					}
					try {
						if (atts.length > 2) {
							entity.setArticleId(Integer.parseInt(atts[2]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = 6;
					}
					mi.type = 6;
				} else if (atts[0].equalsIgnoreCase("@@.@@RecallMessage")) { //撤回消息
					// The sender id in atts[1] selects the own-user text or the sender-name text
					// built from atts[2]; a non-numeric id leaves the content as it is. Type 8 is
					// set whenever atts[1] exists; with only the tag, the type stays as
					// constructed.
					if (atts.length > 1) {
						try {
							int userid = Integer.parseInt(atts[1]);//发送者
							if (userid == myId) {
								entity.setContent("你撤回了一条消息");
							} else {
								if (atts.length > 2) {
									String username = atts[2];//发送者
									entity.setContent(username + "撤回了一条消息");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mi.type = 8;
					}
				} else if (atts[0].equalsIgnoreCase("@@.@@ShakeMessage")) {
					// Shake messages get fixed text in place of their content and use type 9.
					entity.setContent("窗口抖动");
					mi.type = 9;
				}

			}
		}
		return mi;
	}
	/**
	 * The listener is read at the end of onPostExecute, so it must be set before the task
	 * finishes.
	 */
	public void setOnPostExecuteListener(IOnPostExecuteListener onPostExecuteListener) {
		this.onPostExecuteListener = onPostExecuteListener;
	}
	/**
	 * Callback fired on the UI thread after the page is in the adapter and the position is set.
	 */
	public interface IOnPostExecuteListener {
		void onPostExecute();
	}

}
