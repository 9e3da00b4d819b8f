/*
 * Lets the user create a cloud-disk folder, change a folder's name and team members, or rename a
 * file, with the mode chosen by the ACTIVITY_TYPE extra. onCreate reads the extras, initView picks
 * the title, pre-filled text and whether the member picker is shown, and initEvents wires the
 * header buttons and the text watcher. The header's next button calls uploadSubmit, which
 * validates input and starts UploadDiskFolderTask to send an XMPP IQ set and wait for the matching
 * reply. The member picker's result comes back in onActivityResult, which rewrites the
 * comma-joined teamusers ids and teamUsersName names that both the label and the task read. Toasts
 * raised on the background thread are posted through handler.
 */
package com.cms.activity.community_versign.wlingpan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DiskFilesPacket;
import com.cms.xmpp.packet.model.DiskFilesInfo;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class DiskNewFolderActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Values for the ACTIVITY_TYPE extra; activityType then selects the title, the IQ action and
	 * which DiskFilesInfo fields are sent.
	 */
	public static final int NewFolder 	 = 0;
	public static final int ModifyFolder = 1;
	public static final int ModifyFile 	 = 2;
	public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	
	UIHeaderBarView mHeader;
	
	private ImageView img_cancel_folder_name;
	private EmojiconEditText edt_folder_name;
	private ImageView img_add_teamusers;
	private EmojiconTextView txt_teamusers;
	
	private View ly_select_team_members;
	 
	/**
	 * disktype defaults to 1. The member picker is shown and a selection is required only when
	 * disktype is 2 and folderid is 0.
	 */
	private int disktype;
	private int folderid;
	private int fileid;
	private String folderName;
	private String fileName;
	private String fileSuffix;
	/**
	 * teamusers is a comma-joined list of user ids and teamUsersName the matching comma-joined
	 * names. Both stay null until they are set from the extras or from the picker.
	 */
	private String teamusers;
	private String teamUsersName;
	
	private UploadDiskFolderTask uploadDiskFolderTask;
	
	int activityType;
	/**
	 * Lets uploadSubmit start only one upload at a time; onPostExecute clears it when the task
	 * finishes.
	 */
	private boolean isUpLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disk_new_folder);
		disktype = getIntent().getIntExtra("disktype", 1);
		folderid = getIntent().getIntExtra("folderid", 0);
		fileid = getIntent().getIntExtra("fileid", 0);
		folderName = getIntent().getStringExtra("folderName");
		activityType = getIntent().getIntExtra(ACTIVITY_TYPE, 0);
		// Existing members are read and resolved to names only in ModifyFolder mode. In the other
		// modes teamUsersName stays null, so the label is set to an empty string.
		if(activityType==ModifyFolder) {
			teamusers = getIntent().getStringExtra("teamusers");
			this.teamUsersName = getTeamUsersName();
		}
		
		initView();
		initEvents();
	}
	
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		img_cancel_folder_name = (ImageView) findViewById(R.id.img_cancel_folder_name);
		img_add_teamusers = (ImageView) findViewById(R.id.img_add_teamusers);
		edt_folder_name = (EmojiconEditText) findViewById(R.id.edt_folder_name);
		txt_teamusers = (EmojiconTextView) findViewById(R.id.txt_teamusers);
		ly_select_team_members = findViewById(R.id.ly_select_team_members);
		
		// Example: disktype 2, folderid 0 and NewFolder shows the picker. The same values with
		// ModifyFile hide it, and disktype 1 always hides it.
		if(disktype==2&&folderid==0&&activityType!=ModifyFile) {
			ly_select_team_members.setVisibility(View.VISIBLE);
		}else {
			ly_select_team_members.setVisibility(View.GONE);
		}
		
		if(activityType==NewFolder) {
			mHeader.setTitle("新建文件夹");
			// Starts disabled because the name field is empty; EditChangedListener enables the
			// button once non-blank text is typed.
			mHeader.setButtonNextEnabled(false);
		}else if (activityType==ModifyFolder) {
			mHeader.setTitle("修改文件夹");
			mHeader.setButtonNextEnabled(true);
			String temp = getFirstTeamUsersName(teamUsersName);
			txt_teamusers.setText(temp);
			edt_folder_name.setText(folderName);
			// folderName comes from the "folderName" extra and must be non-null here; the
			// selection places the cursor after the existing name.
			edt_folder_name.setSelection(folderName.length());
		}else if (activityType==ModifyFile) {
			mHeader.setTitle("重命名");
			mHeader.setButtonNextEnabled(true);
			String temp = getFirstTeamUsersName(teamUsersName);
			txt_teamusers.setText(temp);
			
			// Splits at the last dot so that only the base name is editable. For example
			// "report.v2.pdf" gives fileName "report.v2" and fileSuffix ".pdf", and a name with no
			// dot gets an empty suffix. The suffix is appended again when the rename IQ is built.
			int dix = folderName.lastIndexOf('.');
			if(dix<0) {
				 fileName = folderName;
				 fileSuffix = "";
			}else {
				fileName = folderName.substring(0,dix); 
				fileSuffix = folderName.substring(dix);
			}
			edt_folder_name.setHint(getResources().getString(R.string.str_pan_enter_file_name));
			edt_folder_name.setText(fileName);
			edt_folder_name.setSelection(fileName.length());
		}
		
	}
	
	private void initEvents() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				uploadSubmit();
			}

			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
		
		img_cancel_folder_name.setOnClickListener(this);
		img_add_teamusers.setOnClickListener(this);
		edt_folder_name.addTextChangedListener(new EditChangedListener());
	}
	
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Whitespace-only text counts as empty, which matches the trim applied in
			// uploadSubmit.
			if(s.toString().trim().isEmpty()) {
				mHeader.setButtonNextEnabled(false);
			}else {
				mHeader.setButtonNextEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	

	/**
	 * Created on the main thread, so messages sent from doInBackground show their toast on the UI
	 * thread. what 1 carries the toast text under the "message" key.
	 */
	Handler handler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 显示提示消息
				Bundle bundle = msg.getData();
				if(bundle != null) {
					Toast.makeText(getApplicationContext(), bundle.getString("message"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Sends the add or rename IQ and waits for the reply with the same packet ID. It returns true
	 * whenever a reply arrives whose result is not "0".
	 */
	class UploadDiskFolderTask extends AsyncTask<Boolean, Void, Boolean> {
		private PacketCollector collector;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isUpLoading = false;
			if (result==false) {
				if(activityType==NewFolder) {
					Toast.makeText(DiskNewFolderActivity.this, "新建文件夹失败", Toast.LENGTH_SHORT).show();
				}else if(activityType==ModifyFolder) {
					Toast.makeText(DiskNewFolderActivity.this, "文件夹修改失败", Toast.LENGTH_SHORT).show();
				}else if(activityType==ModifyFile) {
					Toast.makeText(DiskNewFolderActivity.this, "文件修改失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				Intent intent = new Intent(DiskNewFolderActivity.this,DiskDetailsActivity.class);
				intent.putExtra("disktype", disktype);
				startActivity(intent);
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// If there is no connected, authenticated connection, nothing is sent and the task
			// falls through to return false.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				DiskFilesPacket packet = new DiskFilesPacket();
				packet.setType(IQ.IqType.SET);
				DiskFilesInfo diskFilesInfo = new DiskFilesInfo();
				// NewFolder sends the parent folderid and the disktype. Both rename modes identify
				// the target by fileid instead, and ModifyFolder also sends fileurl "0".
				if(activityType==NewFolder) {
					packet.setAction("add");
					diskFilesInfo.filename = folderName;
					diskFilesInfo.disktype = disktype;
					diskFilesInfo.folderid = folderid;
					diskFilesInfo.teamusers = teamusers;
				}else if(activityType==ModifyFolder) {
					packet.setAction("rename");
					diskFilesInfo.filename = folderName;
					diskFilesInfo.fileid = fileid;
					diskFilesInfo.teamusers = teamusers;
					diskFilesInfo.fileurl = "0";
				}else if(activityType==ModifyFile) {
					packet.setAction("rename");
					// folderName now holds the trimmed, edited base name, so the original
					// extension is put back: "report" + ".pdf" is sent as "report.pdf".
					diskFilesInfo.filename = folderName+fileSuffix;
					diskFilesInfo.fileid = fileid;
					diskFilesInfo.teamusers = teamusers;
				}
				
				packet.addDiskFilesInfos(diskFilesInfo);
				// The collector is registered before sending, so a reply carrying this packet ID
				// is captured even if it arrives at once.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				try {
					conn.sendPacket(packet);
					// Blocks for up to Smack's packet reply timeout. A null result means no reply
					// arrived in time, and the task then returns false.
					DiskFilesPacket result = (DiskFilesPacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (result != null) {
						// 1,发送成功, 0,发送失败
						if(result.getResult().equals("0")) {
							// A failure reply that carries a message gets that text toasted
							// through handler, and onPostExecute then also shows the generic
							// failure toast.
							if(!TextUtils.isEmpty(result.getMessage())) {
								Bundle bundle = new Bundle();
								bundle.putString("message", result.getMessage());
								Message message = Message.obtain();
								message.setData(bundle);
								message.what = 1;
								handler.sendMessage(message);
							}
							return false;
						}else if(result.getResult().equals("1")) {
							Bundle bundle = new Bundle();
							bundle.putString("message", activityType==NewFolder ? "创建成功" : "修改成功");
							Message message = Message.obtain();
							message.setData(bundle);
							message.what = 1;
							handler.sendMessage(message);
						}
						
						// A reply with result "0" returns false above. Any other reply returns true.
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, whether success, failure or exception, so the collector
					// is always cancelled once the wait ends.
					if (collector != null)
						 collector.cancel();
				}
			}
			return false;
		}
		@Override
		protected void onCancelled() {
			// uploadSubmit also calls this directly on a previous task before cancelling it, which
			// releases that task's collector.
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}
	
	}

	/**
	 * Looks up each id in teamusers through the user provider and joins the names with commas,
	 * dropping the trailing comma. For example "3,7" becomes the two names joined by a comma.
	 * Returns "" when teamusers is null, and every id must parse as an int.
	 */
	private String getTeamUsersName() {
		if(teamusers==null) return "";
		StringBuffer sbUserName = new StringBuffer();
		String[] ids = teamusers.split(",");
		for (String id : ids) {
			int iUserId = Integer.parseInt(id);
			String userName = DBHelper.getInstance().getProvider(IUserProvider.class).getUserNameById(iUserId);
			sbUserName.append(userName).append(",");
		}
		String temp="";
		if(sbUserName.length()>0) {
			temp = sbUserName.substring(0, sbUserName.length()-1);
		}
		return temp;
	}
	
	/**
	 * Builds the short label. One member gives just that name; for "A,B,C" it gives "A" followed
	 * by the count 3 in the suffix. Null or empty input gives "".
	 */
	private String getFirstTeamUsersName(String sTeamUsers) {
		if(sTeamUsers==null||sTeamUsers.isEmpty()) return "";
		String temp="";
		String[] ids = sTeamUsers.split(",");
		if(ids.length>0) {
			temp = ids[0];
		}
		if(ids.length>1) {
			temp += "等"+ids.length+"人";
		}
		return temp;
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_cancel_folder_name:
			edt_folder_name.setText("");
			break;
		case R.id.img_add_teamusers:
			addTeamusers();
		default:
			break;
		}
		
	}
	
	/**
	 * Passes the current ids so the picker can preselect them; the chosen users come back in
	 * onActivityResult.
	 */
	public void addTeamusers() {
		Intent i = new Intent();
		i.putExtra("ARGUMENTS_USER_IDS", teamusers);
		i.setClass(this, SelectUserNewActivity.class);
		DiskNewFolderActivity.this.startActivityForResult(i,SelectUserNewActivity.INTENT_SELECT_USER);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == SelectUserNewActivity.INTENT_SELECT_USER
				&& resultCode == RESULT_OK) {
			ArrayList<PersonInfo> arrayList = data
					.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			
			StringBuffer sbUserID = new StringBuffer();
			StringBuffer sbUserName = new StringBuffer();
			// An empty result leaves both builders empty, so teamusers and teamUsersName become
			// null and uploadSubmit will again ask for a member selection.
			for (PersonInfo user : arrayList) {
				sbUserID.append(user.getUserId()).append(",");
				sbUserName.append(user.getUserName()).append(",");
			}
			String temp = null;
			if (sbUserID.length() > 0) {
				temp = sbUserID.substring(0, sbUserID.length() - 1);
			}
			teamusers = temp;
	
			temp = null;
			if (sbUserName.length() > 0) {
				temp = sbUserName.substring(0, sbUserName.length() - 1);
			}
			teamUsersName = temp;
			
			String tpStr = getFirstTeamUsersName(teamUsersName);
			txt_teamusers.setText(tpStr);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void uploadSubmit() {
		// The trimmed text goes into folderName in every mode, and that is the field the task
		// reads.
		folderName = edt_folder_name.getText().toString().trim();
		fileName = edt_folder_name.getText().toString().trim();
		if(folderName.isEmpty()){
			Toast.makeText(this, "请输入文件夹名称", Toast.LENGTH_LONG).show();
		}else if (disktype==2&&folderid==0&&(activityType==NewFolder || activityType==ModifyFolder)&&(teamUsersName==null || teamUsersName.isEmpty())) {
			Toast.makeText(this, "请选择团队成员", Toast.LENGTH_LONG).show();
		}else if (!isUpLoading) {
			isUpLoading = true;
			// Releases the previous task's collector and cancels it before a new task replaces the
			// reference.
			if (uploadDiskFolderTask != null) {
				uploadDiskFolderTask.onCancelled();
				uploadDiskFolderTask.cancel(true);
			}
			uploadDiskFolderTask = new UploadDiskFolderTask();
			uploadDiskFolderTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR);
		}
		
	}

}
