/*
 * Collects a form of text fields, a city-district picker, a date picker, three checkboxes and a
 * ContentFragment holding free text and attachments, then posts it as one request to the
 * WriteNotifyReceipt endpoint. onCreate reads the notify id from the intent. initView then
 * attaches text watchers, adds the fragment and restores cached field values, and initEvents wires
 * the header buttons and both pickers. While the ACache field is non-null, each watched field and
 * the fragment's text are mirrored into it under keys built from fileName. Submitting checks the
 * required fields in a fixed order, sends the request, and finishes the activity only on a
 * positive result.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.sea.widget.UICityDistrictPopwindow;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectDate;
import com.cms.common.ACache;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements OnContentChangeListener so onContentChange can be called to mirror the fragment's
 * text into the cache.
 */
public class ReplyNotifyNewActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {



	private UIHeaderBarView mHeader;
    private FragmentManager fm;
	private ContentFragment contentFrg;
	/**
	 * Province, city and district last confirmed in the picker; they are assigned only by the
	 * listener in showCityDialog.
	 */
	private UICityDistrictPopwindow.NamePair proviceNp, cityNp,
			districtNp;

	/**
	 * These two fields are filled by pickers rather than typed: the city field by the city popup
	 * and the date field by the date dialog.
	 */
	private TextView zhoushi_et,diaoyanriqi_et;
	/**
	 * Shown once validation passes and dismissed in both onSuccess and onError.
	 */
	private CProgressDialog dialog;
    NetManager netManager;
    private View rootView;

	/**
	 * Sent as notifyId; it stays 0 when the intent carries no such extra.
	 */
	private int	notifyNewId = 0;
    private int corpId;
    private int replyNotifyId;
    private String type;
    /**
     * Prefix for every cache key: field keys append the view's resource id and the fragment key
     * appends "contentFrg".
     */
    private String fileName = "WriteNotifyReceipt";//缓存文件名
    private String dir = "cache";
    /**
     * Every cache read, write and removal is skipped while this is null.
     */
    private ACache aCache;
    /**
     * Relative path handed to NetManager.post together with TAG.
     */
    private String qurl = "/api/Notify/WriteNotifyReceipt";
    String   TAG ="WriteNotifyReceipt";



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The root view is kept so showCityDialog can find the focused child and hide the
        // keyboard.
        rootView = View.inflate(this, R.layout.fragement_reply_edit_new, null);
		setContentView(rootView);
        fm = getSupportFragmentManager();
		Intent intent = getIntent();
		notifyNewId=intent.getIntExtra("notifyNewId", 0);
        type = intent.getStringExtra("type");
        corpId = intent.getIntExtra("corpId", 0);
        replyNotifyId = intent.getIntExtra("replyNotifyId", 0);
        initView();
		initEvents();
	}
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("挂钩联系卡填报");
		zhoushi_et= (TextView) findViewById(R.id.zhoushi_et);
		diaoyanriqi_et= (TextView) findViewById(R.id.diaoyanriqi_et);
		// Watchers are attached before loadFromCache runs, so restoring each field fires
		// onTextChanged and writes the same value back to its key.
		addWatchers();
		Bundle attBundle = new Bundle();
		// The fragment's only argument is intent_from = 11.
		attBundle.putInt("intent_from", 11);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
		//从缓存获取数据
		loadFromCache();

    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View buttonView) {
                finish();
                // Back closes the screen with a slide-out-to-the-right animation in place of the
                // default transition.
                overridePendingTransition(R.anim.none,R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View buttonView) {

            }

            @Override
            public void onButtonNextClick(View buttonView) {
                //提交数据
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult();

                    }
                }, 200);

            }
        });
        zhoushi_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityDialog();
            }
        });
        //调研日期选择
        diaoyanriqi_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();

                // The dialog starts at the current date; on submit the chosen Calendar is
                // formatted by Util.formatDate2 and written into the date field.
                DialogSelectDate dialogSelectDate = DialogSelectDate.getInstance("选择调研日期", now,
                        null, null, new DialogSelectDate.OnSubmitClickListener() {

                            @Override
                            public void onSubmitClick(Calendar cal) {

                                String date = Util.formatDate2(cal, null);
                                diaoyanriqi_et.setText(date);
                            }
                        });
                dialogSelectDate.show(getSupportFragmentManager(),
                        "diaoyanriqi_et");
            }
        });

    }




    /**
     * 显示城市选择
     */
    private void showCityDialog() {
        // Hides the soft keyboard first so it does not stay over the popup.
        View focus = rootView.findFocus();
        if (focus != null) {
            Util.hideSoftInputWindow(this, focus);
        }

        UICityDistrictPopwindow cpop = new UICityDistrictPopwindow(this);
        cpop.setOnCityConfirmListener(new UICityDistrictPopwindow.OnCityConfirmListener() {

            @Override
            public void onClick(UICityDistrictPopwindow.NamePair provice, UICityDistrictPopwindow.NamePair city, UICityDistrictPopwindow.NamePair district) {
                proviceNp = provice;
                cityNp = city;
                districtNp = district;

                // The text is the city name, plus "-" and the district name when one was chosen;
                // for example, city A and district B give "A-B", and the province is left out.
                StringBuffer sb = new StringBuffer();
                if (city != null)
                    sb.append(city.name);
                if (districtNp != null)
                    sb.append("-").append(districtNp.name);
                zhoushi_et.setText(sb.toString());
                if (cityNp != null) {
                    // The district pair is stored under the address_tv tag key, and only when a
                    // city was chosen.
                    zhoushi_et.setTag(R.id.address_tv, districtNp);
                }
            }
        });
        String s = zhoushi_et.getText().toString();
        if (s!=null){
            // The current text is split on "-" and its parts are passed in order to setDefault,
            // with missing parts as null; "A-B" gives ("A", "B", null), and an empty field gives
            // ("", null, null).
            String[] strings = s.split("-");
            cpop.setDefault(strings.length>0?strings[0]:null,strings.length>1?strings[1]:null,strings.length>2?strings[2]:null);
        }
        // Anchored to the bottom of the window's decor view.
        cpop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
	public void onContentChange() {
		if (aCache!=null){
			if (Util.isNullOrEmpty(contentFrg.getTextContent())){
				aCache.remove(fileName + "contentFrg");
			}else{
				aCache.put(fileName + "contentFrg", contentFrg.getTextContent());
			}
		}

	}
	/**
	 * 填报内容改变监听
	 */
	private void addWatchers() {
		((EditText) findViewById(R.id.mingcheng_et)).addTextChangedListener(new CacheTextWatcher(R.id.mingcheng_et));
		((EditText) findViewById(R.id.faren_et)).addTextChangedListener(new CacheTextWatcher(R.id.faren_et));
		((EditText) findViewById(R.id.farenlianxidianhua_et)).addTextChangedListener(new CacheTextWatcher(R.id.farenlianxidianhua_et));
		((EditText) findViewById(R.id.dizhi_et)).addTextChangedListener(new CacheTextWatcher(R.id.dizhi_et));
		((EditText) findViewById(R.id.lianxiren_et)).addTextChangedListener(new CacheTextWatcher(R.id.lianxiren_et));
		((EditText) findViewById(R.id.lianxidianhua_et)).addTextChangedListener(new CacheTextWatcher(R.id.lianxidianhua_et));
		((EditText) findViewById(R.id.lianxilingdao_et)).addTextChangedListener(new CacheTextWatcher(R.id.lianxilingdao_et));
		((EditText) findViewById(R.id.zhiwu_et)).addTextChangedListener(new CacheTextWatcher(R.id.zhiwu_et));
		((EditText) findViewById(R.id.kunnanwenti_et)).addTextChangedListener(new CacheTextWatcher(R.id.kunnanwenti_et));
		((EditText) findViewById(R.id.bangfucuoshi_et)).addTextChangedListener(new CacheTextWatcher(R.id.bangfucuoshi_et));
		((EditText) findViewById(R.id.tousujianyi_et)).addTextChangedListener(new CacheTextWatcher(R.id.tousujianyi_et));
		((EditText) findViewById(R.id.tianbaorenxingming_et)).addTextChangedListener(new CacheTextWatcher(R.id.tianbaorenxingming_et));

	}

    /**
     * 内容改变缓存
     */
    class CacheTextWatcher implements TextWatcher {
        int resid;
        CacheTextWatcher(int resid){
            this.resid = resid;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the field again by id instead of using charSequence; empty text removes the
            // key rather than storing an empty string.
            if (aCache!=null){
                String text = getValue(resid);
                if (Util.isNullOrEmpty(text)){
                    aCache.remove(fileName + resid);
                }else{
                    aCache.put(fileName + resid, text);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
    /**
     * 读取缓存
     */
    private void loadFromCache() {
        // Restores the twelve watched fields and the date field from keys of the same form the
        // watchers use; the city field is not restored.
        if (aCache!=null){
            ((EditText) findViewById(R.id.mingcheng_et)).setText(aCache.getAsString(fileName + R.id.mingcheng_et));
            ((EditText) findViewById(R.id.faren_et)).setText(aCache.getAsString(fileName + R.id.faren_et));
            ((EditText) findViewById(R.id.farenlianxidianhua_et)).setText(aCache.getAsString(fileName + R.id.farenlianxidianhua_et));
            ((EditText) findViewById(R.id.dizhi_et)).setText(aCache.getAsString(fileName + R.id.dizhi_et));
            ((EditText) findViewById(R.id.lianxiren_et)).setText(aCache.getAsString(fileName + R.id.lianxiren_et));
            ((EditText) findViewById(R.id.lianxidianhua_et)).setText(aCache.getAsString(fileName + R.id.lianxidianhua_et));
            ((EditText) findViewById(R.id.lianxilingdao_et)).setText(aCache.getAsString(fileName + R.id.lianxilingdao_et));
            ((EditText) findViewById(R.id.zhiwu_et)).setText(aCache.getAsString(fileName + R.id.zhiwu_et));
            ((TextView) findViewById(R.id.diaoyanriqi_et)).setText(aCache.getAsString(fileName + R.id.diaoyanriqi_et));
            ((EditText) findViewById(R.id.kunnanwenti_et)).setText(aCache.getAsString(fileName + R.id.kunnanwenti_et));
            ((EditText) findViewById(R.id.bangfucuoshi_et)).setText(aCache.getAsString(fileName + R.id.bangfucuoshi_et));
            ((EditText) findViewById(R.id.tousujianyi_et)).setText(aCache.getAsString(fileName + R.id.tousujianyi_et));
            ((EditText) findViewById(R.id.tianbaorenxingming_et)).setText(aCache.getAsString(fileName + R.id.tianbaorenxingming_et));

        }
    }

    /**
     * 获取数据
     */
    private String getValue(int resid){
        // The cast requires resid to name an EditText in this layout.
        EditText editText = (EditText)findViewById(resid);
        return editText.getText().toString();
    }


	/**
	 * Reads every field, checks the required ones, builds the activity-type string and posts
	 * everything as one form request.
	 */
	private void setResult(){
        String mingcheng = getValue(R.id.mingcheng_et);
        String faren = getValue(R.id.faren_et);
        String farenlianxidianhua = getValue(R.id.farenlianxidianhua_et);
        String dizhi = getValue(R.id.dizhi_et);
        String lianxiren = getValue(R.id.lianxiren_et);
        String lianxidianhua = getValue(R.id.lianxidianhua_et);
        String lianxilingdao = getValue(R.id.lianxilingdao_et);
        String zhiwu = getValue(R.id.zhiwu_et);
        String diaoyanriqi = diaoyanriqi_et.getText().toString();
        String zhoushi = zhoushi_et.getText().toString();

        CheckBox zuotanhui_ch = (CheckBox) findViewById(R.id.zuotanhui_ch);
        CheckBox shididiaoyan_ch = (CheckBox) findViewById(R.id.shididiaoyan_ch);
        CheckBox qita_ch = (CheckBox) findViewById(R.id.qita_ch);
        String kunnanwenti = getValue(R.id.kunnanwenti_et);
        String bangfucuoshi = getValue(R.id.bangfucuoshi_et);
        String tousujianyi = getValue(R.id.tousujianyi_et);
        String tianbaorenxingming = getValue(R.id.tianbaorenxingming_et);

        // Only the first empty required field in this order is reported, and nothing is sent; the
        // date, problem, measure and others fields may be empty.
        if (Util.isNullOrEmpty(mingcheng)) {
            Toast.makeText(this, "请输入企业名称", Toast.LENGTH_SHORT).show();
        } else if (Util.isNullOrEmpty(faren)) {
            Toast.makeText(this, "请输入法人名称", Toast.LENGTH_SHORT).show();
        } else	if (Util.isNullOrEmpty(farenlianxidianhua)){
            Toast.makeText(this,"请输入法人联系电话", Toast.LENGTH_SHORT).show();
        } else	if (Util.isNullOrEmpty(zhoushi)){
            Toast.makeText(this,"请选择州市", Toast.LENGTH_SHORT).show();
        }else	if (Util.isNullOrEmpty(dizhi)){
            Toast.makeText(this,"请输入企业地址", Toast.LENGTH_SHORT).show();
        } else	if (Util.isNullOrEmpty(lianxiren)){
            Toast.makeText(this,"请输入企业联系人", Toast.LENGTH_SHORT).show();
        } else	if (Util.isNullOrEmpty(lianxidianhua)){
            Toast.makeText(this,"请输入企业联系人电话", Toast.LENGTH_SHORT).show();
        }else	if (Util.isNullOrEmpty(lianxilingdao)){
            Toast.makeText(this,"请输入挂钩联系领导名称", Toast.LENGTH_SHORT).show();
        }else	if (Util.isNullOrEmpty(zhiwu)){
            Toast.makeText(this,"请输入挂钩联系领导职务", Toast.LENGTH_SHORT).show();
        }else	if (Util.isNullOrEmpty(tianbaorenxingming)){
            Toast.makeText(this,"请输入填报人姓名及电话", Toast.LENGTH_SHORT).show();
        }else	 {

            // Joins the checked types with commas; with the first two checked and the third not,
            // "座谈会,实地调研," is trimmed to "座谈会,实地调研", and with all three checked the result is
            // "座谈会,实地调研,其他".
            StringBuffer sb = new StringBuffer();
            if (zuotanhui_ch.isChecked()){
                sb.append("座谈会").append(",");
            }
            if (shididiaoyan_ch.isChecked()){
                sb.append("实地调研").append(",");
            }
            if (qita_ch.isChecked()){
                sb.append("其他");
            } else if (sb.length()>1) {
                sb.setLength(sb.length() - 1);
            }


            String content = contentFrg.getTextContent();
            String attIds = contentFrg.getAllSuccessAttachmentIds();
            // Running uploads stop the submission before the keyboard is hidden or the progress
            // dialog is shown.
            if (contentFrg.hasAttUploading()) {
                Toast.makeText(this, "有文件正在上传!", Toast.LENGTH_SHORT).show();
                return;
            }
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentFrg.getContentEditText().getWindowToken(), 0);
            dialog = new CProgressDialog(ReplyNotifyNewActivity.this);
            dialog.show();
            // Every value is sent as a string; notifyId is the decimal form of notifyNewId.
            HashMap<String, String> params = new HashMap<>();
            params.put("notifyId", ""+ notifyNewId);
            params.put("enterpriseName", mingcheng);
            params.put("legalPerson", faren);
            params.put("tel", farenlianxidianhua);
            params.put("city", zhoushi);
            params.put("address", dizhi);
            params.put("linkMan", lianxiren);
            params.put("linkTel", lianxidianhua);
            params.put("linkLeader", lianxilingdao);
            params.put("post", zhiwu);
			params.put("investigationDate", diaoyanriqi);
            // An empty type list is sent as the literal text "null".
            params.put("investigationType", Util.isNullOrEmpty(sb.toString())?"null":sb.toString());
            params.put("problem", kunnanwenti);
            params.put("measure",bangfucuoshi);
            params.put("others", tousujianyi);
            params.put("addUser", tianbaorenxingming);
            params.put("memo", content);
            params.put("attach", attIds);

            //网络请求提交数据
            netManager = new NetManager(this);
            netManager.post(TAG, qurl, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (dialog!=null) dialog.dismiss();
                    // The body is parsed and a result above zero counts as success; any other
                    // value shows a failure toast and keeps the activity open with its fields.
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int result = res.getResult();
                    res.getMessage();
                    if (result > 0) {//提交成功
                        Toast.makeText(ReplyNotifyNewActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                        // 广播通知刷新网页
                        Intent intent = new Intent("ACTION_REFRESH_WEBVIEW");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(ReplyNotifyNewActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // A request error only shows a toast, so the user can submit again with the
                    // same input.
                    if (dialog!=null) dialog.dismiss();
                    Toast.makeText(ReplyNotifyNewActivity.this,"提交失败",Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFinish() {

                }
            });
        }

	}


}
