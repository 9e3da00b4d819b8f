package com.cms.base.widget.chatface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.cms.activity.R;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the face codes of R.array.default_smiley_texts written in a text ("[微笑]") into face
 * images. The text itself is kept, so the result still reads and copies as the codes; a bracketed
 * word that is no face code stays plain text.
 */
public class TextForTextToImage {
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");
	private final Context context;
	private final Set<String> faceTexts = new HashSet<String>();
	private final int faceSize;

	public TextForTextToImage(Context context) {
		this.context = context;
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		for (String text : texts) {
			faceTexts.add(text);
		}
		faceSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public CharSequence replace(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		Matcher matcher = FACE_PATTERN.matcher(builder);
		while (matcher.find()) {
			if (!faceTexts.contains(matcher.group())) {
				continue;
			}
			Drawable face = context.getResources().getDrawable(R.drawable.chat_face);
			face.setBounds(0, 0, faceSize, faceSize);
			builder.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
