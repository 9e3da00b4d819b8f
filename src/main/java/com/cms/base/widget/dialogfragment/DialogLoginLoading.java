/*
 * Shows a frameless loading dialog that cannot be cancelled and plays a frame animation. start
 * adds it to a FragmentManager under the tag "loginLoading", first removing any fragment already
 * held under that tag. stop halts the animation and dismisses the dialog. Both allow state loss,
 * so they can run after the activity has saved its state.
 */
package com.cms.base.widget.dialogfragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.activity.R;

/** 登录过程中的dialog **/
public class DialogLoginLoading extends DialogFragment
{
	private ImageView dialogView;
	private AnimationDrawable animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//让dialog不带边框和标题
		setStyle(DialogFragment.STYLE_NO_FRAME,R.style.TicketDialog );
		setCancelable(false);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate一个布局文件
		View view = inflater.inflate(R.layout.view_dialog_loginloading, null);
		dialogView = (ImageView) view.findViewById(R.id.iv);
		dialogView.setBackgroundResource(R.drawable.login_loading);
		// The background was set from R.drawable.login_loading just above, so this cast expects
		// that drawable to be an animation list.
		animation = (AnimationDrawable)dialogView.getBackground();
		//让帧动画开始
		animation.start();
		return dialogView;
	}
	/**
	 * 开始登录动画。需能在UI线程中执行。
	 * @param manager 当前Activity的FragmentManager()，可用 Activity.getSupportFragmentManager()获得
	 */
	public void start(FragmentManager manager){
		//如果dialog已添加，则不需要再添加
		if(!this.isAdded()){
			 Fragment loginLoading = manager.findFragmentByTag("loginLoading");
			 FragmentTransaction trans = manager.beginTransaction();
			 // The removal and the add are in one transaction, so the old dialog and the new one
			 // are swapped together.
			 if(loginLoading !=null){
				 trans.remove(loginLoading);
			 }
			 trans.add(this, "loginLoading").commitAllowingStateLoss();
		}
	}
	/**
	 * 停止动画，需能在UI线程中执行
	 */
	public void stop(){
		//如果已经被添加到manager,才需要移除
		if(isAdded()){
			animation.stop();
			dismissAllowingStateLoss();
		}
	}

}
