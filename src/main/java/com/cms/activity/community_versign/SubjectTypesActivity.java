/*
 * Shows subject types as a checkbox list and returns the ones picked to the calling screen. The
 * rows come from a saved download map for some MainType variants, and from
 * SubjectInfoImpl.getSubjectTypes() for the rest. An incoming comma-separated "ids" extra is
 * matched to row positions and preselected. MonthAdapter keeps the selection in a map keyed by row
 * position. confirm() turns that map back into comma-separated "ids" and "names" extras and
 * finishes with RESULT_OK.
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

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubjectTypesActivity extends BaseFragmentActivity{

	private MonthAdapter monthAdapter ;
	
	private ListView month_ll ;
 
	private UIHeaderBarView mHeader;
	
	/**
	 * Comma-separated subject type values from the "ids" extra; may be null or empty, and then
	 * nothing is preselected.
	 */
	private String months ;
	
	private MainType mainType ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_subject_types_month);
	    mainType = MainType.getObj() ;
	    months = getIntent().getStringExtra("ids") ;
 		// initView must run before setValues, because getPosition searches the list that initView
 		// gives the adapter.
 		initView() ;
		initEvent() ;
		if(!Util.isNullOrEmpty(months)){
 			setValues() ;
		}
	}

 
	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
 		
		month_ll = (ListView) findViewById(R.id.month_ll);
  
  		monthAdapter = new MonthAdapter(this);
  		
  		// For these variants the rows are built from the download map in preferences, whose keys
  		// are the type values and whose values are the names.
  		if(mainType.isCorporateClub() || mainType.isCorporateClubYiSuo() || mainType.isJinpu_xueYuan() || mainType.isJinpu_qiyexinxiku() || mainType.isWeiLing()){
  			SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(this) ;
  			Map<Integer,String> map = new HashMap<Integer,String>() ;
  			map = sp.getDownloadInfo(0) ;
  			List<SubjectInfoImpl.SubjectType> list = new ArrayList<SubjectInfoImpl.SubjectType> ();
  			if(map != null){
  				Collection objs = map.entrySet();   
  				Iterator iterator = objs.iterator(); 
  				while (iterator.hasNext()){   
		            Map.Entry element = (Map.Entry) iterator.next();   
		            Object strKey = element.getKey();    
		            Object strValue = element.getValue();
		            try{
		            	 // A null key becomes -1, and a non-numeric key throws into the catch, so
		            	 // that entry is skipped; rows whose name is null or empty are dropped
		            	 // below.
		            	 SubjectInfoImpl.SubjectType minfo = new SubjectInfoImpl.SubjectType(Integer.parseInt(strKey !=null ? strKey.toString() : "-1"),strValue != null ? strValue.toString() : "",null) ;
		            	 if(!Util.isNullOrEmpty(minfo.name)){
		            		 list.add(minfo); 
		            	 } 
		            }catch(Exception e){
		            	e.printStackTrace(); 
		            } 
		        } 
  			}
  			// The row order is the map's iteration order, so positions hold only for this list.
  			monthAdapter.setList(list) ;
  		}else{
  			List<SubjectInfoImpl.SubjectType> lists = SubjectInfoImpl.getSubjectTypes(); 
  			monthAdapter.setList(lists) ; 
  		}
		
		month_ll.setAdapter(monthAdapter) ; 
  		
	}
	private void setValues(){
		List<Integer> ps = new ArrayList<Integer>() ;
		// For example, "3,7" gives ["3","7"], and each part is looked up on its own.
		String[] ids = months.split(",") ;
		if(ids != null && ids.length > 0){
			for(int i= 0 ;i < ids.length ;i++){
				// An id with no matching row gives -1, which is left out of the selection.
				int p = getPosition(ids[i]) ;
				if(p >= 0){
					ps.add(p) ;
				}
			}
		}
		monthAdapter.setSelecteds(ps) ;
	}
	
	/**
	 * Linear search that returns the first row whose value equals the parsed id. With rows of
	 * values [3,7] and "7", it returns 1. The id must parse as an int, or the
	 * NumberFormatException reaches the caller.
	 */
	private int getPosition(String value){
		List<SubjectInfoImpl.SubjectType> mds = monthAdapter.getList() ; 
		for(int i = 0 ;i < mds.size() ;i++){
			SubjectInfoImpl.SubjectType md = mds.get(i) ;
			if(md.value == Integer.parseInt(value)){
				return i ;
			}
		}
		return -1 ;
		
	}
	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener(){

			@Override
			public void onButtonPrevClick(View view) {
				SubjectTypesActivity.this.finish();
		 		overridePendingTransition(R.anim.none,R.anim.out_of_right);
					
			}

			@Override
			public void onButtonNextClick(View view) {

				// Next returns the current selection without changing it.
				confirm() ;
				
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
		month_ll.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selects before confirm; a row that was preselected stays in the
				// result.
				if(!monthAdapter.getSelected().containsKey(position)){
					monthAdapter.setSelected(position);
				}
				confirm() ;
			}
			
		});
	}
	/**
	 * Both buffers are filled in the same loop, so ids and names stay aligned. For example, rows
	 * 0=(3,"A") and 2=(9,"C") give "3,9" and "A,C". The order follows the HashMap's key iteration,
	 * not the list. The trailing comma is cut off, and with nothing selected both extras are "".
	 */
	private void confirm(){
		StringBuffer sb = new StringBuffer() ; 
		StringBuffer sbtxts = new StringBuffer() ; 
 		HashMap<Integer, Boolean> selected = monthAdapter.getSelected() ;
		Set<Integer> keys = selected.keySet() ;
		Iterator<Integer> it = keys.iterator() ;
		while(it.hasNext()){
			Integer p = it.next() ;
			SubjectInfoImpl.SubjectType md = monthAdapter.getItem(p) ;
			sb.append(md.value).append(",") ;
			sbtxts.append(md.name).append(",") ;
		}
		String  str = "" ; String ws = "" ;
		if(sb.length() > 0){
			str = sb.substring(0, sb.length() -1) ;
			ws = sbtxts.substring(0 , sbtxts.length() -1);
		}
		Intent i = new Intent() ;
		i.putExtra("ids", str) ; 
		i.putExtra("names",ws) ;
		setResult(RESULT_OK, i);
		finish(); 
		
	}

	/**
	 * Selection is stored by row position, not by type value.
	 */
	class MonthAdapter extends BaseAdapter<SubjectInfoImpl.SubjectType , MonthAdapter.MonthHolder>{

		/**
		 * The value is always true; a key being present is what marks a row as checked.
		 */
		private HashMap<Integer, Boolean> selected  = new HashMap<Integer,Boolean>() ;
		
		public MonthAdapter(Context context) {
			super(context);

		}
		
		
		@Override
		protected View getView(int position) {
			
			View view = mInflater.inflate(R.layout.activity_subject_types_item, null);
			
			MonthHolder holder = new MonthHolder() ;
			
			holder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
			holder.day_tv = (TextView)view.findViewById(R.id.day_tv) ;
			holder.checked_cb = (CheckBox) view.findViewById(R.id.checked_cb);
			
			view.setTag(holder) ;
			return view;
		}
		/**
		 * Toggles the position: a second call on the same row unchecks it.
		 */
		public void setSelected(int position){
			if(selected.containsKey(position)){
				selected.remove(position) ;
			}else{
				selected.put(position, true) ;
			}
			notifyDataSetChanged() ;
		}
		public HashMap<Integer,Boolean> getSelected(){
			return this.selected ;
		}
		/**
		 * Only adds and never clears, so earlier choices remain; duplicate positions merge into
		 * one key.
		 */
		public void setSelecteds(List<Integer> positions){
			for(Integer i : positions){
				selected.put(i, true) ;
			}
			notifyDataSetChanged() ;
		}
		
		@Override
		protected void fillView(MonthHolder holder, SubjectInfoImpl.SubjectType info,
				final int position) {
			
			// The listener is set again on every fill, so it toggles the position of the row now
			// shown.
			holder.checked_cb.setOnClickListener(new View.OnClickListener(){ 
				@Override
				public void onClick(View v) {
					setSelected(position) ;
				}
			});
			
			holder.day_tv.setText(info.name) ;
			
			// Both branches set the checkbox, so it always matches the selected map.
			if(selected.containsKey(position)){
				holder.checked_cb.setChecked(true) ;
			}else{
				holder.checked_cb.setChecked(false) ;
			}
			
		}

		public class MonthHolder {
			RelativeLayout content_ll;
			TextView day_tv ;
			CheckBox checked_cb ;
			
		}

		
	} 
}
