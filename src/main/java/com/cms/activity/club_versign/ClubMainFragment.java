/*
 * Builds a club home screen with three parts: a grid of nine function tiles that each open another
 * activity, a child fragment showing the current user's info at the top, and a network-status bar.
 * initView builds the tile data once per view and hands it to MainGridAadapter. The click handler
 * maps each tile's funcId back to a target activity. A broadcast receiver, registered while the
 * view exists, updates badge numbers on tiles through the same adapter. The connection listener is
 * created in onCreateView and is registered in onResume and unregistered in onPause.
 */
package com.cms.activity.club_versign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cms.activity.ContactsActivity;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.ForumActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.SysMessageActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.club_versign.fragment.ClubUserInfoFirst;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.adapter.MainGridAadapter;
import com.cms.activity.utils.overworktask.OverWorkTask;
import com.cms.base.BaseConnectionListener;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class ClubMainFragment extends Fragment {
    

    /**
     * Takes no arguments, because onCreate reads the user id from XmppManager instead of receiving
     * it here.
     */
    public static ClubMainFragment newInstance() {
        ClubMainFragment newFragment = new ClubMainFragment();
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host activity as the context that is later used to register the badge
        // receiver, build the adapter and start activities.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView runs, so that initView can pass it to the child info
        // fragment.
        mUserId = XmppManager.getInstance().getUserId();
    }

    @Override
    public void onResume() {
    	// The listener is built in onCreateView, which runs before onResume, so it is already set
    	// when it is registered here.
    	baseConnectionListener.register();
        super.onResume();
    }

    @Override
    public void onPause() {
    	// Paired with the register in onResume, so the listener is active only while the fragment
    	// is resumed.
    	baseConnectionListener.unRegister();
        super.onPause();
    }
    /**
     * Can be called from outside at any time; the null check covers calls made before onCreateView
     * has created the listener.
     */
    public void upDateNetState(){
    	if (baseConnectionListener!=null) {
    		baseConnectionListener.initNetLayout();			
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.activity_club, container, false);
    	// The listener drives the rl_net_tip bar inside this fragment's own layout.
    	baseConnectionListener = new BaseConnectionListener(getActivity(), (RelativeLayout) view.findViewById(R.id.rl_net_tip));
    	gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_main_menu);
        initView();
        initEvent();
        return view;
    }

    private void initView() {
    	
    	// The array must hold at least 12 entries. Indexes 0, 1, 3, 4, 5, 8, 9, 10 and 11 are used
    	// and 2, 6 and 7 are skipped, so a shorter array throws ArrayIndexOutOfBoundsException.
    	final String[] moduleNames = getResources().getStringArray(R.array.club_module_name);
		// List order sets the grid position, from position 0 for MODULE_SYSTEMLOG to position 8
		// for MODULE_SCAN. The click handler looks up tiles by this position.
		mMainFuncList = new ArrayList<MainGridAadapter.CommunityFuncInfo>();
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_SYSTEMLOG, moduleNames[0], R.drawable.icon_club_tongzhi));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_PHONEBOOK, moduleNames[1], R.drawable.icon_club_tongxunlu));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_SUBJECT, moduleNames[3], R.drawable.icon_club_yantao));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_FORUM, moduleNames[4], R.drawable.icon_club_luntan));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_NEIGHBORPLACE, moduleNames[5], R.drawable.icon_club_linjuquan));

		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_PERSONAL, moduleNames[8], R.drawable.icon_club_geren));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_COLLECT, moduleNames[9], R.drawable.icon_club_shoucang));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_SETTING, moduleNames[10], R.drawable.icon_club_shezhi));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(MODULE_SCAN, moduleNames[11], R.drawable.icon_club_saoyisao));
		
		noticeNumReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.mos.action.NOTICE.NUM")){
					int num_type=intent.getIntExtra("num_type", 0);
					// Only badge broadcasts with num_type 3 are applied, and other types are
					// ignored. Missing extras fall back to a count of 0, a module id of -1 and a
					// show flag of 0. The module id is passed on unchanged, and the tiles carry
					// the MODULE_ values as their ids.
					if(num_type==3){
						int num=intent.getIntExtra("num_num", 0);
						int num_moduleId=intent.getIntExtra("num_moduleId", -1);
						int num_show=intent.getIntExtra("num_show", 0);
						// 更新对应模块的角标数字
						if(funcAdapter!=null)
						funcAdapter.showBadgeNum(num_moduleId, num, num_show);					
					}
				}					
			}
			
		};
		// This registers on the activity context, not the fragment. onDestroyView unregisters it.
		mContext.registerReceiver(noticeNumReceiver,
				new IntentFilter("com.mos.action.NOTICE.NUM"));
		
		// funcAdapter is reassigned each time the view is created, so the receiver always sends
		// badge updates to the current grid's adapter.
		funcAdapter = new MainGridAadapter(mContext, mMainFuncList);
		gv_personal_myfunc.setAdapter(funcAdapter);
		
    	FragmentManager fmanger = getChildFragmentManager();
    	// replace places a single ClubUserInfoFirst for mUserId into top_userInfo_fl and removes
    	// any fragment already in that container.
    	personalFrg = ClubUserInfoFirst.newInstance(mUserId);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();
		
    }

    private void initEvent() {
    	gv_personal_myfunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Class<?> cls = null;
				Intent intent = new Intent();
				// Resolves the tapped tile to a funcId by its list position. For example, position
				// 2 gives MODULE_SUBJECT and opens SubjectListActivity. Most cases only choose the
				// class and extras, and the launch happens once below.
				switch (mMainFuncList.get(position).funcId) {
				case MODULE_SYSTEMLOG:
					cls = SysMessageActivity.class;
					break;
				case MODULE_PHONEBOOK:
					cls = ContactsActivity.class ;
					intent.putExtra("from", "main");
					break;
				case MODULE_SUBJECT:
					cls = SubjectListActivity.class ;
					break;
				case MODULE_FORUM:
					cls = ForumActivity.class ;
					break;
				// The personal tile builds and starts its own intent with a freshly read user id
				// and leaves cls null. The shared launch below is therefore skipped and the
				// activity is not started twice.
				case MODULE_PERSONAL:
					//个人
					int iUserId = XmppManager.getInstance().getUserId();
					intent = new Intent();
					intent.setClass(getActivity(),MySpaceActivity.class);
					intent.putExtra("userid",iUserId);
					startActivity(intent);	
					getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					break;
				case MODULE_COLLECT:
					cls = EnshrineActivity.class ;
					break;
				case MODULE_SETTING:
					cls = SettingActivity2.class ;
					break;
				case MODULE_SCAN:
					cls = CaptureActivity.class;
					break;
				case MODULE_NEIGHBORPLACE:
					cls = ColleagueCircleActivity.class;
					intent.putExtra("TYPE", "COMMUNITY");
					break;
				}	
				// A funcId with no matching case also leaves cls null, so tapping such a tile does
				// nothing.
				if(cls != null){
					intent.setClass(mContext, cls);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}

			}
		});
    }
    
    @Override
    public void onDestroyView() {
    	// Unregisters and clears the field because initView registers a new receiver each time the
    	// view is created. Clearing the field lets onDestroy see that nothing is left to
    	// unregister.
    	if (noticeNumReceiver != null) {
    		mContext.unregisterReceiver(noticeNumReceiver);
    		noticeNumReceiver = null;
    	}
    	super.onDestroyView();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (overWorkTask != null) {
            overWorkTask.cancleTask();
        }
    	// Second unregister guard. The field is normally already null after onDestroyView, and the
    	// catch absorbs the IllegalArgumentException Android throws for a receiver that is not
    	// registered.
    	try {
			if (noticeNumReceiver != null) {
				mContext.unregisterReceiver(noticeNumReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private OverWorkTask overWorkTask;
	private ClubUserInfoFirst personalFrg;
	private Context mContext;
	private BroadcastReceiver noticeNumReceiver;
	/**
	 * Tile ids stored as funcId in each grid item and matched in the click handler; the values 3,
	 * 7 and 8 are not used here.
	 */
	public static final int MODULE_SYSTEMLOG = 1;
	public static final int MODULE_PHONEBOOK = 2;
	public static final int MODULE_SUBJECT   = 4;
	public static final int MODULE_FORUM   = 5;
	public static final int MODULE_NEIGHBORPLACE   = 6;
	public static final int MODULE_PERSONAL   = 9;
	public static final int MODULE_COLLECT   = 10;
	public static final int MODULE_SETTING   = 11;
	public static final int MODULE_SCAN   = 12;
	private GridView gv_personal_myfunc;
	private MainGridAadapter funcAdapter;
	private List<MainGridAadapter.CommunityFuncInfo> mMainFuncList;

	public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";

	public static final String ACTION_MAIN_REFRESH_USERINFO = "com.mos.activity.fragment.personal.ACTION_MAIN_REFRESH_USERINFO";// 刷新个人中心主页用户信息
	public static final String ACTION_REFRESH_MESSAGE_MODULE = "com.mos.activity.fragment.personal.ACTION_REFRESH_MESSAGE_MODULE";
	public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
	public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
	public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
	public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";

	private int mUserId;
	private BaseConnectionListener baseConnectionListener;
	public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";// 刷新通知
    
    
}
