/*
 * Shows the local files passed in through the intent as list rows, uploads each one over HTTP
 * through an AttachmentManager, then registers the uploaded files in a disk folder with one XMPP
 * request. Each row is a DiskFilesInfoImpl whose state field drives the flow: addFileToAdapter
 * sets 1, UploadTaskResult.onPreExecute sets 4 as a row is queued, and onPostExecute sets 3 on
 * success or 7 on failure. The submit button is enabled only while the list has rows and none is
 * in state 4. Submitting collects the ids of state-3 rows and hands them to UploadDiskFileTask,
 * which sends the request off the main thread and then opens DiskDetailsActivity.
 */
package com.cms.activity.community_versign.wlingpan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.DiskFileAdapter;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.DiskUtil;
import com.cms.common.ThreadUtils;
import com.cms.db.model.DiskFilesInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DiskFilesPacket;
import com.cms.xmpp.packet.model.DiskFilesInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so both bottom buttons are routed through onClick.
 */
public class DiskUploadActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 选择文件传递参数
     */
    public final static String SELECT_FILES_FOR_STRING_ARRAY = "SELECT_FILES_FOR_STRING_ARRAY";

    /**
     * Stamps each added row with the time it was added, in year-month-day hour:minute:second form
     * using the device locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private UIHeaderBarView mHeader;
    private PullToRefreshListView lvFileslist;
    private Button btn_upload_cancel;
    private Button btn_upload_submit;

    private DiskFileAdapter diskFileAdapter;
    private DiskFilesInfoImpl loadingItem;
    ArrayList<String> mUploadFiles = null;

    private int disktype;
    private int folderid;
    private String teamusers;
    /**
     * Set when a submit starts and cleared only in UploadDiskFileTask.onPostExecute, so further
     * taps on submit are ignored while a request is in flight.
     */
    private boolean isUpLoading;

    private AttachmentManager attachmentManager;
    // 未上传文件的临时Id，为负数并逐个递减
    private int tempAttId = -1;
    // 保存 fileId 对应的 "fileId_position"
    private SparseArray<String> threadIdPositions = new SparseArray<String>();
    /**
     * Handed to the AttachmentManager built in onCreate, which uploads with it.
     */
    private final AttachmentHandler sHandler = new AttachmentHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disk_upload);

        // Must exist before uploadSubmit clears and refills it.
        mUploadFilesUrl = new ArrayList<String>();
        // Each string is a local file path; if the extra is absent this stays null and initUpload
        // adds no rows.
        mUploadFiles = (ArrayList<String>) getIntent().getExtras().get(SELECT_FILES_FOR_STRING_ARRAY);
        disktype = getIntent().getIntExtra("disktype", 0);
        folderid = getIntent().getIntExtra("folderid", 0);
        teamusers = getIntent().getStringExtra("teamusers");
        loadingItem = new DiskFilesInfoImpl();
        loadingItem.itemType = 1;

        this.diskFileAdapter = new DiskFileAdapter(this);
        diskFileAdapter.setWindowType(1);
        diskFileAdapter.setOnUploadButtonClickListener(new DiskFileAdapter.OnUploadButtonClickListener() {
            @Override
            public void uploadCancel(int position, int fileId) {
                // Rebuilds the same key uploadFile stored, for example "-2_1" for the row with id
                // -2 at index 1, so the matching upload is cancelled before the row is dropped and
                // the button re-evaluated.
                String strPosition = fileId + "_" + position;
                attachmentManager.cancelUpload(strPosition);
                DiskUploadActivity.this.diskFileAdapter.getList().remove(position);
                diskFileAdapter.notifyDataSetChanged();
                resetSubmitButton();
            }
        });
        // Created before initUpload, because uploadFile hands it the queued parameters.
        attachmentManager = new AttachmentManager(this, sHandler);
        // The adapter must already exist here, since initView attaches it to the list.
        initView();
        initEvents();
        initUpload();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        this.lvFileslist = (PullToRefreshListView) findViewById(R.id.lv_fileslist);
        // Pull-to-refresh is turned off; this list only shows the files being uploaded.
        this.lvFileslist.setMode(PullToRefreshBase.Mode.DISABLED);
        this.lvFileslist.setAdapter(diskFileAdapter);
        btn_upload_cancel = (Button) findViewById(R.id.btn_upload_cancel);
        btn_upload_submit = (Button) findViewById(R.id.btn_upload_submit);
        btn_upload_cancel.setOnClickListener(this);
        btn_upload_submit.setOnClickListener(this);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                DiskUploadActivity.this.finish();
                DiskUploadActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });
    }


    /**
     * For example, with two rows where one is still in state 4 the button stays disabled; once
     * both finish, whether they succeed or fail, it is enabled.
     */
    private void resetSubmitButton() {
        if (diskFileAdapter.getCount() >= 1 && !hasAttUploading()) {
            btn_upload_submit.setEnabled(true);
        } else {
            btn_upload_submit.setEnabled(false);
        }
    }

    /**
     * 页面点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload_cancel:
                uploadCancelAll();
                break;
            case R.id.btn_upload_submit:
                uploadSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 上传URL到指定文件夹(一次发送所有成功上传的文件url)
     */

    ArrayList<String> mUploadFilesUrl = null;

    /**
     * Only rows in state 3 contribute; their fileUrl holds the server Id set by parseJsonResult,
     * so failed or pending rows are left out of the request.
     */
    private void uploadSubmit() {
        if (!isUpLoading) {
            isUpLoading = true;
            mUploadFilesUrl.clear();
            List<DiskFilesInfoImpl> infos = diskFileAdapter.getList();
            for (DiskFilesInfoImpl info : infos) {
                if (info.state == 3) {
                    mUploadFilesUrl.add(info.getFileUrl());
                }
            }
            // An earlier task is cancelled first; calling onCancelled directly also cancels its
            // packet collector.
            if (uploadDiskFileTask != null) {
                uploadDiskFileTask.onCancelled();
                uploadDiskFileTask.cancel(true);
            }
            uploadDiskFileTask = new UploadDiskFileTask();

            uploadDiskFileTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 取消所有文件的上传
     */
    private void uploadCancelAll() {
        // Stops every running upload and opens DiskDetailsActivity for the same disk type; this
        // activity itself is not finished here.
        attachmentManager.cancelAll();
        Intent intent = new Intent(DiskUploadActivity.this, DiskDetailsActivity.class);
        intent.putExtra("disktype", disktype);
        this.startActivity(intent);
    }

    private void initUpload() {
        // All rows are added before uploading starts, so uploadFile sees every new row in state 1
        // and sends them as one batch.
        if (mUploadFiles != null && mUploadFiles.size() > 0) {
            for (String key : mUploadFiles) {
                addFileToAdapter(key);
            }
            uploadFile();
        }
    }

    /**
     * Builds one UploadParam per row in state 1 or 7, each with the form fields userId, model 0,
     * origin 0 and the file size in bytes, plus query and post URLs under PostUrls.HTTP_BASE.
     */
    private void uploadFile() {
        List<UploadParam> ups = new ArrayList<UploadParam>();
        for (int i = 0; i < diskFileAdapter.getCount(); i++) {
            DiskFilesInfoImpl info = diskFileAdapter.getItem(i);
            if (info.state == 1 || info.state == 7) {
                HashMap<String, String> formParams = new HashMap<String, String>();
                formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
                formParams.put("model", String.valueOf(0));
                formParams.put("origin", "0");
                formParams.put("size", String.valueOf(new File(info.localPath).length()));//文件大小
                UploadTaskResult taskResult = new UploadTaskResult(i, "待上传");
                taskResult.recInfo = info;
                // Marks the row state 4 at once, so hasAttUploading and the submit button treat it
                // as uploading before the manager starts.
                taskResult.onPreExecute();
                String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
                String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
                // For example, the row with id -1 at index 0 is stored as "-1_0", the same string
                // uploadCancel builds.
                threadIdPositions.put(info.getFileId(), info.getFileId() + "_" + i);
                UploadParam param = new UploadParam(i, info.getFileId(), info.localPath, queryUrl, postUrl, formParams, taskResult);
                ups.add(param);
            }
        }
        if (ups.size() > 0) {
            attachmentManager.uploadFiles(ups, new AuthorityRunnable.OnAuthorityListener() {

                @Override
                public void authoritySuccess(String fileToken, int position) {
                }

                @Override
                public void authorityFailure() {
                    // Every row not already uploaded becomes state 7; the adapter is not refreshed
                    // here.
                    for (int i = 0; i < diskFileAdapter.getCount(); i++) {
                        DiskFilesInfoImpl info = diskFileAdapter.getItem(i);
                        if (info.state != 3) {
                            info.state = 7;
                        }
                    }
                }
            });
        }
    }

    private void addFileToAdapter(String property) {
        // Name, type and size all come from the path; a missing file gives a size of 0 through
        // File.length.
        String fileName = FileListActivity.getPathFileName(property);
        DiskFilesInfoImpl rec = new DiskFilesInfoImpl();
        // Uses the current value and then decrements, so rows get ids -1, -2, -3 in turn.
        rec.setFileId(tempAttId--);
        rec.localPath = property;
        String fileType = DiskUtil.getFileType(fileName);
        rec.setFileType(fileType);
        File file = new File(property);
        rec.setFileName(fileName);
        rec.setFileSize(file.length());
        Calendar cal = Calendar.getInstance();
        Date data = cal.getTime();
        String time = format.format(data);
        rec.setUploadDate(time);
        rec.state = 1;
        diskFileAdapter.add(rec);
    }

    /**
     * 获取界面上的位置
     */
    private int getFilePosition(DiskFilesInfoImpl att) {
        // Rows are found by fileId rather than a stored index, because removing a row shifts later
        // positions; returns -1 once the row has been removed.
        List<DiskFilesInfoImpl> infos = diskFileAdapter.getList();
        if (infos != null) {
            for (int i = 0; i < infos.size(); ++i) {
                DiskFilesInfoImpl info = infos.get(i);
                if (info.getFileId() == att.getFileId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 判断是否有文件正在上传中
     */
    public boolean hasAttUploading() {
        // Returns false before the adapter exists, and true as soon as any row is in state 4.
        boolean hasAttUploading = false;
        if (diskFileAdapter == null) {
            return hasAttUploading;
        }

        List<DiskFilesInfoImpl> atts = diskFileAdapter.getList();
        if (atts != null) {
            for (DiskFilesInfoImpl rec : atts) {
                if (rec.state == 4) {
                    return true;
                }
            }
        }
        return hasAttUploading;
    }

    /**
     * Per-file callback carried in each UploadParam; it keeps its row in recInfo and looks up the
     * row's current position before touching the adapter, because the index given at construction
     * can be out of date.
     */
    class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
        public DiskFilesInfoImpl recInfo;

        protected UploadTaskResult(int position, String tip, long... data) {
            super(position, tip, data);
        }

        @Override
        protected void onCancel() {
            // Reuses the tip stored at construction to update the row.
            updateItemProgress(position, tip);
        }

        @Override
        protected void onPreExecute() {
            // Here the constructor position is still correct, as uploadFile calls this right after
            // creating the result for row i.
            diskFileAdapter.getItem(position).state = 4;
        }

        @Override
        protected View updateItemProgress(int position, String tip) {//修改上传进度
            position = getFilePosition(recInfo);
            Log.i(ContentFragment.class.getName(), "position >= attachmentAdapter.getCount(): " + position);
            if (position >= 0) {
                //当前正在更新的UI列表{0%,10%,}
                String strProgress = tip.replace("%", "").trim();
                // A tip of "45%" becomes "45", matches the digits-only pattern and sets the row to
                // 45; a non-numeric tip such as the initial label is skipped.
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher isNum = pattern.matcher(strProgress);
                if (isNum.matches()) {
                    int progress = Integer.parseInt(strProgress);
                    diskFileAdapter.updatePercentProgress(position, progress);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute() {//异步总的回调
            position = getFilePosition(recInfo);
            String error = "上传失败";
            if (position >= 0) {//如果我所在界面的位置，不是负数
                DiskFilesInfoImpl info = diskFileAdapter.getItem(position);
                // data[0] carries the outcome; 1 means the upload succeeded.
                if (data[0] == 1L) {
                    //如果上传成功,获取url
                    parseJsonResult();
                    info.state = 3;
                } else {
                    info.state = 7;
                    try {
                        Thread.sleep(500);
                        Toast toast = Toast.makeText(DiskUploadActivity.this, error, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Refreshing the list and the button here is what re-enables submit once the last
                // upload finishes.
                diskFileAdapter.notifyDataSetChanged();
                resetSubmitButton();
            }
        }

        /**
         * For a response {"Data":[{"Id":42}]} the row's fileUrl becomes "42"; a parse error is
         * only printed and leaves fileUrl unchanged.
         */
        private void parseJsonResult() {
            if (result != null && result.length > 0) {
                String json = result[0];
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.getJSONArray("Data");
                    JSONObject jsonObject = (JSONObject) array.opt(0);
                    int id = jsonObject.getInt("Id");
                    recInfo.setFileUrl(id + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private UploadDiskFileTask uploadDiskFileTask;

    /**
     * Registers the collected file ids with the server over XMPP in the background, then reports
     * the outcome and moves to the disk details screen.
     */
    class UploadDiskFileTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared on both outcomes so submit can run again.
            isUpLoading = false;
            if (result) {
                Toast.makeText(DiskUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DiskUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
            // DiskDetailsActivity is opened whether the request succeeded or not.
            Intent intent = new Intent(DiskUploadActivity.this, DiskDetailsActivity.class);
            intent.putExtra("disktype", disktype);
            DiskUploadActivity.this.startActivity(intent);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            final XmppManager xm = XmppManager.getInstance();
            // If the connection is not both connected and authenticated, nothing is sent and the
            // task returns false.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isConnected() && xm.isAuthenticated()) {
                XMPPConnection conn = xm.getConnection();
                DiskFilesPacket packet = new DiskFilesPacket();
                // One SET request with action "add" carries one entry per uploaded file, each
                // tagged with this screen's disk type, folder id and team users; an empty URL list
                // still sends the request with no entries.
                packet.setType(IQ.IqType.SET);
                packet.setAction("add");
                for (String url : mUploadFilesUrl) {
                    DiskFilesInfo diskFilesInfo = new DiskFilesInfo();
                    diskFilesInfo.fileurl = url;
                    diskFilesInfo.disktype = disktype;
                    diskFilesInfo.folderid = folderid;
                    diskFilesInfo.teamusers = teamusers;
                    packet.addDiskFilesInfos(diskFilesInfo);
                }
                // 创建collector(监听)
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                // The collector above filters on this packet's id and is created before sending,
                // so a quick reply cannot be missed.
                try {
                    conn.sendPacket(packet);
                    // Any reply with this id within the timeout counts as success; its type is not
                    // checked, and null after the timeout gives false.
                    Packet result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (result != null) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always unregisters the collector, whether the send succeeded, timed out or
                    // threw.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            }
            return false;
        }

        private PacketCollector collector;

        @Override
        protected void onCancelled() {
            // Also unregisters the collector when the task is cancelled, since uploadSubmit calls
            // this directly before starting a new task.
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }
    }
}
