/*
 * Builds bottom popup menus of actions for one disk file or folder, and routes the chosen action
 * either to a listener set by the caller or straight to another activity. showDefaultPop chooses
 * items by whether the user is the creator, whether the item is a folder, and the disk type;
 * showDownloadPop offers only delete. Menu ids are fixed across both: 0 is the title row showing
 * the file name, 1 delete, 2 rename or edit, 3 download, 4 more, 5 cancel; ids 0 and 5 have no
 * case in the click switch and do nothing.
 */
package com.cms.activity.community_versign.wlingpan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cms.activity.R;
import com.cms.base.widget.DialogUtils;
import com.cms.db.model.DiskFilesInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class FileOperationDialog {

    /**
     * Only delete passes the selected item back to the caller.
     */
    public interface OnDeleteClickListener {
        public void onDeleteClick(DiskFilesInfoImpl info);
    }
    public interface OnDownloadClickListener {
        public void onDownloadClick();
    }
    public interface OnMoreClickListener {
        public void onMoreClick();
    }

    /**
     * Each listener stays null until set; while it is null the matching menu item does nothing
     * when tapped.
     */
    OnDeleteClickListener mOnDeleteClickListener;
    OnDownloadClickListener mOnDownloadClickListener;
    OnMoreClickListener mOnMoreClickListener;
    private Context context;

    /**
     * The context must be an Activity, because both popups cast it before showing.
     */
    public FileOperationDialog(Context context) {
        this.context = context;
    }

    /**
     * @param isCreator 是否是创建者
     * @param isFolder 该item是否是文件夹
     * @param disktype 网盘类型
     * @param folderid 网盘中的文件夹id
     */
    public void showDefaultPop(boolean isCreator,boolean isFolder,int disktype,int folderid,final DiskFilesInfoImpl info) {
        final int fileid = info.getFileId();
        final String fileName = info.getFileName();
        final String teamusers = info.getTeamUsers();
        List<DialogUtils.Menu> menus = new ArrayList<>();
        // The title row always comes first and shows the item's file name.
        menus.add(new DialogUtils.Menu(0, fileName, R.color.pan_text, 14, 0, 0, 0, 0, R.drawable.shape_radius_top));
        //如果是创建者
        if (isCreator){
            menus.add(new DialogUtils.Menu(1, "删除", R.color.pan_text_dialog_red, 0, 0, 0, 0, R.drawable.shape_radius_middle));
            if (isFolder){
                // Disk type 2 labels the folder action 修改 (edit) instead of 重命名 (rename); both use
                // id 2 and open the same screen.
                if (disktype == 2 ){
                    menus.add(new DialogUtils.Menu(2, "修改", R.color.pan_text_dialog_blue, 0, 0, 0, 0, R.drawable.shape_radius_middle));
                }else{
                    menus.add(new DialogUtils.Menu(2, "重命名", R.color.pan_text_dialog_blue, 0, 0, 0, 0, R.drawable.shape_radius_middle));
                }
            }else{
                menus.add(new DialogUtils.Menu(2, "重命名", R.color.pan_text_dialog_blue, 0, 0, 0, 0, R.drawable.shape_radius_middle));
                menus.add(new DialogUtils.Menu(3, "下载", R.color.pan_text_dialog_blue, 0, 0, 0, 0, R.drawable.shape_radius_middle));
                menus.add(new DialogUtils.Menu(4, "更多", R.color.pan_text_dialog_blue, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
            }
        }else{
            // A user who is not the creator gets download and more for a file; for a folder the
            // menu holds only the title and cancel.
            if (!isFolder){
                menus.add(new DialogUtils.Menu(3, "下载", R.color.pan_text_dialog_blue, 0, 0, 0, 0, R.drawable.shape_radius_middle));
                menus.add(new DialogUtils.Menu(4, "更多", R.color.pan_text_dialog_blue, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
            }
        }
        menus.add(new DialogUtils.Menu(5, "取消", R.color.pan_text_dialog_blue, 10, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom((Activity) context, menus,
                new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int which, DialogUtils.Menu item) {
                        switch (item.id) {
                            //删除
                            case 1:
                                if (mOnDeleteClickListener != null){
                                    mOnDeleteClickListener.onDeleteClick(info);
                                }
                                break;
                            //重命名
                            case 2:
                                // The same screen serves both cases: ACTIVITY_TYPE 1 with
                                // teamusers for a folder, 2 for a file, and the current folder id
                                // and name are passed in both cases.
                                Intent intent = new Intent(context, DiskNewFolderActivity.class);
                                intent.putExtra("fileid", fileid);
                                intent.putExtra("folderid", folderid);
                                intent.putExtra("disktype", disktype);
                                intent.putExtra("folderName", fileName);
                                if (isFolder){
                                    intent.putExtra("ACTIVITY_TYPE", 1);
                                    intent.putExtra("teamusers",teamusers);
                                }else{
                                    intent.putExtra("ACTIVITY_TYPE", 2);
                                }
                                context.startActivity(intent);
                                break;
                            //下载
                            case 3:
                                // Passes a one-element list under DOWNLOAD_FILES_ARRAY, so this
                                // item is handed to the download screen directly rather than
                                // through a listener.
                                Intent i = new Intent(context, DiskDownloadActivity.class);
                                ArrayList<DiskFilesInfoImpl> downloadFiles = new ArrayList<>();
                                downloadFiles.add(info);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("DOWNLOAD_FILES_ARRAY", downloadFiles);
                                i.putExtras(bundle);
                                context.startActivity(i);
                                break;
                            //更多
                            case 4:
                                if (mOnMoreClickListener != null){
                                    mOnMoreClickListener.onMoreClick();
                                }
                                break;
                        }
                    }
                });
    }

    public void showDownloadPop(final DiskFilesInfoImpl info){
        final String fileName = info.getFileName();
        List<DialogUtils.Menu> menus = new ArrayList<>();
        // Menu with only the title, delete and cancel; only delete has an action.
        menus.add(new DialogUtils.Menu(0, fileName, R.color.pan_text, 14, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(1, "删除", R.color.pan_text_dialog_red, 0, 0, 0, 0, R.drawable.shape_radius_middle));
        menus.add(new DialogUtils.Menu(5, "取消", R.color.pan_text_dialog_blue, 10, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom((Activity) context, menus,
                new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int which, DialogUtils.Menu item) {
                        switch (item.id) {
                            case 1:
                                if (mOnDeleteClickListener != null){
                                    mOnDeleteClickListener.onDeleteClick(info);
                                }
                                break;
                        }
                    }
                });
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener){
        this.mOnDeleteClickListener = listener;
    }
    public void setOnMoreClickListener(OnMoreClickListener listener){
        this.mOnMoreClickListener = listener;
    }

}
