package com.cms.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;

/**
 * Copying the text of a long-pressed view.
 */
public class ClipBoardUtil {

	/**
	 * On a long press of the view that no long-click listener consumes, offers 复制 in the view's
	 * context menu, which puts its text on the clipboard and says so.
	 */
	public static void registClipBoardEvent(final Context context, final TextView textView) {
		textView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(R.string.reply_menu_copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setPrimaryClip(ClipData.newPlainText("text", textView.getText().toString()));
						Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
						return true;
					}
				});
			}
		});
	}
}
