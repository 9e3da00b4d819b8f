/*
 * Lets the user pick a profession from a fixed list of fourteen, built from three parallel arrays
 * of code, colour and display text. The intent extra isShowCheckedIv picks the mode. In selection
 * mode an extra "不限" row is put first, the tapped row is checked and returned at once. Otherwise
 * the choice is sent to the server, and only on success is it written into the cached user info
 * and returned. Both paths close with the same slide animation.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.adapter.SeaProfessionsAdapter;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitPersonalInfoTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.UserInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;

//我的界面编辑个人信息--职业选择
public class SeaProfessionActivity extends BaseFragmentActivity {
	private UIHeaderBarView header;
	private SeaProfessionsAdapter seaProfessionsAdapter;
	private PullToRefreshListView listView;

	/**
	 * True for pick-and-return mode, false for submit-to-server mode; read from the intent in
	 * init.
	 */
	private boolean isShowCheckedIv;
	private String defalutp;
	
	private SubmitPersonalInfoTask submitPersonalInfoTask;
	private CProgressDialog dialog;
	
	// 职业
	private final String[] typeArr = { "IT", "制造", "医疗", "金融", "商业", "文化",
			"艺术", "法律", "教育", "行政", "模特", "空姐", "学生", "其他" };
	
	/**
	 * Indexed in step with typeArr and contentArr, so all three must keep the same length and
	 * order; related professions share a colour.
	 */
	private final String[] colorArr = { "#78C5F1", "#78C5F1", "#78C5F1",
			"#EFCA7A", "#EFCA7A", "#F68263", "#F68263", "#B2DBA1", "#B2DBA1",
			"#B2DBA1", "#D188F4", "#D188F4", "#F488C0", "#A59BAA" };

	private final String[] contentArr = { "计算机/互联网/通信",
			"生产/工艺/制药",
			"医疗/护理/制药",
			"金融/银行/投资/保险",
			"商业/服务业/个体经营",
			"文化/广告/传媒",
			"娱乐/艺术/表演",
			"律师/法务", 
			"教育/培训",
			"公务员/行政/事业单位", 
			"模特",
			"空姐",
			"学生",
			"其他职业" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_profession);
		
		init();
		initEvents();
	}
	
	/**
	 * Linear search by profession code: "金融" sits at index 3, giving colour #EFCA7A and content
	 * "金融/银行/投资/保险"; an unknown or null code returns null.
	 */
	public AdapterModel getProfessionContent(String type){
		AdapterModel adapterModel;
		for (int i = 0; i < typeArr.length; i++) {
			String ttype = typeArr[i];
			if(ttype.equals(type)){
				adapterModel = new AdapterModel();
				adapterModel.color = colorArr[i];
				adapterModel.type = type;
				adapterModel.content = contentArr[i];
				return adapterModel;
			}
		}
		return null;
	}
	
	private void initEvents() {
		listView = (PullToRefreshListView) findViewById(R.id.listview_newfirends);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(seaProfessionsAdapter);
		
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions run one ahead of adapter items, so position 1 maps to item 0; in
				// selection mode item 0 is the "不限" row, whose type and colour are null.
				AdapterModel adapterModel = seaProfessionsAdapter.getItem(position - 1);
				if (isShowCheckedIv) {
					seaProfessionsAdapter.check(position - 1);
					setResult(adapterModel);
				} else {
					submit(adapterModel);
				}
			}
		});
	}
	
	private void init() {
		isShowCheckedIv = getIntent().getBooleanExtra("isShowCheckedIv", false);
		// Passed to the adapter as the preselected entry.
		defalutp =  getIntent().getStringExtra("defalutp");
		
		ArrayList<AdapterModel> list = new ArrayList<SeaProfessionActivity.AdapterModel>();
		// The "不限" row exists only in selection mode and pushes every profession one place down in
		// the adapter list.
		if(isShowCheckedIv){
			AdapterModel am1 = new AdapterModel();
			am1.content = "不限";
			list.add(am1);
		}
		for (int i = 0; i < typeArr.length; i++) {
			AdapterModel am = new AdapterModel();
			am.type = typeArr[i];
			am.color= colorArr[i];
			am.content = contentArr[i];
			list.add(am);
		}
		
		seaProfessionsAdapter = new SeaProfessionsAdapter(this, isShowCheckedIv);
		seaProfessionsAdapter.setList(list);
		seaProfessionsAdapter.setDefault(defalutp);
	}
	
	/**
	 * Returns the chosen model as the Serializable extra "adapterModel" with RESULT_OK and closes
	 * the screen.
	 */
	private void setResult(AdapterModel adapterModel){
		Intent i = new Intent();
		i.putExtra("adapterModel", adapterModel);
		setResult(RESULT_OK,i);
		finish();
		overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
	}

	public static class AdapterModel implements Serializable {
		private static final long serialVersionUID = 1L;
		//用于显示职业归类，不同职业显示类不同颜色
		public String color;
		//职业符号，用于提交
		public String type;
		//职业名称，用于显示
		public String content;
	}
	
	/**
	 * The dialog is created in onPre and closed on success or failure; the in-memory profession
	 * changes only after the server accepts, and a failure just shows the server's message and
	 * keeps the screen open.
	 */
	private  void submit(final AdapterModel adapterModel){
		submitPersonalInfoTask = new SubmitPersonalInfoTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean resultInfo) {
						if(dialog != null){
							dialog.dismiss();
						}
						UserInfoImpl mUserInfoImpl =  BaseApplication.getInstance().getSeaUserDetailInfoImpl();
						mUserInfoImpl.friendUserInfo.profession = adapterModel.type;
						Toast.makeText(SeaProfessionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						SeaProfessionActivity.this.setResult(adapterModel);
					}
					@Override
					public void onFail(int errorCode, String errorMsg) {
						if(dialog != null){
							dialog.dismiss();
						}
						Toast.makeText(SeaProfessionActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onPre() {
						dialog = new CProgressDialog(SeaProfessionActivity.this);
						dialog.setMsg("正在提交...");
						dialog.show();
					}
				});
		// The profession code must be set on the task before request() runs.
		submitPersonalInfoTask.issetprofession = adapterModel.type;
		submitPersonalInfoTask.request();
	}
}
