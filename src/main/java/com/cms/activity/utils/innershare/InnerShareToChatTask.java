/*
 * Shares content into a chat in three steps. First it fetches the share details from the server
 * with a GET IQ. Then it turns them into one or more chat message strings and sends each one
 * through ShareToColleagueTextTask. The text content becomes one message, and each "&&"-separated
 * attachment becomes another. mCount tracks sends started minus sends finished, and sendCount
 * counts successes. The listener gets true once every message has succeeded, and gets false on a
 * failure, which also cancels the task.
 */
package com.cms.activity.utils.innershare;

import android.app.Activity;
import android.os.AsyncTask;

import com.cms.activity.ChatActivity;
import com.cms.activity.utils.sharetask.ShareToColleagueTextTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InnerSharePacket;
import com.cms.xmpp.packet.model.InnerShareInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InnerShareToChatTask {

	/**
	 * Raised after each send starts and lowered in each success or failure callback.
	 */
	private int mCount = 0;

	private ShareTask task;
	private OnInnerShareToChatCompleteListener onInnerShareCompleteListener;
	private Activity context;

	public InnerShareToChatTask(
			Activity context,
			OnInnerShareToChatCompleteListener onInnerShareCompleteListener) {
		this.context = context;
		this.onInnerShareCompleteListener = onInnerShareCompleteListener;
	}

	public void execute(InnerShareInfo innerShareInfo) {
		if (innerShareInfo != null) {
			task = new ShareTask();
			task.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, innerShareInfo);
		}
	}
	
	public void cancleTask() {
		if (null != task) {
			task.cancel(true);
			task.onCancelled();
		}
	}
	
	class ShareTask extends AsyncTask<InnerShareInfo, Void, Void> {

		private CProgressDialog dialog;
		private PacketCollector collector = null;
		/**
		 * Counts successful sends only; it is compared with the number of messages to find the
		 * last one.
		 */
		private AtomicInteger sendCount = new AtomicInteger();

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			dialog.dismiss();
			super.onPostExecute(aVoid);
		}

		@Override
		protected Void doInBackground(InnerShareInfo... params) {
			InnerShareInfo info = getShareResult(params[0]);
			
			ArrayList<String> msgList = getMsgToChat(info);
			
			// When the server request fails, info is a new empty object, so the target id and
			// target come from its defaults.
			int himId = info.getTargetId();
			// The chat type is 2 when the share target equals DialogShare.MODULEID_CHAT, and 1
			// otherwise.
			int chatType = info.getTarget() == DialogShare.MODULEID_CHAT ? 2 : 1;
			final int size = msgList.size();
			for (String str : msgList) {
				new ShareToColleagueTextTask(context, new ChatActivity.OnSendMsgListener() {

					@Override
					public void onSendMsgSuccess() {
						mCount--;
						int count = sendCount.incrementAndGet();
						// Example with two messages: the first success gives sendCount 1. The
						// second gives sendCount 2, and once both started sends have called back
						// mCount is 0, so completion fires once. With an empty list no send starts
						// and the listener is not called.
						if (count == size && mCount == 0) {
							dialog.dismiss();
							if (null != onInnerShareCompleteListener) {
								onInnerShareCompleteListener.onInnerShareComplete(true);;
							}
						}
					}

					@Override
					public void onSendMsgFail() {
						mCount--;
						if (null != onInnerShareCompleteListener) {
							onInnerShareCompleteListener.onInnerShareComplete(false);;
						}
						cancleTask();
					}
				}).execute(str, 3, himId, chatType);
				mCount++;
			}
			return null;

		}
		
		private ArrayList<String> getMsgToChat(InnerShareInfo info) {
			final ArrayList<String> temp = new ArrayList<String>();
			/******************************原创*******************************/
			String content = info.getContent();
			if (!Util.isNullOrEmpty(content)) {
				int result = isAttachChat(content);
				// Content already marked as Video, Audio, File or Image is sent unchanged. Plain
				// content from sources 7 and 14 produces no text message.
				if (result > 0) {
					temp.add(content);
				} else {
					if (info.getSource() != 7
							&& info.getSource() != 14) {

						String start = "@@.@@Share||";

						start = start + info.getTitle() + "||";
						String str = start + info.getContent();
						temp.add(str);
					}
				}
			}

			/*******************************附带**********************************/
			if (info.getAttachChat() != null) {
				String[] attachs = info.getAttachChat().split("&&");
				if (attachs != null) {
					int len = attachs.length;
					for (int i = 0; i < len; i++) {
						String str = attachs[i] + "||" + info.getTitle();
						temp.add(str);
					}
				}
			}
			
			return temp;
		}
		
		private int isAttachChat(String content) {
			int type = 0;
			Pattern pattern = null;
			Matcher matcher;
			pattern = Pattern.compile("@@.@@");
			matcher = pattern.matcher(content);
			boolean isCustom = matcher.find();
			if (isCustom) {
				String[] atts = content.split("\\|\\|");
				if (atts[0].equalsIgnoreCase("@@.@@Video")) {
					type = 1;
				} else if (atts[0].equalsIgnoreCase("@@.@@Audio")) {
					type = 2;
				} else if (atts[0].equalsIgnoreCase("@@.@@File")) {
					type = 3;
				} else if (atts[0].equalsIgnoreCase("@@.@@Image")) {
					type = 4;
				}
			}
			return type;
		}
		
		/**
		 * On a non-error reply whose first item has result 1, copies attachChat, title and content
		 * into the given info and returns it. Any other outcome returns a new empty
		 * InnerShareInfo, so the caller never gets null.
		 */
		private InnerShareInfo getShareResult(InnerShareInfo info) {

			XmppManager manager = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			manager.xmppPreExecute(xmppParams);

			if (manager.isConnected() && manager.isAuthenticated()) {
				XMPPConnection connection = manager.getConnection();
				IQ resPacket = null;
				collector = null;

				InnerSharePacket packet = new InnerSharePacket();
				packet.setType(IQ.IqType.GET);
				packet.addItem(info);
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					resPacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != collector) {
						collector.cancel();
					}
				}
				if (resPacket != null && resPacket.getType() != IQ.IqType.ERROR) {
					InnerSharePacket userPacket = (InnerSharePacket) resPacket;
					int count = userPacket.getItemCount();
					if (count > 0) {
						if (userPacket.getItems().get(0).getResult() == 1) {
							
							info.setAttachChat(userPacket.getItems().get(0).getAttachChat());
							info.setTitle(userPacket.getItems().get(0).getTitle());
							info.setContent(userPacket.getItems().get(0).getContent());
							return info;
						}
					}
				}
			}
			
			info = new InnerShareInfo();
			return info;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}

	}

	public interface OnInnerShareToChatCompleteListener {
		void onInnerShareComplete(boolean result);
	}

}
