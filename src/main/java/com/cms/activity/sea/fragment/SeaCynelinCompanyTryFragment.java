/*
 * Loads a trial-company offer as soon as the view exists, keeping its root id, three role ids and
 * the first returned company. The three buttons only react after that load succeeds. A click sends
 * a SET request carrying just the chosen role and records that role in shared preferences. When
 * the SET reply arrives and a company was loaded, the fragment switches into that company and
 * restarts MainActivity. One progress dialog covers both steps and is dismissed on each outcome
 * shown.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.sea.request.LoadTryCynelinCompanyTask;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class SeaCynelinCompanyTryFragment extends SeaBaseFragment implements
		View.OnClickListener {

	private Context context;
	private Button try1_btn, try2_btn, try3_btn;
	private LoadTryCynelinCompanyTask loadCompanyTask;
	private ProgressBar loading_progressbar; // 进度条
	/**
	 * This field and the three role ids below are copied from the first reply and stay 0 until it
	 * arrives; the buttons have no listener before then, so a click cannot send these zeros.
	 */
	private int joinclubrootid; // 免费套餐
	private int chairman; // 董事长
	private int manager; // 负责人
	private int employees; // 普通员工
	private SharedPreferencesUtils sharedPrefsUtils;
	public static final String LAST_ENTER_COMPANY_ROLE_KEY = "LAST_ENTER_COMPANY_ROLE_KEY"; // 用来记录用户上次选中加入企业的角色类型
	/**
	 * First company of the initial reply; it stays null when the reply has no items, and then the
	 * SET reply only closes the dialog.
	 */
	private GetCompanyInfo ginfo;
	private int isjoinclub;
	private EnterSelectCompany enterSelectCompany;  //快速进入公司
	private SetSelectCompanyTask setSelectCompanyTask;
	private CProgressDialog dialog; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate in the fragment lifecycle, so context is already set here.
		enterSelectCompany = new EnterSelectCompany(context);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
	}
	@Override
	public void onAttach(Activity activity) {
		this.context = (Context) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_trycompany, null);	
		try1_btn = (Button) view.findViewById(R.id.try1_btn);
		try2_btn = (Button) view.findViewById(R.id.try2_btn);
		try3_btn = (Button) view.findViewById(R.id.try3_btn);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//查询是否有免费套餐
		loadCompanys();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		//快捷加入设置公司
		int id = v.getId();
		// Each branch fills only one role slot, e.g. try2 sends (0, manager, 0). The saved value
		// is the role prefix plus its id, such as "manager_5" when manager is 5. It is saved right
		// after the request starts, before its result is known.
		switch(id) {
		case R.id.try1_btn:  //加入公司浏览公司
			setSelectCompany(chairman, 0,0);
			sharedPrefsUtils.saveParam(LAST_ENTER_COMPANY_ROLE_KEY, "chairman_" + chairman);
			break;
		case R.id.try2_btn:  //加入公司浏览公司
			setSelectCompany(0, manager,0);
			sharedPrefsUtils.saveParam(LAST_ENTER_COMPANY_ROLE_KEY, "manager_" + manager);
			break;
		case R.id.try3_btn:  //加入公司浏览公司
			setSelectCompany(0, 0,employees);
			sharedPrefsUtils.saveParam(LAST_ENTER_COMPANY_ROLE_KEY, "employees_" + employees);
			break;
		}
	}
	
	
	/**是否免费套餐设置公司相应角色*/
	private void loadCompanys() {
		// No iqType is set here, unlike in setSelectCompany, so the task's default request type is
		// used.
		loadCompanyTask = new LoadTryCynelinCompanyTask();
		loadCompanyTask
				.setOnLoadSelectCompanyFinishListener(new LoadTryCynelinCompanyTask.OnLoadSelectCompanyFinishListener() {

					@Override
					public void onSuccess(CompanyGetPacket packet) {
						loading_progressbar.setVisibility(View.GONE);
						// Listeners are attached only in this callback, so the buttons do nothing
						// until the role ids below are filled.
						try1_btn.setOnClickListener(SeaCynelinCompanyTryFragment.this);
						try2_btn.setOnClickListener(SeaCynelinCompanyTryFragment.this);
						try3_btn.setOnClickListener(SeaCynelinCompanyTryFragment.this);
						if (packet != null) {
							joinclubrootid = packet.joinclubrootid; 
							chairman = packet.chairman;
							manager = packet.manager;
							employees = packet.employees;
							// Only the first item is kept even if the reply carries several.
							int count = packet.getItemCount();
							if (count > 0) {
								List<GetCompanyInfo> lists = packet
										.getItems();
								if (lists.size() > 0) {
									ginfo = lists.get(0);
								}
							}
						}

					}
				});
		loadCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**设置公司相应角色*/
	public void setSelectCompany(int chairman,int manager,int employees) {
		dialog = new CProgressDialog(getActivity());
		dialog.setMsg("正在执行操作...");
		dialog.show();
		
		loadCompanyTask = new LoadTryCynelinCompanyTask();
		loadCompanyTask.setOnLoadSelectCompanyFinishListener(new LoadTryCynelinCompanyTask.OnLoadSelectCompanyFinishListener() {

			@Override
			public void onSuccess(CompanyGetPacket packet) {
				// The SET reply's contents are not read; the switch uses the root id and company
				// from the initial load.
				if(packet != null && ginfo != null){
					setSelectCompany(joinclubrootid, ginfo);
				}else if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		loadCompanyTask.iqType = IQ.IqType.SET;
		loadCompanyTask.joinclubrootid = joinclubrootid;
		loadCompanyTask.chairman = chairman;
		loadCompanyTask.manager = manager;
		loadCompanyTask.employees = employees;
		loadCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void setSelectCompany(int rootId, GetCompanyInfo info) {
		setSelectCompanyTask = new SetSelectCompanyTask(context, rootId, info, false);
		setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
			@Override
			public void onSuccess() {
				if(dialog != null){
					dialog.dismiss();
				}
				Intent i = new Intent(context, MainActivity.class);
				i.putExtra("needRelogin", false);
    			i.putExtra("changedCompany", true);                                                    
    			// The dialog is dismissed before this check, so a detached fragment ends quietly
    			// without starting MainActivity.
    			if(getActivity() == null){
    				return;
    			}
    			startActivity(i);      
    			getActivity().finish();
			}
			
			@Override
			public void onFail(String result) {
				if(dialog != null){
					dialog.dismiss();
				}
				// On failure the user stays on this screen and can press a button again.
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			
		});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
		
	
}
