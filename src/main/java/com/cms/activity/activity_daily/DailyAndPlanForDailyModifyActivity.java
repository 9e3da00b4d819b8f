/*
 * Loads one stored work-log entry by the id passed in the intent, shows its type and content for
 * editing, then sends the edited entry to the server over XMPP and updates the local database.
 * onCreate reads the id and starts a task that reads the entry and its attachments and then adds a
 * ContentFragment for the text. In parallel, a second task queries daily types remotely and then
 * matches the entry's type id against the local type list. Saving stays disabled until type and
 * content are non-blank, and it asks for confirmation before running the update task.
 */
package com.cms.activity.activity_daily;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDailyProvider;
import com.cms.db.IDailyTypeProvider;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.model.DailyTypeImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.DailyTypePacket;
import com.cms.xmpp.packet.model.DailyInfo;
import com.cms.xmpp.packet.model.DailyTypesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 日志
 */
public class DailyAndPlanForDailyModifyActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    //功能标题区域
    private UIHeaderBarView mHeader;

    /**
     * Shows the chosen type name; its tag holds the type id as an Integer, which the save click
     * reads. Each place here that sets the text also sets the tag.
     */
    private TextView edittext_daily_type;
    private Button mButtonSave;
    private FragmentManager fmanger;
    /**
     * Created only when the detail task finishes, so it is null until then; checkCanSave tests for
     * that.
     */
    private ContentFragment contentFrg;

    private String contextText;
    private LoadTypeTask loadTypeTask;
    private List<DailyTypeImpl> dailyTypes;
    /**
     * Type id to type name, filled from the local database by getDailyType before the stored
     * entry's type name is looked up.
     */
    private HashMap<Integer, String> dailyTypeMap;
    /**
     * Type id read from the type field's tag on each save click.
     */
    private int dailyTypeText;
    //数据库的id
    private Long iDailyId;
    private String dailyDate;
    /**
     * Set while UpdateDailyTask runs and cleared when it posts its result.
     */
    private boolean isUpdating;
    private String daliyCreateTime;
    private int userId;

    private String dailyContent;

    private String dailyType;

    /**
     * Type id of the loaded entry, also matched by LoadTypeTask; stays 0 if no entry has the
     * requested id.
     */
    private int dailyTypeId;

    private List<Attachment> datts;

    /**
     * One instance reused for every save: each click overwrites its fields and hands it to
     * UpdateDailyTask.
     */
    private final DailyInfoImpl info=new DailyInfoImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_and_plan_daily_modify);
        fmanger = getSupportFragmentManager();

        // initView must run first because it reads iDailyId from the intent extras, which doTask
        // passes to the detail task; the intent must carry extras.
        initView();
        // Runs on AsyncTask's default executor, while the type task below uses the dual-thread
        // executor, so the two loads may finish in either order.
        doTask();
        initHeader();
        initData();
        initButtonShow();

        loadTypeTask = new LoadTypeTask();
        loadTypeTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    /**
     * 判断是否能够保存
     */
    private void checkCanSave() {
        // Example: a type text of only spaces trims to empty and disables the button whatever the
        // content; the content is checked only once the fragment exists.
        boolean sign=true;
        if(edittext_daily_type.getText().toString().trim().length()==0){
            sign=false;
        }
        if(contentFrg!=null&&contentFrg.getContentEditText().getText().toString().trim().length()==0){
            sign=false;
        }
        if (sign) {
            mButtonSave.setEnabled(true);
        } else {
            mButtonSave.setEnabled(false);
        }
    }

    /**
     * 保存按钮事件
     */
    private void initButtonShow() {
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Integer set together with the type text by the detail task, the
                // type task or the type dialog.
                dailyTypeText = (Integer) edittext_daily_type.getTag();
                contextText = contentFrg.getTextContent();

                info.setContent(contextText);
                info.setDailyId(iDailyId);
                info.setType(dailyTypeText);
                info.setCreateTime(daliyCreateTime);
                info.setDailyDate(dailyDate);
                info.setUserId(userId);
                // Joins the ids of successfully uploaded attachments with commas and drops the
                // trailing one: ids 5 and 9 build "5,9," and end as "5,9"; no attachments give an
                // empty string.
                StringBuffer sb=new StringBuffer();
                List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
                for (Attachment rec : mrecs) {
                    sb.append(rec.id).append(",");
                }
                info.attids=sb.length() > 0 ?sb.substring(0, sb.length() - 1):"";

                // The update task starts only from this dialog's submit callback.
                DialogTitleWithContent.getInstance("提示", "是否要修改该条日志信息！", new DialogTitleWithContent.OnSubmitClickListener()
                {
                    @Override
                    public void onSubmitClick()
                    {
                        new UpdateDailyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, info);
                    }

                }).show(getSupportFragmentManager(), "DialogFragmentChat");

            }
        });
    }

    /**
     * 执行查询的任务
     */
    private void doTask() {
        // 执行查询的任务
        LoadDailyDetailTask task = new LoadDailyDetailTask();
        // Reads the entry for iDailyId from the local database; its onPostExecute fills the type
        // field and creates the content fragment.
        task.execute(iDailyId);
    }

    private void initView() {
        // Bundle.getLong returns 0 when the extra is missing.
        iDailyId = getIntent().getExtras().getLong("iDailyId");
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        edittext_daily_type = (TextView) findViewById(R.id.edittext_daily_type);
        mButtonSave = (Button) findViewById(R.id.button_save);
    }

    /**
     * 加载数据
     */
    private void initData() {
        mHeader.setTitle("修改工作日志");
        // Each change of the type text re-runs checkCanSave.
        edittext_daily_type.addTextChangedListener(new OnTextCahangedListener());
        edittext_daily_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Callback from ContentFragment's listener interface; re-evaluates whether saving is allowed.
     */
    @Override
    public void onContentChange() {
        checkCanSave();
    }

    /**
     * 选择日志类型
     */
    private void selectDailyType() {
        // Builds one menu item per local type, keyed by type id and labelled with its name plus
        // "(必填)" when isneeded is 1. The current tag preselects an item, and -100 is passed when
        // there is no tag. Picking an item writes both name and id to the type field, which
        // triggers checkCanSave through the text watcher.
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        List<DailyTypeImpl> temps = getLocalSeekHelps();
        int size = temps.size();
        for (int i = 0; i < size; i++) {
            DailyTypeImpl temp = temps.get(i);
            String isneeded = "";
            if (temp.getIsneeded() == 1) {
                isneeded = "(必填)";
            }
            menus.add(new DialogUtils.Menu(temp.getDailytypeid(), temp.getDailytypename() + isneeded));
        }
        int checkedItem = -100;
        if (edittext_daily_type.getTag() != null) {
            checkedItem = (Integer) edittext_daily_type.getTag();
        }
        DialogSingleChoice.getInstance("日志类型", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                edittext_daily_type.setText(obj.name);
                edittext_daily_type.setTag(obj.id);
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    @Override
    protected void onDestroy() {
        // onCancelled is also called directly so the packet collector is cancelled at once instead
        // of after doInBackground returns.
        if (loadTypeTask != null) {
            loadTypeTask.cancel(true);
            loadTypeTask.onCancelled();
        }
        super.onDestroy();
    }

    /**
     * 标题栏
     */
    private void initHeader() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // Hides the soft keyboard of the focused view, if any, before finishing with the
                // slide-out animation.
                View focusView = DailyAndPlanForDailyModifyActivity.this.getCurrentFocus();
                if (null != focusView) {
                    InputMethodManager im = (InputMethodManager) DailyAndPlanForDailyModifyActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(DailyAndPlanForDailyModifyActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(DailyAndPlanForDailyModifyActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
     * 获取本地日志类型
     *
     * @return
     */
    private List<DailyTypeImpl> getLocalSeekHelps() {
        // Reads every type from the local database and keeps the list in dailyTypes, which
        // LoadTypeTask's onPostExecute indexes into.
        IDailyTypeProvider dailyTypeProvider = DBHelper.getInstance().getProvider(IDailyTypeProvider.class);
        DbResult<DailyTypeImpl> dbResult = dailyTypeProvider.getAllDaily();
        dailyTypes = dbResult.getList();
        return dailyTypes;
    }

    /**
     * 按下后退键关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press finishes the screen; repeats from a held key are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            DailyAndPlanForDailyModifyActivity.this.overridePendingTransition(R.anim.in_from_left_half,
                    R.anim.out_of_right);

        }
        return false;
    }

    /**
     * 获取类型
     */
    private void getDailyType() {
        // Rebuilt from scratch on each call; if two types share an id, the later one's name wins.
        dailyTypeMap = new HashMap<Integer, String>();
        IDailyTypeProvider p = DBHelper.getInstance().getProvider(IDailyTypeProvider.class);
        DbResult<DailyTypeImpl> result = p.getAllDaily();
        List<DailyTypeImpl> listTemp = result.getList();
        for (DailyTypeImpl daily : listTemp) {
            dailyTypeMap.put(daily.getDailytypeid(), daily.getDailytypename());
        }
    }

    /**
     * 加载日志类型
     */
    class LoadTypeTask extends AsyncTask<String, Void, List<DailyTypeImpl>> {
        /**
         * Collector for the type query reply, kept as a field so onCancelled can cancel it.
         */
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        /**
         * 查询完成
         */
        @Override
        protected void onPostExecute(List<DailyTypeImpl> result) {
            // A null or empty list leaves the type field as the detail task set it.
            if (null != result && result.size() > 0) {
                int minId = Integer.MAX_VALUE;
                int size = result.size();
                for (int i = 0; i < size; i++) {
                    DailyTypeImpl temp = dailyTypes.get(i);
                    if (temp.getDailytypeid() < minId) {
                        minId = temp.getDailytypeid();
                        String text = temp.getDailytypename();
                        if (temp.getIsneeded() == 1) {

                        }
                    }
                }

                // result is the list that getLocalSeekHelps stored in dailyTypes, so indexes line
                // up. A type whose id equals dailyTypeId, set by the detail task, rewrites the
                // field with its name, the "(必填)" suffix for mandatory types, and its id as tag.
                size = result.size();
                for (int i = 0; i < size; i++) {
                    DailyTypeImpl temp = dailyTypes.get(i);
                    if (dailyTypeId == temp.getDailytypeid()) {
                        String isneeded = temp.getIsneeded() == 1 ? "(必填)" : "";
                        edittext_daily_type.setText(temp.getDailytypename() + isneeded);
                        edittext_daily_type.setTag(temp.getDailytypeid());
                    }
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<DailyTypeImpl> doInBackground(String... params) {
            // Queries the server first, then returns the local types, so the local list is read
            // only after the remote call returns or times out.
            String maxUpdateTime = null;
            loadRemoteForumPosts(maxUpdateTime);
            return getLocalSeekHelps();
        }

        /**
         * 获取远程数据
         *
         * @param maxUpdateTime
         */
        private void loadRemoteForumPosts(String maxUpdateTime) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());

            // Returns without querying unless the connection is both connected and authenticated.
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return;
            }


            XMPPConnection conn = xm.getConnection();

            DailyTypePacket seekPacket = new DailyTypePacket();
            seekPacket.setType(IQ.IqType.GET);
            DailyTypesInfo types = new DailyTypesInfo();
            types.setMaxTime(maxUpdateTime);
            seekPacket.setDailies(types);

            // Filtering on the packet id makes the collector accept only the reply to this
            // request.
            collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));

            IQ response = null;

            try {
                conn.sendPacket(seekPacket);
                // Waits up to Smack's packet reply timeout; a timeout leaves response null, and
                // any exception is printed and also leaves it null. The finally block cancels the
                // collector on every path.
                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null)
                    collector.cancel();
            }

            // A missing or error reply ends the query.
            if (response == null || response.getType() == IQ.IqType.ERROR) {
                return;
            }

            DailyTypePacket packet = ((DailyTypePacket) response);
        }
    }

    /**
     * 加载日志信息
     *
     */
    private class LoadDailyDetailTask extends AsyncTask<Long, Void, Long> {
        /**
         * Runs on the UI thread after the entry is read: puts the stored type name and id into the
         * type field, which triggers checkCanSave, and hands content and attachments to a new
         * ContentFragment through its arguments.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            edittext_daily_type.setText(dailyType);
            edittext_daily_type.setTag(dailyTypeId);

            Bundle bundle =new Bundle();
            bundle.putString("content", dailyContent);
            bundle.putSerializable("atts", (ArrayList)datts);
            contentFrg=new ContentFragment();
            contentFrg.setArguments(bundle);

            FragmentTransaction ft = fmanger.beginTransaction();
            // Replaces whatever is in the content container; contentFrg stays null until this
            // method runs.
            ft.replace(R.id.edittext_daily_content,contentFrg);
            ft.commit();

        }

        @Override
        protected Long doInBackground(Long... params) {
            // The id-to-name map must exist before the type name lookup below.
            getDailyType();
            DBHelper dbHelper = DBHelper.getInstance();
            IDailyProvider dailyProvider = dbHelper.getProvider(IDailyProvider.class);
            DailyInfoImpl daily = dailyProvider.getDailyById(params[0]);
            // When no entry has the id, the fields keep their defaults: dailyTypeId 0 and a null
            // type name, content and attachment list.
            if (null != daily) {
                dailyTypeId = daily.getType();
                dailyType = dailyTypeMap.get(daily.getType());
                dailyContent = daily.getContent();
                userId = daily.getUserId();
                dailyDate = daily.getDailyDate();
                daliyCreateTime = daily.getCreateTime();
                // The entry stores attachment ids as a string, which is resolved to local
                // attachment records.
                datts= LoadAttachments.loadLocalAtts(daily.attids);
            }
            return null;
        }
    }

    private class UpdateDailyTask extends AsyncTask<DailyInfoImpl, Void, Boolean> {

        private PacketCollector collector;
        private CProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress dialog and relabels the save button while the request runs.
            isUpdating = true;
            progressDialog = DialogUtils.showProgressDialog(DailyAndPlanForDailyModifyActivity.this, "正在修改...", collector);
            mButtonSave.setText("正在保存...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isUpdating=false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On success shows a tip, then after 1000 ms broadcasts
            // MOS_ACTION_DAILY_AND_PLAN_REFLASH and closes the screen; on failure restores the
            // button label and keeps the screen open.
            if (result) {
                DialogUtils.showTips(DailyAndPlanForDailyModifyActivity.this.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "修改成功！");
                mHeader.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
                        DailyAndPlanForDailyModifyActivity.this.sendBroadcast(intent);
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

                    }
                }, 1000);

            } else {
                DialogUtils.showTips(DailyAndPlanForDailyModifyActivity.this.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "修改失败！");
                mButtonSave.setText(R.string.button_save);
            }

        }

        @Override
        protected Boolean doInBackground(DailyInfoImpl... params) {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            boolean isOk = false;
            // Returns false without sending unless the connection is both connected and
            // authenticated.
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();

                // Only id, type, content, date and attachment ids go into the request; the local
                // record also gets the XMPP user id before it is written on success.
                DailyInfo dInfo = new DailyInfo();
                dInfo.setDailyId(params[0].getDailyId());
                dInfo.setType(params[0].getType());
                dInfo.setContent(params[0].getContent());
                dInfo.setDailyDate(params[0].getDailyDate());
                dInfo.attids=params[0].attids;

                params[0].setUserId(xmpp.getUserId());

                DailyPacket packet = new DailyPacket();
                packet.setType(IQ.IqType.SET);
                packet.setDailyId(params[0].getDailyId());
                packet.setDailies(dInfo);

                // The packet-id filter limits the collector to this request's reply; it is
                // cancelled after the wait whether or not a reply came.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                IQ response = null;
                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                // A null reply means the wait timed out. The local row is updated only after a
                // non-error reply arrives.
                if (response == null || response.getType() == IQ.IqType.ERROR) {

                    isOk = false;
                } else {
                    DailyPacket resultPacket = (DailyPacket) response;
                    // 保存成功 修改数据库
                    IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
                    dailyProvider.updateDaily(params[0]);
                    isOk = true;
                }

            }
            return isOk;
        }
    }


    /**
     * Only afterTextChanged does work: it re-checks whether saving is allowed after each edit of
     * the type text.
     */
    private class OnTextCahangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkCanSave();
        }

    }
}
