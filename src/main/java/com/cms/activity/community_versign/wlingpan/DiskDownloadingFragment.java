/*
 * Shows downloads that are in progress. Rows are loaded from the database once, at construction,
 * with progress taken from the temp-file size. New rows arrive through addDownloadFile. Start and
 * pause buttons in the adapter route to DiskDownloadManager. Each download gets a
 * DownloadTaskResult whose callbacks look up the row by file id and download position, parse
 * progress out of tip text and, on completion, rename ".temp" to the final name. They then refresh
 * DiskDownloadedFragment, delete the database row, drop the list row and notify the listener once
 * the list is empty.
 */
package com.cms.activity.community_versign.wlingpan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cms.activity.R;
import com.cms.adapter.DiskFileAdapter;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDiskFilesProvider;
import com.cms.db.model.DiskFilesInfoImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网盘的 正在下载文件列表
 *
 */
public class DiskDownloadingFragment extends Fragment {

	/**
	 * Single shared instance, so database rows are loaded into the adapter only once.
	 */
	private static DiskDownloadingFragment mFragment;
	private PullToRefreshListView lvFileslist;
	private DiskFileAdapter diskFileAdapter = new DiskFileAdapter(
			BaseApplication.getContext());

	public DiskDownloadingFragment() {
		diskFileAdapter.setWindowType(2);
		diskFileAdapter
				.setOnDownloadButtonClickListener(new DiskFileAdapter.OnDownloadButtonClickListener() {

					@Override
					public void startDownload(DiskFilesInfoImpl info) {
						startDownloadFile(info);
					}

					@Override
					public void pauseDownload(DiskFilesInfoImpl info) {
						pauseDownloadFile(info);
					}
				});
		initDownloadFile();
	}

	public static DiskDownloadingFragment getInstance() {
		if (mFragment == null) {
			mFragment = new DiskDownloadingFragment();
		}

		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_disk_download, container,
				false);
		lvFileslist = (PullToRefreshListView) view
				.findViewById(R.id.lv_fileslist);
		lvFileslist.setMode(PullToRefreshBase.Mode.DISABLED);
		lvFileslist.setAdapter(diskFileAdapter);
		lvFileslist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final DiskFilesInfoImpl info = diskFileAdapter
						.getItem(position - 1);
				FileOperationDialog fileOperationDialog = new FileOperationDialog(
						getActivity());
				fileOperationDialog.showDownloadPop(info);
				fileOperationDialog
						.setOnDeleteClickListener(new FileOperationDialog.OnDeleteClickListener() {
							@Override
							public void onDeleteClick(DiskFilesInfoImpl info) {
								deleteDownloadFile(info);
							}
						});
				return true;
			}
		});
		return view;
	}

	/**
	 * 初始数据，将数据库中的数据进行缓存
	 */
	private void initDownloadFile() {
		DBHelper dbHelper = DBHelper.getInstance();
		IDiskFilesProvider dbProvider = dbHelper
				.getProvider(IDiskFilesProvider.class);
		DbResult<DiskFilesInfoImpl> result = dbProvider.getAllDiskFiles();
		if (result != null) {
			List<DiskFilesInfoImpl> infos = result.getList();
			for (DiskFilesInfoImpl info : infos) {
				// Restored rows get state 8, the same value pauseDownloadFile sets.
				info.state = 8;
				long tempFileSize = DiskDownloadManager.getInstance().getTempFileSize(info);
				long fileSize = info.getFileSize();
				if (fileSize > 0) {
					// Multiplication happens in long before the cast: 250 of 1000 bytes gives 25.
					// A size of 0 is skipped to avoid dividing by zero.
					int progress = (int) (100 * tempFileSize / fileSize);
					info.progress = progress;
				}
				diskFileAdapter.add(info);

			}
		}
	}

	private void pauseDownloadFile(DiskFilesInfoImpl info) {
		if (info != null) {
			info.state = 8;
			DiskDownloadManager.getInstance().pauseDownload(info);

		}
	}

	private void deleteDownloadFile(DiskFilesInfoImpl info) {
		if (info != null) {

			// The row index is read before the manager pauses the download and deletes its temp
			// file.
			int position = getFilePosition(info);
			DiskDownloadManager.getInstance().cancelDownload(info);
			diskFileAdapter.remove(position);
			diskFileAdapter.notifyDataSetChanged();

		}
	}

	OnDownloadListener mOnDownloadListener;

	public void addDownloadFile(ArrayList<DiskFilesInfoImpl> infosList) {
		if (infosList != null) {
			for (DiskFilesInfoImpl info : infosList) {
				if (info.getFileUrl() != null
						&& !info.getFileUrl().isEmpty()) {
					// Rows without a URL are ignored. getFileIndex then fixes a free name and
					// position before starting, so the temp path and cancel key differ from
					// earlier downloads of the same file.
					diskFileAdapter.add(info);
					DiskDownloadManager.getFileIndex(info);
					startDownloadFile(info);
				}

			}
		}

	}

	/**
	 * 开始下载未下载文件
	 * 
	 * @param info
	 */
	private void startDownloadFile(DiskFilesInfoImpl info) {
		// onPreExecute is called here directly so the row is marked and saved before the manager
		// starts.
		DownloadTaskResult downloadResult = new DownloadTaskResult(0, "等待下载");
		downloadResult.recInfo = info;
		downloadResult.onPreExecute();
		DiskDownloadManager.getInstance().downloadFiles(info, downloadResult);
	}

	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		public DiskFilesInfoImpl recInfo;

		protected DownloadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			// A cancel reports the last tip through the same progress parsing.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			// The index is searched again because rows before this one may have been removed.
			position = getFilePosition(recInfo);
			DiskFilesInfoImpl info = diskFileAdapter.getItem(position);
			info.state = 5;
			updateItemProgress(position, tip);

			IDiskFilesProvider dbProvider = DBHelper.getInstance().getProvider(
					IDiskFilesProvider.class);
			// Saves the changed row through the disk-files provider.
			dbProvider.updateDiskFiles(info);
		}

		@Override
		protected void onPostExecute() {
			// Yields -1 when the row has already been removed, for example deleted meanwhile; then
			// nothing happens.
			position = getFilePosition(recInfo);
			if (position >= 0) {
				DiskFilesInfoImpl info = diskFileAdapter.getItem(position);
				// The file is finalised only when data[0] equals 1.
				if (data[0] == 1) {
					File fileTemp = new File(AttLocalPath.localDiskDownPath
							+ info.getFileName()
							+ DiskDownloadManager.TEMP_SUFFIX);
					// The rename happens only when both paths resolve inside the download folder.
					// Only a successful rename refreshes the finished list and deletes the
					// database row.
					if (fileTemp.exists() && !fileTemp.isDirectory()) {
						File file = new File(AttLocalPath.localDiskDownPath
								+ info.getFileName());
						// 临时文件重命名为正式的文件名
						if (isInDownloadFolder(fileTemp)
								&& isInDownloadFolder(file)
								&& fileTemp.renameTo(file)) {
							// 刷新已下载文件列表
							DiskDownloadedFragment.getInstance().refresh();
							DBHelper db = DBHelper.getInstance();
							IDiskFilesProvider dbProvider = db
									.getProvider(IDiskFilesProvider.class);
							dbProvider.deleteDiskFile(info);
						}
					}

					// The list row is removed even if the rename did not happen.
					info.state = 2;
					diskFileAdapter.updatePercentProgress(position, 100);
					diskFileAdapter.remove(position);
					diskFileAdapter.notifyDataSetChanged();
					// The listener fires only when this removal empties the list.
					if (diskFileAdapter.getCount()==0&&mOnDownloadListener!=null) {
						mOnDownloadListener.onDownloadFinish();
					}

				}

			}
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			// The row is found from recInfo; the position argument is not used.
			int i = getFilePosition(recInfo);
			if (i >= 0) {
				// A tip like " 45% " becomes "45" and then 45; text such as "等待下载" fails the
				// pattern and is ignored.
				String strProgress = tip.replace("%", "").trim();
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(strProgress);
				if (isNum.matches()) {
					int progress = Integer.parseInt(strProgress);
					diskFileAdapter.updatePercentProgress(i, progress);
				}
			}
			return null;
		}
	}

	/**
	 * Same separator-terminated canonical prefix test as DiskDownloadManager.isInsideFolder,
	 * without accepting the folder itself.
	 */
	private boolean isInDownloadFolder(File file) {
		try {
			String basePath = new File(AttLocalPath.localDiskDownPath)
					.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rows match on both file id and download position, so copies of one file stay distinct;
	 * returns -1 when there is no match.
	 */
	private int getFilePosition(DiskFilesInfoImpl info) {

		List<DiskFilesInfoImpl> infos = diskFileAdapter.getList();
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				DiskFilesInfoImpl at = infos.get(i);
				if (at.getFileId() == info.getFileId()
						&& at.getDownloadPosition() == info
								.getDownloadPosition()) {
					return i;
				}

			}
		}
		return -1;
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.mOnDownloadListener = listener;
	}

	/**
	 * Called when the last row leaves the downloading list.
	 */
	public interface OnDownloadListener {
		public void onDownloadFinish();
	}
}
