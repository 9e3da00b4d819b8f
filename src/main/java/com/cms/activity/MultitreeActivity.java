/*
 * Lets the user pick work projects from a tree that is loaded level by level from the server, and
 * returns the picks to the calling activity. The top-level categories come from one request at
 * start. Tapping a node makes the adapter report which level to fetch, and the children are
 * appended to the shared flat node list. After each load the list is indexed by ID and sorted into
 * tree order, so the adapter, which holds the same list and map, can draw it. Selections arrive
 * through the adapter's listener and are kept in projectInfos, which the header's next button
 * returns as the activity result.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.mulittree.CategoryBean;
import com.cms.adapter.mulittree.ProjectBean;
import com.cms.adapter.mulittree.TreeAdapter;
import com.cms.adapter.mulittree.TreePoint;
import com.cms.adapter.mulittree.TreeUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MultitreeActivity extends Activity {

    /**
     * Intent extra key used both to receive the preselected projects and to return the final
     * selection.
     */
    public static final String INTENT_PORJECT_LIST = "projects";
    private TreeAdapter adapter;
    Context context = this;
    Param param;

    private ListView listView;
    private EditText et_filter;
    Button btn_clear;
    private TextView noResult_tv;
    private UIHeaderBarView mHeader;

    /**
     * Flat list of every loaded node, shared with the adapter; updateData keeps it sorted so that
     * each child follows its parent.
     */
    private List<TreePoint> pointList = new ArrayList<>();
    /**
     * Index of pointList by node ID, shared with the adapter and refilled from pointList in
     * updateData; the sort and the level lookups read parents from it.
     */
    private HashMap<String, TreePoint> pointMap = new HashMap<>();

    /**
     * When false, each new pick replaces the earlier one in projectInfos.
     */
    boolean multi = true;
    /**
     * Current selection; init replaces it with the intent extra, so it can be null until the first
     * pick.
     */
    ArrayList<TaskProjectInfo> projectInfos = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Order matters: init looks up views in the layout set here, and addListener uses the list
        // view and filter field that init assigns.
        setContentView();
        init();
        addListener();


    }

    public void setContentView() {
        setContentView(R.layout.activity_multitree);

        noResult_tv = (TextView) findViewById(R.id.noResult_tv);

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("工作事项");
        //返回按钮
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultitreeActivity.this.finish();
            }
        });

        // Returns the current selection with RESULT_OK in both branches, including when it is null
        // or empty.
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (projectInfos != null && projectInfos.size() > 0) {
                    intent.putParcelableArrayListExtra(INTENT_PORJECT_LIST, projectInfos);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    intent.putParcelableArrayListExtra(INTENT_PORJECT_LIST, projectInfos);
                    setResult(Activity.RESULT_OK, intent);
                }

                finish();
            }
        });
    }

    public void init() {
        // Preselected projects from the caller; null if the extra is absent.
        projectInfos = getIntent().getParcelableArrayListExtra(INTENT_PORJECT_LIST);
        // Defaults to multi-select when the caller does not pass the flag.
        multi = getIntent().getBooleanExtra("multi", true);

        // The adapter holds the same list and map instances, so later additions made here appear
        // after notifyDataSetChanged.
        adapter = new TreeAdapter(this, pointList, pointMap);
        adapter.setMulti(multi);

        adapter.setOnSelectListener(new TreeAdapter.OnSelectListener() {
            @Override
            public void onSelectedListener(String name, int rank, int categoryid, int projectid, boolean isSelected) {
                if (isSelected) {
                    TaskProjectInfo tp = new TaskProjectInfo();
                    tp.setProjectid(projectid + "");
                    tp.setProjecttitle(name);

                    if (projectInfos == null) {
                        projectInfos = new ArrayList<TaskProjectInfo>();
                    }
                    // Single mode keeps at most one entry by clearing first; multi mode skips a
                    // pick already in the list according to TaskProjectInfo.equals.
                    if(!multi){
                        projectInfos.clear();
                        projectInfos.add(tp);
                    }else{
                        if(!projectInfos.contains(tp))
                        projectInfos.add(tp);
                    }
                } else {
                    // Deselection removes the entries that match this project id.
                    deleteFromProjectList(projectid + "");
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        et_filter = (EditText) findViewById(R.id.et_filter);

        //第一次加载数据
        getCategories();

        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelect();
            }
        });
    }

    /**
     * Empties the selection both here and in the adapter's own state, then redraws.
     */
    private void clearSelect() {
        if (projectInfos != null && projectInfos.size() > 0)
            projectInfos.clear();
        adapter.clearAllSelect();
        adapter.notifyDataSetChanged();
        Toast.makeText(context, "所选工作事项已清空", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a probe carrying only the project id and removes every entry equal to it; removal
     * goes through the iterator so the list can shrink during the loop. Does nothing on a null or
     * empty list.
     */
    private void deleteFromProjectList(String projectid) {
        if (projectInfos != null && projectInfos.size() > 0)
            for (Iterator<TaskProjectInfo> iterator = projectInfos.iterator(); iterator.hasNext();
                    ) {
                TaskProjectInfo taskProjectInfo = new TaskProjectInfo();
                taskProjectInfo.setProjectid(projectid);
                TaskProjectInfo next = iterator.next();
                if (taskProjectInfo.equals(next)) {
                    iterator.remove();
                }
            }
    }

    //默认的顶级节点类别
    private void getCategories() {
        // Fetches the top-level categories as one page of up to 2000; each becomes a root node
        // under parent id "0", with its category id as node ID.
        String url = "/api/work/project/categories";
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size", "2000");

        NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                ArrayList<CategoryBean> categoryArrayList = new ArrayList<>();

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                JSONArray jas = res.getJSONArrayData("data");
                // A response without a data array ends here without showing the empty-result text.
                if (jas == null)
                    return;

                List<CategoryBean> result = JSONArray.parseArray(jas.toJSONString(), CategoryBean.class);
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        CategoryBean bean = result.get(i);
                        TreePoint treePoint = new TreePoint(bean.getCategoryid() + "", bean.getName(), "0", "0", Integer.parseInt(bean.getCategoryid()), bean.getCategoryid(), true);
                        pointList.add(treePoint);
                    }
                    //添加树结构数据
                    updateData();
                } else {
                    // An empty or unparsable list shows the no-result text instead.
                    noResult_tv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
            }
        });

    }


    /**
     * Loads the children of a tapped node: type "category" fetches the projects of a category, and
     * type "project" fetches the child projects of a project within its category. Returns early if
     * the type or the category id is empty; any other type leaves the URL empty.
     */
    private void getChildCategories(final String type, final String categeryId, final String projectid, final String PARENTID) {
        String url = "";
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(categeryId)) {
            return;
        }
        // Throws NumberFormatException if the category id is not numeric.
        int categeryid = Integer.parseInt(categeryId);
        if (type.equals("category")) {
            url = "/api/work/project/" + categeryid;
        } else if (type.equals("project")) {
            url = "/api/work/project/" + categeryid + "/" + projectid + "/childs";
        }


        HashMap<String, String> params = new HashMap<>();
        // Only the first page of up to 100 children is requested.
        params.put("page", "1");
        params.put("size", "100");


        NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                ArrayList<ProjectBean> projectArrayList = new ArrayList<>();

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                JSONArray jas = res.getJSONArrayData("data");
                List<ProjectBean> result = jas == null ? null : JSONArray.parseArray(jas.toJSONString(), ProjectBean.class);

                Log.i("", "" + (result == null ? 0 : result.size()));
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        ProjectBean bean = result.get(i);
                        // Counts the nodes whose project id differs from this one; only when every
                        // node differs is the project new. For example, with 5 nodes and one match
                        // the count is 4, which is below 5, so the project is skipped and a second
                        // tap on the same parent adds nothing twice.
                        int teampSum = 0;
                        for (int j = 0; j < pointList.size(); j++) {
                            if (!pointList.get(j).getProjectId().equals(bean.getProjectid() + "")) {
                                teampSum++;
                            }
                        }
                        if (teampSum >= pointList.size()) {
                            //判断itme是否在已选列表中
                            boolean isSelect = isSelect(bean.getProjectid(), projectInfos);
                            if (type.equals("category")) {
                                // Node ID is the project id plus 1000, so project 7 becomes "1007"
                                // rather than reusing category id "7" as a pointMap key; its
                                // parent is the tapped category.
                                TreePoint treePoint = new TreePoint(
                                        (bean.getProjectid() + 1000) + "", bean.getTitle(),
                                        categeryId + "", "0", i,
                                        bean.getCategoryid() + "", bean.getProjectid() + "", bean.getRank() + "",
                                        false, isSelect);
                                pointList.add(treePoint);
                            } else if (type.equals("project")) {
                                // Same node shape, but the parent is the PARENTID that the adapter
                                // supplies for the tapped project.
                                TreePoint treePoint = new TreePoint(
                                        (bean.getProjectid() + 1000) + "",
                                        bean.getTitle(), PARENTID + "", "0",
                                        i, bean.getCategoryid() + "",
                                        bean.getProjectid() + "", bean.getRank() + "", false,
                                        isSelect);
                                pointList.add(treePoint);
                            }
                        }
                    }
                }
                // Runs even when nothing new was added, re-indexing and re-sorting the whole list.
                updateData();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Tells whether a loaded project was preselected by probing the list with a TaskProjectInfo
     * that holds only its id; false for a null or empty list.
     */
    private boolean isSelect(int projectid, ArrayList<TaskProjectInfo> projectInfos) {
        boolean isSelect = false;

        if (projectInfos != null && projectInfos.size() > 0) {
            TaskProjectInfo tp = new TaskProjectInfo();
            tp.setProjectid(projectid + "");
            if (projectInfos.contains(tp))
                isSelect = true;
        }
        return isSelect;
    }

    /**
     * Plain holder of name, rank, category id and project id, all starting empty or zero.
     */
    class Param {
        public String name = "";
        public int rank = 0;
        public int categoryid = 0;
        public int projectid = 0;
    }

    public void addListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter decides from the tapped row what to load and calls back with its
                // type, ids and parent id; this callback always returns 0.
                adapter.onItemClick(position, new TreeAdapter.OnItemClickListener() {
                    @Override
                    public int onClickListener(String type, String categeryid, String projectid, String PARENTID) {

                        getChildCategories(type, categeryid, projectid, PARENTID);
                        return 0;
                    }
                });
            }
        });


        et_filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit passes the whole current text to the adapter as the filter keyword.
                searchAdapter(s);
            }
        });
    }

    private void searchAdapter(Editable s) {
        adapter.setKeyword(s.toString());
    }

    /**
     * Re-indexes every node by ID, sorts pointList into tree order and redraws; called after each
     * load because new nodes arrive unordered at the end of the list.
     */
    private void updateData() {
        for (TreePoint treePoint : pointList) {
            pointMap.put(treePoint.getID(), treePoint);
        }
        // Puts each parent before its children and siblings in display order. Nodes on the same
        // level under one parent compare by display order, and under different parents by
        // comparing their parents. A deeper node is compared through its parent with the shallower
        // one, and stays after it when that node is its own parent.
        Collections.sort(pointList, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint treePoint, TreePoint t1) {
                int result = 1;
                // 按层级排序，同一父节点下按显示顺序排序
                int llevel = TreeUtils.getLevel(treePoint, pointMap);
                int rlevel = TreeUtils.getLevel(t1, pointMap);


                if (llevel == rlevel) {
                    if (treePoint.getPARENTID().equals(t1.getPARENTID())) {
                        // Equal display orders yield -1, so this comparator never returns 0.
                        result = treePoint.getDISPLAY_ORDER() <= t1.getDISPLAY_ORDER() ? -1 : 1;
                    } else {
                        TreePoint ltreePoint = TreeUtils.getTreePoint(treePoint.getPARENTID(), pointMap);
                        TreePoint rtreePoint = TreeUtils.getTreePoint(t1.getPARENTID(), pointMap);
                        result = compare(ltreePoint, rtreePoint);
                    }
                } else if (llevel > rlevel) {
                    // When the shallower node is this node's parent, result stays 1 and the child
                    // sorts after it; otherwise it climbs one level on the deeper side and
                    // compares again.
                    if (!treePoint.getPARENTID().equals(t1.getID())) {
                        TreePoint lreasonTreePoint = TreeUtils.getTreePoint(treePoint.getPARENTID(), pointMap);
                        result = compare(lreasonTreePoint, t1);
                    }
                } else {
                    // Mirror case with the right node deeper: if it is a child of the left node,
                    // the left one comes first.
                    if (t1.getPARENTID().equals(treePoint.getID())) {
                        result = -1;
                    } else {
                        TreePoint rreasonTreePoint = TreeUtils.getTreePoint(t1.getPARENTID(), pointMap);
                        result = compare(treePoint, rreasonTreePoint);
                    }
                }
                return result;

            }
        });
        // Tells the shared adapter that the list has changed.
        adapter.notifyDataSetChanged();
    }
}
