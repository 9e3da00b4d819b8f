/*
 * Lets the user set a lock pattern by drawing it twice. On opening, the current user's stored
 * pattern and enabled flag are deleted, so an abandoned setup leaves the lock off. A first drawing
 * of at least PATTERN_MIN_LENGTH cells is hashed with LockPatternUtils.patternToSha1, kept in
 * mSha1LockPattern and shown in the preview. A second drawing is hashed and compared with it. A
 * match stores the hash and an enabled flag under keys suffixed with the user id, then sends the
 * com.cms.sea.ACTION_LOCKPATTERN message and closes. A mismatch returns to the first step.
 */
package com.cms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.lockpattern.LockPatternPreview;
import com.cms.base.widget.lockpattern.LockPatternUtils;
import com.cms.base.widget.lockpattern.LockPatternView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

import java.util.List;

public class SetupLockPatternActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private LockPatternPreview mLockPreview;
	private LockPatternView mLockView;
	private TextView mTips;

	private SharedPreferencesUtils sharedPrefsUtils;

	/**
	 * null means the first pattern is awaited; non-null means the next pattern is the
	 * confirmation.
	 */
	private String mSha1LockPattern = null;
	/**
	 * Fewest cells accepted, so a two-cell pattern is rejected.
	 */
	private static final int PATTERN_MIN_LENGTH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_lockpattern);
		initContext();
		initEvents();
		// Assigned after initEvents, which is safe because pattern callbacks only arrive after
		// onCreate returns.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// 删除先前的安全密码
		sharedPrefsUtils.removeParam("LOCK_PATTERN_KEY"
				+ XmppManager.getInstance().getUserId());
		// 重置当前的开启状态
		sharedPrefsUtils.removeParam("LOCK_PATTERN_OPEN"
				+ XmppManager.getInstance().getUserId());
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mLockPreview = (LockPatternPreview) findViewById(R.id.ui_lockpattern_preview);
		mLockView = (LockPatternView) findViewById(R.id.ui_lockpattern_view);
		mTips = (TextView) findViewById(R.id.tv_lockpattern_tips);
	}

	@SuppressWarnings("static-access")
	private void initEvents() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		mLockView
				.setOnPatternListener(new LockPatternView.DefaultOnPatternListener() {
					@Override
					public void onPatternDetected(
							List<LockPatternView.Cell> pattern) {
						processLockPattern(pattern);
					}
				});
	}

	private void processLockPattern(List<LockPatternView.Cell> pattern) {
		// Picks the step from whether a first pattern has already been taken.
		if (mSha1LockPattern == null) {
			// A too-short pattern leaves mSha1LockPattern null, so the user redraws the first
			// pattern.
			if (pattern.size() < PATTERN_MIN_LENGTH) {
				tooShortLockPattern();
			} else {
				mTips.setText(R.string.str_lockpattern_comfirm);
				mSha1LockPattern = LockPatternUtils.patternToSha1(pattern);
				mLockPreview.setPattern(pattern);
				mLockView.clearPattern();
			}
		} else {
			// Compares hashes rather than cell lists; any difference counts as a mismatch and
			// restarts the setup.
			if (mSha1LockPattern.equals(LockPatternUtils.patternToSha1(pattern))) {
				saveLockPattern();
			} else {
				failLockPattern();
			}
		}
	}

	private void tooShortLockPattern() {
		// Input stays off until the tip popup is dismissed, so no pattern can be drawn while it
		// shows.
		mLockView.disableInput();
		mLockView.clearPattern();
		String errorMsg = getResources().getString(
				R.string.str_lockpattern_length_too_short);
		DialogUtils.showTips(getWindow().getDecorView(),
				R.drawable.abc_popupwindow_icon_success,
				String.format(errorMsg, PATTERN_MIN_LENGTH),
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mLockView.enableInput();
					}
				});
	}

	private void failLockPattern() {
		mTips.setText(R.string.str_lockpattern_comfirm_error);
		mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mLockView.disableInput();
		// Clearing the stored hash sends the next drawing back to the first step.
		mSha1LockPattern = null;
		// The 1000 ms delay keeps the wrong pattern visible before both views are cleared and
		// input returns.
		mLockView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLockPreview.clearPattern();
				mLockView.clearPattern();
				mLockView.enableInput();
			}
		}, 1000);
	}

	private void saveLockPattern() {
		// The key is the user id appended to the prefix, so each account has its own pattern; a
		// user id of 42 gives LOCK_PATTERN_KEY42.
		sharedPrefsUtils.saveParam("LOCK_PATTERN_KEY"
				+ XmppManager.getInstance().getUserId(), mSha1LockPattern);
		sharedPrefsUtils.saveParam("LOCK_PATTERN_OPEN"
				+ XmppManager.getInstance().getUserId(), true);
		mTips.setText(R.string.str_lockpattern_comfirm_success);
		mLockView.clearPattern();
		// Input stays off after saving, so further drawings cannot overwrite the saved hash before
		// the screen closes.
		mLockView.disableInput();
		DialogUtils.showTips(getWindow().getDecorView(),
				R.drawable.abc_popupwindow_icon_success,
				R.string.str_lockpattern_comfirm_success,
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// The message is sent and the screen closed only once the success tip is
						// dismissed.
						new MsgSender<>(SetupLockPatternActivity.this, 1)
								.send("com.cms.sea.ACTION_LOCKPATTERN");
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}
				});
	}

}
