/*
 * Shows a full-screen popup at the bottom of the host Activity's window with a reply input bar,
 * opens the soft keyboard on it and passes the typed text to whichever send listeners are set.
 * show() builds a new popup on each call and wires its touch, back-key and send handlers, and
 * dismiss() clears the input and then closes the popup. The hint from setHitStr must be set before
 * show(), because show() copies it into the field only once. The context must be an Activity,
 * since show() casts it to one to find the window to anchor to.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.base.widget.DismissKeyboardPopupWindow;
import com.cms.base.widget.UIReplyBarView;
import com.cms.common.Util;

public class SeaCircleReplyBarDialog {
	private Context context;
	private OnReplySendButtonClickListener onReplySendButtonClickListener;
	private OnSendButtonClickListener onSendButtonClickListener;

	private DismissKeyboardPopupWindow replyPopupWindow;
	private UIReplyBarView replyBarView;
	private EditText replyTextContent_et;
	/**
	 * Hint text for the input field; it is read only inside show(), so changing it after show()
	 * does not update the visible field.
	 */
	private String hitStr;

	public SeaCircleReplyBarDialog(Context context) {
		this.context = context;
	}

	public SeaCircleReplyBarDialog(Context context,
			OnSendButtonClickListener onSendButtonClickListener) {
		this.context = context;
		this.onSendButtonClickListener = onSendButtonClickListener;
	}

	public void setOnReplySendButtonClickListener(
			OnReplySendButtonClickListener onSendButtonClickListener) {
		this.onReplySendButtonClickListener = onSendButtonClickListener;
	}

	public String getHitStr() {
		return hitStr;
	}

	public void setHitStr(String hitStr) {
		this.hitStr = hitStr;
	}

	/**
	 * Each call inflates a fresh layout and creates a new popup, and the popup, bar and field
	 * references then point at the newest one.
	 */
	public void show() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.widget_sea_circle_replybar_view, null);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// 构造PopupWindow，参数：mContentView mWidth mHeight
		replyPopupWindow = new DismissKeyboardPopupWindow(context, layout,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 回复输入框
		replyBarView = ((UIReplyBarView) layout
				.findViewById(R.id.reply_content_ll));

		replyBarView.setReplyTextModel();
		replyTextContent_et = replyBarView.getEditText();
		replyTextContent_et.setHint(hitStr);
		replyPopupWindow.setFocusView(replyTextContent_et);

		replyPopupWindow.setBackgroundDrawable(new ColorDrawable());
		// 触摸外部不可消失
		replyPopupWindow.setOutsideTouchable(false);
		replyPopupWindow.setFocusable(true);
		replyPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Anchors to the Activity's decor view at bottom centre with no offset; a context that is
		// not an Activity throws ClassCastException here.
		replyPopupWindow.showAtLocation(((Activity) context).getWindow()
				.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		layout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The layout fills the screen, so it gets every touch outside the bar; a lift
				// whose y is above the bar's top closes the popup (bar top 1500, lift at y 600
				// closes it). Returning true consumes all touches on the layout.
				int top = replyBarView.getTop();
				int temp = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && temp < top) {
					replyPopupWindow.dismiss();
				}
				return true;
			}
		});

		replyTextContent_et.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsume = false;
				// Back pressed while the field has focus closes the popup at once, without the
				// text clearing that dismiss() does.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					replyPopupWindow.dismiss();
					isConsume = true;
				}
				return isConsume;
			}
		});
		replyBarView
				.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
					@Override
					public void onSendBtnClick(EditText editText,
							String content) {
						// Both listeners fire if both are set; the three-argument one also gets
						// this dialog, so it can call dismiss() after sending.
						if (onSendButtonClickListener != null) {
							onSendButtonClickListener
									.onSendButtonClickListener(content,
											replyBarView);
						}
						if (onReplySendButtonClickListener != null) {
							onReplySendButtonClickListener
									.onSendButtonClickListener(content,
											SeaCircleReplyBarDialog.this,
											replyBarView);
						}
					}
				});

		// Focus and the soft keyboard are requested 200 ms after the popup is shown.
		replyTextContent_et.postDelayed(new Runnable() {
			@Override
			public void run() {
				replyTextContent_et.requestFocus();
				Util.showSoftInputWindow(context, replyTextContent_et);
			}
		}, 200);
	}

	/**
	 * Does nothing before show() has run, because the field is still null; otherwise it clears the
	 * text and focus now and closes the popup 200 ms later.
	 */
	public void dismiss() {
		if (replyTextContent_et != null) {
			replyTextContent_et.setText(null);
			replyTextContent_et.clearFocus();
			replyTextContent_et.postDelayed(new Runnable() {
				@Override
				public void run() {
					replyPopupWindow.dismiss();
				}
			}, 200);
		}
	}

	/**
	 * 发表消息监听器
	 */
	public interface OnSendButtonClickListener {
		public void onSendButtonClickListener(String inputValue,
				UIReplyBarView replyBarView);
	}

	public interface OnReplySendButtonClickListener {
		public void onSendButtonClickListener(String inputValue,
				SeaCircleReplyBarDialog replyBarDialog,
				UIReplyBarView replyBarView);
	}

}
