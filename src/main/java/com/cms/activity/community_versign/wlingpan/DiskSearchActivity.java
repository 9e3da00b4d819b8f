/*
 * Collects a search keyword for one disk and keeps a newest-first history of past keywords.
 * onCreate reads disktype and folderid from the launching intent, sets the header title from
 * disktype, and restores the history from shared preferences into mData, which RecordAdapter reads
 * directly. A keyboard search, the search button and a tap on a history row all go through
 * search(). search() starts DiskSearchResultActivity with disktype, folderid and the trimmed
 * keyword, then moves that keyword to the top of the history and saves it. The history keeps a
 * clear label as its last row, and tapping that row empties both the list and the stored string.
 */
package com.cms.activity.community_versign.wlingpan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

import java.util.ArrayList;

public class DiskSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String SearchRecord = "SearchRecord";
	public static final String DiskSearchRecord = "DiskSearchRecord";
	/**
	 * Written after every stored entry. String.split treats it as a regex, but it has no
	 * metacharacters, so it matches literally.
	 */
	public static final String SPLIT = "@%%@";
	
	private EditText search_keyword_et;
	private UIHeaderBarView mHeader;
	private ImageView quickSearchBtn;
	private String keyword;
	private RecordAdapter mRecordAdapter;
	private ListView listSearchRecord;
	
	private int disktype = 1;
	private int folderid ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_disk_search);
		
		// A missing extra gives 0, which matches no case in initView's title switch, so no title
		// is set here; a folderid of 0 is forwarded unchanged.
		this.disktype = getIntent().getIntExtra("disktype", 0);
		this.folderid = getIntent().getIntExtra("folderid", 0);
		
		initView();
		initEvents();
	}
	
	private void initView() {
		
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		// 1, 2 and 3 are the same numbers DiskSearchResultActivity names MY_DISK, TEAM_DISK and
		// COMMON_DISK.
		switch (disktype) {
		case 2:
			mHeader.setTitle(getResources().getString(R.string.str_pan_team));
			break;
		case 1:
			mHeader.setTitle(getResources().getString(R.string.str_pan_my));
			break;
		case 3:
			mHeader.setTitle(getResources().getString(R.string.str_pan_common));
			break;
		}
		search_keyword_et = (EditText) findViewById(R.id.search_keyword_et);
		search_keyword_et.setHint(getResources().getString(R.string.str_pan_search_name));

		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		quickSearchBtn.setOnClickListener(this);
		
		listSearchRecord = (ListView) findViewById(R.id.list_search_record);
		mRecordAdapter = new RecordAdapter(DiskSearchActivity.this);
		listSearchRecord.setAdapter(mRecordAdapter);
		
		// The stored string already ends with the clear label, so
		// restoring it in order keeps that label last.
		SharedPreferences sp = getSharedPreferences(DiskSearchRecord, Context.MODE_PRIVATE);
		String strSearchRecord = sp.getString(SearchRecord, "");
		// An empty string, either never saved or written by clearRecord, must be skipped, because
		// "".split returns one empty piece and would add a blank row.
		if (!strSearchRecord.isEmpty()) {
			// Every entry is stored with SPLIT after it, e.g. "b@%%@a@%%@<clear>@%%@"; split drops
			// the trailing empty piece and leaves three entries.
			String [] record = strSearchRecord.split(SPLIT);
			for (int i = 0; i < record.length; i++) {
				mData.add(record[i]);
			}
		}
		
	}

	private void initEvents() {
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				onBackPressed();
			}

			@Override
			public void onButtonNextClick(View view) {
				
			}

			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
		
		// Only the keyboard's search action is consumed; any other action returns false so the
		// EditText keeps its default handling.
		search_keyword_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;  
		        if (actionId == EditorInfo.IME_ACTION_SEARCH)  
		        {  
		            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(  
		                    Context.INPUT_METHOD_SERVICE);  
		            if (imm.isActive())  
		            {  
		                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
		            }  
		            search();
		            handled = true;  
		        }  
		        return handled;
			}
		});
		
		listSearchRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the last entry clears the history
				if (position != mRecordAdapter.getCount() - 1) {
					// A keyword row is put back in the field and searched again, which also moves
					// it to the top of the history.
					String name = (String) mRecordAdapter.getItem(position);
					search_keyword_et.setText(name);
					search();
				} else {
					clearRecord();
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.quickSearchBtn:
			search();
			break;

		default:
			break;
		}
	}

	private void search(){
		// Trimming makes whitespace-only input count as empty and lets "a " and "a" share one
		// history entry.
		keyword = search_keyword_et.getText().toString().trim();
		
		// An empty keyword opens no screen and adds no record.
		if (!keyword.isEmpty()) {
			Intent intent = new Intent(DiskSearchActivity.this, DiskSearchResultActivity.class);
			intent.putExtra("disktype", disktype);
			intent.putExtra("folderid", folderid);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			
			//搜索记录
			addRecord(keyword);
		}
	}
	
	/**
	 * Keeps entries unique and newest first. The clear label is added only to an empty list, so it
	 * lands last and every later insert at index 0 stays above it. Example: starting from ["a",
	 * clear], searching "b" gives ["b", "a", clear], and searching "a" then removes it and gives
	 * ["a", "b", clear].
	 */
	private void addRecord(String name) {
		if (mData.size() == 0) {
			mData.add(getResources().getString(R.string.str_pan_search_clear));
		}
		
		// Because of this removal each keyword appears at most once, so remove(Object), which
		// drops the first match, drops the only one.
		if (mData.contains(name)) {
			mData.remove(name);
		}
		
		mData.add(0, name);
		// The adapter has no copy of the list, so each change to mData needs this call before the
		// ListView redraws.
		mRecordAdapter.notifyDataSetChanged();
		
		// The stored string is rebuilt from the whole list so its order matches the screen, with
		// SPLIT after every entry including the last.
		StringBuffer sb = new StringBuffer();
		for (String record : mData) {
			sb.append(record);
			sb.append(SPLIT);
		}
		
		SharedPreferences sp = getSharedPreferences(DiskSearchRecord, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SearchRecord, sb.toString());
		editor.commit();
	}

	/**
	 * An empty string is stored rather than the key being removed; the next onCreate then sees ""
	 * and skips the split branch.
	 */
	private void clearRecord() {
		mData.clear();
		mRecordAdapter.notifyDataSetChanged();
		
		SharedPreferences sp = getSharedPreferences(DiskSearchRecord, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SearchRecord, "");
		editor.commit();
	}
	
	ArrayList<String> mData = new ArrayList<String>();
	
	/**
	 * Draws the rows of the activity's mData, so it always shows whatever that list holds at the
	 * time of each call.
	 */
	public class RecordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
	    
	    public RecordAdapter(Context c) {
	    	mInflater = LayoutInflater.from(c);
	    }
	    
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag, so both branches below must set
			// gravity, colour and background, or a reused row would keep the other style.
			ViewHolder holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.activity_disk_search_record_item, null);
                holder.backView = convertView.findViewById(R.id.content_container);
                holder.img = (ImageView) convertView.findViewById(R.id.att_img);
                holder.title = (TextView) convertView.findViewById(R.id.txt_search_name);
                convertView.setTag(holder);  
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(mData.get(position));
			
			// The last row is the clear label, drawn centred in the selected colour with no
			// pressed background.
			if (position == mRecordAdapter.getCount() - 1) {
				holder.title.setGravity(Gravity.CENTER);
				holder.title.setTextColor(getResources().getColor(R.color.pan_text_selected));
				holder.backView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				holder.title.setGravity(Gravity.LEFT);
				holder.title.setTextColor(getResources().getColor(R.color.abc_text_black_color));
				holder.backView.setBackgroundResource(R.drawable.selector_common_item_white_clicked_bg);
			}
			
			return convertView;
		}
		
		public final class ViewHolder {  
            public ImageView img;  
            public TextView title;
            public View backView;
        }
	}
}
