/*
 * Shows the thread list of one society, taken from the SocietyInfo passed in the launch intent,
 * with pull-down and pull-up paging, swipe menus for delete, edit and pin, and tap-through to a
 * thread's posts. Loading, deleting, pinning and read-count updates run in task objects that
 * report back through the four listener callbacks this activity implements. The shared refreshType
 * field tells the load callback whether to replace or append rows, and the shared adpaterPosition
 * field tells the delete and read-count callbacks which row to change. Two broadcast receivers and
 * the handleNotification override trigger reloads, a title update or closing the screen when
 * society data changes elsewhere.
 */
package com.cms.activity.activity_society;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.societytask.SocietyDeleteThreadTask;
import com.cms.activity.utils.societytask.SocietyLoadThreadDataTask;
import com.cms.activity.utils.societytask.SocietyTopThreadTask;
import com.cms.activity.utils.societytask.SocietyUpdateThreadReadNumTask;
import com.cms.adapter.SocietyDetailAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyDetaiProvider;
import com.cms.db.ISocietyThreadProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SocietyInfoImpl;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.provider.SocietyDetailProviderImpl;
import com.cms.db.provider.SocietyThreadProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.ArrayList;
import java.util.List;

public class SocietyThreadActivity extends SocietyBaseActivity implements SocietyLoadThreadDataTask.OnSocietyThreadLoadCompleteListener,
						SocietyDeleteThreadTask.OnDeleteThreadCompleteListener,SocietyUpdateThreadReadNumTask.OnUpdateReadNumCompleteListener,
						SocietyTopThreadTask.OnTopThreadCompleteListener{
	private UIHeaderBarView header;
	private PullToRefreshSwipeMenuListView listAssociation;
	private SocietyDetailAdapter associationDetailAdapter;
	/**
	 * Set to REFRESH_TYPE_DOWN or REFRESH_TYPE_UP just before each remote load;
	 * onSocietyThreadLoadComplete reads it to choose between replacing and appending rows.
	 */
	private int refreshType;
	public static final int REFRESH_TYPE_DOWN=0;
	public static final int REFRESH_TYPE_UP=1;
	private SocietyLoadThreadDataTask societyLoadThreadDataTask;
    /**
     * Row index recorded by the last item tap or swipe-menu tap; the delete confirmation and the
     * delete and read-count callbacks act on this row, so a newer tap before a task finishes moves
     * their target.
     */
    private int adpaterPosition;
    private SocietyUpdateThreadReadNumTask societyUpdateThreadReadNumTask;
    private SocietyTopThreadTask societyTopThreadTask;
    private final Context context = this;
    private ImageFetcher imageFetcher;
	private SocietyDeleteThreadTask societyDeleteThreadTask;
	private SocietyInfo societyInfo;
	public static final String SOCIETY="society";
    private SocietyUserInfo myInfo;
    /**
     * Manager flag from the "ismanager" intent extra; 1 grants the swipe menu through hasPower.
     */
    private int isManager;
    /**
     * Registered for "society_change" and "ACTION_NOTIFICATION_SOCIETY"; the notification action
     * goes to handleNotification, and any other action re-reads the society row from the database
     * to refresh the name, type id and header title.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction() != null
					&& arg1.getAction().equals(
							"ACTION_NOTIFICATION_SOCIETY")) {
				NotificationInfoImpl info = (NotificationInfoImpl) arg1
						.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
				handleNotification(info);
			} else if(societyInfo!=null){
				SocietyDetailProviderImpl societyImpl= (SocietyDetailProviderImpl) DBHelper
						.getInstance().getProvider(ISocietyDetaiProvider.class);
				DbResult<SocietyInfoImpl> result=societyImpl.getSociety(societyInfo.getSocietyid());
				// No stored row for this society id means the cached name and title are left as
				// they are.
				if(result.getList()==null||result.getList().size()==0)
					return;
				SocietyInfoImpl societyInfoImpl=result.getList().get(0);
				if(societyInfoImpl!=null){
					societyInfo.setSocietyname(societyInfoImpl.getSocietyname());
					societyInfo.setTypeid(societyInfoImpl.getTypeid());
					header.setTitle(societyInfo.getSocietyname());
				}
			
			}
		}
    };
    public static final String RECIEVER_ACTION_REFRESH="reciver_action_refreshList";
    /**
     * Any broadcast of RECIEVER_ACTION_REFRESH forces a full pull-down reload, replacing the
     * adapter contents.
     */
    private BroadcastReceiver receiverRefresh=new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent arg1) {
		        refreshType=REFRESH_TYPE_DOWN;
                societyLoadThreadDataTask.loadRemotePullDownData(societyInfo.getSocietyid());
		}
   };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_thread);
		// societyInfo must be read before initView and initData, because the title and hasPower
		// both use it.
		societyInfo=(SocietyInfo)getIntent().getSerializableExtra(SOCIETY);
		myInfo=BaseApplication.societyUserInfo;
		imageFetcher=ImageFetcherFectory.getHttpImageFetcher(this);
		refreshType=REFRESH_TYPE_DOWN;
		isManager=getIntent().getIntExtra("ismanager", 0);
		IntentFilter filter = new IntentFilter("society_change");
		filter.addAction("ACTION_NOTIFICATION_SOCIETY");
		// Both receivers are registered before the views exist and are unregistered in onDestroy.
		registerReceiver(receiver,filter);
		registerReceiver(receiverRefresh,new IntentFilter(RECIEVER_ACTION_REFRESH));
		initView();
		initData();
		initEvent();
		// The load task is created only when a society was passed in; the pull, pin and refresh
		// handlers call it without a null check, while handleNotification checks for null first.
		if(societyInfo!=null){
			societyLoadThreadDataTask=new SocietyLoadThreadDataTask(this);
			societyLoadThreadDataTask.loadLocalAllData(societyInfo.getSocietyid());
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void initEvent() {
		listAssociation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				refreshType=REFRESH_TYPE_DOWN;
				// Pull-down asks for the newest page; the result replaces the whole list.
				societyLoadThreadDataTask.loadRemotePullDownData(societyInfo.getSocietyid());//下拉刷新
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Pull-up paging runs only when the adapter holds more than one item; otherwise
				// the gesture does nothing here and the spinner is not cleared by a load callback.
				if(associationDetailAdapter.getCount()>1){
					refreshType=REFRESH_TYPE_UP;
					societyLoadThreadDataTask.loadRemotePullUpData(societyInfo.getSocietyid());//上拉刷新
				}
			}
			
		});
		
		listAssociation.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				List<SwipeMenuItem> menuItems=menu.getMenuItems();
				// Stored before dispatch so that deleteThread, which takes no position, and
				// onDeleteThreadComplete act on this row.
				adpaterPosition=position;
				if(menuItems!=null){
					int clickMenuId=menuItems.get(index).getId();
					if(clickMenuId==MENU_DELETE){
						deleteThread();
					}
					else if(clickMenuId==MENU_MODIFY){
						motifyThread( position);
					}
					else if(clickMenuId==MENU_TOP||clickMenuId==MENU_TOP_CANCLE){
						topThread(position, clickMenuId);
					}
				}
				return true;
			}
		});
		
		listAssociation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				adpaterPosition=position;
				// The tapped list position is shifted down by one to get the adapter index here,
				// while adpaterPosition keeps the unshifted value.
				SocietyThreadInfoImpl thread=(SocietyThreadInfoImpl)associationDetailAdapter.getItem(position-1);
				Intent intent=new Intent(context,SocietyPostListActivity.class);
				intent.putExtra("subjectImpl", (SocietyThreadInfoImpl)associationDetailAdapter.getItem(position-1));;
				SocietyThreadActivity.this.startActivity(intent);
				// The read-count task is created once and reused for later taps.
				if(societyUpdateThreadReadNumTask==null)
					societyUpdateThreadReadNumTask=new SocietyUpdateThreadReadNumTask(SocietyThreadActivity.this);
				societyUpdateThreadReadNumTask.execute(thread.getThreadid());
				// The database is touched only when the thread still shows new posts; the
				// in-memory count is then cleared and the adapter redrawn so the badge disappears
				// at once.
				if(thread.getNewNums()!=0)
					 updateNewPostNum(thread.getThreadid());
				thread.setNewNums(0);
				associationDetailAdapter.notifyDataSetChanged();
			}
			
		});
	}
	/**
	 * True when the intent marked the user as manager or the society's master id equals the
	 * logged-in XMPP user id; it decides whether rows get a swipe menu.
	 */
	private boolean hasPower(){
		return isManager==1||societyInfo.getMaster()==XmppManager.getInstance().getUserId();
	}
	/**
	 * 删除帖子
	 */
	private void deleteThread() {
		// The delete prompt is the resource string formatted with an empty argument.
		String title=String.format(context.getResources().getString(R.string.str_society_delete_thread),"");
		DialogTitleWithContent.getInstance("提示",title, new DialogTitleWithContent.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick() {
				if(societyDeleteThreadTask==null){
					societyDeleteThreadTask=new SocietyDeleteThreadTask(SocietyThreadActivity.this,SocietyThreadActivity.this);
				}
				// Reads the thread id from adpaterPosition at the moment the user confirms, not
				// when the dialog opened.
				societyDeleteThreadTask.execute((((SocietyThreadInfoImpl)associationDetailAdapter.getItem(adpaterPosition)).getThreadid()));
			}
		}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}
	/**
	 * 修改帖子
	 */
	private void motifyThread(int position) {
		Intent intent=new Intent(this,SocietyAddSubjectActivity.class);
		// The edit screen receives a SocietyThreadInfo built by convertToThreadInfo rather than
		// the adapter's own item.
		SocietyThreadInfo temp=convertToThreadInfo((SocietyThreadInfoImpl)associationDetailAdapter.getItem(position));
		intent.putExtra("society_thread",temp );
		intent.putExtra("societyid", temp.getSocietyid());
		startActivity(intent);
	}
	
	/**
	 * 置顶帖子
	 */
	private void topThread(final int position, int type) {
		adpaterPosition=position;
		// The prompt text is picked by the tapped menu id; confirming sends the opposite of the
		// thread's current istop, so 1 becomes 0 and 0 becomes 1.
		DialogTitleWithContent.getInstance("提示", type==MENU_TOP_CANCLE?"确定要置顶该主题吗？":"确定要取消置顶吗？", new DialogTitleWithContent.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick() {
				SocietyThreadInfoImpl thread=(SocietyThreadInfoImpl) associationDetailAdapter.getItem(position);
				if(societyTopThreadTask==null)
					societyTopThreadTask=new SocietyTopThreadTask(SocietyThreadActivity.this,SocietyThreadActivity.this);
				societyTopThreadTask.execute(thread.getThreadid(),thread.getIstop()==1?0:1);
			}
		}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	private void initData() {
		// Edit rights are handed to the adapter as well, and the swipe menu is attached only when
		// hasPower is true.
		associationDetailAdapter=new SocietyDetailAdapter(this, hasPower(), imageFetcher);
		listAssociation.setAdapter(associationDetailAdapter);
		if(hasPower())
			listAssociation.getRefreshableView().setMenuCreator(getSwipeMenuCreator());
		// Mode.BOTH enables both the pull-down and pull-up gestures handled in initEvent.
		listAssociation.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initView() {
		header = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				SocietyThreadActivity.this.finish();
				// Custom slide-out animation played as the activity finishes.
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
		});
		if(societyInfo!=null)
			header.setTitle(societyInfo.getSocietyname());
		// The new-thread button shows when no society user info is loaded or the user's isnotreply
		// flag is 0, and is hidden otherwise; getListener applies the same rule when the state
		// changes later.
		if(myInfo==null||myInfo.getIsnotreply()==0){
			header.getButtonLast().setVisibility(View.VISIBLE);
			header.getButtonLast().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(SocietyThreadActivity.this,SocietyAddSubjectActivity.class);
					intent.putExtra("societyid", societyInfo.getSocietyid());
					startActivity(intent);
				}
			});
		}
		else 
			header.getButtonLast().setVisibility(View.GONE);
		header.getButtonNext().setVisibility(View.VISIBLE);
		header.getButtonNext().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SocietyThreadActivity.this,SocietyDetailActivity.class);
				intent.putExtra("society", societyInfo);
				intent.putExtra("notshowjoin", true);
				intent.putExtra("ismanager",isManager);
				startActivity(intent);	
			}
		});
		listAssociation = (PullToRefreshSwipeMenuListView)findViewById(R.id.listAssociation);
		// Image loading is paused while the list scrolls or flings and resumed once it is idle.
		listAssociation.setOnScrollListener(new AbsListView.OnScrollListener () {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					imageFetcher.setPauseWork(false);
				else 
					imageFetcher.setPauseWork(true);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {		
			}
			
		});
		listAssociation.setEmptyView(findViewById(R.id.tvEmptyView));
	}
	@Override
	public void onSocietyThreadLoadComplete(
			ArrayList<SocietyThreadInfoImpl> result) {
		// The refresh spinner is stopped before the empty check, so an empty or null result clears
		// it but leaves the current rows untouched.
		listAssociation.onRefreshComplete();
		if(result==null||result.size()==0){
			return;
		}
		if(refreshType==REFRESH_TYPE_DOWN)
			associationDetailAdapter.addReplace(result);
		else 
			associationDetailAdapter.addAll(result);
	}
	@Override
	public void onDeleteThreadComplete(boolean isDeleteSuccess) {
		Toast.makeText(this, isDeleteSuccess?"删除成功":"删除失败", Toast.LENGTH_SHORT).show();
		// Removes the row at adpaterPosition only after the server reports success; a failure just
		// shows the toast.
		if(isDeleteSuccess)
			associationDetailAdapter.remove(adpaterPosition);
		
	}

	@Override
	public void onUpdateReadNumComplete(boolean isSuccess) {
		if(isSuccess){
			// Bumps the read count of the row last tapped, as recorded in adpaterPosition.
			associationDetailAdapter.changeReadNum(adpaterPosition);
		}
	}

	@Override
	public void onTopThreadComplete(boolean isSuccess) {
		if(isSuccess){
			// Pinning changes the list order, so the whole list is reloaded through a pull-down
			// load instead of editing one row.
			refreshType=REFRESH_TYPE_DOWN;
			societyLoadThreadDataTask.loadRemotePullDownData(societyInfo.getSocietyid());
		}
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(receiverRefresh);
		// Each task may still be null if the matching action never ran, hence the checks before
		// cancelling.
		if(societyLoadThreadDataTask!=null)
			societyLoadThreadDataTask.cancleTask();
		if(societyUpdateThreadReadNumTask!=null)
			societyUpdateThreadReadNumTask.cancleTask();
		if(societyTopThreadTask!=null)
			societyTopThreadTask.cancleTask();
		super.onDestroy();
	}
	
	/**
	 * Copies only attachment ids, title, society id, thread id and contents; other fields of the
	 * source item are not carried to the edit screen.
	 */
	private SocietyThreadInfo convertToThreadInfo(SocietyThreadInfoImpl temp){
		SocietyThreadInfo result=new SocietyThreadInfo();
		result.setAttids(temp.getAttids());
		result.setTitle(temp.getTitle());
		result.setSocietyid(temp.getSocietyid());
		result.setThreadid(temp.getThreadid());
		result.setContents(temp.getContents());
		return result;
	}
	/**
	 * Menu item ids used by getSwipeMenuCreator and matched in the menu click handler.
	 */
	public static final int MENU_DELETE=1;
	public static final int MENU_MODIFY=2;
	public static final int MENU_TOP=3;
	public static final int MENU_TOP_CANCLE=4;
	private SwipeMenuCreator getSwipeMenuCreator(){
		SwipeMenuCreator creator=new SwipeMenuCreator() {
			@Override
			public <T> void create(SwipeMenu menu,T adapterItem) {
				// Only SocietyThreadInfoImpl items get a menu: delete, edit and a pin toggle, each
				// 70 dp wide.
				if(adapterItem instanceof SocietyThreadInfoImpl){
					SocietyThreadInfoImpl threadInfo=(SocietyThreadInfoImpl) adapterItem;
					SwipeMenuItem deleteItem=new SwipeMenuItem(context);
					deleteItem.setId(MENU_DELETE);
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
					deleteItem.setWidth(Util.dp2Pixel(context, 70));
					deleteItem.setIcon(R.drawable.ic_delete);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
					SwipeMenuItem motifyItem=new SwipeMenuItem(context);
					motifyItem.setId(MENU_MODIFY);
					motifyItem.setBackground(new ColorDrawable(Color.parseColor("#2FCC71")));
					motifyItem.setWidth(Util.dp2Pixel(context, 70));
					motifyItem.setIcon(R.drawable.edit_selector);
					motifyItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(motifyItem);
					// A pinned thread (istop 1) gets the MENU_TOP id with the cancel-pin icon; any
					// other value gets MENU_TOP_CANCLE with the pin icon.
					if(threadInfo.getIstop()==1){
						SwipeMenuItem topItem=new SwipeMenuItem(context);
						topItem.setId(MENU_TOP);
						topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
						topItem.setWidth(Util.dp2Pixel(context, 70));
						topItem.setIcon(R.drawable.icon_cancel_zhiding);
						topItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(topItem);
					}
					else{
						SwipeMenuItem topItem=new SwipeMenuItem(context);
						topItem.setId(MENU_TOP_CANCLE);
						topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
						topItem.setWidth(Util.dp2Pixel(context, 70));
						topItem.setIcon(R.drawable.icon_zhiding);
						topItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(topItem);
					}
				}
			}
		};
		return creator;
	}
	/**
	 * Persists the cleared new-post count for this thread through the thread provider.
	 */
	private void updateNewPostNum(long threadId){
		SocietyThreadProviderImpl threadImpl = (SocietyThreadProviderImpl) DBHelper
				.getInstance().getProvider(
						ISocietyThreadProvider.class);
		threadImpl.updateThreadNewPostNum( threadId);
	}
	@Override
	protected void handleNotification(NotificationInfoImpl info) {
		super.handleNotification(info);
		String operation=info.getJsonMessage().getOperate();
		// Any thread, post or comment change triggers a pull-down reload, but only when the
		// message's society id matches this screen.
		if("CreateThread".equalsIgnoreCase(operation)
				||"EditThread".equalsIgnoreCase(operation)
				||"DelThread".equalsIgnoreCase(operation)
				||"UpdateIsTop".equalsIgnoreCase(operation)
					||"AddPost".equalsIgnoreCase(operation)
					||"DelPost".equalsIgnoreCase(operation)
					||"AddComment".equalsIgnoreCase(operation)
					||"DelComment".equalsIgnoreCase(operation)
					){
			if(societyInfo.getSocietyid()==info.getJsonMessage().societyId){
				if(societyLoadThreadDataTask!=null){
					refreshType=REFRESH_TYPE_DOWN;
					societyLoadThreadDataTask.loadRemotePullDownData(societyInfo.getSocietyid());
				}
			}
		}
		else if("DelSociety".equalsIgnoreCase(operation)){
			// A deleted society closes the screen; this case compares the notification's data id,
			// not the message's society id.
			if(societyInfo.getSocietyid()==info.getDataId()){
				finish();
			}
		}
	}
	@Override
	protected int getSocietyId() {
		// Returns 0 when the activity was opened without a society.
		return societyInfo==null?0:societyInfo.getSocietyid();
	}
	@Override
	protected OnReplyStateChangeListener getListener() {
		return new OnReplyStateChangeListener() {
			
			@Override
			public void onOnReplyStateChangeListener() {
				boolean able;
				// Reads the reply flag from the application-wide society user info on each state
				// change and shows or hides the new-thread button to match, re-attaching its click
				// handler when shown.
				if(BaseApplication.societyUserInfo.getIsnotreply()==0)
					able=true;
				else able=false;
				if(able){
					header.getButtonLast().setVisibility(View.VISIBLE);
					header.getButtonLast().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(SocietyThreadActivity.this,SocietyAddSubjectActivity.class);
							intent.putExtra("societyid", societyInfo.getSocietyid());
							startActivity(intent);
						}
					});
				}
				else 
					header.getButtonLast().setVisibility(View.GONE);
			}
		};
	}
}
