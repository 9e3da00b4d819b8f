/*
 * Lists the starting points of the file browser: an entry with no path, the device root "/", and
 * then the internal and external storage paths when storage is reported available and each path is
 * non-empty. Each entry is one text row with an icon chosen by its position and a right arrow.
 */
package com.cms.base.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cms.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FilePathMainAdapter extends BaseAdapter {
	private final List<FilePathMainItem> dataList = new ArrayList<FilePathMainItem>();
	private final Context context;
	
	/**
	 * Entries are added in a fixed order that getView relies on: position 0 gets the my-files
	 * icon, 1 the mobile icon, and every later position the SD card icon. With no storage
	 * available, only the first two entries exist.
	 */
	public FilePathMainAdapter(Context context){
		this.context=context;
		FilePathMainItem filePathMainItem;
		Resources res=context.getResources();
		// This first entry carries a null path, unlike every other entry.
		filePathMainItem=new FilePathMainItem(res.getString(R.string.str_filemanager_my_files), null);
		dataList.add(filePathMainItem);
		filePathMainItem=new FilePathMainItem(res.getString(R.string.str_filemanager_mobile_files), "/");
		dataList.add(filePathMainItem);
		
		
		DevMountUtils dev=new DevMountUtils(this.context);
		if(dev.isSDCardAvaiable()){
			String internalSDCardPath=dev.getInternalSDCardPath();
			if(!TextUtils.isEmpty(internalSDCardPath)){
				filePathMainItem=new FilePathMainItem(res.getString(R.string.str_filemanager_internalsdcard_files), internalSDCardPath);
				dataList.add(filePathMainItem);
			}
			String externalSDCardPath=dev.getExternalSDCardPath();
			if(!TextUtils.isEmpty(externalSDCardPath)){
				filePathMainItem=new FilePathMainItem(res.getString(R.string.str_filemanager_externalsdcard_files), externalSDCardPath);
				dataList.add(filePathMainItem);
			}
		}
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public FilePathMainItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the list does not change after construction, so positions
		// stay valid.
		return position;
	}

	private class Holder {
		TextView tv_filemanager_main;
	}

	/**
	 * The icon is set on every bind because a recycled row may last have been shown at another
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.fragment_filemanager_folder_item, null);
			holder = new Holder();
			holder.tv_filemanager_main = (TextView) convertView
					.findViewById(R.id.tv_filemanager_folder_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		FilePathMainItem item = getItem(position);
		holder.tv_filemanager_main.setText(item.getDisplayName());

		if (position == 0) {
			holder.tv_filemanager_main
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.abc_ic_filemanager_myfiles, 0,
					R.drawable.abc_button_background_arrow_right, 0);
		} else if(position==1){
			holder.tv_filemanager_main
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.abc_ic_filemanager_mobilefiles,
					0, R.drawable.abc_button_background_arrow_right, 0);
		}else
			holder.tv_filemanager_main
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.abc_ic_filemanager_sdcardfiles,
					0, R.drawable.abc_button_background_arrow_right, 0);
		return convertView;
	}

}
