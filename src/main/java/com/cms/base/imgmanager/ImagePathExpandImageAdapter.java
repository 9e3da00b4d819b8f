/*
 * Feeds an ExpandableListView with image files grouped in one of two ways: by how recent they are,
 * using the file database (resetLastImage), or by parent directory name, using MediaStore
 * (resetLocalImage). groupList holds the group labels, and dataList maps each group's position to
 * its files, so the two are always filled together and cleared together. Each child row shows up
 * to four images side by side: getChildrenCount turns a file count into a row count, and getChild
 * maps a row and column back to a file. Thumbnails load asynchronously through ImageLoader.
 * Tapping a cell's check box toggles selection, keeps a per-path selection number in indexs and
 * reports the change to the listener.
 */
package com.cms.base.imgmanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.filemanager.FileItemInfo;
import com.cms.base.filemanager.FileManager;
import com.cms.base.filemanager.IFileDataBaseHelper;
import com.cms.base.filemanager.OnFileFragmentListListener;
import com.cms.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expandable列表适配器的基类，子类在实现的时候，需要继承此基类
 * 
 */
public class ImagePathExpandImageAdapter extends BaseExpandableListAdapter
{

	/**
	 * 分组的名称
	 */
	protected final List<String> groupList = new ArrayList<String>();
	
	/**
	 * 数据项
	 * 一级为分组，二级为组内项
	 */
	protected final Map<Integer, List<ImagePathDirectoryItem>> dataList = new ArrayMap<Integer, List<ImagePathDirectoryItem>>();
	
	/**
	 * 子项的列数
	 */
	private final static int column = 4;
	
	protected FileManager fileManager;
	
	protected ImageManagerActivity fileManagerActivity;
	
	protected DisplayImageOptions options; 
	
	/**
	 * Optional; the check-box handler tests it for null before reporting a selection change.
	 */
	private OnFileFragmentListListener onFileFragmentListListener;
	
	/**
	 * Set on every cell's image and check box when a row is inflated, so it can read the cell's
	 * ChildImageHolder from the view tag. getChildView later replaces the check box listener with
	 * its own toggle handler.
	 */
	private final View.OnClickListener onChildImageClickListener; 	
	
	/**
	 * Maps a file path to the 1-based number shown on a selected image. Numbers follow the order
	 * of selection, e.g. selecting a, b, c gives {a:1, b:2, c:3}.
	 */
	private HashMap<String,Integer> indexs = new HashMap<String,Integer>();
	
	protected Drawable defaultDrawable;
	
	protected ImageLoader imageLoader;
	
	/**
	 * Side length of each square cell in pixels: the first entry of Util.getWindowSize divided by
	 * the column count, e.g. 1080 / 4 = 270.
	 */
	private int measureWidth;
	
	/**
	 * 构造函数
	 * @param activity
	 * @param listener
	 */
	protected ImagePathExpandImageAdapter(ImageManagerActivity activity,View.OnClickListener listener)
	{
		this.fileManagerActivity = activity;
		this.fileManager = FileManager.getInstance(activity);
		onChildImageClickListener = listener;
		defaultDrawable = fileManagerActivity.getResources().getDrawable(R.drawable.msg_item_image);
		imageLoader = ImageLoader.getInstance();
		// One placeholder serves for loading, empty URI and failure. ARGB_4444 and IN_SAMPLE_INT
		// downsampling keep grid thumbnails small in memory, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.msg_item_image)
		.showImageForEmptyUri(R.drawable.msg_item_image)
		.showImageOnFail(R.drawable.msg_item_image).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_4444).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true).build();
		// Reads the window size once, so cell size does not follow later size changes.
		measureWidth = Util.getWindowSize(fileManagerActivity)[0]/column;
	}

	public void setOnFileFragmentListListener(
			OnFileFragmentListListener onFileFragmentListListener) {
		this.onFileFragmentListListener = onFileFragmentListListener;
	}
	
	/**
	 * 清空数据
	 */
	public void clear()
	{
		groupList.clear();
		dataList.clear();
	}	
	
	/**
	 * 重新设置图片的数据
	 */
	public void resetLastImage()
	{
		// Clears first so groups from the other grouping mode do not stay behind.
		clear();
		FileManager fm = FileManager.getInstance(fileManagerActivity);
		IFileDataBaseHelper helper = fm.getFileDatabaseHelper();
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		SQLiteDatabase sqLiteDatabase = helper.beginTransaction(true);
		String[] exts = FileManager.FILE_EXT_IMAGE.toArray(new String[0]);
		List<FileItemInfo> todayFileItemInfos = helper.getFilesByTodayExt(sqLiteDatabase, exts);
		// A bucket becomes a group only if it keeps at least one usable file, so empty buckets
		// leave no gap in group positions.
		resetLastData(selectedFiles,todayFileItemInfos,"今天");
		List<FileItemInfo> yestodayFileItemInfos = helper.getFilesByYestodayExt(sqLiteDatabase, exts);
		resetLastData(selectedFiles,yestodayFileItemInfos,"昨天");
		List<FileItemInfo> lastWeekFileItemInfos = helper.getFilesByLastWeekExt(sqLiteDatabase, exts);
		resetLastData(selectedFiles,lastWeekFileItemInfos,"最近一周");
		List<FileItemInfo> lastMonthFileItemInfos = helper.getFilesByLastMonthExt(sqLiteDatabase, exts);
		resetLastData(selectedFiles,lastMonthFileItemInfos,"最近一月");
		List<FileItemInfo> monthAgoFileItemInfos = helper.getFilesByMonthAgoExt(sqLiteDatabase, exts);
		resetLastData(selectedFiles,monthAgoFileItemInfos,"一个月前");
		helper.endTransaction(sqLiteDatabase);		
	}
	
	/**
	 * Adds one group named group that holds the usable files from files. Each file is wrapped as
	 * an ImagePathDirectoryItem and tagged with its database id. Nothing is added when no file
	 * passes the check.
	 */
	private void resetLastData(List<String> selectedFiles,List<FileItemInfo> files,String group)
	{
		if(files.size() >  0){
			List<ImagePathDirectoryItem> childs = new ArrayList<ImagePathDirectoryItem>();
			for(FileItemInfo file : files){
				String path = file.getFileDir();
				ImagePathDirectoryItem item = new ImagePathDirectoryItem(fileManagerActivity, path, false);
				// Keeps only existing, readable, non-empty regular files; the same check is used
				// in resetLocalImage.
				if(item.isFile() && item.exists() && item.canRead() && item.length() > 0){
					item.setFileId(file.getFileId());
					childs.add(item);
				}
			}
			if(childs.size() > 0){
				groupList.add(group);
				// The key is the new group's position in groupList, which keeps dataList keys
				// aligned with group positions.
				dataList.put(groupList.size()-1, childs);				
			}
		}
	}
	
	public void resetLocalImage()
	{	
		clear();
		Cursor cursor = null;
		// The loop below looks up each image's group list by its parent directory's name. Rows are
		// ordered by file path.
		String order = MediaStore.Images.Media.DATA;
		try {
			// If the query throws, the error is only printed and the adapter stays empty.
			cursor = fileManagerActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, order);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(cursor != null)
		{
			try {
				List<ImagePathDirectoryItem> child = null;
				while(cursor.moveToNext())
				{
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					ImagePathDirectoryItem item = new ImagePathDirectoryItem(fileManagerActivity, path, false);
					if(item.isFile() && item.exists() && item.canRead() && item.length() > 0){
						ImagePathDirectoryItem parent = item.getParentFile();
						// Groups are keyed by directory name alone, so two folders with the same
						// name in different places share one group.
						if(!groupList.contains(parent.getName()))
						{
							groupList.add(item.getParentFile().getName());
							child = new ArrayList<ImagePathDirectoryItem>();
							// Both collections grow together, so dataList.size() here equals the
							// position of the group just added.
							dataList.put(dataList.size(), child);
						}
						else
						{
							// Finds an existing group by a linear search over the labels.
							child = dataList.get(groupList.indexOf(parent.getName()));
						}
						child.add(item);
					}

				}
			}
			finally
			{
				cursor.close();
			}

		}
	}	
	
	public int getGroupCount()
	{
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int nSize = 0;
		// With no data loaded, this returns 0 rather than reading a missing list.
		if (dataList.size() != 0)
		{
			int nCharSize = dataList.get(groupPosition).size();
			// Ceiling division into rows of four, e.g. 10 files give 10/4 = 2 plus 1 for the
			// remainder, so 3 rows.
			nSize = (nCharSize / column + (nCharSize % column > 0 ? 1 : 0));
		}
		return nSize;
	}
	
	public int getMaxColumnCount()
	{
		return column;
	}

	/**
	 * 根据分组的情况，获取分组标签
	 */
	public String getGroup(int groupPosition)
	{
		return groupList.get(groupPosition);
	}

	/**
	 * 根据分组的子项的位置获取对应的子项数据
	 */
	@Deprecated
	public ImagePathDirectoryItem getChild(int groupPosition, int childPosition)
	{
		return dataList.get(groupPosition).get(childPosition);
	}
	
	/**
	 * 根据分组的子项的位置获取对应的子项数据
	 */
	public  ImagePathDirectoryItem getChild(int groupPosition, int childPosition, int columnIndex)
	{
		// Turns a row and column into a flat index, e.g. row 2, column 1 gives 2*4+1 = 9. The
		// caller must keep the result below the group's size.
		return dataList.get(groupPosition).get(childPosition * column + columnIndex);
	}

	/**
	 * 获取分组的ID
	 */
	@Deprecated
	public long getGroupId(int groupPosition)
	{
		return getCombinedGroupId(groupPosition);
	}

	/**
	 * 获取子项ID
	 */
	@Deprecated
	public long getChildId(int groupPosition, int childPosition)
	{
		return getCombinedChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids come from positions, which change whenever the data is reset.
		return false;
	}
	
	private class GroupHolder
	{
		public TextView tv_filemanager_group_name;
	}
	
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if(convertView == null)
		{
			convertView = View.inflate(fileManagerActivity, R.layout.fragment_filemanager_group_item, null);
			holder = new GroupHolder();
			holder.tv_filemanager_group_name = (TextView)convertView.findViewById(R.id.tv_filemanager_group_name);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder)convertView.getTag();
		}
		
		// The arrow points down for an expanded group and right for a collapsed one.
		if (isExpanded) {
			holder.tv_filemanager_group_name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.abc_button_background_arrow_down, 0);
		} else {
			holder.tv_filemanager_group_name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.abc_button_background_arrow_right, 0);
		}
		
		String group = getGroup(groupPosition);
		holder.tv_filemanager_group_name.setText(group);
		return convertView;
	}

	/**
	 * Holds the views of one of the four cells in a row. It is stored as the tag of the cell's
	 * image and check box, so a click handler can read which group, row and column was clicked.
	 */
	public class ChildImageHolder
	{
		private ImageView iv_filemanager_listview_child_image;
		
		private CheckedTextView iv_filemanager_listview_child_select; 
		
		private TextView iv_filemanager_listview_child_txt;
		
		private int groupPosition;
		
		private int childPosition;
		
		private int columnIndex;
		
		public int getGroupPostion()
		{
			return groupPosition;
		}

		public int getChildPosition()
		{
			return childPosition;
		}
		
		public int getColumnIndex()
		{
			return columnIndex;
		}
		
	}	
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflated rows store their four holders as the row tag, so recycled rows skip the view
		// lookups.
		final ChildImageHolder[] holders;
		if(convertView == null)
		{
			convertView = View.inflate(fileManagerActivity, R.layout.fragment_filemanager_image_item, null);
			holders = new ChildImageHolder[column];
			for(int i=0;i<column;i++)
			{
				holders[i] = new ChildImageHolder();
				switch (i) {
					case 0:
						holders[i].iv_filemanager_listview_child_image = (ImageView)convertView.findViewById(R.id.iv_filemanager_listview_child_image_1);
						holders[i].iv_filemanager_listview_child_select = (CheckedTextView)convertView.findViewById(R.id.iv_filemanager_listview_child_select_1);
						holders[i].iv_filemanager_listview_child_txt = (TextView)convertView.findViewById(R.id.iv_filemanager_listview_child_txt_1);
						break;
					case 1:
						holders[i].iv_filemanager_listview_child_image = (ImageView)convertView.findViewById(R.id.iv_filemanager_listview_child_image_2);
						holders[i].iv_filemanager_listview_child_select = (CheckedTextView)convertView.findViewById(R.id.iv_filemanager_listview_child_select_2);	
						holders[i].iv_filemanager_listview_child_txt = (TextView)convertView.findViewById(R.id.iv_filemanager_listview_child_txt_2);
						break;
					case 2:
						holders[i].iv_filemanager_listview_child_image = (ImageView)convertView.findViewById(R.id.iv_filemanager_listview_child_image_3);
						holders[i].iv_filemanager_listview_child_select = (CheckedTextView)convertView.findViewById(R.id.iv_filemanager_listview_child_select_3);	
						holders[i].iv_filemanager_listview_child_txt = (TextView)convertView.findViewById(R.id.iv_filemanager_listview_child_txt_3);
						break;
					case 3:
						holders[i].iv_filemanager_listview_child_image = (ImageView)convertView.findViewById(R.id.iv_filemanager_listview_child_image_4);
						holders[i].iv_filemanager_listview_child_select = (CheckedTextView)convertView.findViewById(R.id.iv_filemanager_listview_child_select_4);	
						holders[i].iv_filemanager_listview_child_txt = (TextView)convertView.findViewById(R.id.iv_filemanager_listview_child_txt_4);
						break;
					default:
						break;
				}
				holders[i].iv_filemanager_listview_child_image.setOnClickListener(onChildImageClickListener);
				// The default tag carries the holder, and the keyed tags set later hold extra
				// values.
				holders[i].iv_filemanager_listview_child_image.setTag(holders[i]);
				holders[i].iv_filemanager_listview_child_select.setOnClickListener(onChildImageClickListener);
				holders[i].iv_filemanager_listview_child_select.setTag(holders[i]);
			}
			
			convertView.setTag(holders);
		}else
		{
			holders = (ChildImageHolder[])convertView.getTag();
		}
				
		List<ImagePathDirectoryItem> childs = dataList.get(groupPosition);
		
		int j=childPosition * column;
		
		// Each cell is reset before binding, because a recycled row may still show an earlier
		// image. Cells past the end of the list stay hidden, e.g. the last row of 10 files shows
		// only 2 cells.
		for(int i=0;i<column;i++)
		{
			
			holders[i].iv_filemanager_listview_child_image.setImageBitmap(null);
			holders[i].iv_filemanager_listview_child_image.setVisibility(View.GONE);
			holders[i].iv_filemanager_listview_child_select.setVisibility(View.GONE);
			int index = j + i;
			if(index < childs.size()){
				final ImagePathDirectoryItem child = childs.get(index);
				
				holders[i].iv_filemanager_listview_child_image.setVisibility(View.VISIBLE);
				holders[i].iv_filemanager_listview_child_select.setVisibility(View.VISIBLE);
				holders[i].iv_filemanager_listview_child_select.setChecked(child.isSelected());
				holders[i].iv_filemanager_listview_child_select.setText(null);
				if(child.isSelected())
				{
					// Shows the selection number stored for this path in indexs.
					holders[i].iv_filemanager_listview_child_txt.setText(""+String.valueOf(indexs.get(child.getPath())));
				}else{
					holders[i].iv_filemanager_listview_child_txt.setText("");
				}
					
				
				// Tags the image with "row_flatIndex" under a separate key.
				holders[i].iv_filemanager_listview_child_image.setTag(R.layout.view_temp, childPosition+"_"+index);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(measureWidth,measureWidth);
				holders[i].iv_filemanager_listview_child_image.setLayoutParams(layoutParams);
				holders[i].iv_filemanager_listview_child_image.setImageDrawable(defaultDrawable);
				// Records which file URI this cell now shows. onLoadingComplete compares against
				// it, so a late result for a recycled cell is dropped.
				holders[i].iv_filemanager_listview_child_image.setTag(R.id.iv_filemanager_listview_child_select_1, "file:///"+child.getPath());
				final int holderIndex = i;
				final ChildImageHolder[] holdersCopy = holders;
				// Decodes at a square size taken from FileManager, not at the on-screen cell size.
				ImageSize size = new ImageSize(fileManager.getImageSize(),fileManager.getImageSize());
				imageLoader.loadImage("file:///"+child.getPath(), size,options,new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						
					}

					@Override
					public void onLoadingComplete(String arg0,
							View arg1, Bitmap arg2) {
						// The callback can run after the cell was rebound, so the tag is read
						// again at that point.
						String path = (String)holdersCopy[holderIndex].iv_filemanager_listview_child_image.getTag(R.id.iv_filemanager_listview_child_select_1);
						if(path.equals(arg0))
						{
							holdersCopy[holderIndex].iv_filemanager_listview_child_image.setImageBitmap(arg2);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}});
				// Positions are rewritten on every bind because holders are reused across rows.
				holders[i].childPosition = childPosition;
				holders[i].groupPosition = groupPosition;
				holders[i].columnIndex = i;
				// Replaces the listener set at inflation. A tap toggles selection, updates the
				// numbering, redraws every row so the numbers refresh, then reports the path, size
				// and new state.
				holders[i].iv_filemanager_listview_child_select.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						child.setSelected(!child.isSelected());
						if(child.isSelected()){
							addSelectIndex(child);
						}else{
							reduceSelectIndex(child);
						}
						notifyDataSetChanged();
						if(onFileFragmentListListener!=null){
							onFileFragmentListListener.onFileSelectedChanged(child.getPath(),child.length(),child.isSelected());
						}
					}
				});
			}
		}
		
		return convertView;
	}
	
	/**
	 * Gives the child the next selection number, one more than the largest stored value. An empty
	 * map gives 1, and {a:1, b:2} gives 3.
	 */
	public void addSelectIndex(ImagePathDirectoryItem child)
	{
		Set<String> keys = indexs.keySet();
		Iterator<String> it = keys.iterator();
		int len = 0;
		while(it.hasNext())
		{
			String key = it.next();
			int tlen = indexs.get(key);
			len = Math.max(tlen, len);
		}
		indexs.put(child.getPath(), ++len);
	}
	
	/**
	 * Decreases by one every stored number at or above the child's own, including the child's.
	 * E.g. {a:1, b:2, c:3} with b cleared becomes {a:1, b:1, c:2}. Writing to existing keys during
	 * the keySet iteration is not a structural change, so the HashMap iterator does not throw.
	 */
	public void reduceSelectIndex(ImagePathDirectoryItem child)
	{
		int len = indexs.get(child.getPath());
		Set<String> keys = indexs.keySet();
		Iterator<String> it = keys.iterator();

		while(it.hasNext())
		{
			String key = it.next();
			int tlen = indexs.get(key);
			if(tlen >= len)
			{
				indexs.put(key, --tlen);
			}
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Rows do not take list clicks; the cell views handle clicks themselves.
		return false;
	}
}
