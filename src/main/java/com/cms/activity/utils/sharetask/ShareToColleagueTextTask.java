/*
 * Sends one chat message over XMPP to a colleague or a group on a background thread and reports
 * the outcome to a ChatActivity send listener. execute records the chat type on the outer object
 * and starts an inner AsyncTask on the shared thread pool. That task reads the chat type back
 * while sending and derives a file id from the message text. The background step returns one of
 * three result strings, which onPostExecute turns into the listener's success or fail callback
 * plus an error tip. Each execute replaces the task field, so cancleTask reaches only the latest
 * task.
 */
package com.cms.activity.utils.sharetask;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.attachment.AttLocalPath;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.packet.Message;

public class ShareToColleagueTextTask {

	public static final int SEND_TEXT_TYPE = 1;
	public static final int SEND_MEDIA_TYPE = 2;
	public static final int SEND_FILE_TYPE = 3;
	
	/**
	 * CHAT_TYPE selects a one-to-one send. Any other value, including CHAT_TYPE_GROUP and the
	 * default 0, takes the group path in doInBackground.
	 */
	public static final int CHAT_TYPE_GROUP = 1;
	public static final int CHAT_TYPE = 2;
	
	private String selectedLocalFilePath;
	private SendMessageTask sendMessageTask;
	private int chatType = 0;
	private Activity context;
	private boolean isInnerShare;
	private ChatActivity.OnSendMsgListener onSendMsgListener;
	
	public ShareToColleagueTextTask(Activity context, ChatActivity.OnSendMsgListener onSendMsgListener){
		this.context = context;
		this.onSendMsgListener = onSendMsgListener;
	}

	public void execute(String msgContent, int sendType, int himId, int chatType){
		this.chatType = chatType;
		this.sendMessageTask = new SendMessageTask(context, msgContent, sendType, himId, onSendMsgListener);
		sendMessageTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * cancel(true) may interrupt the background send. AsyncTask then skips onPostExecute, and
	 * onCancelled only defers to super, so the listener hears nothing.
	 */
	public void cancleTask(){
		if(sendMessageTask != null){
			sendMessageTask.cancel(true);
		}
	}

	public void setSelectedLocalFilePath(String selectedLocalFilePath){
		this.selectedLocalFilePath = selectedLocalFilePath;
	}
	
	public interface OnShareToColleagueCompleteListener{
		void onAddMemberComplete(boolean result);
	}
	
	public class SendMessageTask extends AsyncTask<String, Void, String>{

		private final String msgContent;
		private final int sendType;
		private int himId;
		private PopupWindow tipPopuWindow;
		private Activity context;
		private ChatActivity.OnSendMsgListener onSendMsgListener;
		
		public SendMessageTask(Activity context, String msgContent, int sendType, int himId, ChatActivity.OnSendMsgListener onSendMsgListener) {
			this.context = context;
			this.msgContent = msgContent;
			this.sendType = sendType;
			this.himId = himId;
			this.onSendMsgListener = onSendMsgListener;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// doInBackground always returns "disconnection", "fail" or "success". Only the first
			// two call the fail callback and show an error tip on the activity's decor view.
			if(result.equals("disconnection")){
				if(onSendMsgListener != null){
					onSendMsgListener.onSendMsgFail();
				}
				tipPopuWindow = DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "网络未连接");
			}else if(result.equals("fail")){
				if(onSendMsgListener != null){
					onSendMsgListener.onSendMsgFail();
				}
				tipPopuWindow = DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发送失败");
			}else if(onSendMsgListener != null){
				onSendMsgListener.onSendMsgSuccess();
			}
			
			super.onPostExecute(result);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			XmppManager xmppManager = XmppManager.getInstance();
			// The connection is prepared before the connected and authenticated check. If either
			// check is false, nothing is sent and the result is "disconnection".
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				Message msg = new Message();
				msg.setBody(msgContent);
				String tempdir = "";
				String msgpath = "";
				String fileId = "";
				
				try {
					ChatManager chatManager = xmppManager.getConnection()
							.getChatManager();
					// An open chat is reused by thread id and created only on first use. For
					// example, himId 42 gives thread "chat-42" and a JID of "42@" followed by the
					// XMPP host.
					String threadID =  "chat-" + himId;
					String jid = himId + "@" + xmppManager.getXmppHost();
					Chat chat = chatManager.getThreadChat(threadID);
					if (chat == null) {
						chat = chatManager.createChat(jid, threadID, null);
					}
					fileId = getFileId(msgContent);
					if(ShareToColleagueTextTask.this.chatType == ShareToColleagueTextTask.CHAT_TYPE){
						chat.sendMessage(msg);
					} else {
						// The group name is looked up by himId in the local group store. A missing
						// group makes getGroupName throw, and the catch below turns that into
						// "fail".
						ChatGroupProviderImpl groupsProvider = new ChatGroupProviderImpl();
						ChatGroupInfoImpl info = groupsProvider.getGroupById(this.himId);
						msg.setGroupName(info.getGroupName());

						chat.sendGroupMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					return "fail";
				}
				if (sendType == ShareToColleagueTextTask.SEND_MEDIA_TYPE) {
					tempdir = AttLocalPath.tempLocalRecordPath + tempdir;
					msgpath = AttLocalPath.localMsgPath + fileId;
					
					try {
						File tempFile = new File(tempdir);
						tempFile.exists();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(sendType == ShareToColleagueTextTask.SEND_FILE_TYPE){
					msgpath = AttLocalPath.localMsgPath + fileId;
					
					try {
						File tempFile = new File(selectedLocalFilePath);
						tempFile.exists();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				result = "success";
			}else{
				result = "disconnection";
			}
			return result;
		}
		
		/**
		 * 根据消息内容获取文件id(包含文件后缀名)
		 * 
		 * @param content 消息内容
		 * @return 文件id(包含文件后缀名)
		 */
		private String getFileId(String content){
			
			Pattern atFlagPattern;
			Matcher m;
			// The dot is a regex wildcard, so any text containing "@@", one character and "@@"
			// passes this test. The exact kind is then matched against the first field.
			atFlagPattern = Pattern.compile("@@.@@"); 
			m = atFlagPattern.matcher(content);
			String fileName = "";
			String[] atts;									//评论内容数组	
			if(m.find()){										//检查content是否包含指定格式字符串
				// Fields are split on "||". The last path segment of field 2, with hyphens
				// removed, becomes the id. For example, "@@.@@Video||t||/v/ab-cd" gives
				// "abcd.mp4". A path with no "/" is used whole.
				atts = content.split("\\|\\|");
				if(atts[0].equalsIgnoreCase("@@.@@Video")){					//视频分享
					if(atts.length>2){
						fileName = atts[2].substring(atts[2].lastIndexOf("/")+1, atts[2].length());
						fileName = fileName.replaceAll("-", "");
						fileName +=".mp4";
					}
				}else if(atts[0].equalsIgnoreCase("@@.@@Audio")){			//语音分享
					if(atts.length>2){
						fileName = atts[2].substring(atts[2].lastIndexOf("/")+1, atts[2].length());
						fileName = fileName.replaceAll("-", "");
						fileName +=".mp3";
					}
				}else if(atts[0].equalsIgnoreCase("@@.@@File")){		//文件分享
					String extendName = "";
					// For files and images the extension comes from field 3. For example,
					// "@@.@@File||t||/f/ab-cd||report.pdf" gives ".pdf" and the final id
					// "abcd.pdf". The block below always replaces the name taken from field 3, and
					// a field 3 with no dot adds no extension.
					if(atts.length>3){
						 fileName = atts[3];
						 if(fileName.lastIndexOf(".")!=-1){
							 extendName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
						 }
					}
					if(atts.length>2){
						fileName = atts[2].substring(atts[2].lastIndexOf("/")+1, atts[2].length());
						fileName = fileName.replaceAll("-", "");
						fileName +=extendName;
					}
				}else if(atts[0].equalsIgnoreCase("@@.@@Image")){		//图片分享
					String extendName = "";
					if(atts.length>3){
						 fileName = atts[3];
						 if(fileName.lastIndexOf(".")!=-1){
							 extendName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
						 }
					}
					if(atts.length>2){
						fileName = atts[2].substring(atts[2].lastIndexOf("/")+1, atts[2].length());
						fileName = fileName.replaceAll("-", "");
						fileName +=extendName;
					}
				}
			}
			return fileName;
		}
	}
}
