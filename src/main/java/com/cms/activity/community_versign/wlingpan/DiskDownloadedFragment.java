/*
 * Lists finished downloads found in localDiskDownPath. getData runs a background AsyncTask that
 * scans the folder, skips ".temp" files and orders the rest newest first. On the UI thread the
 * resulting rows replace the adapter contents. Tapping a row opens the file at its localPath. A
 * long press opens an operation dialog whose delete action removes the file and scans again. The
 * instance is shared through getInstance so the downloading list can call refresh after a download
 * completes.
 */
package com.cms.activity.community_versign.wlingpan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cms.activity.R;
import com.cms.adapter.DiskFileAdapter;
import com.cms.attachment.AttLocalPath;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.DiskUtil;
import com.cms.common.FileUtil;
import com.cms.common.ThreadUtils;
import com.cms.db.model.DiskFilesInfoImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 网盘的已下载文件列表
 * 
 */
public class DiskDownloadedFragment extends Fragment {

	/**
	 * Shared instance that DiskDownloadingFragment refreshes after moving a completed file into
	 * place.
	 */
	private static DiskDownloadedFragment mFragment;
	PullToRefreshListView lvFileslist;
	LoadDownloadedFileTask loadDownloadedFileTask;
	/**
	 * One formatter used from background tasks; each use is synchronized because SimpleDateFormat
	 * is not thread-safe.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	DiskFileAdapter diskFileAdapter = new DiskFileAdapter(
			BaseApplication.getContext());
	String filePath;

	public DiskDownloadedFragment() {
		diskFileAdapter.setWindowType(3);
		// The folder is fixed at construction, after AttLocalPath is initialised.
		AttLocalPath.init(null);
		filePath = AttLocalPath.localDiskDownPath;
	}

	public static DiskDownloadedFragment getInstance() {

		if (mFragment == null) {
			mFragment = new DiskDownloadedFragment();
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
		// Pull-to-refresh is off; the list is reloaded only through getData.
		lvFileslist.setMode(PullToRefreshBase.Mode.DISABLED);
		lvFileslist.setAdapter(diskFileAdapter);
		lvFileslist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one higher than the adapter index, hence position -
				// 1.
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
		lvFileslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DiskFilesInfoImpl info = diskFileAdapter.getItem(position - 1);
				if (info != null) {
					FileUtil.openfile(getActivity(), info.localPath);
				}
			}
		});
		// Every new view scans the folder again.
		getData(filePath);
		return view;
	}

	public void refresh() {
		getData(filePath);
	}

	private void getData(String path) {
		// Cancels any earlier scan so an older result cannot overwrite the adapter after the newer
		// one.
		if (loadDownloadedFileTask != null) {
			loadDownloadedFileTask.onCancelled();
			loadDownloadedFileTask.cancel(true);
		}
		loadDownloadedFileTask = new LoadDownloadedFileTask(path);
		// Runs on ThreadUtils' pool instead of AsyncTask's default serial executor.
		loadDownloadedFileTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, new Boolean[] {});
	}

	private void deleteDownloadFile(DiskFilesInfoImpl info) {
		if (info != null) {
			File file = new File(info.localPath);
			// A rescan happens only when the file existed.
			if (file.exists()) {
				file.delete();
				getData(filePath);
			}

		}
	}

	class LoadDownloadedFileTask extends
			AsyncTask<Boolean, Void, List<DiskFilesInfoImpl>> {

		private String path = "";

		LoadDownloadedFileTask(String path) {
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<DiskFilesInfoImpl> result) {
			super.onPostExecute(result);
			diskFileAdapter.clear();
			// A missing folder (null) or an empty one leaves the adapter cleared.
			if (result != null && result.size() > 0) {
				diskFileAdapter.addAll(result);

			}
			diskFileAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected List<DiskFilesInfoImpl> doInBackground(Boolean... params) {
			return getDiskFilesInfoImpl(path);
		}

		/**
		 * Returns null when the path is absent or not a directory; otherwise returns a possibly
		 * empty list.
		 */
		private List<DiskFilesInfoImpl> getDiskFilesInfoImpl(String path) {
			File filePath = new File(path);
			if (filePath.exists() && filePath.isDirectory()) {
				List<DiskFilesInfoImpl> infoImpls = new ArrayList<>();
				// 按修改时间倒序排列
				TreeMap<Long, ArrayList<File>> tm = new TreeMap<>(
						new Comparator<Long>() {
							// Reversed comparison makes the map iterate the largest time first, so
							// 2000 comes before 1000.
							@Override
							public int compare(Long lhs, Long rhs) {
								return rhs.compareTo(lhs);
							}
						});
				File[] files = filePath.listFiles();
				for (File file : files) {
					// 跳过未下载完成的临时文件
					if (file.getName().endsWith(".temp")) {
						continue;
					}
					// Files are grouped per modification time because map keys are unique; files
					// sharing a time keep their listing order.
					Long tempLong = new Long(file.lastModified());
					if (tm.containsKey(tempLong)) {
						tm.get(tempLong).add(file);
					} else {
						ArrayList<File> list = new ArrayList<>();
						list.add(file);
						tm.put(tempLong, list);
					}
				}
				Iterator<Long> it = tm.keySet().iterator();
				while (it.hasNext()) {
					Long key = it.next();
					for (File file : tm.get(key)) {
						DiskFilesInfoImpl info = new DiskFilesInfoImpl();
						long lastTime = file.lastModified();
						Date data = new Date(lastTime);
						String time;
						synchronized (format) {
							time = format.format(data);
						}
						info.setFileName(file.getName());
						info.setFileSize(file.length());
						info.setUploadDate(time);
						// The absolute path is what the tap and delete handlers use.
						info.localPath = file.getAbsolutePath();
						String fileType=DiskUtil.getFileType(file.getName());
						info.setFileType(fileType);
						infoImpls.add(info);
					}
				}
				return infoImpls;
			}
			return null;
		}
	}

}
