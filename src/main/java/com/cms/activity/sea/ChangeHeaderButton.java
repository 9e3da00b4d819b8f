/*
 * Adjusts a UIHeaderBarView for the current tab index. It sets the title and decides which side
 * buttons are visible and what icon the right button shows. On tab 0 it also opens a web page when
 * the left button is clicked. Tab 3's right button depends on a flag that must be set beforehand.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cms.activity.R;
import com.cms.base.widget.UIHeaderBarView;

public class ChangeHeaderButton {
	/**
	 * Set only by the one-argument constructor. Every other method dereferences it.
	 */
	private UIHeaderBarView mHeader;
	/**
	 * Read only for tab 3 in setLastButtonDrawable, so setOrgTabButtonVisible must be called
	 * before that call.
	 */
	private boolean orgTabButtonVisible;
	
	public ChangeHeaderButton(){
	}
	
	public ChangeHeaderButton(UIHeaderBarView mHeader){
		this.mHeader=mHeader;
	}
	
	/**设置头部右按钮的图标
	 * @param currentTabIndex
	 */
	public void setLastButtonDrawable(int currentTabIndex){
		// The last and next buttons are hidden first, so a tab with no matching case (2, 4, 5)
		// ends with both hidden.
		mHeader.setButtonLastVisible(false);
		
		mHeader.setButtonNextVisible(false);

		if(currentTabIndex == 1) {
			//人脉
			mHeader.setButtonLastDrawable(R.drawable.add_frienduser_selector);
		}else if(currentTabIndex == 3) {
			mHeader.setButtonLastDrawable(R.drawable.add_menu_selector);
		} else if(currentTabIndex == 0) {
			mHeader.setButtonLastDrawable(R.drawable.more_press);
		}
		
		// The right button shows on tabs 0 and 1 always, and on tab 3 only when
		// orgTabButtonVisible is true.
		if(currentTabIndex == 0 || currentTabIndex == 1 ){
			mHeader.setButtonLastVisible(true);
		}else if(currentTabIndex == 3 && orgTabButtonVisible){
			mHeader.setButtonLastVisible(true);
		}
		
		// The prev button is shown only on tab 0. Its listener is set again on each call and opens
		// a fixed web page with ACTION_VIEW through the header's context.
		if(currentTabIndex == 0){
			mHeader.setButtonPrevVisible(true);
			mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://m.company.example");
					Intent  i=new Intent(Intent.ACTION_VIEW,uri);
					mHeader.getContext().startActivity(i);
					
				}
			});
			
		}else{
			mHeader.setButtonPrevVisible(false);
		}
	}
	
	/**组织列表下右按钮是否隐藏
	 */
	public void setOrgTabButtonVisible(boolean visiable){
		this.orgTabButtonVisible = visiable;
	}
	
	/**设置Header的右按钮是否隐藏
	 * @param visible false-隐藏;true-显示
	 */
	public void setHeaderButtonLastVisible(boolean visible){
		mHeader.setButtonLastVisible(visible);
	}
	
	/**根据当前页签设置标题
	 */
	public void changeHeaderTitle(int currentTabIndex){
		// Indices outside 0, 1, 2, 3 and 5 leave the title unchanged. Tab 3 also hides the next
		// button.
		if(currentTabIndex == 0) {
			//社交
			mHeader.setTitle("社交");
		}else if(currentTabIndex == 1) {
			//人脉
			mHeader.setTitle("人脉");
		}else if(currentTabIndex == 2) {
			//我
			mHeader.setTitle("我");
		} else if(currentTabIndex == 3) {
			//组织
			mHeader.setTitle("组织列表");
			mHeader.setButtonNextVisible(false);
		} else if(currentTabIndex == 5){
			mHeader.setTitle("选择角色");
		}
	
	}
}
