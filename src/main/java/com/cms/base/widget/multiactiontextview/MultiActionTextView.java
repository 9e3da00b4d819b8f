package com.cms.base.widget.multiactiontextview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * Makes runs of a text clickable, each with its own action: the run of an InputObject gets a
 * coloured span (underlined for links) that hands the InputObject to its listener when clicked.
 */
public class MultiActionTextView {

	/** Marks the run as an underlined link in the given colour. */
	public static void addActionOnTextViewWithLink(InputObject inputObject, int textColor) {
		addAction(inputObject, true, textColor);
	}

	/** Marks the run in the given colour, without underline. */
	public static void addActionOnTextViewWithoutLink(InputObject inputObject, int textColor) {
		addAction(inputObject, false, textColor);
	}

	private static void addAction(final InputObject inputObject, boolean underline, int textColor) {
		MultiActionTextViewClickableSpan span = new MultiActionTextViewClickableSpan(underline, textColor) {
			@Override
			public void onClick(View widget) {
				if (inputObject.getMultiActionTextviewClickListener() != null) {
					inputObject.getMultiActionTextviewClickListener().onTextClick(inputObject);
				}
			}
		};
		inputObject.getStringBuilder().setSpan(span, inputObject.getStartSpan(),
				inputObject.getEndSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Shows the text with its clickable runs working. */
	public static void setSpannableText(TextView textView, SpannableStringBuilder builder) {
		textView.setText(builder);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
