/*
 * Downloads an adapter's attachments into the local record directory and opens one attachment with
 * the viewer for its type. downloadFiles queues rows whose file is missing and whose state is
 * still 0, hands the batch to FileDownManager with this object as callback, and downState maps
 * each finished item back to its adapter row through the stored index. isInsideRecordDir guards
 * both downloading and opening, so a file name cannot resolve outside that directory.
 */
package com.cms.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.adapter.CommonObjectAdapter;
import com.cms.common.FileDownManager;
import com.cms.common.FileUtil;
import com.cms.common.io.ImageFetcherFectory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OpenAttachment implements FileDownManager.DownCallBack {

    private Context context;

    private FileDownManager fdm;

    private CommonObjectAdapter adapter;

    /**
     * Callbacks received so far in the current batch; reset to 0 when the batch completes.
     */
    private int listCount = 0;

    /**
     * Number of items queued in the last batch, the count downState waits for.
     */
    private int listSize = 0;

    public OpenAttachment(Context c) {
        this.context = c;
    }

    /**
     * fileState reads as 1 present locally, 2 failed in an earlier batch, 0 not yet tried; only
     * rows at 0 with no file on disk are queued, so rows at 2 are not queued again here.
     */
    public void downloadFiles(CommonObjectAdapter cfa) {
        ArrayList<FileDownManager.DownData> list = new ArrayList<FileDownManager.DownData>();
        this.adapter = cfa;
        int count = cfa.getCount();
        for (int i = 0; i < count; i++) {
            Attachment att = (Attachment) cfa.getItem(i);
            String url = ImageFetcherFectory.HTTP_BASE
                    + PostUrls.URL_DOWNLOAD_ATT + att.fileid;
            String paths = AttLocalPath.localRecordPath + att.fileName;
            // A name that would resolve outside the record directory, e.g. "../x", is skipped and
            // its row keeps its state.
            if (!isInsideRecordDir(paths)) {
                continue;
            }
            File f = new File(paths);
            if (f.exists() && f.isFile()) {
                att.fileState = 1;
            } else {
                if (att.fileState == 0) {
                    FileDownManager.DownData dd = new FileDownManager.DownData();
                    dd.Path = url;
                    dd.saveName = paths;
                    // The adapter position lets downState find this row again.
                    dd.index = i;
                    list.add(dd);
                }
            }
        }
        if (list.size() > 0) {
            listSize = list.size();
            fdm = new FileDownManager(context, this, list);
            fdm.downlistload();
        } else {
            // With nothing to fetch, the adapter is refreshed at once to show states set above.
            cfa.notifyDataSetChanged();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the separator is appended
     * so a base of /rec does not accept /rec2/a. Any IOException counts as outside.
     */
    private static boolean isInsideRecordDir(String path) {
        try {
            String base = new File(AttLocalPath.localRecordPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void downState(int state, int index) {
        // Callbacks are counted until listSize have arrived. Then the states of the whole list are
        // applied once and the counter is reset for the next batch.
        listCount++;
        if (listCount >= listSize) {
            listCount = 0;
            try {
                ArrayList<FileDownManager.DownData> list = new ArrayList<FileDownManager.DownData>();
                // States are read from FileDownManager's list and matched to rows by index; any
                // exception is printed and the adapter is then not refreshed.
                ArrayList<FileDownManager.DownData> backList = fdm.getList();
                for (FileDownManager.DownData dd : backList) {
                    Attachment att = (Attachment) adapter.getItem(dd.index);
                    if (dd.downState == 1) {
                        att.fileState = 1;
                    } else {
                        att.fileState = 2;
                        list.add(dd);
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local path is rebuilt from the record directory and fileName, replacing any earlier
     * value, and an out-of-directory result returns without opening anything. Images are shown
     * from the server download URL, not from the local file.
     */
    public void OpenFile(Attachment mediaRec) {
        mediaRec.localPath = AttLocalPath.localRecordPath
                + mediaRec.fileName;
        if (!isInsideRecordDir(mediaRec.localPath)) {
            return;
        }
        if (mediaRec.fileType == AttState.TYPE_MEDIA_VOICE) {
            FileUtil.openfile(context, mediaRec.localPath);
        } else if (mediaRec.fileType == AttState.TYPE_IMG) {
            ArrayList<String> picUrlList = new ArrayList<String>();// 查看大图
            String url = ImageFetcherFectory.HTTP_BASE
                    + PostUrls.URL_DOWNLOAD_ATT + mediaRec.fileid;
            picUrlList.add(url);
            Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
            intent.putExtra("pic_list", picUrlList);
            intent.putExtra("isshowdownloadBtn", 0);
            context.startActivity(intent);
        } else if (mediaRec.fileType == AttState.TYPE_MEDIA_VEDIO) {
            // The transition call below casts context, so it must be an Activity for video.
            Intent i = new Intent(context, PlayVideoActivity.class);
            i.putExtra("VEDIO_PATH", mediaRec.localPath);
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
        } else {
            FileUtil.openFile(context, mediaRec.localPath, mediaRec.fileName);
        }
    }

}
