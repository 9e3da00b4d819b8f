/*
 * Backs the folder mode of the file picker. dataList holds the listing of the current directory,
 * and a stack holds the directories entered, with two parallel stacks of the scroll row and offset
 * saved at each descent. resetDir starts a new stack rooted at one directory, pushDirectory
 * descends and popDirectory ascends. Each of them reloads dataList through initData, which also
 * sends a media-scanner broadcast for every listed entry. Rows have two view types, folders and
 * files, and file rows choose an icon by extension; image previews, video thumbnails and APK icons
 * are loaded through FileManager.
 */
package com.cms.base.filemanager;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.ImageScale;
import com.cms.common.io.ImageFetcher;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * 文件管理浏览适配器
 * 
 */
public class FilePathDirectoryAdapter extends BaseAdapter {
	/**
	 * FileManagerActivity对象
	 */
	private final FileManagerActivity fileManagerActivity;
	/**
	 * 文件管理
	 */
	private final FileManager fileManager;
	/**
	 * 文件列表
	 */
	private final List<FilePathDirectoryItem> dataList;
	/**
	 * 文件过滤器
	 */
	private FileFilter fileFilter;
	/**
	 * 目录栈
	 */
	private final Stack<FilePathDirectoryItem> directoryStack;
	/**
	 * 父节点序号
	 */
	private final Stack<Integer> parentPositionStack;
	/**
	 * 父节点偏移量
	 */
	private final Stack<Integer> parentOffsetYStack;
	/**
	 * 当前父节点序号
	 */
	private int parentPosition;
	/**
	 * 当前父节点偏移量
	 */
	private int parentOffsetY;
	/**
	 * 文件管理浏览根目录
	 */
	private FilePathDirectoryItem rootDirectory;
	/**
	 * 当前文件目录
	 */
	private FilePathDirectoryItem currentDirectory;
	/**
	 * 默认的图标
	 */
	private Drawable defaultDrawable;
	/**
	 * 创建 文件管理浏览适配器 实例
	 * 
	 * @param fileManagerActivity FileManagerActivity
	 * @param fileFilter 文件过滤器，为null时使用默认规则
	 */
	public FilePathDirectoryAdapter(FileManagerActivity fileManagerActivity, FileFilter fileFilter) {
		this.fileManager = FileManager.getInstance(fileManagerActivity);
		this.directoryStack = new Stack<FilePathDirectoryItem>();
		this.parentPositionStack = new Stack<Integer>();
		this.parentOffsetYStack = new Stack<Integer>();
		this.fileManagerActivity = fileManagerActivity;
		this.dataList = new ArrayList<FilePathDirectoryItem>();
		//如果未设置fileFilter，默认设置FileFilter的选择规则，是可读的文件夹或者大于0字节的可读文件
		this.fileFilter = (fileFilter == null) ? new FileFilter() {
			@Override
			public boolean accept(File file) {
				return (file.isDirectory() || file.isFile() && file.length() > 0) && file.canRead();
			}
		} : fileFilter;
		this.defaultDrawable = this.fileManagerActivity.getResources().getDrawable(R.drawable.mos_attach_img);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		this.dataList.clear();
		// This uses the FileFilter overload of FilePathDirectoryItem.listFiles, which wraps
		// results without sorting, so rows keep the order File.listFiles returns. Each child's
		// selected flag comes from the activity's selected-files list.
		FilePathDirectoryItem[] files = this.currentDirectory.listFiles(this.fileFilter);
		// Null means the directory could not be listed, and the list then stays empty.
		if (files != null) {
			for (FilePathDirectoryItem file : files) {
				this.dataList.add(file);
				Uri uri = Uri.fromFile(file);
				// One scan broadcast per listed entry, directories included, each time a directory
				// is loaded.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				this.fileManagerActivity.sendBroadcast(intent);
			}
		}
	}
	/**
	 * 重置指定目录
	 * 
	 * @param dir 指定目录
	 */
	public void resetDir(FilePathDirectoryItem dir) {
		// The stored current and root directories are the absolute form, while the stack keeps the
		// item as passed.
		this.currentDirectory = dir.getAbsoluteFile();
		this.parentPosition = 0;
		this.rootDirectory = this.currentDirectory;
		this.directoryStack.clear();
		// After a reset the root is the only stack entry, so the first popDirectory empties the
		// stack and returns null; the fragment uses that to go back to the main list.
		this.directoryStack.push(dir);
		this.parentPositionStack.clear();
		this.parentOffsetYStack.clear();
		this.initData();
	}
	/**
	 * 压栈指定目录
	 * 
	 * @param dir 指定目录
	 * @param parentPosition 父节点序号
	 * @param parentOffsetY 父节点偏移量
	 */
	public void pushDirectory(FilePathDirectoryItem dir, int parentPosition, int parentOffsetY) {
		// The three stacks grow together, one entry per push, so the n-th saved row and offset
		// belong to the n-th folder entered. The two plain fields also hold the latest values for
		// getParentPosition and getParentOffsetY.
		this.currentDirectory = dir.getAbsoluteFile();
		this.directoryStack.push(dir.getAbsoluteFile());
		this.parentPositionStack.push(parentPosition);
		this.parentPosition = parentPosition;
		this.parentOffsetYStack.push(parentOffsetY);
		this.parentOffsetY = parentOffsetY;
		this.initData();
	}
	/**
	 * 弹出上一级目录
	 * 
	 * @return 如果弹出了目录，则返回当前弹出后的目录，否则返回null
	 */
	public FilePathDirectoryItem popDirectory() {
		// Worked example: after resetDir(A), pushDirectory(B, 5, -10) and pushDirectory(C, 2, 0)
		// leave stacks [A,B,C], [5,2] and [-10,0]. The first pop restores row 2 and offset 0 and
		// returns B. The second restores row 5 and offset -10 and returns A. The third empties the
		// stacks and returns null. Popping an empty stack also returns null and leaves
		// currentDirectory unchanged.
		FilePathDirectoryItem currentDir = null;
		if (this.directoryStack.empty()) {
			this.parentPositionStack.clear();
			this.parentOffsetYStack.clear();
		} else {
			this.directoryStack.pop();
			if (this.directoryStack.empty()) {
				this.parentPositionStack.clear();
				this.parentOffsetYStack.clear();
			} else {
				this.parentPosition = this.parentPositionStack.pop();
				this.parentOffsetY = this.parentOffsetYStack.pop();
				// The restored folder is listed again from disk, not from a cache, so changes made
				// since it was left show up.
				this.currentDirectory = this.directoryStack.peek();
				this.initData();
				currentDir = this.currentDirectory;
			}
		}
		return currentDir;
	}
	/**
	 * 获取根目录
	 * 
	 * @return 根目录
	 */
	public FilePathDirectoryItem getRootDirectory() {
		return this.rootDirectory;
	}
	/**
	 * 获取当前目录
	 * 
	 * @return 当前目录
	 */
	public FilePathDirectoryItem getCurrentDirectory() {
		return this.currentDirectory;
	}
	/**
	 * 获取父节点的序号
	 * 
	 * @return 获取父节点的序号
	 */
	public int getParentPosition() {
		return this.parentPosition;
	}
	/**
	 * 获取父节点的偏移量
	 * 
	 * @return 获取父节点的偏移量
	 */
	public int getParentOffsetY() {
		return this.parentOffsetY;
	}
	/**
	 * 返回数据集的大小
	 * 
	 * @return 数据集
	 */
	@Override
	public int getCount() {
		return this.dataList.size();
	}
	/**
	 * 移除指定索引指定项
	 * 
	 * @param position 指定项的索引
	 */
	public void removeItem(int position) {
		// Callers must call notifyDataSetChanged afterwards. The next initData rebuilds the list,
		// so the entry comes back if it still passes the filter.
		this.dataList.remove(position);
	}
	/**
	 * 获取指定项
	 * 
	 * @param position 指定项的索引
	 * @return 相应的指定项
	 */
	@Override
	public FilePathDirectoryItem getItem(int position) {
		return this.dataList.get(position);
	}
	/**
	 * 获取指定项的索引
	 * 
	 * @param position 指定项的索引
	 * @return 获取指定项的索引
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reloaded or an item is removed.
		return position;
	}
	/**
	 * 获取需要渲染的Layout的数量
	 * 
	 * @return 获取需要渲染的Layout的数量
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * 获取需要渲染的某一项的类型
	 * 
	 * @param position 要渲染的项位置
	 * @return 要渲染的某一项的类型
	 */
	@Override
	public int getItemViewType(int position) {
		FilePathDirectoryItem file = this.getItem(position);
		// Type 0 marks directories and type 1 everything else, matching getView's switch. The list
		// therefore only hands back a recycled view of the same layout.
		return file.isDirectory() ? 0 : 1;
	}
	/**
	 * 获取指定项的显示视图
	 * 
	 * @param position 指定项的索引
	 * @param convertView 转换的视图 null Or 已经初始化的对象
	 * @return 根据layout_id初始化的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = this.getItemViewType(position);
		switch(viewType) {
		case 0:
			return this.getFolderView(position, convertView, parent);
		case 1:
			return this.getFileView(position, convertView, parent);
		}
		return null;
	}
	/**
	 * 得到文件项的显示内容
	 * 
	 * @param position 指定项的索引
	 * @param convertView 转换的视图 null Or 已经初始化的对象
	 * @return 根据layout_id初始化的视图
	 */
	private View getFileView(int position, View convertView, ViewGroup parent) {
		FileHolder holder = null;
		// A new row inflates the file layout and caches its child views in a FileHolder tag; a
		// recycled row reuses that tag.
		if (convertView == null) {
			convertView = View.inflate(this.fileManagerActivity, R.layout.fragment_filemanager_file_item, null);
			holder = new FileHolder();
			holder.iv_filemanager_path_file_icon = (ImageView) convertView.findViewById(R.id.iv_filemanager_path_file_icon);
			holder.cb_filemanager_path_file_check = (CheckBox) convertView.findViewById(R.id.cb_filemanager_path_file_check);
			holder.tv_filemanager_path_file_name = (TextView) convertView.findViewById(R.id.tv_filemanager_path_file_name);
			holder.tv_filemanager_path_file_size = (TextView) convertView.findViewById(R.id.tv_filemanager_path_file_size);
			holder.tv_filemanager_path_file_time = (TextView) convertView.findViewById(R.id.tv_filemanager_path_file_time);
			convertView.setTag(holder);
		} else {
			holder = (FileHolder) convertView.getTag();
		}
		FilePathDirectoryItem file = this.getItem(position);
		holder.cb_filemanager_path_file_check.setChecked(file.isSelected());
		holder.tv_filemanager_path_file_name.setText(file.getName());
		holder.tv_filemanager_path_file_size.setText(this.fileManagerActivity.formatFileSize(file.length()));
		holder.tv_filemanager_path_file_time.setText(this.fileManager.DATE_FORMAT.format(new Date(file.lastModified())));
		// Null comes from directories and from names with no dot after the first character, and
		// both get the unknown-file icon.
		String ext = file.getFileExt();
		if (ext == null) {
			holder.iv_filemanager_path_file_icon.setImageResource(R.drawable.attach_file_wenhao);
		} else {
			// The extension keeps its leading dot, e.g. "photo.JPG" becomes ".jpg" before the
			// FileManager set lookups.
			ext = ext.toLowerCase(Locale.getDefault());
			ImageView iv = holder.iv_filemanager_path_file_icon;
			if (this.fileManager.FILE_EXT_IMAGE.contains(ext)) {
				// Images load through the local image fetcher at FileManager's image size in both
				// dimensions with CROP scaling; the default drawable shows until the load
				// completes.
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(this.fileManager.getImageSize(),
						this.fileManager.getImageSize(), file.getPath(), null);
				data.setScalingType(ImageScale.ScalingLogic.CROP);
				this.fileManager.getLocalImageFetcher().loadImage(data, iv, this.defaultDrawable);
			} else if (this.fileManager.FILE_EXT_EXCEL.contains(ext)) {
				iv.setImageResource(R.drawable.attach_xls);
			} else if (this.fileManager.FILE_EXT_HTML.contains(ext)) {
				iv.setImageResource(R.drawable.html);
			} else if (this.fileManager.FILE_EXT_MUSIC.contains(ext)) {
				iv.setImageResource(R.drawable.attach_yuyin);
			} else if (this.fileManager.FILE_EXT_TXT.contains(ext)) {
				iv.setImageResource(R.drawable.attach_txt);
			} else if (this.fileManager.FILE_EXT_VIDEO.contains(ext)) {
				// Video and APK rows use a thumbnail already stored on the item. Otherwise they
				// show a placeholder icon and ask FileManager to load one into this view.
				if (file.getThumbnailBitmap() != null) {
					iv.setImageBitmap(file.getThumbnailBitmap());
				} else if (file.getThumbnailDrawable() != null) {
					iv.setImageDrawable(file.getThumbnailDrawable());
				} else {
					iv.setImageResource(R.drawable.attach_shipin);
					this.fileManager.loadVideoThumbnail(iv, file);
				}
			} else if (this.fileManager.FILE_EXT_WORD.contains(ext)) {
				iv.setImageResource(R.drawable.attach_word);
			} else if (this.fileManager.FILE_EXT_PDF.contains(ext)) {
				iv.setImageResource(R.drawable.attach_pdf);
			} else if (this.fileManager.FILE_EXT_APK.contains(ext)) {
				if (file.getThumbnailBitmap() != null) {
					iv.setImageBitmap(file.getThumbnailBitmap());
				} else if (file.getThumbnailDrawable() != null) {
					iv.setImageDrawable(file.getThumbnailDrawable());
				} else {
					iv.setImageResource(R.drawable.mos_attach_apk);
					this.fileManager.loadApplicationPackageIcon(iv, file);
				}
			} else if (this.fileManager.FILE_EXT_PDF.contains(ext)) {
				iv.setImageResource(R.drawable.attach_pdf);
			} else if (ext.equalsIgnoreCase(".ppt")) {
				iv.setImageResource(R.drawable.attach_ppt);
			} else if (ext.equalsIgnoreCase(".rar") || ext.equalsIgnoreCase(".zip")) {
				iv.setImageResource(R.drawable.attach_rar);
			} else {
				iv.setImageResource(R.drawable.attach_file_wenhao);
			}
		}
		return convertView;
	}
	/**
	 * 得到文件夹项的显示内容
	 * 
	 * @param position 指定项的索引
	 * @param convertView 转换的视图 null Or 已经初始化的对象
	 * @return 根据layout_id初始化的视图
	 */
	private View getFolderView(int position, View convertView, ViewGroup parent) {
		FolderHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(this.fileManagerActivity, R.layout.fragment_filemanager_folder_item, null);
			holder = new FolderHolder();
			holder.tv_filemanager_folder_name = (TextView) convertView.findViewById(R.id.tv_filemanager_folder_name);
			convertView.setTag(holder);
		} else {
			holder = (FolderHolder) convertView.getTag();
		}
		FilePathDirectoryItem dir = this.getItem(position);
		holder.tv_filemanager_folder_name.setText(dir.getName());
		// Folder rows show a folder icon on the left and an arrow on the right.
		holder.tv_filemanager_folder_name.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.file_folder, 0, R.drawable.abc_button_background_arrow_right, 0);
		return convertView;
	}
	/**
	 * 视图容器，存放文件项布局视图
	 * 
	 */
	private class FileHolder {
		/**
		 * 文件图标
		 */
		ImageView iv_filemanager_path_file_icon;
		/**
		 * 文件是否选中
		 */
		CheckBox cb_filemanager_path_file_check;
		/**
		 * 文件名称
		 */
		TextView tv_filemanager_path_file_name;
		/**
		 * 文件大小
		 */
		TextView tv_filemanager_path_file_size;
		/**
		 * 文件更改修改时间
		 */
		TextView tv_filemanager_path_file_time;
	}
	/**
	 * 视图容器，存放文件夹项布局视图
	 * 
	 */
	private class FolderHolder {
		/**
		 * 文件夹名字
		 */
		TextView tv_filemanager_folder_name;
	}
}
