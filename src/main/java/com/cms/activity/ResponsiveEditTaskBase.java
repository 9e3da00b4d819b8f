/*
 * Holds the draft shared by the appeal edit screens: the cache key, the cache object, and helpers
 * that save, load and clear it through SerializableUtils. Subclasses must set mResponsiveCacheKey
 * and mResponsiveCacheInfo and implement cacheResponsiveInfo before saving. saveResponsive checks
 * the title, then runs SaveResponsiveTask. That task sends the appeal as an XMPP IQ SET, waits for
 * the reply, fetches attachments, deletes the draft on success, broadcasts a list refresh and
 * closes the screen.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResponsivesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 诉求编辑的基类
 *
 */
public abstract class ResponsiveEditTaskBase extends BaseFragmentActivity {

    /**
     * 任务缓存在本地的key
     */
    protected String mResponsiveCacheKey;
    /**
     * 正在保存的任务缓存信息
     */
    protected ResponsiveInfo mResponsiveCacheInfo;
    /**
     * 保存任务的异步任务
     */
    private SaveResponsiveTask saveResponsiveTask;
    /**
     * 正在保存的标记
     */
    protected boolean isSavingResponsive = false;
    /**
     * 保存的点击事件
     */
    protected View.OnClickListener onSaveResponsiveListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSaveResponsiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheResponsiveInfo();
                saveResponsive();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the title is checked: null or blank shows an error tip and returns false, and anything
     * else returns true.
     */
    protected boolean checkCanSave() {
        boolean ret = false;
        String msg = null;
        if (mResponsiveCacheInfo.getTitle() == null || mResponsiveCacheInfo.getTitle().trim().equals("")) {
            msg = "请输入诉求标题！";
            ret = true;
        }

        if (ret) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, msg);
        }
        return !ret;
    }

    /**
     * 保存任务
     */
    public void saveResponsive() {
        if (checkCanSave()) {
            saveResponsiveTask = new SaveResponsiveTask();
            // The task is kept in a field so onDestroy can cancel it.
            saveResponsiveTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
    }

    /**
     * 将任务缓存数据删除
     */
    protected void deleteResponsiveCacheInfo() {
        SerializableUtils.clear(mResponsiveCacheKey);
    }

    /**
     * 将任务缓存数据从本地加载
     */
    protected ResponsiveInfo loadResponsiveCacheInfo() {
        mResponsiveCacheInfo = (ResponsiveInfo) SerializableUtils.load(mResponsiveCacheKey);
        return mResponsiveCacheInfo;
    }

    /**
     * 将任务缓存数据保存到本地
     */
    protected void saveResponsiveCacheInfo() {
        SerializableUtils.save(mResponsiveCacheKey, mResponsiveCacheInfo);
    }

    /**
     * 更新缓存数据
     */
    protected abstract void cacheResponsiveInfo();

    /**
     * 保存诉求
     */
    public class SaveResponsiveTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * Set when the connection check in onPreExecute fails. doInBackground then skips the
         * network and onPostExecute reports failure.
         */
        private boolean cancelTask = false;
        /**
         * Held as a field so onCancelled and the finally block can both release it.
         */
        PacketCollector collector = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ResponsiveEditTaskBase.this, null, "正在修改诉求...");
            // Cleared in onPostExecute; it is not cleared when the task is cancelled.
            isSavingResponsive = true;

            XmppManager xmpp = XmppManager.getInstance();
            if (!(xmpp.isConnected() && xmpp.isAuthenticated())) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
                cancelTask = true;
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling the collector ends the wait for a reply when the task is cancelled.
            if (collector != null) collector.cancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            isSavingResponsive = false;
            // A false result or an aborted connection check both end here. The success path below
            // is the only one that closes the screen.
            if (!result || cancelTask) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "诉求修改失败");
                return;
            }
            DialogUtils.showTips(getWindow().getDecorView(),
                    R.drawable.abc_popupwindow_icon_success, "诉求修改成功");
            // The success tip stays visible for 1000 ms before the broadcast and finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("ACTION_REPONSIVE_LIST_REFRESH");
                    intent.putExtra("finishResponsiveDetailType", 1);
                    sendBroadcast(intent);
                    finish();
                }
            }, 1000);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Returns true here, but onPostExecute still shows failure because it also checks
            // cancelTask.
            if (cancelTask)
                return true;

            XmppManager xmpp = XmppManager.getInstance();
            XMPPConnection connection = xmpp.getConnection();
            ResponsiveInfoPacket packet = new ResponsiveInfoPacket();
            packet.setType(IQ.IqType.SET);
            ResponsivesInfo responsivesInfo = new ResponsivesInfo();
            responsivesInfo.setClient(3);
            com.cms.xmpp.packet.model.ResponsiveInfo responsiveInfo = new com.cms.xmpp.packet.model.ResponsiveInfo();
            responsiveInfo.setResponsiveid(mResponsiveCacheInfo.getResponsiveid());
            responsiveInfo.setIntimity(mResponsiveCacheInfo.getIntimity());
            responsiveInfo.setTitle(mResponsiveCacheInfo.getTitle());
            responsiveInfo.setContent(mResponsiveCacheInfo.getContent());
            responsiveInfo.setIsdel(-1);
            responsiveInfo.setAtts(mResponsiveCacheInfo.getAtts());
            responsiveInfo.setCopyuserids(mResponsiveCacheInfo.getCopyuserids());

            responsivesInfo.addResponsiveInfo(responsiveInfo);
            packet.addItem(responsivesInfo);

            try {
                // The collector is registered before sending, so a reply that arrives quickly is
                // not missed.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);

                // nextResult returns null after the reply timeout. A null or non-RESULT reply
                // falls through to false.
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null && response.getType() == IQ.IqType.RESULT) {
                    try {
                        // Failures while fetching attachments or copying files are only logged;
                        // the save still counts as successful.
                        LoadAttachments.loadRemoteAtts(collector, connection, responsiveInfo.getAtts(), 20);
                        LoadAttachments.copyFileToDownloadPathBy(mResponsiveCacheInfo.getUploadFilePaths(), responsiveInfo.getAtts());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The draft is deleted only after the server confirms, so a failed save keeps
                    // it for the next restore prompt.
                    deleteResponsiveCacheInfo();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always releases the collector, whether the exchange succeeded, failed or threw.
                if (collector != null) collector.cancel();
            }
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (saveResponsiveTask != null) {
            // cancel(true) may interrupt the background thread and triggers onCancelled, which
            // cancels the collector.
            saveResponsiveTask.cancel(true);
        }
        super.onDestroy();
    }

}
