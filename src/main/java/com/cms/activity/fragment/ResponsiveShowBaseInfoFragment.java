/*
 * Displays one responsive record passed in through the fragment arguments as a list of detail rows
 * (author, title, content with attachments, state, intimity, type, audit and executor users, copy
 * recipients, finish time) and shows action buttons chosen from the record's state and the current
 * user's roles. Pull-to-refresh and certain incoming notifications both start
 * LoadResponsiveInfoTask, which queries the server over XMPP, reads the record back from the local
 * database and rebuilds every row through refreshBaseInfoUi. Edits to the copy recipients return
 * through onActivityResult; isCanSave compares them with the stored record and, on a difference,
 * starts ReponsiveDetailTask after a short delay. The isLoading flag keeps a new load from
 * starting while one runs, and onDestroyView cancels pending tasks.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.ResponsiveChangeStateActivity;
import com.cms.activity.ResponsiveDetailActivity;
import com.cms.activity.ResponsiveDetailPeoplesActivity;
import com.cms.activity.ResponsiveStateActivity;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.detailtask.ReponsiveDetailTask;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.CustomTagSelectAdapter;
import com.cms.adapter.ResponsiveDetailAdapter;
import com.cms.adapter.ResponsiveUserAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IResponsiveProvider;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResStateInfoPacket;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResStateInfo;
import com.cms.xmpp.packet.model.ResponsivesInfo;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Requires the arguments bundle to carry "responsiveInfoImpl" and "resTypeInfos"; onCreate reads
 * both before any view is built, and every later method assumes mResponsiveInfo is set.
 */
public class ResponsiveShowBaseInfoFragment extends NotificationEventBaseFragment {

    /*-------------------------startActivityForResult-参数------------------------ */
    public static final int MOS_REQUEST_CODE_CHANGE_USER = 1;
    /**
     * Of these request codes, only MOS_REQUEST_CODE_CHANGE_USER is acted on by onActivityResult
     * and isCanSave here.
     */
    public static final int MOS_REQUEST_CODE_ATT_ACTIVITY = 98;
    public static final int MOS_REQUEST_CODE_MEDIA_ACTIVITY = 99;
    public static final int MOS_REQUEST_CODE_ALERT_USER = 1000;

    private ListView history_tag_lv;
    private ProgressBar select_tag_progressbar;
    /**
     * Cancelled in onDestroyView when set.
     */
    private ChangeResponsiveStateInfoTask changeResponsiveStateInfoTask;
    private CustomTagSelectAdapter tagSelectAdapter;

	/**
	 * Current user's id, taken from XmppManager in onCreate and compared against user ids in every
	 * role check of this fragment.
	 */
	private int iUserId;
	/**
	 * Stored in onAttach and cast to Activity for transitions and tip popups, so it must be an
	 * Activity.
	 */
	private Context context;
	private LoadResponsiveInfoTask loadTask;
	/**
	 * Guard against overlapping loads.
	 */
	private boolean isLoading;
	
	private ListView detail_container_lv;
	private ResponsiveDetailAdapter adapter;
	private FixedPullToRefreshScrollView pull_container_sv;
	
	private LinearLayout submit_ll;
	private Button approve_btn;
	private Button sign_exec_btn;
	private Button sign_notexec_btn;
	private Button sign_resove_btn;
	private Button sign_notresove_btn;
	private ReponsiveDetailTask reponsiveDetailTask;
	/**
	 * Working list of copy recipients, seeded from the record in ascending getSort order and
	 * replaced by whatever the people picker returns.
	 */
	private ArrayList<ResponsiveUserInfoImpl> copierSelectedUsers = new ArrayList<ResponsiveUserInfoImpl>();
	/**
	 * Replaced by the reloaded record in refreshBaseInfoUi, so any reference held elsewhere can
	 * become stale after a reload.
	 */
	private ResponsiveInfoImpl mResponsiveInfo;
	/**
	 * Kept so refreshBaseInfoUi can copy the type list onto each reloaded record, which
	 * getResTypeName reads from.
	 */
	private ArrayList<RestypeInfo> restypeInfoList;
	private AskTagAdapter tagAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments and user id are read before super.onCreate so the notification listener and
		// the copy-recipient list are ready at once; the record id is narrowed to int for the
		// registration.
		iUserId = XmppManager.getInstance().getUserId();
		mResponsiveInfo = (ResponsiveInfoImpl)getArguments().getSerializable("responsiveInfoImpl");
		restypeInfoList = (ArrayList<RestypeInfo>)getArguments().getSerializable("resTypeInfos");
		tagAdapter = new AskTagAdapter(getActivity());
		setResponseNotification(new NewNotificationListener() {
			
			@Override
			public void onNewNotification(NotificationInfoImpl response) {
				onNotificationReceive(response);
				
			}
		}, true, 16, (int) mResponsiveInfo.getResponsiveid());
        initResponsiveSelectedUsers();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化选中的抄送人，以便判断是否修改了抄送人
	 */
	private void initResponsiveSelectedUsers() {
		// Cleared first so a refresh replaces the selection instead of appending to it; a null
		// recipient list leaves it empty.
		copierSelectedUsers.clear();
		List<ResponsiveUserInfoImpl> creqUsers = this.mResponsiveInfo.getUsers(ResponsiveUserRole.INFOCOPYEQUESTUSER);
		if(creqUsers != null){
			Collections.sort(creqUsers, new CompareUsers());
			copierSelectedUsers.addAll(creqUsers);
		}
	}
	
	
	private void onNotificationReceive(NotificationInfoImpl info)
	{
        // Only the six operate values below, compared case-insensitively, trigger a reload; all
        // others are ignored.
        String operate = info.getJsonMessage().getOperate();
		if(operate.equalsIgnoreCase("EditTitle")
				|| operate.equalsIgnoreCase("EditContent")
				|| operate.equalsIgnoreCase("Editintimity")
				|| operate.equalsIgnoreCase("EditUser")
				|| operate.equalsIgnoreCase("AcceptState")
				|| operate.equalsIgnoreCase("ChangetState"))
		{
			// isLoading is shared with pull-to-refresh, so a notification arriving during a load
			// does not start a second one. It is cleared in LoadResponsiveInfoTask.onPostExecute,
			// and in onDestroyView, which cancels that task.
			if(!isLoading){
            	// Marks the parent list for reload only when the host is ResponsiveDetailActivity;
            	// other hosts just get the local reload.
            	if (getActivity() instanceof ResponsiveDetailActivity) {
					((ResponsiveDetailActivity)getActivity()).needReloadParentViewList(true);
	            }
				isLoading = true;
				loadTask = new LoadResponsiveInfoTask();
	        	loadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		// Captured before super so context is available to any code run during attachment.
		context = activity;
		super.onAttach(activity);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_responsive_show_baseinfo, null);
		detail_container_lv = (ListView) view.findViewById(R.id.responsive_detail_container);
		submit_ll = (LinearLayout) view.findViewById(R.id.submit_ll);
		approve_btn = (Button) view.findViewById(R.id.approve_btn);
		sign_exec_btn = (Button) view.findViewById(R.id.sign_exec_btn);
		sign_notexec_btn = (Button) view.findViewById(R.id.sign_notexec_btn);
		sign_resove_btn = (Button) view.findViewById(R.id.sign_resove_btn);
		sign_notresove_btn = (Button) view.findViewById(R.id.sign_notresove_btn);
		pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
		
		// Starts with the submit bar hidden; buildResponsiveAuthButton, called from initView,
		// shows it again when at least one button applies.
		setSaveButtonVisible(false);
		// Must follow the findViewById calls above, since both methods use these views.
		initView();
		initEvent();
		return view;
	}
	
	/**
	 * Rebuilds every row in a fixed order and creates a new ResponsiveDetailAdapter on each call,
	 * so refreshBaseInfoUi can call it again after a reload.
	 */
	private void initView() {
		detail_container_lv.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
		            @Override
					public void onItemClick( AdapterView<?> parent,
		                    View view, int position, long id) {
		            	// Only the copy-recipient row (layout TITLE_LEFT_CONTENT_RIGHT3, made by
		            	// generateItemForRelatedRole) reacts to taps: it opens the people picker
		            	// with the current selection, and the result returns under
		            	// MOS_REQUEST_CODE_CHANGE_USER.
		            	ResponsiveDetailAdapter.ResponsiveDetailItem item = adapter.getItem(position);
		            	if(item.LayoutType == ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT3){
		            		Intent intent = new Intent(getActivity(), ResponsiveDetailPeoplesActivity.class);
		            		intent.putExtra("MOS_PARAMS_SELF_USERID", iUserId);
		            		intent.putExtra("MOS_PARAMS_RESPONSIVE_INFO", mResponsiveInfo);
                            intent.putExtra("MOS_PARAMS_RESPONSIVE_USERROLE", item.userRole);
                            intent.putExtra("selectedUsers",copierSelectedUsers);
		            		startActivityForResult(intent, MOS_REQUEST_CODE_CHANGE_USER);
		                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		            	}
		            }
		});
		
		final DisplayMetrics outMetrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Rounds density to whole pixels, e.g. density 1.5 gives (int)(1.5 + 0.5) = 2 and density
		// 3.0 gives 3.
		final int onePx = (int) (1 * outMetrics.density + 0.5);
		final int itemCompanySpace = 0;
		final int intimityTopSpace = 0;
		int startLeft = 0;
		
		ResponsiveDetailAdapter.ResponsiveDetailItem item;

		adapter = new ResponsiveDetailAdapter(getActivity(), mResponsiveInfo);
		
		// 发起人
		ResponsiveUserInfoImpl author = this.mResponsiveInfo.getUsers(ResponsiveUserRole.RESPONSIVEUSER).get(0);
		// Author is the first RESPONSIVEUSER entry; that list must exist and be non-empty or this
		// throws.
		item = generateItemForAuthor(startLeft, itemCompanySpace, author);
		adapter.add(item);
		// 标题
		item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_BOTTOM,
					startLeft, itemCompanySpace);
		item.TitleResId = R.string.str_responsive_detail_info_title;
		item.Content = mResponsiveInfo.getResponsivetitle();
		adapter.add(item);
		
		// 附件
		List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(mResponsiveInfo.getAttachmentids());
		
		// The content row carries attachments found locally by the record's attachment ids;
		// LoadResponsiveInfoTask asks for the remote ones during a reload.
		item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_TOP_CONTENT_BOTTOM,
					startLeft, itemCompanySpace);
		item.TitleResId = R.string.str_responsive_detail_info_responsivecontent;
		item.Content = mResponsiveInfo.getResponsivecontent();
		item.atts = taskAtts;
		adapter.add(item);
		
		StringBuilder sb = new StringBuilder();
		StringBuilder peopleNum = new StringBuilder(); //人数
		
		item = generateItemForResponsiveStatus(startLeft, itemCompanySpace, mResponsiveInfo);
		adapter.add(item);
		
		// 密级
		item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT1,
				startLeft, intimityTopSpace);
		item.TitleResId = R.string.str_responsive_intimity_title;
		// Intimity 0 shows "私密" and any other value "公开"; judgeSelfInTask tests the same 0 value
		// for access.
		item.Content = mResponsiveInfo.getIntimity() == 0 ? "私密" : "公开";
		adapter.add(item);

		//诉求类型
		item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT1,
				startLeft, intimityTopSpace);
		item.TitleResId = R.string.str_responsive_type_title;
		// Empty text when the record has no type list or no type id matches.
		item.Content = getResTypeName();
		adapter.add(item);

	// 审核人
		List<ResponsiveUserInfoImpl> auditUser = mResponsiveInfo.getUsers(ResponsiveUserRole.AUDITUSER);
		ResponsiveUserInfoImpl ApproveUser = new ResponsiveUserInfoImpl();
		// The audit row appears only when execid is positive and an audit list exists, and lists
		// just the audit users whose id equals execid; when none match, the row is still added
		// with an empty user list.
		if (mResponsiveInfo.getExecid() > 0 && auditUser != null) {
			List<ResponsiveUserInfoImpl> auditUserTmp = new ArrayList<ResponsiveUserInfoImpl>();
			for (ResponsiveUserInfoImpl infoImpl : auditUser) {
				if (infoImpl.getUserid() == mResponsiveInfo.getExecid()) {
					auditUserTmp.add(infoImpl);
				}
			}
			if (auditUserTmp != null) {
				ApproveUser = generateItemForAuditAndExecutorUser(startLeft, itemCompanySpace, R.string.str_responsive_detail_info_audit, auditUserTmp);
			}
		}

		// 执行人
		ResponsiveUserInfoImpl ExecuteUser = new ResponsiveUserInfoImpl();
		List<ResponsiveUserInfoImpl> executorUser = this.mResponsiveInfo.getUsers(ResponsiveUserRole.EXECUTORUSER);
		// generateItemForAuditAndExecutorUser adds the row to the adapter itself, so nothing is
		// added here.
		if (executorUser != null) {
			ExecuteUser = generateItemForAuditAndExecutorUser(startLeft, itemCompanySpace, R.string.str_responsive_detail_info_executor,
					executorUser);
		}
		List<ResponsiveUserInfoImpl> infocopyequest = mResponsiveInfo.getUsers(ResponsiveUserRole.INFOCOPYEQUESTUSER);
		if(infocopyequest != null){
			Collections.sort(infocopyequest, new Comparator<ResponsiveUserInfoImpl>() {

				@Override
				public int compare(ResponsiveUserInfoImpl lhs, ResponsiveUserInfoImpl rhs) {
					// Ascending by getSort, e.g. sorts 2 and 5 give -3, so the user with sort 2
					// comes first.
					return lhs.getSort() - rhs.getSort();
				}
			});
		}
		// Fills sb with the name to display and peopleNum with the count suffix; returns null when
		// there are no copy recipients.
		ResponsiveUserInfoImpl user = generateUser(sb, ResponsiveUserRole.INFOCOPYEQUESTUSER, infocopyequest , peopleNum);
		
		// The copy row is shown when there is at least one copy recipient, or the current user is
		// the author or an audit user, so those users can add recipients to an empty list.
		if (user != null || author.getUserid() == iUserId || isIApproveUser()) {
			item = generateItemForRelatedRole(startLeft, itemCompanySpace, R.string.str_responsive_detail_info_copysendpeople, sb);
			item.userRole = ResponsiveUserRole.INFOCOPYEQUESTUSER;
			item.textColor = R.color.text_highlight;
			item.peopleNum = peopleNum.toString();
			adapter.add(item);
		}
		detail_container_lv.setAdapter(adapter);
        // Runs after the role rows so button visibility reflects the record just displayed.
        buildResponsiveAuthButton();

		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		String finishTime = mResponsiveInfo.getFinshtime();
		// Null or empty finish times are shown unchanged; others are converted by
		// Adapter00HourTo24Hour.
		if(!Util.isNullOrEmpty(finishTime)) {
			finishTime = hourAdapter.getDateTime(finishTime);
		}
		item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT1,
				startLeft, intimityTopSpace);
		item.TitleResId = R.string.str_responsive_detail_info_finshitime;
		item.Content = finishTime;
		adapter.add(item);
	}

    /**
     * 我是否为审核人
     */
    private boolean isIApproveUser() {
        // True when any AUDITUSER entry has the current user's id; false for a missing list.
        boolean isApproveUser = false;
        List<ResponsiveUserInfoImpl> auditUsers = mResponsiveInfo.getUsers(ResponsiveUserRole.AUDITUSER);
        if (auditUsers != null) {
            for (ResponsiveUserInfoImpl infoImpl : auditUsers) {
                if (infoImpl.getUserid() == iUserId) {
                    isApproveUser = true;
                    break;
                }
            }
        }
        return isApproveUser;
    }

    /**
     * 构建详情下方按钮
     */
    private void buildResponsiveAuthButton() {
        // All five buttons start hidden so a refresh after a state change cannot leave stale
        // buttons visible.
        approve_btn.setVisibility(View.GONE);
        sign_exec_btn.setVisibility(View.GONE);
        sign_notexec_btn.setVisibility(View.GONE);
        sign_resove_btn.setVisibility(View.GONE);
        sign_notresove_btn.setVisibility(View.GONE);
        boolean isApproveUser = isIApproveUser();
        ResponsiveUserInfoImpl responsiveUser = this.mResponsiveInfo.getUsers(ResponsiveUserRole.RESPONSIVEUSER)
                .get(0);
        boolean isAddUser = false;
        // Author check uses the first RESPONSIVEUSER entry, as in initView.
        if (iUserId == responsiveUser.getUserid()) {
            isAddUser = true;
        }
        boolean isExeUser = false;
        List<ResponsiveUserInfoImpl> executorUsers = mResponsiveInfo.getUsers(ResponsiveUserRole.EXECUTORUSER);
        if (executorUsers != null) {
            for (ResponsiveUserInfoImpl infoImpl : executorUsers) {
                if (infoImpl.getUserid() == iUserId) {
                    isExeUser = true;
                    break;
                }
            }
        }
        // State 0 and 2: auditors get approve; 1: auditors get approve, executors get execute and
        // not-execute; 3: author gets solve and not-solve, executors get not-execute; 4: author
        // gets not-solve; 5: author gets solve; 6: executors get execute. Any other value shows no
        // button.
        switch (this.mResponsiveInfo.getResponsivestate()) {
            case 0:
                if (isApproveUser) {
                    approve_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(approve_btn, ResponsiveStatus.New);
                }
                break;
            case 1:
                if (isApproveUser) {
                    approve_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(approve_btn, ResponsiveStatus.Audit);
                }
                if (isExeUser) {
                    sign_exec_btn.setVisibility(View.VISIBLE);
                    sign_notexec_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(sign_exec_btn, ResponsiveStatus.Executed);
                    setButtonClickListener(sign_notexec_btn, ResponsiveStatus.NotExecuted);
                }
                break;
            case 2:
                if (isApproveUser) {
                    approve_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(approve_btn, ResponsiveStatus.New);
                }
                break;
            case 3:
                if (isAddUser) {
                    sign_resove_btn.setVisibility(View.VISIBLE);
                    sign_notresove_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(sign_resove_btn, ResponsiveStatus.Solve);
                    setButtonClickListener(sign_notresove_btn, ResponsiveStatus.NoSolve);
                }
                if (isExeUser) {
                    sign_notexec_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(sign_notexec_btn, ResponsiveStatus.NotExecuted);
                }
                break;
            case 4:
                if (isAddUser) {
                    sign_notresove_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(sign_notresove_btn, ResponsiveStatus.NoSolve);
                }

                break;
            case 5:
                if (isAddUser) {
                    sign_resove_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(sign_resove_btn, ResponsiveStatus.Solve);
                }
                break;
            case 6:
                if (isExeUser) {
                    sign_exec_btn.setVisibility(View.VISIBLE);
                    setButtonClickListener(sign_exec_btn, ResponsiveStatus.Executed);
                }
                break;
        }

        boolean visible = true;
        // The submit bar stays visible only if at least one button was made visible above.
        if (approve_btn.getVisibility() == View.GONE && sign_exec_btn.getVisibility() == View.GONE
                && sign_notexec_btn.getVisibility() == View.GONE && sign_resove_btn.getVisibility() == View.GONE && sign_notresove_btn.getVisibility() == View.GONE) {
            visible = false;
        }
        setSaveButtonVisible(visible);
    }
	

	private void setButtonClickListener(Button btn,final ResponsiveStatus state) {
		// For approve_btn the state argument is not used: the click opens ResponsiveStateActivity
		// with only the record. Every other button passes its state to
		// ResponsiveChangeStateActivity.
		if(btn.getId() == R.id.approve_btn){
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ResponsiveStateActivity.class);
		        	intent.putExtra("ARGUMENTS_RESPONSIVE_INFO", mResponsiveInfo);
					startActivity(intent);
		            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			});
		}else{
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ResponsiveChangeStateActivity.class);
		        	intent.putExtra("ARGUMENTS_RESPONSIVE_INFO", mResponsiveInfo);
		        	intent.putExtra("responsiveStatus", state);
					startActivity(intent);
		            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			});
		}
	}

	private String getResTypeName(){
		// Scans the record's own type list, not restypeInfoList, and returns the first name whose
		// type id equals the record's; empty string when nothing matches.
		String name = "";
		if(mResponsiveInfo.getResTypeInfoList() != null){
			for(RestypeInfo restypeInfo : mResponsiveInfo.getResTypeInfoList()){
				if(restypeInfo.getTypeid() == mResponsiveInfo.getResponsivetypeid()){
					name = restypeInfo.getTypename();
					break;
				}
			}

		}
		return name;
	}

	private void initEvent() {
		// Only pull-down reloads, under the same isLoading guard as notifications; pull-up does
		// nothing.
		pull_container_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					loadTask = new LoadResponsiveInfoTask();
					loadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
			}
		});
	}

    public void setAddTagDialogList(List<CustomTagInfoImpl> tagInfos) {
        // Switches the tag picker from its loading indicator to the list; the adapter is refreshed
        // only when tagInfos is non-null.
        select_tag_progressbar.setVisibility(View.GONE);
        history_tag_lv.setVisibility(View.VISIBLE);
        if (tagInfos != null) {
            tagSelectAdapter.notifyDataSetChanged();
        }
    }

    public AskTagAdapter getTagAdapter() {
        return tagAdapter;
    }

    public void addTagTolistView(int requestTagId, int tagId, String tagName) {
        // Builds a type-0 tag bound to this record and the current user, appends it and redraws
        // the list.
        AskTagAdapter.AskTag tag = tagAdapter.new AskTag();
        tag.type = 0;
        tag.id = requestTagId;
        tag.tagid = tagId;
        tag.name = tagName;
        tag.taskId = mResponsiveInfo.getResponsiveid();
        tag.userid = iUserId;
        tagAdapter.add(tag);
        tagAdapter.notifyDataSetChanged();
    }

    public void deleteTagFromlistView(int tasktagid) {
        // Ids of zero or less are ignored without a redraw; otherwise only the first tag with that
        // id is removed.
        if (tasktagid > 0) {
            Iterator<AskTagAdapter.AskTag> it = tagAdapter.getList().iterator();
            while (it.hasNext()) {
                AskTagAdapter.AskTag at = it.next();
                if (at.id == tasktagid) {
                    it.remove();
                    break;
                }
            }
            tagAdapter.notifyDataSetChanged();
        }
    }

	
	/**
	 * True only for MOS_REQUEST_CODE_CHANGE_USER when the selection differs from the record's copy
	 * recipients: sizes differ, or a selected id is missing from the stored list. Stored [A,B]
	 * with selected [A,C] gives true; both empty gives false. Duplicates can pass: selected [A,A]
	 * against stored [A,B] gives false.
	 */
	public boolean isCanSave(int requestCode) {
		boolean canSave = false;
		switch(requestCode){
		case MOS_REQUEST_CODE_CHANGE_USER:
			List<ResponsiveUserInfoImpl> copierUsers = this.mResponsiveInfo.getUsers(ResponsiveUserRole.INFOCOPYEQUESTUSER);
			if(copierUsers != null && copierUsers.size() > 0){
				if(copierSelectedUsers == null){
					copierSelectedUsers = new ArrayList<ResponsiveUserInfoImpl>();
				}
				if(copierSelectedUsers.size() != copierUsers.size()){
					canSave = true;
				}else{
					for(ResponsiveUserInfoImpl user: copierSelectedUsers){
						boolean isIn = isInOldCopiers(user.getUserid(), copierUsers);
						if(!isIn){
							canSave = true;
							break;
						}
					}
				}
			}else{
				if(copierSelectedUsers != null && copierSelectedUsers.size() > 0){
					canSave = true;
				}
				
			}
			break;
        default:
            break;
		}
		return canSave;
	}
	
	private boolean isInOldCopiers(int newUserId, List<ResponsiveUserInfoImpl> oldUsers){
		boolean isIn = false;
		// Linear search by user id; true at the first match.
		for(ResponsiveUserInfoImpl u : oldUsers){
			if(u.getUserid() == newUserId){
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing here; super still receives every result.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case  MOS_REQUEST_CODE_CHANGE_USER:
					String userName = data.getStringExtra("userName");
					int count = data.getIntExtra("userCount",0);
                    // The picker returns the display name, the count and the selected list under
                    // these keys.
                    copierSelectedUsers = (ArrayList<ResponsiveUserInfoImpl>)data.getSerializableExtra("selectedUsers");
					if(count > 0) {
						// Suffix appears only for more than one person, e.g. count 3 gives "等3人"
						// and count 1 gives "", matching what generateUser builds.
						String desc = (count > 1 ? "等" + count + "人" : "");
						updateResponsiveDetailItem(R.string.str_responsive_detail_info_copysendpeople,userName,desc);
					}
					else {
						updateResponsiveDetailItem(R.string.str_responsive_detail_info_copysendpeople,"无","");
					}
					// Compared against mResponsiveInfo, which this method does not update; the
					// save runs 500 ms later on the list view's handler with the new selection.
					if(isCanSave(requestCode)){
                        detail_container_lv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reponsiveDetailTask = new ReponsiveDetailTask(context,mResponsiveInfo,copierSelectedUsers);
                    			reponsiveDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                            }
                        },500);
					}
					break;
                default:
                    break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateResponsiveDetailItem(int intVal, String content,String peopleNum) {
		// Matches rows by title resource id and updates only the first match.
		List<ResponsiveDetailAdapter.ResponsiveDetailItem> lists = adapter.getList();
		for(ResponsiveDetailAdapter.ResponsiveDetailItem item : lists){
			if(item.TitleResId == intVal){
				item.Content = content;
				item.peopleNum = peopleNum;
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}


    public void refreshBaseInfoUi(ResponsiveInfoImpl taskInfo) {
        // Order matters: the new record comes first so the selection is rebuilt from it, and the
        // type list is attached before initView because getResTypeName reads it from the record.
        mResponsiveInfo = taskInfo;
        copierSelectedUsers = new ArrayList<ResponsiveUserInfoImpl>();
        initResponsiveSelectedUsers();
        mResponsiveInfo.setResTypeInfoList(restypeInfoList);
        // Clears the old adapter, since initView creates and attaches a new one.
        adapter.clear();
        initView();
        adapter.notifyDataSetChanged();
    }
	
	
	/**
	 * Adds the row to the adapter itself, unlike the other helpers, and returns the last user in
	 * the list, or an empty ResponsiveUserInfoImpl when the list is empty.
	 */
	private ResponsiveUserInfoImpl generateItemForAuditAndExecutorUser(int top, int left, int intResId,
			List<ResponsiveUserInfoImpl> User) {
        ResponsiveDetailAdapter.ResponsiveDetailItem item;
        item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT5,
					top, left);
		item.TitleResId = intResId;
        ResponsiveUserInfoImpl returnInfoImpl = new ResponsiveUserInfoImpl();
		ResponsiveUserAdapter userAdapter = new ResponsiveUserAdapter(getActivity());
		for(ResponsiveUserInfoImpl infoImpl : User){
			userAdapter.add(infoImpl);
			returnInfoImpl = infoImpl;
		}
		userAdapter.notifyDataSetChanged();
		item.userAdapter = userAdapter;
		item.textColor = R.color.text_highlight;
		adapter.add(item);
		return returnInfoImpl;
	}
	
	private ResponsiveDetailAdapter.ResponsiveDetailItem generateItemForRelatedRole(int top, int left, int intResId,
			StringBuilder sb) {
        ResponsiveDetailAdapter.ResponsiveDetailItem item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT3,
					top, left);
		item.TitleResId = intResId;
		// Shows "无" when no name was collected.
		if(sb.length() == 0)
			item.Content = "无";
		else
			item.Content = sb.toString();
		return item;
	}
	
	private ResponsiveDetailAdapter.ResponsiveDetailItem generateItemForResponsiveStatus(int left, int top,
			ResponsiveInfoImpl infoImpl) {
        ResponsiveDetailAdapter.ResponsiveDetailItem item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_TAST_STATE,
					left,top);
		item.TitleResId = R.string.str_responsive_detail_info_state;
		item.state = infoImpl.getResponsivestate();
		// When valueOf yields null the row keeps its default content while still carrying the
		// numeric state.
		ResponsiveStatus responsiveStatus = ResponsiveStatus.valueOf(infoImpl.getResponsivestate());
		if (responsiveStatus != null)
			item.Content = responsiveStatus.toDescription();
		return item;
	}
	/**
	 * Author row also carries the record's creation time for display.
	 */
	private ResponsiveDetailAdapter.ResponsiveDetailItem generateItemForAuthor(int top, int left, ResponsiveUserInfoImpl author) {
        ResponsiveDetailAdapter.ResponsiveDetailItem item = new ResponsiveDetailAdapter.ResponsiveDetailItem(
				ResponsiveDetailAdapter.ResponsiveDetailLayoutType.TITLE_LEFT_CONTENT_RIGHT1,
					top, left);
		item.TitleResId = R.string.str_responsive_detail_info_author;
		item.Content = author.getUsername();
		item.textColor = R.color.text_highlight;
		item.time = mResponsiveInfo.getCreatetime();
		return item;
	}
	
	/**
	 * Returns the first user, unless the current user is in the list: then sb shows the current
	 * user's own name and that user is returned. Otherwise sb holds the first user. For [A, B,
	 * me], A sets sb "A" and peopleNum "等3人", B is skipped, then me replaces sb with my name and
	 * stops. A null or empty list leaves both builders empty and returns null.
	 */
	private ResponsiveUserInfoImpl generateUser(StringBuilder sb, ResponsiveUserRole role,
			List<ResponsiveUserInfoImpl> users , StringBuilder peopleNum) {
		ResponsiveUserInfoImpl result = null;
		sb.setLength(0);
		peopleNum.setLength(0);
		if(users != null){
			int i = 0;
			for (ResponsiveUserInfoImpl user : users) {
				if(i == 0){
					result = user;
					i++;
				}
			    /*过滤自己*/
				if (user.getUserid() != iUserId) {
					if(sb.length() == 0){
						peopleNum.setLength(0);
						sb.append(user.getUsername());
						if(users.size() > 1){
							peopleNum.append("等").append(users.size()).append("人");
						}
					}
				} else {
					sb.setLength(0);
					peopleNum.setLength(0);
					sb.append(user.getUsername());
					if(users.size() > 1){
						peopleNum.append("等").append(users.size()).append("人");
					}
					result = user;
					break;
				}
				
			}
		}
		return result;
	}
	
	/**
	 * Background reload: sends a detail request for this record, waits up to the reply timeout,
	 * requests remote attachments, then reads the record from the local database. onPostExecute
	 * either rebuilds the view or closes the host when access is lost.
	 */
	private class LoadResponsiveInfoTask extends AsyncTask<Long, Void, ResponsiveInfoImpl> {
		private PacketCollector mCollector;
		/**
		 * Set in doInBackground from judgeSelfInTask and read in onPostExecute on the main thread.
		 */
		private boolean isFinishActivity = false;
		@Override
		protected void onCancelled() {
			// Cancels the reply collector so it stops waiting for packets.
			if(mCollector != null){
				mCollector.cancel();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(ResponsiveInfoImpl result) {
			// The spinner and isLoading are reset in both branches so later refreshes can start.
			pull_container_sv.onRefreshComplete();
			isLoading = false;
			if(isFinishActivity){
				// Closes the host activity and broadcasts a list refresh once the user may no
				// longer view this record.
				getActivity().finish();
				getActivity().sendBroadcast(new Intent("ACTION_REPONSIVE_LIST_REFRESH"));
			}else{
				// A null result leaves the current rows untouched.
				if (result != null)
		        {
					refreshBaseInfoUi(result);
		        }
				super.onPostExecute(result);
			}
		}

		@Override
		protected ResponsiveInfoImpl doInBackground(Long... params) {
			XmppManager xmpp = XmppManager.getInstance();
			ResponsiveInfoImpl responsiveInfo = null;
			// xmppPreExecute runs before the connection check; when still not connected or not
			// authenticated, responsiveInfo stays null and judgeSelfInTask decides on null.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection conn = xmpp.getConnection();
				final ResponsiveInfoPacket packet = new ResponsiveInfoPacket();
				// The collector is created before sending, filtered on the packet id, so the reply
				// cannot arrive unobserved.
				mCollector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				ResponsivesInfo responsivesInfo = new ResponsivesInfo();
				responsivesInfo.setResponsiveid(mResponsiveInfo.getResponsiveid());
				responsivesInfo.setClient(mResponsiveInfo.getClient());
				responsivesInfo.setIsdetail(1);
				packet.addItem(responsivesInfo);

				try {
					// Send and timeout errors are only printed; the local database read below
					// still runs.
					conn.sendPacket(packet);
					IQ iq = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(mCollector != null){
						mCollector.cancel();
					}
				}
				LoadAttachments.loadRemoteAtts(mCollector, conn, mResponsiveInfo.getAttachmentids(), (int) mResponsiveInfo.getResponsiveid());
				IResponsiveProvider taskProvider = DBHelper.getInstance().getProvider(IResponsiveProvider.class);
				responsiveInfo = taskProvider.getResponsiveById(mResponsiveInfo.getResponsiveid());
			}
			// With a null result, a private record (intimity 0) whose connection's
			// getResponsivemange() is not 1 is judged inaccessible, so a failed load of such a
			// record closes the host.
			isFinishActivity = !judgeSelfInTask(responsiveInfo);
			return responsiveInfo;
		}

	}
	
		@Override
		public void onDestroyView() {
			if(changeResponsiveStateInfoTask != null){
				changeResponsiveStateInfoTask.cancel(true);
				changeResponsiveStateInfoTask.onCancelled();
			}
			if(loadTask != null){
				loadTask.cancel(true);
				loadTask.onCancelled();
				isLoading = false;
			}
			if(reponsiveDetailTask != null){
				reponsiveDetailTask.cancel(true);
				reponsiveDetailTask.onCancelled();
			}
			super.onDestroyView();
		}
		/**
		 * Sends a SET state change for this record and reports the outcome with a tip. Success is
		 * any non-null reply that is not an error; the caller must pass the target state and a
		 * content text.
		 */
		private class ChangeResponsiveStateInfoTask extends AsyncTask<String, Void, String>
		{
			private ResponsiveStatus param;
			private PacketCollector collector;
			private CProgressDialog dialog;
			private String content;
			public ChangeResponsiveStateInfoTask(ResponsiveStatus state, String content)
			{
				this.param = state;
				this.content = content;
			}
			@Override
			protected void onPreExecute() {
				// The progress dialog is shown before the request and dismissed in onPostExecute
				// whatever the outcome.
				dialog = new CProgressDialog(context,collector);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onCancelled()
			{
				if (collector != null)
				{
					collector.cancel();
				}

				super.onCancelled();
			}

			@Override
			protected void onPostExecute(String result)
			{
				dialog.dismiss();
				if(result != null){
					DialogUtils.showTips(((Activity)context).getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success,"诉求状态修改成功");
					 Handler handler = new Handler();
					 // After one second, the new state is written onto the shared record and the
					 // record is broadcast under ACTION_REFRESH_RESPONSIVE_BASE_INFO.
					 handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent("ACTION_REFRESH_RESPONSIVE_BASE_INFO");
								mResponsiveInfo.setResponsivestate(param.toInteger());
								intent.putExtra("mResponsiveInfoImpl", mResponsiveInfo);
								context.sendBroadcast(intent);
							}
						}, 1000);
				}else{
					DialogUtils.showTips(((Activity)context).getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,"诉求状态修改失败");
				}
				super.onPostExecute(result);
			}

			@Override
			protected String doInBackground(String... params)
			{
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isAuthenticated() && xm.isConnected())
				{
					XMPPConnection conn = xm.getConnection();
					ResStateInfoPacket packet = new ResStateInfoPacket();
					packet.setType(IQ.IqType.SET);
					collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					ResStateInfo resstateInfo = new ResStateInfo();
					resstateInfo.setResponsiveid(mResponsiveInfo.getResponsiveid());
					resstateInfo.setState(param.toInteger());
					// Only the Audit transition also sends the current user's id as execid.
					if(param.toInteger() == ResponsiveStatus.Audit.toInteger()){
						resstateInfo.setExecid(""+iUserId);
					}
					resstateInfo.setClient(3);
					resstateInfo.setContent(content);
					packet.addItem(resstateInfo);
					IQ response = null;
					try {
						conn.sendPacket(packet);
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(collector != null){
							collector.cancel();
						}
					}
					// A null reply (timeout or send error) or an error reply returns null, which
					// onPostExecute shows as failure.
					if (response != null && response.getType() != IQ.IqType.ERROR)
					{
						Log.d("ResstateInfoPacket", response.toXML());
						return "success";
					}
				}
				return null;
			}

		}
		/**
		 * Orders users ascending by getSort, the same ordering as the inline comparator in
		 * initView.
		 */
		class CompareUsers implements Comparator<ResponsiveUserInfoImpl>{

			@Override
			public int compare(ResponsiveUserInfoImpl lhs, ResponsiveUserInfoImpl rhs) {
				return lhs.getSort() - rhs.getSort();
			}
		} 

    /**
     * 判断是否还有权限查看此任务
     */
    private boolean judgeSelfInTask(ResponsiveInfoImpl result) {
        // Public records, or users whose connection reports getResponsivemange() of 1, keep
        // access. Otherwise access is granted only when the current user's id appears in any role
        // list of the reloaded record. The intimity tested is that of the record held before the
        // reload.
        boolean inTask = true;
        XmppManager xmpp = XmppManager.getInstance();
        XMPPConnection conn = xmpp.getConnection();
        /*私密*/
        if (mResponsiveInfo.getIntimity() == 0 && conn.getResponsivemange() != 1) {
            inTask = false;
            if (result != null) {
                HashMap<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> userRoleListMap = (HashMap<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>>) result.getUsers();
                if (userRoleListMap != null) {
                    Collection<ArrayList<ResponsiveUserInfoImpl>> userListCol = userRoleListMap.values();
                    Iterator<ArrayList<ResponsiveUserInfoImpl>> resultIt = userListCol.iterator();
                    while (resultIt.hasNext()) {
                        List<ResponsiveUserInfoImpl> tempList = resultIt.next();
                        if(tempList != null){
                            for(int i=0,size = tempList.size();i<size;i++){
                            	// Breaks only the inner loop, but inTask stays true for the
                            	// remaining lists.
                            	if(tempList.get(i).getUserid() == iUserId){
                            		inTask = true;
                            		break;
                            	}
                            }
                        }
                    }
                }
            }
        }
        return inTask;
    }

    private void setSaveButtonVisible(boolean visible){
    	// While the bar shows, the scroll view gets 60dp bottom padding; hiding the bar removes
    	// it.
    	if(visible){
    		submit_ll.setVisibility(View.VISIBLE);
    		pull_container_sv.setPaddingBottom(Util.dp2px(getActivity(), 60));
    	}else{
    		submit_ll.setVisibility(View.GONE);
    		pull_container_sv.setPaddingBottom(0);
    	}
    }

	/**
	 * Returns the record currently shown, which changes on every reload.
	 */
	public ResponsiveInfoImpl getmResponsiveInfo() {
		return mResponsiveInfo;
	}
}
