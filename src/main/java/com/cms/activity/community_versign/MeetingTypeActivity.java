/*
 * Lets the user pick meeting types from MeetingInfoImpl's list and returns them to the caller. An
 * incoming "ids" extra, a comma-separated list of type values, is turned into list positions and
 * pre-checked. The adapter holds the selection as a map keyed by list position. A row tap then
 * returns the value and name of every selected type as comma-joined "ids" and "names" extras with
 * RESULT_OK.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.request.LoadCompanyIndustryTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.MeetingInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MeetingTypeActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private ListView industry_ll;
	private ProgressBar progress_bar_pb;
	private IndustryAdapter industryAdapter;
	private String val = null;
	private LoadCompanyIndustryTask loadCompanyIndustryTask;
	private  String months;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_company_industry);
		// The incoming string is parsed only when non-empty, and only after initView has built the
		// adapter that setValues and getPosition read.
		months = getIntent().getStringExtra("ids");
		initView();
		initEvent();
		mHeader.setTitle("会议类别");
		if(!Util.isNullOrEmpty(months)){
			setValues();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		industry_ll = (ListView) findViewById(R.id.industry_ll);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.GONE);
		industryAdapter = new IndustryAdapter(MeetingTypeActivity.this);
		
		List<MeetingInfoImpl.MeetingType> types = MeetingInfoImpl.getMeetingTypes();
		
		industryAdapter.setList(types);
		industryAdapter.notifyDataSetChanged();
		
		industry_ll.setAdapter(industryAdapter);
	}

	/**
	 * Maps each value in the string to its list position and checks those positions, dropping
	 * values not in the list. With values 1, 3 and 5 at positions 0 to 2, "3,5" checks positions 1
	 * and 2.
	 */
	private void setValues() {

		List<Integer> ps = new ArrayList<Integer>();
		
		String[] ids = months.split(",");
		if(ids!=null && ids.length>0){
			for (int i = 0; i < ids.length; i++) {
				int p = getPosition(ids[i]);
				if (p >= 0) {
					ps.add(p);
				}
			}
		}
		
		industryAdapter.setSelecteds(ps);
	}

	/**
	 * Returns the first position whose type value equals the parsed string, or -1 if none does. A
	 * piece that is not an integer, including an empty one from "1,,3", makes parseInt throw.
	 */
	private int getPosition(String value){
		List<MeetingInfoImpl.MeetingType> mds = industryAdapter.getList();
		for (int i = 0; i < mds.size(); i++) {
			MeetingInfoImpl.MeetingType md = mds.get(i);
			if(md.value==Integer.parseInt(value)){
				return i;
			}
		}
		return -1;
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

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		industry_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap selects that row and returns the result at once; a row already selected
				// stays in it. A checkbox tap only toggles.
				if (!industryAdapter.getSelected().containsKey(position)) {
					industryAdapter.setSelected(position);
				}
				confirm();
			}
		});
	}
	
	/**
	 * Joins values and names in the selected map's key order, which need not be the tap order, and
	 * cuts the trailing comma. Positions {0, 2} holding values 1 and 5 give "1,5".
	 */
	private void confirm(){
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sbtxts = new StringBuffer();
		HashMap<Integer, Boolean> selected = industryAdapter.getSelected();
		Set<Integer> keys = selected.keySet();
		for (Integer p : keys) {
			MeetingInfoImpl.MeetingType md = industryAdapter.getItem(p);
			sb.append(md.value).append(",");
			sbtxts.append(md.name).append(",");
		}
		
		String str = "";
		String ws ="";
		if(sb.length()>0){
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
	 * Adapter over the meeting types that also owns the selection; only whether a position is a
	 * key matters, and every stored value is true.
	 */
	class IndustryAdapter extends BaseAdapter<MeetingInfoImpl.MeetingType, IndustryAdapter.MonthHolder> {

		private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

		public IndustryAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position) {
			// Inflates a new row view on each call; fillView then binds the text, the checkbox
			// state and a listener tied to that row's position.
			View view = mInflater.inflate(R.layout.activity_subject_types_item, null);

			MonthHolder holder = new MonthHolder();
			holder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
			holder.day_tv = (TextView) view.findViewById(R.id.day_tv);
			holder.checked_cb = (CheckBox) view.findViewById(R.id.checked_cb);
			view.setTag(holder);

			return view;
		}
		
		/**
		 * Toggles one position and redraws the list, so calling it twice on the same position
		 * removes it again.
		 */
		public void setSelected(int position) {
			if (selected.containsKey(position))
				selected.remove(position);
			else
				selected.put(position, true);

			notifyDataSetChanged();
		}
		
		public HashMap<Integer, Boolean> getSelected() {
			return selected;
		}

		/**
		 * Adds positions without clearing earlier ones; a repeated position is stored once in the
		 * map.
		 */
		public void setSelecteds(List<Integer> positions) {

			for (Integer i : positions) {
				selected.put(i, true);
			}

			notifyDataSetChanged();
		}
		
		@Override
		protected void fillView(MonthHolder holder, final MeetingInfoImpl.MeetingType info, final int position) {
			
			holder.checked_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelected(position);
				}
			});
			
			holder.day_tv.setText(info.name);
			
			// The check is set from the map on every bind, so after a tap notifyDataSetChanged
			// redraws the checkbox to match the map.
			if(selected.containsKey(position))
				holder.checked_cb.setChecked(true);
			else
				holder.checked_cb.setChecked(false);
		}

		public class MonthHolder {
			RelativeLayout content_ll;
			TextView day_tv;
			CheckBox checked_cb;
		}
	}
}
