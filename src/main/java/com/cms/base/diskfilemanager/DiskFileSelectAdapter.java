/*
 * Shows the files of a disk folder listing as rows of a plain list, one layout per row. getView
 * inflates the row and stores its widgets in a FileHolder tag, and fillView then fills that holder
 * in one of three ways chosen by the item's itemType. These are a loading or spacer row, a row for
 * the parent folder, or a file or folder row. getPrintSize turns byte counts into short size
 * labels, and parseDate reads the upload time that the row shows again in the same pattern.
 */
package com.cms.base.diskfilemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.adapter.BaseAdapter;
import com.cms.common.DiskUtil;
import com.cms.db.model.DiskFilesInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Items are DiskFilesInfoImpl records; the base class hands each row's holder and item to
 * fillView.
 */
public class DiskFileSelectAdapter extends BaseAdapter<DiskFilesInfoImpl, DiskFileSelectAdapter.FileHolder> {

	MainType mainType = MainType.getObj();

	public DiskFileSelectAdapter(Context context) {
		super(context);
	}

	protected ListView parentListView;

	public void setParentListView(ListView parentListView) {
		this.parentListView = parentListView;
	}

	protected final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	protected final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
	/**
	 * Used both to parse the upload date string and to print it again, so the shown time keeps the
	 * "yyyy-MM-dd HH:mm:ss" form.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public class FileHolder {
		ImageView iv_filemanager_path_file_icon;
		CheckBox cb_filemanager_path_file_check;
		TextView tv_filemanager_path_file_name;
		TextView tv_filemanager_path_file_size;
		TextView tv_filemanager_path_file_time;
		ViewGroup  content_container;
	}

	@Override
	protected View getView(int position) {
		// Inflated with no parent, so the root's layout params come from the list when it is
		// added.
		View view = mInflater.inflate(R.layout.fragment_filemanager_mydisk_item, null);

		FileHolder holder = new FileHolder();
		holder.iv_filemanager_path_file_icon = (ImageView) view.findViewById(R.id.iv_filemanager_child_icon);
		holder.cb_filemanager_path_file_check = (CheckBox) view.findViewById(R.id.cb_filemanager_child_select);
		holder.tv_filemanager_path_file_name = (TextView) view.findViewById(R.id.tv_filemanager_child_name);
		holder.tv_filemanager_path_file_size = (TextView) view.findViewById(R.id.tv_filemanager_child_size);
		holder.tv_filemanager_path_file_time = (TextView) view.findViewById(R.id.tv_filemanager_child_time);
		holder.content_container = (ViewGroup) view.findViewById(R.id.content_container);
		// The holder is stored on the view as its tag so a later fill can reach the widgets
		// without new lookups.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(FileHolder holder, DiskFilesInfoImpl item, int position) {
        // Spacer rows keep only an empty line and skip everything else; a failed load's row shows
        // its retry text.
        if (item.itemType == 1 && item.loadingState != -1) {//不设置item，只留空行
            holder.content_container.setVisibility(View.GONE);
            return;
        }else {
            holder.content_container.setVisibility(View.VISIBLE);
        }

        // A type 1 item only gets here when loadingState is -1, so it shows its loadingText with
        // no icon, checkbox or size.
        if (item.itemType == 1) {
            holder.cb_filemanager_path_file_check.setVisibility(View.GONE);
            holder.iv_filemanager_path_file_icon.setImageDrawable(null);
            holder.tv_filemanager_path_file_name.setText(item.loadingText);
            holder.tv_filemanager_path_file_size.setVisibility(View.GONE);
            holder.tv_filemanager_path_file_time.setText("");
        } else if (item.itemType == 2) {
            // 返回上层文件夹的条目
            holder.cb_filemanager_path_file_check.setVisibility(View.GONE);
            holder.iv_filemanager_path_file_icon.setImageResource(R.drawable.lingpan_upper_folder);
            holder.tv_filemanager_path_file_name.setText("..");
            holder.tv_filemanager_path_file_size.setVisibility(View.GONE);
            holder.tv_filemanager_path_file_size.setText(getPrintSize(item.getFileSize()));
            holder.tv_filemanager_path_file_time.setText("上层文件夹");

        } else {
            // Folders hide the checkbox with INVISIBLE, not GONE, so their name lines up with the
            // file rows that can be ticked.
            if (item.getFileType().equals("文件夹")) {
                holder.cb_filemanager_path_file_check.setVisibility(View.INVISIBLE);
            } else {
                holder.cb_filemanager_path_file_check.setVisibility(View.VISIBLE);
            }
            // The box is set from the item on each fill, so a reused holder never keeps another
            // item's tick.
            holder.cb_filemanager_path_file_check.setChecked(item.isSelected());
            int fileId = DiskUtil.getImageById(item.getFileType());
            holder.iv_filemanager_path_file_icon.setImageResource(fileId);
            holder.tv_filemanager_path_file_name.setText(item.getFileName());
            holder.tv_filemanager_path_file_size.setVisibility(View.VISIBLE);
            holder.tv_filemanager_path_file_size.setText(getPrintSize(item.getFileSize()));
            // The date is parsed to a Calendar and printed with the same pattern it was parsed
            // with.
            String headerDate = PARSE_DATE.format(parseDate(item.getUploadDate()).getTime());
            holder.tv_filemanager_path_file_time.setText(headerDate);
        }

	}

	/**
	 * Divides by 1024 for each unit and truncates rather than rounds. Values under 1024 B end in
	 * "B". MB and GB keep two decimals by working in hundredths. For example 5,000,000 gives 4882
	 * KB, then 4882*100/1024 = 476, shown as "4.76MB". 3,000,000,000 gives 2929687 KB, then 286102
	 * hundredths of an MB, which is at least 100*1024, so 286100/1024 = 279 and the label is
	 * "2.79GB".
	 */
	public static String getPrintSize(long size) {
		String new_size = "";
		if (size < 1024) {
			new_size = String.valueOf(size) + "B";
		} else {
			size = size / 1024;
			if (size < 1024) {
				new_size = String.valueOf(size) + "KB";
			} else {
				size = size * 100 / 1024;
				if (size < 100 * 1024) {
					new_size = String.valueOf((size / 100)) + "." + String.format(Locale.US, "%02d", size % 100) + "MB";
				} else {
					size = size / 100 * 100 / 1024;
					new_size = String.valueOf((size / 100)) + "." + String.format(Locale.US, "%02d", size % 100) + "GB";
				}
			}
		}
		return new_size;
	}

	/**
	 * Gives null for a null string. The Calendar is made before parsing, so if parsing throws, the
	 * result is the current time rather than null.
	 */
	protected Calendar parseDate(String string) {
		Calendar calendar = null;
		if (string != null) {
			try {
				calendar = Calendar.getInstance();
				calendar.setTime(PARSE_DATE.parse(string));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (calendar);
	}
}
