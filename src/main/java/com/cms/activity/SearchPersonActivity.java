/*
 * Loads every user who has a main sector from the local database on a background task, joins each
 * one to its sector and role, sorts them with the person-name comparator and gives the full list
 * to a search adapter. After that, each edit of the keyword box upper-cases the text and passes it
 * through a small AsyncTask that sets it as the adapter's filter keyword. Tapping a row opens a
 * detail screen chosen by the main type. mPersons is filled in the background and read on the UI
 * thread. mSearchTask tracks the newest keyword so that each edit can cancel the one before it.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.PersonSearchAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Deprecated
public class SearchPersonActivity extends BaseFragmentActivity {
	/**
	 * Receives the whole person list once, when loading ends; after that only its filter keyword
	 * changes.
	 */
	private PersonSearchAdapter mPersonSearchAdapter;
	private TextView keywordView;
	/**
	 * Stays null until LoadPersonTask has run doInBackground, and is handed to the adapter in that
	 * task's onPostExecute.
	 */
	private ArrayList<PersonInfo> mPersons;
	/**
	 * The newest search still pending, or null once it has finished or been cancelled, so search()
	 * only cancels a live task.
	 */
	private SearchPersonTask mSearchTask;
	private ImageView quickSearchBtn;
	MainType mainType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_person);
		mainType=MainType.getObj();
		UIHeaderBarView header=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		if(mainType.isCorporateClub()){header.setTitle("查找会员");}
		header.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				
				// The focused view supplies the window token, so the keyboard is only hidden when
				// something has focus.
				View _v=getCurrentFocus();
		    	if(_v!=null){
		    		InputMethodManager im =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);  
	    		}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View view) {
				
				
			}
			@Override
			public void onButtonLastClick(View view) {

				
				
			}
		});
		mPersonSearchAdapter = new PersonSearchAdapter(this, 64);
		mPersonSearchAdapter.setFadeIn(false);
		keywordView=(TextView) findViewById(R.id.search_keyword_et);
		keywordView.setHint("搜索：姓名 拼音简写");
		keywordView.addTextChangedListener(new OnTextChangedListener());
		quickSearchBtn=(ImageView) findViewById(R.id.quickSearchBtn);

		TextView not_result=(TextView) findViewById(R.id.not_result);
		StickyListHeadersListView listview = (StickyListHeadersListView) findViewById(R.id.listview_search_result);
		listview.setAdapter(mPersonSearchAdapter);
		listview.setEmptyView(not_result);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent();
				// The corporate-club main type opens the corporate detail screen, and every other
				// type opens the standard one.
				if(mainType.isCorporateClub())
				{intent.setClass(SearchPersonActivity.this, CorpPersonalDetailActivity.class);}
				else{intent.setClass(SearchPersonActivity.this, PersonalDetailActivity.class);}
				// The adapter's item id is sent as the user id, narrowed from long to int.
				intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", (int)id);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			
		});
		
		quickSearchBtn.setVisibility(View.GONE);
		// The database load starts once, at creation.
		new LoadPersonTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	private void search(){
		
		
		
		
		// AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so with quick
		// typing only the last keyword reaches the adapter.
		if (mSearchTask != null){
			mSearchTask.cancel(true);
		}
		mSearchTask = new SearchPersonTask();
		// The keyword is upper-cased with the default locale, so typing "zs" filters by "ZS".
		mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, keywordView.getText().toString().toUpperCase(Locale.getDefault()));
	}
	private class OnTextChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a search, and clearing the box gives an empty keyword.
			search();
		}
	};
	
	private class LoadPersonTask extends AsyncTask<Void, Void, Void>{
		PersonAdapter.PersonListNameComparator comparator = new PersonAdapter.PersonListNameComparator();
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPersonSearchAdapter.setPersonList(mPersons);
			// Loading resets the filter to the empty keyword.
			mPersonSearchAdapter.setFilterKeyword("");
			mPersonSearchAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sectors are keyed by user id, and if a user has more than one, the first in the list
			// is kept.
			List<UserSectorInfoImpl> userSectors = DBHelper.getInstance().getProvider(IUserSectorProvider.class).getMainSectors(0).getList();
			SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
			for(UserSectorInfoImpl sector:userSectors){
				if(mapUserSectors.indexOfKey(sector.getUserId())<0){
					mapUserSectors.put(sector.getUserId(), sector);
				}
			}
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();
			SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
			// Roles are keyed by role id in the same first-wins way.
			for(RoleInfoImpl role:roles){
				if(mapRoles.indexOfKey(role.getRoleId())<0){
					mapRoles.put(role.getRoleId(), role);
				}
			}

			mPersons = new ArrayList<PersonInfo>();
			List<UserInfoImpl> users = DBHelper.getInstance().getProvider(IUserProvider.class).getUsers(true, false).getList();
			for(UserInfoImpl user:users){
				// A user id of 0 is skipped.
				if(user.getUserId()==0)continue;
				PersonInfo person = new PersonInfo();
				
				// Users without a sector are left out of the list. Role name and level are only
				// set when the sector's role id is in the role map.
				if(mapUserSectors.indexOfKey(user.getUserId())>=0){
					UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());
					person.setDepartId(sector.getDepartId());
					person.setRoleId(sector.getRoleId());
					if(mapRoles.indexOfKey(sector.getRoleId())>=0){
						RoleInfoImpl role = mapRoles.get(person.getRoleId());
						person.setRoleName(role.getRoleName());
						person.setRoleLevel(role.getLevel());
					}
					person.setSort(user.getSort());
					person.setUserName(user.getUserName());
					person.setUserId(user.getUserId());
					person.setTelephone(user.getTelephone());
					person.setMobile(user.getMobile());
					person.setAvator(user.getAvatar());
					person.setPinYin(user.getPinYin());
					person.setSex(user.getSex());
					person.mobilePhoneIsPublic = user.ext1;
					
					mPersons.add(person);
				}
			}
			// Sorting is done here, before the adapter ever sees the list.
			Collections.sort(mPersons, comparator);
			return null;
		}
	}
	
	private class SearchPersonTask extends AsyncTask<String, Void, Void>{
		private String mKeyword;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// search() may already have replaced the field with a newer task, so it is only
			// cleared if it still points to this one.
			if(mSearchTask == this){
				mSearchTask = null;
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A task cancelled after doInBackground returns must not overwrite a newer keyword.
			if(!isCancelled()){
				mPersonSearchAdapter.setFilterKeyword(mKeyword);
				mPersonSearchAdapter.notifyDataSetChanged();
				mSearchTask = null;
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			// The filter keyword is kept here. It is applied and the list refreshed later in
			// onPostExecute.
			mKeyword = params[0];
			return null;
		}
		
	}

}
