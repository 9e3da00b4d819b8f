/*
 * Shows a dialog for choosing between male and female from a caller-supplied layout. Each option
 * has a radio button and a surrounding row, and clicking either one checks that option, reports
 * 1/"男" or 2/"女" to the listener, and dismisses. A default selection passed to the four-argument
 * constructor pre-checks one option when the views are created.
 */
package com.cms.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;

/**
 * 选择性别对话框
 * 
 */

public class DialogChooseSex extends Dialog {
	private RelativeLayout maleRl,femaleRl;
	private RadioButton maleRb,femaleRb;
	private TextView maleTv,femaleTv;
	private Context context;// 上下文
	private int layoutRes;// 布局ID
	/**
	 * 1 pre-checks male and 2 pre-checks female. The constructors without this argument leave it
	 * at 0, which changes nothing.
	 */
	private int defaultSelect;
	OnChooseSexListener onChooseSexListener;
	public DialogChooseSex(Context context) {
		super(context);
		this.context = context;
	}

	public DialogChooseSex(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public DialogChooseSex(Context context, int defaultSelect,int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.defaultSelect = defaultSelect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain maleRl, femaleRl, maleRb, femaleRb, maleTv and femaleTv, or the
		// casts and later calls will fail.
		setContentView(layoutRes);
		initView();
		initEvent();
	}

	/**
	 * 初始化控件信息
	 */
	private void initView() {
		maleRl = (RelativeLayout) this.findViewById(R.id.maleRl);
		femaleRl = (RelativeLayout) this.findViewById(R.id.femaleRl);
		maleRb = (RadioButton) this.findViewById(R.id.maleRb);
		femaleRb = (RadioButton) this.findViewById(R.id.femaleRb);
		maleTv = (TextView) this.findViewById(R.id.maleTv);
		femaleTv = (TextView) this.findViewById(R.id.femaleTv);
		// Values other than 1 or 2 keep whatever checked state the layout declares.
		if(defaultSelect == 1)
		{
			maleRb.setChecked(true);
			femaleRb.setChecked(false);
		}
		if(defaultSelect == 2)
		{
			maleRb.setChecked(false);
			femaleRb.setChecked(true);
		}
	}
	
	/**
	 * 事件处理
	 */
	private void initEvent() {
		maleRb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both radio buttons are set explicitly because they need not share a RadioGroup,
				// so checking one would not uncheck the other.
				maleRb.setChecked(true);
				femaleRb.setChecked(false);
				// setOnChooseSexListener must be called before the user can click, because the
				// listener is invoked without a null check.
				onChooseSexListener.onChooseSex(1, "男");
				dismiss();
			}
		});
		
		femaleRb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				maleRb.setChecked(false);
				femaleRb.setChecked(true);
				onChooseSexListener.onChooseSex(2,"女");
				dismiss();
			}
		});
		
		// The row handlers repeat the radio handlers, so tapping anywhere in a row makes the same
		// choice.
		maleRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				maleRb.setChecked(true);
				femaleRb.setChecked(false);
				onChooseSexListener.onChooseSex(1,"男");
				dismiss();
			}
		});
		
		femaleRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				maleRb.setChecked(false);
				femaleRb.setChecked(true);
				onChooseSexListener.onChooseSex(2,"女");
				dismiss();
			}
		});
	}


	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		// Delegates unchanged to Dialog.
		super.setCanceledOnTouchOutside(cancel);
	}

	public void setOnChooseSexListener(OnChooseSexListener onChooseSexListener) {
		this.onChooseSexListener = onChooseSexListener;
	}

	public interface OnChooseSexListener {
		/**
		 * sexType 1 comes with sexName "男" and 2 with "女".
		 */
		void onChooseSex(int sexType,String sexName);
	}
}
