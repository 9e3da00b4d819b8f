/*
 * Copies each given image into the local message folder, shrinks the copy with ImageScale, and
 * writes it back in place as JPEG. The list of rewritten paths goes to a listener on the UI
 * thread. execute starts an inner AsyncTask on the shared pool. onPreExecute shows a progress
 * dialog, doInBackground handles the paths in input order, and onPostExecute dismisses the dialog
 * and calls the listener. After cancleTask, AsyncTask runs onCancelled instead of onPostExecute,
 * so the dialog is dismissed but the listener is not called.
 */
package com.cms.activity.utils.compressImgtask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cms.activity.FileListActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.FileUtil;
import com.cms.common.ImageScale;
import com.cms.common.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CompressImageTask {
    private Context mContext;
    private Task task;
    /**
     * Width and height bounds passed to ImageScale.getimage for every image in the batch.
     */
    private float dstWidth = 1024;
    private float dstHeight = 768;
    private OnCompressImgCompleteListener onCompressImgCompleteListener;
    public CompressImageTask(Context context, OnCompressImgCompleteListener onCompressImgCompleteListener){
        this.mContext = context;
        this.onCompressImgCompleteListener = onCompressImgCompleteListener;
    }

    public void execute(ArrayList<String> imagePath){
        // Each call replaces the stored task, so cancleTask can only reach the most recently
        // started batch.
        task = new Task(imagePath);
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    public void cancleTask(){
        if (task != null){
            // Passing true lets AsyncTask interrupt the worker thread if it is mid-copy or
            // mid-encode.
            task.cancel(true);
        }
    }

    class Task extends AsyncTask<Void, Void, ArrayList<String>> {
        private ArrayList<String> imagePath;
        private CProgressDialog dialog;
        public Task(ArrayList<String> imagePath){
            this.imagePath = imagePath;
        }
        @Override
        protected void onCancelled() {
            if (dialog != null){
                dialog.dismiss();
            }
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(mContext);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // A null input gives a null result, and onPostExecute still passes that null to the
            // listener.
            if (imagePath == null)return null;
            // Sized for the whole input, but the result can be shorter because images that fail to
            // decode or write are skipped.
            ArrayList<String> list = new ArrayList<String>(imagePath.size());
            FileOutputStream fos;
            for (String imgPath : imagePath){
                // Checked once per image, so a cancel takes effect before the next image rather
                // than in the middle of one.
                if (isCancelled()){
                    return null;
                }
                // The target name comes only from the source file name, so "/a/x.jpg" and
                // "/b/x.jpg" both land on the same target and the second overwrites the first.
                String targetPath = AttLocalPath.localMsgPath + FileListActivity.getPathFileName(imgPath);
                FileUtil.fileChannelCopy(new File(imgPath), new File(targetPath));
                // Decodes the copy rather than the source; if it returns null, the raw copy stays
                // on disk but is not listed.
                Bitmap bmp  =  ImageScale.getimage(targetPath, dstWidth, dstHeight);
                if (bmp == null){
                    continue;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes into memory first, so the target file is only opened for overwrite once
                // a full JPEG is ready.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                try {
                    fos = new FileOutputStream(new File(targetPath));
                    try {
                        baos.writeTo(fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write failure the path is left out of the result and the loop moves on
                    // to the next image.
                    continue;
                }
                list.add(targetPath);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (dialog != null){
                dialog.dismiss();
            }
            if (onCompressImgCompleteListener != null){
                onCompressImgCompleteListener.onCompressImgComplete(result);
            }
        }
    }

    public interface OnCompressImgCompleteListener{
        void onCompressImgComplete(ArrayList<String> list);
    }
}
