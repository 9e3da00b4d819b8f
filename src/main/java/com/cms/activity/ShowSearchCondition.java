/*
 * Wraps a TextView that shows a search-condition sentence. The view is hidden while the text is
 * empty; otherwise the part between "与" and "相" is coloured red.
 */
package com.cms.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cms.common.Util;

public class ShowSearchCondition {
	TextView textView;
	Context context;

	public ShowSearchCondition(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
		// The styling is applied once here, and the view stays hidden until setText receives
		// non-empty text.
		this.textView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		this.textView.setTextColor(context.getResources().getColor(
				R.color.abc_text_black_color3));
		hidde();
	}

	public void setText(String t) {
		textView.setText(t);
		// Non-empty text is shown and highlighted; otherwise the view becomes GONE and takes no
		// layout space.
		if (!Util.isNullOrEmpty(t)) {
			show();
		} else {
			hidde();
		}
	}

	private void show() {
		textView.setVisibility(View.VISIBLE);
		String tip3_3text = textView.getText().toString();
		SpannableStringBuilder tip3_3builder = new SpannableStringBuilder(
				tip3_3text);
		// For "与ab相同", indexOf("与") is 0, so the span starts at 1 and ends at indexOf("相"), which
		// is 3, covering "ab". If "相" is missing the end is -1, and setSpan throws.
		tip3_3builder.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FC3826")),
				tip3_3text.indexOf("与") + "与".length(),
				tip3_3text.indexOf("相"),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(tip3_3builder);
	}

	private void hidde() {
		textView.setVisibility(View.GONE);
	}
}
