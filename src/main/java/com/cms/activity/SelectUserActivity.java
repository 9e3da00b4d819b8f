/*
 * Lets the user pick people for a caller. It reads selection options from the launching Intent,
 * parses comma-separated id lists for excluded and preselected users, and hosts three pickers
 * (organisation tree, groups, search) in one container, switching between them with a two-step 3D
 * flip. Each picker reports picks through a listener that updates the shared selectedUserIds list
 * and the DisplayUserAdapter shown in a bottom grid, then asks the other pickers to refresh their
 * checked state. A background LoadPersonTask turns the preselected ids into PersonInfo rows from
 * the local user database. The grid sits in a panel that can be dragged or tapped open and closed,
 * and the confirm buttons return the adapter's people as a parcelable list.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SearchSelectPersonFragment;
import com.cms.activity.fragment.SelectUserGroupFragment;
import com.cms.activity.fragment.SelectUserOrgFragment;
import com.cms.adapter.DisplayUserAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.nine.animation.ValueAnimator;
import com.cms.base.widget.Rotate3DAnimation;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class SelectUserActivity extends BaseFragmentActivity {
	
	/**
	 * 获取同级存在的参数
	 */
	public static final String ARGUMENTS_IS_GET_SAMELEVEL = "ARGUMENTS_IS_GET_SAMELEVEL";
	/**
	 * 获取的用户级别
	 */
	public static final String ARGUMENTS_USER_LEVEL = "ARGUMENTS_USER_LEVEL";
	/**
	 * 组织 id，仅在用户级别为 UserLevel.Appoint 时传给选择页面
	 */
	public static final String ARGUMENTS_ORG_ID = "ARGUMENTS_ORG_ID";
	/**
	 * 模块类型，与 moduleId 一起传给选择页面
	 */
	public static final String ARGUMENTS_MODULE_TYPE = "moduleType";
	/**
	 * 传递进来的 module ID
	 */
	public static final String ARGUMENTS_MODULE_ID = "moduleId";
	/**
	 * 要排除的用户集合
	 */
	public static final String ARGUMENTS_EXCEPT_USER = "ARGUMENTS_EXCEPT_USER";
	/**
	 * 默认选中的用户集合
	 */
	public static final String ARGUMENTS_SELECTED_USER_IDS = "ARGUMENTS_USER_IDS";
	/**
	 * 是否多选
	 */
	public static final String ARGUMENTS_MULTIPLE_SELECTED = "ARGUMENTS_MULTIPLE_SELECTED";
	/**
	 * 是否包含自己
	 */
	public static final String ARGUMENTS_IS_INCLUDE_MYSELF_USERID = "ARGUMENTS_IS_INCLUDE_MYSELF_USERID";
	/**
	 * 标题内容
	 */
	public static final String ARGUMENTS_SELECTUSER_TITLE = "ARGUMENTS_SELECTUSER_TITLE";
	/**
	 * 主发部门的名称
	 */
	public static final String ARGUMENTS_LAUNCDEPART_HNAME = "ARGUMENTS_LAUNCDEPART_HNAME";
	public static final String ARGUMENTS_IS_RECIPIENT = "ARGUMENTS_IS_RECIPIENT";
	/**
	 * 为 true 时，确定后返回的结果中追加被排除的用户
	 */
	public static final String ARGUMENTS_IS_JOINUSER = "ARGUMENTS_IS_JOINUSER";
	
	/**
	 * Result key: the confirm buttons set RESULT_OK with an ArrayList of PersonInfo stored under
	 * this name.
	 */
	public static final String RESULT_PERSON_ARRAYLIST = "RESULT_PERSON_ARRAYLIST";
	
	public static final int INTENT_SELECT_USER = 1;
	/**
	 * Public flags read from the Intent in onCreate; isJoinUser makes the ok button append those
	 * excluded users that exist in the database to the returned list.
	 */
	public boolean isRecipient = false;
	public boolean isJoinUser = false;
	/**
	 * Raw comma-separated ids to exclude; initView parses them once into exceptUserIds.
	 */
	private String exceptUsers;
	private boolean isMultipleSelected;
	/**
	 * Raw comma-separated preselected ids; initView parses them into selectedUserIds and keeps
	 * minus signs.
	 */
	private String defalutUserids;
	/**
	 * Ids handed to every picker as exclusions; LoadPersonTask also uses them to drop preselected
	 * ids, and the ok button uses them when isJoinUser is set.
	 */
	private List<Integer> exceptUserIds = new ArrayList<Integer>();
	/**
	 * The current selection as user ids, kept in step with the rows of selectUserAdapter by each
	 * listener below; final so the reference passed to the fragments and copied by LoadPersonTask
	 * never changes.
	 */
	private 	final List<Integer> selectedUserIds = new ArrayList<Integer>();
	private SelectUserOrgFragment userOrgFragment;
	private SelectUserGroupFragment userGroupFragment;
	private SearchSelectPersonFragment searchPersonFragment;
	private UserLevel mUserLevel;
	private boolean isIncludeMyselfUserId;
	/**
	 * Rows shown in the bottom grid; its list is what both confirm buttons return.
	 */
	private DisplayUserAdapter selectUserAdapter;
	private GridView userListview;
	private String selectTitle;
	/**
	 * departId reaches the pickers only for UserLevel.Appoint; a type of "subject" rewires the
	 * last header button to open the search picker.
	 */
	private int departId;
	private String type;
	private int moduleId;
	private Button ok_btn;
	private String launchdepartName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_user);

		// Intent extras; a missing boolean or int falls back to the default given here, so
		// multi-select is on unless the caller turns it off.
		defalutUserids = getIntent().getStringExtra(ARGUMENTS_SELECTED_USER_IDS);
		isMultipleSelected = getIntent().getBooleanExtra(
				ARGUMENTS_MULTIPLE_SELECTED, true);
		selectTitle = getIntent().getStringExtra(ARGUMENTS_SELECTUSER_TITLE);
		mUserLevel = UserLevel.valueOf(getIntent().getIntExtra(
				ARGUMENTS_USER_LEVEL, 0));
		exceptUsers = getIntent().getStringExtra(ARGUMENTS_EXCEPT_USER);

		isIncludeMyselfUserId = getIntent().getBooleanExtra(
				ARGUMENTS_IS_INCLUDE_MYSELF_USERID, false);
		departId = getIntent().getIntExtra(ARGUMENTS_ORG_ID, 0);
		type = getIntent().getStringExtra(ARGUMENTS_MODULE_TYPE);
		moduleId = getIntent().getIntExtra(ARGUMENTS_MODULE_ID, 0);
		launchdepartName = getIntent().getStringExtra(ARGUMENTS_LAUNCDEPART_HNAME);
		isRecipient = getIntent().getBooleanExtra(ARGUMENTS_IS_RECIPIENT, false);
		isJoinUser = getIntent().getBooleanExtra(ARGUMENTS_IS_JOINUSER, false);
		// Created before initView because the listeners and the grid wired there use it.
		selectUserAdapter = new DisplayUserAdapter(this);

		initView();

		// Started after initView, so selectedUserIds is already parsed when the task copies it and
		// the fragments exist when onPostExecute refreshes them.
		new LoadPersonTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}
	/**
	 * Panel views: mask_fl is shown while the panel is open and closes it on tap, arrow_up_iv
	 * swaps its icon, open_selectedLayer_rl takes the drag, and selected_user_container is the
	 * view whose height changes.
	 */
	private ImageView arrow_up_iv;
	private FrameLayout mask_fl;
	private ViewGroup open_selectedLayer_rl;
	private ViewGroup selected_user_container;
	private void initView() {
		 mask_fl = (FrameLayout)findViewById(R.id.mask_fl);
		 arrow_up_iv = (ImageView) findViewById(R.id.arrow_up_iv);
		
		 open_selectedLayer_rl = (ViewGroup) findViewById(R.id.open_selectedLayer_rl);
		 selected_user_container = (ViewGroup) findViewById(R.id.selected_user_container);
		
		if (exceptUsers != null) {
			exceptUserIds.clear();
			String exceptusers[] = exceptUsers.split(",");
			for (String id : exceptusers) {
				// Every character that is not a digit is stripped, so " 12,u3,-4" gives 12, 3 and
				// 4; a minus sign is lost here, unlike in the preselected list below.
				id = id.replaceAll("[^0-9]|\\s", "");
				if (!id.equals("")) {
					exceptUserIds.add(Integer.valueOf(id));
				}
			}
		}
		
		if(defalutUserids!=null){
			String selectUserids[] = defalutUserids.split(",");
			for (String id : selectUserids) {
				// Digits and minus signs are kept, so "-4" stays -4 (LoadPersonTask resolves only
				// ids above zero); a piece such as "1-2" would make Integer.valueOf throw
				// NumberFormatException.
				id = id.replaceAll("[^0-9\\-]|\\s", "");
				if (!id.equals("")) {
					selectedUserIds.add(Integer.valueOf(id));
				}
			}
		}

		UIHeaderBarView header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Falls back to a fixed default title when the extra is null or empty.
		header.setTitle(selectTitle!=null&&!"".equals(selectTitle) ? selectTitle : "请添加成员");
		
		// Only UserLevel.Appoint passes departId to the org and search pickers; the group picker
		// gets the same arguments either way.
		if (mUserLevel == UserLevel.Appoint) {
			userOrgFragment = SelectUserOrgFragment.newInstance(mUserLevel,
					exceptUserIds, selectedUserIds, isMultipleSelected,
					isIncludeMyselfUserId, departId, type, moduleId);
			searchPersonFragment = SearchSelectPersonFragment.newInstance(
					mUserLevel, exceptUserIds, selectedUserIds,
					isMultipleSelected, isIncludeMyselfUserId, departId,
					moduleId);
		} else {
			userOrgFragment = SelectUserOrgFragment.newInstance(mUserLevel,
					exceptUserIds, selectedUserIds, isMultipleSelected,
					isIncludeMyselfUserId, type, moduleId);
			searchPersonFragment = SearchSelectPersonFragment.newInstance(
					mUserLevel, exceptUserIds, selectedUserIds,
					isMultipleSelected, isIncludeMyselfUserId, moduleId);
		}
		userGroupFragment = SelectUserGroupFragment.newInstance(mUserLevel,
				exceptUserIds, selectedUserIds, isMultipleSelected,
				isIncludeMyselfUserId, false);

		userOrgFragment
				.setOnPersonSelectedListener(new OnPersonSelectedListener() {
					@Override
					public void onPersonSelected(PersonInfo... infos) {
						// Single-select mode: if the reported person is already selected, the
						// selection is reset to just that person; otherwise it is emptied before
						// the checked-state pass below.
						if(!isMultipleSelected){
							for (PersonInfo info : infos) {				
								if(selectedUserIds.contains(info.getUserId())){
									selectedUserIds.clear();
									selectUserAdapter.clear();
									selectedUserIds.add(info.getUserId());
									selectUserAdapter.add(info);
								}else{
									selectedUserIds.clear();
									selectUserAdapter.clear();
								}
							}
						}
						
						// The org picker reports the wanted state in isChecked, so checked people
						// are added once and unchecked ones are removed; in single mode, picking a
						// new checked person clears the old choice above and adds the new one
						// here.
						for (PersonInfo info : infos) {
							if (info.isChecked) {
								
								
								if (!selectedUserIds.contains(info.getUserId())){
									selectedUserIds.add(info.getUserId());
									selectUserAdapter.add(info);
								}
							} else {
								// Removes every copy of the id through the iterator, which avoids
								// a ConcurrentModificationException while looping.
								for (Iterator<Integer> itu = selectedUserIds.iterator(); itu
										.hasNext();) {
									Integer i = itu.next();
									if (i == info.getUserId()) {
										itu.remove();
									}
								}

								// The for header has no condition and the body ends in break, so
								// it runs once; it removes every row with this id from the list
								// that getList returns.
								for (List<PersonInfo> iss = selectUserAdapter
										.getList(); ;) {
									Iterator<PersonInfo> it = iss.iterator();
									while (it.hasNext()) {
										PersonInfo i = it.next();
										if (i.getUserId() == info.getUserId()) {
											it.remove();
										}
									}
									break;
								}
							}
						}
						// After any change the grid is redrawn and the two other pickers re-read
						// the shared selection.
						selectUserAdapter.notifyDataSetChanged();
						userGroupFragment.updateUserSelectedStatus();
						searchPersonFragment.updateUserSelectedStatus();
					
					}

				

				
					@Override
					public void onCheckedAllPersonSelected(boolean isChecked,PersonInfo... infos){}
				});
		userGroupFragment
				.setOnPersonSelectedListener(new OnPersonSelectedListener() {
					@Override
					public void onPersonSelected(PersonInfo... infos) {
						if(!isMultipleSelected){
							for (PersonInfo info : infos) {				
								if(selectedUserIds.contains(info.getUserId())){
									selectedUserIds.clear();
									selectUserAdapter.clear();
									selectedUserIds.add(info.getUserId());
									selectUserAdapter.add(info);
								}else{
									selectedUserIds.clear();
									selectUserAdapter.clear();
								}
							}
						}
						// Unlike the org listener, this one toggles: a selected id is removed and
						// any other is added. In single mode a tap on the chosen person first
						// resets the selection to that person, then this pass removes it and
						// leaves nothing selected; a tap on someone new clears the list and then
						// adds them.
						for (PersonInfo info : infos) {
							if (selectedUserIds.contains(info.getUserId())) {
								// Boxed so List.remove(Object) removes the value; remove(int)
								// would treat the id as an index.
								selectedUserIds.remove(Integer.valueOf(info.getUserId()));
								int size = selectUserAdapter.getCount();
								for (int i = 0; i < size; i++) {
									if (selectUserAdapter.getItem(i).getUserId() == info
											.getUserId()) {

										// Stops after the first match because removing shifts
										// later rows and size was read before the loop.
										selectUserAdapter.remove(i);
										break;
									}

								}
							}else{
								selectedUserIds.add(info.getUserId());
								selectUserAdapter.add(info);
							}
						}
						selectUserAdapter.notifyDataSetChanged();
						userOrgFragment.updateUserSelectedStatus();
						searchPersonFragment.updateUserSelectedStatus();
					}
					@Override
					public void onCheckedAllPersonSelected(boolean isChecked,PersonInfo... infos){}
				});
		userGroupFragment
				.setOnGroupAllPersonSelectedListener(new OnGroupAllPersonSelectedListener() {

					@Override
					public void onGroupAllPersonSelected(PersonInfo... infos) {
						// Applies the state from isChecked rather than toggling, so reporting the
						// same group twice leaves the selection unchanged.
						for (PersonInfo info : infos) {
							if (!info.isChecked) {
								selectedUserIds.remove(Integer.valueOf(info.getUserId()));
								int size = selectUserAdapter.getCount();
								for (int i = 0; i < size; i++) {
									if (selectUserAdapter.getItem(i).getUserId() == info
											.getUserId()) {
										selectUserAdapter.remove(i);
										break;
									}

								}
							} else {
								if (!selectedUserIds.contains(info.getUserId())) {
									selectedUserIds.add(info.getUserId());
									selectUserAdapter.add(info);
								}
							}
						}
						selectUserAdapter.notifyDataSetChanged();
						userOrgFragment.updateUserSelectedStatus();
						searchPersonFragment.updateUserSelectedStatus();
					}
				});
		searchPersonFragment
				.setOnPersonSelectedListener(new OnPersonSelectedListener() {
					@Override
					public void onPersonSelected(PersonInfo... infos) {
						if(!isMultipleSelected){
							for (PersonInfo info : infos) {				
								if(selectedUserIds.contains(info.getUserId())){
									selectedUserIds.clear();
									selectUserAdapter.clear();
									selectedUserIds.add(info.getUserId());
									selectUserAdapter.add(info);
								}else{
									selectedUserIds.clear();
									selectUserAdapter.clear();
								}
							}
						}
						// Toggles the same way as the group listener, then refreshes the group and
						// org pickers.
						for (PersonInfo info : infos) {
							if (selectedUserIds.contains(info.getUserId())) {
								selectedUserIds.remove(Integer.valueOf(info.getUserId()));
								int size = selectUserAdapter.getCount();
								for (int i = 0; i < size; i++) {
									if (selectUserAdapter.getItem(i).getUserId() == info
											.getUserId()) {

										selectUserAdapter.remove(i);
										break;
									}

								}
							}else{
								selectedUserIds.add(info.getUserId());
								selectUserAdapter.add(info);
							}
						}
						selectUserAdapter.notifyDataSetChanged();
						userGroupFragment.updateUserSelectedStatus();
						userOrgFragment.updateUserSelectedStatus();

					}
					@Override
					public void onCheckedAllPersonSelected(boolean isChecked,PersonInfo... infos){}
				});

		// 添加到容器内
		FragmentManager fmanager = getSupportFragmentManager();
		FragmentTransaction ft = fmanager.beginTransaction();
		ft.add(R.id.container_fl, userOrgFragment, "userOrgFragment");
		ft.commit();

		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
		header.getButtonPrev().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		// Returns the grid's people as they stand, without the excluded users that the ok button
		// may append.
		header.getButtonPrevNext().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Copied into a new ArrayList because putParcelableArrayListExtra takes an
						// ArrayList.
						ArrayList<PersonInfo> is = new ArrayList<PersonInfo>(selectUserAdapter.getList());
						Intent i = new Intent();
						i.putParcelableArrayListExtra(RESULT_PERSON_ARRAYLIST,is); 
						setResult(Activity.RESULT_OK, i);
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}
				});

		// 3D转体样式
		final View container = findViewById(R.id.container_fl);
		// Flips to the group picker in two halves of ROTATE_3D_DURATION each: the container turns
		// to 90 degrees edge-on, the fragment swap happens in onAnimationEnd, and a second
		// animation turns it back to 0.
		header.getButtonLast().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View btn) {
				// Disabled until the second half ends, so another tap cannot start overlapping
				// flips.
				btn.setEnabled(false);

				float centerX = container.getWidth() / 2.0f;
				float centerY = container.getHeight() / 2.0f;
				Rotate3DAnimation anim = null;

				if (mRotateClockwise) {
					anim = new Rotate3DAnimation(0, 90, centerX, centerY,
							ROTATE_3D_DEPTH_Z, true);
				} else {
					anim = new Rotate3DAnimation(0, -90, centerX, centerY,
							ROTATE_3D_DEPTH_Z, true);
				}

				// Toggled before the second half reads it: with the flag true the first half goes
				// 0 to 90, the flag becomes false and the second half goes -90 to 0; the next tap
				// goes 0 to -90, then 90 to 0.
				mRotateClockwise = !mRotateClockwise;
				anim.setDuration(ROTATE_3D_DURATION);
				anim.setFillAfter(true);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						float centerX = container.getWidth() / 2.0f;
						float centerY = container.getHeight() / 2.0f;
						Rotate3DAnimation anim = null;
						if (mRotateClockwise) {
							anim = new Rotate3DAnimation(90, 0, centerX,
									centerY, ROTATE_3D_DEPTH_Z, false);
						} else {
							anim = new Rotate3DAnimation(-90, 0, centerX,
									centerY, ROTATE_3D_DEPTH_Z, false);
						}

						anim.setDuration(ROTATE_3D_DURATION);
						anim.setFillAfter(true);
						anim.setInterpolator(new DecelerateInterpolator());
						anim.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								btn.setEnabled(true);
							}
						});
						// Swapped while the container is edge-on, before the closing half starts.
						changeFragments(1, fmanager);
						container.startAnimation(anim);
					}
				});

				container.startAnimation(anim);
			}
		});

		// Same two-half flip, but changeFragments(2) switches to the search picker.
		header.getButtonNext().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View btn) {
				btn.setEnabled(false);

				float centerX = container.getWidth() / 2.0f;
				float centerY = container.getHeight() / 2.0f;
				Rotate3DAnimation anim = null;

				if (mRotateClockwise) {
					anim = new Rotate3DAnimation(0, 90, centerX, centerY,
							ROTATE_3D_DEPTH_Z, true);
				} else {
					anim = new Rotate3DAnimation(0, -90, centerX, centerY,
							ROTATE_3D_DEPTH_Z, true);
				}

				mRotateClockwise = !mRotateClockwise;
				anim.setDuration(ROTATE_3D_DURATION);
				anim.setFillAfter(true);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						float centerX = container.getWidth() / 2.0f;
						float centerY = container.getHeight() / 2.0f;
						Rotate3DAnimation anim = null;
						if (mRotateClockwise) {
							anim = new Rotate3DAnimation(90, 0, centerX,
									centerY, ROTATE_3D_DEPTH_Z, false);
						} else {
							anim = new Rotate3DAnimation(-90, 0, centerX,
									centerY, ROTATE_3D_DEPTH_Z, false);
						}

						anim.setDuration(ROTATE_3D_DURATION);
						anim.setFillAfter(true);
						anim.setInterpolator(new DecelerateInterpolator());
						anim.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								btn.setEnabled(true);
							}
						});
						changeFragments(2, fmanager);
						container.startAnimation(anim);
					}
				});

				container.startAnimation(anim);
			}
		});

		ok_btn = (Button)findViewById(R.id.btn_ok);
		MainType mainType = MainType.getObj();
		// When MainType reports community mode, the ok button gets the orange background.
		if(mainType.isCommunity()){
			ok_btn.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		ok_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				ArrayList<PersonInfo> is = new ArrayList<PersonInfo>(selectUserAdapter.getList());
				// With isJoinUser the excluded users are added back: ids above zero are looked up
				// in the user database, and those found are appended after the selected people.
				if(isJoinUser){
					IUserProvider up = DBHelper.getInstance().getProvider(IUserProvider.class);
					for (int j = 0,size = exceptUserIds.size();j<size;j++) {
						int id = exceptUserIds.get(j);
						if(id>0){
							UserInfoImpl ui = up.getUserById(id);
							if(ui!=null){
								PersonInfo dbfpo =converToPersonInfoFrom(ui);						
								is.add(dbfpo);
							}	
						}
						
					}
				}				
				i.putParcelableArrayListExtra(RESULT_PERSON_ARRAYLIST,is); 
				setResult(Activity.RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});

		userListview = (GridView) findViewById(R.id.hlv_selectedusers);
		userListview.setAdapter(selectUserAdapter);
		userListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes the value equal to the row id the adapter reports, boxed so
				// remove(Object) is used rather than the index overload.
				selectedUserIds.remove(Integer.valueOf((int)id));
				selectUserAdapter.remove(position);
				selectUserAdapter.notifyDataSetChanged();
				userOrgFragment.updateUserSelectedStatus();
				userGroupFragment.updateUserSelectedStatus();
			}
		});
		
		// destHeight is 63% of the second value from Util.getWindowSize, e.g. 1920 gives 1209;
		// slpHeight is the height in the panel's layout params at start-up and serves as the
		// collapsed size.
		int sHeight = Util.getWindowSize(this)[1];
		final int destHeight = (int)(sHeight * 0.63); 
		final LayoutParams lp = selected_user_container.getLayoutParams();
		final int slpHeight = lp.height;
		mask_fl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only closes; a tap while already closed does nothing. The close animates from
				// destHeight down over 300 ms.
				if(isOpenSelectedUserPanel){
					isOpenSelectedUserPanel = false;
					mask_fl.setVisibility(View.GONE);
					arrow_up_iv.setImageResource(R.drawable.arrow_drop_up);
					openOrCloseSelectedUserPanel(destHeight,slpHeight,300);
				}
				
			}
		});
		
		// 上下拖动展开或收起已选用户面板
		open_selectedLayer_rl.setOnTouchListener(new OnTouchListener() {
			private final int _300m = 300;
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new gesture resets the travel totals and the move flag that ACTION_UP
					// reads.
					xDistance = yDistance = 0f; 
					xLast = event.getX();
					yLast = event.getY();
					isMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					final float curX = event.getX();
					final float curY = event.getY();
					final float yDirection = (curY  - yLast);
					xDistance += Math.abs(curX - xLast); 
					yDistance += Math.abs(curY- yLast); 
					xLast = curX; 
					yLast = curY;
					// An upward step (negative y change) of more than 5 px, in a gesture that has
					// travelled more vertically than horizontally, grows the panel by half the
					// step, e.g. a 21 px step adds 10 after int narrowing; once the height passes
					// destHeight, the next step clamps it back.
					if (yDistance > xDistance && yDirection < 0.0 
							&& Math.abs(yDirection) - 5.0 > 0.0 ) { 
						if(lp.height>destHeight){
							lp.height = destHeight;
						}else{
							lp.height += (int)Math.abs(yDirection)*0.5;
						}
						
						
						isMove = true;
						selected_user_container.requestLayout();
					} else if (yDistance > xDistance && yDirection > 0.0 
							&& Math.abs(yDirection) -5.0 > 0.0 ) {
						// Downward steps shrink the panel the same way, clamped to slpHeight on
						// the step after it drops below.
						if(lp.height<slpHeight){
							lp.height = slpHeight;
						}else{
							lp.height -= (int)Math.abs(yDirection)*0.5;
						}
						
						isMove = true;
						selected_user_container.requestLayout();
					} 

					// Move events are consumed here; the other actions return false.
					return true;
				case MotionEvent.ACTION_UP:
					// Parsed as (height above 30% of destHeight and panel closed) or no drag. A
					// closed panel then opens over 300 * height / destHeight ms in integer
					// arithmetic, e.g. 600 of 1209 gives 148 ms, and break skips the close below.
					// A tap with no drag on an open panel falls through and closes it.
					if(lp.height>destHeight*0.3&&!isOpenSelectedUserPanel||!isMove){
						if(!isOpenSelectedUserPanel){
							isOpenSelectedUserPanel = true;
							mask_fl.setVisibility(View.VISIBLE);
							float time = _300m * lp.height / destHeight;
							arrow_up_iv.setImageResource(R.drawable.abc_arrow_drop_down_black);
							openOrCloseSelectedUserPanel(lp.height,destHeight,(int)time);
							break;
						}
					}
					// Every other case closes over 300 * slpHeight / height ms, e.g. 200 and 800
					// give 75 ms; the case then runs on into default, which only breaks.
					float time = _300m * slpHeight / lp.height;
					isOpenSelectedUserPanel = false;
					mask_fl.setVisibility(View.GONE);
					arrow_up_iv.setImageResource(R.drawable.arrow_drop_up);
					openOrCloseSelectedUserPanel(lp.height,slpHeight,(int)time);
				default:

					break;
				}
				return false;
			}
		});
		// For the "subject" type the next button is disabled, and the last button is rewired to
		// open the search picker instead of the groups.
		if (type != null && "subject".equals(type)) {
			header.setButtonLastEnabled(true);
			header.setButtonLastDrawable(R.drawable.search_selector);
			header.setButtonNextEnabled(false);
			header.setButtonNextDrawable(0);
			header.getButtonLast().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View btn) {
					btn.setEnabled(false);

					float centerX = container.getWidth() / 2.0f;
					float centerY = container.getHeight() / 2.0f;
					Rotate3DAnimation anim = null;

					if (mRotateClockwise) {
						anim = new Rotate3DAnimation(0, 90, centerX, centerY,
								ROTATE_3D_DEPTH_Z, true);
					} else {
						anim = new Rotate3DAnimation(0, -90, centerX, centerY,
								ROTATE_3D_DEPTH_Z, true);
					}

					mRotateClockwise = !mRotateClockwise;
					anim.setDuration(ROTATE_3D_DURATION);
					anim.setFillAfter(true);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							float centerX = container.getWidth() / 2.0f;
							float centerY = container.getHeight() / 2.0f;
							Rotate3DAnimation anim = null;
							if (mRotateClockwise) {
								anim = new Rotate3DAnimation(90, 0, centerX,
										centerY, ROTATE_3D_DEPTH_Z, false);
							} else {
								anim = new Rotate3DAnimation(-90, 0, centerX,
										centerY, ROTATE_3D_DEPTH_Z, false);
							}

							anim.setDuration(ROTATE_3D_DURATION);
							anim.setFillAfter(true);
							anim.setInterpolator(new DecelerateInterpolator());
							anim.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									btn.setEnabled(true);
								}
							});
							changeFragments(2, fmanager);
							container.startAnimation(anim);
						}
					});

					container.startAnimation(anim);
				}
			});
		}

	}

	/**
	 * Animates the panel height from startHeight to endHeight over durtion ms on a decelerating
	 * curve, requesting a layout on each frame so the new lp.height takes effect.
	 */
	private void openOrCloseSelectedUserPanel(final int startHeight,final int endHeight,final int durtion){
		final LayoutParams lp = selected_user_container.getLayoutParams();
		
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(startHeight,endHeight);
	        valueAnimator.setDuration(durtion);
	        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	            	float currentValue = (Float) animation.getAnimatedValue();
	            	int maxHeight = Math.max(Math.abs(endHeight), Math.abs(startHeight));
	            	float fraction = currentValue / maxHeight;
	            	// When closing, start is the larger value, so the result equals the animated
	            	// value: start 800, end 200 and value 500 give fraction 0.625, temp 500 and
	            	// height 500.
	            	if(startHeight>endHeight){
	            		float tempValue = startHeight * fraction;
	            		lp.height = (int)(startHeight - (startHeight - tempValue));
	            	}else{
	            		// When opening, the height follows the animated value from startHeight
	            		// to endHeight.
	            		lp.height = (int) currentValue;
	            	}
	            selected_user_container.requestLayout();
	            }
	        });
	        valueAnimator.setInterpolator(new DecelerateInterpolator());
	        valueAnimator.start();
	}
	
	/**
	 * btn 1 shows the group picker and any other value shows the search picker. The other lazily
	 * added picker is detached first, so at most one of the two is attached at a time.
	 */
	private void changeFragments(int btn, FragmentManager fm) {
		final FragmentTransaction ft = fm.beginTransaction();
		if (btn == 1) {
			Fragment f = fm.findFragmentByTag("searchPersonFragment");
			if (f != null) {
				ft.detach(f);
			}

			f = fm.findFragmentByTag("userGroupFragment");
			// First use: the fragment is added under the tag that the lookups above search for.
			if (f == null) {
				ft.add(R.id.container_fl, userGroupFragment,
						"userGroupFragment");
				ft.show(userGroupFragment);
				ft.hide(userOrgFragment);
	
				

			} else {
				// Pressing the same button again while its picker shows brings the org picker
				// back: a first 1 adds the group picker and hides org, a second 1 shows org and
				// hides the group, and a third hides org and shows the group again.
				if(userOrgFragment.isHidden()){
					ft.show(userOrgFragment);
					ft.hide(userGroupFragment);
				}else{
					if (userGroupFragment.isDetached()) {
						ft.attach(userGroupFragment);
					}
					ft.hide(userOrgFragment);
					ft.show(userGroupFragment);
				}
				
			}
		} else {
			Fragment f = fm.findFragmentByTag("userGroupFragment");
			if (f != null) {
				ft.detach(f);
			}
			f = fm.findFragmentByTag("searchPersonFragment");

			if (f == null) {
				ft.add(R.id.container_fl, searchPersonFragment,
						"searchPersonFragment");
				ft.show(searchPersonFragment);
				ft.hide(userOrgFragment);
				
			} else {
				if(userOrgFragment.isHidden()){
					ft.show(userOrgFragment);
					ft.hide(searchPersonFragment);
				}else{
					if (searchPersonFragment.isDetached()) {
						ft.attach(searchPersonFragment);
					}
					ft.show(searchPersonFragment);
					ft.hide(userOrgFragment);
				}
				
			}
		}
		// All detach, add, show and hide steps take effect together in this one commit.
		ft.commit();
	}

	/**
	 * Drag state shared across touch events; isMove records whether any step resized the panel
	 * during the current gesture.
	 */
	private boolean isMove = false;
	/**
	 * 移动距离
	 */
	private float xDistance = 0f, yDistance = 0f;
	/**
	 * 记录上次的位置
	 */
	private float xLast = 0f, yLast = 0f;
	/**
	 * True while the panel is open; the touch listener sets and clears it, and a tap on the mask
	 * clears it.
	 */
	private boolean isOpenSelectedUserPanel;
	/**
	 * Resolves the preselected ids into PersonInfo rows on ThreadUtils.SERIAL_EXECUTOR, then
	 * adds the ones still selected to the adapter's list on the UI thread.
	 */
	private class LoadPersonTask extends AsyncTask<Void, Void, Void> {

		private final ArrayList<PersonInfo> defalutList = new ArrayList<PersonInfo>();
		/**
		 * Copied when the task is constructed on the UI thread, so doInBackground iterates a
		 * snapshot rather than the list the listeners change.
		 */
		private final List<Integer> pendingIds = new ArrayList<Integer>(selectedUserIds);
		/**
		 * Ids that are not above zero, are excluded, or are not found in the database.
		 */
		private final List<Integer> invalidIds = new ArrayList<Integer>();

		@Override
		protected Void doInBackground(Void... params) {
			IUserProvider up = DBHelper.getInstance().getProvider(IUserProvider.class);
			for (int i = 0,size = pendingIds.size();i<size;i++) {
				int id = pendingIds.get(i);
				UserInfoImpl ui;
				// Short-circuiting means the database is queried, and ui assigned, only when the
				// first two checks pass.
				if(id>0&&!exceptUserIds.contains(id)&&(ui = up.getUserById(id))!=null){
					PersonInfo info = converToPersonInfoFrom(ui);
					defalutList.add(info);
				}else{
					// 无效、被排除或查不到的用户从已选列表中移除
					invalidIds.add(id);
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This adds the resolved default selections that are still selected and not yet shown.
			for (Integer id : invalidIds) {
				// The argument is an Integer, so remove(Object) drops the first copy of the value.
				selectedUserIds.remove(id);
			}
			for (PersonInfo info : defalutList) {
				boolean shown = false;
				for (int j = 0, n = selectUserAdapter.getCount(); j < n; j++) {
					if (selectUserAdapter.getItem(j).getUserId() == info.getUserId()) {
						shown = true;
						break;
					}
				}
				// A row may already be there if the person was picked in a picker before the task
				// finished; the selection check matters because the person may have been
				// deselected in the meantime.
				if (!shown && selectedUserIds.contains(info.getUserId())) {
					selectUserAdapter.add(info);
				}
			}
			selectUserAdapter.notifyDataSetChanged();
			userOrgFragment.updateUserSelectedStatus();
			userGroupFragment.updateUserSelectedStatus();
			super.onPostExecute(result);
		}

	}

	/**
	 * Copies the user record's fields into a new PersonInfo; isChecked is left as PersonInfo
	 * initialises it.
	 */
	private PersonInfo converToPersonInfoFrom(UserInfoImpl ui) {
		PersonInfo i = new PersonInfo();
		i.setUserId(ui.getUserId());
		i.setUserName(ui.getUserName());
		i.setPinYin(ui.getPinYin());
		i.setSort(ui.getSort());
		i.setTelephone(ui.getTelephone());
		i.setMobile(ui.getMobile());
		i.setOnline(ui.getOnline());
		i.setAvator(ui.getAvatar());
		i.setSex(ui.getSex());
		return i;
	}

	/**
	 * Implemented once per picker in initView; onCheckedAllPersonSelected is empty in each of
	 * those implementations.
	 */
	public static interface OnPersonSelectedListener {
		public void onPersonSelected(PersonInfo... infos);
		public void onCheckedAllPersonSelected(boolean isChecked,PersonInfo... infos);
	}

	/**
	 * Set only on the group picker; each person's isChecked gives the state to apply.
	 */
	public static interface OnGroupAllPersonSelectedListener {
		public void onGroupAllPersonSelected(PersonInfo... infos);
	}

	/**
	 * The z depth passed to Rotate3DAnimation, and the length in ms of each half of a flip, so a
	 * full flip takes 500 ms.
	 */
	private static final float ROTATE_3D_DEPTH_Z = 400.0f;
	private static final int ROTATE_3D_DURATION = 250;
	/**
	 * Direction of the next first half; toggled on each tap so the turns alternate.
	 */
	private boolean mRotateClockwise = true;

}
