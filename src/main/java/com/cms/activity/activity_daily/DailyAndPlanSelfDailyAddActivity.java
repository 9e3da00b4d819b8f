/*
 * Screen for adding a daily log entry for the date passed in the intent. onCreate hides the form,
 * embeds a ContentFragment for text and attachments, and starts LoadTypeTask. That task sends an
 * XMPP GET with the last load time, reads the daily types from the local database with required
 * types last, and preselects the lowest-id required type. The save button is enabled by the type
 * field's TextWatcher and by the fragment's onContentChange and onAttrChange callbacks. Saving
 * runs SaveDailyTask, which sends a SET packet, stores the accepted entry locally, then finishes
 * the screen and broadcasts a refresh.
 */
package com.cms.activity.activity_daily;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDailyProvider;
import com.cms.db.IDailyTypeProvider;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.model.DailyTypeImpl;
import com.cms.db.model.LoadTimeImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.DailyTypePacket;
import com.cms.xmpp.packet.model.DailyInfo;
import com.cms.xmpp.packet.model.DailyTypesInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class DailyAndPlanSelfDailyAddActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener, ContentFragment.OnAttrChangeListener {
	
	/**
	 * Intent extra key for the entry date; the value is appended to the header title, sent with
	 * the daily and stored in the local copy.
	 */
	public static final String INTENT_DAILY_DATE = "daily_date";
	
	private UIHeaderBarView mHeader;
	private LinearLayout form_container_ll;
	private Button mButtonSave;
	private TextView edittext_daily_type;
	private ProgressBar mSavingProgress;
	/**
	 * Non-null only while a save is running; the click handler checks it to ignore repeated taps,
	 * and onPostExecute or onCancelled clears it.
	 */
	private SaveDailyTask mSaveDailyTask;
	private LoadTypeTask loadTypeTask;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private String sDailyDate;
	/**
	 * Assigned by LoadTypeTask on its background thread and read by selectDailyType; while still
	 * null the type dialog shows no entries.
	 */
	private List<DailyTypeImpl> dailyTypes;
	private int mUserId;
	/**
	 * Once set by a positive onAttrChange result, it stays true and keeps the save button enabled
	 * even with empty text.
	 */
	boolean flag_attrAdd_allowUpload = false;//当一个附件存在时表示允许上传（不管文本框内容是否为空）

	@Override
	protected void onDestroy() {
		// onCancelled is also called directly so the task's packet collector is cancelled here,
		// not only when the framework delivers the cancellation.
		if (loadTypeTask != null) {
			loadTypeTask.cancel(true);
			loadTypeTask.onCancelled();
			loadTypeTask = null;
		}

		if (mSaveDailyTask != null) {
			mSaveDailyTask.cancel(true);
			mSaveDailyTask = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The date must be read before initData, which puts it in the header title.
		sDailyDate = this.getIntent().getStringExtra(INTENT_DAILY_DATE);
		fmanger = this.getSupportFragmentManager();
		this.setContentView(R.layout.activity_daily_and_plan_self_dailyadd);

		initContext();
		initData();
		initEvents();
		// Started after the views are bound, because onPostExecute shows the form and fills the
		// type field.
		loadTypeTask = new LoadTypeTask();
		loadTypeTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		edittext_daily_type = (TextView) this.findViewById(R.id.edittext_daily_type);
		mButtonSave = (Button) this.findViewById(R.id.button_save);
		mSavingProgress = (ProgressBar) this.findViewById(R.id.progressbar_saving);
		form_container_ll = (LinearLayout) this.findViewById(R.id.form_container_ll);
		
		// The form stays hidden until the type load completes, and saving stays disabled until the
		// enable rule is met.
		form_container_ll.setVisibility(View.GONE);
		mButtonSave.setEnabled(false);

		// The fragment gets an empty argument bundle and replaces the edittext_daily_content
		// container.
		Bundle attBundle = new Bundle();
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);

		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.edittext_daily_content, contentFrg);
		ft.commit();
	}

	private void initData() {
		mHeader.setTitle(mHeader.getTitle() +"(" +sDailyDate +")");

		mUserId = XmppManager.getInstance().getUserId();
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				// Hides the soft keyboard before closing, trying both the not-always and
				// implicit-only flags, then finishes with the slide-out animation.
				View focusView = DailyAndPlanSelfDailyAddActivity.this.getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		            im.hideSoftInputFromWindow(
		            		DailyAndPlanSelfDailyAddActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		            im.hideSoftInputFromWindow(
		            		DailyAndPlanSelfDailyAddActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);  
				}

				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		TextWatcher watcher = new OnTextChangedListener();
		edittext_daily_type.addTextChangedListener(watcher);

		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A second tap while a save is running does nothing.
				if (mSaveDailyTask == null) {
					mSaveDailyTask = new SaveDailyTask();

					DailyInfo daily = new DailyInfo();
					// The type id comes from the tag set by the preselection in LoadTypeTask or by
					// the choice dialog.
					daily.setType((Integer) edittext_daily_type.getTag());
					daily.setDailyDate(sDailyDate);
					daily.setContent(contentFrg.getTextContent());
					// Joins the ids of successfully uploaded attachments with commas and drops the
					// trailing comma. For example, ids 4 and 9 give "4,9", and no attachments give
					// "".
					StringBuffer sb = new StringBuffer();
					List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
					for (Attachment rec : mrecs) {
						sb.append(rec.id).append(",");
					}
					daily.attids = sb.length() > 0 ? sb.substring(0, sb.length() -1) : "";

					mSaveDailyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, daily);
				}
			}
		});

		edittext_daily_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDailyType();
			}
		});
	}

	private void selectDailyType() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();

		if (dailyTypes != null) {
			int size = dailyTypes.size();
			// Walks the list backwards, so the required types, which getLocalSeekHelps puts last,
			// appear first in the menu, each marked with the required suffix.
			for (int i = size -1; i >= 0; i--) {
				DailyTypeImpl temp = dailyTypes.get(i);
				String isneeded = "";
				if(temp.getIsneeded() == 1){
					isneeded ="(必填)";
				}
				menus.add(new DialogUtils.Menu(temp.getDailytypeid(), temp.getDailytypename()+isneeded));
			}
		}

		// -100 is passed when no type has been chosen yet.
		int checkedItem = -100;
		if (edittext_daily_type.getTag() != null) {
			checkedItem = (Integer) edittext_daily_type.getTag();
		}
		DialogSingleChoice.getInstance("日志类型", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				// The name goes into the text and the id into the tag; setting the text fires
				// OnTextChangedListener, which re-checks the save button.
				edittext_daily_type.setText(obj.name);
				edittext_daily_type.setTag(Integer.valueOf(obj.id));
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Attached only to the type field; changes to the content text arrive through onContentChange
	 * instead.
	 */
	private class OnTextChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {

			// Save is allowed when both the trimmed content and the type text are non-empty, or
			// when an attachment has been added.
			if(contentFrg.getContentEditText().getText().toString().trim().length() != 0 &&
					edittext_daily_type.getText().toString().trim().length() != 0){
				mButtonSave.setEnabled(true);
			}else if(flag_attrAdd_allowUpload){
				mButtonSave.setEnabled(true);
			}else{
				mButtonSave.setEnabled(false);

			}
		}

	}

	class LoadTypeTask extends AsyncTask<String, Void, List<DailyTypeImpl>> {

		/**
		 * Kept as a field so onCancelled can cancel a reply wait that is in progress.
		 */
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<DailyTypeImpl> result) {
			// The form is shown and the progress bar hidden whether or not types were loaded.
			form_container_ll.setVisibility(View.VISIBLE);
			mSavingProgress.setVisibility(View.GONE);
			if (result != null) {
				// Picks the required type with the smallest id. For example, required ids 7 and 3
				// and optional id 1 give 3. If no type is required, nothing is preselected.
				int minId = Integer.MAX_VALUE;
				String typeName = "";
				String isneeded = "";
				for (int i =0; i < result.size(); i++) {
					DailyTypeImpl temp = result.get(i);
					if (temp.getDailytypeid() < minId && temp.getIsneeded() == 1) {
						minId = temp.getDailytypeid();
						typeName = temp.getDailytypename();
						if(temp.getIsneeded() == 1){
							isneeded ="(必填)";
						}else{
							isneeded ="";
						}
					}
				}
				if (minId != Integer.MAX_VALUE) {
					edittext_daily_type.setText(typeName +isneeded);
					edittext_daily_type.setTag(Integer.valueOf(minId));
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<DailyTypeImpl> doInBackground(String... params) {
			// Load-time record 3 supplies the last update time sent to the server; if the record
			// or its time is missing, "1970-01-01" is used.
			ILoadTimeProvider maxTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
			LoadTimeImpl loadTimeImpl = maxTimeProvider.getLoadTimeImpl(3);
			String maxUpdateTime = null;
			if(loadTimeImpl != null){
				maxUpdateTime =  maxTimeProvider.getLoadTimeImpl(3).getMaxtime();
			}
			if (maxUpdateTime == null) {
				maxUpdateTime = "1970-01-01";
			}
			// The remote query runs before the local read, and the local database is what the
			// dialog and preselection use.
			loadRemoteForumPosts(maxUpdateTime);
			List<DailyTypeImpl> list = getLocalSeekHelps();
			return list;
		}

		/**
		 * Splits the stored types into optional and required lists and rebuilds dailyTypes with
		 * the optional ones first, so the field holds the reordered list.
		 */
		private List<DailyTypeImpl> getLocalSeekHelps() {
			IDailyTypeProvider provider = DBHelper.getInstance().getProvider(IDailyTypeProvider.class);
			DbResult<DailyTypeImpl> dbResult = provider.getAllDaily();
			List<DailyTypeImpl> newList= new ArrayList<DailyTypeImpl>();
			dailyTypes = dbResult.getList();
			List<DailyTypeImpl> neededList = new ArrayList<DailyTypeImpl>();
			List<DailyTypeImpl> notNeededList = new ArrayList<DailyTypeImpl>();
			
			if(newList != null){
				for (DailyTypeImpl dailyType: dailyTypes) {
					if (dailyType.getIsneeded() == 1) {
						neededList.add(dailyType);
					}else {
						notNeededList.add(dailyType);
					}
				}
				//必填项放在列表最后面
				newList.addAll(notNeededList);
				newList.addAll(neededList);
			}
			
			dailyTypes = newList;
			return dailyTypes;
		}

		private void loadRemoteForumPosts(String maxUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				DailyTypePacket seekPacket = new DailyTypePacket();
				seekPacket.setType(IQ.IqType.GET);
				DailyTypesInfo types = new DailyTypesInfo();
				types.setMaxTime(maxUpdateTime);
				seekPacket.setDailies(types);

				// The collector is filtered on this packet's id and created before sending, so the
				// matching reply is captured.
				collector = conn.createPacketCollector(new PacketIDFilter(seekPacket	.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(seekPacket);
					// Blocks for up to the Smack reply timeout. Any exception is printed and
					// leaves response null, and finally always releases the collector.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR) {
				} else {
					DailyTypePacket packet = (DailyTypePacket) response;
				}
			}
		}
	}

	private class SaveDailyTask extends AsyncTask<DailyInfo, Void, Boolean> {

		/**
		 * Restores the idle form state: save enabled, normal label, type field editable, progress
		 * hidden.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			mSaveDailyTask = null;
			mButtonSave.setEnabled(true);
			edittext_daily_type.setEnabled(true);
			mButtonSave.setText(R.string.button_save);
			mSavingProgress.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mButtonSave.setEnabled(false);
			mButtonSave.setText(R.string.str_saving);
			edittext_daily_type.setEnabled(false);
			mSavingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			mSaveDailyTask = null;
			mSavingProgress.setVisibility(View.GONE);

			// On success the button shows the success text, and after 1000 ms the screen closes
			// and sends the refresh broadcast with type 0.
			if (result) {
				mButtonSave.setText(R.string.str_save_success);
				mButtonSave.postDelayed(new Runnable() {
					@Override
					public void run() {
						DailyAndPlanSelfDailyAddActivity.this.finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						//刷新
						Intent intent = new Intent("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
						intent.putExtra("FlAG_BROADCAST_TYPE", 0);
						DailyAndPlanSelfDailyAddActivity.this.sendBroadcast(intent);
					}
				}, 1000);
			} else {
				// On failure the button and type field are restored so the user can retry.
				mButtonSave.setEnabled(true);
				edittext_daily_type.setEnabled(true);
				mButtonSave.setText(R.string.button_save);
				mSavingProgress.setVisibility(View.GONE);
				Toast.makeText(DailyAndPlanSelfDailyAddActivity.this, R.string.str_save_failure, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected Boolean doInBackground(DailyInfo... params) {
			// Returns false at once when the session is not both connected and authenticated, with
			// no packet sent.
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return false;
			}

			XMPPConnection connection = xmpp.getConnection();
			// Overwrites the user id with the current XMPP session's id before sending.
			params[0].setUserId(xmpp.getUserId());
			DailyPacket packet = new DailyPacket();
			packet.setType(IQ.IqType.SET);
			packet.setDailies(params[0]);

			// Registered before sendPacket so a fast reply is not lost; the finally block cancels
			// it even if sending throws.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(
					packet.getPacketID()));
			IQ response;
			try {
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				collector.cancel();
			}
			// A timeout (null), an error IQ, a reply of another packet type, or an empty daily
			// list each count as failure.
			if (response == null || response.getType() == IQ.IqType.ERROR
					|| !(response instanceof DailyPacket)
					|| ((DailyPacket) response).getDailies() == null
					|| ((DailyPacket) response).getDailies().isEmpty()) {
				return false;
			} else {
				// The server-assigned id of the first returned daily decides success; zero or
				// negative fails the save.
				long dailyId = ((DailyPacket) response).getDailies().get(0).getDailyId();
				if (dailyId <= 0) {
					return false;
				} else {
					IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
					Date now = new Date(System.currentTimeMillis());
					// The local create time uses the device clock and default locale in
					// "yyyy-MM-dd HH:mm:ss" form; client is fixed at 3.
					SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					DailyInfoImpl dailyImpl = new DailyInfoImpl();
					dailyImpl.setCreateTime(format1.format(now));
					dailyImpl.setContent(params[0].getContent());
					dailyImpl.setDailyDate(sDailyDate);
					dailyImpl.setDailyId(dailyId);
					dailyImpl.setType(params[0].getType());
					dailyImpl.setUserId(params[0].getUserId());
					dailyImpl.setClient(3);

					// The local copy stores the content, type and user id that were sent, together
					// with the server id.
					dailyProvider.updateDaily(dailyImpl);

					return true;
				}
			}
		}
	}

	@Override
	public void onContentChange() {
		if(contentFrg.getContentEditText().getText().toString().trim().length() != 0 && edittext_daily_type.getText().toString().trim().length() != 0){
			mButtonSave.setEnabled(true);
		}else if(flag_attrAdd_allowUpload){
			mButtonSave.setEnabled(true);
		}else{
			mButtonSave.setEnabled(false);
		}
	}

	@Override
	public void onAttrChange(int result) {
		if(result > 0){
			flag_attrAdd_allowUpload = true;
			mButtonSave.setEnabled(true);
		}
	}

}
