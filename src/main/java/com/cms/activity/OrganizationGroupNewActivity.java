/*
 * Shows the signed-in user's friend groups and their members in a pull-to-refresh expandable list,
 * and lets the user add, rename, delete and clear groups and add or remove members. LoadGroupsTask
 * asks the XMPP server for the groups, then fetches online status and stamps it onto the members,
 * and the UI thread hands both lists to the adapter. Every change goes through OperateGroupTask,
 * which sends one IQ SET group packet and, on success, starts a fresh load. mLoadGroupsTask is a
 * single shared slot: a load starts only while it is null, and the task clears it when it finishes
 * or is cancelled. mEditGroupId carries the target group across the round trip to the user-picker
 * activity.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.fragment.OrgGroupBaseContextMenu;
import com.cms.adapter.GroupAdapter;
import com.cms.adapter.GroupNewAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogFragmentChat;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IGroupFriendProvider;
import com.cms.db.IGroupProvider;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.GroupFriendInfo;
import com.cms.xmpp.packet.model.GroupInfo;
import com.cms.xmpp.packet.model.GroupsInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class OrganizationGroupNewActivity extends BaseFragmentActivity {
	/**
	 * Decides corporate-club behaviour: the header title and which personal-detail screen a member
	 * click opens.
	 */
	private MainType				mainType;
	private PullToRefreshExpandableListView		mGroupListView;
	private GroupNewAdapter			mGroupAdapter;
	private View					mView;
	private				UIHeaderBarView			mHeader;
	/**
	 * The load currently running, or null. Callers start a new load only when this is null, and
	 * the task resets it to null in onPostExecute or onCancelled, so at most one load started here
	 * runs at a time.
	 */
	private LoadGroupsTask			mLoadGroupsTask;

	/**
	 * The guide overlay and its image are shown only on the first visit; see showOperationGuide.
	 */
	private LinearLayout			guideContainer;
	private ImageView				ivOperationGuide;
	
	@Override
	protected void onDestroy() {
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a load that
		// finishes after the activity is gone does not push data into the adapter.
		if (mLoadGroupsTask != null) {
			mLoadGroupsTask.cancel(true);
		}
		super.onDestroy();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainType = MainType.getObj();
		// The inflated root is kept in mView because it is the anchor view for most tips shown
		// later.
		mView=View.inflate(this, R.layout.activity_organization_group, null);
		setContentView(mView);
		
        // initContext must run before initEvents, since the listeners are attached to the header,
        // list and adapter that initContext creates.
        initContext();
        initEvents();
        
        showOperationGuide();
        
        // The first load is deferred by 500 ms. The null check stops a second task from starting
        // if a pull-to-refresh already began during the delay. Passing true makes doInBackground
        // fetch the groups from the server.
        mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLoadGroupsTask == null){
			        mLoadGroupsTask = new LoadGroupsTask();
			        mGroupListView.setRefreshing();
			        mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, true);
		        }
			}
		}, 500);
    }
    
    private void initContext(){
    	DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 42 dp to pixels, with +1 before the int cast so the truncation rounds up. For
        // example, density 2.625 gives 110.25 + 1 = 111.25, which becomes 111.
        mGroupAdapter = new GroupNewAdapter(this, (int)(42 * dm.density + 1));
        
        // header bar
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);        
        // The title is replaced only in corporate-club mode; otherwise the layout's own title
        // stays.
        if (mainType.isCorporateClub())
        	mHeader.setTitle("好友分组");
        
        // about list view
        mGroupListView = (PullToRefreshExpandableListView) findViewById(R.id.pulllist_group_users);
        guideContainer = (LinearLayout)findViewById(R.id.guideContainer);
        ivOperationGuide = (ImageView)findViewById(R.id.ivOperationGuide);
        
        mGroupListView.setAdapter(mGroupAdapter);
    }
    
    /**
     * Group chosen for adding members while the user picker is open; -1 means none. It is set
     * before startActivityForResult and reset in onActivityResult.
     */
    private int mEditGroupId = -1;
    
    private void initEvents() {
        // header
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                DialogFragmentChat dialog = DialogFragmentChat.getInstance("添加分组", "",
                        new DialogFragmentChat.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick(String obj) {
                                // Rejects null, empty and whitespace-only input. Only the trimmed
                                // name is sent, so "  Team " creates "Team".
                                if (obj == null || obj.length() == 0 || obj.toString().trim().length() == 0) {
                                    DialogUtils.showTips(mGroupListView, R.drawable.abc_popupwindow_icon_error, "分组名称不能为空！");
                                } else {
                                    addNewGroup(obj.toString().trim());
                                }
                            }
                        });
                dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });

        // group item click to show details of persons under the group
        mGroupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// Returning true below marks the click as handled, so groups never expand in
				// place; their members are shown in GroupPersonsActivity instead.
				GroupInfoImpl ginfo = mGroupAdapter.getGroup(groupPosition);
				Intent iti = new Intent(OrganizationGroupNewActivity.this, GroupPersonsActivity.class);
				iti.putExtra("groupInfoImpl", ginfo);
				startActivity(iti);
				return true;
			}
		});
        
        // Regsiter for context menu
        mGroupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	ExpandableListView listView = (ExpandableListView)parent;
            	// The long-click position is a flat row index. Converting it to a packed position
            	// yields the type, group and child; for a group row the child comes back as -1,
            	// which showItemContextMenu uses to tell group rows from member rows.
            	long packedPosition = listView.getExpandableListPosition(position);
            	
            	int type = ExpandableListView.getPackedPositionType(packedPosition);
            	int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            	int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            	
            	// Rows that are neither group nor child, such as headers, get no menu. The long
            	// click is still consumed, so no other long-click handling runs.
            	if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP
            			|| type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            		showItemContextMenu(view, groupPosition, childPosition);
	            }
                return true;
            }
        });
        
        // 单击编辑回调
        mGroupAdapter.setOnGroupEditClickListener(new GroupAdapter.OnGroupEditClickListener() {
			@Override
			public void onEditClick(View parent, int position) {
				editItem(parent, position);
			}

			@Override
			public void onDeleteClick(View parent, int position) {
				deleteItem(parent, position);
			}

			@Override
			public void onAddClick(View parent, int position) {
				addItem(parent, position);
			}
		});

		// 好友详情跳转
        mGroupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				PersonInfo info = mGroupAdapter.getChild(groupPosition, childPosition);
				
				Intent intent=new Intent();
				int myId = XmppManager.getInstance().getUserId();
				// Tapping your own entry broadcasts an action instead of opening a detail screen.
				if(myId == info.getUserId()){
					intent.setAction("mos.action.goto.personal");
					sendBroadcast(intent);
				}else{
					if(mainType.isCorporateClub()){
						intent.setClass(OrganizationGroupNewActivity.this, CorpPersonalDetailActivity.class);
					}else{
						intent.setClass(OrganizationGroupNewActivity.this, PersonalDetailActivity.class);
					}
					// The detail screen reads the member's user id from this extra key.
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", info.getUserId());
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
				// Returns false, so the click is not reported as consumed.
				return false;
			}
		});
        
        // set on refresh listener
        mGroupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull while a load is already running starts nothing; the running task ends the
                // refresh spinner itself when it completes.
                if (mLoadGroupsTask == null) {
                    mLoadGroupsTask = new LoadGroupsTask();
                    mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, true);
                }
            }
        });
    }
    
    /**
     *  长按对话框
     * @param parent
     * @param groupPosition
     * @param childPosition
     */
    private void showItemContextMenu(View parent, final int groupPosition, final int childPosition) {
    	// Group rows get Edit then Delete; member rows (child index ≥ 0) get only Delete.
    	List<Integer> menuItemIds = new ArrayList<Integer>();
    	if (childPosition < 0)
    		menuItemIds.add(R.id.textview_content_menu_edit);
		menuItemIds.add(R.id.textview_content_menu_delete);
		
    	OrgGroupBaseContextMenu contextMenu = new OrgGroupBaseContextMenu(this, 
    			menuItemIds.toArray(new Integer[menuItemIds.size()]));
		
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group id is read from the adapter when the item is clicked and narrowed from
				// long to int. Every case below works on this id.
				final int groupId = (int)mGroupAdapter.getGroupId(groupPosition);
				
				switch (v.getId()) {
				case R.id.textview_content_menu_add:
				{
					// Stores the target group before opening the picker; onActivityResult reads it
					// to know which group the chosen users join.
					mEditGroupId = groupId;
					
					Intent intent = new Intent(OrganizationGroupNewActivity.this, SelectUserNewActivity.class);
					startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				}
				case R.id.textview_content_menu_edit:
				{
					// The current name is captured so that submitting the same name sends no
					// request.
					final String groupName = mGroupAdapter.getGroup(groupPosition).getGroupName();
					
			        DialogFragmentChat dialog = DialogFragmentChat.getInstance("编辑分组", groupName, 
							new DialogFragmentChat.OnSubmitClickListener() {
				                @Override
				                public void onSubmitClick(String obj) {
				                    if (obj == null || obj.toString().trim().length() == 0) {
				                        DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error, "分组名称不能为空");
				                    } else if (!obj.toString().trim().equals(groupName)){
				                    	renameGroup(groupId, obj.toString().trim());
				                    }
				                }
				            });
					dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
					
					break;
				}
				case R.id.textview_content_menu_clear:
				{
			        DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("清空分组", 
			        		"是否清空分组【" + mGroupAdapter.getGroup(groupPosition).getGroupName()  + "】",
			        		new DialogTitleWithContent.OnSubmitClickListener(){
			            @Override
			            public void onSubmitClick() {
			            	// Clearing empties the group on the server and keeps the group itself
			            	// (the isEmpty flag in OperateGroupTask).
			            	clearGroup(groupId);
			            }
			        });
			        dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
			        
					break;
				}
				case R.id.textview_content_menu_delete:
				{
					// A negative child index means the long press was on a group row, so the whole
					// group is deleted; otherwise one member is removed from this group.
					if (childPosition < 0)
					{
						DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("删除分组", 
								"是否删除分组【" + mGroupAdapter.getGroup(groupPosition).getGroupName() + "】", 
								new DialogTitleWithContent.OnSubmitClickListener(){
					            @Override
					            public void onSubmitClick() {
					            	deleteGroup(groupId);
					            }
					    });
					    dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
					}
					else
					{
						DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("删除用户", 
								"是否从分组中删除【" + mGroupAdapter.getChild(groupPosition, childPosition).getUserName() + "】", 
								new DialogTitleWithContent.OnSubmitClickListener(){
					            @Override
					            public void onSubmitClick() {
					            	// The member's user id comes from the adapter's child id,
					            	// narrowed to int and passed as a one-element varargs list.
					            	int userId = (int)mGroupAdapter.getChildId(groupPosition, childPosition);
					            	deleteGroupPerson(groupId, userId);
					            }
					    });
					    dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
					}
					break;
				}
				default:
					break;
				}
			}
		});
		
		contextMenu.show(parent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the user-picker request is handled here; any other request code goes to the base
    	// class.
    	if (requestCode == SelectUserActivity.INTENT_SELECT_USER) {
    		if (resultCode == RESULT_OK) {
    			ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
    			if (personInfos != null && personInfos.size() > 0) {
    				// Maps the picked people to their user ids, one per entry, so three picked
    				// users give an Integer[3]. An empty or missing list sends nothing.
    				Integer[] userIds = new Integer[personInfos.size()];
    				for (int i = 0; i < userIds.length; ++ i)
    					userIds[i] = personInfos.get(i).getUserId();
    				addGroupPerson(mEditGroupId, userIds);
    			}
    		}
    		// Reset on both OK and cancel, so a stale group id is never reused by a later pick.
    		mEditGroupId = -1;
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
     
    /**
     * Each helper below wraps one server operation in a new OperateGroupTask. -1 and null fill the
     * group id and name where the operation does not use them.
     */
    private void addNewGroup(String newGroupName) {
    	new OperateGroupTask(Option.GROUP_ADD, -1, newGroupName)
    	    .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }
    
    private void deleteGroup(int groupId) {
    	new OperateGroupTask(Option.GROUP_DELETE, groupId, null)
    		.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }
    
    private void clearGroup(int groupId) {
    	new OperateGroupTask(Option.GROUP_CLEAR, groupId, null)
    		.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }
    
    private void renameGroup(int groupId, String newGroupName) {
    	new OperateGroupTask(Option.GROUP_RENAME, groupId, newGroupName)
    		.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }
    
    /**
     * Varargs lets one request add several users at once.
     */
    private void addGroupPerson(int groupId, Integer ...userIds) {
    	new OperateGroupTask(Option.PERSON_ADD, groupId, null, userIds)
    		.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }
    
    private void deleteGroupPerson(int groupId, Integer ...userIds) {
    	new OperateGroupTask(Option.PERSON_DELETE, groupId, null, userIds)
    		.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    // delete an item
    private void deleteItem(View parent, int position) {
        ExpandableListView listView = (ExpandableListView)mGroupListView.getRefreshableView();
        long packedPosition = listView.getExpandableListPosition(position);
        
        // The adapter's position is used directly as the group index; the group id and name are
        // then read from the adapter.
        final int groupPosition = position;
        ExpandableListView.getPackedPositionChild(packedPosition);
        final int groupId = (int)mGroupAdapter.getGroupId(groupPosition);
        
	    DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("删除分组", 
	    		"是否删除分组【" + mGroupAdapter.getGroup(groupPosition).getGroupName() + "】", 
	    		new DialogTitleWithContent.OnSubmitClickListener(){
            @Override
            public void onSubmitClick() {
            	deleteGroup(groupId);
            }
        });
	    dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
    }
    
    
    // edit an item
    private void editItem(View parent, int position) {
        ExpandableListView listView = (ExpandableListView)mGroupListView.getRefreshableView();
        long packedPosition = listView.getExpandableListPosition(position);

        ExpandableListView.getPackedPositionType(packedPosition);
        // As in deleteItem, the given position is treated as the group index.
        final int groupPosition = position;
        final int groupId = (int)mGroupAdapter.getGroupId(groupPosition);
        
        // Captured so that an unchanged name skips the rename request.
        final String groupName = mGroupAdapter.getGroup(groupPosition).getGroupName();
        
        DialogFragmentChat dialog = DialogFragmentChat.getInstance("编辑分组", groupName, 
				new DialogFragmentChat.OnSubmitClickListener() {
	                @Override
	                public void onSubmitClick(String obj) {
	                    if (obj == null || obj.toString().trim().length() == 0) {
	                        DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error, "分组名称不能为空");
	                    } else if (!obj.toString().trim().equals(groupName)){
	                    	renameGroup(groupId, obj.toString().trim());
	                    }
	                }
	            });
		dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
    }

    // add persons to a group
    private void addItem(View parent, int position) {
        // Records the target group first so that onActivityResult can add the picked users to it.
        int groupId = (int)mGroupAdapter.getGroupId(position);
        mEditGroupId = groupId;
        
    	Intent intent = new Intent(OrganizationGroupNewActivity.this, SelectUserActivity.class);
    	startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
    	overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }
    
    private void showOperationGuide(){
    	SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		// The flag defaults to true, so the guide shows on the first visit. It is written back as
		// false right away, so the guide never shows again even if the user never taps it.
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_persongroupadd", true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			// Tapping either the image or its container hides both.
			ivOperationGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			guideContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_persongroupadd", false);
		} else {
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
    }


    // task to load groups and persons
    private class LoadGroupsTask extends AsyncTask<Boolean, Void, Void> {
        private final XmppManager mXmpp;
        private final IGroupProvider mGroupProvider;
        private final IGroupFriendProvider mPersonProvider;
        private List<GroupInfoImpl> mGroupListData;
        private List<List<PersonInfo>> mPersonListData;
        
        /**
         * The XMPP manager and both providers are resolved when the task is built, on the calling
         * thread.
         */
        public LoadGroupsTask() {
            this.mXmpp = XmppManager.getInstance();
            this.mGroupProvider = DBHelper.getInstance().getProvider(IGroupProvider.class);
            this.mPersonProvider = DBHelper.getInstance().getProvider(IGroupFriendProvider.class);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Stops the spinner and frees the shared slot, so a later refresh can start a new
            // load.
            mGroupListView.onRefreshComplete();
            mLoadGroupsTask = null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the remote fetch was skipped (argument false or no session), both lists are still
            // null here and the empty-state branch below applies.
            mGroupAdapter.updateListView(mGroupListData, mPersonListData);
            mGroupAdapter.notifyDataSetChanged();

            // A null or empty list shows the "no groups" background with zero padding; otherwise
            // the background is removed.
            if (mGroupListData == null || mGroupListData.size() == 0) {
                int padding = 0;
                
                ((ExpandableListView)mGroupListView.getRefreshableView()).setBackgroundResource(R.drawable.abc_tips_no_groups);
                ((ExpandableListView)mGroupListView.getRefreshableView()).setPadding(padding, padding, padding, padding);
            } else {
                ((ExpandableListView)mGroupListView.getRefreshableView()).setBackgroundResource(0);
            }
            
            mGroupListView.onRefreshComplete();
            mLoadGroupsTask = null;
        }
        
        @Override
        protected Void doInBackground(Boolean... params) {
            // A missing or false argument skips the group fetch and leaves both lists null.
            if (params.length > 0 && params[0]) {
                loadGroupFromRemote();
            }
            loadOnlineFromRemote();
            return null;
        }
        
        /**
         * Builds the same parallel lists from the local database. Groups with isDel == 1 are
         * skipped, and members are matched to a group by group id, so the work grows with groups ×
         * members. Client is set to 0 for every member.
         */
        private void loadGroupFromLocal() {
            List<GroupInfoImpl> groups = mGroupProvider.getAllGroups(mXmpp.getUserId()).getList();
            List<GroupFriendImpl> persons = mPersonProvider.getAllFriends(mXmpp.getUserId()).getList();
            mGroupListData = new ArrayList<GroupInfoImpl>();
            mPersonListData = new ArrayList<List<PersonInfo>>();
            
            for (GroupInfoImpl group : groups) {
                if (group.getIsDel() == 1)
                    continue;
                
                List<PersonInfo> list = new ArrayList<PersonInfo>();
                for (GroupFriendImpl person : persons) {
                	if(person.getGroupId() == group.getGroupId()){
                		PersonInfo info=new PersonInfo();
                		info.setAvator(person.getAvator());
    	                info.setClient(0);
    	                info.setDepartId(person.getDepartId());
    	                info.setMobile(person.getMobile());
    	                info.setPinYin(person.getUserNamePinYin());
    	                info.setRoleId(person.getRoleId());
    	                info.setRoleLevel(person.getRoleLevel());
    	                info.setRoleName(person.getRoleName());
    	                info.setSort(person.getUserSort());
    	                info.setOnline(person.getOnline());
    	                info.setTelephone(person.getTelphone());
    	                info.setUserId(person.getFriendId());
    	                info.setUserName(person.getUserName());
    	                info.setSex(person.getSex());
    	                info.mobilePhoneIsPublic = person.mobilePhoneIsPublic;
                		list.add(info);
                	}
                }
                mGroupListData.add(group);
                mPersonListData.add(list);
            }
        }
        
        private void loadGroupFromRemote() {
            // Without an authenticated connection it returns at once, leaving both lists null.
            if (!mXmpp.isConnected() || !mXmpp.isAuthenticated())
                return;
            
            XMPPConnection connection = mXmpp.getConnection();
            mGroupProvider.getMaxTime(mXmpp.getUserId());
            
            GroupPacket packet = new GroupPacket();
            // The collector is created before sending, and it matches the reply by packet id, so
            // the reply cannot arrive before anyone is listening.
            PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            
            GroupsInfo groupsInfo = new GroupsInfo();
            groupsInfo.setUserId(mXmpp.getUserId());
            // isRead = 1 marks the request as a read of the user's groups.
            groupsInfo.setIsRead(1);
            
            packet.addItem(groupsInfo);
            GroupPacket groupPacket;
            try {
                connection.sendPacket(packet);
                
                groupPacket = (GroupPacket)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                // A send that fails (the connection went down) counts as no reply.
                groupPacket = null;
            } finally {
                // The collector is cancelled in finally, so it is released on success, timeout and
                // failure alike.
                collector.cancel();
            }
            
            // Both lists are reset to empty before the reply is checked, so a timeout leaves empty
            // lists rather than null ones.
            mGroupListData = new ArrayList<GroupInfoImpl>();
            mPersonListData = new ArrayList<List<PersonInfo>>();
            
            // no reply within the timeout
            if (groupPacket == null)
                return;
            
            // Only the first item of the reply is read. Groups with a null or empty name are
            // skipped together with their friends, which keeps the two lists the same length.
            groupsInfo = groupPacket.getItems().get(0);
            if (groupsInfo.getIsRead() > 0) {
            	List<GroupInfo> gs = groupsInfo.getGroups();
            	if (gs.size() > 0) {
	            	for (GroupInfo entry : gs) {
	            		String name = entry.getGroupName();
	            		if (name == null || name.isEmpty())
	            			continue;
	            		List<PersonInfo> list = new ArrayList<PersonInfo>();
	            		mGroupListData.add(convertTo(entry));
	            		
	            		List<GroupFriendInfo> fs = entry.getFriends();
	            		if (fs.size() > 0){
	            			for (GroupFriendInfo f : fs){
	            				list.add(convertTo(f));
	            			}
	            		}
	            		mPersonListData.add(list);
	            	}
            	}
            }
        }
        
        /**
         * Copies the server group fields into the model type the adapter shows.
         */
        private GroupInfoImpl convertTo(GroupInfo from) {
        	GroupInfoImpl to = new GroupInfoImpl();
        	to.setGroupId(from.getGroupId());
        	to.setGroupName(from.getGroupName());
        	to.setIsDel(from.getIsDel());
        	to.setSort(from.getSort());
        	to.setUpdateTime(from.getUpdateTime());
        	to.setUserId(from.getUserId());
        	return to;
        }
        
        /**
         * The member carries only its user id; every other field keeps the default of a new
         * PersonInfo.
         */
        private PersonInfo convertTo(GroupFriendInfo from) {
        	PersonInfo to = new PersonInfo();
        	to.setUserId(from.getUserId());
        	return to;
        }
        
        /**
         * Marks which members are online. xmppPreExecute runs before the connection check, and the
         * method returns quietly when there is no authenticated session, no reply, or a reply that
         * is not RESULT.
         */
        private void loadOnlineFromRemote(){
        	XmppManager xmpp = XmppManager.getInstance();
            XmppManager.XmppParams p = new XmppManager.XmppParams();
            xmpp.xmppPreExecute(p);
            
        	if(!xmpp.isConnected() || !xmpp.isAuthenticated())
        		return;
        	
        	XMPPConnection connection = xmpp.getConnection();

            OnlinePacket packet = new OnlinePacket();
            PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            connection.sendPacket(packet);

            IQ response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            collector.cancel();

            // A timeout (null) or an error reply leaves every member's status as it was.
            if (response == null || response.getType() != IQ.IqType.RESULT) {
            	return;
            }

            // For each online entry, every member of every group is scanned, so a user who is in
            // two groups is updated in both. If the member lists were never built, nothing is
            // changed.
            for(UserOnlineInfo online : ((OnlinePacket)response).getItems()){
            	if (mPersonListData == null){
            		return;
            	}
            	
            	for (List<PersonInfo> list : mPersonListData){
            		for (PersonInfo person : list){
                    	if (online.getUserId() == person.getUserId()){
                    		person.setOnline(online.getStatus());
                    		person.setClient(online.getClient());
                    	}
            		}
            	}
            }
        }
    }
    
    /**
     * Selects which operation flag OperateGroupTask sets on the request and which fields of the
     * group entry it fills.
     */
    public enum Option {
    	GROUP_ADD,
    	GROUP_DELETE,
    	GROUP_CLEAR,
    	GROUP_RENAME,
    	PERSON_ADD,
    	PERSON_DELETE,
    }

    /**
     * Runs one group change against the server behind a progress dialog. doInBackground returns 0
     * on success, -1 with no authenticated session, -2 when no reply comes within the timeout, and
     * -3 on an IQ error reply. onPostExecute turns the code into a tip.
     */
    private class OperateGroupTask extends AsyncTask<Void, Void, Integer> {
        private final int mGroupId;
        private final String mGroupName;
        private final Integer[] mUserId;
        private final Option mOption;
        private CProgressDialog mProgressDialog;
        /**
         * Shared between doInBackground and the UI-thread callbacks; each side cancels it and then
         * sets it to null.
         */
        private PacketCollector mCollector;

        public OperateGroupTask(Option opt, int groupId, String groupName, Integer ... userId) {
        	mOption = opt;
            mGroupId = groupId;
            mGroupName = groupName;
            mUserId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogUtils.showProgressDialog(OrganizationGroupNewActivity.this, "正在保存...");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mCollector != null) {
                mCollector.cancel();
                mCollector = null;
            }
            // Cancellation always ends with a "cancelled" tip after the dialog and collector are
            // released.
            DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error, "已取消");
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (mCollector != null) {
                mCollector.cancel();
                mCollector = null;
            }

            // Add and delete get their own success text; every other operation shows a plain
            // "success". The list is then reloaded from the server, unless a load is already
            // running.
            if (result == 0) {
            	String tip = "成功";
            	if (mOption == Option.GROUP_ADD)
            		tip = "添加成功";
            	else if (mOption == Option.GROUP_DELETE)
            		tip = "删除成功";
                DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_success,
                        tip);
                
                if (mLoadGroupsTask == null) {
                    mLoadGroupsTask = new LoadGroupsTask();
                    mGroupListView.setRefreshing();
                    mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, true);
                }
            } else if (result == -1) {
                DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error, "网络未连接或尚未登录");
            } else if (result == -2) {
                DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error, "网络超时");
            } else if (result == -3){
            	DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error, "服务器内部错误");
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            XmppManager xmpp = XmppManager.getInstance();
            // xmppPreExecute runs before the session check, which returns -1 when the connection
            // is missing or not authenticated.
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            
            if (!xmpp.isConnected() || !xmpp.isAuthenticated())
                return -1;

            int rc = -1;
            IGroupProvider provider = DBHelper.getInstance().getProvider(IGroupProvider.class);
            XMPPConnection connection = xmpp.getConnection();

            GroupPacket packet = new GroupPacket();
            // A SET-type IQ; the reply is matched by this packet's id.
            packet.setType(IQ.IqType.SET);

            mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            GroupsInfo groupsInfo = new GroupsInfo();
            // The request carries the local provider's max time and the user id.
            groupsInfo.setMaxTime(provider.getMaxTime(xmpp.getUserId()));
            groupsInfo.setUserId(xmpp.getUserId());
            packet.addItem(groupsInfo);
            
            // A single group entry is attached to the request, and the switch below fills it in
            // for the chosen operation.
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setUserId(xmpp.getUserId());
            groupsInfo.AddGroup(groupInfo);
            
            switch (mOption) {
			case GROUP_ADD:
				groupsInfo.setIsAdd(1);
				groupInfo.setGroupName(mGroupName);
				// Add and rename both send the provider's max sort value as the group's sort.
				groupInfo.setSort(provider.getMaxSort(xmpp.getUserId()));
				break;
			case GROUP_DELETE:
				groupsInfo.setIsDel(1);
				groupInfo.setGroupId(mGroupId);
				break;
			case GROUP_CLEAR:
				groupsInfo.setIsEmpty(1);
	            groupInfo.setGroupId(mGroupId);
				break;
			case GROUP_RENAME:
				groupsInfo.setIsEdit(1);
	            groupInfo.setGroupId(mGroupId);
				groupInfo.setGroupName(mGroupName);
				groupInfo.setSort(provider.getMaxSort(xmpp.getUserId()));
				break;
			case PERSON_ADD:
				groupsInfo.setIsSet(1);
				groupInfo.setGroupId(mGroupId);
				// The chosen user ids are joined with a "," separator into one uids field;
				// removing members below uses the same format.
				groupInfo.setUids(Util.arrayJoin(",", mUserId));
				break;
			case PERSON_DELETE:
				groupsInfo.setIsRemove(1);
				groupInfo.setGroupId(mGroupId);
				groupInfo.setUids(Util.arrayJoin(",", mUserId));
				break;
			default:
				break;
			}

            try {
                connection.sendPacket(packet);
                IQ response = (IQ)mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

                // Any reply that is not ERROR counts as success (0), an ERROR reply gives -3, and
                // no reply within the timeout gives -2.
                if (response != null) {
                    if (response.getType() != IQ.IqType.ERROR) {
                        rc = 0;
                    } else {
                    	rc = -3;
                    }
                } else {
                    rc = -2;
                }
            } finally {
                // Cancelling and nulling the collector here means onPostExecute finds null and
                // does not cancel it a second time.
                mCollector.cancel();
                mCollector = null;
            }
            return rc;
        }
    }
}
