/*
 * Shows paged task search results that are fetched from the server over XMPP. doSearch stores the
 * query, clears the list and starts a LoadWorkTask. That task builds a TasksInfo request from the
 * QueryParams, waits for the matching TaskPacket reply and converts it into adapter TaskItems.
 * onPostExecute merges those items into mTaskList, which always ends with the shared loadingItem
 * footer row. The fields isLoading, noMore, page and mLoadWorkTask are shared by the
 * pull-to-refresh, last-item-visible and footer-click handlers so that only one page load runs at
 * a time. The view must be created before doSearch or clearData is called.
 */
package com.cms.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.WorkTaskDetailActivity;
import com.cms.activity.WorkTaskSearchDialog;
import com.cms.activity.WorkTaskSearchDialog.QueryParams;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.WorkTaskAdapter2;
import com.cms.adapter.WorkTaskAdapter2.OnItemClickedListener;
import com.cms.adapter.WorkTaskAdapter2.TaskItem;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskUserInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskSearchResultFragment extends Fragment {
	
	private FragmentActivity context;
	/**
	 * True from the moment a load begins until it finishes or is cancelled; every trigger checks
	 * it so that loads never overlap.
	 */
	private boolean isLoading;
	/**
	 * Set once a page returns fewer than MAX_PAGE_SIZE items; it stops scrolling to the end from
	 * loading more.
	 */
	private boolean noMore;
	private LoadWorkTask mLoadWorkTask;
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	private PullToRefreshListView mListView;
	private ProgressBar loading_progressbar;
	private int iSelfUserId;
	private WorkTaskAdapter2 taskAdapter;
	private List<WorkTaskAdapter2.TaskItem> mTaskList;
	private String loading_text;
	/**
	 * A single footer row reused across loads. Its isLoading field is 1 while a page is loading
	 * and -1 when idle, and only the idle state accepts a tap.
	 */
	private WorkTaskAdapter2.TaskItem loadingItem;
	/**
	 * Sent to the server as the page size. MAX_PAGE_SIZE has the same value, so a full page of 10
	 * means more may follow.
	 */
	private final int pageSize = 10;
	/**
	 * A 1-based page number. It is incremented before a load of the next page and decremented
	 * again if that load fails.
	 */
	private int page = 1;
	private WorkTaskSearchDialog.QueryParams queryParams;
	
	private static final int MAX_PAGE_SIZE = 10;

	private TextView noResult_tv;
	
	ShowSearchCondition showSearchCondition;
	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        XmppManager manager = XmppManager.getInstance();
        if (manager != null) {
            iSelfUserId = manager.getUserId();
        }
    	// onAttach runs before onCreate, so context already holds the activity when the adapter is
    	// built.
    	taskAdapter = new WorkTaskAdapter2(context, iSelfUserId, null);
    	taskAdapter.setShowContextMenu(false);
    	loadingItem = new WorkTaskAdapter2.TaskItem();
    	mTaskList = new ArrayList<WorkTaskAdapter2.TaskItem>();
    }

    @Override
    public void onAttach(Activity activity) {
    	context = (FragmentActivity) activity;
        super.onAttach(activity);
    }
	
    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup currentView = (ViewGroup) inflater.inflate(R.layout.activity_worktask_search_result, null);
        loading_progressbar = (ProgressBar) currentView.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) currentView.findViewById(R.id.pull_list_worktask_with_notification);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        
        loading_text= this.getResources().getString(R.string.str_loading);
        
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
        mListView.setAdapter(taskAdapter);
        noResult_tv = (TextView) currentView.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        showSearchCondition = new ShowSearchCondition(context,(TextView) currentView.findViewById(R.id.search_condition_tv));
        initEvents();
        return currentView;
    }
    
    private void initEvents(){
    	taskAdapter.setOnItemClickedListener(new OnItemClickedListener(){
			@Override
			public void onItemClick(TaskItem item, int position, long taskId) {
				// A task id of 0 does not open a detail screen. The user id comes from the search
				// that produced the list.
				if(taskId != 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, WorkTaskDetailActivity.class);
                    intent.putExtra("MOS_PARAMS_WORK_TASK_TASKID", taskId);
                    intent.putExtra("mUserId", queryParams.mUserId);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
    	});
    	
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// A refresh during a running load just closes the pull indicator. Otherwise it
            	// restarts from page 1, but only when no task reference is still held.
            	if(isLoading) {
            		mListView.onRefreshComplete();
            	} else {
            		page = 1;
            		if(mLoadWorkTask == null) {
            			mLoadWorkTask = new LoadWorkTask(false);
			        	mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		        	}
            	}
            }
        });
    }
    
    private void setListOnLastItemVisibleListener(){
    	mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {    		
    		@Override
            public void onLastItemVisible() {    	
    			// isLoading is set here, before the task starts, so repeated visibility callbacks
    			// cannot queue a second request for the next page.
    			if(!isLoading && !noMore) {
    				isLoading = true;
    				page++;
    				mLoadWorkTask = new LoadWorkTask(true);
    				mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    			} 
            }
    	});
    }
    
    private void setProgressBarClickListener(){
    	taskAdapter.setProgressBarClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The footer acts as a retry or "load more" button only when it is idle and no
				// load is running.
				if(loadingItem.isLoading == -1 && !isLoading){
					isLoading = true;
	            	page++;
	            	mLoadWorkTask = new LoadWorkTask(true);
		        	mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
    	});
    }
    
	public void doSearch(QueryParams qp) {
		// A new search always starts from page 1 and replaces the list rather than appending to
		// it.
		page = 1;
		this.queryParams = qp;
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		taskAdapter.clear();
		taskAdapter.notifyDataSetChanged();
		showSearchCondition.setText(qp.qpString);
		loading_progressbar.setVisibility(View.VISIBLE);
		// The old task is cancelled and then replaced. Its onCancelled later finds that
		// mLoadWorkTask no longer points to it, so it leaves the new task's state alone.
		if(mLoadWorkTask != null) {
			mLoadWorkTask.cancel(true);
		}
		mLoadWorkTask = new LoadWorkTask(false);
		mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);		
	}
    
	@Override
    public void onDestroyView() {
        // Cancelling here stops onPostExecute from touching views that are being destroyed.
        if(mLoadWorkTask != null) {
        	mLoadWorkTask.cancel(true);
        }
        super.onDestroyView();
    }
	
	private class LoadWorkTask extends AsyncTask<Void, Void, List<TaskItem>> {
		private PacketCollector collector;
		/**
		 * True when appending the next page below the existing rows; false when the list is
		 * reloaded from page 1.
		 */
		private final boolean isLoadPrevData;
		
		public LoadWorkTask(boolean isLoad) {
			isLoadPrevData = isLoad;
		}
		
		@Override
		protected void onPreExecute() {
			isLoading = true;
			// Only appends show the footer in its loading state. The contains check keeps the
			// footer from being added twice.
			if(isLoadPrevData) {
				loadingItem.isLoading = 1;
				loadingItem.loading_text = loading_text;
				if(!mTaskList.contains(loadingItem)) {
					mTaskList.add(loadingItem);
					taskAdapter.setList(mTaskList);
				}
				taskAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (collector != null) {
				collector.cancel();
			}
			// Shared state is reset only if this task is still the current one, because doSearch
			// may already have installed a newer task.
			if (mLoadWorkTask == this) {
				mLoadWorkTask = null;
				isLoading = false;
				loadingItem.isLoading = -1;
			}
		}
		
		@Override
		protected void onPostExecute(List<TaskItem> result) {			
			super.onPostExecute(result);
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
            // A reload drops all old rows. An append removes the footer so the new rows go above
            // it before the footer is added again.
            if(!isLoadPrevData) {
            	mTaskList.clear();
            	mListView.onRefreshComplete();
        	} else {
        		mTaskList.remove(loadingItem);
        	}
            // A null result means the request failed. For example, if loading page 3 fails, page
            // goes back to 2, and the next tap or scroll moves it to 3 again, so the same page is
            // retried.
            if(result == null) {
            	page--;
            	noMore = false;
            	loadingItem.loading_text = "加载失败，点击重试";
            	mTaskList.add(loadingItem);
            	taskAdapter.setList(mTaskList);
            	taskAdapter.notifyDataSetChanged();
            } else if(result.size() > 0) {
            	// A full page (10 items) shows the "load more" text. A short page, for example 7
            	// items, sets noMore and shows the resource's no-more text instead.
            	if(result.size() < MAX_PAGE_SIZE) {
            		noMore = true;
            		if(context != null) {
            			Resources res = context.getResources();
                		if(res != null) {
                			loadingItem.loading_text = res.getString(R.string.list_nomore);
                		}
                	}            		
            	} else {
            		noMore = false;
            		loadingItem.loading_text = "点击加载更多";
            	}
            	mTaskList.addAll(result);
            	mTaskList.add(loadingItem);
            	taskAdapter.setList(mTaskList);
            	taskAdapter.notifyDataSetChanged();
            } else {
            	noMore = true;
            	if(context != null) {
            		Resources res = context.getResources();
            		if(res != null) {
            			loadingItem.loading_text = res.getString(R.string.list_nomore);
            		}
            	}
            	// The footer is added back only when appending. On a fresh search with no hits the
            	// list stays empty, which lets the no-result text appear.
            	if(isLoadPrevData) {
            		mTaskList.add(loadingItem);
            		taskAdapter.setList(mTaskList);
            	}
            }
            // The footer row counts toward getCount, so the no-result text shows only when the
            // adapter holds no rows at all.
            if (taskAdapter.getCount()>0)
            {
            	noResult_tv.setVisibility(View.GONE);
            }else {
            	noResult_tv.setVisibility(View.VISIBLE);            	
			}
            // The footer is returned to its idle state in every branch, which lets it take the
            // next tap.
            loadingItem.isLoading = -1;
            mListView.onRefreshComplete();
        	mLoadWorkTask = null;
        	taskAdapter.notifyDataSetChanged();
        }

		@Override
		protected List<TaskItem> doInBackground(Void... params) {
			List<TaskItem> list = null;
			
			XmppManager manager = XmppManager.getInstance();
			manager.xmppPreExecute(new XmppParams());
			// With no query the result is an empty list, which is handled as "no results". With no
			// authenticated connection, list stays null, which is handled as a failure.
			if (queryParams == null) list = new ArrayList<TaskItem>();
			else if (manager.isConnected() && manager.isAuthenticated()) {
				XMPPConnection connection = manager.getConnection();
				TasksInfo tasks = new TasksInfo();
				tasks.setUserId(queryParams.mUserId);
				tasks.setIsserach(1);
				tasks.type= queryParams.selectedTitleState;	
				
				// A non-empty keyword is treated as a numeric task id, and all other filters are
				// skipped. For example, "123" searches task 123. For a keyword such as "abc",
				// parseInt throws, so the query carries only the user, search flag, type and
				// paging.
				if(!Util.isNullOrEmpty(queryParams.keyword))
					{
						try
						{
							tasks.setTaskid(Integer.parseInt(queryParams.keyword));
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				else
					{
						if(!Util.isNullOrEmpty(queryParams.keyword2))
						{
							tasks.setKeyWord(queryParams.keyword2);
						}
						// A value of 0 for tag, role or state means that filter is not sent.
						if(queryParams.tagid != 0){						
							tasks.setTagid(queryParams.tagid);
						}
						if(queryParams.userRoleState != 0){						
							tasks.setRole(queryParams.userRoleState);
						}
						if(queryParams.taskstate != 0){						
							tasks.setTaskState(""+queryParams.taskstate);
						}
									
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						if(queryParams.addDates != null)
							tasks.setAddTimeS(sdf.format(queryParams.addDates.getTime()));
						if(queryParams.addDatee != null)
							tasks.setAddTimeE(sdf.format(queryParams.addDatee.getTime()));
						
						// -1 marks the absence of a task-id filter.
						if(queryParams.taskid!=-1)
							tasks.setTaskid(queryParams.taskid);
					
						if(queryParams.projectid!=null) {
							tasks.workprojectid = queryParams.projectid;
						}
					}
				tasks.setPage(page);// 分页
				tasks.setSize(pageSize);
				TaskPacket set = new TaskPacket();
		        set.addItem(tasks);
		        
		        
		        IQ response = null;
		        try {
		            // The collector is registered before sending and filters on this packet's id,
		            // so the reply is not missed and other packets are ignored. nextResult returns
		            // null when the reply timeout expires.
		            collector = connection.createPacketCollector(new PacketIDFilter(set.getPacketID()));
		            connection.sendPacket(set);
		            response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		        } finally {
		            if (collector != null) {
		                collector.cancel();
		                collector = null;
		            }
		        }
		        // A timeout or an IQ error leaves list null, which onPostExecute handles as a
		        // failure with retry.
		        if (response != null && response.getType() != IQ.IqType.ERROR) {
		        	TaskPacket taskPacket = (TaskPacket) response;
		            // keyword2 is passed so that matches of the free-text keyword are highlighted
		            // in the rows.
		            list = getConvertAdapterList(taskPacket, queryParams.keyword2);
		        }
			}
			return list;
		}

	}
	
	/**
	 * Only the first TasksInfo in the packet is read. Its tasks are used only when getIsRead() is
	 * above 0, so any other reply gives an empty list, which the caller treats as having no more
	 * results.
	 */
	public List<TaskItem> getConvertAdapterList(TaskPacket taskPacket, String keyword) {
		List<TaskInfoImpl> taskInfos = new ArrayList<TaskInfoImpl>();
	    if (taskPacket.getItemCount() > 0) {
	        TasksInfo taskis = taskPacket.getItems().get(0);
	        if (taskis.getIsRead() > 0) {
	        	
	            for (TaskInfo entry : taskis.getTasks()) {
	                TaskInfoImpl taskInfoImpl = convertToTaskInfo(entry);
	                if (entry.getTaskUsers().size() > 0) {
	                    List<TaskUserInfoImpl> taskUsers = new ArrayList<TaskUserInfoImpl>();
	                    for (TaskUserInfo tu : entry.getTaskUsers()) {
	                        // Each user record gets its parent's task id, because the user entries
	                        // in the packet are nested under the task.
	                        taskUsers.add(convertToUserInfo(tu, entry.getTaskId()));
	                    }
	                    taskInfoImpl.addUsers(taskUsers);
	                }
	                taskInfos.add(taskInfoImpl);
	            }
	        }
	    }
	    
	    List<TaskItem> rettasks = convertToAdpterItemList(taskInfos, keyword);
	    
	    return rettasks;
	}
	
	/**
	 * Copies the packet model into the database model field by field. The badge value becomes the
	 * new-tip count, and workprojectcategoryid becomes categoryid.
	 */
	private TaskInfoImpl convertToTaskInfo(TaskInfo from) {
	    TaskInfoImpl to = new TaskInfoImpl();
	
	    to.setAddTime(from.getAddTime());
	    to.setContent(from.getContent());
	    to.setTaskId(from.getTaskId());
	    to.setIsClose(from.getIsClose());
	    to.setIsDirect(from.getIsDirect());
	    to.setLastTime(from.getLastTime());
	    to.setTitle(from.getTitle());
	    to.setMediaStr(from.getAttachmentids());
	    to.setClient(from.getClient());
	    to.setState(from.getState());
	    
	    to.setAlertflag(from.getAlertflag());
	    to.setAlerttext(from.getAlerttext());
	    to.setStatetext(from.getStatetext());
	    to.setFormatidstr(from.getFormatidstr());
	    
	    to.istop = from.istop;
	    to.ishavetag = from.ishavetag;
	    to.taskdivisiondeemcompleted = from.taskdivisiondeemcompleted;
	    
	    to.setNewTipCount(from.badge);
	    to.tagInfos = from.tagInfos;
	    
	    to.categoryid = from.workprojectcategoryid;
	    to.projectid = from.workprojectid;
	    to.rank = from.rank;
	    to.categoryname = from.categoryname;
	    to.projecttitle = from.projecttitle;
	    to.projectcount = from.projectcount;
	    
	    return to;
	}
	
	private TaskUserInfoImpl convertToUserInfo(TaskUserInfo from, long taskId) {
	    TaskUserInfoImpl to = new TaskUserInfoImpl();
	
	    to.setDelayDate(from.getDelayDate());
	    to.setFinishDate(from.getFinishDate());
	    to.setIsMustReply(from.getIsMustReply());
	    to.setIsRead(from.getIsRead());
	    to.setReplyDate(from.getReplyDate());
	    to.setSort(from.getSort());
	    to.setTaskId(taskId);
	    to.setTaskState(from.getTaskState());
	    to.setUserId(from.getUserId());
	    to.setUserStatus(from.getUserStatus());
	    to.setClient(from.getClient());
	
	    to.setSex(from.sex);
	    to.setUserName(from.username);
	    to.setAvator(from.avatar);
	
	    return to;
	}
	
	/**
	 * Builds one adapter row per task, in the same order as the server returned them. A null input
	 * gives an empty list.
	 */
	private List<TaskItem> convertToAdpterItemList(List<TaskInfoImpl> result, String keyword) {
	    TaskItem item;
	    List<TaskItem> list = new ArrayList<TaskItem>();
	    if (result != null) {
	        for (TaskInfoImpl info : result) {
	        	item = new TaskItem();
	            item.task_id = info.getTaskId();
	            
	            item.categoryid = info.categoryid;
	            item.projectid = info.projectid;
	            item.categoryname = info.categoryname;
	            item.rank = info.rank;
	            item.projecttitle = info.projecttitle;
	            item.projectcount = info.projectcount;
	            
	            
	            // When a keyword is given, the id string and title are passed through
	            // changeTextBgColor to highlight the keyword. Otherwise they are used as plain
	            // text.
	            item.task_id_char = (Util.isNullOrEmpty(keyword)) ? ("" + info.getFormatidstr()) : ChatSearchResultAdapter.changeTextBgColor(keyword, "" + info.getFormatidstr());
	            item.task_title = (Util.isNullOrEmpty(keyword))? (info.getTitle()) : ChatSearchResultAdapter.changeTextBgColor(keyword, info.getTitle());
	            // If lastTime cannot be parsed with the yyyy-MM-dd HH:mm:ss format, the update
	            // date keeps the current time and the error is swallowed.
	            item.task_update_date = Calendar.getInstance();
	            try {
	                item.task_update_date.setTime(format.parse(info.getLastTime()));
	            } catch (Exception e) {}
	
	            // Only the first author is shown.
	            List<TaskUserInfoImpl> authors = info.getUsers(TaskUserRole.Author);
	            if ((authors != null) && (authors.size() > 0)) {
	            	TaskUserInfoImpl user = authors.get(0);
	                if (user != null) {
	                    item.task_author = user.getUserName();
	                    item.task_author_avator = user.getAvator();
	                }
	            }
	
	            List<TaskUserInfoImpl> executor = info.getUsers(TaskUserRole.Executor);
	            if (executor != null) {
	                // Exactly one executor shows that executor's name and avatar. Any other count
	                // shows a count text, including 0 for a task with no executors, and the avatar
	                // marker "-1".
	                if (executor.size() == 1) {
	                    item.task_executor = executor.get(0).getUserName();
	                    item.task_executor_avator = executor.get(0).getAvator();
	                    
	                } else {
	                    if (executor != null) {
	                    	item.task_executor = String.format("共%s人", executor.size());
	                    }
	                    item.task_executor_avator = "-1";                    
	                }
	            }
	
	            item.task_data = info;
	            list.add(item);
	        }
	    }
	    return list;
	}
	
	/**
	 * Puts the fragment back to its state before any search: pull-to-refresh off, the condition
	 * text empty, the rows cleared and the no-result text hidden.
	 */
	public void clearData() {
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    	showSearchCondition.setText("");		
		if(taskAdapter != null) {
			taskAdapter.clear();
			taskAdapter.notifyDataSetChanged();
			noResult_tv.setVisibility(View.GONE);
		}
	}
}
