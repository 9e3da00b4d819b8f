/*
 * Lets the user choose who can see a circle post: everyone, only themselves, only selected people,
 * or everyone except selected people, and returns that choice to the caller. On start it shows a
 * progress dialog and loads the user's friend tags. Checking either selective option builds one
 * row per tag into that option's section and animates the section open with DropDownAnim. Contacts
 * picked through SeaSelectFriendsActivity are kept in memberList1 (visible-to) and memberList2
 * (hidden-from). submit reads the checked option, merges checked tag ids with picked friend ids,
 * looks up their names, and finishes with these as result extras.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendTagsTask;
import com.cms.activity.sea.request.SubmitCircleArticleTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 谁可以看
 */
public class SeaWhoLookCircleActivity extends BaseFragmentActivity{
	//你创建的tagName需要塞的固定值
	public final static String TAG_WHOCANSEA_TAG = "whocansea";
	
	private UIHeaderBarView mHeader;
	
	/**
	 * The four mutually exclusive visibility options; the row click listener leaves only the box
	 * of the last clicked row checked.
	 */
	CheckBox all_cb,personal_cb,partlook_cb,notwholook_cb;

	/**
	 * The outer_ll views are the collapsible, animated sections; the inner container_ll views hold
	 * the generated tag rows.
	 */
	LinearLayout partlook_container_outer_ll,partcanlook_container_ll,
				 notwholook_container_outer_ll,notwholook_container_ll;
	
	//手机联系人2个
	TextView select_fromphone_tv,select_fromphone_users_tv;
	/**
	 * Opens the contact picker for the visible-to list. Its vertical padding is 10dp while names
	 * are shown and 20dp when none are.
	 */
	LinearLayout selectfromphone_rl;

	
	TextView select_fromphone2_tv,select_fromphone2_users_tv;
	/**
	 * Same as selectfromphone_rl, but for the hidden-from list.
	 */
	LinearLayout selectfromphone2_rl;
	
	/**
	 * Each row's tag holds the resource id of its checkbox, which the click listener uses to find
	 * the box to check.
	 */
	RelativeLayout opernall_rl,personal_rl,partlook_rl,notwholook_rl;
	
	/**
	 * Stays null if the tag load fails or returns an empty list; generateTagLayout then builds no
	 * rows.
	 */
	List<SeaFriendTagInfo> tagResult;
	
	/**
	 * Order matters: submit acts on the first checked box in this order and stops there.
	 */
	CheckBox[] mCheckboxs;
	
	private CProgressDialog dialog;
	
	private boolean isloading;
	/**
	 * Friends picked for the visible-to option (request 100). Cleared when the hidden-from option
	 * is chosen.
	 */
	private List<SeaFirendInfoImpl> memberList1 = new ArrayList<SeaFirendInfoImpl>();
	/**
	 * Friends picked for the hidden-from option (request 101). Cleared when the visible-to option
	 * is chosen.
	 */
	private List<SeaFirendInfoImpl> memberList2 = new ArrayList<SeaFirendInfoImpl>();

	private SubmitCircleArticleTask submitCircleArticleTask;
	LoadFriendTagsTask loadFriendTagsTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_wholook);
		getIntent();
		// initView must come before initEvent, which attaches listeners to the views initView
		// finds.
		initView();
		initEvent();
		loadRemoteData();
	}
	

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		//无限制
		opernall_rl = (RelativeLayout)findViewById(R.id.opernall_rl);
		all_cb = (CheckBox)findViewById(R.id.all_cb);
		// Stores the checkbox id as the row tag; the click listener casts it back to Integer.
		opernall_rl.setTag(R.id.all_cb);
		
		//仅自己可见
		personal_rl = (RelativeLayout)findViewById(R.id.personal_rl);
		personal_cb = (CheckBox)findViewById(R.id.personal_cb);
		personal_rl.setTag(R.id.personal_cb);
		
		//部分人可见
		partlook_rl = (RelativeLayout)findViewById(R.id.partlook_rl);
		partlook_cb = (CheckBox)findViewById(R.id.partlook_cb);
		partlook_rl.setTag(R.id.partlook_cb);
		
		//不给谁看
		notwholook_rl = (RelativeLayout)findViewById(R.id.notwholook_rl);
		notwholook_cb = (CheckBox)findViewById(R.id.notwholook_cb);
		notwholook_rl.setTag(R.id.notwholook_cb);
		
		partcanlook_container_ll = (LinearLayout)findViewById(R.id.partcanlook_container_ll);
		notwholook_container_ll = (LinearLayout)findViewById(R.id.notwholook_container_ll);
		
		partlook_container_outer_ll = (LinearLayout)findViewById(R.id.partlook_container_outer_ll);
		notwholook_container_outer_ll = (LinearLayout)findViewById(R.id.notwholook_container_outer_ll);
		
		selectfromphone_rl = (LinearLayout)findViewById(R.id.selectfromphone_rl);
		select_fromphone_tv = (TextView)findViewById(R.id.select_fromphone_tv);
		select_fromphone_users_tv = (TextView)findViewById(R.id.select_fromphone_users_tv);

		selectfromphone2_rl = (LinearLayout)findViewById(R.id.selectfromphone2_rl);
		select_fromphone2_tv = (TextView)findViewById(R.id.select_fromphone2_tv);
		select_fromphone2_users_tv = (TextView)findViewById(R.id.select_fromphone2_users_tv);
		
		
		mCheckboxs = new CheckBox[]{
				all_cb,
				personal_cb,
				partlook_cb,
				notwholook_cb
				};
	}
	
	

	private void initEvent() {
		View.OnClickListener rslistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Both picker rows pass the current selection along. The request code, 100 or 101,
				// tells onActivityResult which list to refill.
				if(id == R.id.selectfromphone_rl){
					Intent intent1 = new Intent(SeaWhoLookCircleActivity.this, SeaSelectFriendsActivity.class);
					intent1.putExtra("title", "选择联系人");
					intent1.putExtra("seltag", TAG_WHOCANSEA_TAG);
					Bundle mbundle = new Bundle();
					// The cast holds because both member lists are created as ArrayList.
					final ArrayList<SeaFirendInfoImpl> memberList = (ArrayList<SeaFirendInfoImpl>)memberList1;
					mbundle.putSerializable("memberList",memberList);
					intent1.putExtras(mbundle);
					startActivityForResult(intent1, 100);
				}else if(id == R.id.selectfromphone2_rl){
					Intent intent1 = new Intent(SeaWhoLookCircleActivity.this, SeaSelectFriendsActivity.class);
					intent1.putExtra("title", "选择联系人");
					intent1.putExtra("seltag", TAG_WHOCANSEA_TAG);
					Bundle mbundle = new Bundle();
					final ArrayList<SeaFirendInfoImpl> memberList = (ArrayList<SeaFirendInfoImpl>)memberList2;
					mbundle.putSerializable("memberList",memberList);
					intent1.putExtras(mbundle);
					startActivityForResult(intent1, 101);
				}else{
					// 只勾选与被点击行对应的选项
					for(CheckBox m:mCheckboxs){
						// Only option rows reach this branch, because the two picker rows are
						// handled above and carry no Integer tag.
						int cbid = (Integer)v.getTag();
						if(m.getId()==cbid){
							m.setChecked(true);
						}
						else{
							m.setChecked(false);
						}
					}
					// Choosing visible-to collapses the hidden-from section and drops its picked
					// friends and label, restoring that row's 20dp padding.
					if(id == R.id.partlook_rl){
						notwholook_container_outer_ll.setVisibility(View.GONE);
						memberList2.clear();
						select_fromphone2_users_tv.setText(null);
						int padding = Util.dp2Pixel(SeaWhoLookCircleActivity.this, 20);
						selectfromphone2_rl.setPadding(0, padding, 0, padding);
					}else if(id == R.id.notwholook_rl){
						partlook_container_outer_ll.setVisibility(View.GONE);
						memberList1.clear();
						select_fromphone_users_tv.setText(null);
						int padding = Util.dp2Pixel(SeaWhoLookCircleActivity.this, 20);
						selectfromphone_rl.setPadding(0, padding, 0, padding);
					}else{
						notwholook_container_outer_ll.setVisibility(View.GONE);
						partlook_container_outer_ll.setVisibility(View.GONE);
						partcanlook_container_ll.removeAllViews();
						notwholook_container_ll.removeAllViews();
					}
					
				}
			}
		};
		
		selectfromphone_rl.setOnClickListener(rslistener);
		selectfromphone2_rl.setOnClickListener(rslistener);
		
		opernall_rl.setOnClickListener(rslistener);
		personal_rl.setOnClickListener(rslistener);
		partlook_rl.setOnClickListener(rslistener);
		notwholook_rl.setOnClickListener(rslistener);
		
		
		// Reacts only when a box becomes checked. Because setChecked(true) on an already checked
		// box fires no change, clicking the same row twice does not rebuild or re-animate its
		// section.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						int id = buttonView.getId();
						if(id == R.id.partlook_cb){
							// Rebuilds the tag rows from tagResult and measures the whole section
							// to get the height the animation grows to.
							int mContentHeight = generateTagLayout(partcanlook_container_ll);
							partlook_container_outer_ll.clearAnimation();
							// A 200ms drop-down from height 0 to the measured height;
							// clearAnimation first stops any animation still running on the
							// section.
							DropDownAnim animationDown = new DropDownAnim(partlook_container_outer_ll, mContentHeight, true);
							animationDown.setDuration(200);
							partlook_container_outer_ll.startAnimation(animationDown);
						}else if(id == R.id.notwholook_cb){
							int mContentHeight = generateTagLayout(notwholook_container_ll);
							notwholook_container_outer_ll.clearAnimation();
							DropDownAnim animationDown = new DropDownAnim(notwholook_container_outer_ll, mContentHeight, true);
							animationDown.setDuration(200);
							notwholook_container_outer_ll.startAnimation(animationDown);
						}
					}
			}
		};
		partlook_cb.setOnCheckedChangeListener(listener);
		notwholook_cb.setOnCheckedChangeListener(listener);
		
		initHeader(mHeader);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves the lists and labels unchanged.
		if(resultCode ==RESULT_OK){
			if(requestCode == 100){
				// Clearing first makes the new pick replace the old one rather than extend it. A
				// null or empty result leaves the list empty and resets the label and the 20dp
				// padding.
				memberList1.clear();
				ArrayList<SeaFirendInfoImpl> friends=(ArrayList<SeaFirendInfoImpl>) data.getSerializableExtra("friends");
				if (friends != null && friends.size() > 0) {
					memberList1.addAll(friends);
					String names = getFriendUserNames(memberList1);
					select_fromphone_users_tv.setText(names);
					select_fromphone_users_tv.setVisibility(View.VISIBLE);
					int padding = Util.dp2Pixel(SeaWhoLookCircleActivity.this, 10);
					selectfromphone_rl.setPadding(0, padding, 0, padding);
				}else{
					select_fromphone_users_tv.setText(null);
					int padding = Util.dp2Pixel(SeaWhoLookCircleActivity.this, 20);
					selectfromphone_rl.setPadding(0, padding, 0, padding);
				}
			}else if(requestCode == 101){
				// Same handling as request 100, applied to the hidden-from list and its row.
				memberList2.clear();
				ArrayList<SeaFirendInfoImpl> friends=(ArrayList<SeaFirendInfoImpl>) data.getSerializableExtra("friends");
				if (friends != null && friends.size() > 0) {
					memberList2.addAll(friends);
					String names = getFriendUserNames(memberList2);
					select_fromphone2_users_tv.setText(names);
					select_fromphone2_users_tv.setVisibility(View.VISIBLE);
					int padding = Util.dp2Pixel(SeaWhoLookCircleActivity.this, 10);
					selectfromphone2_rl.setPadding(0, padding, 0, padding);
				}else{
					select_fromphone2_users_tv.setText(null);
					int padding = Util.dp2Pixel(SeaWhoLookCircleActivity.this, 20);
					selectfromphone2_rl.setPadding(0, padding, 0, padding);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initHeader(final UIHeaderBarView mHeader)  {
		// 左侧按钮
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// No result is set on this path, so the caller receives RESULT_CANCELED.
				SeaWhoLookCircleActivity.this.finish();
				SeaWhoLookCircleActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
				
			}

			@Override
			public void onButtonNextClick(View v) {
				submit();
			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});
	}
	
	
	
	
	/**
	 * Sets a view's layout height on every frame between 0 and targetHeight, and makes a GONE view
	 * visible on the first frame. Growing uses targetHeight*t and shrinking uses
	 * targetHeight*(1-t). For example, with targetHeight 300 at t 0.25, growing gives 75 and
	 * shrinking gives 225.
	 */
	class DropDownAnim extends Animation{
		private View view;
        private int targetHeight;
        private boolean down;
        
		public DropDownAnim(View targetview,int vieweight,boolean isdown){
			this.view = targetview;
			this.targetHeight = vieweight;
			this.down = isdown;
		}
		
	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        int newHeight;
	        if (down) {  
	            newHeight = (int) (targetHeight * interpolatedTime);  
	        } else {  
	            newHeight = (int) (targetHeight * (1 - interpolatedTime));  
	        }  
	        // Writes straight into the existing layout params, which must be non-null.
	        // requestLayout makes the new height take effect.
	        view.getLayoutParams().height = newHeight;
	        view.requestLayout();
	        if(view.getVisibility()==View.GONE){
	          view.setVisibility(View.VISIBLE);  
	        }  
	    }  
	    
	}
	
	
	/**
	 * Replaces parentView's children with one WholookCircleUserTagsView row per tag. It then
	 * measures the enclosing section with spec 0 (UNSPECIFIED, so no size limit) and returns that
	 * height. With no tags, the section is measured with an empty container.
	 */
	private int generateTagLayout(ViewGroup parentView){
		parentView.removeAllViews();
		if(tagResult !=null){
			for(SeaFriendTagInfo info:tagResult){
				WholookCircleUserTagsView tv = new WholookCircleUserTagsView(this);
				View view = tv.getView();
				tv.setTagName(info.seatagname);
				String names = getFriendUserNames(info.friendusers);
				tv.setTagUsers(names);
				tv.setTagUserIds(info.userids);
				parentView.addView(view);
			}
		}
		((ViewGroup)parentView.getParent()).measure(0,0);
		return  ((ViewGroup)parentView.getParent()).getMeasuredHeight();
	}

	/**
	 * Joins display names with commas and trims the trailing comma. Names A and B give "A,B"; null
	 * or empty input gives "".
	 */
	private String getFriendUserNames(List<SeaFirendInfoImpl> friendusers){
		StringBuffer sb = new StringBuffer();
		if(friendusers != null){
			for(SeaFirendInfoImpl i:friendusers){
				sb.append(i.getDisplayUserName()).append(",");
			}
			if(sb.length()>0){
				sb.setLength(sb.length()-1);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same joining as getFriendUserNames, but with friend user ids.
	 */
	private String getfriendUserids(List<SeaFirendInfoImpl> friendusers){
		StringBuffer sb = new StringBuffer();
		if(friendusers != null){
			for(SeaFirendInfoImpl i:friendusers){
				sb.append(i.getFrienduserid()).append(",");
			}
			if(sb.length()>0){
				sb.setLength(sb.length()-1);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Every child must be a LinearLayout containing a tag_cb. For each checked box it appends the
	 * String stored as its tag, skipping null or empty ones, then trims the last comma. Ids shared
	 * by two checked tags appear twice.
	 */
	private String getViewTagUserids(ViewGroup parentView){
		StringBuffer sb = new StringBuffer();
		
		int count = parentView.getChildCount();
		for(int i=0;i<count;i++){
			LinearLayout ll = (LinearLayout)parentView.getChildAt(i);
			CheckBox cb = (CheckBox)ll.findViewById(R.id.tag_cb);
			if(cb.isChecked()){
				String userids = (String)cb.getTag();
				if(!Util.isNullOrEmpty(userids)){
					sb.append(userids).append(",");
				}
			}
		}
		
		if(sb.length()>0){
			sb.setLength(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * onFinish dismisses the dialog. onSuccess keeps the result only when it is non-empty, so
	 * tagResult otherwise stays null.
	 */
	private void loadRemoteData(){
		dialog = new CProgressDialog(this);
		dialog.setMsg("正在加载...");
		dialog.show();
		loadFriendTagsTask = new LoadFriendTagsTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendTagInfo>>() {

					@Override
					public void onSuccess(List<SeaFriendTagInfo> result) {
						if (result != null && result.size() != 0) {
							tagResult = result;
						}
					}

					@Override
					public void onFinish() {
						isloading = false;
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		loadFriendTagsTask.request();
	}
	
	
	private void submit(){
		// -1 means no option is checked. The values sent back are 0 for no restriction, 3 for only
		// me, 1 for visible-to and 2 for hidden-from.
		int seatype = -1;
		StringBuffer sb = new StringBuffer();
		for(CheckBox cb:mCheckboxs){
			if(cb.isChecked()){
				int id = cb.getId();
				if(id == R.id.all_cb){
					seatype = 0;
				}else if(id == R.id.personal_cb){
					seatype = 3;
				}else if(id == R.id.partlook_cb){
					seatype = 1;
					
					// Tag ids come first, then picked friend ids, with a comma only when both
					// parts are non-empty. For example, tags "1,2" and friends "3" give "1,2,3";
					// no tags and friends "3" give "3".
					String userids = getViewTagUserids(partcanlook_container_ll);
					sb.append(userids);
					String fuserids = getfriendUserids(memberList1);
					if(!Util.isNullOrEmpty(fuserids)){
						if(sb.length()>0){
							sb.append(",");
						}
						sb.append(fuserids);
					}
				}else if(id == R.id.notwholook_cb){
					seatype = 2;
					
					String userids = getViewTagUserids(notwholook_container_ll);
					sb.append(userids);
					String fuserids = getfriendUserids(memberList2);
					if(!Util.isNullOrEmpty(fuserids)){
						if(sb.length()>0){
							sb.append(",");
						}
						sb.append(fuserids);
					}
					
				}
				// Stops at the first checked box; the click listener keeps at most one box
				// checked.
				break;
			}
		}
		if(seatype == -1){
			Toast.makeText(SeaWhoLookCircleActivity.this, "请选择一个设置", Toast.LENGTH_SHORT).show();
		}else {
			// The selective options need at least one id; otherwise the user is prompted to pick
			// people and the screen stays open.
			if((seatype==1 || seatype == 2) && sb.length()<=0){
				Toast.makeText(SeaWhoLookCircleActivity.this, "请选择人员", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent();
			i.putExtra("seatype",seatype);
			// Everyone and only-me send empty id and name extras.
			if(!(seatype==1 || seatype == 2)){
				i.putExtra("isvisibleusers","");
				i.putExtra("isvisibleuserNames","");
			}else{
				ISeaFriendsProvider seaFriendsProvider = DBHelper
						.getInstance().getProvider(
								ISeaFriendsProvider.class);
				// Names come from the local friends store queried with the merged id string, not
				// from the picked lists.
				List<SeaFirendInfoImpl> users = seaFriendsProvider.getFriendUsers(sb.toString());
				String usernames = getFriendUserNames(users);
				i.putExtra("isvisibleusers",sb.toString());
				i.putExtra("isvisibleuserNames",usernames);
			}
			
			// The caller receives seatype, isvisibleusers and isvisibleuserNames as extras.
			SeaWhoLookCircleActivity.this.setResult(RESULT_OK,i);
			finish();
		}
	}

}
