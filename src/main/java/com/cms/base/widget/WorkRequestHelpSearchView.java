/*
 * Provides a search bar with an editable keyword field, a quick-search button, a search button and
 * a clear icon, all inflated into this layout. Text edits pass through keywordTextWatcher, which
 * toggles the clear icon and resets the button icons while isHighSearchEnable is on, then forwards
 * the text to OnSearchListener. Submitting through the search button or the keyboard's search
 * action hides the soft keyboard and hands the text to OnSearchEditorActionListener.
 * setKeywordEditText and resetKeywordEditText detach the watcher while writing text, so those
 * changes raise no callback.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

public class WorkRequestHelpSearchView extends LinearLayout {
	private Context context;
	private boolean isHighSearchEnable = true; // 默认为开启

	private View.OnClickListener onKeywordEditTextClickListener;
	private View.OnFocusChangeListener onKeywordEditTextFocusChangeListener;

	RelativeLayout to_search_bar_rl;
	private EditText search_keyword_et;
	private TextView quickSearchBtn;
	private TextView searchBtn;
	private ImageView cancel_img;
	private OnSearchListener onSearchListener;
	private OnSearchEditorActionListener onSearchEditorActionListener;

	View rootView = null;

	public WorkRequestHelpSearchView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();

	}

	public OnSearchListener getOnSearchListener() {
		return onSearchListener;
	}

	public void setOnSearchListener(OnSearchListener oOnSearchListener) {
		this.onSearchListener = oOnSearchListener;
	}

	public OnClickListener getOnKeywordEditTextClickListener() {
		return onKeywordEditTextClickListener;
	}

	/**
	 * Passes the listener straight to the keyword field; the stored copy only serves the getter.
	 */
	public void setOnKeywordEditTextClickListener(View.OnClickListener onKeywordEditTextClickListener) {
		this.onKeywordEditTextClickListener = onKeywordEditTextClickListener;
		search_keyword_et.setOnClickListener(this.onKeywordEditTextClickListener);
	}

	public View.OnFocusChangeListener getOnKeywordEditTextFocusChangeListener() {
		return onKeywordEditTextFocusChangeListener;
	}

	public void setOnKeywordEditTextFocusChangeListener(View.OnFocusChangeListener onKeywordEditTextFocusChangeListener) {
		this.onKeywordEditTextFocusChangeListener = onKeywordEditTextFocusChangeListener;
		search_keyword_et.setOnFocusChangeListener(onKeywordEditTextFocusChangeListener);
	}

	public OnSearchEditorActionListener getOnSearchEditorActionListener() {
		return onSearchEditorActionListener;
	}

	/**
	 * Only stored here. The search button and the keyboard's search action read it when they fire,
	 * so it can be set at any time.
	 */
	public void setOnSearchEditorActionListener(OnSearchEditorActionListener onSearchEditorActionListener) {
		this.onSearchEditorActionListener = onSearchEditorActionListener;
	}

	/**
	 * 初始化
	 */

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		// When this view is inflated from XML, the parent's layout params are set after the
		// constructor and replace these.
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// With this view as the root, the layout's children are attached here and the call returns
		// this view.
		rootView = View.inflate(context, R.layout.activity_wrh_top_search_bar, this);
		to_search_bar_rl = (RelativeLayout) this.findViewById(R.id.to_search_bar_rl);
		search_keyword_et = (EditText) this.findViewById(R.id.search_keyword_et);
		quickSearchBtn = (TextView) this.findViewById(R.id.quickSearchBtn);
		searchBtn = (TextView) this.findViewById(R.id.searchBtn);
		cancel_img = (ImageView) findViewById(R.id.cancel_img);

		addKeywordTextChangeListener();

		cancel_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires the still-attached watcher, so the listener gets onTextChanged
				// with an empty string before onCancel.
				search_keyword_et.setText(null);
				if (onSearchListener != null) {
					onSearchListener.onCancel();
				}
			}
		});

		quickSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quickSearchBtn.getText().toString();
				if (onSearchListener != null) {
					onSearchListener.onButtonClick();
				}
			}
		});

		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the keyboard from the window of the clicked button, then reports the
				// current keyword.
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				if (onSearchEditorActionListener != null && search_keyword_et != null) {
					onSearchEditorActionListener.onAction(search_keyword_et.getText().toString());
				}
			}
		});

		search_keyword_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Returns true only for the search action, consuming it. Other actions return
				// false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					result = true;
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					if (onSearchEditorActionListener != null) {
						onSearchEditorActionListener.onAction(v.getText().toString());
					}
				}
				return result;
			}

		});
	}

	/**
	 * onTextChanged comes from the watcher, onButtonClick from the quick-search button, and
	 * onCancel from the clear icon.
	 */
	public interface OnSearchListener {
		// 文本改变
		public void onTextChanged(String text);

		// 快速搜索
		public void onButtonClick();

		// 取消搜索
		public void onCancel();
	}

	/**
	 * Receives the keyword when a search is submitted from the search button or the keyboard.
	 */
	public interface OnSearchEditorActionListener {
		public void onAction(String text);
	}

	/**
	 * Disabling hides the quick-search button and gives searchBtn a 3-pixel bottom margin.
	 * Enabling shows the button again and leaves that margin in place.
	 */
	public void setHighSearchEnable(boolean isHighSearchEnable) {
		this.isHighSearchEnable = isHighSearchEnable;
		this.quickSearchBtn.setVisibility(isHighSearchEnable ? View.VISIBLE : View.GONE);
		if (searchBtn != null && !isHighSearchEnable) {
			ViewGroup.LayoutParams params = searchBtn.getLayoutParams();
			ViewGroup.MarginLayoutParams marginParams;
			if (params instanceof ViewGroup.MarginLayoutParams) {
				marginParams = (ViewGroup.MarginLayoutParams) params;
			} else {
				// Params without margins are wrapped in MarginLayoutParams that keep their width
				// and height.
				marginParams = new ViewGroup.MarginLayoutParams(params);
			}
			marginParams.setMargins(0, 0, 0, 3);
			searchBtn.setLayoutParams(marginParams);
		}
	}

	private void addKeywordTextChangeListener() {

		search_keyword_et.addTextChangedListener(keywordTextWatcher);

	}

	private void removeKeywordTextChangeListener() {

		search_keyword_et.removeTextChangedListener(keywordTextWatcher);

	}

	private TextWatcher keywordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// With the flag off, the watcher only forwards the text and leaves the icons and the
			// clear icon as they are.
			if (isHighSearchEnable) {
				if (!Util.isNullOrEmpty(s.toString())) {

					cancel_img.setVisibility(View.VISIBLE);

				} else {

					// Empty text: both buttons drop their labels and show their icons again, and
					// the clear icon is hidden.
					quickSearchBtn.setText(null);

					Drawable d = context.getResources().getDrawable(R.drawable.high_search);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its intrinsic size first.
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					quickSearchBtn.setCompoundDrawables(d, null, null, null);

					searchBtn.setText(null);

					Drawable drawable = context.getResources().getDrawable(R.drawable.chat_search_result);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					searchBtn.setCompoundDrawables(drawable, null, null, null);

					cancel_img.setVisibility(View.GONE);

				}
			}

			if (onSearchListener != null) {
				if (s != null) {
					onSearchListener.onTextChanged(s.toString());
				}

			}

		}
	};

	/**
	 * Clears the text with the watcher detached, so neither the listener nor the icons react, and
	 * the clear icon keeps its visibility.
	 */
	public void resetKeywordEditText() {
		removeKeywordTextChangeListener();

		search_keyword_et.setText(null);

		addKeywordTextChangeListener();
	}

	/**
	 * 设置背景色
	 * 
	 * @param colorId
	 */

	public void setBackground(int colorId) {
		// Takes a color resource id, resolved here, and paints only the bar and the field, not
		// this outer layout.
		to_search_bar_rl.setBackgroundColor(this.getResources().getColor(colorId));
		search_keyword_et.setBackgroundColor(this.getResources().getColor(colorId));
	}

	public EditText getKeywordEditText() {
		return search_keyword_et;
	}

	/**
	 * Returns the quick-search button, not searchBtn.
	 */
	public TextView getSearchButton() {
		return quickSearchBtn;
	}

	public void setKeywordEditText(String text) {
		removeKeywordTextChangeListener();

		search_keyword_et.setText(text);

		addKeywordTextChangeListener();
		// Shown even when the text is null or empty, since the watcher that would hide it is
		// bypassed.
		cancel_img.setVisibility(View.VISIBLE);
	}

	public void setSearchButtonImage(int resId) {
		Drawable d = this.getResources().getDrawable(resId);
		// Uses the drawable's intrinsic size as its bounds and places it on the left.
		quickSearchBtn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
	}

	public void setKeywordHint(String hint) {
		search_keyword_et.setHint(hint);
	}
}
