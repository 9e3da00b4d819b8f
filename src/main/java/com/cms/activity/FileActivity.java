/*
 * Shows a paged, searchable list of attachments from the last 30 days, fetched from the server
 * over XMPP one page at a time. The first load, a pull-down refresh and a search all reset to page
 * 1 and replace the list. Reaching the last item or tapping the footer advances the page and
 * appends to the list. Each fetch runs in an AttTask whose callbacks read and write the activity
 * fields isLoading, pullType and page, so callers set these before calling loadTaskInfos. One
 * reused footer row is taken out and put back around every fetch, and converTo builds the
 * Attachment shown for each row, marking files already in the local upload cache.
 */
package com.cms.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.utils.LoadingText;
import com.cms.adapter.FilesAdapter;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.WorkPacket2;
import com.cms.xmpp.packet.model.WorkAttachmentInfo;
import com.cms.xmpp.packet.model.WorkAttachmentsInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class FileActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private EditText searchEt;
	private ImageView quickSearchBtn;
	private ReplyPullToRefreshStickyListView files_plv;
	private FilesAdapter filesAdapter;
	private ProgressBar loading_progressbar;
	/**
	 * True from onPreExecute until onPostExecute; the refresh, last-item and footer listeners
	 * check it so they do not start a second fetch while one runs.
	 */
	private boolean isLoading;
	private AttTask attTask;
	/**
	 * "down" makes the next result replace the list; "up" makes it append. The running task reads
	 * this field rather than a copy, so it must be set before loadTaskInfos.
	 */
	private String pullType = "down";
	
	/**
	 * Last submitted search text, reused by refresh and paging so later pages keep the same
	 * filter; null until the first search.
	 */
	private String keyword;
	/**
	 * Rows requested per page; a reply shorter than this means the last page has been reached.
	 */
	private final int pageSize = 15;
	/**
	 * 1-based index of the last requested page; raised before an append fetch and lowered back if
	 * that page comes back empty.
	 */
	private int page = 1;
	private CacheUploadFiles cachefiles;
	/**
	 * One footer instance, so it can be removed by identity before each fetch and added again
	 * afterwards; only loadingState and loadingText change after onCreate.
	 */
	private WorkAttachmentInfo loadingItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files);
		
		cachefiles = CacheUploadFiles.getInstance(this);
		loadingItem = new WorkAttachmentInfo();
		loadingItem.itemType = 1;

		initView();
		initEvent();
		// pullType still holds its initial "down", so this first page fills the list rather than
		// appending.
		loadTaskInfos(page,null);
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		searchEt = (EditText) findViewById(R.id.search_keyword_et);
		searchEt.setHint("请输入查询关键字");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		files_plv = (ReplyPullToRefreshStickyListView) findViewById(R.id.files_plv);
		// Only the pull-down gesture is enabled here, so appending is driven by the last-item and
		// footer listeners.
		files_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		files_plv.getRefreshableView().setAreHeadersSticky(false);
		filesAdapter = new FilesAdapter(this);
		files_plv.setAdapter(filesAdapter);
		ViewGroup noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		TextView noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("您当前没有附件");
		// The empty view appears when the wrapped list has no rows; onPostExecute leaves the
		// footer out of an empty list so this view can show.
		files_plv.getRefreshableView().getWrappedList().setEmptyView(noresultll);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
	}
	
	private void initEvent(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				FileActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		
		files_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				String label = DateUtils.formatDateTime(FileActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// 显示最后刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// While a fetch is running, only the refresh header is closed and no new request
				// starts.
				if (!isLoading) {
					pullType = "down";
					page = 1;
					loadTaskInfos(1,keyword);
				}else files_plv.onRefreshComplete();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				if (!isLoading) {
					pullType = "up";
					// The page is raised before the fetch; onPostExecute lowers it again if the
					// page turns out empty.
					page++;
					loadTaskInfos(page,keyword);
				}else files_plv.onRefreshComplete();

			}

		});

		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager inputMethodManager;
				// Only the search action is consumed; returning false leaves other actions to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					inputMethodManager = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					search();
					return true;
				}
				return false;
			}
		});

		quickSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}
	
	private void setProgressBarClickListener() {
		filesAdapter.setLoadingBtnClickListener(new FilesAdapter.OnLoadingBtnClickListener() {

			@Override
			public void onLoadingBtnClick() {
				if (!isLoading){
					isLoading = true;
					page++;
					pullType = "up";
					loadTaskInfos(page,keyword);
				}
			}
		});
	}
	private void setListOnLastItemVisibleListener() {
		files_plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// For example, after page 1 brings 15 rows, scrolling to the end asks for page 2;
				// if page 2 is empty the page number drops back to 1.
				if (!isLoading){
					page++;
					pullType = "up";
					loadTaskInfos(page,keyword);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Cleanup runs only when the activity is leaving for good, not on a temporary pause.
		if(isFinishing()){
			if(attTask != null){
				attTask.cancel(true);
				// Calling onCancelled directly cancels the packet collector at once on this
				// thread, in addition to the interrupt from cancel(true).
				attTask.onCancelled();
			}
			if(filesAdapter != null){
				filesAdapter.cancelAllDownload();
			}
		}
		super.onPause();
	}
	
	private void search() {
		loading_progressbar.setVisibility(View.VISIBLE);
		// Old rows are cleared and the spinner shown, so stale results are not visible while the
		// search runs.
		filesAdapter.clear();
		filesAdapter.notifyDataSetChanged();
		
		String keyword = searchEt.getText().toString();
		this.keyword = keyword;
		page = 1;
		pullType = "down";
		// A cancelled AsyncTask does not reach onPostExecute, so the earlier page cannot overwrite
		// the search result.
		if (attTask != null) {
			attTask.cancel(true);
			attTask.onCancelled();
		}
		loadTaskInfos(1, keyword);
	}
	
	private void loadTaskInfos(int page, String keyword) {
		// The window runs from 30 days before now to today, recomputed on every call so it moves
		// with the current date.
		Calendar scal = Calendar.getInstance();
		scal.add(Calendar.DAY_OF_MONTH, -30);
		Calendar ecal = Calendar.getInstance();
		String startTime = Util.DATE_FORMAT_DATE.format(scal.getTime());
		String endTime = Util.DATE_FORMAT_DATE.format(ecal.getTime());
		// attTask is replaced on each call; only the latest task is reachable for cancelling.
		attTask = new AttTask(page, keyword, startTime, endTime);
        // A shared pool executor is used rather than AsyncTask's default serial execute.
        attTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	class AttTask extends AsyncTask<Void, Void, List<WorkAttachmentInfo>> {

		/**
		 * Held as a field so onCancelled on the main thread can reach the collector created in
		 * doInBackground.
		 */
		private PacketCollector collector = null;
		private int page;
		private String keyword;
		private String startTime,endTime;
		
		public AttTask(int page, String keyword, String startTime, String endTime) {
			this.page = page;
			this.keyword = keyword;
			this.startTime = startTime;
			this.endTime = endTime;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Removing first keeps a single footer; for a refresh the footer stays out while
			// loading.
			filesAdapter.getList().remove(loadingItem);
			if(pullType.equals("up")){
				
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(FileActivity.this);
				filesAdapter.add(loadingItem);
			} 
			
			filesAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<WorkAttachmentInfo> doInBackground(Void... params) {
			return getData();
		}

		@Override
		public void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<WorkAttachmentInfo> lists) {
			isLoading = false;
			files_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// A refresh clears the rows; an append removes the footer so the new rows go in ahead
			// of it.
			if (pullType.equals("down")) {
				filesAdapter.clear();
			}else {
				filesAdapter.remove(loadingItem);
			}
			if(lists != null && lists.size()>0){
				if (pullType.equals("down")) {
					filesAdapter.setList(lists);
				} else {
					filesAdapter.addAll(lists);
				}
				
				// For example, 15 rows leaves the tap-to-load-more text, while 7 rows sets the
				// no-more text.
				if (lists.size() < pageSize){
					loadingItem.loadingText = getResources().getString(R.string.list_nomore);
				}else {
					loadingItem.loadingText = "点击加载更多";
				}
				loadingItem.loadingState = -1;
				filesAdapter.add(loadingItem);
				
			}else {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getResources().getString(R.string.list_nomore);
				// An empty append undoes the increment, e.g. page 3 empty sets page back to 2, so
				// the next attempt asks for page 3 again.
				if (pullType.equals("up") && page > 1) {
					FileActivity.this.page--;
				}
				// The footer is shown only when rows exist, so an empty list shows the empty view
				// instead.
				if(filesAdapter.getCount()>0){
					filesAdapter.add(loadingItem);
				}
			}
			filesAdapter.setParentListView(files_plv.getRefreshableView().getWrappedList());
			filesAdapter.notifyDataSetChanged();
		}

		public List<WorkAttachmentInfo> getData() {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connected, authenticated session the method returns null, which
			// onPostExecute treats as an empty page.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {

				XMPPConnection connection = xmpp.getConnection();
				IQ response = null;
				collector = null;
				WorkPacket2 packet = new WorkPacket2();
				packet.setType(IQ.IqType.GET);

				WorkAttachmentsInfo info = new WorkAttachmentsInfo();
					info.setPagesize(pageSize);
					info.setPageindex(page);
					info.setUserid(connection.getUserId());
					info.setStarttime(startTime);
					info.setEndtime(endTime);
					info.setKeyword(keyword);
				packet.addItem(info);
                try {
					// The collector is made before sending, filtered on this packet's id, so an
					// early reply is not missed.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					// The wait is the configured reply timeout. A null result
					// means a timeout, and it is treated like an empty page.
					final int timeOut = SmackConfiguration.getPacketReplyTimeout();
					response = (IQ) collector.nextResult(timeOut);
				} catch (Exception e1) {
					e1.printStackTrace();
				}finally{
					// The collector is cancelled after one reply, a timeout or an exception alike.
					if(collector != null) collector.cancel();
				}
                // Error replies, timeouts and exceptions all end in null.
                if (response != null && response.getType() != IQ.IqType.ERROR){
                	WorkPacket2 resultPacket = (WorkPacket2) response;
                	int count = resultPacket.getItemCount();
                	if(count > 0){
                		HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
                		// Only the first item of the reply is read; its attachment list becomes
                		// the page.
                		WorkAttachmentsInfo infos = (WorkAttachmentsInfo) resultPacket.getItems().get(0);
                		List<WorkAttachmentInfo> attachments = infos.getAttachments();
                		for (WorkAttachmentInfo item : attachments) {
                			// Semicolons in the creation time are turned into colons before
                			// display.
                			item.setCreatetime(item.getCreatetime().replaceAll(";", ":"));
                			item.att = converTo(item);
                			// Keyed by attachment file id, the same key converTo uses for its own
                			// cache lookup.
                			if (hm.containsKey(item.getAttachmentfileid())) {
                				item.downloadState = 2;
                				item.setFileInLocalSaved(true);
        					}
                		}
                		return attachments;
                	}
                }
			}
			return null;
		}
	}

	/**
	 * Builds the display Attachment for one server item: picks a file type from the extension, and
	 * sets fileSize to a formatted size, or to a formatted duration for audio and video with a
	 * positive duration. It opens the upload cache itself, so it can be called without a loaded
	 * activity.
	 */
	public static Attachment converTo(WorkAttachmentInfo item) {
		// 获取上传文件缓存信息
			CacheUploadFiles uploadFiles = CacheUploadFiles.getInstance(BaseApplication.getContext());
			HashMap<String, CacheUploadFiles.UploadFile> hm = uploadFiles.open();
		
			// With an extension the name is joined with it, e.g. "report" and ".pdf" give
			// "report.pdf".
			String fileName = "";
			if (item.getAttachmentext() == null) {
				fileName = item.getAttachmentname();
			} else
				fileName = item.getAttachmentname() + item.getAttachmentext();
			
			Attachment at = new Attachment(item.getAttachmentfileid(),
					item.getAttachmentext(), fileName);
			at.id = item.getAttachmentid();

			if (at.fileext == null) {
				at.fileLength = item.getAttachmentsize();
				at.fileType = AttState.TYPE_ATT;
				String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
				at.fileSize = fileSize[0] + fileSize[1];
			} else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp3")) {
				at.fileType = AttState.TYPE_MEDIA_VOICE;
				// For audio and video, the size field from the server is read as a duration.
				at.timeLength = item.getAttachmentsize();
			} else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp4")) {
				at.fileType = AttState.TYPE_MEDIA_VEDIO;
				at.timeLength = item.getAttachmentsize();
			} else if(FileListActivity.isImageFile(at.fileext.replaceFirst(".", ""))) {
				at.fileType = AttState.TYPE_IMG;
				at.fileLength = item.getAttachmentsize();
				String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
				at.fileSize = fileSize[0] + fileSize[1];
				
			}else {
				at.fileLength = item.getAttachmentsize();
				at.fileType = AttState.TYPE_ATT;
				String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
				at.fileSize = fileSize[0] + fileSize[1];
			}

			// Every attachment starts as waiting for download; a cache entry for its file id sets
			// its local path and the finished state.
			at.state = AttState.STATE_WAIT_DOWNLOAD;
			CacheUploadFiles.UploadFile uf = hm.get(at.fileid);
			if (uf!= null) {
				at.localPath = uf.localFilePath;
				at.state = AttState.STATE_DOWNLOAD_OVER;
			}
			// 音频或视频显示时长，其余显示文件大小
			if ((at.fileType == AttState.TYPE_MEDIA_VOICE || at.fileType == AttState.TYPE_MEDIA_VEDIO)
					&& at.timeLength>0) {
					at.fileSize = Util.formatTimeLength(at.timeLength);
			}else {
				// This recomputes from fileLength the same size string the branches above already
				// set, and replaces it.
				String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
				at.fileSize = fileSize[0] + fileSize[1];
			}
		return at;
	}
}
