/*
 * Lets the user pick one entry from a list and returns it to the caller as the "industryinfo"
 * extra with RESULT_OK. When the intent's TYPE extra equals "TYPE", the list is built locally from
 * OrganizationArray.organizationTypeArray(); otherwise industries are fetched with
 * LoadCompanyIndustryTask. Both paths fill the same IndustryAdapter of SeaIndustryinfo items. The
 * progress bar is hidden once local data is in place or the request finishes.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadCompanyIndustryTask;
import com.cms.activity.utils.OrganizationArray;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaIndustryinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 行业筛选
 */
public class SeaCompanyIndustryActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader; // 标题栏
	private ProgressBar progress_bar_pb;
	private ListView industry_ll; // 数据列表
	private IndustryAdapter industryAdapter; // 行业adapter
	private LoadCompanyIndustryTask loadCompanyIndustryTask;
	/**
	 * Value of the TYPE extra, which chooses between the local type list and the remote industry
	 * list.
	 */
	private String val = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_company_industry);
		// Views, the adapter and the listeners are set up before the mode is chosen, because both
		// branches use mHeader and industryAdapter.
		initView();
		initEvent();

		val = getIntent().getStringExtra("TYPE");
		if (!Util.isNullOrEmpty(val) && val.equals("TYPE")) {
			mHeader.setTitle("类型");
			List<SeaIndustryinfo> ls_Industryinfos = new ArrayList<SeaIndustryinfo>();
			// Each map entry becomes one item: the key's text is parsed as an integer id and the
			// value's text becomes the name. For example, key "3" with value "X" gives industryid
			// 3 and industryname "X". A key whose text isn't an integer throws
			// NumberFormatException, and items follow the map's iteration order.
			Map map = OrganizationArray.organizationTypeArray();
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				SeaIndustryinfo mIndustryinfo = new SeaIndustryinfo();
				mIndustryinfo.industryid = Integer.parseInt(entry.getKey().toString());
				mIndustryinfo.industryname = entry.getValue().toString();
				ls_Industryinfos.add(mIndustryinfo);
			}
			industryAdapter.setList(ls_Industryinfos);
			industryAdapter.notifyDataSetChanged();
			// No request runs in this mode, so the bar is hidden right away.
			progress_bar_pb.setVisibility(View.GONE);
		} else {
			mHeader.setTitle("行业列表");
			loadRemoteData();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		industry_ll = (ListView) this.findViewById(R.id.industry_ll);
		progress_bar_pb = (ProgressBar) this.findViewById(R.id.progress_bar_pb);

		industryAdapter = new IndustryAdapter(this);
		industry_ll.setAdapter(industryAdapter);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				SeaCompanyIndustryActivity.this.finish();
				SeaCompanyIndustryActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}

		});
		industry_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen item is handed back and the screen closes without the slide-out
				// animation that the back button uses.
				SeaIndustryinfo info = industryAdapter.getItem(position);
				Intent i = new Intent();
				i.putExtra("industryinfo", info);
				SeaCompanyIndustryActivity.this.setResult(RESULT_OK, i);
				SeaCompanyIndustryActivity.this.finish();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void loadRemoteData() {
		loadCompanyIndustryTask = new LoadCompanyIndustryTask(new BaseSeaAsyncTask.OnRequestEvent<List<SeaIndustryinfo>>() {
			@Override
			public void onSuccess(List<SeaIndustryinfo> result) {
				// A null result leaves the list as it was.
				if (result != null) {
					industryAdapter.setList(result);
					industryAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				progress_bar_pb.setVisibility(View.GONE);
			}
		});
		loadCompanyIndustryTask.request();
	}

	/**
	 * 行业adapter
	 */
	class IndustryAdapter extends BaseAdapter<SeaIndustryinfo, IndustryAdapter.MonthHolder> {

		public IndustryAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position) {
			View view = mInflater.inflate(R.layout.activity_sea_industry_item, null);
			MonthHolder holder = new MonthHolder();
			holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(MonthHolder holder, SeaIndustryinfo info, int position) {
			holder.title_tv.setText(info.industryname);
		}

		public class MonthHolder {
			TextView title_tv;
		}
	}
}
