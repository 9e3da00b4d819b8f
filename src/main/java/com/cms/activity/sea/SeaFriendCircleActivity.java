/*
 * Hosts the friend-circle feed. The intent's new-item count and avatar are copied into the
 * arguments of a SeaFriendCircleFragment, which is added to the container. The header's next
 * button opens an album-selection dialog. Activity results go first to SeaMainOnActivityResult,
 * the same instance that was handed to that dialog. A long press on the next button opens the
 * share screen with a "long" extra instead.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaFriendCircleFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

/**
 * 朋友圈主体界面
 */
public class SeaFriendCircleActivity extends BaseFragmentActivity {
	private FragmentManager fm;
	private SeaFriendCircleFragment friendCircleFragment;
	private UIHeaderBarView mHeader;
	private CircleAlbumSelectDialog circleAlbumSelect;
	private SeaMainOnActivityResult seaMainOnActivityResult;
	private int circlenewnums;
	private String circlenewsavatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);	
		fm = getSupportFragmentManager();
		
		seaMainOnActivityResult = new SeaMainOnActivityResult(this);
		// The same result handler instance is shared with the dialog, so results from screens it
		// starts reach the handler through onActivityResult below.
		circleAlbumSelect = new CircleAlbumSelectDialog(this,seaMainOnActivityResult);		
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		Intent i = getIntent();
		// The count defaults to 0 and the avatar may be null when the extras are absent; both are
		// forwarded unchanged.
		circlenewnums = i.getIntExtra("circlenewnums", 0);
		circlenewsavatar = i.getStringExtra("circlenewsavatar");
		
		Bundle b = new Bundle();
		b.putInt("circlenewnums", circlenewnums);
		b.putString("circlenewsavatar", circlenewsavatar);
		
		
		
		friendCircleFragment = new SeaFriendCircleFragment();
		friendCircleFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, friendCircleFragment);
		trans.commit();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the shared handler before the base class, whatever its request
		// code.
		seaMainOnActivityResult.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View button) {
				SeaFriendCircleActivity.this.finish();
			}

			@Override
			public void onButtonNextClick(View button) {
				circleAlbumSelect.showDefaultPagePop();			
			}

			@Override
			public void onButtonLastClick(View button) {
			}
		});
		
		mHeader.setOnButtonNextLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("long", "long");
				intent.setClass(SeaFriendCircleActivity.this, SeaCircleShareActivity.class);
				startActivity(intent);
				// Returning true consumes the long press, so no normal click on the button
				// follows.
				return true;
			}
		});

		
	}
}
