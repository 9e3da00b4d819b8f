package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.cms.base.widget.UIReplyBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of a reply, with its emoji drawn as images (EmojiconTextView). The "@name" mentions in
 * it are links: a tap on one adds the mention to the reply bar, so the reply goes to that person.
 */
public class ReplyEmojiconTextView extends EmojiconTextView {
	private static final Pattern MENTION = Pattern.compile("@[^\\s@:：,，]+");

	private UIReplyBarView uiReplyBarView;

	public ReplyEmojiconTextView(Context context) {
		super(context);
	}

	public ReplyEmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUiReplyBarView(UIReplyBarView uiReplyBarView) {
		this.uiReplyBarView = uiReplyBarView;
	}

	/** A colour resource; 0 keeps the current colour. */
	public void setContextTextColor(int colorResId) {
		if (colorResId != 0) {
			setTextColor(getResources().getColor(colorResId));
		}
	}

	public void parse(String content) {
		if (content == null) {
			content = "";
		}
		SpannableString text = new SpannableString(content);
		boolean hasMention = false;
		if (uiReplyBarView != null) {
			Matcher m = MENTION.matcher(content);
			while (m.find()) {
				final String mention = m.group();
				text.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						uiReplyBarView.getEditText().append(mention + " ");
					}
				}, m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				hasMention = true;
			}
		}
		if (hasMention) {
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		setText(text);
	}
}
