/*
 * Lets a user pick one of three schedule-setting pages and send the selected page's time ranges to
 * the server. onCreate copies Slots, Spaces, startTime and endTime from the launching Intent, and
 * initView passes them as one shared Bundle to the three fragments in a tab pager. The tab
 * indicator records the selected page in pagePosition. The header's next button calls
 * saveConfigChanges, which reads the start, end and day list from the fragment at that position,
 * turns them into JSON and posts them. A progress dialog covers the request, and the activity
 * closes only when the server returns a positive code.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.activity.zixun.fragment.AnTianSheZhiFragment;
import com.cms.activity.zixun.fragment.AnTianXunHuanFragment;
import com.cms.activity.zixun.fragment.AnZhouSheZhiFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShishiShezhiActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private ChildrenViewPager mViewPager;
	private TabPageIndicator indicator;
	private List<Fragment> fragmentList;// viewpager数据源
	private AnZhouSheZhiFragment anZhouSheZhiFragment;// 按周设置
	/**
	 * Index of the selected tab, set only by the indicator's page listener; it starts at 0,
	 * matching the first page shown, and decides which fragment saveConfigChanges reads.
	 */
	private int pagePosition;

	AnTianXunHuanFragment anTianXunHuanFragment;// 按天循环设置
	AnTianSheZhiFragment anTianSheZhiFragment;// 按日期设置

	TextView shiyongzhouqi_tv;

	private int Slots;
	private int Spaces;

	String startTime;
	String endTime;

	NetManager netManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_shishi_shezhi);

		Intent i = getIntent();
		// Missing extras default to 0 for the two counts and to null for the two time strings;
		// initView must run after these reads because it copies them into the fragment arguments.
		Slots = i.getIntExtra("Slots", 0);
		Spaces = i.getIntExtra("Spaces", 0);

		startTime = i.getStringExtra("startTime");
		endTime = i.getStringExtra("endTime");

		initView();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
		// A limit of 3 keeps all three fragments alive off screen, so whichever page is selected
		// at save time still has its state when its getters are called.
		mViewPager.setOffscreenPageLimit(3);
		shiyongzhouqi_tv = (TextView) findViewById(R.id.shiyongzhouqi_tv);

		// The same Bundle instance goes to all three fragments, so they all start from the same
		// counts and date range.
		Bundle b = new Bundle();
		b.putInt("Slots", Slots);
		b.putInt("Spaces", Spaces);
		b.putString("startTime", startTime);
		b.putString("endTime", endTime);

		fragmentList = new ArrayList<Fragment>();
		anZhouSheZhiFragment = new AnZhouSheZhiFragment();
		anZhouSheZhiFragment.setArguments(b);

		anTianXunHuanFragment = new AnTianXunHuanFragment();
		anTianXunHuanFragment.setArguments(b);

		anTianSheZhiFragment = new AnTianSheZhiFragment();

		anTianSheZhiFragment.setArguments(b);
		fragmentList.add(anZhouSheZhiFragment);
		fragmentList.add(anTianXunHuanFragment);
		fragmentList.add(anTianSheZhiFragment);
		mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(),
				fragmentList));
		mViewPager.setEnableMotionEvent(false);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Registered on the indicator rather than the pager, because setViewPager makes the
		// indicator the pager's listener and it relays page changes to this one.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pagePosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		indicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// Saving does not close the activity here; it closes only from the request
				// callback on success.
				saveConfigChanges();
			}

			@Override
			public void onButtonLastClick(View v) {
			}

		});
	}

	public class TabPageAdapter extends FragmentPagerAdapter {
		/**
		 * Tab labels; getCount returns this array's length, so fragmentList must hold three
		 * entries for getItem to find each page.
		 */
		private String[] TITLE = { "按周设定", " 按天循环设定 ", "按日期设定" };
		private List<Fragment> frgs;

		public TabPageAdapter(FragmentManager fm, List<Fragment> frgs) {
			super(fm);
			this.frgs = frgs;
		}

		@Override
		public Fragment getItem(int position) {
			return frgs.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	/**
	 * Created anew for each save request and dismissed in the callback's onFinish.
	 */
	CProgressDialog dialog;

	/**
	 * 保存设置更改 1.验证数据合法性 2.提交数据到服务器
	 */
	private void saveConfigChanges() {

		String starttime = null;
		String endtime = null;
		List<ZiXunRiqiliebiao.RiqilistBean> rbs = null;
		// Tab 0 sends manner 2, tab 1 sends 4, tab 2 sends 3; -1 stays only if pagePosition is
		// outside 0..2, and then both times stay null and nothing is sent.
		int manner = -1;
		if (pagePosition == 0) {
			starttime = anZhouSheZhiFragment.getStartTime();
			endtime = anZhouSheZhiFragment.getEndTime();
			rbs = anZhouSheZhiFragment.getListRiqilistBean();
			manner = 2;
		} else if (pagePosition == 1) {
			starttime = anTianXunHuanFragment.getStartTime();
			endtime = anTianXunHuanFragment.getEndTime();
			rbs = anTianXunHuanFragment.getListRiqilistBean();
			manner = 4;
		} else if (pagePosition == 2) {
			starttime = anTianSheZhiFragment.getStartTime();
			endtime = anTianSheZhiFragment.getEndTime();
			rbs = anTianSheZhiFragment.getListRiqilistBean();
			manner = 3;
		}

		JSONArray alljs = new JSONArray();
		// If either time is null or empty, the method returns without a request, toast or dialog.
		if (!Util.isNullOrEmpty(starttime) && !Util.isNullOrEmpty(endtime)) {

			if (rbs != null) {
				try {
					// Each day becomes {"SlotDay": day string, "Slots": [{"StartTime",
					// "EndTime"}...]}; a day whose slot list is null is still sent with an empty
					// Slots array.
					for (ZiXunRiqiliebiao.RiqilistBean rb : rbs) {
						TeachSlotDataBean.Slot slot = rb.slot;

						JSONObject jj = new JSONObject();

						jj.put("SlotDay", slot.getSlotDayStr());
						JSONArray jas = new JSONArray();
						List<TeachSlotDataBean.Slot.SlotItem> slots = slot.getSlots();
						if (slots != null) {
							for (TeachSlotDataBean.Slot.SlotItem item : slots) {
								JSONObject joo = new JSONObject();
								joo.put("StartTime", item.getStartTime());
								joo.put("EndTime", item.getEndTime());
								jas.put(joo);
							}
						}

						jj.put("Slots", jas);
						alljs.put(jj);
					}

				} catch (Exception e) {
					// An exception while building stops the loop, and the days already converted
					// are still posted below.
					e.printStackTrace();
				}
			}

			dialog = new CProgressDialog(this);
			dialog.show();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("startTime", starttime);
			params.put("endTime", endtime);
			// Every parameter is sent as a string, so manner is concatenated with an empty string
			// and the day array is sent as its JSON text.
			params.put("manner", manner + "");
			params.put("slots", alljs.toString());
			netManager = new NetManager(this);
			netManager.post("SetConsultTeacherSlotJson", "/Consult/SetConsultTeacherSlotJson", params, new  StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res =  new NetManager.JSONResult(response.body());
					int code = res.getCode();
					// A positive code counts as success and closes the screen; zero or a negative
					// code keeps it open so the user can try again.
					if (code > 0) {
						Toast.makeText(ShishiShezhiActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ShishiShezhiActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFinish() {
					// onFinish runs after both success and error, so the dialog is dismissed in
					// either case.
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});

		}

	}

}
