/*
 * Shows the user's network-disk files in a pull-to-refresh list, fetched page by page over XMPP,
 * and lets the user browse folders and pick files. Tab changes, folder navigation, pulls and retry
 * taps each start a LoadDiskFileTask. The task reads the shared fields filetype, folderid,
 * pageIndex and nmbResult on a background thread, then merges the reply into the adapter on the UI
 * thread. A stack of FolderInfo records the chain of opened folders, and while it is non-empty an
 * up-one-level row heads the list. Selection changes go to the OnFileFragmentListListener, and
 * single-select mode clears other selections first.
 */
package com.cms.base.diskfilemanager;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.OnFileFragmentListListener;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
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
import org.jivesoftware.smack.packet.Packet;

public class FileManagerMyDiskFragment extends Fragment implements UITabBarView.OnTabItemSelectedChangedListener{
	public static final String TAG = "files_MyDisk";
	private DiskFileSelectAdapter diskFileAdapter;
	private PullToRefreshListView lvFileslist;
	ProgressBar loading_progressbar;
	/**
	 * Id of the folder whose contents are requested; openRootFolder sets it to 0 for the root.
	 */
	private int folderid;
	/**
	 * Set true in onPreExecute and false in onPostExecute; the pull handlers and the retry row
	 * check it before starting a load.
	 */
	private boolean isLoading;
	private LoadDiskFileTask loadDiskFileTask;
	private final int pageSize = 15;
	/**
	 * True makes the next load replace the list starting at row 0; false makes it append after the
	 * rows already shown.
	 */
	private boolean isPullDown = true;
	private DiskFilesInfoImpl upperFolderItem;
	private DiskFilesInfoImpl loadingItem;
	/**
	 * File category sent with each request; set to empty for tab 0 and for any unknown tab index.
	 */
	private String filetype = "";
	/**
	 * Start row sent as rowid; reset to 0 on a pull-down load, and after a non-empty result set to
	 * the number of file rows now in the adapter.
	 */
	private int pageIndex = 0;
	/**
	 * Row count sent as nums; after each non-empty result it becomes pageIndex + 20, so a root
	 * folder showing 20 files next asks for 40 rows from row 20.
	 */
	private int nmbResult = 20;
	private String maxUpdateTime, minUpdateTime;
	private String maxViewTime;
	/**
	 * Upload date of the second-to-last adapter row, recorded after each successful load.
	 */
	private String timestamp;
	private FileFilterManager fileFilter;
	private final FileSelectActivity fileManagerActivity;
	  private OnFileFragmentListListener onFileFragmentListListener;
	 /** 是否可以选取多个文件 */
	    private boolean canSelectMutilFiles = false;
	 private final Drawable      imageChildDivider;
	 /**
	  * Stays -1 until a tab is chosen; onCreateView uses it to restore the last tab when the view
	  * is rebuilt.
	  */
	 private int currentTabItemIndex = -1;
	 /**
	  * Top of the stack is the folder being shown; an empty stack means the root.
	  */
	 private Stack<FolderInfo> skFolderInfos = new Stack<FolderInfo>();
	 class FolderInfo{
		 int folderid;
		 String folderName;
	 }
	 
	 /**
	  * Keeps the activity reference and loads the child divider from its resources, so the
	  * activity must not be null.
	  */
	 @SuppressLint("ValidFragment")
	public FileManagerMyDiskFragment(FileSelectActivity fileManagerActivity,
	            OnFileFragmentListListener onFileFragmentListListener, boolean canSelectMutilFiles, FileFilterManager fileFilter)
	    {
	        this.fileFilter = fileFilter;
	        this.fileManagerActivity = fileManagerActivity;
	        setOnFileFragmentListListener(onFileFragmentListListener);
	        this.canSelectMutilFiles = canSelectMutilFiles;
	        Resources localResources = this.fileManagerActivity.getResources();
	        this.imageChildDivider = localResources.getDrawable(R.drawable.abc_filemanager_expandable_listview_child_divider);
	    }
	 
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// 初始化
			View  contentView = inflater.inflate(R.layout.fragment_filemanager_mydisk,container, false);
			UITabBarView tbv_MyDisk = (UITabBarView)contentView.findViewById(R.id.tbv_filemanager_filelastest);
			loading_progressbar = (ProgressBar)contentView.findViewById(R.id.loading_progressbar);
			diskFileAdapter = new DiskFileSelectAdapter(getActivity());
			lvFileslist = (PullToRefreshListView) contentView.findViewById(R.id.lv_fileslist);
			lvFileslist.setMode(PullToRefreshBase.Mode.BOTH);
			lvFileslist.setAdapter(diskFileAdapter);
			// Posting defers the first load until after this method returns, by which time
			// loadingItem and upperFolderItem exist for onPostExecute to use.
			if (currentTabItemIndex != -1) {
				final int index = currentTabItemIndex;
				tbv_MyDisk.setSelectedItem(index);
				contentView.post(new Runnable() {
					@Override
					public void run() {
						onTabItemSelectedChanged(index, false);
					}
				});
			} else {
				tbv_MyDisk.setSelectedItem(0);
				contentView.post(new Runnable() {
					@Override
					public void run() {
						onTabItemSelectedChanged(0, false);
					}
				});
			}
			tbv_MyDisk.setOnTabItemSelectedChangedListener( this);
			loadingItem = new DiskFilesInfoImpl();
			loadingItem.itemType = 1; //item正在加载
			upperFolderItem = new DiskFilesInfoImpl(); //上一级item
			upperFolderItem.itemType = 2;
			initEvents();
			return contentView;
		}
		
		/**
		 * 编写事件
		 */
		private void initEvents() {
			lvFileslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					// While a load is running, the pull-down is closed at once instead of starting
					// a second request.
					if (isLoading) {
						lvFileslist.onRefreshComplete();
					} else {
						isPullDown = true;
						// Calling onCancelled directly cancels the old task's packet collector
						// right away, before the task itself is cancelled.
						if (loadDiskFileTask != null) {
							loadDiskFileTask.onCancelled();
							loadDiskFileTask.cancel(true);
						}
						loadDiskFileTask = new LoadDiskFileTask();
						loadDiskFileTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR,
								new Boolean[0]);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					if (!isLoading) {
						isPullDown = false;
						if (loadDiskFileTask != null) {
							loadDiskFileTask.onCancelled();
							loadDiskFileTask.cancel(true);
						}
						loadDiskFileTask = new LoadDiskFileTask();
						loadDiskFileTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR,
								new Boolean[0]);
					}
				}
			});

			lvFileslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list reports positions one row ahead of the adapter, so one is
					// subtracted to get the adapter index.
					DiskFilesInfoImpl ainfo = diskFileAdapter.getItem(position - 1);
					if (ainfo.itemType == 1) { // 加载
						// Only a loading row marked failed (state -1, set in onPostExecute) acts
						// as a retry; isPullDown is left as it was, so the failed kind of load is
						// repeated.
						if (ainfo.loadingState == -1 && !isLoading) {
							loadDiskFileTask = new LoadDiskFileTask();
							loadDiskFileTask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR,
									new Boolean[0]);
						}
					} else if (ainfo.itemType == 2) { // 返回上一级 
						// Popping removes the folder being shown, so the new top is its parent;
						// with stack [A, B] this opens A, and with [A] the stack empties and the
						// root opens.
						if(!skFolderInfos.isEmpty()){
							skFolderInfos.pop();
							if(skFolderInfos.isEmpty()){
								//打开根目录
								openRootFolder();
							}else{
								FolderInfo folderInfo = skFolderInfos.peek();
								openFolder(folderInfo);
							}
						}
					} else {
						// A row whose file type equals the folder label is opened, not selected;
						// it is pushed first so the stack top matches the folderid being loaded.
						if(ainfo.getFileType().equals("文件夹")){
							//打开文件夹
							FolderInfo folderInfo = new FolderInfo();
							folderInfo.folderid = ainfo.getFileId();
							folderInfo.folderName =ainfo.getFileName();
							skFolderInfos.push(folderInfo);
							openFolder(folderInfo);
						}else{
							//选择文件
							if (ainfo.isSelected()) {
								ainfo.setSelected(false);
							} else {
								// In single-select mode every other selected row is cleared and
								// reported to the listener as deselected before this row is
								// selected.
								if (!canSelectMutilFiles) {
									for (DiskFilesInfoImpl impl : diskFileAdapter.getList()) {
										if (impl != ainfo && impl.isSelected()) {
											impl.setSelected(false);
											if (onFileFragmentListListener != null)
												onFileFragmentListListener.onFileSelectedChanged(impl.getFileId() + "", impl.getFileSize(), false);
										}
									}
								}
								ainfo.setSelected(true);
							}
							diskFileAdapter.notifyDataSetChanged();
							// The file id, as a string, is the key passed to the listener for this
							// file.
							String filePath = ainfo.getFileId()+"";
					        if ((FileManagerMyDiskFragment.this.onFileFragmentListListener != null) 
					        		)
					         FileManagerMyDiskFragment.this.onFileFragmentListListener.onFileSelectedChanged(filePath, ainfo.getFileSize(), ainfo.isSelected());
						}
					}
				}
			});
		}
		
		// 加载磁盘服务中的文件任务
		class LoadDiskFileTask extends
				AsyncTask<Boolean, Void, List<DiskFilesInfoImpl>> {

			/**
			 * Kept in a field so onCancelled can stop the wait for the server reply.
			 */
			private PacketCollector collector;

			@Override
			protected void onPreExecute() {
				isLoading = true;
				// A pull-down load restarts from row 0 and turns both pull directions back on.
				if (isPullDown) {
					pageIndex = 0;
					lvFileslist.setMode(PullToRefreshBase.Mode.BOTH);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<DiskFilesInfoImpl> result) {
				super.onPostExecute(result);
				isLoading = false;
				lvFileslist.onRefreshComplete();
				loading_progressbar.setVisibility(View.GONE);
				// A null result comes from no authenticated connection, no reply within the
				// timeout, or an exception; the loading row is removed and re-added so it appears
				// once, at the end, as a retry row.
				if (result == null) {
					loadingItem.loadingState = -1;
					loadingItem.loadingText = "加载失败，点击重试";
					diskFileAdapter.remove(loadingItem);
					diskFileAdapter.add(loadingItem);
					diskFileAdapter.notifyDataSetChanged();
				} else {

					// A pull-down load replaces all rows and re-adds the up row inside a
					// subfolder; a pull-up load only drops the loading row before appending.
					if (isPullDown) {
						diskFileAdapter.clear();
						if (!skFolderInfos.isEmpty()) {
							diskFileAdapter.add(upperFolderItem);
						}
					} else {
						diskFileAdapter.remove(loadingItem);
					}
					if (result.size() > 0) {
						diskFileAdapter.addAll(result);
						// The up row is not a file, so it is left out: in a subfolder showing the
						// up row plus 15 files, pageIndex becomes 15 and nmbResult 35.
						pageIndex = diskFileAdapter.getCount() - (skFolderInfos.isEmpty() ? 0 : 1);
						nmbResult = pageIndex + 20;
					}
					diskFileAdapter.notifyDataSetChanged();
					if (diskFileAdapter.getCount() > 0) {
						if(diskFileAdapter.getCount() > 1){
							timestamp = diskFileAdapter
									.getItem(diskFileAdapter.getCount() - 2)
									.getUploadDate();
						}
					}
				}
			}

			@Override
			protected void onCancelled() {
				// Also called directly by the fragment before cancel(true), so the collector can
				// be cancelled more than once.
				if (collector != null)
					collector.cancel();
				super.onCancelled();
			}

			@Override
			protected List<DiskFilesInfoImpl> doInBackground(Boolean... params) {
				List<DiskFilesInfoImpl> tmepAnnoInfos = null;
				XmppManager xm = XmppManager.getInstance();
				// If the connection is not up and authenticated after this call, no request is
				// sent and null is returned, which onPostExecute shows as a failure.
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isConnected() && xm.isAuthenticated()) {
					XMPPConnection conn = xm.getConnection();
					DiskFilesPacket packet = new DiskFilesPacket();
					packet.setAction("disklist");// 磁盘
					packet.setDisktype(1);// 我的磁盘
					packet.setSort(1);
					// These fields are read at send time, so a change made after the task starts
					// is not seen by this request.
					packet.setRequestFileType(filetype);
					packet.setFolderId(folderid);
					packet.setRowid(pageIndex);// 开始index
					packet.setNums(nmbResult);// 获取条数
					// The collector is registered before sending, filtered by this packet's ID, so
					// a quick reply cannot be missed.
					collector = conn.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
					try {
						conn.sendPacket(packet);
						// Waits up to Smack's packet reply timeout; a timeout yields null and the
						// load counts as failed.
						Packet result = collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
						if (result != null) {
							// A reply that is not a DiskFilesPacket throws here, is caught below,
							// and leaves the result null.
							DiskFilesPacket diskFilesPacket = (DiskFilesPacket) result;
							tmepAnnoInfos = convertDiskFilesInfoImpl(diskFilesPacket);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cancelling in finally unregisters the collector on success, timeout and
						// exception alike.
						if (collector != null) {
							collector.cancel();
						}
					}
				}
				return tmepAnnoInfos;
			}

			/**
			 * Copies each server entry into a new DiskFilesInfoImpl in reply order; an empty reply
			 * gives an empty list, which onPostExecute treats as success with nothing added.
			 */
			private List<DiskFilesInfoImpl> convertDiskFilesInfoImpl(
					DiskFilesPacket packet) {
				List<DiskFilesInfoImpl> infoImpls = new ArrayList<DiskFilesInfoImpl>();
				if (packet.getDiskFilesInfos().size() > 0) {
					for (DiskFilesInfo info : packet.getDiskFilesInfos()) {
						DiskFilesInfoImpl announcementInfo = new DiskFilesInfoImpl();
						announcementInfo.setId(info.id);
						announcementInfo.setFileId(info.fileid);
						announcementInfo.setFileName(info.filename);
						announcementInfo.setFileUrl(info.fileurl);
						announcementInfo.setFileSize(info.filesize);
						announcementInfo.setFileType(info.filetype);
						announcementInfo.setUploadUserId(info.uploaduserid);
						announcementInfo.setUploadUserName(info.uploadusername);
						announcementInfo.setTeamUsers(info.teamusers);
						announcementInfo.setUploadDate(info.uploaddate);
						announcementInfo.setRootId(info.rootid);
						infoImpls.add(announcementInfo);
					}
				}
				return infoImpls;
			}
		}
		
		public OnFileFragmentListListener getOnFileFragmentListListener()
	    {
	        return this.onFileFragmentListListener;
	    }

	    public void setOnFileFragmentListListener(OnFileFragmentListListener listener)
	    {
	        this.onFileFragmentListListener = listener;
	    }

		@Override
		public void onTabItemSelectedChanged(int index, boolean isFromUser) {
			// Maps the tab index to the category string; any index outside 0 to 10 is treated like
			// tab 0.
			switch (index) {
			case 0:// 全部
				filetype = "";
				break;
			case 1:// 文档
				filetype = "文档";
				break;
			case 2:// 图片
				filetype = "图片";
				break;
			case 3:// 视频
				filetype = "视频";
				break;
			case 4:// 音频
				filetype = "音频";
				break;
			case 5:
				filetype = "Word";
				break;
			case 6:
				filetype = "Excel";
				break;
			case 7:
				filetype = "PPT";
				break;
			case 8:
				filetype = "PDF";
				break;
			case 9:
				filetype = "压缩包";
				break;
			case 10:
				filetype = "其他";
				break;
			default:
				filetype = "";
				break;
			}
			// Every tab change reloads from row 0 of the current folder; the folder stack and
			// folderid stay as they are.
			isPullDown = true;
			refreshFile();
			currentTabItemIndex = index;
		}

		private void openRootFolder() {
			isPullDown = true;
			folderid = 0;
			refreshFile();
		}

		private void openFolder(FolderInfo folderInfo) {
			isPullDown = true;
			folderid = folderInfo.folderid;
			refreshFile();
		}

		/**
		 * Clears the list at once, cancels any running task and starts a new one; the progress bar
		 * shows until onPostExecute hides it, and callers set isPullDown first so loading starts
		 * at row 0.
		 */
		private void refreshFile() {
			diskFileAdapter.clear();
			diskFileAdapter.notifyDataSetInvalidated();
			if (loadDiskFileTask != null) {
				loadDiskFileTask.onCancelled();
				loadDiskFileTask.cancel(true);
			}
			loadDiskFileTask = new LoadDiskFileTask();
			loadDiskFileTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR,
					new Boolean[0]);
			loading_progressbar.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Clears every selection flag without telling the listener.
		 */
		public void cancelAllSelected(){
			
			List<DiskFilesInfoImpl> listfiles = diskFileAdapter.getList();
			for(DiskFilesInfoImpl impl:listfiles){
				impl.setSelected(false);
			}
			diskFileAdapter.notifyDataSetInvalidated();
			
		}
}
