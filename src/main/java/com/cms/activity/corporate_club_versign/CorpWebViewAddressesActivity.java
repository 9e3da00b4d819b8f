/*
 * Shows a fixed list of named entries as a checkbox list and returns the picked entries to the
 * caller. The caller may pass comma-separated ids in the "ids" extra to preselect entries.
 * onCreate reads the extras, initView attaches a MonthAdapter and starts LoadTask, and LoadTask
 * parses the address field off the UI thread. Its onPostExecute fills the adapter, then maps the
 * incoming ids to list positions. Selection lives only in the adapter's position-keyed map, which
 * confirm reads to build the "ids" and "names" result extras with RESULT_OK.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorpWebViewAddressesActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private ListView month_ll;
    private MonthAdapter monthAdapter;
    private MainType mainType;

    /**
     * Raw comma-separated ids from the "ids" extra; when null or empty, onPostExecute skips
     * setValues and nothing is preselected.
     */
    private String months;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitywebview_types);
        mainType = MainType.getObj();
        months = getIntent().getStringExtra("ids");
        title = getIntent().getStringExtra("title");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        month_ll = (ListView) findViewById(R.id.month_ll);
        monthAdapter = new MonthAdapter(this);
        this.month_ll.setAdapter(monthAdapter);
        // Preselection must wait for this task, because getPosition searches the adapter list, and
        // that list is empty until onPostExecute calls setList.
        new LoadTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns each id token into a list position and marks it selected. For example, "2,5" gives
     * positions 1 and 4, because id n sits at index n-1 in address; ids with no match return -1
     * and are dropped.
     */
    private void setValues() {
        List<Integer> ps = new ArrayList<Integer>();
        String[] ids = months.split(",");
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                int p = getPosition(ids[i]);
                if (p >= 0) {
                    ps.add(p);
                }
            }
        }
        this.monthAdapter.setSelecteds(ps);
    }

    private int getPosition(String value) {
        List<JSONObject> mds = this.monthAdapter.getList();
        for (int i = 0; i < mds.size(); i++) {
            // Each token must be a plain integer, or Integer.parseInt throws
            // NumberFormatException; the first entry whose "id" matches wins.
            if (mds.get(i).optInt("id") == Integer.parseInt(value)) {
                return i;
            }
        }
        return -1;
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                CorpWebViewAddressesActivity.this.finish();
                // No setResult is called on this path, so the caller receives Activity's default
                // RESULT_CANCELED.
                overridePendingTransition(R.anim.none,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                confirm();
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });

        month_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A row tap works as single choice: clearing first means setSelected always adds
                // this position, and confirm then closes the screen at once.
                monthAdapter.clearSelected();
                monthAdapter.setSelected(position);
                confirm();
            }
        });
    }

    /**
     * Joins the id and name of every selected position into two comma lists and trims the last
     * comma. For positions {1,4} this gives ids "2,5" with the matching names; an empty selection
     * returns "" for both. Order follows the HashMap key iteration, not the list order.
     */
    private void confirm() {
        StringBuffer sb = new StringBuffer();
        StringBuffer sbtxts = new StringBuffer();
        HashMap<Integer, Boolean> selected = this.monthAdapter.getSelected();
        Set<Integer> keys = selected.keySet();
        for (Integer p : keys) {
            JSONObject md = monthAdapter.getItem(p);
            sb.append(md.optInt("id")).append(",");
            sbtxts.append(md.optString("name")).append(",");
        }
        String str = "", ws = "";
        if (sb.length() > 0) {
            str = sb.substring(0, sb.length() - 1);
            ws = sbtxts.substring(0, sbtxts.length() - 1);
        }
        Intent i = new Intent();
        i.putExtra("ids", str);
        i.putExtra("names", ws);
        setResult(RESULT_OK, i);
        CorpWebViewAddressesActivity.this.finish();
    }

    class LoadTask extends AsyncTask<String, Void, List<JSONObject>> {
        String content;
        String title;
        String attids;
        private CProgressDialog dialog;
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up until onPostExecute dismisses it, which covers the
            // parse time.
            dialog = new CProgressDialog(CorpWebViewAddressesActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<JSONObject> result) {
            dialog.dismiss();
            if (result != null) {
                monthAdapter.setList(result);
                if (!Util.isNullOrEmpty(months)) {
                    setValues();
                }
                monthAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<JSONObject> doInBackground(String... params) {
            List<JSONObject> jos = new ArrayList<JSONObject>();
            try {
                JSONArray jas = new JSONArray(address);
                if (jas != null) {
                    for (int i = 0; i < jas.length(); i++) {
                        jos.add(jas.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jos;
        }
    }

    /**
     * Selection is kept by list position, not by id. The Boolean value is always true; only the
     * presence of a key counts.
     */
    class MonthAdapter extends BaseAdapter<JSONObject, MonthAdapter.MonthHolder> {
        private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

        public MonthAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            // Each call inflates a new row and stores a MonthHolder in its tag for fillView to
            // use.
            View view = mInflater.inflate(
                    R.layout.activity_subject_types_item, null);
            MonthHolder holder = new MonthHolder();
            holder.content_ll = (RelativeLayout) view
                    .findViewById(R.id.content_ll);
            holder.day_tv = (TextView) view.findViewById(R.id.day_tv);
            holder.checked_cb = (CheckBox) view
                    .findViewById(R.id.checked_cb);
            view.setTag(holder);
            return view;
        }

        public void clearSelected() {
            selected.clear();
        }

        /**
         * Toggles one position: removes the key if it is present, otherwise adds it, then redraws
         * the list.
         */
        public void setSelected(int position) {
            if (selected.containsKey(position)) {
                selected.remove(position);
            } else {
                selected.put(position, true);
            }
            notifyDataSetChanged();
        }

        public HashMap<Integer, Boolean> getSelected() {
            return selected;
        }

        /**
         * Adds to the existing selection without clearing it, so repeated calls merge their
         * positions.
         */
        public void setSelecteds(List<Integer> positions) {
            for (Integer i : positions) {
                selected.put(i, true);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void fillView(final MonthHolder holder, JSONObject info,
                                final int position) {
            // The listener is rebound on every fill so it captures this row's position. Clicking
            // the checkbox only toggles and does not finish, unlike a row tap.
            holder.checked_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                }
            });
            holder.day_tv.setText(info.optString("name"));
            // The checked state is set from the map on every bind, in both branches, so a reused
            // view never keeps a stale check.
            if (selected.containsKey(position))
                holder.checked_cb.setChecked(true);
            else
                holder.checked_cb.setChecked(false);
        }

        public class MonthHolder {
            RelativeLayout content_ll;
            TextView day_tv;
            CheckBox checked_cb;
        }
    }

    /**
     * JSON array of 35 objects with ids 1 to 35 in ascending order; getPosition and setValues
     * depend on each id sitting at index id-1.
     */
    String address = "[ { \"id\": 1, \"name\": \"安徽\" }, { \"id\": 2, \"name\": \"北京\" }, { \"id\": 3, \"name\": \"福建\" }, { \"id\": 4, \"name\": \"甘肃\" }, { \"id\": 5, \"name\": \"广东\" }, { \"id\": 6, \"name\": \"广西\" }, { \"id\": 7, \"name\": \"贵州\" }, { \"id\": 8, \"name\": \"海南\" }, { \"id\": 9, \"name\": \"河北\" }, { \"id\": 10, \"name\": \"河南\" }, { \"id\": 11, \"name\": \"黑龙江\" }, { \"id\": 12, \"name\": \"湖北\" }, { \"id\": 13, \"name\": \"湖南\" }, { \"id\": 14, \"name\": \"吉林\" }, { \"id\": 15, \"name\": \"江苏\" }, { \"id\": 16, \"name\": \"江西\" }, { \"id\": 17, \"name\": \"辽宁\" }, { \"id\": 18, \"name\": \"内蒙古\" }, { \"id\": 19, \"name\": \"宁夏\" }, { \"id\": 20, \"name\": \"青海\" }, { \"id\": 21, \"name\": \"山东\" }, { \"id\": 22, \"name\": \"山西\" }, { \"id\": 23, \"name\": \"陕西\" }, { \"id\": 24, \"name\": \"上海\" }, { \"id\": 25, \"name\": \"四川\" }, { \"id\": 26, \"name\": \"天津\" }, { \"id\": 27, \"name\": \"西藏\" }, { \"id\": 28, \"name\": \"香港\" }, { \"id\": 29, \"name\": \"新疆\" }, { \"id\": 30, \"name\": \"云南\" }, { \"id\": 31, \"name\": \"浙江\" }, { \"id\": 32, \"name\": \"重庆\" }, { \"id\": 33, \"name\": \"澳门\" }, { \"id\": 34, \"name\": \"台湾\" }, { \"id\": 35, \"name\": \"海外\" }];";

    String title;

}
