/*
 * Hosts a file picker that lets the user pick local files or entries from the "files_MyDisk"
 * listing and then sends them on. Both list fragments report ticks through onFileSelectedChanged.
 * That method keeps the shared selectedFiles list and the running selectedFilesSize total, and
 * these two drive the send button label and the size footer. When disktype is 1 only the local
 * fragment is added; otherwise the disk fragment starts and the radio tabs swap between the two,
 * clearing the selection on each switch. Sending either hands local paths to DiskUploadActivity or
 * runs UploadDiskFileTask, which sends the chosen ids in one XMPP IQ and then opens
 * DiskDetailsActivity whatever the reply.
 */
package com.cms.base.diskfilemanager;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.wlingpan.DiskDetailsActivity;
import com.cms.activity.community_versign.wlingpan.DiskUploadActivity;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.OnFileFragmentListListener;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DiskFilesPacket;
import com.cms.xmpp.packet.model.DiskFilesInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Implements the fragment listener so each list fragment can call back into the one shared
 * selection, and the radio group listener so tab switches reach onCheckedChanged.
 */
public class FileSelectActivity extends BaseFragmentActivity implements
        OnFileFragmentListListener,
        RadioGroup.OnCheckedChangeListener
{// 文件选择类
    /**
     * 可以选择多个文件，该参数类型为bool
     */
    public static final String CAN_SELECT_MUTIL_FILES = "CAN_SELECT_MUTIL_FILES";
    /**
     * 最多可以选择多少个文件，类型为int
     */
    public static final String SELECTED_FILE_COUNT = "selectedFileCount";

    private FragmentManager fm;
    private Button btnBack;
    private TextView tvHeadTitle;
    private RadioGroup rgHeadSwapTab;
    private Button btnCancel;
    private TextView tvTips;
    private String tvTipsFormat;
    private Button btnSend;
    private String btnSendFormat;
    /**
     * Upper limit on selections, read from the intent; a missing or zero value becomes 9 in
     * onCreate.
     */
    private int selectedFileCount;
    /**
     * Selected entries in the order picked, with no duplicates: file paths in the local tab, and
     * in the disk tab strings that UploadDiskFileTask parses as integer ids.
     */
    private ArrayList<String> selectedFiles;
    /**
     * Sum of the sizes reported for the entries in selectedFiles; it is reset to 0 each time the
     * list is cleared so the two stay in step.
     */
    private long selectedFilesSize;
    /**
     * When false, picking a new entry first drops the previous one, so at most one entry stays
     * selected.
     */
    private boolean canSelectMutilFiles;
    private FileFilterManager fileFilter;
    private UploadDiskFileTask uploadDiskFileTask;
    /**
     * 1 means local-only mode and any other value shows both tabs; onCreate reads it from the
     * intent with default 0, so this initializer is always overwritten.
     */
    private int disktype = 1;
    /**
     * Passed to DiskUploadActivity and copied into each DiskFilesInfo sent by UploadDiskFileTask.
     */
    private int folderid;
    private String teamusers;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Lets the anonymous click listeners below reach the base class back behaviour.
     */
    private void onSuperBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        canSelectMutilFiles = intent.getBooleanExtra(CAN_SELECT_MUTIL_FILES,
                true);
        selectedFileCount = intent.getIntExtra(SELECTED_FILE_COUNT, 0);
        // The default here is 0, not the field's 1, so an intent without this extra opens the
        // two-tab disk mode.
        disktype = getIntent().getIntExtra("disktype", 0);
        folderid = getIntent().getIntExtra("folderid", 0);
        teamusers = getIntent().getStringExtra("teamusers");
        fileFilter = (FileFilterManager) intent
                .getSerializableExtra("FileFilter");
        // A missing filter is replaced by a default FileFilterManager, so the fragments are never
        // handed null.
        if (fileFilter == null)
        {
            fileFilter = new FileFilterManager();
        }

        if (selectedFileCount == 0)
        {
            selectedFileCount = 9;
        }
        selectedFiles = new ArrayList<String>();
        Resources res = getResources();
        setContentView(R.layout.activity_disk_filemanager);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSuperBackPressed();
            }
        });

        tvHeadTitle = (TextView) findViewById(R.id.tv_head_title);

        rgHeadSwapTab = (RadioGroup) findViewById(R.id.rb_swap_lastest_and_local);
        rgHeadSwapTab.setOnCheckedChangeListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSuperBackPressed();
            }
        });

        tvTipsFormat = res.getString(R.string.str_filemanager_foot_tip_format);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        // selectedFilesSize is still 0 here, so formatFileSize takes its byte branch and the
        // footer starts with "0B".
        tvTips.setText(String.format(tvTipsFormat,
                formatFileSize(selectedFilesSize)));

        btnSendFormat = res
                .getString(R.string.str_filemanager_foot_update_format);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setTag(btnSendFormat);
        btnSend.setText(String.format(btnSendFormat, selectedFiles.size()));
        // The button stays disabled until at least one entry is selected.
        btnSend.setEnabled(selectedFiles.size() > 0);
        btnSend.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 判断当前上传文件大小是否大于阀值,如果大于则提示并退出
                if (selectedFilesSize / (1024.0F * 1024.0F) > 200.0F)
                {
                    Toast.makeText(FileSelectActivity.this, "不能上传大于20M的文件!",
                            Toast.LENGTH_SHORT).show();
                }
                else
                // 调用上传代码
                {
                    // isLocalFile follows the visible tab: local paths go to DiskUploadActivity as
                    // a string list, and disk selections are sent by uploadSubmit as an XMPP
                    // request.
                    if (isLocalFile)
                    {
                        Intent intent = new Intent(FileSelectActivity.this,
                                DiskUploadActivity.class);
                        intent.putStringArrayListExtra(
                                "SELECT_FILES_FOR_STRING_ARRAY",
                                selectedFiles);
                        intent.putExtra("disktype", disktype);
                        intent.putExtra("folderid", folderid);
                        intent.putExtra("teamusers", teamusers);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_of_left_half);
                    }
                    else
                    {
                        uploadSubmit();
                    }
                }
            }
        });

        // Only one fragment is added at start; in disk mode the local one is created later by
        // showFileListFragment when its tab is first checked.
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        btnBack.setVisibility(View.VISIBLE);
        if (disktype == 1)
        {
            // Local-only mode hides the tab strip, so the user cannot switch tabs and isLocalFile
            // stays true.
            isLocalFile = true;
            tvHeadTitle.setVisibility(View.VISIBLE);
            rgHeadSwapTab.setVisibility(View.GONE);
            ft.add(R.id.fragment_container, new FileManagerLocalFragment(this,
                    this, canSelectMutilFiles, fileFilter), "files_local");
            ft.commit();
        }
        else
        {
            // Disk mode shows the tabs; isLocalFile keeps its initial false until the local tab is
            // checked.
            tvHeadTitle.setVisibility(View.GONE);
            rgHeadSwapTab.setVisibility(View.VISIBLE);
            ft.add(R.id.fragment_container, new FileManagerMyDiskFragment(this,
                    this, canSelectMutilFiles, fileFilter), "files_MyDisk");
            ft.commit();

        }
    };

    /**
     * True while the local fragment is the one shown; it decides which path the send button takes.
     */
    boolean isLocalFile = false;

    /**
     * Recolours each tab, swaps in the matching fragment, then empties the selection so one send
     * never mixes entries from both tabs. Every child of the group is cast to RadioButton, so the
     * layout must hold only radio buttons.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        int count = group.getChildCount();
        int colorChecked = getResources().getColor(
                R.color.filemanger_text_selected);
        int colorUnchecked = getResources().getColor(R.color.white);
        for (int i = 0; i < count; i++)
        {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.getId() == checkedId)
            {
                rb.setTextColor(colorChecked);
            }
            else
            {
                rb.setTextColor(colorUnchecked);
            }
        }
        if (checkedId == R.id.rb_file_lastest)
        {
            showFileListFragment("files_MyDisk");
            isLocalFile = false;
        }
        else if (checkedId == R.id.rb_file_local)
        {
            showFileListFragment("files_local");
            isLocalFile = true;
        }
        selectedFiles.clear();
        selectedFilesSize = 0;
        btnSend.setEnabled(selectedFiles.size() > 0);
        btnSend.setText(String.format(btnSendFormat, selectedFiles.size()));
        tvTips.setText(String.format(tvTipsFormat,
                formatFileSize(selectedFilesSize)));
    }

    /**
     * 格式化文件大小
     * 
     * @param fileSize
     *            文件字节数
     * @return 带单位的文件大小字符串
     */
    public String formatFileSize(long fileSize)
    {
        StringBuffer sbSize = new StringBuffer();
        DecimalFormat df = new DecimalFormat("0.0");
        if (fileSize >= 1024l * 1024l * 1024l)
        {
            df.setPositiveSuffix("GB");
            sbSize.append(df.format(fileSize / (1024.0f * 1024.0f * 1024.0f)));
        }
        else if (fileSize >= 1024 * 1024)
        {
            df.setPositiveSuffix("MB");
            sbSize.append(df.format(fileSize / (1024.0f * 1024.0f)));
        }
        else if (fileSize >= 1024)
        {
            df.setPositiveSuffix("KB");
            sbSize.append(df.format(fileSize / (1024.0f)));
        }
        else
        {

            df.applyPattern("0");
            df.setPositiveSuffix("B");
            sbSize.append(df.format(fileSize));
        }
        return sbSize.toString();
    }

    /**
     * 获取当前已选择的文件列表列表
     * 
     * @return 返回已选择的文件列表的只读视图
     */
    public List<String> getSelectedFiles()
    {
        // Callers get a read-only view backed by the live list, so later selection changes show
        // through it.
        return Collections.unmodifiableList(selectedFiles);
    }

    /**
     * 根据指定的Fragment tag来显示文件列表
     * 
     * @param fragmentTag
     *            如果为null，根据当前选中的tab显示Fragement.<br/>
     *            不为null显示指定的Fragment: "files_local" or "files_MyDisk"
     */
    private void showFileListFragment(String fragmentTag)
    {
        List<Fragment> fs = fm.getFragments();
        // 先把所有的Fragment置为detached状态，这是一个幂等操作，属于保险性操作
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching each attached fragment first leaves only the chosen one attached once the
        // transaction commits.
        for (Fragment f : fs)
        {
            if (!f.isDetached())
            {
                ft.detach(f);
            }
        }
        // With a null tag the choice comes from the checked radio button; if neither known tab is
        // checked, the tag stays null and nothing is attached.
        if (fragmentTag == null)
        {
            long checkedId = rgHeadSwapTab.getCheckedRadioButtonId();
            if (checkedId == R.id.rb_file_lastest)
            {
                fragmentTag = "files_MyDisk";
            }
            else if (checkedId == R.id.rb_file_local)
            {
                fragmentTag = "files_local";
            }
        }

        // 创建或者重新成始化需要显示的Fragement;
        if (fragmentTag == "files_MyDisk")
        {
            Fragment lastest = fm.findFragmentByTag("files_MyDisk");
            if (lastest == null)
            {
                ft.add(R.id.fragment_container, new FileManagerMyDiskFragment(
                        this, this, canSelectMutilFiles, fileFilter),
                        "files_MyDisk");
            }
            else
            {
                // Reattaching reuses the existing fragment and clears its ticks, in step with the
                // selection list that onCheckedChanged empties.
                ft.attach(lastest);
                ((FileManagerMyDiskFragment) lastest).cancelAllSelected();
            }

        }
        else if (fragmentTag == "files_local")
        {
            Fragment local = fm.findFragmentByTag("files_local");
            if (local == null)
            {
                ft.add(R.id.fragment_container, new FileManagerLocalFragment(
                        this, this, canSelectMutilFiles, fileFilter),
                        "files_local");
            }
            else
            {
                ft.attach(local);
                ((FileManagerLocalFragment) local).cancelAllSelected();
            }
            btnBack.setVisibility(View.VISIBLE);
        }
        // The title is hidden and the tabs are shown whichever fragment was chosen, as this
        // private method is only called from onCheckedChanged.
        tvHeadTitle.setVisibility(View.GONE);
        rgHeadSwapTab.setVisibility(View.VISIBLE);
        ft.commit();
    }

    @Override
    public void onFileSelectedChanged(String filePath, long fileSize,
            boolean isSelected)
    {
        if (isSelected)
        {
            if (!selectedFiles.contains(filePath))
            {
                // In single-select mode the previous pick is dropped before the new one is added.
                if (!canSelectMutilFiles)
                {
                    selectedFiles.clear();
                    selectedFilesSize = 0;
                }

                selectedFiles.add(filePath);
                selectedFilesSize += fileSize;
            }
        }
        else
        {
            if (selectedFiles.contains(filePath))
            {
                selectedFiles.remove(filePath);
                // Subtracts the size the fragment reports now, which must equal the size given at
                // selection for the total to stay correct.
                selectedFilesSize -= fileSize;
            }
        }
        btnSend.setEnabled(selectedFiles.size() > 0);
        btnSend.setText(String.format(btnSendFormat, selectedFiles.size()));
        tvTips.setText(String.format(tvTipsFormat,
                formatFileSize(selectedFilesSize)));
    }

    @Override
    public void onFileListViewChanged(int size2)
    {
    }

    @Override
    public void onFilePathIntoDirectory(String displayName, String path)
    {
    }

    @Override
    public void onFilePathGobackDirectory(String displayName, String path)
    {

    }

    @Override
    public void onFilePathShowLocalFragment()
    {
    }

    /**
     * isUpLoading ignores further taps until onPostExecute clears it. An earlier task, if any, is
     * cancelled and its collector released before a new one starts.
     */
    private void uploadSubmit()
    {
        if (!isUpLoading)
        {
            isUpLoading = true;
            if (uploadDiskFileTask != null)
            {
                // Calling onCancelled directly releases the collector at once instead of waiting
                // for the framework callback.
                uploadDiskFileTask.onCancelled();
                uploadDiskFileTask.cancel(true);
            }
            uploadDiskFileTask = new UploadDiskFileTask();
            // Runs on the shared pool from ThreadUtils rather than the default serial executor.
            uploadDiskFileTask.executeOnExecutor(
                    ThreadUtils.THREAD_POOL_EXECUTOR, new Boolean[0]);
        }
    }

    /**
     * Set in uploadSubmit and cleared in onPostExecute, both on the UI thread.
     */
    boolean isUpLoading = false;

    /**
     * Sends the selected disk ids to the server in a single IQ and reports the outcome with a
     * toast.
     */
    class UploadDiskFileTask extends AsyncTask<Boolean, Void, Boolean>
    {
        private PacketCollector collector;
        /**
         * Copies the selection when the task is built on the UI thread, so ticks changed while it
         * runs do not alter the request.
         */
        private final ArrayList<String> fileids = new ArrayList<String>(
                selectedFiles);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // A toast shows success or failure, then DiskDetailsActivity opens with the same
            // disktype in both cases.
            super.onPostExecute(result);
            isUpLoading = false;
            if (result)
            {
                Toast.makeText(FileSelectActivity.this, "上传成功",
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(FileSelectActivity.this, "上传失败",
                        Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(FileSelectActivity.this,
                    DiskDetailsActivity.class);
            intent.putExtra("disktype", disktype);
            startActivity(intent);
        }

        @Override
        protected Boolean doInBackground(Boolean... params)
        {
            // xmppPreExecute runs before the connection checks; if either check fails no packet is
            // sent and the result is false.
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isConnected() && xm.isAuthenticated())
            {
                XMPPConnection connection = xm.getConnection();
                DiskFilesPacket packet = new DiskFilesPacket();
                packet.setType(IQ.IqType.SET);
                packet.setAction("addfrommydisk");
                for (String fileid : fileids)
                {
                    DiskFilesInfo diskFilesInfo = new DiskFilesInfo();
                    // Each selected string must be a decimal integer id.
                    diskFilesInfo.fileid = Integer.parseInt(fileid);
                    diskFilesInfo.disktype = disktype;
                    diskFilesInfo.folderid = folderid;
                    packet.addDiskFilesInfos(diskFilesInfo);
                }
                // The collector is registered before sending so that even an immediate reply is
                // caught, and it matches only this packet's ID.
                collector = connection.createPacketCollector(new PacketIDFilter(
                        packet.getPacketID()));
                try
                {
                    connection.sendPacket(packet);
                    // A packet with this ID and no error that arrives within the reply timeout
                    // counts as success. A timeout returns null and leads to false.
                    Packet result = collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (result != null && result.getError() == null)
                    {
                        return true;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The collector is cancelled on every path out of the try, releasing it from
                    // the connection.
                    if (collector != null)
                    {
                        collector.cancel();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onCancelled()
        {
            // Releases the collector if the task is cancelled while a request is pending.
            if (collector != null)
            {
                collector.cancel();
            }
            super.onCancelled();
        }
    }
}
