/*
 * Lists every phone entry of one contact, with pull-to-refresh turned off, under a header showing
 * the contact's avatar and name. The entries arrive as the serializable "phones" extra and go
 * straight into SeaMoreFriendPhonesAdapter. The header is built from the first entry only, so the
 * list must hold at least one item.
 */
package com.cms.activity.sea;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.adapter.SeaMoreFriendPhonesAdapter;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看单个联系人的所有手机号码
 */
public class SeaMorePhoneActivity extends BaseFragmentActivity {

	@SuppressWarnings("unused")
	private String tag = SeaMorePhoneActivity.class.getName();
	private ImageView back_iv;
	private PullToRefreshListView listView;
	private SeaMoreFriendPhonesAdapter seaMoreFriendPhonesAdapter;
	private ArrayList<SeaFriendAddressInfo> phones;
	private ImageView photoiv;
	private TextView personal_username_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_phones);
		phones = (ArrayList<SeaFriendAddressInfo>) getIntent()
				.getSerializableExtra("phones");
		// The adapter is filled before intView, so setAdapter attaches a list that is already
		// loaded.
		seaMoreFriendPhonesAdapter = new SeaMoreFriendPhonesAdapter(this);
		seaMoreFriendPhonesAdapter.setList(phones);
		intView();
	}

	private void intView() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		listView = (PullToRefreshListView) findViewById(R.id.listview_newfirends);
		// DISABLED turns off both pull directions, leaving a plain scrolling list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(seaMoreFriendPhonesAdapter);
		photoiv = (ImageView) findViewById(R.id.iv_personal_avator);
		personal_username_tv = (TextView) findViewById(R.id.personal_username_tv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sex, avatar and name for the header all come from this first entry.
		SeaFriendAddressInfo info = phones.get(0);
		DisplayImageOptions options = UniversalImageLoader
				.getHeaderImageOption(info.sex);
		ImageLoader imageLoader = ImageLoader.getInstance();
		Drawable defaultAvatar;
		// 2 picks the woman default, 1 the man default, and any other value the neutral image. The
		// default is shown first and stays there when there is no avatar path.
		if (info.sex == 2) {
			defaultAvatar = getResources().getDrawable(
					R.drawable.sex_woman_default);
		} else if (info.sex == 1) {
			defaultAvatar = getResources().getDrawable(
					R.drawable.sex_man_default);
		} else {
			defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
		}
		photoiv.setImageDrawable(defaultAvatar);
		if (!Util.isNullOrEmpty(info.avatar)) {
			// avatar is a path relative to HTTP_BASE; for example "a/b.jpg" is loaded from
			// HTTP_BASE + "a/b.jpg".
			imageLoader.displayImage(
					ImageFetcherFectory.HTTP_BASE + info.avatar, photoiv,
					options);
		}
		// name is shown when it is non-empty; otherwise realname is shown, which may itself be
		// empty.
		personal_username_tv.setText(Util.isNullOrEmpty(info.name) ? info.realname
				: info.name);
	}

}
