/*
 * Stand-in for AndPermission (com.yanzhenjie.permission.AndPermission); no served version has the
 * members the app calls. Checks and requests run through the platform: a request goes out through
 * a headless fragment of the activity, whose result answers the listener.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {
	public static Request with(Activity activity) {
		return new Request(activity);
	}

	/** Whether every permission of the given groups (String[] each) is granted. */
	public static boolean hasPermissions(Context context, List<String[]> groups) {
		for (String[] group : groups) {
			for (String permission : group) {
				if (!isGranted(context, permission)) {
					return false;
				}
			}
		}
		return true;
	}

	static boolean isGranted(Context context, String permission) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** A dialog that offers to open the app's settings page, for the result under requestCode. */
	public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
		return new SettingDialog(activity, requestCode);
	}

	public static class Request {
		private final Activity activity;
		private int requestCode;
		private final List<String> permissions = new ArrayList<String>();
		private PermissionListener listener;

		Request(Activity activity) {
			this.activity = activity;
		}

		public Request requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public Request permission(List<String[]> groups) {
			for (String[] group : groups) {
				for (String permission : group) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
			}
			return this;
		}

		public Request callback(PermissionListener listener) {
			this.listener = listener;
			return this;
		}

		public void start() {
			List<String> denied = new ArrayList<String>();
			for (String permission : permissions) {
				if (!isGranted(activity, permission)) {
					denied.add(permission);
				}
			}
			if (denied.isEmpty()) {
				if (listener != null) {
					listener.onSucceed(requestCode, new ArrayList<String>(permissions));
				}
				return;
			}
			RequestFragment fragment = new RequestFragment();
			fragment.request = this;
			fragment.pending = denied.toArray(new String[denied.size()]);
			// Added with commitAllowingStateLoss, so a start() after the activity has saved its
			// state still adds the fragment rather than throwing.
			activity.getFragmentManager().beginTransaction().add(fragment, "AndPermission").commitAllowingStateLoss();
		}

		void onResult(String[] asked, int[] grantResults) {
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < asked.length; i++) {
				// An interrupted request can return fewer results than permissions, even none; any
				// permission without a result then counts as denied.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(asked[i]);
				}
			}
			if (listener == null) {
				return;
			}
			if (denied.isEmpty()) {
				// As on the early path, onSucceed gets every requested permission, including those
				// granted before this request.
				listener.onSucceed(requestCode, new ArrayList<String>(permissions));
			} else {
				listener.onFailed(requestCode, denied);
			}
		}
	}

	/** Asks for the pending permissions once it is attached, then removes itself. */
	public static class RequestFragment extends Fragment {
		Request request;
		String[] pending;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (pending == null) {
				// Re-created by the system without a request: nothing to ask.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(pending, 1);
		}

		@Override
		public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			request.onResult(pending, grantResults);
		}
	}

	public static class SettingDialog {
		private final Activity activity;
		private final int requestCode;

		SettingDialog(Activity activity, int requestCode) {
			this.activity = activity;
			this.requestCode = requestCode;
		}

		public void show() {
			new AlertDialog.Builder(activity)
					.setTitle("权限申请失败")
					.setMessage("我们需要的一些权限被您拒绝，请在设置中授权。")
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", activity.getPackageName(), null));
							activity.startActivityForResult(intent, requestCode);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
	}
}
