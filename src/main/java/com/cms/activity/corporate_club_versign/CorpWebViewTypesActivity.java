/*
 * Lets the user pick a club type from a list loaded from the server over XMPP, then returns the
 * chosen type's id and name to the caller. onCreate reads the preselected ids, the title and the
 * enterprise id from the intent, and initView starts LoadTask. LoadTask sends an IQ GET for the
 * club types of that enterprise; when it returns, the list fills MonthAdapter and the preselected
 * ids are turned into row positions. Tapping a row makes it the only selection and calls confirm,
 * which joins the selected ids and names with commas into the result intent and finishes.
 * Selection is held in the adapter as list positions, so it is only meaningful for the list
 * currently loaded.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpClubPacket;
import com.cms.xmpp.packet.model.CorpClubTypeInfo;
import com.cms.xmpp.packet.model.CorpClubTypesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpWebViewTypesActivity extends BaseFragmentActivity
{
    /**
     * Comma-separated type ids from the "ids" extra, such as "3,7". They are used only after
     * loading, to tick the matching rows.
     */
    private String months;
    private MainType mainType;

    /**
     * 自定义Header
     */
    private UIHeaderBarView mHeader;

    private ListView month_ll;
    private MonthAdapter monthAdapter;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitywebview_types);
        mainType = MainType.getObj();
        // This may be null. setValues runs only when Util.isNullOrEmpty reports it non-empty.
        months = getIntent().getStringExtra("ids");
	this.title=getIntent().getStringExtra("title");
        // This defaults to 0 when the extra is absent, and it is sent as the enterprise filter of
        // the type request.
        enterpriseid=getIntent().getIntExtra("enterpriseid", 0);
        initView();
        initEvent();
    }

    String title;
    int enterpriseid;

    private void initView()
    {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        month_ll = (ListView) findViewById(R.id.month_ll);
        monthAdapter = new MonthAdapter(this);
        month_ll.setAdapter(monthAdapter);
        // The request runs on the shared pool. Its list reaches the adapter in onPostExecute, on
        // the UI thread.
        new LoadTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Maps each preselected id to its row and marks those rows selected, dropping ids that are not
     * in the list. For example, months "3,7" over typeids [7, 3, 9] gives positions [1, 0]. It
     * must run after setList, because getPosition scans the adapter's current list.
     */
    private void setValues()
    {
        List<Integer> ps = new ArrayList<Integer>();
        // Each piece must be a plain integer, since getPosition parses it with Integer.parseInt.
        String[] ids = months.split(",");
        if (ids != null && ids.length > 0)
        {
            for (int i = 0; i < ids.length; i++)
            {
                int p = getPosition(ids[i]);
                if (p >= 0)
                {
                    ps.add(p);
                }
            }
        }
        monthAdapter.setSelecteds(ps);
    }

    /**
     * Linear scan that returns the first index whose typeid equals the parsed value, or -1 when
     * none matches.
     */
    private int getPosition(String value)
    {
        List<CorpClubTypeInfo> mds = monthAdapter.getList();
        for (int i = 0; i < mds.size(); i++)
        {
            CorpClubTypeInfo md = mds.get(i);
            if (md.typeid == Integer.parseInt(value))
            {
                return i;
            }
        }
        return -1;
    }

    private void initEvent()
    {
        // Prev closes the screen with a slide-out animation, next returns whatever is currently
        // ticked, and last does nothing.
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener()
        {

            @Override
            public void onButtonPrevClick(View view)
            {
                CorpWebViewTypesActivity.this.finish();
                CorpWebViewTypesActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view)
            {
                confirm();
            }

            @Override
            public void onButtonLastClick(View view)
            {

            }
        });

        month_ll.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // setSelected toggles, so clearing first makes sure the tapped row ends up
                // selected and is the only one.
                monthAdapter.clearSelected();
                monthAdapter.setSelected(position);
                confirm();
            }
        });
    }

    /**
     * Builds parallel comma lists of ids and names in the key order of the selection map, which is
     * a HashMap, not in list order. For example, one selected row with typeid 5 and name "X" gives
     * "5," and "X,", trimmed to "5" and "X". With nothing selected, both extras are empty strings.
     */
    private void confirm()
    {
        StringBuffer sb = new StringBuffer();
        StringBuffer sbtxts = new StringBuffer();
        HashMap<Integer, Boolean> selected = monthAdapter.getSelected();
        Set<Integer> keys = selected.keySet();
        for (Integer p : keys)
        {
            CorpClubTypeInfo md = monthAdapter.getItem(p);
            sb.append(md.typeid).append(",");
            sbtxts.append(md.typename).append(",");
        }
        String str = "";
        String ws = "";
        if (sb.length() > 0)
        {
            str = sb.substring(0, sb.length() - 1);
            ws = sbtxts.substring(0, sbtxts.length() - 1);
        }

        Intent i = new Intent();
        i.putExtra("ids", str);
        i.putExtra("names", ws);
        // The result is RESULT_OK even when no type was chosen.
        setResult(RESULT_OK, i);
        finish();
    }

    class LoadTask extends AsyncTask<String, Void, List<CorpClubTypeInfo>>
    {
        String content;
        String title;
        String attids;

        private CProgressDialog dialog;
        private PacketCollector collector;

        @Override
        protected void onPreExecute()
        {
            // The progress dialog is shown before the request starts and is dismissed in
            // onPostExecute whatever the outcome.
            dialog = new CProgressDialog(CorpWebViewTypesActivity.this,collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<CorpClubTypeInfo> result)
        {
            dialog.dismiss();
            // A null result (no connection, timeout, error reply or no types info) leaves the list
            // empty and nothing preselected.
            if (result != null)
            {
                monthAdapter.setList(result);

                // Preselection happens only after setList, so the ids can be resolved to positions
                // in the new list.
                if (!Util.isNullOrEmpty(months))
                {
                    setValues();
                }
                monthAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<CorpClubTypeInfo> doInBackground(String... params)
        {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // If the connection is not both authenticated and connected after xmppPreExecute,
            // nothing is sent and the task returns null.
            if (xm.isAuthenticated() && xm.isConnected())
            {
                XMPPConnection conn = xm.getConnection();
                CorpClubPacket subjectPacket = new CorpClubPacket();
                subjectPacket.setType(IQ.IqType.GET);
                // The GET carries the isgetclubtype flag and the enterprise id, wrapped in a
                // CorpClubTypesInfo.
                subjectPacket.isgetclubtype = 1;
                CorpClubTypesInfo infos = new CorpClubTypesInfo();
                infos.enterpriseid = enterpriseid;
                subjectPacket.clubTypesInfo = infos;

                // The collector is registered before sending and filters on this packet's id, so
                // only the matching reply is taken and a fast reply is not lost.
                collector = conn.createPacketCollector(
                        new PacketIDFilter(subjectPacket.getPacketID()));
                IQ response = null;
                try
                {
                    conn.sendPacket(subjectPacket);
                    // nextResult waits up to Smack's reply timeout and returns null if nothing
                    // arrives. Exceptions are printed and leave the response null.
                    response = (IQ) collector.nextResult(
                            SmackConfiguration.getPacketReplyTimeout());
                }catch (Exception e)
                {
                    e.printStackTrace();
                }finally {
                    if (collector != null)
                    {
                        // Cancelling in finally unregisters the collector after success, timeout
                        // or exception alike.
                        collector.cancel();
                    }
                }
                // An error IQ is treated like no reply. Otherwise the reply is cast to
                // CorpClubPacket and its types list is returned.
                if (response != null && response.getType() != IQ.IqType.ERROR)
                {
                    subjectPacket = (CorpClubPacket) response;
                    if (subjectPacket.clubTypesInfo != null)
                    {
                        return subjectPacket.clubTypesInfo.types;
                    }
                }
            }
            return null;
        }

    }

    /**
     * Row adapter whose selection is a map from row position to true. A key being present means
     * the row is ticked.
     */
    class MonthAdapter extends BaseAdapter<CorpClubTypeInfo, MonthAdapter.MonthHolder>
    {
        private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

        public MonthAdapter(Context context)
        {
            super(context);
        }

        @Override
        protected View getView(int position)
        {
            // A new row is inflated on every call, and its holder is stored as the row's tag.
            View view = mInflater.inflate(R.layout.activity_subject_types_item, null);
            MonthHolder holder = new MonthHolder();
            holder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
            holder.day_tv = (TextView) view.findViewById(R.id.day_tv);
            holder.checked_cb = (CheckBox) view.findViewById(R.id.checked_cb);

            view.setTag(holder);
            return view;
        }

        public void clearSelected()
        {
            selected.clear();
        }

        /**
         * Toggles the position (removes it if present, adds it otherwise), then redraws the list.
         */
        public void setSelected(int position)
        {
            if (selected.containsKey(position))
            {
                selected.remove(position);
            }
            else
            {
                selected.put(position, true);
            }

            notifyDataSetChanged();
        }

        public HashMap<Integer, Boolean> getSelected()
        {
            return selected;
        }

        /**
         * Adds the positions without clearing existing ones; duplicate positions collapse into one
         * key.
         */
        public void setSelecteds(List<Integer> positions)
        {
            for (Integer i : positions)
            {
                selected.put(i, true);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void fillView(MonthHolder holder, final CorpClubTypeInfo info, final int position)
        {
            // A checkbox click only toggles the row and does not confirm. This lets several rows
            // be ticked before the header's next button returns them all.
            holder.checked_cb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setSelected(position);
                }
            });

            holder.day_tv.setText(info.typename);

            // The checked state is redrawn from the map on each fill, so every row view matches
            // the current selection.
            if (selected.containsKey(position))
            {
                holder.checked_cb.setChecked(true);
            }
            else
            {
                holder.checked_cb.setChecked(false);
            }

        }

        public class MonthHolder
        {
            RelativeLayout content_ll;
            TextView day_tv;
            CheckBox checked_cb;
        }
    }
}
