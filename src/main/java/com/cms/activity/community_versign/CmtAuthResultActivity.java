/*
 * Displays the stored identity-verification record for the user whose id arrives in the "iUserId"
 * extra. onCreate loads that user through the DBHelper user provider before initview runs.
 * initview then fills the name, certificate number and verification-state views from the loaded
 * record. The header back button finishes the screen.
 */
package com.cms.activity.community_versign;

import android.os.Bundle;
import android.view.View;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.rockerhieu.emojicon.EmojiconTextView;

public class CmtAuthResultActivity extends BaseFragmentActivity{
	private UIHeaderBarView mHeader;
	private EmojiconTextView personl_real_username_et,personl_username_et, personl_authenticate_username_et;

	private String idtype;
	private int iUserId;

	private UserInfoImpl mUserInfoImpl;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.activity_cmt_auth_result);
    	// -1 is used when the extra is missing; getUserById may then return null, which initview
    	// handles by leaving the fields empty.
    	iUserId = getIntent().getIntExtra("iUserId", -1);
    	idtype=getIntent().getStringExtra("idtype");
    	
        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
    	mUserInfoImpl = userProvider.getUserById(iUserId);
    	
    	initview();
        initOnClickLitener();
    }
    
    private void initview(){
    	mHeader=(UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
    	personl_real_username_et=(EmojiconTextView) findViewById(R.id.personl_real_username_et);
    	personl_username_et=(EmojiconTextView) findViewById(R.id.personl_username_et);
    	personl_authenticate_username_et=(EmojiconTextView) findViewById(R.id.personl_authenticate_username_et);
    	// The early return comes after all views are looked up, so initOnClickLitener can still
    	// attach listeners when no user record was found.
    	if(mUserInfoImpl == null){
    		return;
    	}
    	
    	personl_real_username_et.setText(mUserInfoImpl.getIdname());
    	personl_username_et.setText(mUserInfoImpl.getIdnumber());
    	// The state is compared as a string. "1" shows verified, "2" shows not passed and "3"
    	// shows pending. "0" or any other value leaves the status view with its layout text.
    	if(!"0".equals(mUserInfoImpl.getIdstate())){
    		if("1".equals(mUserInfoImpl.getIdstate())){
    			personl_authenticate_username_et.setText("已认证");
    		}else if("2".equals(mUserInfoImpl.getIdstate())){
    			personl_authenticate_username_et.setText("未通过");
    		}else if("3".equals(mUserInfoImpl.getIdstate())){
    			personl_authenticate_username_et.setText("待认证");
    		}
    	}
    }
    
    private void initOnClickLitener(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonNextClick(View v) {
			}
			
			@Override
			public void onButtonPrevClick(View v) {
				finish();
			}
			
			@Override
			public void onButtonLastClick(View v) {
			}
		});
		
		// The status view gets a click listener whose body is empty, so tapping it has no effect.
		personl_authenticate_username_et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
}
