/*
 * Lays out a flat list of attachments as a grid inside a ListView, with each list row showing up
 * to four cells side by side. resetLastImage turns the attachment list given at construction into
 * SelectFileViewItem objects stored under key 0 of dataList, which getCount and getView then read.
 * getView reuses each row's array of four ChildImageHolder objects, decodes image thumbnails
 * through the shared ImageLoader at a quarter of the window width, and shows a file-type icon for
 * other files. Tapping a cell opens the image viewer or the file, and tapping its check box
 * removes the item and reports it to the delete listener.
 */
package com.cms.base.imgmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.ImageViewActivity;
import com.cms.activity.R;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.common.FileUtil;
import com.cms.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFileViewAdapter extends BaseAdapter
{
	/**
	 * Only key 0 is filled; it holds every item in order, and each grid row is a slice of four
	 * consecutive entries.
	 */
	protected final Map<Integer, List<SelectFileViewItem>> dataList = new ArrayMap<Integer, List<SelectFileViewItem>>();
	/**
	 * Maps a path to the number written on a checked cell; getView looks it up for selected items
	 * only.
	 */
	private HashMap<String, Integer> indexs = new HashMap<String, Integer>();
	/**
	 * Cells per row; getCount, getChild and getView all index items as row * column + cell, and
	 * getView's switch wires exactly four cell views.
	 */
	private static final int column = 4;
	protected final Activity fileManagerActivity;
	protected final Drawable defaultDrawable;
	protected final ImageLoader imageLoader;
	protected final DisplayImageOptions options;
	private final View.OnClickListener onChildImageClickListener;
	ArrayList<Attachment> selectedImages;
	
	protected SelectFileViewAdapter(Activity fileManagerActivity, final View.OnClickListener onChildImageClickListener,ArrayList<Attachment> selectedimages)
	{
		this.fileManagerActivity = fileManagerActivity;
		this.onChildImageClickListener = onChildImageClickListener;
		this.defaultDrawable = this.fileManagerActivity.getResources().getDrawable(R.drawable.msg_item_image);
		this.imageLoader = ImageLoader.getInstance();
		// The same placeholder stands for loading, empty uri and failure, so a cell keeps the
		// default picture until a thumbnail arrives; memory and disk caching let rows scrolled
		// back into view load again quickly.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.msg_item_image)
																 .showImageForEmptyUri(R.drawable.msg_item_image)
																 .showImageOnFail(R.drawable.msg_item_image)
																 .cacheInMemory(true)
																 .cacheOnDisk(true)
																 .bitmapConfig(Bitmap.Config.ARGB_4444)//ARGB_4444比起默认的ARGB_8888要节省大量的内存
																 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
																 .considerExifParams(true)
																 .build();
		this.selectedImages=selectedimages;
		// Cell edge in pixels, used both as the cell layout size and as the decode size: for
		// example a 1080 pixel wide window gives 1080 / 4 = 270.
		measureWidth = Util.getWindowSize(fileManagerActivity)[0]/column;
	}
	

	public void clear()
	{
		this.dataList.clear();
	}
	
	/**
	 * Set by the fragment; while it is null, tapping a cell's check box does nothing.
	 */
	SelectFileViewFragment.OnItemFileDeleteListener onItemFileDeleteListener;
	
	public void setOnItemFileDeleteListener(SelectFileViewFragment.OnItemFileDeleteListener listener){
		this.onItemFileDeleteListener=listener;
	}
	
	/**
	 * Drops the current items and rebuilds key 0 from the attachments given at construction.
	 */
	public void resetLastImage()
	{
		this.clear();
		resetLastData(this.selectedImages,"");
	}
	
	private void resetLastData(ArrayList<Attachment> list,String groupName)
	{
		List<SelectFileViewItem> childs = new ArrayList<SelectFileViewItem>();
		for(Attachment file:list){
			SelectFileViewItem item=new SelectFileViewItem(fileManagerActivity,file.localPath,list.contains(file.localPath));
			// Keeps the attachment so getView can read its file type and file name.
			item.att=file;
			childs.add(item);
		}
		// An empty attachment list leaves dataList empty, which getCount reports as zero rows.
		if(childs.size()>0){
			dataList.put(0, childs);
		}
	}
	
	@Override
	public int getCount()
	{
		// number of rows, each holding up to "column" items
		int len=0;
		if(dataList.size()!=0){
			len=dataList.get(0).size();
			// Ceiling division: 9 items give 9 / 4 = 2 plus 1 for the remainder, so 3 rows; 8
			// items give exactly 2 rows.
			len=len/column+(len%column>0?1:0);
		}
		return len;
	}
	
	public int getMaxColumnCount()
	{
		return column;
	}
	
	@Override
	public Object getItem(final int index)
	{
		return dataList.get(0).get(index);
	}
	
	@Override
	public long getItemId(final int index)
	{
		return index;
	}
	
	public SelectFileViewItem getChild(final int groupPosition, final int childPosition, final int columnIndex)
	{
		// Maps grid coordinates back to the flat list: row 2, cell 1 gives index 2 * 4 + 1 = 9.
		return dataList.get(groupPosition).get(childPosition * column + columnIndex);
	}
	
	@Override
	public boolean hasStableIds()
	{
		return false;
	}
	
	/**
	 * Tag object for a cell's image and check box; it records the grid position drawn last, so a
	 * click handler can find the item through getChild.
	 */
	public class ChildImageHolder
	{
		private ImageView iv_filemanager_listview_child_image;
		private CheckedTextView iv_filemanager_listview_child_select;
		private int childPosition;
		private int groupPosition;
		private int columnIndex;
		
		public int getGroupPostion(){return groupPosition;}
		public int getChildPosition(){return childPosition;}
		public int getColumnIndex(){return columnIndex;}
	}
	
	private class GroupHolder
	{
		public TextView tv_filemanager_group_name;
	}
	private int measureWidth;
	@Override
	public View getView(final int childPosition, View convertView, ViewGroup parent)
	{
		final ChildImageHolder[] childImageHolders;
		
		// A new row is inflated once, its four holders are built, and the array is stored as the
		// row's tag so recycled rows skip the view lookups.
		if(convertView == null)
		{
			convertView = View.inflate(fileManagerActivity,
					R.layout.fragment_filemanager_view_item, null);
			
			childImageHolders = new ChildImageHolder[column];
			for(int i=0;i <column ;i++)
			{
				childImageHolders[i] = new ChildImageHolder();
				switch(i){
					case 0:
						childImageHolders[i].iv_filemanager_listview_child_image = (ImageView) convertView.findViewById(R.id.iv_filemanager_listview_child_image_1);
						childImageHolders[i].iv_filemanager_listview_child_select = (CheckedTextView) convertView.findViewById(R.id.iv_filemanager_listview_child_select_1);
					break;
					case 1:
						childImageHolders[i].iv_filemanager_listview_child_image = (ImageView) convertView.findViewById(R.id.iv_filemanager_listview_child_image_2);
						childImageHolders[i].iv_filemanager_listview_child_select = (CheckedTextView) convertView.findViewById(R.id.iv_filemanager_listview_child_select_2);
					break;
					case 2:
						childImageHolders[i].iv_filemanager_listview_child_image = (ImageView) convertView.findViewById(R.id.iv_filemanager_listview_child_image_3);
						childImageHolders[i].iv_filemanager_listview_child_select = (CheckedTextView) convertView.findViewById(R.id.iv_filemanager_listview_child_select_3);
					break;
					case 3:
						childImageHolders[i].iv_filemanager_listview_child_image = (ImageView) convertView.findViewById(R.id.iv_filemanager_listview_child_image_4);
						childImageHolders[i].iv_filemanager_listview_child_select = (CheckedTextView) convertView.findViewById(R.id.iv_filemanager_listview_child_select_4);
					break;
				}
				
				// These listeners are replaced further down for every cell that shows an item.
				childImageHolders[i].iv_filemanager_listview_child_image.setOnClickListener(this.onChildImageClickListener);
				childImageHolders[i].iv_filemanager_listview_child_image.setTag(childImageHolders[i]);
				childImageHolders[i].iv_filemanager_listview_child_select.setOnClickListener(this.onChildImageClickListener);
				childImageHolders[i].iv_filemanager_listview_child_select.setTag(childImageHolders[i]);
			}
			convertView.setTag(childImageHolders);
		}
		else
		{
			childImageHolders = (ChildImageHolder[])convertView.getTag();
		}
		
        
		List<SelectFileViewItem> childs=dataList.get(0);
		int childerIndex;
		// Every cell is first cleared and hidden, so cells past the end of the last, partial row
		// stay hidden even in a recycled row.
		for(int i=0;i<column;i++){
			childImageHolders[i].iv_filemanager_listview_child_image.setImageBitmap(null);
			childImageHolders[i].iv_filemanager_listview_child_image.setVisibility(View.GONE);
			childImageHolders[i].iv_filemanager_listview_child_select.setVisibility(View.GONE);
			// For example row 2, cell 3 gives index 11; with 10 items, cells 2 and 3 of that row
			// stay hidden.
			childerIndex=childPosition*column+i;
			if(childerIndex<childs.size()){
				final SelectFileViewItem child=childs.get(childerIndex);
				childImageHolders[i].iv_filemanager_listview_child_image.setVisibility(View.VISIBLE);
				childImageHolders[i].iv_filemanager_listview_child_select.setVisibility(View.VISIBLE);
				childImageHolders[i].iv_filemanager_listview_child_select.setChecked(child.isSelected());
				// Cleared first so a recycled cell that is not selected does not keep the number
				// of the item it showed before.
				childImageHolders[i].iv_filemanager_listview_child_select.setText(null);
				if(child.isSelected()){
					childImageHolders[i].iv_filemanager_listview_child_select.setText(""+String.valueOf(this.indexs.get(child.getPath())));
				}
				
				childImageHolders[i].iv_filemanager_listview_child_image.setTag(R.layout.view_temp, childPosition+"_"+childerIndex);
				FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(measureWidth,measureWidth);
				childImageHolders[i].iv_filemanager_listview_child_image.setLayoutParams(lp);
				childImageHolders[i].iv_filemanager_listview_child_image.setImageDrawable(defaultDrawable);
				// remember which uri this view shows so a late load for a recycled view is ignored
				childImageHolders[i].iv_filemanager_listview_child_image.setTag(R.id.iv_filemanager_listview_child_select_1,"file:///" + child.getPath());
				// Images are decoded asynchronously; any other file type gets a static icon chosen
				// from its file name.
				if(child.att.fileType==AttState.TYPE_IMG){
					// Final copies for the listener, which runs after getView has returned and the
					// loop variable has moved on.
					final int num=i;
					final ChildImageHolder[] cihs=childImageHolders;
					ImageSize imageSize = new ImageSize(measureWidth, measureWidth);
					imageLoader.loadImage("file:///" + child.getPath(), imageSize, options, new ImageLoadingListener() {  
						  
					    @Override  
					    public void onLoadingStarted(String imageUri, View view) {  
					    }  	  
					    @Override  
					    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {  
					       
					    }  
					    @Override  
					    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) { 
					    	// loadImage is not bound to a view, so the callback reaches the cell
					    	// through the captured holder array and compares its tag with the uri
					    	// that finished loading.
					    	String path=(String)cihs[num].iv_filemanager_listview_child_image.getTag(R.id.iv_filemanager_listview_child_select_1);
					    	if(path.equals(imageUri)){
					    		cihs[num].iv_filemanager_listview_child_image.setImageBitmap(bitmap);
					    	}
					    }  
					    @Override
					    public void onLoadingCancelled(String imageUri, View view) { 
					    }  
					});
				}else{
					int resid=FileListActivity.getBigImageId(child.att.fileName);
					childImageHolders[i].iv_filemanager_listview_child_image.setImageResource(resid);
				}
                
				// Records the position for click handlers that use getChild; the group is always 0
				// because only key 0 holds data.
				childImageHolders[i].childPosition = childPosition;
				childImageHolders[i].groupPosition = 0;
				childImageHolders[i].columnIndex = i;
				
				// A new listener is made on every bind and captures this cell's item, so a
				// recycled cell opens the file it currently shows.
				childImageHolders[i].iv_filemanager_listview_child_image.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(child.att.fileType==AttState.TYPE_IMG){
							Intent i = new Intent(SelectFileViewAdapter.this.fileManagerActivity, ImageViewActivity.class);
							i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH,child.getPath());
							i.putExtra("isshowDownloadBtn",false);
							SelectFileViewAdapter.this.fileManagerActivity.startActivity(i);
						}else{
							FileUtil.openFile(SelectFileViewAdapter.this.fileManagerActivity, child.getPath(),child.att.fileName);
						}
					}
				});
				
				childImageHolders[i].iv_filemanager_listview_child_select.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Removing from the same list stored in dataList makes getCount see one
						// item fewer; the listener is expected to call notifyDataSetChanged so the
						// grid redraws.
						if(onItemFileDeleteListener!=null){
							childs.remove(child);
							onItemFileDeleteListener.onItemDel(child);
						}
					}
				});
			}
		}
		return convertView;
	}
}
