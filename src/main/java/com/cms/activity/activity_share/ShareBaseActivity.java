package com.cms.activity.activity_share;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cms.base.BaseFragmentActivity;
import com.cms.xmpp.XmppManager;

/**
 * Base of the screens that receive a share from another app. initShareIntent hands the share
 * intent to the handler of its action: a text or a single stream (ACTION_SEND), several streams
 * (ACTION_SEND_MULTIPLE), or a file opened with the app (ACTION_VIEW).
 */
public abstract class ShareBaseActivity extends BaseFragmentActivity {
	/** Extra naming the share screen that sent the user to log in or to pick a company. */
	public static final String SHARE_FROM = "share_from";
	/** Extra holding the original share intent while the user logs in or picks a company. */
	public static final String SHARE_INTENT = "share_intent";

	protected abstract void handleSendText(Intent intent);

	protected abstract void handleSendFile(Intent intent);

	protected abstract void handleSendMultipleFiles(Intent intent);

	protected abstract void handleViewFiles(Intent intent);

	/**
	 * True only when the XMPP manager exists and has authenticated.
	 */
	protected boolean isLogin() {
		XmppManager currUser = XmppManager.getInstance();
		return currUser != null && currUser.isAuthenticated();
	}

	protected void initShareIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action)) {
			if ("text/plain".equals(type)) {
				handleSendText(intent);
			} else {
				handleSendFile(intent);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			handleSendMultipleFiles(intent);
		} else if (Intent.ACTION_VIEW.equals(action)) {
			handleViewFiles(intent);
		}
	}

	/**
	 * The file path of a file:// or content:// address; for a content address the media store's
	 * data column, else the address's own path.
	 */
	protected String getAbsoluteFilePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0 && cursor.getString(index) != null) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}
}
