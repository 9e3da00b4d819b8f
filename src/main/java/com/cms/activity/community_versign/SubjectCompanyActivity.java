/*
 * Lists enterprises page by page from LoadApplyJoinCompanyTask in a pull-to-refresh list, lets the
 * user pick rows, and returns the picked departid values and enterprise names to the caller as
 * comma-joined "ids" and "names" extras with RESULT_OK. The first page loads in initView. Pulling
 * down reloads page 1 and clears the selection. Reaching the last row loads the next page and
 * appends it. The selection lives in CompanyAdapter as a map keyed by adapter position, which
 * confirm reads to build the result, and mTask holds the most recently started task so onDestroy
 * can cancel it.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.LoadApplyJoinCompanyTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * @ClassName: SubjectCompanyActivity 
 * @Description:选择所属企业
 */
public class SubjectCompanyActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private Context context;
	private PullToRefreshListView month_ll;
	private CompanyAdapter monthAdapter;
	/**
	 * Comma-separated departid list; when non-empty, onCreate marks the rows with matching
	 * departid as selected through setValues.
	 */
	private String months;
	/**
	 * Page number passed to each task: starts at 1, is reset to 1 on refresh, and is raised before
	 * a next-page load and lowered again if that load brings nothing.
	 */
	private int page = 1;
	/**
	 * Set true before a refresh or next-page task starts and false in its callback, so only one of
	 * those two loads runs at a time; the first load in initView does not touch it.
	 */
	private boolean isloading;
	private List<CorporateEnterrpiseInfo> mlist;
	private LoadApplyJoinCompanyTask mTask;
	
	public SubjectCompanyActivity() {
		mlist = new ArrayList<CorporateEnterrpiseInfo>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_company);
		context = this;
		initView();
		initEvent();
		if (!Util.isNullOrEmpty(months)) {
			setValues();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("选择企业");

		month_ll = (PullToRefreshListView) findViewById(R.id.month_ll);
		month_ll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		monthAdapter = new CompanyAdapter(this);
		
		// First page load: a null result is shown as a network-failure toast, while any non-null
		// list, even an empty one, is handed to the adapter.
		mTask = new LoadApplyJoinCompanyTask(this, new TaskCallbackListener<List<CorporateEnterrpiseInfo>>() {
			
			@Override
			public void callback(List<CorporateEnterrpiseInfo> result) {
				
				if (result != null) {
					monthAdapter.setList(result);
					monthAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}
		},page);
		mTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		
		
		month_ll.setAdapter(monthAdapter);
		
	}

	private void setValues() {
		List<Integer> ps = new ArrayList<Integer>();
		String[] ids = months.split(",");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				// An id with no matching item yields -1, which is left out of the selection; a
				// non-numeric id makes Integer.parseInt throw.
				int p = getPosition(ids[i]);
				if (p >= 0) {
					ps.add(p);
				}
			}
		}
		monthAdapter.setSelecteds(ps);

	}

	/**
	 * Scans the list in order, comparing each departid with value parsed as an int, and returns
	 * the first matching index or -1. On an empty list the parse never runs, so even a non-numeric
	 * value gives -1.
	 */
	private int getPosition(String value) {
		int postion = -1;
		List<CorporateEnterrpiseInfo> mds = monthAdapter.getList();
		for (int i = 0; i < mds.size(); i++) {
			CorporateEnterrpiseInfo md = mds.get(i);
			if (md.departid == Integer.parseInt(value)) {
				postion = i;
				break;
			}
		}
		return postion;
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				confirm();

			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		
		month_ll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isloading) {
					isloading = true;
					page = 1;
					mTask = new LoadApplyJoinCompanyTask(context, new TaskCallbackListener<List<CorporateEnterrpiseInfo>>() {
						
						@Override
						public void callback(List<CorporateEnterrpiseInfo> result) {
							isloading = false;
							month_ll.onRefreshComplete();
							if (result != null) {
								// Selection keys are row positions, so they are dropped before the
								// list is replaced; kept, they would mark whatever enterprises now
								// sit at those positions.
								monthAdapter.getSelected().clear();
								monthAdapter.setList(result);
								monthAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
							}
						}
					},page);
					mTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
			
		});
		
		month_ll.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!isloading) {
					isloading = true;
					// The page is raised before the request: from page 2, a request for page 3
					// that returns null or an empty list sets page back to 2, so the next scroll
					// to the end asks for page 3 again.
					page++;
					mTask = new LoadApplyJoinCompanyTask(SubjectCompanyActivity.this, new TaskCallbackListener<List<CorporateEnterrpiseInfo>>() {
						
						@Override
						public void callback(List<CorporateEnterrpiseInfo> result) {
							isloading = false;
							if (result != null && result.size() > 0) {
								// Appending to the adapter's own list keeps earlier positions
								// unchanged, so the existing selection still points at the same
								// enterprises.
								monthAdapter.getList().addAll(result);
								monthAdapter.notifyDataSetChanged();
							}else {
								page--;
							}
						}
					},page);
					mTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
			
		});

		month_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Click positions here run one ahead of adapter positions, so 1 is subtracted to
				// match the position fillView uses. A row tap selects and then confirms at once,
				// so tapping a selected row returns with it.
				if (!monthAdapter.getSelected().containsKey(position - 1)) {
					monthAdapter.setSelected(position - 1);
				}

				confirm();

			}
		});

	}

	/**
	 * Builds the result in the iteration order of the selection map, not row order: positions 0
	 * and 2 with departid 12 and 15 give ids "12,15" or "15,12" and names in the same order. With
	 * nothing selected both extras are empty strings, and the activity still finishes with
	 * RESULT_OK.
	 */
	private void confirm() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbtxts = new StringBuffer();
		HashMap<Integer, Boolean> selected = monthAdapter.getSelected();
		Set<Integer> keys = selected.keySet();
		for (Integer p : keys) {
			CorporateEnterrpiseInfo md = monthAdapter.getItem(p);
			sb.append(md.departid).append(",");
			sbtxts.append(md.enterprisename).append(",");
		}
		String str = "";
		String ws="";
		// Cuts the trailing comma; the length check keeps substring from being called with an end
		// of -1 when nothing was selected.
		if (sb.length() > 0) {
			str = sb.substring(0, sb.length() - 1);
			ws = sbtxts.substring(0, sbtxts.length() - 1);
		}

		Intent i = new Intent();
		i.putExtra("ids", str);
		i.putExtra("names", ws);
		setResult(RESULT_OK, i);
		finish();

	}

	/**
	 * Keeps the selection as a map from row position to true; a key's presence alone means the row
	 * is selected.
	 */
	class CompanyAdapter extends BaseAdapter<CorporateEnterrpiseInfo, CompanyAdapter.MonthHolder> {
		private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

		public class MonthHolder {
			RelativeLayout content_ll;
			TextView day_tv;
			CheckBox checked_cb;
		}

		public CompanyAdapter(Context context) {
			super(context);
		}

		/**
		 * Toggles one position: removes it if present, adds it otherwise, then redraws the list.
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
		 * Adds the given positions to any existing selection without clearing it first.
		 */
		public void setSelecteds(List<Integer> positions) {
			for (Integer i : positions) {
				selected.put(i, true);
			}
			notifyDataSetChanged();
		}

		@Override
		protected void fillView(MonthHolder holder, final CorporateEnterrpiseInfo info, final int position) {
			// The listener is set again on every fill so the checkbox toggles the position this
			// row is showing now.
			holder.checked_cb.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					setSelected(position);
				}
				
			});
			holder.day_tv.setText(info.enterprisename);
			// The checkbox state is set in both branches so it always mirrors the map for this
			// position.
			if (selected.containsKey(position)) {
				holder.checked_cb.setChecked(true);
			} else {
				holder.checked_cb.setChecked(false);
			}
		}

		@Override
		protected View getView(int position) {
			final View view = mInflater.inflate(R.layout.activity_subject_types_item, null);
			final MonthHolder holder = new MonthHolder();
			holder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
			holder.day_tv = (TextView) view.findViewById(R.id.day_tv);
			holder.checked_cb = (CheckBox) view.findViewById(R.id.checked_cb);
			view.setTag(holder);
			return view;
		}

	}
	
	@Override
	public void onDestroy() {
		// Only the most recently started task is referenced here, so that is the only one
		// cancelled.
		if (mTask != null) {
			mTask.cancel(true);
		}
		super.onDestroy();	
	}

}
