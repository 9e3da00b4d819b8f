/*
 * Shows one other user, read from the local database by the id in PARAM_HIM_ID, with avatar and
 * name, and lets the user pick more members through SelectUserNewActivity, excluding that user.
 * When the picker returns two or more people, CreateNewChatGroupTask asks the server over XMPP to
 * create the group. On success it hands the new group's id and name back to the caller as the
 * result and finishes; otherwise the screen stays open.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatGroupPacket;
import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatGroupsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 快捷创建群
 */
public class ChatGroupCreateQuicklyActivity extends BaseFragmentActivity {
	/**
	 * Result extra keys for the new group's id and name, set in onPostExecute.
	 */
	public static final String STARTUP_GROUP_ID = "STARTUP_GROUP_ID";
	public static final String STARTUP_GROUP_NAME = "STARTUP_GROUP_NAME";
	/**
	 * Input extra with the other user's id; a missing extra reads as 0.
	 */
	public static final String PARAM_HIM_ID = "PARAM_HIM_ID";
	/**
	 * Request code that onActivityResult matches to the member picker.
	 */
	private final static int SELECT_NEW_USER_RESULT = 1;

	// ================================================================================
	// --Private Fields
	// ================================================================================

	private UIHeaderBarView headerBarView;
	private JumpImageView ivHimAvator;
	private TextView tvHimName;
	private ImageView btnAddMoreUser;

	private ImageFetcher imageFetcher;
	private Drawable defaultDrawableAvator;
	/**
	 * Must be non-null after the database lookup, since onCreate reads its sex, avatar and name
	 * right away.
	 */
	private UserInfoImpl himInfo;

	// ================================================================================
	// --Protected Methods
	// ================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_create_quickly);
		// [1.0]初始化
		this.imageFetcher = ImageFetcherFectory
				.getHttpImageFetcher(ChatGroupCreateQuicklyActivity.this);

		// [1.1]获取数据
		int himId = this.getIntent().getIntExtra(PARAM_HIM_ID, 0);
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		this.himInfo = userProvider.getUserById(himId);
		// Sex 2 picks the woman default, 1 the man default, and any other value the neutral one;
		// the drawable is also the placeholder while the avatar downloads.
		if (this.himInfo.getSex() == 2) {
			this.defaultDrawableAvator = getResources().getDrawable(
					R.drawable.sex_woman_default);
		} else if (this.himInfo.getSex() == 1) {
			this.defaultDrawableAvator = getResources().getDrawable(
					R.drawable.sex_man_default);
		} else {
			this.defaultDrawableAvator = getResources().getDrawable(
					R.drawable.sex_null);
		}

		// [2.0]设置标题
		headerBarView = (UIHeaderBarView) this
				.findViewById(R.id.ui_header_bar_view);
		headerBarView.setOnButtonPrevClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatGroupCreateQuicklyActivity.this.finish();
				ChatGroupCreateQuicklyActivity.this
						.overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
			}
		});
		headerBarView.setTitle("微令");

		// [3.0]初始化界面组件
		this.ivHimAvator = (JumpImageView) this
				.findViewById(R.id.iv_him_avator);
		this.ivHimAvator.setUserId(himInfo.getUserId());
		if (TextUtils.isEmpty(himInfo.getAvatar())) {
			this.ivHimAvator.setImageDrawable(this.defaultDrawableAvator);
		} else {
			// Requests a 64 by 64 image from the avatar path with ".90.png" appended, under
			// ImageFetcherFectory.HTTP_BASE.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(64, 64,
					himInfo.getAvatar() + ".90.png",
					ImageFetcherFectory.HTTP_BASE);
			this.imageFetcher.loadImage(data, this.ivHimAvator,
					this.defaultDrawableAvator);
		}
		this.tvHimName = (TextView) this.findViewById(R.id.tv_him_name);
		this.tvHimName.setText(this.himInfo.getUserName());
		this.btnAddMoreUser = (ImageView) this
				.findViewById(R.id.btn_add_more_user);
		this.btnAddMoreUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatGroupCreateQuicklyActivity.this,
						SelectUserNewActivity.class);
				// Excludes the shown user from the picker by passing the id as text, e.g. 42
				// becomes "42".
				intent.putExtra("ARGUMENTS_USER_IDS",
						Integer.toString(himInfo.getUserId()));
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE",
						"选择新成员");
				ChatGroupCreateQuicklyActivity.this.startActivityForResult(
						intent, SELECT_NEW_USER_RESULT);
				ChatGroupCreateQuicklyActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);

			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_NEW_USER_RESULT) {
			List<PersonInfo> users = data
					.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			// Two or more people start the group task; exactly one or none does nothing here.
			if (users.size() > 1) {
				CreateNewChatGroupTask task = new CreateNewChatGroupTask();
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, users.toArray(new PersonInfo[]{}));
			} else if(users.size() == 1){
				//TODO 开始聊天
			}
		} else {
			// Reached for any other request code or a result that is not RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ================================================================================
	// --Inner Classes
	// ================================================================================

	private class CreateNewChatGroupTask extends
			AsyncTask<PersonInfo, Void, Boolean> {
		/**
		 * Set in doInBackground and read by onPostExecute only when the result is true.
		 */
		private int groupId;
		private String groupName;

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure nothing happens and the screen stays open for another try.
			if (result) {
				Intent intent = new Intent();
				intent.putExtra(STARTUP_GROUP_ID, this.groupId);
				intent.putExtra(STARTUP_GROUP_NAME, this.groupName);
				ChatGroupCreateQuicklyActivity.this.setResult(
						Activity.RESULT_OK, intent);
				ChatGroupCreateQuicklyActivity.this.finish();
			}
		}

		@Override
		protected Boolean doInBackground(PersonInfo... params) {
			XmppManager xmpp = XmppManager.getInstance();
			// 连接成功后方可创建群组
			XmppManager.XmppParams p = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(p);
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return false;
			}
			XMPPConnection conn = xmpp.getConnection();
			int myId = xmpp.getUserId();
			DBHelper dbHelper = DBHelper.getInstance();
			IUserProvider userProvider = dbHelper
					.getProvider(IUserProvider.class);
			UserInfoImpl myInfo = userProvider.getUserById(myId);

			StringBuilder sbGroupName = new StringBuilder();
			sbGroupName.append(params[0].getUserName()).append(",");
			sbGroupName.append(params[1].getUserName()).append(",");
			// Name from the first two picks plus either the own name when exactly two were picked
			// or the third pick otherwise, e.g. [A,B] gives "A,B,Me" and [A,B,C,D] gives "A,B,C".
			if (params.length==2){
				sbGroupName.append(myInfo.getUserName());
			}else {
				sbGroupName.append(params[2].getUserName());
			}
			StringBuilder sbUserIds = new StringBuilder();
			// Every picked id is joined, then the own id is added last, e.g. 5 and 7 with own id 3
			// give "5,7,3".
			for (int i = 0; i < params.length; i++) {
				sbUserIds.append(params[i].getUserId()).append(",");
			}
			sbUserIds.append(myId);

			ChatGroupInfo group = new ChatGroupInfo();
			group.setCreateUserId(myId);
			group.setGroupName(sbGroupName.toString());
			group.setGroupUserIds(sbUserIds.toString());
			ChatGroupsInfo addGroup = new ChatGroupsInfo();
			addGroup.setIsAdd(1);
			addGroup.addChatGroupInfo(group);

			ChatGroupPacket packet = new ChatGroupPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(addGroup);
			// Registered before sendPacket so a reply with this packet id cannot arrive unseen;
			// cancelled in finally on every path.
			PacketCollector collector = conn
					.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
			try {
				// 发送请求
				conn.sendPacket(packet);
				// 等待反馈
				IQ response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// 验证是否正确
				if (response == null
						|| response.getType() == IQ.IqType.ERROR) {
					return false;
				}
				// A reply that is not a ChatGroupPacket throws here and is caught, giving false;
				// the id and name come from the first group info of the first item.
				ChatGroupPacket packet1 = (ChatGroupPacket) response;
				if (packet1.getItemCount() == 0) {
					return false;
				}
				this.groupId = packet1.getItems().get(0).getChatGroupInfos()
						.get(0).getGroupId();
				this.groupName = packet1.getItems().get(0).getChatGroupInfos()
						.get(0).getGroupName();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				collector.cancel();
			}
			return false;
		}
	}

}
