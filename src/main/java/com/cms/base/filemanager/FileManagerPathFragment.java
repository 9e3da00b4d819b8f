/*
 * Runs a two-level file picker in one list. It starts on a main list of entry points from
 * FilePathMainAdapter. Tapping one opens a browsable folder tree backed by a single, lazily
 * created FilePathDirectoryAdapter. The field currentAdapter records which of the two adapters is
 * on screen, and popDirectory, performBackPressed and onItemClick compare it by identity to choose
 * their branch. Folder navigation goes through the directory adapter's push/pop stack, while a
 * path TextView shows the current path in folder mode and is hidden on the main list. Navigation
 * and selection changes are reported to an OnFileFragmentListListener, and onCreateView must run
 * before any navigation method because it creates the weak references they read.
 */
package com.cms.base.filemanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 文件选择片段
 * 
 */
public class FileManagerPathFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * 片段标记
	 */
	public static final String TAG = "files_path";
	/**
	 * 是否可以选择多个文件
	 */
	private boolean canSelectMutilFiles = false;
	/**
	 * 文件列表内容Adpater
	 */
	private ListAdapter currentAdapter;
	/**
	 * 文件目录Adpater
	 */
	private FilePathDirectoryAdapter filePathDirectoryAdapter;
	/**
	 * 首页主列表Adpater
	 */
	private final FilePathMainAdapter filePathMainAdapter;
	/**
	 * 当前进入的首页主列表项
	 */
	private FilePathMainItem currentMainPathItem;
	/**
	 * 所属的FileManagerActivity
	 */
	private final FileManagerActivity fileManagerActivity;
	/**
	 * 文件列表监听器
	 */
	private OnFileFragmentListListener onFileFragmentListListener;
	/**
	 * listView的弱引用
	 */
	private WeakReference<ListView> weakReferenceFileList;
	/**
	 * PathView的弱引用
	 */
	private WeakReference<TextView> weakReferencePathView;
	/**
	 * 过滤器
	 */
	private FileFilterManager fileFilter;
	/**
	 * 文件选择片段
	 * 
	 * @param fileManagerActivity 所属的Activity
	 * @param onFileFragmentListListener 片段事件监听器
	 * @param canSelectMutilFiles 是否可以选择多个文件
	 * @param fileFilter 过滤器
	 */
	@SuppressLint("ValidFragment")
	public FileManagerPathFragment(FileManagerActivity fileManagerActivity,
			OnFileFragmentListListener onFileFragmentListListener, boolean canSelectMutilFiles, FileFilterManager fileFilter) {
		// Dependencies come through constructor arguments instead of a no-argument constructor
		// with a Bundle; the SuppressLint annotation silences the lint rule about that. The main
		// adapter is built once here and reused for every return to the main list.
		this.fileManagerActivity = fileManagerActivity;
		this.setOnFileFragmentListListener(onFileFragmentListListener);
		this.canSelectMutilFiles = canSelectMutilFiles;
		this.filePathMainAdapter = new FilePathMainAdapter(fileManagerActivity);
		this.fileFilter = fileFilter;
	}
	/**
	 * 创建视图
	 * 
	 * @param inflater
	 *            Layout布局膨胀器
	 * @param container
	 *            视图容器
	 * @param savedInstanceState
	 *            片段保存状态
	 * @return 片段视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filemanager_path, container, false);
		// Every newly created view starts on the main list, because currentAdapter is reset here
		// whatever folder was showing before.
		this.currentAdapter = filePathMainAdapter;
		ListView listView = (ListView) view.findViewById(R.id.lv_filemanager_files);
		listView.setAdapter(this.currentAdapter);
		listView.setOnItemClickListener(this);
		// The list and path views are held weakly, so gotoMain, popDirectory, performBackPressed
		// and onItemClick read them back with get(); gotoMain, performBackPressed and one branch
		// of popDirectory skip the view work when a reference is null.
		this.weakReferenceFileList = new WeakReference<ListView>(listView);
		TextView tvPath = (TextView) view.findViewById(R.id.tv_filemanager_path);
		tvPath.setVisibility(View.GONE);
		this.weakReferencePathView = new WeakReference<TextView>(tvPath);
		return view;
	}
	/**
	 * 获取文件列表片段监听器
	 * 
	 * @return 文件列表片段监听器
	 */
	public OnFileFragmentListListener getOnFileFragmentListListener() {
		return this.onFileFragmentListListener;
	}
	/**
	 * 设置文件列表片段监听器
	 * 
	 * @param onFileFragmentListListener 文件列表片段监听器
	 */
	public void setOnFileFragmentListListener(OnFileFragmentListListener onFileFragmentListListener) {
		this.onFileFragmentListListener = onFileFragmentListListener;
	}
	/**
	 * 文件列表返回显示主页菜单，并通知监听器
	 */
	public void gotoMain() {
		final ListView listView = this.weakReferenceFileList.get();
		final TextView editView = this.weakReferencePathView.get();
		// Nothing changes unless both views are still alive, including currentAdapter and the
		// listener call. A null name and null path are how this method reports the main list to
		// onFilePathIntoDirectory.
		if (editView != null && listView != null) {
			editView.setVisibility(View.GONE);
			this.currentAdapter = this.filePathMainAdapter;
			listView.setAdapter(this.currentAdapter);
			if (this.onFileFragmentListListener != null) {
				this.onFileFragmentListListener.onFilePathIntoDirectory(null, null);
			}
		}
	}
	/**
	 * 弹出上一级目录
	 * 
	 * @return 是否弹出成功
	 */
	public boolean popDirectory() {
		boolean isPop = false;
		final ListView listView = this.weakReferenceFileList.get();
		// Acts only in folder mode; on the main list it returns false and changes nothing. The
		// adapter stack is popped even if the views are gone.
		if (this.currentAdapter == this.filePathDirectoryAdapter) {
			isPop = true;
			TextView editPath = this.weakReferencePathView.get();
			File item = this.filePathDirectoryAdapter.popDirectory();
			// A null result means the entry just popped was the root set by resetDir. The fragment
			// returns to the main list and reports the main item's display name with a null path.
			if (item == null) {
				if (this.onFileFragmentListListener != null) {
					this.onFileFragmentListListener.onFilePathGobackDirectory(this.currentMainPathItem.getDisplayName(), null);
				}
				if (editPath != null) {
					editPath.setVisibility(View.GONE);
				}
				this.currentAdapter = this.filePathMainAdapter;
				if (listView != null) {
					listView.setAdapter(this.filePathMainAdapter);
				}
			} else {
				if (this.onFileFragmentListListener != null) {
					this.onFileFragmentListListener.onFilePathGobackDirectory(item.getName(), item.getPath());
				}
				if (editPath != null) {
					editPath.setText(item.getPath());
				}
				this.filePathDirectoryAdapter.notifyDataSetChanged();
				// Posted so it runs after the list has rebuilt from notifyDataSetChanged. It
				// restores the first visible row and top offset that pushDirectory saved when this
				// folder was left.
				listView.post(new Runnable() {
					@Override
					public void run() {
						int pos = FileManagerPathFragment.this.filePathDirectoryAdapter.getParentPosition();
						int y = FileManagerPathFragment.this.filePathDirectoryAdapter.getParentOffsetY();
						listView.setSelectionFromTop(pos, y);
					}
				});
			}
		}
		return isPop;
	}
	/**
	 * 执行物理返回键被点击，执行类似上一级目录操作
	 * 
	 * @return 是否操作了上一级目录操作
	 */
	public boolean performBackPressed() {
		// Works like popDirectory, except that after popping the adapter it changes the UI and
		// calls the listener only when both views are alive. If either view is gone it returns
		// false, although the adapter has already moved up one level.
		if (this.currentAdapter == this.filePathDirectoryAdapter) {
			File dir = this.filePathDirectoryAdapter.popDirectory();
			final ListView listview = this.weakReferenceFileList.get();
			TextView editPath = this.weakReferencePathView.get();
			if (dir == null) {
				if (editPath != null && listview != null) {
					editPath.setVisibility(View.GONE);
					this.currentAdapter = this.filePathMainAdapter;
					listview.setAdapter(this.currentAdapter);
					if (this.onFileFragmentListListener != null) {
						this.onFileFragmentListListener.onFilePathGobackDirectory(this.currentMainPathItem.getDisplayName(), null);
					}
					return true;
				}
				return false;
			} else {
				if (editPath != null && listview != null) {
					editPath.setVisibility(View.VISIBLE);
					editPath.setText(dir.getAbsolutePath());
					this.filePathDirectoryAdapter.notifyDataSetChanged();
					listview.post(new Runnable() {
						@Override
						public void run() {
							int pos = FileManagerPathFragment.this.filePathDirectoryAdapter.getParentPosition();
							int y = FileManagerPathFragment.this.filePathDirectoryAdapter.getParentOffsetY();
							listview.setSelectionFromTop(pos, y);
						}
					});
					if (this.onFileFragmentListListener != null) {
						this.onFileFragmentListListener.onFilePathGobackDirectory(dir.getName(), dir.getPath());
					}
					return true;
				}
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * AdapterView某一项被点击的时候Path文件浏览Activity片段执行
	 * 
	 * @param parent AdapterView实例
	 * @param view 点击项视图
	 * @param position 点击项的序号
	 * @param id 点击项资源ID
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
		TextView editPath = this.weakReferencePathView.get();
		// On the main list, row 0 never opens a folder; it asks the listener to show the local
		// fragment. Any other row resets the directory adapter with that item's path as the bottom
		// of its stack.
		if (this.currentAdapter == this.filePathMainAdapter) {
			FilePathMainItem item = this.filePathMainAdapter.getItem(position);
			if (position > 0) {
				// Until this first folder entry the field is null, so it never equals the non-null
				// currentAdapter in popDirectory or performBackPressed.
				if (this.filePathDirectoryAdapter == null) {
					this.filePathDirectoryAdapter = new FilePathDirectoryAdapter(
							this.fileManagerActivity, this.fileFilter);
				}
				this.filePathDirectoryAdapter.resetDir(new FilePathDirectoryItem(this.fileManagerActivity, item.getFilePath(), false));
				editPath.setVisibility(View.VISIBLE);
				editPath.setText(this.filePathDirectoryAdapter.getCurrentDirectory().getAbsolutePath());
				this.currentAdapter = this.filePathDirectoryAdapter;
				ListView listView = (ListView) parent;
				listView.setAdapter(this.currentAdapter);
				// Remembered so that stepping back past the root can report this item's display
				// name.
				this.currentMainPathItem = item;
				if (this.onFileFragmentListListener != null) {
					this.onFileFragmentListListener.onFilePathIntoDirectory(item.getDisplayName(), item.getFilePath());
				}
			} else {
				if (this.onFileFragmentListListener != null) {
					this.onFileFragmentListListener.onFilePathShowLocalFragment();
				}
			}
		} else {
			FilePathDirectoryItem file = this.filePathDirectoryAdapter.getItem(position);
			if (file.isDirectory()) {
				// Saves the scroll state before descending, e.g. first visible row 12 whose top is
				// at -30 pixels; pushDirectory stores 12 and -30, and a later pop calls
				// setSelectionFromTop(12, -30).
				int pos = parent.getFirstVisiblePosition();
				int y = parent.getChildAt(0).getTop();
				this.filePathDirectoryAdapter.pushDirectory(file, pos, y);
				editPath.setVisibility(View.VISIBLE);
				editPath.setText(file.getAbsolutePath());
				this.filePathDirectoryAdapter.notifyDataSetChanged();
				// Posted so the jump to the top happens after the new folder contents are bound.
				parent.post(new Runnable() {
					@Override
					public void run() {
						parent.setSelection(0);
					}
				});
			} else {
				// Only an existing regular file longer than zero bytes toggles selection. Anything
				// else, such as a file deleted or emptied since listing, is reported as deselected
				// and removed from the list.
				if (file.isFile() && file.exists() && file.length() > 0) {
					file.setSelected(!file.isSelected());
					if (this.onFileFragmentListListener != null) {
						this.onFileFragmentListListener.onFileSelectedChanged(
								file.getAbsolutePath(), file.length(), file.isSelected());
					}
					// In single-selection mode every other selected row is cleared, compared by
					// identity so the tapped item keeps its new state; the listener hears only
					// about the tapped file.
					if (!this.canSelectMutilFiles) {
						int count = this.filePathDirectoryAdapter.getCount();
						for (int i = 0; i < count; i++) {
							FilePathDirectoryItem item = this.filePathDirectoryAdapter.getItem(i);
							if (item == file) {
								continue;
							}
							if (item.isSelected()) {
								item.setSelected(false);
							}
						}
					}
					this.filePathDirectoryAdapter.notifyDataSetChanged();
				} else {
					if (this.onFileFragmentListListener != null) {
						this.onFileFragmentListListener.onFileSelectedChanged(
								file.getAbsolutePath(), file.length(), false);
					}
					this.filePathDirectoryAdapter.removeItem(position);
					this.filePathDirectoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
