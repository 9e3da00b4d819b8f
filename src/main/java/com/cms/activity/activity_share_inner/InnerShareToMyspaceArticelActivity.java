/*
 * Takes a comment for the InnerShareInfo that the launching intent supplies and posts it to the
 * user's own space through InnerShareTask. When forward is tapped, the target module and the typed
 * text are written into the shared info object, and then the task runs. The task reports back
 * through onInnerShareComplete, which closes the screen.
 */
package com.cms.activity.activity_share_inner;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.xmpp.packet.model.InnerShareInfo;

public class InnerShareToMyspaceArticelActivity extends BaseFragmentActivity implements InnerShareTask.OnInnerShareCompleteListener {

	/**
	 * Intent extra key that onCreate reads to get the InnerShareInfo being forwarded.
	 */
	public static final String SHARE_FROM_SPACE = "share_from_myspace";

	public static final String ARTICLE_FORWARD = "articleForward";
	public static final String ARTICLE_FORWARD_SUCCESS = "article_forward_success";

	private UIHeaderBarView header;
	private EditText etShare;
	private TextView tvForward;

	private InnerShareInfo innerShareInfo;
	private InnerShareTask innerShareTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_myspace_sharearticle);

		innerShareInfo = (InnerShareInfo) getIntent().getSerializableExtra(SHARE_FROM_SPACE);

		initView();
		initEvents();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		etShare = (EditText) findViewById(R.id.etShare);
		tvForward = (TextView) findViewById(R.id.tvForward);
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

		tvForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Target and content are set on the same object at every tap, so the latest text
				// replaces any earlier text, and an empty box sends an empty string.
				innerShareInfo.setTarget(DialogShare.MODULEID_MYSPACE);
				innerShareInfo.setContent(etShare.getText().toString());
				// The task is built once, on the first tap, with this activity as both context and
				// listener; later taps pass the info to that same instance.
				if (innerShareTask == null) {
					innerShareTask = new InnerShareTask(InnerShareToMyspaceArticelActivity.this, InnerShareToMyspaceArticelActivity.this);
				}
				innerShareTask.execute(innerShareInfo);
			}
		});
	}

	@Override
	public void onInnerShareComplete(boolean success) {
		// Closes with the slide-back animation whatever the value of success, so this screen shows
		// no success or failure message.
		finish();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}

}
