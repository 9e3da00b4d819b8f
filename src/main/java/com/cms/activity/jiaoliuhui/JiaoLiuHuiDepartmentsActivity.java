/*
 * Shows the departments attached to one meeting subject and lets a user with role 1 replace them
 * through a multi-select picker, then saves the new set to the server over XMPP. onCreate reads
 * the current list, role and subject from the launching intent, and initView shows the list. The
 * header's next button opens CorpOrgNew2Activity with request code 200. onActivityResult rebuilds
 * departInfos from the picker's map, redraws the list and starts RequestDetailTask. That task
 * sends the comma-joined ids with the subject id and reports the result. The back button hands the
 * current departInfos back to the caller as this activity's result.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpOrgNew2Activity;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JiaoLiuHuiDepartmentsActivity extends BaseFragmentActivity {

    /**
     * ListView that shows one row per department name.
     */
    private ListView month_ll;
    private UIHeaderBarView mHeader;
    private MonthAdapter monthAdapter;
    private String months;
    /**
     * Current department list: seeded from the intent, replaced by each picker result, read by
     * RequestDetailTask on a background thread, and returned on back.
     */
    private ArrayList<ExchangemeetingdepartInfo> departInfos;
    private MainType mainType;
    int moduleid;
    /**
     * Only role 1 gets the next button, so only that role can open the picker and trigger a save.
     */
    private int myrole;
    /**
     * Its id identifies the meeting in the save request, so it must be in the intent whenever a
     * picker result can start RequestDetailTask.
     */
    private SubjectInfoImpl subjectInfoImpl;
    RequestDetailTask task;

    public SparseArray<String>oldRelationDepartsIds=new SparseArray<String>();
    public SparseArray<String>newRelationDepartsIds=new SparseArray<String>();
    String title="";
    StringBuffer sb=new StringBuffer();
    StringBuffer sbs=new StringBuffer();
    /**
     * Request code passed to startActivityForResult; onActivityResult only acts on results
     * carrying this same code.
     */
    private int intent_company_requestCode=200;
    /**
     * Held so RequestDetailTask can show dialogs and send the refresh broadcast from its
     * callbacks.
     */
    Context mContext=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoliuhui_departments);
        mainType=MainType.getObj();
        // If the extra is absent, departInfos stays null and the list starts empty until a picker
        // result arrives.
        departInfos = (ArrayList<ExchangemeetingdepartInfo>) getIntent().getSerializableExtra("departInfos");
        Intent i=getIntent();
        moduleid=i.getIntExtra("moduleid",0);
        myrole=i.getIntExtra("myrole",0);
        subjectInfoImpl=(SubjectInfoImpl)i.getSerializableExtra("subjectInfoImpl");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        if (myrole == 1) {
            // The next button is shown with empty text.
            mHeader.setButtonNextText("");
            mHeader.setButtonNextVisible(true);
        } else {
            mHeader.setButtonNextVisible(false);
        }
        // Picks one of two header titles; the same title is reused, with a prefix, as the picker's
        // title.
        if(mainType!=null&&mainType.isZuzhiOrJulebu()){
             title="参会单位";
        }else{
             title="参会部门";
        }
        mHeader.setTitle(title);
        month_ll = (ListView) findViewById(R.id.month_ll);
        monthAdapter = new MonthAdapter(this);
        if (departInfos != null) {
            monthAdapter.setList(departInfos);
        }
        month_ll.setAdapter(monthAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are cancelled, or that carry another request code, skip all handling and
        // only reach super.
        if (resultCode == RESULT_OK) {
            if (requestCode == intent_company_requestCode) {
                // The picker returns a map keyed by integer, so the rebuilt list follows the map's
                // key iteration order, not the order of selection.
                HashMap<Integer, DepartmentTreeAdapter.DepartInfo> departInfoHashMap = (HashMap<Integer, DepartmentTreeAdapter.DepartInfo>) data.getSerializableExtra("departInfos");
                if (departInfoHashMap != null) {
                    if (departInfos == null) {
                        departInfos = new ArrayList<ExchangemeetingdepartInfo>();
                    }
                    // Cleared first so the picker result replaces the old departments instead of
                    // being appended to them.
                    departInfos.clear();
                    Set<Integer> keys = departInfoHashMap.keySet();
                    Iterator<Integer> it = keys.iterator();
                    while (it.hasNext()) {
                        DepartmentTreeAdapter.DepartInfo di = departInfoHashMap.get(it.next());
                        ExchangemeetingdepartInfo info=new ExchangemeetingdepartInfo();
                        info.departid=di.departId;
                        info.departname=di.departName;
                        departInfos.add(info);
                    }
                    monthAdapter = new MonthAdapter(this);
                    if (departInfos != null) {
                        monthAdapter.setList(departInfos);
                    }
                    month_ll.setAdapter(monthAdapter);
                    monthAdapter.notifyDataSetChanged();
                    // Every accepted picker result starts a new save; the field keeps only the
                    // newest task, so onDestroy cancels only that one.
                    task=new RequestDetailTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    // A null map empties the shown list and sends no request, so the server keeps
                    // its previous departments.
                    monthAdapter = new MonthAdapter(this);
                    if (departInfos != null) {
                        departInfos.clear();
                        monthAdapter.setList(departInfos);
                    }
                    month_ll.setAdapter(monthAdapter);
                    monthAdapter.notifyDataSetChanged();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MonthAdapter extends BaseAdapter<ExchangemeetingdepartInfo,MonthAdapter.MonthHolder>{

        private HashMap<Integer,Boolean>selected=new HashMap<Integer,Boolean>();

        public MonthAdapter(Context context) {
            super(context);

        }
        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_jiaoliuhui_department_item, null);
            MonthHolder holder = new MonthHolder();
            holder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
            holder.day_tv = (TextView) view.findViewById(R.id.day_tv);

            view.setTag(holder);
            return view;
        }

        @Override
        protected void fillView(MonthHolder holder, ExchangemeetingdepartInfo info, int position) {
           // Each row shows only the department name; the id is used only when building the save
           // request.
           holder.day_tv.setText(info.departname);
        }
        public class MonthHolder {
            RelativeLayout content_ll;
            TextView day_tv;
        }
    }

    private void initEvent() {

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                Intent intent=new Intent();
                // Returns the list as it now stands, including any picker changes, whether or not
                // the save succeeded.
                intent.putExtra("departInfos",departInfos);
                setResult(RESULT_OK,
                        intent);
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                Intent intent1 = new Intent();
                intent1.setClass(JiaoLiuHuiDepartmentsActivity.this, CorpOrgNew2Activity.class);
                // Opens the picker in multi-select mode and passes the current list along with it.
                intent1.putExtra("isMutilChecked", true);
                intent1.putExtra("title", "选择" + title);

                intent1.putExtra("type", 0);
                intent1.putExtra("departInfos", departInfos);
                startActivityForResult(intent1, intent_company_requestCode);
            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        if(task!=null){
            // The task is cancelled, and then onCancelled is called directly so a pending
            // collector is cancelled at once and stops the wait for a reply.
            task.cancel(true);
            task.onCancelled();
        }
        super.onDestroy();
    }

    class RequestDetailTask extends AsyncTask<Void,Void,Boolean>
    {
        private PacketCollector collector;
        private String errormsg;
        private CProgressDialog progressDialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The collector is still null at this point, because doInBackground creates it later.
            progressDialog = new CProgressDialog(mContext, collector);
            progressDialog.setMsg(mContext.getResources().getString(R.string.doing));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            progressDialog.dismiss();
            // The result comes from doInBackground: true only when a reply arrived and it is not
            // of error type.
            if (aBoolean)
            {
                DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
            }
            else
            {
                String error = "操作失败";
                // A server error message replaces the generic failure text when one exists; if
                // there is no connection or no reply, errormsg stays null.
                if (!Util.isNullOrEmpty(errormsg))
                {
                    error = errormsg;
                }
                DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, error);
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled()
        {
            if (collector != null)
            {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            XMPPConnection connection = xmpp.getConnection();
            // If there is no connection, or it is not authenticated, nothing is sent and the task
            // returns false.
            if (connection != null && connection.isAuthenticated())
            {
                ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
                packet.setType(IQ.IqType.SET);
                // The filter uses the packet's id and is set up before sending, so only the reply
                // to this request is collected, even if it arrives quickly.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                ExchangeMeetingsInfo requests = new ExchangeMeetingsInfo();
                ExchangeMeetingInfo request = new ExchangeMeetingInfo();
                StringBuffer sbs=new StringBuffer();
                // Joins ids with commas and no trailing comma: ids 3, 7 and 9 give "3,7,9", and an
                // empty list gives "".
                for(int i=0;i<departInfos.size();i++){
                    ExchangemeetingdepartInfo info= departInfos.get(i);
                    sbs.append(info.departid);
                    if(i!=departInfos.size()-1){
                        sbs.append(",");
                    }

                }
                // This flag marks the request as an update of the joining departments.
                requests.setIsJoinDepart(1);
                request.setJoindepartid(sbs.toString());
                request.setId(subjectInfoImpl.getId());
                requests.addRequest(request);
                packet.addItem(requests);
                IQ response = null;
                try
                {
                    connection.sendPacket(packet);
                    // Blocks for at most Smack's reply timeout, and gives null if no reply arrives
                    // in that time.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The collector is cancelled on every path once the wait ends, so it does not
                    // keep receiving packets.
                    if (collector != null)
                    {
                        collector.cancel();
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR)
                {
                    // Tells other screens that listen for this action to reload their request
                    // state.
                    Intent intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
                    mContext.sendBroadcast(intent);
                    return true;
                }
                else if (response != null)
                {
                    // Only an error-type reply reaches here, and its message is shown by
                    // onPostExecute.
                    errormsg = response.getError().getMessage();
                }
            }
            return false;
        }
    }
}
