/*
 * Loads the list of resource types over XMPP in the background, then builds the search dialog and
 * the list fragment from it. onCreate reads the target user from the intent, disables the search
 * controls and starts LoadResponsiveTypeTask. The task's onPostExecute enables those controls,
 * creates searchDialog and responsiveFragment, and only then calls initEvent. Every listener that
 * uses those two objects is therefore registered after they exist. onDoSearch swaps a search
 * result fragment over the list container; the original list stays underneath it.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cms.activity.fragment.ResponsiveFragment;
import com.cms.activity.fragment.ResponsiveSearchResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveTypePacket;
import com.cms.xmpp.packet.model.RestypeInfo;
import com.cms.xmpp.packet.model.RestypesInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ResponsiveActivity extends BaseFragmentActivity implements ResponsiveSearchDialog.OnDoSearchListener {
	/**
	 * 用户信息
	 */
	public static final String PARAMS_USER_ID = "userId";
	public static final String PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME";
	public static final String PARAMS_USER_SEX = "MOS_PARAMS_USER_SEX";
	public static final String PARAMS_TYPE_INFOS = "restypeInfoList";
	public static final String PARAMS_USER_LEVEL = "PARAMS_USER_LEVEL";
	private FragmentManager fmanger;
	private UIHeaderBarView mHeader;

	private ResponsiveSreach sreach;
	private ResponsiveFragment responsiveFragment;
	private FrameLayout rootView;
	private ResponsiveSearchDialog searchDialog;
	private int iUserId;
	/**
	 * Nothing in this class reassigns mLevel, so -1 is the level passed to the search dialog and
	 * to the senior search screen.
	 */
	private int mLevel = -1;
	private List<RestypeInfo> restypeInfoList;

	/**
	 * 用户ID
	 */
	private int userId;
	private String userName;
	private int userSex;
	private WorkRequestHelpSearchView searchView;
	private EditText worktask_search_keyword;
	private RelativeLayout title_rl;

	private LoadResponsiveTypeTask loadResponsiveTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_responsive);

		fmanger = getSupportFragmentManager();
		sreach = new ResponsiveSreach();
		
		Intent intent = getIntent();
		iUserId = XmppManager.getInstance().getUserId();
		// Falls back to the logged-in XMPP user's id when the caller passes no user id.
		userId = intent.getIntExtra(PARAMS_USER_ID, iUserId);
		userName = intent.getStringExtra(PARAMS_USER_NAME);
		userSex = intent.getIntExtra(PARAMS_USER_SEX, 0);
		
		
		initView();
		
		loadResponsiveTask = new LoadResponsiveTypeTask();
		loadResponsiveTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The "last" button stays hidden until the type list has loaded; onPostExecute makes it
		// visible.
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);
		title_rl = (RelativeLayout) findViewById(R.id.to_search_bar_rl);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		worktask_search_keyword = (EditText) findViewById(R.id.search_keyword_et);
		// Keyword input is disabled until onPostExecute enables it, so typing cannot reach
		// responsiveFragment before it is created.
		worktask_search_keyword.setEnabled(false);
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);

	}
	

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the background thread. The direct onCancelled call cancels the
		// collector, which ends a pending nextResult wait instead of letting it run to the reply
		// timeout.
		if(loadResponsiveTask != null){
			loadResponsiveTask.cancel(true);
			loadResponsiveTask.onCancelled();
		}
		super.onDestroy();
	}

	/**
	 * Called only from onPostExecute. Moving it earlier would let these listeners dereference a
	 * null searchDialog or responsiveFragment.
	 */
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			private boolean isPopViewShow;

			@Override
			public void onButtonPrevClick(View view) {
				ResponsiveActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				// Toggles the popup: it is shown anchored to rootView when hidden, otherwise
				// dismissed.
				isPopViewShow = searchDialog.isShowing();
				if (searchDialog != null && !isPopViewShow) {
					isPopViewShow = searchDialog.show(rootView);
				} else {
					searchDialog.dismissPopUpWindow();
					isPopViewShow = false;
				}
			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ResponsiveActivity.this,
						ResponsiveNewActivity.class);
				intent.putExtra(PARAMS_USER_ID, userId);
				intent.putExtra(PARAMS_USER_NAME, userName);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
			@Override
			public void onTextChanged(String keyword) {
				// Each text change re-filters the list fragment with the current keyword.
				responsiveFragment.queryByKeyword(keyword);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onButtonClick() {
				Intent intent = new Intent(ResponsiveActivity.this,
						ResponsiveSeniorSearchActivity.class);
				intent.putExtra(PARAMS_USER_ID, userId);
				intent.putExtra(PARAMS_USER_NAME, userName);
				intent.putExtra(PARAMS_USER_SEX, userSex);
				intent.putExtra(PARAMS_USER_LEVEL, mLevel);
				// The cast lets the list travel as a Serializable extra. It holds only while
				// restypeInfoList is an ArrayList or null.
				intent.putExtra(PARAMS_TYPE_INFOS,
						(ArrayList<RestypeInfo>) restypeInfoList);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search popup; the activity finishes only when no popup is
		// showing.
		if (searchDialog != null && searchDialog.isShowing()) {
			searchDialog.dismissPopUpWindow();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
	}

	@Override
	public void onDoSearch(ResponsiveSearchDialog.QueryParams queryParams) {
		// Pops and removes any earlier result fragment first, so at most one fragment tagged
		// "search_list_frg" sits over the list at a time.
		Fragment frg = fmanger.findFragmentByTag("search_list_frg");
		if (frg != null) {
			fmanger.popBackStack();
			FragmentTransaction ft = fmanger.beginTransaction();
			ft.remove(frg);
			ft.commit();
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("queryParams", queryParams);
		ResponsiveSearchResultFragment resultFragment = new ResponsiveSearchResultFragment();
		resultFragment.setArguments(bundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.add(R.id.list_container, resultFragment, "search_list_frg");
		// Adding to the back stack means Back removes the results and returns to the original
		// list.
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * 查询条件
	 */
	public static class ResponsiveSreach implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * Query criteria handed to ResponsiveFragment; every field except the paging pair is a
		 * string and left null by default.
		 */
		public String userid;
		public String typeid;
		public String addtimes;
		public String addtimee;
		public String keyword;
		public String rstate;
		public String client;
		public String myrole;
		/**
		 * Paging starts at page 1 with 15 rows per page.
		 */
		public int page = 1;
		public int size = 15;
	}
	
	
	class LoadResponsiveTypeTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Shared between the background thread and onCancelled so a cancel can release a collector
		 * that is still waiting.
		 */
		PacketCollector collector = null;
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread even when the load failed. restypeInfoList then stays null,
			// and null is what the dialog and fragment receive.
			mHeader.setButtonLastVisible(true);
			worktask_search_keyword.setEnabled(true);
			searchDialog = new ResponsiveSearchDialog(
					ResponsiveActivity.this, mLevel, userId, title_rl, restypeInfoList);
			responsiveFragment = ResponsiveFragment.newInstance(sreach,(ArrayList<RestypeInfo>) restypeInfoList);
			FragmentTransaction ft = fmanger.beginTransaction();
			ft.replace(R.id.list_container, responsiveFragment); 
			// Commits even if the activity state was already saved, since this completion can
			// arrive after onSaveInstanceState.
			ft.commitAllowingStateLoss();
			
			initEvent();
			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {

			loadTypeInfoFromRemote();
			return null;
		}
		
		private void loadTypeInfoFromRemote() {
			
			XmppManager xmpp = XmppManager.getInstance();
			// Without a connected and authenticated session the method returns without sending,
			// leaving restypeInfoList unchanged.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if(xmpp.isConnected() && xmpp.isAuthenticated()){
				
				XMPPConnection connection = xmpp.getConnection();
				IQ response = null;
				ResponsiveTypePacket packet = new ResponsiveTypePacket();
				RestypesInfo item = new RestypesInfo();
				packet.addItem(item);
				try {
					// The collector is registered before sending so the reply cannot be missed. It
					// matches only the reply carrying this packet's ID, and nextResult returns
					// null if the reply timeout passes.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						// Cancelling in finally unregisters the collector whether the wait
						// succeeded, timed out or threw.
						collector.cancel();
					}
				}
				if (response == null
						|| response.getType() == IQ.IqType.ERROR) {
					return;
				} else {
					ResponsiveTypePacket userPacket = (ResponsiveTypePacket) response;
					if (userPacket.getItemCount() > 0) {
						RestypesInfo restypesInfo = userPacket.getItems().get(0);
						// Only a non-empty list replaces restypeInfoList; an empty one leaves the
						// previous value.
						if (restypesInfo.getRestypeInfo().size() > 0) {
							restypeInfoList = restypesInfo.getRestypeInfo();
						}
					}
				}
			}
			
		}
		
	}

}
