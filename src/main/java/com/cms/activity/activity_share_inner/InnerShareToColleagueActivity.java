/*
 * Lets the user pick colleagues to receive an InnerShareInfo that the launching intent supplies,
 * using a ContactsColleagueFragment declared in the layout. The header's share button hands the
 * work to the fragment's share(). The fragment reports the selection count back, so the button is
 * enabled only while at least one person is chosen. A text link sends the same info to
 * ChatGroupActivity so it can be shared to a group. A receiver for ACTION_FINISH lets other
 * screens close this one, and onInnerShareComplete shows the result and closes only on success.
 */
package com.cms.activity.activity_share_inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatGroupActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContactsColleagueFragment;
import com.cms.activity.utils.innershare.InnerShareToChatTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.InnerShareInfo;

public class InnerShareToColleagueActivity extends BaseFragmentActivity implements InnerShareToChatTask.OnInnerShareToChatCompleteListener {

	/**
	 * Intent extra key under which the caller passes the InnerShareInfo that onCreate reads.
	 */
	public static final String SHARE_FROM_COLLEAGUE = "share_from_colleague";
	/**
	 * Key used to hand the same InnerShareInfo on to ChatGroupActivity when the user switches to
	 * sharing with a group.
	 */
	public static final String SHARE_FROM_INNER_COLLEAGUE = "share_from_inner_colleague";

	/**
	 * Broadcast action that finishes this activity when received, whichever component sends it.
	 */
	public static final String ACTION_FINISH = "action_finish";

	private UIHeaderBarView header;
	private ContactsColleagueFragment fragmentColleague;
	private TextView tvSelectFromGroup;

	private InnerShareInfo innerShareInfo;

	private FragmentManager fm;

	/**
	 * Finishes on every intent that matches the filter registered in onCreate, so that filter
	 * alone decides which broadcasts close the screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_colleague);

		// Registration is paired with unregisterReceiver in onDestroy; moving one without the
		// other either leaks the receiver or makes unregister throw for a receiver that was never
		// registered.
		registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
		// Can be null if the launcher left out the extra; the reference is passed unchanged to the
		// fragment and to ChatGroupActivity.
		innerShareInfo = (InnerShareInfo) getIntent().getSerializableExtra(SHARE_FROM_COLLEAGUE);
		initView();
		initEvents();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		// The share button starts gray and is recoloured only through the fragment's selection
		// callback set up below.
		header.getButtonLast().setText("分享");
		header.getButtonLast().setTextColor(getResources().getColor(R.color.abc_text_gray_color));
		header.getButtonLast().setVisibility(View.VISIBLE);
		header.getButtonLast().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentColleague.share();
			}
		});

		tvSelectFromGroup = (TextView) findViewById(R.id.tvSelectFromGroup);

		fm = getSupportFragmentManager();
		// The fragment is declared in the layout, so it already exists after setContentView and
		// can be found by id instead of being added in a transaction.
		fragmentColleague = (ContactsColleagueFragment) fm.findFragmentById(R.id.fragmentColleague);
		fragmentColleague.setPhoneViewGone();
		fragmentColleague.setInnerShareInfo(innerShareInfo);
		fragmentColleague.setmSharePersonChangeListener(new ContactsColleagueFragment.SharePersonChangeListener() {

			@Override
			public void personChange(int personNmb) {
				// For example, picking two people calls personChange(2), which enables the button
				// with white text; clearing back to 0 disables it and restores gray.
				if (personNmb > 0) {
					header.getButtonLast().setEnabled(true);
					header.getButtonLast().setTextColor(getResources().getColor(android.R.color.white));
				} else {
					header.getButtonLast().setEnabled(false);
					header.getButtonLast().setTextColor(getResources().getColor(R.color.abc_text_gray_color));
				}
			}
		});
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		tvSelectFromGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InnerShareToColleagueActivity.this, ChatGroupActivity.class);
				intent.putExtra(SHARE_FROM_INNER_COLLEAGUE, innerShareInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onInnerShareComplete(boolean result) {
		// On failure the screen stays open, so the user keeps the selection and can press share
		// again.
		if (result) {
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

}
