/*
 * Shows one network disk's file list, fetched over XMPP, with paging, folder navigation,
 * multi-select, delete and download. LoadDiskFileTask builds a "disklist" DiskFilesPacket from the
 * query fields and paging state, waits for the reply with the same packet ID, converts its
 * entries, and then replaces or appends the adapter rows on the UI thread. Opening a folder pushes
 * it on skFolderInfos and onBackPressed pops it; showMode switches the adapter between browsing
 * and selecting (window type 4). Deletion asks for confirmation, sends a "delete" IQ SET, then
 * reloads the list. UI callbacks and the tasks share isLoading, isPullDown, pageIndex and
 * nmbResult.
 */
package com.cms.activity.community_versign.wlingpan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.adapter.DiskFileAdapter;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent5;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.DiskFilesInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DiskFilesPacket;
import com.cms.xmpp.packet.model.DiskFilesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class DiskDetailsFragment extends Fragment implements View.OnClickListener{
	ProgressBar loading_progressbar;
	PullToRefreshListView lvFileslist;
	DiskFileAdapter diskFileAdapter;
	private LoadDiskFileTask loadDiskFileTask;
	Button btFileDelete;
	Button btFileDownload;
	View viewMore;
	
	//分页
	private DiskFilesInfoImpl loadingItem;
	private String sizestamp;
	private String timestamp;
	/**
	 * Set true in onPreExecute and false in onPostExecute; both pull handlers return early while
	 * it is true.
	 */
	private boolean isLoading;// 加载数据
	/**
	 * Sent as the request's rowid. A pull-down resets it to 0; after a load it becomes the
	 * adapter's row count, so the next pull-up continues after the last row.
	 */
	private int pageIndex = 0;// 起始页,rowid
	/**
	 * Sent as the request's nums. After a non-empty load it becomes row count + 20: a first load
	 * of 20 rows gives pageIndex 20 and nmbResult 40. A pull-down does not reset it, so after 40
	 * rows a refresh asks for 60 rows from rowid 0.
	 */
	private int nmbResult = 20;//记录加载数目
	/**
	 * Cleared on pull-down and set when a load returns fewer rows than the updated nmbResult.
	 */
	private boolean noMoreData = false;// 没有更多数据
	/**
	 * Chosen by the caller before starting a load. True resets paging in onPreExecute and replaces
	 * the rows in onPostExecute; false keeps paging and appends.
	 */
	private boolean isPullDown = true;// 是否是下拉刷新
	
	//网络盘查询条件
	private int disktype = 1;//网络盘类型
	/**
	 * Together with filetype and keyword, copied into every disklist request. Changing them
	 * through the setters only takes effect on the next load.
	 */
	private int sorttype = 1;// 升降序
	private String filetype = "";// 文件类型
	private String keyword = "";// 关键字
	
	/**
	 * 0 stands for the root, as openRootFolder sets it. Sent as the request's folder id and passed
	 * to the file operation dialog.
	 */
	private int folderid;// 文件夹id
	private String teamusers;
	/**
	 * Folders opened from the list. The top is the current folder, and an empty stack means the
	 * root.
	 */
	private Stack<FolderInfo> skFolderInfos=new Stack<FolderInfo>();
	OnFolderOpenListener mOnFolderOpenListener;
	OnFileLoadListener mOnFileLoadListener;
	OnShowModeChangeListener mOnShowModeChangeListener;
	
	/**
	 * 0 is browse mode. Any other value is selection mode, with the adapter at window type 4 and
	 * the bottom button bar shown.
	 */
	private int showMode=0;//显示模式

	public DiskDetailsFragment() {

	}
	
	/**
	 * The disk type set here goes into every request and into the long-press dialog.
	 */
	public DiskDetailsFragment(int type) {
		disktype=type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_disk_details, container,
				false);
		
		// Placeholder row marked by itemType 1. Clicks and long presses on it are ignored, and an
		// appending load removes it before adding new rows.
		loadingItem=new DiskFilesInfoImpl();
		loadingItem.itemType=1;
		// Created before initView, because initView attaches it to the list; the first load starts
		// right after the events are wired.
		diskFileAdapter = new DiskFileAdapter(getActivity());
		initView(view);
		initEvents();
		loadDiskFileTask=new LoadDiskFileTask();
		loadDiskFileTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		return view;
	}

	private void initView(View view) {
		btFileDelete=(Button) view.findViewById(R.id.btn_file_delete);
		btFileDelete.setOnClickListener(this);
		btFileDownload=(Button) view.findViewById(R.id.btn_file_download);
		btFileDownload.setOnClickListener(this);
		viewMore=view.findViewById(R.id.ly_disk_more);
		viewMore.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		lvFileslist = (PullToRefreshListView) view.findViewById(R.id.lv_fileslist);
		// BOTH enables pull-down (reload from the start) and pull-up (next page).
		lvFileslist.setMode(PullToRefreshBase.Mode.BOTH);
		lvFileslist.setAdapter(diskFileAdapter);
	}
	
	// 初始化控件事件
	private void initEvents() {
		lvFileslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// While a load is running, the pull ends at once so its spinner stops and no
				// second task starts.
				if (isLoading) {
					lvFileslist.onRefreshComplete();
					return;
				}
				 	isPullDown = true;
					if (loadDiskFileTask != null) {
						// onCancelled is called directly to cancel the pending reply collector,
						// then cancel(true) stops the old task before a new one replaces it.
						loadDiskFileTask.onCancelled();
						loadDiskFileTask.cancel(true);
					}
					loadDiskFileTask = new LoadDiskFileTask();
					loadDiskFileTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullUpDiskFiles();
			}
		});
		lvFileslist.setOnItemClickListener(new AdapterView.OnItemClickListener (){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter positions here, so one is subtracted to
				// reach the adapter row.
				DiskFilesInfoImpl ainfo = diskFileAdapter.getItem(position-1);
				if(ainfo.itemType==1){
					return ;
				}
				// Window type 4 is selection mode, where a tap toggles the row's selection instead
				// of opening it.
				if(diskFileAdapter.getWindowType() == 4)
			    {
					if(ainfo.isSelected())
					{
						ainfo.setSelected(false);
					}else
					{
						ainfo.setSelected(true);
					}
					diskFileAdapter.notifyDataSetChanged();
			    }else
			    {
			    	// Folders are recognised only by this exact file type string.
			    	if(ainfo.getFileType().equals("文件夹"))
					{
			    		//文件夹
			    		FolderInfo folderInfo=new FolderInfo();
				    	folderInfo.folderid=ainfo.getFileId();
				    	folderInfo.folderName=ainfo.getFileName();
				    	folderInfo.teamusers=ainfo.getTeamUsers();
				    	// Pushed before opening so the stack top always matches the folder on
				    	// screen, which onBackPressed relies on.
				    	skFolderInfos.push(folderInfo);
			    		openFolder(folderInfo);
					}else{
						// Any non-folder opens the preview activity, with the row serialized under
						// "DOWNLOAD_FILE".
						Intent intent_EditTask = new Intent(getActivity(),DiskPreviewActivity.class);
				        Bundle bundle = new Bundle();
				        bundle.putSerializable("DOWNLOAD_FILE", ainfo);
				        intent_EditTask.putExtras(bundle);
				        startActivity(intent_EditTask);
					}
					
				}
			}
        	
        });
		lvFileslist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DiskFilesInfoImpl ainfo = diskFileAdapter.getItem(position-1);
				if(ainfo.itemType==1){
					return true;
				}
				int userId=XmppManager.getInstance().getUserId();
				boolean isCreator=userId==ainfo.getUploadUserId();
				boolean isFolder=ainfo.getFileType().equals("文件夹");
				// Non-creators get no menu for folders. For files they still get the dialog, with
				// isCreator false.
				if(!isCreator&&isFolder){
					return true;
				}
				final FileOperationDialog fileOperationDialog= new FileOperationDialog(getActivity());
				fileOperationDialog.showDefaultPop(isCreator,isFolder,disktype,folderid,ainfo);
				fileOperationDialog.setOnDeleteClickListener(new FileOperationDialog.OnDeleteClickListener() {
					
					@Override
					public void onDeleteClick(DiskFilesInfoImpl ainfo) {
					    int fileid=ainfo.getFileId();
					    ArrayList<Integer> ids=new ArrayList<Integer>();
					    ids.add(fileid);
					    // A single-file delete goes through the same confirmation dialog as a
					    // batch delete.
					    deleteFileById(ids);
						
					}
				});
				fileOperationDialog.setOnMoreClickListener(new FileOperationDialog.OnMoreClickListener() {
					
					@Override
					public void onMoreClick() {
						// "More" switches the list into selection mode.
						setShowMode(1);
					}
				});
				// Returning true consumes the long press, so no item click fires after it.
				return true;
			}
        });
		setListOnLastItemVisibleListener();
	}
	
	public boolean onBackPressed()
	{
		// Returns true when the back press was handled here, and false only in browse mode at the
		// root, leaving the host to handle it. Selection mode is left first, before any folder is
		// popped.
		boolean ret=true;
		if(showMode!=0){
			setShowMode(0);
		}else if(skFolderInfos.isEmpty())
		{
			ret=false;
		}else
		{
			// With [A, B] on the stack, B is popped and A reopened. With only [A], the pop empties
			// the stack and the root reloads.
			skFolderInfos.pop();
			if(skFolderInfos.isEmpty())
			{
				openRootFolder();
			}else
			{
				FolderInfo folderInfo=skFolderInfos.peek();
				openFolder(folderInfo);
			}
		}
		return ret;
	}
	
	//修改显示模式
	private void setShowMode(int mode)
	{
		// The show-mode listener is called without a null check, so it must be registered before
		// any mode change.
		showMode=mode;
		mOnShowModeChangeListener.showModeChange(mode);
		if(showMode==0)
		{
			// Leaving selection mode clears every row's selection, so nothing stays selected for
			// the next selection session.
			List<DiskFilesInfoImpl> list=diskFileAdapter.getList();
			for(DiskFilesInfoImpl file:list)
			{
				file.setSelected(false);
			}
			diskFileAdapter.setWindowType(0);
			diskFileAdapter.notifyDataSetChanged();
			viewMore.setVisibility(View.GONE);
		}
		else
		{
			diskFileAdapter.setWindowType(4);
			diskFileAdapter.notifyDataSetChanged();
			viewMore.setVisibility(View.VISIBLE);
			btFileDelete.setVisibility(View.VISIBLE);
		}
	}
	
	private void openRootFolder()
	{
		// Resets the folder id to the root value before reloading; the stack is left as the caller
		// set it.
		folderid=0;
		if(mOnFolderOpenListener!=null){
			mOnFolderOpenListener.openRootFolderCallback();
		}
		refreshFile();
	}
	
	private void openFolder(FolderInfo folderInfo)
	{
		// Does not touch the stack; callers push or pop before calling this.
		folderid=folderInfo.folderid;
		teamusers=folderInfo.teamusers;
		if(mOnFolderOpenListener!=null){
			mOnFolderOpenListener.openFolderCallback(folderInfo);
		}
		refreshFile();
	}
	
	public void refreshFile() {
		// Unlike the pull handlers, this does not check isLoading. It cancels any running load and
		// starts a fresh first page.
		isPullDown = true;
		// Cleared right away so rows from the previous folder are not shown while the new list
		// loads.
		diskFileAdapter.clear();
		diskFileAdapter.notifyDataSetInvalidated();				
		if (loadDiskFileTask != null) {
			loadDiskFileTask.onCancelled();
			loadDiskFileTask.cancel(true);
		}
		loadDiskFileTask = new LoadDiskFileTask();
		loadDiskFileTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		loading_progressbar.setVisibility(View.VISIBLE);
	}
	
	public void setFolderid(int folderid) {
		// Like the other setters, this does not reload; the caller must call refreshFile.
		this.folderid = folderid;
	}
	
	public void setFiletype(String filetype) {
		this.filetype=filetype;
	}
	
	public void setSorttype(int sorttype) {
		this.sorttype=sorttype;
	}
	
	public void setKeyword(String keyword) {
		this.keyword=keyword;
	}
	
	// listview滑到底部自动加载
	private void setListOnLastItemVisibleListener() {
		lvFileslist.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row pages the same way as a pull-up.
				pullUpDiskFiles();
			}
		});
	}
	
	// 上拉刷新操作
	private void pullUpDiskFiles() {
		if (isLoading) {
			lvFileslist.onRefreshComplete();
			return;
		}
		// False keeps pageIndex in onPreExecute and makes onPostExecute append instead of replace.
		isPullDown = false;
		if (loadDiskFileTask != null) {
			loadDiskFileTask.onCancelled();
			loadDiskFileTask.cancel(true);
		}
		loadDiskFileTask = new LoadDiskFileTask();
		loadDiskFileTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	@Override  
	public void onClick(View v) {  
		switch (v.getId()) {  
	    case R.id.btn_file_delete:  
		    deleteFile();
		    break;  
	    case R.id.btn_file_download:  
	    	downloadFile();
		    break;  
		default:  
		    break;  
		}
	}
	
	//删除文件
	private void deleteFile() {
		// The whole batch is rejected at the first selected row that belongs to someone else or is
		// a folder; nothing is deleted and a toast asks for a new selection.
		ArrayList<Integer> ids=new ArrayList<Integer>();
	    List<DiskFilesInfoImpl> list=diskFileAdapter.getList();
		for(DiskFilesInfoImpl file:list)
		{
			if(!file.isSelected())continue;
			int userId=XmppManager.getInstance().getUserId();
			int uploadUserId=file.getUploadUserId();
			if(userId!=uploadUserId){
				Toast.makeText(getActivity(), "不允许删除别人的文件，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			if(file.getFileType().equals("文件夹")){
				Toast.makeText(getActivity(), "文件夹不允许批量删除，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			ids.add(file.getFileId());
		}
		// An empty selection only shows a toast.
		if(ids.size()>0){
			deleteFileById(ids);
		}else{
			Toast.makeText(getActivity(), "请选择要删除的文件", Toast.LENGTH_SHORT).show();
		}
	}
	//删除文件
	private void deleteFileById(final ArrayList<Integer> fileids)
	{
		// The task starts only after the user confirms. fileids is final so the listener can
		// capture it.
		DialogTitleWithContent5.getInstance("删除此文件?","该文件将从令盘中彻底删除",
	    		new DialogTitleWithContent5.OnSubmitClickListener(){
				@Override
				public void onSubmitClick() {
					DeleteDiskFileTask deleteDiskFileTask = new DeleteDiskFileTask(fileids);
					deleteDiskFileTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}	
	    }).show(getFragmentManager(), "dialogFragment");
	}
	
	
	
	//下载文件
	private void downloadFile() {
		
	    // Folders are collected apart from files because only files can be downloaded.
	    final ArrayList<DiskFilesInfoImpl> selectFiles=new ArrayList<DiskFilesInfoImpl>();
	    List<DiskFilesInfoImpl> list=diskFileAdapter.getList();
	    boolean haveFolder=false;
	    for(DiskFilesInfoImpl file:list)
		{
	    	if(file.isSelected())
	    	{
	    		if(file.getFileType().equals("文件夹"))
			    {
	    			haveFolder=true;
	    		}else{
	    			selectFiles.add(file);
	    		}
	    	}
		}
	    // With a folder selected, the dialog either offers to download the remaining files or, if
	    // none are left, only asks for a new selection.
	    if(haveFolder)
	    {
	    	if(selectFiles.size()>0){
				DialogTitleWithContent5.getInstance("很抱歉！文件夹不能下载","是否下载已选中文件？",
			    		new DialogTitleWithContent5.OnSubmitClickListener(){
						@Override
						public void onSubmitClick() {
							Intent intent_EditTask = new Intent(getActivity(),DiskDownloadActivity.class);
					        Bundle bundle = new Bundle();
					        bundle.putSerializable("DOWNLOAD_FILES_ARRAY", selectFiles);
					        intent_EditTask.putExtras(bundle);
					        startActivity(intent_EditTask);
						}
			    }).show(getFragmentManager(), "dialogFragment");
			}else{
				DialogTitleWithContent5.getInstance("很抱歉！文件夹不能下载","请重新选择文件！",
			    		new DialogTitleWithContent5.OnSubmitClickListener(){
						@Override
						public void onSubmitClick() {
						}
			    }).show(getFragmentManager(), "dialogFragment");
			}
	    }else
	    {
	    	if(selectFiles.size()>0){
				Intent intent_EditTask = new Intent(getActivity(),DiskDownloadActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("DOWNLOAD_FILES_ARRAY", selectFiles);
		        intent_EditTask.putExtras(bundle);
		        startActivity(intent_EditTask);
		        // Only this direct path returns to browse mode after the download screen starts.
		        setShowMode(0);
			}
			else{
				Toast.makeText(getActivity(), "请选择要下载的文件", Toast.LENGTH_SHORT).show();
			}
	    }
	}

	public void setOnFolderOpenListener(OnFolderOpenListener listener) {
		mOnFolderOpenListener = listener;
	}
	
	public void setOnFileLoadListener(OnFileLoadListener listener) {
		mOnFileLoadListener = listener;
	}
	
	public void setOnShowModeChangeListener(OnShowModeChangeListener listener) {
		mOnShowModeChangeListener = listener;
	}

	// 全选或取消全选
	public void selectAll(boolean value) {
		// Sets every row currently in the adapter, then redraws.
		List<DiskFilesInfoImpl> list=diskFileAdapter.getList();
		for(DiskFilesInfoImpl file:list)
		{
			file.setSelected(value);
		}
		diskFileAdapter.notifyDataSetChanged();
	}

	public static interface OnFolderOpenListener {
		public void openRootFolderCallback();
		public void openFolderCallback(FolderInfo folderInfo);
	}

	public static interface OnShowModeChangeListener {
		public void showModeChange(int mode);
	}
	
	public static interface OnFileLoadListener {
		public void onFileLoaded(List<DiskFilesInfoImpl> listItems);
	}

	//文件夹信息，用于记录打开的文件夹层级
	class FolderInfo
	{
		/**
		 * Copied from the tapped row when a folder is opened, and kept on the stack for back
		 * navigation.
		 */
		int folderid;
		String folderName;
		String teamusers;
	}
	
	
	// 异步加载文件列表
	class LoadDiskFileTask extends
			android.os.AsyncTask<Boolean, Void, List<DiskFilesInfoImpl>> {
		/**
		 * Held in a field so onCancelled can cancel a reply that is still pending.
		 */
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background step, so the pull handlers already see
			// the load as busy.
			isLoading = true;
			// A pull-down restarts paging at row 0 and re-enables both pull directions.
			if (isPullDown) {
				pageIndex = 0;
				noMoreData = false;
				lvFileslist.setMode(PullToRefreshBase.Mode.BOTH);
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<DiskFilesInfoImpl> result) {
			super.onPostExecute(result);
			// Loading state is cleared even on failure. A null result (not connected, timeout or
			// error) leaves the rows unchanged.
			isLoading = false;
			lvFileslist.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			if(result!=null){
				if(isPullDown){
					diskFileAdapter.clear();
				}else{
					// An appending load drops the placeholder row before the new rows are added.
					diskFileAdapter.remove(loadingItem);
				}
				if(result.size()>0){
					diskFileAdapter.addAll(result);
					// For example, 20 existing rows plus 15 new ones give pageIndex 35 and
					// nmbResult 55.
					pageIndex=diskFileAdapter.getCount();
					nmbResult=pageIndex+20;
				}
				if(result.size()<nmbResult){
					noMoreData=true;
				}
				diskFileAdapter.notifyDataSetChanged();
				if(diskFileAdapter.getCount()>0){
					timestamp=diskFileAdapter.getItem(diskFileAdapter.getCount()-1).getUploadDate();
					sizestamp=""+diskFileAdapter.getItem(diskFileAdapter.getCount()-1).getFileSize();
				}
			}
			// The listener gets the adapter's current list after every load, successful or not.
			if(mOnFileLoadListener!=null){
				mOnFileLoadListener.onFileLoaded(diskFileAdapter.getList());
			}
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected List<DiskFilesInfoImpl> doInBackground(Boolean... params) {
			// xmppPreExecute runs before the connection check. Without a connected, authenticated
			// session the task returns null.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			XMPPConnection conn = null;
			List<DiskFilesInfoImpl> tmepAnnoInfos = null;
			DiskFilesPacket resultPacket = null;
			Packet myPacket = null;
			if (xm.isConnected() && xm.isAuthenticated()) {
				conn = xm.getConnection();
				DiskFilesPacket packet=new DiskFilesPacket();
				packet.setAction("disklist");
				packet.setDisktype(disktype);
				packet.setSort(sorttype);
				packet.setRequestFileType(filetype);
				packet.setFolderId(folderid);
				packet.setKeyword(keyword);
				packet.setRowid(pageIndex);
				packet.setNums(nmbResult);
				// The collector is registered before sending, so a fast reply with this packet ID
				// cannot be missed.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				try {
					conn.sendPacket(packet);
					// Waits up to Smack's reply timeout. A timeout gives null and leaves the
					// result null.
					myPacket = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (myPacket != null) {
						// If the reply is not a DiskFilesPacket, the cast throws, the catch below
						// handles it, and the task returns null.
						resultPacket = (DiskFilesPacket) myPacket;
						tmepAnnoInfos =convertDiskFilesInfoImpl(resultPacket);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled on every path, whether the reply arrived, timed
					// out or failed.
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return tmepAnnoInfos;
		}
		
		//将DiskFilesInfo转换为DiskFilesInfoImpl集合
		private List<DiskFilesInfoImpl> convertDiskFilesInfoImpl(DiskFilesPacket packet) {
			// Returns an empty list, not null, when the reply holds no usable entries.
			List<DiskFilesInfoImpl> infoImpls=new ArrayList<DiskFilesInfoImpl>();
			if(packet.getDiskFilesInfos().size() > 0){
				for(DiskFilesInfo info:packet.getDiskFilesInfos())
				{
					// Entries with a null or empty file name are skipped.
					if(Util.isNullOrEmpty(info.filename))
					{
						continue;
					}
					DiskFilesInfoImpl diskFilesInfoImpl=new DiskFilesInfoImpl();
					diskFilesInfoImpl.setId(info.id);
					diskFilesInfoImpl.setFolderid(info.folderid);
					diskFilesInfoImpl.setFileId(info.fileid);
					diskFilesInfoImpl.setFileName(info.filename);
					diskFilesInfoImpl.setFileUrl(info.fileurl);
					diskFilesInfoImpl.setFileSize(info.filesize);
					diskFilesInfoImpl.setFileType(info.filetype);
					diskFilesInfoImpl.setUploadUserId(info.uploaduserid);
					diskFilesInfoImpl.setUploadUserName(info.uploadusername);
					diskFilesInfoImpl.setTeamUsers(info.teamusers);
					diskFilesInfoImpl.setUploadDate(info.uploaddate);
					diskFilesInfoImpl.setRootId(info.rootid);
					
					infoImpls.add(diskFilesInfoImpl);
				}
			}
			return infoImpls;
		}

	}
	
	// 异步发送删除文件
	class DeleteDiskFileTask extends android.os.AsyncTask<Boolean, Void, Boolean> {
		
		/**
		 * Ids of the files to delete, fixed when the task is created.
		 */
		ArrayList<Integer> fileids;
		DeleteDiskFileTask(ArrayList<Integer> fileids){
			this.fileids=fileids;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            loading_progressbar.setVisibility(View.GONE);
			// False covers no connection, no reply within the timeout, and a failed send.
			if (!result) {
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			} else {
				// In selection mode, onBackPressed only switches back to browse mode before the
				// list reloads.
				if(showMode!=0){
					onBackPressed();
				}
				refreshFile();
			}

		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			XMPPConnection conn = null;
			Packet myPacket = null;
			if (xm.isConnected() && xm.isAuthenticated()) {
				conn = xm.getConnection();
				DiskFilesPacket packet=new DiskFilesPacket();
				// One SET request deletes every id at once; each entry carries only its file id.
				packet.setType(IQ.IqType.SET);
				packet.setAction("delete");
				for(int fileid :fileids){
					DiskFilesInfo diskFilesInfo=new DiskFilesInfo();
					diskFilesInfo.fileid=fileid;
					packet.addDiskFilesInfos(diskFilesInfo);
				}
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				try {
					conn.sendPacket(packet);
					myPacket = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (myPacket != null) {
						// Any reply within the timeout counts as success; its content is not
						// inspected.
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return false;
		}
		
		/**
		 * Held in a field so onCancelled can cancel the pending reply.
		 */
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
	}
}
