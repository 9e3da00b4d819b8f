/*
 * Edits the user's personal signature and saves it through SignChangeTask. The current signature
 * arrives in the SIGN extra and fills the text box. A text watcher caps the text at 30 characters
 * and keeps a counter label up to date. The change button sends the text to SignChangeTask, which
 * reports back through onSignChangeComplete. On success the new text is broadcast under
 * BROADCAST_CHANGE_SIGN and the screen closes; on failure a toast is shown and the screen stays
 * open.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.utils.signchange.SignChangeTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

/**
 * 修改个性签名
 */
public class SignChangeActivity extends BaseFragmentActivity implements View.OnClickListener,
				SignChangeTask.OnSignChangeCompleteListener
{
	/**
	 * 签名改变的广播,intent中的数据key为SIGN
	 */
	public static final String BROADCAST_CHANGE_SIGN = "broadcast_change_sign";
	/**
	 * One key serves two uses: it reads the incoming signature extra and it carries the new text
	 * in the broadcast.
	 */
	public static final String SIGN="sign";
	private Button btnChange;
	private EditText etSign;
	private TextView tvTip;
	/**
	 * Created on the first click of the change button and kept for later clicks.
	 */
	private SignChangeTask signChangeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_change);
		initView();
		initEvents();
		// Runs after initEvents, so the text set here already passes through the watcher and an
		// incoming signature over 30 characters is cut down.
		initData(getIntent().getStringExtra(SIGN));
	}

	private void initView()
	{
		btnChange = (Button)findViewById(R.id.btnChange);
		etSign = (EditText)findViewById(R.id.etSign);
		tvTip =(TextView) findViewById(R.id.tvTip);
	}

	private void initEvents()
	{
		UIHeaderBarView header = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SignChangeActivity.this.finish();
				SignChangeActivity.this.overridePendingTransition(
								R.anim.in_from_left_half, R.anim.out_of_right);

			}
		});
		btnChange.setOnClickListener(this);
		etSign.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The callback's count is only the number of newly inserted characters, so it is
				// replaced with the full length unless the field is empty; deleting everything
				// leaves count at 0.
				String disContent=etSign.getText().toString();
				
				if(!Util.isNullOrEmpty(disContent))
				{
					count=disContent.length();
				}

				// Pasting up to 35 characters keeps the first 30. The setText call re-enters this
				// watcher with length 30, which passes without being cut again.
				if (count > 30)
				{
					disContent = disContent.substring(0, 30);
					etSign.setText(disContent);
					// Puts the cursor at the end of the shortened text, whose length is exactly
					// 30.
					etSign.setSelection(30);
					count=30;
					DialogUtils.showTips(
									SignChangeActivity.this.getWindow().getDecorView(),
									R.drawable.abc_popupwindow_icon_error, "输入字数在30字以内");
				}

				changeTip(count);

			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{}
			
			@Override
			public void afterTextChanged(Editable arg0)
			{}
		});
	}

	private void initData(String sign)
	{
		if (sign == null)
		{
			sign = "";
		}
		etSign.setText(sign);
		changeTip(etSign.getText().length());
	}
	
	/**
	 * 输入文字后改变提示
	 */
	private void changeTip(int count)
	{
		// For count 12 the text is "已输入12个字", seven characters long, so the span from 3 to 5
		// colours only "12" red.
		SpannableString spanText = new SpannableString("已输入" + count + "个字");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvTip.setText(spanText);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnChange:
				if (signChangeTask == null)
				{
					signChangeTask = new SignChangeTask(this, this);
				}
				// Sends the text as it stands in the box, which the watcher keeps at 30 characters
				// or fewer.
				signChangeTask.execute(etSign.getText().toString());
				break;
		}

	}

	@Override
	public void onSignChangeComplete(boolean isSuccess)
	{
		if (isSuccess)
		{
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(BROADCAST_CHANGE_SIGN);
			// Reads the box again when the task completes, so listeners receive whatever text is
			// shown at that moment.
			intent.putExtra(SIGN, etSign.getText().toString());
			sendBroadcast(intent);
			finish();
			return;
		}
		// The screen stays open with the text unchanged, so the user can press the button again.
		Toast.makeText(this, "修改失败请重试", Toast.LENGTH_SHORT).show();

	}
}
