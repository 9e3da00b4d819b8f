/*
 * Hosts two search fragments in one container and lets the user toggle between them with a pair of
 * buttons. onCreate inflates the layout, and initEvents wires the buttons and then loads the
 * multi-condition fragment by default. Each button click restyles both buttons so the pressed one
 * looks selected. It then goes through switchFragment to loadFragment, which creates a fragment on
 * first use and afterwards only shows or hides it. Each fragment therefore keeps its views and
 * input across switches.
 */
package com.cms.activity.sea;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaAllConditionSearchFragment;
import com.cms.activity.sea.fragment.SeaNamePinyinSearchFragment;
import com.cms.base.BaseFragmentActivity;

/**
 * 
 * 高级搜索界面
 *
 */

public class SeaCynelinUserSeniorSearchActivity extends BaseFragmentActivity {

	private Button btn_all,btn_name;

	public static final int ALL_FRAGMENT_TYPE = 1;
	public static final int NAME_FRAGMENT_TYPE = 2;
	
	/**
	 * Stays -1 until the first loadFragment call made from onCreate; after that it holds
	 * ALL_FRAGMENT_TYPE or NAME_FRAGMENT_TYPE.
	 */
	public int currentFragmentType = -1;
	
	/**
	 * Null until first requested; once added it is only shown or hidden here, never replaced or
	 * removed.
	 */
	private SeaAllConditionSearchFragment seaMoreConditionSearchFragment;
	private SeaNamePinyinSearchFragment seaNamePinyinSearchFragment;
	
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_sea_wlinguser_senior_search);
		
		initEvents();
	}

	/**
	 * Must run after setContentView because it looks views up. The default load does not restyle
	 * the buttons, so they keep their layout styling until the first click.
	 */
	private void initEvents() {
		btn_all = (Button) findViewById(R.id.btn_all);
		btn_name = (Button) findViewById(R.id.btn_name);
		
		TextView iv_left  = (TextView) findViewById(R.id.iv_left);
		
		
		btn_all.setOnClickListener(onClicker);
		btn_name.setOnClickListener(onClicker);
		iv_left.setOnClickListener(onClicker);
		
		
		//默认显示多条件搜索
		loadFragment(ALL_FRAGMENT_TYPE);
	}

	private View.OnClickListener onClicker = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The two tab cases restyle both buttons as a pair so only one looks selected; iv_left
			// just closes the activity.
			switch (v.getId()) {
			case R.id.btn_all:
				btn_all.setTextColor(Color.parseColor("#1982BC"));
				btn_all.setBackgroundResource(R.drawable.left_bold);
				btn_name.setTextColor(Color.WHITE);
				btn_name.setBackgroundResource(R.drawable.right_transparent);
				
				switchFragment(ALL_FRAGMENT_TYPE);
				break;
			case R.id.btn_name:
				btn_all.setTextColor(Color.WHITE);
				btn_all.setBackgroundResource(R.drawable.left_transparent);
				btn_name.setTextColor(Color.parseColor("#1982BC"));
				btn_name.setBackgroundResource(R.drawable.right_bold);
				
				switchFragment(NAME_FRAGMENT_TYPE);
				break;
				
			case R.id.iv_left:
				finish();
				break;
				
				
			}
			
		}
	};
	
	/**
	 * 切换界面
	 * 
	 * @param fragmentType
	 */
	private void switchFragment(int fragmentType) {
		// Maps the raw values 1 and 2 onto loadFragment; any other value does nothing.
		switch (fragmentType) {
		case 1:
			loadFragment(ALL_FRAGMENT_TYPE);
			break;
		case 2:
			loadFragment(NAME_FRAGMENT_TYPE);
			break;

		}
	}

	/**
	 * 加載碎片
	 * 
	 * @param fragmentType
	 */
	private void loadFragment(int fragmentType) {
		// Set before the transaction is built, so it reflects the requested type even though the
		// commit itself runs later.
		currentFragmentType = fragmentType;
		// 1.获取 FragmentManager 管理对象
		FragmentManager fragmentManager = getSupportFragmentManager();

		// 2.创建 FragmentTransaction 对象（开启事物）
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// 3.添加或显示碎片
		if (fragmentType == ALL_FRAGMENT_TYPE) {
			// The first request adds the fragment with a tag; later requests only show it again.
			if (seaMoreConditionSearchFragment == null) {
				seaMoreConditionSearchFragment = new SeaAllConditionSearchFragment();
				transaction.add(R.id.fl_content, seaMoreConditionSearchFragment, "zhishi");// 最后一个参数是当前fragment的标签，用来标识唯一
			} else {
				transaction.show(seaMoreConditionSearchFragment);// 显示已经添加过的碎片
			}

			// Hides the other fragment only if it was ever created; on the very first load it is
			// still null.
			if (seaNamePinyinSearchFragment != null) {
				transaction.hide(seaNamePinyinSearchFragment);
			}
		} else {
			if (seaNamePinyinSearchFragment == null) {
				seaNamePinyinSearchFragment = new SeaNamePinyinSearchFragment();
				transaction.add(R.id.fl_content, seaNamePinyinSearchFragment, "wenda");
			} else {
				// 碎片被显示
				transaction.show(seaNamePinyinSearchFragment);
			}

			if (seaMoreConditionSearchFragment != null) {
				// 碎片被隐藏
				transaction.hide(seaMoreConditionSearchFragment);
			}
		}

		// 4.提交事物
		transaction.commitAllowingStateLoss();
	}
	
	
}
