/*
 * Tracks attachment uploads and downloads for the items of a reply list, one ReplyContentProcesser
 * per string item key. All processors share one AttachmentManager and three maps: the submit
 * callback stored for each key, the watcher thread for each key, and the list of attachments of
 * each key whose upload succeeded. An upload queues an UploadTaskResult whose success appends to
 * that key's list. A CheckAttIsSubmitThread polls the list and runs the stored callback once every
 * attachment of the key has succeeded. A download queues a DownloadTaskResult that records the
 * local path and opens the file, and clear() stops the watchers and cancels all manager work.
 */
package com.cms.base.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.ImageViewActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.FileUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ContentProcessers
        implements IContentProcessers {
    /**
     * Processors by item key; registering under an existing key replaces the earlier processor.
     */
    private final HashMap<String, ReplyContentProcesser> contentProcessers = new HashMap();
    private final Context context;
    private final int moduleId;
    /**
     * View callbacks handed to every processor built here, used to redraw progress, failures and
     * voice playback.
     */
    private final UIReplyItemContentView.UpdateView updateView;
    /**
     * Submit callback per key, stored by setReplyHandlerResult and run by the watcher once all of
     * that key's uploads have succeeded.
     */
    private final HashMap<String, AttachmentHandler.BaseAttachmentHandlerResult> handlerResults = new HashMap();
    /**
     * At most one watcher per key; whenUploadFinishThenExec overwrites the entry when it starts a
     * new one.
     */
    private final HashMap<String, ReplyContentProcesser.CheckAttIsSubmitThread> replyThreads = new HashMap();
    /**
     * Attachments whose upload succeeded, per key; the watcher compares this list's size with the
     * processor's attachment count.
     */
    private final HashMap<String, ArrayList<Attachment>> uploadCompleteAtts = new HashMap();
    /**
     * One manager for every processor, built with a handler on the main looper, so cancelAll in
     * clear() reaches all of their tasks.
     */
    private final AttachmentManager attachManager;
    /**
     * Last view passed to setItemContentView; getItemContentViewProcesser reads it to build
     * processors for unknown keys.
     */
    private UIReplyItemContentView itemContentView;

    public ContentProcessers(Context context, UIReplyItemContentView.UpdateView updateView, int moduleId) {
        this.context = context;
        this.moduleId = moduleId;
        this.updateView = updateView;
        this.attachManager = new AttachmentManager(context, new AttachmentHandler(context.getMainLooper()));
    }

    /**
     * Registers a processor under the view's item key over a filtered copy of its attachments,
     * replacing any earlier one. A null or empty attachment list registers nothing. If the filter
     * drops every attachment, a processor with an empty list is still registered.
     */
    public void setItemContentView(UIReplyItemContentView itemContentView) {
        this.itemContentView = itemContentView;
        List<Attachment> atts = itemContentView.getContent().getAtts();
        if ((atts != null) && (atts.size() > 0)) {
            // Skip type 4 attachments, and type 2 attachments unless they are in an upload state
            List<Attachment> otherAtts = new ArrayList();
            for (Attachment att : atts) {
                if ((att.fileType != AttState.TYPE_IMG) && ((att.fileType != AttState.TYPE_MEDIA_VEDIO) || (AttState.isUploadState(att.state)))) {
                    otherAtts.add(att);
                }
            }
            // Positions inside this processor index the filtered list, not the content's full
            // list, so view indexes passed to it must follow the filtered order.
            ReplyContentProcesser contentProcesser = innerBuildProcesser(itemContentView.getItemInfoPosition(), itemContentView.getItemInfoId(), itemContentView.getViewType(), otherAtts, itemContentView.getItemKey());
            add(itemContentView.getItemKey(), contentProcesser);
        }
    }

    /**
     * Returns the processor for a key, building one lazily from the current view's full,
     * unfiltered attachment list. setItemContentView must have run before an unknown key is
     * requested, because the build reads itemContentView.
     */
    public ReplyContentProcesser getItemContentViewProcesser(String key) {
        ReplyContentProcesser p = this.contentProcessers.get(key);
        if (p == null) {
            p = innerBuildProcesser(this.itemContentView.getItemInfoPosition(), this.itemContentView.getItemInfoId(), this.itemContentView.getViewType(), this.itemContentView.getContent().getAtts(), key);
            add(key, p);
        }
        return p;
    }

    public void add(String key, ReplyContentProcesser attProcesser) {
        this.contentProcessers.put(key, attProcesser);
    }

    /**
     * Always builds a new processor from the argument bundle and registers it, replacing any
     * processor already stored under the key.
     */
    public ReplyContentProcesser buildProcesser(String key, ProcesserArgument args) {
        ReplyContentProcesser rp = new ReplyContentProcesser(this.context, args.itemInfoPosition, args.itemInfoId, args.viewType, args.attachs, this.updateView, this.moduleId, key);
        add(key, rp);
        return rp;
    }

    /**
     * Builds a processor without registering it; callers decide whether to call add.
     */
    private ReplyContentProcesser innerBuildProcesser(int itemInfoPosition, int itemInfoId, UIReplyItemContentView.ViewType viewType, List<Attachment> attachs, String key) {
        ReplyContentProcesser contentProcess = new ReplyContentProcesser(this.context, itemInfoPosition, itemInfoId, viewType, attachs, this.updateView, this.moduleId, key);
        return contentProcess;
    }

    /**
     * Stops watchers before cancelling tasks and dropping the maps. stopCheckThread only clears a
     * flag, so a watcher leaves at its next 200 ms poll without running its callback. Its next map
     * lookup then finds no list once uploadCompleteAtts has been cleared.
     */
    public void clear() {

        if (this.replyThreads != null) {
            Set<String> keys = this.replyThreads.keySet();
            for (String k : keys) {
                ReplyContentProcesser.CheckAttIsSubmitThread t = this.replyThreads.get(k);
                t.stopCheckThread();
            }
        }
        this.attachManager.cancelAll();
        this.handlerResults.clear();
        this.replyThreads.clear();
        this.contentProcessers.clear();
        this.uploadCompleteAtts.clear();
    }

    /**
     * Plain bundle of the values buildProcesser needs besides the key; the attachment list is
     * stored by reference.
     */
    public static class ProcesserArgument {
        public int itemInfoPosition;
        public int itemInfoId;
        public UIReplyItemContentView.ViewType viewType;
        public List<Attachment> attachs;

        public ProcesserArgument(int itemInfoPosition, int itemInfoId, UIReplyItemContentView.ViewType viewType, List<Attachment> attachs) {
            this.itemInfoPosition = itemInfoPosition;
            this.itemInfoId = itemInfoId;
            this.viewType = viewType;
            this.attachs = attachs;
        }
    }

    /**
     * Handles the attachments of one item. Every position or viewIndex it takes is an index into
     * attachs, and updates go to updateView tagged with the item's position, id and view type.
     */
    public class ReplyContentProcesser {
        private final String tag = "ReplyContentProcess";
        private final Context context;
        private final UIReplyItemContentView.ViewType viewType;
        private final int itemInfoId;
        private final UIReplyItemContentView.UpdateView updateView;
        private final int itemInfoPosition;
        private final int moduleId;
        private String processerKey;
        private List<Attachment> attachs = new ArrayList();
        /**
         * Shared record of uploaded and downloaded files, read and rewritten as a whole map by
         * both task results.
         */
        private CacheUploadFiles cachefiles;

        public ReplyContentProcesser(Context context, int itemInfoPosition, int itemInfoId, UIReplyItemContentView.ViewType viewType, List<Attachment> attachs, UIReplyItemContentView.UpdateView updateView, int moduleId, String processerKey) {
            this.context = context;
            this.viewType = viewType;
            this.itemInfoId = itemInfoId;
            this.attachs = attachs;
            this.updateView = updateView;
            this.moduleId = moduleId;
            this.itemInfoPosition = itemInfoPosition;
            this.processerKey = processerKey;
            this.cachefiles = CacheUploadFiles.getInstance(context);
        }

        public AttachmentManager getAttachManager() {
            return ContentProcessers.this.attachManager;
        }

        /**
         * Queues one attachment for upload. Voice and video send origin "1" with size set to their
         * time length; other files send origin "0" with their byte length, which is 0 if the local
         * file does not exist. viewIndex must be a valid index into attachs, since building the
         * task result reads that element at once.
         */
        public void uploadFile(Attachment info, int viewIndex) {
            HashMap<String, String> formParams = new HashMap<String, String>();
            formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
            formParams.put("model", String.valueOf(moduleId));
            if ((info.fileType == AttState.TYPE_MEDIA_VOICE) || (info.fileType == AttState.TYPE_MEDIA_VEDIO)) {
                formParams.put("origin", "1");
                formParams.put("size", String.valueOf(info.timeLength));
            } else {
                formParams.put("origin", "0");
                formParams.put("size", String.valueOf(new File(info.localPath).length()));
            }
            String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
            String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
            // The task result's constructor calls onPreExecute, so creating it already marks the
            // attachment uploading and pushes the initial tip to the view.
            UploadTaskResult taskResult = new UploadTaskResult(viewIndex, "待上传");
            UploadParam param = new UploadParam(viewIndex, this.itemInfoId, info.localPath, queryUrl, postUrl, formParams, taskResult);
            // On authorization failure only this attachment is marked failed, and the whole item
            // is redrawn through updateFailView with index 0.
            ContentProcessers.this.attachManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {
                public void authoritySuccess(String fileToken, int position) {
                }

                public void authorityFailure() {
                    info.state = AttState.STATE_UPLOAD_FAIL;
                    if (ContentProcessers.ReplyContentProcesser.this.updateView != null) {
                        ContentProcessers.ReplyContentProcesser.this.updateView.updateFailView(ContentProcessers.ReplyContentProcesser.this.itemInfoPosition, ContentProcessers.ReplyContentProcesser.this.itemInfoId, 0, ContentProcessers.ReplyContentProcesser.this.attachs, ContentProcessers.ReplyContentProcesser.this.viewType);
                    }
                }
            });
            // Re-arms submission after a single-file retry. A stored watcher that is not running
            // is started. A null entry makes it start a new watcher from the stored callback. A
            // key with no entry at all gets no watcher here.
            if ((ContentProcessers.this.replyThreads != null) && (ContentProcessers.this.replyThreads.containsKey(this.processerKey))) {
                ReplyContentProcesser.CheckAttIsSubmitThread t = ContentProcessers.this.replyThreads.get(this.processerKey);
                if (t != null) {
                    if (!t.isRunning()) {
                        t.start();
                    }
                } else {
                    AttachmentHandler.BaseAttachmentHandlerResult submitReplyHandlerResult = ContentProcessers.this.handlerResults.get(this.processerKey);
                    if ((ContentProcessers.this.attachManager != null) && (submitReplyHandlerResult != null)) {
                        whenUploadFinishThenExec(submitReplyHandlerResult);
                    }
                }
            }
        }

        /**
         * Queues every attachment of the item as one batch, each with its list index as position.
         * Creating each UploadTaskResult marks that attachment uploading before the batch is
         * handed to the manager.
         */
        public void uploadFiles() {
            List<UploadParam> ups = new ArrayList();
            for (int i = 0; i < this.attachs.size(); i++) {

                Attachment info = this.attachs.get(i);
                HashMap<String, String> formParams = new HashMap<String, String>();
                formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
                formParams.put("model", String.valueOf(this.moduleId));
                if ((info.fileType == AttState.TYPE_MEDIA_VOICE) || (info.fileType == AttState.TYPE_MEDIA_VEDIO)) {
                    formParams.put("origin", "1");
                    formParams.put("size", String.valueOf(info.timeLength));
                } else {
                    formParams.put("origin", "0");
                    formParams.put("size", String.valueOf(new File(info.localPath).length()));
                }
                String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
                String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
                UploadTaskResult taskResult = new UploadTaskResult(i, "待上传");
                UploadParam param = new UploadParam(i, this.itemInfoId, info.localPath, queryUrl, postUrl, formParams, taskResult);
                ups.add(param);
            }
            ContentProcessers.this.attachManager.uploadFiles(ups,
                    new AuthorityRunnable.OnAuthorityListener() {
                        public void authoritySuccess(String fileToken, int position) {
                        }

                        // On batch authorization failure, every attachment not already finished is
                        // marked failed. For example, with three attachments of which one is over,
                        // the other two become failed before the item is redrawn.
                        public void authorityFailure() {
                            for (int i = 0; i < ContentProcessers.ReplyContentProcesser.this.attachs.size(); i++) {
                                Attachment info = ContentProcessers.ReplyContentProcesser.this.attachs.get(i);
                                if (info.state != AttState.STATE_UPLOAD_OVER) {
                                    info.state = AttState.STATE_UPLOAD_FAIL;
                                }
                            }
                            if (ContentProcessers.ReplyContentProcesser.this.updateView != null) {
                                ContentProcessers.ReplyContentProcesser.this.updateView.updateFailView(ContentProcessers.ReplyContentProcesser.this.itemInfoPosition, ContentProcessers.ReplyContentProcesser.this.itemInfoId, 0, ContentProcessers.ReplyContentProcesser.this.attachs, ContentProcessers.ReplyContentProcesser.this.viewType);
                            }
                        }
                    });
            // setReplyHandlerResult must run before uploadFiles for the stored callback to be
            // wired to this batch through a new watcher.
            AttachmentHandler.BaseAttachmentHandlerResult submitReplyHandlerResult = ContentProcessers.this.handlerResults.get(this.processerKey);
            if ((ContentProcessers.this.attachManager != null) && (submitReplyHandlerResult != null)) {
                whenUploadFinishThenExec(submitReplyHandlerResult);
            }
        }

        /**
         * Clears this key's success list in place, so holders of the same list see it empty. It
         * then signals the watchers of every key to stop, not only this key's, and starts and
         * records a new watcher for this key. For example, with three attachments the new watcher
         * waits until three successes are appended again.
         */
        public void whenUploadFinishThenExec(AttachmentHandler.BaseAttachmentHandlerResult handleTaskResult) {
            if (handleTaskResult != null) {
                ArrayList<Attachment> atts = (ArrayList) ContentProcessers.this.uploadCompleteAtts.get(this.processerKey);
                if (atts != null) {
                    atts.clear();
                }
                if (ContentProcessers.this.replyThreads != null) {
                    Set<String> keys = ContentProcessers.this.replyThreads.keySet();
                    for (String k : keys) {
                        ReplyContentProcesser.CheckAttIsSubmitThread t = ContentProcessers.this.replyThreads.get(k);
                        t.stopCheckThread();
                    }
                }
                CheckAttIsSubmitThread t = new CheckAttIsSubmitThread();
                t.setHandleTaskResult(handleTaskResult);
                t.start();
                // The put is synchronized on the thread map, but the map's other reads and writes
                // in this class are not.
                synchronized (ContentProcessers.this.replyThreads) {
                    ContentProcessers.this.replyThreads.put(this.processerKey, t);
                }
            }
        }

        /**
         * Joins the server ids of successfully uploaded attachments with commas and trims the
         * trailing comma. Ids 12 and 15 give "12,15", and no successes gives an empty string.
         */
        public String getUploadSuccessFileIds() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < this.attachs.size(); i++) {
                Attachment att = this.attachs.get(i);
                if (att.state == AttState.STATE_UPLOAD_OVER) {
                    sb.append(att.id).append(",");
                }
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * Local paths of successfully uploaded attachments in list order; an empty array when none
         * succeeded.
         */
        public String[] getUploadSuccessFileLocalPaths() {
            ArrayList<String> ps = new ArrayList();
            for (int i = 0; i < this.attachs.size(); i++) {
                Attachment att = this.attachs.get(i);
                if (att.state == AttState.STATE_UPLOAD_OVER) {
                    ps.add(att.localPath);
                }
            }
            String[] paths = ps.toArray(new String[ps.size()]);
            return paths;
        }

        /**
         * Stores the callback for this key, replacing any earlier one; uploadFile and uploadFiles
         * pick it up from the shared map.
         */
        public void setReplyHandlerResult(AttachmentHandler.BaseAttachmentHandlerResult submitReplyHandlerResult) {
            ContentProcessers.this.handlerResults.put(this.processerKey, submitReplyHandlerResult);
        }

        public void playVoiceFile(int viewIndex, Attachment att) {
            this.updateView.playVoice(this.itemInfoPosition, this.itemInfoId, viewIndex, att, this.viewType);
        }

        /**
         * Starts the download directly; no confirmation dialog is shown here.
         */
        public void showDownloadConfirmDialog(Attachment att, int viewIndex) {
            downloadFiles(viewIndex, att);
        }

        /**
         * Asks before cancelling. A type of "down" cancels a download; any other value cancels an
         * upload. The context must be a FragmentActivity, because the dialog is shown through its
         * support fragment manager.
         */
        public void showCancelDialog(final Attachment att, final int viewIndex, final String type) {
            DialogTitleWithContent.getInstance("提示",
                    type.equals("down") ? "取消下载吗？" : "取消上传吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                        public void onSubmitClick() {
                            if (type.equals("down")) {
                                // The task key is the item id and view index joined by "_", so
                                // item 42 at index 1 gives "42_1".
                                ContentProcessers.this.attachManager.cancelDownload(ContentProcessers.ReplyContentProcesser.this.itemInfoId + "_" + viewIndex);
                                att.state = AttState.STATE_DOWNLOAD_FAIL;
                            } else {
                                ContentProcessers.this.attachManager.cancelUpload(ContentProcessers.ReplyContentProcesser.this.itemInfoId + "_" + viewIndex);
                                att.state = AttState.STATE_UPLOAD_FAIL;
                            }
                            if (ContentProcessers.ReplyContentProcesser.this.updateView != null) {
                                ContentProcessers.ReplyContentProcesser.this.updateView.updatePercentView(ContentProcessers.ReplyContentProcesser.this.itemInfoPosition, ContentProcessers.ReplyContentProcesser.this.itemInfoId, viewIndex, "已取消", ContentProcessers.ReplyContentProcesser.this.viewType);
                            }
                            try {
                                // This sleep blocks the calling thread for 600 ms before the toast
                                // appears.
                                Thread.sleep(600L);
                                // The same toast is shown whether a download or an upload was
                                // cancelled.
                                Toast tost = Toast.makeText(ContentProcessers.ReplyContentProcesser.this.context, "点击重新上传文件", Toast.LENGTH_LONG);
                                tost.setGravity(Gravity.CENTER, 0, 0);
                                tost.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show(((FragmentActivity) this.context).getSupportFragmentManager(), "DialogFragmentChat");
        }

        /**
         * Saves to the record folder under fileid plus extension, the same path onPostExecute
         * later stores as localPath. A path that resolves outside the folder marks the attachment
         * failed and returns without a view update. The download URL is built from the file id and
         * passed through Util.urlToCdn.
         */
        private void downloadFiles(int viewIndex, Attachment att) {
            String savePath = AttLocalPath.localRecordPath + att.fileid + att.fileext;
            if (!isInsideRecordFolder(savePath)) {
                att.state = AttState.STATE_DOWNLOAD_FAIL;
                return;
            }
            DownloadTaskResult downloadResult = new DownloadTaskResult(viewIndex, "待下载");
            String downloadUrl = PostUrls.HTTP_BASE + "/Attachment/DownloadFile/" + att.fileid;
            downloadUrl = Util.urlToCdn(this.context, downloadUrl);
            DownloadParam param = new DownloadParam(viewIndex, this.itemInfoId, downloadUrl, savePath, downloadResult);
            ContentProcessers.this.attachManager.downloadFile(param);
        }

        /**
         * Compares canonical paths, so ".." segments and symbolic links are resolved first.
         * Appending the separator keeps a sibling such as "/data/rec2/x" from matching base
         * "/data/rec". A fileid of "../x" under "/data/rec" resolves to "/data/x" and gives false.
         * Any IOException also gives false.
         */
        private boolean isInsideRecordFolder(String path) {
            try {
                String base = new File(AttLocalPath.localRecordPath).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Waits for a key's uploads to finish, then runs the stored callback through the manager.
         * isRunning is true only while run executes. isCheckThreadRunning is the keep-waiting
         * flag, cleared by stopCheckThread or by the timer.
         */
        class CheckAttIsSubmitThread extends Thread {
            private boolean isRunning;
            private AttachmentHandler.BaseAttachmentHandlerResult handleTaskResult;
            private boolean isCheckThreadRunning;
            /**
             * Each watcher owns its timer, which run cancels when the wait ends.
             */
            private Timer timer = new Timer();

            public void setHandleTaskResult(AttachmentHandler.BaseAttachmentHandlerResult handleTaskResult) {
                this.handleTaskResult = handleTaskResult;
            }

            public void stopCheckThread() {
                this.isCheckThreadRunning = false;
            }

            public boolean isRunning() {
                return this.isRunning;
            }

            public void run() {
                this.isCheckThreadRunning = true;
                this.isRunning = true;
                // Give up waiting after 30 minutes
                this.timer.schedule(new TimerTask() {
                    public void run() {
                        ContentProcessers.ReplyContentProcesser.CheckAttIsSubmitThread.this.isCheckThreadRunning = false;
                    }
                }, 1800000L);

                // Creates the key's success list if missing, so onPostExecute appends to the same
                // list this loop reads.
                ArrayList<Attachment> atts = (ArrayList) ContentProcessers.this.uploadCompleteAtts.get(ContentProcessers.ReplyContentProcesser.this.processerKey);
                if (atts == null) {
                    atts = new ArrayList();
                    ContentProcessers.this.uploadCompleteAtts.put(ContentProcessers.ReplyContentProcesser.this.processerKey, atts);
                }
                // Polls every 200 ms until the success count reaches the attachment count, the
                // flag clears, or the key's list is gone. Failed uploads are never appended. With
                // three attachments where one fails, the count stays at 2 and the loop waits until
                // the timeout or a stop.
                while ((atts != null) && (ContentProcessers.ReplyContentProcesser.this.attachs != null) && (atts.size() < ContentProcessers.ReplyContentProcesser.this.attachs.size()) && (this.isCheckThreadRunning)) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    atts = (ArrayList) ContentProcessers.this.uploadCompleteAtts.get(ContentProcessers.ReplyContentProcesser.this.processerKey);
                }
                // Cancelling the timer discards the pending timeout task and ends the timer's own
                // thread.
                this.timer.cancel();

                // The callback runs only if the loop ended with the flag still set, that is,
                // without a stop or a timeout.
                if (this.isCheckThreadRunning) {
                    ContentProcessers.this.attachManager.execTaskResultRunnable(this.handleTaskResult);
                }
                if (!this.isCheckThreadRunning) {
                    Log.i("ReplyContentProcess", "CheckAttIsSubmitThread exit..... ");
                }
                this.isRunning = false;
            }
        }

        /**
         * Progress callback for one upload; position indexes attachs, and the constructor calls
         * onPreExecute at once.
         */
        public class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
            protected UploadTaskResult(int position, String tip, long... data) {
                super(position, tip, data);
                onPreExecute();
            }

            protected void onPreExecute() {
                ContentProcessers.ReplyContentProcesser.this.attachs.get(this.position).state = AttState.STATE_UPLOADING;
                updateItemProgress(this.position, this.tip);
            }

            /**
             * Prints the item coordinates and tip to standard output, then forwards the tip to the
             * view; always returns null.
             */
            protected View updateItemProgress(int position, String percent) {
                System.out.println("itemInfoPosition: " + ContentProcessers.ReplyContentProcesser.this.itemInfoPosition + "," + ContentProcessers.ReplyContentProcesser.this.itemInfoId + "," + position + "," + percent + "," + String.valueOf(ContentProcessers.ReplyContentProcesser.this.viewType));
                if (ContentProcessers.ReplyContentProcesser.this.updateView != null) {
                    ContentProcessers.ReplyContentProcesser.this.updateView.updatePercentView(ContentProcessers.ReplyContentProcesser.this.itemInfoPosition, ContentProcessers.ReplyContentProcesser.this.itemInfoId, position, percent, ContentProcessers.ReplyContentProcesser.this.viewType);
                }
                return null;
            }

            /**
             * data[0] of 1 means success. The bounds check skips positions that no longer exist in
             * attachs. On success, the response is parsed into the attachment, the tip becomes
             * "100%", the attachment is appended to the key's success list, and it is cached under
             * its server file id. Because the state is set before parsing, a response that fails
             * to parse is still counted as a success.
             */
            protected void onPostExecute() {
                if (this.position < ContentProcessers.ReplyContentProcesser.this.attachs.size()) {
                    Attachment info = ContentProcessers.ReplyContentProcesser.this.attachs.get(this.position);
                    if (this.data[0] == 1L) {
                        info.state = AttState.STATE_UPLOAD_OVER;
                        parseJsonResult(info);
                        Log.i("updateItemProgress", this.tip);
                        this.tip = "100%";
                        ArrayList<Attachment> tatts = (ArrayList) ContentProcessers.this.uploadCompleteAtts.get(ContentProcessers.ReplyContentProcesser.this.processerKey);
                        if (tatts == null) {
                            tatts = new ArrayList();
                        }
                        tatts.add(info);
                        ContentProcessers.this.uploadCompleteAtts.put(ContentProcessers.ReplyContentProcesser.this.processerKey, tatts);
                        // Read-modify-write of the whole cache map: open it, add or replace the
                        // entry for this file id, then write it back.
                        HashMap<String, CacheUploadFiles.UploadFile> hm = ContentProcessers.ReplyContentProcesser.this.cachefiles.open();
                        CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
                        uf.fileId = info.fileid;
                        uf.fileExt = info.fileext;
                        uf.localFilePath = info.localPath;
                        uf.att = info;
                        hm.put(info.fileid, uf);
                        ContentProcessers.ReplyContentProcesser.this.cachefiles.cacheFile(hm);
                    } else {
                        info.state = AttState.STATE_UPLOAD_FAIL;
                    }
                    if (ContentProcessers.ReplyContentProcesser.this.updateView != null) {
                        try {
                            if (info.state == AttState.STATE_UPLOAD_FAIL) {
                                // A failed upload waits 500 ms on the calling thread before the
                                // view is updated.
                                Thread.sleep(500L);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ContentProcessers.ReplyContentProcesser.this.updateView.updatePercentView(ContentProcessers.ReplyContentProcesser.this.itemInfoPosition, ContentProcessers.ReplyContentProcesser.this.itemInfoId, this.position, this.tip, ContentProcessers.ReplyContentProcesser.this.viewType);
                    }
                }
            }

            /**
             * Reads result[0] as JSON and takes the first element of its "Data" array. Voice and
             * video store "size" as time length, other files as file length. Server id, file id,
             * name, origin and extension are copied, and createtime is set to the local time now.
             * Returns 1 on success and 0 when there is no result or any step throws; fields set
             * before a failure stay set.
             */
            private int parseJsonResult(Attachment info) {
                if ((this.result != null) && (this.result.length > 0)) {
                    String json = this.result[0];
                    Log.d("ReplyContentProcess", json);
                    try {
                        JSONObject p = new JSONObject(json);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        JSONObject j = (JSONObject) p.getJSONArray("Data").opt(0);
                        if ((info.fileType == AttState.TYPE_MEDIA_VOICE) || (info.fileType == AttState.TYPE_MEDIA_VEDIO)) {
                            info.timeLength = j.getLong("size");
                        } else {

                            info.fileLength = j.getInt("size");
                        }
                        info.id = j.getInt("Id");
                        info.fileid = j.getString("FileId");
                        info.fileName = j.getString("FileName");
                        info.origin = j.getInt("origin");
                        info.fileext = j.getString("FileExt");
                        info.createtime = sdf.format(new Date());
                        return 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        }

        /**
         * Progress callback for one download. The constructor calls onPreExecute, which marks the
         * attachment downloading only when position is within attachs.
         */
        class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
            private Attachment att;

            protected DownloadTaskResult(int position, String tip, long... data) {
                super(position, tip, data);
                onPreExecute();
            }

            /**
             * A cancel only pushes the current tip to the view; the state is set by the dialog
             * that cancelled.
             */
            protected void onCancel() {
                updateItemProgress(this.position, this.tip);
            }

            protected void onPreExecute() {
                if ((ContentProcessers.ReplyContentProcesser.this.attachs != null) && (ContentProcessers.ReplyContentProcesser.this.attachs.size() > this.position)) {
                    ContentProcessers.ReplyContentProcesser.this.attachs.get(this.position).state = AttState.STATE_DOWNLOADING;
                    updateItemProgress(this.position, this.tip);
                }
            }

            /**
             * On success, records the save path built by downloadFiles, marks the attachment done
             * and caches it by file id. It then updates the view and opens the file by type: voice
             * and unlisted types through FileUtil.open, images in ImageViewActivity, and video in
             * PlayVideoActivity under the "VEDIO_PATH" extra. A failure only marks the state and
             * updates the view.
             */
            protected void onPostExecute() {
                if ((ContentProcessers.ReplyContentProcesser.this.attachs != null) && (ContentProcessers.ReplyContentProcesser.this.attachs.size() > this.position)) {
                    Attachment attach = ContentProcessers.ReplyContentProcesser.this.attachs.get(this.position);
                    if (this.data[0] == 1L) {
                        attach.localPath = AttLocalPath.localRecordPath + attach.fileid + attach.fileext;
                        attach.state = AttState.STATE_DOWNLOAD_OVER;
                        HashMap<String, CacheUploadFiles.UploadFile> hm = ContentProcessers.ReplyContentProcesser.this.cachefiles.open();
                        CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
                        uf.fileId = attach.fileid;
                        uf.fileExt = attach.fileext;
                        uf.localFilePath = attach.localPath;
                        uf.att = attach;
                        hm.put(attach.fileid, uf);
                        ContentProcessers.ReplyContentProcesser.this.cachefiles.cacheFile(hm);
                    } else {
                        attach.state = AttState.STATE_DOWNLOAD_FAIL;
                    }
                    updateItemProgress(this.position, this.tip);
                    if (attach.state == AttState.STATE_DOWNLOAD_OVER) {
                        if (attach.fileType == AttState.TYPE_MEDIA_VOICE) {
                            File file = new File(attach.localPath);
                            FileUtil.open(ContentProcessers.ReplyContentProcesser.this.context, file);
                        } else if (attach.fileType == AttState.TYPE_IMG) {
                            Intent i = new Intent(ContentProcessers.ReplyContentProcesser.this.context, ImageViewActivity.class);
                            i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH, attach.localPath);
                            ContentProcessers.ReplyContentProcesser.this.context.startActivity(i);
                        } else if (attach.fileType == AttState.TYPE_MEDIA_VEDIO) {
                            Intent i = new Intent(ContentProcessers.ReplyContentProcesser.this.context, PlayVideoActivity.class);
                            i.putExtra("VEDIO_PATH", attach.localPath);
                            ContentProcessers.ReplyContentProcesser.this.context.startActivity(i);
                        } else {
                            File file = new File(attach.localPath);
                            FileUtil.open(ContentProcessers.ReplyContentProcesser.this.context, file);
                        }
                    }
                }
            }

            /**
             * Forwards the tip to the view without the logging the upload variant does; always
             * returns null.
             */
            protected View updateItemProgress(int position, String tip) {
                if (ContentProcessers.ReplyContentProcesser.this.updateView != null) {
                    ContentProcessers.ReplyContentProcesser.this.updateView.updatePercentView(ContentProcessers.ReplyContentProcesser.this.itemInfoPosition, ContentProcessers.ReplyContentProcesser.this.itemInfoId, position, tip, ContentProcessers.ReplyContentProcesser.this.viewType);
                }
                return null;
            }
        }
    }
}
