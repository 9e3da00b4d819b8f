package com.cms.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Copying the text of a long-pressed view.
 */
public class ClipBoardUtil {

	/** On a long press of the view, puts its text on the clipboard and says so. */
	public static void registClipBoardEvent(final Context context, final TextView textView) {
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", textView.getText().toString()));
				Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
}
