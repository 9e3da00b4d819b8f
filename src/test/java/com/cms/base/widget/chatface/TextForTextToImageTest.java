/*
 * Feeds a chat string with bracketed face codes through TextForTextToImage.replace. The result
 * must keep the text unchanged and place ImageSpans over the known codes only. A bracketed word
 * that is not a face code stays plain text.
 */
package com.cms.base.widget.chatface;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextForTextToImageTest {

	@Test
	public void turnsFaceCodesIntoImagesAndLeavesOtherBracketsAsText() {
		TextForTextToImage parser = new TextForTextToImage(RuntimeEnvironment.getApplication());
		CharSequence text = parser.replace("好的[微笑]，见[附件]再说[鼓掌]");

		assertEquals("好的[微笑]，见[附件]再说[鼓掌]", text.toString());
		ImageSpan[] faces = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, faces.length);
		// The first span runs from index 2 to 6: after the two leading characters, and across the
		// four characters of the bracketed code, brackets included.
		assertEquals(2, ((Spanned) text).getSpanStart(faces[0]));
		assertEquals(6, ((Spanned) text).getSpanEnd(faces[0]));
		assertEquals("[鼓掌]", text.subSequence(((Spanned) text).getSpanStart(faces[1]),
				((Spanned) text).getSpanEnd(faces[1])).toString());
	}
}
