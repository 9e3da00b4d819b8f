/*
 * Builds the grouped file lists for the file manager's recent-files views. Each reset method
 * clears the adapter, opens one database transaction and runs a series of queries against the file
 * index. It hands each result to resetLastData, which keeps only readable, non-empty files that
 * pass the filter and deletes the index rows of the rest. Buckets with no surviving files are
 * never added, so positions in groupList and keys in dataList stay aligned. The view methods then
 * draw group labels with expansion arrows, and file rows with checkbox, size, date and a per-type
 * icon, reusing row views through holder objects.
 */
package com.cms.base.filemanager;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.ImageScale;
import com.cms.common.io.ImageFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilePathExpandAdapter extends BaseFilePathExpendAdapter
{
	/**
	 * Decides whether a file on disk may be shown; files it rejects are dropped from the list and
	 * their index records deleted in resetLastData.
	 */
	private FileFilterManager fileFilter;
	
	public FilePathExpandAdapter(FileManagerActivity fileManagerActivity,FileFilterManager fileFilter)
	{
		super(fileManagerActivity);
		
		this.fileFilter = fileFilter;
	}
 
	/**
	 * Every reset method calls this first, so groups from the previous view never remain beside
	 * the new ones.
	 */
	public void clear()
	{
		groupList.clear();
		dataList.clear();
	}	
	 
	/**
	 * Groups the indexed files into five buckets, and the buckets appear in the same order as the
	 * calls below. The queries and any deletions made by resetLastData all share the one db handle
	 * returned by beginTransaction. endTransaction runs only after the last bucket.
	 */
	public void resetLastAll()
	{
		clear();
		
		FileManager fm = FileManager.getInstance(fileManagerActivity);
		
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		
		// Paths the activity already marks as selected, so checkbox state survives a rebuild of
		// the groups.
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		
		final SQLiteDatabase db = dbHelper.beginTransaction(true);
		
		/**
		 * 今天
		 */
		List<FileItemInfo> files_today = dbHelper.getFilesByTodayExt(db);		
		resetLastData(dbHelper,db,selectedFiles,files_today,"\u4eca\u5929");

		/**
		 *  * 昨天
		 */
		List<FileItemInfo> files_yesterday = dbHelper.getFilesByYestodayExt(db);		
		resetLastData(dbHelper,db,selectedFiles,files_yesterday,"\u6628\u5929");
		
		/**
		 * 最近一周
		 */
		List<FileItemInfo> files_lastweek = dbHelper.getFilesByLastWeekExt(db);  
		resetLastData(dbHelper,db,selectedFiles,files_lastweek,"\u6700\u8fd1\u4e00\u5468");
		
		/**
		 * 最近一个月
		 */
		List<FileItemInfo> files_lastmonth = dbHelper.getFilesByLastMonthExt(db);  
		resetLastData(dbHelper,db,selectedFiles,files_lastmonth,"\u6700\u8fd1\u4e00\u6708");
		
		/**
		 * 一个月前
		 */
		List<FileItemInfo> files_lastmonthago = dbHelper.getFilesByMonthAgoExt(db);
		resetLastData(dbHelper,db,selectedFiles,files_lastmonthago,"\u4e00\u4e2a\u6708\u524d");
		
		
		dbHelper.endTransaction(db);
	}

	
	/**
	 * Uses the same flow as resetLastAll, but each query is limited to one extension set from
	 * FileManager. This gives up to five groups, in the order WORD, EXCEL, PDF, then the two
	 * further labelled sets.
	 */
	public void resetLastDoc()
	{
		clear();
		
		FileManager fm = FileManager.getInstance(fileManagerActivity);
		
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		
		final SQLiteDatabase db = dbHelper.beginTransaction(true);
			
		// toArray(new String[0]) turns the extension collection into the String array the query
		// takes.
		List<FileItemInfo> files_word = dbHelper.getFilesByLastExt(db,FileManager.FILE_EXT_WORD.toArray(new String[0]));	
		resetLastData(dbHelper,db,selectedFiles,files_word,"WORD");
		

		List<FileItemInfo> files_excel = dbHelper.getFilesByLastExt(db,FileManager.FILE_EXT_EXCEL.toArray(new String[0]));	
		resetLastData(dbHelper,db,selectedFiles,files_excel,"EXCEL");
		
		List<FileItemInfo> files_pdf = dbHelper.getFilesByLastExt(db,FileManager.FILE_EXT_PDF.toArray(new String[0]));	
		resetLastData(dbHelper,db,selectedFiles,files_pdf,"PDF");
		
		List<FileItemInfo> files_txt = dbHelper.getFilesByLastExt(db,FileManager.FILE_EXT_TXT.toArray(new String[0]));	
		resetLastData(dbHelper,db,selectedFiles,files_txt,"\u6587\u672c");
		
		List<FileItemInfo> files_html = dbHelper.getFilesByLastExt(db,FileManager.FILE_EXT_HTML.toArray(new String[0]));	
		resetLastData(dbHelper,db,selectedFiles,files_html,"\u7f51\u9875");
		
		dbHelper.endTransaction(db);
	}
	
	
	/**
	 * Builds at most two groups, music first and video second. The locals files_word and
	 * files_excel here hold those media results.
	 */
	public void resetLastMedia()
	{
		clear();
		
		FileManager fm = FileManager.getInstance(fileManagerActivity);
		
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		
		final SQLiteDatabase db = dbHelper.beginTransaction(true);
			
		List<FileItemInfo> files_word = dbHelper.getFilesByLastExt(db,FileManager.FILE_EXT_MUSIC.toArray(new String[0]));	
		resetLastData(dbHelper,db,selectedFiles,files_word,"\u97f3\u4e50");
		

		List<FileItemInfo> files_excel = dbHelper.getFilesByLastExt(db,FileManager.FILE_EXT_VIDEO.toArray(new String[0]));	
		resetLastData(dbHelper,db,selectedFiles,files_excel,"\u89c6\u9891");
		
		dbHelper.endTransaction(db);
	}
	
	
	/**
	 * Repeats the five buckets of resetLastAll but restricts every query to the APK extension set,
	 * so only package files are listed.
	 */
	public void resetLastApp()
	{
		clear();
		
		FileManager fm = FileManager.getInstance(fileManagerActivity);
		
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		
		final SQLiteDatabase db = dbHelper.beginTransaction(true);
		
		/**
		 * apk
		 */
			
		String[] apkexttypes = FileManager.FILE_EXT_APK.toArray(new String[0]);
		/**
		 * 今天
		 */
		List<FileItemInfo> files_today = dbHelper.getFilesByTodayExt(db,apkexttypes);		
		resetLastData(dbHelper,db,selectedFiles,files_today,"\u4eca\u5929");
		
		/**
		 *  * 昨天
		 */
		List<FileItemInfo> files_yesterday = dbHelper.getFilesByYestodayExt(db,apkexttypes);		
		resetLastData(dbHelper,db,selectedFiles,files_yesterday,"\u6628\u5929");
		
		/**
		 * 最近一周
		 */
		List<FileItemInfo> files_lastweek = dbHelper.getFilesByLastWeekExt(db,apkexttypes);  
		resetLastData(dbHelper,db,selectedFiles,files_lastweek,"\u6700\u8fd1\u4e00\u5468");
		
		/**
		 * 最近一个月
		 */
		List<FileItemInfo> files_lastmonth = dbHelper.getFilesByLastMonthExt(db,apkexttypes);  
		resetLastData(dbHelper,db,selectedFiles,files_lastmonth,"\u6700\u8fd1\u4e00\u6708");
		
		/**
		 * 一个月前
		 */
		List<FileItemInfo> files_lastmonthago = dbHelper.getFilesByMonthAgoExt(db,apkexttypes);
		resetLastData(dbHelper,db,selectedFiles,files_lastmonthago,"\u4e00\u4e2a\u6708\u524d");
		
		dbHelper.endTransaction(db);
	}

	/**
	 * Turns one query result into at most one group. Each record becomes a FilePathDirectoryItem
	 * for its stored path, marked selected when that path is in selectedFiles. If a bucket returns
	 * three records and one points at a file that no longer exists, that row is deleted and the
	 * group shows two children. If all three fail, no group is added at all.
	 */
	private void resetLastData(IFileDataBaseHelper dbHelper,SQLiteDatabase db,List<String> selectedFiles,List<FileItemInfo> files,String group)
	{
		if(files.size()>0)
		{
			List<FilePathDirectoryItem> childs = new ArrayList<FilePathDirectoryItem>();
			
			for(FileItemInfo file : files)
			{
				String path = file.getFileDir();
				
				FilePathDirectoryItem d = new FilePathDirectoryItem(
						fileManagerActivity, path,
						selectedFiles.contains(path));

				// A record fails when it is not a plain file, is missing, is unreadable, has zero
				// length, or is rejected by fileFilter. Its row is deleted inside the caller's
				// transaction.
				if (!d.isFile() || 
					!d.exists() ||
					!d.canRead() ||
					d.length()<=0 ||
					!fileFilter.getFile(d)
					) {
					/**
					 * 如果不是文件、文件不存在、不可读、大小为0或未通过过滤，则删除记录
					 */
					dbHelper.deleteFileItem(db,file.getFileId());
					continue;
				}
				
				// Copies the record's id onto the item, since the item was built from the path
				// alone.
				d.setFileId(file.getFileId());
				childs.add(d);
			}
			
			if(childs.size()>0)
			{
				groupList.add(group);
				// The key is the index the label was just given. For example, if the first bucket
				// is empty and the second has files, the second label sits at position 0 and its
				// children sit under key 0.
				dataList.put(groupList.size()-1, childs);
			}
		}
	}
	
	@Override
	public int getGroupCount()
	{
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Returns 0 when no group was built. Otherwise the position must name an added group, and
		// every added group has a non-empty child list.
		return (dataList.size() == 0) ? 0 : dataList.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition)
	{
		return groupList.get(groupPosition);
	}

	@Override
	public FilePathDirectoryItem getChild(int groupPosition,int childPosition)
	{
		return dataList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return getCombinedGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition,int childPosition)
	{
		return getCombinedChildId(groupPosition, childPosition);
	}

	/**
	 * Ids are derived from positions, which shift whenever a reset rebuilds the groups.
	 */
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent)
	{
		GroupHolder holder;
		
		// A recycled row already carries its holder in the tag, so inflating and finding the view
		// happen only for new rows.
		if (convertView == null)
		{
			convertView = View.inflate(fileManagerActivity,R.layout.fragment_filemanager_group_item, null);
			holder = new GroupHolder();
			holder.tv_filemanager_group_name = (TextView) convertView.findViewById(R.id.tv_filemanager_group_name);
			convertView.setTag(holder);
		} else
		{
			holder = (GroupHolder) convertView.getTag();
		}
		
		// The arrow is set on every bind because a reused row may come from a group in the other
		// expansion state.
		if (isExpanded)
		{
			holder.tv_filemanager_group_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.abc_button_background_arrow_down,0);
		}
		else
		{
			holder.tv_filemanager_group_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.abc_button_background_arrow_right,0);
		}

		String group = getGroup(groupPosition);
		holder.tv_filemanager_group_name.setText(group);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition,int childPosition,boolean isLastChild,View convertView,ViewGroup parent)
	{
		ChildHolder holder ;
		if (convertView == null)
		{
			convertView = View.inflate(fileManagerActivity,R.layout.fragment_filemanager_child_item, null);
			holder = new ChildHolder();

			holder.iv_filemanager_child_icon = (ImageView) convertView.findViewById(R.id.iv_filemanager_child_icon);
			holder.cb_filemanager_child_check = (CheckBox) convertView.findViewById(R.id.cb_filemanager_child_select);
			holder.tv_filemanager_child_name = (TextView) convertView.findViewById(R.id.tv_filemanager_child_name);
			holder.tv_filemanager_child_size = (TextView) convertView.findViewById(R.id.tv_filemanager_child_size);
			holder.tv_filemanager_child_time = (TextView) convertView.findViewById(R.id.tv_filemanager_child_time);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildHolder) convertView.getTag();
		}

		FilePathDirectoryItem file = getChild(groupPosition, childPosition);

		// Every field is rebound, including the checkbox, so a recycled row never keeps the
		// previous file's values.
		holder.cb_filemanager_child_check.setChecked(file.isSelected());
		holder.tv_filemanager_child_name.setText(file.getName());
		holder.tv_filemanager_child_size.setText(fileManagerActivity.formatFileSize(file.length()));
		
		holder.tv_filemanager_child_time.setText(fileManager.DATE_FORMAT.format(new Date(file.lastModified())));
		
		// A null value gets the generic icon. Otherwise the value is lowercased, and the first set
		// below that contains it picks the icon, in the order written. The literal checks compare
		// it with dotted forms such as ".ppt", and anything unmatched also falls back to the
		// generic icon.
		String fileName = file.getFileExt();
		if (fileName == null)
		{
			holder.iv_filemanager_child_icon.setImageResource(R.drawable.attach_file_wenhao);
		}
		else
		{
			fileName = fileName.toLowerCase(Locale.getDefault());
			
			ImageView iv = holder.iv_filemanager_child_icon;
			if (fileManager.FILE_EXT_IMAGE.contains(fileName))
			{
				// The default drawable is shown first so a reused view does not keep the previous
				// row's picture. Meanwhile the fetcher loads a cropped thumbnail with imageSize as
				// both width and height.
				iv.setImageDrawable(defaultDrawable);
				ImageFetcher.ImageFetcherParam ifp = new ImageFetcher.ImageFetcherParam(fileManager.getImageSize(),fileManager.getImageSize(),file.getPath(),null);
				ifp.setScalingType(ImageScale.ScalingLogic.CROP);
				fileManager.getLocalImageFetcher().loadImage(ifp, iv, defaultDrawable);
			}
			else if (fileManager.FILE_EXT_EXCEL.contains(fileName))
			{
				iv.setImageResource(R.drawable.attach_xls);
			}
			else if (fileManager.FILE_EXT_HTML.contains(fileName))
			{
				iv.setImageResource(R.drawable.html);
			}
			else if (fileManager.FILE_EXT_MUSIC.contains(fileName))
			{
				iv.setImageResource(R.drawable.attach_yuyin);
			}
			else if (fileManager.FILE_EXT_TXT.contains(fileName))
			{
				iv.setImageResource(R.drawable.attach_txt);
			}
			else if (fileManager.FILE_EXT_VIDEO.contains(fileName))
			{ 
				// A thumbnail already cached on the item is used directly, bitmap before drawable.
				// Otherwise a placeholder is shown and loadVideoThumbnail is asked to fill the
				// view.
				if(file.getThumbnailBitmap()!=null)
				{
					iv.setImageBitmap(file.getThumbnailBitmap());
				}
				else if(file.getThumbnailDrawable()!=null)
				{
					iv.setImageDrawable(file.getThumbnailDrawable());
				}
				else
				{
					iv.setImageResource(R.drawable.attach_shipin);	 
					fileManager.loadVideoThumbnail(iv,file);
				}
			}
			else if (fileManager.FILE_EXT_WORD.contains(fileName))
			{
				iv.setImageResource(R.drawable.attach_word);
			}
			else if (fileManager.FILE_EXT_PDF.contains(fileName))
			{
				iv.setImageResource(R.drawable.attach_pdf);
			}
			else if (fileManager.FILE_EXT_APK.contains(fileName))
			{
				// Follows the same order as video: cached bitmap, then cached drawable, then a
				// placeholder plus a request for the package icon.
				if(file.getThumbnailBitmap()!=null)
				{
					iv.setImageBitmap(file.getThumbnailBitmap());
				}
				else if(file.getThumbnailDrawable()!=null)
				{
					iv.setImageDrawable(file.getThumbnailDrawable());
				}
				else
				{
					iv.setImageResource(R.drawable.mos_attach_apk);	  
					fileManager.loadApplicationPackageIcon(iv, file);
				}
				
			}
			else if(fileName.equalsIgnoreCase(".ppt"))
			{
				iv.setImageResource(R.drawable.attach_ppt);
			}
			else if(fileName.equalsIgnoreCase(".rar") || fileName.equalsIgnoreCase(".zip") )
			{
				iv.setImageResource(R.drawable.attach_rar);
			}
			else
			{
				iv.setImageResource(R.drawable.attach_file_wenhao);
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition,int childPosition)
	{
		 
		// Returning true lets the list deliver clicks on every file row.
		return true;
	}

	private class GroupHolder
	{
		public TextView tv_filemanager_group_name;
	}

	private class ChildHolder
	{
		ImageView iv_filemanager_child_icon;

		CheckBox cb_filemanager_child_check;

		TextView tv_filemanager_child_name;

		TextView tv_filemanager_child_size;

		TextView tv_filemanager_child_time;
	}

}
