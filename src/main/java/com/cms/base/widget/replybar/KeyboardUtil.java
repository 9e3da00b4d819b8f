package com.cms.base.widget.replybar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard, and remembers the last keyboard height so the reply bar's
 * bottom panel (faces, attachments) can open at the same height as the keyboard it replaces.
 */
public class KeyboardUtil {
	private static final String TAG = "KeyboardUtil";
	private static final String FILE_NAME = "keyboard.common";
	private static final String KEY_HEIGHT = "sp.key.keyboard.height";
	private static final int MIN_PANEL_HEIGHT_DP = 200;
	private static final int MAX_PANEL_HEIGHT_DP = 380;
	private static final int DEFAULT_PANEL_HEIGHT_DP = 230;

	private static int lastSaveKeyboardHeight = 0;

	public static void showKeyboard(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Stores a keyboard height. Returns true only when it differs from the last one stored, i.e.
	 * when panels sized from it need a refresh; a height of zero or less is not stored.
	 */
	public static boolean saveKeyboardHeight(Context context, int keyboardHeight) {
		if (keyboardHeight <= 0 || lastSaveKeyboardHeight == keyboardHeight) {
			return false;
		}
		lastSaveKeyboardHeight = keyboardHeight;
		Log.d(TAG, "save keyboard height " + keyboardHeight);
		return getPreferences(context).edit().putInt(KEY_HEIGHT, keyboardHeight).commit();
	}

	/** The saved keyboard height, kept between the panel's minimum and maximum heights. */
	public static int getValidPanelHeight(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int min = (int) (MIN_PANEL_HEIGHT_DP * density);
		int max = (int) (MAX_PANEL_HEIGHT_DP * density);
		int height = getPreferences(context).getInt(KEY_HEIGHT, (int) (DEFAULT_PANEL_HEIGHT_DP * density));
		return Math.max(min, Math.min(max, height));
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
