/*
 * Builds a two-level image picker list: image files recorded in the file database are split into
 * up to five time-range groups, and each group's children are shown as rows of four thumbnails.
 * resetLastImage fills the shared groupList and dataList. The list callbacks then read those two
 * structures, turning a row position plus a column index into a flat index. Thumbnails load
 * asynchronously through the shared ImageLoader, and a per-view URI tag keeps a recycled row from
 * showing a bitmap meant for an earlier item.
 */
package com.cms.base.diskfilemanager;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.filemanager.FileItemInfo;
import com.cms.base.filemanager.IFileDataBaseHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FilePathExpandImageAdapter extends BaseFilePathExpendAdapter {
    private final View.OnClickListener onChildImageClickListener;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /**
     * Number of thumbnails per row. It must stay at four, because the row layout and the switch in
     * getChildView only wire four cells; any higher index would hit the default case and leave its
     * views null.
     */
    private static final int column = 4;

    public FilePathExpandImageAdapter(FileSelectActivity fileManagerActivity,
            View.OnClickListener onChildImageClickListener) {
        super(fileManagerActivity);
        this.onChildImageClickListener = onChildImageClickListener;
        // The second assignment replaces the first, so the placeholder each cell shows before its
        // bitmap arrives is msg_item_image.
        defaultDrawable = fileManagerActivity.getResources().getDrawable(
                R.drawable.defaultimagedrawable);
        defaultDrawable = fileManagerActivity.getResources().getDrawable(
                R.drawable.msg_item_image);
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, decoded at ARGB_4444 and downsampled by
        // whole-number factors, with EXIF orientation applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.msg_item_image)
                .showImageForEmptyUri(R.drawable.msg_item_image)
                .showImageOnFail(R.drawable.msg_item_image).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_4444)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true).build();
    }

    public void clear() {
        groupList.clear();
        dataList.clear();
    }

    /**
     * Rebuilds every group from the database. All five queries run inside one transaction opened
     * here and closed at the end, and groups are appended in query order from the most recent
     * range to the oldest.
     */
    public void resetLastImage() {
        clear();
        com.cms.base.filemanager.FileManager manager = com.cms.base.filemanager.FileManager
                .getInstance(fileManagerActivity);
        IFileDataBaseHelper dataBaseHelper = manager.getFileDatabaseHelper();
        List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
        SQLiteDatabase db = dataBaseHelper.beginTransaction(true);
        // The image extension set is passed as an array so each of the five queries filters on the
        // same extensions.
        String[] ext = FileManager.FILE_EXT_IMAGE.toArray(new String[0]);
        List<FileItemInfo> files = dataBaseHelper
                .getFilesByTodayExt(db, ext);
        resetLastData(selectedFiles, files, "\u4eca\u5929");
        files = dataBaseHelper.getFilesByYestodayExt(db, ext);
        resetLastData(selectedFiles, files, "\u6628\u5929");
        files = dataBaseHelper.getFilesByLastWeekExt(db, ext);
        resetLastData(selectedFiles, files, "\u6700\u8fd1\u4e00\u5468");
        files = dataBaseHelper.getFilesByLastMonthExt(db, ext);
        resetLastData(selectedFiles, files, "\u6700\u8fd1\u4e00\u6708");
        files = dataBaseHelper
                .getFilesByMonthAgoExt(db, ext);
        resetLastData(selectedFiles, files, "\u4e00\u4e2a\u6708\u524d");
        dataBaseHelper.endTransaction(db);
    }
    
    /**
     * Appends one group only if at least one of its files passes the checks below. Skipping empty
     * groups keeps group indices dense, so a range with no usable files leaves no gap in the list.
     */
    private void resetLastData(List<String> selectedFiles, List<FileItemInfo> files, String group) {
        if(files.size() > 0) {
            List<FilePathDirectoryItem> childs = new ArrayList<FilePathDirectoryItem>();
            for (FileItemInfo fileItemInfo : files) {
                String path = fileItemInfo.getFileDir();
                // The selected flag is an exact string match of the stored path against the
                // activity's selected list.
                FilePathDirectoryItem item = new FilePathDirectoryItem(fileManagerActivity, path, selectedFiles.contains(path));
                // Database rows can outlive their files, so only regular, existing, readable,
                // non-empty files are kept.
                if (item.isFile() && item.exists() && item.canRead()
                        && item.length() > 0) {
                    item.setFileId(fileItemInfo.getFileId());
                    childs.add(item);
                }
            }
            
            if (childs.size() > 0) {
                // The group is added before the put, so groupList.size() - 1 is the new group's
                // index and dataList keys stay in step with groupList positions.
                groupList.add(group); // 添加分组数据
                dataList.put(groupList.size() - 1, childs);
            }
        }
    }

  /** 获取组数量 */
    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    /** 获取孩子的数量 */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards the state after clear() or before the first rebuild, when no group has a child
        // list.
        if (dataList.size() == 0) {
            return 0;
        }
        int count=dataList.get(groupPosition).size();
        // Children are counted as rows, not items: count divided by four, rounded up. For example,
        // 10 images give 2 full rows plus 1 partial row, so 3.
        return count/column+((count%column>0) ? 1:0);
    }
    
    /**
     * Returns the item count rather than the row count, e.g. 10 for the group above.
     */
    public int getChildrenListCount(int groupPosition) {
    	if (dataList.size() == 0) {
            return 0;
        }
    	return dataList.get(groupPosition).size();
    }

    public int getMaxColumnCount() {
        return column;
    }

    /** 获取组的数据 */
    @Override
    public String getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    /** 获取孩子的数据 废弃 */
    @Deprecated
    @Override
    public FilePathDirectoryItem getChild(int groupPosition, int childPosition) {
        // Uses childPosition as a flat item index, which does not match the row positions the list
        // passes in.
        return dataList.get(groupPosition).get(childPosition);
    }

    /** 获取孩子的数据 */
    public FilePathDirectoryItem getChild(int groupPosition, int childPosition,
            int columnIndex) {
        // Maps a row and a cell to a flat index; row 2, column 1 gives 2 * 4 + 1 = 9.
        return dataList.get(groupPosition).get(
                childPosition * column + columnIndex);
    }

    /** 获取组的id 废弃 */
    @Deprecated
    @Override
    public long getGroupId(int groupPosition) {
        return getCombinedGroupId(groupPosition);
    }

    /** 获取孩子的id 废弃 */
    @Deprecated
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    /** is组Id和孩子Id固定 */
    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, and positions shift whenever resetLastImage rebuilds the
        // groups, so ids are not declared stable.
        return false;
    }

    /** 获取组的视图 */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // View holder pattern: the TextView is looked up once per inflated view and reused when
        // the list recycles it.
        if (convertView == null) {
            convertView = View.inflate(fileManagerActivity,
                    R.layout.fragment_filemanager_group_item, null);
            holder = new GroupHolder();
            holder.tv_filemanager_group_name = (TextView) convertView
                    .findViewById(R.id.tv_filemanager_group_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The right-hand arrow shows whether the group is expanded.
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

    /** 获取孩子的视图 */
    @SuppressWarnings("unchecked")
    @Override
    public View getChildView(final int groupPosition,
            final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildImageHolder[] holders = null;
        // Each row view keeps an array of four cell holders as its tag, created when the row is
        // first inflated.
        if (convertView == null) {
            convertView = View.inflate(fileManagerActivity,
                    R.layout.fragment_filemanager_file_image_item, null);
            holders = new ChildImageHolder[column];
            for (int i = 0; i < column; i++) {
                holders[i] = new ChildImageHolder();
                switch (i) {
                case 0:
                    holders[i].iv_filemanager_listview_child_image = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_image_1);
                    holders[i].iv_filemanager_listview_child_select = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_select_1);
                    break;
                case 1:
                    holders[i].iv_filemanager_listview_child_image = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_image_2);
                    holders[i].iv_filemanager_listview_child_select = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_select_2);
                    break;
                case 2:
                    holders[i].iv_filemanager_listview_child_image = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_image_3);
                    holders[i].iv_filemanager_listview_child_select = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_select_3);
                    break;
                case 3:
                    holders[i].iv_filemanager_listview_child_image = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_image_4);
                    holders[i].iv_filemanager_listview_child_select = (ImageView) convertView
                            .findViewById(R.id.iv_filemanager_listview_child_select_4);
                    break;
                default:
                    break;
                }
                // Both the image and its selection mark carry the cell's holder as their plain
                // tag, so the shared click listener can read the group, row and column of
                // whichever view was clicked.
                holders[i]
                        .iv_filemanager_listview_child_image
                        .setOnClickListener(onChildImageClickListener);
                holders[i].iv_filemanager_listview_child_image
                        .setTag(holders[i]);
                holders[i]
                        .iv_filemanager_listview_child_select
                        .setOnClickListener(onChildImageClickListener);
                holders[i].iv_filemanager_listview_child_select
                        .setTag(holders[i]);
            }
            convertView.setTag(holders);
        } else {
            holders = (ChildImageHolder[]) convertView.getTag();
        }
        List<FilePathDirectoryItem> childs = dataList.get(groupPosition);
        // First flat index in this row. With 10 items, row 2 starts at 8: cells 0 and 1 show items
        // 8 and 9, and cells 2 and 3 fall into the else branch and are hidden.
        int index = childPosition * column;
        for (int i = 0; i < column; i++) {
            if (index + i < childs.size()) {
                FilePathDirectoryItem child = childs.get(index + i);
                holders[i].iv_filemanager_listview_child_image
                        .setVisibility(View.VISIBLE);
                holders[i].iv_filemanager_listview_child_select
                        .setVisibility(child.isSelected() ? View.VISIBLE : View.GONE);
                // The placeholder is set first. A recycled cell then never keeps the previous
                // item's bitmap, and if loading fails the placeholder stays, because the failure
                // callback does nothing.
                holders[i].iv_filemanager_listview_child_image
                        .setImageDrawable(defaultDrawable);
                // 记录当前要显示的图片地址，加载完成时用于判断视图是否已被复用
                holders[i].iv_filemanager_listview_child_image
                        .setTag(R.id.iv_filemanager_listview_child_select_1,
                                "file:///" + child.getPath());
                final int cellIndex = i;
                // Requests a square bitmap whose side is the file manager's configured image size.
                ImageSize size = new ImageSize(fileManager.getImageSize(),
                        fileManager.getImageSize());
                // Copies the holder array into a final local so the anonymous listener can capture
                // it together with cellIndex.
                final ChildImageHolder[] holders1 = holders;
                imageLoader.loadImage("file:///"
                        + child.getPath(), size, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap bitmap) {
                                // Reads the URI last assigned to this cell. If the view has been
                                // recycled for another item since the request started, the URIs
                                // differ and the bitmap is dropped.
                                String path = (String) holders1[cellIndex].iv_filemanager_listview_child_image
                                        .getTag(R.id.iv_filemanager_listview_child_select_1);
                                if (path.equals(imageUri)) {
                                    holders1[cellIndex].iv_filemanager_listview_child_image
                                            .setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {

                            }
                        });
                // Positions are stored on every bind, because a recycled holder otherwise keeps
                // the row it showed before.
                holders[i].childPosition = childPosition;
                holders[i].groupPosition = groupPosition;
                holders[i].columnIndex = i;
            } else {
                // Cells past the end of a partial last row lose their bitmap and are hidden, along
                // with their selection marks.
                holders[i].iv_filemanager_listview_child_image
                        .setImageBitmap(null);
                holders[i].iv_filemanager_listview_child_image
                        .setVisibility(View.GONE);
                holders[i].iv_filemanager_listview_child_select
                        .setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /** 子节点是否可选 */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list rows; selection is handled by the per-cell click
        // listeners set in getChildView.
        return false;
    }

    private class GroupHolder {
        public TextView tv_filemanager_group_name;
    }
    /**
     * Public so code outside the adapter can cast a clicked view's tag to it and read the cell's
     * position through the getters.
     */
    public class ChildImageHolder {
        private ImageView iv_filemanager_listview_child_image;
        private ImageView iv_filemanager_listview_child_select;
        private int groupPosition;
        private int childPosition;
        private int columnIndex;

        public int getGroupPostion() {
            return groupPosition;
        }

        public int getChildPosition() {
            return childPosition;
        }

        public int getColumnIndex() {
            return columnIndex;
        }
    }
}
