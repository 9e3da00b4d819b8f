/*
 * Lists a fixed set of extra feature entries and opens the screen that matches the tapped one.
 * initView fills ShouYeModuleMoreAdapter with the FuncInfo list from getFuncs. On a click it maps
 * the row position back to a FuncInfo and switches on its funcId. Most ids only pick a target
 * class, which one shared block starts with a slide-in animation. A few ids start their screen
 * directly and leave the class null, so that block is skipped.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_invite.InviteMemberActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.wlingpan.DiskActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.efficiency.EfficiencyAnalysisActivity;
import com.cms.activity.memorandum.MemorandumListActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.review.activity.ReviewActivity;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.ShouYeModuleMoreAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class ModuleGengDuoActivity extends BaseFragmentActivity {
	
	/**
	 * Holds the FuncInfo rows; its getItem(position) maps a clicked row back to its entry.
	 */
	ShouYeModuleMoreAdapter shouYeXiaoxiAdapter;
	private ListView listView;
	private UIHeaderBarView mHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouye_modulegengduo);
		initView();
		
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		listView = (ListView) findViewById(R.id.ask_detail_container);
		shouYeXiaoxiAdapter = new ShouYeModuleMoreAdapter(this);
		
		shouYeXiaoxiAdapter.setList(getFuncs());
		listView.setAdapter(shouYeXiaoxiAdapter);
		// Only the back button does anything: it closes the screen with an animation running the
		// opposite way to the one used when feature screens open.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View button) {
				ModuleGengDuoActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View button) {
			}

			@Override
			public void onButtonLastClick(View button) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FuncAdapter.FuncInfo info = shouYeXiaoxiAdapter.getItem(position);
				NotifyManager notifyManager = NotifyManager.getInstance(ModuleGengDuoActivity.this);
				// Stays null when a case starts its own screen or the id has no case, and the
				// shared launch below checks for that.
				Class<?> clas = null;
				// Shared intent, so a case can add extras before the class is set, as case 23 does
				// with "moduleid".
				Intent intent = new Intent();
				switch(info.funcId){
					case 100:
						clas = LivingAreaActivity.class;
						break;
					case 104:
						clas = MyFootprintActivity.class;
						break;
					case 106:
						clas = SysMessageActivity.class;
						break;
					case 105:
						int userId = XmppManager.getInstance().getUserId();
						// Builds its own intent carrying the current user's id under "userid" and
						// starts it here; clas stays null, so the screen is not started a second
						// time.
						intent = new Intent();
						intent.setClass(ModuleGengDuoActivity.this, MySpaceActivity.class);
						intent.putExtra("userid", userId);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						break;
					case 101:
						clas = SignNewActivity.class;
						break;
					case 103:
						clas = FileActivity.class;
						break;
					case 8:
						clas = AnnouncementActivity.class;
						break;
					case 102:
						clas = InviteMemberActivity.class;
						break;
					case 13:
						clas =	EnshrineActivity.class;
						break;
					case 22:
						clas = MemorandumListActivity.class;
						break;
					case 18:
						clas = FileManagerActivity.class;
						break;
					case 23:
						clas = SubjectListActivity.class;
						intent.putExtra("moduleid", 23);
						break;
					case 14:
						clas = ForumActivity.class;
						break;
					case 17:
						clas = ColleagueCircleActivity.class;
						break;
					case 107:
						clas = EfficiencyAnalysisActivity.class ;
						break;
					case 21:
						clas = ReviewActivity.class ;
						break;
					case 6:
						clas = MyTicketListNewActivity.class ;
						// Calls NotifyManager.cancelModule with id 6 as the ticket list opens.
						notifyManager.cancelModule(6);
						break;
					case 123:
						clas = MpMainActivity.class;
						break;
					case 120:
						clas = DiskActivity.class;
						break;
					case 10:
						clas = SettingActivity2.class;
						break;
					case 136:
						// Web-based entries go through ShowWebViewActivity.getInstance with their
						// own id and 0; no transition is overridden for them.
						ShowWebViewActivity.getInstance(ModuleGengDuoActivity.this, 136, 0);
						break;
					case 131:
						ShowWebViewActivity.getInstance(ModuleGengDuoActivity.this, 131, 0);
						break;
					case 119:
						ShowWebViewActivity.getInstance(ModuleGengDuoActivity.this, 119, 0);
						break;
					case 126:
						ShowWebViewActivity.getInstance(ModuleGengDuoActivity.this, 126, 0);
						break;
					// Ids without a case leave clas null, so the tap does nothing.
					default:
						break;
						}

				// Example: tapping the entry with funcId 14 selects ForumActivity, which starts
				// here with the right-to-left animation.
				if(clas != null) {
					intent.setClass(ModuleGengDuoActivity.this, clas);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
		
	}
	
	/**
	 * Builds the seven entries for this screen, each with a funcId, label and icon selector. A
	 * funcId needs a matching case in the click switch, or tapping its row does nothing.
	 */
	public List<FuncAdapter.FuncInfo> getFuncs() {
		List<FuncAdapter.FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(136, "代理人", R.drawable.selector_main_center_weilingqianbao));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(14, "论坛",R.drawable.selector_main_center_forum));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(100, "生活区", R.drawable.selector_main_center_living));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(13, "收藏",R.drawable.selector_main_center_collection));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(104, "足迹", R.drawable.selector_main_center_footer));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(22, "备忘录", R.drawable.selector_main_center_weilingqianbao));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(131, "我的钱包", R.drawable.selector_main_center_weilingqianbao));
		return mMainFuncList;
	}
	
	
}
