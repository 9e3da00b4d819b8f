/*
 * Collects filters for an advanced search and passes them to MingluSearchResultActivity. onCreate
 * binds the views, starts three asynchronous GET requests that fill the orgs, types and natures
 * lists, and then attaches click listeners. Each picker writes a label into its TextView, and most
 * also save an id or value in a field. search reads those fields and the free-text inputs, copies
 * only the non-empty ones into a MingluSearchParams, and starts the result screen with it as the
 * "params" extra. The org, type and nature pickers read the lists filled by the requests, so they
 * do nothing until the matching response has arrived with a positive code.
 */
package com.cms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.widget.UICityPopwindow;
import com.cms.activity.sea.widget.UIOrgindustryPopwindow;
import com.cms.adapter.bean.EnterpriTypeItem;
import com.cms.adapter.bean.EnterpriseNatureItem;
import com.cms.adapter.bean.Org;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MingluSearchAdvanceActivity extends BaseFragmentActivity {
    /**
     * Last pair confirmed in the industry popup. search reads its id whenever industry_et shows
     * text.
     */
    UIOrgindustryPopwindow.NamePair industryNp;
    /**
     * natureId, distId, sex, typeId and danweiId are strings set by the pickers. They stay null
     * until a choice is made, and search skips any that are empty.
     */
    String natureId;
    private String distId;
    private String sex;
    /**
     * Held in a field so the hobby dialog's button listeners can dismiss it. It is replaced each
     * time showMutilAlertDialog runs.
     */
    AlertDialog alertDialog3;
    /**
     * Reused buffer for building the hobby string. It is cleared at the start of each confirm, so
     * results never pile up across openings.
     */
    StringBuffer sbAihao = new StringBuffer();
    String typeId;
    String danweiId;
    String address;
    String aihao;
    /**
     * These start empty and each is replaced wholesale by its network callback. A list's index
     * also serves as the menu id in its picker, so the picker's callback looks the entry up by
     * that id.
     */
    List<Org> orgs = new ArrayList<>();
    List<EnterpriTypeItem> types = new ArrayList<>();
    List<EnterpriseNatureItem> natures = new ArrayList<>();
    View view;
    EditText search_keyword,enterprisename_et,duty_et,age_start_et,age_end_et;
    TextView danwei_et,address_et,industry_et,type_et,nature_et
            ,sex_et,xueli_et,aihao_et,dist_et;
    Button search_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minglu_search_advance);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // The root view anchors both popup windows at the bottom of the screen, and it is passed
        // to the hobby dialog.
        view = findViewById(R.id.rootView);
        search_keyword = (EditText) findViewById(R.id.search_keyword2);

        danwei_et = (TextView) findViewById(R.id.danwei_et);
        address_et = (TextView) findViewById(R.id.address_et);
        enterprisename_et = (EditText) findViewById(R.id.enterprisename_et);
        industry_et = (TextView) findViewById(R.id.industry_et);
        type_et = (TextView) findViewById(R.id.type_et);
        nature_et = (TextView) findViewById(R.id.nature_et);
        duty_et = (EditText) findViewById(R.id.duty_et);
        sex_et = (TextView) findViewById(R.id.sex_et);
        xueli_et = (TextView) findViewById(R.id.xueli_et);
        aihao_et = (TextView) findViewById(R.id.aihao_et);
        dist_et = (TextView) findViewById(R.id.dist_et);
        age_start_et = (EditText) findViewById(R.id.age_start_et);
        age_end_et = (EditText) findViewById(R.id.age_end_et);

        search_btn = (Button) findViewById(R.id.search_btn);

    }
    /**
     * The three requests run independently, and their responses may arrive in any order.
     */
    private void initData(){
        //获取单位列表
        getDanweiList();
        //获取企业类型
        getEnterpriseTypeList();
        //获取企业性质
        getEnterpriseNatureList();
    }
    /**
     * Sends size=100 as a request parameter. Only onSuccess is overridden, so a failed request
     * leaves natures as it was.
     */
    private void getEnterpriseNatureList() {
        NetManager netManager = new NetManager(getApplicationContext());
        String url;
        HashMap<String, String> params;
        url = "/api/leader/users/get/enterprise/naturelist";
        params = new HashMap<>();
        params.put("size", 100 + "");
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                // The list is replaced only when the parsed code is positive; for zero or a
                // negative code the previous list, empty at first, is kept.
                if (code > 0) {
                    JSONArray jas = res.getJSONArrayData("data");
                    natures =
                            res.toList(jas, EnterpriseNatureItem.class);
                }

            }
        });
    }
    /**
     * Same flow as the nature request, but it fills types from the data array.
     */
    private void getEnterpriseTypeList() {
        NetManager netManager = new NetManager(getApplicationContext());
        String url;
        HashMap<String, String> params;
        url = "/api/leader/users/get/enterprise/typeslist";
        params = new HashMap<>();
        params.put("size", 100 + "");
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                if (code > 0) {
                    JSONArray jas = res.getJSONArrayData("data");
                    types =
                            res.toList(jas, EnterpriTypeItem.class);

                }

            }
        });
    }
    /**
     * Same flow again, filling orgs. selectDanwei then uses each Org's name for the label and its
     * org id for the filter.
     */
    private void getDanweiList() {
        NetManager netManager = new NetManager(getApplicationContext());
        String url;
        HashMap<String, String> params;
        url = "/api/leader/users/get/orglist";
        params = new HashMap<>();
        params.put("size", 100 + "");
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                if (code > 0) {

                    JSONArray jas = res.getJSONArrayData("data");
                    orgs =
                            res.toList(jas, Org.class);
                }

            }
        });

    }
    /**
     * Each label TextView opens its own picker. Those labels are filled by selection, not by
     * typing; the button builds the query and opens the results.
     */
    private void initEvent() {

        danwei_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDanwei();
            }
        });

        address_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });

        industry_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndustry();
            }
        });

        type_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType();
            }
        });

        nature_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNature();
            }
        });


        sex_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex();
            }
        });

        xueli_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectXueli();
            }
        });

        aihao_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAihao();
            }
        });

        dist_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDist();
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

    }

    /**
     * Builds an explicit intent to the result screen. Each filter is set only when its source is
     * non-empty. For example, if the keyword is blank and the second sex entry was picked, only
     * sex "1" is set.
     */
    private void search() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),MingluSearchResultActivity.class);

        MingluSearchParams params  = new MingluSearchParams();
        // TextUtils.isEmpty does not trim, so a keyword of only spaces still counts as present and
        // is sent as typed.
        if(!TextUtils.isEmpty(search_keyword.getText())){
            params.setKeyword(search_keyword.getText().toString());
        }

        if(!TextUtils.isEmpty(danweiId)){
            params.setOrgid(danweiId);
        }
        if(!TextUtils.isEmpty(address)){
            params.setCurrentaddress(address);
        }
        if(!TextUtils.isEmpty(enterprisename_et.getText().toString())){
            params.setEnterprisename(enterprisename_et.getText().toString());
        }
        // Presence is tested on the label text, while the value comes from industryNp, which
        // selectIndustry assigns in the same callback that sets the label.
        if(!TextUtils.isEmpty(industry_et.getText().toString())){
            params.setEnterpriseindustryid(industryNp.id+"");
        }
        if(!TextUtils.isEmpty(typeId)){
            params.setEnterprisetypeid(typeId);
        }
        if(!TextUtils.isEmpty(natureId)){
            params.setEnterprisenatureid(natureId);
        }
        if(!TextUtils.isEmpty(duty_et.getText().toString())){
            params.setDuties(duty_et.getText().toString());
        }
        if(!TextUtils.isEmpty(sex)){
            params.setSex(sex);
        }
        // The age bounds are passed through as typed strings; nothing here parses them or checks
        // that start is below end.
        if(!TextUtils.isEmpty(age_start_et.getText().toString())){
            params.setStartage(age_start_et.getText().toString());
        }
        if(!TextUtils.isEmpty(age_end_et.getText().toString())){
            params.setEndage(age_end_et.getText().toString());
        }
        // Education is sent as the displayed label itself, because selectXueli saves no id.
        if(!TextUtils.isEmpty(xueli_et.getText().toString())){
            params.setEducation(xueli_et.getText().toString());
        }
        if(!TextUtils.isEmpty(aihao)){
            params.setHobby(aihao);
        }

        // Maps the menu id from selectDist to a start/end pair of strings. For example, "3" gives
        // start "100000" and end "300000". Any other value sets neither bound.
        if(!TextUtils.isEmpty(distId)){
            if(distId.equals("0")){
                params.setStartlocation("0");
                params.setEndlocation("1000");
            }else if(distId.equals("1")){
                params.setStartlocation("1000");
                params.setEndlocation("10000");
            }else if(distId.equals("2")){
                params.setStartlocation("10000");
                params.setEndlocation("100000");
            }else if(distId.equals("3")){
                params.setStartlocation("100000");
                params.setEndlocation("300000");
            }else if(distId.equals("4")){
                params.setStartlocation("300000");
                params.setEndlocation("500000");
            }else if(distId.equals("5")){
                params.setStartlocation("500000");
                params.setEndlocation("1000000");
            }
        }
        // An object passed to putExtra must be Serializable or Parcelable, so MingluSearchParams
        // is one of those for this call to compile.
        intent.putExtra("params",params);
        startActivity(intent);

    }

    private void selectAihao() {
        showMutilAlertDialog(view);
    }
    /**
     * items and checked are local, so each opening starts with nothing checked and does not
     * restore the previous choice. The stored aihao is overwritten only on confirm.
     */
    public void showMutilAlertDialog(View view) {
        final String[] items=new String[]{"时尚","美女","电影","电视剧","音乐","综艺","动漫","游戏","星座","搞笑","情感两性","运动健身","体育"
                ,"萌宠","美食","旅游","摄影","历史","军事","科学","数码","收藏","视频"};
        AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
        alertBuilder.setTitle("爱好" );
        // This array is shared by the item listener and the confirm button. Passing it to
        // setMultiChoiceItems also sets the initial check state, which is all false.
        final boolean[] checked = new boolean[items.length];
        alertBuilder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b)
            {
                // Records the item's state. On confirm, each checked item is appended with a
                // leading comma. For example, checking 电影 and 音乐 gives ",电影,音乐".
                checked[i] = b;
            }
        });
        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Resetting the length to zero drops the last confirm's text before rebuilding. If
                // nothing is checked, aihao becomes empty and search leaves hobby unset.
                sbAihao.setLength(0);
                for (int k = 0; k < items.length; k++) {
                    if (checked[k]) sbAihao.append(",").append(items[k]);
                }
                aihao = sbAihao.toString();
                aihao_et.setText(aihao);
                alertDialog3.dismiss();

            }
        });
        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog3.dismiss();
            }
        });
        // The dialog is stored before show so that both button listeners can reach it through the
        // field.
        alertDialog3=alertBuilder.create();
        alertDialog3.show();

    }
    /**
     * The menu ids 0 to 5 must match the branches in search. Reordering or adding entries here
     * needs the same change there.
     */
    private void selectDist() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0,"0-1公里"));
        menus.add(new DialogUtils.Menu(1,"1-10公里"));
        menus.add(new DialogUtils.Menu(2,"10-100公里"));
        menus.add(new DialogUtils.Menu(3,"100-300公里"));
        menus.add(new DialogUtils.Menu(4,"300-500公里"));
        menus.add(new DialogUtils.Menu(5,"500-1000公里"));
        DialogSingleChoice.getInstance("与我之间的距离",
                menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                      dist_et.setText(obj.name);
                      // The int id becomes its decimal string, for example 4 becomes "4", which
                      // search then compares to its string constants.
                      distId = obj.id+"";
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }
    /**
     * Only the label is saved; search later reads it back from xueli_et.
     */
    private void selectXueli() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0,"小学"));
        menus.add(new DialogUtils.Menu(1,"初中"));
        menus.add(new DialogUtils.Menu(2,"高中"));
        menus.add(new DialogUtils.Menu(3,"大专"));
        menus.add(new DialogUtils.Menu(4,"本科"));
        menus.add(new DialogUtils.Menu(5,"研究生"));
        DialogSingleChoice.getInstance("学历",
                menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        xueli_et.setText(obj.name);
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }
    /**
     * The id is saved as "0" or "1" for the two entries, and that string is what search sends.
     */
    private void selectSex() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0,"男"));
        menus.add(new DialogUtils.Menu(1,"女"));
        DialogSingleChoice.getInstance("性别",
                menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        sex_et.setText(obj.name);
                        sex = obj.id+"";
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }
    /**
     * Returns without showing a dialog while natures is empty, which happens before the response
     * arrives, after a non-positive code, or after a failed request.
     */
    private void selectNature() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        if(natures==null||natures.size()==0){
            return;
        }
        for(int i=0;i<natures.size();i++){
            // The menu id is the list index. For example, the third nature gets id 2, and the
            // callback reads natures.get(2) for both the name and the nature id.
            menus.add(new DialogUtils.Menu(i,natures.get(i).getEnterpriseNatureName()));
        }
        DialogSingleChoice.getInstance("所在企业性质",
                menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        nature_et.setText(natures.get(obj.id).getEnterpriseNatureName());
                        natureId = natures.get(obj.id).getEnterpriseNatureId()+"";
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }
    /**
     * Same index-as-id pattern as selectNature, over types. typeId holds the type id as a string.
     */
    private void selectType() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        if(types==null||types.size()==0){
            return;
        }
        for(int i=0;i<types.size();i++){
            menus.add(new DialogUtils.Menu(i,types.get(i).getEnterpriseTypeName()));
        }
        DialogSingleChoice.getInstance("所在企业类型",
                menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        type_et.setText(types.get(obj.id).getEnterpriseTypeName());
                        typeId = types.get(obj.id).getEnterpriseTypeId()+"";
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }
    /**
     * Same pattern over orgs. getOrgId's value goes into danweiId unchanged.
     */
    private void selectDanwei() {

        List<DialogUtils.Menu> menus = new ArrayList<>();
        if(orgs==null||orgs.size()==0){
            return;
        }
        for(int i=0;i<orgs.size();i++){
            menus.add(new DialogUtils.Menu(i,orgs.get(i).getOrgname()));
        }
        DialogSingleChoice.getInstance("培训主办单位",
                menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        danwei_et.setText(orgs.get(obj.id).getOrgname());
                        danweiId = orgs.get(obj.id).getOrgId();
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }
    /**
     * A new popup is built on every click and shown at the bottom of the root view. onChanged has
     * an empty body, so only the confirm callback has any effect.
     */
    private void selectIndustry() {
        UIOrgindustryPopwindow citypop = new UIOrgindustryPopwindow(getApplicationContext());
        citypop.setOnIndustryConfirmListener(new UIOrgindustryPopwindow.OnIndustryConfirmListener() {
            @Override
            public void onClick(UIOrgindustryPopwindow.NamePair np) {
                // The pair is saved even when it is null, but the label is updated only for a
                // non-null pair.
                industryNp = np;
                if (np != null)
                    industry_et.setText(np.name);
            }

            @Override
            public void onChanged(String name) {

            }
        });
        citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    /**
     * A new city popup is built on every click. The confirmed pieces are joined into one address
     * string, which search sends unchanged as the current address.
     */
    private void showCityDialog() {
        UICityPopwindow citypop = new UICityPopwindow(getApplicationContext());
        citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {

            @Override
            public void onClick(UICityPopwindow.NamePair provice, UICityPopwindow.NamePair city, String districtName) {
                // The address is accepted if any of the three parts is non-empty. The district
                // name counts toward this check but is not stored.
                if (!Util.isNullOrEmpty(provice.name) || !Util.isNullOrEmpty(city.name)
                        || !Util.isNullOrEmpty(districtName)) {
                    // Joins province and city with a pipe. For example, names "A" and "B" give
                    // "A|B", and the district is dropped.
                    address = provice.name + "|" + city.name;
                    if (!TextUtils.isEmpty(address))
                        address_et.setText( address);
                }
            }

        });
        citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
